/*
 * Binds Match.Player entries into contact rows showing the player's name and avatar and a play
 * button, with the header always hidden.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.models.Match;
import com.zendenia.internal.adapters.RWAdapter;

public class AdapterPreviousList extends RWAdapter<Match.Player> {

	
	private final LayoutInflater inflater;
	
	public AdapterPreviousList(Context c) {


		inflater = LayoutInflater.from(c);
	}
	

	
	private static class ViewHolder {
		
		TextView button, name, header;
		AvatarImage avatar;
		
	}

	@Override
	public View getView(Match.Player item, int position, View convertView, ViewGroup parent) {

		// A null item leaves the row unbound and returns convertView as it was passed in, which
		// may itself be null.
		if (item != null) {
			
			final ViewHolder holder;
			
			if (convertView == null) {
	
				convertView = inflater.inflate(R.layout.item_list_contacts, parent,
						false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.player_name);
				holder.avatar = (AvatarImage)convertView.findViewById(R.id.avatar);
				holder.header = (TextView) convertView.findViewById(R.id.header);
				holder.button = (TextView) convertView.findViewById(R.id.play);
				
				convertView.setTag(holder);
			} else {
	
				holder = (ViewHolder) convertView.getTag();
	
			}
	
			holder.name.setText(item.user.username);
			// The header is hidden on every bind, so a recycled row never keeps one.
			holder.header.setVisibility(View.GONE);
			// The button is reset to Play on every bind, regardless of its previous state.
			holder.button.setBackgroundResource(R.drawable.selector_play);
			holder.button.setText(R.string.BTN_PLAY);
			holder.avatar.initWithUrl(item.user.avatar);
		}
		return convertView;
	}


	

}
