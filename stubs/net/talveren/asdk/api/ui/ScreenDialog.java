/*
 * Part of the platform SDK stand-in (no registry serves the SDK): the dialog that the invite and
 * request dialog stand-ins share. It shows the parameters (title, body, recipients, ...) with Send
 * and Cancel; the handler gets what=1 when shown and what=2 when closed, with the recipients sent
 * to as JSON array text (Send) or null (Cancel, dismiss). It dispatches open (1) and close (2)
 * task events with its class type.
 */
package net.talveren.asdk.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.GreePlatform;

import org.json.JSONArray;

public abstract class ScreenDialog extends Dialog {
    private final int mClassType;
    private final String mName;
    private TreeMap<String, Object> mParams = new TreeMap<String, Object>();
    private Handler mHandler;

    protected ScreenDialog(Context context, int classType, String name) {
        super(context);
        mClassType = classType;
        mName = name;
    }

    /** One "key: value" line per parameter; a String[] is shown as a JSON array. */
    static String describe(Map<?, ?> params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                Object value = e.getValue();
                if (value instanceof String[]) {
                    value = new JSONArray(Arrays.asList((String[]) value));
                }
                text.append(e.getKey()).append(": ").append(value).append('\n');
            }
        }
        return text.toString();
    }

    public void setParams(TreeMap<String, Object> params) {
        mParams = params;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object title = mParams.get("title");
        setTitle(title != null ? title.toString() : mName);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setId(android.R.id.message);
        message.setText(describe(mParams));
        layout.addView(message);
        Button send = new Button(getContext());
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] to = (String[]) mParams.get("to_user_id");
                close(new JSONArray(Arrays.asList(to != null ? to : new String[0])).toString());
            }
        });
        layout.addView(send);
        Button cancel = new Button(getContext());
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close(null);
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        GreePlatform.instance().getTaskEventDispatcher().dispatchEvent(mClassType, 1, this, null);
        if (mHandler != null) {
            mHandler.obtainMessage(1).sendToTarget();
        }
    }

    /** Closes without sending; a dialog that is not showing is left alone. */
    @Override
    public void dismiss() {
        close(null);
    }

    private void close(String sentTo) {
        if (!isShowing()) {
            return;
        }
        super.dismiss();
        GreePlatform.instance().getTaskEventDispatcher().dispatchEvent(mClassType, 2, this, null);
        if (mHandler != null) {
            mHandler.obtainMessage(2, sentTo).sendToTarget();
        }
    }
}
