/*
 * Builds and runs the top control band of a graph editor: a slot list over mmS.graphs, a
 * graph-type list, a parameter list whose rows depend on the type, name and title fields, and
 * action buttons, all placed at fixed pixel positions on PP. GSetUp reserves the band and resets
 * GReady. GPaintInfoLine then builds the components on its second call through GMakeStuff and
 * paints the labels on every later call. Selection state lives in GraphSelected and TheGraphType
 * and is copied to mmD.ActiveGraph. Get loads a slot into the widgets, Put writes the widgets
 * back, and the button commands route through actionPerformed.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mmGraphs implements ActionListener, KeyListener {	

	mmJFrame mmF;
	PaintPanel PP;
	mmCal mmC;
	mmSheet mmS;
	mmDraw mmD;
	mmToolBars mmT;
    Dimension Dim;
    Font fBasic, fTiny, fBold, fBasicB;
    FontMetrics fmBasic, fmTiny;
	
	/**
	 * Left margin and x position of the slot column; the painted labels use the same x, so
	 * changing it moves both.
	 */
	static int LEFT_SPACE = 6;
	static int TOP_SPACE = 60;
	/**
	 * Vertical step between rows; the list heights are derived from it, for example 19 * 3 + 23 =
	 * 80 pixels.
	 */
	static int LINE_SPACE = 19;
	static int BOX_ADJ = 14;
	/**
	 * Height of the reserved top band; GSetUp passes it to mmD.TopOn, and the bottom row of
	 * buttons is placed at 0 + 142 - 19 - 8 = 115.
	 */
	static int MyHeight = 142;
    Rectangle MyRect = new Rectangle();
    Rectangle ShortInfoRect = new Rectangle();	
    
    /**
     * Counts calls to GPaintInfoLine since GSetUp: 1 only schedules a repaint, 2 builds the
     * components, and higher values only paint.
     */
    int GReady = 0;
    /**
     * Type code of the selected slot, 0 for none through 9; the code equals the row index in
     * TypeLB, so the list order and these codes must stay in step.
     */
    int TheGraphType = 0;
    graph TheGraph = null;
    
   	Graphics g;
   	
    // Buttons
    JButton Butts[];
    /**
     * Size of Butts; MakeButton stores each new button at LastButton without checking this bound,
     * and MakeGraphsButtons creates six.
     */
    int MAX_BUTTONS = 15;
    int LastButton = 0;
    
	// Lists
	JList LB;
	JScrollPane SP;
	/**
	 * Shared row data: each Make...List method fills V and then calls MakeListBox, which builds
	 * its JList from whatever V holds at that moment.
	 */
	Vector V;
	
	// Graphs
	int GraphSelected;
	JList GraphsLB;
	JScrollPane GraphsSP;

	// Graph Type
	JList TypeLB;
	JScrollPane TypeSP;
	
	// Cursor or Area
	JList CursorLB;
	JScrollPane CursorSP;
	
	// Text Fields
    JTextField ShortNameTF; 
    JTextField LongNameTF;
    
    /**
     * Creates an absolutely positioned button on PP that reports its command to actionPerformed
     * and records it in Butts so that GShutDown can remove it. Buttons other than "Exit" take the
     * toolbar's graphs colour, and the "Put" button then overrides that with light purple.
     */
    public JButton MakeButton (String title, String tip, String command, Rectangle r) {
		JButton b = new JButton(title); 
		
		b.setToolTipText(tip);
		b.setActionCommand(command);
	    b.addActionListener(this);
	    
	    if (!title.equals("Exit") ) b.setBackground(mmT.graphs); 
	    if (command.equals("Put") ) b.setBackground( new Color(204, 204, 255) ); 
	    b.setOpaque(true);

        b.setSize( r.width, r.height );
	    b.setBounds( r.x, r.y, r.width, r.height );
	    b.setMargin( new Insets(0,0,0,0) );
	    b.setVisible(true);

		PP.add(b);
		Butts[LastButton++] = b;
		
		return b;
	}
    
    /**
     * Hides the button and detaches it from PP; GShutDown calls this for each recorded button.
     */
    void ButtonKill ( JButton b ) {
    	b.setVisible(false);
		PP.remove(b);
		b = null;
    }

	/**
	 * Takes its collaborators from the frame and reserves MyHeight pixels at the top through
	 * mmD.TopOn. Resetting GReady to 0 makes the next GPaintInfoLine calls rebuild the components.
	 */
	public void GSetUp(mmJFrame frame ) {
		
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

		mmD.TopOn ( MyHeight );
		
		GReady = 0;
	}
	
	public void GShutDown() {
		mmD.TopOff();
		
		// GraphsSP is null when the components were never built, for example when the band was
		// shut before a second paint, so there is nothing to remove.
		if (GraphsSP == null) return;
		
		for (int i = 0; i < LastButton; ++i) {
			ButtonKill(Butts[i]);
		}
		
		GraphsSP.setVisible(false);
		PP.remove(GraphsSP);
		GraphsSP = null;
		
		GraphsLB.setVisible(false);
		PP.remove(GraphsLB);
		GraphsLB = null;

		CursorSP.setVisible(false);
		PP.remove(CursorSP);
		CursorSP = null;
		
		CursorLB.setVisible(false);
		PP.remove(CursorLB);
		CursorLB = null;

		TypeSP.setVisible(false);
		PP.remove(TypeSP);
		TypeSP = null;
		
		TypeLB.setVisible(false);
		PP.remove(TypeLB);
		TypeLB = null;
		
		LongNameTF.setVisible(false);
		PP.remove(LongNameTF);
	    LongNameTF = null;
	    
		ShortNameTF.setVisible(false);
		PP.remove(ShortNameTF);
		ShortNameTF = null;
	}
	
	/**
	 * Builds a single-selection list from V inside a scroll pane, with both given the bounds r,
	 * and adds the pane to PP. The list is returned and the pane is left in SP, which the next
	 * call overwrites, so each caller copies SP to its own field straight away. The row height
	 * uses fmTiny, so GMakeStuff must set fmTiny before the first call.
	 */
	JList MakeListBox ( Rectangle r, boolean allow_hz_scroll) {
		
		JList listb = null;
		JScrollPane spane = null;	
		
		LB = null;
		SP = null;
      listb = new JList(V);
      listb.setSelectedIndex(0);
      listb.setOpaque(true);
      listb.setFixedCellHeight(fmTiny.getHeight() + 2);
      listb.setFont (fTiny);
      listb.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      listb.setLayoutOrientation(JList.VERTICAL);
      
      listb.setForeground( new Color(25, 25, 25) );
      listb.setBackground(Color.white);
      listb.setBounds( r );
      listb.setVisible(true);
      
      spane = new JScrollPane();
  	  spane.setViewportView(listb);
  	  if (allow_hz_scroll == false ) spane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); // hide horizontal bar
  	  
  	  spane.setBounds(r );
  	  spane.setBackground(Color.white);
  	  spane.setForeground( new Color( 25,  25,  25) );
  	  listb.setVisibleRowCount(20);
  	  spane.setVisible( true );
  	  
  	  PP.add(spane);
  	  spane.revalidate();
  	   	  
  	  LB = listb;
  	  SP = spane;
  	  
  	return listb;
	}
	
	/**
	 * Returns a short label for the type of the slot at index which; a negative index is treated
	 * as 0, and an empty slot counts as type 0 and gives "None".
	 */
	public String GetTypeString ( int which ) {
		
		int gtype = 0;
		
		if (which < 0) which = 0;
		
		if (mmS.graphs[ which ] == null) gtype = 0;
		else gtype = mmS.graphs[which].gtype;
		
		String s = "";
	    if ( gtype == 1 ) s += "Pie 2D";
	    else if ( gtype == 2 ) s += "Pie 3D";
	    else if ( gtype == 3 ) s += "V Bar";
	    else if ( gtype == 4 ) s += "H Bar";
	    else if ( gtype == 5 ) s += "V Stk Br";
	    else if ( gtype == 6 ) s += "H Stk Br";
	    else if ( gtype == 7 ) s += "Area";
	    else if ( gtype == 8 ) s += "Lines";
	    else if ( gtype == 9 ) s += "Scatter";
	    else s += "None";
	    
	    return ( s );
	}
	
	/**
	 * Builds the graph-type list in the third column. Its ten rows are in code order, so the
	 * selected row index is used directly as the gtype value.
	 */
	void MakeGraphTypeList() {
		 
		 Rectangle r = new Rectangle();
		 
		 r.x = 258;
		 r.y = 24;
		 r.height = (LINE_SPACE * 3) + 23;
		 r.width = 170;
		 
		 V = new Vector(20);
		 V.add ( " None" ); 			// 0
		 V.add ( " A. Pie Chart 2D" ); 	// 1
		 V.add ( " A. Pie Chart 3D" );	// 2
		 V.add ( " B. Vr Bar Chart" );	// 3
		 V.add ( " B. Hz Bar Chart" );	// 4
		 V.add ( " B. Vr Stacked Bars" );	// 5
		 V.add ( " B. Hz Stacked Bars" );	// 6
		 V.add ( " B. Area Chart" );	// 7
		 V.add ( " C. X/Y Lines" );		// 8
		 V.add ( " C. Scatter Plot" );	// 9

		 TypeLB = MakeListBox ( r, false );
		 TypeSP = this.SP; // save
		 TypeLB.setSelectedIndex(0);
 
		 // A type change goes through CheckForNone, which creates, retypes or deletes the slot's
		 // graph; the parameter list is rebuilt only when that call reports that a change was
		 // made.
		 TypeLB.addListSelectionListener(new ListSelectionListener () {
			 
			 @Override
			 public void valueChanged ( ListSelectionEvent evt ) {
				 
				if (TypeLB == null) return;
				if (evt.getValueIsAdjusting() == false ) return;
				
				TheGraphType = TypeLB.getSelectedIndex();
				
				if ( CheckForNone() ) MakeCursorList();
			 }
		 });
	}
	
	/**
	 * Applies TheGraphType to the selected slot and returns whether anything changed. Choosing
	 * None on an empty slot changes nothing. Choosing a type on an empty slot creates a graph of
	 * that type. Choosing None on an existing graph asks the user first; any answer other than 0
	 * keeps the graph, otherwise the slot is cleared. After a change the slot list is reloaded so
	 * that its label matches.
	 */
	public boolean CheckForNone() {
		
		// Called when type selection changes
		
		if ( mmS.graphs[GraphSelected] == null && TheGraphType < 1) {
			return ( false ); // leave at None
		}
		
		if ( mmS.graphs[GraphSelected] == null ) {
			mmS.graphs[GraphSelected] = new graph();
			mmS.graphs[GraphSelected].gtype = TheGraphType;
		} 
		else {
			if ( TheGraphType < 1 ) {
				int answer = mmF.YesNoBox ( "A graph type of 'None' will delete\nthe graph.\n\n"
											+ "Is that what you want?\n\n"
											+ "If not, click 'No' and change it to something else.\n\n");
				if (answer != 0) return (false);
			}
			mmS.graphs[GraphSelected].gtype = TheGraphType;
			if ( TheGraphType < 1 ) mmS.graphs[GraphSelected] = null;
		}
		
		MakeGraphsList( true );
		PP.repaint();
		
		return ( true );
	}
	
	// Symbol Selection
	void CursorSelected () {
		CursorLB.getSelectedIndex();
	}
	
	/**
	 * Rebuilds the parameter list for TheGraphType in the fourth column. If a list already exists
	 * and the selected slot is empty or has type 0 or less, the old list is only hidden and kept.
	 * Otherwise it is removed and replaced. The row order here must match the index-to-symbol
	 * mapping in CursorOrArea; for example, row 3 of a lines chart maps to "X2".
	 */
	void MakeCursorList() {
		 
		 Rectangle r = new Rectangle();
		 
		 r.x = 442;
		 r.y = 24;
		 r.height = (LINE_SPACE * 3) + 23;
		 r.width = 140;
		 
		 if ( CursorLB != null ) {
			 if (mmS.graphs[GraphSelected] == null) {
				 CursorLB.setVisible (false);
				 return;
			 }
			 
			 if ( mmS.graphs[GraphSelected].gtype <= 0) {
				 CursorLB.setVisible (false);
				 return;
			 }
			 
			 CursorSP.setVisible(false);
			 PP.remove(CursorSP);
			 CursorSP = null;
			 
			 CursorLB.setVisible(false);
			 PP.remove(CursorLB);
			 CursorLB = null;
		 }
		 
		 // With type 0 none of the branches below add a row, so the list is built empty.
		 V = new Vector ( 20 );
		 
		 if ( TheGraphType == 1 || TheGraphType == 2 ) {
			 V.add ( " Values" );
			 V.add ( " Labels" );
		 }
		 else if ( TheGraphType >= 3 && TheGraphType <= 7 ) { // bar charts
			 V.add ( " Values Series 1" );
			 V.add ( " Values Series 2" );
			 V.add ( " Values Series 3" );
			 V.add ( " Categories" );
			 V.add ( " Name of Series 1" );
			 V.add ( " Name of Series 2" );
			 V.add ( " Name of Series 3" );
		 }
		 else if ( TheGraphType == 8 || TheGraphType == 9 ) { // lines or scatter
			 V.add ( " Y Values Series 1" );
			 V.add ( " X Values Series 1" );
			 V.add ( " Y Values Series 2" );
			 V.add ( " X Values Series 2" );
			 V.add ( " Name of Series 1" );
			 V.add ( " Name of Series 2" );
		 }
		 
		 CursorLB = MakeListBox ( r, true );
		 CursorSP = this.SP; // save
		 
		 CursorLB.addListSelectionListener(new ListSelectionListener () {
			 
			 @Override
			 public void valueChanged ( ListSelectionEvent evt ) {
				if (CursorLB == null) return;
				if (evt.getValueIsAdjusting() == false ) return;
				CursorSelected();
			 }
		 });
		 
		 CursorLB.setVisible(true);
	}
	
	
	/**
	 * Draws a bold black label on the Graphics that GPaintInfoLine last took from mmD.curG.
	 */
	public void gds ( int x, int y, String s ) {
		
		g.setColor( Color.black );
		g.setFont( fBold );
		g.drawString(s, x, y);
	}
	
	/**
	 * Copies the slot list's selection into GraphSelected; with no selection this gives -1 and
	 * shows a message, and the callers then return on the negative index.
	 */
	void CheckGraphSelection () {
		GraphSelected = GraphsLB.getSelectedIndex();
		if ( GraphSelected < 0 ) mmF.ShowMessageBox ("Select slot first");
	}
	
	/**
	 * Builds the slot labels ("n   name", the type label, or "Unused") and either refreshes the
	 * existing slot list or creates it. With reload_only set, GraphsLB must already exist, and the
	 * previous GraphSelected is reselected.
	 */
	void MakeGraphsList( boolean reload_only ) {
		
		int i;
		Rectangle r = new Rectangle();
		String s1 = "" ;
		String s2 = "" ;
		boolean ok;
		graph gr;
		int last_graph = 12;
		
		// The scan starts above index 12, so slots 0 to 12 are always listed, and the used slots
		// below 13 do not affect the count. For example, if slot 20 is the highest used slot, rows
		// 0 to 22 are listed; if no slot above 12 is used, rows 0 to 14 are listed.
		i = last_graph;
		while ( ++i < mmSheet.MAX_GRAPHS ) {
			if ( mmS.graphs[i] == null ) continue;
			last_graph = i;
		}
		
		// show two spare slots past the last used one, within the 25 slots
		last_graph += 2;
		if ( last_graph >= mmSheet.MAX_GRAPHS ) last_graph = mmSheet.MAX_GRAPHS - 1;
		
		V = new Vector ( mmSheet.MAX_GRAPHS );
		
		r.y = 24;
		r.x = LEFT_SPACE;
		r.height = (LINE_SPACE * 3) + 23;
		r.width = 120;
		
		i = -1;
		
		while ( true ) {
			++i;
			if ( i > last_graph ) break;
			
			ok = true;
			
			s1 = Integer.toString(i + 1);
		    s1 += "   ";
			
			gr = mmS.graphs[i];
			
			if ( gr == null ) {
				s1 += "Unused";
				V.add ( s1 ) ;
				continue;
			}
			
			if ( gr.name == null ) ok = false;
			else {
				// The trimmed name is stored back on the graph, so listing the slots also changes
				// the names held in mmS.graphs.
				gr.name = gr.name.trim();
				if ( gr.name.length() == 0 ) ok = false;
			}
			
			// A graph without a usable name is labelled by its type, or as "Unused" when its type
			// is 0.
			if ( ok == false && gr.gtype > 0) {
				s1 += this.GetTypeString(i);
				V.add ( s1 ) ;
				continue;
			}
			
			if ( ok == false && gr.gtype == 0) { // zeroed
				s1 += "Unused";
				V.add ( s1 ) ;
				continue;
			}
			
			s2 = gr.name;
			
			s1 += s2;
		    
			V.add ( s1 ) ;
		}
		
		if ( reload_only ) {
			 GraphsLB.setListData(V);	
			 GraphsLB.setSelectedIndex(GraphSelected); 
			 return;
		}
			
		GraphsLB = MakeListBox ( r, false );
		GraphsSP = this.SP; // save
		
		// A slot click makes that row current, loads it into the other widgets through Get and
		// repaints. It takes the row from the event's last index, not from the list's selection.
		GraphsLB.addListSelectionListener(new ListSelectionListener () {
			 
			 @Override
			 public void valueChanged ( ListSelectionEvent evt ) {
				 
				if (GraphsLB == null ) return;
				if (evt.getValueIsAdjusting() == false ) return;
				
				int i = evt.getLastIndex();
				GraphSelected = i;
				Get();
				PP.repaint();
			 }
		 });
	}	
	
	/**
	 * Creates an editable field of fixed size at rt and adds it to PP. The initial text is always
	 * empty; Get fills it later. Tab focus traversal is switched off on the field.
	 */
	JTextField MakeTextField ( String s, Rectangle rt ) {
		
		JTextField tf = new JTextField ( "", 30 );
		tf.setBounds(rt.x, rt.y, rt.width, rt.height);
		tf.setSize(rt.width, rt.height);
		tf.setPreferredSize(new Dimension(rt.width, rt.height));
		tf.setMinimumSize(new Dimension(rt.width, rt.height));
		tf.setMaximumSize(new Dimension(rt.width, rt.height));
	    tf.setFont( fBold );
	    tf.setBackground( Color.white );
	    tf.setFocusTraversalKeysEnabled(false);
	    
	    tf.setVisible( true );
		
		PP.add(tf);
		
		return (tf);
		
	}

	/**
	 * Lays out the action buttons and the two text fields. The first button sits at y 24; two row
	 * steps leave a blank row before Move Up at y 66, and Move Down follows at y 87. The bottom
	 * row then snaps to the band's last line at y 115. The short name field starts at y 24 and the
	 * title field two rows lower at y 66.
	 */
	void MakeGraphsButtons() {
		
		 Rectangle r = new Rectangle();
		 
		 r.x = 140; 
		 r.width = 100;
		 r.y = 24;
		 r.height = (LINE_SPACE - 3);
		 MakeButton ( "<< Set / Reset", "Reset details of selected slot" , "Put", r);

		 r.y += LINE_SPACE + 2;
		 r.y += LINE_SPACE + 2;
		 MakeButton ( "Move Up", "Move graph up on list" , "Up", r);
		 
		 r.y += LINE_SPACE + 2;
		 MakeButton ( "Move Down", "Move graph down on list" , "Down", r);
		 
		 r.y += LINE_SPACE + 2;
		 r.y = MyRect.y + MyRect.height - LINE_SPACE - 8;
		 r.height = (LINE_SPACE );
		 
		 r.x = 258;
		 r.width = 170;
		 MakeButton ( "Fill Pre-selected Area", "Fill pre-selected area with this parameter" , "Area", r);
		 
		 r.x = 442;
		 r.width = 140;
		 MakeButton ( "Make Cursor", "Make the cursor this parameter for clicking and dragging" , "Cursor", r);		

		 r.x = 597;
		 r.width = 140;
		 MakeButton ( "Important Tips", "Must Read!" , "Tips", r);
		 
		  // Short name
		  r.y = 24;
		  r.x = 597;
		  r.height = LINE_SPACE;
		  r.width = 90;
		  ShortNameTF =  MakeTextField ( "", r);
		  
		  // Long name
		  r.y = r.y + (LINE_SPACE + 2) + (LINE_SPACE + 2);
		  r.width = 220;
		  LongNameTF =  MakeTextField ( "", r);

	}
	
	/**
	 * Builds every component once, when GPaintInfoLine is called for the second time. The order
	 * matters: fmTiny is needed by MakeListBox, and Get needs the type list, the text fields and
	 * the parameter list to exist. Get therefore runs last. The parameter list is created here
	 * even with no type so that the later code can always hide or replace it.
	 */
	void GMakeStuff() {
		
		Butts = new JButton[ MAX_BUTTONS ];
		
		fBold = new Font("Dialog", Font.BOLD, 12);
		fBasic = new Font("Dialog", Font.PLAIN, 14);
		fBasicB = new Font("Dialog", Font.BOLD, 14);
		fTiny = new Font("Dialog", Font.BOLD, 12);
		
		GraphSelected = mmD.ActiveGraph;
		TheGraph = mmS.GetGraph (mmD.ActiveGraph);
		if ( TheGraph != null ) TheGraphType = TheGraph.gtype;
		else TheGraphType = 0;
		
	    // The font metrics come from the paint Graphics g, which is why building waits until a
	    // paint has supplied g.
	    g.setFont(fTiny);
	    fmTiny = g.getFontMetrics();
	 	
		Rectangle r = new Rectangle();
		 
		 // Slots
		 r.y = MyRect.y + MyRect.height - LINE_SPACE - 8;
		 r.x = LEFT_SPACE;
		 r.height = (LINE_SPACE);
		 r.width = 120;
		 MakeGraphsList (false);
		 
		 GraphsLB.setSelectedIndex(mmD.ActiveGraph); 
		 GraphsLB.ensureIndexIsVisible(GraphSelected);
		 
		 // Buttons
		 MakeGraphsButtons();
		 
		 // Make list only when appropriate
		 MakeCursorList();
		 CursorLB.setVisible(false);

		 // Graph types
		 MakeGraphTypeList();
		 
		 // Fill in data
		 Get();
		 
		 PP.repaint();
	}
	
	
	/**
	 * Paints the band's background, the coloured bottom strip and the column labels on mmD.curG.
	 * On the first call after GSetUp it only requests a repaint, and on the second call it also
	 * builds the components. The label x positions match the component columns set in the Make
	 * methods.
	 */
	public void GPaintInfoLine()  {
		
		g = mmD.curG;
		MyRect.width = mmD.WindowRect.width;
		
		++GReady;
		if ( GReady < 2 ) {
		    PP.repaint();
			return;
		}
		
		if (GReady == 2) this.GMakeStuff();
		
		Rectangle r = new Rectangle( MyRect );
		ShortInfoRect = new Rectangle(r);
		ShortInfoRect.height -= LINE_SPACE;
		
		int y;
		
		g.setColor( new Color(255, 255, 255) );
		g.fillRect(0, 0, r.width, r.height );
		
		g.setColor( mmT.graphs );
		// The strip is 30 pixels high, starting 33 pixels above the bottom of the band, behind the
		// bottom row of buttons.
		g.fillRect(r.x, r.height - 33, r.width, 30);
		
		// Labels
		y = 22;

		gds (LEFT_SPACE,  16, "Choose Slot:");
		
		gds (140,  16, "Action:");
		
		gds (260,  16, "Graph Type:");
		
		gds (442,  16, "Choose Parameter:");
		 
		 y = 45;
		 if ( this.GraphSelected < 0 ) GraphSelected = 0;
		 
		 y = 16;
		 gds (597,  y, "Short Name:" );
		 
		 y += (LINE_SPACE + 2) + (LINE_SPACE + 2) ;
		 gds (597,  y, "Graph Title:" );
		 
		g.setColor( Color.black );
	    g.setFont( fBasic );

	    g.setColor(new Color(60, 60, 60)); 
	    g.setFont( fBasicB );
	    g.drawString ( "Graphs", 25, MyRect.height - 12); 

	}
	
	/**
	 * Makes slot which the current one from outside this class: it selects and scrolls to the row
	 * and then loads its data through Get.
	 */
	public void AdjustActive ( int which ) {
		GraphSelected = which; // select
		GraphsLB.setSelectedIndex(which); 
		GraphsLB.ensureIndexIsVisible(GraphSelected);
		GraphsLB.revalidate();
		Get(); // fill in
	}
	
	/**
	 * Loads the selected slot into the widgets: type list, name, title and parameter list. The
	 * slot is then written back to mmD.ActiveGraph. An empty slot shows type None, blank fields
	 * and a hidden parameter list.
	 */
	void Get() {
		 
		CheckGraphSelection();
		 
		 if ( this.GraphSelected < 0 ) return;
		 if ( this.GraphSelected >= mmSheet.MAX_GRAPHS ) return;
		 
		 TheGraph = mmS.graphs[GraphSelected];
		 if ( TheGraph != null ) TheGraphType = TheGraph.gtype;
		 else TheGraphType = 0;

		 // The type code is used directly as the row index because the rows of TypeLB are in code
		 // order.
		 TypeLB.setSelectedIndex(TheGraphType); 
		 TypeLB.ensureIndexIsVisible(TheGraphType);
		 TypeLB.revalidate();
		 
		 ShortNameTF.setText("");
		 LongNameTF.setText("");
		 
		 if ( TheGraph == null ) CursorLB.setVisible(false);
		 else {
			MakeCursorList();
			
			if ( TheGraph.name != null ) ShortNameTF.setText( TheGraph.name );
			if ( TheGraph.title != null ) LongNameTF.setText( TheGraph.title );
		 }
		 
		 mmD.ActiveGraph = GraphSelected;
		 PP.repaint();
		 
	}
	
	
	/**
	 * Writes the fields back to the selected slot. A type of None, once confirmed with an answer
	 * of 0, clears the slot and the fields. Any other type stores the name, the title and
	 * TheGraphType on the slot's graph, and the slot list is then reloaded.
	 */
	void Put() {
		
		CheckGraphSelection();
		 
		 if ( GraphSelected < 0) return;
		 
		 // Check for none
		 if ( TheGraphType <= 0) {
			 
			 int answer = mmF.YesNoBox ( "A graph type of 'None' will delete\nthe graph.\n\n"
					 					+ "Is that what you want?\n\n");
			 if (answer != 0) return;
			 
			 mmS.graphs[GraphSelected] = null;
			 MakeGraphsList(true);
			 PP.repaint();
			 
			 ShortNameTF.setText("");
			 LongNameTF.setText("");
			 return;
		 }
		 
		 mmS.CheckGraphExists ( GraphSelected );
		 graph gr = mmS.graphs[GraphSelected];
		 
		 gr.name = ShortNameTF.getText();
		 gr.title = LongNameTF.getText();
		 gr.gtype = this.TheGraphType;
		 
		 MakeGraphsList( true );
		 PP.repaint();
	}
	
	/**
	 * Swaps the selected slot with the one above it, so a graph at index 3 moves to 2 and the
	 * graph at 2 moves to 3. The selection then follows the moved graph. Index 0 cannot move up.
	 */
	void MoveUp() { 
		 
		CheckGraphSelection();
		 
		 if ( GraphSelected <= 0) return;
		 if ( GraphSelected >= mmSheet.MAX_GRAPHS ) return;
		 
		 graph gr = mmS.graphs[GraphSelected - 1];
		 mmS.graphs[GraphSelected - 1] = mmS.graphs[GraphSelected];
		 mmS.graphs[GraphSelected] = gr;
		 
		 // The reload reselects the old index first; the decrement and the setSelectedIndex after
		 // it move the highlight to the graph's new position.
		 MakeGraphsList( true );
		 --GraphSelected;
		    
		 GraphsLB.setSelectedIndex(GraphSelected); 
	    	 
		 GraphsLB.ensureIndexIsVisible(GraphSelected);
	    	 
		 GraphsLB.revalidate();
		 mmD.ActiveGraph = GraphSelected;
	    	 
		 PP.repaint();
	}
	
	/**
	 * Mirror of MoveUp: swaps the slot with the next one and follows it down. The last slot index
	 * is refused, so the swap never goes past the array.
	 */
	void MoveDown() { 
		 
		 CheckGraphSelection();
		 
		 if ( GraphSelected < 0) return;
		 if ( GraphSelected >= mmSheet.MAX_GRAPHS - 1) return;
		  
		  graph gr = mmS.graphs[GraphSelected + 1];
		  mmS.graphs[GraphSelected +1] = mmS.graphs[GraphSelected];
		  mmS.graphs[GraphSelected] = gr;
		  
		  MakeGraphsList( true );
		  ++GraphSelected;
		    
		    GraphsLB.setSelectedIndex(GraphSelected); 
		    	 
		    GraphsLB.ensureIndexIsVisible(GraphSelected);
		    	 
		    GraphsLB.revalidate();
		    mmD.ActiveGraph = GraphSelected;
		    	 
		    PP.repaint();
	}
	
	public void Tips() {
		
		mmF.ShowMessageBox (
					"Thank you to JFreeChart which makes this collection of charts available to developers\n" +
					"and you at no cost.\n\n" + 
					
					"To create a chart first select a slot for it. There are 25 slots in total. Then pick the\n" +
					"the type of chart you wish to make. The next listbox will fill with the parameters you can\n" +
					"specify. A short name and a title can also be entered. You should then push Set/Reset.\n\n" +
					
					"To help you get a chart with a minimum of effort, T/Maker will fill in parameters you do\n" +
					"not with simple values. All text elements have defaults: Labels (L1 and up), Categories (C1\n" +
					"and up), and Variable Names (N1 and up). There is a default of 1 and up for an X1 axis you\n" +
					"do not specify. If an X2 axis is missing, it is assumed to be the same as X1. These conventions\n" +
					"are mine. Once a chart appears you are dealing with JFreeChart and its conventions. A right\n" +
					"mouse click will bring up a pop-menu. You can return to T/Maker with the toolbar's <Esc>.\n\n" +
					
					"Any parameter can be turned into a cursor clickable over a light purple cell. The order\n" +
					"associated with each series should correspond where necessary. The first Y1 should be the\n" +
					"value for the first X1, etc. Both series will be numbered as you enter them. When dragging\n" +
					"or clicking on symbol cells, click the cursor over a data cell to change it to the next\n" +
					"parameter in the set. You can also pre-select an area of symbol cells and fill all cells\n" +
					"with that parameter with the Fill button. Numbering will be left to right, top to bottom.\n" +
					"This works well with columns or rows of data. You can edit the number in a symbol cell to\n" +
					"fix a mistake. A new symbol (L, C, etc.) can only be created by a click with a symbol. It\n" +
					"would get the next available number but you could change that. For a given graph, each cell\n" +
					"can be used for only one purpose. A new click will replace a previous designation.\n\n" +
									
					"Different graphs require different data sets. The type of data required is designated by\n" +
					"the first letter of the graph type. Graphs of the same data type can be switched for each\n" +
					"other without confusion. You can also turn a pie chart into a bar chart with 'labels'\n" +
					"becoming 'categories'. You can try most anything. Inappropriate values will show as a '?'.\n\n" +
								
					"To delete a graph, set the type to None, and push the Set/Reset button. Use the Up and Down\n" +
				    "buttons to change the order of charts and eliminate empty slots. The charts can also be\n" +
					"displayed from the data screen with the Show, Prior, and Next buttons provided on that screen.\n\n" 					
					);		
	}
	
	/**
	 * Dispatches the button commands. "Exit" must match exactly, and the others are substring
	 * tests checked in this order, so a command containing more than one keyword runs the first
	 * branch that matches.
	 */
	@Override
	public void actionPerformed( ActionEvent ae) {
	    
	    String ac = ae.getActionCommand();
	    if (ac == null) return;
	    if (ac.length() == 0) return;
	    
	    if ( ac.equals("Exit") ) {
	    	mmF.ShowGraphs();
	    	return;
	    }
	    
	    // By command
	    if ( ac.contains("Put") ) {
	    	Put();
	    	return;
	    } 
	    
	    if ( ac.contains("Up") ) {
	    	MoveUp();
	    	return;
	    }
	    
	    if ( ac.contains("Down") ) {
	    	MoveDown();
	    	return;
	    }
	    
	    if ( ac.contains("Cursor") ) {
	    	CursorOrArea(ac);
	    	return;
	    }
	    
	    if ( ac.contains("Area") ) {
	    	CursorOrArea(ac);
	    	return;
	    }
	    
	    if ( ac.contains("Tips") ) {
	    	Tips();
	    	return;
	    }
	    
	}
	
	/**
	 * Turns the selected parameter row into the cell symbol for the current type (for example, bar
	 * row 4 gives "N1"), then hands it to mmF.GraphApply. With no row selected the user is told to
	 * choose one. When the type or row gives no symbol, nothing happens.
	 */
	void CursorOrArea ( String ac ) {
		int i = CursorLB.getSelectedIndex();
		if ( i < 0 ) {
			mmF.ShowMessageBox ( "Select correct parameter for cursor first");
			return;
		}
		
		String s = "" ;
		
		if ( TheGraphType == 1 || TheGraphType == 2 ) {
				if (i == 0) s = "V";
				else s = "L";
		}
		else if ( TheGraphType >= 3 && TheGraphType <= 7 ) { // bar charts
			if (i == 0) s = "V1";
			else if (i == 1) s = "V2";
			else if (i == 2) s = "V3";
			else if (i == 3) s = "C";
			else if (i == 4) s = "N1";
			else if (i == 5) s = "N2";
			else if (i == 6) s = "N3";
		}
		else if ( TheGraphType == 8 || TheGraphType == 9 ) { // lines or scatter
			if (i == 0) s = "Y1";
			else if (i == 1) s = "X1";
			else if (i == 2) s = "Y2";
			else if (i == 3) s = "X2";
			else if (i == 4) s = "N1";
			else if (i == 5) s = "N2";
		}

		if ( s.length() == 0 ) return;
		
		// Area fill needs an existing selection made with the select cursor; otherwise the user is
		// asked to make one first.
		if ( ac.contains("Area")  ) {
			if ( mmD.SelectArea == false ) {
				mmF.ShowMessageBox ( "Select Area first with Select cursor");
				return;
			}
			
			mmF.GraphApply( s );
		    return;
		}

		if ( ac.contains("Cursor")  ) {
			// Clear any selected area before switching the cursor
			if ( mmD.SelectArea ) {
				mmD.ClearSelections();
				mmF.GraphApply( s );
				return;
			}
			
			mmF.GraphApply( s );
		    return;
		}

	}


	/**
	 * Key events are accepted but have no effect on the editor state.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
      e.getKeyChar();
	}


	@Override
	public void keyPressed(KeyEvent e) {
	}


	@Override
	public void keyReleased(KeyEvent e) {
	}

}
