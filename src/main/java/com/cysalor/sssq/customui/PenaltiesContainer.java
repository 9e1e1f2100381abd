package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;

/**
 * Penalty shoot-out scoreboard with team names, running scores and five result dots per side. All
 * views come from R.layout.ui_penalties, which must hold every id looked up in init.
 */
public class PenaltiesContainer extends FrameLayout {

	FontTextView playerTeamName;
	FontTextView oppTeamName;
	FontTextView playerScore;
	FontTextView oppScore;
	
	PenaltyDot playerDots[] = new PenaltyDot[5];
	PenaltyDot oppDots[] = new PenaltyDot[5];
	
	/**
	 * Scores are kept as ints so the getters and increments never read back the displayed text.
	 */
	int playerScoreNum = 0;
	int oppScoreNum = 0;
	
	public PenaltiesContainer(Context context) {
		super(context);
		init();
	}
	
	public PenaltiesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PenaltiesContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.ui_penalties, this);
		playerDots[0] = (PenaltyDot) findViewById(R.id.playerOne);
		playerDots[1] = (PenaltyDot) findViewById(R.id.playerTwo);
		playerDots[2] = (PenaltyDot) findViewById(R.id.playerThree);
		playerDots[3] = (PenaltyDot) findViewById(R.id.playerFour);
		playerDots[4] = (PenaltyDot) findViewById(R.id.playerFive);
		
		oppDots[0] = (PenaltyDot) findViewById(R.id.oppOne);
		oppDots[1] = (PenaltyDot) findViewById(R.id.oppTwo);
		oppDots[2] = (PenaltyDot) findViewById(R.id.oppThree);
		oppDots[3] = (PenaltyDot) findViewById(R.id.oppFour);
		oppDots[4] = (PenaltyDot) findViewById(R.id.oppFive);
		
		playerScore = (FontTextView) findViewById(R.id.playerScore);
		oppScore = (FontTextView) findViewById(R.id.oppScore);
		playerTeamName = (FontTextView) findViewById(R.id.teamName);
		oppTeamName = (FontTextView) findViewById(R.id.oppTeamName);
	}
	
	public void setPlayerScore(int score) {
		playerScoreNum = score;
		this.playerScore.setText(Integer.toString(playerScoreNum));
	}
	
	public void setOppScore(int score) {
		oppScoreNum = score;
		this.oppScore.setText(Integer.toString(oppScoreNum));
	}
	
	public void resetDots(){
		for (PenaltyDot d : playerDots) {
			d.setEmpty();
		}
		for (PenaltyDot d : oppDots) {
			d.setEmpty();
		}
	}
	
	public void setPlayerTeamName(String name){
		playerTeamName.setText(name);
	}
	
	public void setOppTeamName(String name){
		oppTeamName.setText(name);
	}
	
	public int getPlayerScore(){
		return playerScoreNum;
	}
	
	public int getOpponentScore(){
		return oppScoreNum;
	}
	
	/**
	 * The dot index wraps with % 5, so question 5 reuses dot 0 and question 7 uses dot 2. A
	 * negative questionNumber gives a negative index and throws. Each call adds one point, even
	 * for a question that is already marked.
	 */
	public void playerScored(int questionNumber) {
		int num = questionNumber % 5;
		playerDots[num].setScored();
		setPlayerScore(playerScoreNum +1);
	}
	
	public void opponentScored(int questionNumber) {
		int num = questionNumber % 5;
		oppDots[num].setScored();
		setOppScore(oppScoreNum+1);
	}
	
	/**
	 * A miss only changes the dot; the score is left as it is.
	 */
	public void playerMissed(int questionNumber) {
		int num = questionNumber % 5;
		playerDots[num].setMissed();
	}
	
	public void opponentMissed(int questionNumber) {
		int num = questionNumber % 5;
		oppDots[num].setMissed();
	}
	
	/*
	 * Returns a string based on the current status of the game: "no", "playerWon" or "oppWon"
	 * 
	 * This method checks both teams current scores and the current question and determines from that 
	 * if the game is won or lost yet
	 * 
	 * RULES: 
	 * 
	 * If it is one of the first 4 questions, check if the scores difference is LARGER than questions left. If it is return the player or opponent win
	 * If it is past the 4th question and the scores aren't the same, return player or opponent win
	 */
	public String isGameWon(int questionNumber) {
		RWLog.d("Question Number: " + questionNumber + " PlayerScore: " +  playerScoreNum + " OppScore: "+ oppScoreNum + "Diff: " + Math.abs(playerScoreNum - oppScoreNum));

		// For example, at question 3 a 3-0 lead gives 3 > 2 and returns "playerWon", while a 2-0
		// lead gives 2 > 2, which is false, so it returns "no".
		if (questionNumber <= 4) {
			if (Math.abs(playerScoreNum - oppScoreNum) > (5-questionNumber)) {
				if (playerScoreNum > oppScoreNum) {
					return "playerWon";
				} else {
					return "oppWon";
				}
			}
		} // If there have been more than 4 questions and the score isn't even, there is a winner
		else if (questionNumber > 4) {
			// Level scores after question 4 fall through to "no", so play goes on one question at
			// a time.
			if (playerScoreNum > oppScoreNum) {
				return "playerWon";
			} else if (playerScoreNum < oppScoreNum) {
				return "oppWon";
			}
		}
		return "no";
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
