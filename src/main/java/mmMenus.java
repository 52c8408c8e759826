/*
 * Builds the main window's menu bar and keeps its checkbox items in step with the frame's option
 * flags. Every item reports to the frame as its action listener. Plain items keep their label as
 * the action command, while recent-file items get AFILE plus their index. SetFrame must run before
 * MakeMenuBar, because items register mmF and read its recent-file list. SetStates then copies the
 * frame's flags onto the checkboxes, and it does nothing until SetDraw has supplied mmD.
 */
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class mmMenus
{
boolean FirstTime = true;
public mmJFrame mmF;
public JMenuBar mmBar;
public mmDraw mmD;
/**
 * Each checkbox mirrors one boolean on mmF; SetStates pushes the frame's values onto them.
 */
JCheckBoxMenuItem McbAbbreviate;
JCheckBoxMenuItem McbProtection;
JCheckBoxMenuItem McbBackup;
JCheckBoxMenuItem McbCustomLines;
JCheckBoxMenuItem McbAscending;
JCheckBoxMenuItem McbCharacters;
JCheckBoxMenuItem McbIgnoreCase;

JMenu Recent;

public void SetFrame (mmJFrame frame) { mmF = frame; }

public void SetDraw ( mmDraw draw ) {	mmD = draw; }

/**
 * Needs MakeMenuBar to have created every checkbox; the mmD check makes calls before SetDraw do
 * nothing.
 */
public void SetStates () {


    if ( mmD == null) { return; }
    
    McbAbbreviate.setState ( mmF.Abbreviate );
    McbProtection.setState ( mmF.Protection );    
    McbBackup.setState ( mmF.Backup );
    McbCustomLines.setState ( mmF.CustomLines );
    McbAscending.setState ( mmF.Ascending );
    McbCharacters.setState ( mmF.Characters );
    McbIgnoreCase.setState ( mmF.IgnoreCase );
    
}

/**
 * Adds the menu to the bar on every call. Re-adding a component its container already holds moves
 * it to the end rather than duplicating it, so menus appear in the order they receive items.
 */
public JMenuItem mmAddMenuItem ( JMenu m, String text ) {

    JMenuItem mi = new JMenuItem ( text );
    mi.addActionListener ( mmF );
    m.add ( mi );
    mmBar.add ( m );

    return mi;
}

public JCheckBoxMenuItem mmAddMenuCBox ( JMenu m, String text ) {

    JCheckBoxMenuItem mi = new JCheckBoxMenuItem ( text );
    mi.addActionListener ( mmF );
    m.add ( mi );
    mmBar.add ( m );

    return mi;
}


public void MakeMenuBar ( ) {

    mmBar = new JMenuBar ();

    JMenu m = new JMenu ( "File" );

    // MakeRecent's own calls place Recent on the bar; adding it to File moves it into this menu.
    m.add ( MakeRecent () );

    mmAddMenuItem ( m, "Open" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Save" );
    mmAddMenuItem ( m, "Save As" );
    m.addSeparator ();
    mmAddMenuItem ( m, "New" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Print" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Comments" );
    m.addSeparator ();
    mmAddMenuItem ( m, "About" );

    m = new JMenu ( "Options" );

    // Each returned checkbox is kept in a field so SetStates can set its check mark.
    McbCustomLines = mmAddMenuCBox ( m, "Show custom lines on data screen" );
    McbProtection = mmAddMenuCBox ( m, "Protect entered data from calculation overwrites" ); 
    McbAbbreviate = mmAddMenuCBox ( m, "Abbreviate Toolbar" );
    McbBackup = mmAddMenuCBox ( m, "Keep one backup file (zzz + Name)" );

   m = new JMenu ( "Rows / Cols" );
    mmAddMenuItem ( m, "Freeze as Top Row or Leftmost Column" );
    mmAddMenuItem ( m, "Defrost" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Insert Blank Row(s) or Col(s)" );
    mmAddMenuItem ( m, "Delete Selected Row(s) or Col(s)" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Insert Clone(s) of Row Above" );
    m.addSeparator ();    
    
    mmAddMenuItem ( m, "Explain Sorting" );
    m.addSeparator ();
    
    // The sort settings sit as checkboxes in this menu, ahead of Sort Now.
    McbAscending = mmAddMenuCBox ( m, "Ascending ( else descending )" );
    McbCharacters = mmAddMenuCBox ( m, "Characters ( else numeric values )" );
    McbIgnoreCase = mmAddMenuCBox ( m, "Ignore Case" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Sort Now" );
    
   m = new JMenu ( "Misc." );
    mmAddMenuItem ( m, "Autosize Data Columns" );
    mmAddMenuItem ( m, "Autosize Symbol Cols - this trail" );
    mmAddMenuItem ( m, "Autosize Symbol Cols - all trails" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Find / Replace" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Whiteout all calculated values" );
    mmAddMenuItem ( m, "Clear Highlighted Rows" );
    
  m = new JMenu ( "Trail Helpers" );
  mmAddMenuItem ( m, "Show Lite Symbols - button above 'Trail:'" );
  mmAddMenuItem ( m, "Show All Symbols - button above 'Trail:'" );
  m.addSeparator ();
  mmAddMenuItem ( m, "Build WHEN clause for Step or Tally Table" );
  m.addSeparator ();
  mmAddMenuItem ( m, "Cut Out Trail Steps" );
  mmAddMenuItem ( m, "Put Back Trail Steps" );
  m.addSeparator ();
    mmAddMenuItem ( m, "Built-in Constants" );
    
    m = new JMenu ( "Export / Import" );
    mmAddMenuItem ( m, "Clipboard / File Controls" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Data Screen Fix Up Cursors ( Use Anytime ) :" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Push Cell To The Right"  );
    mmAddMenuItem ( m, "Append Cell On The Right To This One" );
    mmAddMenuItem ( m, "Split Cell In Two At Space" );     
    
    m = new JMenu ( "Offline" );
    mmAddMenuItem ( m, "Options" );
    mmAddMenuItem ( m, "Screens" );
    mmAddMenuItem ( m, "Entering data" );
    mmAddMenuItem ( m, "Moving the screen" );
    mmAddMenuItem ( m, "<Esc> and Eraser" );
    mmAddMenuItem ( m, "Select, Grab, and Drop cursors" );
    mmAddMenuItem ( m, "Calculation Trail Basics" );
    mmAddMenuItem ( m, "References to values" );


    m = new JMenu ( "Online" );
    mmAddMenuItem ( m, "Tutorial Videos" );
    m.addSeparator ();
    mmAddMenuItem ( m, "Web Site" );
    
    // Registers this object on the frame and installs the finished bar.
    mmF.mmMenu = this;   
    mmF.setJMenuBar ( mmBar );

}

/**
 * Creates one item per recent-file slot, labelled with the stored name.
 */
JMenu MakeRecent () {

JMenuItem mi;
    
    Recent = new JMenu ( "Recent" );

    // The counter is incremented inside the test, so the body sees 0 to MaxRecentFiles-1. With
    // MaxRecentFiles 4 it sees 0, 1, 2, 3, and with 0 it adds no items.
    for ( int i = -1; i++ < mmF.MaxRecentFiles -1; ) {

        mi = mmAddMenuItem ( Recent, mmF.RecentNames[ i ] );
        // Replacing the default label command with AFILE and the index lets the frame tell the
        // recent entries apart by position.
        String s = "AFILE" + Integer.toString ( i );
        mi.setActionCommand ( s );

    }

    return Recent;

}

}
