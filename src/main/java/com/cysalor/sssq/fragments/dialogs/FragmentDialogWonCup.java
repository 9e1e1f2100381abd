/*
 * Shows the celebration dialog after a cup win, built from the cup, previous cup, opponent team
 * name and score passed in its arguments. onViewCreated either pops everything when the
 * application is not initialised, or logs analytics, binds the views, fills the news ticker and
 * starts the trophy video with a one-shot confetti animation. The trophy tier comes from
 * substrings of previousCup.cup_trophy_image, tested as bronze, then silver, then gold, with
 * bronze as the fallback. onPause pauses the video and sets hasLeft, so any later onResume covers
 * the view with a static trophy image of the same tier. Clicks close the dialog or share the win.
 */
package com.cysalor.sssq.fragments.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentDialogWonCup extends FragmentDialog implements View.OnClickListener {

    ImageView confetti;
    Bitmap bmFrame;
    Cup cup, previousCup;
    VideoView videoView;


    FontTextView cupName, cupText;

    String opponentTeam, score;
    ImageView imageBackground;
    /**
     * Set on the first pause and never cleared, so every resume after that shows the still image
     * instead of relying on the paused video.
     */
    boolean hasLeft = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here, so every later method assumes cup and previousCup are
        // present.
        cup = (Cup) getArguments().getSerializable("cup");
        previousCup = (Cup) getArguments().getSerializable("previouscup");
        opponentTeam = getArguments().getString("team");
        score = getArguments().getString("score");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_cup_won, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasLeft) {
            // Same tier order as animateCup: a string holding both "bronze" and "gold" picks
            // bronze, and a string holding none of the three falls back to bronze.
            if (previousCup.cup_trophy_image.contains("bronze")) {
                imageBackground.setImageResource(R.drawable.trophy_win_bronze);
            } else if (previousCup.cup_trophy_image.contains("silver")) {
                imageBackground.setImageResource(R.drawable.trophy_win_sliver);
            } else if (previousCup.cup_trophy_image.contains("gold")) {
                imageBackground.setImageResource(R.drawable.trophy_win_gold);
            } else {
                imageBackground.setImageResource(R.drawable.trophy_win_bronze);
            }
            imageBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded before pausing so the next onResume knows the video may no longer be showing
        // its frame.
        hasLeft = true;

        if (videoView != null)
            videoView.pause();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The whole setup, including the view lookups, runs only in the else branch, so the view
        // fields stay null when the application is not initialised.
        if (!((SkySportsApp) getActivity().getApplication()).initialised)
            getInterface().popAll();
        else {

            GAReportAnalytics("Trophy Won");
            getInterface().postAnalytics("trophies_won");


            videoView = (VideoView) view.findViewById(R.id.fd_video);
            cupName = (FontTextView) view.findViewById(R.id.cup_name);
            cupText = (FontTextView) view.findViewById(R.id.cup_text);
            confetti = (ImageView) view.findViewById(R.id.confetti);
            imageBackground = (ImageView) view.findViewById(R.id.imageBackground);

            getInterface().showTicker(true);
            setTickerText();

            // The heading takes previousCup's name, while the congratulation line below appends
            // cup's name and a full stop.
            cupName.setText(previousCup.cup_name);
            cupText.setText(getString(R.string.TROPHY_WIN_SCREEN_LBL_CONTRATULATIONS) + " " + cup.cup_name + ".");

            animateCup();

            // Registers this fragment as the click handler for the close, Facebook share and
            // native share buttons, which onClick tells apart by id.
            ViewUtils.attachOnClickListeners(view, this, R.id.close, R.id.share_facebook, R.id.share_native);
        }


    }

    /**
     * Builds the ticker line from the user's team looked up by team_id, the score string and the
     * opponent name, for example "Guest wins the Cup! Lions 2-1 Tigers", with the first and last
     * names in place of "Guest" when the stored user type is not "guest".
     */
    public void setTickerText() {
        Team team = ((SkySportsApp) getActivity().getApplication()).getTeamByID(((SkySportsApp) getActivity().getApplication()).user.team_id);
        String firstName = ((SkySportsApp) getActivity().getApplication()).user.firstname;
        String lastName = ((SkySportsApp) getActivity().getApplication()).user.lastname;

        getInterface().showTicker(true);
        if (UserSettings.getUserType(getActivity()).equals("guest")) {
            getInterface().ticker.setBreakingNews("Guest wins the " + previousCup.cup_name + "! " + team.team_name + " " + score + " " + opponentTeam);
            getInterface().ticker.setBreakingNews("Guest wins the " + previousCup.cup_name + "! " + team.team_name + " " + score + " " + opponentTeam);
        } else {
            getInterface().ticker.setBreakingNews(firstName + " " + lastName + " wins the " + previousCup.cup_name + "! " + team.team_name + " " + score + " " + opponentTeam);
            getInterface().ticker.setBreakingNews(firstName + " " + lastName + " wins the " + previousCup.cup_name + "! " + team.team_name + " " + score + " " + opponentTeam);
        }
    }

    public void animateCup() {
        Uri uri;
        // A cup_trophy_image such as "trophy_gold" skips the bronze and silver checks and plays
        // the cup_gold raw video through an android.resource URI built from the package name.
        if (previousCup.cup_trophy_image.contains("bronze")) {
            String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.cup;
            uri = Uri.parse(uriPath);
        } else if (previousCup.cup_trophy_image.contains("silver")) {
            String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.cup_silver;
            uri = Uri.parse(uriPath);
        } else if (previousCup.cup_trophy_image.contains("gold")) {
            String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.cup_gold;
            uri = Uri.parse(uriPath);
        } else {
            String uriPath = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.cup;
            uri = Uri.parse(uriPath);
        }

        AnimationDrawable confettiDrawable = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.confetti_anim);
        // One-shot makes the confetti frames play through once and then stop rather than loop.
        confettiDrawable.setOneShot(true);
        confetti.setImageDrawable(confettiDrawable);
        confettiDrawable.start();
        videoView.setVideoPath(uri.toString());
        // The sound is started just before the video so both begin together.
        getInterface().playSound(26);
        videoView.start();

        // After one second the ticker text is set again; the getActivity() check skips this when
        // the fragment has been detached by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    setTickerText();
                }
            }
        }, 1000);

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void onAnimationEnd() {

    }

    /**
     * Closes the dialog itself and returns false to the caller.
     */
    @Override
    public boolean onBackPressed() {
        closeFragment(this);
        return false;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.close:

                closeFragment(FragmentDialogWonCup.this);

                break;

            case R.id.share_facebook:

                String playerName = ((SkySportsApp) getActivity().getApplication()).user.username;

                getInterface().postAnalytics("trophy_share_fb");

                // The shared picture follows the same tier order as the video, with the bronze
                // picture as the fallback, and the message is filled from the share_won_cup string
                // with the username and previousCup's name.
                if (previousCup.cup_trophy_image.contains("bronze")) {
                    getInterface().publishFeedDialog(getString(R.string.share_won_cup, playerName, previousCup.cup_name), "https://assets.example/live/sharing/FB+-+Bronze+Cup.jpg");
                } else if (previousCup.cup_trophy_image.contains("silver")) {
                    getInterface().publishFeedDialog(getString(R.string.share_won_cup, playerName, previousCup.cup_name), "https://assets.example/live/sharing/FB+-+Silver+Cup.jpg");
                } else if (previousCup.cup_trophy_image.contains("gold")) {
                    getInterface().publishFeedDialog(getString(R.string.share_won_cup, playerName, previousCup.cup_name), "https://assets.example/live/sharing/FB+-+Gold+Cup.jpg");
                } else {
                    getInterface().publishFeedDialog(getString(R.string.share_won_cup, playerName, previousCup.cup_name), "https://assets.example/live/sharing/FB+-+Bronze+Cup.jpg");
                }


                break;

            case R.id.share_native:

                String textToShare = ((SkySportsApp) getActivity().getApplication()).user.username;

                // The native share text is filled only with previousCup's name through
                // share_won_cup_generic, and the analytics event is posted after the share is
                // started.
                getInterface().genericShare(getString(R.string.share_won_cup_generic, previousCup.cup_name));

                getInterface().postAnalytics("trophy_share_native");
                break;

        }

    }
}
