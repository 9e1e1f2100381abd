package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

// a "more apps" tile
public class App extends DataObject {
	public String name;
	public String image;
	public String link;
}
