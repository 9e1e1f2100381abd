/*
 * Builds a configured tutorial dialog through chained setters that each return the builder. Every
 * setter writes straight into the one FancyDialog made in the constructor. build then checks that
 * a type, a message and at least one button were set before returning that same dialog, and throws
 * a RuntimeException naming the missing part otherwise. The three public flags are only stored
 * here for callers to read.
 */
package com.cysalor.sssq.builders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.cysalor.sssq.customui.dialog.FancyDialog;

public class TutorialBuilder
{
	private Context mContext;
	private Resources mResources;
	private FancyDialog mDialog;
	/**
	 * These three flags exist only for validate, and no setter ever clears them.
	 */
	private boolean mTypeSet = false;
	private boolean mMessageSet = false;
	private boolean mButtonSet = false;
	// This allows us to display the tutorial window even if 
	// the user has already seen them 
	public boolean showMoreThanOnce = false;
	public boolean ignoreTutorialSetting = false;
	public boolean isGlobal = false;
	
	public TutorialBuilder(Context context)
	{
		this.mContext = context;
		mResources = mContext.getResources();
		mDialog = new FancyDialog(context);
		mDialog.hideTitle();
	}
	
	public TutorialBuilder setType(TutorialType type)
	{
		// a1 gets the full pink background and a3 and b3 get yellow. a2, b2 and any other value,
		// including b1, fall through the default label to pink.
		switch (type) 
		{
		case a1:
			mDialog.setBackground(FancyDialog.Background.PinkFull);
			break;
		case a3:
		case b3:
			mDialog.setBackground(FancyDialog.Background.Yellow);
			break;
		default:
		case a2:
		case b2:
			mDialog.setBackground(FancyDialog.Background.Pink);
			break;
		}
		
		mTypeSet = true;
		return this;
	}
	
	public TutorialBuilder setMessage(int stringResourceId)
	{
		return setMessage(mResources.getString(stringResourceId));
	}
	
	public TutorialBuilder setMessage(String message)
	{
		mDialog.setMessage(message);
		mMessageSet = true;
		return this;
	}
	/**
	 * Covers only touches outside the dialog. setCancelable below decides whether the dialog can
	 * be cancelled at all, for example with Back.
	 */
	public TutorialBuilder setDismissable(boolean dismissable)
	{
		mDialog.setCanceledOnTouchOutside(dismissable);
		return this;
	}
	public TutorialBuilder setAwardXP(boolean awardXPpassedIn)
	{
		mDialog.setAwardXP(awardXPpassedIn);
		return this;
	}
	public TutorialBuilder setIsGlobal(boolean isGlobalPassedIn)
	{
		isGlobal = isGlobalPassedIn;
		return this;
	}
	
	public TutorialBuilder setIgnoreTutorialSetting(boolean status)
	{
		ignoreTutorialSetting = status;
		return this;
	}
	
	public TutorialBuilder setShowMoreThanOnce(boolean status)
	{
		showMoreThanOnce = status;
		return this;
	}
	
	public TutorialBuilder setCancelable(boolean status)
	{
		mDialog.setCancelable(status);
		return this;
	}
	
	
	public TutorialBuilder setButtonOne(int stringResourceId, View.OnClickListener onClickListener)
	{
		return setButtonOne(mResources.getString(stringResourceId), onClickListener);
	}
	
	/**
	 * Either button on its own satisfies validate's button check. Calling a setter again
	 * overwrites the dialog's earlier value, so the last call wins.
	 */
	public TutorialBuilder setButtonOne(String text, View.OnClickListener onClickListener)
	{
		mDialog.setPositiveButton(text, onClickListener, true);
		mButtonSet = true;
		return this;
	}
	
	public TutorialBuilder setButtonTwo(int stringResourceId, View.OnClickListener onClickListener)
	{
		return setButtonTwo(mResources.getString(stringResourceId), onClickListener);
	}
	
	public TutorialBuilder setButtonTwo(String text, View.OnClickListener onClickListener)
	{
		mDialog.setNegativeButton(text, onClickListener, false);
		mButtonSet = true;
		return this;
	}
	
	/**
	 * Every call validates again and returns the same dialog instance, not a new one.
	 */
	public FancyDialog build()
	{
		validate();
		return mDialog;
	}
	
	private void validate() 
	{
		String clazzName = getClass().getSimpleName();
		if(!mTypeSet)
		{
			throw new RuntimeException("Type not set in " + clazzName);
		}
		if(!mMessageSet)
		{
			throw new RuntimeException("Message not set in " + clazzName);
		}
		if(!mButtonSet)
		{
			throw new RuntimeException("At least one button must be set in " + clazzName);
		}
		
	}
	
	public enum TutorialType
	{
		a1, a2, a3,
		b1, b2, b3;
	}
}
