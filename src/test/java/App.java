import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// the one test helper: starts the program as TMaker.main does and answers its modal boxes
// Answers holds what the next boxes get: an Integer for an option box, a File for a file
// chooser or a String typed as its file name there, a String for the button of that name in any
// other dialog, a Runnable run on the dialog
// an empty queue closes an option box (-1), cancels a chooser and presses Cancel elsewhere

class App {
    static Deque<Object> Answers = new ArrayDeque<Object>();
    static List<String> Messages = new ArrayList<String>();
    static Window Dialog;           // the dialog being answered, for a Runnable answer
    static boolean Listening;

    static mmJFrame start(String file) throws Exception {
        for (Frame f : Frame.getFrames()) f.dispose();
        Answers.clear();
        Messages.clear();
        if (!Listening) {
            Listening = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
                if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
                    SwingUtilities.invokeLater(() -> answer((JDialog) e.getSource()));
            }, AWTEvent.WINDOW_EVENT_MASK);
        }
        TMaker.SFile = file;
        SwingUtilities.invokeAndWait(() -> new TMaker());
        mmJFrame mmF = null;
        for (Frame f : Frame.getFrames()) if (f instanceof mmJFrame && f.isDisplayable()) mmF = (mmJFrame) f;
        settle(mmF);
        return mmF;
    }

    static void answer(JDialog d) {
        if (!d.isVisible()) return;
        Object a = Answers.poll();
        JOptionPane pane = find(d, JOptionPane.class);
        JFileChooser fc = find(d, JFileChooser.class);
        if (pane != null) {
            Object m = pane.getMessage();
            Messages.add(m instanceof Object[] ? String.valueOf(((Object[]) m)[0]) : String.valueOf(m));
            if (a instanceof Runnable) { answer(d, (Runnable) a); a = 0; }
            pane.setValue(a instanceof Integer ? a : Integer.valueOf(-1));
        }
        else if (fc != null) {
            if (a instanceof File) { fc.setSelectedFile((File) a); fc.approveSelection(); }
            else if (a instanceof String) { find(fc, JTextField.class).setText((String) a); press(fc, fc.getUI().getApproveButtonText(fc)); }
            else fc.cancelSelection();
        }
        else if (a instanceof Runnable) answer(d, (Runnable) a);
        else press(d, a instanceof String ? (String) a : "Cancel");
    }

    // Dialog is the one being answered, also after a box that the answer itself opened
    static void answer(Window d, Runnable a) {
        Window before = Dialog;
        Dialog = d;
        a.run();
        Dialog = before;
    }

    static void press(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, text);
        if (b != null) b.doClick();
    }

    static <T> T find(Container c, Class<T> type) { return find(c, type, null); }

    @SuppressWarnings("unchecked")
    static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())
                || text.equals(((AbstractButton) k).getActionCommand()))) return (T) k;
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    // runs on the Swing thread and lets the screens paint, as they build their controls there
    static void run(mmJFrame mmF, Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        settle(mmF);
    }

    static void settle(mmJFrame mmF) throws Exception {
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(() -> mmF.PP.paintImmediately(0, 0, mmF.PP.getWidth(), mmF.PP.getHeight()));
    }

    // a menu, toolbar or button command, as the program's own listener gets it
    static void act(mmJFrame mmF, String command) throws Exception {
        send(mmF, mmF, command);
    }

    // a button on one of the program's screens, as the screen's own listener gets it
    static void send(mmJFrame mmF, java.awt.event.ActionListener screen, String command) throws Exception {
        run(mmF, () -> screen.actionPerformed(new ActionEvent(mmF, ActionEvent.ACTION_PERFORMED, command)));
    }

    static void key(mmJFrame mmF, String key) throws Exception {
        run(mmF, () -> mmF.KeyPerformed(new ActionEvent(mmF, ActionEvent.ACTION_PERFORMED, key)));
    }

    // press and release at x, y, then a drag to x2, y2 when they differ, as the panel hands them on
    static void mouse(mmJFrame mmF, int x, int y, int x2, int y2) throws Exception {
        run(mmF, () -> {
            mmDraw d = mmF.mmD;
            d.MousePressed(event(mmF, MouseEvent.MOUSE_PRESSED, x, y));
            if (x != x2 || y != y2) {
                d.MouseDragged(event(mmF, MouseEvent.MOUSE_DRAGGED, x2, y2));
                d.MouseReleased(event(mmF, MouseEvent.MOUSE_RELEASED, x2, y2));
            }
            else {
                d.MouseReleased(event(mmF, MouseEvent.MOUSE_RELEASED, x, y));
                d.MouseClicked(event(mmF, MouseEvent.MOUSE_CLICKED, x, y));
            }
        });
    }

    static MouseEvent event(mmJFrame mmF, int id, int x, int y) {
        return new MouseEvent(mmF.PP, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    // a cell on screen: its row and column on screen, sym for the trail (symbol) half
    static Rectangle cell(mmJFrame mmF, int row, int col, boolean sym) {
        return mmF.mmD.GetCellRect(row, col, sym);
    }

    static void click(mmJFrame mmF, int row, int col, boolean sym) throws Exception {
        drag(mmF, row, col, row, col, sym);
    }

    static void drag(mmJFrame mmF, int row, int col, int row2, int col2, boolean sym) throws Exception {
        Rectangle r = cell(mmF, row, col, sym), r2 = cell(mmF, row2, col2, sym);
        mouse(mmF, r.x + 4, middle(r), r2.x + 4, middle(r2));
    }

    // an area chosen with the Select cursor
    static void area(mmJFrame mmF, int row, int col, int row2, int col2, boolean sym) throws Exception {
        act(mmF, "!Select");
        drag(mmF, row, col, row2, col2, sym);
    }

    // a new sheet with the given texts down column A
    static mmJFrame sheet(String... column) throws Exception {
        mmJFrame mmF = start(null);
        for (int i = 0; i < column.length; i++) enter(mmF, i, 0, column[i]);
        return mmF;
    }

    static String text(mmJFrame mmF, int row, int col) {
        return mmF.mmS.GetCellAsText(row, col);
    }

    // a press on the row numbers at the left from row to row2, or on the column letters above
    static void rowSide(mmJFrame mmF, int row, int row2) throws Exception {
        int x = mmF.mmD.GridRect.x - 10;
        mouse(mmF, x, middle(cell(mmF, row, 0, false)), x, middle(cell(mmF, row2, 0, false)));
    }

    static void colSide(mmJFrame mmF, int col, int col2) throws Exception {
        int y = mmF.mmD.GridRect.y - 10;
        mouse(mmF, cell(mmF, 0, col, false).x + 4, y, cell(mmF, 0, col2, false).x + 4, y);
    }

    static int middle(Rectangle r) { return r.y + r.height / 2; }

    // a row of a list, chosen as a mouse press chooses it; with more rows, a drag over them in turn
    static void pick(mmJFrame mmF, javax.swing.JList<?> list, int... rows) throws Exception {
        run(mmF, () -> {
            list.getSelectionModel().setValueIsAdjusting(true);
            for (int row : rows) list.setSelectedIndex(row);
            list.getSelectionModel().setValueIsAdjusting(false);
        });
    }

    // types into the open cell editor (a step's symbols for a trail cell) and ends with Enter, or Tab
    static void type(mmJFrame mmF, String text, char end) throws Exception {
        run(mmF, () -> {
            javax.swing.JTextField f = mmF.mmU.EditStrip ? mmF.mmU.Ed2 : mmF.mmU.Ed1;
            f.setText(text);
            mmF.mmU.keyTyped(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, end));
        });
    }

    // enters text in a data cell on screen
    static void enter(mmJFrame mmF, int row, int col, String text) throws Exception {
        click(mmF, row, col, false);
        type(mmF, text, '\n');
    }
}
