/*
 * Builds and runs a modal print-settings dialog whose controls read from and write back to the
 * frame's shared PrintDesc. SetUp builds an absolutely positioned window that shows the page count
 * from mmPrint, a row of single-selection lists, a header list, check boxes and buttons. It loads
 * the current settings into those controls and blocks until a button hides the window.
 * actionPerformed records the outcome in Result, copies the selections back for Print or
 * Recalculate, and hands the Page Format and Printer Setup buttons to the print job's own dialogs.
 * SetUp then returns Result to its caller.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class mmDlg implements ActionListener
   {
   mmJFrame     mmF;
   mmPrint      mmP;
   PaintPanel   PP;
   JDialog      mmDD;
   int          Result   = 2;          // return code from dialog.  0=print, 1=recalc, 2-cancel

   int          LEFT_SPACE = 15;
   int          TOP_SPACE  =  8;
   
   /**
    * Layout cursor: each Make*List places its label at NextX/NextY and then advances NextX by its
    * width plus Gap, so the list builders must run left to right in the order MakeStuff calls
    * them.
    */
   int          NextY    = 0;
   int          NextX    = 0;
   int          Gap      = 15;
   
   Font         fTiny;
   FontMetrics  fmTiny;
   
   /**
    * MakeStuff allocates these arrays with MAX_BUTTONS and MAX_BOXES slots, and MakeButton and
    * AddBox fill them in creation order.
    */
   JButton      Butts[];
   JList        LBs[];
   JScrollPane  SPs[];
   JList        LB;
   JScrollPane  SP;
   
   /**
    * Adds the label straight to the dialog at absolute bounds, so mmDD must already exist. The
    * label is returned so that MakeOrientList can keep the orientation text and change it later.
    */
   public JLabel PutText(String s, Rectangle r)
      {
      JLabel text_label = new JLabel(s);

      text_label.setHorizontalAlignment(SwingConstants.LEFT);

      text_label.setOpaque(true);
      mmDD.add(text_label);
      text_label.setBounds(r);
      text_label.setVisible(true);
      
      return text_label;
      }

   /**
    * Returns only after the dialog is hidden: 0 means print, 1 means recalculate, and 2 means
    * cancel, which is also the value when the window is closed without pressing a button.
    */
   public int SetUp(mmJFrame mmF, mmPrint mmP)
      {
      this.mmF = mmF;
      this.mmP = mmP;
      Rectangle r = new Rectangle();
      
      // SetBoxes and GetBoxes both go through PrintDesc, so a default description is created
      // before any control is filled.
      if (mmF.PrintDesc == null) mmF.PrintDesc = new PrintDescription();
      
      mmDD  = new JDialog(mmF, "Print Settings", Dialog.ModalityType.DOCUMENT_MODAL);
      Dimension d = new Dimension( 460, 368 );
      mmDD.setMinimumSize(d);
      mmDD.setSize(460,368);
      mmDD.setResizable(false);
      mmDD.getContentPane().setBackground(new Color(247,247,247));
      mmDD.setLayout(null);
      
      String s =  " Printout would be "
            + Integer.toString(mmP.PagesLong) 
            + " Page(s) Long and "
            + Integer.toString(mmP.PagesWide) 
            + " Page(s) Wide.";
           
      r.x = LEFT_SPACE;
      r.y = TOP_SPACE;
      r.width = 400;
      r.height = 18;
      PutText(s,r);
      
      // The first row of list labels starts 26 pixels below the summary line, at y = 34.
      NextY = TOP_SPACE + 26;
      MakeStuff();
      SetBoxes();
      mmDD.setLocationRelativeTo(mmF);
      // The dialog was created DOCUMENT_MODAL, so this call blocks until actionPerformed hides it.
      // The dispose and return below run only after that.
      mmDD.setVisible(true);
      mmDD.setModal(true);
      mmDD.dispose();
      mmDD = null;
      return Result;
      }

   /**
    * Needs MakeStuff to have run first, because every list and check box is created there. Each
    * stored short is used as a row index into its list, for example size 2 selects " 12".
    */
   public void SetBoxes()
      {
      PrintDescription p = mmF.PrintDesc;
      FontLB.setSelectedIndex(p.font);
      StyleLB.setSelectedIndex(p.style);
      SizeLB.setSelectedIndex(p.size);
      HeightLB.setSelectedIndex(p.row_height);
      LinesLB.setSelectedIndex(p.lines);
      HeaderLB.setSelectedIndex(p.print_rows);
      RepeatColCB.setSelected(p.print_col1);
      NumberPagesCB.setSelected(p.print_numbers);
      CenterTableCB.setSelected(p.center_table);
      }
   /**
    * Lists with nothing selected return -1, and that value is stored as is. The values are
    * indices, not the text shown in the lists.
    */
   public void GetBoxes()
      {
      PrintDescription p = mmF.PrintDesc;
      p.font         = (short) FontLB.getSelectedIndex();
      p.style        = (short) StyleLB.getSelectedIndex();
      p.size         = (short) SizeLB.getSelectedIndex();
      p.row_height   = (short) HeightLB.getSelectedIndex();
      p.lines        = (short) LinesLB.getSelectedIndex();
      p.print_rows   = (short) HeaderLB.getSelectedIndex();
      p.print_col1   = RepeatColCB.isSelected();
      p.print_numbers= NumberPagesCB.isSelected();
      p.center_table = CenterTableCB.isSelected();
      }
      
   /**
    * Cancel, Recalc and Print each hide the dialog so that the blocked SetUp returns. Only Recalc
    * and Print copy the controls into PrintDesc, so Cancel leaves the settings as they were.
    */
   @Override
   public void actionPerformed(ActionEvent e)
      {
      String cmd = e.getActionCommand();
      PrintDescription p = mmF.PrintDesc;
      if (cmd == null) return;
      if (cmd.length() == 0) return;

      if (cmd.equals("Cancel"))
         {
         Result = 2;
         mmDD.setVisible(false);
         return;
         }
      if (cmd.equals("Recalc"))
         {
         Result = 1;
         GetBoxes();
         mmDD.setVisible(false);
         return;
         }
      if (cmd.equals("Print"))
         {
         Result = 0;
         GetBoxes();
         mmDD.setVisible(false);
         return;
         }
      // Opens the printer dialog and returns at once, so the orientation label below is not
      // refreshed for this command.
      if (cmd.equals("Setup"))
         {
         mmP.JOB.printDialog();
         return;
         }
      // The format returned by the page dialog replaces mmP.PF. Its orientation is stored as 0 for
      // portrait and 1 for any other value.
      if (cmd.equals("Page"))
         {
         PageFormat pageFormat = mmP.JOB.pageDialog(mmP.PF);
         mmP.PF = pageFormat;
         int i = pageFormat.getOrientation();
         int chosen = i;
         if (i == PageFormat.PORTRAIT) i = 0;
         else i = 1;
         p.orient = (short) i;
         // For any orientation other than portrait, the format is switched to portrait while the
         // imageable bounds are read, so PrintDesc always holds the portrait figures. The chosen
         // orientation is restored afterwards, so mmP.PF keeps what the user picked.
         if (p.orient == 1)
            {
            pageFormat.setOrientation(PageFormat.PORTRAIT);
            }
         p.x = pageFormat.getImageableX();
         p.y = pageFormat.getImageableY();
         p.width = pageFormat.getImageableWidth();
         p.height = pageFormat.getImageableHeight();
         if (p.orient == 1)    // restore incoming setting, 
            {
            pageFormat.setOrientation(chosen);
            }
         }
      // Reached only by "Page" and by unknown commands. It rewrites the existing
      // Portrait/Landscape label to match p.orient.
      MakeOrientList();
      }
      
   int MAX_BUTTONS  = 15;
   int LastButton   = 0;
   int MAX_BOXES    = 20;
   int LastBox      = 0;

   /**
    * Shared item source: each Make*List fills a new Vector here just before MakeListBox builds a
    * JList from it.
    */
   Vector V;
   JList FontLB;
   JList StyleLB;
   JList SizeLB;
   JList HeightLB;
   JList LinesLB;
   JList HeaderLB;
   JList OrientLB;
   /**
    * Right and left edges taken from the first row of lists, used to line up later controls. With
    * the fixed widths these come to StyleStartX 150, SizeEndX 280, HeightStartX 295 and LinesEndX
    * 430.
    */
   int   StyleStartX;
   int   SizeEndX;
   int   HeightStartX;
   int   LinesEndX;
   int   OrientationY;
   JLabel Otext;
   
   JCheckBox   RepeatColCB;
   JCheckBox   NumberPagesCB;
   JCheckBox   CenterTableCB;
   
   /**
    * Each button sends its action string to this object's actionPerformed and is recorded in
    * Butts. More than MAX_BUTTONS calls would overflow the array.
    */
   public JButton MakeButton(String text, String tip, String action, Rectangle r)
      {
      JButton button = new JButton(text);
      button.setToolTipText(tip);
      button.setActionCommand(action);
      button.addActionListener(this);

      button.setOpaque(true);
      mmDD.add(button);
      button.setSize(r.width, r.height);
      button.setBounds(r.x, r.y, r.width, r.height);
      button.setVisible(true);
      Butts[LastButton++] = button;
      return button;
      }
   
   void AddBox()
      {
      SPs[LastBox] = SP;
      LBs[LastBox] = LB;
      LastBox++;
      }
      
   /**
    * The scroll pane, not the list, is added to the dialog. The pair is also published in this.LB
    * and this.SP so that AddBox can record it in LBs and SPs.
    */
   JList MakeListBox(Rectangle r)
      {
      JList LB  = null;
      JScrollPane SP = null;
      this.LB = null;
      this.SP = null;
      LB = new JList(V);
      LB.setSelectedIndex(-1);
      LB.setOpaque(true);
      LB.setFont(fTiny);
      LB.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
      LB.setLayoutOrientation(JList.VERTICAL);
      LB.setForeground(new Color(25,25,25));
      LB.setBackground(Color.white);
      LB.setBounds(r);
      LB.setVisible(true);

      SP = new JScrollPane();
      SP.setViewportView(LB);
      SP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      SP.setBounds(r);
      SP.setBackground(Color.WHITE);
      SP.setForeground(new Color(25,25,25));
      LB.setVisibleRowCount(20);

      SP.setVisible(true);
      mmDD.add(SP);
      SP.setSize(r.width,r.height);
      SP.setBounds(r.x, r.y, r.width, r.height);
      SP.revalidate();
      LB.setVisible(true);
      this.LB = LB;
      this.SP = SP;
      AddBox();
   
      return LB;
      }

   void MakeFontList()
       {
       Rectangle r = new Rectangle();
       r.x         = LEFT_SPACE;
       r.y         = NextY;
       r.height   = 20;
       r.width    = 120;
       // The Font column starts at x 15 and is 120 wide, so NextX becomes 15 + 120 + 15 = 150 for
       // the Style column.
       NextX       = r.x + r.width + Gap;
       PutText("Font:",r);
       r.y         += 24;
       r.height    = 58;
         
      V = new Vector(6);
      V.add(" SanSerif");
      V.add(" Monospaced");
      V.add(" Dialog");
      V.add(" Serif");
      FontLB = MakeListBox(r);
       }

   void MakeStyleList()
       {
       Rectangle r = new Rectangle();
       StyleStartX = NextX;
       r.x         = NextX;
       r.y         = NextY;
       r.height    = 20;
       r.width     = 50;
       NextX       = r.x + r.width + Gap;
       PutText("Style:",r);
       r.y         += 24;
       r.height    = 58;
         
      V = new Vector(6);
      V.add(" Plain");
      V.add(" Bold");
      V.add(" Italic");
      StyleLB = MakeListBox(r);
      }

   void MakeSizeList()
       {
       Rectangle r = new Rectangle();
       r.x         = NextX;
       r.y         = NextY;
       r.height    = 20;
       r.width     = 65;
       NextX       = r.x + r.width + Gap;
       // Recorded so that the Print and Page Format buttons can span from the Style column to the
       // end of the Size column, a width of 280 - 150 = 130.
       SizeEndX    = r.x + r.width;
       PutText("Size:",r);
       r.y         += 24;
       r.height    = 58;
        
      V = new Vector(8);
      V.add(" 8");
      V.add(" 10");
      V.add(" 12");
      V.add(" 14");
      V.add(" 16");
      SizeLB = MakeListBox(r);
      }

   void MakeHeightList()
       {
       Rectangle r = new Rectangle();
       HeightStartX = NextX;
       r.x         = NextX;
       r.y         = NextY;
       r.height    = 20;
       r.width     = 70;
       NextX       = r.x + r.width + Gap;
       PutText("Row Height:",r);
       r.y         += 24;
       r.height    = 58;
         
      V = new Vector(8);
      V.add(" Minimal");
      V.add(" Normal");
      V.add(" Tall");
      HeightLB = MakeListBox(r);
      }
      
   void MakeLinesList()
       {
       Rectangle r = new Rectangle();
       r.x         = NextX;
       r.y         = NextY;
       r.height    = 20;
       r.width     = 50;
       // Right edge of the last list in the row, 380 + 50 = 430. The check boxes and the Cancel
       // and Printer Setup buttons extend to this edge.
       LinesEndX   = NextX + r.width;
       NextX       = r.x + r.width + Gap;
       PutText("Lines:",r);
       r.y         += 24;
       r.height    = 58;
        
      V = new Vector(8);
      V.add(" Print");
      V.add(" Skip");
      LinesLB = MakeListBox(r);
      }
      
   void MakeHeaderList()
       {
       Rectangle r = new Rectangle();
       // Starts a second row 90 pixels lower at y 124, below the first lists, which end at 58 + 58
       // = 116.
       NextY += 90;
       r.x         = LEFT_SPACE;
       r.y         = NextY;
       r.height    = 20;
       r.width     = 120;
       NextX       = r.x + r.width + Gap;
       PutText("Page Header:",r);
       r.y         += 24;
       r.height    = 58;
         
      V = new Vector(8);
      V.add(" None");
      V.add(" Row 1");
      V.add(" Rows 1 & 2");
      V.add(" Rows 1 thru 3");
      HeaderLB = MakeListBox(r);
      }
      
   void MakeOrientList()
       {
       Rectangle r = new Rectangle();
       
       NextY += 90;
       r.x         = LEFT_SPACE;
       r.y         = NextY;
       r.height    = 20;
       r.width     = 120;
       NextX       = r.x + r.width + Gap;
       // The y position is fixed at 214 because this method also runs after each Page command, and
       // NextY keeps growing by 90 on every call. OrientationY lets MakeStuff line up the Related
       // Dialog Boxes label with this row.
       r.y         = 214;
       OrientationY= r.y;
       PutText("Orientation:",r);
       r.y         += 24;
       String s;
       if (mmF.PrintDesc.orient == 0) s = "Portrait";
       else s = "Landscape";

       // On the first call the label is created. On later calls it is only retitled, so repeated
       // Page commands do not stack new labels.
       if (Otext == null) Otext = PutText(s,r);
       else 
          {
          Otext.setText("");
          Otext.setText(s);
          mmDD.repaint();
          }
       }

   /**
    * Placed to the right of the header list, which reset NextX to 150. The three boxes are 19
    * pixels apart starting at y 148, and each is 430 - 150 = 280 wide.
    */
   void MakeCheckBoxes()
     {
     Rectangle r = new Rectangle();
     r.x         = NextX;
     r.height    = 19;
     r.y         = NextY + 24;
     r.width     = (LinesEndX - StyleStartX);
     
     RepeatColCB    = new JCheckBox("Print Column 1 on all pages");
     RepeatColCB    .setFont(fTiny);
     RepeatColCB    .setBackground(Color.white);
     RepeatColCB    .setBounds(r);
     RepeatColCB    .setVisible(true);
     mmDD           .add(RepeatColCB);
     r.y            += 19;
     
     NumberPagesCB  = new JCheckBox("Number pages");
     NumberPagesCB  .setFont(fTiny);
     NumberPagesCB  .setBackground(Color.white);
     NumberPagesCB  .setBounds(r);
     NumberPagesCB  .setVisible(true);
     mmDD           .add(NumberPagesCB);
     r.y            += 19;

     CenterTableCB  = new JCheckBox("Center table on page");
     CenterTableCB  .setFont(fTiny);
     CenterTableCB  .setBackground(Color.white);
     CenterTableCB  .setBounds(r);
     CenterTableCB  .setVisible(true);
     mmDD           .add(CenterTableCB);
     }
         
   void ButtonKill(JButton b)
      {
      b.setVisible(false);
      mmDD.remove(b);
      b = null;
      }
      
   /**
    * Visits only the first LastButton and LastBox entries, which are the slots MakeButton and
    * AddBox filled.
    */
   public void ShutDown()
      {
      int i;
      for (i = 0; i < LastButton; i++)
         ButtonKill(Butts[i]);
      for (i = 0; i < LastBox; i++)
         {
         if (SPs[i] != null)
            {
            SPs[i].setVisible(false);
            PP.remove(SPs[i]);
            SPs[i] = null;
            }
         if (LBs[i] != null)
            {
            LBs[i].setVisible(false);
            PP.remove(LBs[i]);
            LBs[i] = null;
            }
         }
      }
      
   /**
    * The order matters: the first-row lists set the x edges, MakeHeaderList moves NextY and NextX,
    * and the check boxes, orientation text and buttons are then placed from those values.
    */
   void MakeStuff()
      {
      Butts = new JButton[MAX_BUTTONS];
      LBs   = new JList[MAX_BOXES];
      SPs   = new JScrollPane[MAX_BOXES];
      
      fTiny = new Font("Dialog", Font.BOLD, 12);
      Rectangle r = new Rectangle();
      
      MakeFontList();

      MakeStyleList();

      MakeSizeList();

      MakeHeightList();

      MakeLinesList();

      MakeHeaderList();

      MakeCheckBoxes();

      MakeOrientList();
 
     // Bottom row at y 294. Recalculate lines up under the Font column, Print spans the Style and
     // Size columns, and Cancel spans the Height and Lines columns.
     r.height   = 20;
     r.y        = 294;
     r.x        = LEFT_SPACE;
     r.width    = 120;
     MakeButton("Recalculate", "", "Recalc", r);

     r.x        = StyleStartX;
     r.width    = SizeEndX - StyleStartX;
     MakeButton("Print", "", "Print", r);

     r.x        = HeightStartX;
     r.width    = LinesEndX - HeightStartX;
     MakeButton("Cancel", "", "Cancel", r);
      
     r.x        = StyleStartX;
     r.width    = LinesEndX - StyleStartX;
     r.height   = 20;
     r.y        = OrientationY;
     PutText("Related Dialog Boxes:",r);
     r.y        += 24;

     // Placed 24 pixels under the Related Dialog Boxes label, in the same columns as Print and
     // Cancel. The grey background sets these buttons apart from the three that close the dialog.
     r.x        = StyleStartX;
     r.width    = SizeEndX - StyleStartX;
     JButton button = MakeButton("Page Format", "", "Page", r);
     button.setBackground(new Color(220, 220, 220));

     r.x        = HeightStartX;
     r.width    = LinesEndX - HeightStartX;
     button = MakeButton("Printer Setup", "", "Setup", r);
     button.setBackground(new Color(220, 220, 220));
     }
   }
