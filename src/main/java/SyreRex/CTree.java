/*
 * Reads a tree file through TreeNode.buildHash and buildTree and draws the tree as a scalable,
 * scrollable diagram. Each node's screen point is x_coord times xscale plus offset_x, and maxY
 * minus yscale times y_coord plus offset_y. paintComponent rebuilds region_index and id_index on
 * every paint, and mouseClicked and getToolTipText hit-test against them, so neither does anything
 * before the first paint. A click calls markSelected, which updates the InfoView set by
 * setInfoView and refreshes an open DataView through getTipInfo; DataView writes tipNode back
 * through markSelected with component 2.
 */
package SyreRex;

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
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class CTree extends JPanel implements Scrollable, MouseListener, MouseMotionListener
{
	float max_x; // how wide tree plot is, in bp.
	int x_size; // plot width on screen in pixels.
	int y_size; // plot height on screen in pixels.

	float xscale; // multiplying factor of tree plot width.
	float sxscale; // minimum xscale.
	float yscale; // multiplying factor of tree plot height
	float syscale; // minimum yscale.

	int offset_x; // spaces on left side.
	int offset_y; // spaces on top side.
	
	/**
	 * Baseline for flipping y: the root lands at maxY minus yscale times root.y_coord plus
	 * offset_y, which is 2 times offset_y, so the root is drawn at the top.
	 */
	int maxY;
	
	/**
	 * Parallel to id_index: rectangle i is the click area of the node whose id is entry i, both
	 * filled in plotTree's preorder.
	 */
	Vector region_index;
	Vector id_index;
	TreeNode root;

	InfoView iview;
	JDialog dview;
	DataView dv;
	NodeHash nodeTable;

	Integer currSel; // points to the current selected tree node.
	Integer tipNode; // tip node for which corresponding data is shown in dview.
	/**
	 * Level passed to root.labelY; rescaleY keeps it at 1 or above when stepping down.
	 */
	int y_degree;
	/**
	 * Multiplier of the base xscale; rescaleX keeps xscale equal to base times x_degree.
	 */
	int x_degree = 1;
	JButton dataButton;
	
	/**
	 * Floor for xscale; a tree too wide for the window is widened instead of squeezed.
	 */
	static float x_scale_min = 1.1f;
	private int maxUnitIncrement = 1;

	/**
	 * The tree must be linked and labelled before getMaxX and setScale, since setScale divides by
	 * max_x and by root.y_coord.
	 */
	public CTree(String filename)
	{
		this.setBackground(new Color(240, 240, 200));
		nodeTable = TreeNode.buildHash(new File(filename));
		root = nodeTable.root;
		TreeNode.buildTree(root, nodeTable);
		TreeNode.record = 0;
		root.labelX();
		root.labelY(2, -1);
		y_degree = 2; // default y scale.
		TreeNode.record = 0;
		max_x = root.getMaxX();
		setToolTipText(" ");
		setScale(555, 580);
		addMouseMotionListener(this);
		addMouseListener(this);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Example: xs 555 and max_x 1000 give xscale 499.5/1000 = 0.4995, below 1.1, so xscale becomes
	 * 1.1 and x_size becomes (int)(1100/0.9) = 1222; offset_x is then (int)(1222 times 0.05) = 61
	 * and offset_y is (int)(580 times 0.025) = 14.
	 */
	private void setScale(int xs, int ys)
	{
		x_size = xs;
		y_size = ys;

		sxscale = xscale = (x_size * 0.9f) / max_x;
		if(xscale < x_scale_min)
		{
			xscale = x_scale_min;
			x_size = (int)(xscale * max_x / 0.9);
		}
		// sxscale and syscale keep the fitted scales, and zoom measures how far it may zoom out
		// against sxscale.
		syscale = yscale = (y_size * 0.85f) / (root.y_coord);

		offset_x = (int)((float)x_size * 0.1 * 0.5);
		offset_y = (int)((float)y_size * 0.1 * 0.25);
		maxY = (int)(yscale * root.y_coord) + offset_y;
		this.setPreferredSize(new Dimension(x_size, y_size));
	}

	public void setInfoView(InfoView iv)
	{
		iview = iv;
	}

	public void rescaleY(int change)
	{
		// Relabels node y coordinates through labelY and repaints; yscale and maxY are left as
		// they are.
		if(change == -1 && y_degree == 1) return;
		y_degree += change;
		root.labelY(y_degree, -1);
		repaint();
	}

	public void rescaleX(int change)
	{
		if(change == -1 && x_degree == 1) return;
		x_degree += change;
		// Dividing by the old degree and multiplying by the new keeps xscale at base times
		// x_degree; for example, degree 2 to 3 turns 2.2 into 2.2/2 times 3 = 3.3.
		xscale = xscale / (x_degree - change) * x_degree;
		x_size = (int)(xscale * max_x / 0.9);
		this.setPreferredSize(new Dimension(x_size, y_size));
		repaint();
		this.updateUI();
	}

	/**
	 * Zooming in multiplies xscale by 3 and yscale by 5 and stops once 5 times yscale would pass
	 * 10000000. Zooming out divides by the same factors only while xscale is above 3 times
	 * sxscale; otherwise setScale(555, 580) restores the fitted view.
	 */
	public void zoom(boolean zoomIn)
	{
		int prefW, prefH;

		if(zoomIn)
		{
			if(5 * yscale > 10000000) return;
			xscale *= 3;
			yscale *= 5;
			maxY = (int)(yscale * root.y_coord) + offset_y;
		}
		else
		{
			if(xscale > 3 * sxscale)
			{
				xscale /= 3;
				yscale /= 5;
				maxY = (int)(yscale * root.y_coord) + offset_y;
			}
			else
			{
				setScale(555, 580);
				this.updateUI();
				return;
			}
		}

		// The preferred size grows to the drawn extent plus a 50 or 75 pixel margin, but never
		// shrinks below the base size.
		prefH = (maxY > y_size)? maxY + 50: y_size;
		prefW = (max_x * xscale > x_size)? (int)(xscale * max_x) + 75: x_size;
		this.setPreferredSize(new Dimension(prefW, prefH));
		this.updateUI();
	}

	/**
	 * Does nothing when no node is selected or the node yields no tips. Tip bounds are cleared and
	 * reset from the node's leftRec and rightRec before collecting, so the records fit the current
	 * node; an open dialog is reloaded in place, otherwise a new one is made.
	 */
	public void getTipInfo()
	{
		if(currSel == null) return;
		Vector tInfo = new Vector();
		TreeNode tt = (TreeNode)nodeTable.get(currSel);
		tt.clearTipBounds();
		tt.setTipBounds(tt.leftRec, tt.rightRec);
		tt.getTipInfo(tInfo);
		if(tInfo.size() <= 0) return;
		if(dview != null && dview.isVisible()) dv.reloadData(tInfo);
		else
		{
			dv = new DataView(tInfo, this);
			dview = dv.getDialog();
			dview.setVisible(true);
		}
	}

	/**
	 * Gives a 580 by 560 area for scrolling: with no selection it sits at the left edge, above the
	 * lower edge of the drawing; otherwise it is centred on the selected node, 290 and 280 pixels
	 * to each side.
	 */
	public Rectangle getView()
	{
		int tempY = maxY + 50 > 580? maxY + 50: 580;
		int tempX = (int)(xscale * max_x) + 75;
		if(currSel == null) return new Rectangle(0, tempY - 560, 580, 560);
		TreeNode anode = (TreeNode)nodeTable.get(currSel);
		tempX = (int)(anode.x_coord * xscale) + offset_x;
		tempY = maxY - (int)(yscale * anode.y_coord) + offset_y + 1;
		return new Rectangle(tempX - 290, tempY - 280, 580, 560);
	}

	/**
	 * component 1 is a click in this panel and sets currSel and the info view; component 2 comes
	 * from DataView and sets tipNode. A non-numeric id returns with nothing changed, and the id
	 * must be in nodeTable.
	 */
	public void markSelected(String nodeID, int component)
	{
		Integer m_id = null;
		try
		{
			m_id = new Integer(nodeID);
			if(component == 1) currSel = m_id;
			if(component == 2) tipNode = m_id;
		}
		catch(NumberFormatException e)
		{
			return;
		}
		TreeNode aNode = (TreeNode)nodeTable.get(m_id);
		String nodeStatus = new String("  " + aNode.status);
		String position = new String("" + aNode.leftRec + "  " + aNode.rightRec);
		if(component == 1) iview.updateView(nodeID, aNode.sequence, nodeStatus, position);
		repaint();
	}

	/**
	 * The tipNode triangle is drawn before the currSel triangle, so red covers green when both
	 * mark the same node. Each apex is 1 pixel below the node, with a base 12 pixels wide, 10
	 * pixels lower. dataButton must be set before any node is selected, since it is enabled here.
	 */
	public void paintComponent(Graphics g)
	{
		clear(g);
		Graphics2D g2d = (Graphics2D)g;
		// New vectors on every paint, so hit areas follow the current scale.
		region_index = new Vector();
		id_index = new Vector();
		g2d.drawString("Tree position: " + root.position + " bp", 20, 20);
		plotTree(g2d, root);
		int t_x = (int)(root.x_coord * xscale) + offset_x;
		int t_y = maxY - (int)(yscale * root.y_coord) + offset_y;
		g2d.drawLine(t_x, t_y, t_x, t_y - 10);
		
		if(tipNode != null)
		{
			TreeNode tipNd = (TreeNode)nodeTable.get(tipNode);
			int xpoints[] = new int[3];
			int ypoints[] = new int[3];
			xpoints[0] = (int)(tipNd.x_coord * xscale) + offset_x;
			ypoints[0] = maxY - (int)(yscale * tipNd.y_coord) + offset_y + 1;
			xpoints[1] = xpoints[0] - 6;
			ypoints[1] = ypoints[0] + 10;
			xpoints[2] = xpoints[0] + 6;
			ypoints[2] = ypoints[0] + 10;
			g2d.setPaint(Color.green);
			g2d.fillPolygon(xpoints, ypoints, 3);
		}

		if(currSel != null)
		{
			TreeNode tmp = (TreeNode)nodeTable.get(currSel);
			int xpoints[] = new int[3];
			int ypoints[] = new int[3];
			xpoints[0] = (int)(tmp.x_coord * xscale) + offset_x;
			ypoints[0] = maxY - (int)(yscale * tmp.y_coord) + offset_y + 1;
			xpoints[1] = xpoints[0] - 6;
			ypoints[1] = ypoints[0] + 10;
			xpoints[2] = xpoints[0] + 6;
			ypoints[2] = ypoints[0] + 10;
			g2d.setPaint(Color.red);
			g2d.fillPolygon(xpoints, ypoints, 3);
			dataButton.setEnabled(true);
		}
	}

	/**
	 * Draws a horizontal bar at the node's height spanning both children, then a vertical line
	 * down to each child, and recurses left then right. The order of adds here is what lines up
	 * region_index with id_index.
	 */
	public void plotTree(Graphics2D g2d, TreeNode tn)
	{
		TreeNode l, r;
		int xt, yt, yl, xl, yr, xr;

		l = tn.leftNode;
		r = tn.rightNode;
		xt = (int)(tn.x_coord * xscale) + offset_x;
		yt = maxY - (int)(yscale * tn.y_coord) + offset_y;

		xl = xt;
		yl = yt;

		xr = xt;
		yr = yt;

		g2d.setPaint(Color.black);
		// A node with at least 2 samples turns orange when more than 70% are cases and blue when
		// more than 70% are controls; for example, 8 cases and 1 control give 8/9 = 0.89, so
		// orange. Only one of the two tests can pass.
		if(tn.casen + tn.controln >= 2 && (float)tn.casen/(tn.casen + tn.controln) > 0.7f)
			g2d.setPaint(new Color(250, 100, 0));
		if(tn.casen + tn.controln >= 2 && (float)tn.controln/(tn.casen + tn.controln) > 0.7f)
			g2d.setPaint(Color.blue);

		if(l != null)
		{
			xl = (int)(l.x_coord * xscale) + offset_x;
			yl = maxY - (int)(yscale * l.y_coord) + offset_y;
		}

		if(r != null)
		{
			xr = (int)(r.x_coord * xscale) + offset_x;
			yr = maxY - (int)(yscale * r.y_coord) + offset_y;
		}

		// 8 by 8 hit box centred on the node point.
		region_index.add(new Rectangle(xt - 4, yt - 4, 8, 8));
		id_index.add(new String("" + tn.nodeID));

		g2d.drawLine(xl, yt, xr, yt);
		g2d.drawLine(xl, yt, xl, yl);
		g2d.drawLine(xr, yt, xr, yr);
		// A leaf gets a 5 by 20 bar 15 pixels below it; status 0.25 gives red 127 and blue 255,
		// and status 0.75 gives red 255 and blue 127.
		if(l == null && r == null)
		{
			int red = 255, g = 0, b = 0;
			if(tn.status <= 0.5) // in blue
			{
				b = 255;
				red = (int)(510 * tn.status);
				g = 0;
			}

			else // in red
			{
				b = (int)(510 * (1 - tn.status));
				red = 255;
				g = 0;
			}

			g2d.setPaint(new Color(red, g, b));
			g2d.fillRect(xt - 2, yt + 15, 5, 20); // draw boxplot here.
			g2d.setPaint(Color.black);
		}
		if(l != null) plotTree(g2d, l);
		if(r != null) plotTree(g2d, r);
		g2d.setPaint(Color.black);
	}

	protected void clear(Graphics g)
	{
		super.paintComponent(g);
	}

	/**
	 * Snaps scrolling to multiples of maxUnitIncrement; with the default of 1, both branches
	 * return 1.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL)
			currentPosition = visibleRect.x;
		else
			currentPosition = visibleRect.y;
		if (direction < 0)
		{
			int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		}
		else
		{
			return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
		}
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		else
			return visibleRect.height - maxUnitIncrement;
	}

	/**
	 * Returning false keeps the panel at its preferred size, so the viewport scrolls rather than
	 * squeezing the tree.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	public void setMaxUnitIncrement(int pixels)
	{
		maxUnitIncrement = pixels;
	}
	
	public Dimension getPreferredScrollableViewportSize()
	{
		return new Dimension(x_size, y_size);
	}

	public void mouseMoved(MouseEvent ev) {}
	public void mouseDragged(MouseEvent ev) {}
	public void mousePressed(MouseEvent ev) {}
	public void mouseReleased(MouseEvent ev) {}
	public void mouseEntered(MouseEvent ev) {}
	public void mouseExited(MouseEvent ev) {}

	/**
	 * The first hit box in preorder that holds the point wins; an open data dialog is then
	 * refreshed for the new selection.
	 */
	public void mouseClicked(MouseEvent ev)
	{
		int x = ev.getX();
		int y = ev.getY();
		Rectangle tmp;
		Point clickPt = new Point(x, y);
		if(region_index == null) return;
		for(int i = 0; i < region_index.size(); i++)
		{
			tmp = (Rectangle)region_index.elementAt(i);
			if(tmp.contains(clickPt))
			{
				markSelected((String)id_index.elementAt(i), 1);
				if(dview != null && dview.isVisible()) getTipInfo();
				return;
			}
		}
	}

	/**
	 * The constructor's setToolTipText registers the panel with Swing's ToolTipManager, which asks
	 * here for the node id under the pointer; with no id, no tip is shown.
	 */
	public String getToolTipText(MouseEvent ev)
	{
		int x = ev.getX();
		int y = ev.getY();
		Rectangle tmp;
		Point clickPt = new Point(x, y);
		if(region_index == null) return null;
		for(int i = 0; i < region_index.size(); i++)
		{
			tmp = (Rectangle)region_index.elementAt(i);
			if(tmp.contains(clickPt)) return (String)id_index.elementAt(i);
		}
		return null;
	}
}
