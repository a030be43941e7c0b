/*
 * Runs a background thread that drives a serial-connected device from a polled playback state and
 * shares the device terminal, flash table, scale and timing values through static SerialState
 * fields. Each pass of run() first handles the waiting states (4 and 5, with 6 reached from 5
 * running runInitSequence), then advances states 3 and 1, rescales brightness if the target scale
 * changed, and streams up to 45 pending flash samples scaled by a drift factor. About every half
 * second it also reads back an AD value and, on every second check, the device time, which feeds a
 * clock-drift estimate and the time offset used to advance the flash table. When the state reaches
 * 0, the loop ends, clears the serial logs, sends a closing character if the device is still
 * connected and logs the AD counters.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.PlaybackState;

import java.io.IOException;
import java.util.logging.Level;

/**
 * CPU Waker
 *
 */
public final class SerialWaker extends Thread {

    /**
     * Enables the periodic serial communication in the main loop
     */
    private boolean running = true;
    
    /**
     * Next time to receive / transmit time from CPU
     */
    private double nextCheckTime = 0.0;
    private boolean timeSynced = false;
    /**
     * Interval for time update
     */
    private int checkIntervalMs = 500;
    /**
     * Incremented once per check in which the port is not waiting; the device time is requested
     * only when it is even, so every second check.
     */
    private int cycleCounter;
    /**
     * Fade level
     */
    private double fadeLevel = 0.0;
    /**
     * Next AD time in miliseconds
     */
    private long nextAdTime = 0L;
    /**
     * default interval is 10000 miliseconds = 10 seconds
     */
    private long adIntervalMs = 10000L;

    /**
     * Ring buffer of the last 10 device-time to system-time ratios; historyIndex is the next slot
     * to write and historyFill counts slots filled, up to 10.
     */
    private double[] correctionHistory = new double[10];
    private int historyFill = 0;
    private int historyIndex = 0;
    /**
     * Multiplier applied to every flash sample before sending, nudged toward the averaged
     * device/system clock ratio; it starts at 1.0, meaning no correction.
     */
    private double delta = 1.0;
    /**
     * Scales the averaged ratio before it becomes newDelta, so the target delta sits slightly
     * below the measured ratio.
     */
    private double correctionGain = 0.9999674;
    private double newDelta;
    private int adOkCount = 0;
    private int adErrorCount = 0;
    /**
     * Wall-clock milliseconds of the current pass, shared with sendAdRequest to schedule the next
     * AD request.
     */
    private long now;

    /**
     * The loop polls this object's value and busy-waits on it in states 4, 5 and 6, so those waits
     * end only when the value is changed outside this loop.
     */
    private volatile PlaybackState state = new PlaybackState();
    private PlaybackState fadeState = new PlaybackState();
    /**
     * Cleared when the flash table runs out so that the resulting stop skips sendTimeFormat once;
     * reset to true after each stop.
     */
    private boolean stopNotified = true;

    @Override
    public final void run() {
        Log.logger.log(Level.INFO, "run() - start");
        // Sums the number of samples written since the last time exchange; reset to 4 after each
        // exchange and only logged.
        int animationCounter = 0;
        while (state.getState() != 0) {
            // Pause: sends the power format once, then sleeps in 1 ms steps until the state leaves
            // 4; only 0, 1 or 2 are expected afterwards.
            if (state.getState() == 4) {
                SerialState.terminal.sendPowerFormat();
                while (state.getState() == 4) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                switch (state.getState()) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    default:
                        Log.logger.log(Level.WARNING, "END of pause - integrity error");
                }

                if (state.getState() == 0) {
                    break;
                }
                Log.logger.log(Level.INFO, "end of pause, status=" + state);
            }

            // Stop: the time format is sent unless the stop came from the flash table running out;
            // state 6 after a stop triggers the init sequence and another wait.
            if (state.getState() == 5) {
                if (stopNotified) {
                    SerialState.terminal.sendTimeFormat();
                }
                stopNotified = true;
                while (state.getState() == 5) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.logger.log(Level.INFO, "STOP - new state:" + state);
                switch (state.getState()) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 6:
                        runInitSequence();
                        while (state.getState() == 6) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ex) {
                                Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                            }
                        }
                        break;
                    default:
                        Log.logger.log(Level.INFO, "END of pause - integrity error");
                }
                if (state.getState() == 0) {
                    break;
                }
                Log.logger.log(Level.INFO, "end stop");
            }

            // States 3 and 1 last exactly one pass here: 3 becomes 7 and 1 becomes 2.
            if (state.getState() == 3) {
                state.setState(7);
                Log.logger.log(Level.INFO, "end of fade out, state = " + state);
            }

            if (state.getState() == 1) {
                state.setState(2);
                Log.logger.log(Level.INFO, "end of fade in, state = " + state);
            }

            // rescale the output level when the scale has changed
            if (SerialState.targetScale != SerialState.currentScale) {
                int level = SerialState.terminal.getBrightness();
                double scaledLevel;
                // When AppConfig.counter is not 1 the brightness is stored inverted against 1023,
                // so it is flipped before and after scaling; for example level 823 with scale 1.0
                // going to 0.5 gives 200, then 100, and 923 is written back.
                if (AppConfig.counter != 1) {
                    scaledLevel = 1023 - level;
                } else {
                    scaledLevel = level;
                }
                final double ratio = scaledLevel / SerialState.currentScale;
                scaledLevel = ratio * SerialState.targetScale;
                if (AppConfig.counter != 1)
                    SerialState.terminal.setBrightness((int) (1023 - scaledLevel));
                else
                    SerialState.terminal.setBrightness((int) scaledLevel);
                SerialState.terminal.sendBrightness();
                SerialState.currentScale = SerialState.targetScale;
            }

            // write up to 45 pending flash events
            final int flashWriteInterval = 45;
            int animationStep;
            // The loop stops after 45 samples or once the tag reaches the sample count; the marker
            // wraps to 0 at the end of the samples array while the tag keeps counting, so the tag
            // limits the total sent.
            for (animationStep = 0; animationStep < flashWriteInterval && SerialState.flashTab.getTag() < SerialState.flashTab.getSampleCount(); ++animationStep) {
                final double value = delta * SerialState.flashTab.getSamples()[SerialState.flashTab.getMarker()];
                if (AppConfig.counter != 1) {
                    // Each sample goes out as two durations 0.01 apart, with the boolean flag
                    // order swapped when AppConfig.counter is 1.
                    SerialState.terminal.sendDuration(value, false);
                    SerialState.terminal.sendDuration(value + 0.01, true);
                } else {
                    SerialState.terminal.sendDuration(value, true);
                    SerialState.terminal.sendDuration(value + 0.01, false);
                }
                SerialState.flashTab.setMarker(SerialState.flashTab.getMarker() + 1);
                SerialState.flashTab.setTag(SerialState.flashTab.getTag() + 1);
                if (SerialState.flashTab.getMarker() >= SerialState.flashTab.getSamples().length) {
                    SerialState.flashTab.setMarker(0);
                }
                Thread.yield();
            }
            now = System.currentTimeMillis();

            // Seconds since SerialState.startTime; adding the measured timeOffset keeps the flash
            // table aligned with the device clock, and a false return from advanceTo ends playback
            // through state 5 without the stop notification.
            final double animationTime = ((double) -SerialState.startTime + now) / 1000.0;
            if (SerialState.pcmPlayer != null) {
                if (!SerialState.flashTab.advanceTo(animationTime + SerialState.timeOffset)) {
                    Log.logger.log(Level.INFO, "dosly data, konec");
                    stopNotified = false;
                    state.setState(5);
                }
            }

            if (animationStep > 0) {
                animationCounter += animationStep;
            }

            // Low comm speed -- get serial data from CPU
            if (running && (SerialState.flashTab.getMarker() > 0) && (nextCheckTime < now)) {
                nextCheckTime = now + checkIntervalMs;
                now = System.currentTimeMillis();
                if (nextAdTime < now && AppConfig.enabled) {
                    sendAdRequest();
                }
                // do we have pending serial communication?
                if (!SerialState.terminal.port.isWaiting()) {
                    ++cycleCounter;

                    // The port mode AD means the last request was the AD read set at the end of
                    // the previous check, so its answer is consumed here.
                    if (SerialState.terminal.port.getMode() == SerialCommand.AD) {
                        // we have received ADC
                        if (!SerialState.terminal.port.isReadError()) {
                            Log.logger.log(Level.INFO, "AD receive OK, time = " + SerialState.terminal.port.getTimestamp());
                            SerialState.adcValue = SerialState.terminal.port.getAdcValue();
                            SerialState.adcSample = SerialState.terminal.getMode();
                            ++adOkCount;
                            // The full-scale reading 1023 maps to the formula's lower bound of 107
                            // kohm, so only a text bound is stored; otherwise, for example, 512
                            // gives 5 / (1.1 × 0.5005) × 33 − 43 ≈ 256.7 kohm.
                            if (SerialState.adcValue == 1023) {
                                SerialState.resistanceText = " <107 kohm";
                            } else {
                                if (SerialState.adcValue == 0) {
                                    SerialState.resistance = 0.0;
                                } else {
                                    SerialState.resistance = 5.0 / (1.1 * (SerialState.adcValue / 1023.0)) * 33.0 - 43.0;
                                }
                                SerialState.resistanceText = SerialState.resistance + " kohm";
                            }
                            // Hysteresis: terminal mode switches to 1 below 50 and back to 0 only
                            // above 300, so readings between them keep the current mode.
                            if ((SerialState.adcValue < 50) && (SerialState.terminal.getMode() == 0)) {
                                SerialState.terminal.setMode((short) 1);
                            }
                            if ((SerialState.adcValue > 300) && (SerialState.terminal.getMode() == 1)) {
                                SerialState.terminal.setMode((short) 0);
                            }                
                        } else {
                            ++adErrorCount;
                        }
                    }
                    // Retry budget for the time answer, about 1 ms each; it stays 50 on odd
                    // cycles, and after a break caused by running out it is −1, which later
                    // suppresses the next AD request.
                    int maxIter = 50;
                    timeRequest:
                    if ((cycleCounter % 2) == 0) {
                        SerialState.terminal.requestTime();
                        // wait for the time answer; give up when the retries run out
                        do {
                            if (maxIter-- <= 0) {
                                break timeRequest;
                            }
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (SerialState.terminal.port.isWaiting() || SerialState.terminal.port.isReadError());
                        Log.logger.log(Level.INFO, "TIME receive OK, time = " + SerialState.terminal.port.getTimestamp());

                        final double PCMMtime = SerialState.terminal.port.getValue() / SerialTerminal.TIME_SCALE;
                        final double articulationTime = ((double) -SerialState.startTime + now) / 1000.0;
                        double cDelta = 0.0;
                        double cMin = 100.0;
                        double cMax = 0.0;
                        // Drift samples are taken only after 30 s of playback so that small
                        // start-up offsets do not dominate the ratio.
                        if (articulationTime > 30.0) {
                            Log.logger.log(Level.INFO, "correcting");
                            correctionHistory[historyIndex++] = PCMMtime / articulationTime;
                            if (historyIndex >= 10) {
                                historyIndex = 0;
                            }
                            // The average is used only on the eleventh sample and later, and only
                            // when all 10 ratios lie within 0.00005 of each other.
                            if (historyFill == 10) {
                                for (int idx = 0; idx < correctionHistory.length; ++idx) {
                                    if (cMin > correctionHistory[idx]) {
                                        cMin = correctionHistory[idx];
                                    }
                                    if (cMax < correctionHistory[idx]) {
                                        cMax = correctionHistory[idx];
                                    }
                                    cDelta += correctionHistory[idx];
                                }
                                if (cMax - cMin < 0.00005) {
                                    newDelta = correctionGain * cDelta / 10.0;
                                    // Changes under 1e-8 are ignored, larger ones over 0.00001
                                    // move delta by 0.00001 per check, and the rest are applied at
                                    // once; for example an average of 1.00003 gives newDelta ≈
                                    // 0.9999974, within 0.00001 of 1.0, so delta becomes
                                    // 0.9999974.
                                    if (Math.abs(delta - newDelta) > 0.00000001) {
                                        if (Math.abs(delta - newDelta) > 0.00001) {
                                            if (newDelta > delta) {
                                                delta += 0.00001;
                                            } else {
                                                delta -= 0.00001;
                                            }
                                        } else {
                                            delta = newDelta;
                                        }
                                    }
                                }
                            } else {
                                ++historyFill;
                            }
                        }
                        // Stored as device time minus system time in seconds and applied to the
                        // next advanceTo call.
                        SerialState.timeOffset = PCMMtime - articulationTime;
                        if (Math.abs(SerialState.timeOffset) > 0.05) {
                            Log.logger.log(Level.INFO, "correct Time:" + 0.0);
                        }
                        // cMin and cMax show their initial values 100 and 0 when no average was
                        // computed in this check.
                        Log.logger.log(Level.INFO, "cumI4=" + animationCounter + " systemTime:" + articulationTime + " pcmmTime:" + PCMMtime + " delta:" + delta + " newDelta:" + newDelta + "\nmin:" + cMin + " max:" + cMax + " nDelta:" + historyFill);
                        animationCounter = 4;
                    }

                    // The AD read is requested for the next check only if the time exchange did
                    // not use up its retries.
                    if (maxIter > 0) {
                        SerialState.terminal.port.setMode(SerialCommand.AD);
                        SerialState.terminal.sendMode();
                        Log.logger.log(Level.INFO, "send receive AD");
                    } else {
                        Log.logger.log(Level.INFO, "Error while receiving time; maxIter" + maxIter + ", isReadError = " + SerialState.terminal.port.isReadError());
                    }
                }
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        Log.logger.log(Level.INFO, "STOP Waker");

        // Both serial logs are cleared at shutdown whether or not they contain text.
        final StringBuffer sbIn = SerialState.terminal.getWriteLog();
        final StringBuffer sbOut = SerialState.terminal.getReadLog();
        if ((sbIn.length() > 0) || (sbOut.length() > 0)) {
            sbIn.setLength(0);
            sbOut.setLength(0);
        }

        if (SerialState.enabled && DeviceConnector.isConnected()) {
            Log.logger.log(Level.INFO, "start pcmm.close");
            try {
                // The closing character is sent only when serial output is enabled and the device
                // is still connected; the flush makes sure it leaves before the thread ends.
                SerialState.terminal.sendChar('r');
                SerialState.terminal.port.getOutput().flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Log.logger.log(Level.INFO, "end pcmm.close");
            Log.logger.log(Level.INFO, "PCMM statistics:\nadOK = " + adOkCount + "\nadError = " + adErrorCount);
        }

        Log.logger.log(Level.INFO, "run() - end");
    }

    /**
     * Schedules the next request adIntervalMs after now before anything else, so a failed write is
     * retried only on the next schedule.
     */
    private void sendAdRequest() {
        nextAdTime = now + adIntervalMs;
        final StringBuffer sbIn = SerialState.terminal.getWriteLog();
        final StringBuffer sbOut = SerialState.terminal.getReadLog();
        // The request byte is written only when the write log is empty; both logs are cleared in
        // every case.
        if (AppConfig.enabled && (sbIn.length() == 0)) {
            try {
                Log.logger.log(Level.INFO, "isAvalable = " + SerialState.terminal.port.getInput().available() + ", sbIn.length = " + sbIn.length() + ", iswaiting = " + SerialState.terminal.port.isWaiting());
                SerialState.terminal.port.getOutput().write(0x35);
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.logger.log(Level.WARNING, "isAvalable ERROR");
            }
        }
        sbIn.setLength(0);
        sbOut.setLength(0);
    }

    /**
     * Prepares the device when a stop moves to state 6: it resets the fade level, sends the colour
     * mode and setup characters, and preloads up to 45 samples.
     */
    private void runInitSequence() {
        fadeLevel = 0;

        // Without a connected device the state becomes 0, which ends the wait in run() and then
        // the main loop.
        if (!DeviceConnector.isConnected()) {
            state.setState(0);
            return;
        }

        Log.logger.log(Level.INFO, "sbOut=" + SerialState.terminal.getReadLog());
        // Clears the read log and pauses 100 ms before sending setup characters.
        SerialState.terminal.getReadLog().setLength(0);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A missing flash table returns with the state still 6, so run() keeps waiting.
        if (SerialState.flashTab == null) {
            Log.logger.log(Level.WARNING, "flashTab == null, Config.isTypeOfGlasses=" + AppConfig.counter);
            return;
        }
        // Only the marker is reset, not the tag, so samples already counted as sent are not sent
        // again.
        SerialState.flashTab.setMarker(0);
        SerialState.terminal.setPriority(MIN_PRIORITY);

        // Five setup characters are sent, 'u' when AppConfig.counter is 2 and 'U' otherwise,
        // followed by five 't'.
        if (AppConfig.counter == 2) {
            Log.logger.log(Level.INFO, "RGB");
            SerialState.terminal.sendChar('u');
            SerialState.terminal.sendChar('u');
            SerialState.terminal.sendChar('u');
            SerialState.terminal.sendChar('u');
            SerialState.terminal.sendChar('u');
        } else {
            Log.logger.log(Level.INFO, "one color");
            SerialState.terminal.sendChar('U');
            SerialState.terminal.sendChar('U');
            SerialState.terminal.sendChar('U');
            SerialState.terminal.sendChar('U');
            SerialState.terminal.sendChar('U');
        }
        SerialState.terminal.sendChar('t');
        SerialState.terminal.sendChar('t');
        SerialState.terminal.sendChar('t');
        SerialState.terminal.sendChar('t');
        SerialState.terminal.sendChar('t');

        Log.logger.log(Level.INFO, "sbOut=" + SerialState.terminal.getReadLog());
        int sc;
        // Same preload rule as the main loop (at most 45 samples and stops at the sample count),
        // but the output is flushed after each sample.
        for (sc = 0; (sc < 45) && (SerialState.flashTab.getTag() < SerialState.flashTab.getSampleCount()); ++sc) {
            final double value = delta * SerialState.flashTab.getSamples()[SerialState.flashTab.getMarker()];
            if (AppConfig.counter != 1) {
                SerialState.terminal.sendDuration(value, false);
                SerialState.terminal.sendDuration(value + 0.01, true);
            } else {
                SerialState.terminal.sendDuration(value, true);
                SerialState.terminal.sendDuration(value + 0.01, false);
            }
            SerialState.flashTab.setMarker(SerialState.flashTab.getMarker() + 1);
            SerialState.flashTab.setTag(SerialState.flashTab.getTag() + 1);
            if (SerialState.flashTab.getMarker() >= SerialState.flashTab.getSamples().length) {
                SerialState.flashTab.setMarker(0);
            }
            try {
                SerialState.terminal.port.getOutput().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.logger.log(Level.INFO, "write n times from flashtab = " + sc);
        // Only the local fadeState is set to 1; the shared state stays 6 until changed outside
        // this method.
        fadeState.setState(1);
        Log.logger.log(Level.INFO, "state = " + fadeState);
    }
}
