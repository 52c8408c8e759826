class cell_lines {           // this defines the lines cell
    
    boolean hz;              // true if there is a horiz line
    /**
     * HzLine and VtLine draw 0 single, 1 and 3 solid, others double.
     */
    int hz_style;            // 0 single, 1 double, etc ...
    boolean vt;
    int vt_style;
}
