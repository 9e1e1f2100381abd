package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Banner extends DataObject {
	public String id;
	// an image URL or "default"
	public String image;
	// a URL or a screen name (Shop_Menu, Poll, ...)
	public String destination;
}
