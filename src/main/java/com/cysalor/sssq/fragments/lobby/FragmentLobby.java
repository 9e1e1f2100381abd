/*
 * Runs the main lobby screen: it shows the player's coins, match balls, trophies, level, jersey,
 * poll badge and cup progress, and sends taps on to the shop, cup, multiplayer, poll and trophy
 * screens. When the view is created it wires up the views and the drawer animation, then queues a
 * lobby request and a banner request. The lobby reply fills the shared application object, reading
 * a cached file for any section the reply leaves out when that field is still null, sets isLoaded
 * and calls uiUpdatePlayerInfo. That method redraws everything from application state and ends in
 * onLoaded, which fades in the root that was kept hidden until then and, on a first showing,
 * starts the ticker and tutorials. A handler stored on the application object also calls
 * uiUpdatePlayerInfo, so other code can ask for a redraw by sending it a message.
 */
package com.cysalor.sssq.fragments.lobby;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.FuseAdCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.inappbilling.util.Inventory;
import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.DrawerListenerAdapter;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.billing.CoinPurchase;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.Advert;
import com.cysalor.sssq.customui.LobbyShopButton;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.customui.PlayerLobbyInfo;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.leaderboards.FragmentLeaderboardSelect;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.fragments.poll.FragmentPoll;
import com.cysalor.sssq.fragments.poll.FragmentPollResults;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.shop.FragmentShopSelect;
import com.cysalor.sssq.fragments.trophies.FragmentTrophies;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Banner;
import com.cysalor.sssq.models.Config;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.TickerMessage;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSBanner;
import com.cysalor.sssq.models.WSCountry;
import com.cysalor.sssq.models.WSCups;
import com.cysalor.sssq.models.WSLeague;
import com.cysalor.sssq.models.WSLobby;
import com.cysalor.sssq.models.WSMoreApps;
import com.cysalor.sssq.models.WSNationalities;
import com.cysalor.sssq.models.WSPoll;
import com.cysalor.sssq.models.WSShopItem;
import com.cysalor.sssq.models.WSShopLists;
import com.cysalor.sssq.models.WSTeam;
import com.cysalor.sssq.models.WSTicker;
import com.cysalor.sssq.models.WSxp;
import com.cysalor.sssq.models.XPLevel;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestGetBanners;
import com.cysalor.sssq.webservice.RequestLobby;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.RWLog;
import com.zendenia.internal.tools.Utils;
import com.zendenia.internal.tools.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is the click listener for every lobby control, so each tap goes through the single
 * switch in onClick.
 */
public class FragmentLobby extends FragmentMain implements View.OnClickListener {

	private ImageView newPoll;
    private PillButton coinsView;
    private FontTextView trophiesView;
    private PlayerLobbyInfo playerInfo;
    private String userTeam;
    private FacebookHelper facebookHelper;
    private Advert advert;
	private RelativeLayout contentFrame;
    private DrawerLayout drawerLayout;
    private View drawerButton;
    private int drawerIndicatorSlide;
    /**
     * Pixel width of the navigation drawer, read once in onCreateView and used to push the content
     * frame right by the same amount the drawer has slid open.
     */
    private int drawerWidth;
    private LobbyShopButton shop;
    private FontTextView matchesToPlay;
	private FontTextView lobbyL16;
	private FontTextView lobbyQF;
	private FontTextView lobbySF;
	private FontTextView lobbyFinal;
	/**
	 * Fields from here down without a modifier are package-private view references, bound in
	 * onViewCreated like the private ones above.
	 */
	LinearLayout layoutStartMatch;
    PillButton matchBallsView;
	LinearLayout startCupLayout;
	LinearLayout matchesToPlayLayout;
	LinearLayout roundNameLayout;
    FontTextView title;
    RelativeLayout matchballs;
    ImageView animatedMatchball;
    private View root;
    
	/**
	 * One Gson instance shared by every cached-file fallback in the lobby response.
	 */
	private Gson gson = new Gson();
	/**
	 * Becomes true only after a lobby response has been applied; onCreateView hides the root while
	 * it is false, and onLoaded does nothing until it is true.
	 */
	boolean isLoaded = false;
	/**
	 * Taken from the "first" argument; together with mAlreadyLoaded it decides whether player ID,
	 * coins and the saved trigger and tutorial preferences are restored.
	 */
	boolean isFirstLoad = false;
    /**
     * Starts true and is set false by any click in onClick, so the ticker, tutorials and session
     * advert only run for a lobby that has not yet been left for another screen.
     */
    boolean mAlreadyLoaded = true;
    /**
     * Taken from the "newuser" argument; when true, onLoaded also fires the account-creation coin
     * trigger.
     */
    boolean newUser = false;
    /**
     * Taken from the "networkError" argument; when true, onViewCreated skips the ticker, the video
     * restart and the advert.
     */
    boolean networkError = false; 
    private int requestCounter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; with none, all three flags keep their false defaults.
        if (getArguments() != null) {
		    isFirstLoad = getArguments().getBoolean("first");
		    newUser = getArguments().getBoolean("newuser");
            networkError = getArguments().getBoolean("networkError");
		}

        // The drawer button moves up to 23dp to the left as the drawer opens; converting once here
        // keeps the slide callback free of unit conversion.
        drawerIndicatorSlide = Utils.convertDp2Pixels(getActivity(), 23);
        drawerWidth = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width);
        root = inflater.inflate(R.layout.fragment_lobby, container, false);
        // The root stays invisible until a lobby response has arrived, so the player never sees
        // empty placeholders; onLoaded fades it in later.
        if (!isLoaded) {
            root.setVisibility(View.INVISIBLE);
        }
        return root; 
    }


    
    public void onViewCreated (View view, Bundle savedInstanceState) {
    	super.onViewCreated (view, savedInstanceState);
        // Reports the "Home" screen view to analytics every time the view is created, not only on
        // the first load.
        GAReportAnalytics("Home");

        UserSettings.setDeviceID(getActivity());
    	
        coinsView = (PillButton)view.findViewById(R.id.coin_view);
        coinsView.setLeftIcon(R.drawable.coins_icon);
        matchBallsView = (PillButton) view.findViewById(R.id.match_ball_view) ;
	    matchBallsView.setOnClickListener(this);
        animatedMatchball = matchBallsView.leftIcon;
        trophiesView = (FontTextView)view.findViewById(R.id.trophies_view);
    	matchesToPlay = (FontTextView)view.findViewById(R.id.matches_to_play);
    	lobbyL16 = (FontTextView)view.findViewById(R.id.lobbyL16);
    	lobbyQF = (FontTextView)view.findViewById(R.id.lobbyQF);
    	lobbySF = (FontTextView)view.findViewById(R.id.lobbySF);
    	lobbyFinal = (FontTextView)view.findViewById(R.id.lobbyFINAL);
    	startCupLayout = (LinearLayout)view.findViewById(R.id.startCupLayout);
    	layoutStartMatch = (LinearLayout)view.findViewById(R.id.layoutStartMatch);
    	roundNameLayout  = (LinearLayout)view.findViewById(R.id.roundNameLayout);
    	matchesToPlayLayout = (LinearLayout)view.findViewById(R.id.matchesToPlayLayout);
    	advert = (Advert) view.findViewById(R.id.advert);
    	playerInfo = (PlayerLobbyInfo) view.findViewById(R.id.player_info);
        // Sets the name right away from whatever user the application already holds, before the
        // network reply arrives; uiUpdatePlayerInfo sets it again once data is loaded.
        playerInfo.setName(((SkySportsApp)getActivity().getApplication()).user.firstname, ((SkySportsApp)getActivity().getApplication()).user.lastname);
    	userTeam = ((SkySportsApp)getActivity().getApplication()).user.team_id;
		drawerButton = view.findViewById(R.id.drawerIndacator);
		drawerButton.setOnClickListener(this);
        newPoll = (ImageView) view.findViewById(R.id.new_poll_banner);
        contentFrame = (RelativeLayout) view.findViewById(R.id.contentView);
        shop = (LobbyShopButton) view.findViewById(R.id.shop);
        Display display = getActivity().getWindowManager().getDefaultDisplay(); 
        int height = display.getHeight();
        // The pivot sits at the vertical middle of the screen and one pixel from the left edge, so
        // the rotation and scale applied while the drawer slides happen around the content's left
        // side.
        contentFrame.setPivotY(height / 2);
        contentFrame.setPivotX(1f);
        drawerLayout = getInterface().getDrawerLayout();
        // All drawer motion is driven by slideOffset, which runs from 0 (closed) to 1 (fully
        // open).
        drawerLayout.setDrawerListener(new DrawerListenerAdapter() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // With a 23dp slide that is 46px on a density-2 screen, an offset of 0.5 moves the
                // button 23px left.
                float moveFactor = (drawerIndicatorSlide * slideOffset);
                drawerButton.setTranslationX(-moveFactor);

                // The alpha is 1.6 when closed, 1.1 at half open and 0.6 when fully open, so the
                // content only dims in the last part of the slide.
                float fadeFactor = (1 - slideOffset) + 0.6f;
                contentFrame.setAlpha(fadeFactor);
                drawerView.setAlpha(slideOffset);

                moveFactor = (drawerWidth * slideOffset);
                contentFrame.setTranslationX(moveFactor);

                // Rotates the content up to -30 degrees about the Y axis; half open gives -15
                // degrees.
                moveFactor = (-30f) * slideOffset;
                contentFrame.setRotationY(moveFactor);

                // Shrinks the content as the drawer opens: 1 - 0.5/3.3 is about 0.85 at half open,
                // and fully open gives about 0.70.
                moveFactor = (1f - slideOffset / 3.3f);
                contentFrame.setScaleX(moveFactor);
                contentFrame.setScaleY(moveFactor);
            }
        });


        // Receives countdown ticks for the next match ball; a message carries either "timeleft" in
        // milliseconds or, when that is 0, the current "matchballs" count.
        getInterface().matchBallCountHandler = new Handler() {
            public void handleMessage(Message msg) {
                long time = msg.getData().getLong("timeleft");
                if (time != 0) {
                    // For 125000 ms this gives 2 minutes and 5 seconds, shown as "2:05" because
                    // the seconds are padded to two digits.
                    final long minutes = time / 1000 / 60;
                    final long seconds = (time / 1000) % 60;
                    final String display = minutes + ":" + String.format("%02d", seconds);

                    // The text is posted to the UI thread because the handler's thread is whatever
                    // looper it was created on, and view updates must happen on the main thread.
                    getInterface().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            matchBallsView.setText(display);
                        }
                    });

                } else {
                    final long matchballs = msg.getData().getLong("matchballs");
                    getInterface().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            matchBallsView.setText("" + matchballs);
                        }
                    });
                }
            }
        };
        ((SkySportsApp)getActivity().getApplication()).updateUIHandler = new Handler() {
            public void handleMessage(Message msg) {
                // A message can arrive after the fragment has been detached; without an activity,
                // uiUpdatePlayerInfo would have no application object to read.
                if(getActivity() != null) {
                    uiUpdatePlayerInfo();
                }
            }
        };


        // Binds this fragment as click listener for the listed view IDs; the drawer indicator and
        // match-ball view were already bound above.
        ViewUtils.attachOnClickListeners(view, this, R.id.cup, R.id.friendly, R.id.shop, R.id.home_poll, R.id.coin_view, R.id.match_ball_view, R.id.advert, R.id.trophies_view);
    	getActivity().getPackageName();

        // Draws what the application object already holds before the network reply, then the lobby
        // and banner requests refresh it asynchronously.
        uiUpdatePlayerInfo();
        lobbyCall();
        getBanners();
        // mAlreadyLoaded is still true unless a click happened, so this block runs on creation,
        // while onLoaded repeats some of it once data is in.
        if(mAlreadyLoaded) {
            if(!networkError) {
                getInterface().showTicker(true);
                getInterface().restartVideo();
                // The advert is skipped on the very first visit (tracked both in saved settings
                // and on the application object); that visit instead clears both flags so later
                // lobby visits show the advert.
                if(!UserSettings.getIsFirstVisited(getActivity()) && !((SkySportsApp) getActivity().getApplicationContext()).firstTimeLobby) {
                    showAdvert();
                }
                else {
                    UserSettings.setIsFirstVisited(getActivity(), false);
                    ((SkySportsApp) getActivity().getApplicationContext()).firstTimeLobby = false;
                }
            }

        }
    }

    /**
     * Asks FuseAPI whether an ad is ready for the "session start" placement, and only once that
     * check answers does it try to display one.
     */
    public void showAdvert() {
        try {
            // Every callback except the availability response only writes a log line; no lobby
            // state changes whichever way the ad ends.
            FuseAPI.checkAdAvailable("session start", new FuseAdCallback() {
                @Override
                public void adDisplayed() {
                    RWLog.d("adDisplayed");
                }

                @Override
                public void adWillClose() {
                    RWLog.d("adWillClose");
                }

                @Override
                public void videoCompleted(String s) {
                    RWLog.d("videoCompleted");
                }

                @Override
                public void rewardedVideoCompleted(String s) {
                    RWLog.d("rewardedVideoCompleted");
                }

                @Override
                public void adClicked() {
                    RWLog.d("adClicked");
                }

                @Override
                public void adFailedToLoad() {
                    RWLog.d("adFailedToLoad");
                }

                @Override
                public void adWillLeaveApp() {
                    RWLog.d("adWillLeaveApp");
                }

                // The available and error codes are logged before the display call, which helps
                // trace why an ad did or did not appear.
                @Override
                public void adAvailabilityResponse(int available, int error) {
                    super.adAvailabilityResponse(available, error);
                    RWLog.d("adResponse " + available + " " + error);
                    try {
                        // The display call sits in its own try block so an exception from it is
                        // logged here and does not reach the outer catch.
                        FuseAPI.displayAd("session start", new FuseAdCallback() {
                            @Override
                            public void adDisplayed() {
                                RWLog.d("adDisplayed");
                            }

                            @Override
                            public void adWillClose() {
                                RWLog.d("adWillClose");
                            }

                            @Override
                            public void videoCompleted(String s) {
                                RWLog.d("videoCompleted");
                            }

                            @Override
                            public void rewardedVideoCompleted(String s) {
                                RWLog.d("rewardedVideoCompleted");
                            }

                            @Override
                            public void adClicked() {
                                RWLog.d("adClicked");
                            }

                            @Override
                            public void adFailedToLoad() {
                                RWLog.d("adFailedToLoad");
                            }

                            @Override
                            public void adWillLeaveApp() {
                                RWLog.d("adWillLeaveApp");
                            }
                        });
                    } catch (Exception e) {
                        RWLog.d("EXCEPTION CAUGHT FUSEAPI");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every product ID from the match-ball and coin shop lists, queries the billing
     * inventory for them, and stores the localised price on each matching shop item.
     */
    public void getIAPPrices() {
        ArrayList<String> skus = new ArrayList<String>();
        // Match-ball IDs go in first and coin IDs after; the order only matters for the loop in
        // the success callback, which walks the same list.
        Iterator<WSShopItem> iterator = ((SkySportsApp) getActivity().getApplication()).shop_matchball.iterator();
        while (iterator.hasNext()) {
            WSShopItem item = iterator.next();
            skus.add(item.google_iap_id);
        }

        iterator = ((SkySportsApp) getActivity().getApplication()).shop_coins.iterator();
        while (iterator.hasNext()) {
            WSShopItem item = iterator.next();
            skus.add(item.google_iap_id);
        }


        // The query answers asynchronously, so the callback reads the shop lists again from the
        // application object instead of holding on to item references.
        CoinPurchase.getInstance().query(skus, new CoinPurchase.OnPriceQueryListener() {
            @Override
            public void onQuerySuccess(Inventory inv) {

                // The fragment may have been detached by the time prices return; without an
                // activity the application object cannot be reached.
                if (getActivity() != null) {


                    // Each ID is matched against both lists, so an ID that appears in both, or
                    // twice in one, gets its price set on every matching item.
                    for (int i = 0; i < skus.size(); i++) {
                        Iterator<WSShopItem> iterator = ((SkySportsApp) getActivity().getApplication()).shop_matchball.iterator();
                        while (iterator.hasNext()) {
                            WSShopItem item = iterator.next();
                            if (item.google_iap_id.equals(skus.get(i))) {
                                // Items whose ID the store does not know keep their current
                                // realPrice, because the lookup returns null for them.
                                if(inv.getSkuDetails(skus.get(i)) != null) {
                                    item.realPrice = inv.getSkuDetails(skus.get(i)).getPrice();
                                }
                            }
                        }

                        iterator = ((SkySportsApp) getActivity().getApplication()).shop_coins.iterator();
                        while (iterator.hasNext()) {
                            WSShopItem item = iterator.next();
                            if (item.google_iap_id.equals(skus.get(i))) {
                                if(inv.getSkuDetails(skus.get(i)) != null) {
                                    item.realPrice = inv.getSkuDetails(skus.get(i)).getPrice();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onQueryFail(String reason) {
                RWLog.d(reason);
            }
        });
    }

    /**
     * Reports the player's level and three counters to FuseAPI: coins as currency 1, the number of
     * matches of type 3 as currency 2, and the sum of tournament trophies as currency 3.
     */
    public void fuseboxxStuff() {
        // The level is looked up from the user's XP through the application object and then
        // truncated to an int.
        FuseAPI.registerLevel((int) (((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp).xp_level));
        FuseAPI.registerCurrency(1, ((SkySportsApp) getActivity().getApplication()).user.coins);

        int matchballs = 0;
        // Counts matches one by one; for example three matches of types 3, 0 and 3 register a
        // value of 2.
        for (int i = 0;i < ((SkySportsApp)getActivity().getApplication()).matches.size();i++) {
            if (((SkySportsApp)getActivity().getApplication()).matches.get(i).type == 3) {
                matchballs = matchballs + 1;
            }
        }

        FuseAPI.registerCurrency(2, matchballs);

        int trophies = 0;
        // Each tournament's trophy value is added as it stands, so a tournament with a trophy
        // count of 2 adds 2.
        for (int i = 0;i < ((SkySportsApp)getActivity().getApplication()).tournaments.size();i++) {
            trophies += ((SkySportsApp)getActivity().getApplication()).tournaments.get(i).trophy;
        }

        FuseAPI.registerCurrency(3, trophies);
        FuseAPI.registerLevel((int)((SkySportsApp) getActivity().getApplication()).getLevelFromXP(((SkySportsApp) getActivity().getApplication()).user.xp).xp_level);
    }
    
    /**
     * Shows the first-lobby tutorial when TutorialHelper says it is due; either way, achievements
     * connect only when the tutorial queue is empty.
     */
    private void showTutorial()
    {
    	if (TutorialHelper.shouldShow(getActivity(), TutorialHelper.Stage.TUT_01_LOBBY_FIRST.toString()))
    	{

			TutorialBuilder builder =  new TutorialBuilder(getActivity())
	    	.setType(TutorialBuilder.TutorialType.b2)
	    	.setMessage(R.string.TUT_01_LOBBY_FIRST)
	    	.setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
	    		
				@Override
				public void onClick(View arg0) {
					// Continuing connects achievements only if no other tutorial is still queued,
					// which keeps the sign-in prompt from appearing over a pending tutorial.
					if(((SkySportsApp) getActivity().getApplicationContext()).tutorialQueue.isEmpty()) {
                		connectToAchievements();
					}
				}
			});
			
	    	TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_LOBBY_FIRST, true);


    	} else {
	    	// When the first tutorial is not due, achievements connect here only if the queue is
	    	// empty and the application's isTutorialShowing flag is set.
	    	if (((SkySportsApp) getActivity().getApplicationContext()).tutorialQueue.isEmpty()) {
	    		if (((SkySportsApp) getActivity().getApplicationContext()).isTutorialShowing) {
	    			connectToAchievements();
	            }
	    	}
        }
    }
    
    /**
     * Shows the Facebook registration tutorial, with a value read through queryFuseboxx for the
     * "xp_trigger_id.login_with_fb" key filled into the message string.
     */
    private void showFacebookTutorial() 
    {
    	TutorialBuilder builder =  new TutorialBuilder(getActivity())
    	.setType(TutorialBuilder.TutorialType.b2)
    	.setMessage(getString(R.string.TUT_01_FACEBOOK_REG, ((SkySportsApp)getActivity().getApplication()).queryFuseboxx("xp_trigger_id.login_with_fb")))
    	.setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
    		
			@Override
			public void onClick(View arg0) {
				if(((SkySportsApp) getActivity().getApplicationContext()).tutorialQueue.isEmpty()) {
                    connectToAchievements();
	    		}
			}
		});
    	
    	// The final argument is the same true value the other tutorial calls pass to
    	// TutorialHelper.
    	TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_FACEBOOK_REG, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer can only be opened while the lobby is in front; onPause locks it again so
        // other screens do not get the lobby's drawer.
        getInterface().unLockDrawer();
    }

    @Override
    public void onPause() {
        super.onPause();
        getInterface().lockDrawer();
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();

    }

    @Override
    public void onClick(View view) {
	    // Any click clears mAlreadyLoaded, so returning to this same fragment instance does not
	    // replay the first-show ticker, tutorials or advert.
	    mAlreadyLoaded = false;
        switch (view.getId()) {
            // Coin and match-ball taps both open the shop and pass a "shoptype" argument that
            // tells it which list to show.
            case R.id.coin_view :
                getInterface().stopVideo();
                getInterface().playSound(16);
                // args is declared inside this case and reused by the match-ball case, which is
                // legal because all cases in a switch share one scope.
                Bundle args = new Bundle();
                args.putString("shoptype","coins");
                getInterface().pushNextFragment(FragmentShop.class, args, true);
                break;
            case R.id.match_ball_view :
                getInterface().stopVideo();
                args = new Bundle();
                args.putString("shoptype","matchballs");
                getInterface().pushNextFragment(FragmentShop.class, args, true);
                break;
            case R.id.trophies_view:
                getInterface().stopVideo();
                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentTrophies.class, null, true);
                break;

        	case R.id.cup:
                getInterface().stopVideo();
                // A cup with a trophy unlocks the cup after it
                for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).cups.size(); i++) {
                    for (int z = 0; z < ((SkySportsApp) getActivity().getApplication()).tournaments.size(); z++) {
                        SkySportsApp app = (SkySportsApp) getActivity().getApplication();
                        if ((app.tournaments.get(z).cup_id.equals(((SkySportsApp) getActivity().getApplication()).cups.get(i).cup_id)) && (app.tournaments.get(z).trophy > 0)) {
                            // The last cup has no next cup, so a trophy on it unlocks nothing; for
                            // cups A, B, C with a trophy only on A, B becomes unlocked.
                            if((i+1) != ((SkySportsApp) getActivity().getApplication()).cups.size()) {
                                ((SkySportsApp) getActivity().getApplication()).cups.get(i + 1).unlocked = true;
                            }
                        }
                    }
                }

                Cup cupToPlay = null;
                // The loop keeps overwriting cupToPlay, so the last unlocked cup in list order is
                // chosen; in the example above that is B, if C is still locked.
                for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).cups.size(); i++) {
                    if(((SkySportsApp) getActivity().getApplication()).cups.get(i).unlocked) {
                        cupToPlay = ((SkySportsApp) getActivity().getApplication()).cups.get(i);
                    }
                }
                if (cupToPlay != null) {
                    selectCup(cupToPlay);
                }
                else {
                    // With no cup unlocked the first cup is opened, which needs the cups list to
                    // hold at least one entry.
                    selectCup(((SkySportsApp) getActivity().getApplication()).cups.get(0));
                }
        		break;
        	case R.id.friendly:
                getInterface().stopVideo();
                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentMultiplayerLobby.class, null, true);
        		break;
        	case R.id.home_poll:
                getInterface().stopVideo();
                getInterface().playSound(16);
                // With no poll loaded the tap still stops the video and plays the sound, but opens
                // nothing.
                if (((SkySportsApp) getActivity().getApplication()).poll == null)
                    break;
            	// end_date is parsed as Unix seconds and compared with the current time in
            	// seconds; an expired poll always opens the results, and a non-numeric end_date
            	// makes parseLong throw.
            	if(Long.parseLong(((SkySportsApp) getActivity().getApplication()).poll.end_date) <= System.currentTimeMillis()/1000) {
	    	    	getInterface().pushNextFragment(FragmentPollResults.class, null, true);
	    	    } else {
	    	    	// An open poll shows the voting screen unless its ID matches the poll ID saved
	    	    	// in settings, in which case the results are shown.
	    	    	if(!UserSettings.getPollID(getActivity()).equals(((SkySportsApp) getActivity().getApplication()).poll.poll_id)) {
	    	    		getInterface().pushNextFragment(FragmentPoll.class, null, true);
	    	    	} else {
	    	    		getInterface().pushNextFragment(FragmentPollResults.class, null, true);
	    	    	}
	    	    }
                break;
            case R.id.shop:
                getInterface().stopVideo();
                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentShopSelect.class, null, true);
                break;
            // Tapping the advert banner opens the same shop selection screen as the shop button.
            case R.id.advert :
                getInterface().stopVideo();
                getInterface().playSound(16);
                getInterface().pushNextFragment(FragmentShopSelect.class, null, true);
                break;
			case R.id.drawerIndacator:
                // The indicator toggles: it closes the drawer when the start-side drawer is open
                // and opens it otherwise.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    getInterface().closeDrawer();
				} else {
                    getInterface().openDrawer();
				}
				break;
		}
    }

    /**
     * Finds the tournament for the given cup, creating and storing an empty one if none exists,
     * and opens the cup lobby with that tournament's cup ID.
     */
    public void selectCup(Cup cup) {

        Tournament tournament = null;
        // The loop does not stop on a match, so if several tournaments share the cup ID the last
        // one wins.
        for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).tournaments.size(); i++) {
            if (((SkySportsApp) getActivity().getApplication()).tournaments.get(i).cup_id.equals(cup.cup_id)) {
                tournament = ((SkySportsApp) getActivity().getApplication()).tournaments.get(i);
            }
        }

        // A new Tournament is added to the shared list, so later lookups by this cup ID, such as
        // getTournamentByID, find it.
        if (tournament == null) {
            RWLog.d("Tournament is null");
            tournament = new Tournament();
            tournament.cup = cup;
            tournament.cup_id = cup.cup_id;
            ((SkySportsApp) getActivity().getApplication()).tournaments.add(tournament);
        }

        RWLog.i("Cup Selected: " + tournament.cup_id);

        Bundle args = new Bundle();
        args.putString("tournamentID", tournament.cup_id);
        getInterface().pushNextFragment(FragmentCupLobby.class, args, true);
    }

    /**
     * Offers the club-shop tutorial only when the player holds more coins than the threshold read
     * through queryFuseboxx; for a threshold of "500" and 800 coins it is shown.
     */
    public void showCoinsTutorial() {
        String coinAmount = ((SkySportsApp)getActivity().getApplication()).queryFuseboxx("TUT_01_CLUB_SHOP_AMOUNT");
        // A null or empty threshold skips the tutorial; a non-numeric one makes Integer.parseInt
        // throw.
        if (coinAmount != null && !coinAmount.isEmpty() && Integer.parseInt(coinAmount) < ((SkySportsApp)getActivity().getApplication()).user.coins) {
            TutorialBuilder builder =  new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(getString(R.string.TUT_01_CLUB_SHOP))
                    .setButtonOne("Club Shop", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The final false passed to pushNextFragment here differs from the
                            // true passed by the lobby's own navigation calls.
                            getInterface().pushNextFragment(FragmentShopSelect.class, null, false);

                        }
                    })
                    .setButtonTwo("Continue", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if(((SkySportsApp) getActivity().getApplicationContext()).tutorialQueue.isEmpty()) {
                                connectToAchievements();
                            }
                        }
                    });

            TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_01_CLUB_SHOP , true);
        }
    }

    /**
     * Runs at the end of every uiUpdatePlayerInfo call that has a player ID, but does nothing
     * until the lobby response has set isLoaded.
     */
    private void onLoaded() {
        if (isLoaded) {

            getInterface().showProgress(false);
            // Fades in the root that onCreateView left invisible and marks the application as
            // initialised.
            getInterface().toggleFadeView(true, root);
            ((SkySportsApp)getActivity().getApplication()).initialised = true;
            // The install trigger is fired on every loaded showing; the third argument is passed
            // unchanged to TriggerHelper along with the trigger key.
            TriggerHelper.doCoinTrigger(getInterface(), "coin_trigger_id.install", true);
            if(newUser) {
                TriggerHelper.doCoinTrigger(getInterface(), "coin_trigger_id.create_account", true);
            }


            // Tutorials and ticker setup are tied to a lobby that has not been left yet, so they
            // are not replayed each time data refreshes after a click.
            if(mAlreadyLoaded) {
                getInterface().showTicker(true);
                setupTicker();
                showTutorial();
                showCoinsTutorial();
                // The Facebook tutorial is added only when the saved user type equals "facebook".
                String providerId = UserSettings.getUserType(getActivity());
                if (providerId.equals("facebook")) {
                    showFacebookTutorial();
                }
            }
        	RWLog.d(((SkySportsApp)getActivity().getApplication()).user.player_id);
            // The ticker is shown again whenever the fragment is still attached and not being
            // removed, even after the lobby has been left once.
            if (isFragmentUIActive()) {
                getInterface().showTicker(true);
            }
        }
    }

    /**
     * Whether the fragment is attached and not being detached or removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Redraws every lobby widget from the application object, applies carried-over XP and coins,
     * tidies the match list and, when a player is known, finishes with fuseboxxStuff and onLoaded.
     */
    private void uiUpdatePlayerInfo() {
        if (getActivity() != null) {
            // Player-specific parts are skipped until the user has a non-empty player_id, which is
            // the case before the first lobby response.
            if ((((SkySportsApp)getActivity().getApplication()).user.player_id != null) && (!((SkySportsApp)getActivity().getApplication()).user.player_id.isEmpty())) {

                playerInfo.setName(((SkySportsApp)getActivity().getApplication()).user.firstname, ((SkySportsApp)getActivity().getApplication()).user.lastname);
                UserSettings.setUsername(getActivity(), (((SkySportsApp)getActivity().getApplication()).user.firstname));
                userTeam = ((SkySportsApp)getActivity().getApplication()).user.team_id;
                Team team = ((SkySportsApp) getActivity().getApplication()).getTeamByID(userTeam);

                // Coins are formatted through addCommasToNumber, so 12000 is shown with
                // separators, such as "12,000".
                coinsView.setText(getInterface().addCommasToNumber(((SkySportsApp) getActivity().getApplication()).user.coins));
               	// This first trophy count comes from the size of user.trophies; if tournaments are
               	// loaded it is replaced lower down by their summed trophy values.
               	trophiesView.setText(Integer.toString((((SkySportsApp) getActivity().getApplication()).user.trophies.size())));


                // The jersey and its leaderboard link are set only when the user has a team ID.
                if (userTeam != null) {
                    playerInfo.setJersey(team);
                    playerInfo.setJerseyViewOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener checks getInterface because the jersey can be tapped
                            // after the fragment has been detached.
                            if(getInterface() != null) {
                                getInterface().playSound(16);
                                getInterface().pushNextFragment(FragmentLeaderboardSelect.class, null, true);
                            }

                        }
                    });
                }

                if (((SkySportsApp)getActivity().getApplication()).user != null && ((SkySportsApp)getActivity().getApplication()).user.avatar != null) {
                    playerInfo.setAvatarImage(((SkySportsApp)getActivity().getApplication()).user.avatar);
                }

                if (((SkySportsApp)getActivity().getApplication()).user != null && ((SkySportsApp)getActivity().getApplication()).user.nation_id != null) {
                    String nationality = ((SkySportsApp)getActivity().getApplication()).user.nation_id;
                    playerInfo.setFlag(((SkySportsApp)getActivity().getApplication()).getNationalityByID(nationality));
                }

                // The level bar is drawn only when XP levels are loaded, since the level lookup
                // needs that table.
                if (!((SkySportsApp)getActivity().getApplication()).xp_levels.isEmpty()) {
                    XPLevel level = ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp);
                    if(level != null) {
                        XPLevel nextLevel = ((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp);
                        ((SkySportsApp)getActivity().getApplication()).currentLevel = level;
                        playerInfo.setPlayerLevel(level);
                        playerInfo.setPlayerSeekBar(level, nextLevel, ((SkySportsApp)getActivity().getApplication()).user.xp);
                    }

                }

                // Carried-over XP is applied only once the game-play shop list is loaded, then
                // reset to 0 so the next redraw does not add it again.
                if(((SkySportsApp)getActivity().getApplication()).carryXPForward != 0 && !((SkySportsApp)getActivity().getApplication()).shop_game_play.isEmpty()) {
                    ((SkySportsApp)getActivity().getApplication()).addXP(((SkySportsApp)getActivity().getApplication()).carryXPForward);
                    ((SkySportsApp)getActivity().getApplication()).carryXPForward = 0;
                }

                // Carried-over coins follow the same rule: applied once the game-play shop list is
                // present, then cleared.
                if (((SkySportsApp)getActivity().getApplication()).carryCoinForward != 0 && !((SkySportsApp)getActivity().getApplication()).shop_game_play.isEmpty()) {
                    ((SkySportsApp)getActivity().getApplication()).addCoins(((SkySportsApp)getActivity().getApplication()).carryCoinForward);
                    ((SkySportsApp)getActivity().getApplication()).carryCoinForward = 0;
                }
            }

            if (((SkySportsApp)getActivity().getApplication()).poll != null) {
                // The new-poll badge shows only for a poll the player has not recorded and that
                // has not ended; showing it also clears the stored poll record.
                if(!((SkySportsApp)getActivity().getApplication()).poll.poll_id.equals(UserSettings.getPollID((getInterface())))) {
                    // end_date is read as Unix seconds, the same as in onClick.
                    if(Long.parseLong(((SkySportsApp)getActivity().getApplication()).poll.end_date) <= System.currentTimeMillis()/1000) {
                        newPoll.setVisibility(View.GONE);
                    } else {
                        newPoll.setVisibility(View.VISIBLE);
                        UserSettings.clearPoll((getInterface()));
                    }
                } else {
                    newPoll.setVisibility(View.GONE);
                }
            }

        	if (((SkySportsApp)getActivity().getApplication()).matches != null && !((SkySportsApp)getActivity().getApplication()).matches.isEmpty()) {
        		int count = 0;
        		for (int i = 0;i < ((SkySportsApp)getActivity().getApplication()).matches.size();i++) {

        			// A match missing either player's user is removed from the shared list, and i
        			// is decremented so the element that shifts into slot i is still checked.
        			if (((SkySportsApp) getActivity().getApplication()).matches.get(i).player_1.user != null && ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_2.user != null) {
        				((SkySportsApp) getActivity().getApplication()).matches.get(i).setTypeForModelling(getInterface());
        				// Only matches whose type becomes 0 after setTypeForModelling are counted;
        				// matches [type 0, missing user, type 0] give a count of 2, shown as "  2
        				// ".
        				if (((SkySportsApp) getActivity().getApplication()).matches.get(i).type == 0) {
        					count++;
        				}
        			}  else {
                        ((SkySportsApp)getActivity().getApplication()).matches.remove(i);
                        i--;
                    }
        		}
        		// With matches waiting, the start-match prompt is swapped for the count; with
        		// none, the prompt comes back.
        		if (count > 0) {
        		    layoutStartMatch.setVisibility(View.GONE);
        		    matchesToPlayLayout.setVisibility(View.VISIBLE);
        			matchesToPlay.setText("  " + count + "  ");
        		} else {
        			layoutStartMatch.setVisibility(View.VISIBLE);
        			matchesToPlayLayout.setVisibility(View.GONE);
        		}
        	}

            // The shop button image comes from the configuration URL through Picasso, with the
            // built-in drawable used while loading and on error.
            if (((SkySportsApp) getActivity().getApplication()).configuration != null) {
                Picasso.with(getActivity()).load(((SkySportsApp) getActivity().getApplication()).configuration.shop_button)
                        .placeholder(R.drawable.home_club_shop)
                        .error(R.drawable.home_club_shop)
                        .into(shop);
            }

            if (((SkySportsApp)getActivity().getApplication()).matchball != null) {
              	matchBallsView.setText("" + ((SkySportsApp)getActivity().getApplication()).matchball.amount);
                long currentTime = System.currentTimeMillis()/1000;
                // The refill countdown starts only when the ball count is below its maximum and
                // the server gave a non-zero next time.
                if(((SkySportsApp)getActivity().getApplication()).matchball.amount != ((SkySportsApp)getActivity().getApplication()).matchball.max) {
                    if(((SkySportsApp)getActivity().getApplication()).matchball.next != 0) {
                        getInterface().startCounter(((SkySportsApp) getActivity().getApplication()).matchball.next);
                    }
                }
                if(((SkySportsApp)getActivity().getApplication()).matchball.unlimited != 0) {
                    // unlimited is in milliseconds and is divided by 1000 to compare with seconds;
                    // while it is in the future the count is shown as the infinity symbol and the
                    // application is marked as having unlimited balls.
                    if(((SkySportsApp)getActivity().getApplication()).matchball.unlimited / 1000 > currentTime) {
                        matchBallsView.setText("" + DecimalFormatSymbols.getInstance().getInfinity());
                        ((SkySportsApp)getActivity().getApplication()).matchballUnlimited = true;
                        getInterface().startUnlimitedMatchballCounter(((SkySportsApp)getActivity().getApplication()).matchball.unlimited / 1000);

                    }
                }
            }

        	if (!((SkySportsApp)getActivity().getApplication()).tournaments.isEmpty()) {
	        	String id =UserSettings.getLastTournament(getInterface());
	        	// A stored last-tournament ID of "-1" means no cup is in progress, so the
	        	// start-cup prompt is shown instead of the round strip.
	        	if (id.equals("-1")) {
	        		startCupLayout.setVisibility(View.VISIBLE);
	        		roundNameLayout.setVisibility(View.GONE);
	        	} else {
	        		startCupLayout.setVisibility(View.GONE);
	        		roundNameLayout.setVisibility(View.VISIBLE);
	        		
	        		if (((SkySportsApp)getActivity().getApplication()).getTournamentByID(id) != null) {
						
						int round =  ((SkySportsApp)getActivity().getApplication()).getTournamentByID(id).getCurrentRound();
						
						// Rounds 0 to 3 highlight the last-16, quarter-final, semi-final and final
						// labels; any other round value leaves the labels as they were.
						if (round == 0) {
							lobbyL16.setBackgroundColor(getResources().getColor(R.color.bar_red));
							lobbyQF.setBackgroundColor(Color.TRANSPARENT);
							lobbySF.setBackgroundColor(Color.TRANSPARENT);
							lobbyFinal.setBackgroundColor(Color.TRANSPARENT);
						} else  if (round == 1) {
							lobbyL16.setBackgroundColor(Color.TRANSPARENT);
							lobbyQF.setBackgroundColor(getResources().getColor(R.color.bar_red));
							lobbySF.setBackgroundColor(Color.TRANSPARENT);
							lobbyFinal.setBackgroundColor(Color.TRANSPARENT);
						} else  if (round == 2) {
							lobbyL16.setBackgroundColor(Color.TRANSPARENT);
							lobbyQF.setBackgroundColor(Color.TRANSPARENT);
							lobbySF.setBackgroundColor(getResources().getColor(R.color.bar_red));
							lobbyFinal.setBackgroundColor(Color.TRANSPARENT);
							
						} else  if (round == 3) {
							lobbyL16.setBackgroundColor(Color.TRANSPARENT);
							lobbyQF.setBackgroundColor(Color.TRANSPARENT);
							lobbySF.setBackgroundColor(Color.TRANSPARENT);
							lobbyFinal.setBackgroundColor(getResources().getColor(R.color.bar_red));

                            // In the final round, a non-zero score for either side of the first
                            // final means the final has been played, so the start-cup prompt is
                            // shown again.
                            if(((SkySportsApp)getActivity().getApplication()).getTournamentByID(id).finals.get(0).teamA_score != 0 || ((SkySportsApp)getActivity().getApplication()).getTournamentByID(id).finals.get(0).teamB_score != 0) {
                                startCupLayout.setVisibility(View.VISIBLE);
                                roundNameLayout.setVisibility(View.GONE);
                            }

						}
					}
	        	}

	        	// Adds up the trophy field of every tournament and replaces the earlier count
	        	// taken from user.trophies; tournaments with trophy values 1, 0 and 2 show "3".
	        	int trophyCount = 0;
            	for (int  i = 0;i  < ((SkySportsApp)getActivity().getApplication()).tournaments.size();  i++) {
            		trophyCount = trophyCount + ((SkySportsApp)getActivity().getApplication()).tournaments.get(i).trophy;
            	}
            	trophiesView.setText(Integer.toString(trophyCount));
        	}
            if ((((SkySportsApp)getActivity().getApplication()).user.player_id != null) && (!((SkySportsApp)getActivity().getApplication()).user.player_id.isEmpty())) {
                // Only on the first load of a lobby that has not been left are the player ID and
                // coins saved and the trigger and tutorial preferences restored.
                if(isFirstLoad && mAlreadyLoaded) {
                    getInterface().showTicker(true);

                    UserSettings.setPlayerID(getActivity(), ((SkySportsApp)getActivity().getApplication()).user.player_id);
                    UserSettings.setUserCoins(getActivity(), ((SkySportsApp)getActivity().getApplication()).user.coins);
                    // The file names are built from the player ID just saved, so each player on
                    // the device has separate trigger and tutorial files.
                    File trigs = new File(Environment.getExternalStorageDirectory().getPath() + "/skysoccer/tr" + UserSettings.getPlayerID(getActivity()));
                    ((SkySportsApp)getActivity().getApplication()).loadSharedPreferencesFromFile(trigs, "TRIGGER_PREFS" + UserSettings.getPlayerID(getActivity()));
                    File tuts = new File(Environment.getExternalStorageDirectory().getPath() + "/skysoccer/tu" + UserSettings.getPlayerID(getActivity()));
                    ((SkySportsApp)getActivity().getApplication()).loadSharedPreferencesFromFile(tuts, "TUTORIAL_PREFS" + UserSettings.getPlayerID(getActivity()));

                }
                // Counters are reported before onLoaded, so FuseAPI has the current values before
                // any tutorials or triggers run.
                fuseboxxStuff();
                onLoaded();
            }
        }
    }

    public void connectToAchievements(){
        getInterface().connectAchievementClient();
    }
    /**
     * Builds the ticker from the server messages plus local extras; with no server messages it
     * shows a single welcome line using the player's first name.
     */
    public void setupTicker() {
        if(((SkySportsApp)getActivity().getApplicationContext()).tickers != null && !((SkySportsApp)getActivity().getApplicationContext()).tickers.isEmpty()) {
            // The server list is copied so the added cup-result and results entries do not end up
            // in the application's shared ticker list.
            List<TickerMessage> tickers = new ArrayList<TickerMessage>(((SkySportsApp)getActivity().getApplicationContext()).tickers);
            // A stored latest cup result, when non-empty, is added as its own message after the
            // server messages.
            if (!UserSettings.getLatestCupResult(getActivity()).isEmpty()) {
                TickerMessage cupResult = new TickerMessage();
                cupResult.title = "LATEST CUP RESULT";
                cupResult.text = UserSettings.getLatestCupResult(getActivity());
                tickers.add(cupResult);
            }
            int amount = 0;
            TickerMessage results = new TickerMessage();
            results.title= "RESULTS";
            results.text = "";
            for (int i = 0; i < ((SkySportsApp)getActivity().getApplication()).matches.size(); i++) {
                if(((SkySportsApp)getActivity().getApplication()).matches.get(i).type == 3) {
                    // Only the first three matches of type 3, in list order, are added to the
                    // results line.
                    if (amount < 3) {
                        amount = amount + 1;
                        results.text = results.text + ((SkySportsApp)getActivity().getApplication()).user.firstname + " " + ((SkySportsApp)getActivity().getApplication()).user.lastname;
                        // The player's own score always comes first: if they are player one the
                        // line reads "First Last 3:1 opponent", otherwise the two scores are
                        // swapped and player one's name is used.
                        if (((SkySportsApp) getActivity().getApplication()).matches.get(i).isPlayerOne(getActivity())) {
                            results.text = results.text + " " + ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_1.score + ":" + ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_2.score;
                            results.text = results.text + " " + ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_2.user.username;
                        } else {
                            results.text = results.text + " " + ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_2.score + ":" + ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_1.score;
                            results.text = results.text + " " + ((SkySportsApp) getActivity().getApplication()).matches.get(i).player_1.user.username;
                        }
                        // Three spaces separate results within the one message.
                        results.text = results.text + "   ";
                    }
                }
            }
            // The results message is added only if at least one match qualified.
            if(!results.text.isEmpty()) {
                tickers.add(results);
            }
            getInterface().ticker.setMessages(tickers);

        } else {
            ArrayList<TickerMessage> messages = new ArrayList<TickerMessage>();
            TickerMessage welcome = new TickerMessage();
            welcome.title = "HELLO " + ((SkySportsApp)getActivity().getApplicationContext()).user.firstname.toUpperCase();
            welcome.text = "WELCOME TO THE OFFICIAL SKY SPORTS QUIZ";
            messages.add(welcome);

            getInterface().ticker.setMessages(messages);
        }

    }

    /**
     * Reads a file from the app's private storage through openFileInput and joins its lines with
     * no separator, so "a" and "b" on two lines come back as "ab".
     */
    private String readFromFile(String path) {

        String ret = "";

        try {
            InputStream inputStream = getActivity().openFileInput(path);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString = "";

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            // A missing or unreadable file is logged and the method returns the empty starting
            // value, so callers never see the exception.
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Writes the element's string value to a path opened with FileOutputStream, which takes a
     * file-system path rather than a name in the app's private storage as readFromFile does.
     */
    public void storeToFile(String path, JsonElement json) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path));
            outputStreamWriter.write(json.getAsString());

            outputStreamWriter.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the lobby request with device ID, token and the last update time, shows the progress
     * spinner and queues the request; the reply refreshes all shared lobby data.
     */
    public void lobbyCall() {
    	RequestLobby lobbyRequest = new RequestLobby(
    			new Response.ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError error) {
    					// On error the spinner is hidden and the player is logged out, but only
    					// while the fragment still has an activity.
    					if (getActivity() != null) {
                            getInterface().showProgress(false);
                            logout();
    					}
    				}
    			}, 
    			new Response.Listener<WSLobby>() {
    				@Override
    				public void onResponse(WSLobby response) {

                        if (getActivity() != null && getActivity().getApplication() != null) {
        					SkySportsApp app = ((SkySportsApp) getActivity().getApplication());
                            // For each section of control data: a section in the reply replaces
                            // the application field; if it is absent and the field is still null,
                            // the cached file of the same kind is parsed instead.
                            if (response.control != null) {
                                if (response.control.configuration != null)
                                    app.configuration = response.control.configuration;
                                else if (app.configuration == null) {
                                    app.configuration = gson.fromJson(readFromFile("config"), Config.class);
                                }

                                if (response.control.cups != null)
                                    app.cups = response.control.cups.cups;
                                else if (app.cups == null) {
                                    app.cups = gson.fromJson(readFromFile("cups"), WSCups.class).cups;
                                }

                                if (response.control.teams != null)
                                    app.teams = response.control.teams.teams;
                                else if (app.teams == null) {
                                    app.teams = gson.fromJson(readFromFile("teams"), WSTeam.class).teams;
                                }

                                if (response.control.countries != null)
                                    app.countries = response.control.countries.countries;
                                else if (app.countries == null) {
                                    app.countries = gson.fromJson(readFromFile("countries"), WSCountry.class).countries;
                                }

                                if (response.control.leagues != null)
                                    app.leagues = response.control.leagues.leagues;
                                else if (app.leagues == null) {
                                    app.leagues = gson.fromJson(readFromFile("leagues"), WSLeague.class).leagues;
                                }

                                if (response.control.banner != null)
                                    app.banners = response.control.banner.banners;
                                else if (app.banners == null) {
                                    app.banners = gson.fromJson(readFromFile("banner"), WSBanner.class).banners;
                                }

                                if (response.control.ticker != null)
                                    app.tickers = response.control.ticker.tickers;
                                else if (app.tickers == null) {
                                    app.tickers = gson.fromJson(readFromFile("tickers"), WSTicker.class).tickers;
                                }

                                if (response.control.nationalities != null)
                                    app.nationalities = response.control.nationalities.nationalities;
                                else if (app.nationalities == null) {
                                    app.nationalities = gson.fromJson(readFromFile("nationalities"), WSNationalities.class).nationalities;
                                }

                                if (response.control.xp != null)
                                    app.xp_levels = response.control.xp.xp_levels;
                                else if (app.xp_levels == null) {
                                    app.xp_levels = gson.fromJson(readFromFile("xp"), WSxp.class).xp_levels;
                                }

                                if (response.control.apps_android != null)
                                    app.more_apps = response.control.apps_android.more_apps;
                                else if (app.more_apps == null) {
                                    app.more_apps = gson.fromJson(readFromFile("more_apps"), WSMoreApps.class).more_apps;
                                }

                                if (response.control.polls != null)
                                    app.poll = response.control.polls.poll;
                                else if (app.poll == null) {
                                    app.poll = gson.fromJson(readFromFile("poll"), WSPoll.class).poll;

                                }

                                // A shop section in the reply sets all five lists, while the
                                // cached fallback fills four of them, parsing the "shop" file once
                                // per list.
                                if (response.control.shop != null) {
                                    app.shop_coins = response.control.shop.shop_coins;
                                    app.shop_question_pack = response.control.shop.shop_question_pack;
                                    app.shop_matchball = response.control.shop.shop_matchball;
                                    app.shop_lifeline = response.control.shop.shop_lifeline;
                                    app.shop_game_play = response.control.shop.shop_game_play;
                                } else if (app.shop_coins == null) {
                                    app.shop_coins = gson.fromJson(readFromFile("shop"), WSShopLists.class).shop_coins;
                                    app.shop_question_pack = gson.fromJson(readFromFile("shop"), WSShopLists.class).shop_question_pack;
                                    app.shop_matchball = gson.fromJson(readFromFile("shop"), WSShopLists.class).shop_matchball;
                                    app.shop_lifeline = gson.fromJson(readFromFile("shop"), WSShopLists.class).shop_lifeline;
                                }

                                if (response.control.xp != null)
                                    app.xp_levels = response.control.xp.xp_levels;
                                else if (app.xp_levels == null) {
                                    app.xp_levels = gson.fromJson(readFromFile("xp"), WSxp.class).xp_levels;
                                }

                            }

                            // Player data always replaces match balls, matches and the user, while
                            // tournaments are taken from the reply only when the application has
                            // none yet.
                            if (response.player != null) {
                                if (response.player.cups != null && app.tournaments.isEmpty()) {
                                    app.tournaments = response.player.cups.tournaments;
                                    for (int i = 0; i < app.tournaments.size(); i++) {
                                        app.tournaments.get(i).loadedFromNetwork(getInterface());
                                        // This runs for every tournament, so the last tournament
                                        // in the reply is left as the stored last tournament.
                                        UserSettings.setLastTournament(getActivity(), (app.tournaments.get(i).cup_id));
                                    }
                                }
                                app.matchball = response.player.matchball;
                                app.matches = response.player.matches;

                                // The user object starts from the private part of the player data,
                                // and the public fields are copied onto it from the shared part.
                                app.user = response.player.secret;
                                app.user.username = response.player.shared.username;
                                app.user.avatar = response.player.shared.avatar;
                                app.user.xp = response.player.shared.xp;
                                app.user.team_id = response.player.shared.team_id;
                                app.user.nation_id = response.player.shared.nation_id;
                                app.user.stats = response.player.shared.stats;
                                app.user.facebook_id = response.player.shared.facebook_id;

                                // The merged user is saved to settings so it survives a restart.
                                UserSettings.setLoginLobbyResponse(getInterface(), app.user);


                            }
                                // isLoaded is set even when the reply has no player data, so
                                // onLoaded can run on the next redraw if a player ID is already
                                // known.
                                isLoaded = true;
                            // The update time is stored in seconds both in memory and in settings,
                            // and is sent with the next lobby request.
                            app.lastUpdated = System.currentTimeMillis()/1000;
                            UserSettings.setLastUpdated(getInterface(), System.currentTimeMillis()/1000);
                            	// Prices are queried after the shop lists are in place, since
                            	// getIAPPrices reads those lists.
                            	getIAPPrices();
                            	uiUpdatePlayerInfo();
                        }
    				}
    			}, 
    			UserSettings.getDeviceID(getActivity()),
                UserSettings.getToken(getInterface()),
                ((SkySportsApp) getActivity().getApplication()).lastUpdated
    			);

    	// The spinner is shown before queueing and hidden by onLoaded or by the error path.
    	getInterface().showProgress(true);
    	getQueue().add(lobbyRequest);
    }
    
    /**
     * Requests advert banners only if the advert view has not started yet, so rotating banners are
     * not restarted on every view creation.
     */
    public void getBanners() {
    		if (!advert.isStarted()) {
    			RequestGetBanners bannerRequest = new RequestGetBanners(
    					new Response.ErrorListener() {
    						@Override
    						public void onErrorResponse(VolleyError error) {
                                // A banner failure is reported as a network error only while the
                                // fragment still has an activity.
                                if (getActivity() != null)
                                    getInterface().throwNetworkError();


    						}
    					}, 
    					new Response.Listener<WSBanner>() {
    						@Override
    						public void onResponse(WSBanner response) {

                                if (getActivity() != null && getActivity().getApplication() != null) {
                                    // When the reply has no banner list, a single banner with ID
                                    // "1" and "default" as destination and image is stored and
                                    // started instead, so the advert always has something to show.
                                    if (response.banners == null) {
                                        List<Banner> banners = new ArrayList<Banner>();
                                        Banner defaultBanner = new Banner();
                                        defaultBanner.destination = "default";
                                        defaultBanner.id = "1";
                                        defaultBanner.image = "default";
                                        banners.add(defaultBanner);
                                        ((SkySportsApp) getActivity().getApplicationContext()).banners = banners;
                                        advert.startBanner(banners);
                                    } else {
                                        ((SkySportsApp) getActivity().getApplicationContext()).banners = response.banners;
                                        advert.startBanner(((SkySportsApp) getActivity().getApplicationContext()).banners);
                                    }
                                }
    						}
    					},
                        UserSettings.getDeviceID(getActivity())
                        );
    			getQueue().add(bannerRequest);
    		}
    }
}
