/*
 * Runs a thread that connects to the device through DeviceConnector and registers itself as
 * SerialState.terminal; other methods then send single-letter commands with optional data bytes
 * over port's output stream. Brightness, colour and mode changes are queued as flags and sent by
 * sendDuration: brightness and colour before its timed 'n'/'m' packet, mode after it. Every
 * IOException replaces port with the value of DeviceConnector.disconnect().
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;

public class SerialTerminal extends Thread {

    /**
     * Stays null until run() connects, and is reassigned after any write failure.
     */
    public SerialConnection port;
    /**
     * Multiplier that turns a duration into the count sent by sendDuration; 1.0 gives 9765 after
     * truncation.
     */
    public static double TIME_SCALE = 1000000000.0d / 102400d;
    private ScanListener listener;
    /**
     * Set by setBrightness and cleared before sendDuration sends the new brightness.
     */
    private boolean statePending = false;
    private boolean modePending = false;
    private int brightness;
    private short mode;
    private int red = 100;
    private int blue = 100;
    private int green = 100;
    private boolean colorPending = false;
    /**
     * Counts down the remaining colour resends; setRgb sets it to 30.
     */
    private int colorCount = 5;

    private synchronized boolean isStatePending() {
        return statePending;
    }

    private synchronized void clearStatePending(final boolean state) {
        statePending = false;
    }

    private synchronized boolean isModePending() {
        return modePending;
    }

    private synchronized void clearModePending(final boolean mdep) {
        modePending = false;
    }

    /**
     * The new value goes out only with the next sendDuration, which sees statePending.
     */
    public final synchronized void setBrightness(final int bright) {
        brightness = bright;
        statePending = true;
    }

    public final synchronized int getBrightness() {
        return brightness;
    }

    public final void setListener(final ScanListener event) {
        listener = event;
    }

    public static void main(String[] args) {
        SerialTerminal terminal = new SerialTerminal(null);
        terminal.start();
    }

    public final StringBuffer getWriteLog() {
        return port.getInBuffer();
    }

    public final StringBuffer getReadLog() {
        return port.getOutBuffer();
    }

    /**
     * TIME is registered as the command whose reply is expected before 'g' is written.
     */
    public final void requestTime() {
        if (DeviceConnector.isConnected()) {
            port.setMode(SerialCommand.TIME);
            try {
                port.getOutput().write('g');
            } catch (IOException e) {
                port = DeviceConnector.disconnect();
                e.printStackTrace();
            }
        }
    }

    public final short getMode() {
        return mode;
    }

    public final void setMode(final short mode) {
        // A repeated value is ignored. While disconnected the mode is not even stored, so the same
        // call is sent again after a reconnect.
        if (this.mode == mode || !DeviceConnector.isConnected()) {
            return;
        }
        this.mode = mode;
        try {
            // Mode 0 sends 'X' and mode 1 sends 'x'; any other value is stored but only a flush is
            // sent.
            if (mode == 0) {
                port.getOutput().write('X');
            }
            if (mode == 1) {
                port.getOutput().write('x');
            }
            port.getOutput().flush();
        } catch (IOException e) {
            e.printStackTrace();
            port = DeviceConnector.disconnect();
        }
    }

    public final boolean sendDuration(final double duration, final boolean onTime) {
        // The count is truncated to long; 0.5 gives 4882.
        long delay = (long) (duration * TIME_SCALE);
        if (!DeviceConnector.isConnected()) {
            return false;
        }
        try {
            if (isStatePending()) {
                clearStatePending(false);
                sendBrightness();
            }
            if (colorPending) {
                // The post-decrement makes 31 sends from a count of 30, because the send at count
                // 0 still happens after the flag is cleared.
                if (colorCount-- <= 0) {
                    colorPending = false;
                }
                setRGB();
            }
            if (onTime) {
                port.getOutput().write('n');
            } else {
                port.getOutput().write('m');
            }
            // Four bytes, most significant first; 9765 (0x2625) goes out as 0, 0, 0x26, 0x25.
            port.getOutput().write((int) (delay >> 24) & 0xff);
            port.getOutput().write((int) (delay >> 16) & 0xff);
            port.getOutput().write((int) (delay >> 8) & 0xff);
            port.getOutput().write((int) (delay & 0xFF));
            port.getOutput().flush();
            // A queued mode change is sent after the duration packet has been flushed.
            if (isModePending()) {
                clearModePending(false);
                sendMode();
            }
        } catch (IOException e) {
            e.printStackTrace();
            port = DeviceConnector.disconnect();
        }
        // Returns true even when a write failed; false only when the device was disconnected
        // beforehand.
        return true;
    }

    public void run() {
        String os = "";
        int productId = 1;
        // If the "isLinux" key is present, connection uses product id 0, otherwise 1. The thread
        // ends after this single connection attempt.
        if (AppConfig.config.containsKey("isLinux")) {
            os = "LINUX";
            productId = 0;
        } else {
            os = "WINDOWS";
            productId = 1;
        }
        Log.logger.log(Level.INFO, os);
        port = DeviceConnector.connect(productId, listener);
        // The terminal is registered even when connect returned null.
        SerialState.terminal = this;
        if (port != null) {
        }
    }

    public final void reportConnectionStatus() {
        if (!DeviceConnector.isConnected()) {
            if (listener != null) {
                listener.onPortTrying(AppConfig.getMenuModel().lookup("GlassesNotConnected"));
            }
        } else if (listener != null) {
            listener.onPortTrying(AppConfig.getMenuModel().lookup("GlassesConnected"));
        }
    }

    public final void sendChar(char letter) {
        if (DeviceConnector.isConnected()) {
            try {
                port.getOutput().write(letter);
                port.getOutput().flush();
            } catch (IOException e) {
                port = DeviceConnector.disconnect();
                e.printStackTrace();
            }
        }
    }

    public final void sendTimeFormat() {
        if (DeviceConnector.isConnected()) {
            try {
                port.getOutput().write('t');
                // A counter of 0 sends '1' and 1 sends '0'; any other value sends 't' alone.
                if (AppConfig.counter == 0) {
                    port.getOutput().write('1');
                } else if (AppConfig.counter == 1) {
                    port.getOutput().write('0');
                }
                port.getOutput().flush();
            } catch (IOException e) {
                port = DeviceConnector.disconnect();
                e.printStackTrace();
            }
        }
    }

    public final void sendBrightness() {
        try {
            port.getOutput().write('p');

            // Brightness goes out high byte first: 300 gives 1 then 44. Write keeps only the low 8
            // bits, so values above 65535 lose their upper bits.
            port.getOutput().write(getBrightness() >> 8);

            port.getOutput().write(getBrightness() & 0xff);

            port.getOutput().flush();
            clearStatePending(false);
        } catch (IOException e) {
            port = DeviceConnector.disconnect();
            e.printStackTrace();
        }
    }

    public final void sendMode() {
        try {
            // Mode 0 sends 'w' and any other mode sends 'W'.
            if (mode == 0) {
                port.getOutput().write('w');
            } else {
                port.getOutput().write('W');
            }
            port.getOutput().flush();
        } catch (IOException e) {
            port = DeviceConnector.disconnect();
            e.printStackTrace();
        }
    }

    /**
     * No port is opened here; the connection is made in run().
     */
    public SerialTerminal(ScanListener listener) {
        Log.logger.log(Level.INFO, "*** start serial terminal ***");
        this.listener = listener;
        new PortSettings();
    }

    public static String listPortNames() {
        Enumeration<CommPortIdentifier> pNames = CommPortIdentifier.getPortIdentifiers();
        String retval = "";
        while (pNames.hasMoreElements()) {
            CommPortIdentifier id = pNames.nextElement();
            // Only identifiers whose port type is 1 are listed, each as a "name, owner:" line.
            if (id.getPortType() == 1) {
                Log.logger.log(Level.INFO, id.getName() + ",");
                retval += id.getName() + ", owner:" + id.getCurrentOwner() + "\n";
            }
        }
        return retval;
    }

    /**
     * Colour resends are re-armed so the next 31 sendDuration calls carry the colour.
     */
    public final void setRgb(int r, int g, int b) {
        red = r;
        blue = b;
        green = g;
        colorPending = true;
        colorCount = 30;
    }

    private void setRGB() {
        try {
            Log.logger.log(Level.INFO, "setRGB, r=" + red + ", g=" + green + ", b=" + blue);
            // Byte order is 'c', red, blue, green, each reduced to its low 8 bits.
            port.getOutput().write('c');
            port.getOutput().write(red);
            port.getOutput().write(blue);
            port.getOutput().write(green);
            port.getOutput().flush();
            clearStatePending(false);
        } catch (IOException e) {
            port = DeviceConnector.disconnect();
            e.printStackTrace();
        }
    }

    public final void sendPowerFormat() {
        if (DeviceConnector.isConnected()) {
            try {
                port.getOutput().write('P');

                // Same counter mapping as sendTimeFormat, prefixed with 'P'.
                if (AppConfig.counter == 0) {
                    port.getOutput().write('1');
                } else if (AppConfig.counter == 1) {
                    port.getOutput().write('0');
                }
                port.getOutput().flush();
            } catch (IOException e) {
                port = DeviceConnector.disconnect();
                e.printStackTrace();
            }
        }
    }
}
