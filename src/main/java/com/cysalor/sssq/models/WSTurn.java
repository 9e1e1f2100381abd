/*
 * Holds one turn's questions and a cursor into them, plus play status and tag constants.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSTurn extends DataObject {
	/**
	 * Starts at -1 so the first getNextQuestion call lands on index 0.
	 */
	public int questionNumber = -1;
	public String turn_last_modified;
	public List<Question> turn = new ArrayList<Question>();
	public boolean playing;
	
	public String actionName;
	public String status;
	public static final String P1_TAG = "P1_TAG";
	public static final String P2_TAG = "P2_TAG";
	public static final String P1_TRIVIA = "P1_Trivia";
	public static final String P2_TRIVIA = "P2_Trivia";

	// advances to and returns the next question of this turn
	public Question getNextQuestion() {
		// The cursor moves before the lookup, so a call past the end throws but leaves the cursor
		// advanced.
		questionNumber++;
		return turn.get(questionNumber);
	}
}
