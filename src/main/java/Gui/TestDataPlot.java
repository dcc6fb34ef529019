/*
 * Draws, for each location, a column of red dots for its values, joins the per-location medians
 * with a blue line, and labels a vertical axis between computed bounds. locVec and valVec are
 * parallel: element i of valVec is a Vector of Double values for location i. The constructor
 * derives the horizontal spacing, axis bounds and vertical scale once. paintComponent maps every
 * value through them, and showDialog places the panel in a modal dialog with an OK button.
 */
package Gui;

import Util.PrintfFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A customized JPanel for plotting log-likelihood values per location.
 *
 */
public class TestDataPlot extends JPanel
{
  Vector locVec;
  Vector valVec;
  /**
   * Preferred panel size; lengthX grows when there are too many locations for the default width.
   */
  int lengthX = 675, lengthY = 400;
  /**
   * Pixel origin of the axes; a value equal to lbound sits at offsetY.
   */
  int offsetX = 75, offsetY = 300;

  double scaleX, scaleY;
  double minVal, maxVal;
  double lbound, ubound;
  int startx;
  
  public TestDataPlot(Vector locVec, Vector valVec, double minVal, double maxVal)
  {
    super();
    this.locVec = locVec;
    this.valVec = valVec;

    this.setBackground(new Color(240, 240, 200));
    this.setBorder(BorderFactory.createLineBorder(Color.black, 2));
              
    // Spreads locations over 575 pixels, but never closer than 13 apart; 100 locations give 5.75,
    // raised to 13, and the panel widens to 1400.
    scaleX = 575.0/locVec.size();

    if (scaleX < 13)
    {
      scaleX = 13;
      lengthX = (int) (13*locVec.size()+100);
    }

    // A span under 1 rounds outward to whole numbers with at least one unit between bounds: 2.3 to
    // 2.8 gives [2, 3].
    if (maxVal - minVal < 1)
    {
      lbound = Math.floor(minVal);
      ubound = Math.ceil(maxVal);
      if (ubound == lbound)
        ubound = lbound + 1;
    } else {
      // Wider spans snap to multiples of ten by integer division, which truncates toward zero: min
      // -123.4 gives -123/10 = -12, so lbound -130, and max -45.6 gives ubound -40.
      lbound = ((int)minVal/10-1)*10;
      ubound = (int)maxVal/10*10;
    }

    // Negative because lbound is below ubound, so larger values draw higher; lbound maps to y 300
    // and ubound to 300 - 275 = 25.
    scaleY = 275.0/(lbound-ubound);

    setPreferredSize(new Dimension(lengthX, lengthY));
  }
                                                                                
  protected void clear(Graphics g)
  {
    super.paintComponent(g);
  }

  public void paintComponent(Graphics g)
  {
    clear(g);
                                                                                
    // Fewer than two locations draws only the background.
    if (locVec == null || locVec.size() <= 1)
      return;
    Graphics2D g2 = (Graphics2D) g;

    g2.setFont(new Font(g2.getFont().getName(), Font.PLAIN, 10));
    Vector displayVec = new Vector();

    g2.drawLine(offsetX, offsetY, lengthX-25, offsetY);  // the horizontal line
    g2.drawLine(offsetX, offsetY, offsetX, 20);          // the vertical line
                                                                                
    for (int i=0; i < locVec.size(); i++)
    {
      int x = offsetX+(int)(i*scaleX);
      Vector likeVec = (Vector) valVec.elementAt(i);
  
      g2.setPaint(Color.black);
      g2.drawLine(x, offsetY, x, offsetY+3);
      // Moves the origin under the tick and rotates so the label reads downward, then undoes both
      // in reverse order so later drawing uses the original transform.
      g2.translate(x-4, offsetY+20);
      g2.rotate(Math.PI/2.0);
      g2.drawString("" + locVec.elementAt(i), 0, 0);
      g2.rotate(-Math.PI/2.0);
      g2.translate(4-x, -offsetY-20);

      double median = findMedian(likeVec);
      // Median points are collected so the blue line can be drawn after all the dots.
      int y = (int)(scaleY*(median-lbound))+offsetY;
      displayVec.add(new Point(x, y));

      for (int j=0; j < likeVec.size(); j++)
      {
        double val = ((Double)likeVec.elementAt(j)).doubleValue();
        y = (int)(scaleY*(val-lbound))+offsetY;
                                                                                
        g2.setPaint(Color.red);
        g2.fill(new Ellipse2D.Double(x-4, y-4, 8, 8));
      }
    }

    if (displayVec.size() > 1)
    {
      g2.setPaint(Color.blue);
      for (int i=1; i < displayVec.size(); i++)
      {
        Point p1 = (Point)displayVec.elementAt(i-1);
        Point p2 = (Point)displayVec.elementAt(i);
        g2.drawLine(p1.x, p1.y, p2.x, p2.y);
      }
      g2.setPaint(Color.black);
    }

    double y = lbound;
    // Six ticks from lbound to ubound in equal steps; for [-130, -40] the step is 18 and labels
    // run -130.0, -112.0 up to -40.0.
    double delta = (ubound-lbound)/5;

    while (y <= ubound)
    {
      int height = (int)(scaleY*(y-lbound))+offsetY;
      g2.drawLine(offsetX-3, height, offsetX, height);
      g2.drawString((new PrintfFormat("%.1f")).sprintf(y), offsetX-50, height+5);
      y += delta;
    }
    g2.drawString("Log-Likelihood", offsetX-32, 15);
  }

  public void showDialog(JDialog owner)
  {
    // Final so the OK listener can dispose it.
    final JDialog dlg = new JDialog(owner);

    dlg.getContentPane().add("Center", this);
    JButton okButton = new JButton(" OK ");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        dlg.dispose();
      }
    });
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    dlg.getContentPane().add("South", buttonPanel);

    // Centres a fixed 675x400 box over the owner and clamps its corner so that box stays on
    // screen.
    Dimension dlgSize = new Dimension(675, 400);
    Dimension frmSize = owner.getSize();
    Dimension screenSize = getToolkit().getScreenSize();

    Point loc = owner.getLocation();
    loc.translate((frmSize.width-dlgSize.width)/2,
                  (frmSize.height-dlgSize.height)/2);

    loc.x = Math.max(0, Math.min(loc.x, screenSize.width-dlgSize.width));
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height-dlgSize.height));
    dlg.setLocation(loc.x, loc.y);
    dlg.setModal(true);
    dlg.pack();
    // Blocks here until OK disposes the dialog, because it was made modal first.
    dlg.setVisible(true);
  }

  private double findMedian(Vector vec)
  {
    // Sorts a copy so the caller's values keep their order; the vector must hold at least one
    // Double, since an empty one would read index -1.
    vec = new Vector(vec);
    Collections.sort(vec);
    int size = vec.size();

    // An even count averages the two middle values: {3, 1, 2, 4} sorts to 1, 2, 3, 4 and gives
    // 2.5.
    if (size % 2 == 0)
    {
      int index = size/2;
      int lowerIndex = index - 1;
      Double upperBound = (Double) vec.elementAt(index);
      Double lowerBound = (Double) vec.elementAt(lowerIndex);
      return (upperBound.doubleValue()+lowerBound.doubleValue())/2;
    }
    else
    {
      Double val = (Double) vec.elementAt((size-1)/2);
      return val.doubleValue();
    }
  }
}
