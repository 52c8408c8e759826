/*
 * Builds the strip at the top of the drawing window where the user puts together a "when" clause.
 * The user picks a first operand, a test and a second operand from three lists, and can tick two
 * checkboxes. The strip then copies the clause to the clipboard and cursor, or tallies the rows
 * that match it. WSetUp must run first: it takes the shared objects from the frame and reserves
 * the strip's height. WPaintInfoLine builds the widgets on its second call and paints labels on
 * every later call. Each list or checkbox change calls Changed, which rebuilds the clause, note
 * and warning from the selection fields. WShutDown removes the widgets and gives the space back.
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
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Receives the action events of the five buttons built in WMakeStuff; its key handlers do nothing.
 */
public class mmWhen implements ActionListener,KeyListener {

/**
 * Shared objects taken from the frame in WSetUp; they are null until that call.
 */
mmJFrame mmF;
PaintPanel PP;
mmCal mmC;
mmSheet mmS;
mmDraw mmD;

mmToolBars mmT;

Dimension Dim;
Font fBasic;
FontMetrics fmBasic;
Font fTiny;
FontMetrics fmTiny;
Font fBold;
Font fBold2;
Font fBasicB;

/**
 * Layout constants in pixels; MyHeight is the strip height passed to mmD.TopOn.
 */
static int LEFT_SPACE=6;
static int TOP_SPACE=60;
static int LINE_SPACE=19;
static int BOX_ADJ=14;
static int MyHeight=162;

/**
 * MyRect covers the whole strip and is what Changed repaints; WPaintInfoLine updates its width to
 * the window width on each paint.
 */
Rectangle MyRect=new Rectangle();
Rectangle ShortInfoRect=new Rectangle();
	
/**
 * Counts paint calls since WSetUp, so that the widgets are built only once, on the second call.
 */
int WReady=0;
Graphics g;

JButton BExit,BPut,BTips,BTally,BExplain;
   

/**
 * Creates a button, makes this object its listener, adds it to PP and records it in Butts so
 * WShutDown can remove it. Every button except Exit takes the toolbar strip colour, then Put and
 * Tally are set to green. Butts has MAX_BUTTONS slots, and WMakeStuff fills five.
 */
public JButton MakeButton(String title,String tip,String command,Rectangle r) {
  JButton b=new JButton(title);
  b.setToolTipText(tip);
  b.setActionCommand(command);
  b.addActionListener(this);
  if (!title.equals("Exit") )
   b.setBackground(mmT.strips);
  if (command.equals("Put")) 
    b.setBackground(new Color(164,240,197));
  if (command.equals("Tally")) 
   b.setBackground(new Color(164,240,197));
  b.setOpaque(true);
  b.setSize(r.width,r.height);
  b.setBounds(r.x,r.y,r.width,r.height);
  b.setMargin(new Insets(0,0,0,0));
  b.setVisible(true);
  PP.add(b);
  Butts[LastButton++]=b;
  return b;
}

JButton Butts[];      
int MAX_BUTTONS=15;
int LastButton=0;

/**
 * Hides the button and detaches it from the panel.
 */
void ButtonKill(JButton b) {
  b.setVisible(false);
  PP.remove(b);
  b=null;
}


/**
 * Sizes the strip to the window width by MyHeight and has mmD reserve that height at the top.
 * Resetting WReady makes the next paints rebuild the widgets.
 */
public void WSetUp(mmJFrame frame) { 
  mmF=frame;
  mmC=mmF.mmC;
  PP=mmF.PP;
  mmS=mmF.mmS;
  mmD=mmF.mmD;
  mmT=mmF.mmTools;
  MyRect.y=0;
  MyRect.x=0;
  MyRect.width=mmD.WindowRect.width;
  MyRect.height=MyHeight; 
  mmD.TopOn(MyHeight);
  WReady=0; 
}

/**
 * Takes every widget off PP. It needs WMakeStuff to have run, because it dereferences the text
 * fields and checkboxes without checks. It ends by releasing the top area through TopOff.
 */
public void WShutDown() { 

  NoteTF.setVisible(false);
  PP.remove(NoteTF); 
  NoteTF=null; 

  ClauseTF.setVisible(false);
  PP.remove(ClauseTF); 
  ClauseTF=null; 

  ReverseBox.setVisible(false);
  PP.remove(ReverseBox);
  ReverseBox=null;

  ExTrailBox.setVisible(false);
  PP.remove(ExTrailBox);
  ExTrailBox=null;

for (int i=0;i<LastButton;i++)
  ButtonKill(Butts[i]);
  
for (int i=0;i<LastBox;i++) { 
  if (SPs[i]!=null) { 
   SPs[i].setVisible(false);
   PP.remove(SPs[i]);
   SPs[i]=null;
  }
  if (LBs[i]!=null) { 
   LBs[i].setVisible(false);
   PP.remove(LBs[i]);
   LBs[i]=null;
  }
}

  mmD.TopOff();
}

/**
 * Mirrors ReverseBox; when true, Changed inserts "not " after "when ".
 */
boolean Reverse=false;
JCheckBox ReverseBox;

/**
 * Mirrors ExTrailBox; Changed appends " extrail" only once a second operand is chosen.
 */
boolean ExTrail=false;
JCheckBox ExTrailBox;

JList Op1ChoiceLB,Op2ChoiceLB,Op3ChoiceLB;

boolean Op2IsText=false; 
JTextField NoteTF;
JTextField ClauseTF;

/**
 * Selected index in each list, where -1 means none; the contents of lists 2 and 3 depend on
 * Op1Selected.
 */
int Op1Selected=-1;	
int Op2Selected=-1;
int Op3Selected=-1;

int OldOp1Selected=-1;

/**
 * Room for up to ten list boxes with their scroll panes; three are made.
 */
int MAX_BOXES=10;
JScrollPane[] SPs;
JList[] LBs;
int LastBox=0;

/**
 * Records the list and scroll pane most recently left in LB and SP by MakeListBox.
 */
void AddBox() { 
 SPs[LastBox]=SP;
 LBs[LastBox]=LB;
 LastBox++;
}

/**
 * Builds a list over the current contents of V, so the caller must fill V first. It wraps the list
 * in a scroll pane with no horizontal bar, adds the pane to PP and registers both through AddBox.
 * Row height comes from fmTiny, which WMakeStuff sets before it makes any list.
 */
JList MakeListBox(Rectangle r) {
  JList listb=null;
  JScrollPane spane=null;
  LB=null;
  SP=null;
  listb = new JList(V);
  listb.setSelectedIndex(-1);
  listb.setOpaque(true);
  listb.setFixedCellHeight(fmTiny.getHeight()+2);
  listb.setFont(fTiny); 
  listb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  listb.setLayoutOrientation(JList.VERTICAL);
  listb.setForeground(new Color(25,25,25));
  listb.setBounds(r);
  listb.setVisible(true);	  
  spane = new JScrollPane();
  spane.setViewportView(listb);
  spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  spane.setBounds(r);
  spane.setBackground(Color.white);
  spane.setForeground(new Color(25,25,25));
  listb.setVisibleRowCount(20);
  spane.setVisible(true);	  	  
  PP.add(spane);
  spane.revalidate(); 
  LB=listb;
  SP=spane;
  AddBox();
  return listb;
}  	  

 /**
  * Hand-over fields between MakeListBox and AddBox.
  */
 JList LB;  // temporary for listbox creation
 JScrollPane SP;
 Vector V; // also temporary 
 
 /**
  * The first y is overwritten; the final y is 19+5*19-6 = 108. It is stored in CheckBoxY, which
  * MakeCheckbox2 reads, so this method must run first.
  */
 void MakeCheckbox() {
  Rectangle r=new Rectangle();
  r.x=95;
  r.y=MyRect.height-23;
  r.height=LINE_SPACE-3;
  r.width=120;
  r.y=LINE_SPACE+5*LINE_SPACE-6;
  CheckBoxY=r.y;
  ReverseBox=new JCheckBox("False to proceed");
  ReverseBox.setMargin(new Insets(0, 0, 0, 0));
  ReverseBox.setFont(fBold);
  ReverseBox.setBackground(Color.white);
  ReverseBox.setBounds(r);
  ReverseBox.setSelected(false);
  ReverseBox.addItemListener(new ItemListener() {
   public void itemStateChanged(ItemEvent e) {
    int i=e.getStateChange();
    if (i==ItemEvent.SELECTED)
     Reverse=true;
    else Reverse=false;   
    Changed();
   }
  }	);
  ReverseBox.setVisible(true);	  
  PP.add(ReverseBox);
}
   
 int CheckBoxY;
 
 /**
  * Places the exit-trail box one line above the reverse box: 108-19 = 89. It overwrites CheckBoxY
  * with 89, which the note field and the "Note:" label then use.
  */
 public void MakeCheckbox2() {
  Rectangle r=new Rectangle();
  r.x=455;
  r.y=CheckBoxY-LINE_SPACE;
  r.height=LINE_SPACE-3;
  r.width=200;
  CheckBoxY=r.y;
  ExTrailBox=new JCheckBox("When proceeding: Exit Trail");
  ExTrailBox.setMargin(new Insets(0, 0, 0, 0));
  ExTrailBox.setFont(fBold);
  ExTrailBox.setBackground(Color.white);
  ExTrailBox.setBounds(r);
  ExTrailBox.setSelected(false);
  ExTrailBox.addItemListener(new ItemListener() {
   public void itemStateChanged(ItemEvent e) {
    int i=e.getStateChange();
    if (i==ItemEvent.SELECTED)
     ExTrail=true;
    else ExTrail=false;   
    Changed();
   }
  }	);
  ExTrailBox.setVisible(true);	  
  PP.add(ExTrailBox);
}

 /**
  * Entries 0-3 are text sources and 4-7 are numeric sources; Changed and the other two lists
  * depend on that split. The listener sets BoxChanged to 1 so that Changed reloads lists 2 and 3.
  */
 void MakeOp1List(boolean reload_only) {
	Rectangle r=new Rectangle();     
  V=new Vector(20);
  r.y=24;
  r.x=LEFT_SPACE;
  r.height=80;
  r.width=275; 
  V.add(" TEXT    adjacent cell as text");
  V.add(" TEXTCS  above and case sensitive");
  V.add(" TEXT... other cell, e.g. B, B9");
  V.add(" TEXTCS. above and case sensitive");  
  V.add(" CELL    number in adjacent cell");
  V.add(" CALC    number in calculator");
  V.add(" a memory value, (e.g. XX, XX?)");
  V.add(" a number in another cell");       
  Op1ChoiceLB=MakeListBox(r);
  Op1ChoiceLB.addListSelectionListener(new ListSelectionListener() {
  public void valueChanged(ListSelectionEvent evt) { 
   if (Op1ChoiceLB==null)
    return;	
   Op1Selected=Op1ChoiceLB.getSelectedIndex();
   BoxChanged=1;
   Changed();
  }
 }
 );
 Op1ChoiceLB.setSelectedIndex(-1);
 Op1Selected=-1;
 Op2Selected=-1;
 Op3Selected=-1;
}
 
 /**
  * For text sources, three word tests come before the six comparisons, so "=" is index 3 there but
  * index 0 for numeric sources. With no first operand the list is empty. A reload swaps the data
  * in the existing list and clears its selection.
  */
 void MakeOp2List(boolean reload_only) {
 Rectangle r=new Rectangle();     
 V=new Vector(20); 
 r.y=24;
 r.x=290;
 r.height=80;
 r.width=150; 
 if (Op1Selected>=0 && Op1Selected<=3) {
  V.add(" AMONG");
  V.add(" WITHIN");
  V.add(" CONTAINS");
 }
 if (Op1Selected>=0) {
  V.add(" =");
  V.add(" <>  not equal");
  V.add(" >   greater than");
  V.add(" >=  or equal");
  V.add(" <   less than");
  V.add(" <=  or equal");
 }
 if (reload_only) {
  Op2ChoiceLB.setListData(V);
  Op2ChoiceLB.setSelectedIndex(-1);
  Op2ChoiceLB.ensureIndexIsVisible(0);
  Op2Selected=-1;
	  return;
  } 
 Op2ChoiceLB=MakeListBox(r);
 Op2ChoiceLB.addListSelectionListener(new ListSelectionListener() {
  // Clearing the selection during a reload fires this with -1; MathOp and the clause are then left
  // alone.
  public void valueChanged(ListSelectionEvent evt) { 
    if (Op2ChoiceLB==null)
	 return;	 
	Op2Selected=Op2ChoiceLB.getSelectedIndex();
	BoxChanged=2;
	if (Op2Selected>=0) {
 	 MathOp=Op2ChoiceLB.getSelectedValue().toString();
	 Changed();
    }
   }
  }
 );
}

 /**
  * Two choices for text sources, four for numeric ones. The height is one line short: it ends at
  * 24+61 = 85, above the exit-trail checkbox at y 89.
  */
 void MakeOp3List(boolean reload_only) {
  Rectangle r=new Rectangle();     
  V=new Vector(20);  
  r.y=24;
  r.x=455;
  r.height=80-LINE_SPACE;
  r.width=270; 
  if (Op1Selected>=0 && Op1Selected<=3) { 
   V.add(" Text (to enter below)");
   V.add(" Text in another cell. e.g. B, B9");
  }
  if (Op1Selected>=4) {
    V.add(" Number (to enter below)");
   V.add(" CALC number in caculator");
   V.add(" a memory value, e.g. XX");
   V.add(" a number in another cell, e.g. B");
  }
  if (reload_only) {
   Op3ChoiceLB.setListData(V);
   Op3ChoiceLB.setSelectedIndex(-1);
   Op3ChoiceLB.ensureIndexIsVisible(0);
   Op3Selected=-1;
   return;
  } 
  Op3ChoiceLB=MakeListBox(r);
  Op3ChoiceLB.addListSelectionListener(new ListSelectionListener() {
  public void valueChanged(ListSelectionEvent evt) { 
   if (Op3ChoiceLB==null)
    return;	 
   Op3Selected=Op3ChoiceLB.getSelectedIndex();
   BoxChanged=3;
   Changed();
    }
  }
 );
}
         	  
 /**
  * Pins every size hint to the rectangle so the panel keeps the given bounds. Turning off focus
  * traversal keys lets Tab reach the field as a key event.
  */
 JTextField MakeTextField(String s,Rectangle rt) {
  JTextField tf=new JTextField("",30);
  tf.setBounds(rt.x,rt.y,rt.width,rt.height);
  tf.setSize(rt.width,rt.height);
  tf.setPreferredSize(new Dimension(rt.width,rt.height));
  tf.setMinimumSize(new Dimension(rt.width,rt.height));
  tf.setMaximumSize(new Dimension(rt.width,rt.height));
  tf.setFont(fBold2);
  tf.setBackground(Color.white);
  tf.setFocusTraversalKeysEnabled(false);
  tf.setVisible(true);
  PP.add(tf);
  return tf;
}

/**
 * Takes the operator from the chosen list text. For example, " <>  not equal" gives " <>" from the
 * first three characters, then "<>" after trimming; " =" has length 2 and gives "=". It returns "
 * " when nothing usable is chosen.
 */
public String GetMathComparison() {
 String s=MathOp; 
 if (s==null)
  return " ";
 if (s.length()<2)
  return " ";
 if (s.length()==2) 
  s=s.substring(0,2);
 else s=s.substring(0,3);
 s=s.trim();
 return s; 
}

/**
 * Which list changed last; the value 1 makes Changed reset the later lists.
 */
int BoxChanged=0; 
String MathOp;
 
 void Changed() {
 PP.repaint(MyRect);
 // Clears the warning on each change, and stops while the widgets are still being built, since the
 // list listeners can fire before ClauseTF exists.
 Warning=null;
 if (ClauseTF==null)
	 return;
 HasRef=false;
 HasConstant=false;
 HasMemory=false;
 String s="";
 if (Op1Selected<0)
	 return;
 // A new first operand empties the note and reloads both later lists. The reloads set Op2Selected
 // and Op3Selected to -1, so the clause stops after the first operand.
 if (BoxChanged==1) {
  NoteTF.setText("");
  MakeOp2List(true);
  MakeOp3List(true);
  ClauseTF.setText(s);  
 }	  
 // The clause takes the form "when [not] first test second [extrail]", with B standing for a
 // column reference and XX for a memory.
 String clause="when ";
 if (Reverse)
  clause+="not ";
 if (Op1Selected==0) 
   s="text ";
 else if (Op1Selected==1) 
   s="textcs ";
 else if (Op1Selected==2) { 
  s="text B ";
   HasRef=true;
  }
 else if (Op1Selected==3) { 
  s="textcs B ";
  HasRef=true;
 }
 else if (Op1Selected==4) { 
  s="cell ";
  HasRef=true;
 }	 
 else if (Op1Selected==5) 
   s="calc ";
 else if (Op1Selected==6) { 
   s="XX ";
   HasMemory=true;
 }	 	
 else if (Op1Selected==7) { 
   s="B ";
   HasRef=true; //B
 }	 	
 clause+=s;
 if (Op2Selected<0) { 
  ClauseTF.setText(clause);
  return;	 
 }	  
 Note="";
 // For text sources, indices 0-2 are word tests and the rest are comparisons. For example, TEXT
 // with " <>  not equal" gives "when text <> ".
 if (Op1Selected==0 || Op1Selected==2) { 
  if (Op2Selected==0) { 
   Note="Car among \"truck car\"";
   s="among ";
   }
  else if (Op2Selected==1) { 
   Note="olive within 'Olive Oil'";
   s="within ";
  }
  else if (Op2Selected==2) { 
   Note="abcd contains D";
   s="contains ";
  }
  else {
   Note="a = A   B > a   9 < A";
   s=GetMathComparison()+" ";
  } 
 }
 else if (Op1Selected==1 || Op1Selected==3) { 
  if (Op2Selected==0) { 
   Note="LA not among \"la LA lA\"";
   s="among ";
  }
  else if (Op2Selected==1) { 
   Note="AB not within \"AbC\""; 
   s="within ";
   } 
  else if (Op2Selected==2) { 
   Note="abc does not contain B";
   s="contains ";
  }
  else {
   Note="a <> A   Z < a   9 < A";
   s=GetMathComparison()+" "; 
  }
 } 
 // Numeric sources have only comparisons; the leading space gives, for example, "when cell  > ".
 if (Op1Selected>=4)
  s=" "+GetMathComparison()+" "; 
 clause+=s;
 NoteTF.setText(Note); 
 // With no second operand the partial clause is shown, and the rest adds nothing, because s stays
 // empty and extrail needs a second operand.
 if (Op3Selected<0) {
  Clause=clause;
  ClauseTF.setText(clause);
 }   

 s="";
 if (Op1Selected>=0 && Op1Selected<=3) {
  if (Op3Selected==0) { 
   s="\"Your text\"";
   HasConstant=true;
  }
  if (Op3Selected==1){ 
   s="B";
   HasRef=true;
   }
  }
 if (Op1Selected>=4) { 
  if (Op3Selected==0) { 
   s="Your_Number";
   HasConstant=true;
  }
  else if (Op3Selected==1)
   s="calc";
  else if (Op3Selected==2) { 
   s="XX";
   HasMemory=true;
  }
  if (Op3Selected==3){ 
   s="B";
   HasRef=true;
  }
 } 
if (s!=null)
 clause+=s;
if (ExTrail && Op3Selected>=0)
 clause+=" extrail";
 Clause=clause;
 ClauseTF.setText(clause);
 
 s=null;
 // Picks an edit prompt from the placeholders used. For example, CELL (a reference) with Number (a
 // constant) gives "Edit examples and constant". WPaintInfoLine draws it in dark red.
 if (Op3Selected>=0) {
  if ((HasMemory || HasRef) && !HasConstant)
   s="Edit examples used";
  if (HasConstant && !HasMemory && !HasRef)
   s="Edit constant";
  if (HasConstant && (HasMemory || HasRef))
   s="Edit examples and constant";
  Warning=s;
 }
 if (s!=null)
  PP.repaint(MyRect);
}

 String Note;
 String Clause;
 boolean HasMemory;
 boolean HasConstant;
 boolean HasRef;
 
 public void gds(int x,int y,String s) { // draws a bold black label
  g.setColor(Color.black);
  g.setFont(fBold);
  g.drawString(s,x,y);
 }
    
 void ClearLists() {
 }
 
 /**
  * Needs g to be set, because fmTiny is read from it before any list is made. The bottom row sits
  * at 162-19-8 = 135, and Tips and Explain sit at 162-38-15 = 109. Lists 2 and 3 start empty
  * because Op1Selected is -1.
  */
 void WMakeStuff() {
  Butts=new JButton[MAX_BUTTONS];
  LBs=new JList[MAX_BOXES];
  SPs=new JScrollPane[MAX_BOXES];
  fBold=new Font("Dialog",Font.BOLD,12);
  fBold2=new Font("Dialog",Font.BOLD,14);
  fBasic=new Font("Dialog",Font.PLAIN,14);
  fBasicB=new Font("Dialog",Font.BOLD,14);
  fTiny=new Font("Monospaced",Font.BOLD,12);
  Op1Selected=-1;   
  g.setFont(fTiny); 
  fmTiny=g.getFontMetrics();
  Rectangle r=new Rectangle();
  r.y=MyRect.y+MyRect.height-LINE_SPACE-8;
  r.x=LEFT_SPACE;
  r.height=LINE_SPACE;
  r.width=80;
  BExit=MakeButton("Exit","Exit","Exit",r);            
  r.x=95;
  r.width=184;
  r.height=LINE_SPACE-1;
  BPut=MakeButton("Load Clipboard and Cursor","Load the When clause shown","Put",r);  	  
  r.x=740;
  r.width=100;
  BTally=MakeButton("Tally Table","Apply When clause to all rows","Tally",r);
  r.height=LINE_SPACE-3;
  r.width=80;
  r.x=LEFT_SPACE;
  r.y=MyRect.y+MyRect.height-2*LINE_SPACE-15; 
  BTips=MakeButton("Tips","Tips","Tips",r);    
  r.x=740;
  r.width=100;
  BExplain=MakeButton("Explain","Explain Tally Function","Explain",r);    
  MakeOp1List(false);
  MakeOp2List(false);
  MakeOp3List(false);	
  MakeCheckbox(); 
  MakeCheckbox2();
    
  r.y=CheckBoxY+19;
  r.width=150;
  r.height=LINE_SPACE-2;
  r.x=290;
  NoteTF=MakeTextField("",r);
  NoteTF.setFont(fBold);
  NoteTF.setEditable(false);
  
  // Only the final values count: the clause field is at x 290, width 435, y 162-19-7-2 = 134,
  // height 23.
  r.width=200;
  r.x=455; 
  r.height=LINE_SPACE;
  r.y=MyRect.y+MyRect.height-LINE_SPACE-7;
  r.width=435;
  r.x=290;
  r.y-=2;
  r.height+=4;
  ClauseTF=MakeTextField("",r);
  ClauseTF.setFont(fBold2);
  ClauseTF.setMargin(new Insets(0,0,0,0));
  PP.repaint();
}
 
String Warning;

/**
 * The first call after WSetUp only requests a repaint, the second builds the widgets, and later
 * calls only paint. It fills the strip white, draws a toolbar-coloured band 33 pixels above the
 * bottom, then draws the labels and any warning.
 */
public void WPaintInfoLine() {
 g=mmD.curG;
 MyRect.width=mmD.WindowRect.width;
 if (++WReady<2) { 
  PP.repaint();
  return;
 }  
 if (WReady==2)
  WMakeStuff();
 Rectangle r=new Rectangle(MyRect); 
 ShortInfoRect=new Rectangle(r);
 ShortInfoRect.height-=LINE_SPACE;
 g.setColor(new Color(255,255,255)); 
 g.fillRect(0,0,r.width,r.height);
 g.setColor(mmT.strips); 
 g.fillRect(r.x,r.height-33,r.width,30);
 BExit.repaint();
 gds(LEFT_SPACE,16,"First Operand:");
 gds(290,16,"The Test:");
 gds(455,16,"Second Operand:");
 gds(250,CheckBoxY+32,"Note:");
 if (Warning!=null) { 
  g.setColor(new Color(147,0,0));
  g.drawString(Warning,455,CheckBoxY+32);
 }
 BExit.repaint();
 BPut.repaint();
 BTips.repaint();
 BTally.repaint();
 BExplain.repaint();
 ReverseBox.repaint();
 ExTrailBox.repaint(); 
 Op1ChoiceLB.repaint();
 Op2ChoiceLB.repaint();
 Op3ChoiceLB.repaint();
 NoteTF.repaint();
 ClauseTF.repaint();
 for (int i=0;i<LastBox;i++)
   SPs[i].repaint();   
} 

/**
 * Sends each button command to its handler; Exit hands control back through mmF.ShowWhen.
 */
public void actionPerformed(ActionEvent ae) {
 String ac=ae.getActionCommand();
 if (ac==null)
  return;
 if (ac.length()==0)
  return;
 if (ac.equals("Exit")) {
   mmF.ShowWhen();
  return;
 }
 if (ac.equals("Tips")) { 
  Tips();
  return;
 } 
 if (ac.equals("Put")) { 
  Put();
  return;
 } 
 if (ac.equals("Tally")) { 
  Tally();
  return;
 } 
 if (ac.equals("Explain")) { 
  Explain();
  return;
 }
}

/**
 * Uses the clause text as it stands, user edits included, and puts it on the system clipboard and
 * the cursor. When an area is selected, it fills that area and skips the info-line repaint.
 */
public void Put() {
boolean bad=false;
String s=ClauseTF.getText();
if (s==null) 
 bad=true;
else if (s.length()==0) 
  bad=true;
if (bad) {
 mmF.ShowMessageBox("No comparison specified.");
 return;
}
StringSelection ss=new StringSelection(s);
Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
clipboard.setContents(ss,null);
mmF.SetHotCursorS(s);
if (mmD.SelectArea) { // force fill
 mmF.FillArea(false,false);
 return;
}
mmD.RepaintInfoLine();
}

public void Explain() {
mmF.ShowMessageBox(
"The Tally function counts and highlights rows that meet a condition.\n\n" + 
"The condition is specified as a WHEN clause. Because the clause is\n" + 
"not associated with a step and applied successively to all rows, you\n" +
"must specify columns using row relative conventions where the column\n" +  
"name is given. Examples:\n\n" +

"when text B contains \"adult\"\n" +
"when C > 25\n" +
"when D <= F\n\n" +

"Also, since no calculation of the table is being done, the value in\n" +
"calculator and all memories will be zero.\n\n" +

"If a row has no relevant entry for a column used in a comparison, it\n" +
"is skipped over.\n\n" +

"The Misc. menu contains an item to clear all hightlighted rows.\n" +
"A fresh use of the Tally function will reset them.\n" +
"Highlight information is not saved with the file.\n\n" );
} 

/**
 * Passes the clause to mmC.TallyWhen; a negative result shows no count.
 */
public void Tally() {
boolean bad=false;
int result=0;
String s=ClauseTF.getText();
if (s==null) 
 bad=true;
else if (s.length()==0) 
  bad=true;
if (bad) {
 mmF.ShowMessageBox("No comparison specified.");
 return;
}
 result=mmC.TallyWhen(s);
 if (result>=0) { 
  s="True for "+Integer.toString(result)+" row (s)";
  mmF.ShowMessageBox(s);
 }
PP.repaint();
}

/**
 * Shows fixed help text about when clauses and extrail.
 */
public void Tips() {
 mmF.ShowMessageBox(
"A When clause allows you to change the course of a calculation\n" +
"trail based on the result of a logical test.\n\n" +
"You can specify the test proceeding from left to right with the\n" +
"options shown and then editing the clause for particulars if needbe.\n\n" +
"Normally the step holding the when clause proceeds if the logical\n" +
"test is true and is abandoned if the logical test is false. You can\n" +
"reverse that with the checkbox on the left.\n\n" +
"In most cases, having just the remaining operators in a single step\n" +
"to accomplish some task is insufficient. In those situations, a when\n" + 
"clause can be used to exclude cases from all steps in the rest of a\n" +
"trail. This can be accomplished by following the clause with the\n" +
"extrail (for 'exit trail') operator.\n" +
"\nSuppose one column in a table holds the designation 'Child' or 'Adult'\n" +
"and the calculations for them are different. You might use two trails\n" +
"that start off like this:\n\n" +
"Trail 1 Step 1: when text <> \"child\" extrail \n" + 
"Trail 2 Step 1: when text <> \"adult\" extrail\n\n" +
"The other steps in the trail starting with Step 2 can be used for the\n" +
"necessary calculations. Trail 1 for children. Trail 2 for adults.\n\n");
}

   /**
    * Empty handlers; focus and key events trigger nothing.
    */
   public void focusGained(FocusEvent e) { }
   public void focusLost(FocusEvent e) {}
   public void keyTyped(KeyEvent e) {}
   public void keyPressed(KeyEvent e) {}	
   public void keyReleased(KeyEvent e) {} 

  
} // end of class
