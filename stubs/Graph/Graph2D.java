/*
 * Stand-in for the Graph2D class of the outside plotting library (package Graph) that Gui/McmcPlot
 * was written against, which no package registry serves: draws its data sets as lines with markers
 * inside a left (vertical) and a bottom (horizontal) axis, at the size given by setSize.
 */
package Graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;

public class Graph2D extends JPanel
{
	public Color zerocolor;
	public boolean drawgrid = true;
	public int borderTop = 10;
	public int borderBottom = 10;
	public int borderRight = 10;

	Color dataBackground;
	Vector datasets = new Vector();
	Vector axes = new Vector();

	public void setDataBackground(Color c)
	{
		dataBackground = c;
	}

	public void setGraphBackground(Color c)
	{
		setBackground(c);
	}

	public DataSet loadDataSet(double[] xy, int n)
	{
		DataSet ds = new DataSet(xy, n);
		datasets.add(ds);
		return ds;
	}

	public Axis createAxis(int position)
	{
		Axis a = new Axis(position);
		axes.add(a);
		return a;
	}

	public Dimension getPreferredSize()
	{
		return getSize();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics();
		int left = 10;
		int bottom = borderBottom + fm.getHeight() + 6;
		for (int i = 0; i < axes.size(); i++)
		{
			Axis a = (Axis)axes.elementAt(i);
			if (a.isVertical())
			{
				double[] t = a.ticks();
				for (int k = 0; k < t.length; k++)
					left = Math.max(left, fm.stringWidth(a.label(t[k])) + 14);
			}
			else if (a.title != null)
				bottom += fm.getHeight();
		}
		Rectangle r = new Rectangle(left, borderTop, getWidth() - left - borderRight, getHeight() - borderTop - bottom);
		if (dataBackground != null)
		{
			g.setColor(dataBackground);
			g.fillRect(r.x, r.y, r.width, r.height);
		}

		for (int i = 0; i < axes.size(); i++)
		{
			Axis a = (Axis)axes.elementAt(i);
			double[] t = a.ticks();
			for (int k = 0; k < t.length; k++)
			{
				String s = a.label(t[k]);
				if (a.isVertical())
				{
					int y = toY(t[k], a, r);
					if (drawgrid)
					{
						g.setColor(Color.lightGray);
						g.drawLine(r.x, y, r.x + r.width, y);
					}
					g.setColor(a.axiscolor);
					g.drawLine(r.x - 4, y, r.x, y);
					g.setColor(a.labelcolor);
					g.drawString(s, r.x - 6 - fm.stringWidth(s), y + fm.getAscent() / 2);
				}
				else
				{
					int x = toX(t[k], a, r);
					if (drawgrid)
					{
						g.setColor(Color.lightGray);
						g.drawLine(x, r.y, x, r.y + r.height);
					}
					g.setColor(a.axiscolor);
					g.drawLine(x, r.y + r.height, x, r.y + r.height + 4);
					g.setColor(a.labelcolor);
					g.drawString(s, x - fm.stringWidth(s) / 2, r.y + r.height + 4 + fm.getAscent());
				}
			}
			g.setColor(a.axiscolor);
			if (a.isVertical())
				g.drawLine(r.x, r.y, r.x, r.y + r.height);
			else
			{
				g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
				if (a.title != null)
				{
					g.setColor(a.labelcolor);
					g.drawString(a.title, r.x + (r.width - fm.stringWidth(a.title)) / 2, r.y + r.height + 4 + fm.getHeight() + fm.getAscent());
				}
			}
		}

		Graphics dg = g.create(r.x, r.y, r.width + 1, r.height + 1);
		dg.translate(-r.x, -r.y);
		for (int i = 0; i < datasets.size(); i++)
		{
			DataSet ds = (DataSet)datasets.elementAt(i);
			if (ds.xaxis == null || ds.yaxis == null)
				continue;
			if (zerocolor != null)
			{
				dg.setColor(zerocolor);
				if (ds.yaxis.minimum < 0 && ds.yaxis.maximum > 0)
					dg.drawLine(r.x, toY(0, ds.yaxis, r), r.x + r.width, toY(0, ds.yaxis, r));
				if (ds.xaxis.minimum < 0 && ds.xaxis.maximum > 0)
					dg.drawLine(toX(0, ds.xaxis, r), r.y, toX(0, ds.xaxis, r), r.y + r.height);
			}
			int[] xs = new int[ds.length];
			int[] ys = new int[ds.length];
			for (int k = 0; k < ds.length; k++)
			{
				xs[k] = toX(ds.data[2 * k], ds.xaxis, r);
				ys[k] = toY(ds.data[2 * k + 1], ds.yaxis, r);
			}
			if (ds.linestyle != 0)
			{
				dg.setColor(ds.linecolor);
				dg.drawPolyline(xs, ys, ds.length);
			}
			if (ds.marker != 0)
			{
				int m = Math.max(1, (int)Math.round(2 * ds.markerscale));
				dg.setColor(ds.markercolor);
				for (int k = 0; k < ds.length; k++)
					dg.fillRect(xs[k] - m, ys[k] - m, 2 * m + 1, 2 * m + 1);
			}
		}
		dg.dispose();
	}

	static int toX(double v, Axis a, Rectangle r)
	{
		double range = a.maximum - a.minimum;
		return r.x + (range > 0 ? (int)Math.round((v - a.minimum) / range * r.width) : r.width / 2);
	}

	static int toY(double v, Axis a, Rectangle r)
	{
		double range = a.maximum - a.minimum;
		return r.y + r.height - (range > 0 ? (int)Math.round((v - a.minimum) / range * r.height) : r.height / 2);
	}
}
