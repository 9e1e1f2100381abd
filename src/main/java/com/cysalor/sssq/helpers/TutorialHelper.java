package com.cysalor.sssq.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;

public abstract class TutorialHelper {

    /**
     * Each constant's toString() is its preference key. Renaming a constant loses its stored
     * state, and the stage shows again.
     */
    public enum Stage {
        //Tutorials available no matter if it is the first ever game or subsequent games.
        TUT_01_FIRST_LOAD,
        TUT_01_NEW_PLAYER,
        TUT_01_TEAM_SETUP, //Tut Select number of players and formation, and setup players' name
        TUT_01_FACEBOOK_REG, //Tut Login with Facebook
        TUT_01_LOBBY_FIRST,
        TUT_01_IDLE_LOBBY,
        TUT_01_DAILY_BONUS,
        TUT_01_CLUB_SHOP,
        TUT_01_POLL_INTRO,
        TUT_01_POLL_PROMPT,
        TUT_01_LEADERBOARDS_GUEST,
        TUT_01_LEADERBOARDS_FANS,
        //Only available on the first ever CUPzzle Quiz
        TUT_02_CUP_INTRO,
        TUT_02_CUP_FIRST_KICK_OFF,
        TUT_02_CUP_MATCHBALL_REFRESH,
        TUT_02_H2H_MATCH_BALL_REFRESH_2,
        TUT_02_QP_SELECT,
        TUT_02_QP_PROMPT,
        TUT_02_LIFELINES,
        TUT_02_PRE_MATCH_LIFELINES,
        TUT_02_CORRECT_PROGRESSION_1,
        TUT_02_CORRECT_PROGRESSION_2,
        TUT_02_INCORRECT_PROGRESSION_1,
        TUT_02_INCORRECT_PROGRESSION_2,
        TUT_02_FIRST_HALF_LOSE,
        TUT_02_FIRST_HALF_WIN,
        TUT_02_CUP_MATCH_WIN,
        TUT_02_FULL_TIME_DRAW,
        TUT_02_FULL_TIME_LOSS,
        TUT_02_TROPHY_ROOM,
        //Only available every subsequent CUPzzle Quiz
        TUT_CUP_NEXT_ROUND,
        //Only available on the first ever Head to Head Quiz
        TUT_03_H2H_INTRO,
        TUT_03_NUDGE, //Tut Friends
        TUT_03_INVITE_FB,
        TUT_03_INVITE_EMAIL,
        TUT_03_INVITE_RANDOM, //Tut Random Opponent
        TUT_03_H2H_FIRST_KICK_OFF,
        TUT_03_H2H_MATCHBALL_REFRESH_1,
        TUT_03_H2H_MATCHBALL_REFRESH_2,
        TUT_03_H2H_QP_SELECTED, // pick category of quickplay
        TUT_03_H2H_QP_CHALLENGE, // push challenged
        TUT_03_H2H_LIFELINES, // main lifelines
        TUT_03_H2H_PREMATCH_LIFELINES, // lifelines for within the match
        TUT_03_CORRECT_PROGRESSION_1,
        TUT_03_CORRECT_PROGRESSION_2,
        TUT_03_INCORRECT_PROGRESSION,
        TUT_03_H2H_T1_P1,
        TUT_03_H2H_FIRST_HALF_LOSE,
        TUT_03_H2H_FULL_TIME_WIN,
        TUT_03_H2H_FULL_TIME_WIN_XP,
        TUT_03_H2H_FULL_TIME_DRAW,
        TUT_03_H2H_FULL_TIME_LOSS,
        TUT_03_H2H_INTRO_2,
        TUT_03_H2H_INTRO_3,
        //Pundit lifelines
        TUT_04_50_50,
        TUT_04_ASK_THE_STUDIO,
        TUT_04_PUNDIT,
        //Change team
        TUT_CHANGE_TEAM,
        TUT_ACHIEVEMENT,
    }

    public static final String TUTORIAL_PREFS = "TUTORIAL_PREFS";

    /**
     * Queues and shows the tutorial only when tutorials are enabled or the builder ignores that
     * setting, and only if the stage is not yet marked. Always returns 0.
     */
    public static int showTutorial(Context context, TutorialBuilder tutorialBuilder, Stage tutorialStage, Boolean awardXP) {
        if (AppSettings.getTutorialPrefs(context) || tutorialBuilder.ignoreTutorialSetting) {
            // check for set
            String thisStage = tutorialStage.toString();
            // Global stages are tracked in the shared TUTORIAL_PREFS file and the rest per player.
            // A different player therefore sees non-global tutorials again.
            if (tutorialBuilder.isGlobal ? shouldShowGlobal(context, thisStage) : shouldShow(context, thisStage)) {
                // award xp.
                if (awardXP) {
                    // Uses the single-award START_TUTORIAL trigger, so this XP is granted at most
                    // once per player however many tutorials start.
                    TriggerHelper.doXPTrigger(context, TriggerHelper.START_TUTORIAL, true);
                }
                //adds to the queue
                ((SkySportsApp) context.getApplicationContext()).tutorialQueue.add(tutorialBuilder.build());
                //shows the queued tutorials.
                ((SkySportsApp) context.getApplicationContext()).showWaitingTutorials();
                //never show again if the builder deems to.
                if(!tutorialBuilder.showMoreThanOnce){
                    // The stage is marked right after queueing, not when it is dismissed. A
                    // tutorial still waiting in the queue is therefore not offered again.
                    setShouldShow(context, thisStage, tutorialBuilder);
                }
            }
        }
        return 0;
    }

    public static boolean shouldShow(Context context, String tutorialStage) {
        SharedPreferences prefs = context.getSharedPreferences(TUTORIAL_PREFS + UserSettings.getPlayerID(context), Context.MODE_PRIVATE);
        // A missing key defaults to true, so an unseen stage is shown.
        return prefs.getBoolean(tutorialStage, true);
        //true = should show
        //false dont show
    }

    public static boolean shouldShowGlobal(Context context, String tutorialStage) {
        SharedPreferences prefs = context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(tutorialStage, true);
        //true = show
        //false dont show
    }

    /**
     * A null builder writes to the per-player file. The builder's isGlobal must match the one used
     * when checking, or the flag lands in the other file and the stage keeps showing.
     */
    public static void setShouldShow(Context context, String tutorialStage, TutorialBuilder tutorialBuilder) {
        if (tutorialBuilder != null && tutorialBuilder.isGlobal) {
            SharedPreferences prefs = context.getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(tutorialStage, false);
            editor.commit();
        } else {
            SharedPreferences prefs = context.getSharedPreferences(TUTORIAL_PREFS + UserSettings.getPlayerID(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(tutorialStage, false);
            editor.commit();
        }
    }
}
