/*
 * Stand-in for the DataSet class of the outside plotting library (package Graph) that Gui/McmcPlot
 * was written against, which no package registry serves: one series of x,y points and how it is drawn.
 */
package Graph;

import java.awt.Color;

public class DataSet
{
	public Color linecolor = Color.black;
	public Color markercolor = Color.black;
	public int linestyle = 1;	// 0: no line
	public int marker = 0;		// 0: no marker
	public double markerscale = 1;
	public Axis xaxis;
	public Axis yaxis;

	double[] data;	// x0, y0, x1, y1, ...
	int length;

	public DataSet()
	{
		this(new double[0], 0);
	}

	DataSet(double[] xy, int n)
	{
		data = xy;
		length = n;
	}

	double min(int offset)
	{
		double m = Double.MAX_VALUE;
		for (int i = 0; i < length; i++)
			m = Math.min(m, data[2 * i + offset]);
		return m;
	}

	double max(int offset)
	{
		double m = -Double.MAX_VALUE;
		for (int i = 0; i < length; i++)
			m = Math.max(m, data[2 * i + offset]);
		return m;
	}
}
