/*
 * Buffers the bytes of a wrapped sound stream in a large int ring and hands them out one at a time
 * through read(), while passing the wave-length, volume and state calls straight to that stream. A
 * nested DataFiller copies bytes from the source into the ring. It does so only while the flash
 * table's PCMM count is below 60, and read() makes it fill inline when the ring is empty. The
 * unread count, the full and ended flags and the ring cells are reached through synchronized
 * accessors; posRead is moved by read() and posWrite by the filler. Buffered reads use the
 * DataFiller that init() creates, so init() has to run first.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.serialcommon.flex.FlashTab;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateBuffer4PcmmThread extends InputStream implements
        IWaveLength, IVolume, ISoundState {
    private InputStream is;
    private IWaveLength wl;
    private IVolume vol;
    private ISoundState ss;
    private int posRead = 0, posWrite = 0;
    /**
     * Number of ring entries written but not yet read. The filler raises it for each stored byte
     * and read() lowers it for each returned byte; reaching the ring length stops filling.
     */
    private int nData2 = 0;

    public synchronized int getnData() {
        return nData2;
    }

    public synchronized void incNData() {
        nData2++;
    }

    public synchronized void decNData() {
        nData2--;
    }

    private synchronized void setnData(int i) {
        nData2 = i;
    }

    /**
     * Set when the flash table holds 60 or more PCMM entries, or when filling stopped on a full
     * ring or at the end of the source; cleared again once the count is below 60.
     */
    private boolean bufferIsFull2 = false;

    public synchronized boolean isBufferIsFull() {
        return bufferIsFull2;
    }

    public synchronized void setBufferIsFull(boolean bf) {
        bufferIsFull2 = bf;
    }

    /**
     * Starts true and is cleared only while DataFiller.run() is looping, so it reads true before
     * the loop begins and after it ends.
     */
    private boolean isEnded2 = true;

    public synchronized boolean isEnded() {
        return isEnded2;
    }

    public synchronized void setEnded(boolean ended) {
        isEnded2 = ended;
    }

    public synchronized void setInputStreamBuffer(int pos, int val) {
        this.inputStreamBuffer2[pos] = val;
    }

    public synchronized int getInputStreamBuffer(int pos) {
        return this.inputStreamBuffer2[pos];
    }

    /**
     * The ring holds 44100*4*60 = 10,584,000 entries, and both indexes wrap back to 0 at this
     * length.
     */
    public synchronized int getInputStreamBufferLength() {
        return this.inputStreamBuffer2.length;
    }

    // buffer for 60 s of 44100 Hz with 4 bytes per frame
    private int inputStreamBuffer2[] = new int[44100 * 4 * 60];

    /**
     * Producer side of the ring. It fills from the wrapped stream either on its own thread through
     * run() or on the caller's thread through runOnce(), sharing posWrite and the synchronized
     * counters with the outer stream.
     */
    public class DataFiller extends Thread {

        private boolean running2;

        /**
         * Only clears the flag; the outer loop of run() sees it after the current fill pass and
         * pause, and then sets the ended flag.
         */
        public synchronized void softStop() {
            running2 = false;
            Log.logger.log(Level.INFO, "DataFiller stop");
        }

        private synchronized boolean isRunning() {
            return running2;
        }

        private synchronized void setRunning(boolean running) {
            running2 = running;
        }

        /**
         * Keeps the ring topped up until stopped. Each pass reads source bytes while the flash
         * table's PCMM count is below 60, then sleeps 2 ms and checks again.
         */
        public void run() {
            long iter = 0;
            Log.logger.log(Level.INFO, "START nData = " + getnData()
                    + " flashTab.getPcmmNData()="
                    + FlexManager.getFlex().getFlashTab().getPcmmNData());
            posWrite = 0;
            setEnded(false);
            setRunning(true);
            while (isRunning()) {
                // load data while the flash table holds less than 60 (not configurable)
                if (FlexManager.getFlex().getFlashTab().getPcmmNData() < 60) {
                    setBufferIsFull(false);
                }
                iter = 0;
                while (FlexManager.getFlex().getFlashTab().getPcmmNData() < 60) {
                    try {
                        // protection for infinity cycle
                        if (iter++ > 44100 * 60 * 5) {
                            Log.logger.log(Level.INFO, "Iterator overflow");
                            // Leaves only the inner loop after 44100*60*5 = 13,230,000 reads in
                            // one pass; the thread keeps looping and tries again after the pause.
                            break;
                        }

                        // protection for overfull the buffer size
                        if (getnData() >= getInputStreamBufferLength()) {
                            Log.logger.log(Level.INFO,
                                    "OVER SIZE DATA! iters = " + iter
                                            + " flashTab.pcmmNData="
                                            + FlexManager.getFlex().getFlashTab().getPcmmNData());
                            // Stopping the running flag here ends the outer loop too, so the
                            // thread finishes and the ended flag gets set.
                            setBufferIsFull(true);
                            setRunning(false);
                            break;
                        }

                        // add data to buffer from input stream
                        int x = is.read();
                        // InputStream.read() gives 0..255 or -1, so any negative value means the
                        // source has ended.
                        if (x >= 0) {
                            setInputStreamBuffer(posWrite++, x);
                        } else {
                            // there are no more data
                            // - the end of the stream
                            Log.logger.log(Level.INFO, "NO DATA!");
                            setBufferIsFull(true);
                            setRunning(false);
                            break;
                        }
                        // Wraps the write index, e.g. after index 10,583,999 the next byte goes to
                        // index 0.
                        if (posWrite >= getInputStreamBufferLength()) {
                            posWrite = 0;
                        }
                        incNData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again after the loop because the inner loop can also end through a break
                // with the count still below 60.
                if (FlexManager.getFlex().getFlashTab().getPcmmNData() >= 60) {
                    setBufferIsFull(true);
                }

                // short pause before checking the state again
                try {
                    // An interrupt only prints its trace and does not end the loop.
                    sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.logger.log(Level.INFO, "END");
            setEnded(true);
        }

        /**
         * Runs the same fill step synchronously on the caller's thread, for at most iters reads.
         * read() uses it when the ring is empty. Returns -1 once the source has ended.
         */
        public int runOnce(int iters) {
            // load data while the flash table holds less than 60 (not configurable)
            if (FlexManager.getFlex().getFlashTab().getPcmmNData() < 60) {
                setBufferIsFull(false);
            }
            int iter = 0;
            // Also bounded by the caller's budget; read() passes 4096, so one call stores at most
            // 4096 bytes.
            while (FlexManager.getFlex().getFlashTab().getPcmmNData() < 60
                    && iter < iters) {
                try {
                    // protection for infinity cycle
                    if (iter++ > 44100 * 60 * 5) {
                        Log.logger.log(Level.INFO, "Iterator overflow");
                        break;
                    }

                    // protection for overfull the buffer size
                    if (getnData() >= getInputStreamBufferLength()) {
                        Log.logger.log(Level.INFO,
                                "OVER SIZE DATA! iters = " + iter
                                        + " flashTab.pcmmNData="
                                        + FlexManager.getFlex().getFlashTab().getPcmmNData());
                        setBufferIsFull(true);
                        // As in run(), clearing the running flag here also makes a filler thread
                        // that is looping leave its loop.
                        setRunning(false);
                        break;
                    }

                    // add data to buffer from input stream
                    int x = is.read();
                    if (x >= 0) {
                        setInputStreamBuffer(posWrite++, x);
                    } else {
                        // there are no more data
                        // - the end of the stream
                        Log.logger.log(Level.INFO, "NO DATA!");
                        setBufferIsFull(true);
                        setRunning(false);
                        return -1;
                    }
                    if (posWrite >= getInputStreamBufferLength()) {
                        posWrite = 0;
                    }
                    incNData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (FlexManager.getFlex().getFlashTab().getPcmmNData() >= 60) {
                setBufferIsFull(true);
            }
            // A return of 0 covers every other way the pass ended: budget used up, flash table at
            // 60, full ring or iteration cap. It does not mean that bytes were added.
            return 0;
        }

    }

    /**
     * When true, read() passes bytes straight through from the wrapped stream and the ring is not
     * used.
     */
    private boolean stopBuffer = false;

    private synchronized void stopBuffer(boolean stop) {
        stopBuffer = stop;
    }

    public synchronized boolean isStopBuffer() {
        return stopBuffer;
    }

    private DataFiller dataFiller = null;

    /**
     * Applies the stop flag. True soft-stops and drops the current filler; false puts a new
     * DataFiller object in its place. It is called from init().
     */
    private void setStopBuffer(boolean stop) {
        stopBuffer(stop);
        Log.logger.log(Level.INFO, "stopBuffer = " + isStopBuffer());
        if (isStopBuffer()) {
            if (dataFiller != null) {
                dataFiller.softStop();
            }
            dataFiller = null;
        } else {
            dataFiller = new DataFiller();
            Log.logger.log(Level.INFO, "DataFiller Thread started");
        }
    }

    /**
     * The source must implement IWaveLength, IVolume and ISoundState, or these casts throw
     * ClassCastException. The flashTab argument is not kept; the flash table is fetched through
     * FlexManager each time.
     */
    public GenerateBuffer4PcmmThread(InputStream is, FlashTab flashTab) {
        this.is = is;
        this.wl = ((IWaveLength) is);
        this.vol = ((IVolume) is);
        this.ss = ((ISoundState) is);
    }

    @Override
    public int read() throws IOException {
        // Pass-through mode skips the ring and the filler entirely.
        if (isStopBuffer()) {
            return this.is.read();
        }

        if (getnData() >= getInputStreamBufferLength())
            Log.logger.log(Level.INFO,
                    "Plny buffer - GenerateBuffer4Pcmm nData:" + getnData());
        int iter = 50; // heuristics number
        if (iter == 0) {
            Log.logger.log(Level.INFO, "Dosly data - konec");
            dataFiller.softStop();
            stopBuffer(true); // this session will be terminated
            return -1;
        }
        // An empty ring is refilled inline with up to 4096 reads. Once the source has ended and
        // the ring is still empty, end of stream is reported.
        if (getnData() <= 0 && dataFiller.runOnce(4096) < 0 && getnData() <= 0)
            return -1;

        // At this point entries are waiting or the inline fill did not report the end of the
        // source. The count drops before the entry at posRead is returned, and posRead wraps at
        // the ring length just as posWrite does.
        decNData();
        if (posRead >= getInputStreamBufferLength())
            posRead = 0;
        return getInputStreamBuffer(posRead++);
    }

    @Override
    public long getLength() {
        return wl.getLength();
    }

    @Override
    public int getCountVolume() {
        return vol.getCountVolume();
    }

    @Override
    public double getStimFrequency(int index) {
        return vol.getStimFrequency(index);
    }

    @Override
    public double getVolume(int index) {
        return vol.getVolume(index);
    }

    @Override
    public void setVolume(int index, double vol) {
        this.vol.setVolume(index, vol);
    }

    @Override
    public String getState() {
        return ss.getState();
    }

    @Override
    public void init() {
        Log.logger.log(Level.INFO, "INIT");
        if (dataFiller != null) {
            dataFiller.softStop();
            int iter = 100;
            if (iter == 0)
                Log.logger.log(Level.INFO, "while iteration error!!");
        }
        // Empties the ring and resets the flash table and the wrapped stream, then rebuilds or
        // drops the filler to match the current stopBuffer value.
        posRead = 0;
        posWrite = 0;
        setnData(0);
        setBufferIsFull(false);
        FlexManager.getFlex().getFlashTab().resetFlashTab();
        wl.init();
        // Re-applies the current flag, so a value set through setBuffer() takes effect here.
        setStopBuffer(stopBuffer);
    }

    @Override
    public String toString() {
        String str = "GenerateBuffer4Pcmm buffer=" + isStopBuffer() + " > is="
                + is;
        return str;
    }

    /**
     * Changes only the mode flag; the filler is not touched until init() re-applies it.
     */
    public synchronized void setBuffer(boolean buffer) {
        stopBuffer = buffer;
    }

    public void softStop() {
        if (dataFiller != null) {
            Log.logger.log(Level.INFO, "dataFiller.isRunning = "
                    + dataFiller.isRunning());
            dataFiller.softStop();
        }
    }

    /**
     * Reports the fill level as a percentage of 60 flash table entries. For example, 30 entries
     * give 100*30/60 = 50, and 75 give 125 because nothing caps the result; pass-through mode
     * reports 100.
     */
    public int getBufferAvailable() {
        if (isStopBuffer()) {
            return 100;
        }
        return 100 * FlexManager.getFlex().getFlashTab().getPcmmNData() / 60;
    }

    /**
     * Delegates to the current filler, which in buffered mode exists only after init().
     */
    public void runOnce(int iter) {
        dataFiller.runOnce(iter);
    }

    /**
     * Sets the volume at index 0 of the wrapped stream.
     */
    @Override
    public void setVolume(double volume) {
        setVolume(0, volume);
    }

}
