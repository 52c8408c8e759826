/*
 * Main application window: it holds the shared editing state, builds the sheet, menus, tool bars,
 * drawing, interface and calculation objects in SetUp, and routes every action command to the
 * right handler. actionPerformed dispatches on the first character of a command: '#' and '(' go to
 * ToolsToDo, '!' arms a hot cursor, '^' steps prior or next, and anything else goes to MenuAction.
 * MenuMode (0 data, 1 strip, 2 format, 3 line, 4 graph) selects the tool bar and steers FillArea,
 * SetHotCursorS and ChangeStripCursor. Each Showing flag is paired with an assistor object that a
 * Show method creates and the matching Off method shuts down and nulls. KillTop closes them all
 * before a new screen opens. SetUp must run before any other method, since nearly all of them use
 * PP, mmS, mmD, mmU or mmC.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

public class mmJFrame extends JFrame implements ActionListener, WindowListener
{
/**
 * SetTitle shows Version plus SubVersion/100 with %3.2f, so 5 and 21 display as 5.21.
 */
int Version = 5;
int SubVersion = 21;
int FileVersion = 0;
int FileSubVersion = 0;
int SeqVersion = 1;
long lng = 0;

/**
 * When this is non-null at the end of SetUp, OpenFile(99) loads it without asking about saving and
 * without a file chooser.
 */
String StartUpFile;

char Thousands = ',';

char DecimalPoint = '.';

/**
 * These option flags are flipped by the Set methods below, each of which refreshes the menu check
 * marks through mmMenu.SetStates.
 */
boolean Assistors = true;
boolean Protection = true;
boolean Abbreviate = false;
boolean Backup = true;
boolean CustomLines = false;		/* use custom lines beyond menu's options */
boolean Ascending = false;
boolean Characters = false;

boolean IgnoreCase = true;

char CsvChar = ',';

boolean ExportRaw = true;

/**
 * AskSave returns at once while this is true; within this class it is only ever set to true, by
 * SaveAsFile before the write.
 */
boolean WasSaved = true;	// assume things are 'saved' to start

/**
 * RecentPaths and RecentNames are parallel arrays where index 0 is the most recent file and
 * MaxRecentFiles counts the filled slots, never more than MAX_RECENT_FILES.
 */
int MAX_RECENT_FILES = 18;
int MaxRecentFiles = 0;
String [] RecentNames;
String [] RecentPaths;

/**
 * FileName null marks an unnamed sheet: SetTitle then shows Unnamed, and a plain Save falls
 * through to the file chooser.
 */
String FullPath = null;
String FileName = null;

String FullConfigPath;		/* full path including file name of configuration file */

String sexp = "This version of T/Maker has expired.";

/**
 * Up to MAX_FIND_SPECS entries, of which the first MaxFinds are in use; NewFile empties the list
 * by zeroing the count.
 */
find_spec [] find_specs;
int MaxFinds = 0;
int MAX_FIND_SPECS = 40;

boolean ConfigFile = true;

boolean SymbolAppend = false;
boolean AssumeEdit = false;
boolean AutoSymbolCursor = true;

/**
 * LineBrush selects the horizontal (0), vertical (1) or box cursor in LineApply, and LineArea (0,
 * 1 or 2) selects the pattern FillArea draws over a selected area.
 */
int LineStyle = 0;
int LineBrush = 0;
int LineArea = 0;

PrintDescription PrintDesc;

boolean HelpMe;

/**
 * NewFile resets these for each new sheet; ToolsToDo sets MoreButtonPushed when the #More button
 * opens the format screen.
 */
int PriorFormatStart = 0;
int LastFormatEnd = 0;
boolean MoreButtonPushed = false;

String Comments = null;

/**
 * Index of the current tool bar and screen, set only through SwitchTBar or the mode forcing in
 * ShowWhen and ShowExport.
 */
int MenuMode = 0;

/**
 * A value of -1 means no frozen row or column; NewFile restores both.
 */
int FixedRow = -1;
int FixedCol = -1;

int LeftCol = 0;		/* which column at left-most edge */
int TopRow = 0;			/* ' ' row at top-most edge */

boolean HotCursor = false;	/* true means non-general cursor operative */

/**
 * CursorS holds the command code of the armed hot cursor, which FillArea reads in strip mode and
 * ChangeStripCursor cycles. CursorSG holds the graph symbol code, and CursorSGLong its long text
 * for the info line.
 */
String CursorS;			/* remember for interactive cursors */
String CursorSG;
String CursorSGLong;

boolean PositionCursor = false;	/* mouse only used to move LeftCol and TopRow, clear after action */

/**
 * Passed to ShowSymbols by ShowAssistor; true asks for all symbols rather than the lite set.
 */
boolean Heavy = false;		

PaintPanel PP;

mmMenus mmMenu;
mmToolBars mmTools;

JToolBar CurrentTBar;			/* handle to current tool bar */
int CurrentTBarinx;

/**
 * The single mmDbg reference is shared by debug mode, the info screens and the symbols screens.
 * Each of their Off methods nulls it, so only one of those screens can be live at a time, and
 * KillTop closes the others first.
 */
mmDebug mmDbg;				
boolean Debugging = false;	

/**
 * Each flag below is true exactly while its paired object is set up and being drawn by mmD; the
 * Show and Off methods keep the pair in step.
 */
boolean ShowingInfo = false;
boolean ShowingSymbols = false;
boolean ShowingWhen = false;	
mmWhen mmWn;

boolean ShowingSteps = false;
mmSummary mmSum;

mmStrips mmSp; 				// for strip editor, "Revise Strips/Trails" assistor
boolean ShowingStrips = false;

mmFormat mmFm; 			/* for format editor */
boolean ShowingFormats = false;

mmLines mmLn = null; /* for Line editor assistor */
boolean ShowingLines = false;

mmGraphs mmGr = null; 			/* for graph editor */
boolean ShowingGraphs = false;

mmChart mmCht; 		/* for graph display */
boolean ShowingChart = false;

mmFind mmFd;				
boolean ShowingFind = false;
mmExport mmEx;			// for export/import controls
boolean ShowingExport = false;

mmSheet mmS;		/* for spreadsheet functions */
mmDraw mmD;			/* for drawing functions */
mmUI mmU;			/* for user interface functions */
mmCal mmC;			/* for main computing engine */

/**
 * SetRects refreshes these sizes on every paint. TooEarly stays true until SetUp has built every
 * helper, and while it is true PaintComp only schedules another repaint.
 */
public Dimension FrameDim;		/* full frame (panel) perhaps including borders */
public Insets FrameInsets;		/* border perhaps creating some offset of actual WindowRect from (FrameDim.x, FrameDim.y) */
public Dimension MenuDim;		/* size of menu bar area (minus 3D border) */
public Rectangle WindowRect = new Rectangle();	/* location and size of current screen allowing for top bar */
public Dimension TBarDim;		/* size of top bar area (minus 3D border) */
public boolean TooEarly = true;

/**
 * Cursor images loaded by LoadCursors from class resources; a missing resource leaves the field
 * null and is counted in MissingImages.
 */
Image CrGeneral;
Image CrEraser;
Image CrFixed;
Image CrClear;
Image CrPlus;
Image CrMinus;
Image CrMultiply;
Image CrDivide;
Image CrEqualClear;
Image CrEqualOnly;
Image CrMin;
Image CrMax;
Image CrPower;
Image CrScope;
Image CrFScope;
Image CrHorizontal;
Image CrVertical;
Image CrBox;
Image CrValue;
Image CrLabel;
Image CrV1;
Image CrV2;
Image CrV3;
Image CrN1;
Image CrN2;
Image CrN3;
Image CrC;
Image CrX1;
Image CrX2;
Image CrY1;
Image CrY2;
Image CrColon;
Image CrSemi;
Image CrDrop;
Image CrGrab;
Image CrFgeneral;
Image CrSgeneral;
Image CrSelect;
Image CrCombine;
Image CrSplit;
Image CrPush;
Image CrAmp;

/**
 * Only sets the cross-platform look and feel, ignoring any failure; the real construction happens
 * later in SetUp, once the paint panel exists.
 */
public mmJFrame()
{
try {UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());}
catch (Exception e) { }
}

public void Checking(long v)	/* always passed zero for v */
{
}

/**
 * Resets per-sheet state. EscapeKey first drops cursors, editing and selections. The top screens
 * are closed unless an info page is up. The sheet is then re-initialised, and column widths, menu
 * states and the data tool bar are rebuilt from it.
 */
public void NewFile()
{
EscapeKey();
if (!ShowingInfo) KillTop();	/* leave info screen up */

Checking(0);
PrintDesc = null;

PriorFormatStart = 0;
LastFormatEnd = 0;
MoreButtonPushed = false;
CustomLines = false;
Protection = true;
Comments = null;
MenuMode = 0;
FixedRow = -1;
FixedCol = -1;

FileName = null;
FullPath = null;

LeftCol = 0;
TopRow = 0;

// Passes false here, while the startup path in SetUp passes true for the same call.
mmS.SetUp(this,false);

mmD.SetColumnWidths();
mmMenu.SetStates();
// SwitchTBar(0) also sets MenuMode back to 0 and accepts any pending edit.
SwitchTBar(0);
MaxFinds = 0;
SetTitle();
}

/**
 * Edits Comments in a wrapped 7-by-48 monospaced area inside an OK/Cancel dialog (option type 2).
 * Only OK, result 0, stores the text; Cancel or closing the dialog (-1) leaves Comments unchanged.
 */
void SingleCommentBox(String title)
{
String s = "";
Font f = new Font("Monospaced",Font.BOLD,16);
JTextArea area = new JTextArea(7,48);
area.setLineWrap(true);
area.setWrapStyleWord(true);

// A null Comments is shown as an empty area, so the first OK turns it into a string, possibly
// empty.
if (Comments == null) s = "";
else s = new String(Comments);

area.setFont(f);

area.setText(s);
area.setCaretPosition(0);

JScrollPane pane= new JScrollPane(area);
// Removing the horizontal scroll bar is possible because the area wraps at word boundaries.
pane.setHorizontalScrollBar(null);

int result = JOptionPane.showOptionDialog(this,new Object[] {"A few words about this table:",pane}, "Comments", 2,JOptionPane.QUESTION_MESSAGE,null,null,null);

if (result == 0) Comments = area.getText();
}

public void GraphEscapeMessage()
{
ShowMessageBox("<Escape> from Graph display first\nwith keystroke or toolbar.\n\n");
}

/**
 * Option type 0 gives Yes/No buttons; closing the dialog returns -1, which callers such as
 * FillArea treat like No because they only act on 0.
 */
public int YesNoBox(String question)	// 0 (yes) or  1 (no) returned
{
int answer = JOptionPane.showConfirmDialog(this,question,"",0); // 0 yes, 1 no, 2 cancel
return(answer);
}

public int YesNoCancelBox(String question)	// 0 (yes) or  1 (no) or 2 (cancel) returned
{
// Option type 1 is Yes/No/Cancel. Closing the dialog returns -1, which counts as cancel.
int answer = JOptionPane.showConfirmDialog(this,question,question,1); // 0 yes, 1 no, 2 cancel
if (answer < 0) answer = 2;
return(answer);
}

void ShowMessageBox(String s)
{
JOptionPane.showMessageDialog(this,s);
}

void DebugMessage()
{
ShowMessageBox("Options limited in Debug Mode.\n\nUse buttons on the orange bar\nand move the screen as usual.\nUse Exit button to exit.\n\n");
}

void FixedMessage()
{
ShowMessageBox("You need to select the row or column to freeze first.\nClick on a row or column number to select one.\n\n");
}

void RowColMessage()
{
ShowMessageBox("You must first select some rows\nor columns for this task.\n\n");
}

void NoRowMessage()
{
ShowMessageBox("You must first select one or more rows\njust below the row that will be cloned.\nThese rows will be pushed down by the\nnewly cloned rows.\n\n");
}

public void ExplainSort()
{
ShowMessageBox
("When you sort rows, only the data itself and format information are sorted.\n" + 
"Calculation trails, lines, and symbols for graphs are left in their positions.\n" + 
"In T/Maker, this is typically the process you want as blocks of rows are defined\n" +
"to be calclulated without any specific reference to the location of cells.\n\n"
+
"Prior to sorting, you must select an area of cells (one column wide) that includes\n"
+
"the block of rows to be sorted. If you are on a screen with symbol cells, the selection\n"
+
"will be of symbol cells, but the sort will nonetheless be based on the corresponding\n"
+
"data cells. Thus sorting can be accomplished from any screen.\n\n"
+
"Get the Select cursor and click on the left side of the appropriate cell of the first\n"
+
"row to be sorted. Then advance the screen to the last row to be sorted and click on\n"
+
"the cell for the same column.\n\n"
+
"Use the check boxes to designate the order and the type of data to be sorted. If the\n"
+
"column is one of dates that are assigned the 'Date' format, designate the data as\n"
+
"numeric.\n\n"
+
"Choose the Sort Now item to execute the sort.\n\n"
+
"To sort on the basis of multiple columns, sort first with the least important column\n"
+
"and last with the most important.\n\n"
+
"Sorting is sometimes done so a chart can be displayed with values increasing\n"
+
"along an axis\n\n"
);
}

public void SortWarning()
{
ShowMessageBox("To sort rows, you must first select an Area that\nincludes the rows to be sorted with ony the one column\nto be used as the basis for the new order.\n\nSee Explain Sort for more details.\n");
}

/**
 * Returns true only on the data screen (MenuMode 0); otherwise it explains why and returns false,
 * so SelectAll and the cell fix-up cursors can use it as a guard.
 */
public boolean ExportImport()
{
if (MenuMode == 0) return(true);
ShowMessageBox("These fix-up cursors can only\nbe used on the Data screen.\n\n");
return(false);
}

/**	Set the title bar text on the Window. */
public void SetTitle()
{
String s1 = "";
String s2 = "";
s1 = String.format("%s Version %3.2f","T/Maker",Version+(float) SubVersion/100);
if (FileName == null) s2 = "   File: Unnamed";
else s2 = "   File: "+FileName;
setTitle(s1+s2);
Checking(0);
}

/* 1 to go on, 2 to cancel */
public int AskSave()
{
if (WasSaved) return 1;
int result = YesNoCancelBox("Save current file first?");
if (result == 2) return(result);	/* cancel */
if (result == 1) return 1;			/* no */
SaveAsFile(false);					/* yes, save it */
if (!WasSaved) return(2);			/* failed, cancel */
else return(1);
}

/**
 * Build order matters. The sheet must exist before the configuration is loaded into it. The menu
 * bar comes before the first tool bar, and mmTools before mmDraw, which is given it. mmDraw comes
 * before mmUI, which is handed back to it, and mmCal comes last because it needs both. TooEarly is
 * cleared only once painting can reach mmD.
 */
public void SetUp(PaintPanel pp)

{
PP = pp;
SetTitle();

LoadCursors();

// With DO_NOTHING_ON_CLOSE the adapter below decides: a cancelled save prompt keeps the window
// open, and otherwise the configuration is written before the process exits.
setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);						// for windowClosing to come through

this.addWindowListener(new WindowAdapter()
{
@Override
public void windowClosing(WindowEvent e)
{
int result = AskSave();
if (result == 2) return;
SaveConfigFile();
System.exit(0);
}
});

// A bare file name, so the configuration file is resolved against the working directory.
FullConfigPath = "TMKR.cnfg";

mmS = new mmSheet();
mmS.SetUp(this,true);

RecentNames = new String[MAX_RECENT_FILES];
RecentPaths = new String[MAX_RECENT_FILES];
MaxFinds = 0;
find_specs = new find_spec[MAX_FIND_SPECS];

// Returns false only when mmFile reports that no configuration could be loaded.
ConfigFile = LoadConfigFile();

// Set only after the configuration is loaded, so recent-file entries added during loading do not
// try to rebuild a menu bar that mmMenu has not created yet.
RedoMenu = true;

if (ConfigFile)
	{
	// Counts leading null formats among the first five. For example, forms[0] to forms[3] null and
	// forms[4] set gives i = 4, so test formats are entered; with no configuration they always
	// are.
	int i=0;
	while (i<5)		/* count leading empty formats */
		{
		if (mmSheet.forms[i]!=null) break;
		i++;
		}
	if (i>=4) mmS.EnterTestFormats();
	}
else mmS.EnterTestFormats(); 

mmMenu = new mmMenus();
mmMenu.SetFrame(this);
mmMenu.MakeMenuBar();
mmMenu.SetStates();

GetFirstToolBar();

mmD = new mmDraw();
mmD.SetUp(this,PP,mmS,mmTools,mmMenu);
mmMenu.SetDraw(mmD);

mmU = new mmUI();
mmU.SetUp(this,mmD,mmS,PP);
mmD.SetU(mmU);
mmMenu.SetStates();

mmC = new mmCal();
mmC.SetUp(this,mmS,mmD);

SetRects();
  
TooEarly = false;

validate();
setVisible(true);

SetUpFocus();
repaint();
TryForFocus();
// Opened after the window is visible so the loaded sheet can be drawn and any error box has a
// parent.
if (StartUpFile != null) OpenFile(99);

// Reports the total number of cursor images LoadCursor failed to read and the first one that
// failed.
if (MissingImages > 0) ShowMessageBox(String.valueOf(MissingImages) + " cursor image(s) missing.\n\nFrist was: " + MissingName);
}

/**
 * Inserts at the front by shifting every slot down one; when all 40 are in use the last entry
 * falls off and the count stays at 40.
 */
void AddFindSpec(find_spec fs)
  {
  for (int i=MAX_FIND_SPECS-1; i >0; i--) find_specs[i] = find_specs[i-1];
  find_specs[0] = fs;
  if (MaxFinds <MAX_FIND_SPECS) MaxFinds++;
  }

/**
 * Appends after the last used slot, and drops the spec silently when the list is full.
 */
void AddFindSpecBottom(find_spec fs)
  {
  if (MaxFinds <MAX_FIND_SPECS) find_specs[MaxFinds++] = fs;
  }

/**
 * Out-of-range indexes are ignored. For example, with three specs, deleting 0 moves entries 1 and
 * 2 into 0 and 1 and lowers the count to 2; the old entry 2 stays in the array beyond the count.
 */
void DeleteFindSpec(int which)
  {
  if (which < MaxFinds && which >=0)
    {
    for (; which < MaxFinds-1; which++) find_specs[which] = find_specs[which+1];
    MaxFinds--;
    }
  }

/**
 * For "AFILE 4", substring(5) skips the five letters, trim leaves "4", and recent file 4 is
 * opened; text that is not a number throws NumberFormatException.
 */
void RecentFile(String command)		 // recent menu item string: "AFILE 4" (i.e., AFILE + number)
  {
  String s = command.substring(5);
  s = s.trim();
  int i = Integer.parseInt(s);
  OpenFile(i);
  }

boolean RedoMenu = false;	// true after load config file

/**
 * Rebuilds the whole menu bar so the recent-files submenu matches the arrays, then revalidates and
 * repaints it.
 */
void RedoMenuBar()	// for dynamic recent files list
  {
  mmMenu.MakeMenuBar();
  mmMenu.mmBar.revalidate();
  mmMenu.mmBar.repaint();
  mmMenu.SetStates();
  repaint();
  }

/** 	Put path and name at the top of the recent file list */
public void AddRecentFile(String path,String name)
{
int i=-1;
boolean add_ok = true;	/* false if the entry is already in the list */
  if (path == null || name == null) return;
  // Paths are compared exactly and names are not compared; a null slot inside the counted range
  // ends the method without adding anything.
  while (++i < MaxRecentFiles) 	/* check if in recent list */
    {
    if (RecentPaths[i] == null) return;
    if (path .equals(RecentPaths[i])) break; 	
    }
 
  if (i < MaxRecentFiles)	/* found in list */
    {
    if (i == 0) return;		/* already top entry */
    i++;
    add_ok = false;	/* moving an existing entry to the top */
    }
  else i = MAX_RECENT_FILES;	/* shift the whole list */
  
  while (--i > 0)
    {
    RecentPaths[i] = RecentPaths[i-1];	/* set old entry to get it out of the way */
    RecentNames[i] = RecentNames[i-1];
    }

  RecentPaths[0] = path;
  RecentNames[0] = name;
  if (MaxRecentFiles < MAX_RECENT_FILES && add_ok) MaxRecentFiles++;
  if (RedoMenu) RedoMenuBar();
} 

public void SetUpFocus()
{
setFocusable(true);
}

public void TryForFocus()
{
}

/*	Make default tool bar for start of work 
	We get here the first time a tool bar is needed */
public void GetFirstToolBar()
{
mmTools = new mmToolBars();
mmTools.SetFrame(this);

CurrentTBar = mmTools.GetToolBar(0,Abbreviate);	
CurrentTBarinx = 0;

add(CurrentTBar,"North");
validate();
CurrentTBar.setVisible(true);
}

/*	Called when frame is built or painted	*/
public void SetRects()
{
FrameDim = getSize();
FrameInsets = getInsets();
MenuDim = CurrentTBar.getSize();
WindowRect = new Rectangle(FrameInsets.left,FrameInsets.top + MenuDim.height,
		FrameDim.width - FrameInsets.right - FrameInsets.left,
		FrameDim.height - FrameInsets.top  - FrameInsets.bottom - MenuDim.height);
TBarDim = CurrentTBar.getSize();	
WindowRect.y += TBarDim.height;
WindowRect.height -= TBarDim.height;

Dimension d = new Dimension();
d = PP.getSize();
WindowRect.x = 0;
WindowRect.y = 0;
WindowRect.width = d.width;
WindowRect.height = d.height;
}

/**
 * Until SetUp finishes, it only asks for another repaint, since mmD may not exist yet. Afterwards
 * it refreshes the sizes, clears to white, lets an open chart resize itself, and has mmD draw the
 * sheet.
 */
public void PaintComp(Graphics g)
{
if (TooEarly)
	{
	repaint();
	return;
	}
SetRects();
g.setColor(new Color(255,255,255));
g.fillRect(WindowRect.x,WindowRect.y,WindowRect.width,WindowRect.height);
if (mmCht != null) mmCht.Resize();
mmD.paint(g);
}

/*	Switch to tool bar at index which, 
	0 ... data, 1 ... strip, 2 ... format, 3 ... line, 4 ... graph	*/
public void SwitchTBar(int which)
  {
  mmD.AcceptEditing();
  CurrentTBarinx = which;		
  JToolBar ntb = mmTools.GetToolBar(which,Abbreviate);	
  remove(CurrentTBar);
  add(ntb,"North");
  MenuMode = which;
  CurrentTBar = ntb;
  CurrentTBar.repaint();
  CurrentTBar.setVisible(true);
  validate();
  }


/**
 * The Set methods toggle their option and refresh the menu check marks; SetAbbreviate also
 * rebuilds the current tool bar so the new labels appear.
 */
void SetAbbreviate() { Abbreviate = !Abbreviate; mmMenu.SetStates(); SwitchTBar(MenuMode); }
void SetProtection() { Protection = !Protection; mmMenu.SetStates(); }
/**
 * Only ever switches assistors on.
 */
void SetAssistors() { Assistors = true; }
void SetCustomLines() { CustomLines = !CustomLines; 
					    mmMenu.SetStates();
					    if (MenuMode == 0) { }
					    PP.repaint(); }
void SetBackup() { Backup = !Backup;  mmMenu.SetStates(); }
void SetAscending() { Ascending = !Ascending;  mmMenu.SetStates(); }
void SetIgnoreCase() { IgnoreCase = !IgnoreCase;  mmMenu.SetStates(); }
void SetCharacters(){ Characters = !Characters;  mmMenu.SetStates(); }
/**
 * Allowed only on the data screen; EscapeKey clears any old selection and cursor before mmD
 * selects everything.
 */
void SelectAll()
  {
  if (!ExportImport()) return;
  EscapeKey();
  mmD.SelectAll();
  PP.repaint();
  }

/**	Close top things not already shutdown to open a new screen */
public void KillTop()
{
mmD.TopOff();		/* Do TopOff before Debugging related things */
if (Debugging)	DebugOff();
if (ShowingWhen) ShowWhenOff();
if (ShowingFind) ShowFindOff();
if (ShowingExport) ShowExportOff();
if (ShowingInfo) ShowInfoOff();
if (ShowingSymbols)	ShowSymbolsOff();
if (ShowingFormats) ShowFormatsOff();
if (ShowingStrips) ShowStripsOff();
if (ShowingLines) ShowLinesOff();
if (ShowingChart) KillChart();
if (ShowingGraphs) ShowGraphsOff();
if (ShowingSteps) ShowStepsOff();
}


/**
 * Debug checks this after the first Compute pass and leaves debug mode at once when it has been
 * set.
 */
Boolean KillDebug = false;




/**
 * Clears Debugging before KillTop so the nested KillTop does not call back here. It shuts down
 * mmDbg before dropping it and resets the engine's flow state. It finishes by opening the lite
 * symbols screen, which creates a fresh mmDebug.
 */
void DebugOff()
{
mmD.TopOff();
mmD.ClearDebugRowCol();
Debugging = false;
mmDbg.ShutDown();
mmC.FlowChanged = false;
mmC.FlowControl = "";
mmC.ClearDebug();
mmD.ClearDebug();
mmTools.EndDebugging();
KillTop();
mmDbg = null;
KillDebug = false;
ShowSymbols(false);
PP.repaint();
}

/*	Switches from normal use to Debug mode */
public void Debug()
{
if (Debugging) { DebugOff(); return; }

KillTop();  Debugging = true; KillDebug = false;

EscapeKey();

mmDbg = new mmDebug();

mmDbg.SetUp(this);

mmD.SetDebug(mmDbg);

mmC.SetDebug(mmDbg);

mmTools.StartDebugging();

mmC.DoOnce = true;

mmC.Compute("First");

if (KillDebug) { DebugOff(); KillDebug = false; }

PP.repaint();
}

/*	Format screen... talks to mmFormat
*/
void ShowFormatsOff()
{ 
mmD.TopOff();  
ShowingFormats = false;
mmFm.FShutDown();
mmD.ClearShowFormats();
mmFm = null;
}

/**
 * A second call while the format screen is open closes it; opening it also switches to the format
 * tool bar (2).
 */
public void ShowFormats()
{

if (ShowingFormats) { ShowFormatsOff(); return; }

KillTop(); ShowingFormats = true;

EscapeKey();

mmFm = new mmFormat();
mmFm.FSetUp(this);
mmD.SetShowFormats(mmFm);	/* to draw window later */
SwitchTBar(2); 
PP.repaint();
}

/*	WHEN screen... talks to mmWhen  */
void ShowWhenOff()
{ 
mmD.TopOff();  
ShowingWhen = false;
mmWn.WShutDown();
mmD.ClearShowWhen();
mmWn = null;
ShowSymbols(false);
}

/**
 * Forces the strip tool bar (MenuMode 1) before closing other screens; ShowWhenOff later leaves
 * the lite symbols screen open in its place.
 */
public void ShowWhen()
{
if (ShowingWhen) { ShowWhenOff(); return; }
if (MenuMode != 1) { MenuMode = 1; SwitchTBar(MenuMode); }

KillTop(); 
ShowingWhen = true;
EscapeKey();

mmWn = new mmWhen();

mmWn.WSetUp(this);

mmD.SetShowWhen(mmWn);	/* to tell mmDraw to draw it */

PP.repaint();
}



void ShowFindOff()
{ 
mmD.TopOff();  
ShowingFind = false;
mmFd.FdShutDown();
mmD.ClearShowFind();
mmFd = null;
}

/**
 * Toggles the find screen without changing the tool bar or MenuMode.
 */
public void ShowFind()
{

if (ShowingFind) { ShowFindOff(); return; }

KillTop(); ShowingFind = true;

EscapeKey();

mmFd = new mmFind();

mmFd.FdSetUp(this);

mmD.SetShowFind(mmFd);

PP.repaint();
}

/*	Export screen		*/
void ShowExportOff()
{ 
mmD.TopOff();  
ShowingExport = false;
mmEx.ExShutDown();
mmD.ClearShowExport();
mmEx = null;
}

/**
 * Forces the data tool bar (MenuMode 0) because the export controls work on data cells.
 */
public void ShowExport()
{

if (ShowingExport) { ShowExportOff(); return; }

if (MenuMode != 0) { MenuMode = 0; SwitchTBar(MenuMode); }

KillTop(); ShowingExport = true;

EscapeKey();

mmEx = new mmExport();

mmEx.ExSetUp(this);

mmD.SetShowExport(mmEx);

PP.repaint();
}

/* Strip Assistor */
void ShowStripsOff()
{ 
mmD.TopOff();  
ShowingStrips = false;
mmSp.SShutDown();
mmD.ClearShowStrips();
mmSp = null;
}

/**
 * Toggles the strip editor without switching tool bars, unlike the format, line and graph editors.
 */
public void ShowStrips()
{
if (ShowingStrips) { ShowStripsOff(); return; }

KillTop();  ShowingStrips = true;

EscapeKey();

mmSp = new mmStrips();

mmSp.SSetUp(this);

mmD.SetShowStrips(mmSp);

PP.repaint();
}

/*	Line Assistor  */
void ShowLinesOff()
{ 
mmD.TopOff();  
ShowingLines = false;
mmLn.LShutDown();
mmD.ClearShowLines();
mmLn = null;
}

/**
 * The editor is built only when mmLn is null, and ShowLinesOff nulls it, so a normal open always
 * rebuilds it and switches to the line tool bar (3).
 */
public void ShowLines()
{
if (ShowingLines) { ShowLinesOff(); return; }

KillTop();  ShowingLines = true;

EscapeKey();

if (mmLn == null)
	{
	mmLn = new mmLines();

	mmLn.LSetUp(this);

	mmD.SetShowLines(mmLn);
	SwitchTBar(3);
	PP.repaint();
	}
}

/*	Graph Assistor - similar to mmLines
*/
void ShowGraphsOff()
{ 
mmD.TopOff();  
ShowingGraphs = false;
mmD.ClearShowGraphs();
mmGr.GShutDown();
mmGr = null;
}

/**
 * Mirrors ShowLines: a fresh mmGraphs is built after every close, and the graph tool bar (4) is
 * selected.
 */
public void ShowGraphs()
{

if (ShowingGraphs) { ShowGraphsOff(); return; }

KillTop();  ShowingGraphs = true;

EscapeKey();

if (mmGr == null)
	{
	mmGr = new mmGraphs();
	mmGr.GSetUp(this);
	mmD.SetShowGraphs(mmGr);
	SwitchTBar(4);
	PP.repaint();
	}
}

/**
 * True while the built-in help (page 101) is up; ShowInfo then reopens rather than turning the
 * page.
 */
boolean SIis101 = false;
int FormatNumber;
String FormatName;

public void ShowInfoOff()
{ 
mmD.TopOff();  
ShowingInfo = false;
mmDbg.IShutDown();
mmD.ClearShowInfo();
mmDbg = null;
SIis101 = false;
PP.repaint();
}

/**
 * While a normal info page is up, a positive page number turns the page in place and any other
 * value closes the screen. Otherwise KillTop closes everything, including the built-in help, and a
 * negative number stops there. For example, page 3 showing and ShowInfo(5) calls ChangePage(5),
 * but with page 101 showing, ShowInfo(2) closes it and opens page 2.
 */
void ShowInfo(int which)	/* page to show, 101 is built-in help */
{
if (ShowingInfo && !SIis101) { if (which > 0) { mmDbg.ChangePage(which); return; } else ShowInfoOff(); return; }

KillTop(); 

if (which < 0) return;

mmDbg = new mmDebug();

mmDbg.ISetUp(this,which);

ShowingInfo = true;

mmD.SetShowInfo(mmDbg);

if (which == 101) SIis101 = true;

PP.repaint();
}

/*	Symbols screen, all or lite	*/
public void ShowSymbolsOff()
{ 
mmD.TopOff();  
ShowingSymbols = false;

if (mmDbg != null) mmDbg.SShutDown();

mmD.ClearShowSymbols();

mmDbg = null;

PP.repaint();
}

/**
 * Toggles the symbols screen and switches to the strip tool bar; SetHeavy must precede SSetUp so
 * the setup knows whether to show all symbols or the lite set.
 */
public void ShowSymbols(boolean heavy)	/* true for all symbols, false for lite */
{
if (ShowingSymbols) { ShowSymbolsOff(); return; }

KillTop();

SwitchTBar(1);

mmDbg = new mmDebug();

mmDbg.SetHeavy(heavy);

mmDbg.SSetUp(this);

ShowingSymbols = true;

mmD.SetShowSymbols(mmDbg);

PP.repaint();
}

/**
 * Neither this nor ShowSteps touches KillTop or TopOff, so the steps summary can stay up beside
 * another screen; KillTop still closes it.
 */
public void ShowStepsOff()
{
ShowingSteps = false;
mmSum.ShutDown();
mmD.ClearShowSteps();
mmSum = null;
PP.repaint();
}

/**
 * Accepts pending editing first so the summary is built from the committed cells.
 */
public void ShowSteps()
{
if (ShowingSteps) { ShowStepsOff(); return; }

mmD.AcceptEditing();

mmSum = new mmSummary();

mmSum.SetUp(this,mmS,mmD);

ShowingSteps = true;

mmD.SetShowSteps(mmSum);
PP.repaint();
}

void RectanglePassed() { }

boolean AAFormat = false;

/**
 * The command "(3" selects format 3, and an empty format slot does nothing. With an area selected,
 * AAFormat is raised only for the FillArea call, so on the format screen every cell in the area
 * gets the format. Otherwise FillArea returns false and the format is armed as an FApply cursor
 * for clicking.
 */
public void FormatSwitch(String ac)	// ac has '(' + number of format we want to apply
{
String s = ac.substring(1);
FormatName = "";
FormatNumber = Integer.parseInt(s);
if (mmSheet.forms[FormatNumber] == null) return;
if (mmD.SelectArea)
  {
  AAFormat = true;
  boolean result = FillArea(false,false);
  AAFormat = false;
  if (result) return;
  }
FormatName = mmS.MakeNickname(mmSheet.forms[FormatNumber]);

SetHotCursorS("FApply");
PP.repaint();
}

/**
 * Works only on the graph screen. The symbol code chooses a cursor image with its hot spot at
 * (16,16). Without a selection, the cursor is armed and its long description shown. With one, the
 * symbol is applied to the whole area and the cursor dropped; an unknown code keeps the old image
 * but is still stored in CursorSG.
 */
public void GraphApply(String cursor)
  {
  Point pt = new Point(16,16);
  if (MenuMode != 4) return;
  if (cursor.equals("L")) SetCursor(CrLabel,pt,cursor); 	else
  if (cursor.equals("V")) SetCursor(CrValue,pt,cursor); 	else
  if (cursor.equals("C")) SetCursor(CrC,pt,cursor); 		else
  if (cursor.equals("N1")) SetCursor(CrN1,pt,cursor); 		else
  if (cursor.equals("N2")) SetCursor(CrN2,pt,cursor); 		else
  if (cursor.equals("N3")) SetCursor(CrN3,pt,cursor); 		else
  if (cursor.equals("V1")) SetCursor(CrV1,pt,cursor); 		else
  if (cursor.equals("V2")) SetCursor(CrV2,pt,cursor); 		else
  if (cursor.equals("V3")) SetCursor(CrV3,pt,cursor); 		else
  if (cursor.equals("X1")) SetCursor(CrX1,pt,cursor); 		else
  if (cursor.equals("X2")) SetCursor(CrX2,pt,cursor); 		else
  if (cursor.equals("Y1")) SetCursor(CrY1,pt,cursor); 		else
  if (cursor.equals("Y2")) SetCursor(CrY2,pt,cursor); 
  CursorSG = cursor;
  if (!mmD.SelectArea)
    {
    CursorS = "GApply";							// used by toolbar
    int i = mmS.GrStringToType(cursor);			// to get type of symbol to display
    CursorSGLong = mmS.GrTypeToString(mmD.ActiveGraph, i, true);	 	// available for info line in mmDraw 
    HotCursor = true;
    mmD.RepaintInfoLine();							// to spell out now selected cursor
    return;
    }
  FillArea(false,false);
  mmD.ClearSelections();
  KillCursor();
  PP.repaint();
  }

/**
 * Works only on the line screen. Without a selection it arms a horizontal, vertical or box cursor
 * according to LineBrush; with one, it draws the lines over the area immediately.
 */
public void LineApply()
  {
  Point pt = new Point(16,16);
  if (MenuMode != 3) return;
  if (!mmD.SelectArea)
    {
    String s = "LApply";
    if (LineBrush == 0) SetCursor(CrHorizontal,pt,s);	else
    if (LineBrush == 1) SetCursor(CrVertical,pt,s);		else
      			        SetCursor(CrBox,pt,s);	
    CursorS = "LApply";							// used by toolbar
    HotCursor = true;
    mmD.RepaintInfoLine();							// to spell out now selected cursor
    return;
    }
  FillArea(false,false);
  }

/**
 * Applies the current tool to the selected area and returns true if it did. The corners are first
 * ordered so that, for example, rows 7 to 3 become 3 to 7. Cells are then visited row by row, and
 * MenuMode, eraser and drop choose the branch. Confirmations are asked once before the first cell,
 * and a No returns false with nothing changed. The strip branches work on the whole area at once
 * and return from the first cell.
 */
boolean FillArea(boolean eraser,boolean drop)
  {
  boolean warned = false;
  if (!mmD.SelectArea) return(false);
  int tc1 = mmD.SelectTCol1;
  int tc2 = mmD.SelectTCol2;
  int tr1 = mmD.SelectTRow1;
  int tr2 = mmD.SelectTRow2;
  if (tc1 < 0 || tc2 < 0 || tr1 < 0 || tr2 < 0) return(false);
  int c,r;
  if (tc2 < tc1) { c = tc1; tc1 = tc2; tc2 = c; }
  if (tr2 < tr1) { r = tr1; tr1 = tr2; tr2 = r; }

  // Drawing lines (except pattern 1) takes in one more row and column within the sheet's limits,
  // so rows 2 to 4 and columns 1 to 3 become rows 2 to 5 and columns 1 to 4.
  if (MenuMode == 3 && !eraser && !drop && LineArea != 1)
    {
    if (tr2 < mmSheet.MAX_ROWS-1) tr2++;		// stay within the sheet's rows and columns
    if (tc2 < mmSheet.MAX_COLS-1) tc2++;
    }

  // Both loops start one below the first index because they pre-increment, so the first cell
  // visited is (tr1, tc1).
  c = tc1-1;
  r = tr1-1;
  while (++r <= tr2)
    {
    c = tc1-1;
    while (++c <= tc2)
      {
      // AAFormat is raised only by FormatSwitch, so this branch runs only for an area format
      // assignment.
      if (MenuMode == 2 && AAFormat)
        {
        mmS.SetCellFormatNumber(r,c,FormatNumber);
        continue;
        }
      if (MenuMode == 2 && eraser)
  	    {
        if (!warned)
  	      {
          int answer = YesNoBox("Erase all format specifications\nin the selected area?\n\n");
          if (answer != 0) return(false);
          }
  	    warned = true;
  	    mmS.SetCellFormatNumber(r,c,-1);
  	    continue;
  	    }
  	 if (MenuMode == 4 && !eraser && !drop)
  	    {
        if (CursorSG != null) mmS.SetGrSyms(mmD.ActiveGraph,r,c,10000,CursorSG);
        continue;
        }
  	 if (MenuMode == 4 && eraser)
  	    {
        mmS.RemoveGrSyms(mmD.ActiveGraph,r,c);
        continue;
        }
  	 if (MenuMode == 0 && eraser)
  	    {
        if (!warned)
  	      {
          int answer = YesNoBox("Erase all data in\nthe selected area?\n\n");
          if (answer != 0) return(false);
          }
  	    warned = true;
  	    mmS.ClearCellData(r,c);
  	    continue;
  	    }
  	 if (MenuMode == 1 && eraser)
  	    {
        if (!warned)
  	      {
          int answer = YesNoBox("Erase this trail's specifications\nin the selected area?\n\n");
          if (answer != 0) return(false);
          }
  	    warned = true;
  	    // Steps and scopes are cleared for the whole area in one call, then the step summary is
  	    // reloaded and the method returns without visiting more cells.
  	    mmS.ClearSteps(mmD.ActiveStrip,tr1,tr2,tc1,tc2);
  	    mmS.RemoveScopesInArea(mmD.ActiveStrip,tr1,tr2,tc1,tc2);
        if (mmSum != null) mmSum.Reload();
        PP.repaint();
    	KillCursor();
    	return(true);
    	}
  	 if (MenuMode == 1 && HotCursor && !eraser && !drop)
  	    {
        PP.repaint();
        // The Apply cursor sets scopes over the area; any other strip cursor code is stored as a
        // step of that kind.
        if (CursorS.equals("Apply")) mmS.SetScopesInArea(mmD.ActiveStrip,tr1,tr2,tc1,tc2);
        else mmS.SetStepsInArea(mmD.ActiveStrip,tr1,tr2,tc1,tc2,CursorS);
        if (mmSum != null) mmSum.Reload();
        mmD.ClearSelections();
        PP.repaint();
    	KillCursor();
    	return(true);
    	}
      if (MenuMode == 3 && eraser)
        {
  	    mmS.ClearLines(r,c);
  	    continue;
  	    } 
  	  if (MenuMode == 0 && drop)
  	    {
        if (!warned)
  	      {
          int answer = YesNoBox("Fill selected area with contents\nof holding cell?\n\n");
          if (answer != 0) return(false);
          }
  	    warned = true;
  	    mmS.SetCellString(r,c,mmD.GrabbedString);
  	    continue;
  	    }
      // Anything not handled above, and not line drawing, ends here with false.
      if (MenuMode != 3 || eraser || drop) return(false);
      // Pattern 0: cells before the last row and column get both flags, the last row gets only the
      // second, the last column only the first, and the bottom-right corner neither.
      if (LineArea == 0)
        {
        if (r < tr2 && c < tc2) { mmS.SetLines(r,c,true,true); continue; }
        if (r == tr2 && c != tc2) mmS.SetLines(r,c,false,true);
        if (c == tc2 && r != tr2) mmS.SetLines(r,c,true,false);
        continue;
        }
      // Pattern 1, which skips the extension above: interior cells and cells on the last row or
      // last column get both flags, and the top row and left column get one flag each.
      if (LineArea == 1)
        {
        if (r > tr1 && r < tr2 && c > tc1 && c < tc2) { mmS.SetLines(r,c,true,true); continue; }
        if (r == tr1 && c != tc1) mmS.SetLines(r,c,true,false);
        if (r == tr2 && c != tc1) mmS.SetLines(r,c,true,true);
        if (c == tc1 && r != tr1) mmS.SetLines(r,c,false,true);
        if (c == tc2 && r != tr1) mmS.SetLines(r,c,true,true);
        continue;
        }
      // Pattern 2 leaves interior cells alone and sets one flag on the cells of each edge,
      // skipping the last row and last column positions as the conditions show.
      if (LineArea == 2)
        {
        if (r > tr1 && r < tr2 && c > tc1 && c < tc2) continue;
        if (r == tr1 && c != tc2) mmS.SetLines(r,c,false,true);
        if (r == tr2 && c != tc2) mmS.SetLines(r,c,false,true);
        if (c == tc1 && r != tr2) mmS.SetLines(r,c,true,false);
        if (c == tc2 && r != tr2) mmS.SetLines(r,c,true,false);
        continue;
        }
      return(false);
      }
    // In erasing modes the hot cursor is dropped after each completed row, so the eraser stays a
    // one-shot action.
    if (eraser) KillCursor();
    }
  PP.repaint();
  return(true);
  }

/**
 * Reopens the editor that belongs to the current screen, as done after a file is opened; the data
 * screen (mode 0) only gets a repaint.
 */
void ShowAssistor()
  {
  int which = MenuMode;
  EscapeKey();
  if (MenuMode >=1 && MenuMode <= 4)
    {
    SwitchTBar(MenuMode);
    KillTop();
    Assistors = true;
    if (which == 1)	ShowSymbols(Heavy);
    if (which == 2)	ShowFormats();
    if (which == 3)	ShowLines();
    if (which == 4)	ShowGraphs();
    }
  PP.repaint();
  }

/**
 * Handles tool bar commands. Format buttons start with '(', and the debug button toggles debug
 * mode. Any other button first leaves debug mode, because Debug toggles it off. The mode buttons
 * (#Data to #Graphs, and #More for formats) switch the tool bar, close the top screens and open
 * that mode's editor. #Revise, #Show and #Steps open an editor, the chart or the step summary only
 * in the modes named in their conditions.
 */
public void ToolsToDo(ActionEvent ae)
{
mmD.AcceptEditing();
String ac = ae.getActionCommand();
if (ac.length() > 1 && ac.charAt(0) == '(') { FormatSwitch(ac); return; }
if (ac.equals("#Debug")) { Debug(); return;} 
if (Debugging) Debug();
// Runs a full calculation with DoOnce set and repaints the result.
if (ac.equals("#Compute"))	{ mmD.AcceptEditing(); mmC.DoOnce = true; mmC.Compute("Regular"); PP.repaint(); return;}
int which = -1;
if (ac.equals("#Data")) which = 0;
else if (ac.equals("#Strips")) which = 1;
else if (ac.equals("#Formats")) which = 2;
else if (ac.equals("#Lines")) which = 3;
else if (ac.equals("#Graphs")) which = 4;
if (ac.equals("#More")) { which = 2; MoreButtonPushed = true; }

if (ac.equals("#Revise") && MenuMode == 2 && !ShowingFormats) { ShowFormats(); return;}
if (ac.equals("#Revise") && MenuMode == 1 && !ShowingStrips) { ShowStrips(); return;}
if (ac.equals("#Revise") && MenuMode == 3 && !ShowingLines) { ShowLines(); return;}
if (ac.equals("#Revise") && MenuMode == 4 && !ShowingGraphs) { ShowGraphs(); return;}
if (ac.equals("#Show") && (MenuMode == 4 || MenuMode == 0) && !ShowingChart) { ShowChart(); return;}
if (ac.equals("#Steps") && MenuMode == 1) { ShowSteps(); return;}

if (which >= 0)
	{
	EscapeKey();
	SwitchTBar(which);
	KillTop();
	Assistors = true;
	if (Assistors && which == 1) ShowSymbols(false);
	if (Assistors && which == 2) ShowFormats();
	if (Assistors && which == 3) ShowLines();
	if (Assistors && which == 4) ShowGraphs();
	PP.repaint();
	return;
	}
}

public void ToolAction(ActionEvent ae)
{
}

/**
 * Commands look like "^N" or "^P". With a chart showing, they move between graphs within 0 to
 * MAX_GRAPHS-1. Otherwise mmD moves its active item by one, and any open strip editor or step
 * summary is synced with it.
 */
public void PriorOrNext(ActionEvent ae)  	/* second character 'N' (next) or 'P' (prior) */
{
mmD.AcceptEditing();
EscapeKey();
String ac = ae.getActionCommand();

char c = ac.charAt(1);

if (ShowingChart)
	{
	if (c == 'N' && mmD.ActiveGraph < mmSheet.MAX_GRAPHS-1) mmD.ActiveGraph++;	// 25 graphs
	if (c == 'P' && mmD.ActiveGraph > 0) mmD.ActiveGraph--;
	mmCht.SetGraph(mmD.ActiveGraph);
	PP.repaint();
	return;
	}

if (c == 'N') mmD.AdjustActive(1);
else if (c == 'P') mmD.AdjustActive(-1);

if (ShowingStrips && mmSp != null) mmSp.SetSelectionToActive();
if (ShowingSteps && mmSum != null) mmSum.ChangeStrip();
}

/**
 * Returns whether a hot cursor was armed, so EscapeKeyU can let the first Escape drop only the
 * cursor.
 */
boolean KillCursor()
  {
  boolean was_cursor = HotCursor;
  HotCursor = false;
  PositionCursor = false;
  CursorS = null;
  CursorSG = null;
  PP.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  mmD.RepaintInfoLine();
  return(was_cursor);
  }

/**
 * Disarms like KillCursor but shows the wait pointer and leaves the info line alone;
 * OpenClipboardFile brackets the clipboard copy with this and KillCursor.
 */
void WaitCursor()
  {
  HotCursor = false;
  PositionCursor = false;
  CursorS = null;
  CursorSG = null;
  PP.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

/**
 * An Escape always closes an open chart. When a hot cursor was armed, dropping it is all this
 * press does, so a second press is needed to clear editing and selections.
 */
boolean EscapeKeyU()
  {
  if (ShowingChart) { KillChart(); }
  if (KillCursor()) { return(true); }
  EscapeKey();	// does return true always
  return(true);
  }

/**
 * Each step reports whether it changed anything, and the panel is repainted only if one did.
 */
boolean EscapeKey()
  {
  boolean result = false;
  if (KillCursor()) result = true;
  if (mmU.KillEditing()) result = true;
  if (mmU.KillComboBox()) result = true;
  if (mmD.ClearSelections()) result = true;
  if (mmD.ClearChangingWidth()) result = true;

  if (result) PP.repaint();

  return(true);
  }

/**
 * MissingImages counts failed cursor loads, and MissingName keeps the first failing name for the
 * message at the end of SetUp.
 */
int MissingImages = 0;
String MissingName;

/**
 * Reads the image as a resource next to this class. A missing resource, a read error and an
 * undecodable image each count as missing and return null.
 */
public Image LoadCursor(String name)
  {
  BufferedImage img = null;
  try
    {
    InputStream istream = getClass().getResourceAsStream(name);
    if (istream == null) { if (++MissingImages==1) MissingName = new String(name); return(null); }
    img = ImageIO.read(istream);
    istream.close();
    }
  catch (IOException e) { if (++MissingImages==1) MissingName = new String(name); return(null); }   
  if (img == null && ++MissingImages==1) MissingName = new String(name);
  return(img);
  }

ImageIcon MMicon;

/**
 * The window icon is read from a file in the working directory through ImageIcon, while the cursor
 * images come from class resources.
 */
public void LoadCursors()
  {
  MMicon = new ImageIcon("Mm.png");
  setIconImage(MMicon.getImage());
  CrGeneral = LoadCursor("General.png");
  CrEraser = LoadCursor("Eraser.png");
  CrFixed = LoadCursor("Fixed.png");
  CrClear = LoadCursor("Clear.png");
  CrPlus = LoadCursor("Plus.png");
  CrMinus = LoadCursor("Minus.png");
  CrMultiply = LoadCursor("Multiply.png");
  CrDivide = LoadCursor("Divide.png");
  CrEqualClear = LoadCursor("EqualClear.png");
  CrEqualOnly = LoadCursor("EqualOnly.png");
  CrMin = LoadCursor("Min.png");
  CrMax = LoadCursor("Max.png");
  CrPower = LoadCursor("Power.png");
  CrScope = LoadCursor("Scope.png");
  CrHorizontal = LoadCursor("Horizontal.png");
  CrVertical = LoadCursor("Vertical.png");
  CrBox = LoadCursor("Box.png");
  CrLabel = LoadCursor("Label.png");
  CrValue = LoadCursor("Value.png");
  CrC = LoadCursor("C.png");
  CrN1 = LoadCursor("N1.png");
  CrN2 = LoadCursor("N2.png");
  CrN3 = LoadCursor("N3.png");
  CrV1 = LoadCursor("V1.png");
  CrV2 = LoadCursor("V2.png");
  CrV3 = LoadCursor("V3.png");
  CrX1 = LoadCursor("X1.png");
  CrY1 = LoadCursor("Y1.png");
  CrX2 = LoadCursor("X2.png");
  CrY2 = LoadCursor("Y2.png");
  CrColon = LoadCursor("Colon.png");
  CrSemi = LoadCursor("Semi.png");
  CrDrop = LoadCursor("Drop.png");
  CrGrab = LoadCursor("Grab.png");
  CrFgeneral = LoadCursor("Fgeneral.png");
  CrSgeneral = LoadCursor("Sgeneral.png");
  CrSelect = LoadCursor("Select.png");
  CrCombine = LoadCursor("Combine.png");
  CrSplit = LoadCursor("Split.png");
  CrPush = LoadCursor("Push.png");
  CrAmp = LoadCursor("Amp.png");
  }

/**
 * Builds a custom cursor with the given hot spot and pulls focus to the panel so key strokes keep
 * reaching it.
 */
public void SetCursor(Image img, Point pt, String name)
  {
  Cursor cr = Toolkit.getDefaultToolkit().createCustomCursor(img, pt, name);
  PP.setCursor(cr);
  PP.requestFocusInWindow();
  }

public void SetPositionCursor(int which)	// which is a Cursor predefined type
  {                               // Used to implement a 'position me' kind of mode where the user clicks and the cursor
  PositionCursor = true;        // is used to reset LeftCol and TopRow with the mouse click
  PP.setCursor(Cursor.getPredefinedCursor(which));
  }

/**
 * The first character of the command is the '!' routing mark that actionPerformed used, so "!+"
 * arms the "+" cursor.
 */
public void SetHotCursor(ActionEvent ae)
  {
  String acc = ae.getActionCommand();
  String ac = acc.substring(1);
  SetHotCursorS(new String(ac));
  PP.requestFocusInWindow();
  }

/**
 * Arms a hot cursor. The outer loop runs once: a matched code sets its image and breaks, while an
 * unmatched one clears HotCursor and leaves. An unmatched code then gets the general cursor for
 * the current screen. Whatever matched, the (possibly renamed) code is stored and the cursor
 * armed. So "Mpy" ends as CursorS "Mpy1" with the general strip cursor, unless an area action
 * completes first and returns.
 */
public void SetHotCursorS(String ac)
  {
  Point pt = new Point(16,16);
  HotCursor = true;         // means what user can interact with now
  CursorS = new String(ac);
  mmD.AcceptEditing();
  // The multi-step families start at their first step, so ChangeStripCursor can cycle from 1 to 4.
  if (ac.equals("Mpy")) ac = "Mpy1"; else 
  if (ac.equals("Grw")) ac = "Grw1"; else
  if (ac.equals("Psv")) ac = "Psv1"; 
  while (HotCursor)
    {
    if (ac.equals("Eraser"))       
      {
      // With an area already selected, the eraser acts at once and never stays armed.
      if (mmD.SelectArea)
        {
        FillArea(true,false);
        KillCursor();
        return;
        }
      SetCursor(CrEraser,pt,ac);    
      break;
      }
    if (ac.equals("@"))           { SetCursor(CrFixed,pt,ac);      break; }
    if (ac.equals("!"))           { SetCursor(CrClear,pt,ac); 	break; }
    if (ac.equals("+"))           { SetCursor(CrPlus,pt,ac); 	    break; }
    if (ac.equals("-"))           { SetCursor(CrMinus,pt,ac); 	    break; }
    if (ac.equals("*"))           { SetCursor(CrMultiply,pt,ac);	break; }
    if (ac.equals("/"))           { SetCursor(CrDivide,pt,ac);     break; } else
    if (ac.equals("="))           { SetCursor(CrEqualClear,pt,ac); } else
    if (ac.equals("#"))           { SetCursor(CrEqualOnly,pt,ac); } else
    if (ac.equals("<"))           { SetCursor(CrMin,pt,ac); } else
    if (ac.equals(">"))           { SetCursor(CrMax,pt,ac); } else
    if (ac.equals("^"))           { SetCursor(CrPower,pt,ac); } else
    if (ac.equals(":"))           { SetCursor(CrColon,pt,ac); } else
    if (ac.equals(";"))           { SetCursor(CrSemi,pt,ac); } else
    if (ac.equals("&"))           { SetCursor(CrAmp,pt,ac); } else 
    if (ac.contains("Append Cell"))              // longer name coming from the menu
      {
      // The cell fix-up cursors are refused off the data screen and clear any selection, since
      // they act on one clicked cell.
      if (!ExportImport()) { KillCursor(); return; }
      mmD.ClearSelections();
      SetCursor(CrCombine,pt,ac);
      } else
    if (ac.contains("Split Cell"))
      {
      if (!ExportImport()) { KillCursor(); return; }
      mmD.ClearSelections();
      SetCursor(CrSplit,pt,ac);
      } else
    if (ac.contains("Push Cell"))
      {
      if (!ExportImport()) { KillCursor(); return; }
      mmD.ClearSelections();
      SetCursor(CrPush,pt,ac);
      } else
    if (ac.equals("Apply"))
      {
      SetCursor(CrScope,pt,ac);
      // With an area selected, the scope is applied immediately and no cursor stays armed.
      if (mmD.SelectArea) // apply at once to the selected area
        {
        FillArea(false,false);
        KillCursor();
        PP.repaint();
        return;
        }
      } else
    if (ac.equals("FApply"))
      {
      SetCursor(CrFgeneral,pt,ac);
      } else
    if (ac.equals("Grab")) 	// grab a cell from screen
      {
      SetCursor(CrGrab,pt,ac);
      } else
    if (ac.equals("Select"))
      {
      // A new selection cursor discards the previous area first.
      if (mmD.SelectArea) mmD.ClearSelections();
      SetCursor(CrSelect,pt,ac);  // for area cell selection
      } else
    if (ac.equals("Drop")) 	// drop a cell into already selected array
      {
      // Dropping into an existing area acts at once when confirmed; if FillArea refuses, the drop
      // cursor is armed instead.
      if (mmD.SelectArea)
        {
        if (FillArea(false,true))
          {
          KillCursor();
          return;
          }
        }
      SetCursor(CrDrop,pt,ac);  // for area put operation
      } else { HotCursor = false; continue; }
    break;
    }
  if (!HotCursor && MenuMode == 1) 
    {
    SetCursor(CrSgeneral,pt,ac);
    }
  else if (!HotCursor && MenuMode == 2) 
    {
    SetCursor(CrFgeneral,pt,ac);
    }
  else
    {
    if (!HotCursor) SetCursor(CrGeneral,pt,ac); 
    }
  CursorS = new String(ac);
  HotCursor = true;
  mmD.RepaintInfoLine();
  }

// must_be_row == true means a row selection is required, otherwise a row or column selection
boolean CheckSelectForRC(boolean must_be_row)
  {
  // A row selection counts only when both of its ends are set (not negative); columns are accepted
  // only when must_be_row is false.
  if (mmD.SelectRow && mmD.SelectTRow1 >=0 && mmD.SelectTRow2 >=0) return(true);
  if (must_be_row) { NoRowMessage(); return(false); }
  if (mmD.SelectCol && mmD.SelectTCol1 >=0 && mmD.SelectTCol2 >=0) return(true);
  RowColMessage();
  return(false);
  }

/**
 * Rows take priority when both selection kinds are flagged; both flags are cleared afterwards and
 * the step summary is reloaded.
 */
void DeleteRC()
  {
  if (!CheckSelectForRC(false)) return;
  if (mmD.SelectRow) mmS.DeleteRows(mmD.ActiveStrip,mmD.SelectTRow1,mmD.SelectTRow2);
  else				 mmS.DeleteCols(mmD.ActiveStrip,mmD.SelectTCol1,mmD.SelectTCol2);
  mmD.SelectCol = mmD.SelectRow = false;
  if (mmSum != null) mmSum.Reload();
  PP.repaint();
  }

void InsertRC()
  {
  if (!CheckSelectForRC(false)) return;
  if (mmD.SelectRow) mmS.InsertRows(mmD.ActiveStrip,mmD.SelectTRow1,mmD.SelectTRow2);
  else				 mmS.InsertCols(mmD.ActiveStrip,mmD.SelectTCol1,mmD.SelectTCol2);
  mmD.SelectCol = mmD.SelectRow = false;
  if (mmSum != null) mmSum.Reload();
  PP.repaint();
  }

void InsertClone()    
  {
  // Both row ends must be above 0 so that a row above the selection exists to be cloned.
  if (mmD.SelectTRow1 <= 0 || mmD.SelectTRow2 <=0) { NoRowMessage(); return;}
  if (!CheckSelectForRC(true)) return;
  mmS.CloneRows(mmD.ActiveStrip,mmD.SelectTRow1,mmD.SelectTRow2);
  if (mmSum != null) mmSum.Reload();
  mmD.SelectRow = false;
  PP.repaint();
  }
  
boolean WasShowingGraphs = false;  

/**
 * Remembers whether the graph editor was open so KillChart can reopen it. The chart is allowed
 * only on the data or graph screen; from the data screen it always starts at graph 0 and resets
 * ActiveGraph to match.
 */
public void ShowChart()
  {
  if (MenuMode == 4 && ShowingGraphs) WasShowingGraphs = true; else WasShowingGraphs = false;
  KillTop();
  EscapeKey();
  if (MenuMode != 0 && MenuMode != 4) return;
  ShowingChart = true;
  mmCht = new mmChart();
  mmCht.SetUp(this);
  if (MenuMode == 0) { mmCht.SetGraph(0); mmD.ActiveGraph = 0; }
  else mmCht.SetGraph(mmD.ActiveGraph);
  }

/**
 * Disposes of the chart and, when it was opened from the graph editor, reopens that editor.
 */
public void KillChart()
  {
  if (mmCht != null) mmCht.Kill();
  mmCht = null;
  ShowingChart = false;
  if (MenuMode == 4 && WasShowingGraphs) ShowGraphs();
  WasShowingGraphs = false;
  PP.repaint();
  }

/**
 * StripWasCut is reset to false before each cut or put-back of a trail.
 */
cal_strip StripHeld = null;
boolean StripWasCut;

mmFile mmFl;
mmPrint mmPr;

/**
 * The last paths used by the clipboard file choosers, reused as their starting locations.
 */
String ExImOpenPath;
String ExImSavePath;

/**
 * Menu commands are matched mostly by substring, and the first match wins, so order matters: for
 * example any text containing "Grab" opens info page 5. Nothing runs while a chart is up. Commands
 * after "Controls" are refused in debug mode.
 */
public void MenuAction(ActionEvent ae)
{
mmD.AcceptEditing();
String ac = ae.getActionCommand();
if (ShowingChart) { GraphEscapeMessage(); return; }
if (ac.contains("Whiteout")) { mmS.Whiteout(); PP.repaint(); return; }
if (ac.contains("Highlight")) { mmS.ClearHighlights(); PP.repaint(); return; }
if (ac.contains("Website"))	{ Website(); return; }

// After opening, the current screen's editor is reopened through ShowAssistor.
if (ac.equals("Open"))	{ OpenFile(-1); ShowAssistor(); PP.repaint();return;}
if (ac.equals("Save As")) { SaveAsFile(true); PP.repaint(); return;}
if (ac.equals("Save")) { SaveAsFile(false); PP.repaint(); return;}
if (ac.equals("New")) { if (AskSave() == 2) return; NewFile(); PP.repaint(); return;}
if (ac.contains("AFILE")) { RecentFile(ac); ShowAssistor(); PP.repaint(); return;}

// Cut Out and Put Back work only on the strip screen outside debug mode; a failure at any point
// falls through to the message.
if (ac.contains("Trail Steps"))	{ 					// "Cut Out" and "Put Back" of cal_strip
							if (MenuMode == 1)
								{
								if (Debugging){ DebugMessage(); return; }
								if (mmS != null)
									{
									StripWasCut = false;
									if (ac.contains("Cut Out"))
										{
										boolean worked_ok = mmS.CutCalStrip();
										if (worked_ok) { PP.repaint(); return; }
										}
									if (ac.contains("Put Back"))
										{
										boolean worked_ok = mmS.PasteCalStrip();
										if (worked_ok) { PP.repaint(); return; }
										}
									} 
								}
							ShowMessageBox("No Trail To Work With"); 
							return;
							} else
if (ac.contains("All Sym") ||  ac.contains("Lite Sym")) 
							{ 
							if (ShowingSymbols) ShowSymbols(false);
							if (ac.contains("All Sym"))
							    ShowSymbols(true); 
							else ShowSymbols(false); 
							return;
							} 
if (ac.contains("WHEN")) { ShowWhen();  return; }
if (ac.contains("Find")) { ShowFind();  return; }
if (ac.contains("Controls")) { ShowExport();  return; }
if (Debugging){ DebugMessage(); return; }
if (ac.contains("Web Site")) { WebPage("http://app-home.example"); return; }
if (ac.contains("Videos")) { WebPage("http://app-home.example/tutorials.html"); return; }
if (ac.contains("Options")) { ShowInfo(1); return; }
if (ac.contains("Screens")) { ShowInfo(2); return; }
if (ac.contains("Entering data")) { ShowInfo(3); return; }
if (ac.contains("Moving")) { ShowInfo(4); return; }
if (ac.contains("Grab")) { ShowInfo(5); return; }
if (ac.contains("<Esc>")) { ShowInfo(6); return; }
if (ac.contains("Basics")) { ShowInfo(7); return; }
if (ac.contains("Refer")) { ShowInfo(8); return; }
// KillTop runs first so an open info page is closed; otherwise ShowInfo would only turn that page
// to 101.
if (ac.contains("Built-in")) { KillTop(); ShowInfo(101); return; }

if (ac.contains("Freeze")) { mmD.Glue(); return; }
if (ac.equals("Defrost")) { mmD.UnGlue(); return; }
if (ac.contains("Insert Blank")) { InsertRC(); PP.repaint(); return; }
if (ac.contains("Delete Sel")) { DeleteRC(); PP.repaint(); return; }
if (ac.contains("Insert Clone")) { InsertClone(); PP.repaint(); return; }
if (ac.contains("Data Col")) { mmD.AutoSize(); PP.repaint(); return; }
if (ac.contains("all trails")) { mmD.AutoSizeTrails(true); PP.repaint(); return; }
if (ac.contains("this trail")) { mmD.AutoSizeTrails(false); PP.repaint(); return; }
if (ac.contains("Sort Now")) { mmC.sort_rows();  PP.repaint(); KillCursor();  return; }
if (ac.contains("Explain Sort")) { ExplainSort(); return; }

if (ac.contains("Select All")) { SelectAll(); return; }
if (ac.contains("Push")) {  SetHotCursorS("Push Cell To The Right"); return; }
if (ac.contains("Split")) {  SetHotCursorS("Split Cell At Space"); return; }
if (ac.contains("Append")) {  SetHotCursorS("Append Cell To The Right To This One");  return; }

if (ac.contains("Abbreviate")) {SetAbbreviate(); PP.repaint(); return; }
if (ac.contains("Protect")) { SetProtection(); return; }
if (ac.contains("custom")) { SetCustomLines(); PP.repaint(); return; }
if (ac.contains("assistors")) { SetAssistors(); PP.repaint(); return; }
if (ac.contains("backup")) { SetBackup(); return; }
if (ac.contains("Ascending")) { SetAscending(); return; }
if (ac.contains("Characters")) { SetCharacters(); return; }
if (ac.contains("Ignore Case")) { SetIgnoreCase(); return; }
if (ac.contains("Comments")) { SingleCommentBox("Comments"); PP.repaint(); return; }
if (ac.contains("Print")) { Print(); return; }
if (ac.contains("About")) { StateOfVersion(); return; }
}

/**
 * Escape is handled even with a chart showing; all other navigation keys are refused until the
 * chart is closed.
 */
public void KeyPerformed(ActionEvent ae)
{
String ac = ae.getActionCommand();
if (ac.equals("ESCAPE")) { EscapeKeyU(); return; }
if (ShowingChart) { GraphEscapeMessage(); return; }
if (ac.equals("UP")) { mmD.LineUp(); return; }
if (ac.equals("DOWN")) { mmD.LineDown(); return; }
if (ac.equals("PAGE_DOWN")) { mmD.PageDown(); return; }
if (ac.equals("PAGE_UP")) { mmD.PageUp(); return; }
if (ac.equals("HOME")) { mmD.Home(); return; }
if (ac.equals("END")) { mmD.End(); return; }
if (ac.equals("LEFT")) { mmD.Left(); return; }
if (ac.equals("RIGHT")) { mmD.Right(); return; }
}

/**
 * Routes every command: '#' and '(' go to the tool bar handler even in debug mode. Everything else
 * is refused while debugging. "<Esc>" drops mmD's edit before the usual Escape. Other commands
 * accept pending edits, then '!' arms a cursor, '^' steps prior or next, and the rest go to
 * MenuAction.
 */
@Override
public void actionPerformed(ActionEvent ae)
{
String ac = ae.getActionCommand();
if (ac == null) return;
char c = ac.charAt(0);
if (c == '#' || c == '(')
	{
	ToolsToDo(ae);
	return;
	}
if (Debugging) { DebugMessage(); return; }
if (ac.equals("<Esc>")) { mmD.KillEditing(); EscapeKeyU(); return; }
mmD.AcceptEditing();
if (c == '!')  { SetHotCursor(ae); return; }
if (c == '^')  { PriorOrNext(ae); return; }
MenuAction(ae);
}

/**
 * The WindowListener methods have empty bodies; closing is handled by the adapter added in SetUp.
 */
@Override
public void windowOpened(WindowEvent e) { }

@Override
public void windowClosed(WindowEvent e) { }

@Override
public void windowClosing(WindowEvent e) { }

@Override
public void windowDeiconified(WindowEvent e) { }

@Override
public void windowIconified(WindowEvent e) { }

@Override
public void windowActivated(WindowEvent e) { }

@Override
public void windowDeactivated(WindowEvent e) {  }

/**
 * Advances an armed cursor to the next in its family. On the strip screen: ! + - * / = # back to
 * !, the min, max, power, colon and semicolon cursors go to +, & runs through &2 to &8 and back,
 * and the Mpy, Grw and Psv steps cycle 1 to 4. On the graph screen, with the editor open, symbols
 * cycle as listed below. The data, format and line screens are left alone.
 */
public void ChangeStripCursor()
{
String s = null;
if (!HotCursor) return;
if (MenuMode == 0 || MenuMode == 2 || MenuMode == 3) return;
boolean found = true;
if (MenuMode == 1) 
    {
    if (CursorS.equals("!"))    s = "+"; else
    if (CursorS.equals("+"))  s = "-"; else
    if (CursorS.equals("-"))  s = "*"; else
    if (CursorS.equals("*"))  s = "/"; else
    if (CursorS.equals("/"))  s = "="; else
    if (CursorS.equals("="))  s = "#"; else
    if (CursorS.equals("#"))  s = "!"; else
    if (CursorS.equals("<"))  s = "+"; else
    if (CursorS.equals(">"))  s = "+"; else
    if (CursorS.equals("^"))  s = "+"; else
    if (CursorS.equals("%"))  s = "+"; else
    if (CursorS.equals(":"))  s = "+"; else
    if (CursorS.equals(";"))  s = "+"; else
    if (CursorS.equals("&"))  s = "&2"; else
    if (CursorS.equals("&2"))  s = "&3"; else
    if (CursorS.equals("&3"))  s = "&4"; else
    if (CursorS.equals("&4"))  s = "&5"; else
    if (CursorS.equals("&5"))  s = "&6"; else
    if (CursorS.equals("&6"))  s = "&7"; else
    if (CursorS.equals("&7"))  s = "&8"; else
    if (CursorS.equals("&8"))  s = "&"; else
    if (CursorS.equals("Rdm"))  s = "%"; else
    if (CursorS.equals("Mpy1"))  s = "Mpy2"; else
    if (CursorS.equals("Mpy2"))  s = "Mpy3"; else
    if (CursorS.equals("Mpy3"))  s = "Mpy4"; else
    if (CursorS.equals("Mpy4"))  s = "Mpy1"; else
    if (CursorS.equals("Grw1"))  s = "Grw2"; else
    if (CursorS.equals("Grw2"))  s = "Grw3"; else
    if (CursorS.equals("Grw3"))  s = "Grw4"; else
    if (CursorS.equals("Grw4"))  s = "Grw1"; else
    if (CursorS.equals("Psv1"))  s = "Psv2"; else
    if (CursorS.equals("Psv2"))  s = "Psv3"; else
    if (CursorS.equals("Psv3"))  s = "Psv4"; else
    if (CursorS.equals("Psv4"))  s = "Psv1"; else
    found = false;
    }
if (MenuMode == 1)
	{
	if (found) 
	{
	SetHotCursorS(s);
	mmD.RepaintInfoLine();
	}
	return;
	}
found = false;
// Graph symbols cycle L and V in a pair, and V1, V2, V3, C, N1, N2 in order. After N2 comes N3 for
// graph types up to 7, otherwise Y1; N3 returns to V1, and Y1, Y2, X1, X2 lead back to N1.
if (MenuMode == 4 && ShowingGraphs && mmGr != null && CursorSG != null)
  {
  found = true;
      if (CursorSG.equals("L"))    s = "V"; else
      if (CursorSG.equals("V"))  s = "L"; else

      if (CursorSG.equals("V1"))  s = "V2"; else
      if (CursorSG.equals("V2"))  s = "V3"; else
      if (CursorSG.equals("V3"))  s = "C"; else
      if (CursorSG.equals("C"))  s = "N1"; else
      if (CursorSG.equals("N1"))  s = "N2"; else
      if (CursorSG.equals("N3"))  s = "V1"; else
      
      if (CursorSG.equals("Y1"))  s = "Y2"; else    
      if (CursorSG.equals("Y2"))  s = "X1"; else
      if (CursorSG.equals("X1"))  s = "X2"; else
      if (CursorSG.equals("X2"))  s = "N1"; else
      if (CursorSG.equals("N2"))  
        {         // next symbol depends on the graph type
        if (mmGr.TheGraphType <= 7) s = "N3"; else s = "Y1";
        } 
      else
      found = false;
  }
if (!found) return;
GraphApply(s);
return;
}

/**
 * Returns the fixed text for each multi-step strip cursor code, and an empty string for any other
 * code.
 */
String GetCursorSymbols(String code)
  {
  if (code.equals("&")) return("&"); else
  if (code.equals("&2")) return("!total?="); else
  if (code.equals("&3")) return("!mean?="); else
  if (code.equals("&4")) return("!max?="); else
  if (code.equals("&5")) return("!min?="); else
  if (code.equals("&6")) return("!count?="); else
  if (code.equals("&7")) return("!median?="); else
  if (code.equals("&8")) return("!stndev?="); else
  if (code.equals("Mpy1")) return("!=mA"); else
  if (code.equals("Mpy2")) return("!/12=mI"); else
  if (code.equals("Mpy3")) return("!*12=mP"); else
  if (code.equals("Mpy4")) return("Mpy="); else
  if (code.equals("Grw1")) return("!=gF"); else
  if (code.equals("Grw2")) return("!=gL"); else
  if (code.equals("Grw3")) return("!=gP"); else
  if (code.equals("Grw4")) return("Grw="); else
  if (code.equals("Psv1")) return("!=pF"); else
  if (code.equals("Psv2")) return("!=pR"); else
  if (code.equals("Psv3")) return("!=pP"); else
  if (code.equals("Psv4")) return("Psv="); else  
  return("");
  }

/**
 * Returns the fixed description for each multi-step cursor code, and an empty string for any other
 * code.
 */
String GetCursorExplain(String code)
  {
  if (code.equals("&")) return("& Combo Values -- For columns of data only"); else 
  if (code.equals("&2")) return("fetch and place Total"); else      // Total
  if (code.equals("&3")) return("fetch and place Mean"); else      	// Mean
  if (code.equals("&4")) return("fetch and place Max"); else        // Max
  if (code.equals("&5")) return("fetch and place Min"); else        // Min
  if (code.equals("&6")) return("fetch and place Count"); else      // Count
  if (code.equals("&7")) return("fetch and place Median"); else     // Median
  if (code.equals("&8")) return("fetch and place Standard Deviation"); else     // Standard Deviation
  if (code.equals("Mpy1")) return("Enter amount borrowed (from cell) to put in memory mA"); else
  if (code.equals("Mpy2")) return("Enter interest rate per period converting yearly to monthly to put in memory mI"); else
  if (code.equals("Mpy3")) return("Enter number of periods converting years to months to put in memory mP"); else
  if (code.equals("Mpy4")) return("Calculate monthly payment from values in memories and put into cell"); else
  if (code.equals("Grw1")) return("Enter value (in cell) for the First period to put in memory gF"); else
  if (code.equals("Grw2")) return("Enter value (in cell) for the Last period to put in memory gL"); else
  if (code.equals("Grw3")) return("Enter number of periods (in cell) to put in memory gP"); else
  if (code.equals("Grw4")) return("Calculate growth rate per period from values in memories and put into cell"); else
  if (code.equals("Psv1")) return("Enter future value (from cell) to put in memory dF"); else
  if (code.equals("Psv2")) return("Enter discount rate (from cell %) per period to put in memory dR"); else
  if (code.equals("Psv3")) return("Enter number of periods (from cell) to put in memory gP"); else
  if (code.equals("Psv4")) return("Calculate present value from values in memories and put into cell"); else  
  return("");
  }

public void FileNotFound() { ShowMessageBox("File not found or corrupted.\n\n"); }

/** Open a file.
    which = 99 opens StartUpFile, 0 and up opens that recent file,
    a negative value puts up a file chooser
*/
public void OpenFile(int which)
  {
  // The startup file skips AskSave and NewFile because the sheet is still fresh from SetUp, and it
  // is opened with Open(true).
  if (which == 99)
    {
    FullPath = StartUpFile;
    FileName = "";
    mmFl = new mmFile();
    mmFl.SetUp(this,mmS,mmD,FullPath,FileName);
    int result = mmFl.Open(true);
    if (result == 0) {if (which > 0) AddRecentFile(FullPath,FileName); }
    else { FileName = null; if (result == 2) FileNotFound(); }
    SwitchTBar(MenuMode);
    SetTitle();
    mmMenu.SetStates();
    mmFl = null;
    return;
    }

  // Declining to cancel, or saving successfully, lets the recent file replace the current sheet.
  if(AskSave() == 2) return;      // this is a kind of Save on entering recent file
  
  if (which >= 0)
    {
    FullPath = RecentPaths[which];
    FileName = RecentNames[which];
    // mmFile is set up before NewFile because NewFile clears FullPath and FileName, which are then
    // restored from the recent arrays. Index 0 is not re-added because it is already at the top.
    mmFl = new mmFile();
    mmFl.SetUp(this,mmS,mmD,FullPath,FileName);
    NewFile();
    FullPath = RecentPaths[which];
    FileName = RecentNames[which];
    int result = mmFl.Open(false);
    if (result == 0) { if (which > 0) AddRecentFile(FullPath,FileName); } 
    else { FileName = null; if (result == 2) FileNotFound(); }
    SwitchTBar(MenuMode);
    SetTitle();
    mmMenu.SetStates();
    mmFl = null;
    return;
    }
    
  JFileChooser FC = new JFileChooser();
  FileNameExtensionFilter filter = new FileNameExtensionFilter("T/Maker Files and zzzBackups (.tmkr )", "tmkr");
  FC.addChoosableFileFilter(filter);
  FC.setFileFilter(filter);

  String path;
  // Given a file rather than a directory, JFileChooser starts in that file's parent folder, which
  // is the folder of the most recent file; a path error falls back to the working directory.
  if (MaxRecentFiles > 0)
    {
    path = RecentPaths[0];
    File f = new File(path);
    try { path = f.getCanonicalPath(); }
    catch (Exception e) { path = System.getProperty("user.dir"); }
    }
  else path = System.getProperty("user.dir");

  FC.setCurrentDirectory(new File(path));
  FC.setFileSelectionMode(JFileChooser.FILES_ONLY);
  FC.setDialogTitle("Open T/Maker File");
  int result = FC.showOpenDialog(this);
  if (result !=  JFileChooser.APPROVE_OPTION) return;
  File SelectedFile = FC.getSelectedFile();	// Retrieve the path
  path = SelectedFile.getAbsolutePath();
  String name = SelectedFile.getName();

  mmFl = new mmFile();
  mmFl.SetUp(this,mmS,mmD,path,name);
  NewFile();
  FullPath = path;
  FileName = name;
  result = mmFl.Open(false);
  if (result == 0) AddRecentFile(FullPath,FileName); 
  else { FileName = null; if (result == 2) FileNotFound(); }
  mmMenu.SetStates();
  SwitchTBar(MenuMode);
  SetTitle();
  mmFl = null;
  return;
  }

/**
 * A plain Save of a named sheet writes straight back to FullPath. Otherwise a chooser loops: No at
 * the replace prompt shows the chooser again, and Cancel in either place returns with nothing
 * saved. The chosen file is then saved with the .tmkr extension, placed at the top of the recent
 * list, and written with the Backup option.
 */
public void SaveAsFile(boolean as_option)
{
if (!as_option && FileName != null)	// plain Save with a known name, otherwise we produce a file chooser
  {
  mmFl = new mmFile();
  mmFl.SetUp(this,mmS,mmD,FullPath,FileName);
  WasSaved = true;
  mmFl.Save(Backup);
  return;
  }
int result;
String path;
File NewFile;
File SelectedFile;
for (;;)
  {
  JFileChooser FC = new JFileChooser();
  FC.setDialogTitle("Save T/Maker File -- '.tmkr' will be appended if absent");
  FileNameExtensionFilter filter = new FileNameExtensionFilter("T/Maker Files ( .tmkr )", "tmkr");
  FC.addChoosableFileFilter(filter);
  FC.setFileFilter(filter);
  NewFile = null;

  if (MaxRecentFiles > 0)
    {  
    String path1 = RecentPaths[0];
    // For an unnamed sheet the most recent path has its name swapped, e.g. "/a/Plan.tmkr" with
    // name "Plan.tmkr" becomes "/a/NewName.tmkr"; a named sheet proposes the most recent file
    // itself.
    if (FileName == null) path1 = path1.replace(RecentNames[0],"NewName.tmkr");	/* propose a new name in the last used folder */
    NewFile = new File(path1);
    }
  else
    {
    path = System.getProperty("user.dir");
    FC.setCurrentDirectory(new File(path));
    }

  FC.setSelectedFile(NewFile);
  FC.setFileSelectionMode(JFileChooser.FILES_ONLY);
  result = FC.showSaveDialog(this);

  if (result !=  JFileChooser.APPROVE_OPTION) return;
  
  SelectedFile = FC.getSelectedFile();	// Retrieve the path
  path = SelectedFile.getAbsolutePath();
  
  String s = path;

  // The extension is added before the existence test, so typing "budget" checks and later writes
  // "budget.tmkr".
  if (!s.endsWith(".tmkr")) s = s + ".tmkr";  
  File Test = new File(s);
  if (!Test.exists()) break;
  result = YesNoCancelBox("Replace existing file?");	 // 0 (yes), 1 (no) or 2 (cancel) returned
  if (result == 2) return;
  if (result == 1) continue;
  break;
  }
// WasSaved is set before mmFile.Save runs, and the save's outcome is not checked here.
WasSaved = true;
FileName = SelectedFile.getName();

if (!FileName.endsWith(".tmkr")) { String s = FileName; FileName = s + ".tmkr"; }
	
if (!path.endsWith(".tmkr")) path = path + ".tmkr";	
FullPath = path;
AddRecentFile(FullPath,FileName);
mmFl = new mmFile();
mmFl.SetUp(this,mmS,mmD,FullPath,FileName);
mmFl.Save(Backup);
mmFl = null;
SetTitle();
}

/**
 * Sets the mmFile fields directly instead of calling its SetUp, because no sheet file path is
 * involved.
 */
boolean LoadConfigFile() 	// false if no config file was loaded
{
mmFl = new mmFile();
mmFl.mmF = this;
mmFl.mmS = mmS;
int result = mmFl.LoadConfig();
mmFl = null;
if (result == 2) return(false);
return(true);
}

void SaveConfigFile()
{
mmFl = new mmFile();
mmFl.mmF = this;
mmFl.mmS = mmS;
mmFl.SaveConfig();
mmFl = null;
}

/**
 * Printing is handed entirely to a new mmPrint, whose SetUp receives this frame.
 */
public void Print()
{
mmPr = new mmPrint();
mmPr.SetUp(this);
}

/**
 * Opens the address in the desktop browser; an IOException is reported in a message box.
 */
public void WebPage(String url)
{
try { Desktop.getDesktop().browse(URI.create(url)); } catch (IOException e)
	{ ShowMessageBox("Internet Access Failed"); }
}

public void Theme1()
{
WebPage("https://www.youtube.com/watch?v=E64OI0FTnwU");
}

public void Theme2()
{
WebPage("https://www.youtube.com/watch?v=XcYsO890YJY");
}

public void Website()
{
WebPage("http://www.app-home.example");
}

void StateOfVersion()
{
ShowMessageBox("(C) Copyright Alex Sample 2020\nAll Rights Reserved\nVersion 5.21\nReleased: June 23, 2026");
}

/**
 * Copies a chosen text file, decoded as UTF-8, onto the system clipboard as plain text. Files that
 * are empty or longer than 90000 bytes are rejected. The chosen path is remembered for the next
 * chooser even when the file is rejected.
 */
public void OpenClipboardFile()	// loads a text file into the system clipboard
  {
  JFileChooser FC = new JFileChooser();
  FileNameExtensionFilter filter = new FileNameExtensionFilter("Text File ( .csv, .txt, .whatever )", "txt", "csv");
  FC.addChoosableFileFilter(filter);
  FC.setFileFilter(filter);

  String path = System.getProperty("user.dir");

  if (ExImOpenPath != null && ExImOpenPath.length() > 0) path = ExImOpenPath;

  FC.setCurrentDirectory(new File(path));
  FC.setFileSelectionMode(JFileChooser.FILES_ONLY);
  FC.setDialogTitle("Load Text File To Clipboard");
  int result = FC.showOpenDialog(this);
  if (result !=  JFileChooser.APPROVE_OPTION) return;
  File SelectedFile = FC.getSelectedFile();	// Retrieve the path
  ExImOpenPath = SelectedFile.getAbsolutePath();
  long flength = SelectedFile.length();
  if (flength > 90000 || flength == 0) { ShowMessageBox("File too long or inappropriate\n\n"); return; }
  String ImString;
  try
	 {
	 byte[] bytes = Files.readAllBytes(SelectedFile.toPath());
	 ImString = new String(bytes, "UTF-8");
	 }
  catch (IOException e) { ShowMessageBox("File Exception Encountered.\nOperation Failed."); return; }

  WaitCursor();
  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  StringSelection ss = new StringSelection(ImString);
  clipboard.setContents(ss, null);
  KillCursor();
  }

/**
 * Writes the clipboard's text to the chosen file, replacing any existing file without asking; the
 * text is encoded with the platform default charset. Clipboard contents without a string flavour
 * are rejected after the chooser closes, and the path is remembered only when text was found.
 */
public void SaveClipboardFile()	// writes the clipboard text to a file
  {
  JFileChooser FC = new JFileChooser();
  FC.setDialogTitle("Save Clipboard To File");
  FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File ( .csv, .txt, .whatever )", "csv", "txt");
  FC.addChoosableFileFilter(filter);
  FC.setFileFilter(filter);
  File NewFile = null;
  String path = System.getProperty("user.dir");
  if (ExImSavePath != null && ExImSavePath.length() > 0) path = ExImSavePath;
  NewFile = new File(path);
  FC.setCurrentDirectory(NewFile);
  FC.setFileSelectionMode(JFileChooser.FILES_ONLY);
  int result = FC.showSaveDialog(this);
  if (result !=  JFileChooser.APPROVE_OPTION) return;
  
  String ImpString = "";
  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
  Transferable contents = clipboard.getContents(null);
  // Checking the flavour first avoids an UnsupportedFlavorException on image or file contents; a
  // null Transferable counts as empty.
  boolean hasStringText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
  if (hasStringText)
   {
   try { ImpString = (String)contents.getTransferData(DataFlavor.stringFlavor); }
   catch (UnsupportedFlavorException | IOException ex){ ShowMessageBox("Clipboard Contents Not Appropriate"); return; }
   }

  if (!hasStringText) { ShowMessageBox("Clipboard Contents Not Appropriate Or Empty"); return; }
  
  File SelectedFile = FC.getSelectedFile();	// Retrieve the path
  path = SelectedFile.getAbsolutePath();
  ExImSavePath = path;
  try
	 {
	 Files.write(Paths.get(path), ImpString.getBytes());
	 }
  catch (IOException e) { ShowMessageBox("Save Operation Failed"); }
  }

}
