/*
 * Lays out and paints a spreadsheet-style grid on a PaintPanel, and turns mouse and navigation
 * input into sheet changes and edit requests. Each paint recomputes the layout in three steps.
 * SetRects sizes the info line and grid from the panel, SetTrueStuff maps screen rows and columns
 * to sheet rows and columns in TrueRow and TrueCol, and SetCellRects turns the widths into the
 * pixel positions that GetCellRect and the painters read. The frame's MenuMode decides whether
 * each column shows a symbol part (trails, formats or graphs) beside its data part, and its
 * TopRow, LeftCol, FixedRow and FixedCol fields decide what is visible. Mouse handlers classify a
 * point with WhereIsMouse and route it through HotCursorAction, the selection methods or the mmUI
 * editors, and most changes end in a repaint. All drawing goes through the shared curG field,
 * which paint or a direct-draw path must set first.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.SwingUtilities;

public class mmDraw implements ActionListener, KeyListener  {

	/**
	 * Codes that WhereIsMouse stores in MouseSpot.spot to say which part of the panel a point
	 * falls on; handlers test these codes rather than coordinates.
	 */
	static int MS_NOWHERE= 1;
	static int MS_GRID= 2;
	static int MS_DATA_CELL= 3;
	static int MS_SYM_CELL= 4;
	static int MS_ROW_SIDE= 5;
	static int MS_RIGHT_SIDE= 6;
	static int MS_COL_SIDE= 7;
	static int MS_BOTTOM_SIDE= 8;
	static int MS_AREA_SPOT= 9;
	static int MS_WIDTH_SPOT= 10;
	static int MS_GRAB_SPOT= 11;

	static int MOUSE_NEAR= 16;

	/**
	 * Widths in pixels for symbol (strip) cells and data cells. Every row is DEF_ROW_HEIGHT tall,
	 * and AutoSize, AutoSizeTrails and ChangeColWidth keep widths between MIN_CELL_WIDTH and the
	 * matching maximum.
	 */
	int DEF_SCELL_WIDTH= 60;
	int	DEF_CELL_WIDTH= 80;
	int DEF_ROW_HEIGHT= 32;
	int MAX_SCELL_WIDTH= 175;
	int MAX_CELL_WIDTH= 190;

	int INFO_LINE_HEIGHT= 27;
	int MIN_CELL_WIDTH= 60;
	/**
	 * Caps the number of screen rows; TrueRow, c_rect_y and HasSymbols are sized from it.
	 */
	int MAX_ROWS_ON_SCREEN= 40;

	boolean Debug= false;

	/**
	 * Each Show flag is paired with a helper reference set by its SetShow method; PaintInfoLine
	 * calls a helper only when the flag is set and the reference is non-null.
	 */
	boolean ShowInfo= false;
	boolean ShowSymbols= false;
	boolean ShowFormats= false;
	boolean ShowStrips= false;
	boolean ShowLines= false;
	boolean ShowGraphs= false;
	boolean ShowWhen= false;
	boolean ShowFind= false;
	boolean ShowSteps= false;
	boolean ShowExport= false;

	/**
	 * While TopUsed is set, a band TopHeight pixels tall sits above the info line, and SetRects
	 * moves the info line and grid down by that amount.
	 */
	boolean TopUsed= false;
	int TopHeight= 0;

	int InfoHeight= INFO_LINE_HEIGHT;
	Rectangle InfoRect= new Rectangle();

	int TOP_SPACE= 22;
	int LEFT_SPACE= 40;

	int RIGHT_SPACE= 6;
	int BOTTOM_SPACE= 6;

	/**
	 * Widths per sheet column: ColumnWidth for data parts, StripWidth for symbol parts. They are
	 * indexed by sheet column, unlike the screen-indexed arrays below.
	 */
	int ColumnWidth[];
	int StripWidth[];

	int s_col_w[]; //on screen strip widths
	int c_col_w[]; //corresponding data column widths

	/**
	 * Left edge of the symbol part and of the data part for each screen column, and top edge of
	 * each screen row, all filled by SetCellRects.
	 */
	int s_rect_x[];
	int c_rect_x[];
	int c_rect_y[];

	/**
	 * Non-zero where the screen cell [row][col] holds trail or graph symbols; FillHasSymbols or
	 * FillGrHasSymbols refill it before symbol painting.
	 */
	int HasSymbols[][];

	Color CR_LINES= new Color(25,25,150);
	Color CR_CALCULATED= new Color(0,0,150);
	Color CR_CHANGED= new Color(146,14,122);
	Color CR_TRACK= new Color(95,6,6);
	Color CR_EQUATIONS= new Color(95,6,6);
	Color CR_FORMATS= new Color(6,6,125);
	Color CR_GRAPHS= new Color(10,120,10);
	Color CR_EDIT= new Color(6,6,125);
	Color CR_FIXED_AREA= new Color(240,240,240);
	Color CR_INFO_AREA= new Color(240,240,240);
	Color CR_INFO_TEXT= new Color(110,110,110);

	Color CR_MULTI_SYMS= new Color(106,255,106);
	Color CR_GRAPH_MULTI_SYMS= new Color(168,168,255);

	Color CR_EDIT_BOX= new Color(245,245,245);
	Color CR_GRID_COLOR= new Color(20,20,20);
	Color CR_GRID_COLOR2= new Color(210,210,210);

	Color CR_SELECTED_COLOR= new Color(193,19,251);
	Color CR_COLOR_FOCUS= new Color(0,108,217);
	Color CR_COLOR_DEBUG= new Color(217,87,0);
	Color CR_HIGHLIGHT= new Color(247,240,213);
	Color CR_CURSOR_BACK= new Color(120,120,120);

	/**
	 * Collaborators handed in by SetUp or by the SetShow methods. mmF also owns the scroll
	 * position, the frozen row and column, and the MenuMode that this class reads throughout.
	 */
	PaintPanel PP;
	mmSheet mmS;
	mmToolBars mmT;
	mmJFrame mmF;
	mmMenus mmMenu;
	mmUI mmU;
	mmDebug mmDbg;
	mmFormat mmFm;
	mmStrips mmSp;
	mmLines mmLn;
	mmGraphs mmGr;
	mmWhen mmWn;
	mmFind mmFd;
	mmExport mmEx;

	mmSummary mmSum;

	Rectangle WindowRect= new Rectangle();

	/**
	 * Area holding the cells, below the column letters and right of the row numbers; GridWidthUsed
	 * is the right edge reached by the last column laid out.
	 */
	Rectangle GridRect= new Rectangle();
	int GridWidthUsed;

	int ColsOnScreen= 0;
	int RowsOnScreen= 0;

	/**
	 * Map each screen row or column to the sheet row or column shown there, with -1 in unused
	 * slots; a frozen row or column takes index 0.
	 */
	int TrueRow[];
	int TrueCol[];

	/**
	 * Only one of row, column or area selection is active at a time, since each starts by calling
	 * ClearSelections. SelectT* hold the sheet indices of the anchor (1) and the moving end (2),
	 * which can come in either order.
	 */
	boolean SelectRow= false;
	boolean SelectCol= false;
	boolean SelectArea= false;
	boolean SelectWidth= false;

	Rectangle LastSelRect= null;

	int SelectTRow1= -1;
	int SelectTRow2= -1;
	int SelectTCol1= -1;
	int SelectTCol2= -1;

	/**
	 * Text copied by the Grab cursor and written by the Drop cursor; a null or empty value shows
	 * as BLANK in the info line.
	 */
	String GrabbedString;

	/**
	 * Drag tracking: DragStart is set on press, LastDrag is the last cell the drag reached, and
	 * Dragged turns true once any drag event arrives.
	 */
	boolean Dragged;
	MouseSpot DragStart;
	MouseSpot DragEnd;
	MouseSpot LastDrag;
	int LastDragRow;
	int LastDragCol;

	MouseSpot ClickSpot;

	/**
	 * Sheet cells outlined by PaintDebug, one pair for the data part and one for the symbol part;
	 * -1 means none.
	 */
	int DebuggingTRow= -1;
	int DebuggingTCol= -1;
	int DebuggingTRowSym= -1;
	int DebuggingTColSym= -1;


	int ActiveStrip= 0;
	int ActiveFormat= 0;
	int ActiveGraph= 0;

	/**
	 * Graphics used by every paint helper. paint sets it, and AreaSelection and ChangeColWidth
	 * replace it with PP.getGraphics when they draw outside a repaint.
	 */
	Graphics curG;

	boolean FontsSetup= false;

	Font fData;
	FontMetrics fmData;

	int fDataAdj; //top of row to this many pixels from the bottom

	Font fNumbers;
	FontMetrics fmNumbers;

	/**
	 * Baseline offsets for column letters (Adj1, measured from the panel top) and row numbers
	 * (Adj2, measured from a row top), computed in SetUpFonts.
	 */
	int fNumbersAdj1;
	int fNumbersAdj2;

	Font fSyms;
	FontMetrics fmSyms;
	int fSymsAdj;

	Font fTiny;
	FontMetrics fmTiny;
	int fTinyAdj;

	Font fButton;
	FontMetrics fmButton;
	int fButtonH;

	Font fBack;
	FontMetrics fmBack;
	int fBackAdj;

	/**
	 * StartTimer records a start time in milliseconds, and StopTimer leaves the elapsed time in
	 * end_time.
	 */
	long start_time;
	long end_time;

	Date date= new Date();

	//current clip area being painted
	Rectangle RP;
	/**
	 * Edges of the current clip rectangle; painters compare against them to skip rows and text
	 * lying wholly outside the area being repainted.
	 */
	int RPy1;
	int RPy2;
	int RPx1;
	int RPx2;

	/**
	 * The range last outlined, so that PaintAreaGrid can overdraw it in white before drawing the
	 * new one; an oldSelectTRow1 of -1 means nothing to erase.
	 */
	int oldSelectTCol1;
	int oldSelectTCol2;
	int oldSelectTRow1;
	int oldSelectTRow2;

	/**
	 * Sheet cell reported by the find helper and outlined by PaintFind; a negative FindRow means
	 * no match is shown.
	 */
	int FindRow;
	int FindCol;

/**
 * Fills one screen cell with a colour chosen by row parity, with columns below 3 using a third
 * colour, then draws a large label in it. The label is ODD for columns below 5 and the column
 * number otherwise, centred only when it is narrower than the cell.
 */
public void Test(int row,int col)
	{
	Rectangle r;
	r= GetCellRect(row,col,false);
	Color color1= new Color(230,230,230);
	Color color2= new Color(253,200,208);

	Color c;

	if(row%2 == 1)
		c= color1;
	else
		c= color2;

	if(col<3)
		c= new Color(150,235,175);

	curG.setColor(c);

	curG.fillRect(r.x,r.y,r.width,r.height);
	curG.setFont(fBack);
	curG.setColor(Color.white);

	String s;

	r.y += fBackAdj;
	if(col<5)
		s= "ODD";
	else
		s= Integer.toString(col);
	int width= fmBack.stringWidth(s);
	if(width<r.width)
		r.x += (r.width-width)/2;
	curG.drawString(s,r.x,r.y);

	}

/**
 * Reserves a band of the given height above the info line; the next paint's SetRects moves the
 * info line and grid below it.
 */
public void TopOn(int height)
	{

	TopUsed= true;
	TopHeight= height;
	PP.repaint();
	}

void TopOff()
	{

	TopUsed= false;
	TopHeight= 0;
	PP.repaint();
	}


/**
 * Linear search of TrueRow; returns the screen row showing sheet row ar, or -1 when that row is
 * scrolled off screen.
 */
public int GetScreenRow(int ar)
	{
	for(int i=0;i<RowsOnScreen;i++)
		if(TrueRow[i] == ar)
			return i;
	return -1;
	}

public int GetScreenCol(int ac)
	{

	for(int i=0;i<ColsOnScreen;i++)
		if(TrueCol[i] == ac)
			return i;
	return -1;
	}

/**
 * Outlines the debug cell with a two-pixel frame inset from its edges; sym selects the symbol-part
 * indices. Nothing is drawn when either index is negative or the cell is off screen.
 */
void DebuggingDraw(Color clr,boolean sym)
	{
	int r,c;
	if(sym)
		{
		r= DebuggingTRowSym;
		c= DebuggingTColSym;
		}
	else
		{
		r= DebuggingTRow;
		c= DebuggingTCol;
		}
	Rectangle rt;
	if(r>=0 && c>=0)
		{
		r= GetScreenRow(r);
		c= GetScreenCol(c);

		if(r>=0 && c>=0)
			{

			rt= GetCellRect(r,c,sym);
			if(rt == null)
				return;
			curG.setColor(clr);
			curG.drawRect(rt.x+1,rt.y+1,rt.width-2,rt.height-2);
			curG.drawRect(rt.x+2,rt.y+2,rt.width-4,rt.height-4);
			}
		}
	}

void ClearDebugRowCol()
	{

	DebuggingTCol= -1;
	DebuggingTRow= -1;

	DebuggingTColSym= -1;
	DebuggingTRowSym= -1;

	}

/**
 * Records the data and symbol cells to highlight, then scrolls so the data cell is visible.
 */
void SetDebugRowCol(int dtrow,int dtcol,int dtrows,int dtcols)
	{

	DebuggingTRow= dtrow;
	DebuggingTCol= dtcol;

	DebuggingTRowSym= dtrows;
	DebuggingTColSym= dtcols;

	GetOnScreen(dtrow,dtcol);
	}

/**
 * Scrolls just enough to bring a sheet cell into view: a row above the top is placed about half a
 * screen down, and a row below becomes the new top. Example with 16 screen rows and TopRow 40:
 * trow 30 gives TopRow 22, and trow 70 gives TopRow 70, capped at MAX_ROWS-5.
 */
void GetOnScreen(int trow,int tcol)
	{

	if(trow<0 || tcol<0)
		return;

	int r= GetScreenRow(trow);
	int c= GetScreenCol(tcol);

	// Both indices are already visible, so the view stays put.
	if(r>=0 && c>=0)
		return;

	if(r<0)
		{
		if(trow<mmF.TopRow)
			{
			mmF.TopRow= trow-RowsOnScreen/2;
			if(mmF.TopRow<0)
				mmF.TopRow= 0;
			}
		else
			{

			mmF.TopRow= trow;
			if(mmF.TopRow > mmSheet.MAX_ROWS-5)
				mmF.TopRow= mmSheet.MAX_ROWS-5;
			}

		}
	if(c<0)
		{
		if(tcol<mmF.LeftCol)
			mmF.LeftCol= tcol;
		else
			mmF.LeftCol= tcol;
		}
	// A top row equal to the frozen row would show that row twice, at index 0 and again in the
	// scroll, so the position steps past it.
	if(mmF.TopRow == mmF.FixedRow)
		mmF.TopRow++;
	if(mmF.LeftCol == mmF.FixedCol)
		mmF.LeftCol++;

	// Recomputing the layout here updates TrueRow, TrueCol and the cell rectangles at once, so
	// GetScreenRow and GetCellRect see the new position before the repaint runs.
	SetRects();
	SetCellRects();
	PP.repaint();

	}

void PaintDebug()
	{
	DebuggingDraw(CR_COLOR_DEBUG,true);
	DebuggingDraw(CR_COLOR_DEBUG,false);


	}

public void StartTimer()
	{
	start_time= new Date().getTime();
	}

/**
 * Afterwards end_time holds elapsed milliseconds rather than a timestamp, and start_time is back
 * to 0.
 */
public void StopTimer()
	{
	end_time= new Date().getTime();

	end_time -= start_time;

	start_time= 0;
	}

/**
 * Debug mode makes the Edit methods refuse. It shares mmDbg with ShowInfo and ShowSymbols, so
 * clearing any of the three drops the shared reference.
 */
public void SetDebug(mmDebug md)
	{
	Debug= true;
	mmDbg= md;
	ClearDebugRowCol();
	PP.repaint(); //info line as well
	}

public void ClearDebug()
	{

	Debug= false;
	mmDbg= null;
	PP.repaint();
	}

public void SetShowInfo(mmDebug md)
	{
	ShowInfo= true;
	mmDbg= md;

	PP.repaint();
	}

public void ClearShowInfo()
	{
	ShowInfo= false;
	mmDbg= null;
	PP.repaint();
	}

public void SetShowSymbols(mmDebug md)
	{
	ShowSymbols= true;
	mmDbg= md;

	PP.repaint();
	}

public void ClearShowSymbols()
	{
	ShowSymbols= false;
	mmDbg= null;
	PP.repaint();
	}


/**
 * Each SetShow/ClearShow pair sets or clears one flag and its helper, then repaints so the info
 * line reflects the change.
 */
public void SetShowFormats(mmFormat mf)
	{
	ShowFormats= true;
	mmFm= mf;

	PP.repaint();
	}

public void ClearShowFormats()
	{
	ShowFormats= false;
	mmFm= null;
	PP.repaint();
	}

public void SetShowStrips(mmStrips ms)
	{
	ShowStrips= true;
	mmSp= ms;

	PP.repaint();
	}

public void ClearShowStrips()
	{
	ShowStrips= false;
	mmSp= null;
	PP.repaint();
	}

public void SetShowLines(mmLines ml)
	{
	ShowLines= true;
	mmLn= ml;

	PP.repaint();
	}

public void ClearShowLines()
	{
	ShowLines= false;
	mmLn= null;
	PP.repaint();
	}

public void SetShowGraphs(mmGraphs mg)
	{
	ShowGraphs= true;
	mmGr= mg;

	PP.repaint();
	}

public void ClearShowGraphs()
	{
	ShowGraphs= false;
	mmGr= null;
	PP.repaint();
	}

public void SetShowWhen(mmWhen mw)
	{
	ShowWhen= true;
	mmWn= mw;

	PP.repaint();
	}

public void ClearShowWhen()
	{

	ShowWhen= false;
	mmWn= null;
	PP.repaint();
	}


public void SetShowSteps(mmSummary mmSu)
	{
	ShowSteps= true;
	mmSum= mmSu;

	PP.repaint();
	}

public void ClearShowSteps()
	{

	ShowSteps= false;
	mmSum= null;
	PP.repaint();
	}

public void SetShowFind(mmFind mf)
	{
	ShowFind= true;
	mmFd= mf;

	PP.repaint();
	}

public void ClearShowFind()
	{

	ShowFind= false;
	mmFd= null;
	PP.repaint();
	}


public void SetShowExport(mmExport ex)
	{
	ShowExport= true;
	mmEx= ex;

	PP.repaint();
	}

public void ClearShowExport()
	{

	ShowExport= false;
	mmEx= null;
	PP.repaint();
	}


/**
 * Builds all fonts and their metrics from curG and derives baseline offsets that centre text
 * vertically in its band. It needs curG, which is why paint calls it on first use. Example for
 * data text: row height 32, font height 21 and descent 5 give fDataAdj = 32 - 5 - 11/2 = 22 pixels
 * below the row top.
 */
public void SetUpFonts()
	{

	FontsSetup= true;

	//data
	fData= new Font("Dialog",Font.BOLD,16);
	curG.setFont(fData);
	fmData= curG.getFontMetrics();
	int descent= fmData.getDescent();
	int height= fmData.getHeight();

	fDataAdj= DEF_ROW_HEIGHT - descent - (DEF_ROW_HEIGHT-height)/2;

	//backing letters
	fBack= new Font("SansSerif",Font.PLAIN,24);
	curG.setFont(fBack);
	fmBack= curG.getFontMetrics();
	descent= fmBack.getDescent();
	height= fmBack.getHeight();

	fBackAdj= DEF_ROW_HEIGHT - descent - (DEF_ROW_HEIGHT-height)/2;

	//numbers (row numbers and column letters)
	int ascent;
	fNumbers= new Font("Dialog",Font.BOLD,14);
	curG.setFont(fNumbers);
	fmNumbers= curG.getFontMetrics();
	height= fmNumbers.getHeight();

	ascent= fmNumbers.getAscent();

	descent= fmNumbers.getDescent();

	// Column letters sit in the TOP_SPACE band that lies below the info line, so INFO_LINE_HEIGHT
	// is added here; PaintNumbers adds TopHeight when the top band is used.
	fNumbersAdj1= INFO_LINE_HEIGHT + TOP_SPACE - descent - (TOP_SPACE-height)/2;

	fNumbersAdj2= ascent + (DEF_ROW_HEIGHT-height-1)/2;



	//strip symbols
	fSyms= new Font("Monospaced",Font.BOLD,17);
	curG.setFont(fSyms);
	fmSyms= curG.getFontMetrics();
	height= fmSyms.getHeight();

	ascent= fmSyms.getAscent();
	descent= fmSyms.getDescent();

	// Uses the 27-pixel info-line height as the band, plus 3 pixels, giving an offset from a cell
	// top that the symbol and format painters add to rt.y.
	fSymsAdj= 3 + InfoHeight - descent - (INFO_LINE_HEIGHT-height)/2;

	//tiny (strip numbers)
	fTiny= new Font("SansSerif",Font.PLAIN,14);
	curG.setFont(fTiny);
	fmTiny= curG.getFontMetrics();

	height= fmTiny.getHeight();
	ascent= fmTiny.getAscent();
	descent= fmTiny.getDescent();

	fTinyAdj= ascent + 2;

	//button
	fButton= new Font("Dialog",Font.BOLD,12);
	curG.setFont(fButton);
	fmButton= curG.getFontMetrics();
	height= fmButton.getHeight();
	int leading= fmButton.getLeading();

	// Adding leading to the height gives the full line height for one line in the button font.
	fButtonH= height + leading;

	}

void SetU(mmUI ui)
	{
	mmU= ui;
	}

/**
 * Wires in the collaborators and must run before any paint. It registers this object with the
 * panel and allocates every layout array one slot larger than MAX_COLS or MAX_ROWS_ON_SCREEN. It
 * then resets scrolling and the frozen panes and applies default widths.
 */
public void SetUp(mmJFrame frame,PaintPanel p,mmSheet s,mmToolBars t,mmMenus m)
	{
	PP= p;
	mmS= s;
	mmT= t;
	mmF= frame;
	mmMenu= m;

	PP.SetmmDraw(this);

	s_rect_x= new int[mmSheet.MAX_COLS+1];
	c_rect_x= new int[mmSheet.MAX_COLS+1];
	c_rect_y= new int[MAX_ROWS_ON_SCREEN+1];

	s_col_w= new int[mmSheet.MAX_COLS+1];
	c_col_w= new int[mmSheet.MAX_COLS+1];

	TrueRow= new int[MAX_ROWS_ON_SCREEN+1]; //each row on screen
	TrueCol= new int[mmSheet.MAX_COLS+1]; //each column on screen

	ColumnWidth= new int[mmSheet.MAX_COLS+1]; //data
	StripWidth= new int[mmSheet.MAX_COLS+1]; //data

	HasSymbols= new int[MAX_ROWS_ON_SCREEN+1][mmSheet.MAX_COLS+1];

	mmF.TopRow= 0;
	mmF.LeftCol= 0;
	mmF.FixedRow= -1;
	mmF.FixedCol= -1;

	ColsOnScreen= 0;
	RowsOnScreen= 0;

	SetColumnWidths();

	}


/**
 * Freezes the anchor row and/or column of the current row or column selection, so that it is drawn
 * first; with no such selection it shows a message instead. Scrolling past the new fixed row or
 * column keeps it from appearing twice.
 */
public void Glue()
	{

	if(!SelectRow && !SelectCol)
		{
		mmF.FixedMessage();
		return;
		}

	if(SelectRow)
		{
		mmF.FixedRow= SelectTRow1;
		if(mmF.FixedRow == mmF.TopRow)
			mmF.TopRow++;
		}

	if(SelectCol)
		{
		mmF.FixedCol= SelectTCol1;
		if(mmF.FixedCol == mmF.LeftCol)
			mmF.LeftCol++;
		}

	ClearSelections();

	PP.repaint();
	}


/**
 * Unfreezes both panes and scrolls back one step, so the row or column skipped while frozen comes
 * back into view.
 */
public void UnGlue()
	{

	if(mmF.FixedCol >= 0)
		{
		if(mmF.LeftCol > 0)
			mmF.LeftCol--;
		mmF.FixedCol= -1;
		}

	if(mmF.FixedRow >= 0)
		{
		if(mmF.TopRow > 0)
			mmF.TopRow--;
		mmF.FixedRow= -1;
		}

	PP.repaint();
	}


/**
 * Moves the active trail index (mode 1) or graph index (mode 4) by amount, clamped to the valid
 * range; other modes change neither. Example: ActiveStrip 0 with amount -1 stays 0.
 */
public void AdjustActive(int amount)
	{

	if(mmF.MenuMode == 1)
		{
		ActiveStrip += amount;
		if(ActiveStrip<0)
			ActiveStrip= 0;
		if(ActiveStrip >= mmSheet.MAX_STRIPS)
			ActiveStrip= mmSheet.MAX_STRIPS-1;
		}
	else if(mmF.MenuMode == 4)
		{
		ActiveGraph += amount;
		if(ActiveGraph<0)
			ActiveGraph= 0;
		if(ActiveGraph >= mmSheet.MAX_GRAPHS)
			ActiveGraph= mmSheet.MAX_GRAPHS-1;
		}

	if(ShowGraphs && mmGr != null)
		mmGr.AdjustActive(ActiveGraph);
	PP.repaint();
	}

/**
 * Sizes the window, info line and grid from the panel, treating the panel as at least 700 by 500.
 * Example: a 900 by 600 panel with no top band gives GridRect.y = 22 + 0 + 27 = 49 and
 * GridRect.height = 600 - 22 - 6 - 49 = 523.
 */
public boolean SetRects()
	{
	Dimension d= new Dimension();

	d= PP.getSize();

	if(d.width<700)
		d.width= 700;
	if(d.height<500)
		d.height= 500;

	WindowRect.x= 0; //these never change
	WindowRect.y= 0;
	WindowRect.width= d.width;
	WindowRect.height= d.height;

	if(WindowRect.width<700)
		WindowRect.width= 700;
	if(WindowRect.height<500)
		WindowRect.height= 500;

	InfoRect.x= 0;
	InfoRect.y= TopHeight;
	InfoRect.width= d.width;
	InfoRect.height= INFO_LINE_HEIGHT;

	GridRect.x= LEFT_SPACE;
	GridRect.y= TOP_SPACE + InfoRect.y + INFO_LINE_HEIGHT;
	GridRect.width= d.width - LEFT_SPACE - RIGHT_SPACE;
	GridRect.height= d.height - TOP_SPACE - BOTTOM_SPACE - GridRect.y;

	return true;
	}


/**
 * Widens each symbol column to fit the widest trail op text found in it, for the active trail or
 * for every trail when all is set, and resets data widths to the minimum. Each text is measured
 * with four digit characters appended as padding, and the result is capped at MAX_SCELL_WIDTH.
 */
public void AutoSizeTrails(boolean all)
	{
	int c,w;
	String s;
	cal_strip cs;
	cal_elem ce;
	int t;

	if(!all & mmS.cal_strips[ActiveStrip]==null)
		return;

	// The pre-increment in the condition lifts c off -1 before the body runs, so the body sees 0
	// to MAX_COLS-1.
	for(c=-1;c++<mmSheet.MAX_COLS-1;)
		{
		ColumnWidth[c]= MIN_CELL_WIDTH;
		StripWidth[c]= MIN_CELL_WIDTH;
		}

	if(all)
		t= -1;
	else
		t=ActiveStrip-1;

	for(;++t<mmSheet.MAX_STRIPS;)
		{
		//if we are doing all the strips we check all of them,
		//if only the active one we come in the loop once
		if(!all && t>ActiveStrip)
			break;
		cs= mmS.cal_strips[t];
		if(cs==null)
			continue;
		ce= cs.first_elem;
		while(ce!= null)
			{
			if(ce.ops==null)
				{
				ce= ce.next;
				continue;
				}
			s= ce.ops;
			s= ce.ops + "2222";
			w= fmSyms.stringWidth(s);
			if(w>StripWidth[ce.col])
				StripWidth[ce.col]= w;
			ce= ce.next;
			}
		}

	for(c=-1;c++<mmSheet.MAX_COLS-1;)
		{
		if(StripWidth[c] > MAX_SCELL_WIDTH)
			StripWidth[c]= MAX_SCELL_WIDTH;
		}


	PP.repaint();


	}


/**
 * Fits each data column to its widest displayed text in the used part of the sheet, skipping cells
 * whose justify value is 3, and resets symbol widths to the minimum. Columns past the last used
 * one get minimum widths. Example: widest text 200 gives 209, capped to 190; an empty column gives
 * 9, raised to 60.
 */
public void AutoSize()
	{
	int c,r,w;
	String s;
	int maxw;
	Dimension d;
	d= mmS.LastRowCol();
	cell cl;

	for(c=-1;c++<mmSheet.MAX_COLS-1;)
		{
		if(c>=d.width)
			{
			ColumnWidth[c]= MIN_CELL_WIDTH;
			StripWidth[c]= MIN_CELL_WIDTH;
			continue;
			}
		maxw= 0;
		for(r=-1;;)
			{
			if(++r>=d.height)
				break;
			cl= mmS.cells[r][c];
			if(cl == null)
				continue;
			if(cl.fm_justify == 3)
				continue;
			s= mmS.GetCellAsText(r,c);
			if(s == null || s.length()==0)
				continue;
			w= fmData.stringWidth(s);
			if(w>maxw)
				maxw= w;
			}

		// Nine pixels equal the room PaintDataCell leaves: a 5-pixel left inset plus 4 more
		// trimmed from the box.
		maxw += 9;

		if(maxw<MIN_CELL_WIDTH)
			maxw= MIN_CELL_WIDTH;
		if(maxw>MAX_CELL_WIDTH)
			maxw= MAX_CELL_WIDTH;
		ColumnWidth[c]= maxw;
		StripWidth[c]= MIN_CELL_WIDTH;
		}

	PP.repaint();
	}

/**
 * Resets every column to the default data and symbol widths.
 */
public void SetColumnWidths()
	{

	int c;
	int data_width,sym_width;
	data_width= DEF_CELL_WIDTH;
	sym_width= DEF_SCELL_WIDTH;

	for(c=-1;c++<mmSheet.MAX_COLS-1;)
		{
		StripWidth[c]= sym_width;
		ColumnWidth[c]= data_width;
		}

	}

/**
 * Builds TrueCol and TrueRow. A frozen column or row goes first at index 0, followed by
 * consecutive sheet columns from LeftCol and rows from TopRow, and s_col_w and c_col_w are filled
 * in step with TrueCol. Columns stop once the summed data widths pass GridRect.x plus its width;
 * SetCellRects later decides how many actually fit.
 */
public void SetTrueStuff()
	{
	int r,c,h,w,count;

	for(c=0;c<mmSheet.MAX_COLS;c++)
		TrueCol[c]= -1;
	c= 0;

	count= 0;
	w= 0;

	if(mmF.FixedCol >= 0)
		{
		TrueCol[0]= mmF.FixedCol;
		s_col_w[0]= StripWidth[mmF.FixedCol];
		c_col_w[0]= ColumnWidth[mmF.FixedCol];
		count= 1;
		c= 1;
		w= ColumnWidth[mmF.FixedCol];
		}

	if(mmF.LeftCol >= 0)
		c= mmF.LeftCol;
	else
		c= 0;

	for(;c<mmSheet.MAX_COLS;c++,count++)
		{
		TrueCol[count]= c;
		s_col_w[count]= StripWidth[c];
		c_col_w[count]= ColumnWidth[c];
		w += ColumnWidth[c];
		if(w>GridRect.x + GridRect.width)
			break;
		}

	h= 0;
	// Unused slots stay -1 so that SetCellRects stops at them.
	for(r=0;r<MAX_ROWS_ON_SCREEN;r++)
		TrueRow[r]= -1;

	r= 0;
	count= 0;

	if(mmF.FixedRow >= 0)
		{
		TrueRow[0]= mmF.FixedRow;
		count= 1;
		r= 1;
		h= DEF_ROW_HEIGHT;
		}

	if(mmF.TopRow >= 0)
		r= mmF.TopRow;
	else
		r= 0;

	// Rows are added until MAX_ROWS_ON_SCREEN entries are filled or the sheet ends.
	for(;r<mmSheet.MAX_ROWS && count < MAX_ROWS_ON_SCREEN;count++,r++)
		{
		TrueRow[count]= r;
		if(h + DEF_ROW_HEIGHT >= GridRect.y + GridRect.height)
			break;
		}

	r= 0;
	}

/**
 * Turns the row and column maps into pixel positions and counts what fits. A row is kept only if
 * its full height ends before the grid bottom: with GridRect.y 49 and height 523, sixteen rows
 * fit, because the 16th spans 529 to 561 and a 17th would end at 593. Each column takes its data
 * width, plus its symbol width outside modes 0 and 3, and a column that would cross the right edge
 * is dropped whole.
 */
public void SetCellRects()
	{

	int c,rh,rm,cm,cw;
	int r;
	int t;

	RowsOnScreen= 0;
	ColsOnScreen= 0;

	SetTrueStuff();

	rh= GridRect.y;
	rm= GridRect.y + GridRect.height;

	for(r=0; r<MAX_ROWS_ON_SCREEN && r<mmSheet.MAX_ROWS; r++)
		{
		if(rh+DEF_ROW_HEIGHT<rm && TrueRow[r]>= 0)
			{
			c_rect_y[r]= rh;
			rh += DEF_ROW_HEIGHT;
			}
		else
			break;
		}

	RowsOnScreen= r;

	cw= GridRect.x;
	cm= GridRect.x + GridRect.width;

	for(c=0; c<mmSheet.MAX_COLS; c++)
		{
		if(TrueCol[c]<0)
			break;
		if(mmF.MenuMode == 0 || mmF.MenuMode == 3) //no symbols
			t= c_col_w[c];
		else
			t= c_col_w[c]+ s_col_w[c];

		if(cw + t > cm)
			break;

		if(mmF.MenuMode == 0 || mmF.MenuMode == 3) //no symbols
			{
			c_rect_x[c]= cw;
			s_rect_x[c]= 0; //MUST
			}
		else
			{
			s_rect_x[c]= cw;
			c_rect_x[c]= cw + s_col_w[c];
			}
		cw +=t;
		}

	GridWidthUsed= cw;
	ColsOnScreen= c;

	}

/**
 * Pixel rectangle of a screen cell's data part or, when strip is set, its symbol part; indices
 * outside the current layout return null.
 */
public Rectangle GetCellRect(int row,int col,boolean strip)
	{
	Rectangle r= new Rectangle();

	if(row<0 || row >= RowsOnScreen)
		return null;

	if(col<0 || col >= ColsOnScreen)
		return null;

	if(strip == false)
		{
		r.x= c_rect_x[col];
		r.width= c_col_w[col];
		}
	else
		{
		r.x= s_rect_x[col];
		r.width= s_col_w[col];
		}

	r.y= c_rect_y[row];
	r.height= DEF_ROW_HEIGHT;

	return r;
	}


/**
 * Draws an inset outline, in the colour curG already holds, around each on-screen cell whose sheet
 * indices fall in the range. The corners are normalised so they can come in either order. Screen
 * rows and columns before the range are skipped and the walk stops at the first one past it; in
 * symbol modes the outline goes on the symbol part.
 */
public void PaintAreaGrid(int TRow1,int TRow2,int TCol1,int TCol2)
	{
	int c,r,tc,tr;
	int tc2,tc1,tr2,tr1;
	Rectangle rt= new Rectangle();

	tc2= -1;
	tc1= -1;

	tc1= TCol1;
	tc2= TCol2;
	if(tc2<tc1)
		{
		tc1= tc2;
		tc2= TCol1;
		}

	tr2= -1;
	tr1= -1;


	tr1= TRow1;
	tr2= TRow2;
	if(tr2<tr1)
		{
		tr1= tr2;
		tr2= TRow1;
		}

	rt= new Rectangle();

	r= 0;

	r= -1;

	if(RPy2+5 < GridRect.y)
		return;

	for(;;)
		{
		r++;
		if(r>=RowsOnScreen)
			break;

		tr= TrueRow[r];

		if(tr < tr1)
			continue;
		if(tr>tr2)
			break;

		c= -1;
		for(;;)
			{
			c++;
			if(c>=ColsOnScreen)
				break;
			tc= TrueCol[c];

			if(tc < tc1)
				continue;
			if(tc>tc2)
				break;

			if(mmF.MenuMode ==0 || mmF.MenuMode ==3)
				rt= GetCellRect(r,c,false);
			else
				rt= GetCellRect(r,c,true);
			curG.drawRect(rt.x+2,rt.y+2,rt.width-4,rt.height-4);

			}
		}//r loop

	// Remembers what was outlined, so the next no-argument PaintAreaGrid can erase it.
	oldSelectTCol1= SelectTCol1;
	oldSelectTCol2= SelectTCol2;
	oldSelectTRow1= SelectTRow1;
	oldSelectTRow2= SelectTRow2;

	}

/**
 * Redraws the area selection: the previous outline is overdrawn in white, then the current one is
 * drawn in the selection colour. AreaSelection calls this directly during drags so the outline
 * follows the mouse without a full repaint.
 */
public void PaintAreaGrid()
	{

	if(!SelectArea)
		return;

	//erase the previous selection outline
	if(oldSelectTRow1>=0)
		{
		curG.setColor(Color.white);
		PaintAreaGrid(oldSelectTRow1,oldSelectTRow2,
			oldSelectTCol1,oldSelectTCol2);
		}

	curG.setColor(CR_SELECTED_COLOR);
	PaintAreaGrid(SelectTRow1,SelectTRow2,
			SelectTCol1,SelectTCol2);
	}


/**
 * Paints the column-letter band and the row-number margin; selected headings are filled with the
 * selection colour and lettered in white. Letters come from the sheet column, so column 2 shows C;
 * row numbers are one-based, so sheet row 0 shows 1.
 */
public void PaintNumbers()
	{
	int c,r;
	int x,x2,y,w,w2;
	int tc,tr;

	String s;
	int tc1,tc2,tr1,tr2;
	boolean selected;

	selected= false;

	curG.setFont(fNumbers);
	curG.setColor(Color.black);

	tc2= -1;
	tc1= -1;

	if(SelectCol)
		{
		tc1= SelectTCol1;
		tc2= SelectTCol2;
		if(tc2<tc1)
			{
			tc1= tc2;
			tc2= SelectTCol1;
			}
		}

	tr2= -1;
	tr1= -1;
	if(SelectRow)
		{
		tr1= SelectTRow1;
		tr2= SelectTRow2;
		if(tr2<tr1)
			{
			tr1= tr2;
			tr2= SelectTRow1;
			}
		}

	//top bit
	if(RPy2+DEF_ROW_HEIGHT <= TopHeight)
		return;

	y= fNumbersAdj1;
	int fdbAdj;
	if(!TopUsed)
		fdbAdj= fNumbersAdj1;
	else
		fdbAdj= fNumbersAdj1 + TopHeight;

	for(c=0;c<ColsOnScreen;c++)
		{
		selected= false;
		tc= TrueCol[c];

		x= x2= c_rect_x[c];
		w= w2= c_col_w[c];

		// In symbol modes the heading fill spans the symbol and data parts, while the letter stays
		// centred over the data part.
		if(mmF.MenuMode != 0 && mmF.MenuMode != 3) //symbols painted
			{
			x2= s_rect_x[c];
			w2 += s_col_w[c];
			}

		curG.setColor(Color.white);
		if(SelectCol && tc >= tc1 && tc <= tc2)
			{
			curG.setColor(CR_SELECTED_COLOR);
			selected= true;
			}

		curG.fillRect(x2,c_rect_y[0]-TOP_SPACE,w2,TOP_SPACE);

		if(selected)
			curG.setColor(Color.white);
		else
			curG.setColor(Color.black);

		char clet= (char)(tc+'A');
		s= Character.toString(clet);

		PaintJustifiedData(s,x,fdbAdj,w,1,fmNumbers);

		}

	//side bit for the row numbers
	x= s_rect_x[0];
	if(mmF.MenuMode == 0 || mmF.MenuMode == 3) //no symbols
		x= c_rect_x[0];

	y= c_rect_y[0] + fNumbersAdj2;
	for(r=0;r<RowsOnScreen;r++)
		{
		selected= false;

		tr= TrueRow[r];

		curG.setColor(Color.white);
		if(SelectRow && tr >= tr1 && tr <= tr2)
			{
			curG.setColor(CR_SELECTED_COLOR);
			selected= true;
			}

		// The fill runs from the panel's left edge up to the grid, covering the whole number
		// margin for this row.
		curG.fillRect(WindowRect.x,c_rect_y[r],GridRect.x-WindowRect.x,DEF_ROW_HEIGHT);


		if(selected)
			curG.setColor(Color.white);
		else
			curG.setColor(Color.black);

		// Right-justified, ending 4 pixels before the grid.
		s= Integer.toString(TrueRow[r]+1);
		PaintJustifiedData(s,WindowRect.x,y,
			GridRect.x-WindowRect.x-4,2,fmNumbers);


		y += DEF_ROW_HEIGHT;
		}


	}

/**
 * Nudges the system pointer one pixel right of its current place; if a Robot cannot be created,
 * the AWTException is ignored and the pointer does not move.
 */
void RobotMove()
	{


	try
		{
		Robot RBot= new Robot();
		Point p= MouseInfo.getPointerInfo().getLocation();
		//but only moved 1 so we are still in the same cell
		RBot.mouseMove(p.x+1,p.y);
		}
	catch (AWTException e)
		{
		}
	}


/**
 * Draws the info-line text left to right, with pnext tracking the next x. Modes 1 and 4 first get
 * a trail or graph name prefix, then comes Cursor Normal or the cursor name s1 in a grey box, then
 * s2 and s3. The Select cursor is labelled for both of its roles, area selection and column width,
 * matching WhereIsMouse.
 */
void PilNew(String s1,String s2,String s3,String s4)
	{
	FontMetrics fm;

	int pnext,swidth;
	int y;
	String s;

	fm= fmData;

	curG.setFont(fData);
	curG.setColor(CR_INFO_TEXT);

	pnext= LEFT_SPACE;

	// The baseline reuses the data-row offset, raised 4 pixels because the info line is shorter
	// than a row.
	y= InfoRect.y + fDataAdj -4;

	s= null;

	if(mmF.MenuMode == 1)
		{
		String name= mmS.GetCalName(ActiveStrip);
		if(name == null)
			s= "Unused";
		else
			s= new String(name);

		//set text
		s= String.format("Trail: %d  %s    ",Integer.valueOf(ActiveStrip+1),s);
		}
	else if(mmF.MenuMode == 4)
		{
		String name= mmS.GetGraphName(ActiveGraph);
		if(name == null)
			s= "Unused";
		else
			s= new String(name);

		//set text
		s= String.format("Graph: %d  %s    ",Integer.valueOf(ActiveGraph+1),s);
		}

	if(s != null)
		{
		curG.drawString(s,pnext,y);
		pnext += fm.stringWidth(s);
		}

	if(s1 == null)
		{
		s= "Cursor Normal";
		curG.drawString(s,pnext,y);
		pnext += fm.stringWidth(s)+ 10;
		}

	if(s1 != null)
		{
		s= "Cursor:  ";
		curG.drawString(s,pnext,y);
		pnext += fm.stringWidth(s);


		curG.setFont(fSyms);
		if(s1.equals("Select"))
			s= "Select or Column Width";
		else
			s= s1;
		swidth= fmSyms.stringWidth(s);

		curG.setColor(CR_CURSOR_BACK);
		curG.fillRect(pnext,TopHeight+3,swidth+20,INFO_LINE_HEIGHT-6);

		curG.setColor(Color.white);
		curG.drawString(s,pnext+10,y-1);

		pnext += swidth + 20 + 10;
		}

	if(s2 == null && s3 == null)
		return;

	curG.setFont(fData);
	curG.setColor(CR_INFO_TEXT);


	if(s2 != null)
		{
		curG.drawString(s2,pnext+10,y);
		pnext += fm.stringWidth(s2)+20;
		}
	if(s3 != null)
		{
		curG.drawString(s3,pnext,y);
		}
	}

/**
 * Paints the info line. Helpers whose Show flag is on paint their own text, then the band is
 * filled and this class writes the selection state and a description of the hot cursor. The cursor
 * checks run in order and the first match returns, so Drop and Grab take precedence over the
 * mode-specific Apply cursors.
 */
void PaintInfoLine()
	{
	String part1;
	String part2;
	String part3;


	// Skips the work when the clip area starts below the info line and the first row.
	if(RPy1>TopHeight+INFO_LINE_HEIGHT+DEF_ROW_HEIGHT)
		return;


	if(mmDbg != null)
		{
		if(Debug)
			mmDbg.PaintInfoLine();
		else if(ShowInfo)
			mmDbg.IPaintInfoLine();
		else if(ShowSymbols)
			mmDbg.SPaintInfoLine();
		}


	if(mmFd != null && ShowFind)
		mmFd.FdPaintInfoLine();
	if(mmEx!= null && ShowExport)
		mmEx.ExPaintInfoLine();
	if(mmWn != null && ShowWhen)
		mmWn.WPaintInfoLine();
	if(mmFm != null && ShowFormats)
		mmFm.FPaintInfoLine();
	if(mmSp != null && ShowStrips)
		mmSp.SPaintInfoLine();
	if(mmLn != null && ShowLines)
		mmLn.LPaintInfoLine();
	if(mmGr != null && ShowGraphs)
		mmGr.GPaintInfoLine();

	if(RPy1>TopHeight+INFO_LINE_HEIGHT+DEF_ROW_HEIGHT)
		return;

	curG.setColor(CR_INFO_AREA);

	curG.fillRect(0,TopHeight,WindowRect.width,INFO_LINE_HEIGHT);

	part2= null;
	part1= null;
	part3= null;

	// Later tests overwrite earlier ones, so area selection wins over column selection, and column
	// over row.
	if(SelectRow)
		part3= "Row(s) Selected";

	if(SelectCol)
		part3= "Column(s) Selected";

	if(SelectArea)
		part3= "Area Of Cells Selected";

	//if non special cursor
	if(!mmF.HotCursor)
		{
		PilNew(null,null,part3,null);
		return;
		}

	if(mmF.HotCursor && (mmF.CursorS.equals("Drop") || mmF.CursorS.equals("Grab")))
		{
		part1= mmF.CursorS;
		String s2;
		if(GrabbedString == null)
			s2= "BLANK";
		else if(GrabbedString.length() == 0)
			s2= "BLANK";
		else
			s2= GrabbedString;
		part2 = "Holding Cell:  " + s2;

		if (mmF.CursorS.equals("Grab"))
			part2 += "    Switch to Drop cursor to place in a cell";
		PilNew(part1,part2,part3,null);
		return;
		}

	if(mmF.HotCursor && mmF.CursorS.equals("Apply") && mmF.MenuMode == 1)
		{
		part1= "Apply";
		part2= "Where to apply this calculation trail (On/Off Toggle)";
		PilNew(part1,part2,part3,null);
		return;
		}

	if(mmF.HotCursor && mmF.CursorS.equals("FApply") && mmF.MenuMode == 2)
		{
		part1= mmF.FormatName;
		part2= "Where to Apply this format";
		PilNew(part1,part2,part3,null);
		return;
		}
	if(mmF.HotCursor && mmF.CursorS.equals("GApply") && mmF.MenuMode == 4)
		{
		part1= mmF.CursorSGLong;
		part2= "Where to Apply this graph parameter";
		PilNew(part1,part2,part3,null);
		return;
		}

	if(mmF.HotCursor && mmF.CursorS.equals("LApply") && mmF.MenuMode == 3)
		{
		part1= "Apply";

		if(mmF.LineStyle == 0)
			part2= "Thin Line";
		else if(mmF.LineStyle == 1)
			part2= "Medium Line";
		else if(mmF.LineStyle == 2)
			part2= "Double Lines";
		else
			part2= "Thick Line";

		PilNew(part1,part2,part3,null);
		return;
		}




	curG.setColor(CR_INFO_TEXT);

	part1= null;
	if(mmF.MenuMode == 1 &&
		mmF.HotCursor && (mmF.CursorS.contains("Mpy")
		|| mmF.CursorS.contains("Grw") || mmF.CursorS.contains("Psv")))
		{
		part1= mmF.GetCursorSymbols(mmF.CursorS);
		part2= mmF.GetCursorExplain(mmF.CursorS);
		PilNew(part1,part2,part3,null);
		return;
		}

	//symbol cursor
	if(mmF.MenuMode == 1 && mmF.HotCursor && mmF.CursorS.charAt(0) == '&')
		{
		if(mmF.CursorS.length()<2)
			{
			part1= mmF.GetCursorSymbols(mmF.CursorS);
			part2= mmF.GetCursorExplain(mmF.CursorS);
			PilNew(part1,part2,part3,null);
			return;
			}

		//first digit legit
		char c= mmF.CursorS.charAt(1);
		if(c>='1' && c<='8')
			{
			part1= mmF.GetCursorSymbols(mmF.CursorS);
			part2= mmF.GetCursorExplain(mmF.CursorS);
			PilNew(part1,part2,part3,null);
			return;
			}
		}

	//none of the above
	part1 = " ";
	if(mmF.HotCursor)
		{
		part1= mmF.CursorS;
		PilNew(part1,null,part3,null);
		}

	} //paint infoline


	/**
	 * Draws the grid background: frozen row and column shading, highlighted sheet rows, each
	 * column's coloured symbol strip in symbol modes, then the column and row lines. The bottom
	 * and right edges come from the last laid-out cell, so at least one row and one column must be
	 * laid out.
	 */
	void PaintGrid()
		{
		int r,c,tr;
		Color strip;
		int x,y,x2;

		curG.setColor(Color.black);

		if(RPy2+DEF_ROW_HEIGHT<GridRect.y)
			return;

		strip= Color.black;

		// Strip colour per mode: 1 trails, 2 formats, 3 lines, 4 graphs. Mode 0 keeps black, but
		// no strips are drawn in modes 0 and 3.
		switch(mmF.MenuMode)
			{
			case 1: strip= mmT.strips; break;
			case 2: strip= mmT.formats; break;
			case 3: strip= mmT.lines; strip.darker(); strip.darker(); break;
			case 4: strip= mmT.graphs; break;
			}

		Rectangle rlr= GetCellRect(RowsOnScreen-1,ColsOnScreen-1,false);

		if(rlr==null)
			mmF.ShowMessageBox("Paint Grid Problem");

		int top=GridRect.y;
		int left= GridRect.x;
		int bottom=rlr.y + DEF_ROW_HEIGHT;
		int right= rlr.x + c_col_w[ColsOnScreen-1];

		x= GridRect.x;

		if(mmF.FixedRow>=0)
			{
			curG.setColor(CR_FIXED_AREA);
			curG.fillRect(left,top,right-left,DEF_ROW_HEIGHT);
			}

		if(mmF.FixedCol>=0)
			{

			x= left;
			// The frozen column is screen column 0, so its data part starts after column 0's
			// symbol width.
			if(mmF.MenuMode!=0 && mmF.MenuMode!=3) //symbols shown
				x= x + s_col_w[0];

			curG.setColor(CR_FIXED_AREA);
			curG.fillRect(x,top,c_col_w[0],bottom-top);

			}

		//highlighted rows
		curG.setColor(CR_HIGHLIGHT);
		r= -1;
		y= top;
		for(;;)
			{
			r++;
			if(r>=RowsOnScreen)
				break;

			// highlighted is indexed by sheet row, not screen row.
			tr= TrueRow[r];
			if(mmS.highlighted[tr])
				{
				curG.fillRect(left,y,right-left,DEF_ROW_HEIGHT);
				}
			y += DEF_ROW_HEIGHT;
			}

		x= left;
		x2=left;

		curG.setColor(CR_GRID_COLOR);
		for(c=0;c<ColsOnScreen;c++)
			{
			x2= x;
			if(mmF.MenuMode!=0 && mmF.MenuMode!=3) //symbols shown
				{
				x2=x+s_col_w[c];
				curG.setColor(strip);
				curG.fillRect(x,top,x2-x,bottom-top);
				curG.setColor(CR_GRID_COLOR2);
				curG.drawLine(x2,top,x2,bottom);
				}
			curG.setColor(CR_GRID_COLOR);
			curG.drawLine(x,top,x,bottom); //rect edge

			// Advances past this column's symbol part (to x2) and then its data part.
			x=x2+c_col_w[c];
			}


		curG.setColor(CR_GRID_COLOR);
		curG.drawLine(right,top,right,bottom);

		r=0;
		y=top;

		for(;r<RowsOnScreen;r++)
			{
			curG.drawLine(left,y,right,y);
			y += DEF_ROW_HEIGHT;
			}

		curG.drawLine(left,y,right,y);
		return;
		}

	/**
	 * Draws text in a box of the given width at baseline y, skipping text clearly outside the clip
	 * area. Justify 0 or 3 is left, 1 centres, and any other value right-aligns. Text as wide as
	 * the box or wider starts at the left edge and is clipped to the box, with the old clip
	 * restored afterwards. Example: width 100 with text 40 wide and centred moves x by 30.
	 */
	void PaintJustifiedData(String s,int x,int y,int width,int justify,FontMetrics fm)
		{
		int len;

		if(x>RPx2+5)
			return;
		if(y+(2*DEF_ROW_HEIGHT)<RPy1)
			return;
		if(y>RPy2+(2*DEF_ROW_HEIGHT))
			return;

		Rectangle oldc= new Rectangle();
		if(s== null)
			len= 0;
		else
			len= fm.stringWidth(s);

		Rectangle r;
		boolean clip= false;
		if(len >= width)
			clip= true;

		if(clip)
			{
			oldc= curG.getClipBounds();
			r= new Rectangle();
			r.x= x;
			// The clip box reaches 20 pixels above and below the baseline, room for one line in
			// the fonts set up here.
			r.y= y-20;
			r.width= width;
			r.height= 40;
			curG.setClip(r);
			}

		if(len>0)
			{
			if(justify==0 || justify== 3 || clip)
				curG.drawString(s,x,y);
			else if(justify==1)
				{
				x += (width - len)/2;
				curG.drawString(s,x,y);
				}
			else
				{
				x += (width - len);
				curG.drawString(s,x,y);
				}
			}

		if(clip && oldc != null)
			curG.setClip(oldc.x,oldc.y,oldc.width,oldc.height);
		else if(clip)
			curG.setClip(null);
		}

	/**
	 * Paints a trail symbol cell: optionally its scope background, then the sequence number in
	 * small type, then the op text centred after it. When a cell holds several draw elements, the
	 * last in the list is shown and a coloured tab marks that there are more.
	 */
	void PaintStripSymbols(int row,int col,boolean all)
		{
		Rectangle rt;
		cal_draw_elem cde;
		String s;
		boolean multi= false;

		int ar,ac,w,len;
		ar= TrueRow[row];
		ac= TrueCol[col];

		rt= GetCellRect(row,col,true);

		if(all)
			{
			int answer= mmS.GetCalScope(ActiveStrip,ar,ac);
			if(answer<=0)
				curG.setColor(mmT.strips);
			else
				curG.setColor(mmT.stripscope);
			curG.fillRect(rt.x+1,rt.y+1,rt.width-2,rt.height-2);
			}

		cde= mmS.GetCalDrawElemList(ActiveStrip,ar,ac);
		if(cde == null)
			return;

		// A row of -1 marks a list with no real entry.
		if(cde.row == -1) //not used
			return;


		for(;;)
			{
			if(cde==null)
				break;
			if(cde.next == null)
				break;
			multi= true;
			cde= cde.next; 
			}

		// The number column is at least two digits wide so that op text lines up across cells.
		w= fmTiny.stringWidth("99");
		s= Integer.toString(cde.seq);
		len= fmTiny.stringWidth(s);

		if(len<w)
			len=w;

		if(multi)
			{
			curG.setColor(CR_MULTI_SYMS);
			curG.fillRect(rt.x+1,rt.y+1,len+4,rt.height-2);
			}

		curG.setColor(Color.black);
		curG.setFont(fTiny);

		PaintJustifiedData(s,rt.x+3,rt.y+fTinyAdj,rt.width-5,0,fmTiny);

		curG.setFont(fSyms);

		s= cde.ops;

		PaintJustifiedData(s,rt.x+3+len,rt.y+fSymsAdj,rt.width-len-5,1,fmSyms);
		}

	/**
	 * Resets every flag, then passes the screen-to-sheet maps to the sheet so it can flag visible
	 * cells that hold symbols of the active trail.
	 */
	void FillHasSymbols()
		{
		int c,r;
		for(r=0;r<MAX_ROWS_ON_SCREEN;r++)
			for(c=0;c<mmSheet.MAX_COLS;c++)
				HasSymbols[r][c]= 0;
		mmS.WhoHasSymbols(ActiveStrip,RowsOnScreen,ColsOnScreen,TrueRow,TrueCol,HasSymbols);
		}

	/**
	 * Graph counterpart of PaintStripSymbols: shows the last element's sequence number and the
	 * type text from GrTypeToString, or ? when that text is empty.
	 */
	void PaintGraphSymbols(int row,int col,boolean all)
		{
		Rectangle rt;
		graph_draw_elem gre;
		String s;
		boolean multi= false;

		int ar,ac,w,len;
		ar= TrueRow[row];
		ac= TrueCol[col];

		rt= GetCellRect(row,col,true);

		gre= mmS.GetGrDrawElemList(ActiveGraph,ar,ac);
		if(gre == null)
			return;

		for(;;)
			{
			if(gre==null)
				break;
			if(gre.next == null)
				break;
			multi= true;
			gre= gre.next; 
			}

		w= fmTiny.stringWidth("99");
		s= Integer.toString(gre.seq);
		len= fmTiny.stringWidth(s);

		if(len<w)
			len=w;

		if(multi)
			{
			curG.setColor(CR_GRAPH_MULTI_SYMS);
			curG.fillRect(rt.x+1,rt.y+1,len+4,rt.height-2);
			}

		curG.setColor(Color.black);
		curG.setFont(fTiny);

		PaintJustifiedData(s,rt.x+3,rt.y+fTinyAdj,rt.width-5,0,fmTiny);

		curG.setFont(fSyms);

		s= mmS.GrTypeToString(ActiveGraph,gre.type,false);
		if(s.length() == 0)
			s= "?";

		PaintJustifiedData(s,rt.x+3+len,rt.y+fSymsAdj,rt.width-len-5,1,fmSyms);
		}

	void FillGrHasSymbols()
		{
		int c,r;
		for(r=0;r<MAX_ROWS_ON_SCREEN;r++)
			for(c=0;c<mmSheet.MAX_COLS;c++)
				HasSymbols[r][c]= 0;
		mmS.WhoHasGrSymbols(ActiveGraph,RowsOnScreen,ColsOnScreen,TrueRow,TrueCol,HasSymbols);
		}

	/**
	 * Fills a symbol part with the scope colour or the plain strip colour, then restores the
	 * previous drawing colour.
	 */
	void PaintScope(int r,int c,boolean has_scope)
		{
		Rectangle rt= GetCellRect(r,c,true);
		Color old= curG.getColor();
		if(has_scope)
			curG.setColor(mmT.stripscope);
		else
			curG.setColor(mmT.strips);

		curG.fillRect(rt.x+1,rt.y+1,rt.width-1,rt.height-1);
		curG.setColor(old);
		}

	/**
	 * In trail mode, colours each visible symbol part by whether the active trail's scope answer
	 * for its sheet cell is 1.
	 */
	void PaintScopes()
		{
		if(mmF.MenuMode != 1)
			return;

		int r,c,ar,ac;

		int strip;

		int answer= -1;

		strip= ActiveStrip;

		for(r=0;r<RowsOnScreen;r++)
			{
			//r is the row on the screen, ar the row in the data
			ar=TrueRow[r];

			for(c=0;c<ColsOnScreen;c++)
				{
				ac= TrueCol[c];
				answer= mmS.GetCalScope(strip,ar,ac);
				if(answer == 1)
					PaintScope(r,c,true);
				else
					PaintScope(r,c,false);

				}
			}
		}

	/**
	 * Paints a format-mode symbol part: the format colour fill, then the cell's format nickname
	 * clipped inside it. Type 99, which is also used for absent cells, writes nothing, and so does
	 * a null or empty nickname.
	 */
	void PaintFormatCell(int row,int col)
		{
		cell cl;
		int ar,ac,type;
		String s= "";
		boolean none= false;

		ar= TrueRow[row];
		ac= TrueCol[col];

		cl= mmS.cells[ar][ac];

		if(cl != null)
			type= cl.fm_type;
		else
			type= 99;

		if(type == 99)
			none= true;

		if(type != 99)
			{
			s= mmS.MakeNicknameFromCell(cl);
			if(s != null)
				{
				if(s.length()==0)
					none= true;
				}
			else
				none= true;
			}

		Rectangle r= GetCellRect(row,col,true);

		r.x++;
		r.y++;
		r.height -= 2;
		r.width -= 2;

		curG.setColor(mmT.formats);
		curG.fillRect(r.x,r.y,r.width,r.height);

		if(!none)
			{
			Rectangle old_clip= curG.getClipBounds();
			r.x += 4;
			r.width -= 6;
			curG.setClip(r);
			curG.setFont(fNumbers);
			curG.setColor(new Color(90,90,90));
			curG.drawString(s,r.x,r.y+fSymsAdj);
			curG.setClip(old_clip);
			}
		}

	void PaintFormatCells()
		{
		int r,c;
		for(r=0;r<RowsOnScreen;r++)
			for(c=0;c<ColsOnScreen;c++)
				PaintFormatCell(r,c);
		}

	/**
	 * Fills the symbol parts according to the mode: format nicknames in mode 2, scopes and trail
	 * symbols in mode 1, graph symbols in mode 4. Modes 0 and 3 have no symbol parts.
	 */
	void PaintSubCells()
		{
		int r,c;

		if(mmF.MenuMode == 2)
			{
			PaintFormatCells();
			return;
			}

		if(mmF.MenuMode == 1)
			{
			PaintScopes();
			FillHasSymbols();
			for(r=0;r<RowsOnScreen;r++)
					{
					for(c=0;c<ColsOnScreen;c++)
						{
						if(HasSymbols[r][c] != 0)
							PaintStripSymbols(r,c,false);
						}
					}
			return;
			}

		if(mmF.MenuMode == 4)
			{
			FillGrHasSymbols();
			for(r=0;r<RowsOnScreen;r++)
					{
					for(c=0;c<ColsOnScreen;c++)
						{
						if(HasSymbols[r][c] != 0)
							PaintGraphSymbols(r,c,false);
						}
					}
			return;
			}
		}

/**
 * Paints one data cell's text: calculated cells use one colour, or another when changed. Formatted
 * cells use their stored justify value, and unformatted ones are justified by DecideJustify. Text
 * is inset 5 pixels and its box narrowed by 9.
 */
void PaintDataCell(int row,int col,boolean fill)
		{
		cell cl;
		int ar,ac;
		int justify;
		String s;

		if(RPy2+DEF_ROW_HEIGHT<GridRect.y)
			return;

		int type;

		justify= -1;

		ar= TrueRow[row];
		ac= TrueCol[col];

		cl= mmS.cells[ar][ac];

		if(cl != null)
			type= cl.fm_type;
		else
			type= 99;

		Rectangle rt= GetCellRect(row,col,false);

		if(fill)
			{
			curG.setColor(Color.white);
			curG.fillRect(rt.x+2,rt.y+2,rt.width-4,rt.height-4);
			}

		s= mmS.GetCellAsText(ar,ac);

		if(s != null)
			{
			curG.setColor(Color.black);
			if(cl != null && cl.calculated)
				{
				if(cl.changed)
					curG.setColor(CR_CHANGED);
				else
					curG.setColor(CR_CALCULATED);
				}

			curG.setFont(fData);

			if(type != 99)
				justify= cl.fm_justify;

			if(type== 99 && s != null && s.length()>0)
				justify= DecideJustify(s);

			PaintJustifiedData(s,rt.x+5,rt.y+fDataAdj,rt.width-9,justify,fmData);
			}

		}

	/**
	 * Number-like text is right-aligned: a first character of $, -, _ or a digit gives 2, anything
	 * else 0. Example: -12 gives 2 and Total gives 0. The string must not be empty.
	 */
	int DecideJustify(String s)
		{
		int justify;
		char c= s.charAt(0);
		if(c=='$' || c=='-' || (c>='0' && c<='9') || c=='_')
			justify= 2;
		else
			justify= 0;
		return justify;
		}

/**
 * Repaints one data cell given by sheet indices, clearing its inside first and right-aligning its
 * text; an off-screen cell is left alone.
 */
void PaintTDataCell(int ar,int ac)
		{
		cell cl;
		int r,c;
		String s;

		cl= mmS.cells[ar][ac];

		r= GetScreenRow(ar);
		c= GetScreenCol(ac);

		if(c<0 || r<0)
			return;

		Rectangle rt= GetCellRect(r,c,false);

		if(rt == null)
			return;

		curG.setColor(Color.white);
		curG.fillRect(rt.x+3,rt.y+3,rt.width-6,rt.height-6);

		s= mmS.GetCellAsText(ar,ac);

		if(s != null)
			{
			curG.setColor(Color.black);
			if(cl != null && cl.calculated)
				{
				if(cl.changed)
					curG.setColor(CR_CHANGED);
				else
					curG.setColor(CR_CALCULATED);
				}

			curG.setFont(fData);

			PaintJustifiedData(s,rt.x+5,rt.y+fDataAdj,rt.width-9,2,fmData);
			}

		}

	/**
	 * Paints data text row by row, skipping rows well above the clip area and stopping once rows
	 * lie below it.
	 */
	void PaintData()
		{
		int r,c;

		if(RPy2+DEF_ROW_HEIGHT<GridRect.y)
			return;


		curG.setColor(Color.black);
		curG.setFont(fData);

		r= -1;
		for(;;)
			{
			r++;
			if(r>=RowsOnScreen)
				break;

			if(RPy1>c_rect_y[r]+(2*DEF_ROW_HEIGHT))
					{
					r++;
					continue;
					}
			if(RPy2+DEF_ROW_HEIGHT<c_rect_y[r])
				break;

			c= -1;
			for(;;)
				{
				c++;
				if(c>=ColsOnScreen)
					break;

				PaintDataCell(r,c,false);
				}
			}
		}

	/**
	 * Draws user-set cell borders in line mode, or in mode 0 when custom lines are on; each cell
	 * draws only its top and left edges. Style 0 is one line, 1 adds the adjacent line (medium), 2
	 * adds one two pixels in (double), and 3 adds both (thick).
	 */
	void PaintCustomLines()
		{
		int r,c,ri,ci;

		Rectangle rt;

		if(mmF.MenuMode == 3 ||
		(mmF.MenuMode == 0 && mmF.CustomLines))
			;
		else return;

		cell_lines cl;

		Color lc= new Color(36,36,255);
		curG.setColor(lc);

		r= -1;

		for(;;)
			{
			r++;
			if(r>=RowsOnScreen)
				break;

			ri= TrueRow[r];

			c= -1;
			for(;;)
				{
				c++;
				if(c>=ColsOnScreen)
					break;

				ci= TrueCol[c];

				cl= mmS.GetLines(ri,ci);

				if(cl == null)
					continue;

				rt= GetCellRect(r,c,false);

				//top
				if(cl.hz)
					{
					curG.drawLine(rt.x,rt.y,rt.x+rt.width,rt.y);
					if(cl.hz_style == 1 || cl.hz_style== 3)
						curG.drawLine(rt.x,rt.y+1,rt.x+rt.width,rt.y+1);
					if(cl.hz_style == 2 || cl.hz_style== 3)
						curG.drawLine(rt.x,rt.y+2,rt.x+rt.width+1,rt.y+2);
					}

				//left
				if(cl.vt)
					{
					curG.drawLine(rt.x,rt.y,rt.x,rt.y+rt.height);
					if(cl.vt_style == 1 || cl.vt_style== 3)
						curG.drawLine(rt.x+1,rt.y,rt.x+1,rt.y+rt.height);
					if(cl.vt_style == 2 || cl.vt_style== 3)
						curG.drawLine(rt.x+2,rt.y,rt.x+2,rt.y+rt.height+1);
					}

				}
			}
		}

/**
 * Records the found cell and scrolls to it when FindRow is not negative; either way a repaint
 * updates the highlight.
 */
void SetFindRowCol(int tr,int tc)
	{

	FindRow= tr;
	FindCol= tc;

	if(FindRow>=0)
		GetOnScreen(tr,tc);

	PP.repaint();
	}

void PaintFind()
	{
	int row,col;
	Rectangle rt;

	if (!ShowFind)
		return;
	if(FindRow<0)
		return;
	row= GetScreenRow(FindRow);
	if(row<0)
		return;
	col = GetScreenCol(FindCol);
	if(col<0)
		return;

	rt= GetCellRect(row,col,false);

	if(rt==null)
		return;

	Color clr= new Color(209,16,26);
	curG.setColor(clr);

	curG.drawRect(rt.x+1,rt.y+1,rt.width-2,rt.height-2);
	curG.drawRect(rt.x+2,rt.y+2,rt.width-4,rt.height-4);
	}


/**
 * Repaints only the info-line band.
 */
void RepaintInfoLine()
	{
	PP.repaint(0,TopHeight,WindowRect.width,INFO_LINE_HEIGHT);
	}

/**
 * Paint entry called by the panel. It captures the clip bounds into RP* for the painters,
 * recomputes the whole layout and clears to white. It then paints in order: info line, grid,
 * headings, symbol parts, area outline, data text, custom lines, then debug or find outlines.
 * Later layers draw over earlier ones, so fills must come before text; while a chart is showing,
 * only the clear is done.
 */
void paint(Graphics g)
	{
	curG= g;

	if(!FontsSetup)
		SetUpFonts();

	RP= g.getClipBounds();
	RPx1= RP.x;
	RPx2= RP.x + RP.width;
	RPy1= RP.y;
	RPy2= RP.y + RP.height;

	g.setColor(Color.white);

	SetRects();
	SetCellRects();

	g.fillRect(WindowRect.x,WindowRect.y,WindowRect.width,WindowRect.height);

	if(mmF.ShowingChart)
		return;

	PaintInfoLine();

	// A repaint confined to the info line stops here.
	if(RPy2<=InfoRect.y + InfoRect.height)
		return;

	PaintGrid();
	PaintNumbers();
	PaintSubCells();
	PaintAreaGrid();
	PaintData();
	PaintCustomLines();

	if(Debug || ShowSteps)
		PaintDebug();

	if(ShowFind)
		PaintFind();
	}


/**
 * Clears the sheet cell and repaints its rectangle with a 2-pixel margin so the inset edges redraw
 * too.
 */
void EraseData(MouseSpot ms,int ar,int ac)
		{

		mmS.SetCellString(ar,ac,null);

		Rectangle rt= GetCellRect(ms.row,ms.col,false);

		PP.repaint(rt.x-2,rt.y-2,rt.width+4,rt.height+4);
		}

void KillEditing()
	{
	mmU.KillEditing();
	}

/**
 * Commits the pending edit through mmUI and returns whether it was accepted; on success an open
 * steps summary is reloaded to show the new value.
 */
boolean AcceptEditing()
	{
	boolean OK;

	OK= mmU.AcceptEditing();

	if(OK)
		{
		if (mmSum != null)
			mmSum.Reload();
		}

	return OK;
	}

/**
 * Sets the top row, clamped to 0..MAX_ROWS-3, and steps past the frozen row. It repaints only when
 * it clamps; the callers here repaint afterwards themselves.
 */
void CheckResetTopRow(int new_top)
	{
	boolean paint_all= false;
	if(new_top<0)
		{
		paint_all= true;
		mmF.TopRow= 0;
		}
	else if(new_top >=mmSheet.MAX_ROWS-3)
		{
		paint_all= true;
		mmF.TopRow= mmSheet.MAX_ROWS-3;
		}
	else
		mmF.TopRow= new_top;

	if(mmF.TopRow == mmF.FixedRow)
		mmF.TopRow++;

	if(paint_all)
		PP.repaint();
	}

/**
 * While editing, Page Down moves the edit on as Tab does with a forced new line. Otherwise it
 * scrolls a page keeping two rows of overlap: TopRow 10 with 16 rows on screen becomes 24.
 */
void PageDown()
		{

		if(mmU.Editing)
			{
			Tab(true);
			return;
			}

		AcceptEditing();

		CheckResetTopRow(mmF.TopRow + RowsOnScreen - 2);

		//redraw whole thing
		PP.repaint();
		}

/**
 * Commits and closes any edit, then scrolls back a page of at least 10 rows with two rows of
 * overlap; TopRow 40 with 16 rows on screen becomes 26.
 */
void PageUp()
		{
		int i;
		i= RowsOnScreen;
		if(i<10)
			i=10;

		if(mmU.Editing)
			AcceptEditing();

		KillEditing();

		CheckResetTopRow(mmF.TopRow - i + 2);

		PP.repaint();
		}


	/**
	 * Scrolls left by half the visible columns, at least 3, never below 0 and never onto a frozen
	 * first column.
	 */
	void Left()
		{

		if(mmU.Editing)
			AcceptEditing();

		KillEditing();

		int cl= ColsOnScreen/2;
		if(cl<3)
			cl= 3;
		mmF.LeftCol= mmF.LeftCol - cl;
		if(mmF.LeftCol < 0)
			mmF.LeftCol= 0;

		if(mmF.FixedCol == 0 && mmF.LeftCol < 1)
			mmF.LeftCol= 1;

		PP.repaint();
		}

	/**
	 * Scrolls right by half the visible columns, at least 3, capped at MAX_COLS-3. It returns how
	 * far it actually moved, which is less near the cap.
	 */
	int Right()
		{
		int cl,hold_left;
		hold_left= mmF.LeftCol;

		if(mmU.Editing)
			AcceptEditing();

		KillEditing();

		cl= ColsOnScreen/2;
		if(cl<3)
			cl= 3;
		mmF.LeftCol= mmF.LeftCol + cl;
		if(mmF.LeftCol>mmSheet.MAX_COLS-3)
			mmF.LeftCol= mmSheet.MAX_COLS-3;

		PP.repaint();
		return mmF.LeftCol - hold_left;
		}


/**
 * Goes to the top-left corner, starting at 1 instead of 0 where that row or column is frozen.
 */
void Home()
			{

			if(mmU.Editing)
				AcceptEditing();

			KillEditing();

			mmF.LeftCol= mmF.TopRow= 0;
			if(mmF.FixedRow == 0)
				mmF.TopRow= 1;
			else
				mmF.TopRow= 0;

			if(mmF.FixedCol == 0)
				mmF.LeftCol= 1;
			else
				mmF.LeftCol= 0;

			//redraw whole thing
			PP.repaint();
			}

/**
 * Returns to the first column and sets the top row five below the sheet's used row count, clamped
 * by CheckResetTopRow, so the last used rows come into view.
 */
void End()
	{

	Dimension d;

	if(mmU.Editing)
		AcceptEditing();

	KillEditing();

	mmF.LeftCol= 0;
	if(mmF.FixedCol == 0)
		mmF.LeftCol= 1;

	d= mmS.LastRowCol();
	CheckResetTopRow(d.height-5);

	PP.repaint();
	}

boolean Tab(boolean force_new_line)
	{
	return mmU.Tab(force_new_line);
	}


/**
 * Reopens editing at mmUI's current edit position in the matching editor: trail symbols, graph
 * sequence or data.
 */
void NextEdit()
	{
	if(mmU.EditStrip)
		EditSymbols(mmU.EditRow,mmU.EditCol);
	else if(mmU.EditGraphSeq)
		EditGraphSeq(mmU.EditRow,mmU.EditCol);
	else
		EditData(mmU.EditRow,mmU.EditCol);
	}

/**
 * With an edit open, commits it (staying put if it is rejected) and moves the edit up one row.
 * Leaving the top of the screen scrolls half a screen and shifts the screen row by the amount
 * actually scrolled. Example with 16 rows and TopRow 20: EditRow -1 (sheet row 19) becomes TopRow
 * 12 and EditRow 7, still sheet row 19.
 */
void LineUp()
	{
	int jump,offset;
	offset= 0;

	int old_top_row= mmF.TopRow;

	if(mmU.Editing)
		{
		if(!AcceptEditing())
			return;

		{
		// Already at the first sheet row, so there is nowhere to move.
		if(mmF.TopRow == 0 && mmU.EditRow == 0)
			return;

		//test for moving up off the screen
		mmU.EditRow--;
		if(mmU.EditRow<0)
			{
			jump= RowsOnScreen/2;
			CheckResetTopRow(mmF.TopRow-jump);
			offset= old_top_row - mmF.TopRow;
			mmU.EditRow += offset;

			SetRects();
			SetCellRects();
			PP.repaint();
			}
		}

		NextEdit();
		return;
		}

	KillEditing();

	mmF.TopRow--;
	CheckResetTopRow(mmF.TopRow);

	//redraw whole thing
	PP.repaint();
	}

/**
 * Mirror of LineUp: moving the edit past the bottom scrolls half a screen and shifts the edit row
 * back by the amount scrolled. Without an edit it scrolls one row, unless TopRow is already at
 * MAX_ROWS-3.
 */
void LineDown()
		{
		int jump,offset;
		offset= 0;

		int old_top_row= mmF.TopRow;

		if(mmU.Editing)
			{
			if(!AcceptEditing())
				return;

			mmU.EditRow++;
			if(mmU.EditRow>=RowsOnScreen)
				{
				jump= RowsOnScreen/2;
				CheckResetTopRow(mmF.TopRow+jump);
				offset= mmF.TopRow - old_top_row;
				mmU.EditRow -= offset;
				SetRects();
				SetCellRects();
				PP.repaint();
				}

			NextEdit();
			return;
			}

		if(mmF.TopRow>=mmSheet.MAX_ROWS-3)
			return;

		KillEditing();

		mmF.TopRow++;

		//redraw whole thing
		PP.repaint();
		}

/**
 * Edits or deletes one step of a trail cell's ops. Debug mode refuses, an open edit is committed
 * first, and the Grab cursor blocks the call. Delete removes the step and reloads the summary;
 * otherwise the cell is scrolled into view before mmUI opens the step editor.
 */
void EditSymbolsStep(int trow,int tcol,int step,boolean insert,boolean delete)
		{

		if(Debug)
			{
			mmF.DebugMessage();
			return;
			}

		if(mmU.Editing)
			{
			AcceptEditing();
			KillEditing();
			}

		if(mmF.HotCursor && mmF.CursorS.equals("Grab"))
			return;

		if(delete)
			{
			mmS.DeleteCalOp(ActiveStrip,trow,tcol,step);
			if(mmSum!= null)
					mmSum.Reload();
			return;
			}

		//bring the cell onto the screen before editing it
		GetOnScreen(trow,tcol);

		if(insert)
			mmU.EditSymbolsStep(trow,tcol,step,true);
		else
			mmU.EditSymbolsStep(trow,tcol,step,false);
		}

/**
 * The Edit entry points share the same guards: refused in debug mode, any open edit committed and
 * closed first, and ignored while the Grab cursor is active.
 */
void EditSymbols(int row,int col)
		{

		if(Debug)
			{
			mmF.DebugMessage();
			return;
			}

		if(mmU.Editing)
			{
			AcceptEditing();
			KillEditing();
			}

		if(mmF.HotCursor && mmF.CursorS.equals("Grab"))
			return;

		mmU.EditSymbols(row,col);
		}


void EditData(int row,int col)
		{

		if(Debug)
			{
			mmF.DebugMessage();
			return;
			}

		if(mmU.Editing)
			{
			AcceptEditing();
			KillEditing();
			}

		if(mmF.HotCursor && mmF.CursorS.equals("Grab"))
			return;

		mmU.EditData(row,col);
		}

/**
 * Opens the graph sequence editor only for cells with a graph element whose type text is not
 * empty.
 */
void EditGraphSeq(int row,int col)
		{
		int ar,ac;
		graph_draw_elem gre;
		String s;

		if(Debug)
			{
			mmF.DebugMessage();
			return;
			}

		if(mmU.Editing)
			{
			AcceptEditing();
			KillEditing();
			}

		if(mmF.HotCursor && mmF.CursorS.equals("Grab"))
			return;

		ar= TrueRow[row];
		ac= TrueCol[col];

		gre= mmS.GetGrDrawElemList(ActiveGraph,ar,ac);
		if(gre == null)
			return;

		s= mmS.GrTypeToString(ActiveGraph,gre.type,false);

		if(s.length() == 0)
			return;

		mmU.EditGraphSeq(row,col);
		}


	@Override
	public void actionPerformed(ActionEvent ae)
		{
		}



public void focusGained(FocusEvent f) 
	{
	}

public void focusLost(FocusEvent f) 
	{
	}

@Override
public void keyTyped(KeyEvent e){}
@Override
public void keyPressed(KeyEvent e){}
@Override
public void keyReleased(KeyEvent e){}

/**
 * Classifies a mouse point as a MouseSpot holding the screen row and column (-1 when outside) and
 * a spot code; right clicks act as Escape and return MS_NOWHERE. Inside a cell, the Select cursor
 * splits it into halves. The right half is MS_WIDTH_SPOT for resizing, and the left half is
 * MS_AREA_SPOT, always on symbol parts and on data parts only in modes 0 and 3. Points in the
 * margins become row, column, right or bottom side spots.
 */
public MouseSpot WhereIsMouse(MouseEvent e)
	{
	int c,r,y,x;
	MouseSpot ms= new MouseSpot();
	Rectangle rt;

	boolean symbol_cell= false;
	boolean right= false;
	boolean left= false;

	Point p= e.getPoint();
	boolean is_select;

	is_select= false;

	if(mmF.CursorS != null)
		if(mmF.CursorS.equals("Select"))
			is_select= true;

	ms.x= x= p.x;
	ms.y= y= p.y;

	ms.row= -1;
	ms.col= -1;
	ms.spot= MS_NOWHERE;

	if(SwingUtilities.isRightMouseButton(e))
	{
	mmF.EscapeKeyU();
	return ms;
	}

	//above the grid (toolbars and info line)
	if(ms.y < InfoRect.y + InfoRect.height)
		return ms;

	//column
	if(x > GridRect.x && x < GridRect.x +
		GridRect.width)
		{
		// In symbol modes the symbol part is tested before the data part. A point on a border or
		// past the last column leaves c at ColsOnScreen.
		for(c=0;c<ColsOnScreen;c++)
			{
			if(mmF.MenuMode==0 || mmF.MenuMode==3) //no symbols
				;
			else
				{
				rt= GetCellRect(0,c,true);
				if(x > rt.x && x < rt.x + rt.width-1)
					{
					symbol_cell= true;
					break;
					}
				}
			rt= GetCellRect(0,c,false);
			if(x > rt.x && x < rt.x + rt.width-1)
				break;
			}

		if(c<ColsOnScreen)
			ms.col= c;
		}

	//row
	if(y > GridRect.y && y < GridRect.y + GridRect.height)
		{
		// Both edges count, so a point on a shared border matches the upper row.
		for(r=0;r<RowsOnScreen;r++)
			{
			rt= GetCellRect(r,0,false);
			if(y >= rt.y && y <= rt.y + rt.height)
				break;
			}

		if(r<RowsOnScreen)
			ms.row= r;
		}

	if(ms.row < 0 || ms.col < 0)
		{
		//outside the cells
		}
	else
		{//inside
		if(symbol_cell)
			{
			ms.spot= MS_SYM_CELL;
			ms.symbol= true;
			}
		else
			{
			ms.spot= MS_DATA_CELL;
			ms.symbol= false;
			}


		// During drags, and for hot cursors other than Select, only the cell matters, so the half
		// split is skipped.
		if(Dragged)
			return ms;

		//Figure out left and right
		if(!is_select && mmF.HotCursor)
			return ms;

		rt= GetCellRect(ms.row,ms.col,ms.symbol);

		// Example: a 140-pixel cell at x 100 splits at 170, so x 160 is the left half and 175 the
		// right.
		int split= rt.x + rt.width/2;

		if(ms.x< split)
			left= true;
		else
			right= true;
		}

	if(right && is_select)
		{
		ms.spot= MS_WIDTH_SPOT;
		return ms;
		}

	if(left && is_select)
			{
			if(ms.symbol)
				{
				ms.spot= MS_AREA_SPOT;
				return ms;
				}
			else if(mmF.MenuMode == 0 || mmF.MenuMode == 3)
					{
					ms.spot= MS_AREA_SPOT;
					return ms;
					}

			return ms;
			}

		if(x<GridRect.x-2 && ms.row>= 0)
			{
			ms.spot= MS_ROW_SIDE;
			return ms;
			}

		if(y<GridRect.y-2 && y>GridRect.y-TOP_SPACE+2)
			{
			ms.spot= MS_COL_SIDE;
			return ms;
			}

		if(x>GridRect.x+GridRect.width+2)
			{
			if(ms.row >= 0)
				{
				ms.spot= MS_RIGHT_SIDE;
				return ms;
				}
			}

		if(y>GridRect.y+GridRect.height+2)
			{
			if(ms.col >= 0)
				{
				ms.spot= MS_BOTTOM_SIDE;
				return ms;
				}
			}

		return ms;
	}//where is the mouse

/**
 * Drops every kind of selection and returns whether one existed; resetting oldSelectTRow1 keeps
 * PaintAreaGrid from erasing an outline that no longer applies.
 */
boolean ClearSelections()
	{
	boolean result;

	result= false;

	if(SelectRow || SelectCol || SelectArea)
		result= true;

	SelectArea= false;
	SelectCol= false;
	SelectRow= false;

	SelectTCol2= -1;
	SelectTCol1= -1;

	SelectTRow2= -1;
	SelectTRow1= -1;
	oldSelectTRow1= -1;

	LastSelRect= null;

	PP.repaint();
	return result;
	}

/**
 * The first call starts a row selection at the clicked row, and later calls while it is active
 * move its other end. The frozen row can be neither start nor end, and debug mode blocks starting
 * one.
 */
void RowSelection(MouseSpot ms)
	{
	if(!SelectRow) //first time
		{
		if(Debug)
			return;
		if(mmF.FixedRow == TrueRow[ms.row])
			return;
		ClearSelections();
		SelectRow= true;
		//note dragging will set selection row again
		SelectTRow1= SelectTRow2= TrueRow[ms.row];

		PP.repaint();
		} //not selected
	else //re-selected
		{
		//if fixed we can't drag down to it
		if(mmF.FixedRow == TrueRow[ms.row])
			return;
		if(SelectTRow2 == TrueRow[ms.row])
			return;

		SelectTRow2= TrueRow[ms.row];
		PP.repaint(0,GridRect.x,GridRect.y,GridRect.y+GridRect.height);
		}
	}

/**
 * Column version of RowSelection, with the same rules for the frozen column and debug mode.
 */
void ColSelection(MouseSpot ms)
	{
	if(!SelectCol) //first time
		{
		if(Debug)
			return;
		if(mmF.FixedCol == TrueCol[ms.col])
			return;
		ClearSelections();
		SelectCol= true;
		SelectTCol1= SelectTCol2= TrueCol[ms.col];

		PP.repaint();
		} //not selected
	else
		{
		if(mmF.FixedCol == TrueCol[ms.col])
			return;
		if(SelectTCol2 == TrueCol[ms.col])
			return;

		SelectTCol2= TrueCol[ms.col];
		PP.repaint(GridRect.x,InfoRect.y,GridRect.x+GridRect.width,GridRect.y-InfoRect.y);
		}
	}

/**
 * Selects the used area from the origin to the last used row and column, clamped to at least one
 * cell and to the sheet size; no repaint is made here.
 */
void SelectAll()
	{
	Dimension dim;
	dim=mmS.LastRowCol();

	SelectArea= true;
	SelectTCol1 = 0;
	SelectTCol2 = dim.width-1;
	SelectTRow1 = 0;
	SelectTRow2 = dim.height-1;

	if(SelectTCol2<0)
		SelectTCol2= 0;
	if(SelectTRow2<0)
		SelectTRow2= 0;

	if(SelectTCol2 > mmSheet.MAX_COLS-1)
		SelectTCol2= mmSheet.MAX_COLS-1;
	if(SelectTRow2 > mmSheet.MAX_ROWS-1)
		SelectTRow2= mmSheet.MAX_ROWS-1;
	}


/**
 * Starts or extends an area selection, returning false for cells in the frozen row or column and
 * when debug mode blocks a new selection. Extending redraws only when the corner cell changes. It
 * draws straight to the panel with the clip fields set to the grid so the outline painter does not
 * skip it.
 */
boolean AreaSelection(MouseSpot ms)
	{

	if(mmF.FixedRow == TrueRow[ms.row])
		return false;
	if(mmF.FixedCol == TrueCol[ms.col])
		return false;

	if(!SelectArea) //first time
		{
		if(Debug)
			return false;
		oldSelectTRow1= -1;
		ClearSelections();
		LastSelRect= null;

		SelectArea= true;
		SelectTCol1= SelectTCol2= TrueCol[ms.col];
		SelectTRow1= SelectTRow2= TrueRow[ms.row];

		PP.repaint();

		return true;
		} //not selected
	else
		{
		if(SelectTCol2 == TrueCol[ms.col] && SelectTRow2 == TrueRow[ms.row])
			return true;

		SelectTCol2= TrueCol[ms.col];
		SelectTRow2= TrueRow[ms.row];

		//paint the new outline directly
		curG= PP.getGraphics();
		RPx1= GridRect.x;
		RPy1= GridRect.y;
		RPx2= GridRect.x + GridRect.width;
		RPy2= RPy1+ GridRect.height;
		PaintAreaGrid();

		return true;
		}
	}

boolean CheckForSelections(MouseSpot ms)
	{

	//normal
	if(ms.spot == MS_ROW_SIDE && ms.row >= 0)
		{
		RowSelection(ms);
		return true;
		}

	if(ms.spot == MS_COL_SIDE && ms.col >= 0)
		{
		ColSelection(ms);
		return true;
		}

	if(mmF.CursorS == null)
		return false;

	if(!mmF.CursorS.equals("Select"))
		return false;


	if(!SelectArea && ms.spot == MS_AREA_SPOT &&
		ms.row >= 0 && ms.col >= 0)
		{
		if(AreaSelection(ms))
			return true;
		}

	if(SelectArea && ms.row >= 0 && ms.col >= 0)
		{
		AreaSelection(ms);
		return true;
		}

	return false;
	}


/**
 * Width-drag state: BaseLine holds the starting cell's right edge, RectToChange that cell,
 * PriorChangeRect the preview band last drawn, TCol the sheet column being resized, and SymCell
 * whether its symbol part is.
 */
boolean ChangingColWidth=false;
int BaseLine=0;
boolean SymCell;
Rectangle PriorChangeRect=null;
Rectangle RectToChange;
int TCol;

/**
 * Ends a width drag without applying it and reports whether one was under way.
 */
boolean ClearChangingWidth()
	{
	boolean t= ChangingColWidth;
	ChangingColWidth= false;
	return t;
	}

/**
 * Drags a column edge. The first call records the cell's right edge, and each call draws a preview
 * band between that edge and the pointer after blanking the previous band. On release, the
 * pointer's offset from the edge is added to the stored width and clamped. Example: edge 300 with
 * data width 80 gives 120 for a release at 340, and 30 raised to 60 for a release at 250.
 */
boolean ChangeColWidth(MouseSpot ms,boolean released)
	{
	int x1,x2;
	Rectangle rt=null;
	Rectangle pr=null;

	//select cursor drag right side for width

	if(!ChangingColWidth)
		{

		//if we are not dragging right now
		if(released)
			return false;

		if(ms.symbol)
			{
			rt= GetCellRect(ms.row,ms.col,true);
			SymCell=true;
			}
		else
			{
			rt= GetCellRect(ms.row,ms.col,false);
			SymCell=false;
			}

		RectToChange= rt;
		PriorChangeRect= null;
		TCol= TrueCol[ms.col];

		BaseLine= rt.x + rt.width;

		ChangingColWidth= true;
		}

	curG= PP.getGraphics();

	x1= BaseLine;
	x2= ms.x;

	if(x2<x1)
		{
		x1= x2;
		x2= BaseLine;
		}

	rt= RectToChange;

	if(PriorChangeRect != null) //unfill the prior group
		{
		curG.setColor(Color.white);
		pr= PriorChangeRect;
		curG.fillRect(pr.x,pr.y,pr.width,pr.height);
		}

	curG.setColor(mmT.multi);
	curG.fillRect(x1,rt.y+2,x2-x1,rt.height-4);

	PriorChangeRect= new Rectangle(x1,rt.y+2,x2-x1,rt.height-4);


	if(!released)
		return true;

	

	BaseLine= ms.x - BaseLine;

	if(!SymCell)
		BaseLine= ColumnWidth[TCol]+ BaseLine;
	else
		BaseLine= StripWidth[TCol] + BaseLine;

	if(BaseLine<MIN_CELL_WIDTH)
		BaseLine= MIN_CELL_WIDTH;
	// Symbol widths cap at MAX_SCELL_WIDTH, data widths at MAX_CELL_WIDTH.
	if(SymCell && BaseLine>MAX_SCELL_WIDTH)
		BaseLine= MAX_SCELL_WIDTH;
	else if(BaseLine>MAX_CELL_WIDTH)
		BaseLine= MAX_CELL_WIDTH;

	if(SymCell)
		{
		StripWidth[TCol]= BaseLine;
		}
	else
		{
		ColumnWidth[TCol]= BaseLine;
		}

	ChangingColWidth= false;

	PP.repaint();

	return true;

	}

/**
 * Handles the Select cursor: once a width drag starts it continues even if the pointer leaves the
 * cell; otherwise selections are tried. A click inside a cell is always consumed, so it does not
 * open an editor.
 */
boolean SelectCursor(MouseSpot ms,boolean released)
	{
	//select cursor
	if(!mmF.CursorS.equals("Select"))
		return false;

		//for continuing the drag if we left the cell
		if(ms.spot == MS_WIDTH_SPOT && !SelectArea || ChangingColWidth)
			{

			// Starting a width drag drops any selection first. Because && binds tighter than ||, a
			// drag already under way reaches here whatever the spot.
			if(!ChangingColWidth)
				ClearSelections();

			ChangeColWidth(ms,released);

			return true;
			} //changing width

		if(CheckForSelections(ms))
			return true;

		if(ms.row >= 0 && ms.col >= 0)
			{
			if(ChangingColWidth) //we left the cell
				return true;
			return true;
			}

	return false;
	}



/**
 * Grab cursor: clicking a data cell copies its text and switches to the Drop cursor. Symbol parts
 * are ignored, while the margins still make row or column selections.
 */
boolean GrabCursor(MouseSpot ms,boolean released)
	{
	String s;

	if(!mmF.CursorS.equals("Grab"))
		return false;

	if(ms.spot == MS_SYM_CELL)
		return true;

	if(CheckForSelections(ms))
		return true;

	if(ms.row >= 0 && ms.col >= 0)
		{
		int ar= TrueRow[ms.row];
		int ac= TrueCol[ms.col];

		s=mmS.GetCellAsText(ar,ac);

		GrabbedString= s;

		mmF.SetHotCursorS("Drop");
		RepaintInfoLine();

		return true;
		}

	return false;
	}

/**
 * Drop cursor: writes the grabbed text into the clicked data cell and repaints it; this method
 * leaves the cursor on Drop, so the text can be dropped again.
 */
boolean DropCursor(MouseSpot ms)
	{
	if(!mmF.CursorS.equals("Drop"))
		return false;


	if(ms.row >= 0 && ms.col >= 0)
		;
	else
		return false;

	if(ms.spot == MS_SYM_CELL)
		return true;

	if(ms.spot == MS_DATA_CELL)
		{
		mmS.SetCellString(TrueRow[ms.row],TrueCol[ms.col],GrabbedString);

		Rectangle r= GetCellRect(ms.row,ms.col,false);
		r.x -= 2;
		r.width += 4;
		r.y -= 2;
		r.height += 4;
		PP.repaint(r);
		return true; //repaint cell
		}

	return false;
	}

/**
 * LastHotRow and LastHotCol remember the last screen cell a hot cursor acted on, so a drag applies
 * each cell once. MousePressed sets them to -2, so the first cell always counts.
 */
boolean MouseDown= false;

int LastHotRow= -1;
int LastHotCol= -1;
MouseSpot StartMouseLocation;


/**
 * Applies the active hot cursor and returns true when the event is consumed. Select, Grab and Drop
 * are tried first; other cursors act once per cell and are dispatched by MenuMode and cursor name.
 * Mode 3 erases or applies lines, mode 4 graph symbols and mode 2 formats; mode 0 splits, appends,
 * pushes or erases data, and mode 1 sets trail ops. Clicks outside cells are consumed.
 */
boolean HotCursorAction(MouseSpot ms,boolean released)
	{
	int ar,ac;
	cal_elem ce;

	if(!mmF.HotCursor)
		return false;

	if(mmF.CursorS==null)
		return false;

	if(SelectCursor(ms,released))
		return true;

	if(GrabCursor(ms,released))
		return true;

	if(DropCursor(ms))
		return true;

	//not draggable
	if(ms.row==LastHotRow && ms.col==LastHotCol)
		return false;

	if(ms.row < 0 || ms.col < 0)
		return true;

	LastHotRow= ms.row;
	LastHotCol= ms.col;

	ac= TrueCol[ms.col];
	ar= TrueRow[ms.row];

	if(mmF.MenuMode == 3 && mmF.CursorS.equals("Eraser"))
		{
		mmS.ClearLines(ar,ac);

		Rectangle r1= GetCellRect(ms.row,ms.col,false);
		r1.x -= 2;
		r1.y -= 2;
		r1.height += 4;
		r1.width += 4;
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		PP.repaint();
		return true;
		}

	if(mmF.MenuMode == 3 && mmF.CursorS.equals("LApply"))
		{
		mmS.SetLinesRC(ar,ac);


		Rectangle r1= GetCellRect(ms.row,ms.col,false);
		r1.x -= 2;
		r1.y -= 2;
		r1.height += 6;
		r1.width += 6;
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		PP.repaint();
		return true;
		}

	if (mmF.MenuMode == 4 && mmF.CursorS.equals("Eraser") &&
		ms.spot == MS_SYM_CELL)
		{
		mmS.RemoveGrSyms(ActiveGraph,ar,ac);
		Rectangle r1= GetCellRect(ms.row,ms.col,true);
		r1.x -= 2;
		r1.y -= 2;
		r1.height += 4;
		r1.width += 4;
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		PP.repaint();
		return true;
		}

	if(mmF.MenuMode == 4 && mmF.CursorS.equals("GApply") &&
		ms.spot == MS_SYM_CELL)
		{
		mmS.SetGrSyms(ActiveGraph,ar,ac,10000,mmF.CursorSG);
		Rectangle r1= GetCellRect(ms.row,ms.col,false); //data not sym

		r1.x -= 2;
		r1.y -= 2;
		r1.height += 6;
		r1.width += 6;


		LastHotRow= ms.row;
		LastHotCol= ms.col;

		PP.repaint();

		return true;
		}

	if(mmF.MenuMode == 2 && mmF.CursorS.equals("FApply") && 
		ms.spot == MS_SYM_CELL)
		{
		mmS.SetCellFormatNumber(ar,ac,mmF.FormatNumber);

		LastHotRow= ms.row;
		LastHotCol= ms.col;

		Rectangle r1= GetCellRect(ms.row,ms.col,true); //symbol for both
		Rectangle r2= GetCellRect(ms.row,ms.col,false); //and data for height

		r1.x -= 2;
		r1.y -= 2;
		r1.height += 4;
		r1.width += 4+r2.width;

		PP.repaint(r1);
		return true;
		}

	if(mmF.MenuMode == 2 && mmF.CursorS.equals("Eraser") && 
		ms.spot == MS_SYM_CELL)
		{
		mmS.SetCellFormatNumber(ar,ac,-1);

		Rectangle r1= GetCellRect(ms.row,ms.col,true); //symbol for both
		Rectangle r2= GetCellRect(ms.row,ms.col,false); //and data for height

		r1.x -= 2;
		r1.y -= 2;
		r1.height += 4;
		r1.width += 4+r2.width;

		LastHotRow= ms.row;
		LastHotCol= ms.col;
		PP.repaint(r1);
		return true;
		}


	//split or append

	if((mmF.CursorS.contains("Split")) && ms.spot == MS_DATA_CELL
		&& mmF.MenuMode == 0)
		{
		mmS.SplitRowCol(ar,ac);

		PP.repaint();
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		return true;
		}

	if((mmF.CursorS.contains("Append")) && ms.spot == MS_DATA_CELL
		&& mmF.MenuMode == 0)
		{
		mmS.CombineRowCol(ar,ac);

		PP.repaint();
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		return true;
		}

	if((mmF.CursorS.contains("Push")) && ms.spot == MS_DATA_CELL
		&& mmF.MenuMode == 0)
		{
		mmS.PushRowCol(ar,ac);

		PP.repaint();
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		return true;
		}

	if(mmF.CursorS.equals("Eraser") && ms.spot == MS_DATA_CELL
		&& mmF.MenuMode == 0)
		{
		EraseData(ms,ar,ac);
		LastHotRow= ms.row;
		LastHotCol= ms.col;
		return true;
		}

	// In trail or graph mode, a click on a data part changes the cursor (not while dragging)
	// instead of editing.
	if(mmF.HotCursor && (mmF.MenuMode == 1) && ms.spot != MS_SYM_CELL)
		{
		if(!Dragged)
			mmF.ChangeStripCursor();
		return true;
		}

	if(mmF.HotCursor && (mmF.MenuMode == 4) && ms.spot != MS_SYM_CELL)
		{
		if(!Dragged)
			mmF.ChangeStripCursor();
		return true;
		}

	// Trail symbol part: Eraser removes the last op and turns scope off if it is on, and Apply
	// toggles scope. Any other cursor commits an open edit and stores the cursor's symbols as an
	// op.
	if(mmF.MenuMode == 1 && ms.spot == MS_SYM_CELL)
		{
		if(mmF.CursorS.equals("Eraser"))
			{
			mmS.RemoveLastOp(ActiveStrip,ar,ac);
			if(mmSum != null)
				mmSum.Reload();


			if(mmS.GetCalScope(ActiveStrip,ar,ac) > 0)
				mmS.ToggleCalScope(ActiveStrip,ar,ac,false);
			}
		else if(mmF.CursorS.equals("Apply"))
			mmS.ToggleCalScope(ActiveStrip,ar,ac,false);
		else
			{
			AcceptEditing(); //before form painting etc

			String s;
			if(mmF.CursorS.contains("Mpy")
				|| mmF.CursorS.contains("Grw")
				|| mmF.CursorS.contains("Psv"))
				{
				s= mmF.GetCursorSymbols(mmF.CursorS);
				mmF.ChangeStripCursor();
				}
			else
				{
				s= mmF.CursorS;
				if(mmF.HotCursor && mmF.CursorS.charAt(0) == '&')
					{
					//first digit legit
					if(mmF.CursorS.length()<2)
						;
					else
						{
						char c= mmF.CursorS.charAt(1);
						if(c>='1' && c<='8')
							s= mmF.GetCursorSymbols(mmF.CursorS);
						}
					}
				}

			// With append on, the new symbols follow the last op's text after a space; when append
			// is off or there is no earlier text, a fresh op is set.
			if(ShowSymbols && mmF.SymbolAppend)
				{
				ce= mmS.GetLastCalElem(ActiveStrip,ar,ac);

				if(ce==null)
					mmS.SetCalOps(ActiveStrip,ar,ac,1000,s);
				else if(ce.ops==null)
					mmS.SetCalOps(ActiveStrip,ar,ac,1000,s);
				else if(ce.ops.length()==0)
					mmS.SetCalOps(ActiveStrip,ar,ac,1000,s);
				else
					ce.ops= ce.ops + " " + s;
				}
			else
				mmS.SetCalOps(ActiveStrip,ar,ac,1000,s);
			}

		if(mmSum!= null)
			mmSum.Reload();

		PP.repaint(GridRect);

		if(SelectArea)
			PaintAreaGrid();

		return true;
		}

	if(mmF.CursorS.equals("Eraser"))
		return true;
	return false;
	}

Rectangle MWRect= null;
boolean MWEntered= false;
long ShakeStart;

/**
 * Stores a strip 10 pixels tall along the bottom of the given rectangle, inset from its sides; the
 * caller's Rectangle object itself is changed and kept. Null stops watching.
 */
void WatchMouse(Rectangle r)
	{

	if(r==null)
		{
		MWRect= null;
		return;
		}

	MWRect= r;

	MWRect.x += 2;
	MWRect.width -= 6;
	MWRect.y += MWRect.height-2;
	MWRect.height= 10;
	MWEntered= false;
	}


void DetectMouseShake(boolean exited)
	{
	}

	public void MouseMoved(MouseEvent e)
		{
		}

	/**
	 * A click that ends a drag in the same cell as the last drag position is treated as accidental
	 * and only clears Dragged. If the press already acted (ValidResult), nothing more happens.
	 * Otherwise a hot cursor gets the click, and with no hot cursor the click opens the editor for
	 * the cell part it hit.
	 */
	void MouseClicked(MouseEvent e)
		{
		MouseSpot ms;

		if(SwingUtilities.isRightMouseButton(e))
			{
			return;
			}

		ms= WhereIsMouse(e);

		if(Dragged) //moved by accident
			{
			if(LastDrag.row == ms.row && LastDrag.col == ms.col)
				{

				Dragged= false;
				return;
				}
			}

		if(ValidResult)
			return;

		if(HotCursorAction(ms,true))
			return;

	if(!ValidResult && !mmF.HotCursor)
		{
		if(ms.spot == MS_DATA_CELL)
			EditData(ms.row,ms.col);
		else if(mmF.MenuMode == 1 && ms.spot == MS_SYM_CELL)
			EditSymbols(ms.row,ms.col);
		else if(mmF.MenuMode == 4 && ms.spot == MS_SYM_CELL)
			EditGraphSeq(ms.row,ms.col);
		}


	} //MouseClicked


	boolean ValidResult= false;

/**
 * Starts a press: marks the document unsaved, cancels an unfinished width drag, treats right
 * clicks as Escape and records DragStart. ValidResult records whether the press was already
 * handled, which MouseClicked and MouseReleased check.
 */
void MousePressed(MouseEvent e)
	{
	MouseSpot ms;

	mmF.WasSaved= false;

	ValidResult= false;

	if(ChangingColWidth)
		{
		ChangingColWidth= false;
		PP.repaint();
		}

	if(SwingUtilities.isRightMouseButton(e))
	{
	mmF.EscapeKeyU();
	return;
	}

	LastHotCol= -2;
	LastHotRow= -2;

	DragStart= WhereIsMouse(e);

	LastDrag= DragStart;

	//we will drag from where we clicked
	//so if we clicked on the select row side
	//we will have a big horizontal selection

	ms= DragStart;
	Dragged= false;

	MouseDown= true;

	if(HotCursorAction(ms,false))
		{
		ValidResult= true;
		return;
		}

	if(CheckForSelections(ms))
		{
		ValidResult= true;
		return;
		}

	} //MousePressed


/**
 * While dragging, hot cursors act each time the pointer enters a new cell; during a width drag
 * every move is passed on so the preview follows the pointer.
 */
void MouseDragged(MouseEvent e)
		{
		MouseSpot ms;

		if(SwingUtilities.isRightMouseButton(e))
			return;

		Dragged= true;

		ms= WhereIsMouse(e);

		if(!ChangingColWidth)
			{
			if(LastDrag != null)
				{

				if(LastDrag.row == ms.row && LastDrag.col == ms.col)
					return;
				}
			else
				LastDrag= ms;
			}

		if(HotCursorAction(ms,false))
			{
			ValidResult= true;
			return;
			}
		}

/**
 * A drag counts as a mistaken click when it ends within 5 pixels of its start on both axes, on the
 * same spot and cell.
 */
public boolean MistakenDrag(MouseSpot ms)
	{

	if(ms== null)
		return false;

	int xdif,ydif;

	xdif=ms.x-DragStart.x;
	ydif=ms.y-DragStart.y;
	if(xdif<0)
		{
		xdif=-xdif;
		}
	if(ydif<0)
		{
		ydif= -ydif;
		}

	if(xdif<6 && ydif<6 && ms.spot== DragStart.spot
		&& ms.row== DragStart.row && ms.col== DragStart.col)
			return true;

	return false;
	}

/**
 * Ends a drag: hot cursors get a final action, a tiny drag is handled as a click, and any other
 * drag scrolls the sheet. Dragging up moves forward, so 100 pixels up with 32-pixel rows adds 3 to
 * TopRow. Columns shift by the difference in screen columns, with margins counting as the first or
 * last column.
 */
void MouseReleased(MouseEvent e)
		{
		int col1,col2;
		MouseSpot ms;
		int xdif,ydif;
		boolean yneg;

		if(SwingUtilities.isRightMouseButton(e))
			return;

		// The pointer nudge runs on every left release, dragged or not.
		RobotMove();

		if(!Dragged)
			return;

		Dragged= false;

		ms= WhereIsMouse(e);

		MouseDown= false;

		if(!ChangingColWidth && mmF.HotCursor)
			{
			if(LastDrag.row == ms.row && LastDrag.col == ms.col)
				return;
			LastDrag= ms;
			}

		if(HotCursorAction(ms,true))
			{
			ValidResult= true;
			return;
			}

		if(!ValidResult && MistakenDrag(ms))
			{
			if(!mmF.HotCursor)
				MouseClicked(e);
			return;
			}

		AcceptEditing();

		if(ValidResult)
			return;

		//scroll the sheet by the drag distance
		xdif=ms.x-DragStart.x;
		ydif=ms.y-DragStart.y;
		yneg=false;
		if(xdif<0)
			{
			xdif=-xdif;
			}
		if(ydif<0)
			{
			ydif= -ydif;
			yneg=true;
			}


		// Whole rows only, so a vertical drag shorter than 32 pixels does not scroll.
		ydif=ydif/DEF_ROW_HEIGHT;

		if(ydif != 0)
			{
			if(yneg) //went up
				mmF.TopRow += ydif;
			else
				mmF.TopRow -= ydif;

			if(mmF.TopRow < 0)
				mmF.TopRow= 0;

			if(mmF.TopRow > mmSheet.MAX_ROWS-5)
				mmF.TopRow= mmSheet.MAX_ROWS-5;

			// Stepping past the frozen row keeps it from showing twice.
			if(mmF.TopRow == mmF.FixedRow)
				mmF.TopRow= mmF.FixedRow+1;
			}

		col1=0;
		col2=0;
		// A release in the row-number margin counts as column 0 and any other margin as the last
		// visible column; the start point is mapped the same way.
		if(ms.col<0)
			{
			if(ms.spot== MS_ROW_SIDE)
				col1= 0;
			else
				col1= ColsOnScreen-1;
			}
		else
			col1= ms.col;

		if(DragStart.col<0)
			{
			if(DragStart.spot== MS_ROW_SIDE)
				col2= 0;
			else
				col2= ColsOnScreen-1;
			}
		else
			col2= DragStart.col;

		xdif= col1-col2;

		if(xdif != 0)
			{
			mmF.LeftCol -= xdif;

			if(mmF.LeftCol < 0)
				mmF.LeftCol= 0;

			if(mmF.LeftCol > mmSheet.MAX_COLS-2)
				mmF.LeftCol= mmSheet.MAX_COLS-2;

			if(mmF.LeftCol == mmF.FixedCol)
				mmF.LeftCol= mmF.FixedCol + 1;
			}


		if(xdif != 0 || ydif != 0)
			PP.repaint();
		} //MouseReleased


	public void MouseEntered(MouseEvent e) {}
	public void MouseExited(MouseEvent e) {}


}
