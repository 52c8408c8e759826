/*
 * Starts the program by keeping the first command-line argument as a startup file, then building
 * the main frame with its painting panel on the Swing event thread.
 */
import javax.swing.SwingUtilities;

public class TMaker {
    static String SFile;
    
    TMaker() {
        mmJFrame mmF = new mmJFrame(); 
        // SFile stays null when no argument was given.
        mmF.StartUpFile = SFile;
        PaintPanel pp = new PaintPanel();
        pp.SetmmFrame( mmF );
        mmF.add( pp );
        mmF.setSize( 960, 670 );    
        mmF.SetUp( pp );             // here is where all the classes are set up
    }        

    public static void main( String args[] ) {
        if( args.length > 0 )
            SFile = args[ 0 ];

        SwingUtilities.invokeLater( new Runnable() {

            public void run() {
                    new TMaker();
            }
        } );
    }    
}
