/*
 * Draws a bar chart with one red bar per chi-square value from DataHandler.chi2Test. The
 * constructor fixes both scales and the preferred size. paintComponent draws the bars, the x axis
 * with a rotated "snp" label for each map entry, and a y axis whose tick spacing depends on the
 * largest value. Scrollable lets a JScrollPane pan a plot wider than the view. showDialog wraps
 * the panel in a non-modal dialog, positions it, and returns it without showing it.
 */
package Gui;

import Util.Chi2Tester;
import Util.DataHandler;
import Util.MapReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class Chi2Plot extends JPanel implements Scrollable {

Chi2Tester ctester;  
MapReader mreader;
float[] chi2, markerPos;
/**
 * The plot area is lengthX by lengthY pixels. lengthX may be widened by the constructor.
 */
float  maxY, lengthY=380, lengthX=700, scaleX, scaleY, maxChi2;

private int maxUnitIncrement = 1;


public Chi2Plot(DataHandler dh) {
   // chi2[0] is read unconditionally, so chi2Test must return at least one value.
   chi2 = dh.chi2Test();

   maxChi2 = chi2[0];
   for(int i=1; i<chi2.length; i++)
        if(chi2[i] > maxChi2) maxChi2 = chi2[i];

   // Rounds up to the next multiple of 5, always strictly above the maximum. Example: 7.3 gives
   // 10, and exactly 10 gives 15. With 10, scaleY is 380/10 = 38 pixels per unit.
   maxY = (float)(Math.floor(maxChi2/5.0) + 1.0)*5;
   scaleY = lengthY/maxY;
   scaleX = lengthX/chi2.length;
   // Keeps at least 10 pixels per bar. Example: 100 values give 7 pixels per bar, which is raised
   // to 10. lengthX then becomes 1000 and the preferred width 1050, so the scroll pane must pan.
   if(scaleX < 10.0f) {
       scaleX = 10.0f;
       lengthX = scaleX * chi2.length;
   }

   // Only the length of this array is used when drawing. Labels are placed by index i, not by the
   // stored positions.
   markerPos = dh.readMap();

   setBackground(new Color(240, 240, 200));
   setPreferredSize(new Dimension((int)lengthX+50, (int)lengthY+100));
   updateUI();
}


public void paintComponent(Graphics g0) {
   clear(g0);

   if(chi2 == null) return;

   Graphics2D g = (Graphics2D) g0;
   g.setFont(new Font(g.getFont().getName(), Font.PLAIN, 10));

   int xBase = 50;
   int yh0 = 40;
   // The baseline is y = lengthY + 25, so 405 for the default height.
   int y0 = (int)lengthY + 25;  // y base for drawing	

   for(int k=0; k<chi2.length; k++) {
      int x = xBase + (int)(k*scaleX);
      int y1 = (int)(chi2[k]*scaleY); 
      // Forces at least 1 pixel so that zero values still show a bar.
      if(y1 < 1) y1 = 1;
      g.setPaint(Color.red);
      g.fill3DRect(x-3, y0-y1, 6, y1, true);
   }

   // draw x-axis
   g.setPaint(Color.black);
   g.drawLine(35, y0, 35+(int)lengthX+10, y0);

   // draw snp location
  if(markerPos != null) {
     for(int i=0; i < markerPos.length; i++) {
	int xpos = (int)(i*scaleX);
	g.drawLine(xBase + (int)(i*scaleX), y0, xBase + (int)(i*scaleX), y0+5);   
	// Moves the origin to the label spot and rotates it a quarter turn. After drawing, the
	// rotation and translation are undone in reverse order, so later drawing uses the original
	// transform.
	g.translate(xBase+xpos-4, y0+10);
	g.rotate(Math.PI/2.0);
	g.drawString("snp"+(i+1), 0, 0); 
	g.rotate(-Math.PI/2.0);
	g.translate(-xpos+4-xBase, -y0-10);
     }
  }

  // draw y-axis
  g.setPaint(Color.black);
  g.drawLine(35, y0, 35, y0-(int)lengthY-5);

  // draw markers for y-axis
  float maxTick = (float)Math.ceil(maxChi2/5.0)*5f;
  float delta=0, start1=0, start2=0;

  if(maxTick <= 10f) {
      start1 = 0.5f;
      start2 = 1f;
      delta = 1f;
  }
  else if(maxTick <= 20f) {
      start1 = 1f;
      start2 = 2f;
      delta = 2f;
      maxTick = Math.min((float)Math.ceil(maxChi2)+2, maxY);
  }  
  else if(maxTick <= 50f) {
      start1 = 2.5f;
      start2 = 5f;
      delta = 5f;
  }  
  else if(maxTick <= 100f) {
      start1 = 5f;
      start2 = 10f;
      delta = 10f;
  }
  else {
      start1 = 10f;
      start2 = 20f;
      delta = 20f;
  }

  // Minor ticks are 3 pixels long and sit between the labelled 6-pixel ticks drawn by the next
  // loop.
  for(float v = start1; v<maxTick; v+=delta) {
      int tk = (int)(v*scaleY);
      g.drawLine(35, y0-tk, 38, y0-tk);
  }
  for(float v = start2; v<=maxTick; v+=delta) {
      int tk = (int)(v*scaleY);
      g.drawLine(35, y0-tk, 41, y0-tk);
      // From 100 upward the labels are printed as integers. Below that they keep the float form,
      // for example "2.0".
      if(maxTick >= 100f) g.drawString(""+(int)v, 5, y0-tk+5);
      else g.drawString(""+v, 5, y0-tk+5);
  }

  // draw label for y-axis
  g.drawString("\u03c7\u00B2", xBase-15, y0-(int)(maxTick*scaleY)-10);
}


protected void clear(Graphics g) {
  super.paintComponent(g);
}



/**
 * Snaps scrolling to multiples of maxUnitIncrement. Example: with 10 at position 23, scrolling
 * back returns 3 and scrolling forward returns 7. With the default of 1, every step is 1 pixel.
 */
public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
  int currentPosition=0;

  if (orientation == SwingConstants.HORIZONTAL)
     currentPosition = visibleRect.x;
  else
     currentPosition = visibleRect.y;

  if(direction < 0) {
      int newPosition = currentPosition - (currentPosition/maxUnitIncrement)*maxUnitIncrement;
      return (newPosition == 0) ? maxUnitIncrement : newPosition;
   }
   else {
      return ((currentPosition/maxUnitIncrement) + 1)* maxUnitIncrement - currentPosition;
   }
}


/**
 * A block scroll moves one view width or height, less one unit.
 */
public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
   if (orientation == SwingConstants.HORIZONTAL)
      return visibleRect.width - maxUnitIncrement;
   else
      return visibleRect.height - maxUnitIncrement;
}


/**
 * Returning false keeps the panel at its preferred size, so the scroll pane shows bars instead of
 * squeezing the plot.
 */
public boolean getScrollableTracksViewportWidth() { return false; }


public boolean getScrollableTracksViewportHeight() { return false; }


public void setMaxUnitIncrement(int pixels) {
  maxUnitIncrement = pixels;
}


public Dimension getPreferredScrollableViewportSize() {
  return new Dimension(900, 500);
}


public JDialog showDialog(JFrame frame) {
  // The dialog is non-modal. Its size is not set here, and the 920x500 value below only serves the
  // centring, so the caller must size and show the returned dialog.
  final JDialog dlg = new JDialog(frame);
  dlg.setTitle("chi-square plot");

  JScrollPane scrollPane = new JScrollPane(this);
  scrollPane.getViewport().setBackground(new Color(240, 240, 200));

  dlg.getContentPane().add("Center",scrollPane);

  JButton but1 = new JButton(" OK "); 
  but1.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       // OK releases the dialog's window resources rather than just hiding it.
       dlg.dispose();
     }
  });

  JPanel panel = new JPanel();
  panel.add(but1);
  dlg.getContentPane().add("South",panel);

  // layout for dialog
  Dimension d = new Dimension(920, 500);
  Dimension frameSize = frame.getSize();

  Toolkit kit = this.getToolkit();
  Dimension screenSize = kit.getScreenSize();

  Point loc = frame.getLocation();
  loc.translate((frameSize.width - d.width)/2, (frameSize.height - d.height)/2);
  loc.x = Math.max(0, Math.min(loc.x, screenSize.width  - d.width));
  loc.y = Math.max(0, Math.min(loc.y, screenSize.height - d.height));
  dlg.setLocation(loc.x, loc.y);

  return dlg;
}


}
