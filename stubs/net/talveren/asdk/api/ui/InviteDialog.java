/*
 * Stand-in for the platform SDK's invite dialog (no registry serves the SDK): body and
 * recipients with Send and Cancel (see ScreenDialog). Task events use class type 101.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;

public class InviteDialog extends ScreenDialog {
    public InviteDialog(Context context) {
        super(context, 101, "Invite");
    }
}
