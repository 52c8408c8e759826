import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

// paints the contents of the visible spreadsheet cells
// also trap the mouse events here

public class PaintPanel extends JPanel implements MouseListener, MouseMotionListener {

    mmJFrame mmF;                // local pointer to our main frame class
    mmDraw mmD;                  // our mmDraw class
    
    PaintPanel() {
        // With no layout manager, the panel is drawn only through paintComponent.
        setLayout( null );
    }

    // this gets called for each key supported
    
    public void AddKey( String s ) {
        // WHEN_IN_FOCUSED_WINDOW makes these keys fire whenever the window has focus, whichever
        // component holds it. The same string names both the key binding and the action.
        getInputMap( WHEN_IN_FOCUSED_WINDOW ).put( 
            KeyStroke.getKeyStroke( s ), s );
        MyAction AKeyPD = new MyAction( s );
        AKeyPD.SetFrame( mmF );
        getActionMap().put( s, AKeyPD );   
    }

    // set up the mmFrame for use by this class
    
    public void SetmmFrame( mmJFrame frame ) {
        // mmF is set before AddKey because each action is handed the frame.
        mmF = frame;
        addMouseListener( this );
        addMouseMotionListener( this );
        AddKey( "PAGE_DOWN" );
        AddKey( "PAGE_UP" );
        AddKey( "UP" );
        AddKey( "DOWN" );
        AddKey( "ESCAPE" );
        AddKey( "HOME" );
        AddKey( "END" );
        AddKey( "RIGHT" );
        AddKey( "LEFT" );
        AddKey( "TAB" );
    }

    // action handler that does nothing

    public void actionPerformed( ActionEvent ae ) {
    }

    // set up the mmDraw class for use by this class

    public void SetmmDraw( mmDraw mmd ) {
        mmD = mmd;
    }

    // our paint component that draws all the data
    
    public void paintComponent( Graphics g ) {
        // Nothing is painted until the frame is attached.
        if( mmF == null )
            return;
        super.paintComponent( g );
        mmF.PaintComp( g );                // main code to paint the sheet
        // Focus is taken back on each paint so the key bindings keep reaching the frame.
        mmF.requestFocus();                // need to make sure we still have focus
    }

    // send on the various mouse events

    public void mousePressed( MouseEvent e ) {
        // SetmmDraw must be called before mouse events arrive, or mmD is null.
        mmD.MousePressed( e );
    }

    public void mouseReleased( MouseEvent e ) {
        mmD.MouseReleased( e );
    }

    public void mouseEntered( MouseEvent e ) {
        mmD.MouseEntered( e );
    }

    public void mouseExited( MouseEvent e ) {
        mmD.MouseExited( e );
    }

    public void mouseClicked( MouseEvent e ) {
        mmD.MouseClicked( e );
    }

    // called if we are dragged around the screen  

    public void mouseDragged( final MouseEvent e ) {
        mmD.MouseDragged( e );
    }

    // mouse has moved so pass it on
    
    public void mouseMoved( final MouseEvent e ) {
        mmD.MouseMoved( e );
    }
}
