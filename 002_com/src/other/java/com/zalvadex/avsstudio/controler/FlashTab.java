/*
 * Keeps the times of pushed stimuli in two ring buffers. samples holds up to 100000 times with its
 * own write index. history holds up to 50 times and works as a queue: pushSample appends at
 * pcmmHistWriteIndex and drainBelow removes expired entries from readIndex. Delay and limit are
 * plain values held for other code, and reset zeroes them.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

/**
 * Samples provided for information to flash.
 *  
 */
public final class FlashTab {

    /**
     * The next history slot that pushSample fills; it wraps to 0 after the last of the 50 slots.
     */
    private volatile int pcmmHistWriteIndex = 0;
    private volatile double[] samples = new double[100000];
    private volatile int count = 0;
    private volatile int pcmmDelay = 0;
    private volatile int pcmmMSLimit = 0;
    private volatile int readIndex = 0;
    private volatile int writeIndex = 0;
    /**
     * The number of queued history entries starting at readIndex; pushSample adds one, drainBelow
     * removes them and reset zeroes it.
     */
    private volatile int pcmmNData = 0;
    private double[] history = new double[50];

    public FlashTab() {
        Log.logger.log(Level.INFO, "FlashTab::FlashTab");
    }

    /**
     * Returns true if there are data ready to send. 
     * Pull from queue data which should be send
     * 
     * @param time current time
     */
    public final boolean drainBelow(double time) {
        boolean dataAvailable = false;

        while (pcmmNData > 0) {
            // Only entries strictly earlier than time are dropped. For example, with the queue 10,
            // 20, 30 and time 25, the entries 10 and 20 go and 30 stays, so the method returns
            // true.
            if (history[readIndex] < time) {
                pcmmNData--;
                readIndex++;
                if (readIndex >= history.length) {
                    readIndex = 0;
                }
            } else {
                break;
            }
        }

        if (pcmmNData == 0) {
            Log.logger.log(Level.INFO, "P" + pcmmNData);
            dataAvailable = false;
        } else {
            dataAvailable = true;
        }
        return dataAvailable;
    }

    /**
     * push information about new viasual stimuly to queue
     *
     * @param sampleTime time of the stimulus
     */
    public void pushSample(double sampleTime) {
        // set samples
        getSamples()[writeIndex++] = sampleTime;
        if (writeIndex >= getSamples().length) {
            writeIndex = 0;
        }

        // count grows with every push and only reset sets it back to zero, so it is not bounded by
        // either array length.
        setCount(getCount() + 1);
        history[pcmmHistWriteIndex++] = sampleTime;
        if (pcmmHistWriteIndex >= history.length) {
            pcmmHistWriteIndex = 0;
        }
        pcmmNData++;
    }

    public void reset() {
        Log.logger.log(Level.INFO, "");
        // Only the indices and counters are reset. Values already stored in samples and history
        // stay in the arrays until later pushes overwrite them.
        writeIndex = 0;
        setCount(0);
        setLimit(0);

        // 2. History buffer
        pcmmNData = 0;
        readIndex = 0;
        pcmmHistWriteIndex = 0;
        setDelay(0);
    }

    public synchronized int getHistoryCount() {
        return pcmmNData;
    }

    public synchronized void setDelay(int pcmmDelay) {
        this.pcmmDelay = pcmmDelay;
    }

    public synchronized int getDelay() {
        return pcmmDelay;
    }

    public synchronized void setLimit(int pcmmLimit) {
        this.pcmmMSLimit = pcmmLimit;
    }

    public synchronized int getLimit() {
        return pcmmMSLimit;
    }

    private synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized double[] getSamples() {
        return samples;
    }
}
