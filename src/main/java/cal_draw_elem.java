class cal_draw_elem {  // this is part of a chain of drawing boxes you need
    
    int row;   // the row of the name field
    int col;
    int seq;   // a order number
    /**
     * seq orders the boxes; next links the following element.
     */
    int next_seq;
    cal_draw_elem next;
    String ops; // chars saying what this is just like grid
}
