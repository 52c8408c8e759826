/*
 * Prints the sheet in a loop that can repeat before the final output. Each round makes a fresh
 * PaintContent with a pass number and prints it through one shared job, using a page format built
 * on the first round from the saved PrintDescription. After a pass 0 round, an mmDlg answer of 1
 * reruns pass 0, 2 stops, and any other answer runs one pass 1 round and then exits.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

public class mmPrint {
mmJFrame mmF;
mmSheet mmS;
mmDlg mmDl;

int[][] lens;

int[] maxw;
int LastRow;
int LastCol;

int[] col_st;

Font fData;
FontMetrics fmData;
int fDataAdj;

int LineHeight;

int WidthGap;
int HeightGap;
int Height;

int StartRow;
int StartCol;

int LastStartRow;
int LastStartCol;
    
int LastPageIndex;

int PagesLong;
int PagesWide;
int MaxPages;

boolean HasLines;

    int Pass;
    boolean FirstPrint;
    
    PrinterJob JOB;
    PaintContent PC;
    PageFormat PF;
    
    double TPageHeight;
    double TPageWidth;   
        
 public void tb() {   
}
    
public void SetUp ( mmJFrame mf )
 {

    mmF = mf;
    mmS = mmF.mmS;
   
    boolean go = false;
    boolean first_time = true;
  
    if ( mmF.PrintDesc == null ) mmF.PrintDesc = new PrintDescription();
    PrintDescription pd = mmF.PrintDesc;
    
  // Each round makes a new PaintContent but keeps the job, with the printer chosen in Printer
  // Setup, and the page format built on the first round.
  JOB = PrinterJob.getPrinterJob ();    
  while ( true ) {    
    
    PC = new PaintContent ();

    if ( first_time ) {
       
        PF = JOB.defaultPage();
        
        Paper paper = PF.getPaper();
        
        // The saved imageable area is used only when its height is nonzero; otherwise the default
        // page margins stay.
        if ( pd.height != 0 )
        paper.setImageableArea( pd.x, pd.y, pd.width, pd.height );
        
        
        // An orient of 1 selects landscape; any other value gives portrait.
        if ( mmF.PrintDesc.orient == 1 ) {
            PF.setOrientation ( PageFormat.LANDSCAPE );
        }
        else PF.setOrientation ( PageFormat.PORTRAIT ); 
       


        PF.setPaper ( paper );
        
        first_time = false;
    }
     
    
    PC.SetUp ( mmF, this );
 
    // Pass and FirstPrint go to the PaintContent through this object; go becomes true only after
    // the dialog gives an answer other than 1 or 2.
    if ( go ) {
        FirstPrint = true;
        Pass = 1;
    }
    else {
     // First Pass
        
        FirstPrint = false;
        Pass = 0;
        
    }
    
     // Starts each round with no page index recorded yet.
     LastPageIndex = -1;
   
    JOB.setPrintable ( PC, PF );
    
    try {
              JOB.print();
    }
    catch ( Exception e ) {
        // A failed print is reported and ends the method without showing the dialog.
        e.printStackTrace();
        mmF.ShowMessageBox("Printing failed.\n\n");
        return;
    }

              
              if ( go ) break;
       
     mmDl = new mmDlg ();
     int answer = mmDl.SetUp ( mmF, this );
     
     if ( answer == 1 ) continue;
     if ( answer == 2 ) break;
     
     go = true;

    }   // end while
}
	
}
