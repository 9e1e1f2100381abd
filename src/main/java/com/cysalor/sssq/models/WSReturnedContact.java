/*
 * Holds an email, an _id and a facebook_id for one contact.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSReturnedContact extends DataObject {
	public String email;
	public String _id;
	public String facebook_id;
}
