/*
 * Sends 'c' followed by one byte each for red, blue and green, in that order, then flushes and
 * marks the command DONE, or ERROR on an IOException.
 */
package com.zalvadex.commands;

import java.io.IOException;

public class CmdSetRGB extends Command {

    private final int red;
    private final int blue;
    private final int green;

    /**
     * Arguments come in red, blue, green order, the same order the bytes are sent.
     */
    public CmdSetRGB(IHEDevice flex, int red, int blue, int green) {
        super(flex);
        this.red = red;
        this.blue = blue;
        this.green = green;
    }

    @Override
    public void start() {
        try {
            flex.getOs().write('c');
            // OutputStream.write keeps only the low 8 bits, so each component is taken modulo 256.
            flex.getOs().write(red);
            flex.getOs().write(blue);
            flex.getOs().write(green);
            flex.getOs().flush();
            setStatus(Status.DONE);
        } catch (IOException ex) {
            setStatus(Status.ERROR);
        }
    }

}
