/*
 * Forwards each byte to the wrapped stream and first appends its decimal value and a comma to
 * sbOut, when sbOut is not null.
 */
package com.zalvadex.serial;

import java.io.IOException;
import java.io.OutputStream;

public class SerialOutputStream extends OutputStream {

    OutputStream os;
    private StringBuffer sbOut;

    public SerialOutputStream(OutputStream os, StringBuffer sbOut) {
        this.os = os;
        this.sbOut = sbOut;
    }

    @Override
    public void write(int b) throws IOException {
        if (sbOut != null) {
            sbOut.append(b + ",");
        }
        os.write(b);
    }
}
