/*
 * Paints plot components into an off-screen image at their preferred size, then checks rectangle
 * positions and pixel colours. It covers the median curve of PlotBoard and TestDataPlot, a plot
 * whose lower and upper bounds are equal, a MarkerPlot reloaded with fewer markers after a hover,
 * and the default tree selection of TreeSelPlot.
 */
package Gui;

import static org.junit.Assert.assertEquals;

import Controller.Fixtures;

import Obj.TreeSetObj;

import Util.DataHandler;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

import org.junit.Test;

public class PlotTest
{
    /**
     * A component that is not in a window has zero size, and a BufferedImage needs a positive
     * width and height, so the size is set first.
     */
    private static BufferedImage paint(JComponent plot)
    {
        plot.setSize(plot.getPreferredSize());
        BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        plot.paint(image.getGraphics());
        return image;
    }

    private static Vector values(double[] logs)
    {
        Vector vec = new Vector();
        for (int i = 0; i < logs.length; i++)
            vec.add(new Double(logs[i]));
        return vec;
    }

    // 1000: -5 -1 -3, median -3; 2500: -6 -2 -4 -8, median -5; 4000 and 5500 hold one tree each, at those medians
    @Test
    public void medianCurveGoesThroughTheMedianOfUnorderedLikelihoods() throws Exception
    {
        // The likelihoods are given out of order, so the median only comes out right if the values
        // are sorted. For 4 values, -8 -6 -4 -2, the median is the mean of the middle pair, -5.
        // The single trees at 4000 and 5500 sit at the medians, so their rectangles must line up
        // with positions 1000 and 2500, the even case within 1 pixel.
        double[][] logs = {{-5, -1, -3}, {-6, -2, -4, -8}, {-3}, {-5}};
        int[] positions = {1000, 2500, 4000, 5500};
        String output = "         Tree position                           Tree number                              Likelihood\n";
        for (int i = 0; i < logs.length; i++)
            for (int j = 0; j < logs[i].length; j++)
                output += positions[i] + "     " + (j + 1) + "     " + Math.exp(logs[i][j]) + "\n";
        MainFrame frame = Fixtures.frame(Fixtures.newProject(0));
        PlotBoard board = frame.plotboard;
        board.loadTestData(output, 5, 0.1f);
        paint(board);
        frame.dispose();
        assertEquals(((Rectangle) board.treeVec.elementAt(2)).y, ((Rectangle) board.treeVec.elementAt(0)).y);
        assertEquals(((Rectangle) board.treeVec.elementAt(3)).y, ((Rectangle) board.treeVec.elementAt(1)).y, 1);

        Vector locVec = new Vector();
        Vector valVec = new Vector();
        for (int i = 0; i < 2; i++)
        {
            locVec.add(new Integer(positions[i]));
            valVec.add(values(logs[i]));
        }
        TestDataPlot plot = new TestDataPlot(locVec, valVec, -8, -1);
        BufferedImage image = paint(plot);
        double[] medians = {-3, -5};
        for (int i = 0; i < 2; i++)
        {
            // Column i sits at offsetX + i × scaleX, and a log likelihood v sits at scaleY × (v -
            // lbound) + offsetY. The pixel there must be the blue of the median curve.
            int x = plot.offsetX + (int) (i * plot.scaleX);
            int y = (int) (plot.scaleY * (medians[i] - plot.lbound)) + plot.offsetY;
            assertEquals(Color.blue.getRGB(), image.getRGB(x, y));
        }
    }

    /**
     * Equal bounds (-20, -20) give a zero-height range. The timeout fails the test if painting
     * does not finish.
     */
    @Test(timeout = 20000)
    public void logLikelihoodPlotOfEqualWholeValuesPaints()
    {
        Vector locVec = new Vector();
        Vector valVec = new Vector();
        for (int i = 0; i < 2; i++)
        {
            locVec.add(new Integer(1000 + 1500 * i));
            valVec.add(values(new double[] {-20, -20}));
        }
        paint(new TestDataPlot(locVec, valVec, -20, -20));
    }

    @Test
    public void markerPlotPaintsAShorterMapAfterAMarkerWasHovered()
    {
        MarkerPlot plot = new MarkerPlot(null);
        plot.loadData(new float[] {1000, 2500, 4000, 5500, 7000, 8500});
        paint(plot);
        Rectangle last = (Rectangle) plot.recVec.elementAt(5);
        // Hovering just inside the last marker's rectangle selects marker 5. The map is then
        // reloaded with 3 markers and must still paint while selMarker points past the new list.
        plot.mouseMoved(new MouseEvent(plot, MouseEvent.MOUSE_MOVED, 0, 0, last.x + 1, last.y + 1, 0, false));
        assertEquals(5, plot.selMarker);
        plot.loadData(new float[] {1000, 2500, 4000});
        paint(plot);
    }

    @Test
    public void treeSelectionCoversFirstAndLastTreeByDefault() throws Exception
    {
        File data = Fixtures.write(new File(Fixtures.tempDir(), "data.txt"), Fixtures.DATA);
        // With no selection made, the plot is expected to cover the first and last markers, 1000
        // and 8500.
        TreeSelPlot plot = new TreeSelPlot(new DataHandler(data), new TreeSetObj(1, 1000, 8500, 6, 5, 5, 4, 1, 0));
        paint(plot);
        assertEquals(1000, plot.getFirstTree());
        assertEquals(8500, plot.getLastTree());
    }
}
