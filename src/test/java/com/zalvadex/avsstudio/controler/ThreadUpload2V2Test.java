/*
 * Checks that ThreadUpload2V2 in UPLOAD mode copies the generated program02.mp3 onto a player
 * folder, keeping the player's earlier copy under the original path, and in RESTORE mode copies
 * that kept copy back. Each test gets a fresh copy of the victory folder in a temporary folder,
 * the player's starting bytes, no earlier backup and channel 2 marked as not uploaded. It then
 * runs the thread, waits for it, and compares the bytes on the player and in the backup and the
 * channel's outdoor flag; tearDown removes the generated and backup files.
 */
package com.zalvadex.avsstudio.controler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.model.SyncMode;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** V2 upload and restore onto a player folder (the stand-in app/victory), in a copy of app/. */
public class ThreadUpload2V2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File player;
    private File generated;
    private File backup;
    private ChannelEntry channel;
    private byte[] original;

    @Before
    public void setUp() throws Exception {
        // Copying into a new temporary folder for every test leaves the victory folder itself
        // unchanged, so each test starts from the same player file.
        player = tmp.newFolder("victory");
        for (String name : new File("victory").list()) {
            Files.copy(new File("victory", name).toPath(), new File(player, name).toPath());
        }
        // Read before any run, so every later comparison is against the player's file as it was
        // first found.
        original = Files.readAllBytes(new File(player, "program02.mp3").toPath());
        generated = new File(AppConfig.getGeneratedPath() + "program02.mp3");
        backup = new File(AppConfig.getOriginalPath() + "program02.mp3");
        // An earlier test's backup would otherwise count as an existing backup, and a second
        // upload must keep its first one.
        backup.delete();
        // Without the folder, the Files.write calls in the tests would fail before the thread ever
        // runs.
        generated.getParentFile().mkdirs();
        channel = new ChannelManager("channels.xml").getOrCreate(2);
        // a channel never uploaded before
        channel.setOutdoorEnabled(false);
    }

    @After
    public void tearDown() {
        generated.delete();
        backup.delete();
    }

    /**
     * join(10000) caps the wait at ten seconds, so a copy that hangs cannot stall the whole test
     * run.
     */
    private boolean run(SyncMode mode) throws InterruptedException {
        ThreadUpload2V2 t = new ThreadUpload2V2(channel, AppConfig.withSeparator(player.getPath()), null, mode);
        t.start();
        t.join(10000);
        return t.isDone();
    }

    private byte[] onPlayer() throws Exception {
        return Files.readAllBytes(new File(player, "program02.mp3").toPath());
    }

    @Test
    public void uploadThenRestoreGivesBackTheOriginal() throws Exception {
        // 200000 bytes is large enough that the copy reports progress; the leading 0xff makes the
        // contents differ from a file of all zeros.
        byte[] mp3 = new byte[200000];
        mp3[0] = (byte) 0xff;
        Files.write(generated.toPath(), mp3);

        assertTrue(run(SyncMode.UPLOAD));
        assertArrayEquals(mp3, onPlayer());
        assertArrayEquals(original, Files.readAllBytes(backup.toPath()));
        // Only a successful upload turns the flag on; it is what offers Restore for this channel.
        assertTrue(channel.isOutdoorEnabled());

        assertTrue(run(SyncMode.RESTORE));
        assertArrayEquals(original, onPlayer());
    }

    @Test
    public void secondUploadKeepsTheFirstBackup() throws Exception {
        Files.write(generated.toPath(), new byte[] {1, 2, 3});
        assertTrue(run(SyncMode.UPLOAD));
        Files.write(generated.toPath(), new byte[] {4, 5});
        // The second upload overwrites the player file but must not replace the backup with the
        // first upload's bytes {1, 2, 3}.
        assertTrue(run(SyncMode.UPLOAD));

        assertArrayEquals(new byte[] {4, 5}, onPlayer());
        assertArrayEquals(original, Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void nothingIsCopiedWithoutGeneratedFileOrBackup() throws Exception {
        generated.delete();
        // With neither a generated file nor a backup, both modes report failure and must leave the
        // player file and backup untouched.
        assertFalse(run(SyncMode.UPLOAD));
        assertFalse(run(SyncMode.RESTORE));
        assertArrayEquals(original, onPlayer());
        assertFalse(backup.exists());
    }

    @Test
    public void uploadCancelledDuringTheCopyLeavesNoRestoreBehind() throws Exception {
        Files.write(generated.toPath(), new byte[200000]);
        final ThreadUpload2V2 t = new ThreadUpload2V2(channel, AppConfig.withSeparator(player.getPath()),
                new DialogProgress(null, true), SyncMode.UPLOAD);
        // setPercent cancels at the first progress report, that is, while the copy is still
        // running.
        t.setProgressView(new IProgressView() {
            public void setLbl(String lbl) { }
            public void close() { }
            public void setPercent(int val) { t.cancel(); }   // the user cancels during the copy
            public void setBtn(String string) { }
            public void setiProgressControl(IProgressControl progressControl) { }
        });
        t.start();
        t.join(10000);

        // After the cancel, the player must hold its original bytes again.
        assertArrayEquals(original, onPlayer());
        assertFalse(backup.exists());
        // the backup was used and removed, so Restore must not be offered
        assertFalse(channel.isOutdoorEnabled());
    }

    @Test
    public void theUploadsWindowClosesOnlyWhenTheUploadIsDone() throws Exception {
        Files.write(generated.toPath(), new byte[] {1, 2, 3});
        // as AVS Studio's V2 upload builds it: the upload may not be cancelled
        final DialogProgress dialog = new DialogProgress(null, false);
        ThreadUpload2V2 t = new ThreadUpload2V2(channel, AppConfig.withSeparator(player.getPath()), dialog, SyncMode.UPLOAD);
        // Linking the thread lets the dialog check whether the upload is done before it agrees to
        // close.
        dialog.setUploadThread(t);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
        // A close request sent before the thread has even started is ignored, so the dialog is
        // still showing.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertTrue(dialog.isShowing());

        t.start();
        t.join(10000);
        // The same close request, once the upload has finished, hides the dialog.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertFalse(dialog.isShowing());
        dialog.dispose();
    }
}
