// this holds a single spreadsheet grid cell i.e. one
// may have a number, a string or a calc formula

class cell {
    boolean entered;               // data is entered but not calculated
    boolean calculated;            // data is calculated
    boolean changed;               // have to recalculate this cell
    char hz_line;                  // draw a line above this cell only
    char vt_line;                  // line on the left side
    // format 1 are for the cell
    char fm_type = 'c';            // s to tell if this is a string to just display
                                   // v or c to tell it is a constant 
                                   // f to say it is a formula or anything else
    char fm_justify;               // 0 left, 1 centre, 2 right, 3 full width
    char fm_money;                 // money symbol to show
    boolean fm_comma;
    char fm_decimals;              // number of decimals
    /**
     * Text is skipped when printing, but the cell's lines are still drawn.
     */
    char fm_invisible;             // set if must not be printed
    char spare2;                   // for later use
    char spare3;                   // for later use
    double dvalue;
    String svalue;
}
