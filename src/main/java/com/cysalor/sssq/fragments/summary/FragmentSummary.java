/*
 * Abstract base for a post-match summary screen that inflates the kick-off layout, looks up its
 * many views into fields for subclasses to fill, and shows the user's coins, match balls and
 * lifeline prices from the application object. onViewCreated binds views, calls the subclass's
 * getSummary to fill the summary field, then calls updateUI. It also installs a handler on the
 * interface that rewrites the match-ball pill with a countdown or a count. Coin and score changes
 * are animated with ValueAnimator; countUpNumbers starts from previousCoins, a coin total first
 * read when the view is created. postLifelineAdd stores the chosen shop item in a field, confirms
 * the price in a dialog, and the dialog's button passes that item to makeLifeLinePurchase.
 */
package com.cysalor.sssq.fragments.summary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.customui.GlintOverlay;
import com.cysalor.sssq.customui.JerseyView;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.customui.ScoreTextView;
import com.cysalor.sssq.customui.SquareRichImage;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.quiz.FragmentTurn;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.models.WSShopItem;
import com.cysalor.sssq.models.XPLevel;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ViewUtils;

public abstract class FragmentSummary extends FragmentTurn implements View.OnClickListener
{
  public LinearLayout   gameRewardLayout;
  public LinearLayout   skipToPenaltiesLayout;
  public LinearLayout   buyLifeLinesLayout;
  public LinearLayout   replayMatchLayout;
  public RelativeLayout levelLayout;
  public LinearLayout   shareLayout;

  private SquareRichImage fiftyfiftyView;
  private SquareRichImage studioView;
  private SquareRichImage punditsView;

  public SquareRichImage skipToPenalties;

  public LinearLayout changeQuestionPack;

  public FontTextView firstHalfCoin;
  public FontTextView secondHalfCoin;
  public FontTextView firstHalfXP;
  public FontTextView secondHalfXP;
  public FontTextView bonusCoin;
  public FontTextView bonusXP;
  public FontTextView totalCoin;
  public FontTextView totalXp;

  public FontTextView changeQuestionPackButton;
  public FontTextView changeQuestionPackText;

  public ImageView shareFacebook;
  public ImageView shareGeneric;
  public ScoreTextView scoreTextView;
  public FontTextView kickOffButton;
  public boolean isFirstHalf = false;
  public boolean isSecondHalf = false;
  public boolean isExtraTime = false;
  public boolean isPenalties = false;
  public LinearLayout waitingForPlayerOne;
  public LinearLayout waitingForPlayerTwo;

  public FontTextView round;
  public FontTextView leftLevel;
  public FontTextView rightLevel;
  public JerseyView   leftJersey;
  public JerseyView   rightJersey;
  public SeekBar      leftPercBar;
  public SeekBar      rightPercBar;

  public FontTextView title;

  public FontTextView leftNameText;
  public FontTextView rightNameText;
  public ImageView leftFlag;
  public ImageView rightFlag;

  /**
   * Goal tallies read by playerWon, playerDraw and playerLost; both start at 0, so until a
   * subclass sets them playerDraw returns true.
   */
  public int leftGoals = 0;
  public int rightGoals = 0;


  /**
   * Start value for countUpNumbers; set from the user's coins in onViewCreated and moved to the
   * new total when each count-up ends.
   */
  int previousCoins = 0;

  public RelativeLayout rightAvatarFrame;
  public RelativeLayout rightJerseyAvatarFrame;
  public JerseyView rightAvatarJersey;
  public AvatarImage leftAvatar;
  public AvatarImage rightAvatar;
  GlintOverlay glint;
  PillButton coins;
  PillButton matchballs;
  public ImageView trophy;
  ImageView coins_icon;
  public ImageView rightStar;

  /**
   * Root view kept for later use; assigned before the superclass call so it is set even on the
   * early-return path.
   */
  public View view;

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
  {
    // The ticker is hidden here and again at the end of onViewCreated.
    getInterface().showTicker(false);
    return inflater.inflate(R.layout.fragment_kick_off, container, false);
  }

  @Override
  public void onViewCreated(
      final View view,
      Bundle savedInstanceState)
  {
    this.view = view;
    super.onViewCreated(view, savedInstanceState);
    // If the application has not finished initialising, every fragment is popped and the method
    // returns before any view lookup, so none of the view fields are assigned on this path.
    if (!((SkySportsApp)getActivity().getApplication()).initialised) {
      getInterface().popAll();
      return;
    }
    // Snapshot of the coin total before any rewards, used as the count-up start point.
    previousCoins = ((SkySportsApp)getActivity().getApplication()).user.coins;
    round = (FontTextView)view.findViewById(R.id.round);

    kickOffButton = (FontTextView)view.findViewById(R.id.kickOff);
    kickOffButton.setClickable(false);

    leftNameText = (FontTextView)view.findViewById(R.id.left_name);
    rightNameText = (FontTextView)view.findViewById(R.id.right_name);

    title = (FontTextView)view.findViewById(R.id.title);
    fiftyfiftyView = (SquareRichImage)view.findViewById(R.id.power_fifty_fifty);
    studioView = (SquareRichImage)view.findViewById(R.id.power_studio);
    punditsView = (SquareRichImage)view.findViewById(R.id.power_pundits);

    buyLifeLinesLayout = (LinearLayout)view.findViewById(R.id.buyLifeLinesLayout);
    levelLayout =  (RelativeLayout)view.findViewById(R.id.level_view);
    shareLayout = (LinearLayout)view.findViewById(R.id.share_view);

    gameRewardLayout = (LinearLayout)view.findViewById(R.id.game_reward);
    skipToPenaltiesLayout = (LinearLayout)view.findViewById(R.id.straightToPensLayout);
    replayMatchLayout = (LinearLayout)view.findViewById(R.id.replayMatchLayout);
    changeQuestionPack = (LinearLayout)view.findViewById(R.id.change_question_pack);

    waitingForPlayerOne = (LinearLayout)view.findViewById(R.id.waitingForPlayerOne);
    waitingForPlayerTwo = (LinearLayout)view.findViewById(R.id.waitingForPlayerTwo);

    leftAvatar = (AvatarImage)view.findViewById(R.id.leftPicture);
    rightAvatar = (AvatarImage)view.findViewById(R.id.rightPicture);

    firstHalfCoin = (FontTextView)view.findViewById(R.id.first_half_coin);
    secondHalfCoin = (FontTextView)view.findViewById(R.id.second_half_coin);
    firstHalfXP = (FontTextView)view.findViewById(R.id.first_half_xp);
    secondHalfXP = (FontTextView)view.findViewById(R.id.second_half_xp);
    bonusCoin = (FontTextView)view.findViewById(R.id.bonus_coin);
    bonusXP = (FontTextView)view.findViewById(R.id.bonus_xp);
    totalCoin = (FontTextView)view.findViewById(R.id.total_coin);
    totalXp = (FontTextView)view.findViewById(R.id.total_xp);
    totalXp = (FontTextView)view.findViewById(R.id.total_xp);
    changeQuestionPackButton = (FontTextView)view.findViewById(R.id.change_question_pack_button);
    changeQuestionPackText = (FontTextView)view.findViewById(R.id.question_pack_name);

    shareFacebook = (ImageView)view.findViewById(R.id.share_facebook);
    shareGeneric = (ImageView)view.findViewById(R.id.share_native);
    rightAvatarFrame = (RelativeLayout)view.findViewById(R.id.right_avatar_frame);
    rightJerseyAvatarFrame = (RelativeLayout)view.findViewById(R.id.jerseyAvatar);
    
    
    rightAvatarJersey = (JerseyView)view.findViewById(R.id.shirtAvatarJersey);

    leftFlag = (ImageView)view.findViewById(R.id.flagLeft);
    rightFlag = (ImageView)view.findViewById(R.id.flagRight);

    leftJersey = (JerseyView)view.findViewById(R.id.left_jersey_view);
    rightJersey = (JerseyView)view.findViewById(R.id.right_jersey_view);

    leftPercBar = (SeekBar)view.findViewById(R.id.perc_bar_1);
    // A transparent thumb removes the draggable knob so the seek bars only display progress.
    leftPercBar.setThumb(getResources().getDrawable(R.drawable.transparent));
    rightPercBar = (SeekBar)view.findViewById(R.id.perc_bar_2);
    rightPercBar.setThumb(getResources().getDrawable(R.drawable.transparent));

    coins = (PillButton)view.findViewById(R.id.coin_view);
    coins.setLeftIcon(R.drawable.coins_icon);

    matchballs = (PillButton)view.findViewById(R.id.match_ball_view);
    matchballs.setLeftIcon(R.drawable.matchballs_icon_pill);

    skipToPenalties = (SquareRichImage)view.findViewById(R.id.skipToPenaltiesButton);
    leftLevel = (FontTextView)view.findViewById(R.id.rankLeft);
    rightLevel = (FontTextView)view.findViewById(R.id.rankRight);
    rightStar = (ImageView)view.findViewById(R.id.star2);
    trophy = (ImageView)view.findViewById(R.id.trophy);
    coins_icon = (ImageView)view.findViewById(R.id.coins_icon);

    glint = (GlintOverlay)view.findViewById(R.id.glint);
    // The overlay is initialised with the activity before its animation is started.
    glint.init(getActivity());
    glint.animateGlint();

    // This fragment receives clicks for every listed id through a single listener.
    ViewUtils.attachOnClickListeners(view,
                           this,
                           R.id.power_pundits,
                           R.id.power_fifty_fifty,
                           R.id.power_studio,
                           R.id.kickOff,
                           R.id.back,
                           R.id.replayMatchButton,
                           R.id.change_question_pack_button,
                           R.id.replayMatchButton,
                           R.id.share_facebook,
                           R.id.share_native,
                           R.id.coin_view,
                           R.id.match_ball_view,
                           R.id.skipToPenaltiesButton);

    scoreTextView = (ScoreTextView)view.findViewById(R.id.score);
    // The subclass fills summary and the display fields first; updateUI then shows the coin and
    // match-ball totals and the lifeline prices.
    getSummary();
    updateUI();

    // Messages carry "timeleft" in milliseconds; any non-zero value is shown as minutes and
    // zero-padded seconds, e.g. 125000 gives sec 125, min 2, remainder 5, so "2:05". A zero value
    // shows the "matchballs" count instead. Text is set through runOnUiThread, so the handler's
    // thread does not matter.
    getInterface().matchBallCountHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        long timeLeft = msg.getData().getLong("timeleft");

        if (timeLeft != 0) {
          final long sec = timeLeft / 1000;
          final long min = sec / 60;
          final long secRemainder = sec % 60;

          final String time = min + ":" + String.format("%02d", secRemainder);
          getInterface().runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              matchballs.setText(time);
            }
          });
        }
        else {
          final long matchBalls = msg.getData().getLong("matchballs");
          getInterface().runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              matchballs.setText("" + matchBalls);
            }
          });
        }
      }
    };

    getInterface().showTicker(false);
  }

  /**
   * Fills the bar across one level band, from currentLevel's cumulative XP up to displayedLevel's.
   * Example: current 1000, displayed 1500, currentXP 1200 gives max 500 and progress 500 - (1500 -
   * 1200) = 200. Both values are cast to int.
   */
  public void setPlayerSeekBar(
      XPLevel currentLevel,
      XPLevel displayedLevel,
      long currentXP)
  {
    long diff = displayedLevel.xp_cumulative - currentLevel.xp_cumulative;

    leftPercBar.setMax((int)diff);

    long current = diff - (displayedLevel.xp_cumulative - currentXP);

    leftPercBar.setProgress((int)current);
  }

  public void updateUI()
  {
    // Skipped when the fragment is detached, since the application object is reached through the
    // activity.
    if (getActivity() != null) {
      coins.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
      matchballs.setText("" + ((SkySportsApp)getActivity().getApplication()).matchball.amount);
      setupLifelineButtons();
    }
  }

  /**
   * Copies names and goals from summary, so getSummary must have set summary before this is
   * called.
   */
  protected GameInfo getGameInfo()
  {
    GameInfo info = new GameInfo();
    info.leftName = summary.leftName;
    info.rightName = summary.rightName;
    info.leftScore = summary.leftGoals;
    info.rightScore = summary.rightGoals;

    return info;
  }

  protected abstract void getSummary();
  
  Summary summary;

  /**
   * The three outcome checks compare the leftGoals and rightGoals fields, not summary's goals, and
   * exactly one of them is true for any pair.
   */
  public boolean playerWon()
  {
    if (leftGoals > rightGoals) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean playerDraw()
  {
    if (leftGoals == rightGoals) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean playerLost()
  {
    if (leftGoals < rightGoals) {
      return true;
    }
    else {
      return false;
    }
  }
  /**
   * Each of the three lifeline buttons shows a price only when the query for its shop id returns a
   * value. That value is parsed as an int, made positive and comma-formatted, so "-250" shows as
   * 250. Otherwise the button keeps an empty bottom text. A non-numeric value throws
   * NumberFormatException from parseInt.
   */
  public void setupLifelineButtons()
  {
      fiftyfiftyView.setTopTextSize(24);
      studioView.setTopTextSize(24);
      punditsView.setTopTextSize(24);
      
      String fiftyFiftyPrice = "";
          if (((SkySportsApp)getActivity().getApplication()).queryFuseboxx("shop_id.50_50_3") != null) {
              fiftyFiftyPrice = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp)getActivity().getApplication()).queryFuseboxx("shop_id.50_50_3"))));
          }
          String studioPrice = "";
          if (((SkySportsApp)getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_studio_3") != null) {
              studioPrice = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp)getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_studio_3"))));
          }
          String punditPrice = "";
          if (((SkySportsApp)getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_pundit_3") != null) {
              punditPrice = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp)getActivity().getApplication()).queryFuseboxx("shop_id.ask_the_pundit_3"))));
          }
          
         fiftyfiftyView.setBottomText(fiftyFiftyPrice);
          studioView.setBottomText(studioPrice);
          punditsView.setBottomText(punditPrice);
          
          fiftyfiftyView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
          studioView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
          punditsView.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
  }

  /**
   * Plays sound 15, then counts v down from the given value to 0 over three seconds, decelerating
   * strongly toward the end. The animated value is an Integer. When isXp is set, "xp" is appended,
   * e.g. "120xp".
   */
  public void countDownNumbers(final boolean isXp, final FontTextView v, int from)
  {
    getInterface().playSound(15);
    ValueAnimator va = new ValueAnimator();

    va.setObjectValues(from, 0);

    va.setInterpolator(new DecelerateInterpolator(5));
    
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        if (isXp) {
          v.setText(animation.getAnimatedValue() + "xp");
        }
        else {
          v.setText(String.valueOf(animation.getAnimatedValue()));
        }
      }
    });

    va.setDuration(3000);
    va.start();
  }  
  
  /**
   * Animates the coin pill from previousCoins to the user's current total over 1.5 seconds. The
   * update listener turns the animated Integer into a string and back to an int before
   * comma-formatting it.
   */
  public void countUpNumbers()
  {
    getInterface().playSound(15);
    ValueAnimator va = new ValueAnimator();
    
    va.setObjectValues(previousCoins, ((SkySportsApp)getActivity().getApplication()).user.coins);
    
    va.setInterpolator(new DecelerateInterpolator(5));
    
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
          coins.setText(getInterface().addCommasToNumber(Integer.parseInt(String.valueOf(animation.getAnimatedValue()))));     
      }
    });
    
    va.addListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationStart(Animator animation)
      {
          // A spinning frame animation replaces the static coin icon while the count runs.
          AnimationDrawable d = (AnimationDrawable)getActivity().getResources().getDrawable(R.drawable.frame_anim_coin_spin);
          coins.setLeftIcon(d);
          d.start();
      }
      
      @Override
      public void onAnimationRepeat(Animator animation)
      {
        
      }
      
      @Override
      public void onAnimationEnd(Animator animation)
      {
          // The end callback runs later, so it checks the fragment is still attached. It then sets
          // the exact final total, moves previousCoins forward so the next count starts here, and
          // restores the static icon.
          if (getActivity() != null) {
              coins.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));     
              previousCoins = ((SkySportsApp)getActivity().getApplication()).user.coins;
              coins.setLeftIcon(R.drawable.coins_icon);
          }
      }
      
      @Override
      public void onAnimationCancel(Animator animation)
      {
        
      }
    });
    
    va.setDuration(1500);
    va.start();
  }
  
  /**
   * Shared between postLifelineAdd and the dialog's click callback, which reads it when the button
   * is pressed.
   */
  WSShopItem item = null;

  
  /**
   * Maps "studio", "5050" and "pundits" to their shop ids. Any other type leaves item as it was.
   */
  public void postLifelineAdd(String lifeLineType)
  {
      if (lifeLineType.equals("studio"))
      {
          item = ((SkySportsApp)getActivity().getApplication()).getShopItemByID("shop_id.ask_the_studio_3");
      }
      else if (lifeLineType.equals("5050"))
      {
          item = ((SkySportsApp)getActivity().getApplication()).getShopItemByID("shop_id.50_50_3");
      }
      else if (lifeLineType.equals("pundits"))
      {
          item = ((SkySportsApp)getActivity().getApplication()).getShopItemByID("shop_id.ask_the_pundit_3");
      }
      if (null != item)
      {
          SkySportsDialog builder = new SkySportsDialog(getActivity());
          // The dialog cannot be cancelled by the setCancelable path, so it is closed through one
          // of its two buttons.
          builder.setCancelable(false);
          builder.setMessage(getString(R.string.SHOP_SCREEN_LBL_PURCHASE_CONFIRM ,item.name));
          builder.setTitle("Confirm");
          
          // The label uses the same query as the lifeline buttons, parsed, made positive and
          // comma-formatted, e.g. "-300" becomes "300 Coins".
          String price = getInterface().addCommasToNumber(Math.abs(Integer.parseInt(((SkySportsApp)getActivity().getApplication()).queryFuseboxx(item.id))));  
          
          builder.setPositiveButton(price + " Coins", new View.OnClickListener()
          {            
              @Override
              public void onClick(View v)
              {
                  makeLifeLinePurchase(item);
              }
          }, true);
          builder.addCoinToPositive();
          
          builder.setNegativeButton("Cancel", null, true);
          builder.show();
      }
  }

  /**
   * Checks the balance against the absolute amount, then passes the amount to addCoins as given.
   * Example: -50 checks for 50 coins, then adds -50. Returns true after adding. When coins are
   * short it shows the no-coins toast and returns false without changing the balance.
   */
  public boolean spendCoins(int coinsToSpend)
  {
    int useableCoins = Math.abs(coinsToSpend);

    if (((SkySportsApp)getActivity().getApplication()).hasEnoughCoins(useableCoins))
    {
      ((SkySportsApp)getActivity().getApplication()).addCoins(coinsToSpend);
      return true;
    }

    getInterface().showToast(getString(R.string.ALERT_NO_COINS));
    return false;

    }
  }
