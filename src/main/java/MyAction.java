import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// this holds an action that stores a keystroke

class MyAction extends AbstractAction {
    
    // for this class we use a static mmFrame to know where to send the key info
    
    static mmJFrame mmF;
    
    // the constructor just stores the keystring info
    
    MyAction( String s ) { 
        // The key name becomes the event's action command, so KeyPerformed can tell the keys
        // apart.
        putValue( ACTION_COMMAND_KEY, s );    
    }
    
    // override builtin proc to get the actions
    
    public void actionPerformed( ActionEvent e ) {   
        // Keys pressed before a frame is set are dropped.
        if( mmF != null )
            mmF.KeyPerformed( e );
    }
    
    // called to set up the frame pointer
    
    public void SetFrame( mmJFrame frame ) {
        // mmF is static, so this replaces the frame for every MyAction instance.
        mmF = frame;
    }
}
