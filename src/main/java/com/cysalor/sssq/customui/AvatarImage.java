/*
 * A round avatar view that shows either a bundled avatar drawable or an image fetched with
 * Picasso, then paints a selection ring over it. Every constructor runs init, which sets a default
 * image only when none is set yet. initWithUrl and initWithUri replace the image and mark the view
 * selected. setSelected forces a redraw so that onDraw picks the ring bitmap that matches the new
 * state.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.data.Avatar;
import com.zendenia.internal.customui.RoundImageView;
import com.squareup.picasso.Picasso;

public class AvatarImage extends RoundImageView {

    public AvatarImage(Context context) {
        super(context);
        init();
    }

    public AvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

        setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Keeps onDraw running so the ring overlay is painted over the image.
        setWillNotDraw(false);

        if (this.isInEditMode()) {
            setDefault();

        } else {
            // init with a default, i.e. no avatar...
            String no_avatar = "none";
            Avatar avatar = Avatar.from(no_avatar);
            // don't reset the image again if the rest of the init might still use image in process of being fetched
            if (getDrawable() ==null){
                setImageResource(avatar.getDrawableId());
            }
        }
    }

    public void initWithUrl(String avatar_url) {

        if (!this.isInEditMode()) {
            // Clears the old picture and cancels any pending Picasso load into this view, so a
            // slower earlier request cannot overwrite the new avatar.
            setImageBitmap(null);
            Picasso.with(getContext()).cancelRequest(this);

            // Both prefixes must match, so only addresses starting with https are fetched.
            // Anything else, including null, is handed to Avatar.from and shown as a bundled
            // drawable.
            if (avatar_url != null && avatar_url.startsWith("http") && avatar_url.startsWith("https")) {
                Picasso.with(getContext()).load(avatar_url).error(R.drawable.avatar_no_gender).into(this);
            } else {
                Avatar avatar = Avatar.from(avatar_url);
                setImageResource(avatar.getDrawableId());
            }

            setSelected(true);
        }
    }

    public void initWithUri(Uri avatar_uri) {

        setImageBitmap(null);
        Picasso.with(getContext()).load(avatar_uri).error(R.drawable.avatar_no_gender).into(this);
        setSelected(true);
    }

    private void setDefault() {
        setImageResource(R.drawable.avatar_no_gender);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int res_id = R.drawable.avatar_not_selected;
        if (isSelected()) {
            res_id = R.drawable.avatar_selected_circle;
        }

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), res_id);

        // Shifts a square ring, as tall as the view, by the gap between the view's half width and
        // the bitmap's half width. For example, width 200 and a 120 pixel wide bitmap give half
        // 100, bmp_half 60 and diff 40, so the ring goes into (40, 0, height + 40, height). diff
        // is clamped to 0 when the bitmap is wider than the view.
        int half = (int)Math.ceil(getWidth()/2);
        int bmp_half = (int)Math.floor(bmp.getWidth()/2);

        int diff = half - bmp_half;
        if (diff < 0){
            diff = 0;
        }

        Rect source_rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Rect dest_rect = new Rect(diff, 0, getHeight()+diff, getHeight());

        canvas.drawBitmap(bmp, source_rect, dest_rect ,null);
    }
}
