/*
 * Lists the avatar choices, each pairing an integer code, a text key and a drawable resource. The
 * two from() methods map a stored code or key back to a constant by scanning values() in order,
 * and both throw IllegalArgumentException for an unmatched input. The none and unisex constants
 * share one drawable.
 */
package com.cysalor.sssq.data;

import com.cysalor.sssq.R;

public enum Avatar {
    none(0, "none", R.drawable.avatar_no_gender),
    facebook(1, "facebook", R.drawable.avatar_facebook),
    unisex(2, "unisex", R.drawable.avatar_no_gender),
    male_one(3, "maleOne", R.drawable.avatar_man_1),
    male_two(4, "maleTwo", R.drawable.avatar_man_2),
    male_three(5, "maleThree", R.drawable.avatar_man_3),
    male_four(6, "maleFour", R.drawable.avatar_man_4),
    female_one(7, "femaleOne", R.drawable.avatar_woman_1),
    female_two(8, "femaleTwo", R.drawable.avatar_woman_2),
    female_three(9, "femaleThree", R.drawable.avatar_woman_3);

    private int mValue;
    private String mValueText;
    private int mDrawableId;

    private Avatar(int value, String valueText, int drawableId){
        mValue = value;
        mValueText = valueText;
        mDrawableId = drawableId;
    }

    /**
     * Equals the integer code of the none constant.
     */
    public final static int NONE = 0;

    public int getValue() {
        return mValue;
    }

    public String getValueText() {
        return mValueText;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    /**
     * Linear scan over the constants. For example, from(5) returns male_three, and from(10)
     * throws.
     */
    public static Avatar from(int value){
        for(Avatar avatar : Avatar.values()){
            if (avatar.getValue() == value) {
                return avatar;
            }
        }
        throw new IllegalArgumentException(String.format("Could not find avatar from value %s", value));
    }

    /**
     * A null input yields none. Any string starting with "http" yields facebook whatever follows.
     * Any other string must exactly and case-sensitively equal a text key: "maleOne" gives
     * male_one, and "maleone" throws.
     */
    public static Avatar from(String value){
        if(value == null){
            return Avatar.none;
        }

        // remote image URLs come from the Facebook profile picture
        if (value.startsWith("http")) {
            return Avatar.facebook;
        }

        for(Avatar avatar : Avatar.values()){
            if (avatar.getValueText().equals(value)) {
                return avatar;
            }
        }
        throw new IllegalArgumentException(String.format("Could not find avatar from value %s", value));
    }

}
