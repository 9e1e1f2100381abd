/*
 * Pairs a nation list, initialised empty, with an update marker string.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSNationalities extends DataObject{
	public String updated;
	public List<Nation> nationalities = new ArrayList<Nation>();
}
