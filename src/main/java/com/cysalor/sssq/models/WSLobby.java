/*
 * Splits a lobby payload into two parts: Control holds reference lists and settings, and Player
 * holds this user's tournaments, user views, matches and match ball.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSLobby extends DataObject {
	public Control control;
	public Player player; 

	/**
	 * Control is an inner, non-static class, so each instance needs an enclosing WSLobby; the same
	 * holds for Player.
	 */
	public class Control {
		public WSCountry countries;
		public WSPoll polls;
		public WSLeague leagues;
		public WSTeam teams;
		public WSCups cups;
		public WSShopLists shop;
		public WSMoreApps apps_android;
		public WSTicker ticker;
		public Config configuration;
		public WSBanner banner;
		public WSNationalities nationalities;
		public WSxp xp;
	}

	public class Player {
		public WSTournament cups;
		public WSUser shared;
		public WSUser secret;
		public List<Match> matches;
		public MatchBall matchball;
	}
}
