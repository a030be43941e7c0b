/*
 * Sends the two-byte reset sequence 'r','T' to the device output stream and marks the command DONE
 * at once, without waiting for a reply; an IOException marks it ERROR.
 */
package com.zalvadex.commands;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.util.logging.Level;

public class CmdReset extends Command {

    public CmdReset(IHEDevice flex) {
        super(flex);
        Log.logger.log(Level.INFO, "create cmd reset");
    }

    @Override
    public void start() {
        Log.logger.log(Level.INFO, "execute cmd reset");
        try {
            flex.getOs().write('r');
            flex.getOs().write('T');
            setStatus(Status.DONE);
        } catch (IOException ex) {
            setStatus(Status.ERROR);
        }
    }

}
