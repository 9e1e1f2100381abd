/*
 * Holds a list of Turn questions with an integer last-modified marker.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSQuestions extends DataObject {
	public int turn_last_modified;
	public List<Turn> turn;
}
