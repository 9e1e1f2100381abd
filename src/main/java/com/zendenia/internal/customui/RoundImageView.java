package com.zendenia.internal.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendenia.internal.tools.DrawUtils;

/**
 * An ImageView that shows its image clipped to a circle.
 */
public class RoundImageView extends ImageView
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;

    public RoundImageView(Context context)
    {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width == 0 || height == 0)
            return;

        if (image == null || image.getWidth() != width || image.getHeight() != height)
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        else
            image.eraseColor(Color.TRANSPARENT);

        // let the ImageView lay out the drawable (scale type, padding) onto the bitmap, then paint it through a circle
        super.onDraw(new Canvas(image));
        paint.setShader(DrawUtils.createShader(image));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
