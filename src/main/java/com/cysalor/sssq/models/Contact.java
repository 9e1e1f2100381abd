package com.cysalor.sssq.models;

import android.net.Uri;

public class Contact {
	public String displayName;
	public String email;
	public Uri photoUri;
	// the player _id when the contact plays the game
	public String gameUID;
}
