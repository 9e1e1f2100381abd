/*
 * Holds a token string and a flag marking the account as new.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSFBLogin extends DataObject {
	public String token;
	public boolean isNew;
}
