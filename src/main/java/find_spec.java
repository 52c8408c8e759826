// this holds all the options for a find and replace

class find_spec {
    
    boolean watch_case;
    boolean word;
    boolean spare;
    String find_str;
    /**
     * When null, only a find is done.
     */
    String replace_str;   // this string or if null no replace
}
