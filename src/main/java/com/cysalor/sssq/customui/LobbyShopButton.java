package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shop button of the lobby; its picture is loaded from the web into it.
 */
public class LobbyShopButton extends ImageView
{
    public LobbyShopButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
