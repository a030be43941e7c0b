/*
 * Acts as a stream that never ends: every read returns byte 0, so a generator reading it gets
 * silent samples. The length is only a stored number, and init and getState do nothing.
 */
package com.zalvadex.sound.stream;

import java.io.IOException;
import java.io.InputStream;

public class GenerateSilent extends InputStream implements IWaveLength,ISoundState {
    private long length ;

    @Override
    public int read() throws IOException {
        return 0;
    }
    @Override
    public long getLength() {
        return length;
    }

    public void setLength(long length){
        this.length=length;
    }
    
    @Override
    public void init(){
        
        
    }
    @Override
    public String toString(){
        String name="GenerateSilent";
        
        
        return name;
        
    }
    @Override
    public String getState(){
        return "";
    }

}
