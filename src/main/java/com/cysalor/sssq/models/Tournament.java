package com.cysalor.sssq.models;

import android.content.Context;

import com.cysalor.sssq.application.SkySportsApp;
import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A four-round knockout cup: last16, quarter, semi and finals hold rounds 0 to 3, and the player's
 * match always sits at index 0 of each round.
 */
public class Tournament extends DataObject{
	public ArrayList<CupMatch> last16 = new ArrayList<CupMatch>();
	public ArrayList<CupMatch> quarter = new ArrayList<CupMatch>();
	public ArrayList<CupMatch> semi = new ArrayList<CupMatch>();
	public ArrayList<CupMatch> finals = new ArrayList<CupMatch>();
	public String questionpack_id;
	public String match_state;
	
	/**
	 * Round index 0 to 3 while playing; 4 means the final has been passed.
	 */
	public int currentRound = 0;
	private boolean canPlay = true;
	
	/**
	 * transient, so serializers that honour the modifier leave it out.
	 */
	private transient boolean isLoaded;
	public boolean isPlaying = false;

	public String gameID = "newGame";
	public String cup_id = "-1";
	public int trophy = 0;
	public Cup cup = null;
	public long timestamp;


	public int getCurrentRound(){
		return  currentRound;
	}

	public void setGameID (String id){
		gameID = id;
	}

	public String getGameID(){
		return gameID;
	}

	/**
	 * Only advanceRound after the final moves currentRound past 3.
	 */
	public boolean isFinished(){
		if (currentRound > 3){
			return true;
		}else return false;
	}

	/**
	 * Once the cup is finished, this still returns the final match, so callers always get a match.
	 */
	public CupMatch getPlayerMatch() {
		// get the last row of matches and then the first
		if (currentRound <= 3){
			return getMatchesForRound(currentRound).get(0);
		} 
		return getMatchesForRound(3).get(0);
	}

	/**
	 * Rebuilds the cup and team objects from their ids after loading.
	 */
	public void loadedFromNetwork(Context context) {
		SkySportsApp appCon = (SkySportsApp) context.getApplicationContext();
		// cup id
		this.cup = appCon.getCupByID(this.cup_id);
		// last16
		for (CupMatch match : last16) {
			match.teamA = appCon.getTeamByID(match.teamA_id);
			match.teamB = appCon.getTeamByID(match.teamB_id);
		}
		// quarter
		for (CupMatch match : quarter) {
			match.teamA = appCon.getTeamByID(match.teamA_id);
			match.teamB = appCon.getTeamByID(match.teamB_id);
		}
		// semi
		for (CupMatch match : semi) {
			match.teamA = appCon.getTeamByID(match.teamA_id);
			match.teamB = appCon.getTeamByID(match.teamB_id);
		}
		// finals
		for (CupMatch match : finals) {
			match.teamA = appCon.getTeamByID(match.teamA_id);
			match.teamB = appCon.getTeamByID(match.teamB_id);
		}
		// current round
		if (!last16.isEmpty()){
		    currentRound = 0;	
		}
		if (!quarter.isEmpty()){
		    currentRound = 1;	
		}
		if (!semi.isEmpty()){
		    currentRound = 2;	
		}
		if (!finals.isEmpty()){
		    currentRound = 3;	
		}
		this.isPlaying = true;
		this.canPlay = true;
	}
	
	/**
	 * Needs cup to be set, because cup.cup_teams is read straight away.
	 */
	public void createNewGame(Context context){
		isPlaying = true;
		canPlay = true;
		// use the cup teams if avilabe, but fall back on all teams
		List<Team> teams;
		// With fewer than 16 cup teams, it uses every app team except the user's own.
		if (cup.cup_teams == null || cup.cup_teams.size() < 16){
			teams = new ArrayList<Team>(((SkySportsApp)context.getApplicationContext()).teams);
			teams.remove(((SkySportsApp)context.getApplicationContext()).getTeamByID(((SkySportsApp)context.getApplicationContext()).user.team_id));
		} else {
			teams = new ArrayList<Team>();
			// remove the users team from the list.
			for(String team_id : cup.cup_teams){
				if (!team_id.equals(((SkySportsApp)context.getApplicationContext()).user.team_id)){
					teams.add(((SkySportsApp)context.getApplicationContext()).getTeamByID(team_id));
				}
			}
		} 
		// The shuffle makes teams.get(0) a random opponent.
		Collections.shuffle(teams);
		currentRound = 0;
		// add player match
		CupMatch playerMatch = new CupMatch();
		playerMatch.teamA = ((SkySportsApp)context.getApplicationContext()).getTeamByID(((SkySportsApp)context.getApplicationContext()).user.team_id);
		playerMatch.teamA_id = ((SkySportsApp)context.getApplicationContext()).user.player_id;
		playerMatch.teamA_score = 0;
		playerMatch.teamB = teams.get(0);
		playerMatch.teamB_score = 0;
		playerMatch.isPlayerMatch = true;
		// unless we are playing ourself
		if (playerMatch.teamA.team_id.equals(playerMatch.teamB.team_id)){
			playerMatch.teamB = teams.get(15);
			playerMatch.teamB_score = 0;
			playerMatch.isPlayerMatch = true;
		}
		
		last16.add(playerMatch);

		// random number generator
		Random generator = new Random(System.currentTimeMillis()); 
		// add rest of the teams
		for (int i = 1; i < 15 && i < teams.size(); i++) {
			CupMatch match = new CupMatch();
			match.teamA = teams.get(i);
			// nextInt(6) gives 0 to 5 goals.
			match.teamA_score = generator.nextInt(6);
			i++;
			match.teamB = teams.get(i);
			match.teamB_score = generator.nextInt(6);
			// sort draws!
			if (match.teamA_score == match.teamB_score){
				match.teamA_score++;
			}
			last16.add(match);
		}
	}
	
	/**
	 * Returns up to 16 teams from the user's team's country, in random order.
	 */
	public List<Team> setupForDynamicTeams(Context context) {
		List<Team> teams = ((SkySportsApp)context.getApplicationContext()).teams;
		// get the users team
		Team userTeam = ((SkySportsApp)context.getApplicationContext()).getTeamByID(((SkySportsApp)context.getApplicationContext()).user.team_id);
		// randomise, with teams of same country as users team
		Collections.shuffle(teams);
		List<Team> returnTeams = new ArrayList<Team>();
		int counter = 0;
		for (Team team : teams){
			if (counter < 16 && userTeam.country_name.equals(team.country_name)){
				returnTeams.add(team);
				counter++;
			}
		}
		return returnTeams;
	}

	/**
	 * Stages run firstHalf, secondHalf, then extraTime on a draw, then penalties on a draw; each
	 * change returns early, and anything else moves to the next round.
	 */
	public void advanceRound() {
		CupMatch playerMatch = getPlayerMatch();
		// first handle the game being in 90 mins
		if (playerMatch.stage.equalsIgnoreCase("firstHalf")) {
			// we are moving sorry folks, into the second half
			playerMatch.stage = "secondHalf";
			this.match_state = "HALF";
			setPlayerMatchForCurrentRound(playerMatch);
			return;

		// this is after the second half (can include extra time etc)
		} else if (playerMatch.stage
				.equalsIgnoreCase("secondHalf")) {
			if (playerMatch.teamA_score == playerMatch.teamB_score) {
				// setup for the extra time
				playerMatch.stage = "extraTime";
				this.match_state = "ET";
				setPlayerMatchForCurrentRound(playerMatch);
				return;
			}

		// this is after the extra time (includes pens)
		} else if (playerMatch.stage.equalsIgnoreCase("extraTime")) {
			if (playerMatch.teamA_score == playerMatch.teamB_score) {
				// setup for the penalties
				playerMatch.stage = "penalties";
				this.match_state = "PENALTIES";
				setPlayerMatchForCurrentRound(playerMatch);
				return;
			}
		}
		// move this forward to the next round
		if (currentRound >= 3) {
			currentRound++;
		} else {
			// get last row
			List<CupMatch> currentMatches = getMatchesForRound(this.currentRound);
			// for each move onto next round
			List<CupMatch> nextMatches = new ArrayList<CupMatch>();
			// add the player match, based on the winner of the first two
			// matches from last round
			CupMatch match = new CupMatch();
			// The winners of matches 0 and 1 meet next, which keeps the player's match at index 0.
			match.teamA = currentMatches.get(0).getWinner();
			match.teamB = currentMatches.get(1).getWinner();
			match.teamA_score = 0;
			match.teamB_score = 0;
			match.isPlayerMatch = true;
			nextMatches.add(match);
			// random number generator
			Random generator = new Random(System.currentTimeMillis());
			// skip last rounds top two, as they are now taken
			// care of above
			for (int index = 2; index < (currentMatches.size()); index = index + 2) {
				// find the winner from the last round
				match = new CupMatch();
				match.teamA = currentMatches.get(index).getWinner();
				match.teamB = currentMatches.get(index + 1).getWinner();
				match.teamA_score = generator.nextInt(6);
				match.teamB_score = generator.nextInt(6);
				// sort draws!
				if (match.teamA_score == match.teamB_score){
					match.teamA_score++;
				}
				nextMatches.add(match);
			}
			// Increment first, so the new list is stored in the next round's slot.
			this.currentRound++;
			setMatchesForRound(nextMatches, this.currentRound);
		}
	}

	private void setPlayerMatchForCurrentRound(CupMatch playerMatch) {
		List<CupMatch> matches = getMatchesForRound(this.currentRound);
		// getMatchesForRound returns the field itself, so this writes into the tournament.
		matches.set(0, playerMatch);
	}

	public boolean playerCanPlay() {
		return canPlay;
	}

	public void setMatchesForRound(List<CupMatch> currentMatches, int round) {
		// Rounds outside 0 to 3 are ignored.
		switch (round) {
		case 0:
			last16.clear();
			last16.addAll(currentMatches);
			break;
		case 1:
			quarter.clear();
			quarter.addAll(currentMatches);
			break;
		case 2:
			semi.clear();
			semi.addAll(currentMatches);
			break;
		case 3:
			finals.clear();
			finals.addAll(currentMatches);
			break;

		default:
			break;
		}
	}

	public ArrayList<CupMatch> getMatchesForRound(int round) {
		// Any round other than 0 to 2, including 4, maps to finals.
		switch (round) {
		case 0:
			return last16;
		case 1:
			return quarter;
		case 2:
			return semi;
		default:
			return finals;
		}
	}

	public boolean isFirstHalf() {
		return getPlayerMatch().stage
				.equalsIgnoreCase("firstHalf");
	}

	public boolean isSecondHalf() {
		return getPlayerMatch().stage
				.equalsIgnoreCase("secondHalf");
	}

	public boolean isExtraTime() {
		return getPlayerMatch().stage
				.equalsIgnoreCase("extraTime");
	}

	public boolean isPenalties() {
		return getPlayerMatch().stage
				.equalsIgnoreCase("penalties");
	}

}
