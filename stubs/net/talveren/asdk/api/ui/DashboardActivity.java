/*
 * Stand-in for the platform SDK's dashboard screen (no registry serves the SDK): a plain screen
 * showing the dashboard type and parameters; it finishes with RESULT_OK, by Close or Back. Task
 * events use class type 1.
 */
package net.talveren.asdk.api.ui;

public class DashboardActivity extends ScreenActivity {
    public DashboardActivity() {
        super(1, "Dashboard");
    }
}
