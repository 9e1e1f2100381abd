/*
 * Feeds a list view with one row per Match from the public turns list, which setData replaces as a
 * whole. getView classifies each match with setTypeForModelling, then shows the opponent's name
 * and avatar. It shows a group header whenever a row's type differs from the row above, so the
 * list is expected to arrive sorted by type. The type then picks the row's controls: 0 shows a
 * play or view button, 2 shows a nudge button once isNudgeValid allows it, and 3 shows a coloured
 * score seen from the viewer's side.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.models.Match;

import java.util.ArrayList;

public class AdapterMatchList extends BaseAdapter {

	Context context;
	public ArrayList<Match> turns = new ArrayList<Match>();
	
	private LayoutInflater inflater;
	
	/**
	 * Background colours for the score of type 3 rows, chosen by comparing the viewer's goals with
	 * the opponent's.
	 */
	int lostColor = Color.parseColor("#DA2331");
	int wonColor = Color.parseColor("#00CB4F");
	int drawColor = Color.parseColor("#6C6C6C");
	

	public AdapterMatchList(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {		
		return turns.size();
	}

	@Override
	public Match getItem(int position) {
		return turns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's child views, found once when the row is inflated and stored as its tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView name, score, button, header;
		AvatarImage pic;
	}
	





	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Match turn = getItem(position);
		// The type is computed on every bind and must be set before turn.type is read further
		// down.
		turn.setTypeForModelling(context);

		final ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_list_friendly, parent,
					false);
			holder = new ViewHolder();
			holder.button = (TextView) convertView.findViewById(R.id.play);
			holder.name = (TextView) convertView.findViewById(R.id.player_name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.pic = (AvatarImage) convertView.findViewById(R.id.avatar);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// The row shows the opponent: a viewer who is player one sees player two, and the other
		// way round.
		if (turn.isPlayerOne(context)) {
			holder.name.setText(turn.player_2.user.username);
			holder.pic.initWithUrl(turn.player_2.user.avatar);
		} else {
			holder.name.setText(turn.player_1.user.username);
			holder.pic.initWithUrl(turn.player_1.user.avatar);
		}

	
		// Default score in player one versus player two order; type 3 rewrites it from the
		// viewer's side, and types 0 and 2 hide it.
		holder.score.setText(turn.player_1.score + " - " + turn.player_2.score);

		// A header is shown at the start of each group of matches of the same type
		boolean showHeader = false;
		if(position == 0){
			showHeader = true;
		}else{
		
			// The previous match's type is computed here too, because that row may never have been
			// bound. Types 0, 0, 2 give headers at positions 0 and 2 only.
			Match previousTurn = getItem(position-1);
			previousTurn.setTypeForModelling(context);
			if(previousTurn.type != turn.type){
				showHeader = true;
			}
		}
		
		if(showHeader){
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(getHeaderText(turn.type));
		}else{
			// GONE is set explicitly because a recycled row may still show the header from its
			// last use.
			holder.header.setVisibility(View.GONE);
		}
		
		switch(turn.type){
		case 0:
			holder.score.setVisibility(View.INVISIBLE);
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setBackgroundResource(R.drawable.selector_play);
			// For an ended match the viewer's own rewarded flag decides: false gives a View
			// button, true gives Play.
			if(turn.ended){
				if(turn.isPlayerOne(context)){
					if(turn.player_1.matchRewards.rewarded == false){
						holder.button.setBackgroundResource(R.drawable.selector_view);
						holder.button.setText(R.string.BTN_VIEW);
					}else{
						holder.button.setBackgroundResource(R.drawable.selector_play);
						holder.button.setText(R.string.BTN_PLAY);
					}
				}else{
					if(turn.player_2.matchRewards.rewarded == false){
						holder.button.setBackgroundResource(R.drawable.selector_view);
						holder.button.setText(R.string.BTN_VIEW);
					}else{
						holder.button.setBackgroundResource(R.drawable.selector_play);
						holder.button.setText(R.string.BTN_PLAY);
					}
				}
			}else{
				holder.button.setBackgroundResource(R.drawable.selector_play);
				holder.button.setText(R.string.BTN_PLAY);
			}
			break;
		case 2:
			holder.score.setVisibility(View.INVISIBLE);
			// When a nudge is not yet allowed the button is hidden, and the early break skips
			// setting its background and text.
			if(isNudgeValid(turn)){
				holder.button.setVisibility(View.VISIBLE);	
			}else{
				holder.button.setVisibility(View.INVISIBLE);
				break;
			}
			holder.button.setBackgroundResource(R.drawable.selector_nudge);
			holder.button.setText(R.string.BTN_NUDGE);
			break;
		case 3:
			holder.score.setVisibility(View.VISIBLE);
			holder.button.setVisibility(View.INVISIBLE);
			// For example, 3 goals against 1 gives the won colour and 2 against 2 gives the draw
			// colour.
			if(turn.getMyGoals(context) > turn.getTheirGoals(context)){
				
				holder.score.setBackgroundColor(wonColor);
				
			}else if(turn.getMyGoals(context) < turn.getTheirGoals(context)){
				
				holder.score.setBackgroundColor(lostColor);
				
			}else if(turn.getMyGoals(context) == turn.getTheirGoals(context)){
				
				holder.score.setBackgroundColor(drawColor);
				
			}
			
			// The score is written viewer first, so player one sees "p1 - p2" and player two sees
			// "p2 - p1".
			if(turn.isPlayerOne(context)){
				holder.score.setText(turn.player_1.score + " - " + turn.player_2.score);
			}else{
				holder.score.setText(turn.player_2.score + " - " + turn.player_1.score);
			}
			break;
		}
		


		return convertView;
	}
	
	/**
	 * last_updated is in milliseconds and is converted to seconds. A nudge is allowed once 86400
	 * seconds have passed since then. For example, last_updated 1,000,000,000 ms is 1,000,000 s,
	 * so nudging is allowed from 1,086,400 s onward.
	 */
	public boolean isNudgeValid(Match turn){
		
		long currentTime = System.currentTimeMillis()/1000;
		
		boolean nudgeAllowed = false;
		
		long nudgeWaitTime = 86400;

		long turntime = turn.last_updated/1000;
		
		if(turntime + nudgeWaitTime <= currentTime){
			
			nudgeAllowed = true;
			
		}

		if(nudgeAllowed){

			long attackTime = turn.last_updated/1000;

			if(attackTime + nudgeWaitTime <= currentTime){

				nudgeAllowed = true;

			}else {

				nudgeAllowed = false;
			}


		}

		return nudgeAllowed;

	}
	
	/**
	 * Maps the type codes 0, 2 and 3 to header strings; any other code returns null.
	 */
	public String getHeaderText(int which){
		
		String result = null;
		
		switch(which){

			case 0:
				result = context.getString(R.string.H2H_SCREEN_LBL_YOUR_TURN);
				break;
			case 2:
				result = context.getString(R.string.H2H_SCREEN_LBL_THEIR_TURN);
				break;
			case 3:
				result = context.getString(R.string.H2H_SCREEN_LBL_RESULTS);
				break;

		}
		
		return result;
		
	}
	

	
	/**
	 * A null argument keeps the current list but still triggers a refresh. A non-null list is kept
	 * by reference, so later changes to it show up in this adapter.
	 */
	public void setData(ArrayList<Match> data){
		if(data != null)
			turns = data;
		notifyDataSetChanged();
	}

}
