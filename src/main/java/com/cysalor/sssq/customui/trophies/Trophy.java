/*
 * A compound view that inflates a trophy layout into itself and shows a play button, a trophy
 * image and a cup name. The constructor fills the name from the view's cupName XML attribute. A
 * later setCup call replaces that name with the cup's name and starts an asynchronous image load.
 * OnTrophyPressListener is the callback TrophyShelf fires when a trophy is tapped.
 */
package com.cysalor.sssq.customui.trophies;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysalor.sssq.R;
import com.cysalor.sssq.models.Cup;
import com.zendenia.internal.customui.FontTextView;
import com.squareup.picasso.Picasso;

public class Trophy extends LinearLayout {

    private boolean isButtonVisible = false;
    /**
     * Context and attributes are kept so setupView can read the styled attributes after inflation
     * has finished.
     */
    private Context mContext;
    private AttributeSet mAttrs;
    public FontTextView mBtnPlay;
    public ImageView mTrophyImage;
    public FontTextView mCupName;
    private Cup mCup;

    public Trophy(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        setLayout();
    }

    private void setLayout() {
        // Inflating with attachToRoot true adds the layout's children to this view, so the lookups
        // below search this trophy's own subtree.
        View view = ( (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_trophy_game, this, true);
        mBtnPlay = (FontTextView) view.findViewById(R.id.btn_trophy_play);
        mTrophyImage = (ImageView) view.findViewById(R.id.trophy_image);
        mCupName = (FontTextView) view.findViewById(R.id.trophy_cup_name);

        // This must run after the three views are bound, because setupView writes into mCupName.
        setupView();
    }

    private void setupView() {
        // getString returns null when the layout does not set cupName.
        TypedArray a = mContext.obtainStyledAttributes(mAttrs, R.styleable.Trophy, 0, 0);
        String mCupNameString = a.getString(R.styleable.Trophy_cupName);
        // The string is extracted before the TypedArray is recycled, because the array must not be
        // read after recycle().
        a.recycle();
        mCupName.setText(mCupNameString);
        invalidate();
    }

    /**
     * The cup is dereferenced at once, so a null cup throws NullPointerException. Its name
     * overrides whatever the XML attribute supplied.
     */
    public void setCup(Cup mCup) {
        this.mCup = mCup;
        mCupName.setText(mCup.cup_name);
        loadImage(mCup.cup_trophy_image);
    }

    public Cup getCup() {
        return mCup;
    }

    /**
     * Visibility is read live from the play button each time.
     */
    public boolean isButtonVisible() {
        return mBtnPlay.getVisibility() == VISIBLE;
    }

    public interface OnTrophyPressListener {
        void trophySelected(Trophy trophy);
    }

    private void loadImage(String imageURL){
        // Picasso shows the bronze placeholder until the URL loads. fit() waits for the image view
        // to be measured and sizes the bitmap to its bounds, and centerCrop fills those bounds by
        // cropping.
        Picasso.with(mContext)
                .load(imageURL)
                .placeholder(R.drawable.trophy_bronze)
                .fit()
                .centerCrop()
                .into(mTrophyImage);
    }
}
