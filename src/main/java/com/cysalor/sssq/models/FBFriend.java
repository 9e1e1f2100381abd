package com.cysalor.sssq.models;

public class FBFriend {
	// Facebook id
	public String id;
	public String name;
	public String pictureUrl;
	// the player _id when the friend plays the game
	public String gameUID;
}
