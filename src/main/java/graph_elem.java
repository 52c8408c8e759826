class graph_elem {  // this is part of a chain of drawing boxes you need
    
    int row;   // the row of the name field
    int col;
    int type;
    /**
     * next links the following element of the same chain.
     */
    graph_elem next;
}
