/*
 * Interprets the spreadsheet's trails. A trail is a linked list of steps (cal_elem), and each step
 * holds an operator string that is parsed left to right against a running value, CCVal, while
 * reading and writing cells of mmS and named memories held in a Hashtable. Compute is the entry
 * point and calls Compute2. Compute2 either runs every trail once through NonDebugLoop, DoScopes,
 * DoStrip and NextOp, or drives the same interpreter one advance at a time for the debugger
 * through DoScopesDebug and DoStripDebug, which keep their position in fields such as CE, Lnext
 * and ThisScope between calls. The parsing helpers share Ops, OpsLen and output fields such as
 * Keyword, RefType and MemName, so each output must be read right after the call that sets it.
 * Errors set IsError and ErrorMes, and flow words set FlowChanged and FlowControl, which every
 * loop checks after each operator.
 */
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import javax.swing.JOptionPane;

public class mmCal
	{
	/**
	 * Assigned by SetUp, which must run before sort_rows, Compute or TallyWhen because they
	 * dereference these three.
	 */
	mmJFrame mmF;
	mmSheet mmS;
	mmDraw mmD;
	/**
	 * Holds the last flow word recorded by CheckFlowControl, and FlowChanged says it has not been
	 * acted on yet; the code that handles it resets them to "" and false.
	 */
	String FlowControl = "";
	boolean FlowChanged = false;
	/**
	 * True only while TallyWhen is running.
	 */
	boolean DoingTally = false;
	/**
	 * Set by Compute2 for the "Next Usage" and "Next Trail" debugger requests. While they are set,
	 * DoStripDebug keeps running operators instead of stopping after each one, and it leaves
	 * DebugResponse untouched.
	 */
	boolean NextUsage = false;
	boolean NextTrail = false;
	
	/**
	 * Leaves debug mode. mmDbg becomes null, so the debug-only paths that call it (SetUpNewCE,
	 * NextScopeDebug) must not be reached afterwards.
	 */
	public void ClearDebug()
		{
		mmDbg = null;
		Debug = false;
		FirstDebug = false;
		}
	/**
	 * Enters debug mode. FirstDebug makes the next debugger advance start from the first step of
	 * the trail.
	 */
	public void SetDebug(mmDebug dbg)
		{
		mmDbg = dbg;
		Debug = true;
		FirstDebug = true;
		}
	public void SetUp(mmJFrame frame,mmSheet ms,mmDraw md)
		{
		mmF = frame;
		mmS = ms;
		mmD = md;
		}
	/**
	 * Selection sort over the selected rows, keyed on one column. For each row r from top down, it
	 * scans the rows below for the smallest key (ascending) or largest key (descending) and swaps
	 * the whole rows in mmS.cells. The selection must be one column spanning at least three rows;
	 * otherwise SortWarning is shown and nothing moves.
	 */
	void sort_rows()
		{
		int r,rn;
		int top, bottom;
		int target_row;
		int c,ct;
		cell cello;
		cell cellt;
		char hzo, vto;
		char hzt, vtt;
		String value1, value2;
		double dval1, dval2;
		boolean tf;
		
		mmF.KillCursor();
		dval1 = 0.0; dval2 = 0.0;
		if(!mmD.SelectArea)
			{
			mmF.SortWarning();
			return;
			}
		// The selection may have been dragged upward, so the ends are ordered to make top no
		// greater than bottom.
		if(mmD.SelectTRow2 < mmD.SelectTRow1)
			{
			top = mmD.SelectTRow2;
			bottom = mmD.SelectTRow1;
			}
		else
			{
			top = mmD.SelectTRow1;
			bottom = mmD.SelectTRow2;
			}
		c = mmD.SelectTCol1;
		if(c != mmD.SelectTCol2) {mmF.SortWarning(); return;}
		// Example: top 4 and bottom 5 gives a difference of 1 and is rejected; the range must have
		// at least three rows.
		if((bottom-top) < 2) {mmF.SortWarning(); return;}
		mmF.SetPositionCursor(3);
		for(r = top-1; ++r<bottom;)
			{
			target_row = r;
			value1 = null;
			// Key for row r: in character mode it is the trimmed text, upper-cased when IgnoreCase
			// is set so "abc" and "ABC" compare equal; otherwise it is the number from
			// GetCellAsDouble. value1 and dval1 then track the best key found so far in the scan.
			if(mmF.Characters)
				{
				value1 = mmS.GetCellString(r,c);
				if(value1 != null)
					{
					value1 = value1.trim();
					if(mmF.IgnoreCase) value1 = value1.toUpperCase();
					}
				}
			else dval1 = mmS.GetCellAsDouble(r,c);
			for(rn = r; ++rn<= bottom;)
				{
				value2 = null;
				if(mmF.Characters)
					{
					value2 = mmS.GetCellString(rn,c);
					if(value2 != null)
						{
						value2 = value2.trim();
						if(mmF.IgnoreCase) value2 = value2.toUpperCase();
						}
					}
				else dval2 = mmS.GetCellAsDouble(rn,c);
				// Numeric keys use strict comparison, so a row whose key equals the current best
				// never becomes the target and equal rows keep their order relative to r.
				if(!mmF.Characters)
					{
					if(mmF.Ascending)
						{
						if(dval2 < dval1)
							{
							target_row = rn;
							dval1 = dval2;
							}
						}
					else
						{
						if(dval2 > dval1)
							{
							target_row = rn;
							dval1 = dval2;
							}
						}
					continue;
					}
				//must be characters
				if(mmF.Ascending)
					{
					// Ascending text treats null or empty as the smallest value. Once value1 is
					// blank nothing can replace it, and a blank value2 becomes the target with
					// value1 set to "". Example: keys "B", "", "A" pick the blank row first, so
					// blanks rise to the top.
					if(value1 == null) continue;
					if(value1.length() == 0) continue;
					tf = false;
					if(value2 == null) tf = true;
					else if(value2.length() == 0) tf = true;
					if(tf)
						{
						target_row = rn;
						value1 = new String("");
						continue;
						}
					if(value1.compareTo(value2) > 0)
						{
						target_row = rn;
						value1 = new String(value2);
						}
					}
				else
					{
					// Descending text sinks blanks. A blank value2 is never chosen, a blank value1
					// is replaced by the first non-blank value2, and otherwise the larger string
					// wins.
					if(value2 == null) continue;
					if(value2.length() == 0) continue;
					tf = false;
					if(value1 == null) tf = true;
					else if(value1.length() == 0) tf = true;
					if(tf)
						{
						target_row = rn;
						value1 = new String(value2);
						continue;
						}
					if(value1.compareTo(value2) < 0)
						{
						target_row = rn;
						value1 = new String(value2);
						}
					}
				}
			// Swaps rows r and target_row across all MAX_COLS columns by exchanging cell
			// references. The hz_line and vt_line border flags are exchanged first, so the borders
			// stay at their row positions while the contents move. A null cell counts as having
			// border value 0.
			if(target_row != r)
				{
				ct = -1;
				while(++ct < mmSheet.MAX_COLS)
					{
					cello = mmS.cells[r][ct];
					cellt = mmS.cells[target_row][ct];
					if(cello != null)
						{
						hzo = cello.hz_line;
						vto = cello.vt_line;
						}
					else hzo = vto = 0;
					if(cellt != null)
						{
						hzt = cellt.hz_line;
						vtt = cellt.vt_line;
						}
					else hzt = vtt = 0;
					if(cello != null)
						{
						cello.hz_line = hzt;
						cello.vt_line = vtt;
						}
					if(cellt != null)
						{
						cellt.hz_line = hzo;
						cellt.vt_line = vto;
						}
					mmS.cells[r][ct] = cellt;
					mmS.cells[target_row][ct] = cello;
					}
				}
			}
		return;
		}
	/**
	 * Source for the RDM function.
	 */
	Random Rand = new Random();
	/**
	 * Named values keyed by upper-case names, rebuilt by Clear; GetMemVal reads a missing name as
	 * 0.0.
	 */
	Map <String,Double> Memories;
	/**
	 * Set whenever TrackSomeMems records an access, and cleared by ClearMemsWatched.
	 */
	boolean MemsChanged = true;
	String MemName;
	int MAX_MEMS_WATCHED = 12;
	/**
	 * With MemValues, forms a most-recent-first list of up to MAX_MEMS_WATCHED memory and cell
	 * accesses, recorded only in debug mode.
	 */
	String[] MemsWatched;
	double[] MemValues;
	/**
	 * IsError stops every run loop once set, and ErrorMes holds its text. ErrorMesShown marks a
	 * message that was already displayed, so NextOp skips its own syntax-error box once.
	 */
	boolean IsError;
	String ErrorMes;
	boolean ErrorMesShown = false;
	double ERROR_NUM = -1.38469917E-33;
	/**
	 * Results of the last successful IsCellRef call: zero-based column and row, plus a display
	 * name.
	 */
	int CellRefCol;
	int CellRefRow;
	String CellRefName;
	/**
	 * Zero-based target cell of the XCELL name, worked out from the XROW and XCOL memories by
	 * CheckMxRowCol.
	 */
	int MxValRow;
	int MxValCol;
	/**
	 * Zeroes the accumulator, replaces every memory with a fresh table preloaded with fixed named
	 * constants, and resets the watch list. The table has capacity 2000 and load factor 75.0f, so
	 * it will not rehash until it holds far more entries than its capacity.
	 */
	void Clear()
		{
		double x;
		CCVal = 0.0;
		MemsWatched = null;
		MemValues = null;
		Memories = new Hashtable<String,Double>(2000,75.0f);
		x = 3.14159265359;
		Memories.put("PI",x);
		x = 2.718281828459;
		Memories.put("ZE",x);
		x = 1.60934;
		Memories.put("ZKPM",x);
		x = 3.28084;
		Memories.put("ZFPM",x);
		x = 0.393701;
		Memories.put("ZCPI",x);
		x = 0.453592;
		Memories.put("ZKPP",x);
		x = 28.3495;
		Memories.put("ZGPO",x);
		x = 3.78541;
		Memories.put("ZLPG",x);
		x = 0.236588;
		Memories.put("ZLPC",x);
		x = 6.89476;
		Memories.put("ZKPPSI",x);
		x = 32.1741;
		Memories.put("ZGFPSS",x);
		x = 186282.0;
		Memories.put("ZLMPS",x);
		x = 1125.0;
		Memories.put("ZSFPS",x);
		x = 4800.0;
		Memories.put("ZSFPSW",x);
		x = 7917.5;
		Memories.put("ZDEM",x);
		x = 2158.8;
		Memories.put("ZDMM",x);
		x = 865370.0;
		Memories.put("ZDSM",x);
		x = 238900.0;
		Memories.put("ZDTMM",x);
		x = 9.3382e7;
		Memories.put("ZDTSM",x);
		x = 4.37;
		Memories.put("ZDTNSLY",x);
		x = 86400000.0; //milliseconds in day
		Memories.put("ZDAY",x);
		
		
		// Watch slots start as a single space rather than null, so the equals test in
		// TrackSomeMems always has a string to call on.
		MemsWatched = new String[MAX_MEMS_WATCHED];
		MemValues = new double[MAX_MEMS_WATCHED];
		for(int i=0; i<MAX_MEMS_WATCHED; i++)
			MemsWatched[i] = " ";
		}
	/**
	 * Accepts one column letter A to Z, optionally followed by digits, at most four characters
	 * after trimming. A lone letter means that column on ActiveRow: "C" with ActiveRow 4 gives
	 * column 2, row 4, name "C on 5". "B12" gives column 1, row 11. The row must be at least 0 and
	 * below MAX_ROWS-1. The input must not be empty after trimming, and CellRefCol is written even
	 * when the result is false.
	 */
	boolean IsCellRef(String s)
		{
		int col,row;
		String num;
		int i;
		char c,c1;
		
		if(s == null) return false;
		s = s.trim();
		int len = s.length();
		if(len > 4) return false;
		c = s.charAt(0);
		if(c < 'A' || c > 'Z') return false;
		col = c - 'A';
		CellRefCol = col;
		if(len == 1)
			{
			CellRefRow = ActiveRow;
			CellRefName = s + " on " + Integer.toString(ActiveRow+1);
			return true;
			}
		i = 0;
		num = "";
		// Collects the digits after the letter; a non-digit leaves i below len and rejects the
		// text, so "B1X" fails.
		while(++i<len)
			{
			c1 = s.charAt(i);
			if(c1 < '0' || c1 > '9') break;
			num = num + Character.toString(c1);
			}
		if(i < len) return false;
		row = Integer.parseInt(num) - 1;
		if(row < 0 || row >= mmSheet.MAX_ROWS-1) return false;
		CellRefRow = row;
		CellRefName = s;
		return true;
		}
	/**
	 * A memory name begins with two upper-case letters, and the rest is not checked here. One '?'
	 * is allowed only as the last character and becomes the active column's letter: "TOTAL?" with
	 * ActiveCol 2 gives "TOTALC". The result goes to MemName.
	 */
	boolean IsMem(String s)
		{
		char c;
		String s2;
		
		if(s == null) return false;
		s = s.trim();
		int len = s.length();
		if(len < 2) return false; //too short.
		c = s.charAt(0);
		if(c < 'A' || c > 'Z') return false;
		c = s.charAt(1);
		if(c < 'A' || c > 'Z') return false;
		int i = s.indexOf('?');
		if(i < 0)
			{
			MemName = s;
			return true;
			}
		if(i != (len - 1)) return false;
		s2 = new String(s);
		char cn = (char)(ActiveCol+'A');
		s2 = s2.replace('?',cn);
		MemName = s2;
		return true;
		}
	/**
	 * XROW and XCOL are one-based memories that must both exist and lie within 1..MAX_ROWS and
	 * 1..MAX_COLS; they are then made zero-based. Example: XROW 3 and XCOL 2 give row 2, column 1.
	 * The int cast truncates, so 2.9 becomes 2.
	 */
	boolean CheckMxRowCol()
		{
		if(!Memories.containsKey("XROW") || !Memories.containsKey("XCOL"))
			{
			IsError = true;
			ErrorMes = "XRow or XCol improperly set for XCell usage.\n\n";
			return false;
			}
		MxValRow = (int)GetMemVal("XROW");
		if(MxValRow < 1 || MxValRow > mmSheet.MAX_ROWS)
			{
			IsError = true;
			ErrorMes = "XRow or XCol improperly set for XCell usage.\n\n";
			return false;
			}
		MxValRow--;
		MxValCol = (int)GetMemVal("XCOL");
		if(MxValCol < 1 || MxValCol > mmSheet.MAX_COLS)
			{
			IsError = true;
			ErrorMes = "XRow or XCol improperly set for XCell usage.\n\n";
			return false;
			}
		MxValCol--;
		return true;
		}
	/**
	 * Returns 0.0, with IsError set, when XROW or XCOL is invalid.
	 */
	double GetMxVal()
		{
		if(!CheckMxRowCol()) return 0.0;
		return mmS.GetCellAsDouble(MxValRow,MxValCol);
		}
	void SetMxVal(double d)
		{
		if(!CheckMxRowCol()) return;
		mmS.SetCellDouble(MxValRow,MxValCol,d);
		}
	/**
	 * Every '?' is replaced by the active column's letter, but only when the first '?' is at index
	 * 2 or later. The name XCELL reads the cell that XROW and XCOL address instead of the table.
	 * Null, empty or unknown names give 0.0, and each read is logged to the watch list in debug
	 * mode.
	 */
	double GetMemVal(String s)
		{
		double d;
		String s2;
		
		if(s == null) return 0.0;
		if(s.length() == 0) return 0.0;
		s2 = new String(s);
		int i = s2.indexOf('?');
		char cn = (char)(ActiveCol+'A');
		if( i >= 2) s2 = s2.replace('?',cn);
		if(s2.equals("XCELL"))
			d = GetMxVal();
		else
			{
			if(!Memories.containsKey(s2)) d = 0.0;
			else d = Memories.get(s2);
			}
		if(Debug) TrackSomeMems(s2,d,false);
		return d;
		}
	/**
	 * Uses the same '?' substitution, applied when the first '?' is past index 0. XCELL writes
	 * into the addressed cell. Returns false only for a null name.
	 */
	boolean SetMemVal(String s,double d)
		{
		String s2;
		
		if(s == null) return false;
		s2 = new String(s);
		int i = s2.indexOf('?');
		char cn;
		if(i > 0)
			{
			cn = (char)(ActiveCol+'A');
			s2 = s2.replace('?',cn);
			}
		if(s2.equals("XCELL")) SetMxVal(d);
		else Memories.put(s2,d);
		if(Debug && MemValues != null) TrackSomeMems(s2,d,false);
		return true;
		}
	void TrackARef(String s,double d)
		{
		if(Debug && MemValues != null) TrackSomeMems(s,d,true);
		}
	/**
	 * Needs the arrays created by Clear; on null arrays Java throws NullPointerException.
	 */
	void ClearMemsWatched() //also MemsChanged
		{
		int i = -1;
		MemsChanged = false;
		while( ++i < MAX_MEMS_WATCHED)
			{
			MemValues[i] = 0.0;
			MemsWatched[i] = "";
			}
		}
	/**
	 * Moves s, prefixed "Cell: " or "Mem: ", to the front of the watch list. If the entry is
	 * already present at index i, entries 0..i-1 shift down over it; otherwise the last entry
	 * drops off. Example: [A, B, C] becomes [B, A, C] when B is accessed again.
	 */
	void TrackSomeMems(String s,double d,boolean ref)
		{
		int i;
		if(!Debug) return;
		if(ref) s = "Cell: " + s;
		else s = "Mem: " + s;
		i = -1;
		while(++i < MAX_MEMS_WATCHED)
			if(MemsWatched[i].equals(s)) break;
		if( i >= MAX_MEMS_WATCHED) i = MAX_MEMS_WATCHED-1;
		while( i >= 1)
			{
			MemsWatched[i] = MemsWatched[i-1];
			MemValues[i] = MemValues[i-1];
			i--;
			}
		MemsWatched[0] = s;
		MemValues[0] = d;
		MemsChanged = true;
		}
	/**
	 * Returns the first non-space index in Ops at or after start, or OpsLen if there is none.
	 */
	int SkipSpaces(int start)
		{
		int next = start;
		while(next < OpsLen)
			{
			if(Ops.charAt(next) != ' ') break;
			next++;
			}
		return next;
		}
	/**
	 * Outputs of GetKeyword, GetInt and GetLiteral, overwritten on each call.
	 */
	String Keyword = null;
	int TheGetInt;
	String Literal;
	/**
	 * Reads a word that starts with upper-case letters, continues with letters or digits, and may
	 * end with one '?'. Example: "TOTAL? + 3" gives Keyword "TOTAL?". When no letter starts the
	 * text, Keyword stays null and the returned index is the one after the spaces. Ops is
	 * upper-cased, so lower-case input was already converted.
	 */
	int GetKeyword(int start) //also returns next.
		{
		char c;
		int next;
		String s;
		boolean didsomething;
		
		didsomething = false;
		s = "";
		c = ' ';
		Keyword = null;
		next = SkipSpaces(start);
		while(next < OpsLen)
			{
			c = Ops.charAt(next);
			if(c >= 'A' && c <= 'Z')
				{
				s = s + Character.toString(c);
				next++;
				didsomething = true;
				}
			else break;
			}
		if(!didsomething) return next;
		// c still holds the character that stopped the letter run, so a '?' right after the
		// letters ends the word at once.
		while(next < OpsLen)
			{
			if(c == '?') break;
			c = Ops.charAt(next);
			if((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				{
				s = s + Character.toString(c);
				next++;
				}
			else break;
			}
		// Adds a '?' that stopped either loop, so "MIN?" and "AB2?" keep their marker.
		if(c == '?')
			{
			s = s + Character.toString(c);
			next++;
			}
		Keyword = s;
		return next;
		}
	/**
	 * Reads unsigned decimal digits. With none, TheGetInt becomes -1 and start itself is returned,
	 * not the index after the spaces.
	 */
	int GetInt(int start)
		{
		char c;
		int next;
		String s;
		boolean didsomething;
		
		s = "";
		c = ' ';
		didsomething = false;
		next = SkipSpaces(start);
		while( next < OpsLen)
			{
			c = Ops.charAt(next);
			if(c >= '0' && c <= '9')
				{
				s = s + Character.toString(c);
				next++;
				didsomething = true;
				}
			else break;
			}
		if(!didsomething)
			{
			TheGetInt = -1;
			return start;
			}
		TheGetInt = Integer.parseInt(s);
		return next;
		}
	boolean LiteralWasQuoted = false;
	/**
	 * Reads from OriginalOps so the text keeps its case. Text in ' or " quotes runs to the
	 * matching quote, which is consumed; unquoted text runs to the next space. Example: "'Hi
	 * there' + 1" gives Literal "Hi there". An unclosed quote runs to the end. Literal is null
	 * only when nothing follows the spaces.
	 */
	int GetLiteral(int start) //also returns next.
		{
		char c;
		char t;
		int next;
		String s;
		
		LiteralWasQuoted = false;
		Literal = null;
		s = "";
		next = SkipSpaces(start);
		if(next >= OpsLen) return next;
		c = OriginalOps.charAt(next);
		if(c=='\'' || c=='"')
			{
			t = c;
			next++;
			LiteralWasQuoted = true;
			}
		else t = ' ';
		
		while(next<OpsLen)
			{
			c = OriginalOps.charAt(next);
			if(c==t)
				{
				next++;
				break;
				}
			s = s + Character.toString(c);
			next++;
			}
		Literal = s;
		return next;
		}
	/**
	 * RefType codes set by FindRef: Tcell means no operand was written so the active cell is used,
	 * Tmemory a memory name, Tcellref an explicit cell, and Tconstant a number in ConstantV.
	 */
	int Tcell= 1;
	int Tmemory = 2;
	int Tcellref = 3;
	int Tconstant = 4;
	int RefType;
	String ConstantV;
	char SimpleOp;
	/**
	 * Counts + and ! operations since the trail began; CNT and AVR read it.
	 */
	int StripPlusCount;
	/**
	 * Per-column names of the & aggregate memories, filled in by SetNamesForAmp.
	 */
	String TotalName,NumName,MinName,MaxName;
	String MeanName,MedianName,StnDevName;
	/**
	 * Sorted values fed to '&' so far, with MedianMax as their count.
	 */
	float[] MedianVals;
	int MedianMax;
	int MAX_MEDIAN_VALS = 5000;
	/**
	 * Inserts f into the sorted prefix of MedianVals and returns the median of all values so far.
	 * Example: after 3, 1 and 2 the array is [1, 2, 3] and the median is 2; adding 4 gives [1, 2,
	 * 3, 4] and (2+3)/2 = 2.5.
	 */
	float GetMedianVal(float f)
		{
		int i;
		
		i = 0;
		if(MedianMax == 0)
			{
			MedianVals[MedianMax++] = f;
			return f;
			}
		if( f >= MedianVals[MedianMax-1])
			MedianVals[MedianMax++] = f;
		else
			{
			// insert f keeping the values sorted
			i = MedianMax++;
			// Shifts larger values one place right, starting from the end, until index 0 or an
			// element no greater than f sits just before the gap.
			do
				MedianVals[i] = MedianVals[i-1];
			while((--i != 0)&&(MedianVals[i-1] > f));
			MedianVals[i] = f;
			}
		// now find median.
		i = MedianMax/2;
		// An odd count takes the middle element; an even count averages the two middle elements.
		if(MedianMax%2 == 1)
			return MedianVals[i];
		else
			return (MedianVals[i-1] + MedianVals[i])/2.0f;
		}
	/**
	 * Sample standard deviation of the stored values around the MEAN memory, dividing by n-1.
	 * Example: values 2 and 4 with mean 3 give sqrt((1+1)/1), about 1.414. With one value or none
	 * it stores 0.
	 */
	void SetStnDev()
		{
		int i;
		float mean, count, dif, sum;
		
		if(MedianMax <= 1) {SetMemVal(StnDevName,0.0); return;}
		mean = (float)GetMemVal(MeanName);
		count = (float)GetMemVal(NumName);
		sum = 0.0f; i= -1;
		while(++i < MedianMax)
			{
			dif = MedianVals[i] - mean;
			sum = sum + (dif*dif);
			}
		sum = sum/(MedianMax-1);
		sum = (float)Math.sqrt(sum);
		SetMemVal(StnDevName,sum);
		}
	boolean AmpNewTrail = false;
	int LastAmpStep;
	/**
	 * Finds the sequence number of the last step, from CE onward, whose text contains '&'. DoAmpOp
	 * computes the standard deviation only while that step runs, so every earlier & value has
	 * already been collected.
	 */
	void PrepForAmpSD()
		{
		cal_elem ce;
		ce = CE;
		LastAmpStep = ce.seq;
		ce = ce.next;
		while(ce != null)
			{
			if(ce.ops == null) {ce = ce.next; continue;}
			if(ce.ops.length() == 0) {ce = ce.next; continue;}
			if(ce.ops.indexOf("&") >= 0)
				LastAmpStep = ce.seq;
			ce = ce.next;
			}
		}
	/**
	 * Each aggregate name takes the active column's letter through IsMem; in column B they become
	 * TOTALB, COUNTB, MINB, MAXB, MEANB, MEDIANB and STNDEVB.
	 */
	void SetNamesForAmp()
		{
		IsMem("TOTAL?");
		TotalName = MemName;
		IsMem("COUNT?");
		NumName = MemName;
		IsMem("MIN?");
		MinName = MemName;
		IsMem("MAX?");
		MaxName = MemName;
		IsMem("MEAN?");
		MeanName = MemName;
		IsMem("MEDIAN?");
		MedianName = MemName;
		IsMem("STNDEV?");
		StnDevName = MemName;
		}
		
	/**
	 * The '&' operator folds d into running aggregates. The first & of a trail pass (AmpNewTrail)
	 * resets them and seeds MIN and MAX with d. Each call then adds to TOTAL and COUNT, updates
	 * MIN, MAX and MEDIAN, and sets MEAN to TOTAL/COUNT. Example: 5 then 7 gives TOTAL 12, COUNT
	 * 2, MIN 5, MAX 7, MEAN 6, MEDIAN 6.
	 */
	void DoAmpOp(double d)
		{
		double v,vt;
		double vn;
		
		if(AmpNewTrail) //set the aggegators to value for this amp op
			{
			PrepForAmpSD();
			SetNamesForAmp();
			SetMemVal(TotalName,0.0);
			SetMemVal(NumName,0.0);
			SetMemVal(MinName,d);
			SetMemVal(MaxName,d);
			SetMemVal(MeanName,0.0);
			SetMemVal(StnDevName,0.0);
			MedianMax = 0;
			MedianVals = new float[MAX_MEDIAN_VALS+2];
			AmpNewTrail = false;
			}
		v = GetMemVal(TotalName); //total
		vt = v + d;
		SetMemVal(TotalName,vt);
		v = GetMemVal(NumName); //count
		vn = v + 1.0;
		SetMemVal(NumName,vn);
		v = GetMemVal(MinName); //min
		if(d < v) SetMemVal(MinName,d);
		v = GetMemVal(MaxName); //max
		if(d > v) SetMemVal(MaxName,d);
		v = GetMedianVal((float)d);
		SetMemVal(MedianName,v); //median		
		v = vt/vn;
		SetMemVal(MeanName,v); //mean
		if(CE.seq == LastAmpStep) SetStnDev(); //stn dev
		}
	/**
	 * Applies SimpleOp to the operand that FindRef just described. '#' and '=' store CCVal into
	 * the active cell, the referenced cell or a memory; '=' then zeroes CCVal, while '#' keeps it
	 * for chaining. Every other operator first fetches the operand's value.
	 */
	void DoSimpleOp()
		{
		double d = 0.0;
		int row, col;
		char op = SimpleOp;
		if(op == '#' || op == '=')
			{
			if(RefType == Tcell || RefType == Tcellref)
				{
				if(RefType == Tcell)
					{
					row = ActiveRow;
					col = ActiveCol;
					}
				else
					{
					row = CellRefRow;
					col = CellRefCol;
					}
				// With Protection on, a cell the user entered that was not calculated is left
				// unchanged; ProtectionIssue reports it and sets IsError.
				if(mmF.Protection)
					{
					cell cel = mmS.cells[row][col];
					if(cel != null && !cel.calculated && cel.entered)
						{
						ProtectionIssue(row,col);
						return;
						}
					}
				mmS.SetCellDouble(row,col,CCVal);
				}
			else if(RefType == Tmemory) SetMemVal(MemName,CCVal);
			if(RefType == Tcellref) TrackARef(CellRefName,CCVal);
			if(op == '=') CCVal = 0.0;
			if(op == '=') CCVal = 0.0;
			return;			
			}
		//not a write: fetch the operand and apply it
		if(RefType == Tcell) d = mmS.GetCellAsDouble(ActiveRow,ActiveCol);
		else if(RefType == Tconstant) d = mmS.AtoD(ConstantV);
		else if(RefType == Tcellref)
			{
			d = mmS.GetCellAsDouble(CellRefRow,CellRefCol);
			TrackARef(CellRefName,d);
			}
		else if(RefType == Tmemory) d = GetMemVal(MemName);
		// '&' feeds the aggregates and leaves CCVal alone. '!' loads d, '^' raises to a power, '<'
		// keeps the smaller value and '>' the larger, so "!A1 <B1" leaves the minimum of the two
		// cells.
		if(op == '&') {DoAmpOp(d); return;}
		if(op == '+') {CCVal += d; StripPlusCount++;}
		else if(op == '-') CCVal -= d;
		else if(op == '*') CCVal *= d;
		else if(op == '/')
			{
			// Division by zero, and modulo by zero below, give 0 rather than Infinity or NaN.
			if(d == 0.0) CCVal = 0.0; else CCVal = CCVal/d;
			}
		else if(op == '!') {CCVal = d; StripPlusCount++;}
		else if(op == '^') CCVal = Math.pow(CCVal,d);
		else if(op == '<') {if(d < CCVal) CCVal = d;}
		else if(op == '>') {if(d > CCVal) CCVal = d;}
		else if(op == '%')
			{
			if(d == 0.0) CCVal = 0.0;
			else CCVal = CCVal % d;
			}
		}
	/**
	 * Parses the operand after an operator, sets RefType and returns the index after it. The end
	 * of the text or another operator character means the active cell. A word is tried as a cell
	 * reference, then as a memory name unless it is reserved. Otherwise, unless no_constant is
	 * set, a number is read from digits, '.' and '_' (read as minus), with an optional exponent:
	 * "+_2.5E_3" gives "-2.5E-3".
	 */
	int FindRef(int start,boolean no_constant)
		{
		char c,clast;
		int i,type;
		int next;
		int len;
		String ops,s1,s2;
		String s = "+-*/!^<>=#%:;&";
		int state;
		int eplace;
		
		type = 0;
		next = 0;
		i = start;
		len = OpsLen;
		ops = Ops;
		ConstantV = "";
		i = SkipSpaces(i);
		if( i >= len) {type = Tcell; next = i;}
		else
			{
			c = ops.charAt(i);
			if(s.indexOf(c) >= 0) {type = Tcell; next = i;}
			else
				{
				if(c >= 'A' && c <= 'Z')
					{
					next = GetKeyword(i);
					if(IsCellRef(Keyword)) {type = Tcellref; i = next; }
					else if(!StringIsKeyword(Keyword) && IsMem(Keyword)){type = Tmemory; i = next;}
					}
				if(type == 0 && !no_constant)
					{
					state = 0; // 0 = none, 1 = integer viable, 2 = expon viable.
					clast = 'X';
					eplace = 0;
					while(( (c >= '0' && c <= '9') || c== '.' || c == '_') && i < len)
						{
						if(c == '_') c = '-';
						state = 1;
						s1 = ConstantV;
						ConstantV = s1 + Character.toString(c);
						clast = c;
						i++;
						if(i < len) c = ops.charAt(i);
						}
					// The exponent is accepted only after at least one mantissa character; its
					// sign may be '+' or '_' (minus).
					if(state == 1 && i< len && (c=='e' || c=='E'))
						{
						s1 = ConstantV;
						ConstantV = s1 + Character.toString(c);
						clast = c;
						state = 2;
						eplace = i;
						i++;
						if(i < len)
							{
							c = ops.charAt(i);
							if(c=='+' || c=='_')
								{
								if(c=='_') c = '-';
								s2 = ConstantV;
								ConstantV = s2 + Character.toString(c);
								clast = c;
								i++;
								if(i<len) c = ops.charAt(i);
								}
							while( c >= '0' && c <= '9' && i < len )
								{
								s2 = ConstantV;
								ConstantV = s2 + Character.toString(c);
								clast = c;
								i++;
								if(i < len) c = ops.charAt(i);
								}
							}
						// If no digit followed the E, the scan index goes back to the E, leaving
						// it for the next parse.
						if(state == 2 && (clast < '0' || clast > '9')) i = eplace;
						}
					if(ConstantV.length() > 0)
						{
						next = i;
						type = Tconstant;
						}
					} // no_constant check
				else if(type == 0)
					{
					type = Tcell;
					next = i;
					}
				}
			}
		// Anything unmatched, such as a reserved word after an operator, defaults to the active
		// cell without consuming text. "+NEG" therefore adds the active cell and then NEG runs.
		if(type == 0) {type = Tcell; next = i;}
		RefType = type;
		return next;
		}
	/**
	 * Computes PF * (1 + PR/100)^(-PP). Example: PF 100, PR 10, PP 1 gives about 90.91.
	 */
	void DoDiscounted()
		{
		double extra;
		double extra1;
		double value;
		
		extra = 1.0 + (GetMemVal("PR")/100.0);
		extra = Math.pow(extra,-GetMemVal("PP"));
		extra1 = GetMemVal("PF");
		value = extra1*extra;
		CCVal = value;
		}
	/**
	 * Percent growth per period: (exp(ln(GL/GF)/GP) - 1) * 100. Example: GF 100, GL 121, GP 2
	 * gives 10.
	 */
	void DoGrowth()
		{
		double value;
		
		value = GetMemVal("GL")/GetMemVal("GF");
		value = Math.log(value)/GetMemVal("GP");
		value = (Math.exp(value)-1.0)*100.0;
		CCVal = value;
		}
	/**
	 * Payment MA * i / (1 - (1+i)^(-MP)) with i = MI/100. Example: MA 1000, MI 10, MP 1 gives
	 * 1100.
	 */
	void DoMortPayment()
		{
		double value, extra, extra1;
		
		extra1 = GetMemVal("MI")/100.0;
		value = 1.0+extra1;
		extra = -GetMemVal("MP");
		value = Math.pow(value,extra);
		extra = 1.0-value;
		value = GetMemVal("MA");
		value = (value* extra1)/extra;
		CCVal = value;
		}		
	/**
	 * Each name fills a four-character slot (three letters and a space), so only a match at an
	 * index divisible by 4 counts; "NTA", found at index 1 across "CNT AVR", is rejected.
	 */
	String Funcs = "CNT AVR NEG SGN ABS REC FLR CEL SQR EXP LOG NLG SIN COS TAN ATN GRW MPY PSV RDM DTE DAY MSG ROW COL ";
	boolean WasFunc;
	/**
	 * Parse results of WHEN. The W1 fields describe the left operand and the W2 fields the right.
	 * WCompare holds the <=> operator, WTCompare the text word, WNot negates, and WCS makes text
	 * comparison case-sensitive.
	 */
	boolean WasWhen,WNot,W1IsCV,W1IsCell,W1IsMem,W1IsText,WCS,W1IsRef;
	String W1MemName,W1RefName,WCompare,WTCompare;
	int W1RefRow, W1RefCol;
	boolean WCompareIsSpecial;
	boolean W2IsCV,W2IsMem,W2IsRef,W2IsCon;
	String W2MemName, W2RefName, W2Con;
	int W2RefRow, W2RefCol;
	/**
	 * Set when an operand was missing, blank or defaulted to zero; TallyWhen then does not count
	 * the row.
	 */
	boolean WTallyFail;
	/**
	 * Words that cannot be memory names: any three-letter function, WHEN, and the six flow words.
	 * Names of two characters or fewer are never reserved.
	 */
	boolean StringIsKeyword(String s)
		{
		int j,len;
		String st;
		
		if(s == null) return false;
		st = s.trim();
		len = st.length();
		if(len <= 2) return false;
		if(len==3)
			{
			j = Funcs.indexOf(st);
			if(j >=0 && j%4 == 0)
				return true;					
			}
		if(s.equals("WHEN")) return true;
		// Quick exit: every flow word contains "EX" or "RE".
		if( !(s.contains("EX") || s.contains("RE") ) ) return false;
		if(s.equals("EXCELL")) return true;
		if(s.equals("EXTRAIL")) return true;
		if(s.equals("EXIT")) return true;
		if(s.equals("RESTART")) return true;
		if(s.equals("RETRAIL")) return true;
		if(s.equals("RESTEP")) return true;
		return false;
		}
	/**
	 * If the next three characters name a function, applies it to CCVal, sets WasFunc and returns
	 * the index after them. Only three letters are matched, so "ABSX" runs ABS and leaves X to be
	 * parsed next. Otherwise it returns the index after the spaces with WasFunc false.
	 */
	int TryFuncs(int start)
		{
		int next;
		int len;
		String ops,su;
		int i,j;
		
		// test for a function
		len = OpsLen;
		ops = Ops;
		WasFunc = false;
		i = SkipSpaces(start);
		if((len-i) < 3) return i;
		su = ops.substring(i,i+3);
		next = i+3;
		j = Funcs.indexOf(su);
		if(j < 0 ) return i; //not a known 3 letter, block 4 thing
		if(j%4 != 0) return i; //not a simple block thing.
		// it is a function
		if(su.equals("CNT")) CCVal = StripPlusCount;
		else if(su.equals("AVR"))
			{
			// AVR divides by the count of + and ! operations in this trail so far. CNT gives that
			// count itself. REC leaves 0 unchanged, and RDM gives a whole number from 0 to 999999.
			if(StripPlusCount > 0)
				CCVal = CCVal/StripPlusCount;
			else CCVal = 0.0;
			}
		else if(su.equals("NEG")) CCVal = -CCVal;
		else if(su.equals("SGN"))
			{
			if(CCVal < 0.0) CCVal = -1.0;
			else if(CCVal > 0.0) CCVal = 1.0;
			else CCVal = 0.0;
			}
		else if(su.equals("ABS")) CCVal = Math.abs(CCVal);
		else if(su.equals("REC")) {if(CCVal != 0.0) CCVal = 1.0/CCVal;}
		else if(su.equals("FLR")) CCVal = Math.floor(CCVal);
		else if(su.equals("CEL")) CCVal = Math.ceil(CCVal);
		else if(su.equals("SQR")) CCVal = Math.sqrt(CCVal);
		else if(su.equals("EXP")) CCVal = Math.exp(CCVal);
		else if(su.equals("LOG")) CCVal = Math.log10(CCVal);
		else if(su.equals("NLG")) CCVal = Math.log(CCVal);
		else if(su.equals("SIN")) CCVal = Math.sin(CCVal);
		else if(su.equals("COS")) CCVal = Math.cos(CCVal);
		else if(su.equals("TAN")) CCVal = Math.tan(CCVal);
		else if(su.equals("ATN")) CCVal = Math.atan(CCVal);
		else if(su.equals("GRW")) DoGrowth();
		else if(su.equals("MPY")) DoMortPayment();
		else if(su.equals("PSV")) DoDiscounted();
		else if(su.equals("RDM")) CCVal = Rand.nextInt(1000000);
		else if(su.equals("DTE"))
			{
			// Local midnight of the current day as milliseconds since the epoch. ROW and COL below
			// give the one-based position of the active cell.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
			long millisecondsDate = cal.getTimeInMillis();
			CCVal = millisecondsDate;
			}
		else if(su.equals("DAY")) CCVal = mmS.MillsInDay;
		else if(su.equals("MSG")) {next = StringToMessage(next);}
		else if(su.equals("ROW")) CCVal = ActiveRow + 1;
		else if(su.equals("COL")) CCVal = ActiveCol + 1;
		WasFunc = true;
		return next;
		}
	/**
	 * Clears the WHEN flags so a previous statement's parse cannot leak into this one; the W1 and
	 * W2 names are read only when their flags are set.
	 */
	void PreWhenSettings()
		{
		WCS = false;
		WNot = false;
		WasWhen = false;
		W1IsRef = false;
		W1IsText = false;
		W1IsMem = false;
		W1IsCV = false;
		W1IsCell = false;
		WCompare = null;
		WCompareIsSpecial = false;
		W2IsRef = false;
		W2IsCon = false;
		W2IsMem = false;
		W2IsCV = false;
		W2Con = null;
		WTCompare = null;
		}
	/**
	 * Finishes a TEXT or TEXTCS comparison. Without a <=> operator, one of AMONG, CONTAINS or
	 * WITHIN must follow. The second operand is either quoted text, kept as typed, or an unquoted
	 * cell reference: "WHEN TEXT CONTAINS 'abc'". On error it returns start.
	 */
	int ContinueTextOption(int start,int next)
		{
		String s = "";
		next = SkipSpaces(next);
		WCompareIsSpecial = false;
		if(WCompare == null)
			{
			next = GetKeyword(next);
			s = Keyword;
			if(s==null) IsError = true;
			if(s!=null && !s.equals("AMONG") && !s.equals("CONTAINS") && !s.equals("WITHIN"))
				IsError = true;
			if(IsError)
				{
				ErrorMes = "WHEN statement:\nExpected <=>, AMONG, CONTAINS, or WITHIN\nfor this TEXT comparison.";
				return start;
				}
			WTCompare = s;
			WCompareIsSpecial = true;
			}
		next = GetLiteral(next);
		if(Literal==null)
			{
			IsError = true;
			ErrorMes = "WHEN statement:\nExpected 2nd operand\nfor a text comparison.\nNone found.";
			return start;
			}
		if(!LiteralWasQuoted)
			{
			Literal = Literal.toUpperCase();
			if(IsCellRef(Literal))
				{
				W2IsRef = true;
				W2RefName = CellRefName;
				W2RefCol = CellRefCol;
				W2RefRow = CellRefRow;
				return next;
				}
			else
				{
				IsError = true;
				ErrorMes = "WHEN statement:\nText must be enclosed in\nsingle or double quotes.\n";
				return start;
				}
			}
		W2IsCon = true;
		W2Con = Literal;
		return next;
		}
	void WhenIncomplete()
		{
		ErrorMes = "WHEN statement incomplete.";
		IsError = true;
		}
	/**
	 * Parses "WHEN [NOT] left [cell] op right" into the W fields, and DoWhen then evaluates them.
	 * If the text at start is not WHEN it returns start and WasWhen keeps its old value. The left
	 * operand is CELL (the active cell), CALC (CCVal), TEXT, TEXTCS, a cell reference or a memory
	 * name.
	 */
	int TryWhen(int start)
		{
		char c;
		int next;
		int len;
		String ops;
		boolean didsomething;
		String s;
		int original_start;
		
		original_start = start;
		s = "";
		ops = Ops;
		len = ops.length();
		next = start;
		// At least four characters must remain for the word WHEN.
		if(start > (len-4)) return start;
		if(ops.charAt(next++) != 'W') return start;
		if(ops.charAt(next++) != 'H') return start;
		if(ops.charAt(next++) != 'E') return start;
		if(ops.charAt(next++) != 'N') return start;
		next = SkipSpaces(next);
		PreWhenSettings();
		WasWhen = true;
		next = GetKeyword(next);
		if(Keyword == null) {WhenIncomplete(); return start;}
		if(Keyword.equals("NOT"))
			{
			WNot = true;
			next = GetKeyword(next);
			}
		if(Keyword == null) {WhenIncomplete(); return start;}
		if(Keyword.length() < 1) {WhenIncomplete(); return start;}
		s = Keyword;
		// A one-letter word such as "B" can only be a cell reference, meaning column B on the
		// active row.
		if(s.length() >= 2)
			{
			if(s.equals("TEXT"))
				{
				W1IsText = true;
				}
			else if(s.equals("TEXTCS"))
				{
				W1IsText = true;
				WCS = true;
				}
			else if(s.equals("CALC")) W1IsCV = true;
			else if(s.equals("CELL")) W1IsCell = true;
			//else not one of those, fall through to the following for a keyword
			else
				{
				c = s.charAt(0);
				if(c >= 'A' && c <= 'Z')
					{
					if(IsCellRef(s))
						{
						W1IsRef = true;
						W1RefName = s;
						W1RefCol = CellRefCol;
						W1RefRow = CellRefRow;
						}
					else if(!StringIsKeyword(s) && IsMem(Keyword))
						{
						// W1MemName keeps the raw name, so a trailing '?' is resolved later by
						// GetMemVal.
						W1IsMem = true;
						W1MemName = s;
						}
					else
						{
						if(WNot) ErrorMes = "When statement: Expected CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference.";
						else ErrorMes = "When statement:\nExpected NOT, CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference";
						IsError = true;
						return start;
						}
					}
				else
					{
					if(WNot) ErrorMes = "When statement: Expected CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference.";
					else ErrorMes = "When statement:\nExpected NOT, CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference";
					IsError = true;
					return start;
					}
				}
			}
		else
			{
			c = s.charAt(0);
			if(c < 'A' || c>'Z') //not cell not mem
				{
				if(WNot) ErrorMes = "When statement: Expected CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference.";
				else ErrorMes = "When statement:\nExpected NOT, CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference";
					IsError = true;
				return start;
				}
			if(IsCellRef(s))
				{
				W1IsRef = true;
				W1RefName = s;
				W1RefCol = CellRefCol;
				W1RefRow = CellRefRow;
				}
			else if(!StringIsKeyword(s) && IsMem(Keyword))
				{
				W1IsMem = true;
				W1MemName = s;
				}
			else
				{
				if(WNot) ErrorMes = "When statement: Expected CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference.";
				else ErrorMes = "When statement:\nExpected NOT, CELL, CALC, TEXT, TEXTCS,\nmemory name, or other cell reference";
				IsError = true;
				return start;
				}
			}
		next = SkipSpaces(next);
		// TEXT may name a cell to compare in place of the active cell: "WHEN TEXT B3 = 'x'".
		if(W1IsText) //clip off possible cell reference
			{
			int i = GetKeyword(next);
			s = Keyword;
			if( s != null && s.length() != 0)
				{
				c = s.charAt(0);
				if(c <= 'Z' && c>= 'A')
					{
					if(IsCellRef(Keyword))
						{
						W1IsRef = true;
						W1RefName = s;
						W1RefCol = CellRefCol;
						W1RefRow = CellRefRow;
						next = i;
						next = SkipSpaces(next);
						}
					}
				}
			}
		//now check for operator or else
		s = "";
		didsomething = false;
		if(next < len)
			c = ops.charAt(next);
		else
			c = '?';
		// Any run of =, < and > forms the operator, for example "<=", "<>" or ">=".
		while(c == '=' || c == '<' || c == '>')
			{
			s = s + Character.toString(c);
			didsomething = true;
			next++;
			if(next >= len) break;
			c = ops.charAt(next);
			}
		if(W1IsText)
			{
			if(didsomething) WCompare = s;
			next = ContinueTextOption(start,next);
			if(IsError) return original_start;
			return next;
			}
		if(!didsomething)
			{
			ErrorMes = "WHEN statement:\nExpected comparison < = > operators.";
			IsError = true;
			return start;
			}
		WCompare = s;
		next = SkipSpaces(next);
		int hold_next = next;
		next = GetKeyword(next);
		didsomething = false;
		// The right operand is CALC, CELL, a cell reference, or any non-reserved word taken as a
		// memory name. CELL sets no flag because DoWhen's default is the active cell.
		if(Keyword != null)
			{
			s = Keyword;
			if(s.length() == 0) {next = hold_next;}
			else if(s.equals("CALC"))
				{
				W2IsCV = true;
				didsomething = true;
				}
			else if(s.equals("CELL"))
				{
				didsomething = true;
				}
			//not a simple constant, nor a simple type name, but might be a name
			else
				{
				c = s.charAt(0);
				if(c >= 'A' && c <= 'Z')
					{
					if(IsCellRef(s))
						{
						W2IsRef = true;
						W2RefName = s;
						W2RefCol = CellRefCol;
						W2RefRow = CellRefRow;
						didsomething = true;
						}
					else if(!StringIsKeyword(s)) {W2IsMem = true; W2MemName = s; didsomething = true;}
					else next = hold_next;
					}
				else next = hold_next;
				}
			}
		if(didsomething) return next;
		// This runs only when no word was read, and a reserved word there ends in the error below.
		// It reads digits, '.', '-' and '_' (as minus): "_3.5" gives "-3.5".
		next = SkipSpaces(next);
		W2Con = "";
		while(Keyword == null && next < len)
			{
			c = ops.charAt(next);
			if( (c >= '0' && c <= '9') || c == '.' || c=='-' || c=='_')
				{
				if(c=='_') c = '-';
				W2Con = W2Con + Character.toString(c);
				didsomething = true;
				}
			else break;
			next++;
			if(next < len)
				c = ops.charAt(next);
			}
		if(!didsomething)
			{
			ErrorMes = "WHEN statement: Expected CELL, CALC,\na numerical nconstant, memory name, or a reference\nto another cell for second operand.";
			IsError = true;
			return start;
			}
		W2IsCon = true;
		if(IsError) return start;
		return next;
		}
	/**
	 * WITHIN is true when val1 occurs in val2, CONTAINS when val2 occurs in val1, and AMONG when
	 * val1 is a whole space-separated word of val2. A blank or null side sets WTallyFail and gives
	 * false. Example: AMONG "RED" in "DARK RED BLUE" is true, but in "REDDISH" it is false.
	 */
	boolean DoWhenTextSpecial(String val1,String val2)
		{
		int i2;
		int len1,len2;
		char c2;
		
		if(val1 == null) {WTallyFail = true; return false;}
		if(val2 == null) {WTallyFail = true; return false;}
		if(val1.length() == 0) {WTallyFail = true; return false;}
		if(val2.length() == 0) {WTallyFail = true; return false;}
		if(WTCompare.equals("WITHIN")) return val2.contains(val1);
		if(WTCompare.equals("CONTAINS"))
			return val1.contains(val2);
		if(!WTCompare.equals("AMONG")) return false;
		i2 = val2.indexOf(val1);
		if(i2 < 0) return false;
		len1 = val1.length();
		len2 = val2.length();
		//just saw some text, check for spaces
		while(true) //one problem per loop
			{
			if(i2 <= 0)
				{
				if( i2+len1 >= len2) return true;// hit end of val2
				else
					{
					c2 = val2.charAt(i2+len1);
					if(c2 == ' ') return true;
					}
				}
			else
				{
				// A match preceded by a non-space is inside a longer word, so the search skips to
				// just past the next space and looks again.
				c2 = val2.charAt(i2-1);
				if(c2 != ' ')
					{
					//val2 token char prior, not qualify, skip val2 token till clean
					while(c2 != ' ')
						{
						i2++;
						if( ( i2+len1) > len2) return false;
						c2 = val2.charAt(i2-1);
						}
					if( ( i2+len1) > len2) return false;
					i2 = val2.indexOf(val1,i2);
					if( i2 < 0) return false;
					continue;
					}
				if( i2+len1 >= len2) return true;// hit end of val2
				else
					{
					c2 = val2.charAt(i2+len1);
					if(c2 == ' ') return true;
					}
				}
			// A match followed by a non-space is also rejected; the search resumes one character
			// later.
			i2 = val2.indexOf(val1,i2+1);//start looking next char
			if( i2 < 0) return false;
			}
		}
	/**
	 * Left text comes from W1's cell or the active cell, right text from W2's cell or the
	 * constant. Both are trimmed and upper-cased unless TEXTCS was given. Ordinary operators
	 * compare them lexicographically, with the result clamped to -1, 0 or 1.
	 */
	boolean DoWhenText()
		{
		String s1,s2;
		String val1,val2;
		int c;
		
		if(W1IsRef)
			s1 = mmS.GetCellAsText(W1RefRow,W1RefCol);
		else s1 = mmS.GetCellAsText(ActiveRow,ActiveCol);
		if(W2IsRef)
			s2 = mmS.GetCellAsText(W2RefRow,W2RefCol);
		else s2 = W2Con;
		if(s1 == null) {WTallyFail = true;s1 = "";}
		if(s2 == null) {WTallyFail = true;s2 = "";}
		s1 = s1.trim();
		s2 = s2.trim();
		if(WCS)
			{
			val1 = new String(s1);
			val2 = new String(s2);			
			}
		else
			{
			val1 = s1.toUpperCase();
			val2 = s2.toUpperCase();
			}
		if(WCompareIsSpecial)
			{
			return DoWhenTextSpecial(val1,val2);
			}
		c = val1.compareTo(val2);
		if( c < 0) c = -1;
		if( c > 0) c = 1;
		return DetermineCompare(WCompare,c);
		}
	
	/**
	 * comp is -1, 0 or 1. "<>" and "><" mean not equal. Otherwise the result is true when either
	 * of the first two characters fits: '<' for -1, '=' for 0 and '>' for 1. So "=>" acts like
	 * ">=", and "<=>" acts like "<=" because a third character is ignored.
	 */
	boolean DetermineCompare(String s,int comp)
		{
		int i;
		char c,c2;
		boolean result = false;
		
		c = s.charAt(0);
		if( (c == '<' || c == '>') && s.length() >= 2 )
			{
			c2 = s.charAt(1);
			// <> and >< mean not equal
			if ( (c == '>' && c2 == '<') || (c=='<' && c2=='>'))
				{
				if(comp == 0)
					return false;
				else
					return true;
				}
			}
		i = 0;
		while(true)
			{
			if(c == '<' && comp == -1) result = true;
			if(c == '=' && comp == 0) result = true;
			if(c == '>' && comp == 1) result = true;
			if(result) break;
			i++;
			if( i > 1) break;
			if(s.length() >= 2)
				c = s.charAt(1);
			else break;
			}
		return result;
		}
	/**
	 * Numeric WHEN. Each side comes from a memory, CCVal, a cell reference or the active cell, and
	 * the right side may also be a constant. A cell read that defaulted to zero sets WTallyFail so
	 * TallyWhen skips the row.
	 */
	boolean DoWhen()
		{
		double val1,val2;
		int comp;
		boolean result;
		
		result = false;
		if(W1IsText)
			{
			result = DoWhenText(); //also does second
			if(WNot)
				{
				if(result) result = false;
				else result = true;
				}
			return result;
			}
		mmS.DefaultedToZero = false;
		if(W1IsMem) val1 = GetMemVal(W1MemName);
		else if(W1IsCV) val1 = CCVal;
		else if(W1IsRef)
			{
			val1 = mmS.GetCellAsDouble(W1RefRow,W1RefCol);
			TrackARef(W1RefName,val1);
			}
		else val1 = mmS.GetCellAsDouble(ActiveRow,ActiveCol);
		if(mmS.DefaultedToZero) WTallyFail = true;
		if(W2IsMem) val2 = GetMemVal(W2MemName);
		else if(W2IsCV) val2 = CCVal;
		else if(W2IsCon) val2 = mmS.AtoD(W2Con);
		else if(W2IsRef)
			{
			val2 = mmS.GetCellAsDouble(W2RefRow,W2RefCol);
			TrackARef(W2RefName,val2);
			}
		else val2 = mmS.GetCellAsDouble(ActiveRow,ActiveCol);
		if(mmS.DefaultedToZero) WTallyFail = true;
		if(val1 < val2) comp = -1;
		else if(val1 > val2) comp = 1;
		else comp = 0;
		result = DetermineCompare(WCompare,comp);
		if(WNot)
			{
			if(result) result = false;
			else result = true;
			}
		return result;
		}
	
	/**
	 * ':' writes quoted text into the active or referenced cell, and ';' appends it to the cell's
	 * current text. Unquoted text is an error. The same Protection rule as numeric stores applies.
	 */
	int StringToCell(int start,boolean append,boolean ref)
		{
		int next;
		int row,col;
		String s;
		
		next = GetLiteral(start);
		if(!LiteralWasQuoted)
			{
			IsError = true;
			ErrorMes = "Symbols  :  and  ;\n\nText must be enclosed in single or double\nquotes.\nThe text can be preceeded by a reference\nto a another cell (e.g., B C12) which should\nnot be in quotes.";
			return start;
			}
		if(ref) {row = CellRefRow; col = CellRefCol;}
		else {row = ActiveRow; col = ActiveCol;}
		
		if(mmF.Protection)
			{
			cell cel = mmS.cells[row][col];
			if(cel != null && !cel.calculated && cel.entered)
				{
				ProtectionIssue(row,col);
				return next;
				}
			}
		if(!append)
			{
			mmS.SetCalculatedCellString(row,col,Literal);
			return next;
			}
		s = mmS.GetCellAsText(row,col);
		if(s == null) mmS.SetCalculatedCellString(row,col,Literal);
		else mmS.SetCalculatedCellString(row,col,s+Literal);
		return next;
		}
	/**
	 * MSG shows the quoted text after it in a message box.
	 */
	int StringToMessage(int start)
		{
		int next;
		next = GetLiteral(start);
		if(!LiteralWasQuoted)
			{
			IsError = true;
			ErrorMes = "Text Message: Text must be enclosed in single or\ndouble quotes.";
			return start;
			}
		mmF.ShowMessageBox(Literal);
		return next;
		}
	/**
	 * If the word at start is a flow word, records it and returns start+10000, an index past any
	 * statement, so the caller's loop ends. RESTART, RETRAIL and RESTEP mark PossibleLoop. Any
	 * other word returns start unchanged, which NextOp treats as a syntax error.
	 */
	int CheckFlowControl(int start)
		{
		String s;
		boolean flow_changed = false;
		boolean pl = false;
		
		GetKeyword(start);
		s = Keyword;
		if(s == null) return start;
		if(s.length() < 3) return start;
		if(s.equals("EXCELL")) flow_changed = true;
		else if(s.equals("EXTRAIL")) flow_changed = true;
		else if(s.equals("EXIT")) flow_changed = true;
		else if(s.equals("RESTART")) {flow_changed = true; pl = true;}
		else if(s.equals("RETRAIL")) {flow_changed = true; pl = true;}
		else if(s.equals("RESTEP")) {flow_changed = true; pl = true;}
		if(!flow_changed) return start;
		if(pl && !PossibleLoop) PossibleLoop = true;
		FlowControl = s;
		FlowChanged = true;
		return start+10000; // brute force to next.
		}
	/**
	 * True between SetDebug and ClearDebug; CheckTime does nothing in debug mode.
	 */
	boolean Debug = false;
	/**
	 * Zero-based index of the trail being run, shown to the user plus one; TheStrip is that trail.
	 */
	int Strip;
	cal_strip TheStrip;
	/**
	 * A start location where the trail is applied. Each step runs at its own position minus RowOff
	 * and ColOff. Example: first step at row 2, column 1 and scope at row 10, column 3 give
	 * offsets -8 and -2, so a step at row 3, column 1 runs at row 11, column 3.
	 */
	int ScopeRow;
	int ScopeCol;
	int RowOff;
	int ColOff;
	/**
	 * The cell the current step acts on. RealRow and RealCol keep the step's own position, which
	 * EXCELL uses to skip the rest of that cell's steps.
	 */
	int ActiveRow;
	int ActiveCol;
	int RealRow,RealCol;
	cal_scope ThisScope;
	cal_scope NextScope;
	/**
	 * Upper-cased step text read by every parser; OriginalOps keeps the case for literals and
	 * messages.
	 */
	String Ops;
	String OriginalOps;
	int OpsLen;
	/**
	 * Running value, kept across steps and trails until '=' or Clear zeroes it.
	 */
	double CCVal;
	/**
	 * Parse index into Ops; Lprior marks where the current operator began, for debugger display.
	 */
	int Lnext;
	int Lprior;
	int Lrow;
	int Lcol;
	cal_elem CE;
	int CEStep;
	/**
	 * Tells the debugger to stage the next step before running any of it.
	 */
	boolean NewCE;
	boolean Snooping;
	/**
	 * Parses and runs one operator at start and returns the index after it. It tries, in order:
	 * ':' and ';' text stores, arithmetic operators, '=' and '#' stores, functions, WHEN, and flow
	 * words; failing all of them it shows a syntax error. A false WHEN, or an error, returns 10000
	 * so the rest of the statement is skipped.
	 */
	int NextOp(String ops,int start)
		{
		int len;
		int i,j,next;
		String s1,s2;
		char c;
		String s = "+-*/!^<>%&";
		boolean cellref = false;
		
		len = OpsLen;
		i = start;
		next = start;
		i = SkipSpaces(start);
		if( i >= len)
			return len+1; //SHOULD NEVER HAPPEN
		next = i;
		c = ops.charAt(next);
		// An optional cell reference may follow ':': ":B3 'x'" writes x into B3, and parsing
		// resumes after the reference.
		if( (c==':') && !IsError)
			{
			j = GetKeyword(next+1);
			cellref = IsCellRef(Keyword);
			if(cellref) next = j-1;
			next++;
			next = StringToCell(next,false,cellref);
			if(!IsError) return next;
			}
		if( (c==';') && !IsError)  //string append.
			{
			j = GetKeyword(next+1);//maybe a cell ref.
			cellref = IsCellRef(Keyword);
			if(cellref) next = j-1;//back up past cell name
			next++;
			next = StringToCell(next,true,cellref);
			if(!IsError) return next;
			}
		if( (s.indexOf(c) >= 0) && !IsError)
			{
			SimpleOp = c;
			i++;
			next = FindRef(i,false);
			DoSimpleOp();
			if(!IsError) return next;
			}
		// A store target cannot be a constant, so FindRef is told not to read one.
		if( ( (c == '=') || (c == '#') )  && !IsError)
			{
			SimpleOp = c;
			i++;
			next = FindRef(i,true);
			DoSimpleOp();
			if(!IsError) return next;
			}
		if((c>= 'A' && c <= 'Z') && !IsError)
			{
			next = TryFuncs(next);
			if(WasFunc && !IsError) return next;
			}
		
		if(c == 'W' && !IsError)
			{
			next = TryWhen(next);
			if(WasWhen && !IsError)  //if not right one, will try next one
				{
				boolean tf = DoWhen();
				if( !IsError)
					{
					if(tf) return next;
					else return 10000;
					}
				}
			}
		if(!IsError || Abort)
			{
			next = CheckFlowControl(next);
			if(next != start) return next;		
			}
		// A message already shown by ProtectionIssue or CheckBounds replaces the syntax box once.
		if(ErrorMesShown) {ErrorMesShown = false; return 10000;}
		String mes = "Syntax Error in ";
		s1 = "Trail: ";
		s1 = s1 + Integer.toString(Strip+1) + "  ";
		s1 = s1 + "Step: " + Integer.toString(CEStep) + "\n";
		mes = mes + s1;
		if(IsError && ErrorMes != null)
			{
			if(ErrorMes.length() > 0) s1 = ErrorMes + "\n";
			mes = mes + s1;
			}
		IsError = true;
		
		// Shows the rest of the statement from the point where parsing failed.
		s1 = OriginalOps.substring(next);
		s1 = s1.trim();
		if(s1.length() == 0)
			mes = mes + "Statement may be unfinished.";
		s2 = new String("\nProblem detected beginning with:\n" + s1);
		mes = mes + s2;
		mmF.ShowMessageBox(mes);
		return 10000;	// brute force to next.
		}
	/**
	 * Column 0 gives "A" and column 25 gives "Z".
	 */
	public String ColToString(int col)
		{
		char c;
		c = (char)('A'+col);
		return Character.toString(c);
		}
	/**
	 * A trail can run only with at least one start location and at least one step.
	 */
	boolean StripOk(int s) //false if no steps or no starts.
		{
		cal_strip cs;
		
		cs = mmS.cal_strips[s];
		if(cs == null) return false;
		if(cs.start_scope == null) return false;
		if(cs.first_elem == null) return false;
		return true;
		}
	/**
	 * Returns the active trail if it has steps, else -1.
	 */
	int StripToCopy()
		{
		int s;
		cal_strip cs;
		
		s = mmD.ActiveStrip;
		cs = mmS.cal_strips[s];
		if(cs == null) return -1;
		if(cs.first_elem == null) return -1;
		return s;
		}
	/**
	 * Returns the next runnable trail after s, or -1.
	 */
	int NextStrip(int s)
		{
		int i;
		i = s;
		while(true)
			{
			i = i + 1;
			if(i >= mmSheet.MAX_STRIPS) return -1;
			if(!StripOk(i)) continue;
			return i;
			}
		}
	/**
	 * Debug counterpart of DoStrip's per-step setup. On a bounds failure it returns with IsError
	 * set and before updating the debugger.
	 */
	void SetUpNewCE()
		{
		OriginalOps = new String(CE.ops);
		Ops = OriginalOps.toUpperCase();
		OpsLen = Ops.length();
		//row,col are the scopes' rows,cols. 
		Lrow = CE.row - RowOff; //where this statement goes
		Lcol = CE.col - ColOff;
		ActiveRow = Lrow; //might get changed my a W
		ActiveCol = Lcol;
		RealRow = CE.row; //used for EXCELL nad symbols
		RealCol = CE.col;
		CEStep = CE.seq + 1;
		Lnext = 0;
		if(!CheckBounds(Lrow,Lcol,CEStep)) return;
		mmDbg.SetStepRowCol(CE.seq,ActiveRow,ActiveCol);
		mmDbg.SetSymRowCol(CE.row,CE.col);
		}
	/**
	 * Builds the message with one-based rows and column letters, shows it, and sets ErrorMesShown.
	 */
	void ProtectionIssue(int row,int col)
		{
		IsError = true;
		ErrorMes = "An Application of a Step in a Trail attempts\n to overwrite entered data.\n";
		ErrorMes = ErrorMes + "\nTrail:  " + Integer.toString(Strip+1) + "\n";
		ErrorMes = ErrorMes + "Applied from Col:  ";
		ErrorMes = ErrorMes + ColToString(ScopeCol) + "  ";
		ErrorMes = ErrorMes + "Row:  " + Integer.toString(ScopeRow+1) + "\n";
		ErrorMes = ErrorMes + "Would Overwrite Col:  ";
		ErrorMes = ErrorMes + ColToString(col) + "  ";
		ErrorMes = ErrorMes + "Row:  " + Integer.toString(row+1) + "\n\n";
		ErrorMes = ErrorMes + "If intentional, turn Protection option off.\nMaybe save the file first!\n\n"; 
		mmF.ShowMessageBox(ErrorMes);
		ErrorMesShown = true;
		}

	/**
	 * Valid rows are 0..MAX_ROWS-1 and columns 0..MAX_COLS-1; otherwise it reports the one-based
	 * row or a column past A to Z and returns false.
	 */
	boolean CheckBounds(int row,int col,int seq) //0 base
		{
		boolean row_problem = false;
		int problem = 0;
		
		if(row < 0 || row > mmSheet.MAX_ROWS-1)
			{
			row_problem = true;
			problem = row + 1;
			}
		else if( (col) < 0 || col > mmSheet.MAX_COLS-1)
			problem = col;
		else return true;
		IsError = true;
		ErrorMes = "An Application of a Step in a Trail\nwanders outside the working area.\n";
		ErrorMes = ErrorMes + "\nTrail:  " + Integer.toString(Strip+1) + "\n";
		ErrorMes = ErrorMes + "Applied from Col:  ";
		ErrorMes = ErrorMes + ColToString(ScopeCol) + "  ";
		ErrorMes = ErrorMes + "Row:  " + Integer.toString(ScopeRow+1) + "\n";
		ErrorMes = ErrorMes + "At Step:  " + Integer.toString(seq) + "\n";
		ErrorMes = ErrorMes + "would be used on ";
		if(row_problem)
			ErrorMes = ErrorMes + "Row:  " + Integer.toString(problem);
		else
			ErrorMes = ErrorMes + "a column before A\nor after Z";
		if(row_problem)
			ErrorMes = ErrorMes + "\nwhich does not exist.\n\n";
		mmF.ShowMessageBox(ErrorMes);
		ErrorMesShown = true;
		return false;
		}
	/**
	 * Runs every step of TheStrip at the current start, one operator at a time through NextOp.
	 * RESTEP reruns the step, EXCELL skips the rest of this cell's steps, EXTRAIL ends the trail
	 * at this start, and RETRAIL restarts from the first step with the aggregates reset. RESTART
	 * and EXIT return with FlowChanged still set for the callers.
	 */
	void DoStrip()
		{
		StripPlusCount = 0;
		if(TheStrip == null) return;
		AmpNewTrail = true;
		CE = TheStrip.first_elem;
		if(CE == null) return;
		while( CE != null)
			{
			CEStep = CE.seq+1;
			CheckTime();
			if(Abort) return;
			//move next row and col up for this CC Elem
			OriginalOps = new String(CE.ops);
			Ops = OriginalOps.toUpperCase();
			OpsLen = Ops.length();
			//row,col are the scopes' rows,cols. 
			Lrow = CE.row - RowOff; //where this statement goes
			Lcol = CE.col - ColOff;
			if(!CheckBounds(Lrow,Lcol,CEStep)) return;
			ActiveRow = Lrow; //might get changed my a W
			ActiveCol = Lcol;
			RealRow = CE.row; //used for EXCELL nad symbols
			RealCol = CE.col;
			Lnext = 0;
			while(Lnext < OpsLen)
				{
				while( Lnext < OpsLen)//do till got non space character
					{
					if(Ops.charAt(Lnext) != ' ') break;
					Lnext++;
					}
				CheckTime();
				if(Abort) return;
				// After a flow word NextOp returns an index past the text, so this loop ends and
				// the flow word is handled below.
				if(!FlowChanged && Lnext < OpsLen) Lnext = NextOp(Ops,Lnext);
				if(IsError) return;
				if(!FlowChanged) continue;
				if(FlowControl.equals("RESTART")) return;
				if(FlowControl.equals("EXIT")) return;
				if(FlowControl.equals("RESTEP"))
					{
					FlowChanged = false;
					FlowControl = "";
					Lnext = 0; //try the step again
					StepRestarts++;
					continue;
					}
				// EXCELL, EXTRAIL and RETRAIL leave the statement loop and are handled after it.
				break;
				} //end of one cell statement
			if(IsError || Abort) return;
			if(FlowChanged) //EXCELL, EXTRAIL, RETRAIL
				{
				if(FlowControl.equals("EXCELL"))
					{
					CE = CE.next;
					// Skips the following steps while they sit at the same cell as the step that
					// issued EXCELL; CE has already advanced, so the loop continues without
					// another next.
					while(CE != null)
						{
						if(CE.row != RealRow || CE.col != RealCol) break;
						CE = CE.next;
						}
					FlowChanged = false;
					FlowControl = "";
					continue;
					}
				else if(FlowControl.equals("EXTRAIL"))
					{
					// EXTRAIL is cleared here, so DoScopes goes on to the next start location.
					CE = null;
					FlowChanged = false;
					FlowControl = "";
					return;
					}
				else if(FlowControl.equals("RETRAIL"))
					{
					TrailRestarts++;
					FlowChanged = false;
					FlowControl = "";
					CE = TheStrip.first_elem;
					AmpNewTrail = true;
					continue;					
					}
				else
					return;
				}
			CE = CE.next;
			}
		}
	/**
	 * Applies the trail at each start location in turn, recomputing the offsets from the first
	 * step. It stops on an error, an abort, or a pending RESTART or EXIT.
	 */
	void DoScopes()
		{
		if(TheStrip == null) return;
		ThisScope = TheStrip.start_scope;
		if(ThisScope == null) return;
		mmS.PrepStripSteps(Strip);
		while(ThisScope != null)
			{
			ScopeRow = ThisScope.row;
			ScopeCol = ThisScope.col;
			//set offsets.
			cal_elem CE = TheStrip.first_elem;
			AmpNewTrail = true;
			if(CE == null) return;
			RowOff = CE.row - ScopeRow; //scope row and col
			ColOff = CE.col - ScopeCol;
			DoStrip();
			if(IsError || Abort) return;
			if(FlowChanged) return; //do not do next scope/
			ThisScope = ThisScope.next;
			}
		}
	/**
	 * Moves to the next start location, or stays on the current one when do_current_one is true.
	 * It sets the offsets, informs the debugger, and sets FirstDebug so that DoStripDebug stages
	 * step one. Returns false when no start locations remain.
	 */
	boolean NextScopeDebug(boolean do_current_one)
		{
		if(ThisScope == null) return false;
		if(!do_current_one)
			{
			NextScope = ThisScope.next;
			ThisScope = NextScope;
			if(NextScope == null) return false;
			}
		ScopeRow = ThisScope.row;
		ScopeCol = ThisScope.col;
		//set offsets.
		CE = TheStrip.first_elem;
		AmpNewTrail = true;
		if(CE == null) return false;
		RowOff = CE.row - ScopeRow; //scope row and col
		ColOff = CE.col - ScopeCol;
		//set the debug stuff for this scope start
		mmDbg.SetDefRowCol(CE.row, CE.col);
		mmDbg.SetScope(ScopeRow,ScopeCol);
		mmDbg.SetStepRowCol(CE.seq,ActiveRow,ActiveCol);
		mmDbg.SetSymRowCol(CE.row,CE.col);
		//set debb flags.
		FirstDebug = true;
		DoStripDebug();
		return true;
		}
	/**
	 * Resumable form of DoStrip: each call does one unit of work and returns, keeping its place in
	 * CE, NewCE, Lnext and Lprior. A new step is first only staged and shown. Later calls run
	 * operators and report the executed and remaining text; "Next Op" returns after one operator,
	 * while "Next Step", Next Usage and Next Trail run to the end of the step.
	 */
	void DoStripDebug()
		{
		boolean exited_cell = false;
		String s;
		
		if(FirstDebug)
			{
			FirstDebug = false;
			StripPlusCount = 0;
			AmpNewTrail = true;
			CE = TheStrip.first_elem;
			NewCE = true;
			}
		if(NewCE) //Preps for target step/position and sets the next debug set.
			{
			if(CE == null) return;
			SetUpNewCE(); //moves the Lrow, Lcol, etc.
			}
		if(IsError) return;
		while(true)
			{
			exited_cell = false;
			if(NewCE) //starting/restarting debugger
				{
				s = mmS.GetCellAsText(ActiveRow,ActiveCol);
				if(s==null) s = "";
				mmDbg.SetNextRound("",OriginalOps,s,CCVal);
				FirstDebug = false;
				Lnext = 0;
				Lprior = 0;
				NewCE = false;
				return;
				}
			while( Lnext < OpsLen)
				{
				exited_cell = false;
				while( Lnext < OpsLen)//do till got non space char
					{
					if(Ops.charAt(Lnext) != ' ') break;
					Lnext++;
					}
				// The step is finished: advance to the next step and mark it for staging.
				if(Lnext >= OpsLen)
					{
					if(DebugResponse.equals("Next Step"))  //exit and next
						{
						CE = CE.next;
						if(CE == null) return;
						NewCE = true;
						if(!NextUsage && !NextTrail) DebugResponse = "";
						return;
						}
					else
						{
						if(!NextUsage && !NextTrail) DebugResponse = ""; //just exit
						if(CE == null) return;
						if(!exited_cell) CE = CE.next;
						if(CE == null) return;
						NewCE = true;
						return;
						}
					}
					
				Lprior = Lnext;
				Lnext = NextOp(Ops,Lprior);
				CheckTime();
				if(Abort || IsError) return;
				if(FlowChanged)
					{
					if(FlowControl.equals("RESTART")) return;
					if(FlowControl.equals("EXIT")) return;					
					if(FlowControl.equals("RESTEP"))
						{
						FlowChanged = false;
						FlowControl = "";
						Lnext = 0; //try the step again
						StepRestarts++;
						continue;
						}
					if(FlowChanged && FlowControl.equals("RETRAIL"))
						{
						TrailRestarts++;
						FlowChanged = false;
						FlowControl = "";
						AmpNewTrail = true;
						CE = TheStrip.first_elem;
						NewCE = true;
						SetUpNewCE(); //moves the Lrow, Lcol
						StripPlusCount = 0;
						// An index past the text leaves the inner loop; the outer loop then sees
						// NewCE and returns after showing the first step.
						Lnext = 10000;
						break;
						}
					if(FlowControl.equals("EXCELL"))
						{
						CE = CE.next;
						while(CE != null)
							{
							if(CE.row != RealRow || CE.col != RealCol) break;
							CE = CE.next;
							}
						FlowChanged = false;
						FlowControl = "";
						exited_cell = true;
						// As with RETRAIL, the jump past the text makes the outer loop show the
						// next cell's first step and return.
						if(CE != null) {NewCE = true; SetUpNewCE(); Lnext = 10000;}
						else return;
						continue;
						}
					if(FlowControl.equals("EXTRAIL"))
						{
						FlowChanged = false;
						FlowControl = "";
						CE = null;
						return;
						}
					}
				s = mmS.GetCellAsText(ActiveRow,ActiveCol);
				if(s==null) s = "";
				if(Lnext >= OpsLen)
					mmDbg.SetNextRound(OriginalOps.substring(Lprior),"None",s,CCVal);
				else
					mmDbg.SetNextRound(OriginalOps.substring(Lprior,Lnext),OriginalOps.substring(Lnext),s,CCVal);
				while( Lnext < OpsLen)//do till got non space char
					{
					if(Ops.charAt(Lnext) != ' ') break;
					Lnext++;
					}
				if(Lnext < OpsLen)
					{
					if(DebugResponse.equals("Next Step")) continue;
					if(DebugResponse.equals("Next Op")) return;					
					if(NextUsage || NextTrail) continue;
					}
				if(!exited_cell) CE = CE.next;
				if(CE == null) return;
				NewCE = true;
				return;
				} //end of one cell statement
			} //top of outer while loop for next statement
		}
	/**
	 * Selects the next runnable trail, or this one when do_current_one is true, resets its steps
	 * with PrepStripSteps, makes it active and stages its first start location. When there is none
	 * it restores Strip and returns false.
	 */
	boolean NextTrailDebug(int strip,boolean do_current_one)
		{
		if(!do_current_one) Strip = NextStrip(strip);
		else Strip = strip;
		if(Strip < 0) {Strip = strip;return false;}
		mmDbg.SetStrip(Strip);
		mmS.PrepStripSteps(Strip);
		AmpNewTrail = true;
		TheStrip = mmS.cal_strips[Strip];
		if(TheStrip == null) return false;
		ThisScope = TheStrip.start_scope;
		mmD.ActiveStrip = Strip;
		if(!NextScopeDebug(true)) //get scope one ready for debug.
			return false;
		if(ThisScope == null) return false;
		mmF.PP.repaint();
		return true;
		}
	/**
	 * One debugger advance. With FirstDebug set it stages the current trail. Otherwise it runs
	 * DoStripDebug and returns false while steps remain in this start. When CE runs out it stages
	 * the next start location, then the next trail; when neither exists it sets EXIT. Returns true
	 * when a new start or trail was staged.
	 */
	boolean DoScopesDebug(boolean special_case)
		{
		boolean is_scope = false;
		
		if(mmDbg == null) return false;
		mmS.PrepStripSteps(Strip);
		if(FirstDebug) //[special case] earlier trails exists
			{
			if(!NextTrailDebug(Strip,true)) return false;
			return true;
			}
		if(FlowChanged && (FlowControl.equals("RESTART") || FlowControl.equals("EXIT")) ) return false;
		if(DebugResponse.equals("Next Op") || DebugResponse.equals("Next Step")) DoStripDebug();
		if(FlowChanged && (FlowControl.equals("RESTART") || FlowControl.equals("EXIT")) ) return false;
		if(CE != null) return false;
		is_scope = NextScopeDebug(false); //next scope
		if(!is_scope) is_scope =  NextTrailDebug(Strip,false); //next strip
		if(is_scope) return true; //let debug handle.  otherwise give up.
		FlowControl = "EXIT";
		FlowChanged = true;
		return false;		
		}
	mmDebug mmDbg = null;
	boolean FirstDebug;
	String DebugResponse;
	boolean StripFinished = false;
	int DebugStrip;
	/**
	 * Counts shown in CheckTime's prompt; Compute resets them.
	 */
	long TableRestarts = 0;
	long TrailRestarts = 0;
	long StepRestarts = 0;
	/**
	 * Times in whole seconds; CheckTime compares the current time with EndTime.
	 */
	long StartTime;
	long CurrentTime;
	long EndTime;
	/**
	 * NoLimit turns the time check off; Abort is set when the user chooses to stop.
	 */
	boolean NoLimit;
	boolean Abort;
	boolean PossibleLoop;
	boolean DoNotAddOne = false;
	/**
	 * While true, Compute arms the time limit and Compute2 clears the memories; Compute2 sets it
	 * false after that first Clear.
	 */
	boolean DoOnce = true;
	/**
	 * One pass over all runnable trails in index order, each at all its start locations.
	 * ActiveStrip is restored afterwards when there was no error or the run was aborted.
	 */
	void NonDebugLoop()
		{
		int hold_strip;
		
		hold_strip = mmD.ActiveStrip;
		Strip = -1;
		while(++Strip < mmSheet.MAX_STRIPS) //one pass loop
			{
			if(!StripOk(Strip)) continue;
			CheckTime();
			if(IsError || Abort) return;
			mmD.ActiveStrip = Strip;
			TheStrip = mmS.cal_strips[Strip];
			AmpNewTrail = true;
			DoScopes();
			}
		if(!IsError || Abort) mmD.ActiveStrip = hold_strip;
		mmF.PP.repaint();
		}	
	/**
	 * The start location and trail current when a Next Usage or Next Trail request began;
	 * Compute2, UsageChanged and TrailChanged compare against them.
	 */
	cal_scope hold_scope = null;
	cal_strip hold_strip = null;
	/**
	 * One round of work. "Regular" runs everything through NonDebugLoop, except in debug mode.
	 * "First" runs the trails before the debugged one normally, then stages its first step. "Next
	 * Op" and "Next Step" make one debugger advance. "Next Usage" repeats Next Step until the
	 * start location changes, and "Next Trail" repeats usages until the trail changes.
	 */
	void Compute2(String s)
		{
		IsError = false;
		ErrorMes = "";
		FlowChanged = false;
		FlowControl = "";
		if(s==null) s = "";
		DebugResponse = s;
		NextTrail = false;
		NextUsage = false;
		if(DebugResponse.equals("Next Trail") || DebugResponse.equals("Next Usage"))
			{
			hold_strip = TheStrip;
			if(DebugResponse.equals("Next Trail")) NextTrail = true;
			while(true)
				{
				NextUsage = true;
				hold_scope = ThisScope;
				// Keeps stepping until the start location changes, the trail ends, or RESTART or
				// EXIT is pending.
				while(ThisScope == hold_scope) //one usage or end
					{
					DebugResponse = "Next Step";
					if(DoScopesDebug(false)) break; //next step. will end on scope end and do next scope inside the call
					if(IsError) return;
					if(FlowChanged && (FlowControl.equals("RESTART") || FlowControl.equals("EXIT"))) break; //bottom, or desired
					if(CE == null) break;
					}
				DebugResponse = ""; //just the one usage
				NextUsage = false;
				if(FlowChanged && (FlowControl.equals("RESTART") || FlowControl.equals("EXIT"))) break; //bottom, or desired
				if(!NextTrail) return; //one usage
				if(TheStrip != hold_strip) return; //one trail
				if(CE == null) return;
				}
			}
		if( (DebugResponse.equals("Next Op") || DebugResponse.equals("Next Step")) && !FlowChanged)//one op
			{
			if(DoScopesDebug(false)) return; //end or next scope, round next
			if(FlowChanged && (FlowControl.equals("RESTART") || FlowControl.equals("EXIT")) ) return;
			}
		else
			{
			if(DebugResponse.equals("Regular") && Debug) return;
			if(DoOnce) {Clear(); DoOnce = false;}
			
			if(DebugResponse.equals("Regular")) {NonDebugLoop(); return;}
			if(DebugResponse.equals("First"))
				{
				// run the trails before the one being debugged
				DebugStrip = mmD.ActiveStrip;
				Strip = -1;
				while(++Strip < DebugStrip) //one pass loop
					{
					CheckTime();
					if(!StripOk(Strip)) continue;
					TheStrip = mmS.cal_strips[Strip];
					AmpNewTrail = true;
					DoScopes();
					if(Abort || IsError) return;
					}
				}
			if(FirstDebug) //want the first step
				{
				mmD.ActiveStrip = Strip = DebugStrip;
				TheStrip = mmS.cal_strips[Strip];
				AmpNewTrail = true;
				mmDbg.SetStrip(DebugStrip);
				DoScopesDebug(false);
				mmF.PP.repaint();
				return;
				}
			// After EXTRAIL in debug mode, moves on to the next runnable trail, or records EXIT if
			// there is none.
			if(FlowChanged && FlowControl.equals("EXTRAIL"))
				{
				Strip = NextStrip(mmD.ActiveStrip);
				if(Strip >= 0)mmD.ActiveStrip = Strip;
				if(Strip < 0) {FlowControl = "EXIT"; return;}
				TheStrip = mmS.cal_strips[Strip];
				AmpNewTrail = true;
				DoScopesDebug(false);
				return;
				}	
			if(FlowChanged && (FlowControl.equals("RESTART") || FlowControl.equals("EXIT")) )
				{
				return;
				}
			if(!DebugResponse.equals("First"))
				{
				if(Snooping) mmF.ShowMessageBox("Fell through Compute 2 DBResponse: " + DebugResponse);
				DebugStrip = mmD.ActiveStrip;
				mmF.PP.repaint();
				}
			}
		}
	/**
	 * True only during Next Trail, once a different trail is current.
	 */
	boolean TrailChanged()
		{
		if(NextTrail)
			{
			if(TheStrip != hold_strip) return true;
			return false;
			}
		return false;
		}
	/**
	 * True only during Next Usage, once a different start location is current.
	 */
	boolean UsageChanged()
		{
		if(NextUsage)
			{
			if(ThisScope != hold_scope) return true;
			return false;
			}
		return false;
		}
	void SetStartTime()
		{
		StartTime = System.currentTimeMillis()/1000;
		}
	void SetEndTime(long seconds)
		{
		SetStartTime();
		EndTime = StartTime + seconds; 
		}
	/**
	 * Once the limit passes outside debug mode, asks the user: Yes aborts, No allows 15 more
	 * seconds, and Cancel turns the check off. Closing the dialog matches neither Cancel nor No,
	 * so it aborts.
	 */
	void CheckTime()
		{
		String question;
		int answer = 0;
		
		if(Debug) return;
		if(NoLimit) return;
		CurrentTime = System.currentTimeMillis()/1000;
		if(CurrentTime < EndTime) return;
		question = "Table Restarts:  " + Long.toString(TableRestarts) + "\n";
		question = question + "Trail Restarts:    " + Long.toString(TrailRestarts) + "\n";
		question = question + "Step Restarts:    " + Long.toString(StepRestarts) + "\n\n";
		question = question + "Possible Infinite Loop\n\n";
		question = question + "Abort now?\n\n";
		question = question + "Yes           Abort\n";
		question = question + "No             Allow another 15 seconds\n";
		question = question + "Cancel     Turn off monitoring\n\n";
		answer = JOptionPane.showConfirmDialog(null,question,"Abort?",JOptionPane.YES_NO_CANCEL_OPTION);
		if(answer == JOptionPane.CANCEL_OPTION)
			{
			NoLimit = true;
			return;
			}
		if(answer == JOptionPane.NO_OPTION)
			{
			SetEndTime(15);
			return;
			}
		Abort = true;
		NoLimit = true;
		}
	/**
	 * Entry point. It resets the counters and flags and, for "First", checks that the active trail
	 * can run. It then calls Compute2 repeatedly: RESTART reruns the whole table, which in debug
	 * mode restarts at trail 0's first step, while EXIT, an error or an abort sets KillDebug. s
	 * must not be null.
	 */
	void Compute(String s)
		{
		Snooping = false;
		if(DoOnce)
			{
			SetEndTime(15);//15 seconds
			NoLimit = false; // if gets into infite loop, gives a chance to kill it
			}
		NextUsage = false;
		NextTrail = false;
		TableRestarts = 0;
		TrailRestarts = 0;
		StepRestarts = 0;
		PossibleLoop = false;
		Abort = false;
		ErrorMesShown = false;
		if(s.equals("First"))
			{
			boolean has_strip = StripOk(mmD.ActiveStrip);
			if(!has_strip)
				{
				String st = "There Is no Trail Number ";
				st = st + Integer.toString(mmD.ActiveStrip + 1) + " to debug.\n";
				st = st + "Trails must have at least one step applied\n";
				st = st + "from at least one starting location.";
				mmF.ShowMessageBox(st);
				mmF.KillDebug = true;
				return;
				}
			}
		if(s.equals("First"))
			{
			// Debugging never triggers the time prompt.
			FirstDebug = true;
			NoLimit = true;
			}
		while( true )
			{
			Compute2(s);
			if(IsError || Abort) {mmF.KillDebug = true; break;}
			if(!FlowChanged) break;
			if(FlowControl.equals("EXIT")) {mmF.KillDebug = true; break;}
			if(FlowControl.equals("RESTART"))
				{
				TableRestarts++;
				if(Debug) {mmD.ActiveStrip = 0; DoNotAddOne = true; FirstDebug = true; s =  "First";}
				FlowChanged = false;
				FlowControl = "";
				continue;
				}
			// Any other pending flow word runs Compute2 again with the same request.
			if(Snooping) mmF.ShowMessageBox("Bottom of Compute with " + s);
			}
		}
	/**
	 * Evaluates one standalone WHEN statement on every row up to LastRowCol's height, with column
	 * A active. Rows where it is true and WTallyFail stayed clear are counted and highlighted.
	 * Example: "WHEN B > 10" counts rows whose column B exceeds 10. Returns the count, or -1 after
	 * a parse error, whose message is shown. Clear runs first, so the memories are reset.
	 */
	public int TallyWhen(String test)
		{
		int count;
		boolean tf;
		
		DoingTally = true;
		IsError = false;
		TableRestarts = 0;
		TrailRestarts = 0;
		StepRestarts = 0;
		NoLimit = true;
		PossibleLoop = false;
		Abort = false;
		ErrorMesShown = false;
		IsError = false;
		ErrorMes = "";
		FlowChanged = false;
		FlowControl = "";
		Clear(); //kill off any old memory val, should not be needed.
		mmS.ClearHighlights();
		OriginalOps = new String(test);
		Ops = OriginalOps.toUpperCase();
		OpsLen = Ops.length();
		ActiveRow = -1;
		ActiveCol = 0;
		count = 0;
		Dimension maxes = mmS.LastRowCol();
		while(true) // does row by row.
			{
			if(++ActiveRow >= maxes.height)
				{
				DoingTally = false;
				return count;
				}
			WasWhen = false;
			// The statement is parsed again on every row because a one-letter reference such as
			// "B" resolves to the current ActiveRow.
			TryWhen(0);
			if(!WasWhen || IsError) break; //not done at all
			WTallyFail = false;
			tf = DoWhen();
			if(tf && !WTallyFail)
				{
				count++;
				mmS.highlighted[ActiveRow] = true;
				}
			}
		if(IsError && !ErrorMesShown) mmF.ShowMessageBox(ErrorMes);
		DoingTally = false;
		return -1;
		}
	}
