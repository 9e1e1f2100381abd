/*
 * Wraps one nested Error holding a numeric code, reason, message and next value.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSError extends DataObject {
	public class Error {
		public int code;
		public String reason;
		public String message;
		public String next;
	}
	public Error error;
}
