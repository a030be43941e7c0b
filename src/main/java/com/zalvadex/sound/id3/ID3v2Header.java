/*
 * Reads the 10-byte ID3v2 header from a stream, checks its signature and version, and keeps the
 * major version, revision and tag size; the no-argument constructor gives version 2.3.0 with size
 * zero.
 */
package com.zalvadex.sound.id3;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * @class ID3v2Header
 *
 * Reading ID3 2.3.0 (for now this only this version is needed) header
 *
 */
public final class ID3v2Header{

  /*  Major version */

  private byte majorVersion = 0x00;

  /*  Revision */

  private byte revision = 0x00;

  /*  Tag size calculated from the four synchsafe size bytes */

  int tagSize = 0;

  public ID3v2Header() {
    this((byte)3, (byte)0, false, false, false, 0);
  }

  private ID3v2Header(byte majorVersion, byte revision, boolean fUnsync, boolean fExtHeader, boolean fExtended, int tagSize) {
    this.majorVersion = 3;
    this.revision = 0;
    this.tagSize = 0;
  }

  public ID3v2Header(InputStream istream) throws UnsupportedVersionException, InvalidHeaderException, IOException {

    byte[] buf = new byte[10];

    istream.read(buf);
      // Requires the ASCII bytes "ID3", version bytes other than 0xFF and four size bytes with the
      // top bit clear.
      if (buf.length != 10 || !(buf[0] == 0x49 && buf[1] == 0x44 && buf[2] == 0x33 && buf[3] != (byte)0xff && buf[4] != (byte)0xff &&
          (buf[6] & 255) < 128 && (buf[7] & 255) < 128 && (buf[8] & 255) < 128 && (buf[9] & 255) < 128))
      throw new InvalidHeaderException();

    majorVersion = buf[3];
    revision = buf[4];

    if ((majorVersion & 255) > 3 || ((majorVersion == 3) && ((revision & 255) > 0)))
      throw new UnsupportedVersionException();
    // Each size byte adds 7 bits, most significant first: bytes 0,0,2,1 give 2*128+1 = 257.
    tagSize = (buf[9] & 255) + ((buf[8] & 255) << 7) + ((buf[7] & 255) << 14) + ((buf[6] & 255) << 21);
}

}
