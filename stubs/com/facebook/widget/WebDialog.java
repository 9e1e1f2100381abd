// Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog): the app-request and feed dialogs.
// With no Facebook web page behind it, the dialog shows the text it was given with a confirm and a cancel button;
// confirming completes with the values Facebook returns ("request" / "to[0]", or "post_id"), cancelling or closing
// completes with a FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle values;
    private final OnCompleteListener listener;
    private boolean completed = false;

    WebDialog(Context context, String text, String confirmLabel, Bundle values, OnCompleteListener listener) {
        super(context);
        this.values = values;
        this.listener = listener;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(confirmLabel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(WebDialog.this.values, null);
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        layout.addView(buttons);
        setContentView(layout);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(new Bundle(), new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    private void complete(Bundle result, FacebookException error) {
        if (!completed) {
            completed = true;
            if (listener != null) {
                listener.onComplete(result, error);
            }
        }
    }

    public static abstract class BuilderBase<CONCRETE extends BuilderBase<?>> {
        protected final Context context;
        protected final Session session;
        protected final Bundle parameters;
        protected OnCompleteListener listener;

        BuilderBase(Context context, Session session, Bundle parameters) {
            this.context = context;
            // The session is kept but never checked; the SDK's builder throws a FacebookException
            // when the session isn't open.
            this.session = session;
            this.parameters = parameters != null ? parameters : new Bundle();
        }

        @SuppressWarnings("unchecked")
        public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (CONCRETE) this;
        }

        public abstract WebDialog build();
    }

    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }

        public RequestsDialogBuilder setTo(String id) {
            parameters.putString("to", id);
            return this;
        }

        @Override
        public WebDialog build() {
            Bundle result = new Bundle();
            // The request id is the current time in milliseconds, not an id issued by Facebook.
            result.putString("request", Long.toString(System.currentTimeMillis()));
            if (parameters.getString("to") != null) {
                result.putString("to[0]", parameters.getString("to"));
            }
            String text = parameters.getString("message", "");
            return new WebDialog(context, text, "Send", result, listener);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }

        @Override
        public WebDialog build() {
            Bundle result = new Bundle();
            // The post id is likewise the current time, not a Facebook post id.
            result.putString("post_id", Long.toString(System.currentTimeMillis()));
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"name", "caption", "description", "link"}) {
                String value = parameters.getString(key);
                if (value != null && !value.isEmpty()) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(value);
                }
            }
            return new WebDialog(context, text.toString(), "Share", result, listener);
        }
    }
}
