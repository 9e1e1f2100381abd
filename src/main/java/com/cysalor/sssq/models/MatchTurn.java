/*
 * One turn of a Match; a null pack there marks a match with no pack chosen.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class MatchTurn extends DataObject {
	public QuestionPack pack;
	public List<String> questions;
}
