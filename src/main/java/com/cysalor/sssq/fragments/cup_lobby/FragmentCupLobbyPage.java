/*
 * Builds a cup lobby page as a vertical list: each cup match becomes a CupMatchView added to a
 * LinearLayout, with separator headers before the user's own match and before the other matches.
 * The match list must be passed in through setCupMatches before the view is created, because
 * showTeams builds the rows only once, from onCreateView. If the application reports it is not
 * initialised, the page pops the whole fragment stack instead, both while creating the view and
 * again after creation.
 */
package com.cysalor.sssq.fragments.cup_lobby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.CupMatchView;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.models.CupMatch;
import com.zendenia.internal.customui.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentCupLobbyPage extends FragmentMain
{
	private List<CupMatch>	cupMatches	= new ArrayList<CupMatch>();
	private LinearLayout	linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cup_lobby_page, container, false);

		// The rows are built only when the application is initialised, so linearLayout stays
		// unbound on the pop path.
		if (!((SkySportsApp) getActivity().getApplication()).initialised)
		{
			getInterface().popAll();
		}
		else
		{
			// Bind Views
			bindViews(view);

			showTeams(inflater, container);
		}

		return view;
	}

	private void bindViews(View view)
	{
		linearLayout = (LinearLayout) view.findViewById(R.id.team_layout);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (!((SkySportsApp) getActivity().getApplication()).initialised)
		{
			getInterface().popAll();
		}
	}

	private void showTeams(LayoutInflater inflater, ViewGroup container)
	{
		// An empty list adds no rows and no headers, which is what happens if setCupMatches was
		// never called.
		if (!cupMatches.isEmpty())
		{
			int i = 0;

			boolean isPreGame = false;
			boolean playerHasLost = false;
			// The first match is taken as the user's own. If its team A is not the user's team,
			// the page uses the lost layout: no own-match header, and the other-matches header
			// goes before the first row.
			if (!cupMatches.get(0).teamA.team_id.equals(((SkySportsApp) getActivity().getApplicationContext()).user.team_id))
			{
				playerHasLost = true;
			}

			if (!playerHasLost)
			{
				// A 0–0 score counts as not yet played, so the header reads as a fixture. A score
				// of 2–1, for example, gives the results label instead.
				if (cupMatches.get(0).teamA_score == 0 && cupMatches.get(0).teamB_score == 0)
				{
					addSeparator(inflater, container, getString(R.string.CUP_SUMMARY_SCREEN_LBL_YOUR_FIXTURE),playerHasLost);
				}
				else
				{
					addSeparator(inflater, container, getString(R.string.CUP_SUMMARY_SCREEN_LBL_YOUR_RESULTS),playerHasLost);
				}
			}
			

			for (CupMatch cupMatch : cupMatches)
			{
				// isPreGame is set from the first match only and is passed to every CupMatchView,
				// so all later rows follow the first match's played state.
				if (i == 0)
				{
					if (cupMatch.teamA_score == 0 && cupMatch.teamB_score == 0)
					{
						isPreGame = true;
					}
				}

				// The other-matches header goes before row 0 when the user has lost, and before
				// row 1 otherwise, because row 0 is then the user's own match under its own
				// header.
				if (playerHasLost)
				{
					if (i == 0)
					{
						addOtherSeparator(isPreGame,inflater,container,playerHasLost);
					}
				}
				else
				{
					if (i == 1)
					{
						addOtherSeparator(isPreGame,inflater,container,playerHasLost);
					}
				}

				CupMatchView cupMatchView = new CupMatchView(getActivity());
				cupMatchView.setData(isPreGame, cupMatch);
				linearLayout.addView(cupMatchView);

				i++;
			}
		}
	}
	
	public void addOtherSeparator(boolean isPreGame,LayoutInflater inflater, ViewGroup container, boolean playerHasLost)
	{
		if (isPreGame)
		{
			addSeparator(inflater, container, getString(R.string.CUP_SUMMARY_SCREEN_LBL_OTHER_FIXTURES),playerHasLost);
		}
		else
		{
			addSeparator(inflater, container, getString(R.string.CUP_SUMMARY_SCREEN_LBL_OTHER_RESULTS),playerHasLost);
		}
	}

	private void addSeparator(LayoutInflater inflater, ViewGroup container, String label, boolean playerHasLost)
	{
		View view = inflater.inflate(R.layout.view_cup_lobby_list_seperator, container, false);

		TextView headerView = (TextView) view.findViewById(R.id.txt_header);
		headerView.setText(label);
		
	
		// The help text depends on the wording of the resolved label string. Only labels
		// containing Other show the extra line, and among those, Fixture picks the start-match
		// hint. All other labels set the line to GONE so it takes no space.
		if (label.contains("Other"))
		{
			((FontTextView) view.findViewById(R.id.text)).setVisibility(View.VISIBLE);
			if (playerHasLost)
			{
				((FontTextView) view.findViewById(R.id.text)).setText("Here's the winner of the Cup. Tap Restart Cup to play this Cup again.");
			}
			else
			{
				if (label.contains("Fixture"))
				{
					((FontTextView) view.findViewById(R.id.text)).setText("Tap Start Match to play");
				}
				else
				{
					((FontTextView) view.findViewById(R.id.text)).setText("Tap Next Round to progress");
				}
			}

		}
		else
		{
			((FontTextView) view.findViewById(R.id.text)).setVisibility(View.GONE);
		}

		linearLayout.addView(view);
	}

	/**
	 * Stores the given list reference; it only affects what is shown if called before
	 * onCreateView.
	 */
	public void setCupMatches(List<CupMatch> cupMatches)
	{
		this.cupMatches = cupMatches;
	}
}
