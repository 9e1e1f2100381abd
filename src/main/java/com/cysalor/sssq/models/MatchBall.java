/*
 * Counts and times for match balls; every field starts at zero.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class MatchBall extends DataObject {

	public int max = 0;

	public long generated = 0;

	public long next = 0;

	public int amount = 0;

	// epoch ms
	public long unlimited = 0;

}
