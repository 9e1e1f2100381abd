/*
 * Signs a user in with email and password. onViewCreated pre-fills the saved email and wires the
 * login, forgot-password and register buttons. onClick requires both fields to be non-empty before
 * calling login, which checks the email pattern and, when a network is available, sends a Volley
 * request tagged "login". A reply with no error stores email, password, token and user type
 * "email", hides the keyboard and resets the stack to the lobby; other outcomes are shown as
 * toasts.
 */
package com.cysalor.sssq.fragments.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestLogin;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentLoginEmail extends FragmentNoTicker implements View.OnClickListener
{
	private EditText emailText;
	private EditText passwordText;
	GlintOverlay glint;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_email, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Login");

		emailText = (EditText)view.findViewById(R.id.editEmail);
		passwordText = (EditText)view.findViewById(R.id.editPassword);
		FontTextView registerHere = (FontTextView)view.findViewById(R.id.registerHere);

		glint = (GlintOverlay)view.findViewById(R.id.glint);
		glint.init(getActivity());
		glint.animateGlint();

		// Only the second part of the label is wrapped in bold tags, which Html.fromHtml renders.
		String sourceString = getString(R.string.LOGIN_SCREEN_BTN_NEW_PLAYER_1) + " <b>" + getString(R.string.LOGIN_SCREEN_BTN_NEW_PLAYER_2) + "</b>"; 
		registerHere.setText(Html.fromHtml(sourceString));

		String userEmail = UserSettings.getEmail(getActivity());
		if(!TextUtils.isEmpty(userEmail))
		{
			emailText.setText(userEmail);
		}

		ViewUtils.attachOnClickListeners(view, this, R.id.login, R.id.forgotPassword, R.id.registerHere);

	}

	@Override
	public void onClick(View view) {
		// The sound plays on every handled click, including ones that then fail validation.
		getInterface().playSound(16);
		switch (view.getId())
		{
		case R.id.login:
			if(TextUtils.isEmpty(emailText.getText())){
				emailText.setError("Field can't be blank");
			}
			else if(TextUtils.isEmpty(passwordText.getText())){
				passwordText.setError("Field can't be blank");
			}
			else{
				login();
			}
			break;
		case R.id.registerHere:
			// This screen is popped first, so create-account replaces it rather than stacking
			// above it.
			getInterface().popFragment();
			getInterface().pushNextFragment(FragmentCreateAccount.class, null, true);
			break;
		case R.id.forgotPassword:
			getInterface().pushNextFragment(FragmentForgotPassword.class, null, true);
			break;
		}
	}

	private void login()
	{
		final String email = emailText.getText().toString();
		if(!email.matches(Patterns.EMAIL_ADDRESS.pattern()))
		{
			emailText.setError("Email address invalid");
		}
		else
		{
			final String password = passwordText.getText().toString();
			if(TextUtils.isEmpty(password))
			{
				passwordText.setError("Password too short");
			}
			else
			{
				// Do the business of login here
				getInterface().showProgress(true);
				// Email and device ID are saved before sending; the request reads the device ID
				// back from settings, so setDeviceID must run first.
				UserSettings.setEmail(getActivity(), email);
				UserSettings.setDeviceID(getActivity());

				if (isNetworkConnected()) {

					RequestLogin requestLogin = new RequestLogin(new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							if(getActivity() != null)
							{
								// Cancels every queued request carrying the "login" tag, the tag
								// this request is given below.
								getQueue().cancelAll("login");
								getInterface().showProgress(false);
								// No network response means nothing came back from the server; a
								// 401 means wrong credentials; any other status shows the generic
								// message.
								if (error.networkResponse == null) {
									getInterface().showToast("Network Error");
								} else if (error.networkResponse.statusCode == 401) {

									getInterface().showToast(getString(R.string.ALERT_WRONG_EMAIL_PASSWORD));
								} else {

									getInterface().showToast("Network Error");
								}
							}
						}

					}, new Response.Listener<WSUser>() {

						@Override
						public void onResponse(WSUser wsUser) {

							if(getActivity() != null)
							{
								getInterface().showProgress(false);

								// A successful reply can still carry an error object; codes 403
								// and 400 show the server's message, and any other code only hides
								// progress.
								if (wsUser.error == null) {
									UserSettings.setEmail(getActivity(), email);
									UserSettings.setPassword(getActivity(), password);
									UserSettings.setToken(getActivity(), wsUser.token);
									UserSettings.setUserType(getActivity(), "email");
									hideKeyboardAndMoveToLobby();

									// Reports a "Login_email" event with the application context,
									// after the lobby has been pushed.
									AdXConnect.getAdXConnectEventInstance(
											getActivity().getApplicationContext(),
											"Login_email", "","");

								} else if (wsUser.error.code == 403) {
									getInterface().showToast(wsUser.error.message);
								} else if (wsUser.error.code == 400) {

									getInterface().showToast(wsUser.error.message);
								}
								getQueue().cancelAll("login");
							}
						}

					}, email, password, UserSettings.getDeviceID(getActivity()));
					// The tag lets both callbacks and the offline branch cancel login requests by
					// name.
					requestLogin.setTag("login");
					getQueue().add(requestLogin);
				}
				else
				{
					// Offline, no request is queued; the progress shown above is hidden and the
					// no-connection dialog opens.
					getQueue().cancelAll("login");
					getInterface().showProgress(false);
					showNoConnectionDialog();
				}

			}
		}
	}


	private void hideKeyboardAndMoveToLobby()
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the email field's window token to close the soft keyboard before the screen
		// changes.
		imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
		getInterface().popAll();
		Bundle b = new Bundle();
		// The lobby receives "first" set to true, whereas the profile upgrade path pushes it with
		// no arguments.
		b.putBoolean("first", true);
		getInterface().pushNextFragment(FragmentLobby.class, b, true);
	}
}
