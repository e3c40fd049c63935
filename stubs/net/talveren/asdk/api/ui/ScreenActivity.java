/*
 * Part of the platform SDK stand-in (no registry serves the SDK): the plain screen that the
 * dashboard and notification board stand-ins share. It shows the screen's type and parameters
 * with a Close button, and dispatches the screen's open and close task events.
 */
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import net.talveren.asdk.api.GreePlatform;

public abstract class ScreenActivity extends Activity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PARAMS = "params";

    private final int mClassType;
    private final String mName;

    protected ScreenActivity(int classType, String name) {
        mClassType = classType;
        mName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        StringBuilder text = new StringBuilder(mName).append('\n');
        text.append("type: ").append(getIntent().hasExtra(EXTRA_TYPE)
                ? String.valueOf(getIntent().getIntExtra(EXTRA_TYPE, 0)) : "app list").append('\n');
        text.append(ScreenDialog.describe((Map<?, ?>) getIntent().getSerializableExtra(EXTRA_PARAMS)));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        message.setText(text);
        layout.addView(message);
        Button close = new Button(this);
        close.setId(android.R.id.button1);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
        GreePlatform.instance().getTaskEventDispatcher().dispatchEvent(mClassType, 1, this, null);
    }

    @Override
    public void finish() {
        super.finish();
        GreePlatform.instance().getTaskEventDispatcher().dispatchEvent(mClassType, 2, this, null);
    }
}
