class form {
    boolean used;
    char type;            // s string, n number, d date, t time, not an object
    char invisible;
    char spare2;
    char spare3;
    char justify;         // how you want this to be displayed
    char money;           // draw a dollar etc in front of figure
    boolean comma;        // set or not for a number
    /**
     * decimals is the only field given a starting value.
     */
    int decimals = 0;
}
