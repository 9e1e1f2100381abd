/*
 * Pager with one page per tournament round. All four pages are built in the constructor, each with
 * its round's matches, but getCount exposes only the rounds reached so far.
 */
package com.cysalor.sssq.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobbyPage;
import com.cysalor.sssq.models.Tournament;

public class AdapterPagerCupLobby extends FragmentPagerAdapter {
	
	public Tournament  tournament;
	public FragmentCupLobbyPage[] cupLobbyPage;

	public AdapterPagerCupLobby(FragmentManager fm, Tournament t) {
		super(fm);

		this.tournament = t;

		cupLobbyPage = new FragmentCupLobbyPage[4];
		
		cupLobbyPage[0] = new FragmentCupLobbyPage();
		cupLobbyPage[0].setCupMatches(t.getMatchesForRound(0));
		
		cupLobbyPage[1] = new FragmentCupLobbyPage();
		cupLobbyPage[1].setCupMatches(t.getMatchesForRound(1));
		
		cupLobbyPage[2] = new FragmentCupLobbyPage();
		cupLobbyPage[2].setCupMatches(t.getMatchesForRound(2));
		
		cupLobbyPage[3] = new FragmentCupLobbyPage();
		cupLobbyPage[3].setCupMatches(t.getMatchesForRound(3));
	
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		

		int result = 0;
		
		// tournament is a public field that can be reassigned, so a null tournament yields no
		// pages.
		if(this.tournament == null) return 0;
		
		result = tournament.getCurrentRound();
		
		// Current round 0 shows 1 page and round 2 shows 3 pages; round 3 or higher is capped at
		// all 4 pages.
		return (result < 3) ? (result + 1) : 4;

	}

	@Override
	public Fragment getItem(int position) {
		
		return cupLobbyPage[position];
		
	}

}
