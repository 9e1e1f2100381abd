/*
 * Draws a team shirt by stacking coloured layers into an offscreen bitmap and then copying that
 * bitmap to the screen. setJersey turns the team's hex colour strings and style names into paint
 * colours and mask bitmaps, then invalidates. onSizeChanged chooses the rectangle the layers are
 * scaled into and sizes the offscreen bitmap to the view, and onDraw composes the layers. Bitmaps
 * are loaded through a cache held by the application object and keyed by drawable resource id, so
 * every JerseyView shares the decoded assets. Nothing is drawn until setJersey has been given a
 * non-null team.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.models.Team;
import com.zendenia.internal.tools.DrawUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JerseyView extends View
{

    private Paint                         sleevePaintPrimary   = new Paint();
    private Paint                         sleevePaintSecondary = new Paint();
    private Paint                         shirtPaintPrimary    = new Paint();
    private Paint                         shirtPaintSecondary  = new Paint();
    private Paint                         shirtPaintTrim       = new Paint();
    /**
     * sleeveBase, shirtBase and trimMask are fixed in init; shirtMask, sleeveMask and onofeachMask
     * are replaced whenever setJersey runs with a new style.
     */
    private Bitmap                        sleeveBase;
    private Bitmap                        shirtBase;
    private Bitmap                        shirtMask;
    private Bitmap                        sleeveMask;
    private Bitmap                        trimMask;
    private Bitmap                        onofeachMask;
    private Bitmap                        texture;
    /**
     * MULTIPLY makes the texture darken the colours already in the cache instead of covering them.
     */
    private Paint                         paint                = new Paint();
    private Paint                         paintFinal           = new Paint();

    /**
     * drawRect is where every layer is scaled to. bitmapRect is the native size of shirtBase, used
     * to decide whether scaling is needed. clipRect is reused by onDraw so no Rect is allocated
     * per frame.
     */
    private Rect                          drawRect             = new Rect();
    private Rect                          bitmapRect;
    private Rect                          clipRect             = new Rect();

    private int                           sleeveColorPrimary;
    private int                           sleeveColorSecondary;
    private int                           shirtColorPrimary;
    private int                           shirtColorSecondary;

    /**
     * Non-null only after setJersey got a team, by which point shirtMask and sleeveMask are set;
     * onDraw relies on that.
     */
    private Team                          jesery;

    /**
     * True only for sleeve style one_of_each; onDraw then draws onofeachMask in place of
     * sleeveBase.
     */
    private boolean                       onOfEach             = false;

    /**
     * A # followed by exactly six or three hex digits: "#1a2B3c" and "#F0A" match, while
     * "#FF0000FF" or "red" do not and fall back to white.
     */
    private static final String           HEX_PATTERN          = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
    private Pattern                       pattern;
    private Matcher                       matcher;

    /**
     * Offscreen bitmap the layers are composed in before a single copy to the view. onSizeChanged
     * recreates it at the view's size.
     */
    private Bitmap cache;
    private Canvas cacheCanvas;

    /**
     * Shared with other views through the application. It holds both alpha masks and the plain
     * texture, keyed only by resource id.
     */
    private LruCache<Integer, Bitmap>     assetCache;

    public JerseyView(Context context)
    {
        super(context);
        init();

    }

    public JerseyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public JerseyView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Edit mode (layout preview) skips all asset loading, so onSizeChanged and onDraw guard on
        // it too.
        if(!isInEditMode())
        {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            // Assumes the application object is a SkySportsApp; any other Application class throws
            // ClassCastException here.
            SkySportsApp app = (SkySportsApp) getContext().getApplicationContext();
            assetCache = app.getMaskCache();

            // get assets
            texture = getBitmapResource(R.drawable.jersey_texture);
            trimMask = getMaskedResource(R.drawable.jersey_shirt_collar_trim);
            shirtBase = getMaskedResource(R.drawable.jersey_base);
            sleeveBase = getMaskedResource(R.drawable.jersey_sleeves_plain);

            // source bitmap bounds, the same size as the shirt base
            bitmapRect = new Rect(0, 0, shirtBase.getWidth(), shirtBase.getHeight());

            // Placeholder sized to the texture so cacheCanvas is never null; onSizeChanged
            // replaces it with a bitmap of the view's size.
            cache = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cache);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if(!isInEditMode())
        {
            // A layout pass with an unchanged size keeps the existing cache and drawRect.
            if(w != oldw || h != oldh)
            {
                cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cache);
                Rect viewRect = new Rect(0,0,w,h);

                // Only a view strictly larger in both dimensions shows the shirt centred at native
                // size. Otherwise it is fitted: a 200x250 bitmap (ratio 0.8) in a 150x150 view
                // (ratio 1.0) takes the full height, width 150*0.8 = 120, centred at left 15.
                if(w > bitmapRect.width() && h > bitmapRect.height()) {
                    Gravity.apply(Gravity.CENTER, bitmapRect.width(), bitmapRect.height(), viewRect, drawRect);
                } else {
                    // scale the bitmap down to fit the view, keeping its aspect ratio
                    int bWidth;
                    int bHeight;

                    float bRatio = (float) bitmapRect.width() / (float) bitmapRect.height();
                    float vRatio = (float) w / (float) h;

                    // A view wider than the bitmap's ratio is limited by height, a narrower one by
                    // width; the (int) casts round the other side down.
                    if (vRatio > bRatio) {
                        bHeight = h;
                        bWidth = (int) (bHeight * bRatio);
                    } else {
                        bWidth = w;
                        bHeight = (int) (bWidth / bRatio);
                    }

                    Gravity.apply(Gravity.CENTER, bWidth, bHeight, viewRect, drawRect);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A non-null jesery means setJersey has already set shirtMask and sleeveMask.
        if(!isInEditMode() && jesery != null)
        {
            // Cleared every frame because each layer only draws over what is already there.
            cache.eraseColor(Color.TRANSPARENT);
            // Layer order matters: body in the primary colour, pattern in the secondary, sleeves,
            // trim, and last the texture multiplied over all of them.
            cacheCanvas.drawBitmap(shirtBase, null, drawRect, shirtPaintPrimary);
            // For style plain, shirtMask is the same cached bitmap as shirtBase, so the secondary
            // colour is drawn over the same area.
            cacheCanvas.drawBitmap(shirtMask, null, drawRect, shirtPaintSecondary);

            if(onOfEach)
            {
                // For one_of_each, onofeachMask (jersey_sleeves_right) takes the secondary colour
                // and sleeveMask (jersey_sleeves_left) the primary. Other styles put the secondary
                // colour on the plain sleeves and the pattern over it in the primary.
                cacheCanvas.drawBitmap(onofeachMask, null, drawRect, sleevePaintSecondary);
            }
            else
            {
                cacheCanvas.drawBitmap(sleeveBase, null, drawRect, sleevePaintSecondary);
            }

            cacheCanvas.drawBitmap(sleeveMask, null, drawRect, sleevePaintPrimary);
            cacheCanvas.drawBitmap(trimMask, null, drawRect, shirtPaintTrim);
            cacheCanvas.drawBitmap(texture, null, drawRect, paint);

            // Source and destination are both the clip bounds, so only the dirty area is copied
            // one to one. This relies on cache having the view's size.
            paintFinal.setFilterBitmap(true);
            canvas.getClipBounds(clipRect);
            canvas.drawBitmap(cache, clipRect, clipRect, paintFinal);

        }
    }

    /**
     * Each colour falls back to opaque white when missing or not matching HEX_PATTERN, and each
     * style name picks the masks.
     */
    public void setJersey(Team jersey)
    {
        pattern = Pattern.compile(HEX_PATTERN);
        // Stored before the null check, so a null team makes later draws skip the shirt; no
        // invalidate is issued for it.
        this.jesery = jersey;

        int collorShirtTrim;

        if (jersey == null)
        {
            return;
        }

        // The matcher is rebuilt only for a non-null string. The || below short-circuits on null,
        // so a matcher left from an earlier field is never read.
        if (jesery.sleeve_primary != null)
        {
            matcher = pattern.matcher(jesery.sleeve_primary);
        }

        if (jesery.sleeve_primary == null || !matcher.matches())
        {
            sleeveColorPrimary = Color.parseColor("#FFFFFF");
        }

        else
        {
            sleeveColorPrimary = parseHex(jesery.sleeve_primary);
        }

        if (jesery.sleeve_secondary != null)
        {
            matcher = pattern.matcher(jesery.sleeve_secondary);
        }

        if (jesery.sleeve_secondary == null || !matcher.matches())
        {
            sleeveColorSecondary = Color.parseColor("#FFFFFF");
        }

        else
        {
            sleeveColorSecondary = parseHex(jesery.sleeve_secondary);
        }

        if (jesery.shirt_primary != null)
        {
            matcher = pattern.matcher(jesery.shirt_primary);
        }

        if (jesery.shirt_primary == null || !matcher.matches())
        {
            shirtColorPrimary = Color.parseColor("#FFFFFF");
        }

        else
        {
            shirtColorPrimary = parseHex(jesery.shirt_primary);
        }

        if (jesery.shirt_secondary != null)
        {
            matcher = pattern.matcher(jesery.shirt_secondary);
        }

        if (jesery.shirt_secondary == null || !matcher.matches())
        {
            shirtColorSecondary = Color.parseColor("#FFFFFF");
        }

        else
        {
            shirtColorSecondary = parseHex(jesery.shirt_secondary);
        }

        if (jesery.collar_trim != null)
        {
            matcher = pattern.matcher(jesery.collar_trim);
        }

        if (jesery.collar_trim == null || !matcher.matches())
        {
            collorShirtTrim = Color.parseColor("#FFFFFF");
        }

        else
        {
            collorShirtTrim = parseHex(jesery.collar_trim);
        }

        // A null style falls back to plain. An unknown name also ends in the plain masks inside
        // the lookup methods.
        if (jesery.shirt_style != null)
        {
            shirtMask = getShirtMaskForStyle(jesery.shirt_style);
        }
        else
        {
            shirtMask = getShirtMaskForStyle("plain");
        }

        // getSleeveMaskForStyle also sets onOfEach and onofeachMask, which onDraw reads.
        if (jesery.sleeve_style != null)
        {
            sleeveMask = getSleeveMaskForStyle(jesery.sleeve_style);
        }
        else
        {
            sleeveMask = getSleeveMaskForStyle("plain");
        }

        sleevePaintPrimary.setColor(sleeveColorPrimary);
        sleevePaintSecondary.setColor(sleeveColorSecondary);

        // Opaque black becomes translucent black (alpha 0xBF for trim, 0xCC for the shirt
        // colours); sleeve colours are not changed. The shirt paints are set below this, so the
        // swap takes effect.
        if (collorShirtTrim == Color.parseColor("#000000"))
            collorShirtTrim = Color.parseColor("#BF000000");

        if (shirtColorPrimary == Color.parseColor("#000000"))
            shirtColorPrimary = Color.parseColor("#CC000000");

        if (shirtColorSecondary == Color.parseColor("#000000"))
            shirtColorSecondary = Color.parseColor("#CC000000");

        shirtPaintTrim.setColor(collorShirtTrim);
        shirtPaintPrimary.setColor(shirtColorPrimary);
        shirtPaintSecondary.setColor(shirtColorSecondary);

        invalidate();

    }

    // Color.parseColor takes six or eight digits: the pattern's three-digit form is widened first (#F0A -> #FF00AA)
    private static int parseHex(String hex)
    {
        return Color.parseColor(hex.length() == 4 ? hex.replaceAll("([A-Fa-f0-9])", "$1$1") : hex);
    }

    private Bitmap getSleeveMaskForStyle(String style)
    {
        // Reset first so that switching away from one_of_each turns it off. onofeachMask keeps its
        // last bitmap but is unused while this is false.
        onOfEach = false;
        if (style.equals("plain"))
        {
            // Same resource as sleeveBase, so the cache returns the same bitmap.
            return getMaskedResource(R.drawable.jersey_sleeves_plain);
        }
        else if (style.equals("one_of_each"))
        {
            onOfEach = true;
            onofeachMask = getMaskedResource(R.drawable.jersey_sleeves_right);
            return getMaskedResource(R.drawable.jersey_sleeves_left);
        }
        else if (style.equals("stripes"))
        {
            return getMaskedResource(R.drawable.jersey_sleeves_banded);
        }
        else if (style.equals("hoops"))
        {
            return getMaskedResource(R.drawable.jersey_sleeves_hooped);
        }
        else
            return getMaskedResource(R.drawable.jersey_sleeves_plain);
    }

    private Bitmap getShirtMaskForStyle(String style)
    {

        // Names must match exactly, case included; anything unmatched falls through to
        // jersey_base.
        if (style.equals("plain"))
        {
            return getMaskedResource(R.drawable.jersey_base);
        }

        else if (style.equals("vertical_halves"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_half_vertical);
        }

        else if (style.equals("horizontal_halves"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_half_horizontal);
        }

        else if (style.equals("diagonal_halves"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_half_diagonal);
        }

        else if (style.equals("stripes"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_stripe_vertical);
        }

        else if (style.equals("hoops"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_stripe_horizontal);
        }

        else if (style.equals("diagonal_stripe"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_stripe_diagonal);
        }

        else if (style.equals("quad"))
        {
            return getMaskedResource(R.drawable.jersey_shirt_quad);
        }

        else
            return getMaskedResource(R.drawable.jersey_base);

    }

    private Bitmap getMaskedResource(int resID)
    {
        Bitmap bitmap;

        // A miss decodes the drawable and converts it with DrawUtils.convertToAlphaMask before
        // storing it, so later hits skip both steps. getBitmapResource stores into the same cache
        // without conversion, so whichever method loads an id first decides the stored form.
        if(assetCache.get(resID) == null)
        {
            // load and cache
            Bitmap base = BitmapFactory.decodeResource(getResources(), resID);
            bitmap = DrawUtils.convertToAlphaMask(base);
            assetCache.put(resID, bitmap);

        } else {
            // return from cache
            bitmap = assetCache.get(resID);
        }

        return bitmap;
    }

    private Bitmap getBitmapResource(int resID)
    {
        Bitmap bitmap;

        if(assetCache.get(resID) == null)
        {
            // load and cache
            bitmap = BitmapFactory.decodeResource(getResources(), resID);
            assetCache.put(resID, bitmap);

        } else {
            // return from cache
            bitmap = assetCache.get(resID);
        }

        return bitmap;
    }
}
