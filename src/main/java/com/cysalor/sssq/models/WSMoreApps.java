/*
 * Lists App entries with a last-updated string; the list starts null.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSMoreApps extends DataObject {
	public String last_updated;
	public List<App> more_apps;
}
