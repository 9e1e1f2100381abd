/*
 * Pairs a temporary password with the WSUser model it belongs to.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSGuestUser extends DataObject {
	public String temp_password;
	public WSUser model; 
}
