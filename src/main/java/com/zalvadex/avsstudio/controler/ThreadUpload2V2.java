/*
 * Copies a program's MP3 into the player directory on a background thread, keeping an archived
 * original so it can be put back. In UPLOAD mode the generated file, or the one given to
 * setSource, replaces program<NN>.mp3 in outputDir, after first archiving the current player file
 * when isOutdoorEnabled is false; in RESTORE mode the archived copy is written back. Progress goes
 * to the DialogProgress and to an optional IProgressView, and cancel or closing set a flag that
 * the copy loops check between 64 KiB blocks. A cancelled upload writes the archive back over the
 * destination. setSource, setBackupPath and setProgressView are read by run, so they belong before
 * start.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.model.SyncMode;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class ThreadUpload2V2 extends Thread implements IProgressControl {

    private ChannelEntry program;
    private String outputDir;
    private final DialogProgress dialog;
    /**
     * Set only at the very end of a run that was not cancelled; cancel uses it to choose between
     * closing the dialog and asking the copy to stop.
     */
    private boolean done = false;
    /**
     * Checked by the copy loops between blocks; set by cancel and closing from another thread.
     */
    private boolean cancelled = false;
    private SyncMode mode = SyncMode.UPLOAD;
    /** file written to the player instead of the generated one (uploader) */
    private String source = null;
    /** folder that gets a copy of what is written to the player (uploader) */
    private String backupPath = null;
    /** progress view of the uploader, told the percent like the dialog */
    private IProgressView progressView = null;

    public ThreadUpload2V2(ChannelEntry program, String outputDir, DialogProgress dialog, SyncMode mode) {
        super();
        this.program = program;
        this.outputDir = outputDir;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The id is padded to two digits: id 7 gives "program07.mp3", id 12 gives "program12.mp3".
        String mp3Filename = "program" + ((program.getId() < 10) ? "0" : "") + program.getId() + ".mp3";
        Log.logger.log(Level.INFO, "output = " + this.outputDir + mp3Filename);

        try {
            File dest = new File(this.outputDir + mp3Filename);
            File archive = new File(AppConfig.getOriginalPath() + mp3Filename);
            File source = new File(this.source != null ? this.source : AppConfig.getGeneratedPath() + mp3Filename);
            // A missing source ends the run through fail before any file is opened.
            if (!source.exists()) {
                fail("FileGenerate don't exists! name = " + source.getAbsolutePath());
                return;
            }

            //define buffer
            byte[] buffer = new byte[65536];
            FileInputStream in;
            FileOutputStream out;
            long nb;
            long nbTotal = 0;
            // totalSpace is the byte count that 100 percent stands for, and nbTotal is never
            // reset, so the percent rises across the backup and the write: with a 2 MB player file
            // and a 3 MB generated file the total is 5 MB, and the backup alone ends at 40.
            long totalSpace = source.length();
            Log.logger.log(Level.INFO, "sizeOfGenerated = " + totalSpace);
            // define ofsett for info
            if (mode == SyncMode.RESTORE) {
                totalSpace = archive.length();
            }
            // The backup step runs only for an upload whose program is not yet marked as having an
            // archive.
            if (!program.isOutdoorEnabled() && mode == SyncMode.UPLOAD) {
                if (dialog != null) {
                    dialog.showMessage(AppConfig.getMenuModel().lookup("Archivingoriginalmp3"));
                }
                // An archive already on disk is kept as it is and not overwritten; the program is
                // only marked so that it can be restored.
                if (archive.exists()) { // ak existuje originalny subor -> nic nerob
                    Log.logger.log(Level.WARNING, "FileOrig is exists! orig = " + archive.getAbsolutePath());
                    // the kept backup can be restored
                    this.program.setOutdoorEnabled(true);
                    this.program.refresh();
                } else { // inak vytvor backup
                    totalSpace += dest.length();
                    Log.logger.log(Level.WARNING, "zaloha from: " + dest.getAbsolutePath());
                    Log.logger.log(Level.WARNING, "zaloha to: " + archive.getAbsolutePath());
                    in = new FileInputStream(dest);
                    // Creates the archive folder if it is not there yet.
                    archive.getParentFile().mkdirs();
                    out = new FileOutputStream(archive, false);
                    if (dialog != null) {
                        dialog.showMessage("creating backup victory V2");
                    }
                    try {
                        do {
                            nb = in.read(buffer);
                            if (nb < 0) {
                                break;
                            }
                            out.write(buffer, 0, (int) nb);
                            nbTotal += nb;
                            if (dialog != null) {
                                dialog.setProgress((int) (100 * nbTotal / totalSpace));
                            }
                        } while (!this.cancelled && nb >= 0); // to the end of the file
                        in.close();
                        out.close();
                        // A cancelled backup deletes the partial archive, so a cut-off copy never
                        // stands as the original and the program stays unmarked.
                        if (cancelled) {
                            archive.delete();
                        } else {
                            this.program.setOutdoorEnabled(true);
                            this.program.refresh();
                        }
                    } catch (IOException e) {//problem s precitanim zo suboru
                        e.printStackTrace();
                        // A failed backup removes the partial archive and ends the run before the
                        // player file is touched.
                        archive.delete();
                        fail(e.toString());
                        return;
                    }
                }
            }
            // Cancelling during the backup skips the write altogether.
            if (!cancelled) {
                Log.logger.log(Level.INFO, "start updating");
                if (dialog != null) {
                    dialog.showMessage(AppConfig.getMenuModel().lookup("writing to victory V2"));
                }
                if (mode == SyncMode.UPLOAD) {
                    in = new FileInputStream(source);
                } else {
                    in = new FileInputStream(archive);
                }
                out = new FileOutputStream(dest, false);
                FileOutputStream backupOut = null;
                if (backupPath != null) {
                    // The optional backup copy gets the same name as the player file and receives
                    // every block written to it.
                    backupOut = new FileOutputStream(new File(backupPath, mp3Filename), false);
                }
                try {
                    do {
                        nb = in.read(buffer);
                        if (nb < 0) {
                            break;
                        }
                        out.write(buffer, 0, (int) nb);
                        if (backupOut != null) {
                            backupOut.write(buffer, 0, (int) nb);
                        }
                        nbTotal += nb;
                        if (dialog != null) {
                            dialog.setProgress((int) (100 * nbTotal / totalSpace));
                        }
                        if (progressView != null) {
                            progressView.setPercent((int) (100 * nbTotal / totalSpace));
                        }
                        // The stop is noticed only after a block has been written, so the
                        // destination can be partly overwritten, which the restore below handles.
                        if (cancelled) {
                            Log.logger.log(Level.INFO, "soft stop");
                            break;
                        }
                        Log.logger.log(Level.INFO, "nb = " + nb);
                    } while (nb >= 0); // to the end of the file
                    Log.logger.log(Level.INFO, "3");
                    in.close();
                    Log.logger.log(Level.INFO, "4");
                    out.close();
                    if (backupOut != null) {
                        backupOut.close();
                    }
                    Log.logger.log(Level.INFO, "update finnished");
                    if (dialog != null) {
                        dialog.showMessage(AppConfig.getMenuModel().lookup("Victory v2 updated succesfully"));
                        dialog.getCancelButton().setText("OK");
                    }
                    // On cancel the archived original is copied back over the partly written
                    // destination, if there is one.
                    if (cancelled) { // ak bol cancel iniciovany, zavolaj recovery mode
                        if (!archive.exists()) {
                            Log.logger.log(Level.WARNING, "FileOrig not exists! Not possible to recovery V2 to orig = " + archive.getAbsolutePath());
                        } else {
                            Log.logger.log(Level.INFO, "zaloha from: " + dest.getAbsolutePath());
                            Log.logger.log(Level.INFO, "zaloha to: " + archive.getAbsolutePath());
                            in = new FileInputStream(archive);
                            out = new FileOutputStream(dest, false);
                            try {
                                do {
                                    nb = in.read(buffer);
                                    if (nb < 0) {
                                        break;
                                    }
                                    out.write(buffer, 0, (int) nb);
                                    // Walks the shown progress back down while the archive is
                                    // written back.
                                    nbTotal -= (nb * ((double) nbTotal / archive.getTotalSpace()));
                                    if (dialog != null) {
                                        dialog.setProgress((int) (100 * nbTotal / totalSpace));
                                    }
                                } while (nb >= 0); // to the end of the file
                                in.close();
                                out.close();
                                // After a restore the archive is deleted and the mark cleared, so
                                // the next upload archives the player file afresh.
                                if (cancelled) {
                                    archive.delete();
                                    this.program.setOutdoorEnabled(false);
                                    this.program.refresh();
                                }
                            } catch (IOException e) {//problem s precitanim zo suboru
                                // Errors while restoring are only printed; the run still goes on
                                // to its end.
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {//problem s precitanim zo suboru
                    e.printStackTrace();
                    fail(e.toString());
                    return;
                }

            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            fail(ex.toString());
            return;
        }
        Log.logger.log(Level.INFO, "end");
        // A finished run sets done, so a later cancel from the dialog's button, relabelled "OK"
        // above, just closes the dialog.
        if (cancelled) {
            dialog.hideDialog();

        } else {
            done = true;
        }

    }

    public static void main(String[] args) {
    }

    /** Ends a run that could not copy: the dialog closes and isDone stays false. */
    private void fail(String reason) {
        Log.logger.log(Level.WARNING, reason);
        if (dialog != null) {
            dialog.setFinished(true);
            // on the event thread, so a modal dialog shown after the start is closed too
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.hideDialog();
                }
            });
        }
    }

    /**
     * Before the run is done this only raises the flag, and the copy stops at its next block;
     * afterwards it closes the dialog.
     */
    public final void cancel() {
        Log.logger.log(Level.INFO, "cancel isDone = " + done);
        if (this.done) {
            dialog.hideDialog();
        } else {
            this.cancelled = true;
        }
    }


    /**
     * Closing the window always hides the dialog and also stops an unfinished copy.
     */
    public final void closing() {
        if (!done) {
            this.cancelled = true;
        }
        dialog.hideDialog();
    }

    public final boolean isDone() {
        return done;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public final void setProgressView(IProgressView progressView) {
        this.progressView = progressView;
    }
}
