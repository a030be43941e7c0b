/*
 * Decodes audio files through javax.sound's AudioSystem into one in-memory byte array, then
 * replays that array byte by byte through InputStream.read. Each two-byte pair is repeated, so the
 * output is stretched. Either constructor fills buffer once. read then walks buffer with the
 * counters iPos, iData and iDiv, and getLength reports the size of the loaded buffer.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.view.dialog.DialogRecorder;
import com.zalvadex.common.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class GenerateVoiceStream extends InputStream implements IWaveLength {
    /**
     * Holds the stream last opened by getInStream. After a successful load its bytes have been
     * copied into buffer and it has been closed. It is null when the recording dialog was not
     * confirmed.
     */
    public AudioInputStream ais = null;
    @SuppressWarnings("unused")
    private boolean lichy = true;
    private int data = 0;
    public byte[] buffer;
    /**
     * Index of the first byte of the pair that read is currently emitting; it advances by 2.
     */
    private int iPos = 0;
    /**
     * Counts calls to read; iData % 4 picks which byte of the pair the next call emits.
     */
    private int iData = 0;
    /**
     * Repeats left for the current pair. It starts at 1, so the first pair is emitted once and
     * every later pair div times.
     */
    private int iDiv = 1;
    private int div = 1;
    /**
     * When fname does not exist, a DialogRecorder is opened for that name first. If the dialog is
     * not confirmed, the constructor returns with ais null and buffer still unassigned. Otherwise
     * the whole file is read with one read call sized by available(). An IOException leaves an
     * empty buffer.
     */
    public GenerateVoiceStream(String fname) {
        try {
            File file = new File(fname);
            if (!file.exists()) {
                DialogRecorder dia = new DialogRecorder(fname);

                if (!dia.isOK) {
                    ais = null;
                    return;
                }
            }

            ais = this.getInStream(fname);
            buffer = new byte[ais.available()];
            ais.read(buffer);
            ais.close();
        } catch (IOException e) {
            e.printStackTrace();
            buffer = new byte[0];
        }
    }

    /**
     * Concatenates several files in two passes. The first pass sums available() of each file to
     * size buffer. The second copies each file at the running offset actPos. A file that throws
     * IOException is printed and skipped in that pass. div sets how often read repeats each byte
     * pair.
     */
    public GenerateVoiceStream(List<String> listfname, int div) {
        int size = 0;
        this.div = div;
        for (int i = 0; i < listfname.size(); i++) {
            String fname = listfname.get(i);
            try {
                @SuppressWarnings("unused")
                File file = new File(fname);
                ais = this.getInStream(fname);
                size += ais.available();
                ais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        buffer = new byte[size];

        int actPos = 0;
        for (int i = 0; i < listfname.size(); i++) {
            String fname = listfname.get(i);
            try {
                @SuppressWarnings("unused")
                File file = new File(fname);
                ais = this.getInStream(fname);
                int len = ais.available();
                ais.read(buffer, actPos, len);
                actPos += len;
                ais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Read sound from file
    private AudioInputStream getInStream(String filename) throws IOException {
        File file = new File(filename);

        // This assigns this.ais as a side effect. Any failure from AudioSystem is only logged at
        // INFO level; the null check below turns a stream that never opened into an IOException
        // naming the file.
        try {
            this.ais = AudioSystem.getAudioInputStream(file);
        } catch (Exception e) {
            Log.logger.log(Level.INFO, "Error: " + e.getMessage());
        }

        if (this.ais == null) {
            throw new IOException("Cannot open \"" + filename + "\"");
        }

        return ais;
    }

    public static void main(String[] args) {

    }

    @Override
    public int read() throws IOException {

        if (iPos < buffer.length) {
            // Each group of four calls emits the bytes at iPos, iPos+1, iPos, iPos+1. After iDiv
            // such groups, iPos moves to the next pair. With div = 3, the first pair yields 4
            // bytes and each later pair 12.
            switch (iData % 4) {
            case 0:
                data = buffer[iPos] & 0xff;
                break;
            case 1:
                data = buffer[iPos + 1] & 0xff;
                break;
            case 2:
                data = buffer[iPos] & 0xff;
                break;
            case 3:
                data = buffer[iPos + 1] & 0xff;
                iDiv--;
                if (iDiv == 0) {
                    iPos += 2;
                    iDiv = div;
                }
            default:
                break;
            }
            iData++;
        } else
            data = -1;
        return data;
    }

    @Override
    public void init() {
    }

    @Override
    public long getLength() {
        return buffer.length;
    }

}
