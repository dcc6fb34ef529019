/*
 * Stand-in for the Axis class of the outside plotting library (package Graph) that Gui/McmcPlot
 * was written against, which no package registry serves: a left (vertical) or bottom axis of a Graph2D.
 */
package Graph;

import java.awt.Color;

public class Axis
{
	public static final int LEFT = 2;
	public static final int BOTTOM = 5;

	public Color axiscolor = Color.black;
	public double minimum;
	public double maximum;

	int position;
	Color labelcolor = Color.black;
	String title;

	Axis(int position)
	{
		this.position = position;
	}

	boolean isVertical()
	{
		return position == LEFT;
	}

	public void attachDataSet(DataSet ds)
	{
		int offset = isVertical() ? 1 : 0;
		if (isVertical())
			ds.yaxis = this;
		else
			ds.xaxis = this;
		minimum = ds.min(offset);
		maximum = ds.max(offset);
	}

	public void setLabelColor(Color c)
	{
		labelcolor = c;
	}

	public void setTitleText(String s)
	{
		title = s;
	}

	/**
	 * tick values over the axis range: steps of 1, 2 or 5 times a power of ten, about five of them
	 */
	double[] ticks()
	{
		double range = maximum - minimum;
		if (!(range > 0))
			return new double[] {minimum};
		double step = Math.pow(10, Math.floor(Math.log10(range / 5)));
		if (range / step > 25)
			step *= 5;
		else if (range / step > 10)
			step *= 2;
		double first = Math.ceil(minimum / step) * step;
		int n = (int)Math.floor((maximum - first) / step) + 1;
		double[] t = new double[n];
		for (int i = 0; i < n; i++)
			t[i] = first + i * step;
		return t;
	}

	String label(double v)
	{
		if (v == Math.rint(v))
			return "" + (long)v;
		return String.format("%.3g", v);
	}
}
