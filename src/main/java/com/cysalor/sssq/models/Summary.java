/*
 * Scoreline, possession, round and carried-forward coin and XP of a game between a left and a
 * right side, with its question pack and tournament ids.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Summary extends DataObject {
	public String leftName;
	public String rightName;
	public String questionPackID;
	public String tournamentID;
	// FIRST HALF, SECOND HALF, EXTRA TIME or penalties
	public String roundName;
	public int leftGoals;
	public int rightGoals;
	public int carryForwardCoin;
	public int carryForwardXP;
	// 0..1
	public float leftPossession;
	public float rightPossession;
}
