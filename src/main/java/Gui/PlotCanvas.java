/*
 * White panel that a scroll pane can host. It asks for a viewport of w by h pixels and never
 * stretches to the viewport, so larger content scrolls. Unit scrolling snaps the view edge to
 * multiples of maxUnitIncrement, and block scrolling moves one visible extent less one unit.
 */
package Gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class PlotCanvas extends JPanel implements Scrollable {

    /**
     * Must stay positive, because the unit-increment arithmetic divides by it; the default of 1
     * makes every unit step 1 px.
     */
    private int maxUnitIncrement = 1;
    int w, h;

    public PlotCanvas (int w, int h){
	this.w = w;
	this.h = h;
	setBackground(Color.white);
    }
    
    /**
     * Returns the distance to the next multiple of maxUnitIncrement in the scroll direction.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL)
            currentPosition = visibleRect.x;
        else
            currentPosition = visibleRect.y;
        // Example with maxUnitIncrement 10: at position 23, scrolling back returns 3, to reach 20;
        // at position 20 the remainder is 0, so it returns a full 10.
        if (direction < 0) {
            int newPosition = currentPosition - (currentPosition / maxUnitIncrement)
                              * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        } else {
            // At position 23, scrolling forward returns 30 - 23 = 7; at 20 it returns 10.
            return ((currentPosition / maxUnitIncrement) + 1)
                   * maxUnitIncrement - currentPosition;
        }
    }

    /**
     * Leaves one unit of the previous view visible after a block scroll.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width - maxUnitIncrement;
        else
            return visibleRect.height - maxUnitIncrement;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public void setMaxUnitIncrement(int pixels) {
        maxUnitIncrement = pixels;
    }

    public Dimension getPreferredScrollableViewportSize(){
	return new Dimension(w, h);
    }

}
