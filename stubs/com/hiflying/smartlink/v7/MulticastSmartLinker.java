// Stand-in for the SmartLink SDK's MulticastSmartLinker: no Wi-Fi module is ever in reach, so a
// pairing waits out its timeout on a background thread and reports onTimeOut unless stopped first.
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class MulticastSmartLinker {

    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

    private int mTimeoutPeriod = 60000;
    private OnSmartLinkListener mListener;
    private CountDownLatch mStopSignal;

    private MulticastSmartLinker() {
    }

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }

    /**
     * @param timeoutPeriod milliseconds a pairing waits for a module
     */
    public synchronized void setTimeoutPeriod(int timeoutPeriod) {
        mTimeoutPeriod = timeoutPeriod;
    }

    /**
     * Chooses the broadcast protocols, of which the stand-in sends none.
     */
    public void setMixSmartLink3(boolean mix) {
    }

    public synchronized void setOnSmartLinkListener(OnSmartLinkListener listener) {
        mListener = listener;
    }

    /**
     * Starts a pairing, ending one still running without a report.
     */
    public synchronized void start(Context context, String password, String ssid) {
        stop();
        final CountDownLatch stopSignal = new CountDownLatch(1);
        final OnSmartLinkListener listener = mListener;
        final long timeout = mTimeoutPeriod;
        mStopSignal = stopSignal;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    stopSignal.await(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (MulticastSmartLinker.this) {
                    if (mStopSignal != stopSignal) {
                        return;
                    }
                    mStopSignal = null;
                }
                if (listener != null) {
                    listener.onTimeOut();
                }
            }
        }, "SmartLink").start();
    }

    public synchronized void stop() {
        if (mStopSignal != null) {
            mStopSignal.countDown();
            mStopSignal = null;
        }
    }
}
