/*
 * Drives the spreadsheet window through the App helpers the way a user would, with clicks, typed
 * text, keys, drags and menu commands, then reads fields of the frame and its mmU, mmS and mmD
 * parts to check the result. Every test builds a fresh frame with App.start or App.sheet, so no
 * test depends on another's state. The step helper places a trail step on the Strips screen
 * through TrailsTest.step, which lets the row and column tests check that step references follow
 * inserts and deletes. Answers to questions a command asks are queued on App.Answers before that
 * command, and shown messages are read back from App.Messages.
 */
import static org.junit.Assert.*;

import java.awt.Rectangle;
import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import org.junit.Test;

// jobs 2-9: entering data, moving the screen, selections, freeze, rows and columns, sorting,
// autosize and the Options menu

public class RowsColsTest {

    // a step placed on a trail cell from the symbols palette, then back to the Data screen
    static void step(mmJFrame mmF, int row, int col, String ops) throws Exception {
        // Trail steps can only be placed from the symbols palette on the Strips screen; switching
        // back to #Data afterwards keeps the caller's later row and column commands on the data
        // grid.
        App.act(mmF, "#Strips");
        TrailsTest.step(mmF, row, col, ops);
        App.act(mmF, "#Data");
    }

    @Test
    public void enterTextNumbersAndDatesWithEnterAndTab() throws Exception {
        // A null argument starts the program with an empty sheet and no file.
        mmJFrame mmF = App.start(null);
        App.click(mmF, 0, 0, false);
        // Tab finishes the entry and moves editing one column right, so editing is still on, now
        // at EditCol 1.
        App.type(mmF, "Rent", '\t');
        assertTrue(mmF.mmU.Editing);
        assertEquals(1, mmF.mmU.EditCol);
        App.type(mmF, "1234.5", '\t');
        // Enter, unlike Tab, ends editing altogether.
        App.type(mmF, "12/25/26", '\n');
        assertFalse(mmF.mmU.Editing);
        assertEquals("Rent", mmF.mmS.GetCellString(0, 0));
        // The text "1234.5" is stored as a number, so it reads back exactly with a zero delta.
        assertEquals(1234.5, mmF.mmS.GetCellAsDouble(0, 1), 0);
        assertEquals("12/25/26", mmF.mmS.GetCellString(0, 2));
        // the program's starting format 3 shows two decimals; a date reads as that day
        App.run(mmF, () -> mmF.mmS.SetCellFormatNumber(0, 1, 3));
        // Format 3 on cell (0,1) makes 1234.5 display as 1234.50.
        assertEquals("1234.50", App.text(mmF, 0, 1));
        // The expected value is the millisecond time of 12/25/26 parsed with the same MM/dd/yy
        // pattern, so UDateToD of the shown text must give that exact instant.
        assertEquals(new java.text.SimpleDateFormat("MM/dd/yy").parse("12/25/26").getTime(),
            mmF.mmS.UDateToD(App.text(mmF, 0, 2)), 0);
        // Entering an empty string clears the cell, so GetCellString gives null rather than "".
        App.enter(mmF, 0, 0, "");
        assertNull(mmF.mmS.GetCellString(0, 0));
    }

    @Test
    public void movingTheScreen() throws Exception {
        mmJFrame mmF = App.sheet();
        App.key(mmF, "PAGE_DOWN");
        // page keeps where PAGE_DOWN landed, so that one DOWN followed by one UP must come back to
        // exactly that row.
        int page = mmF.TopRow;
        assertTrue(page > 5);
        App.key(mmF, "DOWN");
        assertTrue(mmF.TopRow > page);
        App.key(mmF, "UP");
        assertEquals(page, mmF.TopRow);
        App.key(mmF, "PAGE_UP");
        assertEquals(0, mmF.TopRow);
        App.key(mmF, "RIGHT");
        int right = mmF.LeftCol;
        // One RIGHT moves the view several columns at once, at least three here, and one LEFT
        // returns to column 0.
        assertTrue(right >= 3);
        App.key(mmF, "LEFT");
        assertEquals(0, mmF.LeftCol);
        // A single entry in row 1 makes the data one row long, the short case END is checked on
        // first.
        App.enter(mmF, 0, 0, "x");
        // End on a sheet shorter than five rows stays on row 1
        App.key(mmF, "END");
        assertEquals(0, mmF.TopRow);
        // With data reaching row index 40, END sets TopRow to 36, so row 40 becomes the fifth
        // visible row (36, 37, 38, 39, 40).
        App.run(mmF, () -> mmF.mmS.SetCellString(40, 0, "last"));
        App.key(mmF, "END");
        assertEquals(36, mmF.TopRow);
        App.key(mmF, "HOME");
        assertEquals(0, mmF.TopRow);
        assertEquals(0, mmF.LeftCol);
        // a drag on the sheet moves it by the rows dragged over
        App.drag(mmF, 6, 0, 2, 0, false);
        // The drag from row 6 up to row 2 covers four rows, so TopRow moves from 0 to 4.
        assertEquals(4, mmF.TopRow);
    }

    @Test
    public void leftWithColumnAFrozenStepsHalfAScreen() throws Exception {
        mmJFrame mmF = App.sheet();
        // Only column A is chosen, so freezing it sets FixedCol to 0.
        App.colSide(mmF, 0, 0);
        App.act(mmF, "Freeze as Top Row or Leftmost Column");
        assertEquals(0, mmF.FixedCol);
        for (int i = 0; i < 4; i++) App.key(mmF, "RIGHT");
        int left = mmF.LeftCol;
        assertTrue(left > 6);
        // With column A frozen, one LEFT moves back part of the way: the view ends between column
        // 1 and where it was.
        App.key(mmF, "LEFT");
        assertTrue(mmF.LeftCol > 1);
        assertTrue(mmF.LeftCol < left);
        // Six more LEFTs stop at LeftCol 1, not 0, because column A already stays on screen as the
        // frozen column.
        for (int i = 0; i < 6; i++) App.key(mmF, "LEFT");
        assertEquals(1, mmF.LeftCol);
    }

    @Test
    public void selectRowsColumnsAreasAndWidths() throws Exception {
        mmJFrame mmF = App.sheet();
        mmDraw d = mmF.mmD;
        // A single row chosen from its side sets SelectRow and records it as SelectTRow1.
        App.rowSide(mmF, 2, 2);
        assertTrue(d.SelectRow);
        assertEquals(2, d.SelectTRow1);
        // Choosing a column side replaces the row selection, so SelectRow goes back to false.
        App.colSide(mmF, 1, 1);
        assertTrue(d.SelectCol && !d.SelectRow);
        assertEquals(1, d.SelectTCol1);
        // Under the Select cursor the side pick spans rows 1 to 3, stored as SelectTRow1 and
        // SelectTRow2.
        App.act(mmF, "!Select");
        App.rowSide(mmF, 1, 3);
        assertEquals(1, d.SelectTRow1);
        assertEquals(3, d.SelectTRow2);
        // The drag corners (1,1) and (4,2) become the area's top and bottom rows and left and
        // right columns.
        App.drag(mmF, 1, 1, 4, 2, false);
        assertTrue(d.SelectArea);
        assertEquals(1, d.SelectTRow1);
        assertEquals(4, d.SelectTRow2);
        assertEquals(1, d.SelectTCol1);
        assertEquals(2, d.SelectTCol2);
        // The first Esc drops the hot cursor but keeps the area; only the second Esc clears the
        // area.
        App.act(mmF, "<Esc>");
        assertFalse(mmF.HotCursor);
        App.act(mmF, "<Esc>");
        assertFalse(d.SelectArea);
        // the right half of a cell under Select is its width handle
        App.act(mmF, "!Select");
        int width = d.ColumnWidth[0];
        Rectangle r = App.cell(mmF, 0, 0, false);
        // Pressing 5 pixels inside the right edge and releasing 35 pixels past it must widen
        // column A by exactly 35.
        App.mouse(mmF, r.x + r.width - 5, App.middle(r), r.x + r.width + 35, App.middle(r));
        assertEquals(width + 35, d.ColumnWidth[0]);
    }

    @Test
    public void grabDropAndEraser() throws Exception {
        mmJFrame mmF = App.sheet("apple");
        App.act(mmF, "!Grab");
        // A click with Grab picks up the cell's value and turns the cursor into Drop.
        App.click(mmF, 0, 0, false);
        assertEquals("Drop", mmF.CursorS);
        App.click(mmF, 0, 1, false);
        assertEquals("apple", App.text(mmF, 0, 1));
        // Rows 2 to 3 of columns A and B are selected, and answer 0 is queued for the question
        // !Drop asks, after which all four cells hold apple.
        App.area(mmF, 2, 0, 3, 1, false);
        App.Answers.add(0);
        App.act(mmF, "!Drop");
        for (int r = 2; r <= 3; r++)
            for (int c = 0; c <= 1; c++) assertEquals("apple", App.text(mmF, r, c));
        // Dropping over an area leaves no hot cursor behind.
        assertFalse(mmF.HotCursor);
        App.act(mmF, "<Esc>");
        App.act(mmF, "!Eraser");
        App.click(mmF, 0, 1, false);
        assertNull(mmF.mmS.GetCellString(0, 1));
        App.act(mmF, "<Esc>");
        // With a selected area the Eraser clears only the chosen cells, here rows 2 and 3 of
        // column A, while column B and A1 keep their values.
        App.area(mmF, 2, 0, 3, 0, false);
        App.Answers.add(0);
        App.act(mmF, "!Eraser");
        assertNull(mmF.mmS.GetCellString(2, 0));
        assertNull(mmF.mmS.GetCellString(3, 0));
        assertEquals("apple", App.text(mmF, 2, 1));
        assertEquals("apple", App.text(mmF, 0, 0));
    }

    @Test
    public void freezeAndDefrost() throws Exception {
        mmJFrame mmF = App.sheet();
        // With nothing selected, Freeze only shows a message that starts with "You need to
        // select".
        App.act(mmF, "Freeze as Top Row or Leftmost Column");
        assertTrue(App.Messages.get(0).startsWith("You need to select"));
        App.rowSide(mmF, 3, 3);
        App.act(mmF, "Freeze as Top Row or Leftmost Column");
        assertEquals(3, mmF.FixedRow);
        // After PAGE_DOWN the first shown row, TrueRow[0], is still row 3, the frozen one.
        App.key(mmF, "PAGE_DOWN");
        assertEquals(3, mmF.mmD.TrueRow[0]);
        App.act(mmF, "Defrost");
        // Defrost puts FixedRow back to -1, meaning no row is frozen.
        assertEquals(-1, mmF.FixedRow);
    }

    @Test
    public void insertAndDeleteRowsAdjustTrailReferences() throws Exception {
        mmJFrame mmF = App.sheet("a", "b", "c", "d");
        // The two steps sit in rows 8 and 9 and their references A10, B12 and C15 all lie below
        // row 1, so each shifts when rows change above them.
        step(mmF, 8, 0, "!A10+B12=");
        step(mmF, 9, 0, "!A10 B12 C15=");
        App.rowSide(mmF, 1, 1);
        // One blank row inserted at row 1 pushes b down and adds one to every referenced row, so
        // A10+B12 becomes A11+B13.
        App.act(mmF, "Insert Blank Row(s) or Col(s)");
        assertEquals("a", App.text(mmF, 0, 0));
        assertNull(App.text(mmF, 1, 0));
        assertEquals("b", App.text(mmF, 2, 0));
        assertEquals("!A11+B13=", mmF.mmS.cal_strips[0].first_elem.ops);
        App.rowSide(mmF, 1, 1);
        // After the insert the rows are a, blank, b, c, d; deleting row 1 and then row 2 (now c)
        // leaves a, b, d, a net loss of one row above each reference, so A10 becomes A9 and the
        // step's own row 8 becomes 7.
        App.act(mmF, "Delete Selected Row(s) or Col(s)");
        App.rowSide(mmF, 2, 2);
        App.act(mmF, "Delete Selected Row(s) or Col(s)");
        assertEquals("d", App.text(mmF, 2, 0));
        cal_elem e = mmF.mmS.cal_strips[0].first_elem;
        assertEquals("!A9+B11=", e.ops);
        assertEquals("!A9 B11 C14=", e.next.ops);
        assertEquals(7, e.row);
    }

    @Test
    public void insertColumnsSelectedRightToLeft() throws Exception {
        mmJFrame mmF = App.sheet();
        // The step references columns F and G, both to the right of the columns about to be
        // inserted.
        step(mmF, 5, 0, "!F2+G2=");
        App.act(mmF, "!Select");
        App.colSide(mmF, 4, 2);
        App.act(mmF, "Insert Blank Row(s) or Col(s)");
        assertEquals("!I2+J2=", mmF.mmS.cal_strips[0].first_elem.ops);
    }

    @Test
    public void insertClonesOfTheRowAbove() throws Exception {
        mmJFrame mmF = App.sheet("2", "", "", "9");
        // The step in B1 doubles the value in column A.
        step(mmF, 0, 1, "!A*2=");
        // rows 2 and 3 chosen bottom-up
        App.act(mmF, "!Select");
        // Rows 2 and 1 are chosen, so two clones of row 0 go in and 9 moves from row 3 to row 5;
        // the clones carry the doubling step too, giving 10 and 14 once 5 and 7 are entered.
        App.rowSide(mmF, 2, 1);
        App.act(mmF, "Insert Clone(s) of Row Above");
        assertEquals("9", App.text(mmF, 5, 0));
        App.act(mmF, "<Esc>");
        App.enter(mmF, 1, 0, "5");
        App.enter(mmF, 2, 0, "7");
        App.act(mmF, "#Compute");
        assertEquals("4", App.text(mmF, 0, 1));
        assertEquals("10", App.text(mmF, 1, 1));
        assertEquals("14", App.text(mmF, 2, 1));
    }

    @Test
    public void graphSymbolsPlacedAgainAndClonedUnderAnotherType() throws Exception {
        mmJFrame mmF = App.sheet("1", "2");
        App.act(mmF, "#Graphs");
        mmGraphs g = mmF.mmGr;
        // Graph 0 with type index 8 is put in place before its symbols are made cursors.
        App.pick(mmF, g.GraphsLB, 0);
        App.pick(mmF, g.TypeLB, 8);
        App.send(mmF, g, "Put");
        String[] syms = {"X1", "Y1", "X2"};
        for (int i = 0; i < 3; i++) {
            // List indexes 1, 0 and 3 give the cursors X1, Y1 and X2, placed on A1, B1 and C1.
            App.pick(mmF, g.CursorLB, i == 0 ? 1 : i == 1 ? 0 : 3);
            App.send(mmF, g, "Cursor");
            assertEquals(syms[i], mmF.CursorSG);
            App.click(mmF, 0, i, true);
        }
        // placing a symbol again on the only cell that holds it keeps it
        App.click(mmF, 0, 2, true);
        // The list for (0, 8) is still not empty after the repeated click on C1.
        assertNotNull(mmF.mmS.GetFirstOne(0, 8));
        App.pick(mmF, g.TypeLB, 1);
        App.send(mmF, g, "Put");
        App.act(mmF, "#Data");
        // Row 1 is picked and then, under Select, rows 1 to 2, so two clones of row 0 go in and 2
        // moves from row 1 to row 3; the list for (0, 5) gaining a next entry shows a clone copied
        // a graph symbol.
        App.rowSide(mmF, 1, 1);
        App.act(mmF, "!Select");
        App.rowSide(mmF, 1, 2);
        App.act(mmF, "Insert Clone(s) of Row Above");
        assertEquals("2", App.text(mmF, 3, 0));
        assertNotNull(mmF.mmS.GetFirstOne(0, 5).next);
    }

    @Test
    public void sortRows() throws Exception {
        mmJFrame mmF = App.sheet("pear", "Apple", "fig", "10", "9");
        // Sort Now without a selection only explains, with a message that starts "To sort rows".
        App.act(mmF, "Sort Now");
        assertTrue(App.Messages.get(0).startsWith("To sort rows"));
        App.act(mmF, "Explain Sorting");
        assertTrue(App.Messages.get(1).startsWith("When you sort rows"));
        // Each toggle flips its option, here turning on ascending and character sorting, while
        // IgnoreCase is already on.
        App.act(mmF, "Ascending ( else descending )");
        App.act(mmF, "Characters ( else numeric values )");
        assertTrue(mmF.Ascending && mmF.Characters && mmF.IgnoreCase);
        // Ignoring case, rows 0 to 2 sort to Apple, fig, pear.
        App.area(mmF, 0, 0, 2, 0, false);
        App.act(mmF, "Sort Now");
        assertEquals("Apple", App.text(mmF, 0, 0));
        assertEquals("fig", App.text(mmF, 1, 0));
        assertEquals("pear", App.text(mmF, 2, 0));
        // With case counted, upper-case letters order before lower-case, so Apple still comes
        // first.
        App.act(mmF, "Ignore Case");
        App.area(mmF, 0, 0, 2, 0, false);
        App.act(mmF, "Sort Now");
        assertEquals("Apple", App.text(mmF, 0, 0));
        // Both toggles off again give a descending numeric sort; rows 2 to 4 (pear, 10, 9) become
        // 10, 9, then pear, the value that is not a number.
        App.act(mmF, "Ascending ( else descending )");
        App.act(mmF, "Characters ( else numeric values )");
        App.area(mmF, 2, 0, 4, 0, false);
        App.act(mmF, "Sort Now");
        assertEquals("10", App.text(mmF, 2, 0));
        assertEquals("9", App.text(mmF, 3, 0));
        assertEquals("pear", App.text(mmF, 4, 0));
    }

    @Test
    public void autosizeDataColumns() throws Exception {
        mmJFrame mmF = App.sheet("a rather long piece of text in column A");
        int before = mmF.mmD.ColumnWidth[0];
        // Autosize widens column A to fit its long text and sets the empty column B to
        // MIN_CELL_WIDTH.
        App.act(mmF, "Autosize Data Columns");
        assertTrue(mmF.mmD.ColumnWidth[0] > before);
        assertEquals(mmF.mmD.MIN_CELL_WIDTH, mmF.mmD.ColumnWidth[1]);
    }

    @Test
    public void optionsMenuCheckBoxes() throws Exception {
        mmJFrame mmF = App.sheet("5");
        // The step !7= lands on A1, a cell that already holds the entered 5.
        step(mmF, 0, 0, "!7=");
        // Protection is on at start, so Compute keeps 5 and reports that a step would overwrite
        // entered data.
        App.act(mmF, "#Compute");
        assertEquals("5", App.text(mmF, 0, 0));
        assertTrue(App.Messages.get(0).contains("overwrite entered data"));
        // Toggling protection off lets the next Compute write 7 over the entered 5.
        App.act(mmF, "Protect entered data from calculation overwrites");
        assertFalse(mmF.mmMenu.McbProtection.isSelected());
        App.act(mmF, "#Compute");
        assertEquals("7", App.text(mmF, 0, 0));
        App.act(mmF, "Abbreviate Toolbar");
        // With the toolbar abbreviated a button labelled D must be found on it.
        JToolBar bar = App.find(mmF.getContentPane(), JToolBar.class);
        assertNotNull(App.find(bar, AbstractButton.class, "D"));
        assertTrue(mmF.mmMenu.McbAbbreviate.isSelected());
        // The current values are saved first so each toggle can be checked as a flip, whatever the
        // starting state.
        boolean custom = mmF.CustomLines, backup = mmF.Backup;
        App.act(mmF, "Show custom lines on data screen");
        App.act(mmF, "Keep one backup file (zzz + Name)");
        assertEquals(!custom, mmF.mmMenu.McbCustomLines.isSelected());
        assertEquals(!backup, mmF.Backup);
    }

    @Test
    public void selectAllCoversTheDataOnly() throws Exception {
        mmJFrame mmF = App.sheet("a", "b");
        // The data then ends at row 1 and column 2.
        App.enter(mmF, 0, 2, "c");
        // Visiting another screen and coming back must not change what Select All covers.
        App.act(mmF, "Clipboard / File Controls");
        App.act(mmF, "#Data");
        App.act(mmF, "Select All");
        // Select All stops at the last row and column holding data, 1 and 2, not the whole grid.
        assertEquals(1, mmF.mmD.SelectTRow2);
        assertEquals(2, mmF.mmD.SelectTCol2);
    }
}
