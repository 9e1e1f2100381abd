/*
 * One ticker message: a title and its text.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class TickerMessage extends DataObject {
	public String title;
	public String text;
}
