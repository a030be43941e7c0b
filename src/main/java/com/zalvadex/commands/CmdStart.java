/*
 * Writes one caller-chosen command character to the device output stream and marks the command
 * DONE without waiting for a reply, or ERROR if the write throws.
 */
package com.zalvadex.commands;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.util.logging.Level;

public class CmdStart extends Command {

    private char cSend;

    public CmdStart(IHEDevice flex, char cSend) {
        super(flex);
        this.cSend = cSend;
    }

    @Override
    public void start() {
        Log.logger.log(Level.INFO, "CmdStart");
        try {

            // Only the low byte of the char reaches the stream.
            flex.getOs().write(cSend);
            setStatus(Status.DONE);
        } catch (IOException ex) {
            setStatus(Status.ERROR);
        }
    }

}
