package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

/**
 * A question pack as the shop lists it: the shop item's id and a name.
 */
public class QuestionPack extends DataObject {
	// the id of the shop_question_pack item
	public String _id;
	public String name;
}
