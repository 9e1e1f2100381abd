/*
 * Describes one shop item with coin and in-app prices, per-store ids and display fields.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

import java.util.List;

public class WSShopItem extends DataObject{
	
	public String id;
	public boolean isPurchased = false;
	public String productDescription;
	public String productIdentifier;
	public String purchase_method;
	
	private int availible;
	public int coin_value;
	public int iap_value;
	public String amazon_iap_id;
	public String apple_iap_id;
	public String google_iap_id;
	public String name;
	public String type;
	public String image;
	public int amount;
	
	public String realPrice = "";
	
	List<String> tags;
	
	
	/**
	 * name must be set before this call, and an empty name means the item has no title.
	 */
	public boolean hasTitle() {
		return !name.isEmpty();
	}

	/**
	 * A coin_value of -1 marks an in-app item.
	 */
	public boolean isIap() {
		return coin_value == -1;
	}
	
	/**
	 * Only availible == 1 counts as available, and any other value means unavailable.
	 */
	public boolean isAvailible(){
		return availible == 1;
	}
}
