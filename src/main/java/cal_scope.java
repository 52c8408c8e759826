class cal_scope {      // you can declare these and use them in the calculations
    
    int row;
    int col;
    /**
     * next links the following scope, starting from cal_strip.start_scope.
     */
    cal_scope next;
}
