/*
 * Holds a game id, two player ids and a status string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSNewGame extends DataObject {
	public String gameID;
	public String p1ID;
	public String p2ID;
	public String status;
}
