/*
 * Shows the steps of one calculation trail in a resizable dialog and lets the user highlight,
 * show, edit, insert or delete a step. SetUp builds the dialog and calls MakeStuff, which fills
 * the list from the linked elements of the active strip and lays out the buttons by absolute
 * position. Selecting a list row walks the same chain to find the matching element, highlights its
 * cell through mmD, and records its row, column and index. The buttons pass that recorded step to
 * mmD. The resize listener moves and stretches the controls relative to the dialog's starting
 * size.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mmSummary implements ActionListener
{
    mmJFrame mmF;
    mmDraw mmD;
    mmSheet mmS;
    mmToolBars mmTools;
    PaintPanel PP;

    /**
     * Dialog with a null layout, so every control is placed by setBounds; ShutDown sets it back to
     * null.
     */
    JDialog mmSS;
    int Result;
    int LEFT_SPACE=8;
    int TOP_SPACE=8;
    int NextY=0;
    int NextX=0;
    int Gap=15;

    /**
     * Index into mmS.cal_strips of the trail being listed; a negative value yields an empty list.
     */
    int TheStrip;
    /**
     * Zero-based row of the list selection, or -1 when nothing is selected; the listener compares
     * against it to skip repeated events.
     */
    int StepSelected=-1;

    Font fTiny;
    FontMetrics fmTiny;
    Font fMono;

    JButton BExit;
    JButton BEdit;
    JButton BShow;
    JButton BReload;
    JButton BInsert;
    JButton BDelete;

    JList LB;
    JScrollPane SP;

    public JLabel PutText(String S,Rectangle R)
    {
    JLabel L;
        L=new JLabel(S);
        L.setHorizontalAlignment(JLabel.LEFT);
        L.setOpaque(true);
        mmSS.add(L);
        L.setBounds(R);
        L.setVisible(true);
        return L;
    }

    /**
     * Current dialog width and height; SizeChanged measures growth against the starting values 400
     * and 245.
     */
    int BaseSize=400;
    int BaseHeight=245;
    Vector V;
    /**
     * Bounds of the list when it was created, the base that SizeChanged adds the dialog's growth
     * to.
     */
    Rectangle BoxSize;

    public void SetUp(mmJFrame M,mmSheet S,mmDraw D)
    {
    Point PS;
    Toolkit T;
    Dimension DS;
    Dimension D2;
    int x,y;

        mmF=M; mmS=S; mmD=D; PP=mmF.PP;
        mmTools=mmF.mmTools;

        mmSS=new JDialog(mmF,"Trail Steps - Widen or lengthen as needed");
        mmSS.setLayout(null);
        Dimension D1=new Dimension(BaseSize,BaseHeight);
        mmSS.setSize(BaseSize,BaseHeight);
        mmSS.setMinimumSize(D1);

        PS=mmF.getLocation();
        D2=mmF.getSize();
        T=Toolkit.getDefaultToolkit();
        DS=T.getScreenSize();
        // Aligns the dialog with the frame's left edge (not less than 0) and its bottom with the
        // frame's bottom, pulled up if it would pass the screen bottom; e.g. frame at (-5,100)
        // sized 800x600 on a 768-high screen gives (0,455), since 100+600-245=455 is under
        // 768-245=523.
        x=PS.x;
        if(x<0) x=0;
        y=PS.y+D2.height-BaseHeight;
        if(y>DS.height-BaseHeight) y=DS.height-BaseHeight;
        mmSS.setLocation(x,y);
        mmSS.setVisible(true);
        mmSS.setResizable(true);
        // Records the new size before relaying out; the event can arrive before the controls
        // exist, which SizeChanged guards against.
        mmSS.addComponentListener(new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent e)
                    {
                    Dimension D;
                        D=mmSS.getSize();
                        BaseSize=D.width;
                        BaseHeight=D.height;
                        SizeChanged();
                    }
                }
            );
        mmSS.getContentPane().setBackground(new Color(247,247,247));

        // The strip is captured once here; later changes of mmD.ActiveStrip are picked up only
        // through ChangeStrip.
        TheStrip=mmD.ActiveStrip;
        MakeStuff();
        mmSS.setVisible(true);

        // Closing the window calls the same frame method as the Exit button.
        mmSS.addWindowListener(
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    mmF.ShowSteps();
                }
            }
        );

    }

    public void ShutDown()
    {
        // Returns early when the dialog is already gone, so repeated calls are harmless.
        if(mmSS==null) return;
        mmSS.setVisible(false);
        mmSS.dispose();
        mmSS=null;
    }

// Put a button on the list box window
    public JButton MakeButton(String title,String tip,String command,Rectangle R)
    {
    JButton b;
        b=new JButton(title);
        b.setToolTipText(tip);
        b.setActionCommand(command);
        b.addActionListener(this);
        b.setOpaque(true);
        mmSS.add(b);
        b.setSize(R.width,R.height);
        b.setBounds(R.x,R.y,R.width,R.height);
        b.setVisible(true);
        return b;
    }

    /**
     * Refills the existing list for the newly active strip and removes the cell highlight;
     * MakeStuff must have run first, since reload mode uses LB.
     */
    public void ChangeStrip()
    {
        TheStrip=mmD.ActiveStrip;
        MakeStepList(true);
        mmD.ClearDebugRowCol();
        PP.repaint();
    }

    void SizeChanged()
    {
    Rectangle R=new Rectangle();
    int x;

        // Resize events can fire before MakeStuff has created the list and buttons.
        if(LB==null || SP==null || BReload==null) return;
        // Stretches the list by the dialog's growth; e.g. resizing to 500x300 makes it 100 wider
        // and 55 taller than BoxSize.
        SP.setSize(
            BoxSize.width+BaseSize-400,
            BoxSize.height+BaseHeight-245);
        LB.setSize(
            BoxSize.width+BaseSize-400,
            BoxSize.height+BaseHeight-245);
        // Buttons stay on the same x positions and only move down by the height growth: first row
        // at y 156+55=211 for a 300-high dialog, second row 26 lower, with Delete under Insert.
        R.x=LEFT_SPACE;
        R.y=156;
        R.height=18; R.width=80;
        R.y=R.y+BaseHeight-245;
        BReload.setBounds(R.x,R.y,R.width,R.height); R.x+=95;
        BShow.setBounds(R.x,R.y,R.width,R.height); R.x+=95;
        x=R.x;
        BInsert.setBounds(R.x,R.y,R.width,R.height); R.x+=95;
        BEdit.setBounds(R.x,R.y,R.width,R.height); R.x+=95;

        R.x=LEFT_SPACE;
        R.height=18; R.width=80;
        R.y+=26;
        BExit.setBounds(R.x,R.y,R.width,R.height); R.x=x;
        BDelete.setBounds(R.x,R.y,R.width,R.height);
    }

// Put a list box in the step dialog
    JList MakeListBox(Rectangle R)
    {
    JList listb=null;
    JScrollPane spane=null;

        // Clears LB and SP so the guard in SizeChanged sees no list until the new one is complete.
        listb=null;  spane=null; LB=null; SP=null;
        BoxSize=new Rectangle(R);
        listb = new JList(V);
        listb.setSelectedIndex(-1);
        listb.setOpaque(true);
        listb.setFont(fMono);
        listb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listb.setLayoutOrientation(JList.VERTICAL);

        listb.setForeground(new Color(25,25,25));
        listb.setBackground(mmTools.strips);
        listb.setBounds(R);
        listb.setVisible(true);

        spane=new JScrollPane();
        spane.setViewportView(listb);
        spane.setBounds(R);
        spane.setForeground(new Color(25,25,25));
        listb.setVisibleRowCount(20);
        spane.setVisible(true);
        mmSS.add(spane);
        spane.setSize(R.width,R.height);
        spane.setBounds(R.x,R.y,R.width,R.height);
        spane.revalidate();
        listb.setSelectedIndex(-1);
        listb.setVisible(true);
        LB=listb;  SP=spane;
        mmSS.add(spane);
        return listb;
    }

    int MAX_STEPS=250;
    int StepRow,StepCol,StepNum;

    void MakeStepList(boolean reload_only)
    {
    Rectangle R=new Rectangle();
    boolean good=false;

        R.x=LEFT_SPACE;
        R.y=TOP_SPACE;
        R.height=140;
        // Leaves margins on both sides plus room for the window border: 400-16-12=372 at the
        // starting size.
        R.width=BaseSize-2*LEFT_SPACE-12;
        cal_elem ce;
        ce=null;
        cal_strip cs;
        if(TheStrip>=0)
        {
            cs=mmS.cal_strips[TheStrip];
            if(cs!=null)
            {
                ce=cs.first_elem;
                if(ce!=null)
                    good=true;
            }
        }
        V=new Vector(MAX_STEPS+2);
        int i;
        String Col,Ops;
        // Numbers entries from 1 and stops before i reaches MAX_STEPS, so at most 249 rows are
        // listed even if the chain is longer.
        for(i=1;ce!=null && i<MAX_STEPS && good;ce=ce.next,i++)
        {
            // Turns column 0 into "A", 1 into "B" and so on; rows are shown one-based, so element
            // row 3, column 1 reads "B4".
            Col=Character.toString( (char) (ce.col+65) );
            if(ce.ops==null) Ops="";
            else Ops=ce.ops;

            Ops=i+". "+Col+(ce.row+1)+"  "+Ops;
            V.add(Ops);
        }
        // Reload mode swaps the data of the existing list and clears its selection instead of
        // building new controls.
        if(reload_only)
        {
            LB.setListData(V);
            LB.setSelectedIndex(-1);
            return;
        }
        MakeListBox(R);
        LB.addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent Ev)
                {
                int i;
                    if(LB==null) return;
                    i=LB.getSelectedIndex();
                    // Ignores events that leave the selected index unchanged, so the walk and
                    // repaint run only on a real change.
                    if(i==StepSelected) return;
                    StepSelected=i;
                    SetCellsForDraw();
                }
            }
        );
    }

    /**
     * Clears the old highlight first, so a cleared selection (-1) leaves no cell marked.
     */
    void SetCellsForDraw()
    {
    cal_elem ce;
    int i=0;

        mmD.ClearDebugRowCol();
        if(StepSelected<0) return;
        ce=null;
        cal_strip cs;
        if(TheStrip>=0)
        {
            cs=mmS.cal_strips[TheStrip];
            if(cs!=null)
            {
                ce=cs.first_elem;
            }
        }
        // Advances StepSelected links from the first element; selecting the third row gives
        // StepSelected 2, two steps, and StepNum 2 as the zero-based index passed to mmD.
        for(;ce!=null && i<StepSelected;ce=ce.next,i++);
        if(ce!=null)
        {
            mmD.SetDebugRowCol(ce.row,ce.col,ce.row,ce.col);
            StepNum=i;
            StepRow=ce.row;
            StepCol=ce.col;
        }
        PP.repaint();
    }

    /**
     * Lays out two rows of 80x18 buttons 95 apart from x 8: Reload, Show, Insert, Edit at y 156,
     * and Exit and Delete at y 182, with Delete aligned under Insert through holdx.
     */
    void MakeStuff()
    {
    Rectangle R=new Rectangle();
    int holdx;

        fTiny=new Font("Dialog",Font.BOLD, 12);
        fMono=new Font("Monospaced", Font.BOLD, 14);

        MakeStepList(false);

        R.x=LEFT_SPACE;
        R.y=156;
        R.height=18; R.width=80;

        BReload=MakeButton("Reload","Reload listbox","Reload",R);
        R.x+=95;
        BShow=MakeButton("Show","Show selected step on screen","Show",R);
        R.x+=95;
        holdx=R.x;
        BInsert=MakeButton("Insert",
            "Insert a step ahead of selected one. Same Col/Row.",
            "Insert",R);
        R.x+=95;
        BEdit=MakeButton("Edit",
                "Edit selected step",
                "Edit",R);

        R.x=LEFT_SPACE;
        R.y=156;
        R.height=18; R.width=80;
        R.y+=26;
        BExit=MakeButton("Exit",
                "Exit step list",
                "Exit",R);
        R.x=holdx;
        BDelete=MakeButton("Delete",
                "Delete selected step",
                "Delete",R);

    }

    public void Reload() { MakeStepList(true); }

    /**
     * Every command except Exit first calls mmD.AcceptEditing. Show, Edit, Insert and Delete use
     * StepRow, StepCol and StepNum from the last step found by SetCellsForDraw.
     */
    public void actionPerformed(ActionEvent E)
    {
    String c;

        c=E.getActionCommand();
        if(c==null) return;
        if(c.length()==0) return;
        if(c.equals("Exit"))
        {
            mmF.ShowSteps();
            return;
        }

        if(c.equals("Show"))
        {
            mmD.AcceptEditing();
            mmD.GetOnScreen(StepRow,StepCol);
            return;
        }

        if(c.equals("Reload"))
        {
            mmD.AcceptEditing();
            Reload();
            mmD.ClearDebugRowCol();
            PP.repaint();
            return;
        }

        // Edit leaves the highlight in place, while Insert and Delete clear it and repaint because
        // the chain they change no longer matches the list.
        if(c.equals("Edit"))
        {
            mmD.AcceptEditing();
            mmD.EditSymbolsStep(StepRow,StepCol,StepNum,false,false);
        }

        else if(c.equals("Insert"))
        {
            mmD.AcceptEditing();
            mmD.EditSymbolsStep(StepRow,StepCol,StepNum,true,false);
            mmD.ClearDebugRowCol();
            PP.repaint();
        }

        else if(c.equals("Delete"))
        {
            mmD.AcceptEditing();
            mmD.EditSymbolsStep(StepRow,StepCol,StepNum,false,true);
            mmD.ClearDebugRowCol();
            PP.repaint();
        }

    }
}
