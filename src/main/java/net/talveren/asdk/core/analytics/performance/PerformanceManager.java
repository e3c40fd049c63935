/*
 * Records timing points for the performance flows and writes them to a per-day text file on
 * external storage. createData makes a PerformanceData with a per-flow serial number, and
 * recordData adds points to it. flushData hands the data to a private looper thread, whose handler
 * calls ouputfile to append every pending line with the current heap use added. File writing
 * therefore happens on that thread, never on the caller's.
 */
package net.talveren.asdk.core.analytics.performance;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.GreeLooperThread;
import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap.PerformanceFlowIndex;

public class PerformanceManager extends IPerformanceManager {

    /**
     * Computed once when the class loads; openFile appends the date and ".txt" to it.
     */
    private static final String DEFAULT_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/log.performance.";

    private static final int MAX_FLOW_INDEX_NUM = 16;

    private static final String TAG = "PerformanceManager";

    private Context mContext;

    // Counter for each flow index
    private int[] mCountList;

    private GreeLooperThread mThread;

    private Runtime mRuntime;

    public PerformanceManager(Context context) {
        super(context);
        mContext = context;
        // Holds one counter per flow ordinal, each starting at 0.
        mCountList = new int[MAX_FLOW_INDEX_NUM];
        // Every message this thread handles is taken to carry a PerformanceData in obj, which is
        // what flushData sends.
        mThread = new GreeLooperThread() {

            @Override
            protected void handleGreeMessage(Message msg) {
                ouputfile((PerformanceData) msg.obj);
            }

        };
        mThread.start();
        mRuntime = Runtime.getRuntime();
    }

    /**
     * Inserts a comma and the used heap in KB before the first newline, so data must contain a
     * newline. For example, "x\n" with 2,097,152 bytes in use becomes "x,2048\n". The second
     * insert finds the newline at its new position, after the comma.
     */
    private String addMemoryUsage(String data) {
        StringBuilder ret = new StringBuilder(data);
        long mem = mRuntime.totalMemory() - mRuntime.freeMemory();
        if (mem != 0) mem = mem / 1024;
        ret.insert(ret.indexOf("\n"), ",");
        ret.insert(ret.indexOf("\n"), mem);
        return ret.toString();
    }

    private OutputStreamWriter openFile() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The file name is the prefix plus year, two-digit month and two-digit day, giving one file
        // per day. It is opened in append mode, so later flushes add to it.
        String openFilePath = DEFAULT_FILE_PATH + String.format(Locale.US, "%d%02d%02d", year, month, day) + ".txt";
        GLog.d(TAG, "OpenFile:[" + openFilePath + "]");
        File performFile = new File(openFilePath);
        if (performFile != null) {
            try {
                if (!performFile.exists()) {
                    performFile.createNewFile();
                }
                return new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(openFilePath, true)));
            } catch (Exception e) {
                GLog.printStackTrace(TAG, e);
            }
        }
        return null;
    }

    /**
     * Drains data by calling output until count reaches 0, writing one chunk per call. A failed
     * write is logged and the loop goes on, and the stream is flushed and closed after the last
     * chunk.
     */
    private void ouputfile(PerformanceData data) {
        if (data != null) {
            GLog.v(TAG, "Data output count:[" + data.count() + "]");
            OutputStreamWriter outputStream = openFile();
            String buf;
            while (data.count() > 0) {
                buf = addMemoryUsage(data.output());
                GLog.v(TAG, "Data output:" + buf);
                try {
                    outputStream.write(buf);
                } catch (Exception e) {
                    GLog.printStackTrace(TAG, e);
                }
            }
            try {
                outputStream.flush();
            } catch (Exception e) {
                GLog.printStackTrace(TAG, e);
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                GLog.printStackTrace(TAG, e);
            }
        }
    }


    // Create new process tracing performance information.
    @Override
    public PerformanceData createData(PerformanceFlowIndex flowIndex) {
        // The post-increment gives the first LOGIN data serial 0 and the next one 1, counted
        // separately for each flow.
        PerformanceData tmpData = new PerformanceData(mContext, flowIndex, mCountList[flowIndex.getFlowIndex()]++);
        tmpData.init();
        return tmpData;
    }

    // Create new process tracing performance information. For OS API logging.
    @Override
    public PerformanceData createData(PerformanceFlowIndex flowIndex, int subIndex) {
        PerformanceData tmpData = new PerformanceData(mContext, flowIndex, mCountList[flowIndex.getFlowIndex()]++);
        // The sub-index is passed on to init; for OS it is a base such as OS_SUB_INDEX_BADGE_GET,
        // which is 36.
        tmpData.init(subIndex);
        return tmpData;
    }

    // Record measuring timing
    @Override
    public void recordData(PerformanceData data, String key) {
        if (data != null) {
            data.record(key);
        }
    }

    // Output data to file
    @Override
    public void flushData(PerformanceData data) {
        if (data != null) {
            // If the looper thread has no handler yet, the data is logged as a failed flush and
            // dropped, not queued.
            Handler handler = mThread.getHandler();
            if (handler == null) {
                GLog.w(TAG, "plog flush failed.");
            } else {
                handler.sendMessage(Message.obtain(handler, 0, data));
            }
        }
    }

}
