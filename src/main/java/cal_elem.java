class cal_elem {  // this is part of a chain of drawing components you need
    
    int row;   // the row of this cell
    int col;
    int seq;   // a order number
    /**
     * next links the following element; seq gives its order.
     */
    cal_elem next;
    String ops; // chars saying what this is just like grid
}
