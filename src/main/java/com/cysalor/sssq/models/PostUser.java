/*
 * Holds a user's details, filled through its setters, with the device ID stamped in by the
 * constructor from UserSettings.
 */
package com.cysalor.sssq.models;

import android.content.Context;

import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.models.DataObject;

public class PostUser extends DataObject {
	/**
	 * Transient, so Gson and Java serialisation leave the Context out.
	 */
	private transient Context context;

	public String email;
	public String password;
	public String firstname;
	public String lastname;
	public String avatar;
	public String team_id;
	public String nation_id;
	public String facebook_id;
	public String device;

	public boolean isGuest;
	public boolean isFacebook;

	public PostUser(Context context) {
		this.context = context;
		// Read once, at construction; a device ID that changes later is not picked up here.
		device = UserSettings.getDeviceID(context);
	}

	public String getFacebookID() {
		return facebook_id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String firstname, String lastname) {
		this.firstname = firstname;
		this.lastname = lastname;
	}

	public void setTeam(String teamId) {
		team_id = teamId;
	}
}
