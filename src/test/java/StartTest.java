import static org.junit.Assert.*;

import java.io.File;
import javax.swing.JToolBar;
import org.junit.Test;

// job 1: start the program, optionally with a .tmkr file

public class StartTest {

    @Test
    public void startsWithMenusToolbarAndCursors() throws Exception {
        mmJFrame mmF = App.start(null);
        assertTrue(mmF.isShowing());
        assertNotNull(mmF.getJMenuBar());
        assertEquals(0, mmF.MenuMode);
        assertNotNull(App.find(mmF.getContentPane(), JToolBar.class));
        assertEquals(0, mmF.MissingImages);
        App.run(mmF, () -> mmF.SetHotCursorS("Select"));
        assertTrue(mmF.HotCursor);
        assertTrue(App.Messages.isEmpty());
    }

    @Test
    public void opensTheFileGivenAtStart() throws Exception {
        File f = new File("start.tmkr");
        f.delete();
        mmJFrame mmF = App.start(null);
        App.enter(mmF, 1, 1, "hello");
        App.Answers.add(f);
        App.act(mmF, "Save As");
        assertTrue(f.exists());
        mmJFrame mmF2 = App.start(f.getPath());
        assertEquals("hello", mmF2.mmS.GetCellString(mmF2.mmD.TrueRow[1], mmF2.mmD.TrueCol[1]));
        assertEquals("start.tmkr", mmF2.FileName);
    }
}
