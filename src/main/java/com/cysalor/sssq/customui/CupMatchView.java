/*
 * A single row of a cup bracket that shows two team names and either a score or a V placeholder.
 * init inflates the row layout and caches its three text views. setData fills those views from a
 * CupMatch, looking up the signed-in user and their team through the application object, and keeps
 * the model for getCupMatch.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.models.CupMatch;
import com.zendenia.internal.tools.Utils;

public class CupMatchView extends RelativeLayout {
  private TextView teamOne;
  private TextView teamTwo;
  private TextView score;
  private CupMatch cupMatch;

  public CupMatchView(Context context) {
    super(context);
    init();
  }

  public CupMatchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CupMatchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.custom_ui_cup_match, this);

    int padding = Utils.convertDp2Pixels(getContext(), 2);
    setPadding(padding, padding, padding, padding);
    // These are LinearLayout params, making the row full width and as tall as its content inside a
    // LinearLayout parent.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    setLayoutParams(layoutParams);

    teamOne = (TextView) findViewById(R.id.team_one);
    teamTwo = (TextView) findViewById(R.id.team_two);
    score = (TextView) findViewById(R.id.score);
  }

  public void setData(boolean isPreGame, CupMatch cupMatchModel) {
    if(cupMatchModel==null){
      // A null model only sets the score text; the team names and the stored match stay as they
      // were.
      score.setText("V");
    } else {
      cupMatch = cupMatchModel;
      // When side A is the current player, their team's name is shown. Otherwise side A's own name
      // is used, unless it is missing or the literal text null, in which case the user's name is
      // the fallback.
      if (cupMatchModel.teamA_id != null && cupMatchModel.teamA_id.equals(((SkySportsApp) getContext().getApplicationContext()).user.player_id)) {
        teamOne.setText(((SkySportsApp) getContext().getApplicationContext()).getTeamByID(((SkySportsApp) getContext().getApplicationContext()).user.team_id).team_name);
      } else {
        if (cupMatchModel.teamA != null && cupMatchModel.teamA.team_name != null && !cupMatchModel.teamA.team_name.equalsIgnoreCase("null")) {
          teamOne.setText(cupMatchModel.teamA.team_name);
        } else {
          teamOne.setText(((SkySportsApp) getContext().getApplicationContext()).user.username);
        }
      }

      // A player match always shows the user's team name, overriding the choice above.
      if(cupMatchModel.isPlayerMatch){
        teamOne.setText(((SkySportsApp) getContext().getApplicationContext()).getTeamByID(((SkySportsApp) getContext().getApplicationContext()).user.team_id).team_name);
      }

      teamTwo.setText(cupMatch.teamB.team_name);

      int cpuScore = cupMatch.teamA_score;
      int oppScore = cupMatch.teamB_score;

      String scoreString = "  V  ";
      if (!isPreGame) {
        // Outside pre-game the score reads side A then side B; for example, scores of 2 and 1 give
        // "2 - 1".
        scoreString = String.format("%1$d - %2$d", cpuScore, oppScore);
      }
      score.setText(scoreString);
    }
  }

  public CupMatch getCupMatch(){
    return cupMatch;
  }
}
