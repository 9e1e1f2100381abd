/*
 * Match summary for two players: per-half goals and possession stored as floats, profile fields
 * for each side, a stage string and a hidden-score flag, with helpers that read the stage and
 * total the goals.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSSummary extends DataObject{
	public class PlayerData extends DataObject{
		public float firstHalf = 0;
		public float secondHalf = 0;
	}
	public PlayerData p1Goals = new PlayerData();
	public PlayerData p1Posession = new PlayerData();
	public PlayerData p2Goals = new PlayerData();
	public PlayerData p2Posession = new PlayerData();
	
	public String p1avatar;
	public String p1flag;
	public String p1Name;
	public String p1ID = "";
	public String p1team;
	public long p1xp;

	public String p2avatar;
	public String p2flag;
	public String p2Name;
	
	public String p2ID = "";
	public String p2team;
	public long p2xp;
	
	public String stage;
	
	public boolean hiddenScore = false;

	public boolean isFirstHalf() {
		return stage.equalsIgnoreCase("firstHalf");
	}

	public boolean isSecondHalf() {
		return stage.equalsIgnoreCase("secondHalf");
	}

	public boolean isHalfTime() {
		return stage.equalsIgnoreCase("halfTime");
	}

	public boolean isFullTime() {
		return stage.equalsIgnoreCase("fullTime");
	}

	/**
	 * p1ID starts empty, so an unset summary matches only an empty id.
	 */
	public boolean isPlayerOne(String playerID) {
		return  p1ID.equals(playerID);
	}

	/**
	 * Any stage other than firstHalf, secondHalf or fullTime, including halfTime or an unknown
	 * value, yields Half Time, and stage must be non-null.
	 */
	public String getRoundName() {
		if (isFirstHalf()) {
			return "First Half";
		} else if (isSecondHalf()) {
			return "Second Half";
		} else if (isFullTime()){
			return "Full Time";
		}else {
			return "Half Time";
		}
	}

	/**
	 * Each half is truncated to int before adding, so halves of 1.6 and 1.6 give 2, not 3.
	 */
	public int getP1Goals() {
		return (int)p1Goals.firstHalf + (int)p1Goals.secondHalf;
	}

	public int getP2Goals() {
		return (int)p2Goals.firstHalf + (int)p2Goals.secondHalf;
	}
}
