/*
 * Records (time, intensity) pairs in two parallel 1000-slot arrays used as a ring, skipping any
 * intensity equal to the one recorded last.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

public final class IntensityTable {

    private int writeIndex= 0;
    private double[] positions = new double[1000];
    private double[] intensities = new double[1000];
    private int count = 0;
    /**
     * Starts at 1.0, so a first add with intensity 1.0 records nothing.
     */
    private double lastIntensity = 1.0;
    public IntensityTable() {
        Log.logger.log(Level.INFO,"IntensityTab::IntensityTab");
    }

    // records an entry only when the intensity changes
    public final void add(double time, double intensity) {
        if (lastIntensity == intensity) {
            return;
        }
        lastIntensity = intensity;
        positions[writeIndex] = time;
        intensities[writeIndex++] = intensity;
        // The 1001st recorded entry overwrites slot 0, while count keeps growing past the array
        // size.
        if (writeIndex >= positions.length) writeIndex = 0;
        count++;
    }
}
