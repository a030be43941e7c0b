/*
 * Sends 'p' followed by the PWM value as two bytes, high byte first, then flushes; status becomes
 * DONE once written or ERROR on an IOException.
 */
package com.zalvadex.commands;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.util.logging.Level;

public class CmdSetPwm extends Command {

    private final int pwm;

    public CmdSetPwm(IHEDevice flex, int pwm) {
        super(flex);
        this.pwm = pwm;
    }

    @Override
    public void start() {
        Log.logger.log(Level.INFO, "CmdSetPwm = " + pwm);
        try {
            flex.getOs().write('p');
            // Only the low 16 bits are sent: 1000 goes out as 3 then 232.
            flex.getOs().write((pwm >> 8));
            flex.getOs().write((pwm & 0xff));
            flex.getOs().flush();
            setStatus(Status.DONE);
        } catch (IOException ex) {
            setStatus(Status.ERROR);
        }
    }

}
