/*
 * A cup match between two teams, with their scores, the current stage and rewards; getWinner
 * compares the two scores.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class CupMatch extends DataObject {
	public Team teamA;
	public Team teamB;
	public String teamA_id;
	public String teamB_id;
	public int teamA_score;
	public int teamB_score;
	public boolean isPlayerMatch;
	// firstHalf, secondHalf, extraTime or penalties
	public String stage = "firstHalf";
	public Rewards matchRewards;

	/**
	 * Equal scores return teamB.
	 */
	public Team getWinner() {
		return teamA_score > teamB_score ? teamA : teamB;
	}
}
