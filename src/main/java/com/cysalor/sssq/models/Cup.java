/*
 * A cup's name, trophy image, teams and whether the player has unlocked it.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class Cup extends DataObject {
	public String cup_id;
	public String cup_name;
	public String cup_trophy_image;
	public boolean unlocked;
	public List<String> cup_teams;
	public int cup_penalty_weighting;
}
