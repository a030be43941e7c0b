package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

/**
 * Record of intensity changes  
 */
public final class IntensityTab {

    private int histWriteIndex = 0;
    private double[] histTimes = new double[1000];
    private double[] histIntensities = new double[1000];
    private int nChanges = 0;
    /**
     * Starts at 1, so recording 1 before any other value stores nothing.
     */
    private double intensityAct = 1;

    public IntensityTab() {
        Log.logger.log(Level.INFO, "IntensityTab::IntensityTab");
    }

    /**
     * Write a new intensity to register
     * 
     * @param time Of intensity change
     * @param value new value
     */
    public final void recordIntensity(double time, double value) {
        // record only when the intensity changes
        if (intensityAct != value) {
            intensityAct = value;
            histTimes[histWriteIndex] = time;
            histIntensities[histWriteIndex++] = value;
            // Both arrays share one index and wrap after 1000 changes, overwriting the oldest;
            // nChanges keeps counting past that.
            if (histWriteIndex >= histTimes.length) {
                histWriteIndex = 0;
            }
            nChanges++;
        }
    }
}
