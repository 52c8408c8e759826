import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Printing is done in two kinds of pass: pass 0 measures every cell and counts the pages, and
 * later calls draw one page each.
 */
class PaintContent implements Printable {

    mmJFrame mmF;                  // main frame class
    mmSheet mmS;                   // spreadsheet main storage
    mmDraw mmD;
    mmPrint mmP;
    Graphics2D curG;
    PrintDescription pd;
    int xmin;                      // this varies  depending on Paper type
    int xwidth;                    // in pixels
    int ymin;
    int yheight;
    int xmax;
    int ymax;
    int true_xmin;
    int col_list[];                // this is the columns one of the list of columns
    int col_page_width;            // total width in pixels on this page
    int max_col_list;              // number of entries used in col_list
    int row_list[];
    int max_row_list;
    int hpage;                     // column going left to right
    int vpage;                     // row going top to bottom

    public void SetUp( mmJFrame mF, mmPrint mp ) {
        mmF = mF;
        mmS = mmF.mmS;
        mmD = mmF.mmD;
        mmP = mp;
    }

    // this routine must build a list of all the columns that will fit
    // we also store the page width for use later in centering if requested
    //  hpage is the horizontal page only under horiz first
    //              this is the left page for stacks
    // it returns true if yes it can find this page

    boolean BuildColListForPage( int col_page ) {
        int c, lastx, w, page;
        boolean new_page;
        PrintDescription pd;

        pd = mmF.PrintDesc;
        // One slot past the 26 columns so col_st can hold the right edge of the last column.
        col_list = new int[ mmSheet.MAX_COLS + 2 ];
        page = 0;
        c = -1;
        // Pages are rebuilt from page 0 each time until col_page is reached, leaving its columns
        // in col_list.
        while( c < mmP.LastCol ) {
            lastx = xmin;
            col_page_width = 0;
            new_page = true;
            max_col_list = 0;
            while( true ) {
                c++;
                if( c >= mmP.LastCol )
                    break;
                // Column 0 always opens the first page, and opens every page when print_col1
                // repeats it as a heading.
                if( c == 0 || ( pd.print_col1 && new_page ) ) {
                    col_list[ 0 ] = 0;
                    lastx += mmP.maxw[ 0 ] + ( 2 * mmP.WidthGap );
                    max_col_list = 1;
                    new_page = false;
                    if( c == 0 )
                        continue;
                }
                w = mmP.maxw[ c ] + ( 2 * mmP.WidthGap );
                // A column that does not fit is pushed back to start the next page. With a
                // repeated heading it is forced in beside the heading, so a column wider than the
                // page still gets a page.
                if( w + lastx > xmin + xwidth &&
                 ( !pd.print_col1 || max_col_list >= 2 ) ) {
                    c--;
                    break;  
                }
                col_list[ max_col_list++ ] = c;
                lastx += w;
                new_page = false;
            }
            col_page_width = lastx - xmin;
            if( col_page < page && c >= mmP.LastCol )
                return false;
            // A page counts only if it holds more than the repeated heading column. A lone heading
            // column counts on page 0 only.
            if( col_page == page ) {
                if( max_col_list > 1 )
                    return true;   
                if( max_col_list == 1 && !pd.print_col1 )
                    return true;   
                if( max_col_list == 1 && pd.print_col1 && page == 0 ) 
                    return true;   
                return false;   
            }
            page++;     
        }

        return false;
    }

    // this routine must build a list of all the rows that will fit
    //   vpage is the vertical page under horiz first
    //              this is the upper page of the stack
    // it returns true if yes it can find this page below

    boolean BuildRowListForPage( int row_page ) {
        int r, y, ybottom, top_rows, page;
        PrintDescription pd;
        boolean new_page;

        pd = mmF.PrintDesc;
        // One slot past the 505 rows for the extra row that closes the bottom lines.
        row_list = new int[ mmSheet.MAX_ROWS + 2 ];
        page = 0;
        r = -1;
        top_rows = pd.print_rows;
        while( r < mmP.LastRow ) {
            y = ymin;
            ybottom = ymax;
            // Two line heights are kept free at the bottom for the page number.
            if( mmF.PrintDesc.print_numbers )
                ybottom -=( 2 * ( mmP.LineHeight + mmP.HeightGap ) );
            new_page = true;
            max_row_list = 0;
            while( true ) {
                r++;
                if( r >= mmP.LastRow )
                    break;
                // After the first page the top print_rows rows are repeated as headings. On the
                // first page they appear in order. This writes from slot 0 because new_page is
                // only true at the start of a page.
                if( r != 0 && ( top_rows > 0 ) && new_page ) {
                    for( int i = 0;i < top_rows;i++ ) {
                         row_list[ i ] = i;
                         y += ( mmP.LineHeight + mmP.HeightGap );
                         max_row_list++;
                         new_page = false;
                    }
                }
                if( y + mmP.LineHeight + mmP.HeightGap > ybottom ) {
                    r--;
                    break;
                }
                row_list[ max_row_list++ ] = r;
                y += ( mmP.LineHeight + mmP.HeightGap );
                new_page = false;
            }
            if( row_page < page && r >= mmP.LastRow )
                return false;
            if( row_page == page ) {
                // A page counts only if it holds rows beyond the repeated headings. The first
                // page repeats none, so any row counts there.
                if( max_row_list > top_rows || ( page == 0 && max_row_list > 0 ) )
                    return true;   
                return false;   // nothing below
            }
            page++;     
        }

        return false;
    }

    // this puts the page numbers centered at the bottom

    void PrintPageNumber() {
        int x, y, len;
        String s;

        s = "";
        if( !mmF.PrintDesc.print_numbers )
            return;
        // The number reads "vertical / horizontal" when the sheet is more than one page wide. For
        // example, vpage 1 and hpage 2 print "2 / 3".
        if( mmP.PagesWide > 1 )
            s = " / " + Integer.toString( hpage + 1 );
        s = Integer.toString( vpage + 1 ) + s;
        len = mmP.fmData.stringWidth( s );
        x = ( true_xmin + xmax - len ) / 2;
        // This sits inside the space BuildRowListForPage keeps free when numbers are printed.
        y = ymax - mmP.LineHeight;
        curG.drawString( s, x, y );
    }

    // this is the main routine that does all the work
    // pass 0 only measures the cells and counts the pages
    // later passes draw one page each
    // 0 = PAGE_EXISTS, 1 = NO_SUCH_PAGE
    
    public int print( Graphics g, PageFormat pf, int pageIndex )    
             throws PrinterException {
        
        int c, r, x, y, xr, xh, nlen, i, j, justify, style, size;
        String s;
        boolean hz_line_only;
        double pdx, pdy, pdwidth, pdheight;
        cell cel;
        cell_lines clines;

        pd = mmF.PrintDesc;
        // ok have we printed them all
        if( mmP.Pass == 1 && pageIndex >= mmP.MaxPages )
            return NO_SUCH_PAGE;

        // fill in the measurements of this type of paper
        // everything is drawn at half scale
        curG = (Graphics2D)g;
        // Everything is drawn at half scale, so page measures are doubled. For example, a 468
        // point imageable width gives xwidth 936.
        curG.scale( 0.5, 0.5 );
        pdx = pf.getImageableX();
        pdy = pf.getImageableY();
        pdwidth = pf.getImageableWidth();
        pdheight = pf.getImageableHeight();
        xmin = (int)( 2.0 * pdx );
        xwidth = (int)( 2.0 * pdwidth );
        ymin = (int)( 2.0 * pdy );
        yheight = (int)( 2.0 * pdheight );
        xmax = xmin + xwidth;
        ymax = ymin + yheight;
        true_xmin = xmin;

        // first set up the font and define most gap widths
        if( mmP.Pass == 0 || mmP.FirstPrint ) {
            if( pd.font == 1 )
               s= "Monospaced";
            else if( pd.font == 2 )
               s = "Dialog";
            else if( pd.font == 3 )
               s = "Serif";
            else
               s = "SansSerif";
            if( pd.style == 1 )
               style = Font.BOLD;
            else if( pd.style == 2 )
               style = Font.ITALIC;
            else
               style = Font.PLAIN;
            // The size is doubled to undo the half scale. For example, pd.size 2 gives 12, drawn
            // as 24 and printed as 12 points.
            size = ( pd.size * 2 ) + 8;
            size = 2 * size;
            mmP.fData = new Font( s, style, size );
            curG.setFont( mmP.fData );
            mmP.fmData = curG.getFontMetrics();
            // do set up of the 2 dimensional array and measure all
            mmP.lens = new int[mmSheet.MAX_ROWS + 1][mmSheet.MAX_COLS + 2];
            mmP.maxw = new int[ mmSheet.MAX_COLS + 2];
            mmP.col_st = new int[ mmSheet.MAX_COLS + 2];
            i = 0;
            FindAllLengths(); 
            // time to do first pass which is to count the pages
            // this will fill in PagesWide and PagesLong
            if( mmP.Pass == 0 ) {
                for( i = 0; BuildColListForPage( i ); i++ ) {
                }
                mmP.PagesWide = i;   
                for( i = 0; BuildRowListForPage( i ); i++ ) {
                }
                mmP.PagesLong = i;   
                mmP.MaxPages = mmP.PagesWide * mmP.PagesLong;
                // Pass 0 only counts pages, so it reports no page.
                return NO_SUCH_PAGE;    
            }
            // Later pages reuse the font and measures taken on the first printed page.
            mmP.FirstPrint = false;
        }
        // on to do the actual print next time we get a call with 1
        curG.setFont( mmP.fData );
        curG.setColor( Color.black );
        // split the pageIndex into hpage and vpage
        if( pageIndex == 0 ) {
            hpage = 0;
            vpage = 0;
        } else if( mmP.PagesWide <= 1 ) {
            hpage = 0;
            vpage = pageIndex;
        } else if( mmP.PagesLong <= 1 ) {
            vpage = 0;
            hpage = pageIndex;
        } else {
            // Pages run across first, then down. For example, PagesWide 3 and pageIndex 7 give
            // hpage 1 and vpage 2.
            hpage = pageIndex % mmP.PagesWide;
            vpage = pageIndex / mmP.PagesWide;
        }

        // decide which columns go on this hpage
        BuildColListForPage( hpage );
        // decide which rows go on this vpage 
        BuildRowListForPage( vpage );
        // ok we have the rows and columns start to print them
        // but first see if we can do a center table argument
        hz_line_only = false;
        if( pd.center_table )
            x = ( xmax + xmin - col_page_width ) / 2;
        else
            x = xmin;
        // A table wider than the page starts at the left margin instead of a negative offset.
        if( x < xmin )
            x = xmin;
        xr = x;
        // store the x position of every column
        // we dont store the real col array x but
        // numbered 0 - n to have as many as needed
        for( i = 0;i < max_col_list;i++ ) {
             // col_st holds max_col_list + 1 edges. Entry i is the left edge of list column i and
             // entry i + 1 its right edge.
             mmP.col_st[ i ] = xr;
             c = col_list[ i ];
             xh = mmP.maxw[ c ] + ( 2 * mmP.WidthGap );
             xr += xh;
             mmP.col_st[ i + 1 ] = xr;
        }
        y = ymin;  //move down printing first row then moving down
        // One extra pass past the last row draws only that next row's horizontal lines, which form
        // the table's bottom edge.
        for( i = 0; i <= max_row_list; i++ ) {
             if( i  < max_row_list ) {
                 r = row_list[ i ];
                 hz_line_only = false;
             } else {
                 r = row_list[ i -1 ] + 1;
                 hz_line_only = true;
             }

             // One extra column past the last supplies the next cell's left line, which forms the
             // table's right edge.
             for( j = 0; j <= max_col_list; j++ ) {
                  if( j  < max_col_list )
                      c = col_list[ j ];
                  else
                      c = col_list[ j - 1 ] + 1;
                  cel = mmS.cells[ r ][ c ];
                  if( cel == null )
                      continue;
                  clines = mmS.GetLines( r, c ); 
                  // draw the lines before you write the number
                  if( clines != null && pd.lines == 0 ) {
                      // A horizontal line needs col_st[j + 1], which exists only for real list
                      // columns.
                      if( clines.hz && j < max_col_list )
                          HzLine( clines.hz_style, mmP.col_st[ j ], mmP.col_st[ j + 1 ], y );
                      // The extra row has no height on this page, so it draws no vertical lines.
                      if( !hz_line_only && clines.vt ) 
                          VtLine( clines.vt_style, mmP.col_st[ j ], y, y + mmP.LineHeight + mmP.HeightGap );
                  }
                  // the extra column past the last one only carries lines
                  if( j < max_col_list ) {
                      if( hz_line_only )
                          continue;
                      if( cel.fm_invisible != 0 )
                          continue;
                      s = mmS.GetCellAsText( r, c );
                      // now we can print the text
                      if( s == null || s.length() == 0 )
                          continue;
                      justify = cel.fm_justify;
                      // Only this call depends on the type. The justify test below runs for every
                      // cell.
                      if( cel.fm_type == 'c' )
                          justify = mmD.DecideJustify( s );
                          // Positions are taken inside the gaps. For example, edges 100 and 200
                          // with gap 10 and width 40 give x 150 for right and 130 for centre.
                          if( justify == 1 || justify == 2 ) {
                              xh = mmP.col_st[ j ] + mmP.WidthGap;
                              xr = mmP.col_st[ j + 1 ] - mmP.WidthGap;
                              nlen = mmP.lens[ r ][ c ];
                              if( justify == 2 )
                                  x = xr - nlen;
                              else
                                  x = ( xh + xr - nlen ) / 2;
                          } else {  // else default to left justify
                              x = mmP.col_st[ j ] + mmP.WidthGap;
                          }
                          // fDataAdj moves the baseline down from the row top.
                          curG.drawString( s, x, y + mmP.fDataAdj );
                  }
            }
            y += mmP.LineHeight + mmP.HeightGap;
        }
        PrintPageNumber();
        
        return PAGE_EXISTS;
    }
        
    // this draws a horizontal line but depends on style
    // if it is 1 a solid line two pixels high
    // if it is 3 a solid line three pixels high
    // if it is 0 a single line one pixel high
    // otherwise two single lines with a gap between
        
    void HzLine( int style, int x1, int x2, int y ) {
        // Nothing is drawn while pass 0 is measuring.
        if( mmP.Pass == 0 )
            return;
        if( style == 1 ) {
            // The width adds 1 so the end pixel x2 is covered.
            curG.fillRect( x1, y, x2 - x1 + 1, 2 ); // double line
            return;
        }
        if( style == 3 ) {
            curG.fillRect( x1, y, x2 - x1 + 1, 3 ); // triple line
            return;
        }
        curG.fillRect( x1, y, x2 - x1 + 1, 1 );
        if( style == 0 )
            return;
        // Any other style adds a second line two units below, leaving a one unit gap.
        curG.fillRect( x1, y + 2, x2 - x1 + 1, 1 );
    }

    // this draws a vertical line but depends on style
    // if it is 1 a solid line two pixels wide
    // if it is 3 a solid line three pixels wide
    // if it is 0 a single line one pixel wide
    // otherwise two single lines with a gap between
    void VtLine( int style, int x, int y1, int y2 ) {
        // Nothing is drawn while pass 0 is measuring.
        if( mmP.Pass == 0 )
            return;
        if( style == 1 ) {
            curG.fillRect( x, y1, 2, y2 - y1 + 1 ); // double line
            return;
        }
        if( style == 3 ) {
            curG.fillRect( x, y1, 3, y2 - y1 + 1 ); // triple line
            return;
        }
        curG.fillRect( x, y1, 1, y2 - y1 + 1 );
        if( style == 0 )
            return;
        // Any other style adds a second line two units right, leaving a one unit gap.
        curG.fillRect( x + 2, y1, 1, y2 - y1 + 1 );
    }

    // this finds the length of every cell and remembers them in
    // the lens and maxw arrays and it records the last row and
    // last cols used.  Later this allows the different page
    // routines to work

    void FindAllLengths() {
        int c, r, w, ht, dec, lead, LastCol, LastRow;
        String s;
        cell cel;
        
        mmP.fmData.getAscent();
        dec = mmP.fmData.getDescent();
        ht = mmP.fmData.getHeight();
        lead = mmP.fmData.getLeading();
        mmP.LineHeight = ht;

        // we do the find the length of all text items we won't
        // count the positions of the lines as text
        LastCol = 0;
        LastRow = 0;
        for( r = 0; r < mmSheet.MAX_ROWS; r++ ) {
            for( c = 0; c < mmSheet.MAX_COLS; c++ ) {
                cel = mmS.cells[ r ][ c ];
                if( cel == null )
                    continue;
                // Invisible cells and cells without text still extend the print area when they
                // carry lines, so their borders print.
                if( cel.fm_invisible != 0 ) {
                    if( cel.hz_line != 0 || cel.vt_line != 0 ) {
                        mmP.HasLines = true;
                        LastRow = r;
                        if( c > LastCol )
                            LastCol = c;
                    }
                    continue;
                }
                s = mmS.GetCellAsText( r, c ); 
                if( s == null ) {
                    if( cel.hz_line != 0 || cel.vt_line != 0 ) {
                        mmP.HasLines = true;
                        LastRow = r;
                        if( c > LastCol )
                            LastCol = c;
                    }
                    continue;
                }
                LastRow = r;
                if( c > LastCol )
                    LastCol = c;
                if( cel.hz_line != 0 || cel.vt_line != 0 )
                    mmP.HasLines = true;
                // Empty text and full-width cells are not measured, so they never widen their
                // column.
                if( s.length() == 0 || cel.fm_justify == 3 )
                    continue;

                w = mmP.fmData.stringWidth( s );
                mmP.lens[ r ][ c ] = w;
                if( w > mmP.maxw[ c ] )
                    mmP.maxw[ c ] = w;  
            }
        }
        // Stored as counts, one past the last used index. For example, last used row 9 gives
        // LastRow 10.
        mmP.LastRow = LastRow + 1;
        mmP.LastCol = LastCol + 1;

        // now we can set up all the other measures
        mmP.HeightGap = 0;
        // Row spacing adds 0, 4 or 8 units, plus 4 more when lines are drawn.
        if( pd.row_height == 1 )
            mmP.HeightGap += 4;
        if( pd.row_height == 2 )
            mmP.HeightGap += 8;
        if( mmP.HasLines && pd.lines == 0 )
            mmP.HeightGap += 4;
        // Height minus descent and leading is the ascent, so the baseline sits one ascent plus
        // half the gap below the row top. For example, ascent 22 and gap 8 give 26.
        mmP.fDataAdj = ht - dec - lead + ( mmP.HeightGap / 2 );
        // This gap is added on each side of every column.
        mmP.WidthGap = 10;
        if( mmP.HasLines && pd.lines == 0 )
            mmP.WidthGap += 4;
    }
}
