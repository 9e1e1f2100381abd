/*
 * Runs a penalty shoot-out quiz round. Each question is one kick: a correct answer is a goal, and
 * a wrong answer or running out of time is a miss, after which a random opponent kick follows.
 * Answer taps, the countdown timer and onResume all run the same scoring steps. Those steps record
 * the kick in the penalties container, animate the pitch and call nextQuestion, which rolls the
 * opponent kick, advances questionNumber and, half a second later, asks the container whether
 * either side has won. Questions come from the turn delivered to onGetTurn, and image questions
 * wait for the question container's handler before their answers appear. The fifty-fifty, studio
 * and pundits lifelines each work once per question while the user has any left, and when the
 * round ends the pitch slides down, a win, lose or draw animation plays and the cup summary
 * replaces this fragment.
 */
package com.cysalor.sssq.fragments.quiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.apptentive.android.sdk.Apptentive;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.AnswerView;
import com.cysalor.sssq.customui.LifelineView;
import com.cysalor.sssq.customui.PenaltiesContainer;
import com.cysalor.sssq.customui.PitchView;
import com.cysalor.sssq.customui.PossessionBar;
import com.cysalor.sssq.customui.QuestionContainer;
import com.cysalor.sssq.customui.Timer;
import com.cysalor.sssq.fragments.summary.FragmentSummaryCup;
import com.cysalor.sssq.models.Question;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSTurn;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.Utils;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Acts as click listener for the lifeline and pundit buttons and as the countdown's listener, so
 * onTimerFinished ends a kick when the player runs out of time.
 */
public class FragmentQuizPenalties extends FragmentQuiz implements View.OnClickListener, Timer.Listener {

    public LinearLayout header;
    /**
     * Question pack of the current tournament, read in onViewCreated; it selects the turns
     * requested and is passed on in the summary.
     */
    public String questionPackID;
    private PitchView pitchView;
    private LifelineView fiftyfiftyView;
    private LifelineView punditsView;
    private LifelineView studioView;
    private View punditsSelectView;
    private QuestionContainer questionContainer;
    private View tiltView;
    private View powerBar;
    private PenaltiesContainer penContainer;

    /**
     * Same tournament as tournamentID; its cup_penalty_weighting sets the opponent's scoring
     * chance in nextQuestion.
     */
    Tournament tournament;

    /**
     * Position i here is answer index i: displayQuestion gives the view at i the text
     * answers.get(i) and marks it correct when i equals the question's correct index.
     */
    private int[] ansViewIds = new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
    /**
     * Four studio drawables; performStudio shuffles a copy, puts two on the correct answer and one
     * each on two other picks.
     */
    private Integer[] studioIds = new Integer[]{R.drawable.answer_ciricle_sky_1, R.drawable.answer_ciricle_sky_2, R.drawable.answer_ciricle_sky_3, R.drawable.answer_ciricle_sky_4};

    // So we can work out that the right/wrong answers were.
    private List<AnswerView> answerViews = new ArrayList<AnswerView>();
    /**
     * Set by displayQuestion to the view holding the correct answer; fifty-fifty and studio use it
     * to leave that view alone.
     */
    private AnswerView correctAnswer;
    /**
     * Zero-based index of the current kick, passed to the penalties container for both the
     * player's and the opponent's kick, and raised by nextQuestion only after both are taken.
     */
    private int questionNumber = 0;

    private boolean isLoadingQuestion = false;
    private boolean isLoaded = false;
    /**
     * Time of the last answer tap, accepted or not; it starts at 0, so the first tap always passes
     * the 200 ms check.
     */
    private long lastAnswerPress;
    private Question question;
    /**
     * Set to null by onRoundOver, which is why the scoring paths check it before stopping it.
     */
    public Timer circleTimer;

    /**
     * Goals counted only by givePlayerGoal and giveOpponentGoal and shown in the score views;
     * leftScore and rightScore start from the match score instead.
     */
    int leftPenaltiesOnlyGoals = 0;
    int rightPenaltiesOnlyGoals = 0;


    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Ignore presses that follow the previous one too quickly.
            if ((System.currentTimeMillis() - lastAnswerPress) < 200) {
                // A rejected tap still moves the mark, so steady tapping stays blocked: taps at 0,
                // 150 and 300 ms pass only the first, since each gap to the previous tap is under
                // 200 ms.
                lastAnswerPress = System.currentTimeMillis();
                return;
            } else {
                lastAnswerPress = System.currentTimeMillis();
            }

            // Taps are ignored while isLoadingQuestion is true; otherwise the tap is scored at
            // once.
            if (!isLoadingQuestion) {
                for (AnswerView answerView : answerViews) {
                    answerView.setClickable(false); // one answer a kick, until the next question's answers
                }
                // A wrong pick is marked, then the correct view is highlighted as well, before the
                // kick is scored.
                AnswerView ansView = (AnswerView) v;
                if (ansView.isCorrect()) {
                    ansView.markCorrect();
                } else {
                    ansView.markIncorrect();
                    showCorrectAnswer();
                }

                if (ansView.isCorrect()) {
                    questionCorrect();
                } else {
                    questionIncorrect();
                }
            }
        }
    };

    /**
     * Scores the player's kick. The image is swapped back for swap questions, and the dots are
     * cleared at the start of every block of five kicks (questionNumber 0, 5, 10 and so on). Then
     * leftScore rises and the container and pitch show a goal. The timer is stopped and set back
     * to the (6, 10) duration used at setup before nextQuestion takes the opponent's kick.
     */
    @Override
    public void questionCorrect() {
        if (question.isImageSwapQuestion()) questionContainer.swapImage();

        if (questionNumber % 5 == 0) penContainer.resetDots();
        getInterface().playSound(8);
        ++leftScore;
        penContainer.playerScored(questionNumber);
        pitchView.doPenaltiesGoal();
        if (circleTimer != null) {
            circleTimer.stop();
            circleTimer.setDuration(6, 10);
        }
        nextQuestion();
    }

    /**
     * Same steps as questionCorrect, but it records a miss and leaves leftScore unchanged;
     * onResume also calls it.
     */
    @Override
    public void questionIncorrect() {
        if (question.isImageSwapQuestion()) questionContainer.swapImage();

        if (questionNumber % 5 == 0) penContainer.resetDots();
        getInterface().playSound(11);
        penContainer.playerMissed(questionNumber);
        pitchView.doPenaltiesMiss();
        if (circleTimer != null) {
            circleTimer.stop();
            circleTimer.setDuration(6, 10);
        }
        nextQuestion();
    }

    /**
     * Ends the round once questionNumber reaches 49; otherwise it takes the opponent's kick at the
     * same questionNumber, advances it and checks for a winner 500 ms later.
     */
    public void nextQuestion() {
        if (questionNumber >= 49) {
            onRoundOver();
        } else {

            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());

            // nextInt(100) gives 0 to 99, so the opponent scores when the weighted chance is at
            // least the roll. A weighting of 60 with multiplier 1.5 gives 90, which scores on
            // rolls 0 to 90, 91 times in 100. A product of 99 or more always scores, and one below
            // 0 never does.
            if ((tournament.cup.cup_penalty_weighting * getHardnessMultiplier()) >= rand.nextInt(100)) {
                penContainer.opponentScored(questionNumber);
                ++rightScore;
            } else {
                penContainer.opponentMissed(questionNumber);
            }

            // Raised only after both kicks, so the win check below is given the number of
            // completed kick pairs.
            questionNumber++;

            // Bound to the calling thread's looper; it leaves 500 ms between the kick and whatever
            // follows.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return; // the round was quit
                    // Compared in lower case, so the container's result matches whatever its case;
                    // any value other than the two winners keeps the shoot-out going.
                    String gameWon = penContainer.isGameWon(questionNumber).toLowerCase();
                    if (gameWon.equals("playerwon")) {
                        Apptentive.engage(getActivity(), "Single_Player_Penalties_Win");
                        onRoundOver();
                    } else if (gameWon.equals("oppwon")) {
                        // If opp wins
                        onRoundFail();
                    } else {
                        //Continue otherwise
                        showQuestion(turn.getNextQuestion());
                    }
                }
            }, 500);

        }
    }

    /**
     * Penalties ignore time and position: each correct answer moves the ball a fixed 20, and each
     * wrong one a fixed -20 (below).
     */
    @Override
    public float moveBallCorrect(float time, float currentPos) {
        return 20;
    }

    @Override
    public float moveBallIncorrect(float time, float currentPos) {
        return -20;
    }

    /**
     * Counts toward two achievements and raises both leftScore and the penalties-only tally; the
     * score view shows only the tally, so earlier match goals do not appear in it.
     */
    @Override
    public void givePlayerGoal() {
        getInterface().incrementAchievement(getActivity().getString(R.string.achievement_goal_machine));
        getInterface().incrementAchievement(getActivity().getString(R.string.achievement_golden_boot));
        leftScore++;
        leftPenaltiesOnlyGoals ++;
        leftScoreView.setText(Integer.toString(leftPenaltiesOnlyGoals));

    }

    /**
     * Opponent counterpart of givePlayerGoal, without achievements.
     */
    @Override
    public void giveOpponentGoal() {
        rightScore++;
        rightPenaltiesOnlyGoals ++;
        rightScoreView.setText(Integer.toString(rightPenaltiesOnlyGoals));

    }

    /**
     * Reads the configured value as a whole percentage, so "150" gives 1.5 and "100" gives 1.0. A
     * non-integer value makes parseInt throw NumberFormatException. With no activity attached it
     * falls back to 1, which leaves the weighting unchanged.
     */
    public double getHardnessMultiplier()
    {
        if(getActivity() != null)
        {
            return Integer.parseInt(((SkySportsApp) getActivity().getApplication()).queryFuseboxx("cup_hardness_multiplier")) / 100.0;
        }
        return 1;
    }


    /**
     * Needs a "tournamentID" argument, and getArguments() must not be null; the id is saved as the
     * last tournament played.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tournamentID = getArguments().getString("tournamentID");
        UserSettings.setLastTournament(getInterface(), tournamentID);
    }

    /**
     * The ticker is hidden here and again in onViewCreated, after each lifeline animation and
     * after each turn loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getInterface().showTicker(false);
        return inflater.inflate(R.layout.fragment_quiz_penalties, container, false);
    }

    /**
     * If the app is not initialised, every fragment is popped and none of the views below are
     * bound. Otherwise it binds the views and seeds leftScore and rightScore from gameInfo, so the
     * shoot-out adds to the match score. It then shows the penalties-only tallies in the
     * container, loads lifeline counts from the user and, last, requests the turns for the
     * question pack.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        getInterface().showTicker(false);

        GAReportAnalytics("Penalty Shoot Out");
        if (!((SkySportsApp) getActivity().getApplication()).initialised) {
            getInterface().popAll();
        } else {
            circleTimer = (Timer) view.findViewById(R.id.time_circle);
            circleTimer.setListener(this);
            circleTimer.setDuration(6, 10);
            penContainer = (PenaltiesContainer) view.findViewById(R.id.pens);
            tiltView = view.findViewById(R.id.tilt_zone);
            powerBar = view.findViewById(R.id.power_bar);
            pitchView = (PitchView) view.findViewById(R.id.pitch_view);
            pitchView.resetForPenalties();
            pitchView.resetForPenaltiesShadow();
            questionPackID = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).questionpack_id;

            // Kicks scored through questionCorrect and nextQuestion add to these; for example,
            // from 2-2, four player goals and three opponent goals bring them to 6-5.
            leftScore = gameInfo.leftScore;
            rightScore = gameInfo.rightScore;

            penContainer.setPlayerScore(leftPenaltiesOnlyGoals);
            penContainer.setOppScore(rightPenaltiesOnlyGoals);
            penContainer.setPlayerTeamName(gameInfo.leftName);
            penContainer.setOppTeamName(gameInfo.rightName);


            possessionBar = (PossessionBar) view.findViewById(R.id.poss_bar);

            fiftyfiftyView = (LifelineView) view.findViewById(R.id.power_fifty_fifty);
            fiftyfiftyView.setCount(((SkySportsApp) getActivity().getApplication()).user.lifelines_50);
            studioView = (LifelineView) view.findViewById(R.id.power_studio);
            studioView.setCount(((SkySportsApp) getActivity().getApplication()).user.lifelines_studio);
            punditsView = (LifelineView) view.findViewById(R.id.power_pundits);
            punditsView.setCount(((SkySportsApp) getActivity().getApplication()).user.lifelines_experts);
            punditsSelectView = view.findViewById(R.id.pundits);

            questionContainer = (QuestionContainer) view.findViewById(R.id.question_container);
            // An arg1 of 1 means the question image is ready, so the answers are shown; any other
            // value drops this question and shows the turn's next one without taking a kick.
            questionContainer.questionContainerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.arg1 == 1) {
                        displayQuestion();
                    } else {
                        showQuestion(turn.getNextQuestion());
                        RWLog.d("Picture failed to load");
                    }
                }
            };
            pitchViewHolder = (RelativeLayout) view.findViewById(R.id.pitchViewHolder);
            backgroundBlueImage = (ImageView) view.findViewById(R.id.backgroundBlueImage);
            animatedFinish = (ImageView) view.findViewById(R.id.win);
            header = (LinearLayout) view.findViewById(R.id.header);
            goalVideoLayout = (RelativeLayout) view.findViewById(R.id.video_view_holder);
            answerViews = new ArrayList<AnswerView>();
            for (int ansID : ansViewIds) {
                AnswerView ansView = (AnswerView) view.findViewById(ansID);
                ansView.setOnClickListener(answerClickListener);
                answerViews.add(ansView);
            }

            ViewUtils.attachOnClickListeners(view, this, R.id.power_pundits, R.id.power_fifty_fifty,
                    R.id.power_studio, R.id.pundit_jamie, R.id.pundit_gary);
            // Runs before every frame and is never removed. It keeps the tilt pivot at the view's
            // horizontal centre and records the pitch height that animationAtFinish uses, and
            // returning true lets the frame draw.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tiltView.setPivotX(tiltView.getWidth() / 2);
                    pitchViewHeight = pitchView.getHeight();
                    return true;
                }
            });

            // Stored before requestTurns, since nextQuestion reads its cup weighting as soon as
            // the first kick is taken.
            tournament = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID);
            requestTurns(questionPackID);
        }
    }

    /**
     * Every question shown is added to playedQuestions, which onRoundOver posts. Image questions
     * show the progress indicator and wait for questionContainerHandler to call displayQuestion,
     * while text questions display at once.
     */
    private void showQuestion(Question question) {
        this.question = question;
        playedQuestions.add(question.question_id);

        questionContainer.setText(question.question_text);
        if (question.isImageQuestion()) {
            questionContainer.setImageUrl(question.question_image, question.isImageSwapQuestion(), question.isBlurQuestion());
            questionContainer.showImage(true);
            getInterface().showProgress(true);
        } else {
            questionContainer.showImage(false);
            questionContainer.hideProgress();
            isLoadingQuestion = false;

            displayQuestion();
        }
    }

    /**
     * Fills the four answer views from the question's answers, so the list must hold at least four
     * entries. It marks the correct view and flags the fifty-fifty indexes. The per-question
     * lifeline flags are cleared so each lifeline can be used again, and the clock starts only
     * now, after any image has loaded.
     */
    @Override
    public void displayQuestion() {
        getInterface().showProgress(false);
        List<String> answers = question.getAnswers();
        for (int i = 0; i < answerViews.size(); i++) {
            AnswerView ansView = answerViews.get(i);
            ansView.resetView();
            ansView.setText(answers.get(i));
            ansView.setClickable(true);

            if (i == question.getCorrectAnswer()) {
                ansView.setCorrect(true);
                correctAnswer = ansView;
            }

            if (question.getFiftyfifty().contains(i)) {
                ansView.setFiftyFifty(true);
            }
        }
        punditsUsed = false;
        fiftyFiftyUsed = false;
        studioUsed = false;
        // Kick off the clock.
        circleTimer.start();

    }


    /**
     * Highlights the correct view after a wrong pick; the tapped view has already been marked
     * incorrect.
     */
    private void showCorrectAnswer() {
        for (AnswerView ansView : answerViews) {
            if (ansView.isCorrect()) {
                ansView.markCorrect();
            }
        }
    }


    /**
     * Works at most once per question and only while the user holds a pundits lifeline. The count
     * is copied into the user object and reported, then the power bar fades out and the tilt view
     * leans back 2.5 degrees before the pundit choices fade in.
     */
    void showPundits() {
        if (!punditsUsed) {
            if (punditsView.hasLifeLine()) {
                punditsView.decrementCount();
                ((SkySportsApp) getActivity().getApplication()).user.lifelines_experts = punditsView.getCount();
                postLifelineUsed("pundits");
                punditsSelectView.setVisibility(View.VISIBLE);
                powerBar.animate().alpha(0f).setDuration(200).start();
                tiltView.animate().rotationX(-2.5f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The selector's animator keeps whatever listener hidePundits left on it;
                        // clearing it stops that listener from running after this fade-in and
                        // setting the choices GONE.
                        punditsSelectView.animate().alpha(1f).setDuration(200).setListener(null).start();
                        getInterface().showTicker(false);
                    }
                }).start();
                punditsUsed = true;
            }
        }
    }

    /**
     * Reverses showPundits: the choices fade out and are set GONE, then the tilt view returns to
     * level and the power bar fades back in.
     */
    private void hidePundits() {
        punditsSelectView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                punditsSelectView.setVisibility(View.GONE);
                // The tilt animator still holds the listener from showPundits; clearing it stops
                // that listener from fading the pundit choices back in after this reset.
                tiltView.animate().rotationX(0f).setDuration(200).setListener(null).start();
                powerBar.animate().alpha(1f).setDuration(200).start();
                getInterface().showTicker(false);
            }
        }).start();
    }

    /**
     * Hides two visible wrong answers, once per question and only with a lifeline left. Each pass
     * over the views gives every wrong, still-visible one a 6 in 10 chance (nextInt(10) from 0 to
     * 5) of being hidden. Passes repeat until two are hidden, and the twoHidden check stops a
     * third from going in the same pass.
     */
    private void performFiftyFifty() {
        if (!fiftyFiftyUsed) {
            if (fiftyfiftyView.hasLifeLine()) {
                fiftyfiftyView.decrementCount();
                ((SkySportsApp) getActivity().getApplication()).user.lifelines_50 = fiftyfiftyView.getCount();
                postLifelineUsed("5050");
                boolean oneHidden = false;
                boolean twoHidden = false;
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                while (!twoHidden) {
                    for (AnswerView ansView : answerViews) {
                        if (!ansView.equals(correctAnswer)) {
                            if (rand.nextInt(10) <= 5) {
                                if (!twoHidden && ansView.getVisibility() == View.VISIBLE) {
                                    ansView.setVisibility(View.INVISIBLE);
                                    if (!oneHidden) {
                                        oneHidden = true;
                                    } else {
                                        twoHidden = true;
                                    }
                                }
                            }
                        }
                    }
                }
                fiftyFiftyUsed = true;
                getInterface().showTicker(false);
            }
        }
    }

    /**
     * Puts two shuffled drawables on the correct answer and the remaining two on random other
     * visible answers, once per question and only while a lifeline is left.
     */
    private void performStudio() {
        if (!studioUsed) {
            // Only while the first answer has not been hidden.
            if (answerViews.get(0).getVisibility() == View.VISIBLE) {
                if (studioView.hasLifeLine()) {
                    studioView.decrementCount();
                    ((SkySportsApp) getActivity().getApplication()).user.lifelines_studio = studioView.getCount();
                    postLifelineUsed("studio");
                    List<Integer> studioRes = new ArrayList<Integer>(Arrays.asList(studioIds));
                    Collections.shuffle(studioRes);
                    Random rand = new Random();
                    rand.setSeed(System.currentTimeMillis());
                    correctAnswer.addStudio(studioRes.get(0), studioRes.get(1));
                    studioRes.remove(0);
                    studioRes.remove(0);
                    int indexCorrect = answerViews.indexOf(correctAnswer);
                    // Each of the two picks rolls an index from 0 to 3 and retries (--i) when it
                    // lands on the correct view or a hidden one. With the correct answer at 2,
                    // rolls of 2, 0 and 3 put studioRes.get(0) on answer 0 and studioRes.get(1) on
                    // answer 3. Nothing stops both picks from landing on the same wrong answer.
                    for (int i = 0; i < 2; ++i) {
                        int index = rand.nextInt(4);
                        if (index != indexCorrect) {
                            if (answerViews.get(index).getVisibility() == View.VISIBLE) {
                                answerViews.get(index).addStudio(studioRes.get(i));
                            } else {
                                --i;
                            }
                        } else {
                            --i;
                        }
                    }
                    studioUsed = true;
                }
            }
        }
    }

    /**
     * Sends a change of -1 for the shop item that matches the type; any other string sends
     * nothing.
     */
    private void postLifelineUsed(String type) {
        if (type.equals("studio")) {
            ((SkySportsApp) getActivity().getApplication()).updateOnServer(((SkySportsApp) getActivity().getApplication()).getStudioShopItem(), -1, false);
        } else if (type.equals("5050")) {
            ((SkySportsApp) getActivity().getApplication()).updateOnServer(((SkySportsApp) getActivity().getApplication()).getFiftyFiftyShopItem(), -1, false);
        } else if (type.equals("pundits")) {
            ((SkySportsApp) getActivity().getApplication()).updateOnServer(((SkySportsApp) getActivity().getApplication()).getPunditShopItem(), -1, false);
        }
    }

    /**
     * Adds the given pundit drawable to the view marked correct.
     */
    private void showPunditAnswer(int punditRes) {
        for (AnswerView ansView : answerViews) {
            if (ansView.isCorrect()) {
                ansView.addPundit(punditRes);
            }
        }
    }

    /**
     * Handles the five views registered in onViewCreated; either pundit choice adds a pundit
     * drawable to the correct answer and then closes the selector.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pundit_gary:
                showPunditAnswer(R.drawable.answer_ciricle_jamie_carragher);
                hidePundits();
                break;
            case R.id.pundit_jamie:
                showPunditAnswer(R.drawable.answer_ciricle_jamie_carragher);
                hidePundits();
                break;
            case R.id.power_fifty_fifty:
                performFiftyFifty();
                break;
            case R.id.power_studio:
                performStudio();
                break;
            case R.id.power_pundits:
                showPundits();
                break;
        }
    }


    /**
     * On failure a toast is shown and the round ends through onRoundFail, the same ending as a
     * finished round. On success isLoaded is set, which makes later onResume calls count a miss,
     * and the turn's first question is shown.
     */
    @Override
    protected void onGetTurn(WSTurn turn, boolean success) {
        if (!success) {
            getInterface().showToast("Connection Error");
            onRoundFail();
        } else {
            isLoaded = true;
            this.turn = turn;
            showQuestion(turn.getNextQuestion());
            getInterface().showTicker(false);
        }
    }

    /**
     * The timer is stopped and set to null, which the null checks in the scoring paths rely on;
     * then the played question ids are posted and the finish animation starts, which leads to the
     * summary screen.
     */
    @Override
    protected void onRoundOver() {

        if (circleTimer != null) {
            circleTimer.stop();
            circleTimer = null;
        }

        getInterface().playSound(19);

        closeExitDialog();
        postQuestionsPlayed(playedQuestions);
        animationAtFinish();
    }

    /**
     * After 250 ms on the main looper, and only while an activity is attached, it writes leftScore
     * and rightScore into the tournament's player match. It then builds the Summary from them and
     * the carried coins and XP, and replaces this fragment with the cup summary.
     */
    public void goToSummaryScreen() {
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        mainLooperHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().teamA_score = leftScore;
                    ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().teamB_score = rightScore;
                    Summary summary = new Summary();
                    summary.leftName = tournament.getPlayerMatch().teamA.team_name;
                    summary.rightName = tournament.getPlayerMatch().teamB.team_name;
                    summary.leftGoals = leftScore;
                    summary.rightGoals = rightScore;
                    summary.tournamentID = tournamentID;
                    summary.questionPackID = questionPackID;

                    summary.carryForwardCoin = coinsForward;
                    summary.carryForwardXP = xpForward;
                    summary.roundName = "penalties";
                    Bundle args = new Bundle();

                    args.putParcelable("summary", summary);
                    args.putBoolean("lifelineused", lifeLineUsed);

                    args.putBoolean("game", true);

                    getInterface().stopSound(17);
                    getInterface().popFragment();
                    getInterface().pushNextFragment(FragmentSummaryCup.class, args, false);
                }
            }
        }, 250);

    }

    /**
     * Slides the pitch, background and possession bar down by the same distance, then plays the
     * result animation and moves on to the summary.
     */
    public void animationAtFinish() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Drop distance is the display height minus the pitch height, the navigation bar and a 10
        // dp margin. With a 1920 px display, a 600 px pitch, a 120 px bar and 10 dp at density 3
        // (30 px), it is 1170 px.
        int pixels = (display.getHeight() - pitchViewHeight - getNavBarHeight()) - Utils.convertDp2Pixels(getActivity(), 10);
        pitchViewHolder.bringToFront();
        // Only the y end is absolute and every other value is a zero relative offset, so the views
        // move straight down and fillAfter keeps them there.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                pixels);
        trans.setDuration(1000);
        trans.setFillAfter(true);

        trans.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler mainLooperHandler = new Handler(Looper.getMainLooper());
                mainLooperHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return; // the round was quit
                        }
                        // Replaced in each branch below; the three score comparisons cover every
                        // case, so the drawable ends up as win, lose or draw.
                        AnimationDrawable finishAnim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.win_anim);
                        if (leftScore > rightScore) {
                            finishAnim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.win_anim);
                        } else if (leftScore < rightScore) {
                            finishAnim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.lose_anim);
                        } else if (leftScore == rightScore) {
                            finishAnim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.draw_anim);
                        }
                        finishAnim.setOneShot(true);
                        animatedFinish.setImageDrawable(finishAnim);

                        Handler goToSummary = new Handler(Looper.getMainLooper());
                        // The summary follows after 500 ms plus 40 ms per frame, so a 20-frame
                        // drawable waits 1300 ms.
                        goToSummary.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToSummaryScreen();
                            }
                        }, 500 + (finishAnim.getNumberOfFrames() * 40));

                        finishAnim.start();
                        animatedFinish.setVisibility(View.VISIBLE);

                        AnimationSet animationSet = new AnimationSet(true);

                        animationSet.setDuration(500);
                        animationSet.setInterpolator(new LinearInterpolator());
                        AlphaAnimation alphaAnimation =
                                new AlphaAnimation(0.0f, 1.0f);
                        animationSet.addAnimation(alphaAnimation);

                        // Scales from ten times size down to normal around the screen centre while
                        // fading in, over 500 ms.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(10.0f, 1f, 10.0f, 1f, display.getWidth() / 2, display.getHeight() / 2);

                        animationSet.addAnimation(scaleAnimation);

                        animatedFinish.startAnimation(animationSet);


                    }
                }, 250);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A second animation without the listener is shared by the background and possession bar,
        // so the end callback fires once, from the pitch's animation.
        TranslateAnimation otherTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                pixels);
        otherTrans.setDuration(1000);
        otherTrans.setFillAfter(true);
        pitchView.startAnimation(trans);
        backgroundBlueImage.startAnimation(otherTrans);
        possessionBar.startAnimation(otherTrans);

    }

    /**
     * A failed round ends the same way as a finished one; win, lose or draw is decided from the
     * scores in animationAtFinish.
     */
    protected void onRoundFail() {
        onRoundOver();
    }

    /**
     * Both getters return the full scores, match goals included, not the penalties-only tallies.
     */
    @Override
    protected int getLeftScore() {
        return leftScore;
    }

    @Override
    protected int getRightScore() {
        return rightScore;
    }


    /**
     * A timeout is scored as a miss with the same steps as questionIncorrect, except that no sound
     * plays and no answer is marked.
     */
    @Override
    public void onTimerFinished() {
        if (circleTimer != null) {
            circleTimer.stop();
            circleTimer.setDuration(6, 10);
        }

        for (AnswerView answerView : answerViews) {
            answerView.setClickable(false); // the kick is over
        }
        if (question.isImageSwapQuestion()) questionContainer.swapImage();
        if (questionNumber % 5 == 0) penContainer.resetDots();
        penContainer.playerMissed(questionNumber);
        pitchView.doPenaltiesMiss();
        nextQuestion();
    }

    /**
     * Once a turn has loaded, every resume scores the current kick as a miss through
     * questionIncorrect, so leaving the screen mid-question costs that kick.
     */
    @Override
    public void onResume() {
        super.onResume();
        getInterface().playSound(17);
        if (isLoaded) {
            questionIncorrect();
        }
    }

    /**
     * Stops the sound started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        getInterface().stopSound(17);
    }

}
