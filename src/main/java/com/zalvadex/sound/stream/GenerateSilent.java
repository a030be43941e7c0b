/*
 * An input stream of endless zero bytes: read never reports end of stream, so callers stop by the
 * length given through setLength.
 */
package com.zalvadex.sound.stream;

import java.io.IOException;
import java.io.InputStream;

public class GenerateSilent extends InputStream implements Sized, Describable{
    private long length = 0;
    @Override
	public int read() throws IOException {
        return 0;
	}
	public long getLength() {
		return length;
	}
    public void setLength(long length) {
        this.length = length;
    }
    
    public void reset2() {
	}

	@Override
	public String toString() {
		return "GenerateSilent";
	}
	@Override
	public String describe() {
		return "";
	}
}
