/*
 * Asks the device for its time by sending 'g', then parses the ASCII decimal digits that come back
 * into an integer. start registers this command as the device's receive handler and resets the
 * counters. handle is then called as data arrives and accumulates digits across calls. A non-digit
 * byte ends the number, which is passed to setFlexTime before the handler is cleared.
 */
package com.zalvadex.commands;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class CmdGetTime extends Command {

    private int time;
    private int iter;
    private InputStream is;

    public CmdGetTime(IHEDevice flex) {
        super(flex);
    }

    /**
     * utworzenie komendy
     */
    @Override
    public void start() {
        // Registered before the request is written, so the handler is in place before any reply
        // can arrive.
        flex.setCommnandHandler(this);
        try {
            flex.getOs().write('g');// send command -> get Time
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        is = flex.getIs();
        iter = 0;
        time = 0;
    }

    @Override
    public String toString() {
        return "cmdReset";
    }

        /**
         * obsluga komendy
         */
        @Override
        public void handle(Object o) {
        int c;
        try {
            // Reads only bytes already available, so one call may see part of the number; time and
            // iter persist in fields between calls.
            while (is.available() > 0) {
                c = is.read();

                iter++;
                if (iter > 20) {
                    Log.logger.log(Level.WARNING, "AD read error");
                }
                if ((c >= '0') && (c <= '9')) // jesli cyfra - parsuj wynik
                {
                    // Example: bytes '4' then '2' give 0*10+4=4, then 4*10+2=42.
                    time = time * 10 + c - '0';

                    iter++;
                    if (iter > 20) {
                        Log.logger.log(Level.WARNING, "TIME read error");
                    }
                } else { // jesli nie - koniec odczytu, zapisz czas
                    // Any non-digit byte ends the number; a reply with no digits reports 0, along
                    // with the inherited startReceiveTime.
                    flex.setFlexTime(time, startReceiveTime);
                    setStatus(Status.DONE);
                    flex.setCommnandHandler(null);
                    return;
                }
            }
        } catch (IOException ex) {
            // On a read failure the handler is released without reporting a time.
            setStatus(Status.ERROR);
            flex.setCommnandHandler(null);
        }
    }

}
