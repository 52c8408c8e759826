/*
 * Builds, paints and tears down a popup strip at the top of the drawing panel where the user picks
 * a line style, a brush and an area mode, then applies them through the frame. LSetUp takes shared
 * objects from the frame and reserves MyHeight pixels with mmD.TopOn. LPaintInfoLine runs on each
 * paint: the first call only asks for a repaint, the second builds the buttons and list boxes once
 * the graphics context is known, and every call from the second on draws the labels. List
 * selections and button commands store indexes into the frame's LineStyle, LineBrush and LineArea
 * and may call mmF.LineApply. LShutDown removes every recorded component and calls TopOff.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mmLines implements ActionListener, KeyListener
{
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
Font fBasicB;


/**
 * LINE_SPACE is both the gap between stacked label rows and the height of the button row.
 */
static int LEFT_SPACE = 6;
static int TOP_SPACE = 60;
static int LINE_SPACE = 19;	
static int BOX_ADJ = 14;
static int MyHeight = 107;	    // My popup portion window height

/**
 * Origin stays at 0,0, height is MyHeight, and the width is refreshed from the window on every
 * paint.
 */
Rectangle MyRect = new Rectangle();   // My portion of window
Rectangle ShortInfoRect = new Rectangle(); 

/**
 * Counts paint calls since LSetUp, so component creation waits until the second paint and happens
 * only on that one.
 */
int FReady = 0;
Graphics g;

/**
 * Filled from slot 0 with LastButton as the next free index, so callers must create no more than
 * MAX_BUTTONS buttons between setup and shutdown.
 */
JButton [ ] Butts;
int MAX_BUTTONS = 15;
int LastButton = 0;

/**
 * LB, SP and V carry state between MakeListBox and its callers: V must hold the items before the
 * call, and LB and SP hold the newest list and scroll pane afterwards.
 */
JList LB;				/* just a pointer, not a box */
JScrollPane SP;
Vector V;				// for current items already made.
JList StyleLB;
JList BrushLB;
JList AreaLB;

/**
 * Places a button at absolute bounds on the paint panel, routes its action command to
 * actionPerformed and records it in Butts so LShutDown can remove it.
 */
public JButton MakeButton ( String title, String tip, String command, Rectangle r ) {
JButton b = new JButton ( title );

  b.setToolTipText ( tip );
  b.setActionCommand ( command );
  b.addActionListener ( this );
  // An Exit button keeps the default background, while all others take the toolbar's lines colour.
  if ( ! title.equals ("Exit") ) {
    b.setBackground ( mmT.lines );
  }  
  b.setOpaque ( true );
  b.setSize ( r.width, r.height );
  b.setBounds ( r.x, r.y, r.width, r.height );
  b.setVisible ( true );
  PP.add ( b );    
  
  Butts [ LastButton++ ] = b;
  
  return b;
  
}

/**
 * Hides the button and detaches it from the paint panel.
 */
void ButtonKill ( JButton b ) {

    b.setVisible(false);
    PP.remove(b);

    b = null;

}

/**
 * Must run before the first LPaintInfoLine, because painting reads mmD, mmT and PP through the
 * fields set here.
 */
public void LSetUp ( mmJFrame frame ) {
 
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
  
  // Reserves the popup's height at the top of the drawing; LShutDown pairs it with TopOff.
  mmD.TopOn ( MyHeight );

  // Resetting the counter makes the next paint cycle rebuild the components after a fresh setup.
  FReady = 0;

}


public void LShutDown () {

  int i;

  /* get rid of any swing component on this popup. This includes a scroll
     bar and a list box. All of these components are created by this popup
     and destroyed when the popup is closed.
  */   
  
  for ( i = 0; i < LastButton; i++ ) {
    ButtonKill ( Butts [ i ] );
  }
  
  // The null checks skip slots that hold no component.
  for ( i = 0; i < LastBox; i ++ ) {
      
      if ( SPs [ i ] != null ) {
        SPs [ i ].setVisible (false);
        PP.remove ( SPs [ i ] );	
        SPs [ i ] = null;
      }
      
      if ( LBs [ i ] != null ) {
        LBs [ i ].setVisible (false);
        PP.remove ( LBs [ i ] );	
       LBs [ i ] = null;
      }
      
  }
  
  mmD.TopOff ();
  
}

/**
 * Slots 0 to LastBox-1 of SPs and LBs hold each created list box with its scroll pane, at most
 * MAX_BOXES of them.
 */
int MAX_BOXES = 10;
int LastBox = 0;
JScrollPane [ ] SPs;
JList [ ] LBs;

/**
 * Records the pair MakeListBox just stored in SP and LB, so it must run only after those fields
 * are set.
 */
void AddBox ( ) {

    SPs [ LastBox ] = SP;
    LBs [ LastBox ] = LB;
  
  LastBox ++;

}

/**
 * Creates a single-selection list over the current V, wraps it in a scroll pane with the same
 * bounds and adds only the scroll pane to the panel. The scroll pane shows and scrolls the list,
 * so r sets the on-screen box.
 */
JList MakeListBox ( Rectangle r ) {

JList ilb = null;
JScrollPane sp = null;

    LB = null;
    SP = null;    

    ilb = new JList ( V );
    ilb.setSelectedIndex (-1);
    ilb.setOpaque ( true );
    // The row height comes from fmTiny, which LMakeStuff sets before any list is made, plus 2
    // pixels of padding.
    ilb.setFixedCellHeight ( fmTiny.getHeight()+2 );
    ilb.setFont ( fTiny );
    ilb.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
    ilb.setLayoutOrientation ( JList.VERTICAL );
    ilb.setForeground ( new Color ( 25, 25, 25 ) );           
    ilb.setBackground ( Color.white );
    ilb.setBounds ( r );
    ilb.setVisible ( true );    

    sp = new JScrollPane ();
    sp.setViewportView ( ilb );
    sp.setHorizontalScrollBarPolicy ( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    sp.setBounds ( r );
    sp.setBackground ( Color.white );
    sp.setForeground ( new Color ( 25, 25, 25 ) );    
    ilb.setVisibleRowCount ( 20 );
    sp.setVisible ( true );
    PP.add ( sp );

    sp.revalidate ();

    LB = ilb;
    SP = sp;

    AddBox ();

    return ilb;

}

/**
 * Item order defines the stored value: 0 thin, 1 medium, 2 double, 3 thick, as held in
 * mmF.LineStyle.
 */
void MakeLineStyleList () {
Rectangle r = new Rectangle ();

    r.x = 44;
    r.y = 8;
    r.height = 58;
    r.width = 108;

    V = new Vector ( 6 );
    V.add ( " Thin Line" );
    V.add ( " Medium Line" );
    V.add ( " Double Lines" );
    V.add ( " Thick Line" );  
     
    StyleLB = MakeListBox ( r );
    // The selection is set before the listener is attached, so showing the current style fires no
    // listener and calls no LineApply.
    StyleLB.setSelectedIndex ( mmF.LineStyle );
       
    StyleLB.addListSelectionListener ( 
        new ListSelectionListener() {
            public void valueChanged ( ListSelectionEvent evt ) {

                if ( StyleLB == null ) return;

                mmF.LineStyle = StyleLB.getSelectedIndex ();
               
                // While the line cursor is active ("LApply"), a new pick is applied at once, so
                // the style can change mid-drawing.
                if ( mmF.CursorS != null && mmF.CursorS.equals ( "LApply" ) ) {
                    mmF.LineApply ();   
                }
                
            }
        }

    );

}

/**
 * Index 0 paints the top edge, 1 the left edge and 2 all four sides of a cell, stored in
 * mmF.LineBrush.
 */
void MakeLineBrushList () {
Rectangle r = new Rectangle ();

    r.x = 240;   
    r.y = 8;
    r.height = 58;
    r.width = 110;

    V = new Vector ( 6 );
    V.add ( " Hz Line Above" );   // horizontal
    V.add ( " Vt Line To Left" );    // vertical
    V.add ( " Box Around Cell" );
    
    BrushLB = MakeListBox ( r );
    BrushLB.setSelectedIndex ( mmF.LineBrush );
          
    BrushLB.addListSelectionListener ( 
        new ListSelectionListener() {
            public void valueChanged ( ListSelectionEvent evt ) {

                if ( BrushLB == null ) return;

                mmF.LineBrush = BrushLB.getSelectedIndex ();
               
                if ( mmF.CursorS != null && mmF.CursorS.equals ( "LApply" ) ) {
                    mmF.LineApply ();   
                }
                
            }
        }

    );
        

}

/**
 * Index 0 is the whole area, 1 the inside and 2 the border, stored in mmF.LineArea.
 */
void MakeLineAreaList () {
Rectangle r = new Rectangle ();

    r.x = 439;   
    r.y = 8;
    r.height = 58;
    r.width = 110;

    V = new Vector ( 6 );
    V.add ( " Complete Area" );
    V.add ( " Inside Only" );
    V.add ( " Border Only" );
    
    AreaLB = MakeListBox ( r );
    AreaLB.setSelectedIndex ( mmF.LineArea );
          
    AreaLB.addListSelectionListener ( 
        new ListSelectionListener() {
            public void valueChanged ( ListSelectionEvent evt ) {

                if ( AreaLB == null ) return;

                // Unlike the other two lists this one never calls LineApply; the area mode is only
                // used when Fill Area is pushed.
                mmF.LineArea = AreaLB.getSelectedIndex ();
               
            }
        }

    );
        

}

/**
 * Draws a bold black label with its baseline at y, using whatever graphics context the last paint
 * stored in g.
 */
public void gds ( int x, int y, String s ) {

    g.setColor ( Color.black );
    g.setFont ( fBold );
    g.drawString ( s, x, y );

}

void ClearLists () {
    
}
    
int LineStyle = 0;
int LineBrush = 0;
int LineArea = 0;

    void LoadSelectedOptions () {
        
    }
    
    void Reset () {
        
    }

    /**
     * Needs g to be set already, since font metrics come from it; LPaintInfoLine sets g before it
     * calls this.
     */
    void LMakeStuff () {

    Butts = new JButton [ MAX_BUTTONS ];  
    LBs = new JList [ MAX_BOXES ];
    SPs = new JScrollPane [ MAX_BOXES ];
    
    fBold = new Font ( "Dialog", Font.BOLD, 12 );
    fBasic = new Font ( "Dialog", Font.PLAIN, 14 );
    fBasicB = new Font ( "Dialog", Font.BOLD, 14 );
    fTiny = new Font ( "Dialog", Font.BOLD, 12 );
    
    g.setFont ( fTiny );
    fmTiny = g.getFontMetrics();

    Rectangle r = new Rectangle ();
    
    // With MyRect.y 0 and height 107 the button row starts at 107 - 19 - 8 = 80 and ends at 99,
    // inside the coloured band painted from 74 to 104.
    r.y = MyRect.y + MyRect.height - LINE_SPACE - 8;
    r.height = LINE_SPACE;
    // The button x positions 240 and 439 match the brush and area lists above them, and 565
    // matches the help text column.
    r.x = 240;   
    r.width = 110;      
    MakeButton ( "Make Cursor", "Make the cursor this line style and shape for clicking and dragging", "Cursor", r );
    
    r.x = 439;   
    r.width = 110; 
    MakeButton ( "Fill Area", "Fill the pre-selected area with this line style as specified above", "Area", r );
  
    r.x = 565;
    r.width = 110;   
    MakeButton ( "Tips", "How to use this screen.", "Tips", r );

    r.x = LEFT_SPACE;
    r.width = 120;

    MakeLineStyleList ();
    MakeLineBrushList ();
    MakeLineAreaList ();

    PP.repaint ();
   
}    


/**
 * Redraws the whole strip on each paint, creating the components on the second call.
 */
public void LPaintInfoLine ( ) {
int left_of_boxes;
int y;
int next;
int extra;
    
g = mmD.curG;

MyRect.width = mmD.WindowRect.width;   // in case is in move / shrink mode

  // The first call returns after asking for a repaint.
  FReady++;
  if ( FReady < 2 ) { 
     PP.repaint (); 
     return; 
  }
  if ( FReady == 2 ) LMakeStuff ();
    
Rectangle r = new Rectangle ( MyRect );

  // Height 107 - 19 = 88, leaving out the bottom row.
  ShortInfoRect = new Rectangle ( r );
  ShortInfoRect.height -= LINE_SPACE;
  
  g.setColor ( new Color ( 255,255,255 ) );
  g.fillRect ( 0, 0, r.width, r.height );
  g.setColor ( mmT.lines );
  // The band starts 33 pixels above the strip's bottom and is 30 high; it sits behind the buttons
  // and the Lines title.
  g.fillRect ( r.x, r.height - 33, r.width, 30 );

  // Labels are drawn in columns of up to three rows at y 22, 41 and 60. Column x 6 sits left of
  // the style list, 169 lies between the style list (ends at 152) and the brush list (starts at
  // 240), 375 lies between the brush list and the area list, and 565 holds the help text.
  y = 22;
 next = 22;  extra = LINE_SPACE;
 gds ( LEFT_SPACE, next, "Line" );
 next += extra;  gds ( LEFT_SPACE, next, "Style:" );
 next = y;
 left_of_boxes = 169;
 gds ( left_of_boxes, next, "For mouse" );
 next += extra;  gds ( left_of_boxes, next, "click or" );
 next += extra;  gds ( left_of_boxes, next, "drag:" );
 next = y;
 left_of_boxes = 375;
 gds ( left_of_boxes, next, "For pre-" );
 next += extra;  gds ( left_of_boxes, next, "selected" );
 next += extra;  gds ( left_of_boxes, next, "area:" );
 next = y;
 left_of_boxes = 565;
 
 
 gds ( left_of_boxes, next, "You can change line style and cursor" );
 next += extra;  gds ( left_of_boxes, next, "midstream by clicking the list boxes." );
 next += extra;  gds ( left_of_boxes, next, "Eraser will erase lines (not data)." );
 next += extra;

    
    g.setColor ( Color.black );
    g.setFont ( fBasic );
    
    g.setColor ( new Color ( 60,60,60 ) ); 
    g.setFont ( fBasicB );
    // The title sits at y 107 - 12 = 95, inside the bottom band.
    g.drawString ( "Lines", 42, MyRect.height - 12 );
   
}

void Tips () {

    mmF.ShowMessageBox ( 
    
    "When printed, lines can make a table more attractive and understandable.\n" +
    "These lines can also be shown on the data screen with an option that is\n" +
    "saved with the file. This is helpful for apps intended to be used by others.\n" +    
    "\n" + 
    "To begin adding lines, you first select the type of line in the left most\n" +
    "listbox. If you are going to paint the line with a cursor, you use the\n" +
    "second listbox to select a sort of brush that paints the horizontal line\n" +
    "above the cursor, the vertical line to the left of it, or all four sides of\n" +
    "the cell. You can then push the Make Cursor button and start painting.\n" +
    "\n" +
    "Instead of selecting a brush and dealing with cells on an individual basis\n" +
    "you can pre-select an area and fill the complete area, the inside only, or\n" +
    "the border only with the line style you have selected. You push the Fill Area\n" +    
    "button. The selected area will remain, so you can do the border with one line\n" +
    "style then switch to another line style and do the inside.\n" +    
    "\n" +    
    "The eraser only erases lines on this screen. It does not erase data. If you\n" +
    "select an area and then click the eraser, all lines in the area will be erased.\n" +
    "Cells only have a left line and a top line. The bottom line relies on the cell\n" +
    "below and the right relies on the cell to the right. Therefore, make your\n" +
    "selected area a little bigger if you are trying to get rid of all lines.\n" +
    
    "\n" );
   
}

/**
 * Exit and Tips are handled first because they do not depend on the lists. Every other command
 * copies the three list selections into the frame before acting.
 */
public void actionPerformed ( ActionEvent ae ) {

    String ac = ae.getActionCommand();
    if ( ac == null ) { return; }
    if ( ac.length() == 0 ) { return; }
                
                if ( ac.equals ( "Exit" ) ) {
                    
                    mmF.ShowLines ( );
                    
                    return;
                }
                
                if ( ac.equals ( "Tips" ) ) {
                    
                     Tips ();
                    
                    return;
                }                

            // A JList returns -1 when nothing is selected, and that value is stored as given.
            mmF.LineStyle = StyleLB.getSelectedIndex ();
            mmF.LineBrush = BrushLB.getSelectedIndex ();
            mmF.LineArea = AreaLB.getSelectedIndex ();
            
            // Matching uses contains, and Area is tested before Cursor, so a command containing
            // both words takes the fill path.
            if ( ac.contains ( "Area" ) ) {  // pre-selected
                    
                    // Filling needs a selection made earlier with the Select cursor; without one
                    // the user is told so and nothing is applied.
                    if ( ! mmD.SelectArea ) {	    // go get one then
                        
                        mmF.ShowMessageBox ( "Select Area First with Select cursor" );
                        return;
                        
                    }
                    
                    mmF.LineApply ();
                    
                    return;
            }
                        
            if ( ac.contains ( "Cursor" ) ) {
                    
                    // An existing selection is cleared first, so LineApply never sees a selection
                    // when started from Make Cursor.
                    if ( mmD.SelectArea ) {
                        
                         mmD.ClearSelections ();
                         
                            mmF.LineApply ();   
                            
                            return;
                    }
                    
                    mmF.LineApply ();   
                    
                    return;
            }
    
}


public void keyTyped ( KeyEvent e ) {
   e.getKeyChar ();
}


public void keyPressed  ( KeyEvent e ) {
   
}

public void keyReleased (KeyEvent e) {
	   
      // could watch for Esc here and kill dialog.
}

}
