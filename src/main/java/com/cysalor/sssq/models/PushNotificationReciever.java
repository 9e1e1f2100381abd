package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

// the Parse push payload {"match":{"id","username","user_id","category"}}
public class PushNotificationReciever extends DataObject {

	/**
	 * MatchData is a plain nested class, not a DataObject, and is held in the match field.
	 */
	public static class MatchData {
		public String id;
		public String username;
		public String user_id;
		public String category;
	}

	public MatchData match;
}
