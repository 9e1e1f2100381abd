/*
 * Drives an abstract pre-match kick-off screen. onViewCreated inflates and binds the layout, then
 * asks the subclass for the match summary through getSummary. showSummary fills in both players'
 * names, avatars, jerseys, levels, XP bars and flags, and records the names and scores that
 * getGameInfo later bundles with each turn. It also installs handlers on the application and the
 * interface so that the coin and match ball counters refresh when messages arrive. When a turn
 * comes back through onGetTurn, it is passed to the subclass as either a tag turn or a trivia
 * turn.
 */
package com.cysalor.sssq.fragments.kickoff;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.JerseyView;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.customui.ScoreTextView;
import com.cysalor.sssq.customui.SquareRichImage;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.quiz.FragmentTurn;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.WSSummary;
import com.cysalor.sssq.models.WSTurn;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;
import com.squareup.picasso.Picasso;

public abstract class FragmentKickoff extends FragmentTurn implements View.OnClickListener {

    public TextView round;
    public FontTextView title;
    /**
     * "-1" marks a non-tournament match; any other value makes showSummary replace the right
     * avatar with a jersey avatar.
     */
    public String tournamentID = "-1";
    public ScoreTextView scoreTextView;
    private SquareRichImage fiftyfiftyView;
    private SquareRichImage punditsView;
    private SquareRichImage studioView;
    public LinearLayout buyLifeLinesLayout;
    public LinearLayout gameRewardLayout;
    public RelativeLayout levelLayout;
    public LinearLayout shareLayout;
    public LinearLayout skipToPenaltiesLayout;
    public LinearLayout replayMatchLayout;
    public LinearLayout changeQuestionPack;
    public RelativeLayout rightAvatarFrame;
    public RelativeLayout rightJerseyAvatarFrame;
    public JerseyView rightAvatarJersey;

    public AvatarImage leftAvatar;
    public AvatarImage rightAvatar;
    public ImageView leftFlag;
    public ImageView rightFlag;
    public ImageView trophy;
    FontTextView changeQuestionPackButton;
    FontTextView changeQuestionPackDesc;
    FontTextView changeQuestionPackText;
    public ImageView rightStarIcon;

    public JerseyView leftJersey;
    public JerseyView rightJersey;

    public SeekBar leftPercBar;
    public SeekBar rightPercBar;
    PillButton coins;
    PillButton matchballs;
    ImageView animatedMatchball;
    public FontTextView leftLevel;
    public FontTextView rightLevel;

    boolean playing;

    public FontTextView kickOff;

    /**
     * The names and scores are written only by showSummary and read by getGameInfo, so a turn
     * packaged before any summary carries null names and zero scores.
     */
    private String leftName;
    private String rightName;
    private int leftScore;
    private int rightScore;


    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kick_off, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        super.onViewCreated(view, savedInstanceState);

        scoreTextView = (ScoreTextView) view.findViewById(R.id.score);
        leftNameText = (TextView) view.findViewById(R.id.left_name);
        rightNameText = (TextView) view.findViewById(R.id.right_name);
        round = (TextView) view.findViewById(R.id.round);
        title = (FontTextView) view.findViewById(R.id.title);

        fiftyfiftyView = (SquareRichImage) view.findViewById(R.id.power_fifty_fifty);
        studioView = (SquareRichImage) view.findViewById(R.id.power_studio);
        punditsView = (SquareRichImage) view.findViewById(R.id.power_pundits);

        buyLifeLinesLayout = (LinearLayout) view.findViewById(R.id.buyLifeLinesLayout);
        levelLayout = (RelativeLayout) view.findViewById(R.id.level_view);

        shareLayout = (LinearLayout) view.findViewById(R.id.share_view);

        gameRewardLayout = (LinearLayout) view.findViewById(R.id.game_reward);
        skipToPenaltiesLayout = (LinearLayout) view.findViewById(R.id.straightToPensLayout);
        replayMatchLayout = (LinearLayout) view.findViewById(R.id.replayMatchLayout);
        changeQuestionPack = (LinearLayout) view.findViewById(R.id.change_question_pack);
        rightAvatarFrame = (RelativeLayout) view.findViewById(R.id.right_avatar_frame);
        rightJerseyAvatarFrame = (RelativeLayout) view.findViewById(R.id.jerseyAvatar);
        rightAvatarJersey = (JerseyView) view.findViewById(R.id.shirtAvatarJersey);

        leftAvatar = (AvatarImage) view.findViewById(R.id.leftPicture);
        rightAvatar = (AvatarImage) view.findViewById(R.id.rightPicture);
        leftFlag = (ImageView) view.findViewById(R.id.flagLeft);
        rightFlag = (ImageView) view.findViewById(R.id.flagRight);
        trophy = (ImageView) view.findViewById(R.id.trophy);
        changeQuestionPackButton = (FontTextView) view.findViewById(R.id.change_question_pack_button);
        changeQuestionPackText = (FontTextView) view.findViewById(R.id.question_pack_name);
        changeQuestionPackDesc = (FontTextView) view.findViewById(R.id.question_pack_desc);

        rightStarIcon = (ImageView) view.findViewById(R.id.star2);

        leftJersey = (JerseyView) view.findViewById(R.id.left_jersey_view);
        rightJersey = (JerseyView) view.findViewById(R.id.right_jersey_view);

        leftPercBar = (SeekBar) view.findViewById(R.id.perc_bar_1);
        // A transparent thumb hides the draggable knob, so these seek bars read as plain XP
        // progress bars.
        leftPercBar.setThumb(getResources().getDrawable(R.drawable.transparent));
        rightPercBar = (SeekBar) view.findViewById(R.id.perc_bar_2);
        rightPercBar.setThumb(getResources().getDrawable(R.drawable.transparent));

        coins = (PillButton) view.findViewById(R.id.coin_view);
        coins.setLeftIcon(R.drawable.coins_icon);

        matchballs = (PillButton) view.findViewById(R.id.match_ball_view);
        matchballs.setLeftIcon(R.drawable.matchballs_icon_pill);
        // This is the pill's own left icon, so matchBallAnimation moves the icon inside the
        // counter rather than a separate view.
        animatedMatchball = matchballs.leftIcon;

        kickOff = ((FontTextView) view.findViewById(R.id.kickOff));

        leftLevel = (FontTextView) view.findViewById(R.id.rankLeft);
        rightLevel = (FontTextView) view.findViewById(R.id.rankRight);

        glint = (GlintOverlay) view.findViewById(R.id.glint);
        // The glint needs the activity from init before animateGlint starts it.
        glint.init(getActivity());
        glint.animateGlint();

        // This fragment is the single listener for every listed id; the click handling itself is
        // left to subclasses, since this class does not implement onClick.
        ViewUtils.attachOnClickListeners(view, this, R.id.power_pundits, R.id.power_fifty_fifty, R.id.power_studio, R.id.kickOff, R.id.back, R.id.change_question_pack_button, R.id.coin_view, R.id.match_ball_view);

        // The subclass starts loading the summary, and updateUI fills the counters straight away
        // from application state without waiting for it.
        getSummary();
        updateUI();

        ((SkySportsApp) getActivity().getApplication()).updateUIHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The message can arrive after the fragment has detached, when getActivity is
                // null, so the update is skipped in that case.
                if(getActivity() != null) {
                    coins.setText(getInterface().addCommasToNumber((((SkySportsApp) getActivity().getApplication()).user.coins)));
                    matchballs.setText(((SkySportsApp) getActivity().getApplication()).matchball.amount + "");
                }
            }
        };

        // Messages carry a "timeleft" value in milliseconds. A non-zero value shows a countdown in
        // the pill; zero shows the "matchballs" count instead.
        getInterface().matchBallCountHandler = new Handler() {

            public void handleMessage(Message msg) {

                long timeleft = msg.getData().getLong("timeleft");

                if(timeleft != 0) {
                    // For example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds,
                    // displayed as "2:05" because seconds are zero-padded to two digits.
                    long mins = (timeleft / 1000) / 60;
                    long secs = (timeleft / 1000) % 60;
                    final String display = mins + ":" + String.format("%02d", secs);
                    // The text change is posted to the UI thread because the message itself may be
                    // handled on another thread's looper.
                    getInterface().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            matchballs.setText(display);
                        }
                    });
                } else {
                    final long ballsleft = msg.getData().getLong("matchballs");
                    getInterface().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            matchballs.setText(ballsleft + "");
                        }
                    });
                }
            }
        };

        // The lifelines tutorial is offered only when the player holds none of the three lifeline
        // types.
        if(((SkySportsApp) getActivity().getApplication()).user.lifelines_50 == 0
                && ((SkySportsApp) getActivity().getApplication()).user.lifelines_experts == 0
                && ((SkySportsApp) getActivity().getApplication()).user.lifelines_studio == 0)
            showTutorialLifelines();
    }


    protected abstract void getSummary();

    private void showTutorialLifelines () {
        // The amount comes from queryFuseboxx. Coins are granted only when
        // TutorialHelper.shouldShow allows this stage and the amount is non-null and non-empty. A
        // non-numeric amount makes Integer.parseInt throw NumberFormatException.
        String amount = ((SkySportsApp) getActivity().getApplication()).queryFuseboxx("TUT_02_PRE_MATCH_LIFELINES_AMOUNT");
        if (TutorialHelper.shouldShow(getActivity(), "TUT_02_PRE_MATCH_LIFELINES") && amount != null && !amount.isEmpty()) {
            ((SkySportsApp) getActivity().getApplication()).addCoins(Integer.parseInt(amount));
        }

        // The same queried amount is formatted into the tutorial message. "Club Shop" opens the
        // shop on its lifelines tab, while "No Thanks" has no listener and simply dismisses.
        TutorialBuilder builder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.a3)
                .setMessage(getString(R.string.TUT_02_PRE_MATCH_LIFELINES,
                        ((SkySportsApp) getActivity().getApplication()).queryFuseboxx("TUT_02_PRE_MATCH_LIFELINES_AMOUNT")))
                .setButtonOne("Club Shop", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle b = new Bundle();
                        b.putString("shoptype", "lifelines");
                        getInterface().pushNextFragment(FragmentShop.class, b, true);
                    }
                })
                .setButtonTwo("No Thanks", null);

        TutorialHelper.showTutorial(getActivity(),
                builder,
                TutorialHelper.Stage.TUT_02_PRE_MATCH_LIFELINES, true);
    }

    protected abstract void onTriviaTurn(WSTurn t, Bundle b);
    protected abstract void onTagTurn(WSTurn t, Bundle b);

    /**
     * Refreshes both counters from the application's user and match ball state. Coins are passed
     * through addCommasToNumber.
     */
    public void updateUI() {
        coins.setText(getInterface().addCommasToNumber((((SkySportsApp) getActivity().getApplication()).user.coins)));
        matchballs.setText(((SkySportsApp) getActivity().getApplication()).matchball.amount + "");
    }

    private TextView leftNameText;
    public TextView rightNameText;

    /**
     * Expects views to be bound by onViewCreated and an attached activity, since every lookup goes
     * through the application.
     */
    protected final void showSummary(WSSummary summary) {
        leftName = summary.p1Name;
        rightName = summary.p2Name;
        leftNameText.setText(summary.p1Name);
        rightNameText.setText(summary.p2Name);

        leftAvatar.initWithUrl(summary.p1avatar);
        rightAvatar.initWithUrl(summary.p2avatar);
        // INVISIBLE rather than GONE keeps the jersey's space, so the layout does not shift when a
        // player has no team.
        if (summary.p1team != null) {
            leftJersey.setVisibility(View.VISIBLE);
            leftJersey.setJersey((((SkySportsApp) getActivity().getApplication()).getTeamByID(summary.p1team)));
        } else {
            leftJersey.setVisibility(View.INVISIBLE);
        }
        if (summary.p2team != null) {
            rightJersey.setVisibility(View.VISIBLE);
            rightJersey.setJersey((((SkySportsApp) getActivity().getApplication()).getTeamByID(summary.p2team)));
        } else {
            rightJersey.setVisibility(View.INVISIBLE);
        }

        // With a hidden score the fields keep their previous values, which are zero on the first
        // summary, and getGameInfo passes those along.
        if (!summary.hiddenScore) {
            leftScore = summary.getP1Goals();
            rightScore = summary.getP2Goals();

        }

        leftLevel.setText(((SkySportsApp) getActivity().getApplication()).getLevelFromXP(summary.p1xp).xp_level + "");
        rightLevel.setText(((SkySportsApp) getActivity().getApplication()).getLevelFromXP(summary.p2xp).xp_level + "");

        // The bar's maximum is the cumulative XP of the next level and its progress is the raw XP.
        // For example, 1500 XP with a next-level total of 2000 fills 75%. Both longs are truncated
        // to int.
        leftPercBar.setMax((int) ((SkySportsApp) getActivity().getApplication()).getNextLevelFromXP(summary.p1xp).xp_cumulative);
        rightPercBar.setMax((int) ((SkySportsApp) getActivity().getApplication()).getNextLevelFromXP(summary.p2xp).xp_cumulative);

        leftPercBar.setProgress((int) summary.p1xp);
        rightPercBar.setProgress((int) summary.p2xp);

        // Flags are loaded only when both players have one; otherwise the flags keep their layout
        // visibility. A failed load falls back to the transparent drawable.
        if(summary.p1flag != null && summary.p2flag != null) {
            leftFlag.setVisibility(View.VISIBLE);
            rightFlag.setVisibility(View.VISIBLE);

            Picasso.with(getActivity())
                    .load(((SkySportsApp) getActivity().getApplication()).getNationalityByID(summary.p1flag).nation_flag).error(R.drawable.transparent).into(leftFlag);

            Picasso.with(getActivity())
                    .load(((SkySportsApp) getActivity().getApplication()).getNationalityByID(summary.p2flag).nation_flag).error(R.drawable.transparent).into(rightFlag);
        }

        // In tournament mode the right player is shown by team jersey instead of a photo, using
        // p2team.
        if (!tournamentID.equals("-1")) {
            rightAvatarFrame.setVisibility(View.GONE);
            rightJerseyAvatarFrame.setVisibility(View.VISIBLE);

            rightAvatarJersey.setJersey(((SkySportsApp) getActivity().getApplication()).getTeamByID(summary.p2team));
        }

        // Lifeline prices are refreshed each time a summary arrives.
        setupLifelineButtons();
    }
    /**
     * Each price comes from queryFuseboxx under the shop id of a three-pack. A null result leaves
     * the label empty. Otherwise the number is made positive with Math.abs before formatting, so a
     * stored "-1500" is shown from 1500.
     */
    public void setupLifelineButtons() {

        fiftyfiftyView.setTopTextSize(24);
        studioView.setTopTextSize(24);
        punditsView.setTopTextSize(24);

        String fiftyPrice = "";
        if (((SkySportsApp) getActivity().getApplication()).queryFuseboxx("shop_id.50_50_3") != null)
            fiftyPrice = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp) getActivity().getApplication()).queryFuseboxx("shop_id.50_50_3"))));
        String studioPrice = "";
        if (((SkySportsApp) getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_studio_3") != null)
            studioPrice = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp) getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_studio_3"))));
        String expertsPrice = "";
        if (((SkySportsApp) getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_pundit_3") != null)
            expertsPrice = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp) getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_pundit_3"))));
        fiftyfiftyView.setBottomText(fiftyPrice);
        studioView.setBottomText(studioPrice);
        punditsView.setBottomText(expertsPrice);

        fiftyfiftyView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
        studioView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
        punditsView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
    }

    /**
     * Builds a snapshot of the last summary's names and scores. onGetTurn attaches it to every
     * turn Bundle under "gameInfo".
     */
    protected GameInfo getGameInfo() {
        GameInfo info = new GameInfo();

        info.leftName = leftName;
        info.rightName = rightName;
        info.leftScore = leftScore;
        info.rightScore = rightScore;
        return info;
    }

    /**
     * On failure a toast is shown and no subclass method is called. On success the turn and
     * GameInfo go into one Bundle under "turn" and "gameInfo".
     */
    @Override
    protected final void onGetTurn(WSTurn turn, boolean success) {
        if (!success) {
            getInterface().showToast("Network Error");
            return;
        }

        String tag = turn.actionName;
        GameInfo info = getGameInfo();
        Bundle b = new Bundle();
        b.putParcelable("gameInfo", info);
        b.putParcelable("turn", turn);

        // Calling equals on the constants is null-safe, so a null actionName, like any other
        // unmatched name, goes to onTriviaTurn.
        if (WSTurn.P1_TAG.equals(tag) || WSTurn.P2_TAG.equals(tag))
            onTagTurn(turn, b);
        else
            onTriviaTurn(turn, b);
    }

    GlintOverlay glint;

    /**
     * The confirmation dialog cannot be cancelled by back or an outside tap. Only "Yes" purchases,
     * by mapping "studio", "5050" or "pundits" to the matching three-pack shop item. Any other
     * type string does nothing.
     */
    public void postLifelineAdd(final String type) {
        final SkySportsDialog dialog = new SkySportsDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Are you sure you wish to purchase?");
        dialog.setTitle("Confirm");
        dialog.setPositiveButton("Yes", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type.equals("studio")) {
                    makeLifeLinePurchase(((SkySportsApp) getActivity().getApplication()).getShopItemByID("shop_id.ask_the_studio_3"));

                } else if (type.equals("5050")) {
                    makeLifeLinePurchase(((SkySportsApp) getActivity().getApplication()).getShopItemByID("shop_id.50_50_3"));

                } else if (type.equals("pundits")) {
                    makeLifeLinePurchase(((SkySportsApp) getActivity().getApplication()).getShopItemByID("shop_id.ask_the_pundit_3"));

                }
            }
        }, true);
        dialog.setNegativeButton("Cancel", null, true);
        dialog.show();

    }

    /**
     * Runs a two-stage bounce on the match ball icon, then sends message 1 to h. The whole
     * sequence takes about 1.5 seconds.
     */
    public void matchBallAnimation(final Handler h) {
        // The first stage rises 2.5 times the icon's own height over 500 ms, slowing toward the
        // top. fillAfter keeps the icon there until the next stage starts.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.5f);
        trans.setDuration(500);
        trans.setFillAfter(true);
        trans.setInterpolator(new DecelerateInterpolator());

        trans.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The fall starts at -2.5, exactly where the rise ended, so there is no visible
                // jump. It drops back to 0 with a bounce over 1000 ms.
                TranslateAnimation trans2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                trans2.setInterpolator(new BounceInterpolator());
                trans2.setDuration(1000);
                trans2.setFillAfter(true);

                trans2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        // h hears only after the fall finishes, so the caller can wait for the
                        // whole animation before acting.
                        h.sendEmptyMessage(1);

                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animatedMatchball.startAnimation(trans2);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        animatedMatchball.startAnimation(trans);
    }
}
