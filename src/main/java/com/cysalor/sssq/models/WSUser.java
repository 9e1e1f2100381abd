/*
 * User record combining identity, auth tokens, stats, coins, lifeline counts, trophies, team and
 * country ids, and owned question packs; nested Stats and Error hold win-loss counts and error
 * details.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSUser extends DataObject {
	public static final String GUEST_USER = "guest";
	public static final String FACEBOOK_USER = "facebook";
	public static final String EMAIL_USER = "email";	
	public class Stats {
		public int wins = 0;
		public int loses = 0;
	}
	
	public class Error {
		public int code;
		public String reason;
		public String message;
		public String next;
	}
	public String player_id;
	public String email;
	public String status;
	public String username;
	public String avatar;
	public String firstname;
	public Stats stats;
	public MatchBall matchball;
	public long xp;
	public String lastname;
	public String token;
	/**
	 * Stays null unless a reply sets it, so a null check tells whether an error was sent.
	 */
	public Error error = null;
	public int coins;
	/**
	 * userType and type start empty rather than null, so string comparisons on them don't throw.
	 */
	public String userType = "";
	public String facebook_id;
	public String type = "";
	public int lifelines_50 = 0;
	public int lifelines_studio = 0;
	public int lifelines_experts = 0;
	/**
	 * The trophies list and the question_packs list start empty rather than null, so both can be
	 * iterated before data arrives.
	 */
	public List<Trophy> trophies = new ArrayList<Trophy>();
	
	public String team_id;
	public String country_id;
	public String nation_id;

	public String currentToken;
	public String facebook_session;
	
	public List<String> question_packs =new ArrayList<String>();
}
