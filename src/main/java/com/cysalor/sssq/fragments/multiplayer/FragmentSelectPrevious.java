/*
 * Lists the distinct opponents from the current user's fetched matches, filters them as the user
 * types, and starts a new game against the one tapped. onCreate builds the adapter, and
 * onViewCreated attaches it to the list and fires the request. The response handler appends
 * opponents to the shared list field. The search watcher copies matching entries into short_list,
 * and both paths pass their result to setData. A tapped row's user id goes to requestNewGame.
 * onNewGame either pushes the question pack chooser with the match or shows a failure toast.
 */
package com.cysalor.sssq.fragments.multiplayer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterPreviousList;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentTurn;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSMatch;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestPlayingGames;
import com.zendenia.internal.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectPrevious extends FragmentTurn implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private AdapterPreviousList adapterPreviousList;
    private ListView listView;

    private LayoutInflater layoutInflater;

    private EditText editText;

    /**
     * Every distinct opponent collected from the fetched matches. It is never cleared, so the id
     * check in onResponse is what stops a repeated fetch from adding the same opponent twice.
     */
    ArrayList<Match.Player> list = new ArrayList<Match.Player>();
    /**
     * The filtered subset. It is rebuilt as a new list on each non-empty search, and filtering
     * never changes list itself.
     */
    ArrayList<Match.Player> short_list = new ArrayList<Match.Player>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is created here so that it already exists when onViewCreated attaches it to
        // the list view.
        adapterPreviousList = new AdapterPreviousList(getActivity());

        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_previous_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GAReportAnalytics("Head to Head - Previous Opponent");


        // If the application has not finished initialising, every fragment is popped and setup
        // stops here. The views, the search listener and the fetch below then never run.
        if(!((SkySportsApp)getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
            return;
        }
        
        // Setup the list view
        listView = (ListView) view.findViewById(R.id.contacts_list);

        editText = (EditText) view.findViewById(R.id.search_text);
        editText.addTextChangedListener(textWatcher);

        listView.setAdapter(adapterPreviousList);
        listView.setOnItemClickListener(this);

        ViewUtils.attachOnClickListeners(view, this, R.id.back);

        getPlayingGames();
    }

    /**
     * Only afterTextChanged acts. An empty box restores the full list. Otherwise usernames are
     * matched by case-insensitive substring: typing "Jo" keeps "john99" and "MOJO", since both
     * lowercased contain "jo".
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (s.toString().isEmpty())
            {
                setData(list);
            }
            else
            {
                short_list = new ArrayList<Match.Player>();

                for (int i = 0; i < list.size(); i++)
                {
                    if (list.get(i).user.username.toLowerCase().contains(s.toString().toLowerCase()))
                    {
                        short_list.add(list.get(i));
                    }
                }

                setData(short_list);
            }
        }
    };

    /**
     * Shared by the search filter and the fetch response. It swaps the rows into the adapter,
     * refreshes the list, and hides any progress indicator that is showing.
     */
    public void setData(List<Match.Player> data)
    {
        adapterPreviousList.swapData(data);
        adapterPreviousList.notifyDataSetChanged();

        getInterface().showProgress(false);
    }

    public void getPlayingGames()
    {
        // The request carries the player id, device id and token from UserSettings. Progress is
        // shown before queuing and hidden in either callback.
        RequestPlayingGames requestPlayingGames = new RequestPlayingGames(UserSettings.getPlayerID(getActivity()), new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A null activity means the fragment is detached, so the callback skips all UI
                // work.
                if (getActivity() != null)
                {
                    getInterface().showProgress(false);
                    getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                }
            }
        }, new Response.Listener<WSMatch>()
        {
            @Override
            public void onResponse(WSMatch response)
            {
                if (getActivity() != null)
                {
                    for (int i = 0; i < response.matches.size(); i++)
                    {
                        // Matches with a missing user on either side are skipped, because the
                        // duplicate check and the search read user._id and user.username.
                        if (response.matches.get(i).player_1.user == null || response.matches.get(i).player_2.user == null)
                            continue;

                        // This is called before type is read, so the check below depends on
                        // whatever it leaves in type.
                        response.matches.get(i).setTypeForModelling(getInterface());

                        if (response.matches.get(i).type == 3)
                        {
                            // The opponent is whichever player is not the current user: player_2
                            // when the current user is player one, otherwise player_1.
                            if (response.matches.get(i).isPlayerOne(getActivity()))
                            {
                                boolean isDuplicate = false;

                                // A linear scan by user._id keeps the first Player seen for each
                                // id. For example, three finished matches against the same user
                                // add one row.
                                for (int y = 0; y < list.size(); y++)
                                {
                                    if (list.get(y).user._id.equals(response.matches.get(i).player_2.user._id))
                                        isDuplicate = true;
                                }

                                if (!isDuplicate)
                                    list.add(response.matches.get(i).player_2);
                            }
                            else
                            {
                                boolean isDuplicate = false;

                                for (int y = 0; y < list.size(); y++)
                                {
                                    if (list.get(y).user._id.equals(response.matches.get(i).player_1.user._id))
                                        isDuplicate = true;
                                }

                                if (!isDuplicate)
                                    list.add(response.matches.get(i).player_1);
                            }
                        }
                    }

                    setData(list);
                }
            }
        }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()));

        getInterface().showProgress(true);

        getQueue().add(requestPlayingGames);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The row id, cast to int, is the index into the adapter. The chosen opponent's user id
        // goes to requestNewGame with false.
        Match.Player selected = adapterPreviousList.getItem((int) id);

        requestNewGame(selected.user._id, false);
    }

    @Override
    protected void onNewGame(Match match, boolean success)
    {
        if (success)
            moveToChooseQuestionPack(match);
        else
            showToast(getString(R.string.ALERT_GAME_CREATE_FAILED));
    }

    private void moveToChooseQuestionPack(Match match)
    {
        Bundle b = new Bundle();
        // The created match travels as a Parcelable under "match" to the question pack screen.
        b.putParcelable("match", match);

        getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b, false);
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
}
