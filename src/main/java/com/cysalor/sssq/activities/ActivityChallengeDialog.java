/*
 * Shows a challenge as a dialog with accept and decline buttons, built from the challenger's name
 * and optional category in the starting intent. The activity has no layout of its own and lives
 * only as long as the dialog, because the dismiss listener finishes it. Accepting starts
 * ActivityMain with the challenge extra.
 */
package com.cysalor.sssq.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;

/**
 * Started by helpers.Receiver (with user_id, username and category) when a challenge push arrives while the
 * game is on screen. Accept brings ActivityMain forward on the head-to-head lobby; decline just closes.
 */
public class ActivityChallengeDialog extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String username = getIntent().getStringExtra("username");
        String category = getIntent().getStringExtra("category");

        SkySportsDialog dialog = new SkySportsDialog(this);
        dialog.setTitle(getString(R.string.act_challenge_title));
        // A null or empty category falls back to the message that has only the name, so the
        // category format never gets an empty slot.
        if (category != null && !category.isEmpty())
            dialog.setMessage(getString(R.string.act_challenge_message_category, username, category));
        else
            dialog.setMessage(getString(R.string.act_challenge_message, username));

        dialog.setPositiveButton(getString(R.string.act_challenge_accept), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent main = new Intent(ActivityChallengeDialog.this, ActivityMain.class);
                main.putExtra(ActivityMain.EXTRA_CHALLENGE, true);
                // With CLEAR_TOP and SINGLE_TOP, a running ActivityMain is reused and the
                // activities above it are removed, so the intent reaches its onNewIntent rather
                // than a fresh onCreate.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(main);
            }
        }, true);
        dialog.setNegativeButton(getString(R.string.act_challenge_decline), null, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                // Whatever closes the dialog also ends this activity, so no blank screen is left
                // behind.
                finish();
            }
        });
        dialog.show();
    }
}
