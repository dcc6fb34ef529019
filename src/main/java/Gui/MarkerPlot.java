/*
 * Draws markers as ticks along a horizontal axis with rotated "snp" labels below, and lets the
 * user drag out a region on that axis. loadData supplies marker positions, with the first and last
 * taken as the axis ends. paintComponent maps each position linearly to pixels and rebuilds the
 * tick and label hit lists that mouse handling reads. Pressing inside the axis band, dragging and
 * releasing builds selRect, converts its edges back to positions and passes them to the frame;
 * setTreeRegion draws a region given as positions instead. Hovering a label marks that marker, and
 * a double-click asks the frame to close the current tree set.
 */
package Gui;

import Util.MapReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class MarkerPlot extends JPanel implements Scrollable, MouseMotionListener, MouseListener
{
	MainFrame frame;
	MapReader mreader;

	float markerPos[];
	int numMarkers;
	int lengthX;
	int lengthY; 
	int offsetX;
	int offsetY;
	float scaleX;


	/**
	 * Rebuilt on every paint: pointVec holds tick points and recVec holds label hit boxes.
	 * mouseMoved reads recVec from the most recent paint.
	 */
	Vector pointVec, recVec;
	

	int selMarker=-1;
	/**
	 * Drag anchor; -1 means no press inside the axis band is active.
	 */
	int sel_ox=-1, sel_oy=-1;

	Rectangle canRect;
	Rectangle selRect;


	
	int t_start=-1;
	int t_end=-1;
	int cursorPos=-1;


	private int maxUnitIncrement = 1;

	private int pw, ph;
	/**
	 * Length of the longest label plus one, recorded while drawing labels and used for the height
	 * of the highlight band.
	 */
	int nl=0;	
	
	boolean isDragging=false;
	
	public MarkerPlot(MainFrame frame)
	{

		this.frame = frame;

		Dimension dim=getToolkit().getScreenSize();

		// The panel is 4/5 of the screen width and 1/6 of its height, and the axis spans 4/5 of
		// the panel after a 1/10 left margin. A 1920-pixel-wide screen gives pw 1536, lengthX 1228
		// and offsetX 153.
		pw=dim.width*4/5;
		ph=dim.height/6;

		lengthX=pw*4/5;
		offsetX=pw/10;

		lengthY=ph;
		offsetY=ph/5;
		setPreferredSize(new Dimension(pw, ph));

		setBackground(new Color(240, 240, 200));
		addMouseMotionListener(this);
		addMouseListener(this);


		
	}

	
	public void cleanData()
	{
		markerPos=null;
		
		selRect=null;
		// With markerPos cleared, paintComponent draws only the background.
		updateUI();
	}

	public void clearRegion()
	{
		sel_ox=-1;
		sel_oy=-1;
		selRect=null;
		repaint();
	

	}

	public void loadData(float[] markerPos)
	{
		if (markerPos==null) return;
		this.markerPos=markerPos;

		numMarkers=this.markerPos.length;
		selMarker=-1;

		// Labels are spaced by index, not by position: 100 markers over 1228 pixels puts labels
		// about 12.3 pixels apart.
		scaleX=(float)lengthX/(numMarkers);
		// The press zone reaches 30 pixels past each axis end and 10 pixels above and below the
		// axis line.
		canRect=new Rectangle(offsetX-30, offsetY-10, lengthX+60, 20);

		updateUI();

		

	}

	

	protected void clear(Graphics g)
	{
		super.paintComponent(g);

	}



	public void paintComponent(Graphics g)
	{
		clear(g);

		if (markerPos == null) return;


		Graphics2D g2d = (Graphics2D)g;

		pointVec=new Vector();
		recVec=new Vector();

		if (selRect != null)
		{
			g2d.setPaint(Color.green);
			

			Point loc=selRect.getLocation();
			int tx = (int)loc.getX();
			int ty = (int)loc.getY();
			int tw = (int)selRect.getWidth();
			int th = (int)selRect.getHeight();

			

			g2d.fillRect(tx, ty, tw, th);

			g2d.setPaint(Color.red);
			g2d.drawRect(tx, ty, tw, th);
			
			g2d.setPaint(Color.black);
	
		}


		// The pixel x for a position p is (p - first) * ratio + offsetX, so the first marker sits
		// at offsetX and the last at offsetX + lengthX.
		float dis=markerPos[numMarkers-1]-markerPos[0];

		float ratio=lengthX/(dis);

		int x1, y1, x2, y2;
		x1 = offsetX;
		y1 = offsetY-3;

		x2 = offsetX+lengthX+3;
		y2 = offsetY;

		g2d.drawLine(x1-3, offsetY, x2, y2);



		g2d.setPaint(Color.blue);
		
		g2d.drawLine(x1, y1, x1, offsetY+3);
		g2d.setPaint(Color.black);
		
		pointVec.add(new Point(x1, offsetY));

		
		int predraw=offsetX;

		for (int i=1;i<markerPos.length;i++)
		{
			int cx=(int)((markerPos[i]-markerPos[0])*ratio)+offsetX;
			
			// Each tick is forced at least one pixel right of the previous one, so close markers
			// stay distinct and pointVec keeps strictly increasing x.
			if (cx<=predraw) cx=predraw+1;

			g2d.setPaint(Color.blue);
			g2d.drawLine(cx, offsetY-3, cx, offsetY+3);
			
			pointVec.add(new Point(cx, offsetY));
			g2d.setPaint(Color.black);
			predraw=cx;
		}


		
		if (pointVec != null && selRect != null)
		{
			int r1=-1;
			int r2=-1;

			// r1 becomes the first tick inside selRect, and r2 the first tick after it that falls
			// outside, or the tick count if the selection runs to the end. For example, ticks 3 to
			// 6 inside gives r1 3 and r2 7.
			for (int i=0;i<pointVec.size();i++)
			{
				Point sp=(Point)pointVec.elementAt(i);

			

				if (r1==-1 && selRect.contains(sp))
				{
					r1=i;
					r2=pointVec.size();
				}

				if (r1!=-1 && !selRect.contains(sp))
				{
					r2=i;
					break;
				}
			}

		
		

			if (r1!=-1)
			{
				g2d.setPaint(new Color(200, 230, 200));
				// The band under the labels uses the label spacing scaleX, so it covers the labels
				// of ticks r1 to r2-1 rather than their axis positions.
				g2d.fillRect(offsetX+(int)(scaleX*r1)-7, offsetY+45, (int)(scaleX*(r2-r1))+2, 8*nl );
			}

	
		}


		if (cursorPos != -1)
		{

			int tx[]=new int[3];
			int ty[]=new int[3];
			// The cursor arrow uses the same position-to-pixel mapping as the ticks.
			int cx=(int)((cursorPos-markerPos[0])*ratio)+offsetX;
			

			tx[0]=cx;
			ty[0]=offsetY-8;

			tx[1]=tx[0]-6;
			ty[1]=ty[0]-10;

			tx[2]=tx[0]+6;
			ty[2]=ty[0]-10;

			g2d.setPaint(Color.blue);
			g2d.fillPolygon(tx, ty, 3);

		}

	

		g2d.setPaint(Color.black);

	
				
		for (int i=0;i<markerPos.length;i++)
		{
			String mname=new String("snp"+(i+1));
			// Hit box around the vertical label: 8 pixels wide, and 8 pixels per character plus
			// one tall.
			recVec.add(new Rectangle(offsetX+(int)(scaleX*i)-5, offsetY+50, 8, 8*(mname.length()+1)));
				
			if (mname.length()+1>nl) nl=mname.length()+1;	
			// Each label is drawn by shifting and rotating the context a quarter turn, then
			// undoing both so the next label starts from the same origin.
			g2d.translate(offsetX+(int)(scaleX*i)-4, offsetY+50);
			g2d.rotate(Math.PI/2);

		
			g2d.drawString(mname, 0, 0);
			
			g2d.rotate(-Math.PI/2);
			g2d.translate(-offsetX-(int)(scaleX*i)+4, -offsetY-50);
		}

		if (selMarker != -1)
		{


			int tx[]=new int[3];
			int ty[]=new int[3];


			// pointVec has one point per marker, so selMarker picks that marker's tick and the red
			// arrow sits under it.
			Point sp=(Point)pointVec.elementAt(selMarker);

			

			tx[0]=(int)sp.getX();
			ty[0]=(int)sp.getY()+8;

			tx[1]=tx[0]-6;
			ty[1]=ty[0]+10;

			tx[2]=tx[0]+6;
			ty[2]=ty[0]+10;

			g2d.setPaint(Color.red);
			g2d.fillPolygon(tx, ty, 3);

			
	
		

			String mname=new String("snp"+(selMarker+1));
			g2d.translate(offsetX+(int)(scaleX*selMarker)-4, offsetY+50);
			g2d.rotate(Math.PI/2);
			g2d.drawString(mname, 0, 0);

		
		}



			


	}



	public void setTreeRegion(int start, int end)
	{
	
		
		if (start==-1 && end==-1)
		{
			selRect=null;
		}
		else
		{

			float dis=markerPos[numMarkers-1]-markerPos[0];
			float ratio=lengthX/(dis);

			int startP=(int)((start-markerPos[0])*ratio)+offsetX;
			int endP=(int)((end-markerPos[0])*ratio)+offsetX;

			// A region touching either end marker is widened by 5 pixels so the edge tick is
			// visibly inside it.
			if (end>=markerPos[numMarkers-1]) endP+=5;
			if (start==markerPos[0]) startP-=5;

			selRect=new Rectangle(startP, offsetY-6, endP-startP, 12);

		}
		
		repaint();
	}


	public int getRegionP(int policy)
	{
		// Inverse of the paint mapping: policy 0 reads the left edge and policy 1 the right edge;
		// any other policy converts pixel 0.
		if (selRect == null || markerPos==null) return -1;
		Point lp=selRect.getLocation();
		int pos=0;
		if (policy==0)  pos = (int)lp.getX();

		if (policy==1) pos = (int)lp.getX()+(int)selRect.getWidth();


		// With offsetX 153, lengthX 1228 and positions from 1000 to 9000, pixel 767 maps to 1000 +
		// 614/1228*8000 = 5000.
		pos=(int) (((float)(pos-offsetX))/lengthX*(markerPos[numMarkers-1]-markerPos[0])+markerPos[0]);
		// Results past either end are pulled one unit inside the first or last marker position.
		if (pos<markerPos[0]) return (int)markerPos[0]+1;
		else if (pos>markerPos[numMarkers-1]) return (int)markerPos[numMarkers-1]-1;
		else
		return pos;
	}

	
	void updateSelRec(MouseEvent evt)
	{
		// Only a drag that began inside canRect updates the selection.
		if (sel_ox == -1 || sel_oy == -1) return;
		

		
		int cx = evt.getX();
	

		int posx = Math.min(cx, sel_ox);
		int posy = offsetY-6;


		int w = Math.abs(cx - sel_ox);
		int h = 12;


		selRect = new Rectangle(posx, posy, w, h);


		repaint();

	}


	public void mouseClicked(MouseEvent evt)
	{
		// Only a double-click acts; single clicks are ignored here.
		if (evt.getClickCount() != 2) return;
		frame.closeCurrTs();
	}

	public void mouseEntered(MouseEvent evt) {}

	public void mouseExited(MouseEvent evt) {}

	public void mousePressed(MouseEvent evt)
	{
		if (canRect == null) return;

		Point mp = new Point(evt.getX(), evt.getY());

		if (canRect.contains(mp))
		{
			sel_ox = evt.getX();
			sel_oy = offsetY-6;

		}
	}


	public void mouseMoved(MouseEvent evt)
	{
		Point mp = new Point(evt.getX(), evt.getY());

		if (recVec == null) return;

		
		for (int i=0;i< recVec.size();i++)
		{
			Rectangle npR=(Rectangle)recVec.elementAt(i);

			if (npR.contains(mp))
			{
				// The hovered marker stays selected after the pointer leaves, and only a hit on
				// another label changes it.
				selMarker=i;
				repaint();
				return;
			}

		}
		

	}



	public void mouseDragged(MouseEvent evt)
	{
		updateSelRec(evt);
		// isDragging separates a real drag from a plain click, so release reports a region only
		// after the mouse has moved.
		if (sel_ox!=-1) isDragging=true;
		
	}

	public void mouseReleased(MouseEvent evt)
	{

		updateSelRec(evt);
		// The anchor is cleared after the final update, so the next drag needs a fresh press.
		sel_ox = -1;
		sel_oy = -1;
		if (isDragging)
		{

			// The region is sent as positions converted from selRect's left and right edges.
			frame.getMCInput(getRegionP(0), getRegionP(1));
			isDragging=false;
		}
			
		
	}

	


	public int getScrollableUnitIncrement(Rectangle visibleRect,
					int orientation,
					int direction)
	{
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL)
			currentPosition = visibleRect.x;
		else
			currentPosition = visibleRect.y;
		// Return the number of pixels between currentPosition
		// and the nearest maxUnitIncrement multiple in the
		// relevant direction
		if (direction < 0)
		{
			// Distance back to the previous multiple of maxUnitIncrement, or a full unit when
			// already on one. With a unit of 10, x 25 gives 5 and x 30 gives 10; scrolling
			// forward, x 25 gives 5 and x 30 gives 10.
			int newPosition = currentPosition -
				(currentPosition / maxUnitIncrement)
				* maxUnitIncrement;
			return (newPosition == 0) ? maxUnitIncrement : newPosition;
		} else
		{
			return ((currentPosition / maxUnitIncrement) + 1)
				* maxUnitIncrement
				- currentPosition;
		}
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
					int orientation,
					int direction)
	{
		// A block scroll moves one visible width or height minus one unit, keeping a sliver of the
		// previous view in sight.
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - maxUnitIncrement;
		else
			return visibleRect.height - maxUnitIncrement;
	}

	/**
	 * Not tracking the viewport keeps the plot at its preferred size and lets the scroll pane
	 * scroll it.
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

		return new Dimension(pw, ph);
	}

	public void resetMouseListener(boolean isAdd)
	{
		// Lets the owner switch mouse interaction on or off.
		if (isAdd)
		{
			addMouseMotionListener(this);
			addMouseListener(this);
		}
		else
		{
			removeMouseMotionListener(this);
			removeMouseListener(this);
		}
	}

}
