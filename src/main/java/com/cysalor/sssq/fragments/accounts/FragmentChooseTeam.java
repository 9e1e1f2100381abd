/*
 * Lets a user pick a team by country, then league, then by swiping a pager of team images, and
 * then either saves that team to an existing profile or finishes sign-up for a guest, email or
 * other account. On start it takes the team list from the application object or a web request, and
 * a background task groups the teams into countries and leagues that feed the selection dialogs
 * and the pager. Choosing a country resets to its first league and first team, and the confirm
 * button stays disabled until grouping has finished. Sign-up chains requests (create account, log
 * in for email, update the player with the team) and then replaces the back stack with the lobby.
 */
package com.cysalor.sssq.fragments.accounts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterPagerTeam;
import com.cysalor.sssq.adapters.FixedSpeedScroller;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.dialog.SelectDialog;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.OnPageChangeListenerAdapter;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Country;
import com.cysalor.sssq.models.League;
import com.cysalor.sssq.models.PostUser;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.WSGuestUser;
import com.cysalor.sssq.models.WSTeam;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestLogin;
import com.cysalor.sssq.webservice.RequestPostClearCups;
import com.cysalor.sssq.webservice.RequestPostGuestUser;
import com.cysalor.sssq.webservice.RequestPostUser;
import com.cysalor.sssq.webservice.RequestTeams;
import com.cysalor.sssq.webservice.RequestUpdatePlayer;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentChooseTeam extends FragmentNoTicker implements View.OnClickListener
{
	/**
	 * Created in onCreate so it exists before the pager is attached; swapData replaces its team
	 * list each time the league changes.
	 */
	private AdapterPagerTeam adapterPagerTeam;
	private FontTextView confirm;
	private ViewPager imagePager;
	private FontTextView mBtnCountry;
	private FontTextView mBtnLeague;
	GlintOverlay glint;
	ImageView leftArrow;
	ImageView rightArrow;

	private TextView teamNameText;

	/**
	 * Flat team list from the cache or the server; it lives only until getData hands it to the
	 * application object and nulls it.
	 */
	List<Team> teams;
	/**
	 * Filled by getData with one entry per distinct country name, each holding its own leagues.
	 */
	List<Country> countries = new ArrayList<Country>();
	List<League> leagues = new ArrayList<League>();

	/**
	 * Pending account from the "newUser" argument; only the sign-up (non-edit) branch of confirm
	 * reads it.
	 */
	private PostUser user;

	private Country currentCountry = null;
	private League currentLeague = null;
	/**
	 * Index into currentLeague.teams, kept equal to the pager position.
	 */
	private int currentTeam = 0;
	boolean editMode = false;
	/**
	 * True from makeRequest until the grouping task finishes or the teams request fails, so a
	 * recreated view does not start a second load.
	 */
	boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both user and editMode come only from arguments; with none, editMode stays false and
		// user stays null.
		if (getArguments() != null)
		{
			user = getArguments().getParcelable("newUser");
			editMode = getArguments().getBoolean("editmode");
			GAReportAnalytics("Edit Profile - Team Selection");
		}
		else
		{
			GAReportAnalytics("Team Selection");
		}

		adapterPagerTeam = new AdapterPagerTeam(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_choose_team, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Team Selection");
		teamNameText = (TextView) view.findViewById(R.id.team_name);

		mBtnCountry = (FontTextView) view.findViewById(R.id.select_country);
		mBtnLeague = (FontTextView) view.findViewById(R.id.select_league);
		imagePager = (ViewPager) view.findViewById(R.id.jersy_pager);
		leftArrow = (ImageView) view.findViewById(R.id.team_left);
		rightArrow = (ImageView) view.findViewById(R.id.team_right);

		// The listener is attached here, but teamListener reads currentLeague, which stays null
		// until the first grouping run picks a country.
		imagePager.setAdapter(adapterPagerTeam);
		imagePager.setOnPageChangeListener(teamListener);

		ViewUtils.attachOnClickListeners(view, this, R.id.team_left,
				R.id.team_right, R.id.confirm, R.id.select_country, R.id.select_league,
				R.id.back);
		confirm = (FontTextView) view.findViewById(R.id.confirm);

		if (editMode)
			confirm.setText(getString(R.string.BTN_SAVE));

		// Confirm stays disabled until GetData.onPostExecute has filled countries and leagues,
		// since pickLeague and confirm need them.
		confirm.setClickable(false);
		confirm.setEnabled(false);
		getInterface().showProgress(true);

		// Swap in a scroller with a fixed speed for page transitions
		try
		{
			Field mScroller;
			// Reflection on the pager's private scroller field; if the field is missing or
			// inaccessible the stack trace is printed and the pager keeps its default scroll
			// speed.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					imagePager.getContext(), new DecelerateInterpolator());
			mScroller.set(imagePager, scroller);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		// A view recreated after a finished load sees isLoading false and loads again, usually
		// from the cached list on the application object.
		if (!isLoading)
			makeRequest();
		
		// The team-setup tutorial is shown only in the sign-up flow.
		if (!editMode)
			showTutorial();

		glint = (GlintOverlay) view.findViewById(R.id.glint);
		glint.init(getActivity());
		glint.animateGlint();
	}

	private void showTutorial()
	{
		// Builds a one-button message; the helper receives the stage so it can decide whether this
		// tutorial should appear.
		TutorialBuilder builder = new TutorialBuilder(getActivity())
				.setType(TutorialBuilder.TutorialType.a2)
				.setMessage(R.string.TUT_01_TEAM_SETUP)
				.setButtonOne(R.string.BTN_CONTINUE, null);
		TutorialHelper.showTutorial(getActivity(), builder,
				TutorialHelper.Stage.TUT_01_TEAM_SETUP, true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the teams request carries the class-name tag; sign-up and update requests are
		// untagged and survive, so their listeners check getActivity() before touching the UI.
		getQueue().cancelAll(getClass().getName());
	}

	/**
	 * Fires for swipes and arrow taps alike, keeping currentTeam, the name label and the arrows in
	 * step; it indexes currentLeague.teams, so the adapter must hold that same list.
	 */
	private ViewPager.OnPageChangeListener teamListener = new OnPageChangeListenerAdapter()
	{
		@Override
		public void onPageSelected(int position)
		{
			currentTeam = position;
			teamNameText.setText(currentLeague.teams.get(position).team_name_full);
			updateArrows(imagePager);
		}
	};

	@Override
	public void onClick(View v)
	{
		// A sound is played for every handled click before dispatching on the view id.
		getInterface().playSound(16);
		switch (v.getId())
		{
			case R.id.back:
			{
				getInterface().onBackPressed();
				break;
			}
			case R.id.team_left:
			{
				panPagerLeft(imagePager);
				break;
			}
			case R.id.team_right:
			{
				panPagerRight(imagePager);
				break;
			}
			case R.id.confirm:
			{
				// The team id is taken from the adapter at the pager's current page rather than
				// from currentTeam.
				String team = adapterPagerTeam.getItem(imagePager.getCurrentItem()).team_id;
				if (editMode)
				{
					updateEditUser(team);
				}
				else
				{
					// Each account kind stores its user type before sending; guest and email
					// create an account first, while the remaining kind goes straight to
					// updateUser.
					if (user.isGuest)
					{
						UserSettings.setUserType(getActivity(), "guest");
						user.setTeam(team);
						postGuestUser();
					}
					else if (user.isFacebook)
					{
						UserSettings.setUserType(getActivity(), "facebook");
						user.setTeam(team);
						updateUser();
					}
					else
					{
						UserSettings.setUserType(getActivity(), "email");
						((SkySportsApp) getActivity().getApplication()).carryXPForward += TriggerHelper
								.getAmountFromTrigger(getInterface(), "xp_trigger_id.select_team");
						user.setTeam(team);
						postUser();
					}
				}
				break;
			}
			case R.id.select_country:
			{
				pickCountry();
				break;
			}
			case R.id.select_league:
			{
				pickLeague();
				break;
			}
		}
	}

	private void pickLeague()
	{
		// Needs currentCountry, which is set once grouping finishes; confirm and the league button
		// depend on that run.
		leagues = currentCountry.leagues;
		SelectDialog<League> dialog = new SelectDialog<League>(
				getActivity(),
				leagues,
				new SelectDialog.OnSelectedListener<League>()
				{
					@Override
					public void itemSelected(League item)
					{
						leagueChanged(item);
					}
				});
		dialog.show();
	}

	private void leagueChanged(League item)
	{
		// Resets to the first team; each league built by getData holds at least one team, so
		// get(0) has an element.
		currentLeague = item;
		currentTeam = 0;

		adapterPagerTeam.swapData(item.teams);
		imagePager.setCurrentItem(0);

		mBtnLeague.setText(item.toString());
		mBtnLeague.setEnabled(true);
		// The pager is moved to page 0, so the left arrow is hidden directly here.
		leftArrow.setVisibility(View.GONE);
		teamNameText.setText(item.teams.get(currentTeam).team_name_full);

	}

	private void pickCountry()
	{
		SelectDialog<Country> dialog = new SelectDialog<Country>(
				getActivity(),
				countries,
				new SelectDialog.OnSelectedListener<Country>()
				{
					@Override
					public void itemSelected(Country item)
					{
						countryChanged(item);
					}
				});
		dialog.show();
	}

	private void countryChanged(Country item)
	{
		// The league is cleared and then set again by leagueChanged with the first league of the
		// new country.
		currentCountry = item;
		currentLeague = null;
		currentTeam = 0;

		leagues = item.leagues;

		mBtnCountry.setText(item.toString());
		mBtnCountry.setEnabled(true);

		// Each country built by getData has at least one league, because countries and leagues are
		// both created from the same teams.
		leagueChanged(leagues.get(0));
	}

	// local auth
	private void postUser()
	{
		// Creates an email account; a failure without a network response or with any status other
		// than 409 clears the stored email and password, while 409 (in the HTTP error or in the
		// response body) sends the user back to account creation after clearing the back stack.
		RequestPostUser requestPostUser = new RequestPostUser(
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
						{
							if (error.networkResponse == null)
							{
								UserSettings.setPassword(getActivity(), "");
								UserSettings.setEmail(getActivity(), "");
								getInterface().showToast(
										getString(R.string.ALERT_ACCOUNT_FAILED));
							}
							else
							{
								if (error.networkResponse.statusCode == 409)
								{
									getInterface().showToast(
											getString(R.string.ALERT_EMAIL_USED));
									getInterface().popAll();
									getInterface().pushNextFragment(
											FragmentCreateAccount.class,
											null, true);
								}
								else
								{
									UserSettings.setPassword(getActivity(), "");
									UserSettings.setEmail(getActivity(), "");
									getInterface().showToast(
											getString(R.string.ALERT_ACCOUNT_FAILED));
								}
							}
							getInterface().showProgress(false);
						}
					}
				}, new Response.Listener<WSUser>()
				{
					@Override
					public void onResponse(WSUser response)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							if (response.error == null)
							{
								// Stores the day of the year of this visit.
								UserSettings.setDateVisited(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

								getInterface().postAnalytics(
										"registration_email");
								AdXConnect.getAdXConnectEventInstance(getActivity()
										.getApplicationContext(), "Login_email", "", "");

								// The login response is stored with the credentials before login,
								// which stores them again and requests a token.
								UserSettings.setLoginResponse(getActivity(), response, user.email, user.password);
								login(user.email, user.password);
							}
							else
							{
								if (response.error.code == 409)
								{
									getInterface().showToast(
											getString(R.string.ALERT_EMAIL_USED));
									getInterface().popAll();
									getInterface().pushNextFragment(
											FragmentCreateAccount.class,
											null,
											true);
								}
								else
								{
									RWLog.d(response.error.message);
									UserSettings.setPassword(getActivity(), "");
									UserSettings.setEmail(getActivity(), "");
									getInterface().showToast(
											getString(R.string.ALERT_ACCOUNT_FAILED));
								}
							}
						}
					}
				}, user.toJsonElement(), UserSettings.getDeviceID(getActivity()));

		getInterface().showProgress(true);
		getQueue().add(requestPostUser);
	}

	private void login(String email, String password)
	{
		// Credentials and device ID are written before the network check, so they remain stored
		// even when offline or when login fails.
		getInterface().showProgress(true);
		UserSettings.setPassword(getActivity(), password);
		UserSettings.setEmail(getActivity(), email);
		UserSettings.setDeviceID(getActivity());

		// Offline, the pending login requests are cancelled and the spinner hidden, leaving the
		// user on this screen with the account already created.
		if (isNetworkConnected())
		{
			RequestLogin requestLogin = new RequestLogin(new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if (getActivity() != null)
					{
						getQueue().cancelAll("login");
						getInterface().showProgress(false);
					}
				}
			}, new Response.Listener<WSUser>()
			{
				@Override
				public void onResponse(WSUser wsUser)
				{
					if (getActivity() != null)
					{
						// Cancelling by the "login" tag drops any other queued login requests once
						// one answers.
						getQueue().cancelAll("login");
						getInterface().showProgress(false);
						if (wsUser.error == null)
						{
							// The new token must be stored first, because updateUser reads it to
							// authenticate the team update.
							UserSettings.setToken(getInterface(), wsUser.token);
							updateUser();
						}
						else
						{
							// Only error code 400 shows the server message; any other error just
							// hides the spinner.
							if (wsUser.error.code == 400)
							{
								getInterface().showToast(wsUser.error.message);
							}
						}
					}
				}
			}, email, password, UserSettings.getDeviceID(getActivity()));
			requestLogin.setTag("login");
			getQueue().add(requestLogin);
		}
		else
		{
			getQueue().cancelAll("login");
			getInterface().showProgress(false);
		}

	}

	private void updateUser()
	{
		// Sends the whole pending user, including the chosen team, with the stored token; success
		// clears the back stack and opens the lobby flagged as first visit and new user.
		RequestUpdatePlayer requestPostUser = new RequestUpdatePlayer(
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							getInterface().throwNetworkError();
						}
					}
				}, new Response.Listener<WSUser>()
				{
					@Override
					public void onResponse(WSUser response)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							if (response.error == null)
							{
								getInterface().popAll();
								Bundle b = new Bundle();
								b.putBoolean("first", true);
								b.putBoolean("newuser", true);
								getInterface().pushNextFragment(
										FragmentLobby.class, b, true);
							}
							else
							{
								// A 409 in the response body is treated as an email already in
								// use, as in postUser.
								if (response.error.code == 409)
								{
									getInterface().showToast(
											getString(R.string.ALERT_EMAIL_USED));
									getInterface().popAll();
									getInterface().pushNextFragment(
											FragmentCreateAccount.class,
											null,
											true);
								}
								else
								{
									RWLog.d(response.error.message);
									UserSettings.setPassword(getActivity(), "");
									UserSettings.setEmail(getActivity(), "");
									getInterface().showToast(
											getString(R.string.ALERT_ACCOUNT_FAILED));
								}
							}
						}
					}
				}, user.toJsonElement(), UserSettings.getDeviceID(getActivity()), UserSettings
						.getToken(getInterface()));

		getInterface().showProgress(true);
		getQueue().add(requestPostUser);
	}

	private void panPagerLeft(ViewPager viewPager)
	{
		int position = viewPager.getCurrentItem();
		// Guarded at the first page, so position never goes below 0.
		if ((position) > 0)
			viewPager.setCurrentItem((position - 1));

		updateArrows(viewPager);
	}

	public void updateArrows(ViewPager viewPager)
	{
		// Hides the left arrow on the first page and the right arrow on the last; for example with
		// 5 teams, position 4 shows left and hides right, and a one-team league hides both.
		int position = viewPager.getCurrentItem();

		if (position == 0)
		{
			leftArrow.setVisibility(View.GONE);
		}
		else
		{
			leftArrow.setVisibility(View.VISIBLE);
		}

		if (position == currentLeague.teams.size() - 1)
		{
			rightArrow.setVisibility(View.GONE);
		}
		else
		{
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	private void panPagerRight(ViewPager viewPager)
	{

		int position = viewPager.getCurrentItem();
		// No bound check here; ViewPager clamps an index past the end to its last page, and
		// updateArrows hides the right arrow there.
		viewPager.setCurrentItem((position + 1));

		updateArrows(viewPager);
	}

	private void getData()
	{
		// First pass collects distinct country names and distinct (league, country) pairs in
		// first-seen order.
		for (Team team : teams)
		{
			addToCountries(team);
			addToLeagues(team);
		}

		// Second pass attaches leagues to countries by country name; for example teams in
		// England/Premier, England/Championship and Scotland/Premiership give England two leagues
		// and Scotland one.
		for (Country country : countries)
		{
			for (League league : leagues)
			{
				if (country.country_name.equals(league.country_name))
				{
					country.leagues.add(league);
				}
			}
		}
		for (Country country : countries)
		{
			for (League league : country.leagues)
			{
				// Third pass attaches each team to the league matching both its league and country
				// name, so the work grows with leagues times teams.
				for (Team team : teams)
				{
					if (league.league_name.equals(team.league_name) && league.country_name.equals(team.country_name))
					{
						league.teams.add(team);
					}
				}
			}

		}

		// The list is cached on the application object so later loads skip the network; the field
		// is then nulled either way.
		if (getActivity() != null)

			((SkySportsApp) getActivity().getApplication()).teams = teams;
		teams = null;

	}

	public void addToCountries(Team team)
	{
		boolean alreadyAdded = false;
		// Linear scan by country name; a duplicate name only sets the flag and adds nothing.
		for (Country country : countries)
		{
			if (country.country_name.equals(team.country_name))
			{
				alreadyAdded = true;
			}
		}
		if (!alreadyAdded)
		{
			Country newCountry = new Country();
			newCountry.country_name = team.country_name;
			countries.add(newCountry);
		}
	}

	public void addToLeagues(Team team)
	{
		boolean alreadyAdded = false;
		for (League league : leagues)
		{

			// The key is the league and country pair, so leagues with the same name in two
			// countries stay separate.
			if (league.league_name.equals(team.league_name) && league.country_name.equals(team.country_name))

				alreadyAdded = true;

		}

		if (!alreadyAdded)
		{
			League newLeague = new League();
			newLeague.league_name = team.league_name;
			newLeague.country_name = team.country_name;
			leagues.add(newLeague);
		}
	}

	private void makeRequest()
	{
		isLoading = true;
		// A non-empty cached list skips the network; an empty or null one triggers the request.
		if (((SkySportsApp) getActivity().getApplication()).teams != null && !((SkySportsApp) getActivity().getApplication()).teams.isEmpty())
		{
			teams = ((SkySportsApp) getActivity().getApplication()).teams;
			new GetData().execute();
		}
		else
		{
			RequestTeams requestTeams = new RequestTeams(
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// On failure the stored email and password are cleared and the back
							// stack is replaced with the launch screen.
							if (getActivity() != null)
							{
								isLoading = false;
								UserSettings.setPassword(getActivity(), "");
								UserSettings.setEmail(getActivity(), "");
								getInterface().showToast("Network Error");
								getInterface().popAll();
								getInterface().pushNextFragment(
										FragmentLaunch.class, null, true);
							}
						}
					}, new Response.Listener<WSTeam>()
					{
						@Override
						public void onResponse(WSTeam response)
						{
							if (getActivity() != null)
							{
								teams = response.teams;
								new GetData().execute();
							}
						}
					}, UserSettings.getDeviceID(getInterface()));
			// This tag lets onDestroy cancel the request.
			requestTeams.setTag(getClass().getName());
			getQueue().add(requestTeams);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Login///////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private void postGuestUser()
	{
		// Creates a guest account; the device ID is stored first because the request sends it, and
		// error handling mirrors postUser with fixed messages.
		UserSettings.setDeviceID(getActivity());
		RequestPostGuestUser requestPostUser = new RequestPostGuestUser(
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							if (error.networkResponse == null)
							{
								UserSettings.setPassword(getActivity(), "");
								UserSettings.setEmail(getActivity(), "");
								getInterface().showToast(
										"Failed to create Account");
							}
							else
							{
								if (error.networkResponse.statusCode == 409)
								{
									getInterface().showToast(
											getString(R.string.ALERT_EMAIL_USED));
									getInterface().popAll();
									getInterface().pushNextFragment(
											FragmentCreateAccount.class,
											null, true);
								}
								else
								{
									UserSettings.setPassword(getActivity(), "");
									UserSettings.setEmail(getActivity(), "");
									getInterface().showToast(
											"Failed to create Account");
								}
							}
						}
					}
				}, new Response.Listener<WSGuestUser>()
				{
					@Override
					public void onResponse(WSGuestUser response)
					{
						if (getActivity() != null)
						{
							// A missing model is treated as failure and returns to the launch
							// screen.
							if (response.model != null)
							{

								UserSettings.setDateVisited(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
								getInterface().postAnalytics("registration_guest");
								
								// The current token is copied into token so the stored login
								// response carries it.
								response.model.token = response.model.currentToken;
								UserSettings.setLoginResponse(getActivity(), response.model, response.model.email, response.temp_password);
								UserSettings.setToken(getActivity(), response.model.currentToken);
								// The guest email and generated password are written to private
								// files before the team update.
								writeToFile(response.model.email, response.temp_password);
								// The pending user, holding the chosen team, is sent with the
								// token stored just above.
								updateGuestUser(user);
							}
							else
							{
								getInterface().showToast(
										"Account could not be created");
								getInterface().popAll();
								getInterface().pushNextFragment(
										FragmentLaunch.class, null, false);
							}
						}
					}
				}, UserSettings.getDeviceID(getActivity()));

		getInterface().showProgress(true);
		getQueue().add(requestPostUser);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Data Manipulation///////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private class GetData extends AsyncTask<String, Void, String>
	{
		/**
		 * Runs getData off the main thread; the returned empty string is not used.
		 */
		@Override
		protected String doInBackground(String... urls)
		{
			// Do data manipulation on the background
			getData();
			return "";
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The spinner is shown before the background grouping starts and hidden in
			// onPostExecute.
			getInterface().showProgress(true);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// When the fragment is detached the UI is left untouched, and isLoading stays true.
			if (getActivity() == null)
				return;

			if (editMode)
			{
				// Edit mode finds the user's current team through the application object so the
				// dialogs and pager open on it.
				Team userTeam = ((SkySportsApp) getActivity()
						.getApplicationContext()).getTeamByID(((SkySportsApp) getActivity()
						.getApplicationContext()).user.team_id);

				if (userTeam != null)
				{
					int i;
					for (i = 0; i < countries.size(); i++)
					{
						// Country names are unique in countries, so at most one iteration selects
						// a country and its leagues.
						if (userTeam.country_name.equals(countries.get(i).country_name))
						{
							currentCountry = countries.get(i);
							currentLeague = null;
							currentTeam = 0;

							leagues = countries.get(i).leagues;
							mBtnCountry.setText(currentCountry.toString());
							mBtnCountry.setEnabled(true);

						}
					}

					for (i = 0; i < leagues.size(); i++)
					{
						// Leagues are matched by name only, within the leagues of the country
						// chosen above.
						if (userTeam.league_name.equals(leagues.get(i).league_name))
						{

							currentLeague = leagues.get(i);
							mBtnLeague.setText(currentLeague.toString());
							mBtnLeague.setEnabled(true);

							adapterPagerTeam.swapData(currentLeague.teams);
							for (int y = 0; y < leagues.get(i).teams.size(); y++)
							{

								// Pages through the league's teams to the one whose id matches,
								// setting pager, label and currentTeam together.
								if (userTeam.team_id.equals(leagues.get(i).teams.get(y).team_id))
								{
									imagePager.setCurrentItem(y);
									teamNameText.setText(leagues.get(i).teams.get(y).team_name_full);
									currentTeam = y;
								}
							}
						}

					}
				}
				else
					countryChanged(countries.get(0));

			}
			else
				countryChanged(countries.get(0));

			//Disssmiss spinner
			isLoading = false;
			// Only at this point do the spinner hide and confirm become usable.
			getInterface().showProgress(false);
			confirm.setClickable(true);
			confirm.setEnabled(true);

		}
	}

	private void updateEditUser(String team)
	{

		// Edit mode sends only the team id, not the whole user.
		JsonObject obj = new JsonObject();
		obj.addProperty("team_id", team);

		RequestUpdatePlayer requestPostUser = new RequestUpdatePlayer(
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
						}
					}
				}, new Response.Listener<WSUser>()
				{
					@Override
					public void onResponse(WSUser response)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							if (response.error == null)
							{
								((SkySportsApp) getActivity().getApplication()).user.team_id = response.team_id;
							}
							else
								getInterface().showToast(response.error.message);
							getInterface().onBackPressed();
						}
					}
				}, obj, UserSettings.getDeviceID(getActivity()), UserSettings
						.getToken(getInterface()));

		// The application object is captured up front so the clear-cups listener can reset
		// tournaments even after the fragment is detached.
		final SkySportsApp app = (SkySportsApp) getActivity().getApplication();
		RequestPostClearCups requestPostClear = new RequestPostClearCups(
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
						{

						}
					}
				}, new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						// A successful clear replaces the tournaments on the application object
						// with an empty list.
						app.tournaments = new ArrayList<>();
					}
				}, UserSettings.getToken(getActivity()),
				UserSettings.getDeviceID(getActivity()));

		getInterface().showProgress(true);
		// Both requests are queued together with no ordering between them; the spinner follows
		// only the team update.
		getQueue().add(requestPostUser);
		getQueue().add(requestPostClear);
	}

	private void writeToFile(String email, String password)
	{
		try
		{
			// Each value goes to its own file in app-private storage and replaces any earlier
			// content; a failure on one is logged and does not stop the other.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput(
					"email",
					Context.MODE_PRIVATE));
			outputStreamWriter.write(email);
			outputStreamWriter.close();
		}
		catch (IOException e)
		{
			Log.e("Exception", "File write failed: " + e.toString());
		}

		try
		{
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput(
					"password",
					Context.MODE_PRIVATE));
			outputStreamWriter.write(password);
			outputStreamWriter.close();
		}
		catch (IOException e)
		{
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	private void updateGuestUser(PostUser guest)
	{
		// Sends the pending user, including the team, with the guest token; success and error
		// responses both open the lobby, while a network failure only hides the spinner.
		RequestUpdatePlayer requestPostUser = new RequestUpdatePlayer(
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
						}
					}
				}, new Response.Listener<WSUser>()
				{
					@Override
					public void onResponse(WSUser response)
					{
						if (getActivity() != null)
						{
							getInterface().showProgress(false);
							if (response.error == null)
							{
								getInterface().popAll();
								Bundle b = new Bundle();
								b.putBoolean("first", true);
								b.putBoolean("newuser", true);
								getInterface().pushNextFragment(
										FragmentLobby.class, b, true);
							}
							else
							{
								getInterface().popAll();
								Bundle b = new Bundle();
								b.putBoolean("first", true);
								b.putBoolean("newuser", true);
								getInterface().pushNextFragment(
										FragmentLobby.class, b, true);
							}
						}
					}
				}, guest.toJsonElement(), UserSettings.getDeviceID(getActivity()), UserSettings
						.getToken(getInterface()));

		getInterface().showProgress(true);
		getQueue().add(requestPostUser);
	}

}
