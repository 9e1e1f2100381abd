/*
 * Pairs a league list, initialised empty, with its last-modified string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSLeague extends DataObject {
	public String league_last_modified;
	public List<League> leagues = new ArrayList<League>();
}
