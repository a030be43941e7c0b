/*
 * Decodes the listed audio files one after another into 16-bit signed little-endian PCM and serves
 * it byte by byte. nextByte walks the list, opening each file with openFile and refilling a
 * 2048-byte buffer, and starts again at the first file when repeat is set. openFile also creates
 * or reconfigures a Resample object with the ratio 44100 / source rate, the channel count and this
 * stream. Once that object exists, read() returns its values instead of calling nextByte directly.
 * reset2 rewinds the list position and empties the buffer.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 *
 * @class GenerateMusic
 *
 * The implementation of input stream which decodes the given audio files one
 * after another into 16 bit signed PCM data and resamples them to 44100 Hz.
 * The list of files can be repeated.
 *
 */
public class GenerateMusic extends InputStream implements Describable, Sized,	Parametric {

    /** resampler to 44100 Hz, created when the first file is opened */
    private Resample resampler=null;

    /** files which are played */
    private java.util.List files = new ArrayList();

    /** true when all the files were played */
    public boolean finished;

    /** buffer of the decoded data */
    private byte[] buffer = new byte[2048];

    /** next position from which a value is read used with bufferLength */
    private int bufferPosition = 0;

    /** index of the next file to open */
    private int fileIndex = 0;

    /** audio stream of the current file */
    private AudioInputStream currentAudio;

    /**
     * File opened last; describe() returns its name.
     */
    private File currentFile;

    /**
     * When true, the list starts again after its last file; a file that cannot be opened turns it
     * off.
     */
    private boolean repeat = true;

    /** actual length of the data in the buffer */
    private int bufferLength = 0;

    /** decoded stream of the current file */
    private InputStream currentStream = null;
    /**
     * Lets read() make one nextByte call before the resampler exists; openFile and reset2 set it
     * back to true.
     */
    private boolean firstRead=true;

    /**
     * The list is stored as given, so nextByte sees later changes to it.
     */
    public GenerateMusic(java.util.List files, boolean repeat) {
        this.files = files;
        this.repeat = repeat;
        Log.logger.log(Level.INFO, "isRepeat:"+this.repeat);
        reset2();
    }
    /**
     * The open stream and the resampler are kept, so after this call nextByte goes on reading any
     * file still open.
     */
    public final void reset2() {
            Log.logger.log(Level.INFO, "INIT");
            bufferPosition = 0;
            fileIndex = 0;
            bufferLength = 0;
            finished = false;
            firstRead=true;
    }

    /**
     * Any failure is printed and currentStream is returned as it stands; nextByte calls this only
     * when currentStream is null, so a failure yields null.
     */
    private InputStream openFile(File fileName) {
        try {
            currentAudio = AudioSystem.getAudioInputStream(fileName);
            AudioFormat sourceFormat = currentAudio.getFormat();
            // Keeps the source rate and channels; the frame size is two bytes per channel, e.g. 4
            // bytes for stereo.
            AudioFormat destFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sourceFormat.getSampleRate(), 16, sourceFormat.getChannels(), sourceFormat.getChannels()<<1, sourceFormat.getSampleRate(), false);
               Log.logger.log(Level.INFO, "df:"+sourceFormat);
               Log.logger.log(Level.INFO, "df:"+destFormat);
            currentStream = AudioSystem.getAudioInputStream(destFormat, currentAudio);
            firstRead=true;
            if(resampler==null){
                // Ratio of output to input rate: a 48000 Hz file gives 44100/48000 = 0.91875.
                resampler=new Resample(44100.0/sourceFormat.getSampleRate(), this, sourceFormat.getChannels());
            } else {
                resampler.configure(44100.0/sourceFormat.getSampleRate(), this, sourceFormat.getChannels());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentStream;
    }

    /**
     * Pulls single bytes from the stream, writes them to an opened line in 512-byte blocks, then
     * drains, stops and closes the line and the current file.
     */
    private void playStream(AudioFormat audioFormat, InputStream audioStream)
    throws IOException, LineUnavailableException {

        SourceDataLine auline = null;
        DataLine.Info info = new DataLine.Info(
        SourceDataLine.class, audioFormat);
        auline = (SourceDataLine) AudioSystem.getLine(info);
        auline.open(audioFormat);

        if (auline != null) {
            auline.start();
            int nBytesRead = 0;
            int j=0;
            byte[] tmpBuff = new byte[512];

            while (nBytesRead != -1) {
                nBytesRead=audioStream.read();
                if(nBytesRead!=-1){
                    tmpBuff[j++]=(byte)nBytesRead;
                    if(j>=tmpBuff.length){
                        j=0;
                        auline.write(tmpBuff, 0, tmpBuff.length);
                    }
                }
            }
            auline.drain();
            auline.stop();
            auline.close();
            currentStream.close();
        }
    }

    public final int nextByte() throws IOException {
        while (bufferPosition == bufferLength) {
            if (currentStream == null) {
                if (fileIndex >= files.size()) {
                    // An empty list ends at once even when repeat is set, since files.get(0) would
                    // fail.
                    if (repeat && files.size() != 0) {
                        fileIndex = 0;
                    } else {
                        for (int i=0;i<buffer.length;i++){
                            buffer[i] = 0; // volume 0
                        }
                        // Later calls, until reset2, return these zero bytes without reopening any
                        // file.
                        bufferLength = buffer.length; //end of file
                        bufferPosition = 0;
                        finished = true;
                        currentStream = null;
                        finished = true;
                        return -1;
                    }
                }
                currentFile = (File) files.get(fileIndex++);
                currentStream = openFile(currentFile);
                if (currentStream == null) {
                    repeat = false;
                    finished = true;
                    return -1;
                }
            }

            bufferLength = currentStream.read(buffer, 0, buffer.length);
            bufferPosition = 0;

            // At the end of a file the decoder is closed and the next pass of the loop opens the
            // next file.
            if (bufferLength <= 0) {
                bufferLength = 0;
                bufferPosition = 0;
                currentStream = null;
                currentAudio.close();
            }
        }
        return buffer[bufferPosition++];
    }

    public int read() throws IOException {
        // The first call reads one byte to open the first file, which creates the resampler, then
        // steps bufferPosition back so that byte is read again; if the list has already ended, -1
        // is returned.
        if(resampler==null){ if(!firstRead) return nextByte(); firstRead=false; nextByte();if(finished)return -1;bufferPosition--;/* opens the first file, which creates the resampler */ }
        if(resampler!=null) return resampler.read(); else return nextByte();
    }
    public final long getLength() {
        // Fixed value, ten times 44100, whatever the files are.
        return 441000;
    }
    public static void main(String[] args) {
        final java.util.List fileList = new ArrayList();
        fileList.add(new File("/home/user/Hudba/relax.oriental.[www.todocvcd.com].by.uploader/Yoyo Ma - Silk Road - Crouching Tiger Hidden Dragon  .mp3"));
        GenerateMusic gs=new GenerateMusic(fileList, false);
        AudioFormat formatIn = new AudioFormat(44100.0f, 16, 2, true, false);
        try {
            gs.playStream(formatIn, gs);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (LineUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Band and level are constant here; setBand has no effect.
     */
    public final double getBand(int channel) {
        return 1;
    }
    public final void setBand(int channel, double band) {
    }
    /**
     * Null before the first file is opened.
     */
    public final String describe() {
        if (currentFile!=null) return currentFile.getName(); else return null;
    }
    public final double getLevel(int level) {
        return 0;
    }
    public final String toString(){
        return "GenerateMusic";
    }
}
