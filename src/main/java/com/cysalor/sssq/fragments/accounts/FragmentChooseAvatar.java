/*
 * Lets the user pick an avatar, either during sign-up or when editing a profile. A tap on a tile
 * clears the selection across the tile grid, marks the tapped view and records the choice in
 * mAvatar. The choose button then either forwards the sign-up PostUser, with the avatar set, to
 * the nationality screen, or in edit mode sends the avatar to the server from a background task.
 * The Facebook tile needs a known Facebook ID. Without one, a dialog offers a Facebook session
 * that leads to a login request (sign-up) or an account upgrade (signed-in user). postUser and
 * editMode come from the fragment arguments read in onCreateView.
 */
package com.cysalor.sssq.fragments.accounts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.data.Avatar;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.models.PostUser;
import com.cysalor.sssq.models.WSFBLogin;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.Api;
import com.cysalor.sssq.webservice.RequestFacebookLogin;
import com.cysalor.sssq.webservice.RequestFacebookUpgrade;
import com.cysalor.sssq.webservice.RequestUpdatePlayer;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class FragmentChooseAvatar extends FragmentNoTicker implements View.OnClickListener {

	/**
	 * Stays null until a tile is tapped; in edit mode a null value makes the choose button just go
	 * back.
	 */
	private Avatar mAvatar;
	private TextView mBtnChooseAvatar;
	private PostUser postUser;
	private FacebookHelper facebookHelper;
	private View root;
	GlintOverlay glint;
	boolean editMode = false;
	/**
	 * Set to false on the first tile tap so the glint animates only once.
	 */
	boolean firstClick = true;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, before any click, because facebookLogin registers its listener on
		// this helper.
		facebookHelper = new FacebookHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_choose_avatar, container, false);
		mBtnChooseAvatar = (TextView) root.findViewById(R.id.btn_choose_avatar);

		addButtonListener(mBtnChooseAvatar);
		// Without arguments, postUser stays null and editMode stays false. The sign-up flow
		// therefore depends on the "newUser" parcelable being supplied.
		postUser = getArguments() != null ? getArguments().<PostUser>getParcelable("newUser") : null;
		if(getArguments() != null){
			editMode = getArguments().getBoolean("editmode");
			GAReportAnalytics("Edit Profile - Avatar");
		} else {
			GAReportAnalytics("Avatar Selection");
		}

		if(editMode){
			mBtnChooseAvatar.setText(getString(R.string.BTN_SAVE));
		}

		// Tile and back clicks go to onClick. The choose button gets its own listener from
		// addButtonListener instead.
		ViewUtils.attachOnClickListeners(root, this, R.id.avatar_facebook, R.id.avatar_unisex, R.id.avatar_female_1,
		R.id.avatar_female_2, R.id.avatar_female_3, R.id.avatar_male_1, R.id.avatar_male_2, R.id.avatar_male_2,
		R.id.avatar_male_3, R.id.avatar_male_4, R.id.back);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Avatar Selection");
		glint = (GlintOverlay) view.findViewById(R.id.glint);
		glint.init(getActivity());
	}

	private void addButtonListener(TextView btn) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In edit mode with no choice made, no request is sent. Outside edit mode,
				// setAvatar reads mAvatar and postUser, so both must be set.
				if (editMode) {
					if (mAvatar == null) {
						getInterface().onBackPressed();
					} else {
						new updateEditUser().execute();
					}
				} else {
					setAvatar();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Starts as unisex and stays so for the back button and for a Facebook tap that opens the
		// login dialog. In both cases setmAvatar(unisex) still runs at the end.
		Avatar ava = Avatar.unisex;
		
		if(firstClick){
			firstClick = false;
			glint.animateGlint();
		}
		
		// The tapped view's grandparent is treated as the tile grid, and every leaf under it is
		// deselected before the tapped view is selected.
		unSelectAll(((ViewGroup) v.getParent().getParent()));
		v.setSelected(true);
		getInterface().scaleBounceAnim(v);

		switch (v.getId()) {
		case R.id.back:
			getInterface().onBackPressed();
			break;
		case R.id.avatar_facebook:
			 
			// Sign-up checks the Facebook ID on postUser; a signed-in user is checked on the
			// app-wide user object. If that user is null, the else branch picks the Facebook
			// avatar directly.
			if (postUser != null) {
				if (postUser.getFacebookID() == null) {
					facebookLogin(true);
				} else {
					ava = Avatar.facebook;
				}

			} else {
				
				if (((SkySportsApp) getActivity().getApplication()).user != null && ((SkySportsApp) getActivity().getApplication()).user.facebook_id == null) {
					
					facebookLogin(false);
				} else {
					
					ava = Avatar.facebook;
				}
			}
			break;
		case R.id.avatar_male_1:
			ava = Avatar.male_one;
			break;
		case R.id.avatar_female_1:
			ava = Avatar.female_one;
			break;
		case R.id.avatar_male_2:
			ava = Avatar.male_two;
			break;
		case R.id.avatar_male_3:
			ava = Avatar.male_three;
			break;
		case R.id.avatar_female_2:
			ava = Avatar.female_two;
			break;
		case R.id.avatar_male_4:
			ava = Avatar.male_four;
			break;
		case R.id.avatar_female_3:
			ava = Avatar.female_three;
			break;
		default:
			ava = Avatar.unisex;
		}
		setmAvatar(ava);
	}

	private void setmAvatar(Avatar avatar) {
		this.mAvatar = avatar;
		// Any choice, including the fallback unisex, enables the choose button.
		mBtnChooseAvatar.setEnabled(true);
	}

	/**
	 * Only non-group views change state; nested ViewGroups are searched recursively, but their own
	 * selection is left unchanged.
	 */
	private void unSelectAll(ViewGroup v) {
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof ViewGroup) {
				unSelectAll((ViewGroup) v.getChildAt(i));
			} else {
				v.getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * The same PostUser is passed on under the same "newUser" key, so the next screen keeps the
	 * fields gathered so far.
	 */
	private void setAvatar() {
		postUser.setAvatar(mAvatar.getValueText());
		Bundle bundle = new Bundle();
		bundle.putParcelable("newUser", postUser);
		getInterface().pushNextFragment(FragmentChooseNationality.class, bundle, true);
	}

	/**
	 * Runs the update off the main thread because the Facebook branch of updateEditUserMethod
	 * opens a network connection synchronously.
	 */
	private class updateEditUser extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			updateEditUserMethod(mAvatar.getValueText());
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}

	private void updateEditUserMethod(String avatarName) {
		if (getActivity() == null) 
			return; 
		// For Facebook, the stored avatar becomes the picture URL reached after following
		// redirects. con.getURL() is read only after the input stream has been opened. If the
		// connection fails, avatarName stays "facebook" and is sent as is.
		if (avatarName.equals("facebook")) { 
			try {
				// Follow the redirect to get the final picture URL
				URL url = new URL(Api.getGraphUrl(((SkySportsApp) getActivity().getApplication()).user.facebook_id + "/picture?type=large"));
				URLConnection con = url.openConnection();
				System.out.println("orignal url: " + con.getURL());
				con.connect();
				System.out.println("connected url: " + con.getURL());
				InputStream is = con.getInputStream();
				System.out.println("redirected url: " + con.getURL());
				is.close();
				avatarName = con.getURL().toString();
			} catch (MalformedURLException m) {
				m.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		JsonObject obj = new JsonObject();
		obj.addProperty("avatar", avatarName);
		
		// The request is built only if the activity is still attached after the network step.
		// Otherwise nothing is queued and progress is never shown.
		RequestUpdatePlayer requestPostUser = null;
		if (getActivity() != null) {
			requestPostUser = new RequestUpdatePlayer(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getActivity() == null)
						return;
					getInterface().showProgress(false);
					getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
				}
			}, new Response.Listener<WSUser>() {
				@Override
				public void onResponse(WSUser response) {
					if (getActivity() == null)
						return;
					getInterface().showProgress(false);
					// On success, the server's avatar value is copied into the app-wide user; both
					// outcomes leave the screen.
					if (response.error == null) {
						((SkySportsApp) getActivity().getApplication()).user.avatar = response.avatar;
						getInterface().onBackPressed();
					} else {
						getInterface().showToast(response.error.message);
						getInterface().onBackPressed();
					}
				}
			}, obj, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface()));
		}
		if (requestPostUser != null) {
			getInterface().showProgress(true);
			getQueue().add(requestPostUser);
		}
	}

	/**
	 * login is true for the sign-up flow (tryToLogin) and false for a signed-in user
	 * (tryToUpgrade).
	 */
	private void facebookLogin(final boolean login) {
		SkySportsDialog builder = new SkySportsDialog(getActivity());
		builder.setCancelable(true);
		builder.setMessage("You must log in with Facebook to use your Facebook avatar. Do you want to connect now?");
		builder.setTitle("Facebook Avatar");
		builder.setPositiveButton("Yes", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInterface().showProgress(true);
				// The listener is registered before attemptLoginForPermissions so the session
				// callbacks have somewhere to go.
				facebookHelper.setListener(new FacebookHelper.Listener() {
					@Override
					public void onSessionReady(Session session) {
						if (getActivity() == null)
							return;

						if (login)
							tryToLogin(session);
						else
							tryToUpgrade(session);
					}

					@Override
					public void onSessionFail(Session session, Exception exception) {
						if (getActivity() == null)
							return;

						getInterface().showProgress(false);
						getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
					}
				});
				facebookHelper.attemptLoginForPermissions(R.array.fb_perms);
			}
		}, true);
		builder.setNegativeButton("No", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing "No" reselects the unisex tile exactly as a tap would, using the same
				// grid lookup as onClick.
				unSelectAll(((ViewGroup) root.findViewById(R.id.avatar_unisex).getParent().getParent()));
				root.findViewById(R.id.avatar_unisex).setSelected(true);
				getInterface().scaleBounceAnim(root.findViewById(R.id.avatar_unisex));
				setmAvatar(Avatar.unisex);
			}
		}, true);
		builder.show();
	}

	private void tryToLogin(Session session) {
		RWLog.d("fblogin3");
		RequestFacebookLogin requestLogin = new RequestFacebookLogin(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (getActivity() == null)
					return;
				String error = "";
				// The error body is read only when a network response exists.
				if (volleyError != null && volleyError.networkResponse != null) // Check if network response isn't null
				// before using it!
				error = new String(volleyError.networkResponse.data);
				getInterface().showProgress(false);

				// No response, or any status other than 401 or 404, shows the failure toast. A 401
				// or 404 sends the user to the nationality screen with no PostUser.
				if (volleyError.networkResponse == null) {
					getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
				} else if (volleyError.networkResponse.statusCode == 401) {
					moveToPickNationality(null);
				} else if (volleyError.networkResponse.statusCode == 404) {
					moveToPickNationality(null);
				} else {
					getInterface().showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
				}
			}
		}, new Response.Listener<WSFBLogin>() {
			@Override
			public void onResponse(WSFBLogin fbLogin) {
				if (getActivity() == null)
					return;
				getInterface().showProgress(false);
				// For an existing account, the visit day, token and user type are stored and the
				// back stack is cleared before the lobby opens. Both branches add the
				// Facebook-login XP trigger amount to carryXPForward.
				if (!fbLogin.isNew) {
					UserSettings.setDateVisited(getActivity(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
					RWLog.d("go login");
					getInterface().showProgress(false);
					UserSettings.setToken(getActivity(), fbLogin.token);
					UserSettings.setUserType(getActivity(), "facebook");
					getInterface().popAll();
					getInterface().pushNextFragment(FragmentLobby.class, null, true);
					((SkySportsApp)getActivity().getApplication()).carryXPForward += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.login_with_fb");
				} else {
					getInterface().postAnalytics("registration_fb");
					RWLog.d("Got new user");
					moveToPickNationality(null);
					((SkySportsApp)getActivity().getApplication()).carryXPForward += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.login_with_fb");
				}
			}
		}, UserSettings.getDeviceID(getInterface()), session.getAccessToken());
		getInterface().showProgress(true);
		getQueue().add(requestLogin);
	}

	private void tryToUpgrade(Session session) {
		// The upgrade sends the device ID, the Facebook access token and the current app token. An
		// error only hides progress and shows no message.
		RequestFacebookUpgrade requestLogin = new RequestFacebookUpgrade(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (getActivity() == null)
					return;
				getInterface().showProgress(false);
			}
		}, new Response.Listener<WSFBLogin>() {
			@Override
			public void onResponse(WSFBLogin fbLogin) {
				if (getActivity() == null)
					return;
				getInterface().showProgress(false);
				// The returned token replaces the stored one before the stack is cleared, so the
				// lobby runs as the Facebook user.
				UserSettings.setToken(getActivity(), fbLogin.token);
				UserSettings.setUserType(getActivity(), "facebook");
				getInterface().popAll();
				getInterface().pushNextFragment(FragmentLobby.class, null, true);
			}
		}, UserSettings.getDeviceID(getInterface()), session.getAccessToken(), UserSettings.getToken(getActivity()));
		getInterface().showProgress(true);
		getQueue().add(requestLogin);
	}

	/**
	 * The parameter shadows the postUser field, and both callers pass null, so the bundle holds
	 * null under "newUser".
	 */
	private void moveToPickNationality(PostUser postUser) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("newUser", postUser);
		getInterface().pushNextFragment(FragmentChooseNationality.class, bundle, true);
	}
}
