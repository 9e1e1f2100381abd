/*
 * A single-choice list dialog. The given list is shown in a ListView through a SelectAdapter and
 * the title starts as the app name. Tapping a row passes that item to the listener and then
 * dismisses the dialog.
 */
package com.cysalor.sssq.customui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysalor.sssq.R;

import java.util.List;

public class SelectDialog<T> extends Dialog {

    public interface OnSelectedListener<T> {
        void itemSelected(T selection);
    }

    RelativeLayout titleContainer = null;
    View firstDivider = null;
    TextView txtTitle = null;
    ListView lvItems = null;
    
    OnSelectedListener<T> listener = null;

    Context mContext = null;

    LinearLayout layout = null;

    /**
     * Private so callers use the public constructor, which sets the listener after this one
     * returns; the click handler reads the field at click time, so that order works.
     */
    private SelectDialog(Context context, final List<T> data) {
        super(context, R.style.app_theme_custom_dialog);
        this.mContext = context;

        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.select_dialog, null);

        // Views must be bound before setTitle below writes to txtTitle.
        bindUI(layout);

        setContentView(layout);

        // toArray yields Object[], so items come back untyped and the click handler casts them to
        // T; an empty list shows no rows.
        final SelectAdapter<T> adapter = new SelectAdapter<T>(context, data.toArray());
        setTitle(context.getResources().getString(R.string.app_name));
        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, a tap only dismisses the dialog.
                if (listener != null) {
                    listener.itemSelected((T) adapter.getItem(position));
                }
                SelectDialog.this.dismiss();
            }
        });
    }
    
    public SelectDialog(Context context, final List<T> data, OnSelectedListener<T> l) {
        this(context, data);
        this.listener = l;
    }

    private void bindUI(LinearLayout l) {
        titleContainer = (RelativeLayout) l.findViewById(R.id.dialog_title_container);
        txtTitle = (TextView) l.findViewById(R.id.dialog_title);
        lvItems = (ListView) l.findViewById(R.id.account_list);
    }

    /**
     * Overrides Dialog.setTitle to write into the custom title view, and a null title throws on
     * toString.
     */
    public void setTitle(CharSequence title) {
        txtTitle.setText(title.toString());
    }
}
