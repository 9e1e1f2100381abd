/*
 * Holds XP level definitions with an update marker string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSxp extends DataObject{
	public String updated;
	public List<XPLevel> xp_levels;
}
