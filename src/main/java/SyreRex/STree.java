/*
 * Draws one tree, read from a file, as a dendrogram inside a fixed-size cell. loadTree builds the
 * nodes from the file, lays them out and scales them to the cell. paintComponent walks the nodes
 * recursively, drawing branch lines and collecting a colored bar for each tip, and fills the bars
 * afterwards so they sit on top. Clicking opens the tree in a TreeViewDlg, and entering the cell
 * moves the TreeManager's cursor to this tree's position.
 */
package SyreRex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JPanel;

public class STree extends JPanel implements MouseListener
{
	String filename; // the tree file shown
	String position;
	TreeManager tm;
	LabelPane controller;
	TreeNode root;
	Vector labels; // AffLabel of each tip
	float xscale;
	float yscale;
	boolean highlighted = false;

	public STree(String filename, String position, TreeManager tm, Dimension cellSize)
	{
		this.position = position;
		this.tm = tm;
		setPreferredSize(cellSize);
		setBackground(Color.white);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
		loadTree(filename);
	}

	public void loadTree(String filename)
	{
		this.filename = filename;
		NodeHash nodeTable = TreeNode.buildHash(new File(filename));
		root = nodeTable.root;
		TreeNode.buildTree(root, nodeTable);
		// The static TreeNode.record counter is reset both before and after layout, so the next
		// tree laid out starts from zero.
		TreeNode.record = 0;
		root.labelX();
		root.labelY(2, -1);
		TreeNode.record = 0;
		Dimension d = getPreferredSize();
		// For example, a cell 200 pixels wide and a largest x of 10 give an xscale of 18, so the
		// tips span 180 pixels, and xOf adds a 10-pixel margin (width / 20).
		xscale = d.width * 0.9f / root.getMaxX();
		yscale = d.height * 0.75f / root.y_coord;
		repaint();
	}

	public void setController(LabelPane pane)
	{
		controller = pane;
	}

	public void setHighlighted(boolean flag)
	{
		highlighted = flag;
		repaint();
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		labels = new Vector();
		plotTree(g2d, root);
		for(int i = 0; i < labels.size(); i++)
		{
			AffLabel tip = (AffLabel)labels.elementAt(i);
			g2d.setPaint(tip.getColor());
			g2d.fill(tip.r);
		}
		if(highlighted)
		{
			Dimension d = getPreferredSize();
			g2d.setPaint(Color.red);
			g2d.setStroke(new BasicStroke(3));
			g2d.drawRect(1, 1, d.width - 3, d.height - 3);
		}
	}

	private int xOf(TreeNode tn)
	{
		return (int)(tn.x_coord * xscale) + getPreferredSize().width / 20;
	}

	private int yOf(TreeNode tn)
	{
		// The root's y is drawn at the top, 4 pixels down, and nodes with lower y values are drawn
		// further down.
		return (int)(yscale * (root.y_coord - tn.y_coord)) + 4;
	}

	private void plotTree(Graphics2D g2d, TreeNode tn)
	{
		int xt = xOf(tn);
		int yt = yOf(tn);
		if(tn.leftNode == null)
		{
			// A tip ends the recursion. Its bar is 3 pixels wide and an eighth of the cell tall,
			// starting 2 pixels below the tip.
			labels.add(new AffLabel(new Rectangle(xt - 1, yt + 2, 3, getPreferredSize().height / 8), tn.status));
			return;
		}
		g2d.setPaint(Color.black);
		// A branch with at least two counted samples turns orange when cases exceed 70 percent and
		// blue when controls do. For example, 4 cases and 1 control give 0.8, which is orange.
		// Both conditions cannot hold at once.
		if(tn.casen + tn.controln >= 2 && (float)tn.casen/(tn.casen + tn.controln) > 0.7f)
			g2d.setPaint(new Color(250, 100, 0));
		if(tn.casen + tn.controln >= 2 && (float)tn.controln/(tn.casen + tn.controln) > 0.7f)
			g2d.setPaint(Color.blue);
		int xl = xOf(tn.leftNode);
		int xr = xOf(tn.rightNode);
		g2d.drawLine(xl, yt, xr, yt);
		g2d.drawLine(xl, yt, xl, yOf(tn.leftNode));
		g2d.drawLine(xr, yt, xr, yOf(tn.rightNode));
		plotTree(g2d, tn.leftNode);
		plotTree(g2d, tn.rightNode);
	}

	public void mouseClicked(MouseEvent ev)
	{
		new TreeViewDlg(filename).showDialog();
	}

	public void mouseEntered(MouseEvent ev)
	{
		// position must parse as an integer, or parseInt throws NumberFormatException.
		tm.updateCursor(Integer.parseInt(position));
	}

	public void mouseExited(MouseEvent ev) {}
	public void mousePressed(MouseEvent ev) {}
	public void mouseReleased(MouseEvent ev) {}
}
