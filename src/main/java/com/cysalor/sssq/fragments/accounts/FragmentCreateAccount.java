/*
 * Registration and profile-edit screen: it collects first name, last name, email and password,
 * checks each field when it loses focus and all of them again on confirm, then either asks the web
 * service whether the email is already taken before passing a new user to the avatar step, or
 * sends a profile update. The editmode argument is read in onCreateView, before onViewCreated
 * runs. It hides the password field, relaxes its checks and sends confirm to updateUser instead of
 * the email check. Replies arrive on Volley listeners that switch the shared progress indicator
 * off and first check that the fragment still has an activity.
 */
package com.cysalor.sssq.fragments.accounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.TypefaceAssetsSpan;
import com.cysalor.sssq.fragments.info.FragmentTermsAndConditions;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.PostUser;
import com.cysalor.sssq.models.WSReturnedContact;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestMatchContact;
import com.cysalor.sssq.webservice.RequestUpdatePlayer;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FragmentCreateAccount extends FragmentNoTicker implements OnClickListener {
	View root;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	GlintOverlay glint;
	/**
	 * When true the screen edits an existing profile. It is set only from the "editmode" argument,
	 * and it hides the password field, skips the blank and too-short password checks, and makes
	 * confirm call updateUser.
	 */
	boolean editMode = false;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_create_account, container, false);
		// Must be read here, before onViewCreated uses editMode to hide the password field.
		if(getArguments()!=null) editMode = getArguments().getBoolean("editmode");
		return root;
	}
	
	@Override
	public void onViewCreated(final View view,final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		GAReportAnalytics("Register");
		
		// Stores the device ID before any request below reads it back through
		// UserSettings.getDeviceID.
		UserSettings.setDeviceID(getActivity());
		
		TextView createAccountText = (TextView) view.findViewById(R.id.createAccountText);
		// Without LinkMovementMethod the ClickableSpans set below would show but never receive
		// taps.
		createAccountText.setMovementMethod(LinkMovementMethod.getInstance());
		String text = getString(R.string.REGISTER_SCREEN_LBL_AGREEMENT);
		SpannableString spannableString = new SpannableString(text);
		// the terms link and the privacy policy link sit at fixed offsets from the end of the agreement text
		spannableString.setSpan(clickableSpanTCs, text.length()-38, text.length()-19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new TypefaceAssetsSpan(getActivity(), "Sky_Med.ttf", getResources().getColor(R.color.oxford_blue)), text.length()-38, text.length()-19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(clickableSpanPrivacyPolicy, text.length()-15, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new TypefaceAssetsSpan(getActivity(), "Sky_Med.ttf", getResources().getColor(R.color.oxford_blue)), text.length()-15, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		createAccountText.setText(spannableString);
		
		firstNameEdit = (EditText) view.findViewById(R.id.editFirstName);
		lastNameEdit = (EditText) view.findViewById(R.id.editLastName);
		emailEdit = (EditText) view.findViewById(R.id.editEmail);
		passwordEdit = (EditText) view.findViewById(R.id.editPassword);
		// INVISIBLE rather than GONE keeps the field's space in the layout.
		if(editMode) passwordEdit.setVisibility(View.INVISIBLE);
		
		
		// Only the confirm button is wired to this fragment's onClick.
		ViewUtils.attachOnClickListeners(view, this, R.id.confirm);
		
		// Each field listener clears the hint on focus so the user types into an empty box, then
		// restores it on blur and validates. An invalid value shows an error. A valid one shows
		// the field icon on the left and a tick icon on the right.
		firstNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					firstNameEdit.setHint("");
				}else{
					firstNameEdit.setHint(R.string.REGISTER_SCREEN_TF_FIRSTNAME);
					if(TextUtils.isEmpty(firstNameEdit.getText().toString().trim())){
						firstNameEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
					}else{
						Drawable dr = getResources().getDrawable(R.drawable.input_right_icon);
					    // setCompoundDrawables draws a drawable within its bounds, so each bounds
					    // rectangle is set to the drawable's intrinsic size first.
					    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				        Drawable dr2 = getResources().getDrawable(R.drawable.icon_player);
					    dr2.setBounds(0, 0, dr2.getIntrinsicWidth(), dr2.getIntrinsicHeight());
					    firstNameEdit.setCompoundDrawables(dr2, null, dr, null);
					}
				}
			}
		});
		
		lastNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					lastNameEdit.setHint("");
				}else{
					lastNameEdit.setHint(R.string.REGISTER_SCREEN_TF_LASTNAME);
					if(TextUtils.isEmpty(lastNameEdit.getText().toString().trim())){
						lastNameEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
					}else{
						Drawable dr = getResources().getDrawable(R.drawable.input_right_icon);
					    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				        Drawable dr2 = getResources().getDrawable(R.drawable.icon_player);
					    dr2.setBounds(0, 0, dr2.getIntrinsicWidth(), dr2.getIntrinsicHeight());
					    lastNameEdit.setCompoundDrawables(dr2, null, dr, null);
					}
				}
			}
		});
		
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passwordEdit.setHint("");
				}else{
					passwordEdit.setHint(R.string.REGISTER_SCREEN_TF_PASSWORD);
					// The length checks below use the untrimmed text. A 3-character password gets
					// the length error, 4 to 20 pass, and 21 gets the same error.
					if(TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
						passwordEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
					}else if(passwordEdit.getText().length()<4){	
						passwordEdit.setError(getString(R.string.ALERT_WRONG_PASSWORD_LENGTH));				
					}else if(passwordEdit.getText().length()>20){	
						passwordEdit.setError(getString(R.string.ALERT_WRONG_PASSWORD_LENGTH));				
					}else{
						Drawable dr = getResources().getDrawable(R.drawable.input_right_icon);
					    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				        Drawable dr2 = getResources().getDrawable(R.drawable.icon_password);
					    dr2.setBounds(0, 0, dr2.getIntrinsicWidth(), dr2.getIntrinsicHeight());
					    passwordEdit.setCompoundDrawables(dr2, null, dr, null);
					}
				}
			}
		});
		
		emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					emailEdit.setHint("");
				}else{
					emailEdit.setHint(R.string.REGISTER_SCREEN_TF_EMAIL);
					// The text is not trimmed here, so a trailing space makes the regex fail and
					// shows the invalid-email error.
					String email = emailEdit.getText().toString();
					if(!isValidEmail(email)){
						emailEdit.setError(getString(R.string.ALERT_INVALID_EMAIL));
					}else{
						Drawable dr = getResources().getDrawable(R.drawable.input_right_icon);
					    dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				        Drawable dr2 = getResources().getDrawable(R.drawable.icon_email);
					    dr2.setBounds(0, 0, dr2.getIntrinsicWidth(), dr2.getIntrinsicHeight());
					    emailEdit.setCompoundDrawables(dr2, null, dr, null);
					}
				}
			}
		});
		
		glint = (GlintOverlay) view.findViewById(R.id.glint);
		glint.init(getActivity());
		// init must run before animateGlint.
		glint.animateGlint();
	}
	
	
	/**
	 * matches() requires the whole text to fit the pattern, not just a part of it.
	 */
	public final boolean isValidEmail(CharSequence target) {
		return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
    }
	
	
	/**
	 * Checks fields in a fixed order and marks only the first failure, so at most one field shows
	 * an error per call. In edit mode an empty or short password passes, but more than 20
	 * characters is still rejected. The email format is checked last, and only once every blank
	 * check has passed.
	 */
	public boolean validateFields() {
		boolean valid = false;
		
		if(TextUtils.isEmpty(firstNameEdit.getText().toString().trim())){
			firstNameEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
		}else if(TextUtils.isEmpty(lastNameEdit.getText().toString().trim())){
			lastNameEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
		}else if(TextUtils.isEmpty(emailEdit.getText().toString().trim())){
			emailEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
		}else if(!editMode && TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
			passwordEdit.setError(getString(R.string.ALERT_FIELD_NOT_BLANK));
		}else if(!editMode && passwordEdit.getText().length()<4){	
			passwordEdit.setError(getString(R.string.ALERT_WRONG_PASSWORD_LENGTH));				
		}else if(passwordEdit.getText().length()>20){	
			passwordEdit.setError(getString(R.string.ALERT_WRONG_PASSWORD_LENGTH));				
		}else{
			String email = emailEdit.getText().toString();
			if(!isValidEmail(email)){
				emailEdit.setError(getString(R.string.ALERT_INVALID_EMAIL));
			}else{
				valid = true;
			}
		}
		
		return valid;
	}
	
	@Override
	public void onClick(View view) {
		// The sound plays even when there is no connection or validation fails.
		getInterface().playSound(16);
		if(this.isNetworkConnected()){
			if (validateFields()) {
				final String email = emailEdit.getText().toString();
				final PostUser newUser = new PostUser(getActivity());
				newUser.setEmail(email);
				// Each name becomes an upper-case first letter followed by lower case, so "mARY"
				// becomes "Mary". validateFields has already rejected names that are blank after
				// trimming.
				newUser.setName(firstNameEdit.getText().toString().substring(0, 1).toUpperCase()+firstNameEdit.getText().toString().substring(1).toLowerCase(), lastNameEdit.getText().toString().substring(0, 1).toUpperCase()+lastNameEdit.getText().toString().substring(1).toLowerCase());
				if(editMode){
					updateUser(newUser);
				}else{
					checkIfEmailInUse(newUser, email);
				}
			}
		}else{
			showNoConnectionDialog();
		}
	}

	/**
	 * Sends the email as a one-element JSON array to the contact-match service. An empty result
	 * means no account uses it.
	 */
	private void checkIfEmailInUse(final PostUser newUser,String email) {
		List<String> emails = new ArrayList<String>();
		emails.add(email);
		Gson gson = new GsonBuilder().create();
		JsonArray emailArray = gson.toJsonTree(emails).getAsJsonArray();
        RequestMatchContact requestMatchContact = new RequestMatchContact(
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley may answer after the fragment has left its activity, and
						// getActivity() is then null, so both callbacks do nothing in that case.
						if(getActivity()!=null){
							getInterface().showProgress(false);
							// On a network error the stored password and email are cleared and the
							// whole fragment stack is replaced with the launch screen.
							UserSettings.setPassword(getActivity(), "");
							UserSettings.setEmail(getActivity(), "");
							getInterface().showToast("Network Error");
							getInterface().popAll();
							getInterface().pushNextFragment(FragmentLaunch.class, null, true);
						}
					}
				},
				new Response.Listener<List<WSReturnedContact>>() {
					@Override
					public void onResponse(List<WSReturnedContact> response) {
						if(getActivity()!=null){
							getInterface().showProgress(false);
							if(response.isEmpty()){
								// The password is only read now, at response time, so it reflects
								// the field as it is when the reply arrives.
								newUser.password = passwordEdit.getText().toString();
								newUser.setAvatar("avatarLinkString");
								UserSettings.setPassword(getActivity(), passwordEdit.getText().toString());
								UserSettings.setEmail(getActivity(), emailEdit.getText().toString());

								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								// Hides the keyboard before the avatar screen is pushed.
								imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
								
								final Bundle bundle = new Bundle();
								// The avatar screen receives the user under the key "newUser".
								bundle.putParcelable("newUser", newUser);
								getInterface().pushNextFragment(FragmentChooseAvatar.class,bundle,true);
							}else{
								getInterface().showProgress(false);
								getInterface().showToast(getString(R.string.ALERT_EMAIL_USED));
							}
						}

					}
				}, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getInterface()), emailArray);
        // The progress indicator is shown before the request is queued, and each listener turns it
        // off.
        getInterface().showProgress(true);
        getQueue().add(requestMatchContact);
	}
	
	private void updateUser(final PostUser user) {
		JsonObject obj = new JsonObject();
		// Names are sent with the same capitalisation as in onClick: "jOHN" becomes "John".
		obj.addProperty("firstname", user.firstname.substring(0, 1).toUpperCase()+user.firstname.substring(1).toLowerCase());
		obj.addProperty("lastname", user.lastname.substring(0, 1).toUpperCase()+user.lastname.substring(1).toLowerCase());
		// The email is sent only when it differs from the one held on the application's user
		// object, so an unchanged email is left out of the update.
		if(!user.email.equals(((SkySportsApp)getActivity().getApplication()).user.email)) obj.addProperty("email", user.email);
		
		RequestUpdatePlayer requestPostUser = new RequestUpdatePlayer(
        		new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						if(getActivity()!=null){
							getInterface().showProgress(false);
							getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
						}
					}
				},
				new Response.Listener<WSUser>(){
					@Override
					public void onResponse(WSUser response) {
						if(getActivity()!=null){
							getInterface().showProgress(false);
							// The application's user object is updated from the reply, which
							// supplies the username and email, and from the local names. That
							// happens only when the reply carries no error. In both cases the
							// screen is then closed with a back navigation.
							if(response.error == null){
								((SkySportsApp)getActivity().getApplication()).user.username = response.username;
								((SkySportsApp)getActivity().getApplication()).user.email = response.email;
								((SkySportsApp)getActivity().getApplication()).user.firstname = user.firstname;
								((SkySportsApp)getActivity().getApplication()).user.lastname = user.lastname;

								getInterface().onBackPressed();
							}else{
								// The server's error message is shown as a toast before leaving
								// the screen.
								getInterface().showToast(response.error.message);
								getInterface().onBackPressed();
							}
						}
					}
				}
        ,obj,UserSettings.getDeviceID(getActivity()),UserSettings.getToken(getInterface()));
        getInterface().showProgress(true);
        getQueue().add(requestPostUser);
	}
	
	/**
	 * Opens the terms screen with "launch" set to true. This span covers the terms range of the
	 * agreement text.
	 */
	private ClickableSpan clickableSpanTCs = new ClickableSpan() {  
        public void onClick(View textView) {  
        	Bundle bundle = new Bundle();
        	bundle.putBoolean("launch", true);
            getInterface().pushNextFragment(FragmentTermsAndConditions.class, bundle, true);
        }  
    };  

    /**
     * Opens the privacy notice in an external app through an ACTION_VIEW intent, not inside this
     * app.
     */
    private ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {  
    	
        public void onClick(View textView) {  
        	String url = "http://help.sky.com/articles/sky-privacy-and-cookies-notice"; 
        	Intent i = new Intent(Intent.ACTION_VIEW); 
        	i.setData(Uri.parse(url)); 
        	startActivity(i);
        }  
    };  
}
