package com.cysalor.sssq.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// Reads a QUESTION element: {question_id, question_text, question_type ("text"|"image"|"image_swap"|"image_blur"), question_image (image key), answer_a (the correct one), answer_b, answer_c, answer_d}
public class Question extends Turn {

	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_IMAGE_SWAP = "image_swap";
	public static final String TYPE_IMAGE_BLUR = "image_blur";

	public String question_image;

	// the answers in the order shown, fixed the first time they are asked for
	private transient List<String> answers;
	private transient int correctAnswer;
	private transient List<Integer> fiftyfifty;

	public List<String> getAnswers() {
		if (answers == null) {
			answers = new ArrayList<String>(Arrays.asList(answer_a, answer_b, answer_c, answer_d));
			Collections.shuffle(answers);
			correctAnswer = answers.indexOf(answer_a);
		}
		return answers;
	}

	public int getCorrectAnswer() {
		getAnswers();
		return correctAnswer;
	}

	// the two answers the 50/50 keeps: the correct one and one wrong one
	public List<Integer> getFiftyfifty() {
		if (fiftyfifty == null) {
			int wrong = (getCorrectAnswer() + 1 + new Random().nextInt(3)) % 4;
			fiftyfifty = new ArrayList<Integer>(Arrays.asList(correctAnswer, wrong));
		}
		return fiftyfifty;
	}

	public boolean isImageQuestion() {
		return TYPE_IMAGE.equals(question_type) || isImageSwapQuestion() || isBlurQuestion();
	}

	public boolean isImageSwapQuestion() {
		return TYPE_IMAGE_SWAP.equals(question_type);
	}

	public boolean isBlurQuestion() {
		return TYPE_IMAGE_BLUR.equals(question_type);
	}
}
