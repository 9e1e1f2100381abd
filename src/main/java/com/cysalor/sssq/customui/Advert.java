/*
 * Shows a rotating banner carousel that opens a link or an in-app screen when tapped. startBanner
 * reads the display and transition times from app settings, shows the first banner and posts a
 * repeating Runnable that advances a wrapping index every display period. Picasso loads each
 * banner image into this view as its Target, and onBitmapLoaded fades out, swaps the bitmap and
 * fades back in. A tap opens either a browser intent or, through openFragmentInMain, a screen
 * chosen from a fixed set of keys. Detaching from the window drops the pending Runnable.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.fragments.poll.FragmentPoll;
import com.cysalor.sssq.fragments.poll.FragmentPollResults;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.shop.FragmentShopSelect;
import com.cysalor.sssq.models.Banner;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.tools.RWLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class Advert extends LinearLayout implements Target{

	ImageView advert;
	Advert ad;
	boolean isStarted = false;
	List<Banner> banners;
	/**
	 * Milliseconds each banner stays on screen. startBanner may replace this value from settings.
	 */
	long displayTime = 5000;
	/**
	 * Milliseconds for the whole transition, split evenly between fade-out and fade-in, so the
	 * default gives 250 ms each.
	 */
	long animationTime = 500;
	/**
	 * Index into banners of the one on screen. It goes back to 0 after the last banner.
	 */
	int count = 0;
	final Handler handler = new Handler();
	
	public Advert(Context context) {
		super(context);
		init();
	}
	public Advert(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public Advert(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init();
	}
	
	public void init()
	{
		inflate(getContext(), R.layout.ui_advert, this);
		
		advert = (ImageView)findViewById(R.id.advertImage);
		// Holds this view so the inner listeners and the Picasso calls can pass it as the Target.
		ad = this;

	}
	
	public void startBanner(List<Banner> bannersTemp)
	{
		// Only the first call has any effect. Later calls, even with a different list, are
		// ignored, because isStarted is never reset.
		if(!isStarted)
		{
			banners=bannersTemp;
			
			String result = ((SkySportsApp) getContext().getApplicationContext()).queryFuseboxx("banner_display_duration");
			// A missing or empty setting keeps the default. A non-numeric one makes Long.parseLong
			// throw NumberFormatException.
			if(result!= null && !result.isEmpty())
				displayTime = Long.parseLong(result);
			String animationTimeStr = ((SkySportsApp) getContext().getApplicationContext()).queryFuseboxx("banner_transition_duration");
			if(animationTimeStr!= null && !animationTimeStr.isEmpty())
				animationTime = Long.parseLong(animationTimeStr);
			
			// With an empty list this get(0) throws before any timer is posted.
			setAdvert(banners.get(count));
			
			Runnable runnable = new Runnable() 
			{ 
				@Override 
				public void run() 
				{     
					if(banners!=null)
					{
						count++;
						// Wraps the index: with three banners it runs 0, 1, 2, 0 and so on.
						if(count==banners.size())
							count=0;
						setAdvert(banners.get(count));
						// The Runnable posts itself again to keep the cycle going, and only the
						// removeCallbacksAndMessages call in onDetachedFromWindow stops it.
						handler.postDelayed(this, displayTime);
					}
				} 
			}; 
			handler.postDelayed(runnable, displayTime);
			isStarted = true;
		}	
	}
	
	public void setAdvert(final Banner banner)
	{
		// An image value of "default" loads the bundled banner drawable. Any other value is loaded
		// as an image location, with that same drawable used if loading fails.
		if(banner.image.equals("default"))
			Picasso.with(getContext())
			.load(R.drawable.banner_advert)
			.into(ad);
		else
			Picasso.with(getContext())
			.load(banner.image)
			.error(R.drawable.banner_advert)
			.into(ad);
		// The click listener is replaced for each banner, so a tap acts on the banner most
		// recently passed to setAdvert, even while its image is still loading.
		advert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isUrl(banner.destination)) {
					openUrlInBrowser(banner.destination);
				}else {
					// A destination that is not a valid URL is treated as an internal key, and
					// "default" maps to the question-pack shop.
					if(banner.destination.equals("default"))
						resolveInternalUrl("Shop_Question_Packs");
					else
						resolveInternalUrl(banner.destination);
				}
			}
		});
	}
	
	public boolean isUrl(String urlStr) {
		if(URLUtil.isValidUrl(urlStr)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void openUrlInBrowser(String dest) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(dest));
		getContext().startActivity(i);
	}
	
	public void resolveInternalUrl(String internalUrl) {
		// Unknown keys match no branch and do nothing. The four shop keys all open FragmentShop
		// and differ only in the "shoptype" string in the Bundle.
		if(internalUrl.equals("Head_To_Head_Summary")) {
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentMultiplayerLobby.class, null);
		} else if(internalUrl.equals("Single_Player_Summary")) {
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentCupLobby.class, getCupForSinglePlayer());
		} else if(internalUrl.equals("Shop_Menu")) {
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentShopSelect.class, null);
		} else if(internalUrl.equals("Shop_Match_Balls")) {
			Bundle b = new Bundle();
			b.putString("shoptype", "matchballs");
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentShop.class,b);
		} else if(internalUrl.equals("Shop_Coins")) {
			Bundle b = new Bundle();
			b.putString("shoptype", "coins");
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentShop.class,b);
		} else if(internalUrl.equals("Shop_Question_Packs")) {
			Bundle b = new Bundle();
			b.putString("shoptype", "questionpacks");
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentShop.class,b);
		} else if(internalUrl.equals("Shop_Lifelines")) {
			Bundle b = new Bundle();
			b.putString("shoptype", "lifelines");
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentShop.class,b);
		} else if(internalUrl.equals("Poll")) {
			if(((SkySportsApp)getContext().getApplicationContext()).poll != null) // no poll loaded: as the lobby's poll area
				((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(getPollScreenToShow(), null);
		} else if(internalUrl.equals("Registration_Choice")) {
			((SkySportsApp)getContext().getApplicationContext()).openFragmentInMain(FragmentLaunch.class, null);
		}
	}
	
	public Class getPollScreenToShow() {
		// end_date is parsed as Unix seconds and compared with the current time in seconds. For
		// example, end_date "1700" with the time now at 1800 s gives the results screen. A poll
		// that is still open shows FragmentPoll only when the stored poll ID differs from the
		// loaded poll's poll_id, and the results screen otherwise.
		if(Long.parseLong(((SkySportsApp)getContext().getApplicationContext()).poll.end_date) <= (System.currentTimeMillis()/1000)) {
			return FragmentPollResults.class;
		} else if(!UserSettings.getPollID(getContext()).equals(((SkySportsApp)getContext().getApplicationContext()).poll.poll_id)) {
			return FragmentPoll.class;
		} else {
			return FragmentPollResults.class;
		}
	}

	public boolean isStarted()
	{
		return isStarted;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// the carousel ends with its screen: a view is attached again only as a new one
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Example: with cups A, B and C and a tournament for A holding a trophy, B is marked unlocked.
	 * The second loop then keeps the last unlocked cup in list order, so B is used unless C is
	 * already unlocked. The unlock flags are written into the application's shared cups list.
	 */
	public Bundle getCupForSinglePlayer()
	{
		// unlock the cup after every cup that already has a trophy
		for(int i = 0; i < ((SkySportsApp)getContext().getApplicationContext()).cups .size(); i++)
		{	
			for(int z = 0; z < ((SkySportsApp)getContext().getApplicationContext()).tournaments.size(); z++)
			{
				if(((SkySportsApp)getContext().getApplicationContext()).tournaments.get(z).cup_id.equals(((SkySportsApp)getContext().getApplicationContext()).cups.get(i).cup_id ))
				{
					
					// The (i + 1) check stops the last cup from reaching past the end of the list.
					if(((SkySportsApp)getContext().getApplicationContext()).tournaments.get(z).trophy > 0 &&  (i + 1) != ((SkySportsApp)getContext().getApplicationContext()).cups.size())
					{
						((SkySportsApp)getContext().getApplicationContext()).cups.get(i+1).unlocked = true;
					}
				}
				
			}
		}
		Cup cupToReturn = null;
		for(int i = 0; i < ((SkySportsApp)getContext().getApplicationContext()).cups .size(); i++)
		{	
			if(((SkySportsApp)getContext().getApplicationContext()).cups.get(i).unlocked== true)
				cupToReturn = ((SkySportsApp)getContext().getApplicationContext()).cups.get(i);
		}
		
		// If no cup is unlocked, the first cup is used. An empty cups list makes get(0) throw.
		return cupToReturn!=null? selectCup(cupToReturn) : selectCup(((SkySportsApp)getContext().getApplicationContext()).cups.get(0));
	}
	
	public Bundle selectCup(Cup cup) 
	{
		Tournament tournament = null;
		// When several tournaments share the cup_id, the last match wins.
		for(int i = 0 ; i < ((SkySportsApp)getContext().getApplicationContext()).tournaments.size(); i++)
		{
			if( ((SkySportsApp)getContext().getApplicationContext()).tournaments.get(i).cup_id.equals(cup.cup_id))
				tournament =  ((SkySportsApp)getContext().getApplicationContext()).tournaments.get(i);
		}
		// A missing tournament is created for the cup and appended to the application's shared
		// list, so later lookups find it.
		if(tournament ==null)
		{
			RWLog.d("Tournament is null");
			tournament = new Tournament();
			tournament.cup = cup;
			
			tournament.cup_id = cup.cup_id;
			((SkySportsApp)getContext().getApplicationContext()).tournaments.add(tournament);
		}
		RWLog.i("Cup Selected: " + tournament.cup_id);
		
		Bundle b = new Bundle();
		// Despite its name, the "tournamentID" key carries the cup's cup_id.
		b.putString("tournamentID", tournament.cup_id);
		return b;
	}
	@Override
	public void onBitmapLoaded(final Bitmap originalBm, Picasso.LoadedFrom from) 
	{
		//fade out
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.25f);
		// Fades to 25% opacity over half of animationTime, and the bitmap is swapped only when
		// this fade ends.
		alpha.setDuration(animationTime/2);
		alpha.setAnimationListener(new Animation.AnimationListener() 
		{
			
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				//set the new image and fade back in
				advert.setImageBitmap(originalBm);
				AlphaAnimation alpha = new AlphaAnimation(0.25f, 1.0f);
				alpha.setDuration(animationTime/2);
				ad.startAnimation(alpha);
				
			}
		});
		ad.startAnimation(alpha);
	}
	/**
	 * A failed load leaves the current image in place, with no animation.
	 */
	@Override
	public void onBitmapFailed(Drawable errorDrawable) 
	{
		
		
	}
	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) 
	{
		
		
	}
	
}
