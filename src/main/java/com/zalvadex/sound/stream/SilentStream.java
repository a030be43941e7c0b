/*
 * Supplies an endless stream of zero bytes: read never returns -1, so its end comes only from the
 * length a caller stores with setLength. reset2 does nothing and describe returns an empty string.
 */
package com.zalvadex.sound.stream;

import java.io.InputStream;

public final class SilentStream extends InputStream implements Describable, Sized {
  
  private long length = 0;
  
  @Override
  public final int read() { return 0; }
  
  public final long getLength() {
    return length;
  }
  
  public final void setLength(long length) {
    this.length  = length;
  }
  
  public final void reset2() {
  }

  @Override
  public final String toString() {
    String type = "GenerateSilent" ;
    return "GenerateSilent";
  }
  
  public final String describe() {
    return "";
  }
  
}
