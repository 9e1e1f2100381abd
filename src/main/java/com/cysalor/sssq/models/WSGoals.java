/*
 * Holds two integer goal counts, goalsCorrect and goalsActual, both defaulting to zero.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class WSGoals extends DataObject {
	public int goalsCorrect;
	public int goalsActual;
}
