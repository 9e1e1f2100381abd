/*
 * One XP level: cumulative XP, level value and a name.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class XPLevel extends DataObject{
	public long xp_cumulative;
	public long xp_level;
	public String xp_name;
}
