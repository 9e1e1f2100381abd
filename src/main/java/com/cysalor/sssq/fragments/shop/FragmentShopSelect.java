/*
 * Shop menu screen: it shows the coin balance and the matchball count or refill timer, starts the
 * banner advert, and opens FragmentShop with a "shoptype" argument for each category. If the app
 * is not initialised, it pops all fragments and sets nothing up, so its view fields and the
 * matchball handler stay unset. It installs a handler on the shared interface so matchball
 * countdown messages update the pill on the UI thread. On back, it shows an ad unless a purchase
 * was flagged, and otherwise clears that flag.
 */
package com.cysalor.sssq.fragments.shop;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.FuseAdCallbackImpl;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.Advert;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.zendenia.internal.tools.ViewUtils;

public class FragmentShopSelect extends FragmentMain implements View.OnClickListener {

    PillButton coinView, matchballView;
    Advert advert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_select,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Set up google analytics page view
        GAReportAnalytics("Club Shop Menu");

        // When the app is not initialised, popAll clears the stack and nothing below runs, so
        // coinView, matchballView and advert stay null.
        if(!((SkySportsApp)getActivity().getApplication()).initialised) {
            getInterface().popAll();
        }
        else {
            //Set up views
            coinView = (PillButton) view.findViewById(R.id.coin_view);
            coinView.setLeftIcon(R.drawable.coins_icon);
            matchballView = (PillButton) view.findViewById(R.id.match_ball_view);
            matchballView.setLeftIcon(R.drawable.matchballs_icon_pill);
            advert = (Advert)view.findViewById(R.id.advert);
            advert.startBanner(((SkySportsApp)getActivity().getApplicationContext()).banners);

            updateUI();
            // Listeners are attached after updateUI has filled both pills. The two pills open the
            // same shops as the coins and matchballs buttons.
            ViewUtils.attachOnClickListeners(view, this, R.id.coins_button, R.id.matchballs_button,
                    R.id.questionpack_button, R.id.lifeline_button, R.id.back, R.id.coin_view, R.id.match_ball_view);

            // Replaces the interface's handler each time this view is created. Messages carry
            // "timeleft" in milliseconds and "matchballs" as a count.
            getInterface().matchBallCountHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    final long time = msg.getData().getLong("timeleft");
                    // A nonzero time is shown as minutes and zero-padded seconds: 125000 ms gives
                    // 2 minutes and 5 seconds, shown as "2:05". Zero means no countdown, so the
                    // count is shown instead.
                    if(time != 0) {
                        long minutes = time/1000/60;
                        long seconds = time/1000%60;
                        final String display = minutes + ":" + String.format("%02d", seconds);
                        // The text update is posted to the UI thread because the view may only be
                        // changed there.
                        getInterface().runOnUiThread(new Runnable() {
                            public void run()
                            {
                                matchballView.setText(display);
                            }
                        });
                    }
                    else {
                        final long matchballsNum = msg.getData().getLong("matchballs");
                        getInterface().runOnUiThread(new Runnable() {
                            public void run()
                            {
                                matchballView.setText(""+matchballsNum);
                            }
                        });
                    }
                }
            };

            getInterface().showTicker(true);
        }
    }

    @Override
    public boolean onBackPressed() {

        // The didPurchase flag on the app decides what back does. If it is unset, the
        // "iap_decline" ad is shown. If it is set, the flag is cleared, so a later exit without a
        // new purchase shows the ad. A missing activity for the ad is caught and printed, so back
        // navigation still goes ahead.
        if (!((SkySportsApp)getActivity().getApplicationContext()).didPurchase) {
            try {
                FuseAPI.displayAd("iap_decline", new FuseAdCallbackImpl());
            } catch (ActivityNotFoundException exception)
            {
                exception.printStackTrace();
            }
        } else {
            ((SkySportsApp)getActivity().getApplicationContext()).didPurchase = false;
        }
        return super.onBackPressed();
    }


    @Override
    public void onClick(View view) {

        // Each category pushes FragmentShop with a shoptype string that matches one that
        // FragmentShopPage.loadUI checks. Every case except back first plays sound 16.
        switch (view.getId()) {
            case R.id.coins_button:
                getInterface().playSound(16);
                Bundle coinsArgs = new Bundle();
                coinsArgs.putString("shoptype", "coins");
                getInterface().pushNextFragment(FragmentShop.class, coinsArgs, true);
                break;

            case R.id.matchballs_button:
                getInterface().playSound(16);
                Bundle matchBallsArgs = new Bundle();
                matchBallsArgs.putString("shoptype", "matchballs");
                getInterface().pushNextFragment(FragmentShop.class, matchBallsArgs, true);
                break;

            case R.id.questionpack_button:
                getInterface().playSound(16);
                Bundle questionPacksArgs = new Bundle();
                questionPacksArgs.putString("shoptype", "questionpacks");
                getInterface().pushNextFragment(FragmentShop.class, questionPacksArgs, true);
                break;

            case R.id.lifeline_button:
                getInterface().playSound(16);
                Bundle lifelinesArgs = new Bundle();
                lifelinesArgs.putString("shoptype", "lifelines");
                getInterface().pushNextFragment(FragmentShop.class, lifelinesArgs, true);
                break;

            // Back goes through the interface's onBackPressed rather than popping the fragment
            // directly.
            case R.id.back:
                getInterface().onBackPressed();
                break;

            case R.id.coin_view:
                getInterface().playSound(16);
                Bundle coinArgs = new Bundle();
                coinArgs.putString("shoptype", "coins");
                getInterface().pushNextFragment(FragmentShop.class, coinArgs, true);
                break;

            case R.id.match_ball_view:
                getInterface().playSound(16);
                Bundle matchBallArgs = new Bundle();
                matchBallArgs.putString("shoptype", "matchballs");
                getInterface().pushNextFragment(FragmentShop.class, matchBallArgs, true);
                break;
        }

    }

    public void updateUI() {
        // Skipped while the fragment is detached. Coins are shown with commas, and the matchball
        // amount is shown as a plain number, replacing any timer text.
        if (getActivity() != null) {
            this.coinView.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
            this.matchballView.setText(""+((SkySportsApp)getActivity().getApplication()).matchball.amount);}
    }
}
