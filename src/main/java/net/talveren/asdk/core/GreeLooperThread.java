package net.talveren.asdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A thread with its own Looper. Messages sent to its handler go to handleGreeMessage on this
 * thread.
 */
public abstract class GreeLooperThread extends Thread {
    private volatile Handler mHandler;

    protected abstract void handleGreeMessage(Message msg);

    /**
     * Null until the thread has started its looper.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleGreeMessage(msg);
            }
        };
        Looper.loop();
    }
}
