/*
 * Holds one Poll with an update marker string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSPoll extends DataObject {
	public String updated;
	public Poll poll;
}
