package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.InputStream;
import java.util.logging.Level;

/**
 *
 * @class GenerateDataSession
 *
 * Input stream of the command codes generated from the two channels of the
 * given data. The first channel gives the codes 1, 2 and 3, the second
 * channel the codes 5, 6, 7, 0x14 and 0x15, the time steps are given by the
 * codes 200 and 202 and the sequence ends with the code 15.
 *
 */
public class GenerateDataSession extends InputStream  implements Sized{

    /** generated command codes */
    public int commands[]=null;

    /** position of the next command code to read */
    private int readPosition=0;

    public GenerateDataSession(DataXY dataChannels) {
        // Room for the header, the end code and at most 13 codes per pass, with at most one
        // pass per point of the two channels.
        int buffer[]=new int[250+13*(dataChannels.pointCounts[0]+dataChannels.pointCounts[1])];
        int codepos;
        double prevTime=0;
        int z = 0; //pozice v poli x
        int r = 0; //pozice v poli y
        double ts=0;
        double ds=0;
        double restime;
        codepos=-1;
        buffer[++codepos]=7;
        // Second channel value scaled by 40/100 after truncation, e.g. 50 gives 20.
        buffer[++codepos]=40*(int)dataChannels.yValues[1][0]/100;
        buffer[++codepos]=1;
        // First channel value times 10 is sent as high and low byte, e.g. 30.5 gives 305 = 1, 49.
        buffer[++codepos]=(int)(dataChannels.yValues[0][0]*10)/256;
        buffer[++codepos]=(int)(dataChannels.yValues[0][0]*10)%256;
        if (dataChannels.getUpdating())buffer[++codepos]=0xDF;
        int last=-1;
        // Runs until both channels reach their last point; each pass advances at least one of
        // them.
        while ((z + 1 < dataChannels.pointCounts[0]) || (r + 1 < dataChannels.pointCounts[1])) {
                // position in the first channel before this step
                int prevZ = z;
                if ((dataChannels.xValues[0][z] <= dataChannels.xValues[1][r] || r + 1 >= dataChannels.pointCounts[1]) && z + 1 < dataChannels.pointCounts[0]) {
                        if (dataChannels.yValues[0][z + 1] != dataChannels.yValues[0][z]) {
                                // Step time per tenth of a value unit, rounded; the sign picks
                                // code 2 for rising and 3 for falling.
                                ts = (double)Math.round(10 * (dataChannels.xValues[0][z + 1] - dataChannels.xValues[0][z]) / (dataChannels.yValues[0][z + 1] - dataChannels.yValues[0][z]));
                                if (ts > 0) { buffer[++codepos] = 2; } else { buffer[++codepos] = 3; }
                                buffer[++codepos] = (int) Math.abs(ts) / 256; buffer[++codepos] = (int) Math.abs(ts) % 256;
                        } else {
                                if (z > 0) {
                                        if (dataChannels.yValues[0][z] != dataChannels.yValues[0][z - 1]) {
                                                buffer[++codepos] = 1;
                                                buffer[++codepos] = (int) (dataChannels.yValues[0][z] * 10) / 256;
                                                buffer[++codepos] = (int) (dataChannels.yValues[0][z] * 10) % 256;
                                        }
                                }
                        }
                        z++;
                }
                // Compared against prevZ so both channels advance in the same pass when their
                // points share a time.
                if ((dataChannels.xValues[0][prevZ] >= dataChannels.xValues[1][r] || prevZ + 1 >= dataChannels.pointCounts[0]) && r + 1 < dataChannels.pointCounts[1]) {
                        if(last!=dataChannels.pointIds[1][r]) {
                            last=dataChannels.pointIds[1][r];
                            // Code 0x14 or 0x15 is emitted only when the point id of the second
                            // channel changes, and only for ids 0 and 1.
                            if(last==0)buffer[++codepos]=0x14;
                            if(last==1)buffer[++codepos]=0x15;
                        }
                        if (dataChannels.yValues[1][r + 1] != dataChannels.yValues[1][r]) {
                                // Time per unit of the second channel scaled by 10000/40; a
                                // positive or zero value gives code 6, a negative one code 5.
                                ds = (double) 10000 * (dataChannels.xValues[1][r + 1] - dataChannels.xValues[1][r]) / (40 * (dataChannels.yValues[1][r + 1] - dataChannels.yValues[1][r]));
                                if (ds >= 0) { buffer[++codepos] = 6; } else { buffer[++codepos] = 5; }
                                buffer[++codepos] = (int) Math.abs(ds) / 256; buffer[++codepos] = (int) Math.abs(ds) % 256;
                        } else {
                                if (r > 0) {
                                        if (dataChannels.yValues[1][r] != dataChannels.yValues[1][r - 1]) {
                                                buffer[++codepos] = 7;
                                                buffer[++codepos] = 40*(int) dataChannels.yValues[1][r] / 100;
                                        }
                                }
                        }
                        r++;
                }
                // The next event time is the earlier pending point of the two channels, falling
                // back to the other channel when one is exhausted.
                if (dataChannels.xValues[0][z] <= dataChannels.xValues[1][r]) {
                    if (z >= dataChannels.pointCounts[0]) {  restime=dataChannels.xValues[1][r]; } else { restime=dataChannels.xValues[0][z];}
                } else {
                    if (r + 1 < dataChannels.pointCounts[1]) { restime=dataChannels.xValues[1][r]; } else {  restime=dataChannels.xValues[0][z]; }
                }
                // Short gaps fit one byte after code 202; longer ones take two bytes after code
                // 200.
                if (restime - prevTime < 256) {
                    buffer[++codepos] = 202;Log.logger.log(Level.INFO,", t:"+buffer[codepos]);
                    buffer[++codepos] = (int) (restime - prevTime);
                } else {
                        buffer[++codepos] = 200;
                        buffer[++codepos] = (int) (restime - prevTime) / 256;
                        buffer[++codepos] = (int) (restime - prevTime) % 256;
                }

                if(z > 0){
                if (dataChannels.yValues[0][z]  != dataChannels.yValues[0][z - 1]) {
                        buffer[++codepos] = 1;
                        buffer[++codepos] = (int) (dataChannels.yValues[0][z] * 10) / 256;
                        buffer[++codepos] = (int) (dataChannels.yValues[0][z] * 10) % 256;
                        }
                }
                prevTime = restime;
        }
        buffer[++codepos] = 15;
        // Trims the result to the codes actually written, ending with 15.
        int buf[]=new int[codepos+1];
        for (int i=0;i<buf.length;i++) buf[i]=buffer[i];
        Log.logger.log(Level.INFO, "delka: "+dataChannels.xValues[0][dataChannels.pointCounts[0]-1]);
        System.setProperty("tritonus.lame.bitrate","128");
        commands=buf;
    }



    public static void main(String[] args) {
    }

    /**
     * Fixed RGB colour table sent after the 0x2c header of an AVS transfer with RGB table
     * (mode 3): 25 values ending with 0x55, 0x55, 0x55, 0x6a, 0xc3, 0x44.
     */
    public static int[] generateRGBData() {
        return new int[] {4, 0, 255, 0, 128, 31, 69, 128, 128, 0, 255, 0x25, 0x5f, 0xff, 0, 0,
            0x40, 0xa4, 0x4f, 0x55, 0x55, 0x55, 0x6a, 0xc3, 0x44};
    }



    @Override
    public int read() {
        // Returns -1 once all codes are read, as InputStream requires at end of stream.
        if(readPosition<commands.length) {
            return commands[readPosition++];
        }
        else {
            return -1;
        }
    }


    public final long getLength() {
        return commands.length;
    }

    public final void reset2() {
    }
}
