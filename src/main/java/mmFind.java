/*
 * Builds and runs a find-and-replace strip across the top of the sheet window on PaintPanel PP,
 * with a list of saved instructions kept in mmF.find_specs. FdSetUp must run first; the Swing
 * controls are built on the second FdPaintInfoLine call, and FdShutDown removes them and gives the
 * top area back. Button presses reach actionPerformed, which dispatches on each button's action
 * command to the search and replace methods. These share a cursor in CurRow/CurCol, walk mmS.cells
 * through Find and Compare, and edit the svalue of the last cell found. AutoMode decides whether
 * they prompt, re-read the fields and mark the hit.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mmFind implements ActionListener, KeyListener {
	mmJFrame 		mmF;
	PaintPanel 		PP;
	mmCal			mmC;
	mmSheet			mmS;
	mmDraw			mmD;
	mmToolBars			mmT;
	
	Dimension 	Dim;
	
	Font 		fBasic;
	FontMetrics fmBasic;

	Font 		fTiny;
	FontMetrics fmTiny;

	Font 		fBold;
	Font 		fBold2;
	Font 		fBasicB;
	
	static int		LEFT_SPACE 	= 	6;
	static int		TOP_SPACE  	= 	60;
	static int		LINE_SPACE 	= 	19;
	static int		BOX_ADJ 	= 	14;
	
	/**
	 * Pixel height of the strip, reserved through mmD.TopOn; the Exit button sits LINE_SPACE+8
	 * above its bottom, at y 135.
	 */
	static int		MyHeight 	= 	162;
	Rectangle		MyRect 		= 	new Rectangle();
	Rectangle		ShortInfoRect 		= 	new Rectangle();
	
	/**
	 * Counts FdPaintInfoLine calls since FdSetUp: at 1 the call only repaints, at 2 it also builds
	 * the controls, above 2 it just paints.
	 */
	int				WReady  = 		0;
	
	Graphics g;
		

	/**
	 * Every button made by MakeButton, so painting and shutdown can reach them; LastButton is how
	 * many are filled, and FdMakeStuff makes 12 of the 15 slots.
	 */
	JButton 	[] 		Butts;
	int					MAX_BUTTONS = 15;
	int					LastButton 	= 0;
	
	Color BC =  new Color(239, 224, 220);
	Color BC1 =  new Color(247, 235, 217);
	Color BC2 =  new Color(250, 243, 210);

	JList 			LB;
	JScrollPane 	SP;

	/**
	 * Row texts for the instruction list, in spec order, so a list index is also an index into
	 * mmF.find_specs.
	 */
	Vector 			V;
	
	JCheckBox		CaseBox;

	/**
	 * Colors 0, 1 and 2 pick BC, BC1 and BC2; any other value, and the Exit button, keep the
	 * default background. actionPerformed tests the action command, not the title.
	 */
	public JButton MakeButton(int color, String title, String tip, String command, Rectangle r) {
		JButton b;
		
		b = new JButton(title);
		b.setToolTipText(tip);
		b.setActionCommand(command);
		b.addActionListener(this);
		if ( !(title.equals("Exit")) ) {
			if ( color == 0 ) b.setBackground(BC);
			if ( color == 1 ) b.setBackground(BC1);
			if ( color == 2 ) b.setBackground(BC2);
		}
		b.setOpaque(true); 
		b.setSize(r.width, r.height);
		b.setBounds(r.x, r.y, r.width, r.height);
		
		b.setMargin(new Insets( 0, 0, 0, 0) );
		b.setVisible(true); 
		PP.add(b);
		Butts[LastButton++] = b;
		return b;
	} // MakeButton
	
	void ButtonKill(JButton b) {
		b.setVisible(false); 
		PP.remove(b);
		b = null;
	} // ButtonKill

	/**
	 * Copies the frame's shared objects, sizes MyRect to the window width and MyHeight, clears the
	 * find marker and reserves the top strip. Resetting WReady makes the next paints build the
	 * controls.
	 */
	public void FdSetUp(mmJFrame frame) {
		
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
		
		mmD.SetFindRowCol(-1, -1);
		mmD.TopOn(MyHeight);
		WReady = 0;
		} // FdSetUp
	
	/**
	 * The zero counts and null checks let this run on a fresh object before the controls were ever
	 * built.
	 */
	public void FdShutDown() {
		int i;
		
		for ( i = 0 ; i < LastButton ; i++ ) {				
			if ( Butts[i] != null ) ButtonKill(Butts[i]);
		}

		for ( i = 0 ; i < LastBox ; i++ ) {
			if ( SPs[i] != null ) {
				SPs[i].setVisible(false);				
				PP.remove(SPs[i]);
				SPs[i]  = null;					
				}	
				if ( LBs[i] != null ) {
				LBs[i].setVisible(false);				
				PP.remove(LBs[i]);
				LBs[i] = null;				
			}
		}
		
		if ( FindTF != null ) {
			FindTF.setVisible(false);
			PP.remove(FindTF);
		}
		if ( ReplaceTF != null ) {
			ReplaceTF.setVisible(false);
			PP.remove(ReplaceTF);
		}
		if ( CaseBox != null ) {
			CaseBox.setVisible(false);
			PP.remove(CaseBox);
		}
		if ( WordBox != null ) {
			WordBox.setVisible(false);
			PP.remove(WordBox);
		}
		if ( NameTF != null ) {
			NameTF.setVisible(false);
			PP.remove(NameTF);
		}
		mmD.TopOff();
	} // FdShutDown
		
	/**
	 * Match Case and Stands Alone settings of the current search, set by GetStuff or DoAll and
	 * read by CompareIt and the replace methods.
	 */
	boolean 	Case = false;
	JCheckBox	WordBox;
	boolean		Word = false;
		
	JList ActionsLB;
	
	JTextField FindTF; 
	JTextField ReplaceTF;
	String FindStr;
	String UFindStr;
	String ReplaceStr;
	
	JTextField NameTF;
		
	/**
	 * Room for list and scroll pane pairs recorded by AddBox; FdMakeStuff builds one, ActionsLB.
	 */
	int				MAX_BOXES = 10;
	int				LastBox = 0;	
	JScrollPane 	[]SPs;
	JList			[]LBs;	
	
	void AddBox() {
		SPs[LastBox] = SP;
		LBs[LastBox] = LB;
		LastBox++;
	} // AddBox

	/**
	 * Builds one row per saved spec; for example watch_case and word set with find ab and replace
	 * xy gives "Case Alone Find: ab  Repl: xy". The Vector's initial capacity does not limit its
	 * size.
	 */
	void LoadV() {
		int i;
		find_spec fs;
		String s;
		
		V = new Vector(mmF.MAX_FIND_SPECS+2);
		
		for ( i = -1 ; ++i < mmF.MaxFinds ;)  {
			fs = mmF.find_specs[i];
			s = "";
			if ( fs.watch_case ) s += "Case ";
			if ( fs.word      ) s += "Alone";
			if ( fs.find_str != null && fs.find_str.length() > 0 ) {
				if ( s.length() != 0 ) s += " ";
				s += "Find: "+fs.find_str+"  ";
			}
			if ( fs.replace_str != null && fs.replace_str.length() > 0 ) {
				s += "Repl: "+fs.replace_str;
			}	
			V.add(s);
		}
		// An empty list still shows one row, None; ActionPicked ignores picks on it because
		// MaxFinds is 0.
		if ( mmF.MaxFinds == 0 ) V.add("None"); 
	} // LoadV

	/**
	 * With reload_only it refills ActionsLB, ignores r and returns null, which is why the Clear,
	 * Delete and Keep paths can pass a null rectangle. Otherwise it builds a single-selection list
	 * inside a scroll pane at r, adds it to PP and records the pair; fmTiny must already be set.
	 */
	JList MakeListBox(Rectangle r, boolean reload_only) {
		JList listb = null;
		JScrollPane spane = null;

		if ( reload_only ) {
			LoadV();
			ActionsLB.setListData(V);
			return null;
		}
		
		LB = null;
		SP = null;
		
		LoadV();
		
		listb = new JList<Object>(V);
		listb.setSelectedIndex(-1);
		listb.setOpaque(true); 
		listb.setFixedCellHeight(fmTiny.getHeight());
		listb.setFont(fTiny);
		listb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listb.setLayoutOrientation(JList.VERTICAL);
		listb.setForeground(new Color(25, 25, 25)); 

		listb.setBounds(r);
		listb.setVisible(true);

			spane = new JScrollPane();
			
			spane.setViewportView(listb);
			spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			spane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			spane.setBounds(r);
			spane.setBackground(Color.white);
			spane.setForeground(new Color(25, 25, 25)); 

            listb.setVisibleRowCount(20);

			spane.setVisible(true);
			PP.add(spane);

		spane.revalidate();
			
		
		LB = listb;
		SP = spane;
		AddBox();
		
		return listb;
	} // MakeListBox
	
	JCheckBox MakeCheckBox(String text, Rectangle r) {
		JCheckBox cbx = new JCheckBox(text);
		
		cbx.setMargin(new Insets(0, 0, 0, 0));
		cbx.setFont(fBold); 
		cbx.setBackground(Color.white);
		
		cbx.setBounds(r);
		
		cbx.setSelected(false);
		cbx.setVisible(true);
		PP.add(cbx);
		return cbx;
	} // MakeCheckBox

	/**
	 * Builds a fixed-size empty field at rt and adds it to PP. Disabling focus traversal keys
	 * keeps Tab from moving focus out of the field.
	 */
	JTextField MakeTextField(String s, Rectangle rt) {
		JTextField tf;
		
		tf = new JTextField("", 30);
		tf.setBounds(rt.x, rt.y, rt.width, rt.height);
		tf.setSize(rt.width, rt.height);
		tf.setPreferredSize(new Dimension(rt.width, rt.height));
		tf.setMinimumSize(new Dimension(rt.width, rt.height));
		tf.setMaximumSize(new Dimension(rt.width, rt.height));
	    tf.setFont(fBold2);
		tf.setBackground(Color.white);
		tf.setFocusTraversalKeysEnabled(false);		
		tf.setVisible(true);		
		PP.add(tf);
		return tf;
	} // MakeTextField
	
	void Changed() {
		}

	/**
	 * Draws on g, the Graphics that FdPaintInfoLine took from mmD.curG.
	 */
	public void gds(int x, int y, String s) {
		g.setColor(Color.black);	
		g.setFont(fBold);
		g.drawString(s, x, y);
	} // gds

	void Clear() {
		FindTF.setText("");
		ReplaceTF.setText("");
		
	} // Clear

	/**
	 * Scratch arrays for ReplaceWords, one slot per piece of a cell's text.
	 */
	int				MAX_WORDS = 200;
	String 			[]words;
	boolean			[]could_be;
	int col2;
	int col3;
	int col4;
	
	/**
	 * Builds all controls, from the second FdPaintInfoLine call. fmTiny is read from g before the
	 * list box uses it for its row height. One Rectangle r is moved between calls; each Make
	 * method reads its numbers when called, so later moves affect only later controls.
	 */
	void FdMakeStuff() {
		Rectangle r;
		int i;
		
		words = new String[MAX_WORDS];
		could_be = new boolean[MAX_WORDS];
		Butts = new JButton[MAX_BUTTONS];
		
		LBs = new JList[MAX_BOXES];			
		SPs = new JScrollPane[MAX_BOXES];

		fBold = new Font("Dialog", Font.BOLD, 12);
		fBold2 = new Font("Dialog", Font.BOLD, 14);
		
		fBasic = new Font("Dialog", Font.PLAIN, 14);
		fBasicB = new Font("Dialog", Font.BOLD, 14);

		fTiny = new Font("Monospaced", Font.BOLD, 12);

		g.setFont(fTiny);
		fmTiny = g.getFontMetrics();
				
		r = new Rectangle();
		
		r.y = MyRect.y+MyRect.height-LINE_SPACE-8;
		r.x = LEFT_SPACE;
		r.height = LINE_SPACE;
		r.width = 80;
		MakeButton(0, "Exit","Exit","Exit", r);
		
		r.x = LEFT_SPACE;
		r.y = MyRect.y + LINE_SPACE + 2;
		r.width = 300;
		r.height = 100;
		ActionsLB = MakeListBox(r, false);				
		
		ActionsLB.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				if ( ActionsLB == null ) return;
				// Picks by mouse and by the arrow keys reach ActionPicked.
				if ( ActionsLB.getSelectedIndex() < 0 ) return;
				ActionPicked();
			}
		}); // ListSelectionListener

		// col2 is 6 + 300 + 15 = 321; col3 becomes 321 + 155 + 15 = 491 and col4 661, putting the
		// three fields side by side at y 21.
		col2 = r.x + r.width + 15;
		r.x = col2;
		r.height = LINE_SPACE+2;
		r.width = 155;
		
		// i keeps the first button row, 21 + 21 + 4 = 46, before r changes.
		i = r.y + r.height + 4;
		FindTF = MakeTextField("", r);

		col3 = r.x + r.width + 15;
		r.x = col3;
		ReplaceTF = MakeTextField("", r);

		col4 = r.x + r.width + 15;
		r.x = col4;
		NameTF = MakeTextField("", r);
		
		r.height = LINE_SPACE - 4;
		r.x = col2;
		r.y = i;
		r.width = 70;		
		MakeButton(0, "Find First","Find First In Table","First", r);
		
		r.x = col2 + r.width + 15;
		MakeButton(0, "From Here","Find First From Top Row On Screen","From Here", r);
	
		r.y += LINE_SPACE;
		r.x = col2;
		r.width = 70;		
		MakeButton(0, "Previous","Find Previous Instance","Previous", r);
		
		r.width = 70;				
		r.x += 85;
		MakeButton(0, "Next","Find Next Instance","Next", r);
	
		r.y = i;
		r.width = 155;
		r.x = col4;
		MakeButton(2, "Add Instruction","","Keep", r);
	
		r.y += LINE_SPACE;
		r.x = col3;		
		MakeButton(1, "Replace This One", "Replace Last One Found", "Replace One", r);

		r.x = col4;		
		MakeButton(2, "Delete Instruction", "Delete Selected Instruction", "Delete", r);

		r.y += LINE_SPACE;
		// i keeps y 84, where the check boxes go under the search buttons in col2.
		i = r.y;
		r.x = col3;
		MakeButton(1, "Replace All", "Replace All Instances", "Replace All", r);

		r.x = col4;
		MakeButton(2, "Clear All Instructions", "", "Clear", r);

		r.y += LINE_SPACE;
		r.x = col3;
		MakeButton(1, "Do All Instructions / Cells", "Execute All Replace Instructions", "Do All", r);

		r.x = col4;
		MakeButton(2, "Explain", "Explain This Screen", "Tips", r);

		r.y = i;
		r.x = col2;
		CaseBox = MakeCheckBox("Match Case", r);
	
		r.y += LINE_SPACE;
		WordBox = MakeCheckBox("Stands Alone", r);
			
		mmD.SetFindRowCol(-1, -1);
	} // FdMakeStuff
	
	/**
	 * Paints each time, taking g from mmD.curG first because FdMakeStuff and gds draw with it. It
	 * fills the strip white, draws a 30-pixel BC band near its bottom, writes the column headings
	 * and repaints each control.
	 */
	@SuppressWarnings("unchecked")
	public void FdPaintInfoLine() {
		int i;

		g = mmD.curG;
		Rectangle r;		
		

		MyRect.width = mmD.WindowRect.width;
		
		if ( ++WReady < 2 ) {
			PP.repaint();
			return;
		}
		
		if ( WReady == 2 ) FdMakeStuff();

		r = new Rectangle(MyRect);
		ShortInfoRect = new Rectangle(r);

		ShortInfoRect.height -= LINE_SPACE;

		g.setColor(new Color(255, 255, 255));						
		g.fillRect(0, 0, r.width, r.height);						

		g.setColor(BC);						
		g.fillRect(r.x, r.height-33, r.width, 30);						
		

		gds(LEFT_SPACE, 16, "Saved Instructions ( stored in file ) :");	
		gds(col2, 16, "To Find :");	
		gds(col3, 16, "Replace With :");	
		gds(col4, 16, "Found Cell and Contents :");	
		
		for ( i = 0 ; i < LastButton ; i++ ) {				
			Butts[i].repaint();
		}
		for ( i = 0 ; i < LastBox ; i++ ) {				
			SPs[i].repaint();
		}
		FindTF.repaint();
		ReplaceTF.repaint();
		CaseBox.repaint();
		WordBox.repaint();
		NameTF.repaint();
		
	} // FdPaintInfoLine

	/**
	 * Every action first ends cell editing through mmD.KillEditing. Clear and Delete have no
	 * return, but no later test matches their commands.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String ac;

		ac = ae.getActionCommand();
		if ( ac == null ) return;
		if ( ac.length() == 0 ) return;
		
		mmD.KillEditing();
		
		if ( ac.equals("Exit") ) {
			mmF.ShowFind();
			return;
		}

		if ( ac.equals("First") ) {
			First();
			return;
		}

		if ( ac.equals("From Here") ) {
			FromHere();
			return;
		}

		if ( ac.equals("Next") ) {
			Next();
			return;
		}
		
		if ( ac.equals("Previous") ) {
			Previous();
			return;
		}

		if ( ac.equals("Replace One") ) {
			ReplaceOne();
			PP.repaint();
			return;
		}
		
		if ( ac.equals("Keep") ) {
			Keep();
			return;
		}
		
		if ( ac.equals("Clear") ) {
			mmF.MaxFinds = 0;
			MakeListBox(null, true);
		}

		if ( ac.equals("Delete") ) {
			// Deletes the spec last picked in the list; ActionSelected stays -1 until a row is
			// picked.
			mmF.DeleteFindSpec(ActionSelected);
			MakeListBox(null, true);
		}

		if ( ac.equals("Replace All") ) {
			ReplaceAll();
			PP.repaint();
			return;
		}
		
		if ( ac.equals("Do All") ) {
			DoAll();
			Clear();
			PP.repaint();
			return;
		}

		if ( ac.equals("Tips") ) {
			Tips();
			PP.repaint();
			return;
		}

	} // actionPerformed
	
	public void Tips() {
		
		mmF.ShowMessageBox("Reusable instructions to Find, or Find and Replace items can be stored with a file.\n"+
		"You must save the file to record any changes made to the list of such instructions.\n\n"+
		"Use the 'Add Instruction' button to place a new instruction at the list top.\n"+
		"An instruction can be called back into play by clicking on it.\n"+
		"To delete an instruction, click on it, and then click the 'Delete Instruction' button.\n\n"+
		"Saved Find instructions can allow you too easily move to spots in your table for\n"+
		"potentially cloning and adding new data rows or other purposes.\n\n" +
		"Saved Find / Replace instructions can allow you to use abbreviations when entering\n"+
		"data. Simply set up instructions to replace the abbreviations. Generally, these will\n"+
		"designated with the 'Match Case' and 'Stands Alone' options to minimize the chance\n"+
		"of replacing data by accident.\n\n" +
		"Examples: " +
		"\n\n           XYZ stands alone in all the following instances:  XYZ abc XYZ ABC XYZ"+
		"\n           XYZ stands alone in none of the following instances:  aXYZ XYZb XYZXYZ"+"\n\n" +
		"The Find function never checks values that were calculated. It only checks cells with\n"+
		"data you entered.\n\n"+
		"The 'Do All Instruction / Cells' button checks all instructions that replace one\n"+
		"value with another across all cells with entered data.\n\n");
		} // Tips
		
	int			ActionSelected = -1;
	
	/**
	 * Copies the picked spec into the fields and check boxes so the buttons act on it. Picks past
	 * the last spec, such as the None row, are ignored.
	 */
	public void ActionPicked() {
		find_spec fs;

		ActionSelected = ActionsLB.getSelectedIndex();
		if ( ActionSelected < 0 ) return;
		if ( mmF.MaxFinds == 0 ) return;
		if ( ActionSelected >= mmF.MaxFinds ) return;
		fs = new find_spec();
		fs = mmF.find_specs[ActionSelected];
		FindTF.setText(fs.find_str); 
		ReplaceTF.setText(fs.replace_str);
		CaseBox.setSelected(fs.watch_case);
		WordBox.setSelected(fs.word);
		NameTF.setText("");
	} // ActionPicked
	
	/**
	 * Saves the field values as a new spec and reloads the list; nothing is saved when the find
	 * field is empty.
	 */
	public void Keep() {
		find_spec fs;
		
		if ( !GetStuff(false) ) return;
		
		fs = new find_spec(); 
		fs.watch_case = Case;
		fs.word = Word;
		fs.find_str = FindStr;
		fs.replace_str = ReplaceStr;
		
		mmF.AddFindSpec(fs);
		MakeListBox(null, true);
	} // Keep

	/**
	 * An empty find text shows a message and returns false, which callers treat as a cancelled
	 * action.
	 */
	public boolean GetStuff(boolean replace) {
		
		Case = CaseBox.isSelected();
		Word = WordBox.isSelected();
		FindStr = FindTF.getText();
		ReplaceStr = ReplaceTF.getText();
		if ( FindStr != null ) FindLen = FindStr.length();
		else FindLen = 0;
		if ( FindLen < 1 ) {
			mmF.ShowMessageBox("No Text To Find\n");
			return false;
		}
		UFindStr = FindStr.toUpperCase();
		return true;
	} // GetStuff

	
	/**
	 * Search cursor: where a search starts, moved by Compare onto each hit, so Next, Previous and
	 * ReplaceOne carry on from the last found cell.
	 */
	int 	CurRow;
	int 	CurCol;
	int 	Direction;
	int 	FindLen;
	boolean found = false;
	/**
	 * Cell of the current hit, or -1 after a miss; ReplaceAll loops while FCol is not negative.
	 */
	int 	FRow;
	int 	FCol;
	
	
	/**
	 * 0 for a user action, 1 during ReplaceAll, 2 during DoAll. Outside 0 no not-found message
	 * appears and no hit is marked; First skips GetStuff only in 2, Next and ReplaceOne in 1 and
	 * 2.
	 */
	int		AutoMode = 0;
	
	/**
	 * Runs ReplaceAll for each saved spec that has a replace text, loading its options into the
	 * search state instead of reading the fields; find-only specs are skipped.
	 */
	public void DoAll() {
		int i;
		find_spec fs;
		
		for ( i = -1, AutoMode = 2 ; ++i < mmF.MaxFinds ; ) {
			fs = mmF.find_specs[i];
			if ( fs == null ) continue;
			Case = fs.watch_case;
			Word = fs.word;
			FindStr = fs.find_str; 
			UFindStr = FindStr.toUpperCase();
			FindLen = FindStr.length();
			ReplaceStr = fs.replace_str;
			if ( ReplaceStr == null ) continue;
			if ( ReplaceStr.length() < 1 ) continue;
			ReplaceAll();
		}
		mmD.SetFindRowCol(-1, -1);
		NameTF.setText("");
		AutoMode = 0;
	} // DoAll
		
	/**
	 * Each pass replaces in the current hit, then Next searches from the column after it, so each
	 * cell is visited once even when the new text still holds the find text. The loop ends when a
	 * search leaves FCol at -1.
	 */
	public void ReplaceAll() {
		// Set only from 0 so a call from DoAll keeps mode 2, and reset only when this call set it.
		if ( AutoMode == 0 ) AutoMode = 1;
		
		for ( First() ; FCol >= 0 ; ) {
			ReplaceOne();
			Next();
		}
		if ( AutoMode == 1 ) AutoMode = 0;
		NameTF.setText("");
		mmD.SetFindRowCol(-1, -1);
	} // ReplaceAll
	
	/**
	 * FRow and FCol are cleared before GetStuff so a failed read leaves no hit for ReplaceAll to
	 * loop on.
	 */
	public void First() {
		
		FRow = -1;
		FCol = -1;
		if ( AutoMode != 2 ) {
			if ( !GetStuff(false) ) return;
		}
		Direction = 1;
		CurCol = 0;
		CurRow = 0;
		if ( !MesFind() ) return;
		if ( AutoMode == 0 ) mmD.SetFindRowCol(FRow, FCol);
	} // First
	
	public void FromHere() {
		
		if ( AutoMode != 2 ) {
			if ( !GetStuff(false) ) return;
		}
		Direction = 1;
		CurRow = mmF.TopRow;
		CurCol = 0;
		FRow = -1;
		FCol = -1;
		if ( !MesFind() ) return;
		if ( AutoMode == 0 ) mmD.SetFindRowCol(FRow, FCol);
	} // FromHere
	
	/**
	 * On a miss CurCol is put back, leaving the cursor on the last hit so ReplaceOne still acts on
	 * that cell.
	 */
	public void Next() {
		int i;
		
		if ( AutoMode == 0 ) {
			if ( !GetStuff(false) ) return;
		}
		Direction = 1;
		i = CurCol;
		CurCol++;
		FRow = -1;
		FCol = -1;
		if ( !MesFind() ) {
			CurCol = i;
			return;
		}
		if ( AutoMode == 0 ) mmD.SetFindRowCol(FRow, FCol);
	} // Next
	
	/**
	 * Scans backward and always re-reads the fields. From row 0 column 0 the start column is -1,
	 * so Find moves to row -1 and stops at once.
	 */
	public void Previous() {
		int i;
		
		if ( !GetStuff(false) ) return;
		i = CurCol;
		Direction = -1;
		CurCol--;
		FRow = -1;
		FCol = -1;
		if ( !MesFind() ) {
			CurCol = i;
			return;
			}
		if ( AutoMode == 0 ) mmD.SetFindRowCol(FRow, FCol);
	} // Previous

	/**
	 * In AutoMode 0 a miss shows a top-of-table or end-of-table message chosen by Direction; other
	 * modes return the result silently.
	 */
	boolean MesFind() {
		boolean tf = Find();

		if ( AutoMode != 0 ) return tf;
		
		if ( tf ) return tf;
		
		if ( Direction < 0 ) mmF.ShowMessageBox("Top of table reached.\nText not found.\n\n");
		else mmF.ShowMessageBox("End of table reached.\nText not found.\n\n");

		return false;
	} // MesFind

	
	// Walks the cell grid row by row in the current direction, wrapping columns onto the next or previous row
	boolean Find() {
		int r;
		int c;
		
		// Scans from CurRow/CurCol and stops once the row leaves 0..504. Going forward, a column
		// past 25 moves to column 0 of the next row; going backward, a negative column moves to
		// column 25 of the row above.
		for ( r = CurRow, c = CurCol ; r >= 0 ; ) {
			if ( r >= mmSheet.MAX_ROWS ) break;
			if ( c < 0 ) {
				c = mmSheet.MAX_COLS-1;
				r--;
			} else if ( c > mmSheet.MAX_COLS-1 ) {
				c = 0;
				r++;				
			} else {
				if ( Compare( r, c ) ) return true;
				c += Direction;
			}
		}		
		return false;
	} // Find

	/**
	 * CurRow/CurCol must already point at the cell: CurCol 2 and CurRow 9 give "C10 : " followed
	 * by s.
	 */
	void LoadCellInfo(String s) {
		String sn;
		char c;
		
		NameTF.setText("");
		if ( CurCol < 0 ) return;
		c = (char)('A'+CurCol);
		sn =  Character.toString(c) + Integer.toString(CurRow+1);
		NameTF.setText(sn+" : "+s);
	} // LoadCellInfo

	/**
	 * Only entered, not calculated, cells are searched. The text is trimmed before matching and
	 * text shorter than FindLen is rejected at once; a hit moves the cursor and shows the
	 * untrimmed text.
	 */
	boolean Compare( int row, int col) {
		cell cel;
		String s;
		String s1;
		int len;
		
		cel = mmS.cells[row][col];
		if ( cel == null ) return false;
		if ( cel.calculated ) return false;
		if ( !cel.entered ) return false;
		s = cel.svalue;
		if ( s == null ) return false;
		s1 = s.trim();
		len = s1.length();
		if ( len < FindLen ) return false;	
		if ( !CompareIt(s1) ) return false;
		FRow = row;
		FCol = col;
		CurCol = col;
		CurRow = row;
		LoadCellInfo(s);
		return true;
	} // Compare

	/**
	 * A space or the string edge must lie on each side of the FindLen characters at start. With
	 * FindLen 3, XYZ at 0 in "XYZ abc" passes; in "aXYZ" the match at 1 fails on the a. Only the
	 * space character counts.
	 */
	boolean IsWord (int start, String s) {
		char c;
		int len = s.length();
		
		if ( start > 0 ) {
			c = s.charAt(start-1);
			if ( c != ' ' ) return false;
		}
		if ( start+FindLen >= len ) return true;
		c = s.charAt(start+FindLen);
		if ( c != ' ' ) return false;
		return true;
	} // IsWord
	
	/**
	 * Ignoring case compares the upper-cased text with UFindStr. With Stands Alone, each later
	 * occurrence, starting one past the last, is tried until one stands alone or none remain.
	 */
	boolean CompareIt( String s ) {
		String s1;
		String fs;
		int i;
		int len;
		
		if ( !Case ) {
			s1 = s.toUpperCase();
			fs = UFindStr;
		} else {
			s1 = s;
			fs = FindStr;
		}
		
		i = s1.indexOf(fs);
		if ( i < 0 ) return false;
 
		if ( !Word ) return true;
		
		len = s.length();
		
		do {
			if ( IsWord(i, s) ) return true;
			if ( i+1 >= len ) return false;
			i = s1.indexOf(fs, i+1);
		} while ( i >= 0 );
		return false;
	} // CompareIt

	/**
	 * In AutoMode 0 it re-reads the fields first, so the current Replace text is used.
	 */
	void ReplaceOne() {
		cell cel;
		String s;
		String s1;
		
		if ( CurRow < 0 ) return;
		if ( CurCol < 0 ) return;
		
		if ( AutoMode == 0 ) {
			if ( !GetStuff(true) ) return;
		}
		
		cel = mmS.cells[CurRow][CurCol];
		if ( cel == null ) return;
		if ( cel.calculated ) return;
		if ( !cel.entered ) return;
		s = new String(cel.svalue);
		// Every occurrence in the whole cell is replaced, not only the one found. Pattern.quote
		// and Matcher.quoteReplacement keep characters such as $ and backslash literal.
		if ( !Word ) {
			if ( Case ) s1 = s.replace(FindStr, ReplaceStr);
			else {
				String st = "(?i)"+Pattern.quote(FindStr);
				s1 = s.replaceAll(st, Matcher.quoteReplacement(ReplaceStr));
			}
			LoadCellInfo(s1);
			cel.svalue = s1;
			mmD.SetFindRowCol( -1, -1);
			return;
		} 
		ReplaceWords(s, cel);
	} // ReplaceOne
	
	/**
	 * A piece is a candidate only when its word is exactly FindLen long, so a longer word holding
	 * the find text is left alone. "XYZ aXYZ XYZ" with find XYZ and replace Q gives pieces "XYZ",
	 * " aXYZ", " XYZ" and the result "Q aXYZ Q".
	 */
	void ReplaceWords(String s, cell cel) { 
		int len;
		int max;
		int i;
		int start;
		String s1;
		String s2;
		int spaces;
		int chars;
		
		max = 0;
		len = s.length();
		// Each piece holds its leading spaces followed by one word
		for ( i = 0 ; i < len && max < MAX_WORDS ; ) {
			start = i;
			
			for ( spaces = 0, chars = 0 ; i < len && s.charAt(i) == ' ' ; i++ ) spaces++; 
			for ( ; 	   i < len && s.charAt(i) != ' ' ; i++ ) chars++; 
			
			words[max] = s.substring(start, i);
			if ( chars == FindLen ) could_be[max] = true;
			else could_be[max] = false;
			max++;
			if ( i >= len ) break;
		}		
		// When every piece fit, start equals len and the tail added below is empty.
		start = i;
		// Joining the pieces in order rebuilds the cell text with the candidates replaced. Text
		// past the last piece that fits in words is kept as it is.
		for ( i = -1, s1 = ""; ++i < max ;) {
			if ( !could_be[i] ) {
				s1 += words[i];
				continue;
			}
			if ( Case ) s2 = words[i].replace(FindStr, ReplaceStr);
			else {
				String st = "(?i)"+Pattern.quote(FindStr);
				s2 = words[i].replaceAll(st, Matcher.quoteReplacement(ReplaceStr));
			}
			s1 += s2;
		}
		s1 += s.substring(start);
		LoadCellInfo(s1);
		cel.svalue = s1;
	} // ReplaceWords
	
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		e.getKeyChar();
	} // keyTyped

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
	
}
