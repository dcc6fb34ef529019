/*
 * Draws a list of tip records, each "id:status:start:end:sequence", as columns: a coloured square
 * at the top and the sequence written downward, one character per row, with a box marking the
 * start to end span. Clicking a square selects it, prints its id above it and calls
 * tree.markSelected with component 2, so CTree marks that tip. getDialog wraps the panel in a
 * scrolling dialog whose closing clears tree.dview and tree.tipNode; reloadData swaps in new
 * records and drops the selection.
 */
package SyreRex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class DataView extends JPanel implements Scrollable, MouseListener
{
   private int maxUnitIncrement = 1;
	Vector tipInfo, click_region, id_vector;
	Rectangle selRect;
	int selOrder = -1;
	/**
	 * Pixel unit: columns are 2 times unit = 16 apart and rows are 3 times unit/2 = 12 apart.
	 */
	int unit = 8;
	CTree tree;
	int currLoc, seq_len;
	JButton dataButton;

	/**
	 * info must hold at least one record, because elementAt(0) is read. The size comes from the
	 * record count and the length of the whole first record string; for example, 100 tips give
	 * width 1630 and 50 characters give height 40 + 600 = 640. Widths under 795 are raised to 795.
	 */
	public DataView(Vector info, CTree tree)
	{
		tipInfo = info;
		this.setBackground(Color.white);
		if(tipInfo != null)
		{
			String info_str = (String)tipInfo.elementAt(0);
			if(info_str != null)
			{
				char[] seq = info_str.toCharArray();
				int tipNum = info.size();
				int w = (2 * tipNum) * unit + 30;
				if(w < 795) w = 795;
				this.setPreferredSize(new Dimension(w, 40 + (3 * unit * seq.length/2)));
				seq_len = seq.length;
			}
		}
		this.tree = tree;
		click_region = new Vector();
		id_vector = new Vector();
		this.addMouseListener(this);
	}

	/**
	 * tree.tipNode is cleared because the old selected column no longer refers to the new records.
	 */
	public void reloadData(Vector v)
	{
		tipInfo = v;
		if(tipInfo == null) return;
		String info_str = (String)tipInfo.elementAt(0);
		if(info_str != null)
		{
			char[] seq = info_str.toCharArray();
			int tipNum = v.size();
			int w = (2 * tipNum) * unit + 30;
			if(w < 795) w = 795;
			this.setPreferredSize(new Dimension(w, 40 + (3 * unit * seq.length/2)));
			seq_len = seq.length;
			this.updateUI();
		}
		click_region = new Vector();
		id_vector = new Vector();
		selRect = null;
		selOrder = -1;
		this.repaint();
		tree.tipNode = null;
		tree.repaint();
	}

	public void paintComponent(Graphics g)
	{
		clear(g);
		Graphics2D g2d = (Graphics2D)g;
		int x = 30, y = 80;
		int seq_start, seq_end;
		if(tipInfo == null) return;
		// Rebuilt each paint; null records are skipped before anything is added or x moves, so
		// index i in click_region, id_vector and selOrder counts only drawn columns.
		click_region = new Vector();
		id_vector = new Vector();
		g2d.setFont(new Font("dialog", Font.PLAIN, 12));
		for(int i = 0; i < tipInfo.size(); i++)
		{
			String info_str = (String)tipInfo.elementAt(i);
			if(info_str == null) continue;
			// fields: id:status:start:end:sequence
			StringTokenizer st = new StringTokenizer(info_str, ":");
			String id, status, start, end;
			id = st.nextToken();
			status = st.nextToken();
			start = st.nextToken();
			end = st.nextToken();
			id_vector.add(id);
			// -2 marks an unparsable bound, so the range test below rejects it.
			seq_start = -2;
			seq_end = -2;
			try
			{
				seq_start = Integer.parseInt(start);
			}
			catch(Exception e) 
			{
			}

			try
			{
				seq_end = Integer.parseInt(end);
			}
			catch(Exception e) 
			{
			}
			char[] seq = st.nextToken().toCharArray();
			g2d.setPaint(Color.black);
			// An unparsable status stays 0, which draws the square fully blue.
			float status_f = 0.0f;
			try
			{
				status_f = Float.parseFloat(status);
			}
			catch(NumberFormatException e){}
			int red = 255, green = 0, blue = 0;
			if(status_f <= 0.5f) // in blue
			{
				blue = 255;
				red = (int)(510 * status_f);
				green = 0;
			}

			else // in red
			{
				blue = (int)(510 * (1 - status_f));
				red = 255;
				green = 0;
			}
			g2d.setPaint(new Color(red, green, blue));
			Rectangle tmptt = new Rectangle(x, 40, unit + 1, unit + 1);
			if(selRect != null)
			{
				// The selected column is found by matching x and drawn sunken; every other square
				// is raised.
				if(selRect.getLocation().getX() == x)
					g2d.fill3DRect(x, 40, unit + 1, unit + 1, false);
				else g2d.fill3DRect(x, 40, unit + 1, unit + 1, true);
			}
			else g2d.fill3DRect(x, 40, unit + 1, unit + 1, true);
			click_region.add(tmptt);
			// The span box needs both bounds in -1 to sequence length and a difference other than
			// 1; start 3 and end 7 give a box from y 80 + 36 = 116 with height 3 times 12 + 1 =
			// 37.
			if(seq_start >= -1 && seq_start <= seq.length && seq_end >= -1 && seq_end <= seq.length && (seq_end - seq_start) != 1)
			{
				g2d.drawRect(x - 1, 80 + (seq_start * 3 * unit)/2, unit + 1, ((seq_end - seq_start - 1) * 3 * unit)/2 + 1);
			}
			g2d.setPaint(Color.black);
			for(int j = 0; j < seq.length; j++)
			{
				g2d.drawString("" + seq[j], x, y);
				y += (3 * unit)/2;
			}
			x += 2 * unit;
			y = 80;
		}
		if(selOrder != -1)
		{
			String tmp = (String)id_vector.elementAt(selOrder);
			// Places the id text around the selected column: x is 30 + selOrder times 16 minus 4
			// pixels per character.
			g2d.drawString(tmp, 30 + selOrder * 2 * unit - tmp.length() * unit/2, 30);
		}
	}

	/**
	 * The button and the window close do the same cleanup; setting tree.dview to null makes CTree
	 * build a new dialog next time instead of reloading this one.
	 */
	public JDialog getDialog()
	{
		JDialog retVal = new JDialog();
		JScrollPane jspp = new JScrollPane(this);
		jspp.setBackground(Color.white);
		retVal.getContentPane().add("Center", jspp);
		JButton closeB = new JButton("Close");
		JPanel bp = new JPanel();
		bp.add(closeB);
		retVal.getContentPane().add("South", bp);
		closeB.addActionListener(new ActionListener()
		{
				public void actionPerformed(ActionEvent ev)
				{
					retVal.dispose();
					tree.dview = null;
					tree.tipNode = null;
					tree.repaint();
				}
			});

		retVal.addWindowListener(new WindowAdapter()
		{
				public void windowClosing(WindowEvent ev)
				{
					retVal.dispose();
					tree.dview = null;
					tree.tipNode = null;
					tree.repaint();
				}
			});
		retVal.pack();
		return retVal;
	}

	protected void clear(Graphics g)
	{
		super.paintComponent(g);
	}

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
		// Fixed initial viewport of 800 by 400 whatever the data size.
		return new Dimension(800, 400);
	}

	public void mousePressed(MouseEvent ev) {}
	public void mouseReleased(MouseEvent ev) {}
	public void mouseEntered(MouseEvent ev) {}
	public void mouseExited(MouseEvent ev) {}

	/**
	 * The index of the hit square picks both the highlight and the id passed to the tree.
	 */
	public void mouseClicked(MouseEvent ev)
	{
		int x = ev.getX();
		int y = ev.getY();
		Rectangle tmp;
		Point clickPt = new Point(x, y);
		if(click_region == null) return;
		for(int i = 0; i < click_region.size(); i++)
		{
			tmp = (Rectangle)click_region.elementAt(i);
			if(tmp.contains(clickPt))
			{
				selRect = tmp;
				selOrder = i;
				this.repaint();
				tree.markSelected((String)id_vector.elementAt(i), 2);
				return;
			}
		}
	}
}
