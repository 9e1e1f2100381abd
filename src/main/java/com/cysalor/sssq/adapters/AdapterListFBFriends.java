/*
 * Binds FBFriend items into contact-style rows, using the same row layout and the same header rule
 * as the contacts adapter. A header is shown at the top of the list and where playing friends give
 * way to friends to invite. The play or invite button style follows whether the friend has a
 * gameUID. The class also implements SectionIndexer for fast scrolling, answering section queries
 * from the sections list and sectionMap, keyed by a name's first character.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.models.FBFriend;
import com.zendenia.internal.adapters.RWAdapter;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class: AdapterListFBFriends
 */
public class AdapterListFBFriends extends RWAdapter<FBFriend> implements SectionIndexer {

	/**
	 * Section labels in index order; getSections and getSectionForPosition read this list.
	 */
	private List<Character> sections = new ArrayList<Character>();
    /**
     * Maps a section character to the list position where that section starts.
     */
    private Map<Character, Integer> sectionMap = new HashMap<Character, Integer>();
    private LayoutInflater layoutInflater;

    public AdapterListFBFriends(Context context){
        layoutInflater = LayoutInflater.from(context);
    }

	@Override
	public View getView(FBFriend fbFriend, int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;

        boolean needSeperator = false;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_contacts, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.button = (TextView)convertView.findViewById(R.id.play);
            viewHolder.name = (TextView) convertView.findViewById(R.id.player_name);
            viewHolder.avatar = (AvatarImage) convertView.findViewById(R.id.avatar);
            viewHolder.header = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A header goes on the first row, and on a row without a gameUID that follows one with a
        // gameUID.
        if (position == 0) {
            needSeperator = true;
        } else {
            FBFriend previousFriend = getItem(position - 1);
            if (previousFriend.gameUID != null && fbFriend.gameUID == null) {
                needSeperator = true;
            }
        }

        viewHolder.name.setText(fbFriend.name);

        if (needSeperator) {
            viewHolder.header.setVisibility(View.VISIBLE);

            if (fbFriend.gameUID != null) {
                // The header texts here are literal strings, while the button texts below come
                // from string resources.
                viewHolder.header.setText("Friends Playing");
                viewHolder.button.setBackgroundResource(R.drawable.selector_play);
            } else {
                viewHolder.header.setText("Invite Friends");
                viewHolder.button.setBackgroundResource(R.drawable.selector_invite_facebook);
            }
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

            // Button style and text are set for every row so a recycled row never keeps the other
            // style.
            if (fbFriend.gameUID != null) {
                viewHolder.button.setBackgroundResource(R.drawable.selector_play);
                viewHolder.button.setText(R.string.BTN_PLAY);
            } else {
                viewHolder.button.setBackgroundResource(R.drawable.selector_invite_facebook);
                viewHolder.button.setText(R.string.BTN_INVITE);
            }

        // The avatar always loads from the friend's picture URL; there is no default fallback as
        // in the contacts adapter.
        viewHolder.avatar.initWithUrl(fbFriend.pictureUrl);
        // Logs each bound friend's name and gameUID.
        RWLog.d(fbFriend.name+"..."+fbFriend.gameUID);
        return convertView;
	}

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionMap.get(sections.get(section));
    }

    @Override
    public int getSectionForPosition(int position) {
        char letter = getItem(position).name.charAt(0);
        return sections.indexOf(letter);
    }

    /**
     * Holds the row's child views, created once per inflated row and reused through the view tag.
     */
    private static class ViewHolder{
        public TextView name;
        public TextView button;
        public AvatarImage avatar;
        public TextView header;
    }
}
