package com.cysalor.sssq.activities;

import android.content.Intent;
import android.os.Bundle;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.FragmentDrawer;
import com.cysalor.sssq.fragments.launch.FragmentSplash;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.facebook.Session;

/**
 * The launcher and the only host of the game's fragments: puts FragmentDrawer in the drawer pane and starts
 * with FragmentSplash.
 */
public class ActivityMain extends ActivityBackground
{
    /** Intent extra set by ActivityChallengeDialog when the player accepts a challenge. */
    public static final String EXTRA_CHALLENGE = "challenge";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_drawer, new FragmentDrawer())
                    .commit();
            pushNextFragment(FragmentSplash.class, null, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);

        // an accepted challenge opens the head-to-head lobby, where the new match is listed
        if (intent.getBooleanExtra(EXTRA_CHALLENGE, false) && ((SkySportsApp) getApplication()).initialised)
            pushNextFragment(FragmentMultiplayerLobby.class, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
