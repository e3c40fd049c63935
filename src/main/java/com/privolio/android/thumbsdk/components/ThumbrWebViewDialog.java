package com.privolio.android.thumbsdk.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog holding a WebView, with a close button on request.
 */
public class ThumbrWebViewDialog extends Dialog {
    /**
     * Shown in place of the page when the connection is lost.
     */
    public static String ERRORMESSAGE = "No network connection";

    private final WebView mWebView;

    public ThumbrWebViewDialog(Context context, boolean closeButton) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (closeButton) {
            Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(close);
        }
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links and redirects stay in this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        layout.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    /**
     * Loads the page.
     */
    public void setURL(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Shows ERRORMESSAGE in place of the page.
     */
    public void showNotNetwork() {
        mWebView.loadData(ERRORMESSAGE, "text/html", "utf-8");
    }

    /**
     * The orientation before the dialog opened. ThumbrView's dismiss listener restores it, so the
     * dialog keeps nothing of it.
     */
    public void setOldOrientation(int orientation, boolean isRequestedOrientation) {
    }
}
