/*
 * Pairs a team list, initialised empty, with its last-modified string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSTeam extends DataObject{
	public String teams_last_modified;
	public List<Team> teams = new ArrayList<Team>();
}
