/*
 * Lets a signed-in user change their password. Tapping confirm checks the three fields in a fixed
 * order and stops at the first failure. Only when every check passes does it hide the keyboard and
 * send the old, new and confirmation values as one JSON body, with the stored device ID and token.
 * If the reply text lacks "error", the new password is saved locally and the screen is popped. The
 * three EditText fields are set in onViewCreated and read by onClick and closeKeyboard, so the
 * view must exist before either runs.
 */
package com.cysalor.sssq.fragments.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestChangePassword;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentChangePassword extends FragmentNoTicker implements View.OnClickListener {

	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmNewPassword;
	GlintOverlay glint;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Change Password");
		// These cached fields are the only handles the click and keyboard code use, so the layout
		// must contain all three IDs.
		oldPassword = (EditText) view.findViewById(R.id.oldPassword);
		newPassword = (EditText) view.findViewById(R.id.newPassword);
		confirmNewPassword = (EditText) view.findViewById(R.id.confirmNewPassword);

		ViewUtils.attachOnClickListeners(view, this, R.id.confirm, R.id.back);
		 glint = (GlintOverlay) view.findViewById(R.id.glint);
		 glint.init(getActivity());
		 glint.animateGlint();
	}

	@Override
	public void onClick(View v) {
		// The sound plays on every click, before the button is identified, so back taps play it
		// too.
		getInterface().playSound(16);
		switch (v.getId()) {
		case R.id.confirm:
			// The else-if chain shows at most one error per tap, checking in this order: old
			// password, then new, then match, then confirmation. Lengths from 4 to 20 inclusive
			// pass, so "abc" (3) fails here and "abcd" (4) goes on.
			if (oldPassword.getText().length()< 4) {
				oldPassword.setError("Password must be greater than 4 characters");
			} else if(oldPassword.getText().length()> 20){
				oldPassword.setError("Password must be less than 20 characters");
			} else if (oldPassword.getText().toString().trim().isEmpty()) {
				oldPassword.setError("Password must not be blank");
			}  else if(newPassword.getText().length() < 4)  {
				newPassword.setError("Password must be greater than 4 characters");
			}else if(newPassword.getText().length() > 20)  {
				newPassword.setError("Password must be less than 20 characters");
			}else if(!newPassword.getText().toString().equals(confirmNewPassword.getText().toString())){
				newPassword.setError("Passwords must match");
			} else if (newPassword.getText().toString().trim().isEmpty()) {
				newPassword.setError("Password must not be blank");
			}  else if(confirmNewPassword.getText().length() < 4) {
				confirmNewPassword.setError("Password must be greater than 4 characters");
			}else if(confirmNewPassword.getText().length() > 20) {
				confirmNewPassword.setError("Password must be less than 20 characters");
			}else if (confirmNewPassword.getText().toString().trim().isEmpty()) {
				confirmNewPassword.setError("Password must not be blank");
			} else {
				// The keyboard is hidden before the request starts, so it does not sit over the
				// progress indicator.
				closeKeyboard();
				changePassword(oldPassword.getText().toString(), newPassword.getText().toString(), confirmNewPassword
						.getText().toString());
			}
			break;

		case R.id.back:
			closeKeyboard();
			getInterface().onBackPressed();
			break;

		}
	}

	public void closeKeyboard() {
		// Each field's window token is passed in turn, hiding the soft keyboard whichever field
		// had focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oldPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(newPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(confirmNewPassword.getWindowToken(), 0);
	}

	/**
	 * newPasswordString is final because the success listener captures it and stores it after the
	 * server replies.
	 */
	public void changePassword(String oldPasswordString, final String newPasswordString, String newPasswordConfirmString) {
		JsonObject obj = new JsonObject();
		obj.addProperty("password", oldPasswordString);
		obj.addProperty("new", newPasswordString);
		obj.addProperty("confirm", newPasswordConfirmString);

		RequestChangePassword requestChangePassword = new RequestChangePassword(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Responses can arrive after the fragment is detached. Returning here avoids
				// touching getInterface or resources with no activity.
				if (getActivity() == null)
					return;
				getInterface().showProgress(false);
				if (error != null) {
					getInterface().showToast(getString(R.string.ALERT_CHECK_PASSWORD));

				}
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (getActivity() == null)
					return;
				getInterface().showProgress(false);

				// Success depends only on whether the raw reply text contains the substring
				// "error". Any other body counts as a changed password.
				if (!response.contains("error")) {
					// The local copy changes only after the server accepts, so a failed change
					// leaves the stored password as it was.
					UserSettings.setPassword(getActivity(), newPasswordString);
					getInterface().onBackPressed();
					getInterface().showToast(getString(R.string.ALERT_PASSWORD_CHANGED));
				} else {
					getInterface().showProgress(false);
					getInterface().showToast(getString(R.string.ALERT_NEW_PWD_NOT_MATCH));
				}
			}
		}, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface()), obj);
		// Progress is shown before enqueuing, and every listener path that runs while attached
		// turns it off.
		getInterface().showProgress(true);
		getQueue().add(requestChangePassword);
	}
}
