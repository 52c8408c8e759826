// this records a graph

class graph {
    
    String name;
    String title;
    int gtype;
    graph_elem t1;
    graph_elem t2;
    graph_elem t3;
    /**
     * The label and each value series start a separate graph_elem chain.
     */
    graph_elem first_lab;    // these lead to data to build the graph
    graph_elem first_v1;
    graph_elem first_v2;
    graph_elem first_v3;
    graph_elem first_v4;  
}
