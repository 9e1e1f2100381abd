/*
 * A nation's id, name and flag, as read into a DataObject.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Nation extends DataObject {
	public String nation_id;
	public String nation_name;
	public String nation_flag;
}
