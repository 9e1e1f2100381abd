/*
 * A country as read into a DataObject, with its leagues; toString gives the name, so lists show
 * it.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class Country extends DataObject {
	public String country_name;
	public List<League> leagues = new ArrayList<League>();

	@Override
	public String toString() {
		return country_name;
	}
}
