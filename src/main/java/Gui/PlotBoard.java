/*
 * Draws a chi-square profile: one red dot per map marker, with the x position taken from the
 * marker's map position and the height from the value returned by handler.chi2Test(). It also
 * draws blue marker ticks, a grey grid and a left chi-square scale, and a green bar for the tree
 * set's start and end positions when tso is set. After loadTestData, paintComponent also draws a
 * line through the median log-likelihood of each tree location and a matching right-hand scale.
 * Moving the mouse over a dot reports that marker's index to the frame. Clicking a likelihood
 * point selects its tree and draws a pointer above it; this uses the hit areas built during the
 * last paint.
 */
package Gui;

import Obj.TreeSetObj;

import Util.DataHandler;
import Util.PrintfFormat;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PlotBoard extends JPanel implements MouseMotionListener, MouseListener {

    /**
     * chi2 and markerPos are read as parallel arrays: paintComponent reads chi2[i] for every
     * marker i, so chi2 needs at least as many entries as markerPos.
     */
    float[] chi2, markerPos;
    float maxY, lengthY, lengthX, scaleX, scaleY, scaleY_c;
    float maxChi2;    // the largest chi-square value
    int numMarkers;

    /**
     * locVec holds one Integer tree location per group and valVec holds the matching Vector of
     * Double log values, at the same index.
     */
    Vector locVec, valVec;   // for holding the likelihood test data
    double lbound, ubound;

    TreeSetObj tso;    // holds the ts info
    Vector snapVec;
    Vector treeVec;   // to determine if a point was clicked

    MainFrame frame;
    int gridpoint;   // for holding the data test info
    float drate;

    /**
     * Apex of the blue triangle pointer, 6 px above the centre of the selected likelihood point;
     * null hides it.
     */
    Point selTreePoint;  // for the pointer
    /**
     * -1 means no confidence interval has been loaded; reset() sets it back to -1.
     */
    float percentile = -1;
    int ci_start, ci_end;
    int width, height;

    /**
     * Sizes the plot from the screen height rather than the window size, so the panel and any
     * saved image always have the same pixel size on a given screen.
     */
    public PlotBoard(DataHandler handler, TreeSetObj tso, MainFrame frame) {
	this.tso = tso;
	this.frame = frame;
	Dimension d = frame.getToolkit().getScreenSize();
	lengthY = 0.3f*d.height;
	lengthX = 1.5f*lengthY;

	chi2 = handler.chi2Test();
	maxChi2 = chi2[0];
	for (int i = 1; i < chi2.length; i++) if (chi2[i] > maxChi2) maxChi2 = chi2[i];
	// Rounds the largest value up to the next multiple of 5 strictly above it, e.g. maxChi2 12.3
	// gives floor(2.46)=2, so maxY = 15, and maxChi2 10 also gives 15.
	maxY = 5f*((float)(Math.floor(maxChi2/5.0))+1.0f);
	scaleY = lengthY/maxY;
	scaleX = lengthX/chi2.length;
	markerPos = handler.readMap();
	numMarkers = markerPos.length;
	width = (int) (1.3f*lengthX);
	height = (int) (1.2f*lengthY);

	setPreferredSize(new Dimension((int)(1.3f*lengthX), (int)(1.2f*lengthY)));
	setBackground(new Color(185,185,185));
	setBorder(BorderFactory.createLineBorder(Color.black,2));
	addMouseListener(this);
	addMouseMotionListener(this);
	setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    protected void clear(Graphics g) {
	super.paintComponent(g);
    }

    public void paintComponent(Graphics g) {
	clear(g);

	// Nothing is drawn beyond the background until the marker map has been read.
	if (markerPos == null) return;
	Graphics2D g_2D = (Graphics2D) g;

	// xo is the left margin in pixels and yo is the baseline, 20 px below the plot height. scaleM
	// converts map distance from the first marker into pixels.
	int xo = (int) (lengthX/8.0f);
	int yo = (int) lengthY + 20;
	float lengthM = markerPos[numMarkers-1] - markerPos[0];
	float scaleM = lengthX/lengthM;
	
	// draw the range of the tree set
	if (tso != null) {
	    
	    // calculate the position of the markers
	    int xCoord_s = (int)((tso.start_pos - markerPos[0])*scaleM) + xo;
	    int xCoord_e = (int)((tso.end_pos - markerPos[0])*scaleM) + xo;
	    g_2D.setPaint(Color.green);
	    g_2D.fillRect(xCoord_s, yo+5, xCoord_e-xCoord_s, 7);
	    g_2D.setPaint(Color.black);
	    g_2D.drawRect(xCoord_s, yo+5, xCoord_e-xCoord_s, 7);	
	}

	int prev = xo;
	int nowX, nowY;

	g_2D.drawLine(xo-5, yo+5, xo+(int)lengthX+10, yo+5);
	g_2D.setPaint(Color.blue); 
	g_2D.drawLine(xo, yo+5+3, xo, yo+5);	

	// The first marker's dot is drawn separately because it sits exactly at xo and has no previous
	// tick to compare against.
	int yCoord = yo - (int)(chi2[0]*scaleY);
	Ellipse2D.Double snap = new Ellipse2D.Double(xo, yCoord-3, 6.0, 6.0);
	boolean addSnap = false;
	// Hit circles are recorded only on the first paint and reused afterwards, so snapVec index i
	// always matches marker i for mouseMoved.
	if (snapVec == null) {
	    snapVec = new Vector();
	    addSnap = true;
	    snapVec.add(snap);
	}	
	g_2D.setPaint(Color.red);
	g_2D.fill(snap);

	for (int i = 1; i < markerPos.length; i++) {
	    nowX = (int)((markerPos[i] - markerPos[0])*scaleM) + xo;
	    // Forces each tick at least 1 px to the right of the previous one, so markers with the
	    // same or nearly the same position still get separate dots.
	    if (nowX <= prev) nowX = prev+1;
	    g_2D.setPaint(Color.blue);
	    g_2D.drawLine(nowX, yo+5+3, nowX, yo+5);

	    nowY = yo - (int) (chi2[i]*scaleY);
	    snap = new Ellipse2D.Double(nowX-3, nowY-3, 6.0, 6.0);
	    if (addSnap) snapVec.add(snap);
	    g_2D.setPaint(Color.red);
	    g_2D.fill(snap);
	    prev = nowX;
	    g_2D.setPaint(Color.black);
	}

	// draw the ruler
	g_2D.setPaint(Color.black);
	g_2D.drawLine(xo-5, yo+5, xo-5, yo - (int)lengthY - 5);
	g_2D.drawLine(xo+(int)lengthX+10, yo+5, xo+(int)lengthX+10, yo - (int)lengthY - 5);

	// calculate the starting point of the y scale
	float xx = 5*(float)Math.ceil(maxChi2/5.0);
	float ss, jj;
	int scaleChi, scaleCoord;

	// Chooses the grid step from the rounded maximum. For example, maxChi2 12.3 gives xx 15, so
	// the step is 2, xx becomes ceil(12.3)+2 = 15, and lines are drawn at 2, 4, ..., 14.
	if (xx <= 10.0f) {
	    ss = 1.0f;
	    jj = 1.0f;
	} else if (xx <= 20.0f) {
	    ss = 2.0f;
	    jj = 2.0f;
	    xx = (float)Math.ceil(maxChi2) + 2f;
	} else if (xx <= 50.0f) {
	    ss = 5.0f;
	    jj = 5.0f;
	} else if (xx <= 100.0f) {
	    ss = 10.0f;
	    jj = 10.0f;
	} else {
	    ss = 20.0f;
	    jj = 20.0f;
	}

	scaleCoord = yo - (int)(xx*scaleY);

	for (float i = ss; i <= xx; i+=jj) {
	    scaleChi = (int)(i*scaleY);
	    g_2D.drawLine(xo-5, yo-scaleChi, xo+(int)lengthX+10, yo-scaleChi);
	    // Labels of 100 or more are wider, so they start further left.
	    if (xx >= 100.0f) 
		g_2D.drawString(""+i, xo/5, yo-scaleChi+5);
	    else 
		g_2D.drawString(""+i, xo/4, yo-scaleChi+5);
	}
	// scaleChi is now the pixel height of the top of the scale plus 7; the chi-square label and
	// the height of the confidence rectangle both use it.
	scaleChi = (int)(xx*scaleY) + 7;
	// draw the y label
	g_2D.drawString("\u03c7\u00b2", xo-5-3, yo-scaleChi);

	// if there are likelihood info, draw them
	treeVec = null;   // null out the treeVec
	// treeVec is rebuilt on every paint, so clicks only hit likelihood points when they are drawn.
	// Each point's rectangle index matches its locVec index.
	if (locVec !=null && valVec != null) {

	    Vector ptVec = new Vector();
	    Point tmp;
	    treeVec = new Vector();

	    for (int i=0; i<locVec.size(); i++) {

		// Tree locations use the same map units as the markers, so likelihood points line up with
		// the marker ticks.
		nowX = (int)((((Integer)locVec.elementAt(i)).intValue() - markerPos[0])*scaleM) + xo;
		double med = findMedian((Vector)valVec.elementAt(i));

		// The smallest log value (lbound) sits on the baseline, and larger values rise by scaleY_c
		// pixels per log unit.
		nowY = yo - (int)(scaleY_c*(med - lbound));
		tmp = new Point(nowX, nowY);
		ptVec.add(tmp);

		// save the location of the trees
		treeVec.add(new Rectangle(nowX-3, nowY-3, 6, 6));
	    }

	    // connect the median likelihood using lines
	    if (ptVec.size() > 1) {

		g_2D.setStroke(new BasicStroke(3.0f));
		g_2D.setPaint(new Color(0,119,83));
		for (int i=1; i<ptVec.size(); i++) {
		    Point p0 = (Point)ptVec.elementAt(i-1);
		    Point p1 = (Point)ptVec.elementAt(i);
		    g_2D.drawLine(p0.x, p0.y, p1.x, p1.y);
		}
		g_2D.setPaint(Color.blue);
		g_2D.setStroke(new BasicStroke(1.0f));
		
		g_2D.setPaint(Color.black);
	    }

	    // draw the pointer
	    if (selTreePoint !=null) {
		// Triangle with its apex at selTreePoint and a 12 px wide base 10 px above it.
		int[] px = new int[3];
		int[] py = new int[3];
		px[0] = (int)selTreePoint.getX();
		py[0] = (int)selTreePoint.getY();
		px[1] = px[0]-6;
		px[2] = px[0]+6;
		py[1] = py[0]-10;
		py[2] = py[1];

		g_2D.setPaint(Color.blue);
		g_2D.fillPolygon(px, py, 3);
	    }

	    // draw the y label and y axis
	    g_2D.setPaint(Color.black);
	    double value;
	    for (float i = ss; i <= xx; i +=jj) {
		scaleCoord = (int) (i*scaleY);
		// Converts each chi-square grid line back into log-likelihood units, so both scales share
		// the same grid lines.
		value = (double)i*scaleY/scaleY_c + lbound;

		g_2D.drawString(new PrintfFormat("%.1f").sprintf(value), xo+(int)lengthX+10+6, yo-scaleCoord+5);
	    }
	    scaleCoord = (int)(xx*scaleY) + 7;

	    g_2D.drawString("log likelihood", xo+((int)lengthX*9/10)+5, yo-scaleCoord);
	}

	// draw the confidence interval if set
	if (percentile != -1.0f) {

	    // Dashed yellow box from the baseline up to the top of the scale, spanning the interval's
	    // map positions.
	    g_2D.setColor(Color.yellow);  // make the color yellow
	    float[] dash = {5.0f, 5.0f, 5.0f, 5.0f};
	    g_2D.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
	    int x_start = (int)((ci_start - markerPos[0])*scaleM) + xo;
	    int x_end = (int)((ci_end - markerPos[0])*scaleM) + xo;
	    g_2D.drawRect(x_start, yo+5-scaleChi, x_end-x_start, scaleChi);

	    g_2D.setColor(Color.black);   // return to black
	    g_2D.setStroke(new BasicStroke(1.0f));
	}
    }

    /**
     * Sorts a copy, so the caller's vector keeps its order. Elements must be Double. For an even
     * count it averages the two middle values, e.g. [1,3,5,7] gives (3+5)/2 = 4; [2,9,4] sorts to
     * [2,4,9] and gives 4.
     */
    private double findMedian(Vector valVec) {

	valVec = new Vector(valVec);
	Collections.sort(valVec);
	int size = valVec.size();
	if (size % 2 == 0) {
	    int i1 = size/2;
	    int i2 = i1-1;
	    Double m1 = (Double) valVec.elementAt(i1);
	    Double m2 = (Double) valVec.elementAt(i2);
	    return (m1.doubleValue() + m2.doubleValue())/2.0;
	} else {
	    int i = (size-1)/2;
	    return ((Double) valVec.elementAt(i)).doubleValue();
	}
    }

    /**
     * Clears the likelihood curve, the pointer and the confidence interval; the chi-square plot
     * stays.
     */
    public void reset() {
	locVec = null;
	valVec = null;
	selTreePoint = null;
	percentile = -1.0f;
	repaint();
    }

    /**
     * Looks up the first group with this tree location and uses the same index in treeVec. It
     * therefore only works after a paint has followed loadTestData, and unknown trees are ignored.
     */
    public void setTreePointer(int tree) {
	if (locVec == null || treeVec == null) return;

	// find the corresponding rectangle
	Rectangle r;
	int count = -1;
	for (int i=0; i<locVec.size(); i++) {
	    if (tree == ((Integer)locVec.elementAt(i)).intValue()) {
		count = i;
		break;
	    }
	}
	if (count == -1) return;
	r = (Rectangle)treeVec.elementAt(count);
	// Points 6 px above the centre of the rectangle, the same spot mouseClicked uses.
	selTreePoint = new Point((int)r.getX()+3, (int)r.getY()-3);
	repaint();
    }

    // load the confidence interval information
    public void loadCIData(float perc, int ci_s, int ci_e) {
	// Only stores the values; the rectangle appears on the next repaint.
	percentile = perc;
	ci_start = ci_s;
	ci_end = ci_e;
    }

    // load the likelihood test results
    public void loadTestData(String output, int gridpoint, float drate) {

	// Reads lines of three whitespace-separated tokens (tree, rate, value) and skips any line
	// containing "Tree". Consecutive lines with the same tree token form one group. scaleY_c maps
	// the log range onto the chi-square height, e.g. scaleY 2, maxChi2 10 and a log range of 4
	// give 5 px per log unit.
	StringTokenizer st = new StringTokenizer(output, "\n");
	double logmin = 999999;  // keep track of the min log likelihood
	double logmax = -999999; // keep track of the max log likelihood

	locVec = new Vector();
	valVec = new Vector();
	selTreePoint = null;

	String nowTree = null;
	Vector tmpValVec = new Vector();

	while (st.hasMoreTokens()) {

	    String line = st.nextToken();
	    if (line.indexOf("Tree") < 0) {   // non-header line

		StringTokenizer st2 = new StringTokenizer(line);
		// Lines with any other token count are ignored.
		if (st2.countTokens() == 3) {
		    String strTree = st2.nextToken();
		    st2.nextToken();   // skip the rate
		    String strVal = st2.nextToken();
		    double lVal = 0;
		    // A value that cannot be parsed is kept as 0.
		    try {
			lVal = Double.parseDouble(strVal);
		    } catch (NumberFormatException nfe){}

		    // take the log of the value if applicable
		    if (lVal != 0) {
			// Natural log of non-zero values; zeros stay 0 and do not widen logmin or logmax.
			lVal = Math.log(lVal);

			// reset logmin and logmax if applicable
			if (lVal < logmin) logmin = lVal;
			if (lVal > logmax) logmax = lVal;
		    }

		    // if this is a new tree, reset the arraylist
		    if (!strTree.equals(nowTree)) {
			// A change of tree token closes the previous group. A tree that reappears after other
			// trees therefore starts a new group.
			if (nowTree != null) {  // if it's not the first tree, load the location vector and move to the next tree
			    try {
				locVec.add(new Integer(nowTree));
			    } catch (NumberFormatException nfe) {}
			    valVec.add(tmpValVec);
			    tmpValVec = new Vector();
			}

			// set the nowTree variable
			nowTree = strTree;
		    }

		    // keep loading the values into the arraylist
		    try {
			tmpValVec.add(new Double(lVal));
		    } catch (NumberFormatException nfe){}
		}
	    }
	}  // end of while hasMoreTokens()

	// take care of the last tree
	valVec.add(tmpValVec);
	// The last group is never closed inside the loop, so it is added here.
	try {
	    locVec.add(new Integer(nowTree));
	} catch (NumberFormatException nfe){}

	// calculate the scale of y
	scaleY_c = (int)(scaleY * maxChi2/(logmax - logmin));
	// store the logbounds
	lbound = logmin;
	ubound = logmax;

	// save the info
	this.gridpoint = gridpoint;
	this.drate = drate;

	repaint();
    }

    /*********************************************************************************
     * MouseListener
     * *******************************************************************************/

    public void mouseClicked(MouseEvent me){
	// Only the first rectangle containing the click is used; the frame gets the tree location as
	// an Integer.
	Point p = new Point(me.getX(), me.getY());
	if (treeVec != null) {    // the likelihood is drawn
	    for (int i=0; i<treeVec.size(); i++) {
		Rectangle r = (Rectangle)treeVec.elementAt(i);
		if (r.contains(p)) {
		    Integer tree = (Integer)locVec.elementAt(i);
		    frame.setSelTree(tree);
		    selTreePoint = new Point((int)r.getX()+3, (int)r.getY()-3);
		    repaint();
		    break;
		}
	    }
	}
    }

    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}

    /*********************************************************************************
     * MouseMotionListener
     * *******************************************************************************/

    public void mouseMoved(MouseEvent e){

	// check if the mouse moved over markers
	Point p = new Point(e.getX(), e.getY());
	// Finds the first dot under the cursor; its snapVec index is the marker index passed to the
	// frame.
	if (snapVec != null) {
	    for (int i=0; i<snapVec.size(); i++) {
		Ellipse2D.Double c = (Ellipse2D.Double) snapVec.elementAt(i);
		if (c.contains(p)) {
		    frame.setSelMarker(i);
		    break;
		}
	    }
	}
    }

    public void mouseDragged(MouseEvent e){}

    public void mouseReleased(MouseEvent e){}   

    /****************************************************************************************
     * Mouse Listener Reset
     * **********************************************************************************************/
    public void resetMouseListener(boolean enable) {
	// The constructor already registers these listeners, so true should only follow a false. Swing
	// delivers events once per registration, so a second add would handle each event twice.
	if (enable) {
	    addMouseMotionListener(this);
	    addMouseListener(this);
	} else {
	    removeMouseMotionListener(this);
	    removeMouseListener(this);
	}
    }

    /*********************************************************************************
     * 
     * Other functions
     * *******************************************************************************/

    public void saveImage(String filename) {
	// Paints the panel into an RGB image of the constructor-computed size, independent of the
	// current on-screen size.
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics2D g = (Graphics2D) bi.getGraphics();
	paint(g);
	try {
	    File f = new File(filename);

	    JimiRasterImage jri = Jimi.createRasterImage(bi.getSource());
	    FileOutputStream fos = null;
	    try {
		fos = new FileOutputStream(f);
	    } catch (Exception e){
		JOptionPane.showMessageDialog(frame, "Cannot save image: file " + f.getAbsolutePath() + " cannot be written",
					      "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    // Nothing is written when the file stream could not be opened; the user has already seen
	    // an error dialog.
	    if (fos!= null) Jimi.putImage("image/jpeg", jri, fos);
	} catch (JimiException e){
	    e.printStackTrace();
	}
    }
}
