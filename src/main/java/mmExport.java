/*
 * Builds a control strip at the top of the paint panel that moves table cells to and from the
 * system clipboard. ExSetUp takes the frame's collaborators and reserves MyHeight pixels through
 * mmD.TopOn. ExPaintInfoLine then only requests a repaint on its first call, creates every Swing
 * control through ExMakeStuff on its second call, and from then on redraws the labels. Button
 * clicks reach actionPerformed, which dispatches by action command to export, import, clipboard
 * display or update, or file load and save on the frame. The CSV character and raw setting go back
 * into the frame before each transfer and in ExShutDown, which removes the controls and releases
 * the strip.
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
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class mmExport implements ActionListener, KeyListener
{
mmJFrame mmF;
PaintPanel PP;
mmCal mmC;
mmSheet mmS;
mmDraw mmD;
mmToolBars mmT;
Dimension Dim;
Font fBasic, fTiny, fBold, fBold2, fBold3,fBasicB;
FontMetrics fmBasic;
FontMetrics fmTiny;
static int LEFT_SPACE=6;
static int TOP_SPACE=60;
/**
 * LINE_SPACE is the vertical step between control rows; row1 to row5 and most control heights are
 * derived from it.
 */
static int LINE_SPACE=19;
static int BOX_ADJ=14;
/**
 * Used both as MyRect.height and as the amount reserved by mmD.TopOn, so the drawn strip and the
 * reserved space match.
 */
static int MyHeight=192;
Rectangle MyRect=new Rectangle();
Rectangle ShortInfoRect=new Rectangle();
/**
 * Counts ExPaintInfoLine calls since ExSetUp; controls are built only when it reaches exactly 2,
 * so a reset to 0 causes a rebuild.
 */
int WReady=0;
/**
 * Reassigned from mmD.curG at each ExPaintInfoLine call; ExMakeStuff and gds draw and measure with
 * it, so it must be set first.
 */
Graphics g;
/////////////////////////////////////////////////////////
JButton [] Butts; int MAX_BUTTONS=20; int LastButton=0;
/////////////////////////////////////////////////////////
Color BC=new Color(236,234,219);
/**
 * BC2 tints the import and load buttons (color 2), and BC1 tints the export and save buttons
 * (color 1).
 */
Color BC2=new Color(230,238,217);
Color BC1=new Color(217,230,238);
/////////////////////////////////////////////////////////

public JButton MakeButton(int color, String title, String tip, String command, Rectangle r)
{
// The color index picks BC, BC1 or BC2 for 0, 1 or 2; any other index, and the Exit button, keeps
// the default background.
JButton b=new JButton(title);
b.setToolTipText(tip);
b.setActionCommand(command);
b.addActionListener(this);
if(title.equals("Exit")==false)
	{
	if(color==0) b.setBackground(BC);
	else if(color==1) b.setBackground(BC1);
	else if(color==2) b.setBackground(BC2);
	}
b.setOpaque(true);
b.setSize(r.width,r.height);
b.setBounds(r.x,r.y,r.width,r.height);
b.setMargin(new Insets(0,0,0,0));
b.setVisible(true);
// Recording each button in Butts lets ExShutDown find and remove them later.
PP.add(b); Butts[LastButton++]=b;
return(b);
}

void ButtonKill(JButton b)
{
b.setVisible(false);
PP.remove(b);
b=null;
}

public void ExSetUp(mmJFrame frame)
{
// Every collaborator comes from the frame, so this must run before ExPaintInfoLine, which reads
// mmD.curG and mmD.WindowRect.
mmF=frame; mmC=mmF.mmC; PP=mmF.PP; mmS=mmF.mmS; mmD=mmF.mmD; mmT=mmF.mmTools;
MyRect.y=0; MyRect.x=0; MyRect.width=mmD.WindowRect.width; MyRect.height=MyHeight;
// Resetting WReady makes the next paint sequence create fresh controls.
mmD.TopOn(MyHeight); WReady=0;
}

public void ExShutDown()
{
// Saves the settings into the frame before the controls are destroyed. Only the first character
// counts, so ";x" stores ';', and an empty field leaves CsvChar unchanged.
if(CsvTF!=null)
	{
	String s=CsvTF.getText();
	if(s!=null && s.length()>0) mmF.CsvChar=s.charAt(0);
	}
if(RawBox!=null) mmF.ExportRaw=RawBox.isSelected();
for(int i=0; i<LastButton; i++)
	{if(Butts[i]!=null) ButtonKill(Butts[i]);	}

// Each control is nulled after removal, so the null checks here and in GetStuff skip it on a
// repeated shutdown.
if(CsvTF!=null) {CsvTF.setVisible(false); PP.remove(CsvTF); CsvTF=null; }
if(RawBox!=null) {RawBox.setVisible(false); PP.remove(RawBox); RawBox=null; }
if(area!=null) {area.setVisible(false); PP.remove(area); area=null; }
if(spane!=null) {spane.setVisible(false); PP.remove(spane); spane=null; }
// Gives the reserved top strip back to mmD.
mmD.TopOff();
}

boolean Raw=true;
JTextField CsvTF;
JCheckBox RawBox;
JTextArea area;
JScrollPane spane;

/**
 * The box starts unselected; ExMakeStuff sets it from mmF.ExportRaw afterwards.
 */
JCheckBox MakeCheckBox(String text, Rectangle r)
{
JCheckBox cbx=new JCheckBox(text);
cbx.setMargin(new Insets(0,0,0,0)); cbx.setFont(fBold); cbx.setBackground(Color.white);
cbx.setBounds(r); cbx.setSelected(false);
cbx.setVisible(true);
PP.add(cbx);
return(cbx);
}

JTextField MakeTextField(String s, Rectangle rt)
{
JTextField tf=new JTextField("",30);
tf.setBounds(rt.x,rt.y,rt.width,rt.height); tf.setSize(rt.width,rt.height);
tf.setPreferredSize(new Dimension(rt.width,rt.height));
tf.setMinimumSize(new Dimension(rt.width,rt.height));
tf.setMaximumSize(new Dimension(rt.width,rt.height));
tf.setFont(fBold3); tf.setBackground(Color.white);
tf.setFocusTraversalKeysEnabled(false); // focus traversal keys stay in the field
tf.setVisible(true);
PP.add(tf);
return(tf);
}
void Changed()
{
}

public void gds(int x, int y, String s) // for drawing textline for info
{
g.setColor(Color.black);
g.setFont(fBold);
g.drawString(s,x,y);
}

void ClearLists()
{
}

/**
 * The area sits inside a scroll pane with both bars always shown, and line wrap is off, so long
 * clipboard lines scroll sideways instead of wrapping.
 */
public void MakeTextArea(Rectangle r)
{
area=new JTextArea();
area.setBackground(Color.white);
area.setEnabled(true); area.setEditable(true);
area.setLineWrap(false); area.setWrapStyleWord(false);
area.setBounds(r); area.setFont(fTiny);
area.setVisible(true);
spane=new JScrollPane(); spane.setViewportView(area); spane.setBounds(r);
spane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
spane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
spane.setBackground(Color.white); spane.setForeground(new Color(25,25,25));
spane.setEnabled(true); spane.setVisible(true);
PP.add(spane); spane.revalidate();
PP.add(spane);
// Starts with five blank lines; caret position 0 keeps the view at the top.
area.setText("\n\n\n\n\n");
area.setCaretPosition(0);
}
int MAX_WORDS=200;
String [] words;
boolean [] could_be;
/**
 * Column x positions and row y positions are set in ExMakeStuff and reused by ExPaintInfoLine to
 * place the labels beside the controls.
 */
int col1, col2,col3,col4,col5,col6;
int row1, row2,row3,row4,row5;
/**
 * Selected table bounds, normalized by ExportImportSelected so that tr1<=tr2 and tc1<=tc2.
 */
int tr1,tr2,tc1,tc2;

/**
 * Lays the controls out left to right in column groups. With the constants, row1=0+19+4=23,
 * row2=42, row3=61, row4=80 and row5=99. The columns are col2=6+125+22=153, col3=303,
 * col4=303+120+18=441, col5=612 and col6=777.
 */
void ExMakeStuff()
{
words=new String[MAX_WORDS]; could_be=new boolean[MAX_WORDS];
Butts=new JButton[MAX_BUTTONS];
fBold=new Font("Dialog",Font.BOLD,12);
fBold2=new Font("Dialog",Font.BOLD,14);
fBold3=new Font("SansSerif",Font.BOLD,14);
fBasic=new Font("Dialog",Font.PLAIN,14);
fBasicB=new Font("Dialog",Font.BOLD,14);
fTiny=new Font("Monospaced",Font.BOLD,12);
BC=new Color(224,219,199);
// fmTiny is measured from g, so g must already hold mmD.curG.
g.setFont(fTiny);
fmTiny=g.getFontMetrics();
col1=LEFT_SPACE; //     Area
Rectangle r=new Rectangle();
// Puts Exit near the bottom of the strip, at y=0+192-19-8=165.
r.y=MyRect.y+MyRect.height-LINE_SPACE-8; r.x=LEFT_SPACE; r.height=LINE_SPACE; r.width=80;
MakeButton(0,"Exit","Exit","Exit",r);
r.x=col1; row1=MyRect.y+LINE_SPACE+4; r.y=row1; r.width=125; r.height=LINE_SPACE-2;
MakeButton(0,"Select All","Select All Rows and Columns","Select All",r);
col2=col1+r.width+22; // settings
row2=row1+LINE_SPACE;
row3=row2+LINE_SPACE;
row4=row3+LINE_SPACE;
row5=row4+LINE_SPACE;
// Show Clipboard sits at y=61+8=69. Set Clipboard sits two steps lower, at 107, and Explain sits
// at 128, all in the left column.
r.y=row3+8; MakeButton(0,"Show Clipboard","Reload Box with current Clipboard","Show Clip",r);
r.y+=LINE_SPACE;
r.y+=LINE_SPACE; MakeButton(0,"Set Clipboard To :","Set Clipboard to Box Contents","Set Clip",r);
r.y+=LINE_SPACE+2; MakeButton(0,"Explain","","Explain",r);
// The 20-pixel field holds one character and shows the frame's current CsvChar.
r.x=col2; r.y=row1; r.width=20; r.height=LINE_SPACE-2; CsvTF=MakeTextField("",r);
CsvTF.setText(Character.toString(mmF.CsvChar));
r.width=150; r.y=row2; RawBox=MakeCheckBox("Export Raw Values",r); RawBox.setSelected(mmF.ExportRaw);
col3=col2+150; //                Place on Clipboard
r.y=row1; r.x=col3; r.width=120; MakeButton(1,"CSV Format","Export CSV Format","Ex CSV",r);
r.y=row2+2; MakeButton(1,"Vertical Columns","Export Vertical Columns","Ex Cols",r);
col4=col3+r.width+18; //        Clipboard to Table
r.y=row1; r.x=col4; r.width=165; MakeButton(2,"CSV Format","Import CSV Format","Im CSV",r);
r.y=row2+2; MakeButton(2,"White Space Delimited","Import White Space Separators","Im White",r);
col5=col4+165+6; r.y=row1; r.x=col5; r.width=150; MakeButton(2,"Vertical Columns","Import Vertical Aligned Columns","Im Cols",r);
r.y=row2+2; MakeButton(2,"First Line Template","Import First Line is a Template","Im Temp",r);
col6=col5+15+150; r.x=col6; r.y=row1; r.width=140; MakeButton(1,"Save Clipboard","Save Clipboard to File","Save",r);
r.y=row2+2; MakeButton(2,"Load Clipboard","Load Clipboard from File","Load",r);
// The box spans from col2 to the right edge of the file buttons: x=153, width 777-153+140=764,
// y=67, height 5*19-8=87.
r.y=row3+6; r.height=5*LINE_SPACE-8; r.x=col2; r.width=col6-col2+140; MakeTextArea(r);
}

public void ExPaintInfoLine()
{
g=mmD.curG;
MyRect.width=mmD.WindowRect.width;
// The first call after setup only schedules another repaint and draws nothing; the controls are
// created on the second call.
if(++WReady<2) {PP.repaint(); return; }
if(WReady==2) ExMakeStuff();
Rectangle r=new Rectangle(MyRect); // top part
// ShortInfoRect is the strip minus its last line.
ShortInfoRect=new Rectangle(r); ShortInfoRect.height-=LINE_SPACE;
g.setColor(new Color(255,255,255));
g.fillRect(0,0,r.width,r.height);
// With height 192, the tinted band covers y=159 to 189, behind the Exit button at 165.
g.setColor(BC); g.fillRect(r.x,r.height-33,r.width,30);
gds(LEFT_SPACE,16," Area :");
gds(LEFT_SPACE, row2+14," or select yourself.");
// ClipLines is the count from the last successful ShowClip, or 0.
gds(LEFT_SPACE,row5+1," Lines : "+Integer.toString(ClipLines));
gds(col2,16,"Settings :");
gds(col2+32, row1+12,"CSV Character");
gds(col3,16,"Table to Clipboard :");
gds(col4,16,"Clipboard ( Format ) to Table:");
gds(col6,16,"File I/O:");
}


public void actionPerformed(ActionEvent ae)
{
String ac=ae.getActionCommand();
if(ac==null) return;
if(ac.length()==0) return;
// The exact matches come first. "Load" and "Save" are matched with contains, so they are tested
// only after every exact command.
if(ac.equals("Exit") ) {mmF.ShowExport(); return; }
if(ac.equals("Select All") ) {mmF.SelectAll(); return; }
// Export type 1 is CSV and type 2 is vertical columns, both passed to mmS.AreaToClipboard.
if(ac.equals("Ex CSV") ) {PlaceArea(1); return; }
if(ac.equals("Ex Cols") ) {PlaceArea(2); return; }
// Import types 1 to 4 are CSV, white space, vertical columns and first-line template, passed to
// mmS.ImportClipboard.
if(ac.equals("Im CSV") ) {ImportToArea(1); return; }
if(ac.equals("Im White") ) {ImportToArea(2); return; }
if(ac.equals("Im Cols") ) {ImportToArea(3); return; }
if(ac.equals("Im Temp") ) {ImportToArea(4); return; }
if(ac.equals("Show Clip") ) {ShowClip(); return; }
if(ac.equals("Set Clip") ) {SetClip(); return; }
// Shows the loaded clipboard right away so the user sees what arrived.
if(ac.contains("Load") ) {mmF.OpenClipboardFile(); ShowClip(); return; }
if(ac.contains("Save") ) {mmF.SaveClipboardFile();  return; }
if(ac.equals("Explain") ) {Explain(); PP.repaint(); return; }
}

public void Explain()
{
mmF.ShowMessageBox("This screen allows you to transfer data between a T/Maker table and many other programs. The manipulations required are done\n"+
"via your system's clipboard. If you are interfacing with another program that works only with files, there are buttons to\n"+
"load the clipboard from a file or save the clipboard as a file. Using the clipboard has a number of advantages including\n"+
"being able to easily see how data has been encoded if things are not going as planned."+
"\n\nAll exporting begins by selecting the area of cells to be exported. There is a menu item to select the whole table if that is"+
"\ndesired. For importing, only the upper left corner of the area selected is used to determine where the first cell of the imported"+
"\ndata is placed. The other cells imported are shifted accordingly. You can, of course, export and import to/from your own table as"+
"\na way to copy data from one location to another. Use CSV format for such purposes."+
"\n\nTo transfer data to another cell based program, the desired format will almost always be CSV (Character Separated Values). In"+
"\nthis format, a special character (not present in the data) is used to denote the end of a data item for a column and the start"+
"\nof the data item for the next column. You can set that character. There is a button to put a selected area of cells into the"+
"\nclipboard using CSV format. There is also a checkbox to determine whether those values should be the values as they were entered"+
"\nor calculated (Raw, when checked) or as they were formatted to appear in the table (Raw, not checked.) To put all or part of"+
"\na table in a document via a 'paste' operation, choose the Vertical Columns export option. When displayed with a monospaced font,"+
"\nthe columns will line up perfectly."+
"\n\nImporting data from cell based programs or copying data from one T/Maker table location to another is best done with CSV format."+
"\nYou can also (sometimes) import data from a web page or a variety of documents. The data, of course, cannot be a graphic. To do this,"+
"\nselect the area you wish to copy and use your system's keystroke to copy that into the clipboard. This will not be CSV data, but"+
"\nthere are other import buttons you can try. You can inspect the clipboard first to see what you have. White Space Delimited and"+
"\nVertical Columns are two options to try. The Template option requires that you put a first line above the data where the column data"+
"\nzones are marked by the presence of some character (say 'x') and the zones of no interest are left blank. After adding such a line to"+
"\nthe Show Clipboard box, you should push the 'Set Clipboard To:' to load the clipboard with the new line included. Then try the"+
"\nTemplate option."+
"\n\nThese approaches sometimes result in certain rows having what should have been a single cell split in two. Or, a column cell might"+
"\nbe missing because it had no data. The Import / Export menu has cursors that can fix these problems on a row with a few clicks. Some"+
"\npractice with these tools may be necessary. The tools can be used anytime from the Data screen."+
"\n\nNote: if you copy and paste from the Show Clipboard area, you will replace the contents of the clipboard with the text you copied."+
"\nThis may require reloading the Clipboard from its original source. If you have made changes to the data in the Show Clipboard box"+
"\nfor productive purposes, you can reload the clipboard from the box to reflect the changes you made."+
"\n\n" );
}

public boolean ExportImportSelected()
{
// Without a selection, the user is told what to select and the transfer stops.
if(mmD.SelectArea==false)
	{
	mmF.ShowMessageBox("No Area Selected\n\n"+"For export: select exact area to export.\n"+"For import: only upper left corner is needed.\n\n" );
	return(false);
	}
tc1=mmD.SelectTCol1;
tc2=mmD.SelectTCol2;
tr1=mmD.SelectTRow1;
tr2=mmD.SelectTRow2;
// A negative bound cancels the transfer without a message.
if(tc1<0 || tc2<0 || tr1<0 || tr2<0) return(false);
// Swaps reversed bounds, so tc1=5 with tc2=2 becomes 2 and 5.
if(tc2<tc1) {int c=tc1; tc1=tc2; tc2=c; }
if(tr2<tr1) {int r=tr1; tr1=tr2; tr2=r; }
// Pushes the current CSV character and raw setting to the frame before mmS reads them.
GetStuff();
return(true);
}

boolean PlaceArea(int type) //  csv, cols
{
if(ExportImportSelected()==false) return(false);
mmS.AreaToClipboard(type,tr1,tr2,tc1,tc2);
// Refreshes the box so it shows the exported text.
ShowClip();
return(true);
}

boolean ImportToArea(int type) //  CSV, flat white, columns, template
{
if(ExportImportSelected()==false) return(false);
mmS.ImportClipboard(type,tr1,tr2,tc1,tc2);
// Repaints so the imported cells appear.
PP.repaint();
return(true);	
}

public void GetStuff()
{
// Same rule as ExShutDown: only the first character is used, and an empty field keeps the old
// CsvChar.
if(CsvTF!=null)
	{
	String s=CsvTF.getText();
	if(s!=null && s.length()>0) mmF.CsvChar=s.charAt(0);
	}
if(RawBox!=null) mmF.ExportRaw=RawBox.isSelected();
}

int ClipLines=0;

void ShowClip()
{
String ImpString="";
// Clearing first means any failure below leaves an empty box and a line count of 0.
area.setText(ImpString); ClipLines=0;

Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
Transferable contents = clipboard.getContents(null);
// Only plain string content is accepted; a null Transferable counts as having no text.
boolean hasStringText=(contents!=null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
if(hasStringText)
	{
	try
		{ImpString=(String)contents.getTransferData(DataFlavor.stringFlavor);  }
	catch(UnsupportedFlavorException ex) { mmF.ShowMessageBox("Clipboard Contents Not Appropriate"); return; }
	catch(IOException ei) { mmF.ShowMessageBox("Clipboard Contents Not Appropriate"); return; }
	}
// Covers both an empty clipboard and non-text content.
if(hasStringText==false) {mmF.ShowMessageBox("Clipboard Contents Not Appropriate Or Empty"); return; }

mmF.WaitCursor();
area.setText(ImpString); area.setCaretPosition(0);
// getLineCount counts newline-separated lines, so "a\nb" gives 2; this is the number
// ExPaintInfoLine shows.
ClipLines=area.getLineCount();
mmF.KillCursor();
PP.repaint();
}


public void SetClip()
{
mmF.WaitCursor();
Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
// The box text goes to the clipboard as is, including any edits the user made, such as an added
// template line.
String ExString=area.getText();
StringSelection ss=new StringSelection(ExString);
clipboard.setContents(ss,null);
mmF.KillCursor();
}
/**
 * The focus and key methods are empty, so this object does nothing on focus or key events.
 */
public void focusGained(FocusEvent e){ }
public void focusLost(FocusEvent e){ }
public void keyTyped(KeyEvent evt)
	{
	}
public void keyPressed(KeyEvent evt){ }
public void keyReleased(KeyEvent evt){ }
}
