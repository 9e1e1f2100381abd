/*
 * Displays a poll's results, using the poll passed in the "poll" argument or fetching the current
 * one when none was passed. The answer views are disabled and serve only for display. The locally
 * stored vote is highlighted and the other choices are dimmed. Once the poll's end time has
 * passed, the answers and the coin and match ball pills are hidden and the closed text and result
 * banner appear. Arguments are read in onCreateView, before onViewCreated decides between drawing
 * the poll and fetching it.
 */
package com.cysalor.sssq.fragments.poll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.AnswerView;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.customui.PollResultContainer;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.models.Poll;
import com.cysalor.sssq.models.WSPoll;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestGetPolls;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentPollResults extends FragmentMain implements View.OnClickListener
{

    Poll poll;
    FontTextView pollClosed;
    PollResultContainer poll_result_container;
    AnswerView answer_1, answer_2, answer_3, answer_4;

    PillButton coinView, matchballView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getInterface().showTicker(true);

        // With no arguments, poll stays null and onViewCreated fetches instead.
        if (getArguments() != null)
            poll = getArguments().getParcelable("poll");

        return inflater.inflate(R.layout.fragment_poll_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GAReportAnalytics("Poll - Closed");

        getInterface().showTicker(true);


        if(!((SkySportsApp)getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
            return;
        }
        

        poll_result_container = (PollResultContainer) view.findViewById(R.id.poll_result_container);

        answer_1 = (AnswerView) view.findViewById(R.id.poll_answer1);
        answer_1.setEnabled(false);
        answer_2 = (AnswerView) view.findViewById(R.id.poll_answer2);
        answer_2.setEnabled(false);
        answer_3 = (AnswerView) view.findViewById(R.id.poll_answer3);
        answer_3.setEnabled(false);
        answer_4 = (AnswerView) view.findViewById(R.id.poll_answer4);
        answer_4.setEnabled(false);

        pollClosed = (FontTextView) view.findViewById(R.id.poll_closed_text);

        // Coins and match balls
        coinView = (PillButton) view.findViewById(R.id.coin_view);
        coinView.setLeftIcon(R.drawable.coins_icon);
        matchballView = (PillButton) view.findViewById(R.id.match_ball_view);
        matchballView.setLeftIcon(R.drawable.matchballs_icon_pill);

        coinView.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
        matchballView.setText(((SkySportsApp)getActivity().getApplication()).matchball.amount + "");

        ViewUtils.attachOnClickListeners(view, this, R.id.back);

        // The network is used only when no poll was handed over in the arguments.
        if (poll == null)
            getPoll();
        else
            updateUI(poll);

        getInterface().showTicker(true);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                getInterface().onBackPressed();
                break;
        }
    }

    public void getPoll()
    {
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
                {
                    // A response without a poll leaves the screen through onBackPressed instead of
                    // drawing empty results.
                    if (response.poll != null)
                    {
                        getInterface().showProgress(false);

                        updateUI(response.poll);
                    }
                    else
                        onBackPressed();
                }
            }
        }, UserSettings.getDeviceID(getActivity()));

        getInterface().showProgress(true);

        getQueue().add(requestPoll);
    }

    public void updateUI(Poll poll)
    {
        this.poll = poll;

        poll_result_container.setPollData(poll);

        answer_1.setText(poll.choice_1);
        answer_2.setText(poll.choice_2);
        answer_3.setText(poll.choice_3);
        answer_4.setText(poll.choice_4);

        // The stored choice is read without any poll id. A value of 1 to 4 marks that answer and
        // dims the other three to alpha 0.5. Any other value leaves every answer unmarked at full
        // opacity.
        int user_choice = UserSettings.getPollVoted(getActivity());

        if (user_choice == 1)
        {
            answer_1.markCorrect();

            answer_2.setAlpha(0.5f);
            answer_3.setAlpha(0.5f);
            answer_4.setAlpha(0.5f);
        }
        else if (user_choice == 2)
        {
            answer_2.markCorrect();

            answer_1.setAlpha(0.5f);
            answer_3.setAlpha(0.5f);
            answer_4.setAlpha(0.5f);
        }
        else if (user_choice == 3)
        {
            answer_3.markCorrect();

            answer_1.setAlpha(0.5f);
            answer_2.setAlpha(0.5f);
            answer_4.setAlpha(0.5f);
        }
        else if (user_choice == 4)
        {
            answer_4.markCorrect();

            answer_1.setAlpha(0.5f);
            answer_2.setAlpha(0.5f);
            answer_3.setAlpha(0.5f);
        }

        // If poll is closed then hide the answers and show the closed text and result banner
        if (Long.parseLong(poll.end_date) <= System.currentTimeMillis() / 1000)
        {
            // INVISIBLE keeps the answers' layout space, whereas the pills below use GONE and
            // collapse.
            answer_1.setVisibility(View.INVISIBLE);
            answer_2.setVisibility(View.INVISIBLE);
            answer_3.setVisibility(View.INVISIBLE);
            answer_4.setVisibility(View.INVISIBLE);

            pollClosed.setVisibility(View.VISIBLE);

            coinView.setVisibility(View.GONE);
            matchballView.setVisibility(View.GONE);

            poll_result_container.resultBanner.setVisibility(View.VISIBLE);
        }

        getInterface().showTicker(true);
    }
}
