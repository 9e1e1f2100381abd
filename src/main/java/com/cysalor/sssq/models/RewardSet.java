/*
 * Coins and XP given for one part of a match.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class RewardSet extends DataObject {
	public int coin;
	public int xp;
}
