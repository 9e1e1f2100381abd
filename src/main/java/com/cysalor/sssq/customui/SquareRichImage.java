/*
 * Builds a tile with text above and below an image from an inflated layout. When the tile comes
 * from XML, setupView reads the top text, the image and the bottom text from the SquareRichImage
 * styleable. When it is made in code, the setters fill it, and loadImageFromWeb replaces the image
 * through Picasso.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;
import com.squareup.picasso.Picasso;

public class SquareRichImage extends RelativeLayout 
{
    /**
     * Returned by getResourceId when the image attribute is absent, and rejected by loadDrawable.
     */
    private static final int DEFAULT_PROPERTY_IS_NOT_SET = -1;

    private Context mContext;
    private AttributeSet mAttrs;
    
    private ImageView mImage;
    private FontTextView mTopView;
    private FontTextView mBottomView;
    
    public SquareRichImage(Context context) {
        // Passing null attrs makes setLayout skip setupView.
        this(context, null);
    }
    
    public SquareRichImage(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        
        setLayout();
    }
    
    private void setLayout()
    {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout as children of this view, so the child
        // lookups below find them.
        View mainView = mInflater.inflate(R.layout.view_square_rich_image, this, true);
        // setup the subViews
        mTopView = (FontTextView)mainView.findViewById(R.id.rich_square_top_text);
        mImage = (ImageView)mainView.findViewById(R.id.rich_square_image);
        mBottomView = (FontTextView)mainView.findViewById(R.id.rich_square_bottom_text);
        
        // a view made in code has no attributes to read: its setters fill it
        if (mAttrs != null)
            setupView();
    }
    
    private void setupView()
    {
        // Every value is read before recycle, since the TypedArray must not be used after it is
        // returned.
        TypedArray attrArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.SquareRichImage, 0, 0);
        String topText = attrArray.getString(R.styleable.SquareRichImage_srTopText);
        // The image attribute is required from XML: without it loadDrawable throws
        // IllegalArgumentException and construction fails.
        int imageID = attrArray.getResourceId(R.styleable.SquareRichImage_srImage, DEFAULT_PROPERTY_IS_NOT_SET);
        Drawable drawable = loadDrawable(imageID);
        String bottomText = attrArray.getString(R.styleable.SquareRichImage_srBottomText);
        attrArray.recycle();
        
        mTopView.setText(topText);
        mBottomView.setText(bottomText);
        mImage.setImageDrawable(drawable);

        this.invalidate();
    }

    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    /**
     * Takes a size in pixels and converts it to sp: 40 px at a scaledDensity of 2.0 becomes 20 sp.
     */
    public void setTopTextSize(float intSize) {
    mTopView.setTextSize(pixelsToSp(getContext(), intSize));
    }

    public void loadImageFromWeb(String url){
        // If the load fails, the transparent drawable replaces whatever image was shown.
        Picasso.with(mContext).load(url).error(R.drawable.transparent).into(mImage);
    }
    public void setTopText(String topText){
        mTopView.setText(topText);
    }
    
    public void setBottomText(String bottomText){
        mBottomView.setText(bottomText);
    }
    
    public void setBottomTextDrawable(Drawable icon){
    	if(icon != null)
    		icon.setBounds(mBottomView.getLeft(), mBottomView.getTop(), mBottomView.getHeight(), mBottomView.getHeight());
        // A null icon clears the left compound drawable.
        mBottomView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        mBottomView.invalidate();
    }
    
    private Drawable loadDrawable(int resID){
        if(resID == DEFAULT_PROPERTY_IS_NOT_SET)
            throw new IllegalArgumentException("image attribute must be specified");
        
        Drawable drawable = this.getResources().getDrawable(resID);
        if(drawable == null)
            throw new IllegalArgumentException("image attribute must be a valid drawable");
        
        return drawable;
    }
}
