/*
 * Answer record with an id, goal counts and an integer completion flag; opponentGoals is
 * transient.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSAnswers extends DataObject {
	public String id;
	public int goals = 0;
	public transient int opponentGoals = 0;
	public int complete;
}
