/*
 * Starts the program through App.start and checks the first window, reopening a .tmkr file given
 * at start, and the Online menu. The file test saves with Save As, the file queued on App.Answers,
 * then starts a second frame with that path and reads the cell back. The Online test polls
 * browsed.txt until it holds two lines and checks the addresses listed there.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JToolBar;
import org.junit.Test;

// job 1: start the program, optionally with a .tmkr file; job 32: the Online menu

public class StartTest {

    @Test
    public void startsWithMenusToolbarAndCursors() throws Exception {
        mmJFrame mmF = App.start(null);
        assertTrue(mmF.isShowing());
        assertNotNull(mmF.getJMenuBar());
        assertEquals(0, mmF.MenuMode);
        assertNotNull(App.find(mmF.getContentPane(), JToolBar.class));
        assertEquals(0, mmF.MissingImages);
        // Setting the Select cursor must turn on HotCursor without any message.
        App.run(mmF, () -> mmF.SetHotCursorS("Select"));
        assertTrue(mmF.HotCursor);
        assertTrue(App.Messages.isEmpty());
    }

    @Test
    public void opensTheFileGivenAtStart() throws Exception {
        File f = new File("start.tmkr");
        // Removing any old copy makes exists() after Save As show that this save wrote the file.
        f.delete();
        mmJFrame mmF = App.start(null);
        App.enter(mmF, 1, 1, "hello");
        App.Answers.add(f);
        App.act(mmF, "Save As");
        assertTrue(f.exists());
        mmJFrame mmF2 = App.start(f.getPath());
        // The shown row and column 1 are turned into sheet indices through TrueRow and TrueCol
        // before the cell is read.
        assertEquals("hello", mmF2.mmS.GetCellString(mmF2.mmD.TrueRow[1], mmF2.mmD.TrueCol[1]));
        assertEquals("start.tmkr", mmF2.FileName);
    }

    @Test
    public void onlineMenuOpensTheSiteAndVideosInTheBrowser() throws Exception {
        File browsed = new File("browsed.txt");
        // Deleting the file first keeps lines from an earlier run from satisfying the wait.
        browsed.delete();
        mmJFrame mmF = App.start(null);
        App.act(mmF, "Web Site");
        App.act(mmF, "Tutorial Videos");
        // Polls every 100 ms, at most 50 times (about five seconds), until the file exists with
        // two lines; the short-circuit means readAllLines runs only once the file exists.
        for (int i = 0; i < 50 && (!browsed.exists() || Files.readAllLines(browsed.toPath()).size() < 2); i++)
            Thread.sleep(100);
        List<String> opened = Files.readAllLines(browsed.toPath());
        // The file's lines are the assertion message, so a failure shows what was opened.
        assertTrue(opened.toString(), opened.contains("http://app-home.example"));
        assertTrue(opened.toString(), opened.contains("http://app-home.example/tutorials.html"));
        assertTrue(App.Messages.isEmpty());
    }
}
