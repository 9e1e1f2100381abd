/*
 * A tile for one day of a daily bonus, showing a day label, a coin amount and a coin picture. init
 * inflates the layout and caches its views. The dull-gold and grey images are left reachable as
 * fields for other code to change.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;

public class DailyBonusSection extends RelativeLayout {
  private FontTextView day;
  private FontTextView goldNum;
  private ImageView goldimg;
  public ImageView gold_dull;
  ImageView grey;
  /**
   * Indexed by day minus one, so the six entries cover days 1 to 6.
   */
  int coinResourceIDs[] = {R.drawable.clubshop_coins_1, R.drawable.clubshop_coins_2, R.drawable.clubshop_coins_3, R.drawable.clubshop_coins_4, R.drawable.clubshop_coins_5,R.drawable.clubshop_coins_6};

  public DailyBonusSection(Context context) {
    super(context);
    init();
  }

  public DailyBonusSection(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DailyBonusSection(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.ui_daily_bonus, this);
    day = (FontTextView) findViewById(R.id.dayText);
    goldNum = (FontTextView) findViewById(R.id.coinNum);
    goldimg = (ImageView) findViewById(R.id.coins);
    gold_dull = (ImageView) findViewById(R.id.gold_dull);
    grey = (ImageView) findViewById(R.id.grey_back);
  }

  public void setDay(int dayNum){
    day.setText("Day " + dayNum);
    // dayNum must be 1 to 6. For example, day 3 reads index 2, which is clubshop_coins_3; any
    // value outside that range throws ArrayIndexOutOfBoundsException.
    goldimg.setImageResource(coinResourceIDs[dayNum-1]);
  }

  public void setGoldAmount(int amount){
    goldNum.setText(amount+"");
  }
}
