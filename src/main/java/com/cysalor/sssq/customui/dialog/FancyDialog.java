/*
 * A tutorial dialog built on SkySportsDialog with a chosen background. When it is closed by
 * dismiss or cancel, it clears the app's tutorial-showing flag, asks the app to show waiting
 * tutorials and, unless turned off, fires the complete-tutorial XP trigger, all at most once per
 * dialog.
 */
package com.cysalor.sssq.customui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.helpers.TriggerHelper;

public class FancyDialog extends SkySportsDialog {

    /**
     * Preset backgrounds, each holding a drawable resource id for setBackground.
     */
    public enum Background {
        Pink(R.drawable.tutorial_pink),
        Yellow(R.drawable.tutorial_yellow),
        PinkFull(R.drawable.tutorial_pink_standing);

       private int mDrawable;

        Background(int d) {
            this.mDrawable = d;
        }

        public int getDrawable() {
            return mDrawable;
        }
    }

    /**
     * -1 means no background was chosen, and show replaces it with the default.
     */
    private int mDrawableId = -1;
    /**
     * Read only when the dialog closes, so setAwardXP may be called at any time before then.
     */
    private boolean awardXP = true;
    private boolean ended; // a cancel ends in dismiss too: the tutorial ends once

    public FancyDialog(final Context context) {
        super(context);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ended)
                    return;
                ended = true;
                ((SkySportsApp)context.getApplicationContext()).isTutorialShowing = false;
                ((SkySportsApp)getContext().getApplicationContext()).showWaitingTutorials();
                if(awardXP){
                    TriggerHelper.doXPTrigger(context, "xp_trigger_id.complete_tutorial", true);
                }
            }
        });

        // Same steps as on dismiss, and the ended flag lets whichever listener runs first do them.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ended)
                    return;
                ended = true;
                ((SkySportsApp)context.getApplicationContext()).isTutorialShowing = false;
                ((SkySportsApp)getContext().getApplicationContext()).showWaitingTutorials();
                if(awardXP){
                    TriggerHelper.doXPTrigger(context, "xp_trigger_id.complete_tutorial", true);
                }
            }
        });
    }

    public void setBackground(Background bg) {
        mDrawableId = bg.getDrawable();
    }

    public void setBackground(int drawableId) {
        mDrawableId = drawableId;
    }

    public void setAwardXP(boolean awardXP){
        this.awardXP = awardXP;
    }

    public void show() {

        if (mDrawableId == -1) {
            // Set a default background
            mDrawableId = R.drawable.tutorial_bg;
        }

        // setBackground needs API 16, so older systems use setBackgroundDrawable instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(context.getResources().getDrawable(mDrawableId));
        } else {
            layout.setBackgroundDrawable(context.getResources().getDrawable(mDrawableId));
        }

        // The background is applied on every show, so a new choice takes effect the next time the
        // dialog is shown.
        super.show();
    }
}
