/*
 * Binds Contact items into rows of the item_list_contacts layout, caching each row's child views
 * in a ViewHolder stored as the row's tag. For each row, getView compares the item with the one
 * before it (via getItem) to decide whether to show a section header. It then chooses play or
 * invite styling from whether the contact has a gameUID. Finally it loads the avatar from the
 * contact's photo URI, or from a default when there is none.
 */
package com.cysalor.sssq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.AvatarImage;
import com.cysalor.sssq.data.Avatar;
import com.cysalor.sssq.models.Contact;
import com.zendenia.internal.adapters.RWAdapter;

public class AdapterContactsList extends RWAdapter<Contact> {

    /**
     * Caches the row's child views so a recycled row can skip findViewById.
     */
    private static class ViewHolder {
        TextView name;
        AvatarImage avatar;
        TextView header;
        TextView button;
    }

    private final LayoutInflater inflater;
    Context con;

    public AdapterContactsList(Context context) {
        inflater = LayoutInflater.from(context);
        con = context;
    }

    @Override
    public View getView(Contact item, int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null item leaves convertView untouched and returns it as given.
        if (item != null) {
            boolean needSeperator = false;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_contacts, viewGroup, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.player_name);
                holder.avatar = (AvatarImage) convertView.findViewById(R.id.avatar);
                holder.header = (TextView) convertView.findViewById(R.id.header);
                holder.button = (TextView) convertView.findViewById(R.id.play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A header opens the first row, and also the first row without a gameUID that follows
            // a row with one; e.g. [A with uid, B with uid, C without] shows a Play header on A,
            // none on B and an Invite header on C.
            if (position == 0) {
                needSeperator = true;
            } else {
                Contact previousContact = getItem(position - 1);
                if (previousContact.gameUID != null && item.gameUID == null) {
                    needSeperator = true;
                }
            }

            holder.name.setText(item.displayName);

            if (needSeperator) {
                holder.header.setVisibility(View.VISIBLE);
                if (item.gameUID != null) {
                    holder.header.setText(con.getString(R.string.BTN_PLAY));
                } else {
                    holder.header.setText(con.getString(R.string.BTN_INVITE));
                }
            } else {
                // The header must be hidden explicitly because a recycled row may still show one
                // from its previous item.
                holder.header.setVisibility(View.GONE);
            }

            // Button background and text are set in both branches so a recycled row never keeps
            // the other style.
            if (item.gameUID == null) {
                holder.button.setBackgroundResource(R.drawable.selector_invite);
                holder.button.setText(R.string.BTN_INVITE);
            } else {
                holder.button.setBackgroundResource(R.drawable.selector_play);
                holder.button.setText(R.string.BTN_PLAY);
            }

            // Falls back to the unisex default avatar when the photo URI is null or its string
            // form is empty.
            if(item.photoUri!= null && !item.photoUri.toString().isEmpty()){
                holder.avatar.initWithUri(item.photoUri);
            }else{
                holder.avatar.initWithUrl(Avatar.unisex.getValueText());
            }

        }
        return convertView;
    }


}
