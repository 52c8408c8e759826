/*
 * Keeps a spreadsheet in memory: a fixed grid of cell objects, shared format templates,
 * calculation trails and graphs, plus clipboard export and import of cell text. A trail is a
 * cal_strip with a linked list of steps, each tied to a cell and carrying operation text, and a
 * second list of scope cells kept in row-then-column order. A graph keeps one linked list of cell
 * references for each type code from 1 to 8. Row and column insert, delete and clone operations
 * rewrite cell references inside step text and shift or drop steps, scopes and graph references,
 * so these lists stay aligned with the moved cells. SetUp must run first, since it allocates the
 * grid, trail, graph and highlight arrays and stores the frame whose settings and message box the
 * methods use.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Instance state is allocated by SetUp, but forms is static, so the format templates are shared by
 * every instance and are replaced only when SetUp is called with all set.
 */
public final class mmSheet {
	/**
	 * Arrays are allocated one slot larger than these limits, while most loops stop at the limit
	 * itself; MAX_GR_TYPES bounds the graph type codes, and loops written as ++t < MAX_GR_TYPES
	 * visit codes 1 to 8.
	 */
	public static final int MAX_ROWS = 505, MAX_COLS = 26, MAX_STRIPS = 200, 
	MAX_FORMATS = 30, MAX_GRAPHS = 25, MAX_GR_TYPES = 9;
	public mmJFrame mmF;
	cell cells [][];
	static form forms [];
	cal_strip cal_strips [];
	graph graphs [];
	boolean highlighted [];
	int CalOpsCount = 0;
	/**
	 * While true, SetCalOps does not add a scope at the cell of the first step placed in an empty
	 * trail.
	 */
	boolean ReadingFile = false;
	long MillsInDay = 86400000;

// =================================================================	
//	GRAPHING TOOLS
// =================================================================
	
	public int GrStringToType(String text) {
		// Maps a graph symbol typed into a cell to a type code: 1 to 3 are series names, 4 is the
		// label or category list and 5 to 8 are value lists. Symbols from different graph families
		// share codes, so V1 and Y1 both give 5 and V3 and X1 both give 7. Null, empty or unknown
		// text gives 0, which callers treat as no symbol.
		if(text == null)
			return 0;
		if(text.length() == 0)
			return 0;
		
		if(text.equals("L"))
			return 4;
		if(text.equals("Label"))
			return 4;
		if(text.equals("C"))
			return 4;
		if(text.equals("Category"))
			return 4;
		if(text.equals("V"))
			return 5;
		if(text.equals("Value"))
			return 5;
		if(text.equals("V1"))
			return 5;
		if(text.equals("V2"))
			return 6;
		if(text.equals("V3"))
			return 7;
		if(text.equals("N1"))
			return 1;
		if(text.equals("N2"))
			return 2;
		if(text.equals("N3"))
			return 3;
		if(text.equals("Y1"))
			return 5;
		if(text.equals("Y2"))
			return 6;
		if(text.equals("X1"))
			return 7;
		if(text.equals("X2"))
			return 8;
		return 0;
	}
	
	/**
	 * Reverse of GrStringToType, but the name depends on the graph's own type: gtype 3 to 7 uses
	 * category and V names, 8 and 9 use X and Y names, 1 and 2 use label and value. For example
	 * type 7 gives "V3" on a gtype 4 graph and "X1" on a gtype 8 graph. Returns null when the
	 * graph slot is empty or type is 0, and an empty string when the code has no name under that
	 * graph type; full selects the long form.
	 */
	public String GrTypeToString(int graph_num, int type, boolean full) {
		graph gr;
		gr=graphs[graph_num];
		if(gr==null)
			return null;
		if(type==0)
			return null;
		
		int gtype = gr.gtype;
		if(gtype >= 3 && gtype <= 7) {
			if(type==4) {
				if(full)
					return "Category";
				else
					return "C";
			}
			if(type==5) {
				if(full)
					return "Series 1 Values";
				else
					return "V1";
			}
			if(type==1) {
				if(full)
					return "Series 1 Name";
				else
					return "N1";
			}
			if(type==2) {
				if(full)
					return "Series 2 Name";
				else
					return "N2";
			}
			if(type==3) {
				if(full)
					return "Series 3 Name";
				else
					return "N3";
			}
			if(type==6) {
				if(full)
					return "Series 2 Values";
				else
					return "V2";
			}
			if(type==7) {
				if(full)
					return "Series 3 Values";
				else
					return "V3";
			}
			return "";
		}
		
		if(gtype == 8 || 
		   gtype == 9) {
			if(type==1) {
				if(full)
					return "Series 1 Name";
				else
					return "N1";
			}
			if(type==2) {
				if(full)
					return "Series 2 Name";
				else
					return "N2";
			}
			if(type==7) {
				if(full)
					return "Series 1 X Values";
				else
					return "X1";
			}
			if(type==5) {
				if(full)
					return "Series 1 Y Values";
				else
					return "Y1";
			}
			if(type==8) {
				if(full)
					return "Series 2 X Values";
				else
					return "X2";
			}
			if(type==6) {
				if(full)
					return "Series 2 Y Values";
				else
					return "Y2";
			}
			return "";
		}
		
		if(gtype != 1 && gtype != 2)
			return "";
		
		if(type==4) {
			if(full)
				return "Label";
			else
				return "L";
		}
		if(type==5) {
			if(full)
				return "Value";
			else
				return "V";
		}
		
		return "";
	}
	
	/**
	 * Creates the graph in its slot on first use, so the setters below never see an empty slot;
	 * graph_num must lie between 0 and MAX_GRAPHS.
	 */
	public graph CheckGraphExists(int graph_num) {
		graph gr;
		gr=graphs[graph_num];
		if(gr != null)
			return gr;
		gr=new graph();
		graphs[graph_num]=gr;
		return gr;
	}
	
	/**
	 * Unlike CheckGraphExists, returns null for an unused slot and creates nothing.
	 */
	public graph GetGraph(int graph_num) {
		return graphs[graph_num];
	}
	
	public void SetGraphName(int graph_num, String name) {
		graph gr = CheckGraphExists(graph_num);
		gr.name=name;
	}
	
	/**
	 * Reading the name also creates the graph when the slot is empty, and a missing name comes
	 * back as an empty string.
	 */
	public String GetGraphName(int graph_num) {
		graph gr = CheckGraphExists(graph_num);
		String name = gr.name;
		if(name==null)
			return "";
		return name;
	}
	
	public void SetGraphTitle(int graph_num, String name) {
		graph gr = CheckGraphExists(graph_num);
		gr.title=name;
	}
	
	public void SetGraphType(int graph_num, int type) {
		graph gr = CheckGraphExists(graph_num);
		gr.gtype=type;
	}
	
	/**
	 * Returns the head of the reference list for a type code, or null when the graph is missing,
	 * the list is empty or the code is outside 1 to 8.
	 */
	public graph_elem GetFirstOne(int graph_num, int type) {
		graph gr;
		gr=graphs[graph_num];
		if(gr==null)
			return null;
		
		if(type==4)
			return gr.first_lab;
		if(type==5)
			return gr.first_v1;
		if(type==6)
			return gr.first_v2;
		if(type==7) 
			return gr.first_v3;
		if(type==8)
			return gr.first_v4;
		if(type==1) 
			return gr.t1;
		if(type==2) 
			return gr.t2;
		if(type==3) 
			return gr.t3;
		
		return null;
	}
	
	/**
	 * Creates the graph if needed, then replaces the head for the type code; an unknown code
	 * changes nothing else.
	 */
	public void SetFirstOne(int graph_num, int type, graph_elem ge) {
		graph gr = CheckGraphExists(graph_num);
		if(type==4)
			gr.first_lab = ge;
		else if(type==5)
			gr.first_v1 = ge;
		else if(type==6)
			gr.first_v2 = ge;
		else if(type==7) 
			gr.first_v3 = ge;
		else if(type==8)
			gr.first_v4 = ge;
		else if(type==1) 
			gr.t1 = ge;
		else if(type==2) 
			gr.t2 = ge;
		else if(type==3) 
			gr.t3 = ge;
		return;
	}
	
	/**
	 * Removes every reference to the given cell from all eight lists of the graph. Each list is
	 * rebuilt in place: removed elements are unlinked through the previous kept element, and the
	 * first kept element becomes the new head, so a list whose elements all match ends up empty.
	 */
	public void RemoveGrSyms(int graph_num, int row, int col) {
		int t=0;
		graph gr;
		gr=graphs[graph_num];
		if(gr==null)
			return;
		
		while(++t<MAX_GR_TYPES) {
			graph_elem ge_first = GetFirstOne(graph_num, t);
			if(ge_first==null)
				continue;
			graph_elem ge = ge_first;
			graph_elem prior_ge = null;
			// Reused to record the first surviving element, which becomes the new head.
			ge_first = null;
			while(ge != null) {
				if(ge.row==row && ge.col==col) {
					if(prior_ge != null)
						prior_ge.next=ge.next;
					ge=ge.next;
					continue;
				}
				if(ge_first==null)
					ge_first=ge;
				
				prior_ge=ge;
				ge=ge.next;
			}
			// Ends the kept chain at the last element that survived.
			if(prior_ge != null)
				prior_ge.next=null;
			SetFirstOne(graph_num, t, ge_first);
		}
	}
	
	/**
	 * Places the cell into the list named by sym. The cell is first removed from every list, so a
	 * cell carries at most one graph symbol. Name types 1 to 3 replace the whole list with this
	 * single cell. Otherwise seq 0 puts it at the front, and a larger seq inserts it after that
	 * many elements, or at the end when the list is shorter.
	 */
	public void SetGrSyms(int graph_num, int row, int col, int seq, String sym) {
		boolean only_one=false;
		int t = GrStringToType(sym);
		if(t < 1)
			return;
		// series names (types 1 to 3) hold a single cell
		if(t < 4)
			only_one=true;
		CheckGraphExists(graph_num);
		graph_elem ge=new graph_elem();
		ge.row=row;
		ge.col=col;
		ge.type=t;
		ge.next=null;
		
		// Removal runs before the head is read, because removing this cell can change or empty the
		// list being inserted into.
		RemoveGrSyms(graph_num, row, col);
		graph_elem ge_first = GetFirstOne(graph_num, t);
		if(ge_first == null || only_one) {	
			SetFirstOne(graph_num, t, ge);
			return;
		}
		
		if(seq==0) {
			ge.next=ge_first;
			SetFirstOne(graph_num, t, ge);
			return;
		}
		
		graph_elem prior_ge=null;
		graph_elem next_ge=ge_first;
		// For list A, B, C and seq 2 the walk stops with prior_ge at B and next_ge at C, so the
		// new element lands between them; because the list is non-empty and seq is above 0 the
		// loop runs at least once and prior_ge is set.
		for(int i=0; i<seq && next_ge != null; i++) {
			prior_ge=next_ge;
			next_ge=next_ge.next;
		}
		
		prior_ge.next=ge;
		ge.next=next_ge;
	}
	
	/**
	 * Counts graph references that fall in a selection into has, for every type list. true_r[0]
	 * and true_c[0] name a special row and column, while true_r[1] to true_r[srows-1] and
	 * true_c[1] to true_c[scols-1] give the lowest and highest rows and columns of a range. A
	 * reference at row r in the range maps to has index r-rmin+1, and index 0 stands for the
	 * special row or column. For example, with true_r of 0, 10, 11, 12 and srows 4, a reference on
	 * row 11 counts under row index 2.
	 */
	public void WhoHasGrSymbols(int graph_num, int srows, int scols,
			int [] true_r, int [] true_c, int [][] has) {
				
		int t;
		graph gr = graphs[graph_num];
		if(gr==null)
			return;
		
		int rmin, rmax, cmin, cmax, r, c, rinx, cinx;
		
		rmin=0;
		// With a single entry the range runs from row 0 to true_r[0]; the column bounds below
		// follow the same rule.
		if(srows>1)
			rmin=true_r[1];
		rmax=true_r[srows-1];
		
		cmin=0;
		if(scols>1)
			cmin=true_c[1];
		cmax=true_c[scols-1];
		
		graph_elem next;
		t = 0;
		while(++t < MAX_GR_TYPES) {
			next = GetFirstOne(graph_num, t);
			while(next != null) {
				r=next.row;
				c=next.col;
				// Skips references that are neither on the special row nor inside the row range;
				// the column test below does the same.
				if(r != true_r[0] && (r<rmin || r>rmax)) {
					next = next.next;
					continue;
				}
				if(c != true_c[0] && (c<cmin || c>cmax)) {
					next = next.next;
					continue;
				}
				
				rinx = cinx = -1;
				if(r>=rmin && r<=rmax)
					rinx = (r-rmin)+1;
				if(c>=cmin && c<=cmax)
					cinx = (c-cmin)+1;
				
				if( r == true_r[0] && c == true_c[0] )
					has[0][0]++;
				if(cinx>0 && r == true_r[0] )
					has[0][cinx]++;
				if(rinx>0 && c == true_c[0] )
					has[rinx][0]++;
				if(rinx>0 && cinx>0 ) 
					has[rinx][cinx]++;
				
				next = next.next;
			}
		}
		next=null;
		
		return;
	}
	
	/**
	 * Returns a one-element description of the first reference found at the cell, searching the
	 * lists in type order, with seq set to its 1-based position in its own list; null when the
	 * graph is missing or the cell has no reference.
	 */
	public graph_draw_elem GetGrDrawElemList(int graph_num, int row, int col) {
		int t, seq;
		graph gr;
		gr=graphs[graph_num];
		if(gr==null)
			return null;
		
		graph_elem next;
		graph_draw_elem first_gre = null;
		graph_draw_elem gre;
		seq=0;
		t=0;
		first_gre=null;
		while( ++t < MAX_GR_TYPES) {
			next = GetFirstOne(graph_num, t);
			seq=0;
			while(next != null) {
				seq++;
				if(next.row==row && next.col==col) {
					gre = new graph_draw_elem();
					gre.seq=seq;
					gre.type=next.type;
					gre.row=next.row;
					gre.col=next.col;
					gre.next=null;
					return gre;
				}
				next = next.next;
			}
		}
		
		return first_gre;
	}
	
//  ===================================================
 		//    LINE TOOLS
//  ===================================================
	
	void ClearLines(int row, int col) {
		// Zero is below the offset of 10 that GetLines tests, so both lines read as absent
		// afterwards.
		cell cl;
		cl=cells[row][col];
		if(cl==null)
			return;
		
		cl.hz_line = 0;
		cl.vt_line = 0;
	}
	
	/**
	 * Creates the cell object when needed and stores it back, so a line can be set on a cell with
	 * no value.
	 */
	void SetLines(int row, int col, boolean draw_vt_line, boolean draw_hz_line) {
		cell cl;
		cl=cells[row][col];
		if(cl==null)
			cl = new cell();
		
		// line codes are stored offset by 10 from the line style
		if(draw_vt_line)
			cl.vt_line = (char) (10+mmF.LineStyle);
		if(draw_hz_line)
			cl.hz_line = (char) (10+mmF.LineStyle);
		cells[row][col] = cl;
	}
	
	/**
	 * LineBrush 0 sets a horizontal line only and 1 a vertical line only. Any other brush sets
	 * both on this cell and also a vertical line on the cell to the right and a horizontal line on
	 * the cell below; each neighbour is skipped at the last column or last row.
	 */
	void SetLinesRC(int row, int col) {
		if(mmF.LineBrush==0) {
			SetLines(row,col,false,true);
			return;
		}
		if(mmF.LineBrush==1) {
			SetLines(row,col,true,false);
			return;
		}
		SetLines(row,col,true,true);
		if(col<MAX_COLS-1)
			SetLines(row,col+1,true,false);
		if(row<MAX_ROWS-1)
			SetLines(row+1,col,false,true);
	}
	
	/**
	 * Decodes the stored line codes; for example hz_line 12 yields hz true with style 2. Returns
	 * null when the cell is missing or neither line code reaches 10.
	 */
	cell_lines GetLines(int row, int col) {
		cell cl;
		cl=cells[row][col];
		if(cl==null)
			return null;
		
		cell_lines clines = new cell_lines();
		if(cl.hz_line < 10)
			clines.hz=false;
		else {
			clines.hz=true;
			clines.hz_style=
				cl.hz_line-10;
		}
		
		if(cl.vt_line < 10)
			clines.vt=false;
		else {
			clines.vt=true;
			clines.vt_style=
				cl.vt_line-10;
		}
		
		if(clines.vt==false && clines.hz==false) 
			return null;
		
		return clines;
	}

//  ===================================================
 		//    GENERAL TOOLS
//  ===================================================
	
	void ClearCellData(int row, int col) {
		cell cl;
		cl=cells[row][col];
		if(cl==null)
			return;
		cl.changed=false;
		cl.calculated=false;
		cl.entered=false;
		cl.dvalue=0.0d;
		cl.svalue=null;
	}
	
	/**
	 * Removes steps whose cell lies inside rows tr1 to tr2 and columns tc1 to tc2, keeping the
	 * rest in order. Kept steps are appended to a rebuilt chain and their next link is cut each
	 * time, so the tail never points back into removed steps.
	 */
	void ClearSteps(int strip, int tr1, int tr2, int tc1, int tc2) {
		cal_strip cs;
		cal_elem ce;
		cal_elem ce_prior;
		cs=cal_strips[strip];
		if(cs==null)
			return;
		ce=cs.first_elem;
		if(ce==null)
			return;
		ce_prior=null;
		cs.first_elem=null;
		while(ce != null) {
			if(ce.row < tr1 || ce.row > tr2) {
				if(cs.first_elem == null) {
					cs.first_elem=ce;
					ce_prior=ce;
					ce=ce.next;
					ce_prior.next=null;
					continue;
				}
				ce_prior.next=ce;
				ce_prior=ce;
				ce=ce.next;
				ce_prior.next=null;
				continue;
			}
			if(ce.col < tc1 || ce.col > tc2) {
				if(cs.first_elem == null) {
					cs.first_elem=ce;
					ce_prior=ce;
					ce=ce.next;
					ce_prior.next=null;
					continue;
				}
				ce_prior.next=ce;
				ce_prior=ce;
				ce=ce.next;
				ce_prior.next=null;
				continue;
			}
			ce=ce.next;
			continue;
		}
	}
	
	/**
	 * Adds operation text s to each cell of the rectangle. When SymbolAppend is on and the cell
	 * already has a step, s is added to the last step of that cell after a space. Otherwise a new
	 * step is created with seq 10000, which SetCalOps treats as past the end of any shorter list,
	 * so the step is appended.
	 */
	void SetStepsInArea(int strip, int tr1, int tr2, int tc1, int tc2, String s) {
		cal_strip cs;
		cal_elem ce;
		int r;
		
		CreateCalStrip(strip);
		cs=cal_strips[strip];
		if(cs==null)
			return;
		r = tr1-1;
		while(++r<=tr2) {
			int c = tc1-1;
			while(++c<=tc2) {
				if(mmF.SymbolAppend) {
					ce = GetLastCalElem(strip,r,c);
					if(ce != null) {
						if(ce.ops==null) {
							ce.ops=new String(s);
							continue;
						}
						ce.ops+=" "+s;
						continue;
					}
				}
				SetCalOps(strip, r, c, 10000, s);
			}
		}
	}
	
	/**
	 * Replaces the flags with a fresh array, which Java fills with false.
	 */
	public void ClearHighlights() {
		highlighted = new boolean[MAX_ROWS+1];
		return;
	}
	
	/**
	 * Drops all cells, trails, graphs and highlights by allocating new arrays. forms is
	 * reallocated only when all is set, so templates survive a reset without it.
	 */
	public void SetUp(mmJFrame MF, boolean all) {
		mmF = MF;
		cells = new cell[MAX_ROWS+1][MAX_COLS+1];
		if(all) {
			forms = new form[MAX_FORMATS+2];
		}
		cal_strips = new cal_strip[MAX_STRIPS+1];
		graphs = new graph[MAX_GRAPHS+1];
		highlighted = new boolean[MAX_ROWS+1];
	}
	
	
	/**
	 * Builds a short format code for a cell: "! " when invisible, then a justify mark and the type
	 * letter, with money, comma and decimals for numbers. For example type 1, justify 2, money
	 * '$', comma on and 2 decimals give ">$,9.2". A cell of type 'c' yields only the invisibility
	 * prefix.
	 */
	String MakeNicknameFromCell(cell cl) {
		String s = "";
		if(cl==null)
			return s;
		
		if(cl.fm_invisible != 0)
			s+="! ";
		
		if(cl.fm_type=='c')
			return s;
		
		if(cl.fm_justify==0)
			s += "<";
		else if(cl.fm_justify==2)
			s += ">";
		else if(cl.fm_justify==3)
			s += "+";
		else
			s += "-";
		
		if(cl.fm_type==0) {
			s += "A";
			return s;
		}
		if(cl.fm_type==3) {
			s += "D";
			return s;
		}
		if(cl.fm_type==4) {
			s += "T";
			return s;
		}
		if(cl.fm_type==2) {
			s += "9";
			if(cl.fm_decimals>0)
				s += "." + Integer.toString(cl.fm_decimals);
			s+="E";
			return s;
		}
		
		if(cl.fm_money=='$')
			s += Character.toString(cl.fm_money);
		
		if(cl.fm_comma)
			s += ",9";
		else
			s += "9";
		
		if(cl.fm_decimals>0)
			s += "." + Integer.toString(cl.fm_decimals);
		return s;
	}
	
	/**
	 * Same code as MakeNicknameFromCell but read from a format template, and there is no 'c' case
	 * here.
	 */
	String MakeNickname(form f) {
		String s = "";
		if(f==null)
			return s;
		
		if(f.invisible != 0)
			s+="! ";
		
		if(f.justify==0)
			s += "<";
		else if(f.justify==2)
			s += ">";
		else if(f.justify==3)
			s += "+";
		else
			s += "-";
		
		if(f.type==0) {
			s += "A";
			return s;
		}
		if(f.type==3) {
			s += "D";
			return s;
		}
		if(f.type==4) {
			s += "T";
			return s;
		}
		if(f.type==2) {
			s += "9";
			if(f.decimals>0)
				s += "." + Integer.toString(f.decimals);
			s+="E";
			return s;
		}
		
		if(f.money=='$')
			s += Character.toString(f.money);
		
		if(f.comma)
			s += ",9";
		else
			s += "9";
		
		if(f.decimals>0)
			s += "." + Integer.toString(f.decimals);
		return s;
	}
	
	
	/**
	 * Numbers the trail's steps from 0 in list order into seq.
	 */
	public void PrepStripSteps(int strip) {
		cal_elem CE;
		
		int i=0;
		if(cal_strips [strip]==null)
			return;
		for(CE=cal_strips [strip].first_elem; CE != null; CE=CE.next)
			CE.seq=i++;
		return;
	}
	
	public void CreateCalStrip(int strip) {
		if(cal_strips[strip]==null)
			cal_strips[strip] = new cal_strip();
	}
	
	/**
	 * Fields shared between CutCalStrip and PasteCalStrip: the paste reads to_copy, hold_strip and
	 * scope_hold left by the last cut, so a cut must come first.
	 */
	cal_strip cs, cs_new;
	cal_elem ce, ce_new, ce_prev;
	cal_scope scope, scope_new, scope_prev, scope_hold;
	mmCal mmCc;
	cal_strip hold_strip; 
	int to_copy, to_paste;
	boolean [] StrangeScopes,StrangeSteps,HasStep,HasScope;
	
	/**
	 * Moves the steps of the trail chosen by StripToCopy out of that trail. The same step chain is
	 * kept in hold_strip, so PasteCalStrip can put it back on failure, and in a new strip stored
	 * as StripHeld for pasting. The scope list stays on the trail and is also kept in scope_hold.
	 * Returns false and clears StripHeld when no trail is chosen, and returns false when the trail
	 * has no steps.
	 */
	boolean CutCalStrip() {
	
		mmCc = mmF.mmC;
		
		to_copy = mmCc.StripToCopy();
		if(to_copy<0) {
			mmF.StripHeld=null;
			return false;
		}
		
		cs=cal_strips[to_copy];
		if(cs.first_elem==null)
			return false;
		
		hold_strip=new cal_strip();
		
		if(cs.name != null)
			hold_strip.name=new String(cs.name);
		if(cs.comments != null)
			hold_strip.comments=new String(cs.comments);
		
		// hold_strip and the held strip refer to the same step chain rather than a copy.
		hold_strip.first_elem=cs.first_elem;
		hold_strip.start_scope=cs.start_scope;
		
		ce=cs.first_elem;
		cs_new=new cal_strip();
		cs_new.first_elem=cs.first_elem;
		cs_new.name=hold_strip.name;
		cs_new.comments=hold_strip.comments;
		scope_hold=cs.start_scope;
		mmF.StripHeld=cs_new;
		
		cs.first_elem=null;
		
		WarnCutPaste();
	
		return true;
	}
	
	void WarnCutPaste() {
		mmF.ShowMessageBox(
				"Select just one green cell with the Select\n"+
				"Cursor to designate the new location of the\n"+
				"first step of the trail. Carefully click this\n"+
				"multi-purpose cursor over the left side of\n"+
				"that cell. The right side is for something else.\n"+
				"Then select the Put Back Trail Steps option.");
		return;
	}
	
	/**
	 * Copies the held steps into the active trail so that the first step lands on the single
	 * selected cell. Every step moves by the same offset: with the first step at row 3, column 1
	 * and the selection at row 10, column 2, a step at row 5, column 4 goes to row 12, column 5.
	 * If a step would fall outside the table, the cut steps are restored to their source trail and
	 * nothing is pasted. Returns false only when no trail is active.
	 */
	boolean PasteCalStrip() {
		boolean failed = true;
		
		if(mmF.StripHeld==null) {
			mmF.ShowMessageBox("No Trail is currently stored.");
			return true;
		}
		int row1 = mmF.mmD.SelectTRow1;
		int col1 = mmF.mmD.SelectTCol1;
		int row2 = mmF.mmD.SelectTRow2;
		int col2 = mmF.mmD.SelectTCol2;
		
		// A paste needs one selected cell: both corners valid, equal and marked as a selected
		// area.
		if(row1 < 0 || row2 < 0 || col1 < 0 || col2 < 0)
			failed=true;
		else if(row1 != row2 || col1 != col2)
			failed=true;
		else if(!mmF.mmD.SelectArea)
			failed=true;
		else
			failed=false;
		
		if(failed) {
			WarnCutPaste();
			return true;
		}
		
		to_paste=mmF.mmD.ActiveStrip;
		if(to_paste < 0)
			return false;
		
		cs=mmF.StripHeld;
		cs_new=new cal_strip();
		
		if(cs.name != null)
			cs_new.name=new String(cs.name);
		if(cs.comments != null)
			cs_new.comments=new String(cs.comments);
		
		ce=cs.first_elem;
		int roff = row1-ce.row;
		int coff = col1-ce.col;
		ce_prev=null;
		while(ce != null) {
			ce_new=new cal_elem();
			if(ce_prev != null)
				ce_prev.next=ce_new;
			else
				cs_new.first_elem=ce_new;
			ce_prev=ce_new;
			ce_new.row=ce.row+roff;
			ce_new.col=ce.col+coff;
			if(ce_new.row < 0 || ce_new.row > 498 || 
					ce_new.col < 0 || ce_new.col >MAX_COLS-1) {
				mmF.ShowMessageBox(
						"The new location for Step 1 would\n"+
						"lead to other steps falling outside\n"+
						" the bounds of the table.\n");
				// Puts the cut steps back into the trail they were cut from.
				mmF.mmS.cal_strips[to_copy]=hold_strip;
				return true;
			}
			
			if(ce.ops != null)
				ce_new.ops=new String(ce.ops);
			ce=ce.next;
		}
		
		// The scope list follows only when pasting back into the trail it was cut from; any other
		// target gets no scopes.
		if(to_copy==to_paste)
			cs_new.start_scope=scope_hold;
		
		mmF.mmS.cal_strips[to_paste] = cs_new;
		
		return true;
	}
	
	public void SetCalName(int strip, String name) {
		CreateCalStrip(strip);
		cal_strips[strip].name=name;
	}
	
	public void SetCalComments(int strip, String comment) {
		CreateCalStrip(strip);
		cal_strips[strip].comments=comment;
	}
	
	/**
	 * Separates an empty trail slot, reported as "Unused", from an existing trail without a name,
	 * reported as "Unnamed".
	 */
	public String GetCalName(int strip) {
		if(cal_strips [strip] == null)
			return "Unused";
		if(cal_strips [strip].name == null)
			return "Unnamed";
		return cal_strips[strip].name;
	}

//  ===================================
	//    CELL ACCESS
//  ===================================

	public void SetCellFormatNumber(int row, int col, int fnum) {
		form f;
		cell cl;
		
		cl=cells[row][col];
		if(cl==null) {
			cl=new cell();
			cells[row][col]=cl;
		}
		if(fnum<0)
			f=null;
		else
			f=forms[fnum];
		if(f==null) {
			cl.fm_type = 'c';
			return;
		}

		cl.fm_type=f.type;
		cl.fm_justify=f.justify;
		cl.fm_money=f.money;
		cl.fm_invisible=f.invisible;
		cl.fm_comma=f.comma;
		cl.fm_decimals=(char) f.decimals;

		return;
	}
	
	/**
	 * Stores typed text. Positions outside the grid are ignored. Only trailing whitespace is
	 * trimmed, so "  12  " becomes "  12", and empty or blank text becomes null. Null text on a
	 * cell that does not exist creates nothing; on an existing cell it clears the value flags. Any
	 * stored text marks the cell entered and not calculated, and the numeric value is reset to 0.
	 */
	public void SetCellString(int row, int col, String value) {
		cell cl;
		String word;
		int i;
		if(row<0 || row>MAX_ROWS-1)
			return;
		if(col<0 || col>MAX_COLS-1)
			return;
		cl=cells[row][col];
		
		word=value;
		if (word != null) {
			i = word.length();
			if (i == 0) {
				word = null;
			} else {
				for (; i > 0; i--) {
					if (!Character.isWhitespace(word.charAt(i - 1)))
						break;
				}

				if (i == 0) {
					word = null;
				} else if (i != word.length()) {
					word = word.substring(0, i);
				}
			}
		}
		if(word==null && cl==null)
			return;
		if(cl==null) {
			cl=new cell();
			cells[row][col]=cl;
		}
		cl.svalue=word;
		if(word==null) {
			cl.entered=false;
			cl.calculated=false;
			cl.changed=false;
		}
		else {
			cl.entered=true;
			cl.calculated=false;
		}
		cl.dvalue=0.0d;
		return;
	}
	
	/**
	 * Stores text produced by a calculation; setting calculated and entered together is the case
	 * GetCellAsText returns as plain text. There is no bounds check or trimming here beyond
	 * turning an empty string into null.
	 */
	public void SetCalculatedCellString(int row, int col, String value) {
		cell cl;
		String word;
		
		cl=cells[row][col];
		
		word=value;
		if(word != null) {
			if(word.length()==0)
				word=null;
		}
		if(word==null && cl==null)
			return;
		if(cl==null) {
			cl=new cell();
			cells[row][col]=cl;
		}
		cl.svalue=word;
		cl.calculated=true;
		cl.entered=true;
		cl.dvalue=0.0d;
		return;
	}

	public String GetCellString(int row, int col) {
		cell cl;
		
		cl=cells[row][col];
		if(cl==null)
			return null;
		return cl.svalue;
	}
	
	/**
	 * Stores a calculated number and drops any text. changed is true when the cell is new or the
	 * value differs from the previous one, and false when the same value is written again.
	 */
	public void SetCellDouble(int row, int col, double value) {
		cell cl;
		cl=cells[row][col];
		if(cl==null) {
			cl = new cell();
			cells[row][col]=cl;
			cl.changed=true;
		}
		else {
			if(cl.dvalue != value)
				cl.changed=true;
			else
				cl.changed=false;
		}
		cl.dvalue=value;
		cl.calculated=true;
		cl.entered=false;
		cl.svalue=null;
		return;
	}

	
	/**
	 * Looks the cell up in the trail's scope list, which is kept in row-then-column order, so the
	 * walk can stop at the first scope past the cell. Returns 1 on a match, 0 when the walk passes
	 * the cell's position, and -1 when the trail or scope list is missing or the list ends first.
	 */
	public int GetCalScope(int strip, int row, int col) {
		cal_scope scope;
		
		if(cal_strips[strip]==null)
			return -1;
		scope=cal_strips[strip].start_scope;
		if(scope==null)
			return -1;
		
		while(true) {
			if(scope==null)
				return -1;
			if(scope.row < row) {
				scope=scope.next;
				continue;
			}
			if(scope.row > row)
				return 0;
			if(scope.col < col) {
				scope=scope.next;
				continue;
			}
			if(scope.col > col)
				return 0;
			return 1;
		}
	}
	
	/**
	 * Removes every scope cell inside the rectangle; ToggleCalScope removes a scope only because
	 * GetCalScope has just found it there.
	 */
	void RemoveScopesInArea(int strip,int tr1,int tr2,int tc1,int tc2) {
		int r, c;
		cal_strip cs;
		
		cs=cal_strips[strip];
		if(cs==null)
			return;
		if(cs.start_scope==null)
			return;
		r=tr1-1;
		while(++r<=tr2) {
			c = tc1-1;
			while(++c<=tc2) {
				if(GetCalScope(strip,r,c) == 1)
					ToggleCalScope(strip,r,c,false);
			}
		}
	}
	
	/**
	 * force_true keeps scopes that already exist instead of toggling them off.
	 */
	void SetScopesInArea(int strip,int tr1,int tr2,int tc1,int tc2) {
		int r, c;
		cal_strip cs;
		
		CreateCalStrip(strip);
		cs=cal_strips[strip];
		if(cs==null)
			return;
		r=tr1-1;
		while(++r<=tr2) {
			c=tc1-1;
			while(++c<=tc2) {
				ToggleCalScope(strip,r,c,true);
			}
		}
	}
	
	/**
	 * Toggles a scope at the cell while keeping the list in row-then-column order. When a scope is
	 * found it is unlinked and false is returned, unless force_true, which leaves it and returns
	 * true. When none is found, the walk has stopped with pscope before and scope after the
	 * position, and the new scope is linked between them; the return value tells whether a scope
	 * is now present.
	 */
	public boolean ToggleCalScope(int strip,int row,int col, boolean force_true) {
		cal_scope scope, pscope, nscope;
		cal_strip cstrip;
		
		CreateCalStrip(strip);
		cstrip=cal_strips[strip];
		
		scope=cstrip.start_scope;
		pscope=null;
		while(scope != null) {
			if(scope.row < row) {
				pscope=scope;
				scope=scope.next;
				continue;
			}
			if(scope.row > row)
				break;
			if(scope.col < col) {
				pscope=scope;
				scope=scope.next;
				continue;
			}
			if(scope.col > col)
				break;
			if(force_true)
				return true;
			
			if(pscope != null) {
				pscope.next=scope.next;
				return false;
			}
			cstrip.start_scope=scope.next;
			return false;
		}

		/* Must be adding one.
		 * Previous scope is pscope.
		 * Next scope is scope.
		 */
		
		nscope=new cal_scope();
		nscope.row=row;
		nscope.col=col;

		if(scope != null) {
			nscope.next=scope;
		}
		
		if(pscope==null) {
			cstrip.start_scope=nscope;
			return true;
		}
		
		pscope.next=nscope;
		
		return true;
		
	}
	
	/**
	 * Removes the last step in the trail that sits at the cell, keeping earlier steps for the same
	 * cell; returns false when the trail is missing or has no step there.
	 */
	boolean RemoveLastOp(int strip, int row, int col) {
		boolean looking;
		cal_elem ce_before_correct, last_correct_ce, ce, prior_ce;
		cal_strip cs;
		
		looking=true;
		
		ce_before_correct=null;
		last_correct_ce=null;
		prior_ce=null;
		
		cs=cal_strips[strip];
		if(cs==null)
			return false;
		ce=cs.first_elem;
		if(ce==null)
			return false;
		if(looking) {
			while(ce != null) {
				if(ce.row==row && ce.col==col) {
					ce_before_correct=prior_ce;
					last_correct_ce=ce;
					prior_ce=ce;
					ce=ce.next;
					continue;
				}
				prior_ce=ce;
				ce=ce.next;
			}
			if(last_correct_ce==null)
				return false;
			if(ce_before_correct==null) {
				cs.first_elem=last_correct_ce.next;
				return true;
			}
			ce_before_correct.next=last_correct_ce.next;
			return true;
		}

		return true;
	}
	
	/**
	 * Removes the step at 0-based position step in the list; returns false when the trail is
	 * missing or shorter than that.
	 */
	boolean DeleteCalOp(int strip, int row, int col, int step) {
		int the_step;
		boolean looking;
		cal_elem ce, prior_ce;
		cal_strip cs;
		
		looking=true;
		
		the_step=0;
		prior_ce=null;
		
		cs=cal_strips[strip];
		if(cs==null)
			return false;
		ce=cs.first_elem;
		if(ce==null)
			return false;
		if(looking) {
			while(ce != null) {
				if(the_step==step)
					break;
				prior_ce=ce;
				ce=ce.next;
				the_step++;
			}
			if(ce==null)
				return false;
			if(prior_ce==null) {
				cs.first_elem=ce.next;
				return true;
			}
			prior_ce.next=ce.next;
			return true;
		}
		return true;
	}
	
	/**
	 * Inserts a step with trimmed command text; null or blank text is ignored. seq 0 puts the step
	 * first, and a larger seq inserts it after that many steps, or at the end when the list is
	 * shorter, so seq 10000 appends. The first step placed in an empty trail also adds a scope at
	 * its cell unless a file is being read.
	 */
	public void SetCalOps(int strip, int row, int col, int seq, String command) {
		int i;
		cal_strip cs;
		cal_elem ce, prior_ce, next_ce;
		
		i=0;
		if(command==null)
			return;
		command=command.trim();
		if(command.length()==0)
			return;
		
		CreateCalStrip(strip);
		cs=cal_strips[strip];

		ce=new cal_elem();
		
		ce.row=row;
		ce.col=col;
		ce.ops=command;
		ce.next=null;
		if(cs.first_elem==null || seq==0) {
			if(cs.first_elem==null) {
				if(ReadingFile==false)
					ToggleCalScope(strip, row, col, true);
			}
			else
				ce.next=cs.first_elem;
			cs.first_elem=ce;
			return;
		}
		
		prior_ce=null;
		next_ce=cs.first_elem;
		// The list is non-empty and seq is above 0 here, so the loop runs at least once and
		// prior_ge is set before it is used below.
		for(i=0; i<seq && next_ce != null; i++) {
			prior_ce=next_ce;
			next_ce=next_ce.next;
		}
		
		prior_ce.next=ce;
		ce.next=next_ce;
		
		return;
	}
	
	/**
	 * Counts the trail's steps that fall in a selection, using the same row and column mapping
	 * into has as WhoHasGrSymbols.
	 */
	public void WhoHasSymbols(int strip, int srows, int scols,
			int [] true_r, int [] true_c, int [][] has) {
				
		int r, c, rinx, cinx, rmin, rmax, cmin, cmax;
		cal_strip stp;
		stp = cal_strips[strip];
		if(stp==null)
			return;
		cal_elem next = stp.first_elem;
		if(next==null)
			return;
		rmin=0;
		if(srows>1)
			rmin=true_r[1];
		rmax=true_r[srows-1];
		
		cmin=0;
		if(scols>1)
			cmin=true_c[1];
		cmax=true_c[scols-1];
		
		for(;next != null; next=next.next) {
			r=next.row;
			c=next.col;
			if(r != true_r[0] && (r<rmin || r>rmax))
				continue;
			if(c != true_c[0] && (c<cmin || c>cmax))
				continue;
			rinx=cinx=-1;
			if(r>=rmin && r<=rmax)
				rinx = (r-rmin)+1;
			if(c>=cmin && c<=cmax)
				cinx = (c-cmin)+1;
			if( r == true_r[0] && c == true_c[0] )
				has[0][0]++;
			if(cinx>0 && r == true_r[0] )
				has[0][cinx]++;
			if(rinx>0 && c == true_c[0] )
				has[rinx][0]++;
			if(rinx>0 && cinx>0 ) 
				has[rinx][cinx]++;
		}
		next=null;
	}
	
	/**
	 * Walks the whole list and keeps the last match, so a cell with several steps yields its
	 * latest one.
	 */
	public cal_elem GetLastCalElem(int strip, int row, int col) {
		cal_strip stp;
		cal_elem next, elem;
		
		elem=null;
		stp = cal_strips[strip];
		if(stp==null)
			return null;
		next = stp.first_elem;
		if(next==null)
			return null;
		for(;next != null; ) {
			if(next.row==row && next.col==col) {
				elem=next;
				next=next.next;
				continue;
			}
			next=next.next;
		}
		return elem;
	}
	
	/**
	 * Builds a chain describing each step at the cell, in list order, with seq its 1-based
	 * position in the whole trail. The head also carries next_seq, the total step count plus 1.
	 * For example, in a five-step trail with matches at positions 2 and 4, the chain holds seq 2
	 * and 4 and next_seq is 6. With no match, a placeholder with row -1 still carries next_seq.
	 */
	public cal_draw_elem GetCalDrawElemList(int strip, int row, int col) {
		cal_elem next;
		cal_strip stp;
		cal_draw_elem cde;
		int seq=0;
		
		stp = cal_strips[strip];
		if(stp==null)
			return null;
		cal_draw_elem first_cde=null;
		cal_draw_elem prior_cde=null;
		
		next = stp.first_elem;
		cde=null;
		first_cde=null;
		prior_cde=null;
		if(next==null)
			return null;
		while(next != null) {
			seq++;
			if(next.row==row && next.col==col) {
				cde = new cal_draw_elem();
				cde.seq=seq;
				cde.ops=next.ops;
				cde.row=next.row;
				cde.col=next.col;
				cde.next=null;
				if(first_cde==null)
					first_cde=cde;
				else
					prior_cde.next=cde;
				prior_cde=cde;
				next=next.next;
				continue;
			}
			next=next.next;
		}
		
		if(first_cde==null) {
			cde=new cal_draw_elem();
			cde.next_seq=seq+1;
			cde.row = -1;
			return cde;
		}
		first_cde.next_seq=(seq+1);
		
		return first_cde;
	}
	
	//  ==================================================
	   // TOOLS FOR COMPUTATIONS
	//  ==================================================
	
	public void Whiteout() {
		int r, c;
		cell cel;
		r=-1;
		while(++r<MAX_ROWS) {
			c=-1;
			while(++c<MAX_COLS) {
				cel=cells[r][c];
				if(cel != null) {
					if(cel.calculated==true) {
						cel.calculated=false;
						cel.entered=false;
						cel.changed=false;
						cel.svalue=null;
						cel.dvalue=0.0d;
					}
				}
			}
		}
	}
	
	/**
	 * Moves past one token in s starting at i, after skipping spaces. A token opening with a quote
	 * runs to the matching quote, and any other token runs to the next space; the index just past
	 * the terminator is returned, or max when none is found. For example, "'ab c' + A1" from 0
	 * returns 6.
	 */
	int AdvancePastLiteral(String s, int i, int max) {
		char c, t;
		
		for(; i<max && s.charAt(i)==' '; i++) {
		}
		if( i >= max)
			return i;
		c=s.charAt(i);
		if(c=='\'' || c=='"') {
			t=c;
			i++;
		}
		else
			t=' ';
		
		for(; i<max ; i++) {
			c=s.charAt(i);
			if(c==t) {
				i++;
				break;
			}
		}
		return i;
	}
	
	/**
	 * Maps a 0-based column to its letter, so 0 gives "A" and 25 gives "Z".
	 */
	public String ColToString(int col) {
		char cn;
		cn=(char) (col+'A');
		return Character.toString(cn);
	}
	
	/**
	 * Rewrites cell references inside every step's text after rows or columns are inserted or
	 * deleted. A reference is a letter that does not follow a letter, digit, '[' or '?', followed
	 * by up to 4 digits and not followed by a letter or '?'; quoted text is skipped. The text row
	 * is 1-based and irow 0-based. Inserting two rows at 4 turns "A7" into "A9"; deleting rows 2
	 * to 3 turns "B10" into "B8", while "B3" points into the deleted rows, so it becomes "[B3]"
	 * and a warning is shown.
	 */
	public void AdjustRefs(boolean is_rows, int start, int end, int offset) {
		int irow, lasti, firsti, icol, len, i, j, strip, step;
		char prevc, c, cn;
		boolean bad, changed;
		String s,su,srow,snew,mes,news;
		
		strip = -1;
		while(++strip<MAX_STRIPS) {
			cal_strip cs = cal_strips[strip];
			if(cs==null)
				continue;
			cal_elem ce = cs.first_elem;
			step = 0;
			while(ce != null) {
				step++;
				changed = false;
				s = ce.ops;
				if(s==null) {
					ce=ce.next;
					continue;
				}
				len = s.length();
				if(len < 2) {
					ce=ce.next;
					continue;
				}
				su = s.toUpperCase();
				i = -1;
				prevc = ' ';
				while(true) {
					if(++i >= len) {
						if(changed)
							ce.ops=s;
						ce = ce.next;
						break;
					}
					c = su.charAt(i);
					if(c=='\'' || c=='"') {
						i = AdvancePastLiteral(su, i, len);
						prevc=' ';
						continue;
					}
					if(c < 'A' || c > 'Z') {
						prevc=c;
						continue;
					}
					// A letter after a letter is inside a word, such as a function name, not a
					// reference.
					if(prevc>='A' && prevc<='Z') {
						prevc = c;
						continue;
					}
					if(prevc>='0' && prevc<='9') {
						prevc = c;
						continue;
					}
					if(prevc=='[') {
						prevc = c;
						continue;
					}
					if(prevc=='?') {
						prevc = c;
						continue;
					}
					cn=' ';
					srow="";
					firsti=i;
					while(++i<len) {
						cn=su.charAt(i);
						prevc=cn;
						if(cn<'0' || cn>'9')
							break;
						srow = srow + Character.toString(cn);
					}
					
					lasti=i;
					j=srow.length();
					// Digit runs longer than 4 are not treated as row numbers.
					if(j>4)
						continue;
					// A letter or '?' right after the digits means the text is not a reference.
					if(cn>='A' && cn<='Z') {
						prevc = cn;
						continue;
					}
					if(cn=='?') {
						prevc = cn;
						continue;
					}
					
					irow = -1;
					// A letter with no digits is a column-only reference and keeps irow -1, so row
					// mode skips it at the next test while column mode can still shift it.
					if(j != 0) {
						irow=Integer.parseInt(srow)-1;
						if(irow < 0 || irow > MAX_ROWS-2)
							continue;
					}
					
					icol = c-'A';

					// References before the changed range keep their position.
					if(is_rows && irow < start)
						continue;
					if(!is_rows && icol < start)
						continue;
					snew="";
					bad=false;
					if(is_rows) {
						// With a negative offset the range is being deleted, so a reference inside
						// it has no new cell to point to.
						if(irow >= start && irow <= end && offset < 0)
							bad=true;
						else {
							irow += offset;
							if(irow >= 0 && irow <= MAX_ROWS-2)
								snew=Character.toString(c)+Integer.toString(irow+1);
							else
								bad=true;
						}
					}
					if(!is_rows) {
						if(icol >= start && icol <= end && offset < 0)
							bad=true;
						else {
							icol += offset;
								if(icol >= 0 && icol <= MAX_COLS-1) {
									if(irow >= 0) 
										snew = ColToString(icol)+
										Integer.toString(irow+1);
									else
										snew=ColToString(icol);
								}
							else
								bad=true;
						}
					}
					
					if(bad) {
						if(irow>=0)
							snew=Character.toString(c)+srow;
						else
							snew=Character.toString(c);
						mes="Trail:  "+Integer.toString(strip+1)+"  Step:  "+
						Integer.toString(step)+"\n";
						if(irow >= 0) {
							mes += "References cell:  "+ 
								snew+"\n";
							mes += "That cell was deleted.\n\n";
						}
						else {
							mes += "References column:  "+
									snew+"\n";
							mes += "That column was deleted.\n\n";
						}
						mes += "The reference has been enclosed\n"+
							"in brackets to produce a syntax error\n"+
							"when computed.\n\n";
						mmF.ShowMessageBox(mes);
						// The brackets also stop the scan from matching this reference again,
						// since a letter after '[' is skipped.
						snew="["+snew+"]";
					}
					
					if(snew.length()==0)
						continue;
					
					// Splices the replacement over the original reference text and rescans the new
					// string.
					if(firsti==0)
						news=snew;
					else
						news=s.substring(0,firsti)+snew;
					if(lasti < len)
						news=news+s.substring(lasti);
					s=news;
					// The loop increments i before reading, so scanning resumes on the first
					// character after the replacement.
					i=firsti+snew.length()-1;
					su=news.toUpperCase();
					len=su.length();
					changed=true;
				}
			}
		}
	}
	
	/**
	 * Shifts every step at or after start by offset, in rows or columns; nothing is removed, which
	 * suits insertion.
	 */
	public void InsertAdjustSteps(boolean is_rows, int strip, 
			int start, int end, int offset) {

		cal_strip cs;
		cal_elem csp;

		cs = cal_strips[strip];
		if(cs==null)
			return;
		csp = cs.first_elem;

		while(true) {
			if(csp==null)
				return;
			
			if(csp.row < start && is_rows) {
				csp=csp.next;
				continue;
			}
			if(csp.col < start && !is_rows) {
				csp=csp.next;
				continue;
			}
			if(is_rows)
				csp.row += offset;
			if(!is_rows)
				csp.col += offset;
			
			csp=csp.next;
		}
	}
	
	/**
	 * Shifts scopes at or after start by the same offset; a uniform shift keeps the list in
	 * row-then-column order.
	 */
	public void InsertAdjustScopes(boolean is_rows, int strip, int start, int end, int offset) {
		cal_strip cs;
		cal_scope csp;
		
		cs = cal_strips[strip];
		if(cs==null)
			return;
		csp = cs.start_scope;
		
		while(true) {
			if(csp==null)
				return;
			
			if(csp.row < start && is_rows) {
				csp=csp.next;
				continue;
			}
			if(csp.col < start && !is_rows) {
				csp=csp.next;
				continue;
			}
			if(is_rows)
				csp.row += offset;
			if(!is_rows)
				csp.col += offset;
			
			csp=csp.next;
		}
		
	}
	
	/**
	 * Shifts every reference in one graph list at or after start.
	 */
	public void InsertAdjustGrElems(boolean is_rows, graph_elem ge,  int start, int end, int offset) {
		
		if(ge == null)
			return;
		
		while(true) {
			if(ge==null)
				return;
			
			if(ge.row < start && is_rows) {
				ge=ge.next;
				continue;
			}
			if(ge.col < start && !is_rows) {
				ge=ge.next;
				continue;
			}
			if(is_rows)
				ge.row += offset;
			if(!is_rows)
				ge.col += offset;
			
			ge=ge.next;
		}
		
	}
	

	/**
	 * t starts at 0, for which GetFirstOne returns null, so lists 1 to 8 are shifted.
	 */
	public void InsertAdjustGraph( boolean is_rows, int graph_num, int start, int end, int offset) {
		graph gr;
		gr=graphs[graph_num];
		if(gr==null)
			return;
		int t=-1;
		while(++t<MAX_GR_TYPES) {
			graph_elem ge = GetFirstOne(graph_num, t);
			if(ge==null)
				continue;
			InsertAdjustGrElems( is_rows, ge, start, end, offset);
		}
	}
	
	/**
	 * Deletes references in the removed rows or columns, then shifts the rest back; since none
	 * remain in the range, the shift moves only those past end. Deleting rows 3 to 4 with offset
	 * -2 moves a reference on row 6 to row 4.
	 */
	public void AdjustGraph(  boolean is_rows, int graph_num, int start, int end, int offset) {
		int r, c;

		r=start-1;
		while(is_rows && ++r<=end)
			for(c = 0; c < MAX_COLS; c++)
				RemoveGrSyms(graph_num, r, c);
		c=start-1;
		while(!is_rows && ++c <= end)
			for(r= 0; r < MAX_ROWS; r++)
				RemoveGrSyms(graph_num, r, c);
		
		InsertAdjustGraph( is_rows, graph_num, start, end, offset);
		
		return;
	}

	
	/**
	 * Adjusts a trail after rows or columns start to end are deleted: steps before start are kept,
	 * steps past end are kept and shifted by offset, and steps in the range are dropped. Kept
	 * steps are relinked in order, with first tracking whether the head still has to be set.
	 */
	public void AdjustSteps(boolean is_rows, int strip, 
			int start, int end, int offset) {
		
		boolean first = true;
		cal_strip cs;
		cal_elem csp, csp_prior;
		csp_prior=null;
		
		cs = cal_strips[strip];
		if(cs==null)
			return;
		csp = cs.first_elem;
		
		while(true) {
			if(csp==null)
				return;
			if(csp.row < start && is_rows) {
				if(first) {
					cs.first_elem=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(csp.col < start && !is_rows) {
				if(first) {
					cs.first_elem=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(is_rows && csp.row > end) {
				csp.row += offset;
				if(first) {
					cs.first_elem=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(!is_rows && csp.col > end) {
				csp.col += offset;
				if(first) {
					cs.first_elem=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			// A step in the deleted range: it is unlinked by clearing the next link of the last
			// kept step, and a later kept step relinks the chain.
			if(first) {
				cs.first_elem=null;
				csp=csp.next;
				continue;
			}
			csp_prior.next=null;
			csp=csp.next;
		}
	}
	
	/**
	 * Same rebuild as AdjustSteps applied to the scope list; relative order is unchanged, so the
	 * row-then-column order holds.
	 */
	public void AdjustScopes(boolean is_rows, int strip,
			int start, int end, int offset) {
		
		boolean first = true;
		cal_strip cs;
		cal_scope csp, csp_prior;
		csp_prior=null;
		
		cs = cal_strips[strip];
		if(cs==null)
			return;
		csp = cs.start_scope;
		
		while(true) {
			if(csp==null)
				return;
			if(csp.row < start && is_rows) {
				if(first) {
					cs.start_scope=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(csp.col < start && !is_rows) {
				if(first) {
					cs.start_scope=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(is_rows && csp.row > end) {
				csp.row += offset;
				if(first) {
					cs.start_scope=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(!is_rows && csp.col > end) {
				csp.col += offset;
				if(first) {
					cs.start_scope=csp;
					csp_prior=csp;
					csp=csp.next;
					first=false;
					continue;
				}
				csp_prior.next=csp;
				csp_prior=csp;
				csp=csp.next;
				continue;
			}
			if(first) {
				cs.start_scope=null;
				csp=csp.next;
				continue;
			}
			csp_prior.next=null;
			csp=csp.next;
		}
	}
	
	/**
	 * Deletes rows rstart to rend, given in either order, and both ends inclusive, so the offset
	 * is minus the number of rows. Step text is rewritten first, then rows below move up and the
	 * freed rows at the bottom are cleared; scopes, steps and graph references follow. Deleting
	 * rows 2 to 4 moves row 5 to row 2.
	 */
	public void DeleteRows(int strip, int rstart, int rend) {
		int r, rs, i, c;
		boolean b;
		
		if(rend < rstart) {
			r = rstart;
			rstart = rend;
			rend = r;
		}
		
		b=true;
		
		AdjustRefs(b, rstart, rend, rstart-rend-1);
		
		rs=rstart;
		// r reads the row below the deleted block and rs the row it moves to; once r passes the
		// last row, the remaining destination rows are cleared.
		for(r=rend; ++r<MAX_ROWS+rend-rstart+1;) {
			c=-1;
			while(++c<MAX_COLS) {
				if(r<MAX_ROWS)
					cells[rs][c]=cells[r][c];
				else if(rs<MAX_ROWS)
					cells[rs][c]=null;
			}
			rs++;
		}
		
		for(i=0; i<MAX_STRIPS; i++) {
			AdjustScopes(b, i, rstart, rend, rstart-rend-1);
		}
		for(i=0; i<MAX_STRIPS; i++) {
			AdjustSteps(b, i, rstart, rend, rstart-rend-1);
		}
		for(i=0; i<MAX_GRAPHS; i++) {
			AdjustGraph(b, i, rstart, rend, rstart-rend-1);
		}
				
		return;
	}

	/**
	 * Inserts empty rows rstart to rend by moving rows down from the bottom, so a row is read
	 * before it is overwritten. Inserting rows 3 to 4 moves row 8 to row 10, and the rows pushed
	 * past the last row are lost. Step text, scopes, steps and graph references are then shifted
	 * by the same count.
	 */
	public void InsertRows(int strip, int rstart, int rend) {
		int r, rs, i, c;
		boolean b;
		if(rend < rstart) {
			r = rstart;
			rstart = rend;
			rend = r;
		}
		
		b = true;
		AdjustRefs(b, rstart, rend, rend-rstart+1);
		
		rs=rend-rstart+1;
		for(r=MAX_ROWS; --r>=rstart;) {
			c=-1;
			while(++c<MAX_COLS) {
				if(r>rend)
					cells[r][c]=cells[r-rs][c];
				else if(r<rstart)
					break;
				else cells[r][c]=null;
			}
		}
		
		for(i=0; i<MAX_STRIPS; i++)
			InsertAdjustScopes(b, i, rstart, rend, rend-rstart+1);
		for(i=0; i<MAX_STRIPS; i++)
			InsertAdjustSteps(b, i, rstart, rend, rend-rstart+1);
		for(i=0; i<MAX_GRAPHS; i++)
			InsertAdjustGraph(b, i, rstart, rend, rend-rstart+1);
	}
	
	/**
	 * Deletes columns cstart to cend in every row and moves the later columns left. The column and
	 * strip widths move with them during the first row only, and freed columns at the right get
	 * default widths. The inner loop runs one step past the moved columns, and that step clears
	 * first, so widths are not moved again for later rows.
	 */
	public void DeleteCols(int strip, int cstart, int cend) {
		int r, cs, c, i;
		boolean b, first;
		first = true;
		
		if(cend < cstart) {
			c = cstart;
			cstart = cend;
			cend = c;
		}
		
		b = false;
		
		AdjustRefs(b, cstart, cend, cstart-cend-1);

		
		r=-1;
		while(++r<MAX_ROWS) {
			cs=cstart;
			for(c=cend; ++c<MAX_COLS+cend-cstart+2;) {
				if(c<MAX_COLS) {
					cells[r][cs]=cells[r][c];
					if(first) {
						mmF.mmD.ColumnWidth[cs]=mmF.mmD.ColumnWidth[c];
						mmF.mmD.StripWidth[cs]=mmF.mmD.StripWidth[c];
					}
					cs++;
				}
				else if(cs<MAX_COLS) {
					cells[r][cs]=null;
					if(first) {
						mmF.mmD.ColumnWidth[cs]=mmF.mmD.DEF_CELL_WIDTH;
						mmF.mmD.StripWidth[cs]=mmF.mmD.DEF_SCELL_WIDTH;
					}
					cs++;
				}
				else
					first=false;
			}
			
		}
		
		for(i=0; i<MAX_STRIPS; i++) {
			AdjustScopes(b, i, cstart, cend, cstart-cend-1);
		}
		for(i=0; i<MAX_STRIPS; i++) {
			AdjustSteps(b, i, cstart, cend, cstart-cend-1);
		}
		for(i=0; i<MAX_GRAPHS; i++) {
			AdjustGraph(b, i, cstart, cend, cstart-cend-1);
		}
		return;
	}
	
	/**
	 * Inserts empty columns cstart to cend by copying from the right, destination cs being source
	 * c plus the column count. Inserting at 2 to 3 puts column 23 into column 25, and columns
	 * pushed past the right edge are lost. Widths move during the first row only, and the inserted
	 * columns are cleared and given default widths.
	 */
	public void InsertCols(int strip, int cstart, int cend) {
		int r, cs, c, i;
		boolean b, first;
		first = true;
		
		b = false;
		
		if(cend < cstart) {
			c = cstart;
			cstart = cend;
			cend = c;
		}
		
		AdjustRefs(b, cstart, cend, cend-cstart+1);
		
		r=-1;
		while(++r<MAX_ROWS) {
			cs=MAX_COLS-1;
			for(c=MAX_COLS-cend+cstart-1; --c>=0 || cs>=cstart; cs--) {
				if(c>=cstart) {
					cells[r][cs]=cells[r][c];
					if(first) {
						mmF.mmD.ColumnWidth[cs]=mmF.mmD.ColumnWidth[c];
						mmF.mmD.StripWidth[cs]=mmF.mmD.StripWidth[c];
					}
				}
				else if(cs>=cstart) {
					cells[r][cs]=null;
					if(first) {
						mmF.mmD.ColumnWidth[cs]=mmF.mmD.DEF_CELL_WIDTH;
						mmF.mmD.StripWidth[cs]=mmF.mmD.DEF_SCELL_WIDTH;
					}
				}
			}
			first=false;
		}
		
		for(i=0; i<MAX_STRIPS; i++) {
			InsertAdjustScopes(b, i, cstart, cend, cend-cstart+1);
		}
		for(i=0; i<MAX_STRIPS; i++) {
			InsertAdjustSteps(b, i, cstart, cend, cend-cstart+1);
		}
		for(i=0; i<MAX_GRAPHS; i++) {
			InsertAdjustGraph(b, i, cstart, cend, cend-cstart+1);
		}
		return;
	}
	
	/**
	 * Set by the clone helpers when a trail's layout around the template row looks irregular;
	 * CloneRows reports the trails flagged.
	 */
	boolean Strange;
	
	/**
	 * For each scope on the template row, the row above rstart, adds a scope in the same column on
	 * each new row. The sorted list lets the walk stop at the first scope past that row, and more
	 * than one scope on the template row flags the trail.
	 */
	void CloneScopes(int strip, int rstart, int rend) {
		int rc, rn;
		cal_strip cs;
		cal_scope csp;
		int count;
		
		rc=rstart-1;
		cs=cal_strips[strip];
		if(cs==null)
			return;
		csp=cs.start_scope;
		count=0;
		while(csp != null) {
			if(csp.row < rc) {
				csp=csp.next;
				continue;
			}
			if(csp.row > rc)
				return;
			
			rn=rstart-1;
			count++;
			while(++rn<=rend) {
				ToggleCalScope(strip, rn, csp.col, true);
			}
			
			HasScope[strip]=true;
			csp=csp.next;
			if(count>1) {
				Strange=true;
				StrangeScopes[strip]=true;
			}
		}
		
		return;
	}
	
	/**
	 * Collects the steps with text on the template row, with their 0-based positions, then adds a
	 * copy of each to every new row. Copies are inserted starting right after the last template
	 * step, with the insert position rising by one each time, so they keep their order directly
	 * behind it. The template steps must be contiguous: positions 4, 5 and 6 pass, while 4 and 7
	 * flag the trail.
	 */
	void CloneSteps(int strip, int rstart, int rend) {
		int rc, rn, step, count, start, max_seq, min_seq;
		cal_strip cs;
		cal_elem csp, ce, ce_prior, ce_list;
		rc=rstart-1;
		cs=cal_strips[strip];
		if(cs==null)
			return;
		csp=cs.first_elem;
		ce_list=null;
		ce_prior=null;
		count=0;
		step=0;
		min_seq = max_seq = 0;
		
		while(csp != null) {
			if(csp.row < rc) {
				csp=csp.next;
				step++;
				continue;
			}
			if(csp.row > rc) {
				csp=csp.next;
				step++;
				continue;
			}
			if(csp.ops==null) {
				csp=csp.next;
				step++;
				continue;
			}
			if(csp.ops.length()==0) {
				csp=csp.next;
				step++;
				continue;
			}
			ce=new cal_elem();
			ce.seq=step;
			ce.row=csp.row;
			ce.col=csp.col;
			ce.ops=new String(csp.ops);
			if(ce_list==null) {
				ce_list=ce;
				max_seq=min_seq=step;
			}
			else
				ce_prior.next=ce;
			ce_prior=ce;
			if(step>max_seq)
				max_seq=step;
			
			csp=csp.next;
			count++;
			step++;
		}
		
		if(ce_list==null)
			return;
		
		start=max_seq+1;
		
		rn=rstart-1;
		while(++rn<=rend) {
			ce=ce_list;
			while(ce != null) {
				String s=new String(ce.ops);
				SetCalOps(strip, rn, ce.col, start++, s);
				HasStep[strip]=true;
				ce=ce.next;
			}
		}
		if((max_seq-min_seq) != (count-1)) {
			Strange=true;
			StrangeScopes[strip]=true;
		}
		return;
	}


	/**
	 * For each reference on the template row in lists 4 to 8 whose type has a symbol under this
	 * graph's type, SetGrSyms adds that symbol at the same column on the new rows, from the
	 * reference's 1-based position onward.
	 */
	void CloneGraph(int gr, int rstart, int rend) {
		graph gph;
		int rc, rn, step, t;
		graph_elem ge, gen;
		gph=graphs[gr];
		if(gph==null)
			return;
		rc=rstart-1;
		
		// only labels and value series (types 4 to 8) are cloned
		t=3;
		
		while(++t < MAX_GR_TYPES) {
			ge = GetFirstOne(gr, t);
			String s;
			step = 1;
			if(ge==null)
				continue;
			while(ge != null) {
				if(ge.row < rc) {
					ge=ge.next;
					step++;
					continue;
				}
				if(ge.row > rc) {
					ge=ge.next;
					step++;
					continue;
				}

				s = GrTypeToString(gr, ge.type, false);
				// a type with no name under the graph's type is not cloned
				if(GrStringToType(s) < 1) {
					ge=ge.next;
					step++;
					continue;
				}
					
				rn=rstart-1;
				while(++rn<=rend) {
					SetGrSyms(gr, rn, ge.col, step++, s);
					gen=ge.next;
					ge=gen;
				}
			}

		}
		
		return;
	}
	
	/**
	 * Inserts rows rstart to rend and fills them from the row above rstart, which must exist, so a
	 * start of 0 is refused. Only formats and lines are copied, not values; graph references,
	 * scopes and steps are then cloned. The flag arrays are rebuilt on each call, and a trail is
	 * reported when its scopes or steps looked irregular or it received both cloned scopes and
	 * cloned steps.
	 */
	void CloneRows(int strip, int rstart, int rend) {
		String s = "";
		boolean first = true;
		
		if(rstart<=0 || rend<=0)
			return;
		if(rend < rstart) {
			int t = rstart;
			rstart = rend;
			rend = t;
		}
		
		
		Strange=false;
		StrangeScopes = new boolean[MAX_STRIPS];
		StrangeSteps = new boolean[MAX_STRIPS];
		HasStep = new boolean[MAX_STRIPS];
		HasScope = new boolean[MAX_STRIPS];
		
		InsertRows(strip, rstart, rend);
		// InsertRows shifts only rows at or after rstart, so the template row keeps its index.
		int rc = rstart-1;
		int r = rstart-1;
		while(++r<=rend) {
			int c=-1;
			while(++c<MAX_COLS) {
				cell toclone=cells[rc][c];
				if(toclone==null)
					continue;
				cell clone = new cell();
				clone.hz_line=toclone.hz_line;
				clone.vt_line=toclone.vt_line;
				clone.fm_type=toclone.fm_type;
				clone.fm_justify=toclone.fm_justify;
				clone.fm_money=toclone.fm_money;
				clone.fm_invisible=toclone.fm_invisible;
				clone.fm_comma=toclone.fm_comma;
				clone.fm_decimals=toclone.fm_decimals;
				cells[r][c]=clone;
			}
		}
		
		int i = -1;
		while(++i < MAX_GRAPHS)
			CloneGraph(i, rstart, rend);
		
		
		i=-1;
		while(++i<MAX_STRIPS) 
			CloneScopes(i,rstart,rend);
		i=-1;
		while(++i<MAX_STRIPS)
			CloneSteps(i,rstart,rend);
		
		i=-1;
		while(++i<MAX_STRIPS) {
			if( StrangeScopes[i]==true ||
				StrangeSteps[i]==true ||
				(HasScope[i]==true && HasStep[i]==true)
			  ) {
				if(first) {
					first = false;
					s=Integer.toString(i+1);
					continue;
				}
				s+=", "+Integer.toString(i+1);
			}
		}
		
		if(s.length()>0) {
			mmF.ShowMessageBox(
					"The row to clone did not appear to be\n"+
					"a typical row of data.\n\n"+
					
					"You can undo what was done by deleting the\n"+
					"the rows inserted.\n\n"+
														
					"Please check my work with regards to the\n"+
					"calculation trails listed below:\n\n"+
					
					s);
		}
		
		return;
	}
	
	/**
	 * Gives the number of rows and columns up to the last cell object present, including cells
	 * holding only format or lines; an empty grid gives 1 by 1.
	 */
	Dimension LastRowCol() {
		int r, c;
		Dimension d;
		
		int last_row = 0;
		int last_col = 0;
		
		for(r=0; r<MAX_ROWS; r++)
			for(c=0; c<MAX_COLS; c++) {
				if(cells[r][c] != null) {
					last_row=r;
					if(c>last_col)
						last_col=c;
				}
			}
		
		d = new Dimension();
		d.height=last_row+1;
		d.width=last_col+1;
		return d;
	}
	
	/**
	 * Drops all cells and trails; graphs are not cleared here.
	 */
	void ClearSheet() {
		int r, c;
		
		for(r=0; r<MAX_ROWS; r++) {
			for(c=0; c<MAX_COLS; c++) {
				cells[r][c]=null;
			}
		}
		for(r=0; r<MAX_STRIPS; r++) {
			cal_strips[r]=null;	
		}
		for(r=0; r>MAX_FORMATS; r++)
			forms[r]=null;
		
		return;
	}
	
	//  ===============================================
	     // DATE AND DOUBLE CONVERSION
	//  ===============================================
	
	public String DateToA (double date) {
		long mills;
		DateFormat df;
		
		// shifted by half a day
		mills = (long) date + 43200000;
		df = new SimpleDateFormat("MM/dd/yy");
		return df.format(mills);
	}
	
	/**
	 * The value is taken as seconds, converted to milliseconds and formatted in the default time
	 * zone.
	 */
	public String TimeToA (double time) {
		long mills;
		DateFormat df;
		
		mills = (long) time;
		mills *= 1000;
		df = new SimpleDateFormat("HH:mm:ss");
		return df.format(mills);
	}
	
//  ========================================================
	// STUFF FOR FORMATTING NUMBERS
//  ========================================================
	
	byte [] fbytes = new byte[50];
	/**
	 * Set by AtoD and GetCellAsDouble to tell callers whether the returned number came from
	 * missing or unreadable text.
	 */
	boolean DefaultedToZero;
	
	/**
	 * Inserts a comma before each group of three digits in the integer part, counting with l the
	 * digits left before the decimal point. "-1234567.5" becomes "-1,234,567.5": the sign is
	 * copied and not counted, and commas follow the digits where l is 7 and 4. Text under 4
	 * characters or with 3 or fewer integer characters is returned trimmed but otherwise
	 * unchanged.
	 */
	public String AddCommas(String s) {
		int i, k, l, len, ko;
		byte b;
		
		s=s.trim();
		len=s.length();
		if(len<4)
			return s;
		
		i=s.indexOf('.');
		if(i>=0)
			l=i;
		else
			l=len;
		
		if(l<=3)
			return s;
		
		k = -1;
		ko=0;
		if(s.charAt(0)=='-') {
			fbytes[ko++]=(byte) s.charAt(0);
			l--;
			k++;
		}
		while(++k<len) {
			b=(byte) s.charAt(k);
			fbytes[ko++]=b;
			if( l>3 && (l%3)==1 )
				fbytes[ko++]=(byte) ',';
			l--;
		}
		
		s = new String(fbytes,0,ko);
		
		return s;
	}
	
	/**
	 * Formats with the cell's decimals through a printf pattern, for example "%.2f". Commas are
	 * tried only when the text is long enough to need them, and a money character is put in front.
	 * 1234.5 with 2 decimals, commas and '$' gives "$1,234.50".
	 */
	public String FormatDouble(double d, cell cl) {
		String s1, s2;
		int dec;
		dec = cl.fm_decimals;
		s1=Integer.toString(dec);
		s2="%"+"."+s1+"f";
		
		s1 = String.format(s2, d);
		int len = s1.length();
		if( (dec != 0 && len >= (4+dec)) ||
				(dec == 0 && len >=4) ) {
			if(cl.fm_comma)
				s1 = AddCommas(s1);
		}
		if(cl.fm_money != ' ' && cl.fm_money != 0)
			s1 = Character.toString(cl.fm_money) + s1;
		
		return s1;
	}
	
	/**
	 * Uses scientific notation with the cell's decimals and a minimum width of 8, so 12345 with 3
	 * decimals gives "1.235e+04".
	 */
	public String FormatExp(double d, cell cl) {
		String s1, s2;
		s1=String.format("%d", (int) cl.fm_decimals);
		s2="%8."+s1+"e";
		return String.format(s2, d);
	}
	
	/**
	 * Chooses the format by the cell's type: 3 date, 4 time, 2 exponent, 1 fixed decimals. A null
	 * cell or any other type prints whole numbers with no decimals and the rest with two, so 3.0
	 * gives "3" and 2.5 gives "2.50".
	 */
	public String DtoA(double d, cell cl) {
		String s="";
		int type;
		if(cl != null)
			type=cl.fm_type;
		else 
			type=99;
		if(type != 99) {
			if(type==3) 
				return DateToA(d);
			if(type==4) 
				return TimeToA(d);
			if(type==2)
				return FormatExp(d, cl);
			if(type==1) 
				return FormatDouble(d, cl);
		}
		
		if(Math.ceil(d)==d)
			s = String.format("%.0f", d);
		else
			s = String.format("%.2f", d);

		return s;
	}

	/**
	 * Parses in the default time zone and returns epoch milliseconds; unparsable text returns 0,
	 * which cannot be told apart from the epoch itself.
	 */
	public double UDateToD(String sdate) {
		DateFormat sdf;
		Date date;
		sdf = new SimpleDateFormat("MM/dd/yy");
		
		try {
			date=sdf.parse(sdate);
		}
		catch (ParseException pe) {
			return 0.0d;
		}
		
		return date.getTime();
	}
	
	/**
	 * Returns the parsed time as epoch milliseconds from getTime, or 0 when the text does not
	 * parse.
	 */
	public double UTimeToD(String stime) {
		DateFormat sdf;
		Date date;
		sdf = new SimpleDateFormat("HH:mm:ss");
		
		try {
			date=sdf.parse(stime);
		}
		catch (ParseException pe) {
			return 0.0d;
		}
		
		return date.getTime();
	}
	
	/**
	 * The order of tests decides the display: a missing cell gives null, and a cell that is not
	 * calculated and has no text gives an empty string. Calculated numbers are formatted and
	 * calculated text is returned as is. Typed dates are parsed and reformatted, and general or
	 * unformatted cells return their text. Other typed text is parsed as a number and formatted,
	 * so "1234.5" in a 2-decimal comma format shows "1,234.50".
	 */
	public String GetCellAsText(int row, int col) {
		String s = null;
		cell cl;
		
		cl = cells[row][col];
		if(cl==null)
			return null;
		
		if(cl.calculated==false) {
			if(cl.svalue==null) 
				return "";
			if(cl.svalue.length()==0)
				return "";
		}
		
		if(cl.calculated==true && cl.entered==false)
			return DtoA(cl.dvalue, cl);

		if(cl.calculated==true && cl.entered==true)
			return cl.svalue;
		
		double dd;
		if(cl.entered==true && cl.fm_type==3) {
			dd = UDateToD(cl.svalue);
			return DtoA(dd,cl);
		}		

		if(cl.fm_type=='c' || cl.fm_type==0)
			return cl.svalue;
				
		s=cl.svalue;
		if(s==null)
			return "";
		dd=AtoD(s);
		return DtoA(dd,cl);
	}

	/**
	 * Reads a number leniently by building a clean string: a leading '$' is skipped, '-' or '_'
	 * right after it is the sign, commas are dropped, digits and the frame's decimal point are
	 * kept, and 'e' may take a sign. Other characters are dropped. "$1,234.5" becomes 1234.5 and
	 * "_12" becomes -12. Input that leaves nothing or fails to parse returns 0 with
	 * DefaultedToZero set.
	 */
	public double AtoD(String ssvalue) {
		String svalue, s;
		int i, k, len;
		double d=0.0d;
		char c;
		
		k=0;
		
		if(ssvalue==null)
			return 0.0d;
		svalue = ssvalue.trim();
		len = svalue.length();
		if(len<1)
			return 0.0d;
		
		s=new String("");
		i=-1;
		k=0;
		
		while(++i<len) {
			c=svalue.charAt(i);
			if(c=='$' && i==0) {
				k++;
				continue;
			}
			if(c=='-' && i==k) {
				s=s+Character.toString(c);
				continue;
			}
			if(c=='_' && i==k) {
				s=s+Character.toString('-');
				continue;
			}
			if(c==',')
				continue;
			if(c>='0' && c<='9' || c==mmF.DecimalPoint ) {
				s=s+Character.toString(c);
				continue;
			}
			if(c=='e' || c=='E') {
				s=s+Character.toString(c);
				// An 'e' at the very end makes the whole value unreadable.
				if(++i >= len) {
					s = null;
					break;
				}
				c = svalue.charAt(i);
				if(c=='_')	// '_' is accepted as a minus sign
					c='-';
				if( (c=='+') | (c=='-') ) {
					s=s+Character.toString(c);
					continue;
				}
				// Steps back so the character after 'e' is read again by the main loop as a digit.
				i--;
			}
		}
		// Set before the checks so every early return reports a default; it is cleared only after
		// a successful parse.
		DefaultedToZero = true;
		if(s==null)
			return 0.0d;
		if(s.length()==0)
			return 0.0d;
		try {
			d = Double.parseDouble(s);
		}
		catch (Exception e) {
			return 0.0d;
		}
		DefaultedToZero = false;
		
		return d;
	}
	
	/**
	 * Calculated cells return their stored number directly. Typed text is read by format: dates
	 * and times through the date parsers and everything else through AtoD. Missing cells and cells
	 * with no typed text give 0 with DefaultedToZero set.
	 */
	public double GetCellAsDouble(int row, int col) {
		String word;
		cell cl;
		
		cl=cells[row][col];
		DefaultedToZero=true;
		if(cl==null)
			return 0.0d;
		
		if(cl.calculated == true) {
			DefaultedToZero=false;
			return cl.dvalue;
		}
		if(cl.entered == false)
			return 0.0d;
		
		if(cl.svalue == null)
			return 0.0d;
		DefaultedToZero=false;
		
		word = new String(cl.svalue);
		
		if(cl.fm_type == 0)
			word=new String(cl.svalue);
		else if(cl.fm_type == 3)
			return UDateToD(word);
		else if(cl.fm_type == 4)
			return UTimeToD(word);
		else
			word=new String(cl.svalue);
		
		return AtoD(word);
	}
	
	
	/**
	 * Fills template slots 0 to 5 with sample formats; forms must already be allocated by SetUp
	 * with all set.
	 */
	public void EnterTestFormats() {
		form f;
		
		f=new form();
		f.type=0;
		f.justify=2;
		forms[0]=f;
		
		f=new form();
		f.type=0;
		f.justify=1;
		forms[1]=f;
		
		f=new form();
		f.type=1;
		f.justify=2;
		f.decimals=0;
		forms[2]=f;
		
		f=new form();
		f.type=1;
		f.justify=2;
		f.decimals=2;
		forms[3]=f;
		
		f=new form();
		f.type=1;
		f.justify=2;
		f.decimals=5;
		forms[4]=f;
		
		f=new form();
		f.type=1;
		f.justify=2;
		f.decimals=2;
		f.money='$';
		forms[5]=f;
		
		return;
	}
	
	/**
	 * Replaces the sheet with a sample table of names and scores, widening columns 0 and 4 for its
	 * text.
	 */
	public void GetPracticeScreen(int menu_mode) {
		ClearSheet();
		
		mmF.mmD.ColumnWidth[0]=140;
		mmF.mmD.ColumnWidth[4]=120;
		
		SetCellString(0,0,"Name");
		SetCellString(1,0,"Curly Stooge");
		SetCellString(2,0,"Popeye");
		SetCellString(3,0,"Clark Kent");
		SetCellString(4,0,"Minnie Mouse");
		SetCellString(5,0,"Godzilla");
		SetCellString(6,0,"King Kong");
		SetCellString(7,0,"James Bond");
		SetCellString(8,0,"Total");
		
		SetCellString(0,1,"Kind");
		SetCellString(0,2,"Helpful");
		SetCellString(0,3,"Able");
		SetCellString(0,4,"Total");
		
		SetCellString(7,1,"4");
		SetCellString(7,2,"5");
		SetCellString(7,3,"6");
		SetCellString(1,1,"5");
		SetCellString(1,2,"5");
		SetCellString(1,3,"1");
		SetCellString(2,1,"7");
		SetCellString(2,2,"6");
		SetCellString(2,3,"4");
		SetCellString(3,1,"9");
		SetCellString(3,2,"7");
		SetCellString(3,3,"8");
		SetCellString(4,1,"9");
		SetCellString(4,2,"5");
		SetCellString(4,3,"4");
		SetCellString(5,1,"1");
		SetCellString(5,2,"1");
		SetCellString(5,3,"8");
		SetCellString(6,1,"6");
		SetCellString(6,2,"5");
		SetCellString(6,3,"7");
		
		return;
	}
	
	
//  ===========================================
  		//    EXPORT AND IMPORT
//  ===========================================
	
	String CellToExport(int r, int c) {
		String s = "";
		cell cl = cells[r][c];
		if(cl==null)
			return null;
		
		boolean b=mmF.ExportRaw;
		if(b==false) {
			s=GetCellAsText(r,c);
			if(s==null)
				return null;
			if(s.length()==0)
				return null;
		}
		else {
			if(cl.entered) {
				if(cl.svalue==null)
					return null;
				if(cl.svalue.length()==0)
					return null;
				s=cl.svalue;
			}
			else {
				if(cl.calculated) {
					if(cl.fm_type==3) {
						if(cl.dvalue != 0.0d)
							s = DateToA(cl.dvalue);
						else
							s = "";
					}
					else
						s = String.format("%g", cl.dvalue);
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Set once per export, so the warning is shown at most once; from then on cells containing the
	 * separator are wrapped in double quotes.
	 */
	boolean CsvWarning;
	
	/**
	 * ABuf gathers the whole exported area and RBuf one row at a time.
	 */
	StringBuffer ABuf;
	StringBuffer RBuf;
	
	/**
	 * Writes one row as separated values. Separators are held back in skipped and written only
	 * before the next non-blank cell, so trailing blank cells add nothing. For cells "a", blank,
	 * "b" with ',' the row becomes "a,,b".
	 */
	void CsvRowDataToBuffer(int r, int c1, int c2) {
		int c = c1-1;
		RBuf = new StringBuffer(100000);
		int skipped=0;
		String s="";

		while(++c<=c2) {
			 s = CellToExport(r,c);
			 
			 if(s==null) {
				 skipped++;
				 continue;
			 }
			 
			 if(s.length()==0) {
				 skipped++;
				 continue;
			 }

			 for(;skipped>0; skipped--)
				 RBuf.append(mmF.CsvChar);
			 
			 if(CsvWarning==false)
				 if(s.indexOf(mmF.CsvChar) >=0 ) {
					 mmF.ShowMessageBox("Separated Values Character is\n"+
							 "present in one or more cells.\n");
					 CsvWarning = true;
				 }	
			 
			 boolean quote_it = false;
			 if(CsvWarning && s.indexOf(mmF.CsvChar) >=0 )
				 quote_it = true;
			 
			 if(quote_it) 
				 RBuf.append("\"");
			 RBuf.append(s);
			 if(quote_it) 
				 RBuf.append("\"");
			 
			 // Once a value is written, the next cell needs one separator before it.
			 skipped=1;
		}
		
		return;
	}
	
	/**
	 * Maximum export text width per column, indexed by absolute column.
	 */
	int[] ExWidths;
	
	/**
	 * Must run before TableRowDataToBuffer, which pads each column to the widths measured here.
	 */
	void PrepForTable(int r1, int r2, int c1, int c2) {
		int r;
		int len, c;
		ExWidths=new int[MAX_COLS+2];
		r=r1-1;
		while(++r<=r2) {
			c=c1-1;
			while(++c <= c2) {
				String s;
				s = CellToExport(r,c);
				if(s==null)
					continue;
				len = s.length();
				if(len > ExWidths[c]) {
					ExWidths[c]=len;
				}
			}
		}
	}
	
	/**
	 * Writes one row with each cell padded to its column width plus a three-space gap.
	 * Justification comes from the cell's format, or from DecideJustify for unformatted cells.
	 * With width 6, "abc" right-justified gets 3 spaces before and 3 after, and centred gets 1
	 * before and 5 after. The last column gets no trailing padding, while blank cells are padded
	 * to their full width.
	 */
	void TableRowDataToBuffer(int r, int c1, int c2) {
		cell cl;
		String s;
		int len, c, before, after, j;
		boolean empty;
		
		CsvWarning = false;
		c = c1-1;
		RBuf = new StringBuffer(100000);
		s="";
		len = 0;
		while(++c<=c2) {
			 empty = false;
			 cl = cells[r][c];
			 if(cl==null)
				 empty=true;
			 else {
				 s = CellToExport(r,c);
				 if(s==null)
					 empty=true;
				 else {
					 len = s.length();
					 if(s.length()<1)
						 empty = true;
				 }
			 }
			 
			 if(empty) {
				 j = ExWidths[c]+3;
				 while(j-- > 0)
					 RBuf.append(' ');
				 continue;
			 }
			 
			 int justify;
			 if(cl.fm_type != 'c')
				 justify=cl.fm_justify;
			 else
				 justify=mmF.mmD.DecideJustify(s);
			 
			 if(justify==0) {
				 before=0;
				 after=ExWidths[c]+3-len;
			 }
			 else if(justify==2) {
				 before=ExWidths[c]-len;
				 after=3;
			 }
			 else {
				 before=(ExWidths[c]-len)/2;
				 after=(ExWidths[c]-len)-before+3;
			 }
			 
			 while(before-->0)
				 RBuf.append(' ');
			 RBuf.append(s);
			 
			 if(c<c2) {
				 while(after-->0)
					 RBuf.append(' ');
			 }
		}
	}
	
	/**
	 * Exports rows r1 to r2: type 1 writes separated values and type 2 an aligned table. Rows that
	 * are blank after trimming are only counted and emitted as empty lines when a later non-blank
	 * row follows, so trailing blank rows are dropped.
	 */
	void AreaToBuffer(int type, int r1, int r2, int c1, int c2) {
		int r = r1-1;
		int skipped=0;
		CsvWarning=false;
		
		if(type==2)
			PrepForTable(r1,r2,c1,c2);
		
		while(++r<=r2) {
			if(type==1) {
				CsvRowDataToBuffer(r,c1,c2);
			}
			else {
				TableRowDataToBuffer(r,c1,c2);
			}
			if(RBuf.toString().trim().length()==0) {
				skipped++;
				continue;
			}
			
			for(;skipped>0; skipped--)
				ABuf.append('\n');
			
			RBuf.append('\n');
			RBuf.trimToSize();
			ABuf.append(RBuf);
		}
	}
	
	/**
	 * ABuf is replaced first, so the clipboard receives only this area's text.
	 */
	void AreaToClipboard(int type, int r1, int r2, int c1, int c2) {
		ABuf = new StringBuffer(100000);
		Clipboard clipboard = 
			Toolkit.getDefaultToolkit().getSystemClipboard();
		AreaToBuffer(type, r1, r2, c1, c2);
		ABuf.trimToSize();
		String s = new String(ABuf);
		StringSelection ss = new StringSelection(s);
		clipboard.setContents(ss, null);
	}
	
//  ==================================================
   //IMPORT
//  ==================================================
	int ImpMax = 2000;
	/**
	 * Limit on tab positions recorded; ImpMax above limits the character positions studied per
	 * line.
	 */
	int TabsMax = 100;
	/**
	 * Lowest and highest character position seen for each tab index across lines.
	 */
	int [] ImpTabsLow;
	int [] ImpTabsHigh;
	int [] ImpTabs;
	/**
	 * Count of printable characters at each character position, summed over the lines studied.
	 */
	int [] ImpChars;
	
	int ColMax = MAX_COLS;
	/**
	 * ColStt and ColEnd give the start position of each detected column and the first blank
	 * position after it; MaxCol is the column count.
	 */
	int [] ColStt;
	int [] ColEnd;
	int MaxCol;
	
	boolean ImportFailed;
	
	/**
	 * Profiles the imported text by character position: ImpChars counts printable characters at
	 * each position over all lines, or over the first line only for a template, with a tab taking
	 * one position. Runs of used positions become columns, split by two blank positions in a table
	 * but by any blank in a template. Lines "ab  cd" and "x   yz" give columns 0 to 2 and 4 to 6.
	 * HasTabs records whether any tab appeared.
	 */
	void StudyTable(boolean template) {
		
		ImpTabsLow = new int[TabsMax+2];
		ImpTabsHigh = new int[TabsMax+2];
		ImpTabs = new int[ImpMax+2];
		ImpChars = new int[ImpMax+2];
		
		ColStt = new int[ColMax+2];
		ColEnd = new int[ColMax+2];
		
		int i, len, spot, tabs, tab;
		char c;
		tabs = 0;
		tab = 0;
		len = ImpStr.length();
		spot = 0;
		for(i=0; i<len; i++) {
			c = ImpStr.charAt(i);
			// A line break followed by the opposite break character counts as one break, and
			// position and tab index restart.
			if(c=='\n') {
				if(template) // only the first line is studied
					break;
				if(i<len-1) {
					c = ImpStr.charAt(i+1);
					if(c=='\r')
						i++;
				}
				spot=0;
				tab=0;
				continue;
			}
			if(c=='\r') {
				if(template)
					break;
				if(i<len-1) {
					c = ImpStr.charAt(i+1);
					if(c=='\n')
						i++;
				}
				spot=0;
				tab=0;
				continue;
			}
			if(spot>=ImpMax)
				continue;
			if(c=='\t') {
				if(tab<=TabsMax && spot<ImpTabsLow[tab]) {
					ImpTabsLow[tab]=spot;
				}
				if(tab<=TabsMax && spot>ImpTabsHigh[tab])
					ImpTabsHigh[tab]=spot;
				tab++;
				spot++;
				tabs++;
				continue;
			}
			if(c==' ') {
				spot++;
				continue;
			}
			if(c>' ') {
				ImpChars[spot]++;
				spot++;
				continue;
			}
			spot++;
		}
		
		int col;
		
		col = 0;
		i = 0;
		while(true) {
			if(ImpChars[i]==0 && i<ImpMax && col < ColMax) {
				i++;
				continue;
			}
			
			if(ImpChars[i]==0) {
				if(tabs>0)
					HasTabs=true;
				else 
					HasTabs=false;
				MaxCol=col;
				return;
			}
			ColStt[col]=i++;
			while(true) {
				if(ImpChars[i]!=0 && i<ImpMax && col<ColMax) {
					i++;
					continue;
				}
				// a single blank position does not end a column
				if(template || ImpChars[i+1]==0) {
					ColEnd[col]=i;
					col++;
					MaxCol=col;
					break;
				}
				i++;
			}
		}
	}
	
	/**
	 * Set by StudyTable; when true, ImportTable places fields by tab count instead of by character
	 * position.
	 */
	boolean HasTabs;
	/**
	 * Clipboard text loaded by ImportClipboard and read by all the import methods.
	 */
	String ImpStr;
	
	/**
	 * Finds the column whose span holds the position, searching from min; a position outside every
	 * span goes to the last column. With columns 0 to 2 and 4 to 6, position 5 gives 1 and
	 * position 3 gives 1 as well.
	 */
	int FindCol(int spot, int min) {
		int i;
		for(i=min; i<MaxCol; i++) {
			if(spot >= ColStt[i] && spot <= ColEnd[i])
				return i;
		}
		return MaxCol-1;
	}
	
	
	/**
	 * Imports text laid out as a table, starting at row r1 and column c1. A field may contain
	 * single spaces but ends at two spaces, a tab or a line end, so "John Smith  42" gives "John
	 * Smith" and "42". With tabs present each tab moves to the next column; without them the
	 * column comes from the field's position through FindCol. A field over 600 characters or a
	 * cell past the grid stops the import and sets ImportFailed.
	 */
	void ImportTable(int r1, int r2, int c1, int c2) {
		int row, col, len, now, spot, tab;
		char c, cn;
		
		len = ImpStr.length();
		
		StudyTable(false);
		
		tab = 0;
		now = 0;
		row=r1;
		c=' ';
		while(now < len) {
			col = c1;
			spot = 0;
			while(true) {
				if(now < len) {
					c = ImpStr.charAt(now);
					if(c != '\r' && c != '\n') {
						if(c==' ') {
							now++;
							spot++;
							continue;
						}
						if(c>' ') {
							if(!HasTabs)
								col=c1+FindCol(spot,0);
							else 
								col=c1+tab;
						}
					}
				}
				if(c=='\r' || c=='\n')
					break;
				if(now >= len)
					break;
				int start = now;
				now++;
				spot++;
				while(now < len) {
					c = ImpStr.charAt(now);
					if(c>' ') {
						now++;
						spot++;
						continue;
					}
					
					if(now >= len-1)
						break;
					
					if(c=='\n' || c=='\r')
						break;
					if(c=='\t')
						break;
					
					// A single space followed by a printable character is kept inside the field.
					c = ImpStr.charAt(now+1);
					if(c>' ') {
						now++;
						spot++;
					}
					else
						break;
				}
				if(now-start > 600) {
					ImportFailed=true;
					return;
				}
				String s = ImpStr.substring(start,now);
				
				s=s.trim();
				
				if(row>=MAX_ROWS) {
					ImportFailed=true;
					return;
				}
				if(col>=MAX_COLS) {
					ImportFailed=true;
					return;
				}
				SetCellString(row,col,s);
				if(c=='\t') 
					tab++;
				if(c=='\n' || c=='\r')
					break;
				if(c<' ')
					now++;
				col++;
			}
			if(row>=MAX_ROWS) {
				ImportFailed=true;
				return;
			}
			// A line break followed by the opposite break character is consumed as one break.
			if(now+1 < len)
				cn = ImpStr.charAt(now+1);
			else cn=' ';
			if(c=='\n' && cn=='\r')
				now++;
			if(c=='\r' && cn=='\n')
				now++;
			row++;
			now++;
			tab=0;
		}
	}
	
	/**
	 * Uses only the first line to fix column positions, then cuts every line, that first one
	 * included, at those positions. Characters before a column's start are skipped, and the last
	 * column takes the rest of the line. Header "Name  Age" gives columns 0 to 4 and 6 to 9, so
	 * "Bob   31" yields "Bob" and "31". Tabs inside a field become spaces before trimming.
	 */
	void ImportTemplate(int r1, int r2, int c1, int c2) {
		int row, tcol, len, now, spot;
		char c, cn;
		
		len = ImpStr.length();
		
		StudyTable(true);
		
		now = 0;
		row=r1;
		c=' ';
		while(now < len) {
			tcol=0;
			spot=0;
			while(true) {
				if(now < len) {
					c = ImpStr.charAt(now);
					if(c != '\r' && c != '\n') {
						if(tcol>=ColMax) {
							now++;
							spot++;
							continue;
						}
						if(spot<ColStt[tcol]) {
							now++;
							spot++;
							continue;
						}
						if(c=='\t') {
							now++;
							spot++;
							continue;
						}
					}
				}
				if(c=='\r' || c=='\n')
					break;
				if(now >= len)
					break;
				int start = now;
				now++;
				spot++;
				while(now < len) {
					c = ImpStr.charAt(now);
					if(c=='\n' || c=='\r')
						break;
					// the last column takes the rest of the line
					if(spot >= ColEnd[tcol] && tcol < MaxCol-1)
						break;
					if(c>=' ') {
						now++;
						spot++;
						continue;
					}
					
					if(c=='\t') {
						now++;
						spot++;
						continue;
					}
					break;
				}
				if(now-start > 600) {
					ImportFailed=true;
					return;
				}
				String s = ImpStr.substring(start,now);
				s = s.replace('\t',' ');
				s=s.trim();
				
				if(row>=MAX_ROWS) {
					ImportFailed=true;
					return;
				}
				if(tcol+c1>=MAX_COLS) {
					ImportFailed=true;
					return;
				}
				SetCellString(row,c1+tcol,s);
				if(c=='\n' || c=='\r')
					break;
				tcol++;
			}
			if(row>=MAX_ROWS) {
				ImportFailed=true;
				return;
			}
			if(now+1 < len)
				cn = ImpStr.charAt(now+1);
			else
				cn=' ';
			if(c=='\n' && cn=='\r')
				now++;
			if(c=='\r' && cn=='\n')
				now++;
			row++;
			now++;
			tcol=0;
		}
	}
	
	/**
	 * Imports separated values: fields split on the frame's separator or a tab, and a field
	 * opening with a double quote runs to the next double quote, so the separator may appear
	 * inside it. a,"b,c",d gives three cells: a, then b,c, then d. An empty field passes null to
	 * SetCellString, which clears an existing cell's value. Long fields or too many columns or
	 * rows set ImportFailed.
	 */
	void ImportCsv(int r1, int r2, int c1, int c2) {
		boolean started, quoted;
		int now, row, col, len, prior;
		String s;
		char c, cn;
		
		len = ImpStr.length();
		now = 0;
		prior=0;
		row=r1;
		c=' ';
		while(now < len) {
			col = c1;
			while(true) {
				prior=now;
				quoted=false;
				started=false;
				while(now < len) {
					c = ImpStr.charAt(now);
					// Any control character, including a line break, ends the field.
					if(c<' ')
						break;
					if(!quoted && c==mmF.CsvChar)
						break;
					if(!quoted && c=='"') {
						if(!started) {
							quoted=true;
							started=true;
							now++;
							prior=now;
							continue;
						}
						now++;
						continue;
					}
					if(quoted && c=='"')
						break;
					started=true;
					now++;
				}
				if(now-prior > 600) {
					ImportFailed=true;
					return;
				}
				if(now > prior)
					s=ImpStr.substring(prior,now);
				else
					s=null;
				if(col<MAX_COLS)
					SetCellString(row,col,s);
				else {
					ImportFailed=true;
					return;
				}
				// Steps past the closing quote so the character after it decides what comes next.
				if(c=='"' && quoted) {
					if(++now>=len)
						break;
					c=ImpStr.charAt(now);
				}
				if(c=='\n' || c=='\r')
					break;
				if(now >= len)
					return;
				if(c==mmF.CsvChar || c=='\t') {
					now++;
					col++;
					continue;
				}
				now++;
			}
			if(now >= len)
				return;
			if(now+1 < len)
				cn = ImpStr.charAt(now+1);
			else
				cn=' ';
			if(row >= MAX_ROWS) {
				ImportFailed=true;
				return;
			}
			if(c=='\n') {
				now++;
				row++;
				if(cn=='\r')
					now++;
				continue;
			}
			if(c=='\r') {
				now++;
				row++;
				if(cn=='\n')
					now++;
				continue;
			}
			now++;
		}
	}
	
	/**
	 * Imports fields separated by runs of spaces or tabs, each non-blank run becoming one cell, so
	 * "  12   ab" followed by a tab and "c" gives 12, ab and c; line breaks start a new row.
	 */
	void ImportSpaceSeparated(int r1, int r2, int c1, int c2) {
		int now, row, col, len, prior;
		String s;
		char c, cn;
		
		len = ImpStr.length();
		now = 0;
		prior=0;
		row=r1;
		c=' ';
		while(now < len) {
			col = c1;
			while(true) {
				prior=now;
				while(now < len) {
					c = ImpStr.charAt(now);
					if(c==' ' || c=='\t') {
						now++;
						continue;
					}
					if(c=='\r' || c=='\n')
						break;
					if(c>' ')
						break;
					now++;
				}
				if(c=='\n' || c=='\r')
					break;
				if(now>=len)
					break;
				prior=now;
				now++;
				
				while(now < len) {
					c = ImpStr.charAt(now);
					if(c<=' ')
						break;
					now++;
				}
				if(now-prior > 600) {
					ImportFailed=true;
					return;
				}
				s=ImpStr.substring(prior,now);
				if(col<MAX_COLS)
					SetCellString(row,col,s);
				else {
					ImportFailed=true;
					return;
				}
				
				if(now >= len)
					return;
				
				if(c=='\n' || c=='\r')
					break;
				now++;
				col++;
			}
			if(now >= len)
				return;
			if(now+1 < len)
				cn = ImpStr.charAt(now+1);
			else
				cn=' ';
			if(row >= MAX_ROWS) {
				ImportFailed=true;
				return;
			}
			if(c=='\n') {
				now++;
				row++;
				if(cn=='\r')
					now++;
				continue;
			}
			if(c=='\r') {
				now++;
				row++;
				if(cn=='\n')
					now++;
				continue;
			}
		}
	}
	
	
	/**
	 * Reads the clipboard as a string into ImpStr and picks the importer by type: 1 separated
	 * values, 2 space separated, 3 table, 4 template. ImportFailed is reset before and reported
	 * after; cells written before a failure stay in place.
	 */
	void ImportClipboard(int type, int r1, int r2, int c1, int c2) {
		Clipboard clipboard = 
			Toolkit.getDefaultToolkit().getSystemClipboard();
		
		Transferable contents = clipboard.getContents(null);
		boolean hasStringText =
		 ( contents != null ) &&
		     ( contents.isDataFlavorSupported(DataFlavor.stringFlavor));
		
		if(hasStringText) {
			try {
				ImpStr = (String) 
				contents.getTransferData(DataFlavor.stringFlavor);
	        }
			catch ( UnsupportedFlavorException ex )
			{
				mmF.ShowMessageBox("Clipboard Contents Not Appropriate");
		        return;
		    }
			catch ( IOException ex )
			{
				mmF.ShowMessageBox("Clipboard Contents Not Appropriate");
		        return;
		    }
	    }
		if(!hasStringText) {
			mmF.ShowMessageBox("Clipboard Contents Not Appropriate Or Empty");
			return;
		}
		
		ImportFailed=false;
		
		if(type==1)
			ImportCsv(r1,r2,c1,c2);
		if(type==2)
			ImportSpaceSeparated(r1,r2,c1,c2);
		if(type==3)
			ImportTable(r1,r2,c1,c2);
		if(type==4)
			ImportTemplate(r1,r2,c1,c2);
		
		if(ImportFailed)
			mmF.ShowMessageBox("Import Failed\n"+
					"Limits Exceeded or File Not Appropriate");
		
		return;
	}
	
	/**
	 * Opens a slot at col+1 by moving the cells to its right one place further, losing the last
	 * column. It then splits the text at its last space found at index 2 or later. "New York City"
	 * becomes "New York" and "City". When no split point exists the new slot stays empty.
	 */
	void SplitRowCol(int row, int col) {
		int i, k, l;
		char c;
		String s1;
		
		if(col>=MAX_COLS-1)
			return;
		
		for(i=MAX_COLS; --i>col+1;)
			cells[row][i]=cells[row][i-1];
		
		if(col+1<=MAX_COLS-1)
			cells[row][col+1]=null;
		
		s1=GetCellString(row,col);
		if(s1==null)
			return;
		
		l=s1.length();
		if(l<3)
			return;
		
		k=-1;
		for(i=1; ++i<l;) {
			c=s1.charAt(i);
			if(c==' ')
				k=i;
		}
		if(k<0)
			return;  // no space
		if(k>=l-1)
			return;  // nothing after the space
		
		SetCellString(row,col,s1.substring(0,k));
		SetCellString(row,col+1,s1.substring(k+1));
		return;
	}
	
	/**
	 * Joins the text of col and col+1, adding a space only when both parts are non-empty, so "New"
	 * and "York" give "New York". The cells right of col+1 then move one place left and the last
	 * column is emptied.
	 */
	void CombineRowCol(int row, int col) {
		int i;
		String s, s1, s2;
		
		s = "";
		
		if(col+1>=MAX_COLS)
			return;
		
		s1=GetCellString(row,col);
		s2=GetCellString(row,col+1);
		
		if(s1 != null) {
			s+=s1;
			if(s.length()>0 && s2 != null) {
				if(s2.length()>0) { 
					s+=" ";
				}
			}
		}
		if(s2 != null)
			s+=s2;
		
		SetCellString(row,col,s);
		
		for(i=col; ++i<MAX_COLS-1;)
			cells[row][i]=cells[row][i+1];
		cells[row][MAX_COLS-1]=null;
		return;
	}
	
	/**
	 * Opens an empty slot at col by moving that row's cells one place right; the loop ends with i
	 * equal to col, and the last column's cell is lost.
	 */
	void PushRowCol(int row, int col) {
		int i;
		
		for(i=MAX_COLS; --i>col;)
			cells[row][i]=cells[row][i-1];
		cells[row][i]=null;
		
		return;
	}

}
