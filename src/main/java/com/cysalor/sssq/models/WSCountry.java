/*
 * Pairs a country list with its last-modified string; the list starts empty rather than null.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSCountry extends DataObject{
	public String countries_last_modified;
	public List<Country> countries = new ArrayList<Country>();
}
