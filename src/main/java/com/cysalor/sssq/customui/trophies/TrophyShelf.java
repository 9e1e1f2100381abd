/*
 * A container that inflates three Trophy slots, routes each slot's click to a weakly held
 * listener, and fills the slots from a list of cups. The constructor builds the slots and their
 * click handlers. setData then stores the cups and the listener and fills the slots at once. List
 * positions map to slots in order, and slots with no cup are hidden but keep their space.
 */
package com.cysalor.sssq.customui.trophies;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cysalor.sssq.R;
import com.cysalor.sssq.models.Cup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrophyShelf extends LinearLayout {

    private Context mContext;
    private AttributeSet mAttrs;

    /**
     * Positions 0, 1 and 2 hold trophy_one, trophy_two and trophy_three in the order setLayout
     * adds them. The three getters rely on that order.
     */
    public List<Trophy> trophies = new ArrayList<>();

    public Trophy getTrophyOne() {
        return trophies.get(0);
    }

    public Trophy getTrophyTwo() {
        return trophies.get(1);
    }

    public Trophy getTrophyThree() {
        return trophies.get(2);
    }

    private List<Cup> mData;
    /**
     * Held weakly so the shelf does not keep the listener alive. Once the listener is collected,
     * clicks do nothing.
     */
    private WeakReference<Trophy.OnTrophyPressListener> mListener;

    /**
     * Replaces both the cups and the listener, then refills every slot immediately. A list longer
     * than three throws from setValues.
     */
    public void setData(List<Cup> mData, final WeakReference<Trophy.OnTrophyPressListener> mListener) {
        this.mData = mData;
        this.mListener = mListener;
        setValues();
    }

    public TrophyShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        setLayout();
    }

    private void setLayout() {
        View view = ( (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_trophy_shelf, this, true);
        trophies.add((Trophy) view.findViewById(R.id.trophy_one));
        trophies.add((Trophy) view.findViewById(R.id.trophy_two));
        trophies.add((Trophy) view.findViewById(R.id.trophy_three));

        setListener(getTrophyOne());
        setListener(getTrophyTwo());
        setListener(getTrophyThree());
    }

    private void setListener(final Trophy trophy) {
        // Each handler captures its own slot, so the listener is told which trophy was pressed.
        View.OnClickListener onTrophyClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener.get() != null) {
                    mListener.get().trophySelected(trophy);
                }
            }
        };

        trophy.setOnClickListener(onTrophyClick);
    }

    private void setValues() {
        // A null list leaves every slot as it was.
        if (mData != null) {
            // Extra cups are rejected rather than cut off. For example, four cups throw before any
            // slot changes.
            if (mData.size() > 3) {
                throw new IllegalArgumentException("Data for shelf more than 3 cups");
            }

            if (getTrophyOne() != null) {
                setCupValues(getTrophyOne(), 0);
            }

            if (getTrophyTwo() != null) {
                setCupValues(getTrophyTwo(), 1);
            }

            if (getTrophyThree() != null) {
                setCupValues(getTrophyThree(), 2);
            }
        }
    }

    /**
     * Example with two cups: slots 0 and 1 get cups and are shown, and get(2) throws for slot 2.
     */
    private void setCupValues(Trophy trophy, int dataIndex) {
        try {
            Cup cup = mData.get(dataIndex);
            trophy.setCup(cup);
            // Setting VISIBLE again makes a slot reappear after an earlier, shorter list hid it.
            trophy.setVisibility(VISIBLE);
        } catch (IndexOutOfBoundsException e) {
            // fewer cups than slots: hide the unused trophy
            trophy.setVisibility(INVISIBLE);
        }
    }
}
