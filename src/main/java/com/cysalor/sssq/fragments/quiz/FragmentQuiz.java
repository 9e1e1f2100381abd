/*
 * Runs one timed quiz round presented as a football match, with subclasses deciding how far each
 * answer moves the ball and how goals and the round end are scored. Questions arrive through
 * onGetTurn, pass through showQuestion and displayQuestion, and each answer click calls
 * questionCorrect or questionIncorrect, which shift a possession bar and animate the pitch. State
 * shared across methods includes the current question, the per-question lifeline flags reset in
 * displayQuestion, the reward totals xpForward and coinsForward, and the timer flags for injury
 * time and expiry. The lifelines and tutorials pause circleTimer; tutorial continue buttons and
 * answer clicks resume it. Views must be bound in onViewCreated before onGetTurn shows a question,
 * and setting questionContainer to null on quit stops a late onGetTurn and the delayed
 * next-question post.
 */
package com.cysalor.sssq.fragments.quiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.AnswerView;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.customui.JerseyView;
import com.cysalor.sssq.customui.LifelineView;
import com.cysalor.sssq.customui.PitchView;
import com.cysalor.sssq.customui.PossessionBar;
import com.cysalor.sssq.customui.QuestionContainer;
import com.cysalor.sssq.customui.Timer;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.Question;
import com.cysalor.sssq.models.WSTurn;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestQuestionsPlayed;
import com.zendenia.internal.tools.ForgotArgumentException;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Subclasses supply the ball-movement and goal rules; this class receives the timer's expiry
 * callback and the clicks on the three lifeline views and the two pundit views through onClick.
 */
public abstract class FragmentQuiz extends FragmentTurn implements View.OnClickListener, Timer.Listener {

    /**
     * Round clock: paused while an image loads, a lifeline is used or a tutorial shows; its expiry
     * arrives in onTimerFinished.
     */
    public Timer circleTimer;
    public GameInfo gameInfo;
    /**
     * Overwritten in onCreate from the arguments, where Bundle.getString gives null if the key is
     * absent; passed back to the cup lobby on quit.
     */
    String tournamentID = "-1"; //Used for cup rounds
    public String questionPackID;
	/**
	 * Null selects the cup lobby on quit, non-null the multiplayer lobby.
	 */
	public Match match; //Used for multiplayer round.
    /**
     * These three flags allow each lifeline once per question; displayQuestion clears them for
     * every new question.
     */
    boolean fiftyFiftyUsed = false;
    boolean studioUsed = false;
    boolean punditsUsed = false;
    /*Left Animation*/
    public RelativeLayout jerseyAvatarLayout; //This contains the Jersey ing for possession animation
    public RelativeLayout pitchViewHolder, rightAvatarLayout;
    public JerseyView leftJersey, rightJersey, jerseyAvatar;
    public TextView leftScoreView, rightScoreView;
    public AvatarImage leftAvatar, rightAvatar;
    public PossessionBar possessionBar;
    public PitchView pitchView;
    public ImageView animatedFinish;
    public LinearLayout header;
    RelativeLayout goalVideoLayout;
    public ImageView backgroundBlueImage;
    VideoView goalVideo;
    ImageView jamie, gary;
    /*All Views*/
    private LifelineView fiftyfiftyView;
    private LifelineView studioView;
    private LifelineView punditsView;
    private QuestionContainer questionContainer;
    private View tiltView;
    private View powerBar;
    private View punditsSelectView;
    private AnswerView correctAnswer;
    /**
     * Array order fixes each answer's index 0 to 3, which is matched against
     * question.getCorrectAnswer() and getFiftyfifty().
     */
    private int[] ansViewIds = new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
    /**
     * Shuffled in performStudio: two go to the correct answer and one each to two other visible
     * answers.
     */
    private Integer[] studioIds = new Integer[]{R.drawable.answer_ciricle_sky_1, R.drawable.answer_ciricle_sky_2, R.drawable.answer_ciricle_sky_3, R.drawable.answer_ciricle_sky_4};
    /**
     * Rebuilt in onViewCreated in the same order as ansViewIds.
     */
    private List<AnswerView> answerViews = new ArrayList<AnswerView>();
    private Question question; //Current Question
    private int questionNumber = 0;
    /**
     * While true, answer clicks return early; text questions set it false in showQuestion.
     */
    private boolean isLoadingQuestion = false;
    /**
     * Set once the first turn arrives; onResume then treats coming back to the round as a wrong
     * answer.
     */
    private boolean isLoaded = false;
    /**
     * Kept as a field so closeExitDialog can cancel the quit dialog from outside.
     */
    SkySportsDialog builder;
    /**
     * Reward totals gathered over the round from trigger amounts and tutorial returns.
     */
    public int coinsForward = 0;
    public int xpForward = 0;
    /**
     * Set by any of the three lifelines and never cleared in this class.
     */
    boolean lifeLineUsed = false;
    /**
     * playVideo writes leftScore into leftScoreView before the goal video starts.
     */
    public int leftScore = 0;
    public int rightScore = 0;
    /*Animations*/
    public float[] timeGaps = new float[]{500f, 1000f, 1500f, 2000f, 2500f, 3000f, 3500f, 4000f, 4500f, 5000f, 5500f, 6000f, 6500f, 7000f, 7500f, 8000f, 8500f, 9000f, 9500f, 10000f};
    /**
     * Set when the answers fade in; answer time is now minus this value, passed to moveBallCorrect
     * or moveBallIncorrect.
     */
    long shownTime = 0;
    /**
     * Set in onPause and cleared in onResume; while true, onTimerFinished leaves the round end to
     * onResume.
     */
    boolean isPaused = false;
    /**
     * isInjuryTime means one extra timer run is pending; hadInjuryTime makes sure it is granted at
     * most once per round.
     */
    boolean isInjuryTime = false;
    boolean hadInjuryTime = false;
    /**
     * Records that the clock ran out so onResume can end the round if expiry came while paused.
     */
    boolean timerFinished = false;
    /**
     * Only the first pundit tap per selection counts; hidePundits clears it after its fade ends.
     */
    boolean singlePunditClicked = false;
    /**
     * Lifelines act only while true, so they cannot be used during the delay before answers
     * appear.
     */
    boolean answersVisible = false;
    /**
     * Refreshed in the pre-draw listener so it holds the measured pitch height.
     */
    public int pitchViewHeight = 0;
    /**
     * Time of the most recent answer tap, used for the 200 ms debounce in answerClickListener.
     */
    private long lastAnswerPress;

	/**
	 * On Correct Answer
	 */
    public void questionCorrect() {
        /*Add XP*/
        xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.question_correct");
        // Both amounts are looked up by trigger ID and added to the totals; a correct answer earns
        // XP and coins, an incorrect one only XP.
        coinsForward+=TriggerHelper.getAmountFromTrigger(getInterface(),"coin_trigger_id.question_correct");
        /*
		 * Update Possession Bar based on the time taken to answer
		 */
        final long time = System.currentTimeMillis() - shownTime;
        // Possession before the move; moveBallCorrect turns it and the answer time into a signed
        // step, and Math.abs makes the increment positive either way.
        float currentPos = possessionBar.getPossession();
        final float nextPos = moveBallCorrect(time, currentPos);
		RWLog.d("TIME:" + time + " CurrentPos:" + currentPos + " NextPos:" + nextPos);

        /* Increment the possession bar based on current answer time */
        possessionBar.incrementProgress(Math.abs(nextPos));
        getInterface().playSound(3);
        /* Did They Score? */
        boolean didPlayerScore = didPlayerScore(possessionBar.getPossession());

        // A goal needs possession at 100 or more. The goal path plays the video, whose completion
        // listener shows the next question, so only the no-goal branch calls
        // showNextQuestionAfterWait.
        if (didPlayerScore) {
            pitchView.doOpponentGoal();
            playVideo(true); //fire up the animation
            givePlayerGoal();  //Add Score for teams
        } else {
            // Pass size depends on the step: 10 gives a short pass, 25 a medium pass, 45 a long
            // pass.
            if (nextPos < 20) {
                pitchView.shortPassBall(nextPos);
            } else if (nextPos < 40) {
                pitchView.mediumPassBall(nextPos);
            } else {
                pitchView.longPassBall(nextPos);
            }
            showNextQuestionAfterWait();
        }
        // Both sounds and the progression tutorial follow every correct answer, goal or not.
        getInterface().playSound(9);
        showTutorial();
    }

	/**
	 * On Incorrect Answer
	 */
    public void questionIncorrect() {
        // Highlights the correct answer so the player sees it before the next question replaces
        // it.
        showCorrectAnswer();
        /*Add XP*/
        xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.question_incorrect");

		/*
		* Update Possession Bar based on the time taken to answer
		*/
        final long time = System.currentTimeMillis() - shownTime;
        float currentPos = possessionBar.getPossession();
        // The thresholds below expect a negative step; Math.abs turns it into the amount taken off
        // the player's possession.
        final float nextPos = moveBallIncorrect(time, currentPos);
		RWLog.d("TIME:" + time + " CurrentPos:" + currentPos + " NextPos:" + nextPos);

        /* Decrement the possession bar based on current answer time */
        possessionBar.decrementProgress(Math.abs(nextPos));
        getInterface().playSound(3);

        /* Did They Score? */
        boolean didCPUScore = didPlayerScore(possessionBar.getOpponentPossession());

        /* CPU scored a goal on us*/
        if (didCPUScore) {
            // The opponent's share goes through the same 100-or-more check. After an own goal
            // possession returns to half and, unlike a player goal, no video plays.
            getInterface().playSound(7);
            pitchView.doOwnGoal();
            giveOpponentGoal();//Add Score for cpu team
            resetHalfway();
            showTutorialGoalLost();
        } else {
            // Pass animation
            if (nextPos > -20) {
                // Mirror of the correct-answer thresholds: -10 short, -30 medium, -50 long.
                pitchView.shortPassBall(nextPos);
            } else if (nextPos > -40) {
                pitchView.mediumPassBall(nextPos);
            } else {
                pitchView.longPassBall(nextPos);
            }
        }
        // Runs after both branches, so the next question follows 500 ms later whether or not the
        // opponent scored.
        showNextQuestionAfterWait();
        getInterface().playSound(9);
        showTutorialLost();
    }

    /**
     * Show next question after wait
     */
    public void showNextQuestionAfterWait() {
        // The Handler binds to the looper of the calling thread, the UI thread for these answer
        // callbacks.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Quitting sets questionContainer to null, so a post still queued then shows
                // nothing.
                if (questionContainer != null) // not after the round was quit
                    showQuestion(turn.getNextQuestion());
            }
        }, 500); // Wait delay ms before showing next question

    }

    /**
     * On Create
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The ticker is hidden again at many later steps as well, each time screens or dialogs
		// change.
		getInterface().showTicker(false);
        ((SkySportsApp) getActivity().getApplicationContext()).tutorialQueue = new LinkedList<>();
        // Without arguments there is no gameInfo, which onTimerFinished and onResume read, so
        // creation fails early.
        if (getArguments() == null) {
            throw new ForgotArgumentException("Forgot GameInfo object");
        }

        // gameInfo and match are parcelables; a missing match reads as null and selects the cup
        // path on quit.
        gameInfo = getArguments().getParcelable("gameInfo");
        tournamentID = getArguments().getString("tournamentID");
        match = getArguments().getParcelable("match");

        ((SkySportsApp) getActivity().getApplication()).isInGame = true;

    }

    /**
     * On Create View Un inflating the fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress indicator stays up until displayQuestion hides it for the first question.
        getInterface().showProgress(true);
		getInterface().showTicker(false);
        return inflater.inflate(R.layout.fragment_quiz, container, false);
    }

    /**
     * On View Created
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	    getInterface().showTicker(false);
        // Reports the screen name once per view creation.
        GAReportAnalytics("Quiz");

        //Initilize all views
        /*Assign  Variables*/
        circleTimer = (Timer) view.findViewById(R.id.time_circle);
        // Registers this fragment so timer expiry calls onTimerFinished.
        circleTimer.setListener(this);
        tiltView = view.findViewById(R.id.tilt_zone);
        powerBar = view.findViewById(R.id.power_bar);
        pitchView = (PitchView) view.findViewById(R.id.pitch_view);
        possessionBar = (PossessionBar) view.findViewById(R.id.poss_bar);
        leftScoreView = (TextView) view.findViewById(R.id.left_score);
        rightScoreView = (TextView) view.findViewById(R.id.right_score);
        leftJersey = (JerseyView) view.findViewById(R.id.left_jersey_view);
        rightJersey = (JerseyView) view.findViewById(R.id.right_jersey_view);
        leftAvatar = (AvatarImage) view.findViewById(R.id.leftAvatar);
        rightAvatar = (AvatarImage) view.findViewById(R.id.rightAvatar);
        pitchViewHolder = (RelativeLayout) view.findViewById(R.id.pitchViewHolder);
        rightAvatarLayout = (RelativeLayout) view.findViewById(R.id.rightAvatarLayout);
        jerseyAvatarLayout = (RelativeLayout) view.findViewById(R.id.jerseyAvatar);
        jerseyAvatar = (JerseyView) view.findViewById(R.id.shirtAvatarJersey);
        header = (LinearLayout) view.findViewById(R.id.header);

        // Possession starts at half, the same value resetHalfway restores after each goal.
        possessionBar.setPossession(0.5f);
		getInterface().showTicker(false);

        /* Assign the Lifelines and check if they can be clicked */
        fiftyfiftyView = (LifelineView) view.findViewById(R.id.power_fifty_fifty);
        // Each lifeline shows the user's stored count; every use writes the decremented count back
        // to the same user field.
        fiftyfiftyView.setCount(((SkySportsApp) getActivity().getApplication()).user.lifelines_50);

        studioView = (LifelineView) view.findViewById(R.id.power_studio);
        studioView.setCount(((SkySportsApp) getActivity().getApplication()).user.lifelines_studio);

        punditsView = (LifelineView) view.findViewById(R.id.power_pundits);
        punditsView.setCount(((SkySportsApp) getActivity().getApplication()).user.lifelines_experts);

        // The pundit picker panel that showPundits fades in and hidePundits fades out.
        punditsSelectView = view.findViewById(R.id.pundits);
        // Get video view holder and view to play goal animation

        goalVideo = (VideoView) view.findViewById(R.id.goal_video);
        goalVideoLayout = (RelativeLayout) view.findViewById(R.id.video_view_holder);

        questionContainer = (QuestionContainer) view.findViewById(R.id.question_container);
        // The container posts arg1 == 1 when the question image loaded; any other value skips to
        // the next question, so a failed image never blocks the round.
        questionContainer.questionContainerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Image loaded, show the question
                if (msg.arg1 == 1) {
                    displayQuestion();
                }
                // Image failed to load, skip to the next question
                else {
                    showQuestion(turn.getNextQuestion());
			        RWLog.d("Picture failed to load");
                }
            }

        };

        jamie = (ImageView) view.findViewById(R.id.pundit_jamie);
        gary = (ImageView) view.findViewById(R.id.pundit_gary);
        animatedFinish = (ImageView) view.findViewById(R.id.win);
        backgroundBlueImage = (ImageView) view.findViewById(R.id.backgroundBlueImage);


        // Answers use their own listener, not onClick, so answer taps get the debounce and
        // single-answer handling.
        answerViews = new ArrayList<AnswerView>();
        for (int ansID : ansViewIds) {
            AnswerView answer = (AnswerView) view.findViewById(ansID);
            answer.setOnClickListener(answerClickListener);
            answerViews.add(answer);
        }

        // Only these five IDs reach onClick.
        ViewUtils.attachOnClickListeners(view, this, R.id.power_pundits, R.id.power_fifty_fifty, R.id.power_studio, R.id.pundit_jamie,
                R.id.pundit_gary);

        // Runs before every draw, so the tilt pivot stays at the current half width and the pitch
        // height stays current; returning true lets the draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                tiltView.setPivotX(tiltView.getWidth() / 2);
                pitchViewHeight = pitchView.getHeight();
                return true;
            }
        });

	    getInterface().showTicker(false);

	    // Sound when loading the screen
        getInterface().playSound(17);

        getInterface().playSound(22);
    }

    /**
     * Show Question
     *
     * @param question
     */
    private void showQuestion(Question question) {
        //Pause the timer until the question is ready
        circleTimer.pause();

        // Display the question
        this.question = question;
        //Text
        questionContainer.setText(question.question_text);
        // Reset the answers
        for (AnswerView answerView : answerViews) {
            // Each new question re-enables and hides all answers, and clears answersVisible so
            // lifelines wait until the delayed reveal in displayQuestion.
            answerView.setClickable(true); //Set the clickable
            answerView.setVisibility(View.INVISIBLE); //hide this
            answersVisible = false;
        }

        // Every shown question ID is recorded, including ones skipped after a failed image, for
        // postQuestionsPlayed.
        playedQuestions.add(question.question_id);
        // Do we have an image of text question
        if (question.isImageQuestion()) {
            // Image questions do not call displayQuestion here; the container handler does so once
            // the image loads.
            GAReportAnalytics("Image Question");
            // Set the image of the question
            questionContainer.setImageUrl(question.question_image, question.isImageSwapQuestion(), question.isBlurQuestion());
            questionContainer.showImage(true);
            questionContainer.invalidate();
            // We have to wait for the image to load for the question to show
            getInterface().showProgress(true);
        }
        //Text
        else {
            // Text questions need no loading, so they are displayed at once.
            GAReportAnalytics("Text Question");
            // Display the question
            questionContainer.showImage(false);
            questionContainer.hideProgress();
            isLoadingQuestion = false;
            displayQuestion();
        }
	    // The timer stays paused from the start of this method until displayQuestion resumes it.
	    getInterface().showTicker(false);
    }

    /**
     * Display Question
     */
    public void displayQuestion() {
        // While a tutorial is showing the timer stays paused; that tutorial's continue button
        // resumes it.
        if (!((SkySportsApp) getInterface().getApplicationContext()).isTutorialShowing) {
            circleTimer.resume();
        }
        //Show the question
        getInterface().showProgress(false);
		getInterface().showTicker(false);
        // Answers appear only after getQuestionAnswerDelay milliseconds, while the question text
        // is already visible.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may have been detached during the delay, so nothing is touched
                // then.
                if (getActivity() != null) {
                    // Answers are indexed in parallel with answerViews, so the list needs at least
                    // four entries.
                    List<String> answers = question.getAnswers();
                    for (int i = 0; i < answerViews.size(); i++) {
                        AnswerView answerView = answerViews.get(i);
                        answerView.resetView();
                        answerView.setText(answers.get(i));
                        answerView.setVisibility(View.VISIBLE);
                        answersVisible = true;
                        //Animation to show the answer
                        fadeInView(answerView);
                        //Check if its correct
                        if (i == question.getCorrectAnswer()) {
                            answerView.setCorrect(true);
                            correctAnswer = answerView;
                        }
                        //Mark the answers kept by the fifty fifty
                        if (question.getFiftyfifty().contains(i)) {
                            // Marks answers the question lists for the fifty-fifty lifeline.
                            answerView.setFiftyFifty(true);
                        }
                    }

                    //Get the time from now
                    shownTime = System.currentTimeMillis();
                    //Less than three seconds left, allow injury time once
                    if (circleTimer.getTimeLeft() < 3000 && !hadInjuryTime) {
                        // Injury time is granted once per round, for the first question displayed
                        // with under 3000 ms left; with 2500 ms left the flag is set and
                        // onTimerFinished restarts the clock.
                        hadInjuryTime = true;
                        isInjuryTime = true;
                    }

                    // Clearing these flags lets each lifeline be used again on this question.
                    punditsUsed = false;
                    fiftyFiftyUsed = false;
                    studioUsed = false;

                    // Clears the ticks left from lifelines used on the previous question.
                    punditsView.setTickInvisible();
                    studioView.setTickInvisible();
                    fiftyfiftyView.setTickInvisible();
					getInterface().showTicker(false);
                }
            }
        }, getQuestionAnswerDelay());
    }

    public int getQuestionAnswerDelay() {
        // Reads the delay in milliseconds from the fuseboxx config as a string; Integer.parseInt
        // throws if it is null or not a number. Without an activity the delay is 1 ms.
        return getActivity() != null ? Integer.parseInt(((SkySportsApp) getActivity().getApplication()).queryFuseboxx("question_display_time")) : 1;
    }

    /**
     * reset halfway, in the event of a goal
     */
    private void resetHalfway() {
        // Puts the bar back at half after either side scores.
        possessionBar.setPossession(0.5f);
    }


    private void showCorrectAnswer() {
        // Marks every view flagged correct, which displayQuestion limits to one per question.
        for (AnswerView ansView : answerViews) {
            if (ansView.isCorrect()) {
                ansView.markCorrect();
            }
        }

    }

    /**
     * Gets the navigation bar height
     *
     * @return height of the android bottom navigation bar
     */
    public int getNavBarHeight() {
        // Looks up the platform dimension by name; an identifier of 0 means it does not exist, so
        // the height is 0.
        Resources resources = getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Play the video
     */
    public void playVideo(boolean showAfter) {
        // With true, waits 500 ms and calls itself with false so the pitch goal animation runs
        // first; the activity check skips playback if the fragment left.
        if (showAfter) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        playVideo(false);
                    }
                }
            }, 500);
        } else {
            // overwrite score
            leftScoreView.setText(Integer.toString(leftScore));
            // Builds an android.resource URI pointing at the raw goal video in this package.
            Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.goal_video);
            goalVideo.setVideoPath(uri.toString());

            // Completion resets the player, hides the video, shows the goal tutorial, returns
            // possession to half and shows the next question, which is how the round continues
            // after a player goal.
            goalVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (getActivity() != null && null != mp) {
                        mp.reset();
                        goalVideo.setVisibility(View.GONE);
                        showTutorialGoal();
                        resetHalfway();
                        showQuestion(turn.getNextQuestion());
                    }
                }
            });
            // Fades the video view in while the holder layout runs a half-second alpha fade from 1
            // to 0.
            getInterface().toggleFadeView(true, goalVideo);
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(500);
            goalVideoLayout.startAnimation(alpha);
            goalVideo.start();
            GAReportAnalytics("Goal Celebration");
            // Goal sounds start together with playback.
            getInterface().playSound(4);
            getInterface().playSound(8);
        }
    }

    /**
     * Show the pundit selection
     */
    private void showPundits() {
        // At most once per question and only after the answers are visible; hasLifeLine checks the
        // user still has one.
        if (!punditsUsed && answersVisible) {
            if (punditsView.hasLifeLine()) {
                // The timer stays paused until the next answer click or a tutorial continue button
                // resumes it.
                circleTimer.pause();
				getInterface().showTicker(false);
                GAReportAnalytics("Ask a Pundit - Selection");
                punditsView.decrementCount();
                getInterface().postAnalytics("life_line_pundit_used");
                /*Add XP*/
                xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.use_lifeline");
                ((SkySportsApp) getActivity().getApplication()).user.lifelines_experts = punditsView.getCount();
                // Sends the use to the server as well as updating the local count.
                postLifelineUsed("pundits");

                // Sequence: the power bar fades out and the tilt zone rotates, then on its end the
                // pundit panel fades in.
                punditsSelectView.setVisibility(View.VISIBLE);
                powerBar.animate().alpha(0).setDuration(200).start();
                tiltView.animate().rotationX(-2.5f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The listener is cleared so this fade does not repeat the tilt listener's
                        // work.
                        punditsSelectView.animate().alpha(1).setDuration(200).setListener(null).start();
						getInterface().showTicker(false);
                    }
                }).start();

                // The tick shows the lifeline was used on this question until displayQuestion
                // clears it.
                punditsView.setTickVisible();
                punditsUsed = true;
                lifeLineUsed = true;
                showTutorialPundit();
            }
        }
    }

    private void hidePundits() {
        // Reverse of showPundits: panel fades, then on its end the tilt and power bar return;
        // singlePunditClicked is cleared only after that, so taps during the fade are ignored.
        punditsSelectView.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                punditsSelectView.setVisibility(View.GONE);
                tiltView.animate().rotationX(0).setDuration(200).setListener(null).start();
                powerBar.animate().alpha(1).setDuration(200).start();
                singlePunditClicked = false;
                punditsSelectView.clearAnimation();
				getInterface().showTicker(false);
            }
        }).start();

    }

    /**
     * Fifty fifty, hide two random incorrect answers
     */
    private void performFiftyFifty() {
        // Same rules as the pundit lifeline: once per question, after answers show, only with a
        // count left.
        if (!fiftyFiftyUsed && answersVisible) {
            if (fiftyfiftyView.hasLifeLine()) {
				getInterface().showTicker(false);
                circleTimer.pause();
                fiftyfiftyView.decrementCount();
                getInterface().postAnalytics("life_line_50_50_used");
                /*Add XP*/
                xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.use_lifeline");
                ((SkySportsApp) getActivity().getApplication()).user.lifelines_50 = fiftyfiftyView.getCount();
                postLifelineUsed("5050");

                // Each pass walks the answers, skips the correct one, and hides a visible one when
                // nextInt(10) gives 0 to 5, six chances in ten; passes repeat until two are
                // hidden.
                boolean oneHidden = false;
                boolean twoHidden = false;
                getInterface().playSound(14);
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                while (!twoHidden) {
                    for (AnswerView ansView : answerViews) {
                        if (!ansView.equals(correctAnswer)) {
                            if (random.nextInt(10) <= 5) {
                                if (!twoHidden) {
                                    if (ansView.getVisibility() == View.VISIBLE) {
                                        ansView.setVisibility(View.INVISIBLE);
                                        if (oneHidden) {
                                            twoHidden = true;
                                        } else {
                                            oneHidden = true;
                                        }
                                    }
                                }
                            }
                        }
	                    getInterface().showTicker(false);
                    }
                }
                // Marks the lifeline used; the timer stays paused until an answer click or
                // tutorial continue.
                fiftyfiftyView.setTickVisible();
                fiftyFiftyUsed = true;
                lifeLineUsed = true;
                showTutorial5050();
				getInterface().showTicker(false);
            }
        }
    }

    private void performStudio() {
        // Same gate as the other lifelines: once per question, after answers show, with a count
        // left.
        if (!studioUsed && answersVisible) {
            if (studioView.hasLifeLine()) {
                circleTimer.pause();
                studioView.decrementCount();
                getInterface().postAnalytics("life_line_studio_used");
                /*Add XP*/
                xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.use_lifeline");
                ((SkySportsApp) getActivity().getApplication()).user.lifelines_studio = studioView.getCount();
                postLifelineUsed("studio");
                // Copies the four drawables into a list before shuffling so studioIds keeps its
                // order.
                ArrayList<Integer> studioRes = new ArrayList<Integer>(Arrays.asList(studioIds));
                Collections.shuffle(studioRes);

                Random random = new Random();
                // Seeded from the clock; it chooses which two other answers get the remaining
                // drawables.
                random.setSeed(System.currentTimeMillis());
                // The first two shuffled drawables go to the correct answer and are removed,
                // leaving two for the other answers.
                correctAnswer.addStudio(studioRes.get(0), studioRes.get(1));
                studioRes.remove(0);
                studioRes.remove(0);
                // Position of the correct answer, excluded from the random picks below.
                int indexCorrect = answerViews.indexOf(correctAnswer);
                for (int i = 0; i < 2; i++) {
                    // Picks an index 0 to 3; if it is the correct answer or hidden by fifty-fifty,
                    // i is decremented so the same slot retries. With the correct answer at 2,
                    // drawing 2 forces a retry.
                    int index = random.nextInt(4);
                    if (index != indexCorrect && answerViews.get(index).getVisibility() == View.VISIBLE) {
                        answerViews.get(index).addStudio(studioRes.get(i));
                    } else {
                        i--; //Retry with another random answer
                    }
                }
                // Marks the lifeline used for this question and shows the studio tutorial.
                studioView.setTickVisible();
                studioUsed = true;
                lifeLineUsed = true;
                showTutorialAskTheStudio();
            }
        }
    }

    /**
     * Post To The Webservice to reduce the amount of powerups
     *
     * @param type - which view to reduce powerup fore
     */
    private void postLifelineUsed(String type) {
        // Maps the type name to its shop item and sends a change of -1; any other name sends
        // nothing.
        if (type.equals("studio"))
            ((SkySportsApp) getActivity().getApplication()).updateOnServer(((SkySportsApp) getActivity().getApplication()).getStudioShopItem(), -1, false);
        else if (type.equals("5050"))
            ((SkySportsApp) getActivity().getApplication()).updateOnServer(((SkySportsApp) getActivity().getApplication()).getFiftyFiftyShopItem(), -1, false);
        else if (type.equals("pundits"))
            ((SkySportsApp) getActivity().getApplication()).updateOnServer(((SkySportsApp) getActivity().getApplication()).getPunditShopItem(), -1, false);
    }

    private void showPunditAnswer(int punditRes) {
        // Adds the chosen pundit's drawable to the correct answer.
        for (AnswerView ansView : answerViews) {
            if (ansView.isCorrect()) {
                ansView.addPundit(punditRes);
            }
        }
    }

    /**
     * Set on entry to onClick and cleared by each case, so a nested click while a case runs is
     * ignored.
     */
    boolean singlePower = false;
    @Override
    public void onClick(View view) {
        if (singlePower != true) {
            singlePower = true;
            switch (view.getId()) {
                case R.id.pundit_jamie:
                    // Only the first pundit pick counts; it marks the answer and starts hiding the
                    // panel.
                    if (!singlePunditClicked) {
                        singlePunditClicked = true;
                        showPunditAnswer(R.drawable.answer_ciricle_jamie_carragher);
                        hidePundits();
                    }
                    singlePower = false;
                    break;
                case R.id.pundit_gary:
                    if (!singlePunditClicked) {
                        singlePunditClicked = true;
                        showPunditAnswer(R.drawable.answer_ciricle_gary_neville);
                        hidePundits();
                    }
                    singlePower = false;

                    break;
                case R.id.power_fifty_fifty:
                    // Lifeline clicks play a sound even when the lifeline then declines to act.
                    getInterface().playSound(24);
                    performFiftyFifty();
                    singlePower = false;

                    break;
                case R.id.power_studio:
                    getInterface().playSound(24);
                    performStudio();
                    singlePower = false;

                    break;
                case R.id.power_pundits:
                    getInterface().playSound(24);
                    showPundits();
                    singlePower = false;
                    break;



            }
        }
    }

    /**
     * Returns true if the player scored, otherwise false.
     */
    private boolean didPlayerScore(int currentPos) {
        // True at 100 or above; used for both sides, each with its own possession value.
        if (currentPos >= 100) {
            return true;
        }
        return false;
    }

    /**
     * On Get Turn
     *
     * @param turn
     * @param success
     */

    @Override
    protected void onGetTurn(WSTurn turn, boolean success) {
        // The round was quit before the questions arrived, so nothing is shown.
        if (questionContainer == null) {
            return; // the round was quit before the questions arrived
        }
        // A failed fetch shows a toast and leaves the screen.
        if (!success) {
            getInterface().showToast("Connection Error");
            getInterface().onBackPressed();
        } else {
	        getInterface().showTicker(false);
            // The turn is stored before the first question is taken from it; the timer starts only
            // now that a question exists.
            isLoaded = true;
            this.turn = turn;
            showQuestion(turn.getNextQuestion());
            circleTimer.start();
        }

    }

    /**
     * Possession accessors for subclasses, left for the player and right for the opponent.
     */
    protected float getLeftPossession() {
        return possessionBar.getPossession();
    }

    protected float getRightPossession() {
        return possessionBar.getOpponentPossession();
    }

    /**
     * Score accessors for subclasses.
     */
    protected int getLeftScore() {
        return leftScore;
    }

    protected int getRightScore() {
        return rightScore;
    }

    /**
     * On Timer Finished
     */
    @Override
    public void onTimerFinished() {
        if (getActivity() != null) {
            // First expiry with injury pending restarts the clock for a short extra period, red
            // and pulsing; the flag is cleared so the next expiry ends the round.
            if (isInjuryTime && circleTimer != null) {
                isInjuryTime = false;
                /*Gives the effect of a new timer*/
                circleTimer.stop();
                circleTimer.setDuration(5, 4);
                /* Turn the timer red and pulse it */
                circleTimer.circle.setRed(true);
                circleTimer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.fade_loop));
                circleTimer.start();
            } else {
                // Recorded so that, if the fragment is paused at this moment, onResume ends the
                // round instead.
                timerFinished = true;
                if (!isPaused) {
                    //Add XP
                    if (gameInfo.roundName != null && gameInfo.roundName.equals("firstHalf")) {
                        xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.complete_1st_half");

                    } else if (gameInfo.roundName != null && gameInfo.roundName.equals("secondHalf")) {
                        xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.complete_2nd_half");
                    }
                    onRoundOver();

                }
            }
        }
    }

    /**
     * On Pause
     */
    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment paused for onTimerFinished and onResume.
        isPaused = true;
    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag before the checks below.
        isPaused = false;
        //Returning to a loaded quiz counts as a wrong answer
        if (isLoaded) {
            // Once a turn has loaded, any resume counts as a wrong answer, with its possession
            // loss and next question.
            questionIncorrect();
        }
        //The time ran out while the fragment was paused
        if (timerFinished) {
            //Add XP
            if (gameInfo.roundName != null && gameInfo.roundName.equals("firstHalf")) {
                xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.complete_1st_half");

            } else if (gameInfo.roundName != null && gameInfo.roundName.equals("secondHalf")) {
                xpForward+= TriggerHelper.getAmountFromTrigger(getInterface(),"xp_trigger_id.complete_2nd_half");
            }

            // Ends the round that expired while the fragment was paused, adding the same
            // half-completion XP as onTimerFinished.
            onRoundOver();
        }
    }

    /**
     * Receives the answer time in milliseconds and the current possession, and returns a step
     * whose size picks the pass animation and whose absolute value is added to possession.
     */
    public abstract float moveBallCorrect(float time, float currentPossession);

    /**
     * Returns a step questionIncorrect compares with -20 and -40; its absolute value is taken off
     * possession.
     */
    public abstract float moveBallIncorrect(float time, float currentPossession);

    /**
     * Called after the goal video is scheduled and before it starts.
     */
    public abstract void givePlayerGoal();

    /**
     * Called on an opponent goal, just before possession returns to half.
     */
    public abstract void giveOpponentGoal();

    /**
     * Called when the clock runs out after any injury time.
     */
    protected abstract void onRoundOver();

    private void showTutorial() {
        // Shown only when tutorials are enabled and this stage has not been shown; the timer
        // pauses and its continue button resumes it, and any XP the helper returns is added.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_02_CORRECT_PROGRESSION_1.toString())) {

            circleTimer.pause();

            // Tutorial type b2 is used for the answer-progression stages, a2 for the lifeline
            // stages.
            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(R.string.TUT_02_CORRECT_PROGRESSION_1)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_CORRECT_PROGRESSION_1, false);
        }
    }

    private void showTutorialGoal() {
        // Same pattern, for the first player goal; called from the video completion listener.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_02_CORRECT_PROGRESSION_2.toString())) {

            circleTimer.pause();

            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(R.string.TUT_02_CORRECT_PROGRESSION_2)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_CORRECT_PROGRESSION_2, false);
        }
    }

    private void showTutorialLost() {
        // Same pattern, after a wrong answer.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_02_INCORRECT_PROGRESSION_1.toString())) {

            circleTimer.pause();

            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(R.string.TUT_02_INCORRECT_PROGRESSION_1)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_INCORRECT_PROGRESSION_1, false);
        }
    }

    private void showTutorialGoalLost() {
        // Same pattern, after the opponent scores.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_02_INCORRECT_PROGRESSION_2.toString())) {

            circleTimer.pause();

            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(R.string.TUT_02_INCORRECT_PROGRESSION_2)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_INCORRECT_PROGRESSION_2, false);
        }
    }

    private void showTutorial5050() {
        // Same pattern, after the fifty-fifty lifeline.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_04_50_50.toString())) {

            circleTimer.pause();

            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.a2)
                    .setMessage(R.string.TUT_04_50_50)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_04_50_50, false);
        }
    }

    private void showTutorialAskTheStudio() {
        // Same pattern, after the studio lifeline.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_04_ASK_THE_STUDIO.toString())) {

            circleTimer.pause();

            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.a2)
                    .setMessage(R.string.TUT_04_ASK_THE_STUDIO)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_04_ASK_THE_STUDIO, false);
        }
    }

    private void showTutorialPundit() {
        // Same pattern, after the pundit selection opens.
        if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_04_PUNDIT.toString())) {

            circleTimer.pause();

            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.a2)
                    .setMessage(R.string.TUT_04_PUNDIT)
                    .setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleTimer.resume();
                        }
                    });

            xpForward+= TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_04_PUNDIT, false);
        }
    }

    /**
     * The quit dialog does not pause the timer, so the round keeps running while it is open.
     */
    @Override
    public boolean onBackPressed() {
        //on back button pressed
        builder = new SkySportsDialog(getActivity());
        builder.setCancelable(true);
        builder.setMessage("Quit the round now?");
        builder.setTitle("Quit Round");
        builder.setPositiveButton("Yes", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quitting clears the in-game flag, stops the screen sound and replaces this
                // fragment with the lobby the round came from.
                if (getActivity() != null) {

                    ((SkySportsApp) getActivity().getApplication()).isInGame = false;

                    getInterface().showTicker(false);

                    getInterface().stopSound(17);
                    if (match == null) // Cup lobby
                    {
                        getInterface().popFragment();
                        Bundle b = new Bundle();
                        b.putString("tournamentID", tournamentID);
                        getInterface().pushNextFragment(FragmentCupLobby.class, b, false);
                        // Nulling the container makes pending next-question posts and a late
                        // onGetTurn do nothing.
                        questionContainer = null;
                    } else // Multi player
                    {
                        getInterface().popFragment();
                        getInterface().pushNextFragment(FragmentMultiplayerLobby.class, null,
                                false);
                        questionContainer = null;

                    }

                }
            }
        }, true);
        // Both "No" and cancel do nothing, so the round simply continues.
        builder.setNegativeButton("No", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // User cancelled the dialog


            }
        }, false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // User cancelled the dialog
            }
        });

        builder.show();
        return false;
    }

    /**
     * IDs of every question shown this round, filled in showQuestion.
     */
    ArrayList<String> playedQuestions = new ArrayList<String>();

    /**
     * Serialises the IDs into a JSON array and sends it with the device ID and token; both
     * callbacks are empty, so the outcome does not affect the round.
     */
    public void postQuestionsPlayed(List<String> questionIDs) {
        if (getActivity() != null) {
            Gson gson = new GsonBuilder().create();

            JsonArray questionIDsJson = gson.toJsonTree(questionIDs).getAsJsonArray();

            RequestQuestionsPlayed requestQuestionsPlayed = new RequestQuestionsPlayed(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Failed

                }
            }, new Response.Listener<List<Question>>() {

                @Override
                public void onResponse(List<Question> response) {
                    //Success

                }
            }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), questionIDsJson);
            // Tagging with the class name lets requests be cancelled by that tag through Volley.
            requestQuestionsPlayed.setTag(getClass().getName());
            getQueue().add(requestQuestionsPlayed);
        }
    }

    /**
     * Lets the host dismiss the quit dialog if one was created.
     */
    public void closeExitDialog() {
        if (builder != null) {
            builder.cancel();
        }
    }

	/**
	 * Answer Listener From Clicked Answer
	 */
	private View.OnClickListener answerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
            // Taps within 200 ms of the previous tap are ignored, and each ignored tap also moves
            // the timestamp: taps at 0, 150 and 300 ms give accepted, ignored, accepted.
            if(System.currentTimeMillis() - lastAnswerPress < 200){
                lastAnswerPress = System.currentTimeMillis();
                return;
            }else {
                lastAnswerPress = System.currentTimeMillis();
            }

            // No question yet, or one still loading, means there is nothing to answer.
            if (isLoadingQuestion || question == null) {
                return;
            }

			// Disables every answer so only one answer counts per question; showQuestion
			// re-enables them.
			for (AnswerView answerView : answerViews) {
				answerView.setClickable(false); //Turn off the answer clicks
			}

			AnswerView answerView = (AnswerView) view;
			// Image-swap questions reveal their second image when any answer is chosen.
			if (question.isImageSwapQuestion()) {
				questionContainer.swapImage();
			}

			//Restart the timer
			circleTimer.resume();
			// The timer is resumed first because a lifeline or tutorial may have paused it; the
			// answer view is marked before the scoring logic runs.
			if (answerView.isCorrect()) {
				answerView.markCorrect();
				questionCorrect();
			} else {
				answerView.markIncorrect();
				questionIncorrect();
			}
		}
	};
}
