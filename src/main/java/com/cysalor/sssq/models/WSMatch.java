/*
 * Holds a list of Match objects with a timestamp string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;

public class WSMatch extends DataObject {
	public String timestamp;
	public ArrayList<Match> matches;
}
