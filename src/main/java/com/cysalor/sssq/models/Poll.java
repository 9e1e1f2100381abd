/*
 * A poll question with an image, four choices and a result for each choice, ending at end_date.
 */
package com.cysalor.sssq.models;

import com.zendenia.internal.models.DataObject;

public class Poll extends DataObject {
	public String poll_id;
	public String question;
	public String poll_image;
	public String choice_1;
	public String choice_2;
	public String choice_3;
	public String choice_4;
	public int result_1;
	public int result_2;
	public int result_3;
	public int result_4;
	// epoch seconds, as a string
	public String end_date;
}
