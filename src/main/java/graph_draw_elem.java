class graph_draw_elem {  // this is part of a chain of draw boxes you need
    
    int row;   // the row of the name field
    int col;
    int type;
    int seq;   // a order number
    /**
     * seq orders the boxes; next links the following element.
     */
    int next_seq;
    graph_draw_elem next;
}
