/*
 * Exercises saving, opening, backups, New, About, the settings file and printing, driving the
 * program through App and answering its choosers and question boxes from App's queue. Files are
 * written in the working folder, and fresh clears a name and its zzz backup first so nothing left
 * from another run is read back. Before any test runs, printing is sent to a PostScript stream
 * whose bytes gather in Printed, which the print test resets and reads. The settings test writes
 * and then deletes TMKR.cnfg and changes entry 12 of the static mmSheet.forms table.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import org.junit.BeforeClass;
import org.junit.Test;

// jobs 25-30: open, recent, save, save as, backup, new, comments, about, the settings file, print

public class FilesTest {

    /**
     * Deletes the file and its zzz backup and returns the file; delete on a missing file only
     * returns false, so a first run works too.
     */
    static File fresh(String name) {
        File f = new File(name);
        f.delete();
        new File("zzz" + name).delete();
        return f;
    }

    /**
     * Builds a sheet touching every saved part, including non-ASCII text, a strip, a format,
     * lines, a graph, print settings, a kept find pair and long comments, saves it with Save As,
     * and checks that a second window opens it back intact.
     */
    @Test
    public void saveAsAndOpenGiveBackTheWholeTable() throws Exception {
        File f = fresh("whole.tmkr");
        mmJFrame mmF = App.start(null);
        App.enter(mmF, 0, 0, "café £ €");
        App.enter(mmF, 1, 0, "4");
        App.act(mmF, "#Strips");
        // The step's symbols go into the strip at 2,0; !Apply and a click on the symbol half of
        // 3,0 give that cell the strip, which the reopened sheet reads back through GetCalScope(0,
        // 3, 0).
        TrailsTest.step(mmF, 2, 0, "!A2*2= ¼");
        App.act(mmF, "!Apply");
        App.click(mmF, 3, 0, true);
        App.act(mmF, "#Revise");
        App.run(mmF, () -> { mmF.mmSp.NameField.setText("doublé €"); mmF.mmSp.CommentArea.setText("note"); });
        App.send(mmF, mmF.mmSp, "Put");
        App.act(mmF, "#Data");
        // These parts are set through the sheet's own calls; the reopened cell 1,0 must show
        // "4.00" with a horizontal line value of 12, and graph 4 must keep its name and symbol.
        App.run(mmF, () -> {
            mmF.mmS.SetCellFormatNumber(1, 0, 3);
            mmF.LineStyle = 2;
            mmF.mmS.SetLines(1, 0, true, true);
            mmF.mmS.SetGraphName(4, "pie");
            mmF.mmS.SetGraphType(4, 1);
            mmF.mmS.SetGrSyms(4, 1, 0, 0, "V");
            mmF.PrintDesc = new PrintDescription();
            mmF.PrintDesc.print_rows = 2;
            // The height has a fraction, and the reopened value is compared with tolerance 0, so
            // it must come back exactly.
            mmF.PrintDesc.height = 500.5;
        });
        App.act(mmF, "Find / Replace");
        App.run(mmF, () -> { mmF.mmFd.FindTF.setText("é"); mmF.mmFd.ReplaceTF.setText("e"); });
        App.send(mmF, mmF.mmFd, "Keep");
        // file comments longer than 5000 characters
        String comments = "comments «» €" + "x".repeat(6000);
        // The Runnable runs inside the Comments dialog with App.Dialog set to it and types the
        // text into its text area: 13 characters plus 6000 gives 6013.
        App.Answers.add((Runnable) () -> App.find(App.Dialog, javax.swing.JTextArea.class).setText(comments));
        App.act(mmF, "Comments");
        assertEquals(comments, mmF.Comments);
        // Save As appends .tmkr, and with no recent files the chooser opens in the working folder
        App.Answers.add("whole");
        App.act(mmF, "Save As");
        assertTrue(f.exists());
        assertEquals("whole.tmkr", mmF.FileName);

        // A second start disposes the first window and gives a fresh one; the queued File answers
        // Open's chooser.
        mmJFrame m2 = App.start(null);
        App.Answers.add(f);
        App.act(m2, "Open");
        assertEquals("café £ €", m2.mmS.GetCellString(0, 0));
        assertEquals("4.00", App.text(m2, 1, 0));
        cal_strip cs = m2.mmS.cal_strips[0];
        assertEquals("doublé €", cs.name);
        assertEquals("note", cs.comments);
        assertEquals("!A2*2= ¼", cs.first_elem.ops);
        assertEquals(1, m2.mmS.GetCalScope(0, 3, 0));
        assertEquals(12, m2.mmS.cells[1][0].hz_line);
        assertEquals("pie", m2.mmS.GetGraphName(4));
        assertEquals(1, m2.mmS.GetFirstOne(4, 5).row);
        assertEquals("é", m2.find_specs[0].find_str);
        assertEquals(comments, m2.Comments);
        assertEquals(2, m2.PrintDesc.print_rows);
        assertEquals(500.5, m2.PrintDesc.height, 0);
        // File > Recent lists it and opens it
        assertEquals("whole.tmkr", m2.RecentNames[0]);
        App.act(m2, "New");
        App.act(m2, "AFILE0");
        assertEquals("café £ €", m2.mmS.GetCellString(0, 0));
    }

    /**
     * Checks that Save As asks before replacing, that No returns to the chooser and closing the
     * box writes nothing, that Save keeps one zzz backup, and that a zzz name is refused while
     * backups are on.
     */
    @Test
    public void saveAsAsksBeforeReplacingAndSaveKeepsOneBackup() throws Exception {
        File f = fresh("kept.tmkr");
        mmJFrame mmF = App.start(null);
        App.enter(mmF, 0, 0, "first");
        App.Answers.add(f);
        App.act(mmF, "Save As");
        App.enter(mmF, 0, 0, "second");
        // No to replacing goes back to the chooser, which is then cancelled
        App.Answers.add(f);
        App.Answers.add(1);
        App.act(mmF, "Save As");
        assertEquals("Replace existing file?", App.Messages.get(0));
        // closing the Replace box is a cancel: nothing is written
        App.Answers.add(f);
        App.act(mmF, "Save As");
        assertEquals("Replace existing file?", App.Messages.get(1));
        assertFalse(mmF.WasSaved);
        // Save writes over kept.tmkr and keeps the earlier version, holding "first", as
        // zzzkept.tmkr, which opening it shows.
        App.act(mmF, "Save");
        File zzz = new File("zzzkept.tmkr");
        assertTrue(mmF.Backup);
        assertTrue(zzz.exists());
        mmJFrame m2 = App.start(zzz.getPath());
        assertEquals("first", m2.mmS.GetCellString(0, 0));
        // a zzz name is refused while backups are kept, and the sheet still counts as unsaved
        App.enter(m2, 1, 0, "more");
        App.act(m2, "Save");
        assertTrue(App.Messages.get(0).startsWith("File name includes backup zzz"));
        assertFalse(m2.WasSaved);
        m2 = App.start(f.getPath());
        assertEquals("second", m2.mmS.GetCellString(0, 0));
        // with the option off the old file is simply replaced
        App.act(m2, "Keep one backup file (zzz + Name)");
        zzz.delete();
        App.act(m2, "Save");
        assertFalse(zzz.exists());
    }

    /**
     * Answer 2 to "Save current file first?" leaves the sheet as it was; answer 1 clears the cells
     * and the file name.
     */
    @Test
    public void newAsksToSaveThenClears() throws Exception {
        mmJFrame mmF = App.start(null);
        App.enter(mmF, 0, 0, "x");
        App.Answers.add(2);
        App.act(mmF, "New");
        assertEquals("Save current file first?", App.Messages.get(0));
        assertEquals("x", mmF.mmS.GetCellString(0, 0));
        App.Answers.add(1);
        App.act(mmF, "New");
        assertNull(mmF.mmS.GetCellString(0, 0));
        assertNull(mmF.FileName);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        mmJFrame mmF = App.start(null);
        App.act(mmF, "About");
        assertTrue(App.Messages.get(0).contains("Version 5.21"));
    }

    /**
     * Changes several saved settings, calls SaveConfigFile as closing the window would, and starts
     * again to see them read back; finally deletes the settings file so later starts do not read
     * it.
     */
    @Test
    public void settingsFileWrittenOnExitAndReadAtStart() throws Exception {
        File cnfg = new File("TMKR.cnfg");
        File f = fresh("recent.tmkr");
        try {
            mmJFrame mmF = App.start(null);
            App.Answers.add(f);
            App.act(mmF, "Save As");
            App.act(mmF, "Abbreviate Toolbar");
            App.act(mmF, "Keep one backup file (zzz + Name)");
            App.run(mmF, () -> {
                mmF.setBounds(20, 30, 900, 600);
                // Entry 12 of the static format table is set here and nulled after saving, so
                // decimals 4 after the restart can only come from the settings file.
                mmSheet.forms[12] = new form();
                mmSheet.forms[12].type = 1;
                mmSheet.forms[12].decimals = 4;
            });
            // what closing the window does before the program exits
            App.run(mmF, () -> mmF.SaveConfigFile());
            assertTrue(cnfg.exists());
            mmSheet.forms[12] = null;
            mmJFrame m2 = App.start(null);
            assertTrue(m2.Abbreviate);
            assertFalse(m2.Backup);
            assertEquals(4, mmSheet.forms[12].decimals);
            assertEquals("recent.tmkr", m2.RecentNames[0]);
            assertEquals(900, m2.getWidth());
            assertEquals(600, m2.getHeight());
        }
        finally {
            cnfg.delete();
        }
    }

    // no printer is needed, and none is used: the PostScript stream's lookup is put ahead of the
    // machine's own, so the stream is the default service whatever printers the machine has
    static ByteArrayOutputStream Printed = new ByteArrayOutputStream();
    /**
     * The first factory that turns a pageable document into PostScript gives a stream service
     * writing into Printed; the [0] index fails if the runtime offers none.
     */
    static StreamPrintService Stream = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
        DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(Printed);

    /**
     * Reaches the private list of lookup services by reflection and inserts at index 0 a lookup
     * that answers with the stream as default, for any flavor it supports, and with no
     * multi-document services.
     */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void printToStream() throws Exception {
        Method all = PrintServiceLookup.class.getDeclaredMethod("getAllLookupServices");
        all.setAccessible(true);
        ((List<PrintServiceLookup>) all.invoke(null)).add(0, new PrintServiceLookup() {
            public PrintService getDefaultPrintService() { return Stream; }
            public PrintService[] getPrintServices() { return new PrintService[] {Stream}; }
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                return flavor == null || Stream.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
            }
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                return new MultiDocPrintService[0];
            }
        });
    }

    /**
     * Prints twelve rows through the program's print dialogs, checking the page count, the job
     * kept across Page, Setup and Recalc, the copies set, and the PostScript written to the
     * stream.
     */
    @Test
    public void printSettingsPageFormatSetupAndPages() throws Exception {
        mmJFrame mmF = App.start(null);
        for (int r = 0; r < 12; r++) App.enter(mmF, r, 0, "row " + r);
        // Printed is reset so the bytes checked at the end come from this print alone.
        Printed.reset();
        // Arrays let the lambdas store what they read, since captured locals must be effectively
        // final.
        String[] count = new String[2];
        Object[] jobs = new Object[2];
        // Dialogs take the queued answers in the order they open, including ones opened from
        // inside a Runnable: the first reads the label and job, "OK" closes the next box, the
        // spinner answer sets two copies, and the last reads the label and job again.
        App.Answers.add((Runnable) () -> {
            count[0] = App.find(App.Dialog, JLabel.class).getText();
            jobs[0] = mmF.mmPr.JOB;
            App.press(App.Dialog, "Page");
            App.press(App.Dialog, "Setup");
            App.press(App.Dialog, "Recalc");
        });
        App.Answers.add("OK");
        App.Answers.add((Runnable) () -> {
            App.find(App.Dialog, JSpinner.class).setValue(2);
            App.press(App.Dialog, "Print");
        });
        App.Answers.add((Runnable) () -> {
            count[1] = App.find(App.Dialog, JLabel.class).getText();
            jobs[1] = mmF.mmPr.JOB;
            App.press(App.Dialog, "Print");
        });
        App.act(mmF, "Print");
        // Twelve short rows fit on one page each way, and the count and job read the second time
        // match the first.
        assertEquals(" Printout would be 1 Page(s) Long and 1 Page(s) Wide.", count[0]);
        assertEquals(count[0], count[1]);
        assertTrue(mmF.PrintDesc.height > 0);
        assertSame(jobs[0], jobs[1]);
        // The copies from the spinner reach the job, and the stream starts with a PostScript
        // header and holds a first page marker.
        assertEquals(2, mmF.mmPr.JOB.getCopies());
        String ps = Printed.toString("ISO-8859-1");
        assertTrue(ps.startsWith("%!PS"));
        assertTrue(ps.contains("%%Page: 1"));
    }
}
