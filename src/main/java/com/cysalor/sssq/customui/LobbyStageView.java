/*
 * Text view used as a lobby stage label. Every text it is given is shown in upper case, and
 * setActive switches the bar drawn beneath the text and the text colour between an active and an
 * inactive look. Each instance starts out inactive.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;

public class LobbyStageView extends FontTextView
{

    public LobbyStageView(Context context)
    {
        super(context);
        init();
    }

    public LobbyStageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LobbyStageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setActive(false);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        // pass uppercase text
        super.setText(text.toString().toUpperCase(), type);
    }

    public void setActive(boolean active) {
        if(active) {
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lobby_container_bar_active);
            this.setTextColor(getResources().getColor(R.color.lavender_blue));
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lobby_container_bar);
            this.setTextColor(getResources().getColor(R.color.hawkes_blue));
        }
    }
}
