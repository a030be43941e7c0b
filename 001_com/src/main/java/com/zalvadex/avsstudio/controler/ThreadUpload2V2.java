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

public class ThreadUpload2V2 extends Thread {

    private ChannelEntry program;
    private String outputDir;
    private DialogProgress dialog;
    private boolean done = false;
    private boolean cancelled = false;
    private SyncMode mode = SyncMode.UPLOAD;

    public ThreadUpload2V2(ChannelEntry program, String outputDir, DialogProgress dialog, SyncMode mode) {
        super();
        this.program = program;
        this.outputDir = outputDir;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void run() {
        String mp3Filename = "program" + ((program.getId() < 10) ? "0" : "") + program.getId() + ".mp3";
        Log.logger.log(Level.INFO, "output = " + this.outputDir + mp3Filename);

        try {
            File dest = new File(this.outputDir + mp3Filename);
            File archive = new File(AppConfig.getOriginalPath() + mp3Filename);
            File source = new File(AppConfig.getGeneratedPath() + mp3Filename);
            if (!source.exists()) {
                Log.logger.log(Level.WARNING, "FileGenerate don't exists! name = " + AppConfig.getGeneratedPath() + mp3Filename);
                return;
            }

            //define buffer
            byte[] buffer = new byte[65536];
            FileInputStream in;
            FileOutputStream out;
            long nb;
            long nbTotal = 0;
            long totalSpace = source.length();
            Log.logger.log(Level.INFO, "sizeOfGenerated = " + totalSpace);
            // define ofsett for info
            if (mode == SyncMode.RESTORE) {
                totalSpace = archive.length();
            }
            if (!program.isOutdoorEnabled() && mode == SyncMode.UPLOAD) {
                if (dialog != null) {
                    dialog.showMessage(AppConfig.getMenuModel().lookup("Archivingoriginalmp3"));
                }
                if (archive.exists()) { // ak existuje originalny subor -> nic nerob
                    Log.logger.log(Level.WARNING, "FileOrig is exists! orig = " + archive.getAbsolutePath());
                } else { // inak vytvor backup
                    totalSpace += dest.length();
                    Log.logger.log(Level.WARNING, "zaloha from: " + dest.getAbsolutePath());
                    Log.logger.log(Level.WARNING, "zaloha to: " + archive.getAbsolutePath());
                    in = new FileInputStream(dest);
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
                        } while (!this.cancelled && nb >= buffer.length);
                        in.close();
                        out.close();
                        if (cancelled) {
                            archive.delete();
                        } else {
                            this.program.setOutdoorEnabled(true);
                            this.program.refresh();
                        }
                    } catch (IOException e) {//problem s precitanim zo suboru
                        e.printStackTrace();
                    }
                }
            }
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
                        if (cancelled) {
                            Log.logger.log(Level.INFO, "soft stop");
                            break;
                        }
                        Log.logger.log(Level.INFO, "nb = " + nb);
                    } while (nb >= buffer.length);
                    Log.logger.log(Level.INFO, "3");
                    in.close();
                    Log.logger.log(Level.INFO, "4");
                    out.close();
                    Log.logger.log(Level.INFO, "update finnished");
                    if (dialog != null) {
                        dialog.showMessage(AppConfig.getMenuModel().lookup("Victory v2 updated succesfully"));
                        dialog.getCancelButton().setText("OK");
                    }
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
                                    nbTotal -= (nb * ((double) nbTotal / archive.getTotalSpace()));
                                    if (dialog != null) {
                                        dialog.setProgress((int) (100 * nbTotal / totalSpace));
                                    }
                                } while (!cancelled && nb >= buffer.length);
                                in.close();
                                out.close();
                                if (cancelled) {
                                    archive.delete();
                                }
                            } catch (IOException e) {//problem s precitanim zo suboru
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {//problem s precitanim zo suboru
                    e.printStackTrace();
                }

            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        Log.logger.log(Level.INFO, "end");
        if (cancelled) {
            dialog.hideDialog();

        } else {
            done = true;
        }

    }

    public static void main(String[] args) {
    }

    public final void cancel() {
        Log.logger.log(Level.INFO, "cancel isDone = " + done);
        if (this.done) {
            dialog.hideDialog();
        } else {
            this.cancelled = true;
        }
    }


    public final void requestStop() {
        if (!done) {
            this.cancelled = true;
        }
        dialog.hideDialog();
    }

    public final boolean isDone() {
        return done;
    }
}
