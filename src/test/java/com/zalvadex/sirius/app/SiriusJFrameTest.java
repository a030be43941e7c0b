package com.zalvadex.sirius.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Window test: needs a display (Xvfb). The frame writes pokus.txt in the working directory. */
public class SiriusJFrameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SiriusJFrame frame;
    private File pokus = new File("pokus.txt");
    private boolean pokusExisted;

    @Before
    public void setUp() {
        pokusExisted = pokus.exists();
        frame = new SiriusJFrame();
    }

    @After
    public void tearDown() {
        if (frame.output != null) frame.output.close();
        frame.dispose();
        if (!pokusExisted) pokus.delete();
    }

    private File write(String text) throws IOException {
        File f = folder.newFile("prog.inc");
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("US-ASCII"));
        out.close();
        return f;
    }

    private void load(File f) {
        // What the Load button does after the file dialog.
        frame.pathField.setText(f.getPath());
        frame.programModel = new ProgramFileModel(f.getPath());
    }

    @Test
    public void editedEntryIsSavedWithCrlf() throws IOException {
        File f = write("A1:\n; Relax\n DB 0, 65, 24\nB2:\n DB 0, 90, 12\n");
        load(f);
        frame.currentEntry = (ProgramEntry) frame.programModel.entries.get(1);
        frame.textPane.setText(" DB 0, 40, 36\n DB 1, 12, 60\n");

        new SaveButtonListener(frame).actionPerformed(null);

        assertEquals("A1:\r\n; Relax\r\n DB 0, 65, 24\r\nB2:\r\n DB 0, 40, 36\r\n DB 1, 12, 60\r\n",
                new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
        assertEquals(" DB 0, 40, 36\n DB 1, 12, 60\n", frame.currentEntry.text);
    }

    @Test
    public void loadingAndSavingGivesBackTheSameEntries() throws IOException {
        String text = "ALFA1:\r\n; Relax\r\n; 20 min\r\n DB 0, 90, 24\r\n DB 1, 12, 60\r\n"
                + "BETA1:\r\n; Focus\r\n; 30 min\r\n DB 0, 65, 24\r\n";
        File f = write(text);
        load(f);

        new SaveButtonListener(frame).actionPerformed(null);

        assertEquals(text, new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
        ProgramFileModel again = new ProgramFileModel(f.getPath());
        assertEquals(frame.programModel.getSize(), again.getSize());
        for (int i = 0; i < again.getSize(); i++) {
            ProgramEntry a = (ProgramEntry) frame.programModel.entries.get(i);
            ProgramEntry b = (ProgramEntry) again.entries.get(i);
            assertEquals(a.code, b.code);
            assertEquals(a.title, b.title);
            assertEquals(a.info, b.info);
            assertEquals(a.lines, b.lines);
        }
    }
}
