/*
 * Plain holder for one question's id, text, type and four answer options.
 */
package com.cysalor.sssq.models;

public class Turn {

	public String question_id;

	public String question_text;

	public String question_type;

	public String answer_a;

	public String answer_b;

	public String answer_c;

	public String answer_d;
}
