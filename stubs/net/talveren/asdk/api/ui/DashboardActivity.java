/*
 * Stand-in for the platform SDK's dashboard screen (no registry serves the SDK): a plain screen
 * showing the dashboard type and parameters; Close finishes it with RESULT_OK. Task events use
 * class type 1.
 */
package net.talveren.asdk.api.ui;

public class DashboardActivity extends ScreenActivity {
    public DashboardActivity() {
        super(1, "Dashboard");
    }
}
