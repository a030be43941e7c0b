/*
 * Keeps every pushed intensity in two rings: a 100000-slot sample array with a running count, and
 * a 50-slot queue that advanceTo consumes from its read end. The accessors are synchronized, while
 * push, advanceTo and reset are not and change the indices directly. Marker and tag are plain
 * values held for callers; reset clears them with every index and count but leaves the array
 * contents in place.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

public final class SampleRingBuffer {

    private volatile int writeIndex = 0;
    private volatile double[] samples = new double[100*1000];
    private volatile int sampleCount = 0;
    private volatile int marker = 0;
    private volatile int tag = 0;
    private volatile int readIndex = 0;
    private volatile int intensityWriteIndex = 0;
    private volatile int intensityCount = 0;

    private double[] intensities = new double[50];
    public SampleRingBuffer() {
        Log.logger.log(Level.INFO,"FlashTab::FlashTab");
    }

    /**
     * Drops queued intensity entries that are smaller than the given value.
     *
     * @param start lower bound for the remaining entries
     * @return true if any entries remain
     */
    public final boolean advanceTo(double start) {
        // Stops at the first entry not below start, even if later ones are smaller: with the queue
        // 0.2, 0.5, 0.1 and start 0.3, only 0.2 is dropped and true is returned.
        while(intensityCount > 0 && intensities[readIndex] < start) {
            intensityCount--;
            readIndex++;
            if (readIndex >= intensities.length) {
                readIndex = 0;
            }
        }
        if (intensityCount == 0) {
            return false;
        }
        return true;
    }

    public final void push(double intensity) {
        getSamples()[writeIndex++] = intensity;
        if (writeIndex >= getSamples().length) writeIndex = 0;
        // sampleCount keeps growing after the write index wraps, so it can exceed the 100000
        // slots.
        setSampleCount(getSampleCount() + 1);

        intensities[intensityWriteIndex++] = intensity;
        if (intensityWriteIndex >= intensities.length) {
            intensityWriteIndex = 0;
        }
        // With more than 50 unread entries the write index wraps onto slots advanceTo has not yet
        // read.
        intensityCount++;
    }

    public final void reset() {
        Log.logger.log(Level.INFO,"");
        writeIndex = 0;
        setSampleCount(0);
        setTag(0);
        intensityCount = 0;
        readIndex = 0;
        intensityWriteIndex = 0;
        setMarker(0);
    }

    public synchronized final int getIntensityCount() {
        return intensityCount;
    }

    synchronized public final void setMarker(int marker) {
        this.marker = marker;
    }

    synchronized public final int getMarker() {
        return marker;
    }

    synchronized public final void setTag(int tag) {
        this.tag = tag;
    }

    synchronized public final int getTag() {
        return tag;
    }

    synchronized private void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    synchronized public final int getSampleCount() {
        return sampleCount;
    }


    synchronized public final double[] getSamples() {
        return samples;
    }
}
