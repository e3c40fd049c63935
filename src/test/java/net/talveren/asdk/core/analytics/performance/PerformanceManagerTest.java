/*
 * Records points for a LOGIN flow and for an OS flow with one sub-index, flushes both, and waits
 * for the log thread to append them to a dated file on external storage. Each line is expected to
 * carry flow, sequence, point index and time, plus one more number, the heap use named in the
 * test. A key that is not in the flow's point map is dropped.
 */
package net.talveren.asdk.core.analytics.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap.PerformanceFlowIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerformanceManagerTest {
    @Test
    public void flushAppendsTheFlowsPointsWithHeapUse() throws Exception {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0 and is used unadjusted, so the file name is built the same
        // way here to find the same file.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/log.performance."
                + String.format("%d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)) + ".txt");
        // Deleting the file first means only this run's lines are counted.
        file.delete();
        PerformanceManager manager = new PerformanceManager(RuntimeEnvironment.getApplication());
        Thread.sleep(300); // the log thread's looper starts

        PerformanceData login = manager.createData(PerformanceFlowIndex.LOGIN);
        manager.recordData(login, PerformanceIndexMap.INDEX_KEY_POPUP_START);
        manager.recordData(login, PerformanceIndexMap.INDEX_KEY_GOTO_UM); // not a LOGIN point
        manager.recordData(login, PerformanceIndexMap.INDEX_KEY_DISMISS);
        manager.flushData(login);
        PerformanceData os = manager.createData(PerformanceFlowIndex.OS, PerformanceIndexMap.OS_SUB_INDEX_SGPSCORE_GET);
        manager.recordData(os, PerformanceIndexMap.INDEX_KEY_URL_LOAD_START);
        manager.recordData(os, PerformanceIndexMap.INDEX_KEY_URL_LOAD_END);
        manager.flushData(os);

        List<String> lines = null;
        // Polls up to 50 times at 100 ms, about five seconds, until four lines exist. If the file
        // never appears, lines stays null and the size check throws a NullPointerException.
        for (int i = 0; i < 50 && (lines == null || lines.size() < 4); i++) {
            Thread.sleep(100);
            lines = file.exists() ? Files.readAllLines(file.toPath()) : null;
        }
        assertEquals(4, lines.size());
        // The expected point indexes are 0 and 5 for LOGIN's popup start and dismiss, and 6 and 8
        // for the OS sub-index's load start and end. Each flow's first data has sequence 0.
        String[] points = {"LOGIN,0,0,", "LOGIN,0,5,", "OS,0,6,", "OS,0,8,"};
        for (int i = 0; i < 4; i++) {
            assertTrue(lines.get(i), lines.get(i).startsWith(points[i]));
            assertTrue(lines.get(i), lines.get(i).matches("[A-Z]+,\\d+,\\d+,\\d+,\\d+"));
        }
    }
}
