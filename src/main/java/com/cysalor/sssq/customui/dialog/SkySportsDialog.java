/*
 * A dialog with a custom layout: the constructor inflates it, sets the window's animation style
 * and binds every view field, and the setters then fill the title, message, avatar and up to three
 * buttons. Each button setter can swap its field to a secondary view in the same layout, shows
 * that view and wires a click that dismisses the dialog before calling the given listener. The
 * fields are package-visible, so subclasses here, such as FancyDialog, use layout and context
 * directly.
 */
package com.cysalor.sssq.customui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.AvatarImage;
import com.zendenia.internal.customui.FontTextView;

public class SkySportsDialog extends Dialog {

	RelativeLayout titleContainer = null;
	FontTextView   txtTitle       = null;
	ImageView      imgTitle       = null;
	FontTextView   txtContent     = null;
	FontTextView   btnPositive    = null;
	FontTextView   btnNegative    = null;
	FontTextView   btnNeutral     = null;

    AvatarImage    avatar         = null;

	Context      context       = null;
	LinearLayout layout        = null;

	
	
	public SkySportsDialog(Context context) {
		super(context, R.style.app_theme_custom_dialog);
		this.context = context;
		layout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_dialog, null);
        // Sets the window animation style used as the dialog appears and goes.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		bindUI(layout);
		setContentView(layout);
	}

	/**
	 * Binding happens once, in the constructor, and every setter relies on these fields being set.
	 */
	private void bindUI(LinearLayout l) {
		titleContainer = (RelativeLayout) l.findViewById(R.id.dialog_title_container);
		txtTitle       = (FontTextView) l.findViewById(R.id.dialog_title);
	    imgTitle       = (ImageView) l.findViewById(R.id.dialog_title_image);
		txtContent     = (FontTextView) l.findViewById(R.id.dialog_content);
		btnPositive    = (FontTextView) l.findViewById(R.id.dialog_positive_primary);
		btnNegative    = (FontTextView) l.findViewById(R.id.dialog_negative_primary);
		btnNeutral     = (FontTextView) l.findViewById(R.id.dialog_neutral_primary);
		avatar         = (AvatarImage) l.findViewById(R.id.avatar);
	}

	/**
	 * The drawable's bounds are taken from the image view's current width and height.
	 */
	public void setTitleDrawable(final int drawableId) {
		final Drawable d = context.getResources().getDrawable(drawableId);
		d.setBounds(new Rect(0, 0, imgTitle.getWidth(), imgTitle.getHeight()));
		imgTitle.setImageDrawable(d);
	}

	public void setTitle(final CharSequence title) {
		txtTitle.setText(title.toString());
	}

	public void setMessage(CharSequence message) {
		txtContent.setText(message.toString());
	}

	/**
	 * Makes the avatar visible before loading its image from the url.
	 */
	public void setAvatar(String url) {
		avatar.setVisibility(View.VISIBLE);
		avatar.initWithUrl(url);
	}

	public void hideTitle() {
		titleContainer.setVisibility(View.GONE);
	}

	public void setPositiveButton(final CharSequence text, final View.OnClickListener listener, boolean primary) {
		// A non-primary call points btnPositive at the secondary view for good, so later calls
		// such as setPositiveToAccept and addCoinToPositive act on that view.
		if( !primary )
			btnPositive = (FontTextView) layout.findViewById(R.id.dialog_positive_secondary);
        btnPositive.setText(text.toString());
        btnPositive.setVisibility(View.VISIBLE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener just
                // closes it.
                SkySportsDialog.this.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

	public void setPositiveToAccept() {
		btnPositive.setBackgroundResource(R.drawable.accept_green);
	}

	public void setNegativeToReject(){
		btnNegative.setBackgroundResource(R.drawable.reject_red);
    }

	public void addCoinToPositive(){
		final Drawable image = getContext().getResources().getDrawable(R.drawable.coins_icon);
		// The icon is fixed at 76 by 76 pixels; setCompoundDrawables needs bounds set and draws it
		// at the left of the text.
		image.setBounds(0, 0, 76, 76);
		btnPositive.setCompoundDrawables(image, null, null, null);
	}

	public void setNegativeButton(final CharSequence text, final View.OnClickListener listener, boolean primary) {
		// As with the positive button, a secondary choice replaces the field that
		// setNegativeToReject later colours.
		if( !primary )
			btnNegative = (FontTextView) layout.findViewById(R.id.dialog_negative_secondary);
		btnNegative.setText(text.toString());
		btnNegative.setVisibility(View.VISIBLE);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SkySportsDialog.this.dismiss();
				if (listener != null)
					listener.onClick(v);
			}
		});
	}

	public void setNeutralButton(final CharSequence text, final View.OnClickListener listener, boolean primary) {
        // Same pattern for the neutral button, which has no colour helper.
        if( !primary )
			btnNeutral = (FontTextView) layout.findViewById(R.id.dialog_neutral_secondary);
		btnNeutral.setText(text.toString());
		btnNeutral.setVisibility(View.VISIBLE);
		btnNeutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                SkySportsDialog.this.dismiss();
				if (listener != null)
					listener.onClick(v);
			}
		});
	}
}
