/*
 * Robolectric tests of model classes: choosing a cup match's winner, a question's mixed answers
 * and its fifty-fifty pick, and Parcelable models that survive a round trip in a Bundle written to
 * a Parcel.
 */
package com.cysalor.sssq.models;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void cupMatchWinnerIsTheSideWithMoreGoals() {
        CupMatch match = new CupMatch();
        match.teamA = new Team();
        match.teamB = new Team();
        match.teamA_score = 2;
        match.teamB_score = 1;
        // At 2-1 team A is returned, and raising team B to 3 flips the winner. A new CupMatch
        // starts at stage "firstHalf".
        assertSame(match.teamA, match.getWinner());
        match.teamB_score = 3;
        assertSame(match.teamB, match.getWinner());
        assertEquals("firstHalf", new CupMatch().stage);
    }

    @Test
    public void questionShowsItsAnswersMixedAndTheFiftyFiftyKeepsTheCorrectOne() {
        Question question = new Question();
        question.answer_a = "Wembley";
        question.answer_b = "Anfield";
        question.answer_c = "Old Trafford";
        question.answer_d = "Hampden";
        // The answer in answer_a is the correct one. getCorrectAnswer gives its position in the
        // mixed list, and the fifty-fifty keeps two of the four positions, always including that
        // one.
        int correct = question.getCorrectAnswer();
        assertEquals("Wembley", question.getAnswers().get(correct));
        assertEquals(4, question.getAnswers().size());
        assertEquals(2, question.getFiftyfifty().size());
        assertTrue(question.getFiftyfifty().contains(correct));
        // The type "image_blur" counts as both an image question and a blur question.
        question.question_type = "image_blur";
        assertTrue(question.isImageQuestion() && question.isBlurQuestion());
    }

    @Test
    public void modelPutInABundleComesBackWholeThroughAParcel() {
        Summary summary = new Summary();
        summary.leftName = "Arsenal";
        summary.leftGoals = 3;
        summary.leftPossession = 0.6f;
        WSTurn turn = new WSTurn();
        Question question = new Question();
        question.question_id = "q1";
        turn.turn.add(question);
        Bundle bundle = new Bundle();
        bundle.putParcelable("summary", summary);
        bundle.putParcelable("turn", turn);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing, or createFromParcel would start
        // reading past the data.
        parcel.setDataPosition(0);
        Bundle back = Bundle.CREATOR.createFromParcel(parcel);
        // The models' class loader must be set before getParcelable can rebuild Summary and WSTurn
        // from the unparcelled bundle.
        back.setClassLoader(Summary.class.getClassLoader());

        Summary summaryBack = back.getParcelable("summary");
        assertEquals("Arsenal", summaryBack.leftName);
        assertEquals(3, summaryBack.leftGoals);
        assertEquals(0.6f, summaryBack.leftPossession, 0f);
        assertEquals("q1", ((WSTurn) back.getParcelable("turn")).turn.get(0).question_id);
        parcel.recycle();
    }
}
