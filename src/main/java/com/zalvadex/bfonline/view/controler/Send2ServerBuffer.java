/*
 * Queues measurement uploads in a ring of 20 slots and sends them from its own thread. enqueue
 * fills the slot at writeIndex and raises the shared count. run polls every 50 ms, sends at most
 * one request per poll through URLTools.sendMeasurements, then advances readIndex and lowers the
 * count. Only the count is guarded by this object's lock.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.bfonline.model.BfDataXY;

public class Send2ServerBuffer extends Thread {
    private BfDataXY data;

    private RealTimeSample[] samples;
    /**
     * Slots are created on first use and then reused. Each holds only length, type and notify
     * flag; data and samples come from the fields set by the latest enqueue.
     */
    private Send2ServerStruct[] requests =
            new Send2ServerStruct[20];
    private boolean running;
    private int writeIndex = 0;
    private int readIndex = 0;
    private int pendingCount = 0;
    private URLTools urlTools;

    public Send2ServerBuffer(URLTools urlTools) {
        this.urlTools = urlTools;
    }

    @Override
    public void run() {
        running = false;
        // The loop has no exit condition. An interrupt during the sleep is printed and polling
        // continues.
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (getPendingCount() > 0) {

                urlTools.sendMeasurements(data, samples,
                        (int) requests[readIndex].length.get(), requests[readIndex].type.get());
                readIndex++;
                if (readIndex == requests.length) {
                    readIndex = 0;
                }
                decrementCount();
            }
        }

    }

    private synchronized void decrementCount() {
        pendingCount--;
    }

    private synchronized int getPendingCount() {
        return pendingCount;
    }

    private synchronized void incrementCount() {
        pendingCount++;
    }

    public static void main(String[] args) {
    }

    /**
     * Returns false without storing anything when all 20 slots are pending. For example, a request
     * stored at writeIndex 19 wraps writeIndex to 0.
     */
    public final boolean enqueue(
            BfDataXY data, RealTimeSample[] samples, int length,
            int type, boolean notify) {
        this.data = data;
        this.samples = samples;

        if (getPendingCount() < requests.length) {
            if (requests[writeIndex] == null) {
                requests[writeIndex] = new Send2ServerStruct(this);
            }
            requests[writeIndex].flag.set(notify);
            requests[writeIndex].type.set(type);
            requests[writeIndex].length.set(length);
            writeIndex++;
            if (writeIndex == requests.length) {
                writeIndex = 0;
            }
            incrementCount();
            return true;
        }
        return false;
    }
}
