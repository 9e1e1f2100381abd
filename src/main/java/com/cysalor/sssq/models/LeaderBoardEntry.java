/*
 * One leaderboard row: the player's id, names, avatar, team and nation, XP, position and counts.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class LeaderBoardEntry extends DataObject {
	public String _id;
	public String firstname;
	public String lastname;
	public String avatar;
	public String team_id;
	public String nation_id;
	public long xp;
	public int pos;
	public int cups;
	public int players;
	public float percentage;
}
