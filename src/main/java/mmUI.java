/*
 * Provides in-place editing over a grid drawn in a paint panel, in three modes: plain cell text in
 * one field, calculation-step symbols in a step-number field plus a symbols field, and a graph
 * sequence number in one field. SetUp must run first because every editing method uses the frame,
 * drawer, sheet and panel it stores. Each field sends its keys here, so Enter goes to
 * AcceptEditing, Escape to KillEditing and Tab to Tab, which accepts and then reopens the editor
 * on the next cell. The flags Editing, EditStrip and EditGraphSeq record which mode is open and
 * pick the matching accept and close paths. Screen rows and columns are turned into sheet rows and
 * columns through the drawer's TrueRow and TrueCol tables.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the key listener for every field it creates; actionPerformed does nothing, so Enter is
 * handled in keyTyped.
 */
public class mmUI implements ActionListener, KeyListener
{
	mmDraw		mmD;
	mmJFrame	mmF;
	mmSheet		mmS;
	PaintPanel	PP;

	/**
	 * Pixel shift that AdjustRect adds when asked for an offset; SetUp sets both to 4.
	 */
	int	Voffset;
	int	Hoffset;

	JTextField			Ed1;
	JTextField			Ed2;

	JButton				But1;
	JButton				But2;

	void SetUp(mmJFrame frame, mmDraw draw, mmSheet sheet, PaintPanel p)
	{
		mmF = frame;
		mmD = draw;
		mmS = sheet;
		PP = p;

		Voffset = 4;
		Hoffset = 4;

	}

	/**
	 * The step choice list; it is null whenever no list is on the panel.
	 */
	JList					LB = null;
	/**
	 * True while the step list is shown; EditData and EditSymbols return at once while it is set.
	 */
	boolean					ChoosingStep = false;
	/**
	 * Row picked in the step list; rows 0 and 1 are header, row 2 is Add New Step, and steps start
	 * at row 3.
	 */
	int						LBIndex;
	String					LBstring;
	/**
	 * LBTRow and LBTCol are sheet coordinates, while LBRow and LBCol are the screen coordinates
	 * used to reopen the editor.
	 */
	int						LBTRow;
	int						LBTCol;
	int						LBRow;
	int						LBCol;
	cal_draw_elem			LB_CDE;
	cal_draw_elem			LB_EditList;
	/**
	 * Set once a step has been picked, so the next EditSymbols call opens the fields instead of
	 * the list again.
	 */
	boolean					StepChosen = false;

	boolean					Editing = false;

	/**
	 * With both EditStrip and EditGraphSeq false, the open editor is the plain cell-text one.
	 */
	boolean					EditStrip;
	boolean					EditGraphSeq;
	int						EdGraphSeq;
	int						EdGraphSym;

	int						EditRow;
	int						EditCol;
	/**
	 * EditStep is zero-based; the field shows EditStep+1. EditNew makes accepting add a step
	 * instead of replacing EditStep.
	 */
	int						EditStep;
	boolean					EditNew;

	Rectangle				StepNumberRect;
	Rectangle				StepSymRect;


	Vector					V;
	/**
	 * One less than the number of rows in V.
	 */
	int						ComboElements;

	/**
	 * Insets the field 2 pixels inside rt. Turning off focus traversal keys lets Tab arrive in
	 * keyTyped instead of moving focus.
	 */
	JTextField GetFieldOverCell(String s, Rectangle rt)
	{
		JTextField	tf = new JTextField(s, 15);

		tf.setBounds(rt.x+2, rt.y+2, rt.width-2, rt.height-2);
		tf.setSize(rt.width-2, rt.height-2);
		tf.setFont(mmD.fData);
		tf.setBackground(mmD.CR_EDIT_BOX);
		tf.addActionListener(this);
		tf.addKeyListener(this);
		tf.setFocusTraversalKeysEnabled(false);
		return tf;
	}

	/**
	 * Opens one field over the cell, widened to the text's width but capped at 250; for example an
	 * 80-pixel cell holding 300 pixels of text gets a 250-pixel field.
	 */
	void EditData(int row, int col)
	{		
		Rectangle	rt;
		String		s;
		int				ar;
		int				ac;

		if (ChoosingStep)
		{
			return;
		}

		if ((row >= 0) && (col >= 0))
		{
			rt = mmD.GetCellRect(row, col, false);
			if (rt == null)
			{
				System.out.println("bug 2 in Edit Data");
				return;
			}

			Editing = true;
			EditStrip = false;
			EditGraphSeq = false;
			EditRow = row;
			EditCol = col;

			// The screen position is mapped to the sheet cell whose text is loaded.
			ar = mmD.TrueRow[row];
			ac = mmD.TrueCol[col];

			s = mmS.GetCellString(ar, ac);

			int				width;

			width = 0;
			if (s != null)
			{
				width = mmD.fmData.stringWidth(s);
			}
	
			if (width > rt.width)
			{
				if (width > 250)
				{
					width = 250;
				}

				rt.width = width;
			}

			if (width > rt.width)
			{
				if (width > 250)
				{
					width = 250;
				}
				rt.width = width;
			}

			Rectangle	r;

			// Keeps the widened field within the visible columns.
			r = AdjustRect(rt, false);
			Ed1 = GetFieldOverCell(s, r);

			PP.add(Ed1);

			Ed1.setVisible(true);
			// Focus goes to the field so typing lands there, with the caret at the start.
			Ed1.requestFocusInWindow();
			Ed1.getCaret().setVisible(true);
			Ed1.setCaretPosition(0);

			return;
		}
		System.out.println("bug 1 in Edit Data");
	}

	/**
	 * Returns true only when a list was actually taken off the panel; ChoosingStep is cleared even
	 * when LB is already null.
	 */
	boolean KillComboBox()
	{
		if (! ChoosingStep)
		{
			return false;
		}

		ChoosingStep = false;

		if (LB == null)
		{
			return false;
		}

		LB.setVisible(false);
		PP.remove(LB);
		LB = null;

		PP.repaint();

		V = null;

		return true;
	}


	/**
	 * Returns a shifted and clamped copy, leaving rt unchanged. The limit is the right edge of the
	 * last visible column. For example, with limit 800, GridRect.x 40 and LEFT_SPACE 20 the width
	 * cap is 740, and a 300-wide rect at x 700 is moved to x 500.
	 */
	Rectangle AdjustRect(Rectangle rt, boolean offset)
	{
		int		mmw;
		int		limit;
		Rectangle	r;

		r = mmD.GetCellRect(0, mmD.ColsOnScreen-1, false);
		limit = (r.x + r.width);

		mmw = limit - mmD.GridRect.x -mmD.LEFT_SPACE;

		r = new Rectangle(rt);
		if (offset)
		{
			r.y += Voffset;
			r.x += Hoffset;
		}

		if (r.width > mmw)
		{
			r.width = mmw;
		}

		if ((r.x + r.width) > limit)
		{
			r.x = limit - r.width;
		}

		if (r.x < mmD.GridRect.x)
		{
			r.x = mmD.GridRect.x;
		}

		return r;		
	}

	/**
	 * The width is at least the cell's symbol part plus its data part, or w if larger, and the
	 * height is one default row. When whole is true only StepSymRect is set, for placing the list.
	 * Otherwise the rect is split: a 45-wide number field, and a symbols field starting 43 pixels
	 * in, so the two overlap by 2. For example x 100 and width 300 give number 100–145 and symbols
	 * from 143, width 257.
	 */
	public void SizeSymbolRects(int row, int col, int w, boolean whole)
	{
		int		wnormal;
		Rectangle	r;
		Rectangle	rts;
		Rectangle	rtd;

		r = new Rectangle();

		rts = mmD.GetCellRect(row, col, true);
		rtd = mmD.GetCellRect(row, col, false);

		wnormal = rtd.width + rts.width;

		if (w > wnormal)
		{
			wnormal = w;
		}

		r.x = rts.x;
		r.y = rts.y;
		r.width = wnormal;
		r.height = mmD.DEF_ROW_HEIGHT;

		r = AdjustRect(r, true);

		if (whole)
		{
			StepSymRect = new Rectangle(r);
			return;
		}

		StepNumberRect = new Rectangle(r);

		StepSymRect = new Rectangle(r);

		StepNumberRect.width = 45;

		StepSymRect.x += 43;
		StepSymRect.width -= 43;
	}

	/**
	 * Returns false when the cell has no step list or its head has a negative row, which lets
	 * EditSymbols go on to a new-step edit. Otherwise it either edits directly (AssumeEdit) or
	 * shows the list and returns true.
	 */
	public boolean ChooseWhichStep(int row, int col)
	{
		LBIndex = -1;

		Rectangle r;
		String			s;
		String			sbefore;
		String			slast;
		int				ar;
		int				ac;
		int				i;
		int				maxw;

		ar = mmD.TrueRow[row];
		ac = mmD.TrueCol[col];

		LBTRow = ar;
		LBTCol = ac;
		LBRow = row;
		LBCol = col;

		LB_EditList = mmS.GetCalDrawElemList(mmD.ActiveStrip, ar, ac);

		if (LB_EditList == null)
		{
			return false;
		}

		if (LB_EditList.row < 0)
		{
			return false;
		}

		// skip combo box, assume do editing
		if (mmF.AssumeEdit)
		{
			cal_draw_elem	cde;

			cde = LB_EditList;

			while (cde.next != null)
			{
				cde = cde.next;
			}

			ChoosingStep = false;
			StepChosen = true;
			LB_CDE = cde;
			LBIndex = 5;

			EditSymbols(LBRow, LBCol);
			return true;
		}

		cal_draw_elem	cde;

		r = new Rectangle();
		s = new String();

		V = new Vector(100);

		// maxw starts from the empty string's width, so the widest fixed line or step line sets
		// the list width.
		maxw = mmD.fmButton.stringWidth(s);

		s = "  Edit, Add, or Delete a step";
		sbefore = "  Modify symbols and / or step number.";
		slast = "  Set step number to 0 to delete the step.     [EXIT]";

		i = mmD.fmButton.stringWidth(s);
		if (i > maxw)
		{
			maxw = i;
		}
		i = mmD.fmButton.stringWidth(sbefore);
		if (i > maxw)
		{
			maxw = i;
		}
		i = mmD.fmButton.stringWidth(slast);
		if (i > maxw)
		{
			maxw = i;
		}

		V.add(s);
		V.add("");

		// Counts title, blank, Add New Step and two footer lines; each step adds one, and the
		// blank before the footer is the extra row.
		ComboElements = 5;

		cde = LB_EditList;
		V.add("     Add New Step");
	
		int		width;

		width = 0;

		while (cde != null)
		{
			s = String.format("     Edit Step %d:  %s  ", 
				cde.seq, cde.ops);

			width = mmD.fmButton.stringWidth(s);
			if (width > maxw)
			{
				maxw = width;
			}

			V.add(s);
			
			cde = cde.next;
			ComboElements++;
		}

		V.add("");
		V.add(sbefore);
		V.add(slast);

		maxw += 20;

		SizeSymbolRects(row, col, maxw, true);

		int		maxh;

		// The list sits one row below the cell. It is capped at the grid height minus 10 and moved
		// up if it would pass GridRect.y+maxh. For example, GridRect.y 50 and height 410 give a
		// bottom limit of 450, so a 200-high list at y 300 moves to 250.
		r = new Rectangle(StepSymRect);
		r.y += mmD.DEF_ROW_HEIGHT;
		r.height = (ComboElements+1) * mmD.fButtonH + 8;
		maxh = mmD.GridRect.height - 10;

		if (r.height > maxh)
		{
			r.height = maxh;
		}		
		if (r.y + r.height > (mmD.GridRect.y + maxh))
		{
			r.y -= (r.y + r.height) - (mmD.GridRect.y + maxh);			
		}

		LB = new JList(V);

		Border line = BorderFactory.createLineBorder(Color.black);
		Border empty = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		Border compound = BorderFactory.createCompoundBorder(line, empty);
		LB.setBorder(compound);

		LB.setFixedCellHeight(mmD.fButtonH);
	
		LB.setFont(mmD.fButton);
		LB.setForeground(new Color(25,25,25));
		LB.setBackground(new Color(255,255,255));

		// The list is removed before acting. Only Add New Step and the step rows lead to editing;
		// a header or footer row just closes the list.
		ListSelectionListener lbl = new ListSelectionListener()
		{         
				@Override public void valueChanged(ListSelectionEvent evt) 
				{               
					// if wait for a stable result, skip the intermediate results   
					// as fast as the mouse can move             
					if (evt.getValueIsAdjusting())
					{   
						return;                
					}
               
					LBIndex = LB.getSelectedIndex();
					KillComboBox();

					// rows 0 and 1 are the header, the last rows are the footer
					if (LBIndex > 1)
					{
						// With n steps ComboElements is n+5, so this admits rows 2 to n+2.
						if (LBIndex < (ComboElements - 2))
						{
							EditSelectedFromCombo();
							return;
						}
					}
					
				}
		};

		LB.addListSelectionListener(lbl);
		// Mode 0 is single selection.
		LB.setSelectionMode(0);
		LB.setOpaque(true);
		LB.setVisibleRowCount(7);

		r.x++;
		r.y++;

		LB.setSize(r.width, r.height);
		LB.setBounds(r.x, r.y, r.width, r.height);
		// This selection reaches the listener while ChoosingStep is still false, so KillComboBox
		// leaves the list up. That is why ChoosingStep is set last.
		LB.setSelectedIndex(0);

		LB.setVisible(true);

		PP.add(LB);
		PP.repaint();

		ChoosingStep = true;

		return true;
	}


	/**
	 * Row 2 means a new step, which EditSymbols detects from LBIndex. Otherwise the walk starts at
	 * row 3 on the head, so for example row 5 picks the third step. Running off the list closes it
	 * instead of editing.
	 */
	void EditSelectedFromCombo()
	{
		cal_draw_elem cde_next;

		int	i;

		ChoosingStep = false;

		i = LBIndex;

		if (LBIndex == 2)
		{
			LB_CDE = LB_EditList;
		}
		else
		{
			cde_next = LB_EditList;

			// list row 3 holds the first step
			i = 3;

			while (cde_next != null)
			{
				if (i >= LBIndex)
				{
					break;
				}

				cde_next = cde_next.next;
				i++;
			}

			if (cde_next == null)
			{
				KillComboBox();
				return;
			}

			LB_CDE = cde_next;
		}

		StepChosen = true;
		EditSymbols(LBRow, LBCol);

		return;
	}

	/**
	 * Opens a field holding the sequence number of the graph element at the cell. Its type is kept
	 * in EdGraphSym so AcceptEditingGraphSeq can re-add it. With no element nothing opens.
	 */
	void EditGraphSeq(int row, int col)
	{
		int		ar;
		int		ac;
		Rectangle	rt;
		graph_draw_elem			gre;


		ar = mmD.TrueRow[row];
		ac = mmD.TrueCol[col];

		rt = new Rectangle(mmD.GetCellRect(row, col, true));

		gre = mmS.GetGrDrawElemList(mmD.ActiveGraph, ar, ac);
		if (gre == null)
		{
			Editing = false;
			return;
		}

		Editing = true;
		EditStrip = false;
		EditGraphSeq = true;

		EditRow = row;
		EditCol = col;

		// Narrows the field and moves it right of the cell's symbol area.
		rt.width = mmD.MIN_CELL_WIDTH - 24;
		rt.y += 4;
		rt.x += 23;

		EdGraphSeq = gre.seq;
		EdGraphSym = gre.type;

		String	s1;

		s1 = Integer.toString(gre.seq);

		Ed1 = GetFieldOverCell(s1, rt);
		Ed1.setFocusTraversalKeysEnabled(false); 
		PP.add(Ed1);

		Ed1.setVisible(true);

		Ed1.grabFocus();
		Ed1.setCaretPosition(0);

	}

	/**
	 * Opens the two-field step editor for a sheet cell and a zero-based step, without the list. It
	 * finds the element whose seq is step+1 and returns if the cell is off screen or that step is
	 * missing.
	 */
	void EditSymbolsStep(int trow, int tcol, int step, boolean insert)
	{
		int	ar;
		int	ac;
		int	row;
		int col;
		cal_draw_elem	cde_next;

		ar = trow;
		ac = tcol;

		row = mmD.GetScreenRow(trow);
		col = mmD.GetScreenCol(tcol);

		if ((row < 0) || (col < 0))
		{
			return;
		}			

		cde_next = mmS.GetCalDrawElemList(mmD.ActiveStrip, ar, ac);

		while (true)
		{
			if (cde_next == null)
			{
				break;
			}

			if ((step+1) == cde_next.seq)
			{
				break;
			}
			cde_next = cde_next.next;
		}

		if (cde_next == null)
		{
		 	return;
		}

		Editing = true;
		EditStrip = true;
		EditGraphSeq = false;

		EditRow = row;
		EditCol = col;

		String s1 = "";
		String s2 = "";

		int width = 160;

		EditStep = step;

		if (insert)
		{
			EditNew = true;
		}
		else
		{
			EditNew = false;
		}

		s2 = cde_next.ops;

		// For an insert the symbols field starts empty, and width 0 lets SizeSymbolRects use the
		// cell's own width.
		if ((s2 != null) && (EditNew == false))
		{
			width = mmD.fmData.stringWidth(s2) + 100;
		}
		else
		{
			s2 = "";
			width = 0;
		}

		SizeSymbolRects(row, col, width, false);
		s1 = Integer.toString(EditStep+1);

		Ed1 = GetFieldOverCell(s1, StepNumberRect);
		Ed2 = GetFieldOverCell(s2, StepSymRect);

		Ed1.setFocusTraversalKeysEnabled(false); 
		PP.add(Ed1);
		Ed1.setVisible(true);

		Ed2.setFocusTraversalKeysEnabled(false);
		PP.add(Ed2);
		Ed2.setVisible(true);

		Ed2.grabFocus();
		Ed2.setCaretPosition(0);

        // Resetting this means a new session shows the scope warning again.
        ScopeWarned = false;


	}

	/**
	 * With no step chosen it first tries the list and returns if the list took over. It falls
	 * through only for a cell with no steps, which becomes a new-step edit.
	 */
	void EditSymbols(int row, int col)
	{

		if (StepChosen == false)
		{
			if (ChoosingStep)
			{
				return;
			}

			if (ChooseWhichStep(row, col))
			{
				return;
			}
		}

		Editing = true;
		EditStrip = true;
		EditGraphSeq = false;

		EditRow = row;
		EditCol = col;

		String s1 = "";
		String s2 = "";

		int width = 160;

		// No list or a headless list adds at next_seq-1, as does the Add New Step row. Any other
		// pick edits the chosen step and preloads its symbols.
		if ((StepChosen == false) && (LB_EditList == null))
		{
			EditStep = 0;
			EditNew = true;
		}
		else if ((StepChosen == false) && (LB_EditList.row < 0))
		{
			EditStep = LB_EditList.next_seq - 1;
			EditNew = true;
		}
		else if (LBIndex == 2)
		{
			EditStep = LB_EditList.next_seq - 1;
			EditNew = true;
		}
		else
		{
			EditStep = LB_CDE.seq - 1;
			EditNew = false;
			s2 = LB_CDE.ops;
			if (s2 == null)
			{
				s2 = "";
				width = 0;
			}
			else
			{
				// The 100 extra pixels leave typing room past the current text.
				width = mmD.fmData.stringWidth(s2) + 100;
			}
		}


		SizeSymbolRects(row, col, width, false);
		s1 = Integer.toString(EditStep+1);

		Ed1 = GetFieldOverCell(s1, StepNumberRect);
		Ed2 = GetFieldOverCell(s2, StepSymRect);

		Ed1.setFocusTraversalKeysEnabled(false); 
		PP.add(Ed1);
		Ed1.setVisible(true);

		Ed2.setFocusTraversalKeysEnabled(false);
		PP.add(Ed2);
		Ed2.setVisible(true);

		Ed2.grabFocus();
		Ed2.setCaretPosition(0);

		ScopeWarned = false;
	}

	/**
	 * Once set, the next Enter on step 1 skips the check, so a second Enter accepts despite the
	 * warning.
	 */
	boolean ScopeWarned = false;

	/**
	 * Returns false, after a message, only when the active strip has a start scope and an existing
	 * first element at a different sheet cell than the one being edited.
	 */
	boolean ScopeIssueOK()
	{
		cal_strip cs;
		cal_elem	ce;

		cs = mmS.cal_strips[mmD.ActiveStrip];

		if (cs == null)
		{
			return true;
		}

		if (cs.start_scope == null)
		{
			return true;
		}

		// ok, there is a need for scope here.
		// hook to a calculation

		ce = cs.first_elem;
		if (ce == null)
		{
			return true;
		}

		if ((ce.row == mmD.TrueRow[EditRow]) && (ce.col == mmD.TrueCol[EditCol]))
		{
			return true;
		}

		mmF.ShowMessageBox("You have specified a new first step for this calculation\ntrail which is not at the same row/column location as the\nprevious first step.\n\nThe location of first step along with your specification\nas to where the trail should be used is crucial.\nTap the <Enter> key again if you wish to ignore \nthis warning\n\nYou could set the trail number to 2 in the mean time\nand think about it. Or perhaps, just start this trail\nover again from scratch.");

		ScopeWarned = true;

		return false;
	}

	/**
	 * Returns false to keep the fields open. Only digits are kept from the step field, after a
	 * leading "0", so "3a" becomes "03", which is 3, and text with no digits leaves length 1 and
	 * is rejected.
	 */
	boolean AcceptEditingSyms()
	{
		boolean bad = false;
		String s1;
		String s2;
		String s3;
		int	 i;
		char c;				
		int new_step;

		s1 = Ed1.getText();
		s2 = Ed2.getText();

		s3 = "0";

		if (s1 == null)
		{
			bad = true;
		}
		else
		{
			if (s1.length() == 0)
			{
				bad = true;
			}
			else
			{
				i = 0;
				while (i < s1.length())
				{
					c = s1.charAt(i);
					if ((c >= '0') && (c <= '9'))
					{
						s3 = s3 + Character.toString(c);
					}
					i++;
				}
			}
		}

		if (s3.length() == 1)
		{
			bad = true;
		}

		if (bad)
		{
			mmF.ShowMessageBox("Step number was blank or not a number.\n" +
				"Please fix this problem.");
			return false;
		}

		new_step = Integer.parseInt(s3);

		// A new step numbered 0 is dropped with a message but still closes the editor, because
		// true is returned.
		if (EditNew)
		{
			if (new_step == 0)
			{
				mmF.ShowMessageBox("You specified a step number of zero for a new step.\n" +
					"The new step was not added.\n\n");
				return true;
			}

			if ((new_step == 1) && (ScopeWarned == false))
			{
				if (ScopeIssueOK() == false)
				{
					return false;
				}
			}

			// The sheet takes a zero-based step, hence new_step-1.
			mmS.SetCalOps(mmD.ActiveStrip, mmD.TrueRow[EditRow], mmD.TrueCol[EditCol],
					new_step-1, s2);

			if (mmD.mmSum != null)
			{
				mmD.mmSum.Reload();
			}

			return true;
		}

		// An existing step is removed first. A new number of 0 leaves it deleted, and any other
		// number re-adds it at that position, which is how renumbering works.
		mmS.DeleteCalOp(mmD.ActiveStrip, mmD.TrueRow[EditRow], mmD.TrueCol[EditCol],
			EditStep);

		if (new_step == 0)
		{
			if (mmD.mmSum != null)
			{
				mmD.mmSum.Reload();
			}

			return true;
		}

		mmS.SetCalOps(mmD.ActiveStrip, mmD.TrueRow[EditRow], mmD.TrueCol[EditCol],
					new_step-1, s2);

		if (mmD.mmSum != null)
		{
			mmD.mmSum.Reload();
		}

		return true;
	}

	/**
	 * Writes the field text to the sheet cell without checks and always closes the editor.
	 */
	boolean AcceptEditingData()
	{

		if ((EditRow < 0) || (EditCol < 0))
		{
			System.out.println("bug in AcceptingEditData");
			return true;
		}

		String s;

		s = Ed1.getText();

		mmS.SetCellString(mmD.TrueRow[EditRow], mmD.TrueCol[EditCol], s);

		return true;
	}

	/**
	 * Always returns true. The cell's graph symbols are removed before the bad check, so a blank,
	 * non-numeric or below-1 entry clears the cell. A valid entry re-adds the saved type at the
	 * zero-based sequence, unless the type's string is empty.
	 */
	boolean AcceptEditingGraphSeq()
	{
		int		ac;
		int		ar;
		String		s;
		String			s2;
		int					i;
		boolean				bad;

		i = 0;
		bad = false;

		if ((EditRow < 0) || (EditCol < 0))
		{
			System.out.println("bug in AcceptingEditData");
			return true;
		}

		s = Ed1.getText();

		if (s == null)
		{
			bad = true;
		}
		else
		{
			if (s.length() == 0)
			{
				bad = true;
			}
		}

		if (bad == false)
		{
			try
			{
				i = Integer.parseInt(s);
			}
			catch (Exception e)
			{
				i = -1;
				bad = true;
			}

			if (i < 1)
			{
				bad = true;
			}
		}

		ar = mmD.TrueRow[EditRow];
		ac = mmD.TrueCol[EditCol];

		if ((ar < 0) || (ac < 0))
		{
			return true;
		}

		mmS.RemoveGrSyms(mmD.ActiveGraph, ar, ac);

		if (bad)
		{
			return true;
		}

		i--;

		s2 = mmS.GrTypeToString(mmD.ActiveGraph, EdGraphSym, false);
		if (s2.length() < 1)
		{
			return true;
		}

		mmS.SetGrSyms(mmD.ActiveGraph, ar, ac, i, s2);

		return true;
	}

	/**
	 * Closes any list, then accepts by mode. Only a false result from the step editor keeps the
	 * fields open; any success closes them.
	 */
	boolean AcceptEditing()
	{
		boolean			OK = true;

		KillComboBox();

		if (Editing == false)
		{
			return true;
		}


		if (EditStrip)
		{
			OK = AcceptEditingSyms();		
		}			
		else
		{
			if (EditGraphSeq)
			{
				OK = AcceptEditingGraphSeq();
			}
			else
			{
				OK = AcceptEditingData();
			}
		}

		if (OK == false)
		{
			return false;
		}

		KillEditing();
		return true;
	}

	void KillEditingGraphSeq()
	{
		Ed1.setVisible(false);
		Ed1.removeKeyListener(this);
		PP.remove(Ed1);
		Ed1 = null;
	}

	void KillEditingData()
	{
		Ed1.setVisible(false);
		Ed1.removeKeyListener(this);
		PP.remove(Ed1);
		Ed1 = null;
	}

	/**
	 * Removes the symbols field, then the number field through KillEditingData.
	 */
	void KillEditingSyms()
	{
		KillComboBox();
		Ed2.setVisible(false);
		Ed2.removeKeyListener(this);
		PP.remove(Ed2);

		Ed2 = null;

		Editing = false;

		Ed1.setCaretPosition(0);

		KillEditingData();
	}

	/**
	 * Clearing StepChosen makes the next step edit show the list again. Returns false when nothing
	 * was open.
	 */
	boolean KillEditing()
	{
		KillComboBox();
		StepChosen = false;
		ChoosingStep = false;

		if (Editing == false)
		{
			return false;
		}

		if (EditStrip)
		{
			KillEditingSyms();		
		}
		else
		{
			if (EditGraphSeq)
			{
				KillEditingGraphSeq();
			}
			else
			{
				KillEditingData();
			}
		}

		Editing = false;
		PP.repaint();
		return true;
	}

	/**
	 * Accepts the open edit and reopens the same mode on the next cell, returning false if the
	 * accept failed. Short of the last visible column it moves right. At that column it scrolls
	 * right while sheet columns remain; otherwise, or when forced, it goes to column 0 of the next
	 * row.
	 */
	boolean Tab(boolean force_new_line)
	{
		boolean			changed = false;
		int 			i;
		int 			shift;

		if (Editing == false)
		{
			return true;
		}

		if (AcceptEditing() == false)
		{
			return false;
		}

		if ((EditCol < (mmD.ColsOnScreen-1)) && (! force_new_line))
		{
			EditCol++;
		}
		else
		{
			if (! force_new_line)
			{
				// special case
				i = (EditCol + mmF.LeftCol +1);
				if (mmF.FixedCol >= 0)
				{
					i--;
				}
				if (i < mmSheet.MAX_COLS)
				{					
					shift = mmD.Right();
					changed = true;
					// Right() reports how many columns the view moved, and EditCol is shifted back
					// by that much plus one.
					EditCol = (EditCol- shift)+1;
				}
				else
				{
					if (EditRow >= (mmD.RowsOnScreen-1))
					{
						// Scrolls down by up to 8 rows, fewer on a short screen. The new EditRow
						// is the row after the old bottom: with 20 rows on screen, row 19 moves to
						// 11, so editing resumes at 12.
						i = 8;

						while(i > (mmD.RowsOnScreen-1))
						{
							i--;
						}
							
						mmF.TopRow += i;
						EditRow = (mmD.RowsOnScreen-1) - i + 1;
						EditCol = 0;

						mmF.LeftCol = 0;
						if (mmF.FixedCol == 0)
						{
							mmF.LeftCol = 1;
						}
						changed = true;
					}
					else
					{
						EditRow++;
						EditCol = 0;
						if (mmF.LeftCol != 0)
						{
							mmF.LeftCol = 0;
							if (mmF.FixedCol == 0)
							{
								mmF.LeftCol = 1;
							}
							changed = true;
						}
					}
				}
			}
			else
			{
				if (EditRow >= (mmD.RowsOnScreen-1))
				{
					i = 8;

					while(i > (mmD.RowsOnScreen-1))
					{
						i--;
					}
						
					mmF.TopRow += i;
					EditRow = (mmD.RowsOnScreen-1) - i + 1;
					EditCol = 0;

					mmF.LeftCol = 0;
					if (mmF.FixedCol == 0)
					{
						mmF.LeftCol = 1;
					}
					changed = true;
				}
				else
				{
					EditRow++;
					EditCol = 0;
					if (mmF.LeftCol != 0)
					{
						mmF.LeftCol = 0;
						if (mmF.FixedCol == 0)
						{
							mmF.LeftCol = 1;
						}
						changed = true;
					}
				}
			}
		}

		// After scrolling, cell rectangles are recomputed before the editor reopens so the new
		// field lands on the right cell.
		if (changed)
		{
			mmD.SetRects();
			mmD.SetCellRects();
		}

		if (EditStrip)
		{
			EditSymbols(EditRow, EditCol);		
		}
		else
		{
			if (EditGraphSeq)
			{
				EditGraphSeq(EditRow, EditCol);
			}
			else
			{
				EditData(EditRow, EditCol);
			}
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
	}

	/**
	 * The focus methods have no effect here.
	 */
	public void focusGained(FocusEvent e)
	{
		return;
	}

	public void focusLost(FocusEvent e)
	{
		return;
	}

	/**
	 * Enter accepts, Escape cancels and Tab moves on. Tab arrives here only because each field has
	 * focus traversal keys turned off.
	 */
	@Override
	public void keyTyped(KeyEvent e) 
	{
		if (e.getKeyChar() == '\n')
		{
			AcceptEditing();
			return;
		}

		if (e.getKeyChar() == '\u001B')
		{
			KillEditing();
			return;
		}

		if (e.getKeyChar() == '\t')
		{
			Tab(false);
			return;
		}
	}

    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    { 
    }

}

//  end of file -- mmUI.java
