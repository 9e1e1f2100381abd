/*
 * Wraps a list of Tournament objects; the list starts null.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSTournament extends DataObject {
	public List<Tournament> tournaments;

}
