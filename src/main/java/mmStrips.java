/*
 * Runs an editing strip across the top of the drawing panel for the trail slots held in
 * mmS.cal_strips: a slot list, action buttons, a name field and a comment box. SSetUp takes the
 * frame's shared objects and reserves the strip height; the widgets are built on the second call
 * to SPaintInfoLine, because font metrics come from the panel's Graphics; SShutDown removes them.
 * Each button reaches actionPerformed, whose handler calls CheckStripSelection, edits or reorders
 * the shared slot array, rebuilds the labels with MakeStripsList(true) and restores the selection.
 * Selecting a row loads that slot into the editors through Get, and Put writes them back.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mmStrips implements ActionListener
{
    /**
     * Number of trail slots handled; loops here index mmS.cal_strips from 0 up to this value minus
     * one, so that array must hold at least this many entries.
     */
    static final int MAX_STRIP_LISTS=200;

    mmJFrame mmF;
    PaintPanel PP;  // shortcuts and 'globals'
    mmCal mmC;
    mmSheet mmS;
    mmDraw mmD;
    mmToolBars mmT;

    Dimension Dim;
    Font fBasic, fTiny, fBold, fBasicB;
    FontMetrics fmTiny, fmBasic;
    /**
     * Pixel layout constants; LINE_SPACE is the height of a text row and, plus 2, the vertical
     * step between stacked buttons and note lines.
     */
    static int LEFT_SPACE=6, TOP_SPACE=60, LINE_SPACE=19, BOX_ADJ=14;
    /**
     * Height of the strip; SSetUp passes it to mmD.TopOn, and SMakeStuff places the Exit button
     * near its bottom.
     */
    static int MyHeight=170;
    Rectangle MyRect=new Rectangle();
    /**
     * Recomputed on each paint as MyRect less one LINE_SPACE row, e.g. 170-19 = 151 high.
     */
    Rectangle ShortInfoRect=new Rectangle();
    int FReady=0; // count the number of paints
    /**
     * Graphics of the current paint, taken from mmD.curG at the start of SPaintInfoLine; gds and
     * SMakeStuff draw and measure with it.
     */
    Graphics g;

    JButton BExit, Butts[];
    int MAX_BUTTONS=15;
    /**
     * Count of filled Butts entries, so SShutDown knows how many buttons to remove.
     */
    int LastButton=0;

    /**
     * Builds an absolutely placed button at r on the paint panel, with this object as listener so
     * its command string reaches actionPerformed, and records it in Butts. Every button except
     * Exit takes the toolbar's strips colour, and Put is then changed to green.
     */
    public JButton MakeButton(String title, String tip, String command, Rectangle r)
    {
        JButton b= new JButton(title);
        b.setToolTipText(tip);
        b.setActionCommand(command);
        b.addActionListener(this);
        if (!title.equals("Exit"))
            b.setBackground(mmT.strips);
        if (command.equals("Put"))
            b.setBackground(new Color(164, 240, 197));
        b.setOpaque(true);
        b.setSize(r.width, r.height);
        b.setBounds(r.x, r.y, r.width, r.height);
        b.setMargin(new Insets(0, 0,  0, 0));

        b.setVisible(true);
        PP.add(b);
        // Callers must keep the total at or below MAX_BUTTONS, the length of Butts.
        Butts[LastButton++]=b;
        return b;
    }

    /**
     * Hides the button and detaches it from the panel; the Butts entry is left as it is.
     */
    void ButtonKill(JButton b)
    {
        b.setVisible(false);
        PP.remove(b);
        b=null;
    }

    /**
     * Must run before painting: copies the frame's shared objects into the fields every other
     * method uses, sizes MyRect to the window width and strip height, and resets FReady so the
     * next paints build the widgets.
     */
    public void SSetUp(mmJFrame frame)
    {
        mmF=frame;
        mmC= mmF.mmC;
        PP= mmF.PP;
        mmS=mmF.mmS;
        mmD=mmF.mmD;
        mmT= mmF.mmTools;

        MyRect.y=0;
        MyRect.x=0;
        MyRect.width=mmD.WindowRect.width;
        MyRect.height=MyHeight;
        mmD.TopOn(MyHeight);
        FReady=0;
    }

    /**
     * Reverses SMakeStuff and calls mmD.TopOff. CommentScrollPane and NameField are dereferenced
     * without checks, so SMakeStuff must have run first.
     */
    public void SShutDown()
    {
        int i;
        for (i=0; i<LastButton; i++)
        {
            ButtonKill(Butts[i]);
        }
        for (i=0; i<LastBox; i++)
        {
            if (SPs[i]!=null)
            {
                SPs[i].setVisible(false);
                PP.remove(SPs[i]);
                SPs[i]=null;
            }
            if (LBs[i]!=null)
            {
                LBs[i].setVisible(false);
                PP.remove(LBs[i]);
                LBs[i]=null;
            }
        }
        mmD.TopOff();
        CommentScrollPane.setVisible(false);
        PP.remove(CommentScrollPane);
        CommentArea.setVisible(false);
        CommentArea=null;
        CommentScrollPane=null;

        NameField.setVisible(false);
        PP.remove(NameField);
        NameField=null;

        mmD.TopOff();
    }

    int MAX_BOXES=10;
    int LastBox=0;
    /**
     * SPs and LBs record every list box built, up to MAX_BOXES; SP and LB hold the latest pair,
     * and V is the label vector the slot list shows.
     */
    JScrollPane [] SPs;
    JList [] LBs;
    JList LB;
    JScrollPane SP;
    Vector V;

    /**
     * Records the latest pair for SShutDown; LastBox must stay below MAX_BOXES.
     */
    void AddBox()
    {
        SPs[LastBox]=SP;
        LBs[LastBox]=LB;
        LastBox++;
    }


    /**
     * Wraps a single-selection JList over the current V in a scroll pane at r and adds it to the
     * panel. Row height comes from fmTiny, so SMakeStuff must measure that font first. Selecting
     * row 0 here fires no handler, since MakeStripsList attaches its listener only after this
     * returns.
     */
    JList MakeListBox(Rectangle r)
    {
        JList listb=null;
        JScrollPane spane=null;
        LB=null;
        SP=null;
        listb= new JList(V);
        listb.setSelectedIndex(-1);
        listb.setOpaque(true);
        listb.setFixedCellHeight(fmTiny.getHeight()+2);
        listb.setFont(fTiny);
        listb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listb.setLayoutOrientation(JList.VERTICAL);
        listb.setForeground(new Color(25, 25, 25));
        listb.setBounds(r);
        listb.setVisible(true);
        spane= new JScrollPane();
        spane.setViewportView(listb);
        spane.setBounds(r);
        spane.setBackground(Color.white);
        spane.setForeground(new Color(25, 25, 25));
        listb.setVisibleRowCount(4);
        spane.setVisible(true);
        PP.add(spane);
        listb.setSelectedIndex(0);
        spane.revalidate();

        LB=listb;
        SP=spane;
        AddBox();

        return listb;
    }

    /**
     * The slot list; its row index equals the slot index, as MakeStripsList adds one label per
     * slot from slot 0 up.
     */
    JList StripsLB;
    JScrollPane StripsSP;


    JTextField NameField=null;
    JTextArea CommentArea=null;
    JScrollPane CommentScrollPane=null;
    /**
     * Word-wrapping comment editor under the Comments: heading at x 515, 200 by 100 pixels, in a
     * scroll pane with the vertical bar always shown and no horizontal bar, so long text wraps
     * instead of scrolling sideways.
     */
    void MakeCommentArea()
    {
        Rectangle r= new Rectangle();
        r.x=515;
        r.width=200;
        r.y=24;
        r.height=100;
        int num_rows=7;

        CommentArea= new JTextArea();
        JTextArea area=CommentArea;

        area.setText("");
        area.setBackground(Color.white);
        area.setEnabled(true);
        area.setEditable(true);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setBounds(r);
        area.setFont(fTiny);
        area.setVisible(true);

        area.setRows(num_rows);
        JScrollPane spane= new JScrollPane();
        spane.setViewportView(area);
        spane.setBounds(r);
        spane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        spane.setHorizontalScrollBar(null);
        spane.setBackground(Color.white);
        spane.setForeground(new Color(25, 25, 25));
        spane.setEnabled(true);
        spane.setVisible(true);
        PP.add(spane);
        spane.revalidate();
        CommentScrollPane=spane;
        PP.add(spane);
    }

    /**
     * One-line name editor under the Name: heading at x 350, one LINE_SPACE tall.
     */
    void MakeNameField()
    {
        Rectangle rt=new Rectangle();
        JTextField tf= new JTextField();
        rt.x=350;
        rt.y=24;
        rt.height=LINE_SPACE;
        rt.width=150;
        tf.setBounds(rt.x, rt.y, rt.width, rt.height);
        tf.setSize(rt.width, rt.height);
        tf.setFont(fBold);
        tf.setBackground(Color.white);
        // Tab and Shift-Tab no longer move focus out of the field.
        tf.setFocusTraversalKeysEnabled(false);
        tf.setVisible(true);
        PP.add(tf);
        NameField=tf;
    }



    /**
     * Draws bold black text with its baseline at (x, y) using the current paint's Graphics.
     */
    public void gds(int x, int y, String s)
    {
        g.setColor(Color.black);
        g.setFont(fBold);
        g.drawString(s, x, y);
    }

    /**
     * Selects the row of slot mmD.ActiveStrip and loads its fields; runs once, right after the
     * widgets are built.
     */
    void SetSelectionToActive()
    {
        StripsLB.setSelectedIndex(mmD.ActiveStrip);
        Get();
    }

    /**
     * Source and destination slot indices, set by DupeAll and Append.
     */
    int Sinx, Dinx;
    /**
     * StripSelectedInx gets the selected row, StripSelected the leading number of its label minus
     * one. Labels start with slot+1, so row 11 reads "12   ..." and yields 11, the same as the
     * row. Returns -1 after a message when no row is selected, or silently when the label has no
     * leading digits.
     */
    int CheckStripSelection()
    {
        String s;
        int i, j;
        i=StripsLB.getSelectedIndex();
        StripSelectedInx=i;
        if (i<0)
        {
            mmF.ShowMessageBox("Select trail or empty slot first");
            return -1;
        }
        s= (String) StripsLB.getSelectedValue();
        i=s.length();
        // Stops at the first non-digit, leaving j as the digit count.
        for (j=0; j<i; j++)
        {
             if (s.charAt(j)<'0' || s.charAt(j)>'9')
                break;
        }
        if (j==0)
            return -1;
        j=Integer.parseInt(s.substring(0, j));
        StripSelected=j-1;
        return j-1;
    }

        int StripSelected; // which is valid when we grab strip
        int StripSelectedInx; // intermediate step to compute Strip selected

    /**
     * Rebuilds V with one label per slot from 0 to last_strip, then either swaps it into the
     * existing list or, on the first call, creates the list box and its listener. A label is the
     * slot number, three spaces and the name cut at its first '.' and at 20 characters, or Unused
     * or Unnamed.
     */
    void MakeStripsList(boolean reload_only)
    {
        Rectangle r= new Rectangle();
        String s;
        // The list shows at least rows 0 to 14, and two rows past the highest used slot: with slot
        // 40 highest, last_strip becomes 42. Used slots below 13 leave the floor at 14; the result
        // is capped at 199.
        int last_strip=12;
        int i=last_strip;
        while (++i<MAX_STRIP_LISTS)
        {
            if (mmS.cal_strips[i]!=null)
                last_strip=i;
        }
        last_strip+=2;
        if(last_strip>=MAX_STRIP_LISTS)
        {
            last_strip=MAX_STRIP_LISTS-1;
        }

        V = new Vector(MAX_STRIP_LISTS);
        r.y=24;
        r.x=LEFT_SPACE;
        r.height=80;
        r.width=200;
        for (i=-1; ++i<=last_strip; )
        {
            int len;
            int k;
            String shown;
            s=Integer.toString(i+1)+"   ";
            cal_strip cs=mmS.cal_strips[i];
            if (cs==null)
            {
                s+="Unused";
                V.add(s);
                continue;
            }
            if (cs.name==null)
            {
                s+="Unnamed";
                V.add(s);
                continue;
            }
            if (cs.name.length()==0)
            {
                s+="Unnamed";
                V.add(s);
                continue;
            }
            len=cs.name.length();
            // "Budget.cal" shows as "Budget"; a dot after position 20 is ignored and the name is
            // cut at 20 characters.
            k=cs.name.indexOf('.');
            if (k<0)
            {
                if (len<20)
                    shown=cs.name;
                else
                    shown=cs.name.substring(0, 20);
            }
            else
            {
                if (k<20)
                    shown=cs.name.substring(0, k);
                else
                    shown=cs.name.substring(0, 20);
            }
            s+=shown;
            V.add(s);
        }
        // Restores the row chosen before the reload; callers that moved a trail set their new row
        // afterwards.
        if (reload_only)
        {
            StripsLB.setListData(V);
            StripsLB.setSelectedIndex(StripSelectedInx);
            return;
        }
        StripsSP=SP;
        StripsLB=MakeListBox(r);
        StripsLB.addListSelectionListener(new ListSelectionListener()
        {
               public void valueChanged(ListSelectionEvent evt)
               {
                    if (StripsLB==null)
                        return;
                    // Every pick reaches Get, by mouse or by the arrow keys, so the fields always
                    // hold the selected slot. The list emptied by a reload has no selection.
                    if (StripsLB.getSelectedIndex()<0)
                        return;
                    // Get recomputes StripSelected from the label through CheckStripSelection
                    // anyway.
                    StripSelected=evt.getLastIndex();
                    Get();
               }
        });
    }

    /**
     * Stacks four buttons in the Action column at x 223, y 24, 45, 66 and 87 (step LINE_SPACE+2 =
     * 21), then places a row at y 108 below the slot list: Insert at x 6, Delete at 115, Duplicate
     * at 224. The command strings are what actionPerformed matches.
     */
    void MakeStripsButtons()
    {
            Rectangle r= new Rectangle();
            r.x=223;
            r.width=110;
            r.y=24;
            r.height=LINE_SPACE-3;
            MakeButton("<< Set / Reset", "Reset Name and Comments", "Put", r);
            r.y+=LINE_SPACE+2;
            MakeButton("Move Up", "Move trail up on list", "Up", r);
            r.y+=LINE_SPACE+2;
            MakeButton("Move Down", "Move trail down on list", "Down", r);
            r.y+=LINE_SPACE+2;
            MakeButton("Absorb Next Trail", "Append next trail's steps to this trail", "Append", r);
            r.y+=LINE_SPACE+2;
            r.x=LEFT_SPACE;
            r.width=90;
            MakeButton("Insert", "Insert a trail", "Insert", r);
            r.x+=109;
            MakeButton("Delete", "Delete this trail", "Delete", r);
            r.x+=109;
            r.width=110;
            MakeButton("Duplicate Trail", "Add a copy of this trail", "Duplicate", r);
    }

    /**
     * Allocates the widget arrays and fonts, then builds every widget once. It needs g from the
     * current paint to get fmTiny, which is why SPaintInfoLine calls it and SSetUp does not.
     */
    void SMakeStuff()
    {
        Butts=new JButton[MAX_BUTTONS];
        LBs= new JList[MAX_BOXES];
        SPs= new JScrollPane[MAX_BOXES];
        fBold = new Font("Dialog", Font.BOLD , 12);
        fBasic = new Font("Dialog", Font.PLAIN, 14);
        fTiny= new Font("Dialog", Font.BOLD, 12);
        fBasicB= new Font("Dialog", Font.BOLD , 14);
        g.setFont(fTiny);
        fmTiny=g.getFontMetrics();

        Rectangle r= new Rectangle();
        // Exit sits at y 170-19-8 = 143, inside the coloured band SPaintInfoLine draws from y 137
        // to 167.
        r.y=MyRect.y+MyRect.height-LINE_SPACE-8;
        r.x=LEFT_SPACE;
        r.height=LINE_SPACE;
        r.width=120;
        BExit=MakeButton("Exit", "Exit",  "Exit", r);
        MakeStripsList(false);
        MakeStripsButtons();
        MakeNameField();
        MakeCommentArea();
        PP.repaint();
    }

    /**
     * Called on each paint. The first call only asks for another repaint; the second builds the
     * widgets and selects the active trail; that call and every later one redraw the white
     * background, the coloured bottom band, the column headings and the note.
     */
    public void SPaintInfoLine()
    {
        Rectangle r;
        int y;

        g=mmD.curG;
        MyRect.width=mmD.WindowRect.width;
        if (++FReady<2)
        {
            PP.repaint();
            return;
        }
        // FReady only grows, so SMakeStuff runs once per SSetUp.
        if (FReady==2)
        {
            SMakeStuff();
            SetSelectionToActive();
        }
        r= new Rectangle(MyRect);
        ShortInfoRect = new Rectangle(r);
        ShortInfoRect.height-=LINE_SPACE;

        g.setColor(new Color(255, 255, 255));
        g.fillRect(0, 0 , r.width, r.height);
        g.setColor(mmT.strips);
        g.fillRect(r.x, r.height-33, r.width, 30);
        BExit.repaint();

        gds(LEFT_SPACE, 16, "Choose Trail Slot:");
        gds(223, 16, "Action:");
        gds(350, 16, "Name:");
        gds(515, 16, "Comments:");
        // 32+19+7 = 58; the four note lines step 21 down to 121, beneath the name field.
        y=32+LINE_SPACE+7;

        gds(350, y, "Merging/splitting trails");
        y+=LINE_SPACE+2;
        gds(350, y, "will alter calculations");
        y+=LINE_SPACE+2;
        gds(350, y, "if conditional or flow");
        y+=LINE_SPACE+2;
        gds(350, y, "controls are used");
    }

    /**
     * Empties both editors; the null checks let it run before the widgets exist.
     */
    void ClearLists()
    {
        if (CommentArea!=null)
        {
            CommentArea.setText("xyz");
            CommentArea.setText("");
        }
        if (NameField!=null)
           NameField.setText("");
    }

    /**
     * Loads the selected slot's name and comments into the editors, leaving them empty for an
     * unused slot or a missing value.
     */
    void Get()
    {
        ClearLists();
        CheckStripSelection();
        if (StripSelectedInx<0)
            return;
        cal_strip cs= mmS.cal_strips[StripSelected];
        NameField.setText("");
        CommentArea.setText("");
        if (cs==null)
              return;
        if (cs.name!=null && cs.name.length()>0)
           NameField.setText(cs.name);
        if (cs.comments!=null && cs.comments.length()!=0)
        {
            CommentArea.setText(cs.comments);
            // Moves the caret to the start so the box shows the first lines of long comments.
            CommentArea.setCaretPosition(0);
        }
    }

    /**
     * Writes both editors into the selected slot through mmS, then reloads the labels so a changed
     * name shows at once while the row stays selected.
     */
    void Put()
    {
        CheckStripSelection();
        if (StripSelectedInx<0)
            return;

        String s= CommentArea.getText();
        mmS.SetCalComments(StripSelected, s);

        s=NameField.getText();
        mmS.SetCalName(StripSelected, s);
        MakeStripsList(true);
    }

    /**
     * Swaps the selected slot with the one above, reloads the labels and moves the selection with
     * the trail. Row 0 returns at once, having no slot above.
     */
    void MoveUp()
    {
        CheckStripSelection();
        if (StripSelectedInx<=0)
            return;
        if (StripSelected>=MAX_STRIP_LISTS)
            return;
        cal_strip cs;
        cs=mmS.cal_strips[StripSelected-1];
        mmS.cal_strips[StripSelected-1]=mmS.cal_strips[StripSelected];
        mmS.cal_strips[StripSelected]=cs;
        MakeStripsList(true);
        --StripSelectedInx;
        StripsLB.setSelectedIndex(StripSelectedInx);
        StripsLB.ensureIndexIsVisible(StripSelectedInx);
        StripsLB.revalidate();
        ClearLists();
        if (mmD.ActiveStrip<=StripSelected)
            PP.repaint();
    }

    /**
     * Mirror of MoveUp: swaps with the slot below; the last slot, 199, returns at once.
     */
    void MoveDown()
    {
        CheckStripSelection();
        if (StripSelectedInx<0)
            return;
        if (StripSelected>=MAX_STRIP_LISTS-1)
            return;
        cal_strip cs;
        cs=mmS.cal_strips[StripSelected+1];
        mmS.cal_strips[StripSelected+1]=mmS.cal_strips[StripSelected];
        mmS.cal_strips[StripSelected]=cs;
        MakeStripsList(true);
        ++StripSelectedInx;
        StripsLB.setSelectedIndex(StripSelectedInx);
        StripsLB.ensureIndexIsVisible(StripSelectedInx);
        StripsLB.revalidate();
        ClearLists();
        if (mmD.ActiveStrip>=StripSelected)
            PP.repaint();
    }

    /**
     * Opens an empty slot at the selected row by shifting each slot from there to 198 down one
     * place; whatever was in slot 199 is overwritten. With row 4 selected, slots 4 to 198 move to
     * 5 to 199 and slot 4 shows Unused.
     */
    void Insert()
    {
        CheckStripSelection();
        if (StripSelectedInx<0)
            return;
        if (StripSelected>MAX_STRIP_LISTS-1)
            return;
        int idx=MAX_STRIP_LISTS;
        while(--idx>StripSelectedInx)
        {
            mmS.cal_strips[idx]=mmS.cal_strips[idx-1];
        }
        mmS.cal_strips[StripSelectedInx]=null;
        MakeStripsList(true);
        StripsLB.setSelectedIndex(StripSelectedInx);
        StripsLB.ensureIndexIsVisible(StripSelectedInx);
        ClearLists();
        PP.repaint();
    }

    /**
     * Removes the selected slot by shifting each later slot up one place and emptying slot 199.
     * With row 4 selected, slots 5 to 199 move to 4 to 198.
     */
    void Delete()
    {
        CheckStripSelection();
        if (StripSelectedInx<0)
            return;
        if (StripSelected>=MAX_STRIP_LISTS)
            return;
        int idx=StripSelected-1;
        while(++idx<MAX_STRIP_LISTS-1)
        {
            mmS.cal_strips[idx]=mmS.cal_strips[idx+1];
        }
        mmS.cal_strips[MAX_STRIP_LISTS-1]=null;
        MakeStripsList(true);
        StripsLB.setSelectedIndex(StripSelectedInx);
        StripsLB.ensureIndexIsVisible(StripSelectedInx);
        ClearLists();
        PP.repaint();
    }


    /**
     * Dispatches on the command strings given by MakeButton. No command string contains another,
     * so each button reaches exactly one handler.
     */
    public void actionPerformed (ActionEvent ae)
    {
        String ac= ae.getActionCommand();
        if (ac==null)
            return;
        if (ac.length()==0)
            return;
        if (ac.equals("Exit"))
        {
          // Exit hands control back to the frame through ShowStrips and ShowSymbols(false).
          mmF.ShowStrips();
          mmF.ShowSymbols(false);
          return;
        }
        if (ac.equals("Get"))
        {
            Get();
            return;
        }
        if (ac.contains("Put"))
        {
            Put();
            return;
        }
        if (ac.contains("Up"))
        {
            MoveUp();
            return;
        }
        if (ac.contains("Down"))
        {
            MoveDown();
            return;
        }
        if (ac.contains("Insert"))
        {
            Insert();
            return;
        }
        if (ac.contains("Delete"))
        {
            Delete();
            return;
        }
        if (ac.contains("Duplicate"))
        {
            Duplicate();
            return;
        }
        if (ac.contains("Append")) //  Join would be another name
        {
            Append();
            return;
        }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        ;
    }

    public void keyReleased(KeyEvent e)
    {

    }

    /**
     * Copies the selected trail into a new slot just above it. The same shift as Insert moves the
     * original down to row+1 and empties the row; DupeAll fills the row with a copy that keeps the
     * original's name and comments, and renames the original, now one row lower, Duplicate. Row
     * 199 returns, leaving room for the shift.
     */
    void Duplicate()
    {
        CheckStripSelection();
        if (StripSelectedInx<0)
             return;
        if (StripSelected>MAX_STRIP_LISTS-2)
            return;
        if (mmS.cal_strips[StripSelectedInx]==null)
        {
            mmF.ShowMessageBox("Nothing to duplicate");
            return;
        }
        int idx=MAX_STRIP_LISTS;
        while(--idx>StripSelectedInx)
        {
            mmS.cal_strips[idx]=mmS.cal_strips[idx-1];
        }
        mmS.cal_strips[StripSelectedInx]=null;
        DupeAll();
        MakeStripsList(true);
        StripsLB.setSelectedIndex(StripSelectedInx);
        StripsLB.ensureIndexIsVisible(StripSelectedInx);
        Get();
        PP.repaint();
    }
    /**
     * Cursors for the chains walked by DupeAll and Append.
     */
    cal_strip Scs, Dcs;
    cal_scope Scp, Dcp;
    cal_elem Sel, Del, NewElem; // source, destination, new
    /**
     * Builds a new strip at Dinx from the one at Sinx, one row below: name and comments, then the
     * start_scope chain and the first_elem chain, node by node, so the copy shares no nodes with
     * its source. Each loop allocates a node only after seeing a source successor, so the chains
     * come out the same length.
     */
    void DupeAll()
    {
        Sinx=StripSelectedInx+1;
        Dinx=StripSelectedInx;
        Scs=mmS.cal_strips[Sinx];
        Dcs=new cal_strip();
        mmS.cal_strips[Dinx]=Dcs;
        if (Scs.name!=null)
            Dcs.name=new String(Scs.name);
        if (Scs.comments!=null)
            Dcs.comments=new String(Scs.comments);
        Scs.name=new String("Duplicate");
        if (Scs.start_scope!=null)
        {
            Scp=Scs.start_scope;
            Dcs.start_scope=new cal_scope();
            Dcp=Dcs.start_scope;

            while(Scp!=null)
            {
                Dcp.row=Scp.row;
                Dcp.col=Scp.col;
                Scp=Scp.next;
                if (Scp==null)
                    break;
                Dcp.next=new cal_scope();
                Dcp=Dcp.next;
            }
        }
        if (Scs.first_elem!=null)
        {
            Sel=Scs.first_elem;
            Del=new cal_elem();
            Dcs.first_elem=Del;
            while (Sel!=null)
            {
                Del.row=Sel.row;
                Del.col=Sel.col;
                // Each source step's ops must be non-null, as it is passed to new String.
                Del.ops= new String(Sel.ops);
                if ((Sel=Sel.next)==null)
                    break;
                Del.next=new cal_elem();
                Del=Del.next;
            }
        }
    }

    /**
     * Appends copies of the next slot's steps to the end of the selected trail's step chain. Both
     * slots must be used, each with exactly one start_scope node and at least one step; otherwise
     * a message appears and nothing changes.
     */
    public void Append()
    {
        boolean fail=false;
        // The source is always the next slot down and is left in place; the user is asked to
        // delete it.
        CheckStripSelection();
        // The last row has no slot below it to absorb.
        if (StripSelectedInx<0 || StripSelectedInx>=MAX_STRIP_LISTS-1)
            return;
        Sinx=StripSelectedInx+1;
        Dinx=StripSelectedInx;
        Scs=mmS.cal_strips[Sinx];
        Dcs=mmS.cal_strips[Dinx];
        if (Scs==null || Dcs==null)
            fail=true;
        if (!fail && (Scs.start_scope==null || Dcs.start_scope==null))
            fail=true;
        if (!fail && (Scs.start_scope.next!=null || Dcs.start_scope.next!=null))
            fail=true;
        if (fail)
        {
            mmF.ShowMessageBox("Both trails must be used starting\nfrom one and only one location.");
            return;
        }
        Scp=Scs.start_scope;
        Dcp=Dcs.start_scope;
        Sel=Scs.first_elem;
        Del=Dcs.first_elem;
        if (Sel==null || Del==null)
        {
            mmF.ShowMessageBox("Both trails must have at least one step.");
            return;
        }
        // Shifts each source step so that, run from the destination's start, it still lands on
        // the cell it ran on from its own start. With source start row 10, first source step row
        // 11, destination start row 3 and first destination step row 5: (10-11)-(3-5) = 1, so the
        // source step is stored on row 12 and runs on row 3+(12-5) = 10, as before.
        int srow_off=Scp.row - Sel.row;
        int scol_off=Scp.col - Sel.col;
        int drow_off=Dcp.row - Del.row;
        int dcol_off=Dcp.col - Del.col;

        srow_off-=drow_off;
        scol_off-=dcol_off;
        // Walks to the last destination step, counting steps from 1; the copies take seq values
        // continuing from that count, e.g. 3, 4, ... after three destination steps.
        int seq=1;
        while (Del.next!=null)
        {
            Del=Del.next;
            ++seq;
        }

        while (Sel!=null)
        {
            NewElem = new cal_elem();
            NewElem.row=Sel.row+srow_off;
            NewElem.col=Sel.col+scol_off;
            NewElem.ops=new String( Sel.ops );
            NewElem.next=null;
            NewElem.seq=seq;
            ++seq;
            Del.next=NewElem;
            Del=NewElem;
            Sel=Sel.next;
        }
        // Reloads the editors and repaints so the longer trail shows.
        Get();
        PP.repaint();
        mmF.ShowMessageBox("Check both trails and delete the\nnext one if results as expected.");
    }


}
