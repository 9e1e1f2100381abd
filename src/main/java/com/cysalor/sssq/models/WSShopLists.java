/*
 * Groups shop items into five category lists, each starting empty rather than null, so they can be
 * iterated before any data is assigned.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.ArrayList;
import java.util.List;

public class WSShopLists extends DataObject {
	public List<WSShopItem> shop_coins = new ArrayList<WSShopItem>();
	public List<WSShopItem> shop_lifeline = new ArrayList<WSShopItem>();
	public List<WSShopItem> shop_question_pack = new ArrayList<WSShopItem>();
	public List<WSShopItem> shop_matchball = new ArrayList<WSShopItem>();
	public List<WSShopItem> shop_game_play = new ArrayList<WSShopItem>();
}
