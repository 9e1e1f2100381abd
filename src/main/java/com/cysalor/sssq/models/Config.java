package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Config extends DataObject {
	// image URL of the lobby shop button
	public String shop_button;
}
