package net.talveren.asdk.core.analytics.performance;

import android.content.Context;

import java.util.LinkedList;

import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap.PerformanceFlowIndex;

/**
 * The points recorded for one run of a flow. record runs on the caller's thread and output on
 * the log thread, so both hold the lock.
 */
public class PerformanceData {
    private final PerformanceFlowIndex mFlowIndex;
    private final int mSequence;
    // Each record is {point index, time in ms}, oldest first.
    private final LinkedList<long[]> mRecords = new LinkedList<long[]>();

    public PerformanceData(Context context, PerformanceFlowIndex flowIndex, int sequence) {
        mFlowIndex = flowIndex;
        mSequence = sequence;
    }

    public void init() {
        mFlowIndex.loadPointMap();
    }

    public void init(int subIndex) {
        mFlowIndex.loadPointMap(subIndex);
    }

    /**
     * Keeps the point of key with the current time; a key the flow lacks is not recorded.
     */
    public synchronized void record(String key) {
        if (mFlowIndex.isExistPointMapKey(key)) {
            mRecords.add(new long[] {mFlowIndex.getPointMapKeyData(key), System.currentTimeMillis()});
        }
    }

    public synchronized int count() {
        return mRecords.size();
    }

    /**
     * Takes the oldest record out as one line: flow, sequence, point index and time, e.g.
     * "LOGIN,0,1,1700000000000\n".
     */
    public synchronized String output() {
        long[] record = mRecords.removeFirst();
        return mFlowIndex.name() + "," + mSequence + "," + record[0] + "," + record[1] + "\n";
    }
}
