/*
 * Probes one serial port for the device on its own thread. The constructor picks the gnu.io or
 * javax.comm link from the DeviceConnector's mode, and both links are built on the connector's
 * shared notifier settings. run() points those settings at this port, opens it, sends the unlock
 * sequence in UNLOCK mode and polls for the reply. On a '1' reply with no cancellation, the open
 * link is handed to DeviceConnector; if no '1' reply comes, the link is closed. In every case the
 * port is then removed from the connector's portMap and finishPending() is called.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

public final class PortProbeThread
extends Thread {
    private CommPortIdentifier port;
    private SerialConnection link;
    private boolean cancelled = false;
    private DeviceConnector scanner;

    private synchronized void setPort(CommPortIdentifier commPortIdentifier) {
        this.port = commPortIdentifier;
    }

    final synchronized CommPortIdentifier getPort() {
        return this.port;
    }

    private synchronized boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Sets the flag checked after a successful unlock, so a cancelled probe keeps its link out of
     * DeviceConnector.
     */
    public final synchronized void cancel(boolean cancel) {
        this.cancelled = true;
    }

    public PortProbeThread(DeviceConnector deviceConnector, CommPortIdentifier commPortIdentifier) {
        super();
        this.scanner = deviceConnector;
        this.setPort(commPortIdentifier);
        // Mode 0 selects the gnu.io link; any other value uses javax.comm.
        if (deviceConnector.mode == 0) {
            this.link = new GnuSerialLink(deviceConnector.notifier);
            return;
        }
        this.link = new JavaxSerialLink(deviceConnector.notifier);
    }

    @Override
    public final void run() {
        Log.logger.log(Level.INFO, this.getPort().getName() + ",");
        try {
            // The port name must be set on the shared settings before open(), which reads it from
            // there.
            this.scanner.notifier.setPortName(this.getPort().getName());
            this.link.open();
            this.scanner.retries = 0;
            this.scanner.setStatus(this.getPort().getName());
            if (DeviceConnector.statusView != null) {
                DeviceConnector.statusView.onPortTrying(this.scanner.getStatus());
            }
            long unlockKey = 32589123L;
            long unlockKey2 = 32589123L;
            try {
                // unlock handshake, the device answers '1' when it accepts
                OutputStream outputStream;
                (outputStream = this.link.getOutput()).write(76);
                // UNLOCK is set after the first byte is sent but before the rest, so the reply to
                // the full sequence is parsed.
                this.link.setMode(SerialCommand.UNLOCK);
                outputStream.write(108);
                outputStream.write(1);
                outputStream.write(497);
                outputStream.write((int)(unlockKey2 >> 8));
                outputStream.write(67);
                // Up to 300 polls separated by sleeps of at least 1 ms; an interrupt ends the wait
                // early. The device counts as found only while retries is still positive and the
                // link reports unlocked.
                int retries = 300;
                while (this.link.isWaiting() && retries-- > 0) {
                    try {
                        Thread.sleep(1);
                        continue;
                    }
                    catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    break;
                }
                if (retries > 0 && this.link.isReady()) {
                    Log.logger.log(Level.INFO, "PCMM found");
                    if (!this.isCancelled()) {
                        DeviceConnector.setConnected(true);
                        // From here the link stays open for use through DeviceConnector.
                        DeviceConnector.setConnection(this.link);
                        outputStream.write(54);
                        Log.logger.log(Level.INFO, "Modul PCMM pripojen na " + this.getPort().getName());
                    } else {
                        Log.logger.log(Level.INFO, "interupted! " + this.getPort().getName());
                    }
                } else {
                    Log.logger.log(Level.INFO, "PCMM not found");
                    this.link.close();
                }
            }
            catch (IOException iOException) {
                Log.logger.log(Level.INFO, "er1");
                iOException.printStackTrace();
            }
        }
        catch (SerialException serialException) {
            Log.logger.log(Level.INFO, "er2");
            serialException.printStackTrace();
        }
        // Reached on every path, including open and write failures, so the connector's bookkeeping
        // for this port always completes.
        this.scanner.portMap.remove(this.getPort().getName());
        this.scanner.finishPending();
        Log.logger.log(Level.INFO, "nPort = " + this.scanner.getPendingCount());
    }
}
