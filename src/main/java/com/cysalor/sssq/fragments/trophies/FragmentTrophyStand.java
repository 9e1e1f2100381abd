/*
 * Lays out up to nine cups on three shelves of three for one trophy-cabinet page, and lets the
 * user pick one to open its cup lobby. The owner calls setData with the page position, the cup
 * list and the won-only flag before the view is created. onViewCreated splits the list into rows
 * with populateRowData, hands each row to a TrophyShelf, then makes several passes over every
 * Trophy to dim, light, relabel or hide it. setButtonPlay shows one play button at a time and
 * wires it to find or create the cup's Tournament in the application's shared list, then replace
 * this fragment with FragmentCupLobby.
 */
package com.cysalor.sssq.fragments.trophies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.trophies.Trophy;
import com.cysalor.sssq.customui.trophies.TrophyShelf;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.Tournament;
import com.zendenia.internal.tools.RWLog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentTrophyStand extends FragmentNoTicker implements Trophy.OnTrophyPressListener
{
    /**
     * Cups for this page, indexed 0 to 8 by populateRowData. If setData was never called and
     * nothing was restored, it is null and every row stays empty.
     */
    private List<Cup> mData;
    /**
     * Filled in onViewCreated in the order shelf one, two, three. The getShelf accessors index
     * into it, so calling them before then throws IndexOutOfBoundsException.
     */
    private List<TrophyShelf> shelves = new ArrayList<>();
    private int position = -1;
    private boolean viewOnlyWon = false;

    public TrophyShelf getShelf1()
    {
        return shelves.get(0);
    }

    public TrophyShelf getShelf2()
    {
        return shelves.get(1);
    }

    public TrophyShelf getShelf3()
    {
        return shelves.get(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the cup list goes into the bundle; onViewCreated reads it back under the same
        // "data" key and casts it to List<Cup>.
        outState.putSerializable("data", (Serializable) mData);
    }

    /**
     * Must run before the view is created, because onViewCreated reads all three values.
     */
    public void setData(int position, List<Cup> data, boolean viewOnlyWon)
    {
        this.position = position;
        this.mData = data;
        this.viewOnlyWon = viewOnlyWon;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_trophy_stand, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(!((SkySportsApp) getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
        }
        else
        {
            // Cleared first so that a recreated view doesn't append to the shelves of an earlier
            // view.
            shelves.clear();
            shelves.add((TrophyShelf)view.findViewById(R.id.trophy_shelf_one));
            shelves.add((TrophyShelf)view.findViewById(R.id.trophy_shelf_two));
            shelves.add((TrophyShelf)view.findViewById(R.id.trophy_shelf_three));

            if (savedInstanceState != null)
            {
                Serializable s = savedInstanceState.getSerializable("data");
                if (s != null)
                {
                    mData = (List<Cup>) s;
                }
            }

            List<Cup> row1 = new ArrayList<>();
            List<Cup> row2 = new ArrayList<>();
            List<Cup> row3 = new ArrayList<>();

            // Rows are split by index. With seven cups, row 1 gets indices 0–2, row 2 gets 3–5,
            // and row 3 gets index 6 only.
            populateRowData(row1, 1);
            populateRowData(row2, 2);
            populateRowData(row3, 3);

            setShelfData(shelves.get(0), row1);
            setShelfData(shelves.get(1), row2);
            setShelfData(shelves.get(2), row3);

            // The first pass dims every trophy to half alpha and makes it non-clickable; the later
            // passes raise only the trophies that qualify.
            for (int i = 0; i < shelves.size(); i++)
            {
                for (int y = 0; y < shelves.get(i).trophies.size(); y++)
                {
                    if (shelves.get(i).trophies.get(y) != null)
                    {
                        shelves.get(i).trophies.get(y).mTrophyImage.setAlpha(0.5f);
                        shelves.get(i).trophies.get(y).mCupName.setAlpha(0.5f);
                        shelves.get(i).trophies.get(y).setClickable(false);
                    }
                }
            }

            // Holds the cup_id of the last unlocked cup met in shelf order. It stays empty when no
            // cup is unlocked or when viewOnlyWon is set.
            String lastCupID="";

            for (int i = 0; i < shelves.size(); i++)
            {
                for (int y = 0; y < shelves.get(i).trophies.size(); y++)
                {
                    if(shelves.get(i).trophies.get(y) != null)
                    {
                        if (shelves.get(i).trophies.get(y).getCup() != null)
                        {
                            // In normal mode a cup is lit by its unlocked flag. In won-only mode
                            // it is lit further down, only when a matching tournament has trophy >
                            // 0.
                            if(!viewOnlyWon)
                            {
                                if (shelves.get(i).trophies.get(y).getCup().unlocked)
                                {
                                    shelves.get(i).trophies.get(y).mTrophyImage.setAlpha(1.0f);
                                    shelves.get(i).trophies.get(y).mCupName.setAlpha(1.0f);
                                    shelves.get(i).trophies.get(y).setClickable(true);

                                    lastCupID = shelves.get(i).trophies.get(y).getCup().cup_id;
                                }
                            }

                            for (int z = 0; z < ((SkySportsApp) getActivity().getApplication()).tournaments.size(); z++)
                            {
                                SkySportsApp app = (SkySportsApp) getActivity().getApplication();
                                if (app.tournaments.get(z).cup_id.equals(shelves.get(i).trophies.get(y).getCup().cup_id))
                                {
                                    // If the first final has either score nonzero, the play button
                                    // is relabelled with the view text. An empty finals list
                                    // leaves the label as it is.
                                    if (!app.tournaments.get(z).finals.isEmpty() && (app.tournaments.get(z).finals.get(0).teamA_score != 0 || app.tournaments.get(z).finals.get(0).teamB_score != 0))
                                        shelves.get(i).trophies.get(y).mBtnPlay.setText(getString(R.string.BTN_VIEW));

                                    if (viewOnlyWon)
                                    {
                                        if (app.tournaments.get(z).trophy > 0)
                                        {
                                            shelves.get(i).trophies.get(y).mTrophyImage.setAlpha(1.0f);
                                            shelves.get(i).trophies.get(y).mCupName.setAlpha(1.0f);
                                            shelves.get(i).trophies.get(y).setClickable(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Slots that have a Trophy view but no cup get the bronze image loaded and are then
            // made invisible. They keep their space on the shelf but can't be seen or tapped.
            for (int i = 0; i < shelves.size(); i++)
            {
                for (int y = 0; y < shelves.get(i).trophies.size(); y++)
                {
                    if (shelves.get(i).trophies.get(y) != null && shelves.get(i).trophies.get(y).getCup() == null)
                    {
                        Picasso.with(getActivity()).load(R.drawable.trophy_bronze).into(shelves.get(i).trophies.get(y).mTrophyImage);
                        shelves.get(i).trophies.get(y).mTrophyImage.setVisibility(View.INVISIBLE);
                        shelves.get(i).trophies.get(y).setClickable(false);
                    }
                }
            }

            // Gives the play button to the trophy of the last unlocked cup found in the pass
            // above.
            for (int i = 0; i < shelves.size(); i++)
            {
                for (int y = 0; y < shelves.get(i).trophies.size(); y++)
                {
                    if (shelves.get(i).trophies.get(y) != null && shelves.get(i).trophies.get(y).getCup() != null)
                    {
                        if (shelves.get(i).trophies.get(y).getCup().cup_id.equals(lastCupID))
                        {
                            setButtonPlay(shelves.get(i).trophies.get(y));
                        }
                    }
                }
            }

            // On the first page in normal mode, the first trophy is always lit and clickable. It
            // also gets the play button when no unlocked cup was found.
            if (position == 0 && !viewOnlyWon)
            {
                if (lastCupID.isEmpty())
                    setButtonPlay(shelves.get(0).trophies.get(0));

                shelves.get(0).trophies.get(0).mTrophyImage.setAlpha(1.0f);
                shelves.get(0).trophies.get(0).mCupName.setAlpha(1.0f);
                shelves.get(0).trophies.get(0).setClickable(true);
            }
        }
    }

    /**
     * The shelf receives this fragment wrapped in a WeakReference rather than as a direct
     * reference.
     */
    private void setShelfData(TrophyShelf shelf, List<Cup> data)
    {
        shelf.setData(data, new WeakReference<>(this));
    }

    /**
     * Row r reads indices (r - 1) * 3 to (r - 1) * 3 + 2. The size check skips indices past the
     * end, and null entries are skipped too, so a row holds zero to three cups.
     */
    private void populateRowData(List<Cup> rowData, final int row)
    {
        if (mData != null)
        {
            int index = row -1;
            for (int i=(index*3); i<(index*3)+3; i++)
            {
                if (mData.size() >= i+1 && mData.get(i) != null)
                    rowData.add(mData.get(i));
            }
        }
    }

    /**
     * Callback from Trophy.OnTrophyPressListener when a trophy is pressed; it only routes the
     * trophy to setButtonPlay.
     */
    @Override
    public void trophySelected(Trophy trophy)
    {
        setButtonPlay(trophy);
    }

    /**
     * Does nothing when this trophy's button is already visible, so a repeated press doesn't
     * rebuild the listener. Otherwise it fades out every other visible play button, fades this one
     * in and installs its click handler.
     */
    public void setButtonPlay(final Trophy trophy)
    {
        if (!trophy.isButtonVisible())
        {
            for (int i = 0; i < shelves.size(); i++)
            {
                for (int y = 0; y < shelves.get(i).trophies.size(); y++)
                {
                    if (shelves.get(i).trophies.get(y) != null && shelves.get(i).trophies.get(y).isButtonVisible())
                        getInterface().toggleFadeView(false, shelves.get(i).trophies.get(y).mBtnPlay);
                }
            }

            getInterface().toggleFadeView(true, trophy.mBtnPlay);

            trophy.mBtnPlay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getInterface().playSound(16);
                    Tournament tournament = null;
                    // The loop doesn't stop at the first match, so the last tournament with this
                    // cup_id is the one used.
                    for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).tournaments.size(); i++)
                    {
                        if (((SkySportsApp) getActivity().getApplication()).tournaments.get(i).cup_id.equals(trophy.getCup().cup_id))
                            tournament = ((SkySportsApp) getActivity().getApplication()).tournaments.get(i);
                    }

                    // When no tournament exists for the cup, a new one carrying the cup and its
                    // cup_id is appended to the application's shared tournaments list before the
                    // lobby is opened.
                    if (tournament == null)
                    {
                        RWLog.d("Tournament is null");
                        tournament = new Tournament();
                        tournament.cup = trophy.getCup();
                        tournament.cup_id = trophy.getCup().cup_id;
                        ((SkySportsApp) getActivity().getApplication()).tournaments.add(tournament);
                    }

                    RWLog.i("Cup Selected: " + tournament.cup_id);

                    Bundle b = new Bundle();
                    b.putString("tournamentID", tournament.cup_id);

                    // This fragment is popped first, then FragmentCupLobby is pushed with the
                    // cup_id under "tournamentID".
                    getInterface().popFragment();
                    getInterface().pushNextFragment(FragmentCupLobby.class, b, true);
                }
            });
        }
    }
}
