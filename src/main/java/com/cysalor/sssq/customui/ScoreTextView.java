/*
 * Shows a two-sided score as "a - b" and stores each side, so either side can change alone.
 * setVersus replaces the text with a versus label but keeps the stored sides for the next update.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;

import com.zendenia.internal.customui.FontTextView;

public class ScoreTextView extends FontTextView {


    /**
     * Both sides start at "0", so setting only the first side to "3" shows "3 - 0".
     */
    private String player1 = "0";
    private String player2 = "0";

    public ScoreTextView(Context context) {
        super(context);
    }

    public ScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScore(String one, String two){
        player1 = one;
        player2 = two;
        setText(player1 + " - " + player2);
    }
    public void setVersus(){
        setText("  v  ");
    }
    public void setPlayer1(String text){
        player1 = text;
        setText(player1 + " - " + player2);
    }
    public void setPlayer2(String text){
        player2 = text;
        setText(player1 + " - " + player2);
    }

}
