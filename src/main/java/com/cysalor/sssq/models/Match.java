package com.cysalor.sssq.models;

import android.content.Context;

import com.cysalor.sssq.application.SkySportsApp;
import com.zendenia.internal.models.DataObject;

/**
 * A head to head match. Half one: player 1 picks the pack (T1_PACK) and plays (T1_P1), then player 2
 * plays it (T1_P2, merged by the server into T1_P1_P2). Half two: player 2 picks the pack (T2_PACK)
 * and plays (T2_P2), then player 1 plays (T2_P1, merged into END).
 */
public class Match extends DataObject {

	public static class User extends DataObject {
		public String _id;
		public String username;
		public String firstname;
		public String lastname;
		public String avatar;
		public String team_id;
		public String nation_id;
		public long xp;
	}

	public static class Player extends DataObject {
		public User user;
		public int score;
		public Rewards matchRewards;
	}

	public String _id;
	public String state;
	public Player player_1;
	public Player player_2;
	public MatchTurn turn_1;
	public MatchTurn turn_2;
	public long last_updated;
	public boolean ended;
	public boolean isRandom;
	public WSError.Error error;

	// 0 = your turn (or ended with the rewards not claimed), 2 = their turn, 3 = result
	public transient int type;
	// 1 = you must choose the question pack first
	public transient int typeChoose;

	public boolean isPlayerOne(Context context) {
		return player_1.user._id.equals(((SkySportsApp) context.getApplicationContext()).user.player_id);
	}

	public int getMyGoals(Context context) {
		return isPlayerOne(context) ? player_1.score : player_2.score;
	}

	public int getTheirGoals(Context context) {
		return isPlayerOne(context) ? player_2.score : player_1.score;
	}

	public boolean isFirstHalf() {
		return "T1_PACK".equals(state) || "T1_P1".equals(state) || "T1_P2".equals(state);
	}

	// both have played the first half (T1_P1_P2) or the second half is on
	public boolean isSecondHalf() {
		return "T1_P1_P2".equals(state) || (state != null && state.startsWith("T2"));
	}

	public void setTypeForModelling(Context context) {
		boolean playerOne = isPlayerOne(context);
		ended = "END".equals(state);
		typeChoose = 0;
		if (ended) {
			Rewards mine = playerOne ? player_1.matchRewards : player_2.matchRewards;
			type = mine.rewarded ? 3 : 0;
		} else if (!isSecondHalf() && (turn_1 == null || turn_1.pack == null)) {
			// new match: player 1 chooses the first pack
			type = playerOne ? 0 : 2;
			typeChoose = playerOne ? 1 : 0;
		} else if ("T1_PACK".equals(state) || "T1_P2".equals(state) || "T2_P2".equals(state)) {
			type = playerOne ? 0 : 2;
		} else {
			// T1_P1, T1_P1_P2, T2_PACK, T2_P1: player 2 plays
			type = playerOne ? 2 : 0;
		}
	}
}
