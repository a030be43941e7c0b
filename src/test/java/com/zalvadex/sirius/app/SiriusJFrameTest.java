/*
 * Exercises the frame's program-file workflow: each test writes a program file into a temporary
 * folder, loads it the way the Load button does, then drives the list click, the save listener or
 * the page export. It then checks the chart segments, the text pane, the saved bytes and the files
 * written to the working directory. setUp notes whether pokus.txt already existed and builds a
 * fresh frame. tearDown closes the frame's output, disposes every open window and deletes the
 * known output files, so one test's files do not reach the next.
 */
package com.zalvadex.sirius.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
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

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test starts
     * with it empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SiriusJFrame frame;
    private File pokus = new File("pokus.txt");
    /**
     * tearDown deletes pokus.txt only when it was absent before the test, so a copy that was
     * already there is left in place.
     */
    private boolean pokusExisted;

    @Before
    public void setUp() {
        pokusExisted = pokus.exists();
        frame = new SiriusJFrame();
    }

    @After
    public void tearDown() {
        // The null check covers tests that never set output.
        if (frame.output != null) frame.output.close();
        // drawChart opens an editor window per drawing and writes a PNG per page to the working
        // directory.
        for (Window w : Window.getWindows()) w.dispose();
        // Deletion returns false without throwing when a file is missing, so names a test did not
        // produce are harmless.
        if (!pokusExisted) pokus.delete();
        for (String name : new String[] {"En1.png", "En2.png", "En3.png", "En4.png", "q1.php",
                "SIRTEST1.php", "SIRTEST2.php", "SIRTEST3.php", "SIRTEST4.php"}) {
            new File(name).delete();
        }
    }

    private static String read(File f) throws IOException {
        // Reads raw bytes as US-ASCII, so the CRLF checks compare exactly what was written.
        return new String(Files.readAllBytes(f.toPath()), "US-ASCII");
    }

    private File write(String text) throws IOException {
        // The name is fixed and newFile throws if the file already exists, so write can be called
        // only once per test.
        File f = folder.newFile("prog.inc");
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("US-ASCII"));
        out.close();
        return f;
    }

    private void load(File f) {
        // What the Load button does after the file dialog.
        frame.pathField.setText(f.getPath());
        // This only replaces the frame's model; tests that click the list also set it as the
        // list's model.
        frame.programModel = new ProgramFileModel(f.getPath());
    }

    @Test
    public void clickedEntryShowsItsTextAndChart() throws IOException {
        load(write("SIRTEST1:\n; Title\n; Info\n"
                + " DB 0, 65, 24\n"    // flat 10 Hz, x 0..24
                + " DB 1, 12, 60\n"    // ramp down (300 - 1) / 12 = 24 steps, x 24..84
                + " DB 19, 0, 0\n"     // block start
                + " DB 0, 30, 12\n"    // flat, x 84..96
                + " DB 20, 3, 0\n"     // block 3 times in all: copies at 96..108, 108..120
                + " DB 2, 10, 12\n")); // ramp up (60 - 1) / 10 = 5 steps, x 120..132
        frame.chart = new ChartComponent();
        frame.programList.setModel(frame.programModel);
        frame.programList.setSelectedIndex(0);

        // The click is simulated with a null event, so the result depends on the index selected
        // above, not on any mouse position.
        new ListClickAdapter(frame).mouseClicked(null);

        ProgramEntry entry = (ProgramEntry) frame.programModel.entries.get(0);
        assertEquals(entry.text, frame.textPane.getText());
        ChartComponent c = frame.chart;
        assertEquals(6, c.count);
        // The ramp down starts at 65 and takes 24 steps, ending at 41.
        assertEquals(41, c.endY[1]);
        // Segments run flat 0..24, ramp 24..84, flat 84..96, then copies at 96..108 and 108..120,
        // so index 4 is the second copy.
        assertEquals(108, c.startX[4]);
        // Each copy of the block repeats the flat value of 30.
        assertEquals(30, c.endY[4]);
        assertEquals(120, c.startX[5]);
        // The ramp up starts from the last flat value of 30 and takes 5 steps, ending at 35.
        assertEquals(35, c.endY[5]);
        // The first segment: 10 Hz as tenths in two bytes, then a wait of 24 * 5 s.
        assertTrue(read(pokus).startsWith("\n/* " + entry.text + " */\n PRG_SETFR,\n 0,\n 100,\n PRG_WAIT8,\n 120,\n"));
        assertTrue(new File("En1.png").length() > 0);
    }

    @Test
    public void anEntryThatStartsWithARampIsDrawnFromZero() throws IOException {
        load(write("SIRTEST1:\n; Title\n; Info\n DB 2, 12, 60\n DB 0, 65, 24\n"));
        frame.chart = new ChartComponent();
        frame.programList.setModel(frame.programModel);
        frame.programList.setSelectedIndex(0);

        new ListClickAdapter(frame).mouseClicked(null);

        // ramp up (300 - 1) / 12 = 24 steps from 0, then flat at 65
        assertEquals(2, frame.chart.count);
        // With no earlier value the ramp starts at 0, so 24 steps end at 24.
        assertEquals(24, frame.chart.endY[0]);
        assertEquals(65, frame.chart.endY[1]);
    }

    /** Loads entries SIRTEST1..count, each with its title, info and one point, ready to draw. */
    private void loadEntries(int count) throws IOException {
        String text = "";
        for (int i = 1; i <= count; i++) {
            // Entry i lasts 12 * i, so every entry's length differs.
            text += "SIRTEST" + i + ":\n; Title " + i + "\n; Info\n DB 0, 65, " + (12 * i) + "\n";
        }
        load(write(text));
        frame.chart = new ChartComponent();
    }

    @Test
    public void autoExportDrawsEveryPage() throws IOException {
        loadEntries(4);

        frame.exportPages();

        // One page per entry, one thumbnail table for the row of four, one PNG per drawing.
        assertTrue(read(new File("SIRTEST3.php")).startsWith("<h2> Title 3</h2>"));
        String table = read(new File("q1.php"));
        for (int i = 1; i <= 4; i++) {
            assertTrue(table.contains("program=SIRTEST" + i + ".php"));
            assertTrue(new File("En" + i + ".png").length() > 0);
        }
        // Splitting yields one more piece than there are matches, so four PRG_SETFR occurrences
        // give five pieces.
        assertEquals(4, read(pokus).split("PRG_SETFR").length - 1);
    }

    @Test
    public void editedEntryIsSavedWithCrlf() throws IOException {
        File f = write("A1:\n; Relax\n DB 0, 65, 24\nB2:\n DB 0, 90, 12\n");
        load(f);
        // Index 1 is B2, so only B2's body is replaced when saving.
        frame.currentEntry = (ProgramEntry) frame.programModel.entries.get(1);
        frame.textPane.setText(" DB 0, 40, 36\n DB 1, 12, 60\n");

        new SaveButtonListener(frame).actionPerformed(null);

        // A1 is written unchanged and B2 keeps its header, while every LF, including those in the
        // pane's text, is written as CRLF.
        assertEquals("A1:\r\n; Relax\r\n DB 0, 65, 24\r\nB2:\r\n DB 0, 40, 36\r\n DB 1, 12, 60\r\n",
                read(f));
        assertEquals(" DB 0, 40, 36\n DB 1, 12, 60\n", frame.currentEntry.text);
    }

    @Test
    public void loadingAndSavingGivesBackTheSameEntries() throws IOException {
        String text = "ALFA1:\r\n; Relax\r\n; 20 min\r\n DB 0, 90, 24\r\n DB 1, 12, 60\r\n"
                + "BETA1:\r\n; Focus\r\n; 30 min\r\n DB 0, 65, 24\r\n";
        File f = write(text);
        load(f);

        new SaveButtonListener(frame).actionPerformed(null);

        // The input already uses CRLF, so a save with no edits must give back the same bytes.
        assertEquals(text, read(f));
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

    @Test
    public void autoExportWritesTheLastShortRowOfThumbnails() throws IOException {
        loadEntries(5);
        try {
            frame.exportPages();

            // four in q1.php, the fifth in a row of its own in q2.php
            String table = read(new File("q2.php"));
            assertTrue(table.contains("program=SIRTEST5.php"));
            assertTrue(table.endsWith("</tr></table>"));
        } finally {
            // These names are not in tearDown's list, so they are deleted here even when an
            // assertion fails.
            for (String name : new String[] {"En5.png", "q2.php", "SIRTEST5.php"}) {
                new File(name).delete();
            }
        }
    }
}
