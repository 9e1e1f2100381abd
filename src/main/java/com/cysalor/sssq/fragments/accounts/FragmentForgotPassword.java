/*
 * Lets a user request a password reset. The send button posts the typed email, lower-cased, as
 * JSON in a Volley request along with the device ID. A response with no error field moves to the
 * email-sent screen, while an error field or an error body naming an unknown email shows the
 * no-email alert. An invalid-email body shows the invalid alert, and any other error body shows
 * "Network Error" and resets the stack to the launch screen.
 */
package com.cysalor.sssq.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestForgotPassword;
import com.zendenia.internal.customui.FontEditText;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;

public class FragmentForgotPassword extends FragmentNoTicker
{
	FontEditText edittext;
	FontTextView send;
	GlintOverlay glint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GAReportAnalytics("Forgot Password");

		edittext = (FontEditText)view.findViewById(R.id.editEmail);

		send = (FontTextView)view.findViewById(R.id.login);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInterface().playSound(16);
				postForgotPassword();
			}
		});

		glint = (GlintOverlay)view.findViewById(R.id.glint);
		glint.init(getActivity());
		glint.animateGlint();

	}

	private void postForgotPassword()
	{
		JsonObject obj = new JsonObject();
		obj.addProperty("email", edittext.getText().toString().toLowerCase());
		RequestForgotPassword requestForgotPassword = new RequestForgotPassword(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// Skips all UI work when the fragment was detached before the reply arrived.
				if(getActivity() != null)
				{
					getInterface().showProgress(false);
					{
						if(error!= null && error.networkResponse != null){
							RWLog.d(new String(error.networkResponse.data));
							if(new String(error.networkResponse.data).contains("USER_EMAIL_NOT_FOUND_ERROR"))
							{
								showToast(getString(R.string.ALERT_NO_EMAIL_FOUND));
							}
							else if(new String(error.networkResponse.data).contains("You must enter a valid email address"))
							{
								showToast(getString(R.string.ALERT_INVALID_EMAIL));
							}
							else
							{
								getInterface().showProgress(false);
								getInterface().showToast("Network Error");
								getInterface().popAll();
								getInterface().pushNextFragment(FragmentLaunch.class, null, true);	
							}
						}
					} 
				}
			}
		}, new Response.Listener<WSUser>() {
			@Override
			public void onResponse(WSUser response) {

				if(getActivity() != null)
				{
					getInterface().showProgress(false);
					if(response.error == null)
					{
						getInterface().pushNextFragment(FragmentEmailSent.class, null, true);
					}
					else
					{
						showToast(getString(R.string.ALERT_NO_EMAIL_FOUND));
					}
				}

			}
		} , UserSettings.getDeviceID(getActivity()), obj);
		// Progress is shown once the request is built and hidden in either callback while the
		// activity is still attached.
		getInterface().showProgress(true);
		getQueue().add(requestForgotPassword);
	}

}
