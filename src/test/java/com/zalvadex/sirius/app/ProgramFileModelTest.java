/*
 * Checks how ProgramFileModel parses a program file into entries. A line ending in ':' (without
 * ';') starts an entry named by that line minus its last character. The lines that follow go into
 * the entry, the second and third of them also giving title and info. Each test writes its own
 * prog.inc into a temporary folder and loads it by path.
 */
package com.zalvadex.sirius.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramFileModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile throws if the file already exists, so each test calls this once; the
     * text is written as US-ASCII bytes.
     */
    private File write(String text) throws IOException {
        File f = folder.newFile("prog.inc");
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("US-ASCII"));
        out.close();
        return f;
    }

    @Test
    public void loadListsEntryCodesWithTitleAndInfo() throws IOException {
        // CRLF line endings: the parsed lines below carry no '\r', so both line-ending styles are
        // accepted.
        File f = write("ALFA1:\r\n; Relax\r\n; 20 min\r\n DB 0, 90, 24\r\n"
                + "BETA1:\r\n; Focus\r\n; 30 min\r\n DB 0, 65, 24\r\n DB 1, 12, 60\r\n");
        ProgramFileModel model = new ProgramFileModel(f.getPath());

        assertEquals(2, model.getSize());
        assertEquals("ALFA1", model.getElementAt(0));
        assertEquals("BETA1", model.getElementAt(1));
        // The model lists entry codes, and the parsed ProgramEntry objects sit in its entries
        // list, in file order.
        ProgramEntry beta = (ProgramEntry) model.entries.get(1);
        // Lines 2 and 3 after each label give title and info, without their first character.
        assertEquals(" Focus", beta.title);
        assertEquals(" 30 min", beta.info);
        // The label line itself is not among the entry's lines.
        assertEquals(Arrays.asList("; Focus", "; 30 min", " DB 0, 65, 24", " DB 1, 12, 60"), beta.lines);
        // The editor shows the entry's lines, one per row.
        assertEquals("; Focus\n; 30 min\n DB 0, 65, 24\n DB 1, 12, 60\n", beta.text);
    }

    @Test
    public void malformedLinesGoWhereTheParserPutsThem() throws IOException {
        File f = write("garbage before any label\n"
                + "A1:\n"
                + "X: ; a label with a comment is an ordinary line\n"
                + " DB 0,\n"
                + "TIME 10:00\n"
                + " DB 0, 65, 24\n");
        ProgramFileModel model = new ProgramFileModel(f.getPath());

        // The line before the first label is dropped; a ':' line with ';' stays in the entry;
        // a ':' line without ';' starts an entry, its code losing the last character.
        assertEquals(2, model.getSize());
        // "X: ..." contains ';', so it stays a line of entry A1, together with the incomplete " DB
        // 0,".
        assertEquals(Arrays.asList("X: ; a label with a comment is an ordinary line", " DB 0,"),
                ((ProgramEntry) model.entries.get(0)).lines);
        // "TIME 10:00" ends in ':' and has no ';', so it starts the second entry; dropping its
        // last character gives "TIME 10:0".
        assertEquals("TIME 10:0", model.getElementAt(1));
        assertEquals(Arrays.asList(" DB 0, 65, 24"), ((ProgramEntry) model.entries.get(1)).lines);
    }

    @Test
    public void missingFileGivesNoEntries() {
        // A path with no file behind it gives an empty model instead of an exception.
        ProgramFileModel model = new ProgramFileModel(new File(folder.getRoot(), "none.inc").getPath());
        assertEquals(0, model.getSize());
    }
}
