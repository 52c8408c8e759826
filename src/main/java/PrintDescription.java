// this holds the print settings that are kept with the file
// all start at zero / false, a height of 0 keeps the printer's own area

class PrintDescription {
    short print_rows;              // header rows repeated on each page
    boolean print_col1;            // repeat the first column on each page
    boolean print_numbers;         // number the pages
    boolean center_table;
    short font;
    short style;
    short size;
    short row_height;
    short lines;
    double x;                      // imageable area, in portrait terms
    double y;
    double width;
    double height;
    short orient;                  // 0 portrait, 1 landscape
}
