/*
 * The two sides' names and scores, the round name, and whether the opponent is the CPU.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class GameInfo extends DataObject {
	public String leftName;
	public String rightName;
	// the CupMatch stage
	public String roundName;
	public int leftScore;
	public int rightScore;
	public boolean isCpuOpponent;
}
