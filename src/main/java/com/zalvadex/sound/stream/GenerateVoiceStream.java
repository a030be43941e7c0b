/*
 * Loads one or more audio files fully into memory through AudioSystem and replays their raw bytes.
 * Each two-byte unit is emitted twice in a row, and that four-byte group is repeated repeatCount
 * times. Both constructors fill data up front. read() then walks it with position, readCount and
 * repeatsLeft, which reset2 rewinds.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.view.dialog.DialogRecorder;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class GenerateVoiceStream
extends InputStream
implements Sized {
    public AudioInputStream stream = null;
    private int currentByte = 0;
    private byte[] data;
    private int position = 0;
    private int readCount = 0;
    private int repeatsLeft = 1;
    private int repeatCount = 1;

    /**
     * For a missing file a DialogRecorder is opened, and the constructor returns without loading
     * if its closed flag is false. The buffer is sized from available() and filled by one read
     * call. An IOException leaves an empty buffer, so read() returns -1 at once.
     */
    public GenerateVoiceStream(String path) {
        File musicFile = null;
        try {
            musicFile = new File(path);
            if (!musicFile.exists()) {
                DialogRecorder dialog = new DialogRecorder(path);
                if (!dialog.closed) {
                    this.stream = null;
                    return;
                }
            }
            this.stream = this.openStream(path);
            this.data = new byte[this.stream.available()];
            this.stream.read(this.data);
            this.stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            this.data = new byte[0];
        }
    }

    /**
     * The first pass adds up the sizes of the files that open. The second pass reads each file
     * into its slot in list order, so the buffer holds the files back to back. A file that fails
     * to open is logged and skipped.
     */
    public GenerateVoiceStream(List files, int repeats) {
        File musicFile = null;
        this.repeatCount = repeats;
        int totalSize = 0;
        for (int i = 0; i < files.size(); ++i) {
            String path = (String) files.get(i);
            try {
                musicFile = new File(path);
                this.stream = this.openStream(path);
                totalSize += this.stream.available();
                this.stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.data = new byte[totalSize];
        int position = 0;
        for (int i = 0; i < files.size(); ++i) {
            String path = (String) files.get(i);
            try {
                musicFile = new File(path);
                this.stream = this.openStream(path);
                int available = this.stream.available();
                this.stream.read(this.data, position, available);
                position += available;
                this.stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the opened stream in the stream field as well as returning it. AudioSystem errors are
     * logged, and an IOException is thrown when stream is still null.
     */
    private AudioInputStream openStream(String path) throws IOException {
        File musicFile = new File(path);
        try {
            this.stream = AudioSystem.getAudioInputStream(musicFile);
        }
        catch (Exception e) {
            Log.logger.log(Level.INFO, "Error: " + e.getMessage());
        }
        if (this.stream == null) {
            throw new IOException("Cannot open \"" + path + "\"");
        }
        return this.stream;
    }

    public static void main(String[] args) {
    }

    @Override
    public int read() {
        if (this.position < this.data.length) {
            switch (this.readCount % 4) {
                case 0: {
                    this.currentByte = this.data[this.position] & 0xFF;
                    break;
                }
                case 1: {
                    this.currentByte = this.data[this.position + 1] & 0xFF;
                    break;
                }
                case 2: {
                    this.currentByte = this.data[this.position] & 0xFF;
                    break;
                }
                case 3: {
                    this.currentByte = this.data[this.position + 1] & 0xFF;
                    --this.repeatsLeft;
                    if (this.repeatsLeft != 0) break;
                    this.position += 2;
                    this.repeatsLeft = this.repeatCount;
                }
            }
            ++this.readCount;
        } else {
            this.currentByte = -1;
        }
        return this.currentByte;
    }

    /**
     * Counts the loaded bytes, not the bytes read() produces from them.
     */
    public final long getLength() {
        return this.data.length;
    }

    /**
     * Rewinds to the first byte and restores the full repeat count.
     */
    public final void reset2() {
        this.position = 0;
        this.readCount = 0;
        this.repeatsLeft = this.repeatCount;
    }
}
