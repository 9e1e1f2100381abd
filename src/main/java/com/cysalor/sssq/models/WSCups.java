/*
 * Wraps a list of Cup objects; it has no initializer, so it stays null until assigned.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSCups extends DataObject {
	public List<Cup> cups;
}
