/*
 * Shows the lobby for one cup tournament: the trophy image, a pager with one page per knockout
 * round, four text labels acting as a hand-made page indicator, and a button that starts,
 * continues or replays the cup. The tournament is found by its "tournamentID" argument in the
 * application's shared tournament list. If it has no last-16 fixtures, a new game is created and
 * the tournament is fetched again. Pager swipes and label taps both go through setSelectedRound,
 * which keeps the page and the highlighted label in step. When the screen is opened right after a
 * won match, it shows a next-round tutorial and awards XP for the round reached.
 */
package com.cysalor.sssq.fragments.cup_lobby;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterPagerCupLobby;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffCup;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.util.FragmentNoTicker;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.Tournament;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;
import com.squareup.picasso.Picasso;

public class FragmentCupLobby extends FragmentNoTicker implements ViewPager.OnPageChangeListener
{

    private ImageView mCupImage;
    private ViewGroup mPagerIndicator;
    private FontTextView mL16;
    private FontTextView mQF;
    private FontTextView mSF;
    private FontTextView mFinal;
    private FontTextView mStartMatch;

    private FontTextView title;
    private ImageView back;

    // Cached data
    private int mIndicatorSelectedTextColour;
    /**
     * Read once in obtainStyleAttributes, before any indicator is highlighted or reset.
     */
    private int mIndicatorSelectedBackgroundColour;
    private int mIndicatorTextColour;
    private int mIndicatorBackgroundColour;

    /**
     * Replaced in obtainArgs by the "tournamentID" argument.
     */
    private String tournamentID = "-1";

    Tournament mTournament;
    AdapterPagerCupLobby mPagerAdapter;
    ViewPager mPager;

    /**
     * Taken from the "match" argument. It is true when the lobby is opened after a finished match.
     */
    private boolean straightFromMatch = false;

    /**
     * Set when the start button is tapped. This stops the post-match tutorial, XP award and
     * analytics from running again when onViewCreated runs for a recreated view of this same
     * fragment.
     */
    private boolean navigatedAway = false;

    GlintOverlay glint;

    public FragmentCupLobby()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        getInterface().showTicker(false);

        // Arguments and indicator colours are loaded first, because the steps below use
        // tournamentID and the cached colours.
        this.obtainArgs();

        this.obtainStyleAttributes();

        View view = inflater.inflate(R.layout.fragment_cup_lobby, container, false);

        this.bindViews(view);

        // Must follow bindViews, because loading the cup image needs mCupImage.
        this.loadTournament();

        // An empty last-16 list marks a tournament with no fixtures yet. The game is created on
        // the stored object, which is then fetched again by ID.
        if (mTournament.last16.isEmpty())
        {

            ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).createNewGame(getActivity());

            mTournament = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID);

        }

        mPagerAdapter = new AdapterPagerCupLobby(this.getChildFragmentManager(), mTournament);

        mPager.setAdapter(mPagerAdapter);

        this.setListeners();

        showTutorial();

        title = (FontTextView) view.findViewById(R.id.title);

        title.setText(mTournament.cup.cup_name);

        // Round index maps to page: 0 is last 16, 1 quarter final, 2 semi final, 3 final. Rounds
        // above 3, which awardForRound treats as the final won, clamp to page 3.
        if (mTournament.getCurrentRound() <= 3)
        {
            mPager.setCurrentItem(mTournament.getCurrentRound(), true);
        }
        else
        {
            mPager.setCurrentItem(3, true);
        }


        // A final with any non-zero score counts as played, so the button shows restart. A 0–0
        // final keeps the layout text.
        if (!mTournament.finals.isEmpty())
        {
            if (mTournament.finals.get(0).teamA_score != 0 || mTournament.finals.get(0).teamB_score != 0)
            {
                mStartMatch.setText(getString(R.string.CUP_SUMMARY_SCREEN_BTN_RESTART));
            }
        }

        getInterface().showProgress(false);

        getInterface().showTicker(false);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getInterface().showTicker(false);

        GAReportAnalytics("Single Player - Fixtures");

        if (!((SkySportsApp) getActivity().getApplication()).initialised)
        {
            getInterface().popAll();
        }
        else
        {

            if (straightFromMatch && !navigatedAway)
            {
                // The "won" argument decides whether the tutorial and XP award run. The analytics
                // event is posted in either case.
                if (getArguments().getBoolean("won"))
                {
                    showTutorialWonRound();
                    awardForRound();
                }

                getInterface().postAnalytics("cup_match_completed");

            }

            glint = (GlintOverlay) view.findViewById(R.id.glint);
            glint.init(getActivity());
            glint.animateGlint();

            // Refreshes the round pages after the steps above, which may have changed tournament
            // state.
            mPagerAdapter.notifyDataSetChanged();

            getInterface().showTicker(false);
        }

    }

    private void loadTournament()
    {
        mTournament = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID);
        loadCup(mTournament.cup);
    }

    private void loadCup(Cup cup)
    {

        // Picasso loads the image asynchronously and shows the placeholder until it arrives.
        Picasso.with(getActivity()).load(cup.cup_trophy_image).placeholder(R.drawable.trophy_placeholder).into(mCupImage);

    }

    private void obtainArgs()
    {
        // The fragment must have arguments, since both reads go through getArguments.
        tournamentID = getArguments().getString("tournamentID");

        straightFromMatch = getArguments().getBoolean("match");
    }

    private void bindViews(View v)
    {
        mCupImage = (ImageView) v.findViewById(R.id.img_cup);
        mPagerIndicator = (ViewGroup) v.findViewById(R.id.fl_pager_indicator);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mL16 = (FontTextView) v.findViewById(R.id.vpi_l16);
        mQF = (FontTextView) v.findViewById(R.id.vpi_qf);
        mSF = (FontTextView) v.findViewById(R.id.vpi_sf);
        mFinal = (FontTextView) v.findViewById(R.id.vpi_final);
        mStartMatch = (FontTextView) v.findViewById(R.id.newMatch);
        title = (FontTextView) v.findViewById(R.id.title);
        back = (ImageView) v.findViewById(R.id.back);
    }


    private void setListeners()
    {

        mStartMatch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
                getInterface().playSound(16);

                {
                    navigatedAway = true;
                    // Replay case: round 3 or later and the final has a score. A fresh Tournament
                    // keeps the cup and trophy count but has no question pack. It replaces the old
                    // tournament in the shared list, and a new lobby is opened with the cup ID as
                    // its tournamentID.
                    if (mTournament.getCurrentRound() >= 3 && !mTournament.finals.isEmpty() && (mTournament.finals.get(0).teamA_score != 0 || mTournament.finals.get(0).teamB_score != 0))
                    {

                        RWLog.d("Replay Cup:" + mTournament.cup_id);

                        Tournament newTournament = new Tournament();
                        newTournament.cup = mTournament.cup;
                        newTournament.cup_id = mTournament.cup.cup_id;
                        newTournament.trophy = mTournament.trophy;
                        newTournament.questionpack_id = null;

                        ((SkySportsApp) getActivity().getApplication()).tournaments.remove(mTournament);

                        ((SkySportsApp) getActivity().getApplication()).tournaments.add(newTournament);

                        Bundle args = new Bundle();
                        args.putString("tournamentID", newTournament.cup_id);

                        getInterface().popFragment();
                        getInterface().pushNextFragment(FragmentCupLobby.class, args, true);

                        return;
                    }

                    // If a question pack is already chosen, the match kicks off directly.
                    // Otherwise the pack chooser comes first. Both branches remove and re-add
                    // mTournament, which moves it to the end of the shared list.
                    if (mTournament.questionpack_id != null && !mTournament.questionpack_id.isEmpty())
                    {

                        ((SkySportsApp) getActivity().getApplication()).tournaments.remove(mTournament);
                        ((SkySportsApp) getActivity().getApplication()).tournaments.add(mTournament);


                        Bundle args = new Bundle();
                        args.putString("tournamentID", tournamentID);

                        getInterface().pushNextFragment(FragmentKickoffCup.class, args, true);
                    }
                    else
                    {

                        ((SkySportsApp) getActivity().getApplication()).tournaments.remove(mTournament);
                        ((SkySportsApp) getActivity().getApplication()).tournaments.add(mTournament);


                        Bundle args = new Bundle();
                        args.putString("tournamentID", tournamentID);

                        getInterface().pushNextFragment(FragmentChooseQuestionPack.class, args, true);

                    }


                }


            }
        });

        mPager.setOnPageChangeListener(this);

        // Listen to clicks on the pager indicator
        View.OnClickListener onPagerIndicatorItemClicked = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One listener serves the back icon and the four round labels.
                switch (v.getId())
                {
                    case R.id.back:
                        getInterface().playSound(16);

                        {
                            getInterface().onBackPressed();
                        }
                        break;


                    case R.id.vpi_l16:
                        getInterface().playSound(16);

                        // Label indices match the pager pages: last 16 is 0, quarter final 1, semi
                        // final 2, final 3.
                        setSelectedRound(0);
                        break;
                    case R.id.vpi_qf:
                        getInterface().playSound(16);

                        setSelectedRound(1);
                        break;
                    case R.id.vpi_sf:
                        getInterface().playSound(16);

                        setSelectedRound(2);
                        break;
                    case R.id.vpi_final:
                        getInterface().playSound(16);

                        setSelectedRound(3);
                        break;
                    default:
                        break;
                }
            }
        };
        mL16.setOnClickListener(onPagerIndicatorItemClicked);
        mQF.setOnClickListener(onPagerIndicatorItemClicked);
        mSF.setOnClickListener(onPagerIndicatorItemClicked);
        mFinal.setOnClickListener(onPagerIndicatorItemClicked);
        back.setOnClickListener(onPagerIndicatorItemClicked);

        getInterface().showTicker(false);

    }

    /**
     * Maps the current round to an XP trigger: 1 reaching the quarter final, 2 the semi final, 3
     * the final, and above 3 winning the final. Round 0 awards nothing.
     */
    private void awardForRound()
    {
        if (straightFromMatch)
        {
            if(mTournament.getCurrentRound() == 1){
                // Reached Quarter Final
                TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.reach_quarter_final", false);
            } else if(mTournament.getCurrentRound() == 2){
                // Reached Semi Final
                TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.reach_semi_final", false);
            } else if(mTournament.getCurrentRound() == 3){
                // Reached Final
                TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.reach_final", false);
            } else if(mTournament.getCurrentRound() > 3){
                TriggerHelper.doXPTrigger(getInterface(), "xp_trigger_id.win_final", false);
            }
        }

    }

    // //////////////////////////////////////
    // Fake pager indicator methods
    // //////////////////////////////////////


    private void setSelectedRound(int index)
    {
        // An index past the last page is clamped by calling again with count − 1. Example: index 3
        // with two pages selects page 1.
        final int pagerCount = mPager.getAdapter().getCount();

        if (index >= pagerCount)
            setSelectedRound(pagerCount - 1);
        else
        {
            // If this changes the page, ViewPager fires onPageSelected, which comes back here once
            // with the same index. ViewPager does not report selecting the page it is already on,
            // so the calls stop there.
            mPager.setCurrentItem(index);

            resetPagerIndicators();

            // Depends on the indicator labels being the children of mPagerIndicator in page order,
            // from last 16 at child 0 to the final at child 3.
            FontTextView tv = (FontTextView) mPagerIndicator.getChildAt(index);
            tv.setTextColor(mIndicatorSelectedTextColour);
            tv.setBackgroundColor(mIndicatorSelectedBackgroundColour);
        }
    }

    private void obtainStyleAttributes()
    {

        // Normal and selected colours come from two text styles, with green as the fallback when a
        // style lacks an attribute. Each TypedArray is recycled once it has been read.
        TypedArray ta1 = getActivity().obtainStyledAttributes(R.style.SkySports_Text_FakeViewPagerIndicator, R.styleable.FVPI);
        mIndicatorBackgroundColour = ta1.getColor(R.styleable.FVPI_android_background, Color.GREEN);
        mIndicatorTextColour = ta1.getColor(R.styleable.FVPI_android_textColor, Color.GREEN);
        ta1.recycle();

        TypedArray ta2 = getActivity().obtainStyledAttributes(R.style.SkySports_Text_FakeViewPagerIndicator_Selected, R.styleable.FVPI);
        mIndicatorSelectedBackgroundColour = ta2.getColor(R.styleable.FVPI_android_background, Color.GREEN);
        mIndicatorSelectedTextColour = ta2.getColor(R.styleable.FVPI_android_textColor, Color.GREEN);
        ta2.recycle();
    }

    private void resetPagerIndicators()
    {
        // Every label returns to the normal colours before setSelectedRound highlights one.
        FontTextView[] items = new FontTextView[]{mL16, mQF, mSF, mFinal};
        for (FontTextView each : items)
            resetIndicatorItem(each);
    }

    private void resetIndicatorItem(FontTextView item)
    {
        item.setTextColor(mIndicatorTextColour);
        item.setBackgroundColor(mIndicatorBackgroundColour);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Swipes reuse the label-tap path, so the highlighted label follows the visible page.
        setSelectedRound(position);

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    private void showTutorialWonRound(){

        // Runs only while TutorialHelper still reports the next-round stage as due. Rounds 1 to 3
        // fill the message with a round name, and any other round leaves it unset.
        if(TutorialHelper.shouldShow(getActivity(), TutorialHelper.Stage.TUT_CUP_NEXT_ROUND.toString())){

            TutorialBuilder tutBuilder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setShowMoreThanOnce(false)
                    .setIsGlobal(false)
                    .setButtonOne(R.string.BTN_CONTINUE, null);

            if(mTournament.getCurrentRound() == 1){
                tutBuilder.setMessage(getString(R.string.TUT_CUP_NEXT_ROUND, "Quarter Finals"));
            }else if(mTournament.getCurrentRound() == 2){
                tutBuilder.setMessage(getString(R.string.TUT_CUP_NEXT_ROUND, "Semi Finals"));
            }else if(mTournament.getCurrentRound() == 3){
                tutBuilder.setMessage(getString(R.string.TUT_CUP_NEXT_ROUND, "Finals"));
            }

            TutorialHelper.showTutorial(getActivity(), tutBuilder, TutorialHelper.Stage.TUT_CUP_NEXT_ROUND, true);

        }

    }

    /**
     * Called on every view creation. Whether the cup intro appears is decided by TutorialHelper
     * for that stage.
     */
    private void showTutorial(){

        TutorialBuilder tutBuilder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.a2)
                .setMessage(R.string.TUT_02_CUP_INTRO)
                .setButtonOne(R.string.BTN_CONTINUE, null);

        TutorialHelper.showTutorial(getActivity(), tutBuilder,
                TutorialHelper.Stage.TUT_02_CUP_INTRO, true);
    }

}
