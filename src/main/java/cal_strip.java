// the strip will record data but that decided by the
// drawing components

class cal_strip {      // this records the top level of a component of a strip
    
    String name;
    String comments;
    /**
     * start_scope and first_elem head the scope and element chains.
     */
    cal_scope start_scope;
    cal_elem first_elem;
}
