package net.talveren.asdk.core.analytics.performance;

import android.content.Context;

import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap.PerformanceFlowIndex;

/**
 * Base of the performance log: creates the data of one traced flow, records its points and
 * flushes them.
 */
public abstract class IPerformanceManager {

    public IPerformanceManager(Context context) {
    }

    public abstract PerformanceData createData(PerformanceFlowIndex flowIndex);

    public abstract PerformanceData createData(PerformanceFlowIndex flowIndex, int subIndex);

    public abstract void recordData(PerformanceData data, String key);

    public abstract void flushData(PerformanceData data);
}
