// this holds a single spot that is part of a continuous
// mouse click or drag across the spreadsheet
 
class MouseSpot {
    /**
     * x and y are the mouse position; row and col hold the cell once the spot is refined.
     */
    int x;                // x and y positions of this spot
    int y;                // if a drag the list of spots will keep filling
    int row;              // the space between adjacent mouse events   
    int col;              // original x,y maybe refined to row, col cell
    int spot;             // types are 0 = pressed, 1 = released, 2 = drag
    boolean symbol;       // this spot maybe graphics symbol of some sort
}
