/*
 * Sends a two-byte reset sequence to the stream from flex.getOs(), then sets the command status to
 * DONE if both writes succeed or ERROR if either fails.
 */
package com.zalvadex.flex.commands;

import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.Flex;

import java.io.IOException;
import java.util.logging.Level;

public class CmdReset extends Command {

    public CmdReset(Flex flex) {
        super(flex);
        Log.logger.log(Level.INFO, "create cmd reset");
    }

    @Override
    public void start() {
        Log.logger.log(Level.INFO, "execute cmd reset");

        try {
            // reset sequence: 'r' followed by 'T'
            this.flex.getOs().write(114);
            this.flex.getOs().write(84);
            // DONE is set only once both bytes are written.
            this.setStatus(Status.DONE);
        } catch (IOException e) {
            // If the first write fails, the second byte is never sent. The exception is swallowed,
            // so callers learn of the failure only through the status.
            this.setStatus(Status.ERROR);
        }
    }
}
