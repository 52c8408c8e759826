/*
 * Builds a JFreeChart chart from one graph definition held by the sheet and shows it in a
 * ChartPanel placed inside the frame's PP panel at the frame's WindowRect. SetUp must run first to
 * link the frame and sheet; SetGraph then selects a graph by index, removes any earlier panel, and
 * dispatches on gtype 1 to 9 to one Make method. Each Make method sizes ChartRect, fills a dataset
 * by walking linked lists of cells the sheet returns for the graph, builds the chart, then adds
 * the panel to PP. Resize later re-bounds the panel, and Kill removes it.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.Rotation;

////////////////////////////////////////////////////////////////////////////////
public class mmChart {
    /**
     * Frame whose PP panel hosts each chart panel and whose WindowRect sets the chart bounds.
     */
    mmJFrame mmF;
    /**
     * Sheet supplying the graphs array, the cell lists per graph and the cell values and strings.
     */
    mmSheet mmS;
    mmDraw mmD;
    
    /**
     * Index into mmS.graphs, passed to GetFirstOne by every loader to fetch this graph's cell
     * lists.
     */
    int TheGraphNumber;
    graph TheGraph;            //pointer to current graph object
    
    /**
     * Stays true until SetGraph accepts a graph, so the first selection skips Kill.
     */
    boolean FirstChart = true;      //first time drawing charts in this drawable
    /**
     * Guards KillChart; it is never set back to false here.
     */
    boolean ChartUp = false;        //set true once a chart has been made
    
    /**
     * Rebuilt by SetRect before every chart is made and on every Resize.
     */
    Rectangle ChartRect;
    
    DefaultPieDataset LabelValData;        //holds data for pie charts
    DefaultCategoryDataset CategoryData;   //holds data for bar, stacked and area charts
    JFreeChart chart;
    
    ChartPanel panel;    //holding panel for the current chart
    
    PieSectionLabelGenerator PieLabGen;
    PiePlot Pie_Plot;
    PiePlot3D Pie_Plot3D;
    
    XYSeriesCollection XYSeriesData;
    ///////////////////////////////////////////////////////////////////////////////////////
    
    public void SetUp(mmJFrame pframe) {
        // Must run before any other method, since all of them read mmF or mmS.
        mmF = pframe;
        mmS = mmF.mmS;
        mmD = mmF.mmD;
    }
 
    //calculates Rect for Chart to fit into the Paint window
    public void SetRect() {
        // A fresh Rectangle copied field by field, so ChartRect has the same position and size as
        // WindowRect.
        ChartRect = new Rectangle();
        
        ChartRect.x = mmF.WindowRect.x;
        ChartRect.y = mmF.WindowRect.y;

        ChartRect.width = mmF.WindowRect.width; 
        ChartRect.height = mmF.WindowRect.height;
    }
    
    
    public void KillChart() {
        // Nothing to release before the first chart has been made.
        if(!ChartUp)
            return;
        panel = null;
        chart = null;
        LabelValData = null;
        PieLabGen = null;
        Pie_Plot = null;
        Pie_Plot3D = null;
        CategoryData = null;
        XYSeriesData = null;
    }

    public void Kill() {
        // Hides the panel and detaches it from PP before the references are dropped, so the old
        // chart leaves the screen.
        if(panel != null) { 
            panel.setVisible(false);
            mmF.PP.remove(panel);
        }
        KillChart();
    }
    
    public void Resize() {
        SetRect();          //find new rect based on new layout of paper panel
        // No chart panel exists yet, so only ChartRect is updated.
        if(panel == null)
            return;
        panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height);
        panel.setSize(ChartRect.width, ChartRect.height); 
        panel.repaint();
    }

    public void HandleBad() {
    // if chart not supposed to be made here
    // maybe we were hoping to print it, but it is not set up   
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
    //make the right chart from the data pointed to by 'which' 
    //kills any preexisting chart

    public void SetGraph(int which) {   //set TheGraph, TheGraphNumber
        // An index outside mmS.graphs throws ArrayIndexOutOfBoundsException before any state
        // changes.
        boolean bad = false;
        TheGraph = mmS.graphs[which];
        TheGraphNumber = which;
        // Runs before the null and gtype checks, so picking an empty or invalid graph still
        // removes the chart shown.
        if(!FirstChart)
            Kill();
        if(TheGraph == null)
            bad = true;
        else if(TheGraph.gtype < 1)
            bad = true;
        if(bad) {
            HandleBad();
            return;
        }
        // Set before dispatch, so a later SetGraph removes this chart even when gtype is above 9
        // and no Make method runs.
        FirstChart = false;
        
        // Types 1 and 2 are pies, 3 and 4 vertical and horizontal bars, 5 and 6 stacked bars, 7
        // area, 8 line and 9 scatter; the boolean Make results are ignored.
        if(TheGraph.gtype == 1) { 
           MakePieChart();
           ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 2) {
            MakePieChart3D();
            ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 3) { 
           MakeBarChart(false);
           ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 4) { 
           MakeBarChart(true);
           ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 5) { 
           MakeStackedChart(false);
           ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 6) { 
           MakeStackedChart(true);
           ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 7) { 
           MakeAreaChart();
           ChartUp = true;
           return;
        }
        if(TheGraph.gtype == 8) {
            MakeLineChart();
            ChartUp = true;
            return;
        }
        if(TheGraph.gtype == 9) {
            MakeScatterPlot();
            ChartUp = true;
            return;
        }      
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////  
    //PIE CHART 
    Color OFF_WHITE = new Color(240, 240, 255);

    /**
     * Plain pie with one slice per value cell, labels built by LoadLabelValData.
     */
    public void MakePieChart() {
        String title = TheGraph.title;
        if(title == null)
            title = "";    
        
        // Recomputed here so the panel matches the current layout of PP.
        SetRect();
        LoadLabelValData();
        
        chart = ChartFactory.createPieChart(title, LabelValData);
        
        // create a custom label generator
        PieLabGen = new StandardPieSectionLabelGenerator("{0} = {1} ({2})", new DecimalFormat("0"),
                                      new DecimalFormat("0%"));  
        // activate the label generator
        Pie_Plot = (PiePlot)chart.getPlot();
        // The format shows key, value and percentage, the value rounded to a whole number, so a
        // slice "Rent" holding 1200.4 that is 35% of the total reads "Rent = 1200 (35%)".
        Pie_Plot.setLabelGenerator(PieLabGen);  
        // SET UP THE PANEL AND DRAW
        panel = new ChartPanel(chart);
        // Bounds are set explicitly since the panel is placed at ChartRect coordinates within PP.
        panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP
         
        mmF.PP.setVisible(true);
        Pie_Plot.setBackgroundPaint(OFF_WHITE);
        mmF.PP.add(panel);  
        panel.setVisible(true);
        panel.repaint(); 
        mmF.PP.repaint();
    }
   
   //PIE CHART 3D   
    public void MakePieChart3D() {
        String title = TheGraph.title;
        if(title == null)
            title = "";    
        
        SetRect();
        LoadLabelValData();
        
        // Legend and tooltips on, URLs off.
        chart = ChartFactory.createPieChart3D(title, LabelValData, true, true, false);
        
        Pie_Plot3D = (PiePlot3D)chart.getPlot();
        Pie_Plot3D.setBackgroundPaint(OFF_WHITE);
        // Starts the first slice at 290 degrees and draws the rest clockwise.
        Pie_Plot3D.setStartAngle(290); 
        Pie_Plot3D.setDirection(Rotation.CLOCKWISE); 
        // Half-transparent slices so the 3D sides behind stay visible.
        Pie_Plot3D.setForegroundAlpha(0.5f);
        
        
        // SET UP THE PANEL AND DRAW
        panel = new ChartPanel(chart);
        panel.setPreferredSize(new Dimension(ChartRect.width, ChartRect.height));
        panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP
         
        mmF.PP.setVisible(true);
        mmF.PP.add(panel);  
        panel.setVisible(true);
        panel.repaint(); 
        mmF.PP.repaint();    
    }
    
    /**
     * Walks the value list (kind 5) and the label list (kind 4) in step; the value list alone sets
     * how many slices there are.
     */
    private void LoadLabelValData() {
        LabelValData = new DefaultPieDataset();

        graph_elem lab = mmS.GetFirstOne(TheGraphNumber, 4);  //GET THE LABEL LIST
        graph_elem val = mmS.GetFirstOne(TheGraphNumber, 5);  //GET THE VALUE LIST     
        int fake_lab = 0;
        
        // When labels run out, lab stays null and every later slice gets a generated label.
        while(val != null) {
            fake_lab++;
            String s = "";
            if(lab != null) 
                s = GetString(lab.row, lab.col);     //get next label
            // Empty or missing labels become "L" plus the slice's position, so a third value with
            // no label becomes "L3".
            if(s.length() == 0) 
                s = "L" + Integer.toString(fake_lab);
            double d = mmS.GetCellAsDouble(val.row, val.col);    //get next value
            // setValue replaces the value of an existing key, so two slices with the same label
            // merge into one holding the later value.
            LabelValData.setValue(s, d);            
            if(lab != null)
                lab = lab.next;
            val = val.next;
        }
        return;
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    //BAR CHART     
    public boolean MakeBarChart(boolean Horiz) {
        String title = TheGraph.title;
        if(title == null)
            title = "";    
 
        SetRect();
       
        // LoadCategoryDataSet always returns true, so this early return is not reached.
        if(!(LoadCategoryDataSet()))
            return false;
        
        if(Horiz)
            chart = ChartFactory.createBarChart3D(title, "", "", CategoryData, PlotOrientation.HORIZONTAL, true, true, false);
        else
            chart = ChartFactory.createBarChart3D(title, "", "", CategoryData, PlotOrientation.VERTICAL, true, true, false);

        // SET UP THE PANEL AND DRAW
       panel = new ChartPanel(chart);
       // Background is set on the chart's plot; the panel only displays it.
       CategoryPlot plot = chart.getCategoryPlot();
       plot.setBackgroundPaint(OFF_WHITE);
       
       panel.setPreferredSize(new Dimension(ChartRect.width, ChartRect.height));
       panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP

       mmF.PP.setVisible(true);
       mmF.PP.add(panel);
       panel.setVisible(true);
       panel.repaint();
       mmF.PP.repaint();
        
        return true;
    }
    
    /////////////////////////////////////////////////////////////////
    //STACKED CHART       
    public boolean MakeStackedChart(boolean Horiz) {
        String title = TheGraph.title;
        if(title == null)
            title = "";       
      
        SetRect();
        if(!(LoadCategoryDataSet()))
            return false;
        
        if(Horiz)
            chart = ChartFactory.createStackedBarChart3D(title, "", "", CategoryData, PlotOrientation.HORIZONTAL, true, true, false);
        else
            chart = ChartFactory.createStackedBarChart3D(title, "", "", CategoryData, PlotOrientation.VERTICAL, true, true, false);
        
       panel = new ChartPanel(chart);
       CategoryPlot plot = chart.getCategoryPlot();
       plot.setBackgroundPaint(OFF_WHITE);
       panel.setPreferredSize(new Dimension(ChartRect.width, ChartRect.height));
       panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP

       mmF.PP.setVisible(true);
       mmF.PP.add(panel);
       panel.setVisible(true);
       panel.repaint();
       mmF.PP.repaint();

       return true;
     }
    
    //AREA CHART
    public boolean MakeAreaChart() {
        String title = TheGraph.title;
        if(title == null)
            title = "";   
        
        SetRect();
        if(!(LoadCategoryDataSet()))
            return false;
        
        chart = ChartFactory.createAreaChart(title, "", "", CategoryData, PlotOrientation.VERTICAL, true, true, false);
        
        panel = new ChartPanel(chart); 
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(OFF_WHITE);
        // Half transparency lets areas drawn later show the ones behind them.
        plot.setForegroundAlpha(0.5f);
     
        panel.setPreferredSize(new Dimension(ChartRect.width, ChartRect.height));
        panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP

        mmF.PP.setVisible(true);
        mmF.PP.add(panel);
        panel.setVisible(true);
        panel.repaint();
        mmF.PP.repaint();
      
        return true;
    }

    
    /**
     * Builds up to three series: kinds 1 to 3 are single cells holding series names, kind 4 lists
     * category names and kinds 5 to 7 list the values of series 1 to 3.
     */
    private boolean LoadCategoryDataSet() {
        String name1 = null, name2 = null, name3 = null;

        // Only the first cell of each name list is read.
        graph_elem n1 = mmS.GetFirstOne(TheGraphNumber, 1);  //GET THE N1 ROW   
        graph_elem n2 = mmS.GetFirstOne(TheGraphNumber, 2);  //GET THE N2 LIST
        graph_elem n3 = mmS.GetFirstOne(TheGraphNumber, 3);  //GET THE N3 LIST
        graph_elem cat = mmS.GetFirstOne(TheGraphNumber, 4);  //GET THE CAT LIST
        graph_elem val1 = mmS.GetFirstOne(TheGraphNumber, 5);  //GET THE VALUE LIST
        graph_elem val2 = mmS.GetFirstOne(TheGraphNumber, 6);  //GET THE OTHER VALUE LIST  
        graph_elem val3 = mmS.GetFirstOne(TheGraphNumber, 7);  //GET THE OTHER VALUE LIST
        
        CategoryData = new DefaultCategoryDataset( );
        
        name3 = "";
        name2 = "";
        name1 = "";
        
        if(n1 != null)
            name1 = GetString(n1.row, n1.col);
        if(n2 != null)
            name2 = GetString(n2.row, n2.col);
        if(n3 != null)
            name3 = GetString(n3.row, n3.col);
        // Empty or missing names default to "V1", "V2" and "V3"; two name cells with the same text
        // make both series share one row key.
        if(name1.length() == 0)
            name1 = "V1";
        if(name2.length() == 0)
            name2 = "V2";
        if(name3.length() == 0)
            name3 = "V3";
       
        double d;
        int fake_cat = 0;
        String catname;
        
        // Each pass takes one value from every list not yet exhausted, so shorter lists stop
        // adding values and later categories lack that series.
        while(val1 != null || val2 != null || val3 != null) {
            catname = "";
            if(cat != null) {
                catname = GetString(cat.row, cat.col);
                cat = cat.next; }

            // fake_cat counts only generated names, so with two category cells and three values
            // the third category is "C1", not "C3".
            if(catname.length() == 0) {
                fake_cat++;
                catname = "C" + Integer.toString(fake_cat); }
            
            // addValue overwrites an existing series and category pair, so a repeated category
            // name keeps only the later value of each series.
            if(val1 != null) {
                d = mmS.GetCellAsDouble(val1.row, val1.col); 
                val1 = val1.next; 
                CategoryData.addValue(d, name1, catname); 
            }
            if(val2 != null) {
                d = mmS.GetCellAsDouble(val2.row, val2.col); 
                val2 = val2.next;
                CategoryData.addValue(d, name2, catname);
            }
            if(val3 != null) {
                d = mmS.GetCellAsDouble(val3.row, val3.col); 
                val3 = val3.next; 
                CategoryData.addValue(d, name3, catname); 
            }
        }
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////////
    boolean MakeScatterPlot() {
        String title = TheGraph.title;
        if(title == null)
            title = "";   
 
        SetRect();
        
        // A false result leaves chart and panel unchanged and adds nothing to PP.
        if(!LoadXYDataSet())
            return false;
        
        // SET UP THE CHART
        chart = ChartFactory.createScatterPlot(title, "", "", XYSeriesData);
       
        panel = new ChartPanel(chart);
        panel.setPreferredSize(new Dimension(ChartRect.width, ChartRect.height));
        panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP
        
        chart.getXYPlot();
        chart.getPlot().setBackgroundPaint(OFF_WHITE);
        
        mmF.PP.setVisible(true);
        mmF.PP.add(panel);
        panel.setVisible(true);
        panel.repaint();
        mmF.PP.repaint();
        
        return true;
    }   
    
    
    /**
     * Line chart over the same XY series as the scatter plot, drawn with thicker lines.
     */
    boolean MakeLineChart() {
        String title = TheGraph.title;
        if(title == null)
            title = "";   
 
        SetRect();
        
        if(!LoadXYDataSet())
            return false;
        
        // Vertical orientation, with legend and tooltips on and URLs off.
        chart = ChartFactory.createXYLineChart(title, "", "", XYSeriesData, PlotOrientation.VERTICAL, true, true, false);
       
        panel = new ChartPanel(chart);
        panel.setPreferredSize(new Dimension(ChartRect.width, ChartRect.height));
        panel.setBounds(ChartRect.x, ChartRect.y, ChartRect.width, ChartRect.height); //where Chart will sit inside PP
      
        // get a reference to the plot for further customisation...
        XYPlot plot = chart.getXYPlot();
        // Replaces the chart's own renderer; this one draws lines with a shape at each point.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

        // Stroke width 3 for the first two series, the most LoadXYDataSet creates.
        renderer.setSeriesStroke(0, new BasicStroke(3.0f)); 
        renderer.setSeriesStroke(1, new BasicStroke(3.0f)); 
        
       plot.setRenderer(renderer);
       plot.setBackgroundPaint(OFF_WHITE);
        
        mmF.PP.setVisible(true);
        mmF.PP.add(panel);
        panel.setVisible(true);
        panel.repaint();
        mmF.PP.repaint();
       
        return true;
    } 
    
    
    /**
     * Builds series from kinds 5 and 6 (y lists) and 7 and 8 (x lists), named from single cells of
     * kinds 1 and 2 with "N1" and "N2" as defaults.
     */
    private boolean LoadXYDataSet() {
        String name1, name2;

        graph_elem n1 = mmS.GetFirstOne(TheGraphNumber, 1);  //GET THE N1 LIST  
        graph_elem n2 = mmS.GetFirstOne(TheGraphNumber, 2);  //GET THE N2 LIST  
      
        graph_elem valy1 = mmS.GetFirstOne(TheGraphNumber, 5);  //GET THE VALy1 LIST
        graph_elem valy2 = mmS.GetFirstOne(TheGraphNumber, 6);  //GET THE VALy2 LIST 
        graph_elem valx1 = mmS.GetFirstOne(TheGraphNumber, 7);  //GET THE VALx1 LIST  
        graph_elem valx2 = mmS.GetFirstOne(TheGraphNumber, 8);  //GET THE VALx2 LIST
        
        name1 = "N1";
        name2 = "N2";
        if(n1 != null) 
            name1 = GetString(n1.row, n1.col);
        if(n2 != null)
            name2 = GetString(n2.row, n2.col);
         
        if(name1.length() == 0) name1 = "N1";
        if(name2.length() == 0) name2 = "N2";
        
        double dx = 0.0, dy = 0.0;
        double fake_x = 0.0, pass_x = 0.0;
        boolean fake_x1 = false, fake_x2 = false;
        boolean series1 = false, series2 = false;
        boolean more = true;
        boolean pass_ok = false;
        
        // A series exists only when its y list does; an x list alone adds nothing.
        if(valy1 != null)
            series1 = true;
        if(valy2 != null)
            series2 = true;
        // With no y list at all no dataset is made and XYSeriesData keeps its earlier value.
        if(!series1 && !series2)   //have no data
            return false;
        
        XYSeriesData = new XYSeriesCollection();
        
        XYSeries XYseries1 = null, XYseries2 = null;
        if(series1)
            XYseries1 = new XYSeries( name1 );
        if(series2)
            XYseries2 = new XYSeries( name2 );

        // A series without an x list uses the pass count 1, 2, 3 and so on as its x values.
        if(valx1 == null)
            fake_x1 = true;   //maybe there is another series with real x lists
        if(valx2 == null)
            fake_x2 = true;   //maybe other one is real  
        
        // Each pass adds at most one point to each series; the loop ends after a pass in which
        // neither series added one.
        while(more) {
            more = false;
            pass_ok = false;
            // Incremented every pass, so generated x values stay aligned with the pass count even
            // when a series has run out.
            fake_x = fake_x + 1.0;   //default X value;
            // Series 1 stops when its y list ends or, when it has an x list, when that x list
            // ends.
            if(valy1 != null && (fake_x1 || valx1 != null)){
                if (valx1 != null) {
                    pass_x = mmS.GetCellAsDouble(valx1.row, valx1.col);
                    pass_ok = true;
                    valx1 = valx1.next; }
                else
                    pass_x = fake_x;
                dy = mmS.GetCellAsDouble(valy1.row, valy1.col); 
                valy1 = valy1.next; 
                XYseries1.add(pass_x, dy);
                more = true;
            }
            // When series 2 has no x list but series 1 has one, series 2 reuses the x value series
            // 1 read this pass.
            if(valy2 != null && (fake_x2 || valx2 != null)) {  
                // With x1 = 10, 20, y1 = 1, 2 and y2 = 5, 6, 7 and no x2, passes give (10,5) and
                // (20,6); on pass 3 series 1 adds nothing, more stays false, continue ends the
                // loop and 7 is never added.
                if(valx2 == null) {
                    if(fake_x1)
                        dx = fake_x;
                    else 
                        if (pass_ok)
                            dx = pass_x;
                        else
                            continue; //can't use dy;
                }
                else {
                    dx = mmS.GetCellAsDouble(valx2.row, valx2.col);
                    valx2 = valx2.next;
                }
                dy = mmS.GetCellAsDouble(valy2.row, valy2.col);
                valy2 = valy2.next;
                XYseries2.add(dx, dy);
                more = true;
            }
        }
        
        // Series are added in order, so series 1 is index 0 and series 2 index 1 for the line
        // renderer's strokes.
        if(series1)
            XYSeriesData.addSeries(XYseries1); 
        if(series2)
            XYSeriesData.addSeries(XYseries2);
        return true;
    }
    //////////////////////////////////////////////////////////////////////////////

    String GetString(int row, int col) {
        // Null becomes empty so callers can test length() directly and substitute their default
        // names.
        String s = mmS.GetCellString(row, col);
        if(s == null)
            s = "";
        return s;
    }
    
 }
