/*
 * Holds two WSUser views, open and secret, plus a player id.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSGetUser extends DataObject {
	public WSUser open;
	public WSUser secret;
	public String player_id;
}
