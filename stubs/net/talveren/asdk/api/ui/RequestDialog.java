/*
 * Stand-in for the platform SDK's request dialog (no registry serves the SDK): title, body,
 * recipients and the other request parameters with Send and Cancel (see ScreenDialog). Task
 * events use class type 102.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;

public class RequestDialog extends ScreenDialog {
    public RequestDialog(Context context) {
        super(context, 102, "Request");
    }
}
