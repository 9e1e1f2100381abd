/*
 * Shows the front menu and sends the user to email login, account creation, Facebook login or
 * guest login. For Facebook, FacebookHelper opens a session. Its access token and the device ID
 * are then posted to the server. A known user gets a saved token and goes to the lobby, and a new
 * user goes on to pick a nationality. For guests, credentials read from two private files drive a
 * login, and if they are missing a new guest is started at the avatar screen. Every async callback
 * first checks getActivity(), because it can arrive after the fragment has left its activity.
 */
package com.cysalor.sssq.fragments.launch;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.fragments.accounts.FragmentChooseAvatar;
import com.cysalor.sssq.fragments.accounts.FragmentChooseNationality;
import com.cysalor.sssq.fragments.accounts.FragmentCreateAccount;
import com.cysalor.sssq.fragments.accounts.FragmentLoginEmail;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.PostUser;
import com.cysalor.sssq.models.WSFBLogin;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestFacebookLogin;
import com.cysalor.sssq.webservice.RequestLogin;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class FragmentLaunch extends FragmentNoTicker implements View.OnClickListener {

	/**
	 * Found in onCreateView. Clicks on it are wired separately by id in onViewCreated.
	 */
	FontTextView email;

	/**
	 * Created in onCreate so it exists before any click. Its listener is replaced on each Facebook
	 * tap.
	 */
	private FacebookHelper facebookHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		facebookHelper = new FacebookHelper(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_launch, container, false);

		email = (FontTextView) view.findViewById(R.id.email_login);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		GAReportAnalytics("Front Menu");

		// All four buttons share this fragment as listener, and onClick dispatches on the view id.
		ViewUtils.attachOnClickListeners(view, this, R.id.email_login, R.id.facebook_login, R.id.createAccount, R.id.guest_login);

	}

	@Override
	public void onClick(View view) {

		// The sound plays for every tap, before the tap is routed.
		getInterface().playSound(16);

		switch (view.getId()) {

		case R.id.email_login:
			getInterface().pushNextFragment(FragmentLoginEmail.class, null, true);
			break;

		case R.id.facebook_login:

			facebookLogin();

			break;

		case R.id.createAccount:
			getInterface().pushNextFragment(FragmentCreateAccount.class, null, true);

			break;

		case R.id.guest_login:
			// The key matches the Stage used in showTutorialGuest. The tutorial's guest button
			// still ends in guestClicked, so both branches reach the same guest flow.
			if (TutorialHelper.shouldShow(getActivity(), "TUT_01_NEW_PLAYER"))
				showTutorialGuest();
			else
				guestClicked();
			break;

		}
	}

	private void facebookLogin() {

		// Progress stays up until the helper reports. On failure it is hidden below, and on
		// success tryToLogin's callbacks hide it.
		getInterface().showProgress(true);

		facebookHelper.setListener(new FacebookHelper.Listener() {

			@Override
			public void onSessionReady(Session session) {
				if (getActivity() != null)
					tryToLogin(session);
			}

			@Override
			public void onSessionFail(Session session, Exception exception) {

				if (getActivity() == null)
					return;

				// A cancelled Facebook login only hides progress. Any other failure also shows the
				// Facebook failure toast.
				if (exception instanceof FacebookOperationCanceledException) {
					getInterface().showProgress(false);
				} else {

					getInterface().showProgress(false);
					getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));

				}

			}

		});

		// The permissions come from the fb_perms array resource. The outcome arrives only through
		// the listener set above.
		facebookHelper.attemptLoginForPermissions(R.array.fb_perms);

	}

	private void tryToLogin(final Session session) {

		// Posts the device ID and the Facebook access token, and the reply is parsed into
		// WSFBLogin.
		RequestFacebookLogin requestLogin = new RequestFacebookLogin(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (getActivity() == null)
					return;
				if (error != null && error.networkResponse != null) {
					String responseBody = new String(error.networkResponse.data);
				}

				getInterface().showProgress(false);

				AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Login_facebook", "", "");

				// With no network response the server never answered, so only the generic failure
				// toast is shown. A 401 or 404 is treated as an unknown account and leads to the
				// nationality step with no PostUser.
				if (error.networkResponse == null) {
					getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
				} else if (error.networkResponse.statusCode == 401) {
					moveToPickNationality(null);
				} else if (error.networkResponse.statusCode == 404) {
					moveToPickNationality(null);
				} else if (new String(error.networkResponse.data).contains("duplicate key error index")) {
					getInterface().showToast(getString(R.string.ALERT_EMAIL_RESTRICTION));
				} else
					getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));

			}

		}, new Response.Listener<WSFBLogin>() {
			@Override
			public void onResponse(WSFBLogin user) {
				if (getActivity() == null)
					return;

				getInterface().showProgress(false);
				// For a known user, today's day of year is recorded so the splash's daily check
				// treats today as visited. The token and the "facebook" type are saved, and the
				// back stack is cleared before the lobby opens with "first" set. Both branches add
				// the login XP trigger amount to the app-wide carryXPForward.
				if (!user.isNew) {

					UserSettings.setDateVisited(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

					getInterface().showProgress(false);
					UserSettings.setToken(getActivity(), user.token);
					UserSettings.setUserType(getActivity(), "facebook");

					getInterface().popAll();
					Bundle b = new Bundle();
					b.putBoolean("first", true);

					getInterface().pushNextFragment(FragmentLobby.class, b, true);

					((SkySportsApp) getActivity().getApplication()).carryXPForward += TriggerHelper.getAmountFromTrigger(getInterface(),
							"xp_trigger_id.login_with_fb");

				}

				else {

					// A new user only gets the token saved before the nationality step. Neither
					// the visit date nor the user type is set here.
					getInterface().postAnalytics("registration_fb");

					UserSettings.setToken(getActivity(), user.token);
					moveToPickNationality(null);

					((SkySportsApp) getActivity().getApplication()).carryXPForward += TriggerHelper.getAmountFromTrigger(getInterface(),
							"xp_trigger_id.login_with_fb");
				}

			}
		}, UserSettings.getDeviceID(getInterface()), session.getAccessToken());

		// Progress is shown again because the request outlives the helper callback that started
		// it.
		getInterface().showProgress(true);

		getQueue().add(requestLogin);
	}

	/**
	 * If the username or password is empty, only a toast is shown and no request is made.
	 * Otherwise the email and a device ID are stored before the network check, so they persist
	 * even when offline.
	 */
	private void loginGuest(final String username, final String password) {

		if (!username.isEmpty() && !password.isEmpty()) {
			getInterface().showProgress(true);

			UserSettings.setEmail(getActivity(), username);
			UserSettings.setDeviceID(getActivity());

			// When offline, any queued "login" requests are cancelled and the no-connection dialog
			// replaces the request.
			if (isNetworkConnected()) {
				RequestLogin requestLogin = new RequestLogin(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (getActivity() == null)
							return;

						// Cancelling by the "login" tag drops other queued guest logins, so at
						// most one of their results is acted on.
						getQueue().cancelAll("login");
						getInterface().showProgress(false);

						if (error.networkResponse == null) {
							getInterface().showToast("Network Error");
						} else {
							if (error.networkResponse.statusCode == 401)
								getInterface().showToast("Incorrect Details");
							else
								getInterface().showToast("Network Error");
						}
					}
				}, new Response.Listener<WSUser>() {
					@Override
					public void onResponse(WSUser user) {

						if (getActivity() == null)
							return;

						getQueue().cancelAll("login");
						getInterface().showProgress(false);

						AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Login_guest", "", "");

						// A successful HTTP reply can still carry an error object, and only a null
						// error counts as success. Codes 403 and 400 show the server's message,
						// while any other code shows nothing with progress already hidden.
						if (user.error == null) {

							UserSettings.setToken(getActivity(), user.token);
							UserSettings.setUserType(getActivity(), "guest");

							getInterface().popAll();
							getInterface().pushNextFragment(FragmentLobby.class, null, true);
						} else {

							if (user.error.code == 403)
								getInterface().showToast(user.error.message);
							else if (user.error.code == 400)
								getInterface().showToast(user.error.message);
						}
					}
				}, username, password, UserSettings.getDeviceID(getActivity()));

				// The tag is what cancelAll("login") in the callbacks and the offline branch
				// matches.
				requestLogin.setTag("login");
				getQueue().add(requestLogin);
			} else {

				getQueue().cancelAll("login");
				getInterface().showProgress(false);
				showNoConnectionDialog();

			}
		} else {
			getInterface().showProgress(false);
			getInterface().showToast("Error logging in as a guest. Please try again later.");
		}
	}

	/**
	 * Reads the private files "email" and "password" and joins each file's lines without
	 * separators, so the lines "ab" and "c" give "abc". The password file is read only after the
	 * email file succeeds. Either failure returns null, while a missing activity gives two empty
	 * strings.
	 */
	private String[] readFromFile() {

		String ret[] = null;

		if (getActivity() != null) {
			String storedEmail = "";
			String storedPassword = "";
			InputStream inputStream = null;
			try {
				inputStream = getActivity().openFileInput("email");

				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String receiveString = "";
					StringBuilder stringBuilder = new StringBuilder();

					while ((receiveString = bufferedReader.readLine()) != null) {
						stringBuilder.append(receiveString);
					}

					inputStream.close();
					storedEmail = stringBuilder.toString();
				}
			} catch (FileNotFoundException e) {
				Log.e("login activity", "File not found: " + e.toString());
				// Returning null here makes guestClicked start a new guest instead of logging in.
				return ret;
			} catch (IOException e) {
				Log.e("login activity", "Can not read file: " + e.toString());
				return ret;
			}

			// OPEN PASSWORD
			try {
				inputStream = getActivity().openFileInput("password");

				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String receiveString = "";
					StringBuilder stringBuilder = new StringBuilder();

					while ((receiveString = bufferedReader.readLine()) != null) {
						stringBuilder.append(receiveString);
					}

					inputStream.close();
					storedPassword = stringBuilder.toString();
				}
			} catch (FileNotFoundException e) {
				Log.e("login activity", "File not found: " + e.toString());
				return ret;
			} catch (IOException e) {
				Log.e("login activity", "Can not read file: " + e.toString());
				return ret;
			}
			RWLog.d("Read " + storedEmail);

			ret = new String[2];
			ret[0] = storedEmail;
			ret[1] = storedPassword;

		} else {
			ret = new String[2];
			ret[0] = "";
			ret[1] = "";
		}
		// null if either file could not be read
		return ret;

	}

	/**
	 * The user goes under the "newUser" key. Both Facebook paths pass null.
	 */
	private void moveToPickNationality(PostUser user) {

		Bundle args = new Bundle();
		args.putParcelable("newUser", user);

		getInterface().pushNextFragment(FragmentChooseNationality.class, args, true);

	}

	/**
	 * Its single continue button is given no action, so it only dismisses the tutorial.
	 */
	private void showTutorial() {
		// show new tutorial !!
		TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.b2).setMessage(R.string.TUT_01_FIRST_LOAD)
				.setButtonOne(R.string.BTN_CONTINUE, null);
		TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_FIRST_LOAD, false);
	}

	/**
	 * Logs in only when both stored strings are non-empty. Otherwise it begins guest creation.
	 */
	private void guestClicked() {

		String strUsername = "", strPassword = "";
		String credentials[] = readFromFile();

		// stored guest credentials: log in, otherwise create a new guest
		if (credentials != null && !credentials[0].isEmpty() && !credentials[1].isEmpty()) {
			strUsername = credentials[0];
			strPassword = credentials[1];
			loginGuest(strUsername, strPassword);
		} else {

			// The new guest is handed to the avatar screen under the same "newUser" key that the
			// nationality screen receives.
			PostUser user = new PostUser(getActivity());
			user.isGuest = true;

			Bundle args = new Bundle();
			args.putParcelable("newUser", user);

			getInterface().pushNextFragment(FragmentChooseAvatar.class, args, true);

		}
	}

	/**
	 * Because setShowMoreThanOnce is true, this can appear on repeated guest taps. Register opens
	 * account creation, and the guest button continues through guestClicked.
	 */
	private void showTutorialGuest() {

		TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.b2).setMessage(R.string.TUT_01_NEW_PLAYER)
				.setShowMoreThanOnce(true).setButtonOne(R.string.LANDING_SCREEN_BTN_REGISTER, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						getInterface().pushNextFragment(FragmentCreateAccount.class, null, true);
					}
				}).setButtonTwo(R.string.LANDING_SCREEN_BTN_GUEST, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guestClicked();
					}
				});

		TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_NEW_PLAYER, false);
	}
}
