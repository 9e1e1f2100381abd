/*
 * Builds a lobby card from the ui_player_lobby layout and lets callers fill it piece by piece:
 * name, level number and rank name, avatar, team jersey, nation flag and an XP bar. Each setter
 * writes straight to one child view looked up once in init, so the setters can be called in any
 * order after construction. The XP bar is display-only and shows progress within the current level
 * rather than total XP.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.models.Nation;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.XPLevel;
import com.zendenia.internal.tools.Utils;
import com.squareup.picasso.Picasso;

public class PlayerLobbyInfo extends FrameLayout {

	ImageView playerInfoImage;
	public SeekBar seekBar;
	AvatarImage avatarImage;

	private int barWidth;
	private int level;
	private int maxXP;

	private TextView playerName;
	private TextView playerLevel;
	private TextView playerRankName;
	private ImageView flag;
	private JerseyView jerseyView;

	public PlayerLobbyInfo(Context context) {
		super(context);
		init();
	}

	public PlayerLobbyInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerLobbyInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.ui_player_lobby, this);

		playerName = (TextView) findViewById(R.id.player_name);
		playerLevel = (TextView) findViewById(R.id.player_level);
		playerRankName = (TextView) findViewById(R.id.player_rank_name);
		avatarImage = (AvatarImage) findViewById(R.id.playerAvatar);
		jerseyView = (JerseyView) findViewById(R.id.jersey_view);
		seekBar = (SeekBar) findViewById(R.id.perc_bar_1);
		flag = (ImageView) findViewById(R.id.flag);

		// Swapping in a transparent thumb hides the drag handle, and the listener below consumes
		// every touch, so the user cannot move the bar.
		seekBar.setThumb(getResources().getDrawable(R.drawable.transparent));
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		barWidth = Utils.convertDp2Pixels(getContext(), 97);
	}

	public void setJerseyViewOnClickListener(OnClickListener clicker) {
		jerseyView.setOnClickListener(clicker);
	}

	public void setAvatarImage(String url) {
		avatarImage.initWithUrl(url);
	}

	public void setPlayerSeekBar(XPLevel currentLevel, XPLevel nextLevel, long xpValue) {
		// The working progress of the seekbar
		long work = nextLevel.xp_cumulative - currentLevel.xp_cumulative;
		// Max is the XP span of the current level, e.g. levels at 1000 and 1500 cumulative XP give
		// 500; the long is cast to int.
		seekBar.setMax((int) work);
		// The actual progress of the seekbar
		long progress = work - (nextLevel.xp_cumulative - xpValue);
		// This works out to xpValue minus the current level's cumulative XP, so 1200 XP in the
		// example above gives progress 200 of 500.
		seekBar.setProgress((int) progress);
	}

	public void setPlayerLevel(XPLevel level) {
		playerLevel.setText(level.xp_level+"");
		playerRankName.setText(level.xp_name);
	}
	
	public void setName(String firstname, String lastname) {
		playerName.setText(firstname + " " + lastname);
	}

	public void setJersey(Team team) {
		jerseyView.setJersey(team);
	}

	public void setFlag(Nation nation) {
		// fit() scales the image to the flag view's bounds; if loading fails, the transparent
		// drawable is shown instead.
		Picasso.with(getContext()).load(nation.nation_flag).error(R.drawable.transparent).fit().into(flag);
	}
}
