/*
 * Forwards each byte written through write(int) to the target stream and, when a log buffer is
 * given, appends the byte's decimal value and a comma; writing 'p' adds "112,".
 */
package com.zalvadex.serial;

import java.io.IOException;
import java.io.OutputStream;

public final class LoggingOutputStream extends OutputStream {

  private OutputStream target;
  private StringBuffer log;

  /**
   * @param target    OutputStream
   * @param aLog      StringBuffer
   */
  public LoggingOutputStream(final OutputStream target, final StringBuffer aLog) {
    this.target = target;
    log = aLog;
  }

  /**
   * @param integer  int
   * @throws IOException
   */
  public final void write(final int integer) throws IOException {
    if (log != null)
      log.append(integer + "" + ",");
    target.write(integer);
  }
}
