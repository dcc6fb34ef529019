/*
 * Shows one parameter's trace as a line graph and can present itself in a modal dialog. The
 * constructor takes interleaved values and builds the graph with left and bottom axes attached to
 * one data set. It sets the vertical range from the data. showPlotDlg centres a new dialog on a
 * frame and places the panel above an Ok button that disposes the dialog.
 */
package Gui;

import Graph.Axis;
import Graph.DataSet;
import Graph.Graph2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class McmcPlot extends JPanel
{
	Graph2D graph;
	Label title;
	DataSet data1 = new DataSet();
	Axis yaxis;
	Axis xaxis;
	Image osi = null;
	Graphics osg = null;
	int iwidth = 0, iheight = 0;
	Thread runner = null;



	public McmcPlot(double[] data, String parName)
	{

		// With null data the panel is left empty.
		if (data == null) return;

		
		Graph2D gr = new Graph2D();
		gr.zerocolor = new Color(0, 255, 0);
		gr.drawgrid=false;
		gr.borderTop=15;
		gr.borderBottom=10;
		gr.borderRight=40;
		

		gr.setDataBackground(Color.yellow);
		gr.setGraphBackground(Color.white);
		gr.setSize(480, 170);

		// Values come in pairs, so the point count is half the array length.
		int len = data.length/2;
		DataSet ds=gr.loadDataSet(data, len);

		ds.linecolor = new Color(0, 0, 255);
		ds.marker = 7;
		ds.markerscale = 1;
		ds.markercolor = new Color(0, 0, 255);
		ds.linestyle = 1;

		Axis leftAxis = gr.createAxis(Axis.LEFT);

		leftAxis.attachDataSet(ds);

		leftAxis.setLabelColor(Color.black);
		leftAxis.axiscolor = Color.black;




		double min, max;
		// Only odd indices, the second value of each pair, set the vertical range, which needs at
		// least two values.
		min=max=data[1];

		for (int i = 3; i < data.length; i+=2)
		{
			if (data[i] < min) min = data[i];
			if (data[i] > max) max = data[i];
			
		}

		// The range is padded by 5% of each bound's magnitude: a max of 10 and a min of -2 give
		// 10.5 and -2.1.
		ds.yaxis.maximum = max+0.05*Math.abs(max);
		ds.yaxis.minimum = min-0.05*Math.abs(min);

		Axis bottomAxis = gr.createAxis(Axis.BOTTOM);
		bottomAxis.attachDataSet(ds);

		bottomAxis.setTitleText(parName);

		bottomAxis.attachDataSet(ds);

		bottomAxis.setLabelColor(Color.black);
		bottomAxis.axiscolor = Color.black;

	
		
		add(gr);
		setPreferredSize(new Dimension(500, 180));
		

	}


	
	public void showPlotDlg(JFrame frame)
	{
		// Centring uses a fixed 500x200 size, and the result is then clamped so the dialog stays
		// on screen.
		Dimension dlgsize = new Dimension(500, 200);
		Dimension frmsize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point loc = frame.getLocation();
		loc.translate((frmsize.width - dlgsize.width) / 2,
			(frmsize.height - dlgsize.height) / 2);

		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - dlgsize.width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - dlgsize.height));


		setBorder(BorderFactory.createRaisedBevelBorder());
		JDialog dlg = new JDialog();
		dlg.setLocation(loc.x, loc.y);
		dlg.getContentPane().add("Center", this);
		JPanel bottomPanel = new JPanel();



		JButton b1 = new JButton("  Ok  ");
		b1.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				dlg.dispose();
			}

		});


		bottomPanel.add(b1);

		dlg.getContentPane().add("South", bottomPanel);
		// The dialog is modal, so show returns only after Ok disposes it.
		dlg.setModal(true);
		dlg.pack();
		dlg.show();





	}

	
}
