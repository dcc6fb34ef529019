/*
 * Builds a horizontal strip with one column per group of tree files. Each group's first file is
 * drawn as an STree, with a position label above a LabelPane control. Each STree is also appended
 * to the TreeManager's stVec, and progress is reported back after every column. The strip
 * implements Scrollable so it can sit in the scroll pane that getSnapPane returns. A null or empty
 * group list leaves the panel with no columns.
 */
package SyreRex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class SnapShot extends JPanel implements Scrollable {
    /**
     * Pixel grid that the unit scroll increments snap to. With the default of 1, every arrow step
     * moves exactly one pixel.
     */
    private int maxUnitIncrement = 1;
    
    JDialog dlg;
    TreeManager tm;
    /**
     * Set only when fileGroups has no entries, and then getSnapPane returns null. Null vectors
     * return earlier and leave this false.
     */
    boolean empty=false;
    int pw;//STreePane width
    
    public SnapShot(Vector fileGroups,Vector positions,TreeManager tm,Dimension screenSize) {
	this.tm=tm;
	setBackground(Color.white);
	if(fileGroups==null || positions==null) return;
	if(fileGroups.size()==0) {
	    empty=true;
	    return;
	}

	// Each tree cell is a square one eighth of the screen height. An 800-pixel-high screen gives
	// pw = 100.
	pw=screenSize.height/8;//STree panel size
	int panelCount=0;
	for(int i=0;i<fileGroups.size();i++) {
	    Vector group=(Vector) fileGroups.elementAt(i);
	    // A null group produces no column and no progress step.
	    if(group==null) continue;

	    String filename=(String) group.elementAt(0);
	    //Skip files that no longer exist
	    if(!(new File(filename)).exists()) {
		continue;
	    }
 
	    // positions is read with the same index as fileGroups, so the two vectors must stay in
	    // step.
	    String position=(String) positions.elementAt(i);
	    
	    JPanel panel=new JPanel();
	    panel.setLayout(new BorderLayout());

	    Dimension cellSize=new Dimension(pw,pw);
	    STree tree=new STree(filename,position,tm,cellSize);
	    // stVec receives trees in column order, so its index matches the column index of this
	    // panel.
	    tm.stVec.add(tree);
	    panel.add("North",tree);

	    String labelStr=position+"bp ";
	    // Only the first file of the group is drawn. For a group of 3 files the label reads "250bp
	    // (1/3)".
	    if(group.size()>1) labelStr+="(1/"+group.size()+")";
	    JLabel label=new JLabel(labelStr);
	    label.setOpaque(true);
	    label.setBackground(Color.white);
	    label.setForeground(Color.black);

	    JPanel panel1=new JPanel();
	    panel1.add(label);
	    panel1.setPreferredSize(new Dimension(pw,pw/5));

	    panel1.setBackground(Color.white);
	    panel.add("Center",panel1);


	    LabelPane pane = new LabelPane(group.size(),tree,label,new Dimension(pw,pw/5));
	    tree.setController(pane);
	    panel.add("South",pane);

	    add(panel);

	    panelCount++;

	    tm.updateProgress(panelCount);
	}

	// Width reserves one column per group plus a spare margin of one column per 20 groups, at
	// least 1. With pw = 100 and 45 groups, gap = 2, giving 4700 x 140 pixels. The count includes
	// groups skipped above.
	int gap=fileGroups.size()/20;
	if(gap<1) gap=1;
	
	setPreferredSize(new Dimension(pw*(fileGroups.size()+gap),7*pw/5));

    }

   
      
    /*
      This is required by the Scrollable.
      */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
					  int orientation,
					  int direction) {
	int currentPosition = 0;
	if (orientation == SwingConstants.HORIZONTAL) {
	    currentPosition = visibleRect.x;
	} else {
	    currentPosition = visibleRect.y;
	}
	
	//Return the number of pixels between currentPosition  
	//and the nearest tick mark in the indicated direction.
	if (direction < 0) {
	    // Backward step, as the distance back to the previous multiple of maxUnitIncrement. With
	    // an increment of 10 and x = 25 this gives 5. At x = 20 the result would be 0, so a full
	    // 10 is returned.
	    int newPosition = currentPosition -
		(currentPosition / maxUnitIncrement)
		* maxUnitIncrement;  
	    return (newPosition == 0) ?  maxUnitIncrement : newPosition;    
	} else {    
	    // Forward step, as the distance to the next multiple: 30 - 25 = 5 in the same example.
	    return ((currentPosition / maxUnitIncrement) + 1)
		* maxUnitIncrement      
		- currentPosition;        
	}
    }
    
    /*
      This is required by the Scrollable.
      */
    public int getScrollableBlockIncrement(Rectangle visibleRect,
					   int orientation,
					   int direction) {
	if (orientation == SwingConstants.HORIZONTAL) {
	    // A page scroll is one unit shorter than the visible extent, so one unit of the previous
	    // view stays in sight.
	    return visibleRect.width - maxUnitIncrement;
	} else {
	    return visibleRect.height - maxUnitIncrement;
	}
    }
    
    /*
      This is required by the Scrollable.
      */
    public boolean getScrollableTracksViewportWidth() {
	// Returning false keeps the preferred width even when the viewport is narrower, so the scroll
	// pane shows a scroll bar.
	return false;
    }

    public boolean getScrollableTracksViewportHeight() {
	return false;
    }

    public void setMaxUnitIncrement(int pixels) {
	maxUnitIncrement = pixels;
    }
    
    public Dimension getPreferredScrollableViewportSize() {
	// Asks for a viewport about eight tree columns wide and one column tall, plus 10 pixels each
	// way.
	return new Dimension(pw*8+10,pw*7/5+10);
    }

    public JScrollPane getSnapPane() {
	JScrollPane pane=null;
	// Returns null for an empty snapshot, so callers must check before adding it to a container.
	if(!empty) {
	    pane=new JScrollPane(this);
	    pane.getViewport().setBackground(Color.white);
	}

	return pane;
    }

}
