/*
 * Shows the current poll question and its four choices, along with the user's coin and match ball
 * counts. The poll is taken from the application's cached copy or, if there is none, fetched. A
 * Handler placed on the interface keeps the match ball pill showing either a countdown or the
 * current count. Tapping a choice marks it, makes the other three unclickable and posts the vote.
 * A successful response runs the XP and coin triggers, stores the choice locally and replaces this
 * screen with FragmentPollResults. The poll field stays null until updateUI runs, and onClick
 * refuses answer taps until then.
 */
package com.cysalor.sssq.fragments.poll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apptentive.android.sdk.Apptentive;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.AnswerView;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.customui.PollContainer;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Poll;
import com.cysalor.sssq.models.WSPoll;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestGetPolls;
import com.cysalor.sssq.webservice.RequestPostPollsResult;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentPoll extends FragmentMain implements View.OnClickListener
{
    /**
     * This is set only by updateUI. onClick reads poll_id from it, so it must be non-null before
     * any answer is handled.
     */
    Poll poll;

    PollContainer poll_container;

    AnswerView answer_1, answer_2, answer_3, answer_4;

    PillButton coinView, matchballView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getInterface().showTicker(true);

        return inflater.inflate(R.layout.fragment_poll, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GAReportAnalytics("Poll - Question");


        // On the early return the match ball handler and the tutorial below are never installed.
        if(!((SkySportsApp)getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
            return;
        }
        
        getInterface().showTicker(true);

        getInterface().postAnalytics("poll_viewed");

        poll_container = (PollContainer) view.findViewById(R.id.poll_container);

        answer_1 = (AnswerView) view.findViewById(R.id.poll_answer1);
        answer_2 = (AnswerView) view.findViewById(R.id.poll_answer2);
        answer_3 = (AnswerView) view.findViewById(R.id.poll_answer3);
        answer_4 = (AnswerView) view.findViewById(R.id.poll_answer4);

        ViewUtils.attachOnClickListeners(view, this, R.id.poll_answer1, R.id.poll_answer2, R.id.poll_answer3, R.id.poll_answer4, R.id.back);

        // Coins and match balls
        coinView = (PillButton) view.findViewById(R.id.coin_view);
        coinView.setLeftIcon(R.drawable.coins_icon);
        matchballView = (PillButton) view.findViewById(R.id.match_ball_view);
        matchballView.setLeftIcon(R.drawable.matchballs_icon_pill);

        // Coins are formatted through addCommasToNumber. The match ball count appears as a plain
        // number until the handler below replaces it.
        coinView.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
        matchballView.setText(((SkySportsApp)getActivity().getApplication()).matchball.amount + "");

        // A poll cached on the application is drawn directly without a network request; only when
        // none is cached is it fetched.
        if (((SkySportsApp)getActivity().getApplication()).poll != null)
            updateUI(((SkySportsApp)getActivity().getApplication()).poll);
        else
            getPoll();
        
        // Assigning the interface's shared field replaces any handler a previous screen installed.
        // Messages carrying the match ball data then update this fragment's pill.
        getInterface().matchBallCountHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {

                // timeleft is in milliseconds. Bundle.getLong returns 0 when the key is absent,
                // which also selects the count branch. A nonzero value becomes m:ss: 125000 gives
                // 125 s, so 2 minutes and 5 seconds, and %02d pads the seconds to "2:05".
                long timeleft = msg.getData().getLong("timeleft");
                if (timeleft != 0)
                {
                    final long minutes = timeleft / 1000 / 60;
                    final long seconds = timeleft / 1000 % 60;
                    final String result = minutes + ":" + String.format("%02d",seconds);

                    // Each text change is posted through runOnUiThread rather than set directly
                    // inside handleMessage.
                    getInterface().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            matchballView.setText(result);
                        }
                    });
                }
                else
                {
                    final long matchballs = msg.getData().getLong("matchballs");
                    getInterface().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            matchballView.setText(matchballs + "");
                        }
                    });
                }
            }
        };

        showTutorial();



        getInterface().showTicker(true);
    }


    private void showTutorial()
    {
        // The tutorial has one continue button with no listener. TutorialHelper is given the stage
        // constant and true.
        TutorialBuilder builder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.b2)
                .setMessage(getString(R.string.TUT_01_POLL_INTRO))
                .setButtonOne(R.string.BTN_CONTINUE, null);

        TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_POLL_INTRO, true);
    }

    public void getPoll()
    {
        // On error, progress is hidden and a connection toast is shown. On success the poll goes
        // to updateUI, which hides progress itself at its end.
        RequestGetPolls requestPoll = new RequestGetPolls(new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() != null)
                {
                    getInterface().showProgress(false);
                    getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                }
            }
        }, new Response.Listener<WSPoll>()
        {
            @Override
            public void onResponse(WSPoll response)
            {
                if (getActivity() != null)
                    updateUI(response.poll);
            }
        }, UserSettings.getDeviceID(getActivity()));

        getInterface().showProgress(true);

        getQueue().add(requestPoll);
    }

    public void updateUI(Poll poll)
    {
        // The poll is kept so that onClick and postResultPoll can read poll_id.
        this.poll = poll;

        poll_container.setText(poll.question);

        answer_1.setText(poll.choice_1);
        answer_2.setText(poll.choice_2);
        answer_3.setText(poll.choice_3);
        answer_4.setText(poll.choice_4);

        // Image url
        if (poll.poll_image != null && !poll.poll_image.isEmpty())
        {
            poll_container.setImageFullUrl(poll.poll_image);
            poll_container.showImage(true);
        }

        getInterface().showProgress(false);
    }

    @Override
    public void onClick(View view)
    {
        // Until a poll has loaded, only the back button responds. This avoids dereferencing a null
        // poll for poll_id.
        if (poll == null && view.getId() != R.id.back)
            return;
        switch (view.getId())
        {
            case R.id.back:
                getInterface().onBackPressed();
                break;

            // Each answer case follows the same steps: sound, analytics event, Apptentive
            // "Poll_Answer" event, mark the tapped choice, make the other three unclickable, then
            // post result_N with the poll id.
            case R.id.poll_answer1:
                getInterface().playSound(16);
                getInterface().postAnalytics("poll_completed");
                Apptentive.engage(getActivity(), "Poll_Answer");

                answer_1.markCorrect();

                answer_2.setClickable(false);
                answer_3.setClickable(false);
                answer_4.setClickable(false);

                postResultPoll("result_1", poll.poll_id);
                break;

            case R.id.poll_answer2:
                getInterface().playSound(16);
                getInterface().postAnalytics("poll_completed");
                Apptentive.engage(getActivity(), "Poll_Answer");

                answer_2.markCorrect();

                answer_1.setClickable(false);
                answer_3.setClickable(false);
                answer_4.setClickable(false);

                postResultPoll("result_2", poll.poll_id);
                break;

            case R.id.poll_answer3:
                getInterface().playSound(16);
                getInterface().postAnalytics("poll_completed");
                Apptentive.engage(getActivity(), "Poll_Answer");

                answer_3.markCorrect();

                answer_2.setClickable(false);
                answer_1.setClickable(false);
                answer_4.setClickable(false);

                postResultPoll("result_3", poll.poll_id);
                break;

            case R.id.poll_answer4:
                getInterface().playSound(16);
                getInterface().postAnalytics("poll_completed");
                Apptentive.engage(getActivity(), "Poll_Answer");

                answer_4.markCorrect();

                answer_2.setClickable(false);
                answer_3.setClickable(false);
                answer_1.setClickable(false);

                postResultPoll("result_4", poll.poll_id);
                break;
        }
    }

    public void postResultPoll(final String result_id, final String poll_id)
    {
        // result_id is one of "result_1" to "result_4". It is sent with the device id and poll id.
        // On error only the progress indicator is hidden; the choices stay as the click left them.
        RequestPostPollsResult requestPostPoll = new RequestPostPollsResult(new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() != null)
                {
                    getInterface().showProgress(false);
                }
            }
        }, new Response.Listener<WSPoll>()
        {
            @Override
            public void onResponse(WSPoll response)
            {
                if (getActivity() != null)
                {

                    // XP and coin triggers run only once the server has answered the vote, not
                    // when the answer is tapped.
                    TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.answer_poll", false);
                    TriggerHelper.doCoinTrigger(getInterface(), "coin_trigger_id.answer_poll", false);

                    // Store the users choice
                    if (result_id.equals("result_1"))
                    {
                        answer_1.markCorrect();

                        UserSettings.setPollVoted(getActivity(), 1, poll_id, ((SkySportsApp)getActivity().getApplication()).user.player_id);
                    }
                    else if (result_id.equals("result_2"))
                    {
                        answer_2.markCorrect();

                        UserSettings.setPollVoted(getActivity(), 2, poll_id, ((SkySportsApp)getActivity().getApplication()).user.player_id);
                    }
                    else if (result_id.equals("result_3"))
                    {
                        answer_3.markCorrect();

                        UserSettings.setPollVoted(getActivity(), 3, poll_id, ((SkySportsApp)getActivity().getApplication()).user.player_id);
                    }
                    else if (result_id.equals("result_4"))
                    {
                        answer_4.markCorrect();

                        UserSettings.setPollVoted(getActivity(), 4, poll_id, ((SkySportsApp)getActivity().getApplication()).user.player_id);
                    }

                    getInterface().showProgress(false);

                    Bundle b = new Bundle();
                    b.putParcelable("poll", response.poll);
                    
                    
                    // This screen is popped before the results are pushed. The poll returned by
                    // the server travels under "poll", which FragmentPollResults reads in
                    // onCreateView.
                    getInterface().popFragment();
                    getInterface().pushNextFragment(FragmentPollResults.class, b, true);
                    
                }
               
            }
        }, UserSettings.getDeviceID(getActivity()), poll_id, result_id);

        getInterface().showProgress(true);

        getQueue().add(requestPostPoll);
    }
    

}
