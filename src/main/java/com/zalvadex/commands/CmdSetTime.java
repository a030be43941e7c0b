/*
 * Sends a time to the device as 'n' or 'm', chosen by the on flag, followed by a 32-bit big-endian
 * count, then flushes through the device and marks the command DONE or ERROR.
 */
package com.zalvadex.commands;

import java.io.IOException;

public class CmdSetTime extends Command {

    private double time;
    private boolean isOn;

    public CmdSetTime(IHEDevice flex, double time, boolean isOn) {
        super(flex);
        this.time = time;
        setOn(isOn);
    }

    /**
     * Replaces the stored time; a start called later sends the new value.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void start() {
        // Scaled by the device constant and truncated toward zero; e.g. 1.5 with a constant of
        // 1000 gives 1500, sent as bytes 0, 0, 5, 220.
        long time2 = (long) (time * flex.getTConst());
        try {
            if (isOn()) {
                flex.getOs().write('n');
            } else {
                flex.getOs().write('m');
            }
            flex.getOs().write((int) (time2 >> 24) & 0xFF);
            flex.getOs().write((int) (time2 >> 16) & 0xFF);
            flex.getOs().write((int) (time2 >> 8) & 0xFF);
            flex.getOs().write((int) (time2 & 0xFF));
            flex.flush();
            setStatus(Status.DONE);
        } catch (IOException ex) {
            setStatus(Status.ERROR);
        }
    }

    public void setOn(boolean on) {
        this.isOn = on;
    }

    public boolean isOn() {
        return isOn;
    }
}
