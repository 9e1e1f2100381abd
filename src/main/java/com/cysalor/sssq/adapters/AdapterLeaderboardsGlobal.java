/*
 * Renders global leaderboard rows, each showing a player's rank, avatar, shortened name, level,
 * cup count, team name and nation flag. Team names, levels and flags are looked up through
 * SkySportsApp by team_id, XP and nation_id. The flag image is loaded into its ImageView with
 * Picasso. A row is highlighted in green when its _id matches the app user's player_id. Binding
 * that row stores its server rank and list index in the public userPosition and
 * userInternalPosition fields. Unlike the friends adapter, no jersey is shown; the team appears
 * only as text.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.models.LeaderBoardEntry;
import com.cysalor.sssq.models.Team;
import com.zendenia.internal.adapters.RWAdapter;
import com.zendenia.internal.customui.FontTextView;
import com.squareup.picasso.Picasso;

/**
 * Class: AdapterLeaderboardsGlobal
 */
public class AdapterLeaderboardsGlobal extends RWAdapter<LeaderBoardEntry> {

    private final LayoutInflater inflater;
    /**
     * When true, the first three list positions get medal backgrounds and fixed rank labels.
     */
    boolean isTop = false;
    Context context;
    /**
     * Set to item.pos of the user's own row when it is bound; 1 until then.
     */
    public int userPosition = 1;
    /**
     * List index of the user's own row, or -1 until that row is bound.
     */
    public int userInternalPosition = -1;

    public AdapterLeaderboardsGlobal(Context context, boolean isTop) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.isTop = isTop;
    }

    @Override
    public View getView(LeaderBoardEntry item, final int position, View convertView, final ViewGroup viewGroup) {
        final ViewHolder holder;

        if (item != null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_leaderboard_global, viewGroup, false);

                holder = new ViewHolder();

                holder.rank = (FontTextView) convertView.findViewById(R.id.rank);
                holder.player_name = (FontTextView) convertView.findViewById(R.id.player_name);
                holder.rank_back = (RelativeLayout) convertView.findViewById(R.id.rank_holder);
                holder.team_name = (FontTextView) convertView.findViewById(R.id.team_name);
                holder.flag = (ImageView) convertView.findViewById(R.id.flag);
                holder.trophy_num = (FontTextView) convertView.findViewById(R.id.trophy_num);
                holder.level_num = (FontTextView) convertView.findViewById(R.id.level_num);
                holder.trophy_num = (FontTextView) convertView.findViewById(R.id.trophy_num);
                holder.avatar = (AvatarImage) convertView.findViewById(R.id.avatar);
                holder.background = (RelativeLayout) convertView.findViewById(R.id.leaderboard_background);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // In top mode the text is first set from item.pos, but rows 0 to 2 then overwrite it
            // with "1", "2" and "3", so their label follows the list index whatever pos the entry
            // carries.
            if (isTop) {
                holder.rank.setText("" + item.pos);

                if (position == 0) {
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_gold);
                    holder.rank.setText("1");
                } else if (position == 1) {
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_sliver);
                    holder.rank.setText("2");
                } else if (position == 2) {
                    holder.rank_back.setBackgroundResource(R.drawable.leaderboards_bronze);
                    holder.rank.setText("3");
                } else {
                    // Rows past the third get a plain colour and keep item.pos as their label.
                    holder.rank_back.setBackgroundColor(context.getResources().getColor(R.color.SkySportsBlue));
                }
            } else {
                holder.rank_back.setBackgroundColor(context.getResources().getColor(R.color.SkySportsBlue));
                holder.rank.setText("" + item.pos);
            }

            // Highlight colours are set in both branches so a recycled row never keeps the
            // previous item's look; only the user's own row updates the position fields.
            if (item._id.equals(((SkySportsApp) context.getApplicationContext()).user.player_id)) {
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.ufo_green));
                holder.player_name.setTextColor(context.getResources().getColor(R.color.white));
                holder.level_num.setTextColor(context.getResources().getColor(R.color.white));
                holder.trophy_num.setTextColor(context.getResources().getColor(R.color.white));
                holder.team_name.setTextColor(context.getResources().getColor(R.color.white));
                userPosition = item.pos;
                userInternalPosition = position;
            } else {
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.player_name.setTextColor(context.getResources().getColor(R.color.black));
                holder.level_num.setTextColor(context.getResources().getColor(R.color.black));
                holder.trophy_num.setTextColor(context.getResources().getColor(R.color.black));
                holder.team_name.setTextColor(context.getResources().getColor(R.color.black));
            }

            holder.avatar.initWithUrl(item.avatar);
            // First name plus the initial of a non-empty last name, e.g. "Ann Smith" becomes "Ann
            // S".
            holder.player_name.setText(item.firstname + (item.lastname.isEmpty() ? "" : " " + item.lastname.charAt(0)));
            // The level is computed from the entry's XP by the application, not read from the
            // entry.
            holder.level_num.setText("" + ((SkySportsApp) context.getApplicationContext()).getLevelFromXP(item.xp).xp_level);
            holder.trophy_num.setText("" + item.cups);
            // Only the team name is shown here; an entry without a team_id gets an empty name so
            // recycled text is cleared.
            if (item.team_id != null) {
                final Team team = ((SkySportsApp) context.getApplicationContext()).getTeamByID(item.team_id);
                holder.team_name.setText(team.team_name);
            } else {
                holder.team_name.setText("");
            }
            // The flag URL is taken from the nationality record that the application looks up by
            // nation_id.
            if (item.nation_id != null) {
                Picasso.with(context)
                        .load(((SkySportsApp) context.getApplicationContext()).getNationalityByID(item.nation_id).nation_flag)
                        .into(holder.flag);
            } else {
                // Cancelling the pending Picasso request for this ImageView stops a flag still
                // loading for the row's previous item from landing later; clearing the drawable
                // removes a flag that is already shown.
                Picasso.with(context).cancelRequest(holder.flag);
                holder.flag.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views, created once per inflated row and reused through the view tag.
     */
    private static class ViewHolder {
        FontTextView rank;
        AvatarImage avatar;
        FontTextView player_name;
        RelativeLayout rank_back;
        ImageView flag;
        FontTextView team_name;
        FontTextView level_num;
        FontTextView trophy_num;
        RelativeLayout background;
    }
}
