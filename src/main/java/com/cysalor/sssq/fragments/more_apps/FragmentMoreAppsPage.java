/*
 * Shows up to nine other apps as image tiles. setMoreApps has to supply the list before
 * onViewCreated, which calls loadUI to give each app a tile with its name and web image and to
 * hide the tiles left over. Tapping a tile plays a sound, bounces the tile and opens the app's
 * link with an ACTION_VIEW intent.
 */
package com.cysalor.sssq.fragments.more_apps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.SquareRichImage;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.models.App;

import java.util.ArrayList;
import java.util.List;

public class FragmentMoreAppsPage extends FragmentMain implements View.OnClickListener {
    View view;
    SquareRichImage itemViews[] = new SquareRichImage[9];
    /**
     * Tile i shows moreApps.get(i); resourceIDs holds nine ids, so the list must hold no more than
     * nine apps.
     */
    int resourceIDs[] = { R.id.app_1 , R.id.app_2 , R.id.app_3 , R.id.app_4 , R.id.app_5 , R.id.app_6 , R.id.app_7 , R.id.app_8 , R.id.app_9 };

    public List<App> moreApps = new ArrayList<App>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more_apps_page, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Kept for loadUI, which looks the tiles up in this view.
        this.view = view;
        loadUI();
    }

    public void loadUI() {

        for (int i = 0; i < moreApps.size(); i++) {
            itemViews[i] = (SquareRichImage) view.findViewById(resourceIDs[i]);
            itemViews[i].setTopText(moreApps.get(i).name);
            itemViews[i].loadImageFromWeb(moreApps.get(i).image);
            itemViews[i].setOnClickListener(this);
        }

        // Tiles past the end of the list stay in the layout but invisible; with three apps, tiles
        // 3 to 8 are hidden.
        for (int i = moreApps.size(); i < itemViews.length; i++) {
            itemViews[i] = (SquareRichImage) view.findViewById(resourceIDs[i]);
            itemViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reaches the screen only if called before onViewCreated runs loadUI.
     */
    public void setMoreApps(List<App> moreApps) {
        this.moreApps = moreApps;
    }

    @Override
    public void onClick(View v) {
        // The tapped id is compared against the shown tiles only, so a hidden tile never opens an
        // app.
        for (int i = 0; i < moreApps.size(); i++) {
            if (v.getId() == resourceIDs[i]) {
                getInterface().playSound(16);
                getInterface().scaleBounceAnim(itemViews[i]);
                openApp(moreApps.get(i));
            }
        }
    }

    // the tile's link is the app's store page
    public void openApp(App app) {
        // A tap on an app with a null or empty link does nothing.
        if (app.link != null && !app.link.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.link)));
        }
    }
}
