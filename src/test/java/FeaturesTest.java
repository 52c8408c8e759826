/*
 * Drives the running program through its format, line, graph, chart, find and replace, clipboard
 * and file export, and fix-up cursor features. Each test starts a fresh sheet through App, then
 * sends commands, list picks, clicks and area drags as the program's own listeners would get them.
 * Every step goes through App.run or App.send, which run it on the Swing thread and then repaint,
 * so a screen has built its controls before the next step reads them. The tests share App's answer
 * queue and message list, the system clipboard and the static format table mmSheet.forms.
 * Assertions read the sheet's cells and the screens' fields right after each action.
 */
import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import org.junit.Test;

// jobs 19-24: formats, lines, graphs, charts, find / replace, export / import, fix-up cursors

public class FeaturesTest {

    /**
     * Reads the system clipboard as a string, since the export commands are checked by what they
     * leave there; getData throws if the clipboard holds no text.
     */
    static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /**
     * Puts text on the system clipboard before an import command; the null owner means nothing is
     * told when another program replaces it.
     */
    static void setClipboard(String s) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
    }

    /**
     * Defines format 10 on the Formats screen and moves it up and back, then applies formats three
     * ways: as a cursor, over a selected area and by a toolbar button; the Eraser at the end
     * clears only rows 0 and 1.
     */
    @Test
    public void defineFormatsAndApplyThem() throws Exception {
        // Four numbers down column A give each way of applying a format its own cell: row 0 for
        // the cursor, rows 1 and 2 for the area, row 3 for the toolbar button.
        mmJFrame mmF = App.sheet("1234.5", "-2", "3", "4");
        App.act(mmF, "#Formats");
        // More after the six formats of a new sheet makes one full pass and shows all six again
        App.act(mmF, "#More");
        // Counts the toolbar buttons whose command starts with "(", the format buttons, as the
        // command "(10" further down shows.
        int shown = 0;
        for (java.awt.Component b : mmF.CurrentTBar.getComponents())
            if (((AbstractButton) b).getActionCommand().startsWith("(")) shown++;
        assertEquals(6, shown);
        mmFormat fm = mmF.mmFm;
        // Slot 10 is chosen before the other lists are set, and Put then writes the lists'
        // settings to that slot, which forms[10] shows.
        App.pick(mmF, fm.FormatsLB, 10);
        // The asserts after Put show that index 1 of SeparatorLB turns comma on and index 1 of
        // CurrencyLB gives '$'.
        App.run(mmF, () -> {
            fm.TypeLB.setSelectedIndex(1);
            fm.JustifyLB.setSelectedIndex(2);
            fm.DecimalsLB.setSelectedIndex(2);
            fm.SeparatorLB.setSelectedIndex(1);
            fm.CurrencyLB.setSelectedIndex(1);
        });
        App.send(mmF, fm, "Put");
        // The entry is kept as a reference so Up and Down can be checked by identity: Up moves the
        // same object to slot 9 and Down back to 10.
        form f = mmSheet.forms[10];
        assertEquals(1, f.type);
        assertEquals(2, f.justify);
        assertEquals(2, f.decimals);
        assertTrue(f.comma);
        assertEquals('$', f.money);
        App.send(mmF, fm, "Up");
        assertSame(f, mmSheet.forms[9]);
        App.send(mmF, fm, "Down");
        assertSame(f, mmSheet.forms[10]);
        // Make Cursor: the lists' format as a cursor clicked on a cell
        App.send(mmF, fm, "Cursor");
        assertEquals("FApply", mmF.CursorS);
        // The click lands on the symbol half of cell 0,0, as every format action here does; 1234.5
        // with two decimals, a separator and '$' shows as $1,234.50.
        App.click(mmF, 0, 0, true);
        assertEquals("$1,234.50", App.text(mmF, 0, 0));
        // Fill Pre-selected Area with an invisible whole-number format
        App.run(mmF, () -> { fm.DecimalsLB.setSelectedIndex(0); fm.InvisibleBox.setSelected(true); });
        App.area(mmF, 1, 0, 2, 0, true);
        App.send(mmF, fm, "Area");
        assertEquals("$-2", App.text(mmF, 1, 0));
        assertEquals(1, mmF.mmS.cells[2][0].fm_invisible);
        // a toolbar format button on a selected area, and More for the next batch
        App.area(mmF, 3, 0, 3, 0, true);
        // With row 3 selected, the button "(10" applies slot 10, which still holds the two-decimal
        // format from Put, so 4 shows as $4.00.
        App.act(mmF, "(10");
        assertEquals("$4.00", App.text(mmF, 3, 0));
        assertTrue(mmF.CurrentTBar.isShowing());
        assertNotNull(App.find(mmF.CurrentTBar, AbstractButton.class, "(0"));
        // LastFormatEnd is read before More; the next batch starts where the last one ended, so
        // PriorFormatStart equals that value afterwards.
        int end = mmF.LastFormatEnd;
        App.act(mmF, "#More");
        assertTrue(end > 0);
        assertEquals(end, mmF.PriorFormatStart);
        // erase the formats of an area
        App.area(mmF, 0, 0, 1, 0, true);
        // The Eraser asks a question first, and the queued 0 picks the first option; rows 0 and 1
        // lose their formats while row 2, outside the area, keeps $3.
        App.Answers.add(0);
        App.act(mmF, "!Eraser");
        assertEquals("1234.5", App.text(mmF, 0, 0));
        assertEquals("-2", App.text(mmF, 1, 0));
        assertEquals("$3", App.text(mmF, 2, 0));
    }

    /**
     * Paints the sheet panel into an off-screen image on the Swing thread, so two states of the
     * Data screen can be compared.
     */
    static BufferedImage picture(mmJFrame mmF) throws Exception {
        BufferedImage img = new BufferedImage(mmF.PP.getWidth(), mmF.PP.getHeight(), BufferedImage.TYPE_INT_RGB);
        App.run(mmF, () -> mmF.PP.paint(img.getGraphics()));
        return img;
    }

    /**
     * Compares two images pixel by pixel; b is read at a's size, so both must come from the same
     * panel size.
     */
    static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++) if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }

    /**
     * Draws lines with the line cursor and over an area, erases them both ways, then checks that
     * the Data screen's picture changes only when custom lines are turned on.
     */
    @Test
    public void drawLines() throws Exception {
        mmJFrame mmF = App.sheet();
        App.act(mmF, "#Lines");
        mmLines ln = mmF.mmLn;
        // Style and brush index 1 used as a cursor give cell 1,1 a vertical line value of 11 and
        // no horizontal one.
        App.run(mmF, () -> { ln.StyleLB.setSelectedIndex(1); ln.BrushLB.setSelectedIndex(1); });
        App.send(mmF, ln, "Cursor");
        assertEquals("LApply", mmF.CursorS);
        App.click(mmF, 1, 1, false);
        assertEquals(11, mmF.mmS.cells[1][1].vt_line);
        assertEquals(0, mmF.mmS.cells[1][1].hz_line);
        App.act(mmF, "<Esc>");
        // With AreaLB index 2 the area of rows 3-5 and columns 0-2 is edged: the asserts find a
        // horizontal line at row 3 and at row 6 below the last row, and a vertical one at column 3
        // past the last column.
        App.run(mmF, () -> { ln.BrushLB.setSelectedIndex(2); ln.AreaLB.setSelectedIndex(2); });
        App.area(mmF, 3, 0, 5, 2, false);
        App.send(mmF, ln, "Area");
        assertEquals(11, mmF.mmS.cells[3][0].hz_line);
        assertEquals(11, mmF.mmS.cells[6][1].hz_line);
        assertEquals(11, mmF.mmS.cells[4][3].vt_line);
        // the Eraser on the area still selected, then as a cursor
        App.act(mmF, "!Eraser");
        assertEquals(0, mmF.mmS.cells[3][0].hz_line);
        App.act(mmF, "<Esc>");
        App.act(mmF, "!Eraser");
        App.click(mmF, 1, 1, false);
        assertEquals(0, mmF.mmS.cells[1][1].vt_line);
        // the Data screen shows the lines only with the option on
        App.act(mmF, "#Data");
        // The plain picture is taken before the option is switched, so a differing image shows
        // that the lines are drawn only once CustomLines is set.
        BufferedImage plain = picture(mmF);
        App.act(mmF, "Show custom lines on data screen");
        assertTrue(mmF.CustomLines);
        assertFalse(same(plain, picture(mmF)));
    }

    /**
     * Fills one graph slot as a user would: picks the slot and the type, types a short and a long
     * name, and presses Put; the long name is the short one plus " title", which the chart test
     * reads back as the chart title.
     */
    static mmGraphs graph(mmJFrame mmF, int slot, int type, String name) throws Exception {
        mmGraphs g = mmF.mmGr;
        App.pick(mmF, g.GraphsLB, slot);
        App.pick(mmF, g.TypeLB, type);
        App.run(mmF, () -> { g.ShortNameTF.setText(name); g.LongNameTF.setText(name + " title"); });
        App.send(mmF, g, "Put");
        return g;
    }

    /**
     * Defines graphs in slots 12, 24 and 1, moves them with Up and Down, places symbols with a
     * cursor and over an area, erases one, and steps the active graph.
     */
    @Test
    public void defineGraphsAndPlaceSymbols() throws Exception {
        mmJFrame mmF = App.sheet("a", "b", "c");
        App.act(mmF, "#Graphs");
        // the last slot, 25, is reached by moving a graph down from the last one listed
        mmGraphs g = graph(mmF, 12, 1, "pie");
        // Twelve Downs from slot 12 carry the graph to index 24; "last" with type 2 is then put
        // over it there.
        for (int i = 12; i < 24; i++) App.send(mmF, g, "Down");
        assertEquals(24, g.GraphSelected);
        graph(mmF, 24, 2, "last");
        assertEquals("last", mmF.mmS.graphs[24].name);
        assertEquals("last title", mmF.mmS.graphs[24].title);
        assertEquals(2, mmF.mmS.graphs[24].gtype);
        // Slot 1 gets "bars"; Up moves it to 0, Down brings it back to 1, and ActiveGraph follows
        // it to 1.
        graph(mmF, 1, 3, "bars");
        App.send(mmF, g, "Up");
        assertEquals("bars", mmF.mmS.graphs[0].name);
        App.send(mmF, g, "Down");
        assertEquals("bars", mmF.mmS.graphs[1].name);
        assertEquals(1, mmF.mmD.ActiveGraph);
        // categories with Make Cursor, values by Fill Pre-selected Area
        App.pick(mmF, g.CursorLB, 3);
        App.send(mmF, g, "Cursor");
        for (int r = 0; r < 3; r++) App.click(mmF, r, 0, true);
        App.act(mmF, "<Esc>");
        App.pick(mmF, g.CursorLB, 0);
        App.area(mmF, 0, 1, 2, 1, true);
        App.send(mmF, g, "Area");
        // The lists from GetFirstOne are linked through next: the second entry of GetFirstOne(1,
        // 4) is row 1 and the third of GetFirstOne(1, 5) is in column 1.
        assertEquals(1, mmF.mmS.GetFirstOne(1, 4).next.row);
        assertEquals(1, mmF.mmS.GetFirstOne(1, 5).next.next.col);
        // Erasing the symbol at 0,0 drops the head of list 4, so its first entry is now row 1.
        App.act(mmF, "!Eraser");
        App.click(mmF, 0, 0, true);
        assertEquals(1, mmF.mmS.GetFirstOne(1, 4).row);
        // ^Next and ^Prior move ActiveGraph from 1 to 2 and back.
        App.act(mmF, "^Next");
        assertEquals(2, mmF.mmD.ActiveGraph);
        App.act(mmF, "^Prior");
        assertEquals(1, mmF.mmD.ActiveGraph);
    }

    /**
     * Defines one graph of each type 1-9 in slots 0-8 and places two symbol columns for each, then
     * pages through the charts with ^Next, checking each one's type, title and panel.
     */
    @Test
    public void showChartsOfEveryType() throws Exception {
        mmJFrame mmF = App.sheet("x", "y", "z");
        // Column B gets 2, 3 and 4 beside the labels x, y and z, so the charts have values to
        // draw.
        for (int r = 0; r < 3; r++) App.enter(mmF, r, 1, String.valueOf(r + 2));
        App.act(mmF, "#Graphs");
        for (int type = 1; type <= 9; type++) {
            mmGraphs g = graph(mmF, type - 1, type, "t" + type);
            // Each group of types takes its own pair of symbols: L and V for types 1-2, C and V1
            // for 3-7, X1 and Y1 for 8-9; they go over rows 0-2 of columns 0 and 1.
            String[] syms = type <= 2 ? new String[] {"L", "V"} : type <= 7 ? new String[] {"C", "V1"} : new String[] {"X1", "Y1"};
            for (int c = 0; c < 2; c++) {
                String sym = syms[c];
                // GraphApply is called with the symbol text, three clicks then place it, and <Esc>
                // ends the cursor before the next symbol.
                App.run(mmF, () -> mmF.GraphApply(sym));
                for (int r = 0; r < 3; r++) App.click(mmF, r, c, true);
                App.act(mmF, "<Esc>");
            }
        }
        // Slot 0 is picked before #Show, so the loop meets the types in order from 1 to 9.
        App.pick(mmF, mmF.mmGr.GraphsLB, 0);
        App.act(mmF, "#Show");
        assertTrue(mmF.ShowingChart);
        for (int type = 1; type <= 9; type++) {
            assertTrue(mmF.mmCht.ChartUp);
            assertEquals(type, mmF.mmCht.TheGraph.gtype);
            assertEquals("t" + type + " title", mmF.mmCht.chart.getTitle().getText());
            assertTrue(mmF.mmCht.panel.isShowing());
            App.act(mmF, "^Next");
        }
        // One ^Prior after the nine ^Next steps leaves ActiveGraph at 8, and ESCAPE then returns
        // from the chart to the Graphs screen.
        App.act(mmF, "^Prior");
        assertEquals(8, mmF.mmD.ActiveGraph);
        App.key(mmF, "ESCAPE");
        assertFalse(mmF.ShowingChart);
        assertTrue(mmF.ShowingGraphs);
    }

    /**
     * Steps through matches of "abc", replaces one with case and whole-word matching on, replaces
     * all with both off, then keeps, runs, loads and deletes saved find and replace pairs.
     */
    @Test
    public void findAndReplace() throws Exception {
        mmJFrame mmF = App.sheet("abc", "xyz", "Abc abc", "abcd");
        App.act(mmF, "Find / Replace");
        mmFind fd = mmF.mmFd;
        App.run(mmF, () -> fd.FindTF.setText("abc"));
        // First finds row 0; Next skips "xyz" to row 2, where "Abc abc" matches; Previous returns
        // to row 0.
        App.send(mmF, fd, "First");
        assertEquals(0, fd.FRow);
        App.send(mmF, fd, "Next");
        assertEquals(2, fd.FRow);
        App.send(mmF, fd, "Previous");
        assertEquals(0, fd.FRow);
        App.run(mmF, () -> { fd.CaseBox.setSelected(true); fd.WordBox.setSelected(true); fd.ReplaceTF.setText("Q"); });
        // With case and whole word on, From Here and Next stop at row 2, whose second word is the
        // next exact whole-word match after row 0; Replace One makes it "Abc Q".
        App.send(mmF, fd, "From Here");
        App.send(mmF, fd, "Next");
        assertEquals(2, fd.FRow);
        App.send(mmF, fd, "Replace One");
        assertEquals("Abc Q", App.text(mmF, 2, 0));
        App.run(mmF, () -> { fd.CaseBox.setSelected(false); fd.WordBox.setSelected(false); fd.ReplaceTF.setText("-"); });
        // With both boxes off every "abc" in any case and inside words changes: "Abc" in row 2 and
        // the start of "abcd" in row 3 both become "-".
        App.send(mmF, fd, "Replace All");
        assertEquals("-", App.text(mmF, 0, 0));
        assertEquals("- Q", App.text(mmF, 2, 0));
        assertEquals("-d", App.text(mmF, 3, 0));
        // saved instructions
        App.run(mmF, () -> { fd.FindTF.setText("xyz"); fd.ReplaceTF.setText("X"); });
        // Keep stores the current find and replace texts as a pair; after two Keeps MaxFinds is 2
        // and Do All runs both, turning "xyz" into X and Q into R.
        App.send(mmF, fd, "Keep");
        App.run(mmF, () -> { fd.FindTF.setText("Q"); fd.ReplaceTF.setText("R"); });
        App.send(mmF, fd, "Keep");
        assertEquals(2, mmF.MaxFinds);
        App.send(mmF, fd, "Do All");
        assertEquals("X", App.text(mmF, 1, 0));
        assertEquals("- R", App.text(mmF, 2, 0));
        // Row 0 of ActionsLB loads "Q", the pair kept last, into the fields; Delete removes it and
        // leaves "xyz" at find_specs[0].
        App.pick(mmF, fd.ActionsLB, 0);
        assertEquals("Q", fd.FindTF.getText());
        App.send(mmF, fd, "Delete");
        assertEquals(1, mmF.MaxFinds);
        assertEquals("xyz", mmF.find_specs[0].find_str);
        App.send(mmF, fd, "Clear");
        assertEquals(0, mmF.MaxFinds);
    }

    /**
     * A whole-word replace on "abc" followed by 200 " b" words must keep every following word, so
     * the whole cell text is compared.
     */
    @Test
    public void wholeWordReplaceKeepsTheTextPastTwoHundredWords() throws Exception {
        String words = " b".repeat(200);
        mmJFrame mmF = App.sheet("abc" + words);
        App.act(mmF, "Find / Replace");
        mmFind fd = mmF.mmFd;
        App.run(mmF, () -> { fd.FindTF.setText("abc"); fd.ReplaceTF.setText("Q"); fd.WordBox.setSelected(true); });
        App.send(mmF, fd, "Replace All");
        assertEquals("Q" + words, App.text(mmF, 0, 0));
    }

    /**
     * After a first search the find text is emptied; Replace All must then leave the cell alone
     * and show the "No Text To Find" box, which App records in Messages.
     */
    @Test
    public void replaceAllWithNoFindTextChangesNothing() throws Exception {
        mmJFrame mmF = App.sheet("abc");
        App.act(mmF, "Find / Replace");
        mmFind fd = mmF.mmFd;
        App.run(mmF, () -> fd.FindTF.setText("abc"));
        App.send(mmF, fd, "First");
        App.run(mmF, () -> { fd.FindTF.setText(""); fd.ReplaceTF.setText("-"); });
        App.send(mmF, fd, "Replace All");
        assertEquals("abc", App.text(mmF, 0, 0));
        assertTrue(App.Messages.contains("No Text To Find\n"));
    }

    /**
     * Exports the sheet as CSV and as columns to the clipboard, imports four layouts from the
     * clipboard at selected cells, then moves text between the box, the clipboard and a file
     * chosen through App's queued answers.
     */
    @Test
    public void exportAndImportThroughTheClipboardAndFiles() throws Exception {
        mmJFrame mmF = App.sheet("a", "b");
        App.enter(mmF, 0, 1, "1.5");
        // Cell 0,1 gets format 2 so raw and formatted export differ: with RawBox on the CSV holds
        // 1.5, with it off the formatted 2.
        App.run(mmF, () -> mmF.mmS.SetCellFormatNumber(0, 1, 2));
        App.act(mmF, "Clipboard / File Controls");
        mmExport ex = mmF.mmEx;
        App.send(mmF, ex, "Select All");
        App.run(mmF, () -> ex.CsvTF.setText(";"));
        App.send(mmF, ex, "Ex CSV");
        assertTrue(clipboard(), clipboard().contains("a;1.5"));
        assertEquals(clipboard(), ex.area.getText());
        App.run(mmF, () -> ex.RawBox.setSelected(false));
        App.send(mmF, ex, "Ex CSV");
        assertTrue(clipboard(), clipboard().contains("a;2"));
        App.send(mmF, ex, "Ex Cols");
        assertTrue(clipboard(), clipboard().contains("b"));
        // imports land at the upper left cell of the selection
        String[][] imports = {{"Im CSV", "p;q\nr;s\n"}, {"Im White", "p q\nr s\n"}};
        // Each layout is two lines of two fields; p lands on 3,2, so q must be at 3,3 and r at
        // 4,2.
        for (String[] im : imports) {
            setClipboard(im[1]);
            App.area(mmF, 3, 2, 3, 2, false);
            App.send(mmF, ex, im[0]);
            assertEquals(im[0], "q", App.text(mmF, 3, 3));
            assertEquals(im[0], "r", App.text(mmF, 4, 2));
        }
        // the last field is one character with no line break after it
        setClipboard("xxx   xxx\none   t");
        App.area(mmF, 3, 4, 3, 4, false);
        // Im Temp starting at 3,4 places the one-character "t" of line two in the second column,
        // cell 4,5.
        App.send(mmF, ex, "Im Temp");
        assertEquals("t", App.text(mmF, 4, 5));
        // a line running past the end of the first line's last column keeps the rest in that column
        setClipboard("ab  cd\nxy  long text");
        App.area(mmF, 8, 0, 8, 0, false);
        App.send(mmF, ex, "Im Temp");
        assertEquals("long text", App.text(mmF, 9, 1));
        assertNull(App.text(mmF, 9, 2));
        setClipboard("one   two\nsix   t");
        App.area(mmF, 5, 0, 5, 0, false);
        // Im Cols with the same shape at 5,0 also puts the short last field "t" in column 1.
        App.send(mmF, ex, "Im Cols");
        assertEquals("t", App.text(mmF, 6, 1));
        // the box, the clipboard and files
        App.run(mmF, () -> ex.area.setText("from the box"));
        App.send(mmF, ex, "Set Clip");
        assertEquals("from the box", clipboard());
        // The file lies in the working folder and is deleted first, so Save has to create it; the
        // queued File answers the chooser that Save and then Load open.
        File f = new File("clip.txt");
        f.delete();
        App.Answers.add(f);
        App.send(mmF, ex, "Save");
        assertEquals("from the box", new String(Files.readAllBytes(f.toPath())).trim());
        Files.write(f.toPath(), "loaded".getBytes());
        App.Answers.add(f);
        App.send(mmF, ex, "Load");
        assertEquals("loaded", clipboard().trim());
        assertEquals("loaded", ex.area.getText().trim());
        App.send(mmF, ex, "Show Clip");
        // Show Clip counts the one line of loaded text, giving ClipLines 1.
        assertEquals(1, ex.ClipLines);
    }

    /**
     * Runs the three fix-up cursors on row 0, each command arming a cursor that acts on the cell
     * clicked next, then checks that they are refused away from the Data screen.
     */
    @Test
    public void fixUpCursors() throws Exception {
        mmJFrame mmF = App.sheet("one two");
        App.enter(mmF, 0, 1, "three");
        App.act(mmF, "Push Cell To The Right");
        // Pushing at 0,0 moves "one two" to column 1 and "three" on to column 2, leaving 0,0
        // empty.
        App.click(mmF, 0, 0, false);
        assertNull(mmF.mmS.GetCellString(0, 0));
        assertEquals("one two", App.text(mmF, 0, 1));
        assertEquals("three", App.text(mmF, 0, 2));
        // Splitting 0,1 at its space leaves "one" there and shifts "two" and "three" one column
        // right.
        App.act(mmF, "Split Cell In Two At Space");
        App.click(mmF, 0, 1, false);
        assertEquals("one", App.text(mmF, 0, 1));
        assertEquals("two", App.text(mmF, 0, 2));
        assertEquals("three", App.text(mmF, 0, 3));
        // Appending at 0,2 joins "three" from its right onto "two" with a space between.
        App.act(mmF, "Append Cell On The Right To This One");
        App.click(mmF, 0, 2, false);
        assertEquals("two three", App.text(mmF, 0, 2));
        // only on the Data screen
        App.act(mmF, "#Strips");
        App.act(mmF, "Push Cell To The Right");
        // Messages is cleared at start, so the first message is the refusal, and HotCursor stays
        // off, so no cursor is armed.
        assertTrue(App.Messages.get(0).startsWith("These fix-up cursors"));
        assertFalse(mmF.HotCursor);
    }
}
