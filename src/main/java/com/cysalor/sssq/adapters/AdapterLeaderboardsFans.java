/*
 * Renders team fan leaderboard rows: each LeaderBoardEntry becomes a row with a rank, team name
 * and jersey, player count and percentage. Team details come from SkySportsApp.getTeamByID. A row
 * is highlighted in green when its team_id matches the app user's team_id. In top mode the first
 * three list positions get medal backgrounds. While binding the user's team row, getView also
 * stores that row's positions in the public userPosition and userInternalPosition fields, so those
 * fields are only meaningful after that row has been bound.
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
import com.cysalor.sssq.models.Team;
import com.zendenia.internal.adapters.RWAdapter;
import com.zendenia.internal.customui.FontTextView;

/**
 * Class: AdapterLeaderboardsFans
 */
public class AdapterLeaderboardsFans extends RWAdapter<LeaderBoardEntry> {

    private final LayoutInflater inflater;
    /**
     * When true, list positions 0, 1 and 2 get gold, silver and bronze rank backgrounds.
     */
    boolean isTop = false;
    Context context;
    /**
     * Takes item.pos of the user's team row when that row is bound; stays 1 until then.
     */
    public int userPosition = 1;
    /**
     * List index of the user's team row, or -1 until that row is bound; binding other rows does
     * not clear it.
     */
    public int userInternalPosition = -1;

    public AdapterLeaderboardsFans(Context context, boolean isTop) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.isTop = isTop;
    }

    @Override
    public View getView(LeaderBoardEntry item, final int position, View convertView, final ViewGroup viewGroup) {
        final ViewHolder holder;

        if (item != null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_leaderboard_fans, viewGroup, false);

                holder = new ViewHolder();

                holder.rank = (FontTextView) convertView.findViewById(R.id.rank);
                holder.rank_back = (RelativeLayout) convertView.findViewById(R.id.rank_holder);
                holder.team_name = (FontTextView) convertView.findViewById(R.id.team_name);
                holder.jersey = (JerseyView) convertView.findViewById(R.id.jersey_view);
                holder.fans_num = (FontTextView) convertView.findViewById(R.id.fans_number);
                holder.perc_num = (FontTextView) convertView.findViewById(R.id.perc);
                holder.background = (RelativeLayout) convertView.findViewById(R.id.leaderboard_background);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // In both modes the rank text is position + 1 rather than item.pos, so position 0
            // shows "1" and position 4 shows "5"; only the rank background differs.
            if (isTop) {
                final int positionAdjusted = position + 1;
                holder.rank.setText("" + positionAdjusted);

                if (position == 0) {
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_gold);
                } else if (position == 1) {
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_sliver);
                } else if (position == 2) {
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_bronze);
                } else {
                    // Rows past the third get a plain colour, which also replaces a medal drawable
                    // left on a recycled row.
                    holder.rank_back.setBackgroundColor(context.getResources().getColor(R.color.SkySportsBlue));
                }
            } else {
                holder.rank_back.setBackgroundColor(context.getResources().getColor(R.color.SkySportsBlue));
                final int positionAdjusted = position + 1;
                holder.rank.setText("" + positionAdjusted);
            }

            // The (int) cast drops any fraction before the percent sign is appended.
            holder.perc_num.setText((int) item.percentage + "%");
            holder.fans_num.setText("" + item.players);

            // Every colour below is set in each branch, so a recycled row never keeps the previous
            // item's highlight.
            if (item.team_id != null) {
                final Team team = ((SkySportsApp) context.getApplicationContext()).getTeamByID(item.team_id);
                holder.team_name.setText(team.team_name);
                holder.jersey.setJersey(team);
                holder.jersey.setVisibility(View.VISIBLE);

                // A match with the user's team paints the row green with white text and records
                // both the server rank and the list index.
                if (item.team_id.equals(((SkySportsApp) context.getApplicationContext()).user.team_id)) {
                    holder.background.setBackgroundColor(context.getResources().getColor(R.color.ufo_green));
                    holder.team_name.setTextColor(context.getResources().getColor(R.color.white));
                    holder.fans_num.setTextColor(context.getResources().getColor(R.color.white));
                    holder.perc_num.setBackgroundColor(context.getResources().getColor(R.color.ufo_green));
                    userPosition = item.pos;
                    userInternalPosition = position;
                } else {
                    holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.team_name.setTextColor(context.getResources().getColor(R.color.black));
                    holder.fans_num.setTextColor(context.getResources().getColor(R.color.black));
                    holder.perc_num.setBackgroundColor(context.getResources().getColor(R.color.bar_red));

                }
            } else {
                // Without a team_id the jersey is made INVISIBLE, which keeps its layout space,
                // unlike GONE.
                holder.team_name.setText("");
                holder.jersey.setVisibility(View.INVISIBLE);
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.team_name.setTextColor(context.getResources().getColor(R.color.black));
                holder.fans_num.setTextColor(context.getResources().getColor(R.color.black));
                holder.perc_num.setBackgroundColor(context.getResources().getColor(R.color.bar_red));
            }

        }
        return convertView;
    }

    /**
     * Holds the row's child views, created once per inflated row and reused through the view tag.
     */
    private static class ViewHolder {
        FontTextView rank;
        RelativeLayout rank_back;
        JerseyView jersey;
        FontTextView team_name;
        FontTextView fans_num;
        FontTextView perc_num;
        RelativeLayout background;
    }
}
