/*
 * A player's match rewards per half plus bonus; rewarded decides whether an ended Match gets type
 * 3 or 0.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Rewards extends DataObject {
	public boolean rewarded;
	public RewardSet firstHalf;
	public RewardSet secondHalf;
	public RewardSet bonus;
}
