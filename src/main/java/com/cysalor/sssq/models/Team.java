/*
 * A team's names, country and league, and its shirt, sleeve and collar colours and styles as
 * strings.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Team extends DataObject {
	public String team_id;
	public String team_name;
	public String team_name_full;
	public String country_name;
	public String league_name;
	public String shirt_primary;
	public String shirt_secondary;
	public String sleeve_primary;
	public String sleeve_secondary;
	public String collar_trim;
	public String shirt_style;
	public String sleeve_style;
}
