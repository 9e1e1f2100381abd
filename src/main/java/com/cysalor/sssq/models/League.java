/*
 * A league by name and country with its teams; toString returns league_name alone.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class League extends DataObject {
	public String league_name;
	public String country_name;
	public List<Team> teams = new ArrayList<Team>();

	@Override
	public String toString() {
		return league_name;
	}
}
