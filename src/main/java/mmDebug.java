/*
 * Draws and drives the strip at the top of the paint panel in three modes: a step-by-step debugger
 * for calculation trails, paged help text, and a palette for building symbol strings that become a
 * cursor. Each mode has a setup method that copies the frame's collaborators and reserves height
 * with mmD.TopOn, a paint method that takes its Graphics from mmD.curG, and a shutdown method that
 * removes its Swing controls and calls mmD.TopOff. Every button reports to actionPerformed, which
 * routes by action command: debugger commands run mmC.Compute, '@' commands go to FunctionButton,
 * and Prior/Next turn help pages. The calculator feeds results back through SetNextRound and the
 * Set...RowCol methods, which store positions and request repaints. MyRect, g, Ready, the fonts
 * and the BNext and BExit buttons are shared by all three modes.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Every JButton made here gets this object as its ActionListener, so all clicks arrive in
 * actionPerformed; the KeyListener methods do nothing.
 */
public class mmDebug implements ActionListener, KeyListener
 {
 /**
  * Collaborators are copied from the frame by SetUp, ISetUp or SSetUp, so one of these must run
  * before any paint or action method.
  */
 mmJFrame mmF;
 PaintPanel PP;
 mmCal mmC;
 mmSheet mmS;
 mmDraw mmD;
 mmToolBars mmT;
 Dimension Dim;
 Font fBasic, fTiny, fBold;
 FontMetrics fmBasic;
 /**
  * ShowingInfo gates the Prior/Next commands and keeps MakeButton from greying buttons in help
  * mode; ShowingSymbols lets a palette switch shut the old palette first.
  */
 boolean BuildingWhen=false, ShowingInfo=false, ShowingSymbols=false;
 /**
  * MyHeight is the debugger strip height handed to mmD.TopOn; LINE_SPACE is the vertical step used
  * for nearly every row of text and controls.
  */
 static int LEFT_SPACE=6, TOP_SPACE=60, LINE_SPACE=19, BOX_ADJ=14, MyHeight=119;
 /**
  * MyRect is the area painted at the top of the panel; ShortInfoRect is the same area less one
  * line and is rebuilt on every paint.
  */
 Rectangle MyRect=new Rectangle(), ShortInfoRect=new Rectangle();
 /**
  * Taken from mmD.curG at the start of each paint method; the drawing helpers use it, so they only
  * work after such a paint has run.
  */
 Graphics g;
 /**
  * Strip, row and column values are 0-based and drawn 1-based; DefRow of -1 makes the debugger
  * show "Not Used" in place of the trail name.
  */
 int CurrentStrip, DefRow=0, DefCol=0, ScopeRow=0, ScopeCol=0, OpsDone=0, Step=0, StepRow=0, StepCol=0, SymRow=0, SymCol=0;
 /**
  * PrevS and CurrentS hold calculator values already formatted by Ftoa; the Cell strings hold the
  * cell text shown in the cell boxes.
  */
 String PrevS = "", PrevOp = "", PrevCellS = "", OpsLeft = "", CurrentS = "", CurrentCellS = "";
 /**
  * When false, the debugger draws only labels without values; SetNextRound sets it, SetStrip and
  * ClearFields clear it, and the help and symbol paints set it true.
  */
 Boolean Ready = false;
 Color BackColor = new Color(255, 255, 255), BoxColor = new Color(150, 150, 150);
 JButton BNext, BHop, BSkip, BJump, BExit, BClear;
 JComboBox MemsL = null;
 Color AlmostWhite;
 /**
  * True selects the full symbol palette and false the smaller "Lite" one; the constructor starts
  * in the full form.
  */
 Boolean Heavy;

 public mmDebug () { Ready = false; Heavy = true; }

 /**
  * Turns a 0-based column index into one character counted from 'A', so 0 gives "A" and 2 gives
  * "C".
  */
 public String ColToString (int col)
  {
  char c = (char)('A' + col);
  String s = Character.toString(c);
  return s;
  }

 public void SetHeavy (boolean how) { Heavy = how; }
 
 /**
  * Values near zero or very large use scientific notation, others three decimals: 0.0005 gives
  * "5E-4", 12345678.9 gives "1.235E7", 3.14159 gives "3.142".
  */
 public String Ftoa (double value)
  {
  // Zero is excluded from the test below, so 0.0 prints "0.000"; the bounds are strict, so exactly
  // 0.001 or 10000000 stay in fixed form.
  DecimalFormat df = new DecimalFormat ("0.###E0");
  // Scientific notation for very small or very large values
  if (value != 0.0 && ((value < .001 && value > -.001) || value > 10000000.0 || value < -10000000.0))
   {
   String result = df.format(value);
   return result;
   }
  String result = String.format("%.3f", value);
  return result;
  }

 /**
  * Rebuilds the drop-down of recently referenced memories, but only when mmC has flagged a change;
  * the flag is cleared first so repeated calls do nothing until the next change.
  */
 public void FillListBox ()
  {
  boolean has_data=false;
 
  if (!mmC.MemsChanged) return;
  mmC.MemsChanged = false;
  Rectangle r = new Rectangle();
  int i, k;
  // The old box is always removed from the panel before a new one is built, so at most one list is
  // on screen.
  if (MemsL != null)
   {
   MemsL.setVisible (false);
   PP.remove (MemsL);
   MemsL.removeAllItems();
   MemsL = null;
   }

  // A slot whose name is shorter than two characters counts as empty; if every slot is empty the
  // method returns with no box shown.
  for (i = 0;i < mmC.MAX_MEMS_WATCHED; i++)
   {
   String s = mmC.MemsWatched[i];
   if (s.length() < 2) continue;
   has_data = true;
   break;
   }  
  if (!has_data) return;

 // Index 0 holds a header line, so k counts the header plus each name added and is the number of
 // items copied into the box below.
 Vector v = new Vector(27);
 v.add("Recent references:");
 k=1;
 // Names and values are listed only once the debugger has a result; otherwise just the header is
 // collected.
 if (Ready)
  {
  for (i = -1;++i < mmC.MAX_MEMS_WATCHED;)
   {
   String s = mmC.MemsWatched[i];
   if (s.length() < 2) continue;
   // Two-character names get six spaces and longer ones four, so values line up more closely: "ab"
   // with 3 becomes "ab      3.000".
   if (s.length() == 2)
    s += "      " +  Ftoa(mmC.MemValues[i]);
   else s += "    " +  Ftoa(mmC.MemValues[i]);
   v.add (s);
   k++;
  }
 }

  MemsL = new JComboBox ();
  // Sits under the Clear List button in the Operators column: y is 3*19+28 = 85, below the button
  // at 66.
  r.x = 595;
  r.y = 3*LINE_SPACE + 28;
  r.width = 200;
  r.height = LINE_SPACE + 6;

  MemsL.setEditable (false);
  // Uses a heavyweight popup window for the list rather than a lightweight one.
  MemsL.setLightWeightPopupEnabled (false);
  MemsL.setBackground(Color.white);
  MemsL.setOpaque(true);
  MemsL.setSize(r.width, r.height);
  MemsL.setBounds(r.x, r.y, r.width,r.height);
  PP.add(MemsL);

  for (i = -1;++i < k;) MemsL.addItem(v.get(i));
  MemsL.setMaximumRowCount (12);
  // The popup is opened right away so the refreshed references show without a click, and the first
  // entry after the header is selected.
  MemsL.setPopupVisible (true);
  MemsL.setSelectedIndex(1);
  MemsL.setVisible (true);
  MemsL.validate ();
  MemsL.repaint ();
  PP.repaint ();
  }

 /**
  * Creates a button at absolute bounds on PP, wired to actionPerformed by its command string;
  * outside help mode all buttons except Exit and the palette switches get a light grey background.
  */
 public JButton MakeButton (String title, String tip, String command, Rectangle r)
  {
  JButton b = new JButton(title);
  b.setToolTipText (tip);
  b.setActionCommand(command);
  b.addActionListener(this);
  if (!ShowingInfo && !title.equals("Exit") && !title.equals("All Syms") && !title.equals("Lite Syms"))
   b.setBackground (new Color (240, 240, 240));
  b.setOpaque(true);
  b.setBorderPainted(false);
  b.setSize(r.width, r.height);
  b.setMargin(new Insets(0, 0, 0, 0));
  b.setBounds(r.x, r.y, r.width,r.height);
  b.setVisible (true);
  PP.add(b);
  return b;
  }

 /**
  * Enters debugger mode: picks up the frame's collaborators, reserves MyHeight pixels at the top,
  * and builds the five navigation buttons on one row plus the Clear List button.
  */
 public void SetUp (mmJFrame frame)
  {
  mmF = frame;
  mmC = mmF.mmC;
  PP = mmF.PP;
  mmS = mmF.mmS;
  mmD = mmF.mmD;
  mmT = mmF.mmTools;

  MyRect.y = 0;
  MyRect.x = 0;
  MyRect.width = mmD.WindowRect.width;
  MyRect.height = MyHeight;

  // Reserving the top strip before the buttons are placed makes the panel draw below the debugger
  // area.
  mmD.TopOn (MyHeight);

  fBold = new Font ("Dialog", Font.BOLD, 14);
  fBasic = new Font ("Dialog", Font.BOLD, 14);
  fTiny = new Font ("Dialog", Font.BOLD, 12);

  Rectangle r = new Rectangle ();
  r.x = LEFT_SPACE;
  // The row is at y = 4*19+16 = 92, inside the coloured band that PaintInfoLine draws from 86 to
  // 116.
  r.y = 4*LINE_SPACE + 16;
  r.width = 90;
  r.height = LINE_SPACE;
  BJump = MakeButton ("Next Trail", "Start the next calculation trail", "Next Trail", r);
  r.x = 118;
  r.y = 4*LINE_SPACE + 16;
  r.width = 102;
  r.height = LINE_SPACE;
  // The label says "Next Apply" but the command is "Next Usage"; actionPerformed matches on the
  // command, so the two must stay in step.
  BSkip = MakeButton ("Next Apply", "Advance to next starting spot of this trail", "Next Usage", r);
  r.x = 240;
  r.y = 4*LINE_SPACE + 16;
  r.width = 92;
  r.height = LINE_SPACE;
  BHop = MakeButton ("Next Step", "Advance to next step of this trail", "Next Step", r);
  r.x = 380;
  r.y = 4*LINE_SPACE + 16;
  r.width = 92;
  r.height = LINE_SPACE;
  BNext = MakeButton ("Next Op", "Advance to the next operator", "Next Op", r);
  r.x = 485;
  r.y = 4*LINE_SPACE + 16;
  r.width = 92;
  r.height = LINE_SPACE;
  BExit = MakeButton ("Exit", "Exit Debugging Mode", "Exit", r);
  // Clear List sits above the memory drop-down at y = 3*19+9 = 66, in the Operators column at x
  // 595.
  r.y = 3*LINE_SPACE + 9;
  r.x = 595;
  r.height = LINE_SPACE - 3;
  r.width = 76;
  BClear = MakeButton ("Clear List", "Clear List of References", "Clear", r);
  BClear.setMargin(new Insets(0, 0, 0, 0));
  }

  /**
   * Reverses SetUp: hides and removes each debugger button and the memory list, then returns the
   * top space with mmD.TopOff; it expects SetUp to have created all six buttons.
   */
  public void ShutDown ()
   {
   BJump.setVisible (false);
   PP.remove(BJump);
   BJump = null;
   BSkip.setVisible (false);
   PP.remove(BSkip);
   BSkip = null;
   BHop.setVisible (false);
   PP.remove(BHop);
   BHop = null;
   BNext.setVisible (false);
   PP.remove(BNext);
   BNext = null;
   BExit.setVisible (false);
   PP.remove(BExit);
   BExit = null;
   BClear.setVisible (false);
   PP.remove(BClear);
   BClear = null;
   if (MemsL != null)
    {
    MemsL.setVisible (false);
    PP.remove(MemsL);
    MemsL = null;
    }
   mmD.TopOff();
   }

 /**
  * Only a change of strip resets mmD's active strip and debug highlight; every call clears Ready
  * and marks the definition as unset, so "Not Used" shows until SetDefRowCol supplies one.
  */
 public void SetStrip (int s)
  {
  if (s != CurrentStrip)
   {
   CurrentStrip = s;
   mmD.ActiveStrip = s;
   mmD.ClearDebugRowCol();
   PP.repaint ();
   }
  Ready = false;
  DefRow = DefCol = -1;
  }
 
 public void SetDefRowCol (int row, int col)
  {
  DefRow = row;
  DefCol = col;
  PP.repaint ();
  }

  
 /**
  * Resets the value and operator texts and Ready, but leaves the row and column positions as they
  * were.
  */
 public void ClearFields()
  {
  PrevOp = PrevS = "";
  OpsLeft = "";
  OpsDone = 0;
  CurrentCellS = CurrentS = "";
  Ready = false;
  }

 public void SetScope (int row, int col)
  {
  ScopeRow = row;
  ScopeCol = col;
  PP.repaint ();
  }

 public void SetStepRowCol (int step, int row, int col)
  {
  Step = step;
  StepRow = row;
  StepCol = col;
  PP.repaint ();
  }

 public void SetSymRowCol (int row, int col)
  {
  SymRow = row;
  SymCol = col;
  PP.repaint ();
  }

 /**
  * Pushes the current strip and the step and symbol positions to mmD so it can highlight them;
  * with skip_set true only the old highlight is cleared. actionPerformed passes its local skip,
  * which stays false.
  */
 public void SetMMDStuff (boolean skip_set)
  {
  mmD.ActiveStrip = CurrentStrip;
  mmD.ClearDebugRowCol();
  if (!skip_set)
   mmD.SetDebugRowCol (StepRow, StepCol, SymRow, SymCol);
  PP.repaint();
  }
 
 /**
  * Called after each computed round: the previous texts are shifted from the current ones before
  * those are overwritten, so "Prev" always shows the round before.
  */
 public void SetNextRound (String prevop, String opsLeft, String cell, double curv)
  {
  SetMMDStuff (false);
  // Ready is set before FillListBox so the rebuilt list includes names with their values.
  Ready = true;
  PrevOp = prevop;
  PrevS = CurrentS;
  PrevCellS = CurrentCellS;
  // CurrentS briefly holds the cell text and is replaced by the formatted calculator value a few
  // steps later.
  CurrentS = cell;
  OpsLeft = opsLeft;
  FillListBox ();
  CurrentS = Ftoa (curv);
  CurrentCellS = cell;
  PP.repaint ();
  }

 /**
  * Draws a dark value box with a light edge on its right side and just inside its top, and writes
  * the text in pale green only when Ready is set.
  */
 public void DrawValWindow (String s, int x, int y, Rectangle clip)
  {
  y -= 2;
  int height = LINE_SPACE - 2, width = 92;

  g.setColor(new Color (90, 90, 90));
  g.fillRect(x, y, width, height);

  g.setColor(new Color (40, 40, 40));
  g.drawRect(x, y, width, height);

  g.setColor(new Color (200, 200, 200));
  g.fillRect(x + width, y + 1, 1, height - 1);

  g.fillRect(x, y + 1, width, 1);

  g.setColor(new Color (192, 240, 170));
  // The caller's clip keeps a long value from running into the next column.
  g.setClip(clip);
  g.setFont(fBold);
  if (Ready)
   g.drawString(s, x + 10, y + 14);
  g.setColor(new Color (35, 35, 35));
  }

 /**
  * Draws a cell-text box; the clip is narrowed by 4 pixels while the text is drawn so it stops
  * short of the right border, then widened back, leaving the caller's rectangle as it was.
  */
 public void DrawCellWindow (String s, int x, int y, Rectangle clip)
  {
  int height = LINE_SPACE - 2, width = 92;

  g.setColor(Color.black);
  clip.width -= 4;
  g.setClip(clip);
  g.setFont(fBold);
  if (Ready && s != null)
   g.drawString(s, x + 10, y + 14);
  clip.width += 4;
  g.setClip(clip);

  g.drawRect(x, y, width, height);
  g.setColor(new Color (35, 35, 35));
  }

 /**
  * Paints the debugger strip in seven columns, left to right: trail, applying position, current
  * step, row labels, cell values, calculator values and operators. Each column widens the clip
  * from x 0 (128, 234, 328, 374, 475, 580, then 2000) so text ends before the next column begins.
  */
 public void PaintInfoLine ()
  {
  Rectangle clip = new Rectangle();
  Rectangle old_clip = new Rectangle();

  MyRect.width = mmD.WindowRect.width;

  int x, y;

  g = mmD.curG;
  // The incoming clip is saved and restored at the end so later painting by mmD keeps its own
  // clip.
  old_clip = g.getClipBounds();

  Rectangle r = new Rectangle(MyRect);
  ShortInfoRect = new Rectangle(r);
  ShortInfoRect.height -= LINE_SPACE;

  g.setColor(new Color (250, 250, 250));
  g.fillRect(0, 0, r.width, r.height);

  g.setColor(new Color(255, 217, 183));  
  // The coloured band runs from height-33 for 30 pixels; with MyHeight 119 that is 86 to 116,
  // where the debugger buttons sit.
  g.fillRect(r.x, r.height - 33, r.width, 30);

  g.setFont(fBasic);
  g.setColor(Color.black);
  x = LEFT_SPACE;
  y = 0;

  clip.x = 0;
  clip.y = 0;
  clip.height = r.height;
  clip.width = 128;
  g.setColor(new Color (100, 100, 100));
  g.setClip(clip);

  x = 6;
  y = 20;

  boolean clear=false;
  // A strip that is missing or has no first element has nothing to highlight, so any leftover
  // highlight in mmD is cleared.
  if (mmS.cal_strips[CurrentStrip] == null)
   clear=true;
  else if (mmS.cal_strips[CurrentStrip].first_elem == null)
   clear=true;
  if (clear)
    mmD.ClearDebugRowCol();

  String s = String.format("Trail: %d", CurrentStrip + 1);
  g.drawString(s, x, y);
  y += LINE_SPACE;

  if (Ready) s = String.format("%s", mmS.GetCalName (CurrentStrip));
  else s = "";
  // An unset definition replaces the trail name with bold "Not Used"; the plain font is restored
  // just after.
  if (DefRow < 0)
    { g.setFont(fBold); s = "Not Used"; }
  g.drawString(s, x, y);
  y += LINE_SPACE;

  if (DefRow < 0) g.setFont(fBasic);
  s = String.format("%s", "Defined at:");
  g.drawString(s, x, y);
  y += LINE_SPACE;
  // Columns print as letters and rows 1-based: DefCol 1 and DefRow 4 show "Col/Row: B/5".
  if (Ready)  s = String.format("Col/Row: %s/%d", ColToString(DefCol), DefRow + 1);
  else s = "Col/Row:";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  clip.width = 234;
  g.setClip(clip);
  x = 135;
  y = 20;
  s = String.format("Applying");
  g.drawString(s, x, y);
  y += LINE_SPACE;
  s = String.format("from:");
  g.drawString(s, x, y);
  y += LINE_SPACE;
  if (Ready)  s = String.format("Col: %s", ColToString(ScopeCol));
  else s = "Col:";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  if (Ready)  s = String.format("Row: %d", ScopeRow + 1);
  else s = "Row:";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  clip.width = 328;
  g.setClip(clip);
  g.setColor(new Color (100, 100, 100));
  x = 240;
  y = 20;
  if (Ready)  s = String.format("Now at:");
  else s = "Now at";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  if (Ready)  s = String.format("Step: %d", Step + 1);
  else s = "Step:";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  if (Ready)  s = String.format("Col: %s", ColToString(StepCol));
  else s = "Col:";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  if (Ready)  s = String.format("Row: %d", StepRow + 1);
  else s = "Row:";
  g.drawString(s, x, y);
  y += LINE_SPACE;

  clip.width = 374;
  g.setClip(clip);
  x = 335;
  y = 20;
  y += LINE_SPACE + 3;
  s = String.format("Now:");
  g.drawString(s, x, y);
  y += LINE_SPACE - 1;
  s = String.format("Prev:");
  g.drawString(s, x, y);
  y += LINE_SPACE;

  clip.width = 480;
  g.setClip(clip);
  x = 380;
  y = 20;

  // CELL WINDOW
  g.setFont(fBasic);
  s = String.format("Cell Value:");
  g.drawString(s, x, y);
  y += LINE_SPACE - 2;

  clip.width = 475;
  g.setClip(clip);
  // The current cell text is drawn in the upper box and the previous one 3 pixels further down
  // than the line step, matching the value boxes beside them.
  DrawCellWindow(CurrentCellS, x, y - 10, clip);
  y += LINE_SPACE;
  DrawCellWindow(PrevCellS, x, y - 7, clip);
  y += LINE_SPACE + 4;
  g.setFont(fBasic);

  clip.width = 580;
  g.setClip(clip);
  x = 485;
  y = 20;

  // CALCULATOR WINDOW
  g.setFont(fBasic);
  s = String.format("Calculator:");
  g.drawString(s, x, y);
  y += LINE_SPACE;

  clip.width = 580;
  g.setClip(clip);
  // CurrentS and PrevS already hold Ftoa text, so the boxes show values such as "3.142" or "5E-4".
  DrawValWindow(CurrentS, x, y - 10, clip);
  y += LINE_SPACE + 3;
  DrawValWindow(PrevS, x, y - 10, clip);
  y += LINE_SPACE + 7;

  g.setFont(fBasic);
  clip.width = 2000;
  g.setClip(clip);

  g.setFont(fBasic);
  x = 595;
  y = 20;

  g.setColor(new Color (100, 100, 100));
  s = String.format("Operators:");
  g.drawString(s, x, y);
  y += LINE_SPACE + 2;

  s = "Last Done: ";
  g.drawString(s, x, y);
  y += LINE_SPACE + 2;
  s = "Remaining: ";
  g.drawString(s, x, y - 1);
  y += LINE_SPACE + 2;

  y += LINE_SPACE;
  g.setColor(Color.black);

  g.setFont(fBold);
  // The last operator and the remaining operators are drawn at x 690 only once a round has run.
  if (Ready)
   {
   x = 690;
   y = 20;
   y += LINE_SPACE + 2;
   s = String.format("%s", PrevOp);
   g.drawString(s, x, y);
   y += LINE_SPACE + 2;
   s = String.format("%s", OpsLeft);
   g.drawString(s, x, y);
   y += LINE_SPACE + 2;
   y += LINE_SPACE;
   }
  g.setFont(fTiny);

 // Requests repaints of all six debugger buttons, so this method runs only between SetUp and
 // ShutDown.
 BClear.repaint();
 BNext.repaint();
 BHop.repaint();
 BSkip.repaint();
 BJump.repaint();
 BExit.repaint();
 g.setClip (old_clip);
  }

/**
 * Routes a button command. Clear, Exit, the palette switches, Prior/Next and '@' commands each
 * return early; the four navigation commands run one computation and fall through to the shared
 * refresh and end-of-run check. Null or empty commands are ignored.
 */
@Override
 public void actionPerformed (ActionEvent ae)
  {
  String ac = ae.getActionCommand();
  boolean skip=false;
  if (ac == null) return;
  if (ac.length() == 0) return;

 // If the previous computation in debug mode left flow control at EXIT, mmF.Debug is called before
 // this command is handled.
 if (mmF.Debugging && mmC.FlowChanged
  && mmC.FlowControl.equals("EXIT"))
   mmF.Debug();

  if (ac.equals("Clear"))
   {
   mmC.ClearMemsWatched();
   // Setting the flag makes FillListBox rebuild; it removes the old box and adds none if no
   // watched name is left.
   mmC.MemsChanged = true;
   FillListBox ();
   return;
   }

  if (ac.equals("Next Op"))
   {
   // Each navigation command clears the old highlight first, so only positions reported during
   // this computation are shown afterwards.
   mmD.ClearDebugRowCol();
   mmC.Compute ("Next Op");
   }
  else if (ac.equals("Next Step"))
   {
   mmD.ClearDebugRowCol();
   mmC.Compute ("Next Step");
   }
  else if (ac.equals("Next Usage"))
   {
   mmD.ClearDebugRowCol();
   mmC.Compute ("Next Usage");
   }
  else if (ac.equals("Next Trail"))
   {
   mmD.ClearDebugRowCol();
   mmC.Compute ("Next Trail");
   }
  else if (ac.equals("Exit"))
   {
  // The debugger's and help page's Exit both send "Exit"; the palette's Exit sends "@Exit" and
  // goes to FunctionButton.
  if (ShowingInfo) mmF.ShowInfo (-1);
  if (mmF.Debugging) mmF.DebugOff ();
  mmF.ShowAssistor();
  return;
  }
  else if (ac.contains("All S"))
   {
   if (ShowingSymbols) mmF.ShowSymbolsOff ();
   mmF.ShowSymbols (true);
   return;
   }
  else if (ac.contains("Lite S"))
   {
   if (ShowingSymbols) mmF.ShowSymbolsOff ();
   mmF.ShowSymbols (false);
   return;
   }
  else if (ac.equals("Prior") && ShowingInfo)
   { IPrior (); return; }
  else if (ac.equals("Next") && ShowingInfo)
   { INext (); return; }
 else if (ac.charAt(0) == '@')
  {
  FunctionButton (ac);
  return;
  }
  else return;

  // Reached only after one of the four navigation commands, so the new step and symbol positions
  // are handed to mmD.
  SetMMDStuff (skip);
  PP.repaint ();
   // A computation that ends with flow control EXIT, or with an error, finishes the debug run and
   // reports it once.
   if (mmF.KillDebug || mmC.FlowChanged
  && mmC.FlowControl.equals("EXIT"))
   {
   mmF.ShowMessageBox("Debug Completed");
   mmF.Debug();
   mmF.ShowAssistor();

    PP.repaint ();
   }
  }

  /**
   * WReady counts help paints for IPaintInfoLine; NextX, NextY and Gap form the text cursor used
   * by the gds helpers.
   */
  int WStep=0, WReady=0, NextY, Gap, NextX;

  /**
   * Hides the button and takes it off the panel.
   */
  void ButtonKill(JButton b) { b.setVisible (false); PP.remove(b); b = null; }

  /**
   * Sets where the next gds text is drawn and how far each gds call moves down; a gap of 0 keeps
   * later text on the same line.
   */
  public void GdsSet (int nextX, int nextY, int gap) { NextX = nextX;  NextY = nextY; Gap = gap; }

  /**
   * gds draws and moves down by Gap; gdsng draws without moving; gdsmyx draws at a given x on the
   * current line, which is how key tables get their second column.
   */
  public void gds (String s) { g.drawString(s, NextX, NextY);  NextY += Gap; }

  public void gdsng (String s) { g.drawString(s, NextX, NextY); }
  public void gdsmyx (String s, int myx) { g.drawString(s, myx, NextY); }
 
/**
 * Key events are not used.
 */
@Override
 public void keyTyped (KeyEvent e) { } 
@Override
 public void keyPressed (KeyEvent e) { } 
@Override
 public void keyReleased (KeyEvent e) { } 

 /**
  * InfoWhich is the help page: 1 to 8 are paged with Prior and Next, 101 is a single page with
  * only Exit, and a negative value draws nothing.
  */
 JButton BPrior = null;
 int InfoWhich;
 Color ColorBack, ColorBar, ColorText, ColorTitle; 

 JButton Butts[];
 int MaxButts = 0;

 /**
  * Enters help mode for a page but reserves no height yet; the first IPaintInfoLine sizes the page
  * through ChangePage, and the second creates the buttons.
  */
 public void ISetUp (mmJFrame frame, int which)
  {
  mmF = frame;
  mmC = mmF.mmC;
  PP = mmF.PP;
  mmS = mmF.mmS;
  mmD = mmF.mmD;
  mmT = mmF.mmTools;

  MyRect.y = 0;
  MyRect.x = 0;
  MyRect.width = mmD.WindowRect.width;
  WReady = 0;
  ShowingInfo = true;
  InfoWhich = which;
  }

/**
 * Moves the help buttons to the bottom band of the current page height: a page of 164 puts them at
 * y = 164-19-8 = 137. Page 101 has no paging buttons and is skipped.
 */
public void MoveButtons ()
{
if (InfoWhich > 100) return;
Rectangle r = new Rectangle();
 r.y = MyRect.y + MyRect.height-LINE_SPACE - 8;
 r.x = LEFT_SPACE;
 r.height = LINE_SPACE;
 r.x = LEFT_SPACE;
 r.height = LINE_SPACE;
 r.width = 60;
 if (BExit != null)
  BExit.setBounds (r.x, r.y, r.width, r.height);
 r.x = 77;
 r.width = 80;
 if (BPrior != null)
  BPrior.setBounds (r.x, r.y, r.width, r.height);
 r.x = 170;
 r.width = 80;
 if (BNext != null)
  BNext.setBounds (r.x, r.y, r.width, r.height);
}

 /**
  * Leaves help mode: returns the top space, removes Exit, and on paged pages also Prior and Next,
  * which page 101 never created.
  */
 public void IShutDown ()
  {
  ShowingInfo = false;
  mmD.TopOff();
  ButtonKill (BExit);
  if (InfoWhich < 100)
   {
   ButtonKill (BPrior);
   ButtonKill (BNext);
   }
  PP.repaint ();
  }

 /**
  * Creates the help buttons along the bottom of the page sized by ChangePage; page 1 at height 112
  * puts them at y 85. Pages above 100 stop after Exit.
  */
 void IMakeStuff ()
  {
  if (InfoWhich < 0) return;
  fBold = new Font ("Dialog", Font.BOLD, 14);
  fBasic = new Font ("Dialog", Font.BOLD, 14);

  Rectangle r = new Rectangle ();
  r.y = MyRect.y + MyRect.height-LINE_SPACE - 8;
  r.x = LEFT_SPACE;
  r.height = LINE_SPACE;
  r.width = 60;
  BExit = MakeButton ("Exit", "Exit", "Exit", r);

  r.x = 77;
  r.width = 80;
  if (InfoWhich > 100) return;
  BPrior = MakeButton ("Prior", "Prior", "Prior", r);

  r.x = 170;
  r.width = 80;
  BNext = MakeButton ("Next", "Next", "Next", r);
  }

 /**
  * Two-pass start: the first call only sizes the page and requests a repaint, the second creates
  * the buttons once MyRect.height is known, and later calls only draw.
  */
 public void IPaintInfoLine ()
  {
  if (!ShowingInfo) return;
  MyRect.width = mmD.WindowRect.width;

  // Trace: WReady 0 passes the test and becomes 1, then returns; the next call makes it 2, which
  // triggers IMakeStuff once; after that it keeps counting.
  if (WReady++ < 1)
   {
   ChangePage (-1);
   PP.repaint ();
   return;
   }

  if (WReady == 2)
   IMakeStuff ();

  if (InfoWhich < 0) return;

  g = mmD.curG;

  Rectangle r = new Rectangle(MyRect);
  Ready = true;
  ShortInfoRect = new Rectangle(r);
  ShortInfoRect.height -= LINE_SPACE;

  // Pages 1 to 6 use the toolbar's data colour for the bottom band, all other pages its strips
  // colour.
  if (InfoWhich <= 6)
   {
   ColorBack = Color.white;
   ColorBar = mmT.data;
   ColorText = new Color (45, 45, 45);
   ColorTitle = Color.black;
   }
  else
   {
   ColorBack = Color.white;
   ColorBar = mmT.strips;
   ColorText = new Color (45, 45, 45);
   ColorTitle = Color.black;
   }

  g.setColor(ColorBack);
  g.fillRect(0, 0, r.width, r.height);
  g.setColor(ColorBar);
  g.fillRect(r.x, r.height - 33, r.width, 30);

  // Paged pages have three buttons to refresh, page 101 only Exit.
  if (InfoWhich < 100)
   {
    BExit.repaint();
    BPrior.repaint();
    BNext.repaint();
   }
  else
   BExit.repaint();

  // Each page is drawn with return_size false; the 0 it returns is not used here.
  if (InfoWhich == 1) PaintInfo1(false);
  if (InfoWhich == 2) PaintInfo2(false);
  if (InfoWhich == 3) PaintInfo3(false);
  if (InfoWhich == 4) PaintInfo4(false);
  if (InfoWhich == 5) PaintInfo5(false);
  if (InfoWhich == 6) PaintInfo6(false);
  if (InfoWhich == 7) PaintInfo7(false);
  if (InfoWhich == 8) PaintInfo8(false);
  if (InfoWhich == 101) PaintInfo101(false);
  }

 /**
  * Stops at page 1 and never pages from page 101; ChangePage then resizes the strip for the new
  * page.
  */
 void IPrior ()
  {
  if (InfoWhich == 1) return;
  if (InfoWhich > 100) return;
   InfoWhich--;
   ChangePage (-1);
  }

 void INext ()
 
  {
  // Page 8 is the last help page.
  if (InfoWhich == 8) return;
  if (InfoWhich > 100) return;
   InfoWhich++;
   ChangePage (-1);
  }

 /**
  * Resizes the top strip to the current page: each page's painter returns its height when asked
  * with true. A positive which selects a new page, the callers pass -1 to keep the current one,
  * and an unknown page keeps the default of 100.
  */
 void ChangePage (int which)

 {
 int height=100;
  // Any cell edit in progress is ended before the panel below is shifted by the new height.
  mmD.KillEditing();
 if (which > 0) InfoWhich = which;

  if (InfoWhich == 1) height = PaintInfo1(true);
  else if (InfoWhich == 2) height = PaintInfo2(true);
  else if (InfoWhich == 3) height = PaintInfo3(true);
  else if (InfoWhich == 4) height = PaintInfo4(true);
  else if (InfoWhich == 5) height = PaintInfo5(true);
  else if (InfoWhich == 6) height = PaintInfo6(true);
  else if (InfoWhich == 7) height = PaintInfo7(true);
  else if (InfoWhich == 8) height = PaintInfo8(true);
  else if (InfoWhich == 101) height = PaintInfo101(true);
  mmD.TopOn (height);
  MyRect.height = height;
  // The buttons are moved after MyRect.height is updated, since their y comes from it.
  if (InfoWhich < 100) MoveButtons ();
  PP.repaint ();

 }

int PaintInfo1 (boolean return_size)
 {
 if (return_size) return 112;

  g.setColor(ColorTitle);
  g.setFont(fBold);
  // Gap 0 keeps the title from moving the cursor; it lies inside the band drawn from height-33 to
  // height-3.
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  gds ("Options");
  g.setColor(ColorText);
  g.setFont (fBasic);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
   gds ("Options Menu: Here are recommendations on how to set these items.");
  gds ("ON: Protect entered data from calculation overwrites. You don't want a misapplied trail to destroy data.");
  gds ("ON/OFF:  Abbreviate if necessary to shorten toolbar on screens with low resolution.");
  gds ("ON: Keep one backup file. These files get prefixed by 'zzz' so they appear at the end of a file list in name order.");
  return 0;
  }

/**
 * Getting started page, 128 pixels high; the two empty lines only advance the cursor.
 */
int PaintInfo2 (boolean return_size)
 {
 if (return_size) return 128;

  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  g.setColor(ColorTitle);
  gds ("Getting started");
  g.setFont (fBasic);
  g.setColor(ColorText);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("The first five buttons on the above toolbar shift between various views of your table.");
  gds ("With its own toolbar, each view allows you to work conveniently on a different aspect.");
  gds ("The Data screen is best for entering text directly into the table. It is uncluttered by other cells for other purposes.");
  gds ("All screens, however will allow you to change the data in white cells without hindering the task the screen is used for.");
  gds ("You should definitely learn and use the manners for doing copy, cut, and paste operations on you system. They will be handy.");
  gds ("");
  gds ("");
  return 0;
  }

/**
 * Entering Data page, 164 pixels high, with a key table on the left and a paragraph starting at x
 * 400.
 */
int PaintInfo3 (boolean return_size)

 {
 if (return_size) return 164;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  gds ("Entering Data");
  g.setFont (fBasic);
  g.setColor(ColorText);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("Keystrokes that enter data and move on:");  
  // After the heading NextY is already one line down, so adding another leaves a blank line:
  // heading at 18, keys at 52, 69, 86 and 103.
  NextY += LINE_SPACE-2;
  gdsng ("<Tab>");
  gdsmyx ("Start on next column", 126);
  NextY += LINE_SPACE-2;
  gdsng ("<PgDn>");
  gdsmyx ("Start on first column, next row", 126);
  NextY += LINE_SPACE-2;
  gdsng ("<Up Arrow>");
  gdsmyx ("Start on same column, row above", 126);
  NextY += LINE_SPACE-2;  
  gdsng ("<Down Arrow>");
  gdsmyx ("Start on same column, next row", 126);
  NextY += LINE_SPACE-2;
  // The right-hand paragraph starts again at the top, at x 400 once GdsSet runs below.
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  NextX = 186;
  GdsSet (400, MyRect.y + 18, LINE_SPACE - 2);
  gds ("To enter data into a cell, you start by clicking on it. An edit field will appear.");
  gds ("When you are done, you can tap the <Enter> key to register the data or the <Esc>");
  gds ("key to discard it. But you can work faster with keys that will enter the data and");
  gds ("move on. These keys and where they advance to are listed to the left.");
  gds ("Starting on any new activity will generally enter the data you typed. Thus, you");
  gds ("should use the <Esc> key if you want to avoid that. When you wander from a cell");
  gds ("you were editing, you may have to reclick on it to continue editing.");
  return 0;
  }

/**
 * Moving the screen page, 144 pixels high: two key tables, descriptions at x 74 and 296, and swipe
 * notes at x 400.
 */
int PaintInfo4 (boolean return_size)
 {
 if (return_size) return 144;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  gds ("Moving the screen");  
  g.setFont (fBasic);
  g.setColor(ColorText);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("Useful keystrokes when not editing");
  NextY += LINE_SPACE-2;
  gdsng ("<Home>");
  gdsmyx ("Top/Left", 74);
  NextY += LINE_SPACE-2;
  gdsng ("<End>");
  gdsmyx ("Bottom/Left", 74);
  NextY += LINE_SPACE-2;
  gdsng ("<PgUp>");
  gdsmyx ("Page Up", 74);
  NextY += LINE_SPACE-2;
  gdsng ("<PgDn>");
  gdsmyx ("Page Down", 74);
  NextY += LINE_SPACE-2;

  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  NextX = 186;
  // An empty gds only moves down one line, lining the second table up with the first one's rows.
  gds ("");
  NextY += LINE_SPACE-2;
  gdsng ("<Right Arrow>");
  gdsmyx ("Screen Right", 296);
  NextY += LINE_SPACE-2;
  gdsng ("<Left Arrow>");
  gdsmyx ("Screen Left", 296);
  NextY += LINE_SPACE-2;
  gdsng ("<Down Arrow>");
  gdsmyx ("Scroll Down", 296);
  NextY += LINE_SPACE-2;
  gdsng ("<Up Arrow>");
  gdsmyx ("Scroll Up", 296);
  NextY += LINE_SPACE-2;
  GdsSet (400, MyRect.y + 18, LINE_SPACE - 2);
  gds ("A tablet-like swipe works only with standard pointer cursor.");
  gds ("Press and hold the mouse down near the center of a cell.");
  gds ("Drag a number of rows or columns up/down and/or left/right.");
  gds ("Release the mouse button. The screen will shift accordingly.");
  gds ("The row/col you started with will be about where you ended.");
  gds ("Drag up and left first. You cannot have a row of minus 5!");
  return 0;
  }

/**
 * Select, Grab and Drop page, 198 pixels high, nine body lines.
 */
int PaintInfo5 (boolean return_size)
 {
 if (return_size) return 198;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  g.setColor(ColorText);
  gds ("Select, Grab, and Drop cursors");
  g.setColor(ColorText);
  g.setFont (fBasic);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("Click on the GRAB cursor, then click in the middle of some cell to grab its contents. Next click on");
  gds ("the DROP cursor. Click that cursor or drag it over any cells to drop those contents into those cells.");
  gds ("Use the SELECT cursor to change the width of a column, press the mouse button down with the Select");
  gds ("cursor inside a cell on the right side. Then drag that edge to a new location and release the button.");
  gds ("Minimum and maximum widths are enforced. To select an area of cells (many purposes), click inside");
  gds ("the first cell to be included near its left edge and then the last cell to define the rectangular area.");
  gds ("A 'Frozen' row or column cannot be selected to avoid including unintended rows or columns. Dragging");
  gds ("can be used in place of clicking. Whole row(s) and column(s) are selected with a normal cursor and a");
  gds ("click on the row number or column letter. The Select cursor itself shows the functions it performs.");
  return 0;
  }


/**
 * Esc and Eraser page, 178 pixels high.
 */
int PaintInfo6 (boolean return_size)
 {
 if (return_size) return 178;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  gds ("<Esc> and Eraser");
  g.setColor(ColorText);
  g.setFont (fBasic);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("The <Esc> tool on the toolbar, the key on the keyboard, and a right mouse button click all do the same thing.");
  gds ("They act like a mini reset button which changes the cursor back to a normal one on the first use. A second");
  gds ("use will remove rows or columns selected and various other minor activities thay may be in progress.");
  gds ("The Eraser tool provides an eraser cursor which can be clicked on cells or dragged through them to erase content.");
  gds ("On the Data Screen the eraser applies to the data in the cell. On other screens, it applies only to the content");
  gds ("in secondary cells. It does not erase your data content. It would be risky to do both, but here's a tip ....");
  gds ("You could Grab a blank cell (Grab cursor) and then Drop (Drop cursor) that into data cells on such screens.");
  gds ("The drop cursor does not work on the secondary cells, so you never have an erase-everything cursor.");
  return 0;
  }

/**
 * Calculation trail basics page, 214 pixels high.
 */
int PaintInfo7 (boolean return_size)
 {
 if (return_size) return 214;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  gds ("Calculation Trail Basics");
  g.setColor(ColorText);
  g.setFont (fBasic);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("Calculations are accomplished with Calculation Trails. You could have hundreds of them but it is unlikely to happen.");
  gds ("Each trail is composed of steps. Each step is numbered when you enter it but those numbers can be changed anytime.");
  gds ("Each step can consist of multiple math operations such as addition or multiplication or other manipulations.");
  gds ("Many operators will work in conjunction with a value that follows them or the adjacent cell's value. Some operators may");
  gds ("not require a following value. For example, the function 'sqr' which stands for square root simply takes the value in"); 
  gds ("the calculator and replaces it with its square root. Other operators may be functions that require numbers to be loaded");
  gds ("into preset memories. The Show All Symbols option in the menu bar provides tips on every symbol. A single trail may");
  gds ("may be used starting with Step 1 at one or many designated locations. Other steps are offset relative to the placement of");
  gds ("Step 1. When you start a trail the fist step is automatically designated as one location to use the trail. There is no rule");
  gds ("insisting on that. A trail may be specified at the top of a screen where it is never used with locations anywhere needed.");
 return 0;
  }

/**
 * Referring to values page, 230 pixels high; the long lines use embedded spaces to line up
 * examples with their text.
 */
int PaintInfo8 (boolean return_size)
 {
 if (return_size) return 230;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 270, MyRect.y+MyRect.height - 12, 0);
  gds ("Referring to Values");
  g.setColor(ColorText);
  g.setFont (fBasic);
  GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  gds ("Normal spreadsheets use cell names to designate values in formulas. The name communicates only where to look for the value.");
  gds ("Trailsheet offers nifty options. For example, when an operator is not followed by a required value, the adjacent cell value");
  gds ("is used. The operator and value are both visible at the same time without any need for a cell name. That is a huge difference");
  gds ("in the level of abstraction. Understanding the options and using them wisely is an incredible advantage of Trailsheet."); 
  gds ("! +5                           Enter symbol ! refers to the value in the current column. +7 = would put the calculator value into the column.");
  gds ("+212                         Constants are simply typed in as needed.");
  gds ("!a +b =c                    A single letter column name designates that column as holding the value needed or the destination for a value.");
  gds ("                                 This fits precisely with calculations done across muliple rows (i.e. tables)as no row number is called for.");
  gds ("!gals/miles=mpg     Memory names must start with two letters, may not use special symbols, and can be invented on the fly.");
  gds ("!b12 + d7 = h5         cell names can be used but are never adjusted for offsets, etc. They will always refer to the same cell.");
  gds ("=Total?                    ? is replaced by the col name with the step and becomes a memory name. Allows unique names for columns in one trail.");
  return 0;
  }

/**
 * Preloaded memories page 101, 165 pixels high: three columns of names with descriptions at x 50,
 * 282 and 530, and a title starting at x 86.
 */
int PaintInfo101 (boolean return_size)
 {
 if (return_size) return 165;

  g.setColor(ColorTitle);
  g.setFont (fBold);
  GdsSet (LEFT_SPACE + 80, MyRect.y+MyRect.height - 12, 0);
  gds ("Various Constants and Semi-Constants preloaded into memories.");
  g.setColor(ColorText);
  g.setFont (fBasic);
 GdsSet (LEFT_SPACE, MyRect.y + 18, LINE_SPACE - 2);
  g.setColor(new Color (0, 0, 0));

  gdsng ("pi");
  gdsmyx ("pi", 50);
  NextY += LINE_SPACE-2;
  gdsng ("ze");
  gdsmyx ("math e", 50);
  NextY += LINE_SPACE-2;
  gdsng ("zkpm");
  gdsmyx ("kilometers per mile", 50);
  NextY += LINE_SPACE-2;
  gdsng ("zfpm");
  gdsmyx ("feet per meter", 50);
  NextY += LINE_SPACE-2;
  gdsng ("zcpi");
  gdsmyx ("centimeters per inch", 50);
  NextY += LINE_SPACE-2;
  gdsng ("zkpp");
  gdsmyx ("kilograms per pound", 50);
  NextY += LINE_SPACE-2;
  gdsng ("zgpo");
  gdsmyx ("grams per ounce ", 50);
  NextY += LINE_SPACE-2;

  // The second column starts again at the top with names at x 224.
  GdsSet (LEFT_SPACE + 218, MyRect.y + 18, LINE_SPACE - 2);
  gdsng ("zlpg");
  gdsmyx ("liters per gallon", 282);
  NextY += LINE_SPACE-2;
  gdsng ("zlpc");
  gdsmyx ("liters per cup", 282);
  NextY += LINE_SPACE-2;
  gdsng ("zkppsi");
  gdsmyx ("kPa per psi", 282);
  NextY += LINE_SPACE-2;
  gdsng ("zgfpss");
  gdsmyx ("gravity feet/sec/sec", 282);
  NextY += LINE_SPACE-2;
  gdsng ("zlmps");
  gdsmyx ("light speed miles/sec", 282);
  NextY += LINE_SPACE-2;
  gdsng ("zsfps");
  gdsmyx ("sound speed feet/sec", 282);
  NextY += LINE_SPACE-2;
  gdsng ("zsfpsw");
  gdsmyx ("in water, feet/sec", 282);
  NextY += LINE_SPACE-2;

  GdsSet (LEFT_SPACE + 463, MyRect.y + 18, LINE_SPACE - 2);
  gdsng ("zdem");
  gdsmyx ("Diam. Earth miles", 530);
  NextY += LINE_SPACE-2;
  gdsng ("zdmm");
  gdsmyx ("Diam. Moon miles", 530);
  NextY += LINE_SPACE-2;
  gdsng ("zdsm");
  gdsmyx ("Diam. Sun miles", 530);
  NextY += LINE_SPACE-2;
  gdsng ("zdtmm");
  gdsmyx ("Dist. to Moon miles", 530);
  NextY += LINE_SPACE-2;
  gdsng ("zdtsm");
  gdsmyx ("Dist. to Sun miles", 530);
  NextY += LINE_SPACE-2;
  gdsng ("zdtnsly");
  gdsmyx ("Dist. to nearest star light-years", 530);
  NextY += LINE_SPACE-2;

  gdsng ("zday");
  gdsmyx ("Elapsed time equal to one day for a date", 530);
  NextY += LINE_SPACE-2;

  return 0;
  }


// =========== SYMBOLS DISPLAY STUFF ===================

 int SymbolPageHeight=163, LiteSymbolPageHeight=80;
 /**
  * LighterBlue colours the digit buttons; BCAuto the Auto checkbox, the symbol text field and its
  * Clear button.
  */
 Color LighterBlue = new Color (234, 251, 239), BCAuto = new Color (224, 251, 239);
 JButton Butt;
 /**
  * BC is the colour AddColButt and MakeTinyButton give the next button, so each group sets it
  * before its buttons are made.
  */
 Color BC;

 /**
  * Enters palette mode and reserves 163 pixels for the full palette or 80 for Lite; the controls
  * are built on the first SPaintInfoLine.
  */
 void SSetUp (mmJFrame frame)
  {
  mmF = frame;
  mmC = mmF.mmC;
  PP = mmF.PP;
  mmS = mmF.mmS;
  mmD = mmF.mmD;
  mmT = mmF.mmTools;

  MyRect.y = 0;
  MyRect.x = 0;
  MyRect.width = mmD.WindowRect.width;
  WReady = 0;
  ShowingSymbols = true;
  if (Heavy)
   mmD.TopOn (SymbolPageHeight);
  else mmD.TopOn (LiteSymbolPageHeight);

  MaxButts = 0;

  AlmostWhite = new Color (245, 245, 245);
  }

 /**
  * Leaves palette mode. When no controls were built yet, AutoBox is null and only the top space is
  * returned; otherwise every checkbox, the text field and each button recorded in Butts is
  * removed.
  */
 public void SShutDown ()
  {
  mmD.TopOff();
  ShowingSymbols = false;
  if (AutoBox == null) return;

  AutoBox.setVisible (false);
  PP.remove(AutoBox);
  AutoBox = null;

AssumeEditBox.setVisible (false);
  PP.remove(AssumeEditBox);
  AssumeEditBox = null;
  AppendBox.setVisible (false);
  PP.remove(AppendBox);
  AppendBox = null;

  SymbolField.setVisible (false);
  PP.remove(SymbolField);
  SymbolField = null;

  for (int i = -1;++i < MaxButts;)
   {
   Butts[i].setVisible (false);
   PP.remove(Butts[i]);
   Butts[i] = null;
   }
  }

 /**
  * Adds a coloured palette button and records it in Butts, then moves r: the full palette stacks
  * down a column by LINE_SPACE (y 21, 40, 59…), Lite steps right by the width plus 8.
  */
 void AddColButt (String title, String tip, String command, Rectangle r)
  {
  Butt = MakeButton (title, tip, command, r);
  Butt.setBackground(BC);
  if (!Heavy) Butt.setMargin(new Insets(0, 0, 0, 0));
  Butts[MaxButts++] = Butt;
  if (Heavy) r.y += LINE_SPACE;
  else r.x += r.width + 8;
 }

 Rectangle SLoadRect = null;

 void SRectanglePassed ()
 {
 }

 /**
  * Turns the text field into the active cursor: an empty field only shows a message; otherwise the
  * text goes to the system clipboard and to mmF as the cursor, then a selected area is filled or
  * the info line redrawn.
  */
 void ActivateCursor()
  {
  boolean bad=false;
  String s = SymbolField.getText();
  if (s == null) bad = true;
  else if (s.length() == 0) bad = true;
  if (bad) { mmF.ShowMessageBox("No cursor specified in the text area."); return; }

  StringSelection ss = new StringSelection (s);
  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  clipboard.setContents (ss, null);

  mmF.SetHotCursorS(s);
  NothingNew = true;
  if (mmD.SelectArea) {
  mmF.FillArea(false, false); }
  else mmD.RepaintInfoLine ();
  }

  /**
   * Keeps focus in the field with the caret at the end so typing continues after the inserted
   * text.
   */
  void SetTextX (String s)
  { SymbolField.setText (s); SymbolField.requestFocusInWindow();  SymbolField.setCaretPosition(s.length()); }

 /**
  * LastWasDigit lets consecutive digits join into one number without spaces; NothingNew goes false
  * once a symbol is appended to the field.
  */
 boolean LastWasDigit=false, NothingNew=true;
 JCheckBox AppendBox, AssumeEditBox, AutoBox;
 boolean AutoCursor;

 JTextField SymbolField;
 Font fBold2;

 /**
  * Handles palette commands without their '@'. Grw, Mpy and Psv, then Activate and Clear, are
  * acted on at once; in Auto Cursor mode a click may become the cursor; otherwise the symbol is
  * appended to the field with spacing rules, and "?n" commands show an explanation.
  */
 void FunctionButton(String ac)
  {
  String s, s1;
  boolean problem_trailing=true;
  mmD.AcceptEditing();

  // Operator characters: a token starting with one, or a field ending with one, needs no
  // separating space.
  String s3="!+-*/^<>=#:;%&";
  s = ac.substring(1);

  if (s.equals("Grw") || s.equals("Mpy") || s.equals("Psv"))
   {
   // These three become the cursor at once, so the field is filled only long enough for
   // ActivateCursor to read it.
   SymbolField.setText (s);
   ActivateCursor();
   SymbolField.setText("Not needed");
   return;
   }

  if (s.contains("Activate"))
   {
   ActivateCursor ();
   return;
   }
  else if (s.equals("Clear"))
   {
   SymbolField.setText ("");
   mmF.KillCursor();
   mmD.RepaintInfoLine();
   LastWasDigit = false;
   NothingNew = true;
   return;
   }

  char c = s.charAt(0);

// ======= SYMBOL CURSOR IF AutoSymbolCursor ====================

  if (mmF.AutoSymbolCursor && c != '?')
   {
   SymbolField.setText ("");
   if (s3.indexOf(c) >= 0)     { mmF.SetHotCursorS(s); SymbolField.setText(s); }
   if (s.length() == 3)
     { mmF.SetHotCursorS(s); SymbolField.setText(s); }
   if (s.indexOf("Ex") == 0 || s.indexOf("Re") == 0 || s.indexOf("X") == 0)
     { mmF.SetHotCursorS(s); SymbolField.setText(s); }
   return;
   }

// ======= END AUTOCURSOR SET UP =====================

  s1 = SymbolField.getText();
  // A null field is treated as empty.
  if (s1 == null) s1 = "";
  if (s1.length() != 0) s1 = s1.trim();

  // No separating space needed after an empty field or a trailing operator
  if (s1.length() == 0) problem_trailing = false;
  else if (!(s3.indexOf(s1.charAt(s1.length() - 1)) < 0)) problem_trailing = false;

  if (s3.indexOf(c) >= 0) problem_trailing = false;

  // After an operator, digits start a fresh number, so the digit run is reset.
  if (!problem_trailing) LastWasDigit = false;

  // Digits, '.' and '_' build numbers, '_' standing for a minus sign. Example: "!a" then 5 gives
  // "!a 5", then 2 gives "!a 52"; after "!" a 5 gives "!5".
  if (c == '.' || (c >= '0' && c <= '9') || c == '_')
   {
   if (!LastWasDigit && problem_trailing) s1 += " ";
   s1 += Character.toString(c);
   LastWasDigit = true;
   SetTextX (s1);
   return;
   }
  else if (s.length() == 2 && c != '?')
   {
   if (problem_trailing) s1 += " " + s;
   else s1 += s;
   SetTextX (s1);
   LastWasDigit = false; NothingNew = false; return;
   }
  else if (s.length() > 2)
   {
   if (problem_trailing) s1 += " " + s;
   else s1 += s;
   SetTextX (s1);
   LastWasDigit = false; NothingNew = false; return;
   }
  else if (s.length() == 1)
   { s1 += s; SetTextX (s1); LastWasDigit = false; NothingNew = false; return; }

  // Only "?n" commands get here, since they are two characters starting with '?'; the digit picks
  // the message.
  c = s.charAt(1);

// Explanations for the '?' style buttons

  if (c == '3')
  mmF.ShowMessageBox("A conditional When Clause has an\nassistor screen of its own available.\n\n");
  if (c == '4')
   mmF.ShowMessageBox(
    "If you click a special cursor over a data cell (not a symbol\n" + 
    "cell), it will change to another special cursor. This can save\n" +
    "a trip to the top of the screen when using simple operators.\n" +
    "With experience, you will most likely end up just clicking on\n" +
    "a symbol cell and typing in the step in all but a few cases.\n\n" +
    "You can create a whole string of symbols with this screen. For\n" +
    "example, You might click the following buttons to convert a\n" +
    "Fahrenheit temperature in a cell to centigrade: !-32/9*5.\n" +
    "This can only be done when Auto Cursor is not checked. Auto\n" +
    "Cursor turns any click immediately into a cursor and disallows\n" +
    "some buttons.\n\n" +
    "You can also just edit the string of symbols you are building\n" +
    "to use particular memory names (e.g. 'profit')  or a reference\n" +
    "to a specific cell (e.g. B9).\n\n" +
    "When you push the Load Cursor button, whatever is in the text\n" +
    "field will be associated with the cursor which you can click over\n" +
    "a symbol cell. The text will also be put into your system's \n" +
    "clipboard. The Clear button clears the text area for a new purpose.\n\n" +
    "Caveat of the syntax: You can't put a negative number in a trail.\n" +
    "If you put '/-5' it would be interpreted to mean divide by the\n" +
    "cell value then subtract 5! You must use the underscore character\n" +
    "to create a negative number in a tail (e.g. !2^_2). You can find\n" +
    "other tricks for the circumstances at hand (e.g. !mm / 55 neg).\n" +
    "'neg' reverses the sign of the number in the calculator.\n" +
    "Fortunately, a negative number is usually the result of a\n" +
    "calculation and not a parameter for one (e.g. income - expenses).\n\n"
    );

  if (c == '2')
    mmF.ShowMessageBox(
     "Cnt (count) puts the number of plus signs (plus the !)\n" +
     "in your strip into the calculator.\n\n" +
     "Avr (average) divides the value in the calculator by\n" +
     "the count. If you were simply adding numbers it would\n" +
     "the average. Use Average before count to avoid overwriting\n" +
     "the value in the calculator.\n\n" +
     "Grw calculates a growth rate. Psv calculates a present\n" +
     "value. Mpy calculates a mortgage payment. All three use\n" +
     "values previously put in assigned memories.\n\n" +
     "If you click on one them and watch the info line while\n" +
     "clicking on four successive empty symbol cells, you\n" +
     "will see how this works.\n\n"
     );

  if (c == '5')
    mmF.ShowMessageBox(
     "When you click to edit a symbol cell that already has one\n" +
     "or more steps, you are asked if you want to create a new step\n" +
     "or edit an already existing one. In most (and perhaps all) cases\n" +
     "you will probably want to edit the step already there. If the \n" +
     "Force Edit box is checked, that assumption is made and the\n" +
     "question is skipped. You can remove the check when\n" +
     "circumstances demand it.\n\n" +
     "When the Force Append checkbox is not checked, symbols\n" +
     "are placed into a newly created step. When it is checked,\n" +
     "symbols are appended to those associated with the last\n" +
     "step already there (if any).\n\n" +
     "In most cases, the list of symbols you create will also\n" +
     "be put in your system's clipboard. You can thus use your\n" +
     "'paste' keystroke when editing to place them anywhere within\n" +
     "a given step. This may be the best approach at times.\n\n" +
     "A right mouse click or <Esc> will rid you of the special cursor.\n\n");


  if (c == '1')
    mmF.ShowMessageBox(
     "Rdm, Dte, and Day\n\n" +
     "Rdm puts a random number in the calculator between 0 and one\n" +
     "million. If you wanted a random number between 1 and 10, you\n" +
     "could put the following into a symbol cell: rdm % 10 + 1 to\n" +
     "set the calculator to such a number.\n\n" +
     "Dte loads the calculator with the current date. Dates are\n" +
     "actually the number of milliseconds since 1/1/1970. To see\n" +
     "the date in the correct form (mm/dd/yy), you should use the\n" +
     "format screen to the set the format to a date format.\n\n" +
     "If you wish to use entered dates in calculations, you should\n" +
     "set the same format for them and enter them in the same way.\n\n" +
     "The number of milliseconds in a day is entered into the\n" +
     "calculator with the Day function button. Also, the built-in\n" +
     "zDay memory contains that same number. Arithmetic for dates\n" +
     "is valid for dates from 1/1/70 through 38 (i.e. 2038).\n\n" +
     "If you want to add a number of days to a date to get another\n" +
     "date, you should multiple the number of days by zDay before\n" +
     "adding to the date in question. The result should be formatted\n" +
     "as date. If you want to know the number of days between two\n" +
     "dates, subtract one from the other, divide by zDay, and output\n" +
     "the result to a cell. It will be a number of days so it should\n" +
     "not be formatted as a date.\n\n" +
     "When cells formatted as dates are used in a calculation trail\n" +
     "(includeing a WHEN clause), they will be represented by their\n" +
     "elapsed millisecond values.\n\n"
     );

  return;
   }

 /**
  * Builds the Force Edit and Force Append checkboxes, which read and write mmF.AssumeEdit and
  * mmF.SymbolAppend, and the Explain button. The full palette stacks them at x 649 from y 68; Lite
  * puts them at x 689, y 27 and 6.
  */
 void MakeAppendBox()
  {
  Rectangle r = new Rectangle ();
  
  r.x = 649;
  r.y = MyRect.height - 23;
  r.height = LINE_SPACE - 3;
  r.width = 106;

  // This y replaces the earlier one: 19+57-8 = 68 for the full palette, 27 for Lite.
  r.y = LINE_SPACE + 3*LINE_SPACE - 8;
  if (!Heavy)
   r.y = 6 + LINE_SPACE + 2;
  AssumeEditBox = new JCheckBox ("Force Edit");
  AssumeEditBox.setFont (fBold);
  r.x = 649;
  if (!Heavy) r.x += 40;
  AssumeEditBox.setBackground(Color.white);
  AssumeEditBox.setBounds(r);
  if (mmF.AssumeEdit) AssumeEditBox.setSelected (true);
  else AssumeEditBox.setSelected (false);
  // The listener writes the checkbox state straight back to the frame, so the setting applies
  // without any other call.
  AssumeEditBox.addItemListener(new ItemListener()
   {
   @Override
   public void itemStateChanged(ItemEvent e)
    {
    int i = e.getStateChange();
    if (i == ItemEvent.SELECTED) mmF.AssumeEdit = true;
    else mmF.AssumeEdit = false;
    }
   });
  AssumeEditBox.setVisible (true);
  PP.add(AssumeEditBox);

  AppendBox = new JCheckBox ("Force Append");
  AppendBox.setFont (fBold);
  if (Heavy)
   { r.x = 649;  r.y += LINE_SPACE; r.width = 106; }
  else
   { r.x = 689;  r.y = 6; r.width = 106; }
  AppendBox.setBackground(Color.white);
  AppendBox.setBounds(r);
  if (mmF.SymbolAppend) AppendBox.setSelected (true);
  else AppendBox.setSelected (false);
  AppendBox.addItemListener(new ItemListener()
   {
   @Override
   public void itemStateChanged(ItemEvent e)
    {
    int i = e.getStateChange();
    if (i == ItemEvent.SELECTED) mmF.SymbolAppend = true;
    else mmF.SymbolAppend = false;
    }
   });
  AppendBox.setVisible (true);
  PP.add(AppendBox);

  // The full palette's Explain button lands at y 87+29 = 116; Lite moves it to x 590, y 27.
  r.y += LINE_SPACE + 10;
  r.width = 106;

  BC = new Color (203, 252, 171);

  if (!Heavy)
   {
   r.y = 6 + LINE_SPACE + 2;
   r.x = 560 - 10;
   r.x += 40;

   r.width = 90;
   }
  AddColButt ("Explain", "Understand these important checkboxes", "@?5", r);

  r.y = MyRect.height - 23;
  }


 /**
  * Builds the Auto Cursor checkbox at r, showing mmF.AutoSymbolCursor and writing changes back;
  * FunctionButton reads that flag on each click.
  */
 void MakeAutoCursor (Rectangle r)
  {
  String tip;
  tip = "<html>Change cursor to last symbol automatically.<br>" +
   "Use when not be building a complicated step with<br>multiple symbols, memories, or constants.<br></html>";
  if (Heavy)
   AutoBox = new JCheckBox ("Auto");
  else AutoBox = new JCheckBox ("Auto Cursor");
  AutoBox.setToolTipText (tip);
  AutoBox.setMargin(new Insets(0, 0, 0, 0));

  AutoBox.setFont (fBold);
  AutoBox.setBackground(BCAuto);
  AutoBox.setBounds(r);
  if (mmF.AutoSymbolCursor) AutoBox.setSelected (true);
  else AutoBox.setSelected (false);
  AutoBox.addItemListener(new ItemListener()
   {
   @Override
   public void itemStateChanged(ItemEvent e)
    {
    int i = e.getStateChange();
    if (i == ItemEvent.SELECTED) mmF.AutoSymbolCursor = true;
    else mmF.AutoSymbolCursor = false;
    }
   });
  AutoBox.setVisible (true);
  PP.add(AutoBox);
  }

 /**
  * Makes a small palette button with no margin, coloured by BC, and records it in Butts so
  * SShutDown removes it.
  */
 JButton MakeTinyButton (String title, String command, Rectangle r)
  {
  JButton b = new JButton(title);
  b.setMargin(new Insets(0, 0, 0, 0));
  b.setPreferredSize(new Dimension(r.width, r.height));
  b.setSize(r.width, r.height);
  b.setBounds(r.x, r.y, r.width,r.height);
  b.setOpaque(true);
  b.setBackground(BC);
  b.setFont (fBold);
  b.setActionCommand(command);
  b.addActionListener(this);
  b.setVisible (true);
  PP.add(b);
  Butts[MaxButts++] = b;
  return b;
  }

  /**
   * Builds the field where symbol strings are assembled; with focus traversal keys off, Tab is
   * delivered to the field rather than moving focus.
   */
  void MakeTextField(String s, Rectangle rt)
   {
   JTextField tf = new JTextField ("", 30);
   tf.setBounds(rt.x, rt.y, rt.width, rt.height);
   tf.setSize(rt.width,rt.height);
   tf.setPreferredSize(new Dimension(rt.width, rt.height));
   tf.setMinimumSize(new Dimension (rt.width,rt.height));
   tf.setMaximumSize(new Dimension (rt.width,rt.height));
   tf.setFont(fBold2);

   tf.setBackground(BCAuto);
   tf.setFocusTraversalKeysEnabled (false);
   tf.setVisible (true);
   PP.add(tf);
   SymbolField = tf;
   }

 /**
  * Fills the palette's bottom row: number keys at 22-pixel steps, ordered _ 0 1 2 3 4 . 5 6 7 8 9,
  * then the MM and B9 model buttons, then the text field.
  */
 void MakeRest ()
  {
  Rectangle r = new Rectangle();

  r.y = MyRect.height - 23;
  r.height = 20;
  r.width = 17;
  // Lite starts the number keys at 593, the full palette at 649; twelve keys at 22 pixels span 264
  // pixels.
  r.x = 560 - 4;
  if (!Heavy) r.x += 37;

  if (Heavy) r.x = 649;

  JButton b;

  int i=-1;
  BC = LighterBlue;
  while (++i < 10)
   {
   if (i == 0)
    {
    MakeTinyButton ("_", "@_", r); r.x += 22;
    }
   String s = Integer.toString(i);
   MakeTinyButton (s, "@" + s, r);
   r.x += 22;
   if (i == 4)
    { MakeTinyButton (".", "@.", r); r.x += 22; }
   }

  // MM sits at x 125 and B9 at 210, just right of the "Mem:" and "Cell:" labels drawn by
  // SPaintInfoLine.
  r.x = 125;
  r.width = 35;
  b = MakeTinyButton ("MM", "@MM", r); r.x += 85;
  b.setToolTipText ("Add model memory name. Edit later.");
  b = MakeTinyButton ("B9", "@B9", r); r.x += 39;
  b.setToolTipText ("Add model cell name. Edit later.");

  // The text field is 3 pixels taller and 1 pixel higher than the buttons: 23 high at 338, 242
  // wide, or 299 in the full palette.
  r.height += 1; r.y -= 1;

  r.height += 2;
  r.x = 338;
  r.width = 242;
  if (Heavy) r.width += 57;

  MakeTextField ("", r);
  SymbolField.setMargin(new Insets(0, 0, 0, 0));
  }

 /**
  * Builds every palette control, with fonts and a fresh 100-slot Butts array. The full palette
  * adds four function columns, flow control and newcomer columns; both forms get the output,
  * operator, help and bottom-row controls.
  */
 void SMakeStuff()
  {
  fBasic = new Font ("SanSerif", Font.BOLD, 12);
  fBold = new Font ("Dialog", Font.BOLD, 12);
  fBold2 = new Font ("Dialog", Font.BOLD, 14);
  MaxButts = 0;
  Butts = new JButton[100];

  Rectangle r = new Rectangle();
  r.x = LEFT_SPACE;
  r.y = LINE_SPACE + 2;
  r.height = LINE_SPACE - 3;
  r.width = 70;

  // Four columns of six at x 6, 90, 175 and 260, each starting at y 21 and stacking 19 apart.
  if (Heavy)
   {
   BC = new Color (187, 221, 255);
   AddColButt ("Sin", "Sine", "@Sin", r);
   AddColButt ("Cos", "Cosine", "@Cos", r);
   AddColButt ("Tan", "Tangent", "@Tan", r);
   AddColButt ("Atn", "Arctangent", "@Atn", r);
   AddColButt ("Rdm", "Enters Random Number (0 to a Million - 1", "@Rdm", r);
   AddColButt ("?", "Explain Random, Date, and Day", "@?1", r);

   r.x = 90;
   r.width = 70;
   r.y = LINE_SPACE + 2;
   AddColButt ("Sqr", "Squareroot", "@Sqr", r);
   AddColButt ("Exp", "Exponent", "@Exp", r);
   AddColButt ("Nlg", "Natural log", "@Nlg", r);
   AddColButt ("Log", "Log base 10", "@Log", r);
   AddColButt ("Dte", "Current Date", "@Dte", r);
   AddColButt ("Day", "Loads calculator with elapsed time equal to one day", "@Day", r);

   r.x = 175;
   r.width = 70;
   r.y = LINE_SPACE + 2;
   AddColButt ("Neg", "Negative, reverse sign", "@Neg", r);
   AddColButt ("Sgn", "Take sign (+1,0. -1)", "@Sgn", r);
   AddColButt ("Abs", "Absolute value", "@Abs", r);
   AddColButt ("Rec", "Reciprocal", "@Rec", r);
   AddColButt ("Flr", "Floor (integer)", "@Flr", r);
   AddColButt ("Cel", "Ceiling (integer)", "@Cel", r);

   r.x = 260;
   r.width = 70;
   r.y = LINE_SPACE + 2;
   BC = new Color (197, 226, 226);
   AddColButt ("Cnt", "Counts number of + signs in a trail", "@Cnt", r);
   AddColButt ("Avr", "Average (Divides calculator value by above)", "@Avr", r);
   AddColButt ("Grw", "Growth Rate", "@Grw", r);
   AddColButt ("Psv", "Present Value", "@Psv", r);
   AddColButt ("Mpy", "Mortgage Payment", "@Mpy", r);
   AddColButt ("?", "Explain above", "@?2", r);
   }

  // Output symbols: a column at 342 in the full palette; in Lite a row at y 27 from x 166, 43
  // apart.
  r.width = 50;
  if (Heavy)
   { r.x = 342; r.y = LINE_SPACE + 2; }
  else
   { r.x = 80;  r.y = 6 + LINE_SPACE + 2; r.width = 35;}
  BC = new Color (255, 251, 176);
  if (!Heavy) r.x += 86;
  AddColButt (";", "Append following string of character to cell value", "@;", r);
  AddColButt (":", "Put following string of characters into cell", "@:", r);
  AddColButt ("#", "Put calculator value to cell or memory (not cleared)", "@#", r);
  AddColButt ("=", "Put calculator value to cell or memory and clear", "@=", r);

  // Lite puts the first four operators in one row at y 6 from x 251, leaving r.x at 423.
  if (Heavy)
   { r.x = 406; r.width = 63; r.y = LINE_SPACE + 2; }
  else
   { r.x = LEFT_SPACE + 245; r.y = 6; r.width = 35; }
   BC = new Color (234, 235, 184);
  AddColButt ("!", "Enter into calculator", "@!", r);
  AddColButt ("+", "Add to calculator", "@+", r);
  AddColButt ("-", "Subtract from calculator", "@-", r);
  AddColButt ("*", "Multiply calculator by", "@*", r);

  // In Lite the Auto checkbox goes right of that row at x 471; "/" then sits at 425 on the top row
  // and "&" below it at y 27.
  if (!Heavy)
   {
   BC = BCAuto;
   r.width = 106;
   r.x += 3;
   r.x += 45;
   MakeAutoCursor (r);
   BC = new Color (234, 235, 184);
   r.x = 423;
   r.width = 35;
   }

  if (Heavy)
   AddColButt ("/", "Divide calculator by", "@/", r);
  else
   {
   r.x -= 43;
   r.x += 45;
   int hold = r.x;
   AddColButt ("/", "Divide calculator by", "@/", r);
   r.y += LINE_SPACE + 2;
   r.x = hold;
   AddColButt ("&", "Combo Calculations", "@&", r);
   }

  // The second operator group: a column at 479 in the full palette, a Lite row at y 6 from x 80.
  BC = new Color (234, 235, 184);
  if (Heavy)
   { r.x = 479; r.width = 63; r.y = LINE_SPACE + 2; }
  else
   { r.y = 6; r.x = 80; r.width = 35; }

  AddColButt ("^", "Raise calculator to power", "@^", r);
  AddColButt ("<", "Take minimum with calculator", "@<", r);
  AddColButt (">", "Take Maximum with calculator", "@>", r);
  AddColButt ("%", "Modulus operator: 13 % 5 is 3", "@%", r);

  if (Heavy)
   AddColButt ("&", "Combo Calculations", "@&", r);

  // In the full palette the Auto checkbox takes the slot below "&", since MakeAutoCursor does not
  // advance r.
  if (Heavy)
   {
   BC = BCAuto;
   MakeAutoCursor (r);
   }

  // Flow-control commands start with "Re" or "Ex", so in Auto mode FunctionButton turns them into
  // cursors.
  if (Heavy)
   {
   r.x = 556;
   r.y = LINE_SPACE + 2;
   r.width = 80;
   BC = new Color (182, 215, 179);
   AddColButt ("Restart", "Restart all calculations", "@Restart", r);
   AddColButt ("ReTrail", "Restart this trail", "@ReTrail", r);
   AddColButt ("ReStep", "Restart this step", "@ReStep", r);
   AddColButt ("Exit", "Stop calculating", "@Exit", r);
   AddColButt ("ExTrail", "Exit this trail", "@ExTrail", r);
   AddColButt ("ExCell", "Skip to next step for another cell", "@ExCell", r);
   }

  r.x = 649;
  r.y = LINE_SPACE + 2;
  r.width = 106;

  BC = new Color (203, 252, 171);

  if (Heavy)
   {
   // "When" sends "@?3", so it only explains and never becomes a cursor.
   AddColButt ("When", "When Clause", "@?3", r);
   }

   if (!Heavy)
    {
    r.y = 6;
    r.x = 560 - 10;
    r.x += 40;

    r.width = 90;
   }

  // Tips lands below When in the full palette, or at x 590, y 6 in Lite.
  AddColButt ("Tips", "Important things to know", "@?4", r);

 if (Heavy)
  {
  BC = new Color (230, 238, 217);
  r.x = 768;
  r.y = LINE_SPACE + 2;
  r.width = 85;
  AddColButt ("Msg", "Show following text as message", "@Msg", r);
  AddColButt ("Row", "Load calculator with active row number", "@Row", r);
  AddColButt ("Col", "Load calculator with active col number (A = 1, etc.)", "@Col", r);
  AddColButt ("XCell", "Refers to cell at XRow, XCol (Use like a memory: ! + =, etc.)", "@XCell", r);
  AddColButt ("XCol", "Fixed memory name to hold column used by XCell (A = 1, etc.)", "@XCol", r);
  AddColButt ("XRow", "Fixed memory name to hold row used by XCell", "@XRow", r);
  }

// The bottom row is placed from MyRect.height, which SPaintInfoLine sets before calling here.
r.x = LEFT_SPACE;
r.y = MyRect.height - 23;

  r.height = 20;
  r.width = 70;

 // The palette switch is a MakeButton with a plain command, so actionPerformed handles it rather
 // than FunctionButton.
 if (Heavy)
  Butts[MaxButts++] = MakeButton ("Lite Syms", "Switch to 'Lite' symbols", "Lite S", r);
 else Butts[MaxButts++] = MakeButton ("All Syms", "Switch to 'All' symbols", "All S", r);

  r.x = 260;
  BC = BCAuto;
  JButton b = MakeTinyButton ("Clear", "@Clear", r);
  b.setToolTipText ("Clear area for building step");
  Butts[MaxButts++] = b;

  // Cursor/Fill sends "@Activate": at x 406, y 116 in the full palette, or x 472, y 27 in Lite.
  if (Heavy)
   {
   r.x = 406;
   r.width = 63;
   r.y = 6 * LINE_SPACE + 2;
   r.height = LINE_SPACE - 2;
   }
  else
   {
   r.x = 427;
   r.x += 45;
   r.width = 105;
   r.y = 6 + LINE_SPACE + 2;
   r.height = LINE_SPACE - 2;
   }

  if (Heavy)
   b = MakeButton ("Curs / Fill", "Make cursor for symbols below or fill pre-selected area", "@Activate", r);
  else b = MakeButton ("Cursor or Fill", "Make cursor for symbols below or fill pre-selected area", "@Activate", r);
  b.setMargin(new Insets(0, 0, 0, 0));
  b.setBackground(BC);
  Butts[MaxButts++] = b;

  // MakeRest runs last and creates SymbolField, which FunctionButton and SPaintInfoLine need.
  MakeAppendBox ();
  NothingNew = true;
  MakeRest ();
  }

 /**
  * True until the first palette paint creates the controls.
  */
 boolean FirstPass = true;

 /**
  * Paints the palette strip: sets MyRect to the full or Lite height, builds the controls on the
  * first pass, then draws the background, bottom band and group labels.
  */
 public void SPaintInfoLine ()
  {
  g = mmD.curG;

  if (!ShowingSymbols) return;
  MyRect.width = mmD.WindowRect.width;
  MyRect.height = SymbolPageHeight;
  MyRect.y = 0;
  if (!Heavy) MyRect.height = LiteSymbolPageHeight;

  Rectangle r = new Rectangle(MyRect);
  Ready = true;
  ShortInfoRect = new Rectangle(r);
  ShortInfoRect.height -= LINE_SPACE - 4;

  // Controls are created on the first paint only
  if (FirstPass)
   {
   // Done after MyRect.height is set, since SMakeStuff places the bottom row from it.
   SMakeStuff ();
   FirstPass = false;
   }

  r = new Rectangle(MyRect);

  g.setColor(new Color (255, 255, 255));
  g.fillRect(0, 0, r.width, r.height);

    g.setColor(mmT.strips);
  // The band starts 26 pixels above the bottom and is 35 high, so it runs 9 pixels past MyRect.
  g.fillRect(r.x, r.height - 26, r.width, 35);

  g.setFont(fBold);
  g.setColor(Color.black);

  if (Heavy)
   {
   g.drawString ("Calculator Functions:", LEFT_SPACE, r.y + 15);
   g.drawString ("Special:", 260, r.y + 15);
   g.drawString ("   Output", 338, r.y + 15);
   g.drawString ("Basic Operators:", 426, r.y + 15);
   }
  else
   {
   g.drawString ("Basic Ops:", LEFT_SPACE, 18);
   g.drawString ("Output:", 117, 16 + LINE_SPACE + 5);
   }

  if (Heavy)
   {
   g.drawString ("Flow Control:", 558, r.y + 15);
   g.drawString ("Other:", 651, r.y + 15);
   g.drawString ("Newcomers:", 768, r.y + 15);
   }

  // These labels sit left of the MM and B9 buttons made by MakeRest.
  g.drawString ("Mem:", 90, MyRect.height - 8);
  g.drawString ("Cell:", 175, MyRect.height - 8);

  // Safe only once SMakeStuff has run, which the FirstPass block above ensures.
  for (int i=0;i<MaxButts;i++) Butts[i].repaint();
  SymbolField.repaint ();
  AssumeEditBox.repaint ();
  AutoBox.repaint ();
  AppendBox.repaint ();
  }
}
