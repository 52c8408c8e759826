/*
 * Builds a non-floating JToolBar for one of five bars selected by number: 0 data, 1 trails, 2
 * formats, 3 lines, 4 graphs. PlaceButton adds a button only when that bar's flag is true and
 * routes its command string to the frame as the ActionListener. SetUpButtons places the shared
 * buttons first and then the bar-specific ones. The formats bar also pages through mmSheet.forms
 * six named formats at a time, keeping its position in fields of the frame.
 */
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class mmToolBars
{
    public mmJFrame mmF;
    public JToolBar TBar;

    /**
     * Background colors for the mode buttons and bar groups; mmSummary also uses strips as its
     * list background.
     */
    public Color 
        strips=new Color(226,250,237),
        formats=new Color(232,243,255),
        graphs=new Color(236,236,255),
        lines=new Color(220,220,186),
        eraser=new Color(255,221,255),
        escape=new Color(255,221,255),
        compute=new Color(255,250,155),
        data=new Color(237,220,211),
        multi=new Color(211,211,211),
        stripscope=new Color(196,220,207);

    /**
     * Set only when the trails bar is built; building another bar leaves its earlier value.
     */
    public JButton DebugButton;

    public void SetFrame(mmJFrame M)
    {
        mmF=M;
    }

    /**
     * SetFrame must have been called first, because buttons register mmF as listener and the
     * formats bar reads paging fields from it.
     */
    public void SetUpABar(int which_one, boolean Abbrev)
    {
        TBar=new JToolBar();
        SetUpButtons(which_one,Abbrev);
        TBar.setFloatable(false);
    }

    /**
     * Each call makes a new toolbar and replaces TBar, so only the most recent bar is kept here.
     */
    public JToolBar GetToolBar(int which_one, boolean Abbrev)
    {
        SetUpABar(which_one,Abbrev);
        return TBar;
    }

    public void StartDebugging()
    {
    }
    public void EndDebugging()
    {
    }


    /**
     * The five flags d, t, f, l and g say whether the button belongs on bars 0 to 4; a false flag
     * for the requested bar returns null without creating anything.
     */
    public  JButton PlaceButton(
            int which_bar,String s,String tip,String command,
            boolean d,boolean t,boolean f,boolean l,boolean g,
            Color color)
    {
    JButton b;
    
        if(which_bar==0 && d==false) return null;
        if(which_bar==1 && t==false) return null;
        if(which_bar==2 && f==false) return null;
        if(which_bar==3 && l==false) return null;
        if(which_bar==4 && g==false) return null;

        b=new JButton(s); 
        b.setToolTipText(tip);
        b.setActionCommand(command);
        b.addActionListener(mmF);
        b.setBackground(color);
        b.setBorderPainted(false); 
        b.setOpaque(true);

        TBar.add(b);
        return b;
    }

    String GraphSym1=null,GraphSym2=null,GraphSym3=null,GraphSym4=null,GraphSym5=null;

    public void SetUpButtons(int which_one,boolean Abbrev)
    {
    String ds,ss,fs,ls,gs,tip,comps,erasers;
    Color dark;
    int i=-1,count,tries;
    
        // Abbreviated bars use one-letter mode labels and shortened Compute and Eraser labels.
        if(Abbrev) ds="D"; 
        else ds="Data"; 
        if(Abbrev) ss="T"; 
        else ss="Trails"; 
        if(Abbrev) fs="F"; 
        else fs="Formats"; 
        if(Abbrev) ls="L"; 
        else ls="Lines"; 
        if(Abbrev) gs="G"; 
        else gs="Graphs"; 

        if(Abbrev) comps="Comp";
        else comps="Compute";
        if(Abbrev) erasers="Era";
        else erasers="Eraser";

        // Picks the requested bar's own color for its bar-specific buttons.
        if(which_one==0) dark=data;
        else if(which_one==1) dark=strips;
        else if(which_one==2) dark=formats;
        else if(which_one==3) dark=lines;
        else dark=graphs;

        // These mode and editing buttons have all five flags set, so they appear on every bar.
        PlaceButton(which_one,ds,"Work only on Data","#Data",true,true,true,true,true,data);
        PlaceButton(which_one,ss,"Work on Calculation Trails","#Strips",true,true,true,true,true,strips);
        PlaceButton(which_one,fs,"Work on Data Formats","#Formats",true,true,true,true,true,formats);
        PlaceButton(which_one,ls,"Work on Lines","#Lines",true,true,true,true,true,lines);
        PlaceButton(which_one,gs,"Work on Graphs","#Graphs",true,true,true,true,true,graphs);
        tip="<html>Select rows, columns, areas, or adjust a column's width.<br>"
            +"Select a block of cells by clicking first on the left side of the first cell.<br>"
            +"Change cell widths by clicking on the right side of the cell and dragging it.<br>"
            +"Select a green cell for location of the first step or a returned trail.<br></html>";
        PlaceButton(which_one,"Select",tip,"!Select",true,true,true,true,true,data); 
        tip="<html>Put cell value into holding cell by clicking in the cell.<br>";
        PlaceButton(which_one,"Grab",tip,"!Grab",true,true,true,true,true,data); 
        PlaceButton(which_one,"Drop","Put contents of holding cell value into cell","!Drop",true,true,true,true,true,data); 
        PlaceButton(which_one,"<Esc>","<html> Escape Key<br>Clear cursor first, then selected area, etc.","<Esc>",true,true,true,true,true,escape); 
        PlaceButton(which_one,erasers,"Make cursor an Eraser or erase selected area","!Eraser",true,true,true,true,true,eraser); 
        PlaceButton(which_one,comps,"Recompute table","#Compute",true,true,true,true,true,compute); 
        if(which_one==1)
        {
            // The t flag is true and this runs only for bar 1, so PlaceButton returns a button
            // here and the color call gets a non-null reference.
            DebugButton=PlaceButton(which_one,"Debug","Walk through this calculation trail","#Debug",false,true,false,false,false,strips); 
            DebugButton.setBackground(new Color(255,217,183));
        }
        if(which_one==1 || which_one==2 || which_one==3 || which_one==4)
        {
            tip=" ";
            if(which_one==1) tip="<html>Add name and comments to this trail<br>Insert, delete, or reorder trails.</html>";
            if(which_one==1) PlaceButton(which_one,"Revise",tip,"#Revise",false,true,true,true,true,dark);
        }

        if(which_one==1)
            PlaceButton(which_one,"Steps","List all steps","#Steps",false,true,false,false,false,strips);

        if(which_one==4 || which_one==0)
            PlaceButton(which_one,"Show","Show Graph","#Show",true,false,false,false,true,graphs);

        // Prior and Next appear on bars 0, 1 and 4; bar 0 uses the graph color and both bars 0 and
        // 4 get the graph tips.
        if(which_one==0 || which_one==1 || which_one==4)
        {
            if(which_one==0) dark=graphs;
            if(which_one==1) tip="Prior Trail";
            else if(which_one==2) tip="Prior Format";
            else tip="Prior Graph";
            PlaceButton(which_one,"Prior",tip,"^Prior",true,true,false,false,true,dark);
            if(which_one==1) tip="Next Trail";
            else if(which_one==2) tip="Next Format";
            else tip="Next Graph";
            PlaceButton(which_one,"Next",tip,"^Next",true,true,false,false,true,dark);
        }
        if(which_one==2)
            PlaceButton(which_one,"More","Next batch of formats","#More",false,false,true,false,false,dark);

        if(which_one==1)
            PlaceButton(which_one,"Apply","Turn On/Off starting locations where a Trail is used","!Apply",false,true,false,false,false,stripscope);

        // "More" starts a new page at the end of the last page and stores that start; any other
        // rebuild redraws the page from the stored start.
        if(which_one==2)
        {
            if(mmF.MoreButtonPushed==true)
            {
                i=mmF.LastFormatEnd;
                mmF.PriorFormatStart=i;
                mmF.MoreButtonPushed=false;
            }
            else i=mmF.PriorFormatStart;
            if(i>=mmSheet.MAX_FORMATS) { mmF.PriorFormatStart=i=0; } // wrap back to start
            // Decrementing first lets the loop pre-increment, so the first index examined is the
            // start itself. Null formats and empty nicknames are skipped. The loop ends after six
            // buttons or after MAX_FORMATS indexes tried, whichever comes first.
            for(i--,count=0,tries=0;;)
            {
                i++;
                if(i>=mmSheet.MAX_FORMATS) i=0; // wrap back to start
                if(count>=6) break;
                tries++;
                if(tries>mmSheet.MAX_FORMATS) break; // stop after one full pass

		if(mmSheet.forms[i]==null) continue;
                String Nick=mmF.mmS.MakeNickname(mmSheet.forms[i]);
                if(Nick==null || Nick.length()==0) continue;
                String fname="("+Integer.toString(i);
                PlaceButton(which_one,Nick,"Click to make current format",fname,false,false,true,false,false,formats);
                count++;
            }
            // Saves the next index to examine; with formats 0 to 9 all named and a start of 0,
            // buttons 0 to 5 are placed and this stores 6.
            mmF.LastFormatEnd=i;
        }
    }

}
