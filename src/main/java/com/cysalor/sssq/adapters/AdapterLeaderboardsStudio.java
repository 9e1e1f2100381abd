/*
 * Renders studio leaderboard rows showing rank, shortened player name, level, team name and jersey
 * for each LeaderBoardEntry. The level comes from SkySportsApp.getLevelFromXP and team details
 * from getTeamByID. In top mode the first three list positions get medal backgrounds. Unlike the
 * other leaderboard adapters here, this one neither highlights the user's row nor records the
 * user's position.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.JerseyView;
import com.cysalor.sssq.models.LeaderBoardEntry;
import com.zendenia.internal.adapters.RWAdapter;
import com.zendenia.internal.customui.FontTextView;

/**
 * Class: AdapterLeaderboardsStudio
 */
public class AdapterLeaderboardsStudio extends RWAdapter<LeaderBoardEntry> {

	private final LayoutInflater inflater;
    /**
     * When true, list positions 0, 1 and 2 get gold, silver and bronze rank backgrounds.
     */
    boolean isTop = false;
    Context context;

	public AdapterLeaderboardsStudio(Context context, boolean isTop) {
		inflater = LayoutInflater.from(context);
        this.context = context;
        this.isTop = isTop;
	}

	@Override
	public View getView(LeaderBoardEntry item, final int position, View convertView, final ViewGroup viewGroup) {
		final ViewHolder holder;

		if (item != null) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_leaderboard_studio, viewGroup, false);

				holder = new ViewHolder();

                holder.rank = (FontTextView) convertView.findViewById(R.id.rank);
                holder.player_name = (FontTextView) convertView.findViewById(R.id.player_name);
                holder.rank_back = (RelativeLayout) convertView.findViewById(R.id.rank_holder);
                holder.team_name = (FontTextView) convertView.findViewById(R.id.team_name);
                holder.jersey = (JerseyView) convertView.findViewById(R.id.jersey_view);
                holder.level_num = (FontTextView) convertView.findViewById(R.id.level_num);
                convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

            // The rank text is item.pos in both modes; only the background depends on the list
            // index.
            if(isTop){
                holder.rank.setText(""+item.pos);

                if(position == 0 ){
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_gold);
                }else if(position == 1){
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_sliver);
                }else if(position == 2){
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_bronze);
                }else{
                    // Rows past the third get a plain colour, replacing a medal drawable left on a
                    // recycled row.
                    holder.rank_back.setBackgroundColor(context.getResources().getColor(R.color.SkySportsBlue));
                }
            }else{
                holder.rank_back.setBackgroundColor(context.getResources().getColor(R.color.SkySportsBlue));
                holder.rank.setText(""+item.pos);
            }

            // First name plus the initial of a non-empty last name, e.g. "Ann" and "Smith" give
            // "Ann S".
            holder.player_name.setText(item.firstname+(item.lastname.isEmpty() ? "" : " "+item.lastname.charAt(0)));
            // The level number is derived from the entry's XP through the application's level
            // lookup.
            holder.level_num.setText(""+((SkySportsApp) context.getApplicationContext()).getLevelFromXP(item.xp).xp_level);


            // The team is looked up by team_id once for the name and again for the jersey.
            if(item.team_id != null){
                holder.team_name.setText(((SkySportsApp) context.getApplicationContext()).getTeamByID(item.team_id).team_name);
                holder.jersey.setJersey(((SkySportsApp) context.getApplicationContext()).getTeamByID(item.team_id));
            }else{
                holder.team_name.setText("");
            }
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, created once per inflated row and reused through the view tag.
	 */
	private static class ViewHolder {
        FontTextView rank;
        FontTextView player_name;
        RelativeLayout rank_back;
        JerseyView jersey;
        FontTextView team_name;
        FontTextView level_num;
    }
}
