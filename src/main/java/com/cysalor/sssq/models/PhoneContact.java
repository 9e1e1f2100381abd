/*
 * A contact's display name with one phone number, not a DataObject.
 */
package com.cysalor.sssq.models;

public class PhoneContact {
	public String displayName;
	public String phoneNumber;
}
