/*
 * Shows the level-up dialog. Once the view exists it fills in the avatar, the name and the
 * previous level from the application's user, sets the progress bar partly full, and starts a
 * chain of three animations on the bar: grow, fill while held enlarged, then shrink back while a
 * star animation plays and the level number goes up by one. The ticker's breaking news is set at
 * the start and again at the end, and the close, Facebook and native share buttons are handled in
 * onClick.
 */
package com.cysalor.sssq.fragments.dialogs;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.helpers.ProgressBarAnimation;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.XPLevel;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentDialogLevelUp extends FragmentDialog implements View.OnClickListener {

    AvatarImage avatar;
    FontTextView name;
    FontTextView level;
    SeekBar seekbar;
    ImageView star;
    /**
     * Level before the new one; every displayed and announced new level is xp_level + 1.
     */
    XPLevel xpLevel;

    boolean returned = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_level_up, container, false);
    }

    /**
     * On ViewCreate, sets up the details for the user display
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the application has not finished initialising, every fragment is popped and none of
        // the views below are set up.
        if (!((SkySportsApp)getActivity().getApplication()).initialised)
            getInterface().popAll();
        else
        {
            getInterface().showTicker(true);
            GAReportAnalytics("Level Up");
            //Finding our views
            avatar = (AvatarImage) view.findViewById(R.id.fd_avatar_image);
            name = (FontTextView) view.findViewById(R.id.player_name);
            level = (FontTextView) view.findViewById(R.id.level_num);
            star = (ImageView) view.findViewById(R.id.profile_star);
            seekbar = (SeekBar) view.findViewById(R.id.perc_bar_level_up);
            //Downloading the user avatar image and setting
            seekbar.setThumb(getResources().getDrawable(R.drawable.transparent));
            avatar.initWithUrl(((SkySportsApp) getActivity().getApplication()).user.avatar);
            name.setText(((SkySportsApp) getActivity().getApplication()).user.firstname + " " + ((SkySportsApp) getActivity().getApplication()).user.lastname);
            //Finding the current XP Level
            xpLevel = ((SkySportsApp) getActivity().getApplication()).getPreviousLevelFromXP(((SkySportsApp) getActivity().getApplication()).user.xp);
            level.setText("" + xpLevel.xp_level);
            seekbar.setMax(100);
            // Start value between 80 and 93 inclusive: Math.random() is below 1, so the cast gives
            // 0 to 13; e.g. 0.5 gives 80 + 7 = 87.
            int random = 80 + (int) (Math.random() * 14);
            seekbar.setProgress(random);
            //setting up the animations
            startAnimations(random);
            // Announces the new level on the ticker straight away; it is announced again when the
            // animation chain ends.
            setTickerText();
            ViewUtils.attachOnClickListeners(view, this, R.id.close, R.id.share_facebook, R.id.share_native);
            returned = true;
        }
    }

    /**
     * Animations for levelling up
     * @param random
     */
    public void startAnimations(final int random)
    {
        //Setting up all the animations
        getInterface().playSound(1);
        // First stage: after a 500 ms delay the bar grows to 1.2 times its width and 2.5 times its
        // height over 500 ms, shifting up and left by a tenth of its size; fillAfter keeps that
        // pose when the set ends.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1, 1.2f, 1, 2.5f);
        scale.setStartOffset(500);
        scale.setDuration(500);
        scale.setFillAfter(true);
        scale.setFillEnabled(true);
        // The later setInterpolator call on this set replaces this one, so the stage decelerates
        // with factor 2.
        set.setInterpolator(new DecelerateInterpolator(300));

        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -0.1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.1f);
        trans.setStartOffset(500);
        trans.setDuration(500);
        trans.setFillAfter(true);
        trans.setFillEnabled(true);
        set.addAnimation(scale);
        set.addAnimation(trans);
        set.setInterpolator(new DecelerateInterpolator(2));
        // Third stage, built here and started from the second stage's listener: reverses the grow
        // and shift over 400 ms back to normal size and position.
        final ScaleAnimation shrink = new ScaleAnimation(1.2f, 1, 2.5f, 1);
        shrink.setDuration(400);
        shrink.setFillAfter(true);
        shrink.setFillEnabled(true);
        final TranslateAnimation transBack = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0);
        transBack.setDuration(400);
        transBack.setFillAfter(true);
        transBack.setFillEnabled(true);

        final AnimationSet set2 = new AnimationSet(true);
        set2.addAnimation(transBack);
        set2.addAnimation(shrink);
        set2.setInterpolator(new DecelerateInterpolator(2));

        //Layering the animations into a set
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Second stage, 400 ms: scale and translate have equal start and end values,
                // holding the enlarged, shifted pose, because starting a new animation on the bar
                // replaces the first stage and would otherwise snap it back. The progress
                // animation is built with the bar, the random start value and 100.
                AnimationSet set3 = new AnimationSet(true);
                ProgressBarAnimation progressBarAnimation;
                progressBarAnimation = new ProgressBarAnimation(seekbar, random, 100);
                ScaleAnimation scale = new ScaleAnimation(1.2f,1.2f,2.5f,2.5f);
                TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF,
                        -0.1f, Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, -0.1f);
                getInterface().playSound(10);
                set3.addAnimation(progressBarAnimation);
                set3.addAnimation(scale);
                set3.addAnimation(trans);
                set3.setDuration(400);
                set3.setInterpolator(new DecelerateInterpolator(2));
                set3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fragment may have been closed during the animations; without an
                        // attached activity the resource lookup and setTickerText would fail, so
                        // the final stage is skipped.
                        if (getActivity()!=null)
                        {
                            seekbar.startAnimation(set2);
                            // setOneShot(true) makes the star animation play once and stop on its
                            // last frame instead of looping.
                            AnimationDrawable d = (AnimationDrawable)getActivity().getResources().getDrawable(R.drawable.star_anim);
                            d.setOneShot(true);
                            getInterface().playSound(12);
                            setTickerText();
                            star.setImageDrawable(d);
                            d.start();
                            // Shows the new level, one above the previous level read in
                            // onViewCreated.
                            level.setText("" + (xpLevel.xp_level + 1L));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                seekbar.startAnimation(set3);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the first stage begins the chain; each later stage is started from the previous
        // stage's end listener.
        seekbar.startAnimation(set);

    }

    @Override
    public void startAnimation()
    {

    }

    @Override
    public void onAnimationEnd() {

    }

    /**
     * Builds the announcement from the user's team, name and the new level (xp_level + 1); guest
     * accounts are announced as the team's Guest rather than by name. Called at setup and again
     * when the star animation starts.
     */
    public void setTickerText()
    {
        //Setting Ticker text
        Team team = ((SkySportsApp)getActivity().getApplication()).getTeamByID(((SkySportsApp)getActivity().getApplication()).user.team_id);
        String firstName = ((SkySportsApp)getActivity().getApplication()).user.firstname;
        String lastName = ((SkySportsApp)getActivity().getApplication()).user.lastname;
        long xpNum = xpLevel.xp_level + 1L;
        if (UserSettings.getUserType(getActivity()).equals("guest"))
        {
            getInterface().ticker.setBreakingNews(team.team_name +"'s Guest has just reached LEVEL " + xpNum);
            getInterface().ticker.setBreakingNews(team.team_name +"'s Guest has just reached LEVEL " + xpNum);
        }
        else
        {
            getInterface().ticker.setBreakingNews(team.team_name +"'s " + firstName + " " + lastName + " has just reached LEVEL " + xpNum);
            getInterface().ticker.setBreakingNews(team.team_name +"'s " + firstName + " " + lastName + " has just reached LEVEL " + xpNum);
        }
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            //Close pressed
            case R.id.close:
                closeFragment(this);
                break;
            //Share with facebook
            case R.id.share_facebook:
                // Shares text built from the level returned by getLevelFromXP for the user's XP,
                // along with an image link, then logs the share event.
                getInterface().publishFeedDialog("THIS JUST IN! " +
                        ((SkySportsApp)getActivity().getApplication()).user.firstname
                        + " " + ((SkySportsApp)getActivity().getApplication()).user.lastname
                        + " has reached Level "
                        + ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp).xp_level
                        +"!",
                        "https://assets.example/sharing/level-up.jpg");
                getInterface().postAnalytics("levelup_share_fb");
                break;
            //Share natively
            case R.id.share_native:
                // Uses the same getLevelFromXP lookup as the Facebook share.
                getInterface().genericShare("I've just reached Level " +
                        ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp).xp_level
                        +" in the Sky Sports Soccer Quiz!");
                getInterface().postAnalytics("levelup_share_native");
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back press closes the dialog the same way as the close button.
        closeFragment(this);
        return false;
    }
}
