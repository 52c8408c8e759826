/*
 * Builds calculation trails on the Strips screen by making a palette symbol or a typed step the
 * cursor and clicking trail cells, then exercises Compute, the debugger, the WHEN and tally
 * dialog, the Revise and Steps lists, cut out and put back, and the help pages. pal forwards a
 * palette command to mmDbg, step writes a step into SymbolField, activates it and clicks the cell,
 * and sheet fills column A before switching to Strips. A trail's steps chain through cal_elem.next
 * from cal_strips[n].first_elem, and ^Next and ^Prior change which trail new steps join.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// jobs 11-18 and 31: calculation trails, Compute, the debugger, WHEN and tally, Revise, Steps,
// cut out / put back, symbols, help pages

public class TrailsTest {

    // a palette button, as the symbols screen hands it on
    static void pal(mmJFrame mmF, String command) throws Exception {
        App.send(mmF, mmF.mmDbg, command);
    }

    // a step typed on the palette, made the cursor and placed on a trail cell
    static void step(mmJFrame mmF, int row, int col, String ops) throws Exception {
        // The text must be in SymbolField before @Activate, which turns it into the cursor.
        App.run(mmF, () -> mmF.mmDbg.SymbolField.setText(ops));
        pal(mmF, "@Activate");
        App.click(mmF, row, col, true);
    }

    static mmJFrame sheet(String... column) throws Exception {
        // Column A is filled on the Data screen first; the palette needs the Strips screen.
        mmJFrame mmF = App.sheet(column);
        App.act(mmF, "#Strips");
        return mmF;
    }

    @Test
    public void symbolCursorsBuildATrailThatComputes() throws Exception {
        mmJFrame mmF = sheet("2", "3", "", "10");
        // One symbol on each of A1, A2 and A3 makes a trail that adds 2 and 3 and stores the sum
        // in A3.
        pal(mmF, "@!");
        App.click(mmF, 0, 0, true);
        pal(mmF, "@+");
        App.click(mmF, 1, 0, true);
        pal(mmF, "@=");
        App.click(mmF, 2, 0, true);
        // ^Next starts a second trail, so the column B steps do not join the first.
        App.act(mmF, "^Next");
        step(mmF, 0, 1, "!A*10=mX");
        step(mmF, 1, 1, "!mX+1=");
        // the first step's own cell is the trail's start; Apply adds another a row below
        App.act(mmF, "!Apply");
        App.click(mmF, 1, 1, true);
        App.act(mmF, "<Esc>");
        App.act(mmF, "#Compute");
        // A3 holds 2+3, and B2 and B3 each add one to the value carried through mX.
        assertEquals("5", App.text(mmF, 2, 0));
        assertEquals("21", App.text(mmF, 1, 1));
        assertEquals("31", App.text(mmF, 2, 1));
        assertTrue(App.Messages.isEmpty());
    }

    @Test
    public void combosAndMoneySteps() throws Exception {
        mmJFrame mmF = sheet("1", "2", "6");
        // The @& cursor groups A1 to A3 (1, 2, 6) so each combo step below works on those three
        // values.
        pal(mmF, "@&");
        for (int r = 0; r < 3; r++) App.click(mmF, r, 0, true);
        String[] combos = {"!total?=", "!mean?=", "!max?=", "!min?=", "!count?=", "!median?=", "!stndev?="};
        for (int i = 0; i < combos.length; i++) step(mmF, 4 + i, 0, combos[i]);
        // Mpy, Grw and Psv: three entry steps and the result, each from its cursor
        String[][] data = {{"1000", "12", "1"}, {"100", "121", "2"}, {"121", "10", "2"}};
        String[] cursors = {"@Mpy", "@Grw", "@Psv"};
        for (int k = 0; k < 3; k++) {
            // Each money trail gets its own slot, its own data column (k+1) and its own cursor,
            // clicked on rows 0 to 3.
            App.act(mmF, "^Next");
            App.act(mmF, "#Data");
            for (int r = 0; r < 3; r++) App.enter(mmF, r, k + 1, data[k][r]);
            App.act(mmF, "#Strips");
            pal(mmF, cursors[k]);
            for (int r = 0; r < 4; r++) App.click(mmF, r, k + 1, true);
        }
        App.act(mmF, "<Esc>");
        App.act(mmF, "#Compute");
        // For 1, 2 and 6: total 9, mean 3, max 6, min 1, count 3, median 2; stndev 2.65 comes from
        // squared deviations 4, 1 and 9 summing to 14, divided by 2 and rooted.
        String[] want = {"9", "3", "6", "1", "3", "2", "2.65"};
        // The combo text is the assertion message, so a failure names the step.
        for (int i = 0; i < want.length; i++) assertEquals(combos[i], want[i], App.text(mmF, 4 + i, 0));
        // The money results are checked to within half a cent.
        assertEquals(88.85, mmF.mmS.GetCellAsDouble(3, 1), 0.005);
        assertEquals(10, mmF.mmS.GetCellAsDouble(3, 2), 0.005);
        assertEquals(100, mmF.mmS.GetCellAsDouble(3, 3), 0.005);
    }

    @Test
    public void constantsWithExponentsAndBuiltInNames() throws Exception {
        mmJFrame mmF = sheet();
        step(mmF, 0, 0, "!1E2=");
        // An underscore acts as the minus sign, so _2.5E_3 is -0.0025 and times 1000 gives -2.5.
        step(mmF, 1, 0, "!_2.5E_3*1000=");
        step(mmF, 2, 0, "!zdtnsly=");
        step(mmF, 3, 0, "!zkpp=");
        step(mmF, 4, 0, "!dte=");
        App.act(mmF, "#Compute");
        // The message list is the assertion message, so any error text shows on failure.
        assertEquals(App.Messages.toString(), 0, App.Messages.size());
        assertEquals(100, mmF.mmS.GetCellAsDouble(0, 0), 0);
        assertEquals(-2.5, mmF.mmS.GetCellAsDouble(1, 0), 1e-9);
        assertEquals(4.37, mmF.mmS.GetCellAsDouble(2, 0), 0);
        assertEquals(0.453592, mmF.mmS.GetCellAsDouble(3, 0), 0);
        // Dte is today's midnight, to the millisecond
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        // This set keeps today's date with hour, minute and second at zero; milliseconds are left
        // as they were, hence the separate set below.
        midnight.set(midnight.get(java.util.Calendar.YEAR), midnight.get(java.util.Calendar.MONTH),
            midnight.get(java.util.Calendar.DATE), 0, 0, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), mmF.mmS.GetCellAsDouble(4, 0), 0);
    }

    @Test(timeout = 60000)
    public void debugWalksTheTrailsAndExits() throws Exception {
        mmJFrame mmF = sheet("2", "3");
        // Trail 0 holds A3 = A1+A2 and A4 = A3*2; trail 1 holds A5 = 7.
        step(mmF, 2, 0, "!A1+A2=");
        step(mmF, 3, 0, "!A3*2=");
        App.act(mmF, "^Next");
        step(mmF, 4, 0, "!7=");
        // ^Prior returns to trail 0, so debugging starts there.
        App.act(mmF, "^Prior");
        App.act(mmF, "#Debug");
        assertTrue(mmF.Debugging);
        pal(mmF, "Next Op");
        pal(mmF, "Next Op");
        // Two Next Op presses still leave A3 empty; the third writes 5.
        assertNull(App.text(mmF, 2, 0));
        pal(mmF, "Next Op");
        assertEquals("5", App.text(mmF, 2, 0));
        pal(mmF, "Next Step");
        pal(mmF, "Next Step");
        // Two Next Step presses finish A4 at 10 while trail 1 has not run, so A5 stays empty until
        // Next Trail.
        assertEquals("10", App.text(mmF, 3, 0));
        assertNull(App.text(mmF, 4, 0));
        pal(mmF, "Next Trail");
        assertEquals("7", App.text(mmF, 4, 0));
        // Exit is pressed only while still debugging, since running the last trail may already end
        // it.
        if (mmF.Debugging) pal(mmF, "Exit");
        assertFalse(mmF.Debugging);
    }

    @Test(timeout = 60000)
    public void debugEndsAfterAStepError() throws Exception {
        // Each press kind is tried on a fresh sheet whose second step holds a syntax error.
        String[] presses = {"Next Step", "Next Op", "Next Usage", "Next Trail"};
        for (String press : presses) {
            mmJFrame mmF = sheet("2");
            step(mmF, 1, 0, "!A1=");
            step(mmF, 2, 0, "!1+)=");
            step(mmF, 3, 0, "!4=");
            App.act(mmF, "#Debug");
            // At most six presses, so a debugger that never ends fails the assertion instead of
            // looping.
            for (int i = 0; i < 6 && mmF.Debugging; i++) pal(mmF, press);
            assertFalse(press, mmF.Debugging);
            assertTrue(press + App.Messages, App.Messages.contains("Debug Completed"));
            assertTrue(press + App.Messages, App.Messages.get(0).startsWith("Syntax Error"));
        }
    }

    @Test(timeout = 60000)
    public void excellUnderTheDebuggerSkipsTheCellsOtherSteps() throws Exception {
        mmJFrame mmF = sheet();
        // Two steps share A1; excell on the first makes the debugger skip the second, so A1 keeps
        // 1 while A2 and A3 still get 3 and 4.
        step(mmF, 0, 0, "!1= excell");
        step(mmF, 0, 0, "!2=");
        step(mmF, 1, 0, "!3=");
        step(mmF, 2, 0, "!4=");
        App.act(mmF, "#Debug");
        for (int i = 0; i < 8 && mmF.Debugging; i++) pal(mmF, "Next Step");
        assertFalse(mmF.Debugging);
        assertEquals("1", App.text(mmF, 0, 0));
        assertEquals("3", App.text(mmF, 1, 0));
        assertEquals("4", App.text(mmF, 2, 0));
    }

    @Test
    public void exitFlowWordLeavesThePaletteAlone() throws Exception {
        mmJFrame mmF = sheet();
        // The exit flow word stops after the step; afterwards the palette still works and @+ sets
        // the cursor without starting the debugger.
        step(mmF, 0, 0, "!1= exit");
        App.act(mmF, "#Compute");
        assertEquals("1", App.text(mmF, 0, 0));
        App.act(mmF, "Show All Symbols - button above 'Trail:'");
        pal(mmF, "@+");
        assertFalse(mmF.Debugging);
        assertEquals("+", mmF.CursorS);
    }

    @Test
    public void whenClauseAndTallyTable() throws Exception {
        mmJFrame mmF = sheet("car", "ab", "cat", "oscar");
        App.act(mmF, "Build WHEN clause for Step or Tally Table");
        assertTrue(mmF.ShowingWhen);
        App.run(mmF, () -> mmF.mmWn.ClauseTF.setText("when text among \"oscar car xab ab dogcat\""));
        App.send(mmF, mmF.mmWn, "Tally");
        // The rows car, ab and oscar match words of the list, but cat appears only inside dogcat,
        // so row 2 is not counted, giving 3 rows.
        assertEquals("True for 3 row (s)", App.Messages.get(0));
        assertTrue(mmF.mmS.highlighted[0] && mmF.mmS.highlighted[1] && mmF.mmS.highlighted[3]);
        assertFalse(mmF.mmS.highlighted[2]);
        // Put makes the whole clause the cursor.
        App.send(mmF, mmF.mmWn, "Put");
        assertEquals("when text among \"oscar car xab ab dogcat\"", mmF.CursorS);
        App.act(mmF, "Clear Highlighted Rows");
        assertFalse(mmF.mmS.highlighted[0]);
    }

    @Test
    public void reviseTrails() throws Exception {
        mmJFrame mmF = sheet();
        step(mmF, 0, 0, "!1=");
        App.act(mmF, "^Next");
        step(mmF, 1, 0, "!2=");
        App.act(mmF, "^Prior");
        App.act(mmF, "#Revise");
        mmStrips sp = mmF.mmSp;
        App.run(mmF, () -> { sp.NameField.setText("first"); sp.CommentArea.setText("one"); });
        // Put stores the name and comment on slot 0.
        App.send(mmF, sp, "Put");
        assertEquals("first", mmF.mmS.GetCalName(0));
        assertEquals("one", mmF.mmS.cal_strips[0].comments);
        // a slot chosen with the arrow keys loads its own fields, so Set / Reset leaves the other name
        App.run(mmF, () -> sp.StripsLB.setSelectedIndex(1));
        assertEquals("", sp.NameField.getText());
        App.send(mmF, sp, "Put");
        assertEquals("first", mmF.mmS.GetCalName(0));
        assertEquals("", mmF.mmS.GetCalName(1));
        App.run(mmF, () -> sp.StripsLB.setSelectedIndex(0));
        cal_strip a = mmF.mmS.cal_strips[0], b = mmF.mmS.cal_strips[1];
        // Down swaps the objects in slots 0 and 1.
        App.send(mmF, sp, "Down");
        assertSame(b, mmF.mmS.cal_strips[0]);
        assertSame(a, mmF.mmS.cal_strips[1]);
        // Insert opens an empty slot at 1 and pushes the first trail to 2; Delete then removes
        // that empty slot.
        App.send(mmF, sp, "Insert");
        assertNull(mmF.mmS.cal_strips[1]);
        assertSame(a, mmF.mmS.cal_strips[2]);
        App.send(mmF, sp, "Delete");
        assertSame(a, mmF.mmS.cal_strips[1]);
        // Duplicate copies the trail into slot 2 named "Duplicate", with its own chain of steps.
        App.send(mmF, sp, "Duplicate");
        assertEquals("first", mmF.mmS.GetCalName(1));
        assertEquals("Duplicate", mmF.mmS.GetCalName(2));
        assertNotSame(mmF.mmS.cal_strips[1].first_elem, mmF.mmS.cal_strips[2].first_elem);
        // After Up and Append, slot 0's chain holds two steps, counted by walking next links.
        App.send(mmF, sp, "Up");
        App.send(mmF, sp, "Append");
        int n = 0;
        for (cal_elem e = mmF.mmS.cal_strips[0].first_elem; e != null; e = e.next) n++;
        assertEquals(2, n);
    }

    @Test
    public void reviseListsTheLastSlotsAndAbsorbStaysWithinThem() throws Exception {
        mmJFrame mmF = sheet();
        // Slot index 198 is named, and the list shows 200 slots with entries numbered from one, so
        // index 198 reads "199   far".
        App.run(mmF, () -> mmF.mmS.SetCalName(198, "far"));
        App.act(mmF, "#Revise");
        mmStrips sp = mmF.mmSp;
        assertEquals(200, sp.StripsLB.getModel().getSize());
        assertEquals("199   far", sp.StripsLB.getModel().getElementAt(198));
        // Absorb Next Trail on the last slot, then with no slot chosen
        App.pick(mmF, sp.StripsLB, 199);
        App.send(mmF, sp, "Append");
        // Absorb on slot 199, the last one, shows no message.
        assertTrue(App.Messages.toString(), App.Messages.isEmpty());
        App.run(mmF, () -> sp.StripsLB.clearSelection());
        // With no slot chosen, Append only shows a message.
        App.send(mmF, sp, "Append");
        assertEquals("Select trail or empty slot first", App.Messages.get(0));
    }

    @Test
    public void aStepPickedFromTheCellsListByADragUpIsTheOneEdited() throws Exception {
        mmJFrame mmF = sheet();
        step(mmF, 0, 0, "!1=");
        step(mmF, 0, 0, "!2=");
        // Esc drops the step cursor so the next click opens the cell's list of steps.
        App.act(mmF, "<Esc>");
        App.click(mmF, 0, 0, true);
        // pressed on the second step (row 4), released on the first (row 3)
        App.pick(mmF, mmF.mmU.LB, 4, 3);
        App.type(mmF, "!5=", '\n');
        // Only the first step changes to !5=; the second keeps !2=.
        cal_elem e = mmF.mmS.cal_strips[0].first_elem;
        assertEquals("!5=", e.ops);
        assertEquals("!2=", e.next.ops);
    }

    @Test
    public void stepsListPriorAndNext() throws Exception {
        mmJFrame mmF = sheet();
        step(mmF, 0, 0, "!1=");
        step(mmF, 1, 0, "!2=");
        App.act(mmF, "#Steps");
        mmSummary sum = mmF.mmSum;
        assertEquals(2, sum.LB.getModel().getSize());
        // Each entry reads number, cell and step text.
        assertEquals("2. A2  !2=", sum.LB.getModel().getElementAt(1));
        App.run(mmF, () -> sum.LB.setSelectedIndex(1));
        App.send(mmF, sum, "Show");
        App.send(mmF, sum, "Edit");
        App.type(mmF, "!5=", '\n');
        assertEquals("2. A2  !5=", sum.LB.getModel().getElementAt(1));
        App.run(mmF, () -> sum.LB.setSelectedIndex(0));
        // Insert with entry 0 chosen puts the new step first, making three entries; Delete then
        // brings it back to two.
        App.send(mmF, sum, "Insert");
        App.type(mmF, "!9=", '\n');
        assertEquals(3, sum.LB.getModel().getSize());
        assertEquals("1. A1  !9=", sum.LB.getModel().getElementAt(0));
        App.run(mmF, () -> sum.LB.setSelectedIndex(0));
        App.send(mmF, sum, "Delete");
        assertEquals(2, sum.LB.getModel().getSize());
        // ^Next moves to trail 1, which is empty, and ^Prior brings back trail 0's two entries.
        App.act(mmF, "^Next");
        assertEquals(1, mmF.mmD.ActiveStrip);
        assertEquals(0, sum.LB.getModel().getSize());
        App.act(mmF, "^Prior");
        assertEquals(2, sum.LB.getModel().getSize());
    }

    @Test
    public void cutOutAndPutBackTrailSteps() throws Exception {
        mmJFrame mmF = sheet();
        step(mmF, 0, 0, "!1=");
        App.run(mmF, () -> { mmF.mmS.SetCalName(0, "Sum rows"); mmF.mmS.SetCalComments(0, "note"); });
        // Cut Out empties trail 0's chain but keeps its name and comments.
        App.act(mmF, "Cut Out Trail Steps");
        assertNull(mmF.mmS.cal_strips[0].first_elem);
        // the new place of the first step is one cell chosen with the Select cursor
        App.act(mmF, "!Select");
        // The cell clicked, row 3 column 1, becomes the first step's new row and column.
        App.click(mmF, 3, 1, true);
        App.act(mmF, "Put Back Trail Steps");
        cal_elem e = mmF.mmS.cal_strips[0].first_elem;
        assertEquals("!1=", e.ops);
        assertEquals(3, e.row);
        assertEquals(1, e.col);
        assertEquals("Sum rows", mmF.mmS.cal_strips[0].name);
        assertEquals("note", mmF.mmS.cal_strips[0].comments);
        assertFalse(App.Messages.contains("No Trail To Work With"));
    }

    @Test
    public void symbolsFromTheMenuAndSymbolColumnWidths() throws Exception {
        mmJFrame mmF = sheet();
        App.act(mmF, "Show All Symbols - button above 'Trail:'");
        // All symbols sets mmDbg.Heavy; the lite list clears it.
        assertTrue(mmF.ShowingSymbols && mmF.mmDbg.Heavy);
        App.act(mmF, "Show Lite Symbols - button above 'Trail:'");
        assertTrue(mmF.ShowingSymbols && !mmF.mmDbg.Heavy);
        assertFalse(App.Messages.contains("No Trail To Work With"));
        step(mmF, 0, 0, "!1+2+3+4+5+6+7+8+9+10+11+12=");
        int before = mmF.mmD.StripWidth[0];
        // Both autosize commands widen symbol column 0 to fit the long step.
        App.act(mmF, "Autosize Symbol Cols - this trail");
        assertTrue(mmF.mmD.StripWidth[0] > before);
        App.act(mmF, "Autosize Symbol Cols - all trails");
        assertTrue(mmF.mmD.StripWidth[0] > before);
    }

    @Test
    public void offlineHelpPagesAndBuiltInConstants() throws Exception {
        mmJFrame mmF = App.start(null);
        String[] pages = {"Options", "Screens", "Entering data", "Moving the screen",
            "Select, Grab, and Drop cursors", "<Esc> and Eraser", "Calculation Trail Basics", "References to values"};
        // The eight help pages, in menu order, set InfoWhich 1 to 8.
        int[] want = {1, 2, 3, 4, 5, 6, 7, 8};
        for (int i = 0; i < pages.length; i++) {
            App.act(mmF, pages[i]);
            assertTrue(mmF.ShowingInfo);
            assertEquals(pages[i], want[i], mmF.mmDbg.InfoWhich);
        }
        // Prior and Next move InfoWhich by one, from 8 to 7 and back to 8.
        pal(mmF, "Prior");
        assertEquals(7, mmF.mmDbg.InfoWhich);
        pal(mmF, "Next");
        assertEquals(8, mmF.mmDbg.InfoWhich);
        pal(mmF, "Exit");
        assertFalse(mmF.ShowingInfo);
        App.act(mmF, "Built-in Constants");
        assertTrue(mmF.ShowingInfo);
        // The Built-in Constants page has InfoWhich 101.
        assertEquals(101, mmF.mmDbg.InfoWhich);
        assertTrue(App.Messages.isEmpty());
    }

    @Test
    public void whiteoutClearsCalculatedValuesOnly() throws Exception {
        mmJFrame mmF = sheet("2");
        step(mmF, 1, 0, "!A1*3=");
        App.act(mmF, "#Compute");
        assertEquals("6", App.text(mmF, 1, 0));
        App.act(mmF, "Whiteout all calculated values");
        // Whiteout turns the computed A2 to an empty display but keeps the entered 2 in A1.
        assertEquals("", App.text(mmF, 1, 0));
        assertEquals("2", App.text(mmF, 0, 0));
    }
}
