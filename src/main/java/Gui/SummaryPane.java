/*
 * White panel summarising a project: a header with its directory, sample size and marker count
 * sits above a scrollable table with one row per tree set. parseTSOList turns the project's
 * tree-set list into table rows. When a marker-position array was supplied, it calls regionStat to
 * fill the three marker columns. A null project leaves the panel empty.
 */
package Gui;

import Obj.ProjObj;
import Obj.TreeSetObj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class SummaryPane extends JPanel
{
  JTable table;
  float map[];
  String runningTso;

  public SummaryPane(ProjObj obj, String runningTso, float map[])
  {
    super();
    this.setBackground(Color.white);
    if (obj == null)
      return;
    this.runningTso = runningTso;
    this.map = map;

    String colNames[] = { "Tree set", " Model ", "No. of trees", "Region", "markers in region", 
                          "leftmost  marker", "rightmost marker" };
    // Each row holds seven cells matching colNames; cells the parser leaves unset display blank.
    JTable table = new JTable(parseTSOList(obj.getTSOList()), colNames);

    for (int i=0; i < colNames.length; i++) 
    {
      TableColumn column = table.getColumnModel().getColumn(i);
      // Column 3 holds the bracketed region text, so it gets the widest preferred width.
      if (i == 3)
        column.setPreferredWidth(125);
      else if (i == 7)
        column.setPreferredWidth(15);
      else
        column.setPreferredWidth(60);
    }

    JScrollPane jsPane = new JScrollPane(table);
    table.setPreferredScrollableViewportSize(new Dimension(500, 200));
    jsPane.getViewport().setBackground(Color.white);

    this.setLayout(new BorderLayout());
    this.add("Center", jsPane);

    JLabel projLabel = new JLabel("Project directory: ");
    projLabel.setForeground(Color.black);

    JLabel projPath = new JLabel(obj.projDir.getAbsolutePath());
    projPath.setForeground(Color.black);

    JPanel projPanel = new JPanel();
    projPanel.setBackground(Color.white);
    projPanel.add(projLabel);
    projPanel.add(projPath);

    JLabel sampleLabel = new JLabel("      Sample size: ");
    sampleLabel.setForeground(Color.black);

    JLabel sampleSize = new JLabel("      " + obj.getSampleSize());
    sampleSize.setForeground(Color.black);

    JPanel samplePanel = new JPanel();
    samplePanel.setBackground(Color.white);
    samplePanel.add(sampleLabel);
    samplePanel.add(sampleSize);

    JLabel num_markerLabel = new JLabel("Number of markers: ");
    num_markerLabel.setForeground(Color.black);

    JLabel num_marker = new JLabel("     " + obj.marker_num);
    num_marker.setForeground(Color.black);

    JPanel num_markerPanel = new JPanel();
    num_markerPanel.setBackground(Color.white);
    num_markerPanel.add(num_markerLabel);
    num_markerPanel.add(num_marker);

    JLabel spaceLabel = new JLabel("                 ");  // An adjustable spacer

    JPanel spacePanel = new JPanel();
    spacePanel.setBackground(Color.white);
    spacePanel.add(spaceLabel);

    JPanel infoPanel = new JPanel();
    infoPanel.setBackground(Color.white);
    infoPanel.setLayout(new GridLayout(0,1));
    infoPanel.add(projPanel);
    infoPanel.add(samplePanel);
    infoPanel.add(num_markerPanel);
    infoPanel.add(spacePanel);
    this.add("North", infoPanel);
  }

  /**
   * Parse the tree set list and format it out.
   */
  private Object[][] parseTSOList(TreeSetObj tso[])
  {
    // One row per tree set; an empty list gives a table with headers only.
    Object treeSetArray[][] = new Object[tso.length][];
    
    for (int i=0; i < tso.length; i++)
    {
      Object treeSetData[] = new Object[7];
      treeSetData[0] = "     " + tso[i].name;
      // Only model value 1 gets a label; any other value leaves the Model cell empty.
      if (tso[i].model == 1)
        treeSetData[1] = "        MCMC";
      treeSetData[2] = "     " + tso[i].treenum;
      treeSetData[3] = "     [ " + tso[i].start_pos + " , "
                               + tso[i].end_pos + " ] ";

      // Without a marker map the last three cells stay null and show blank.
      if (map != null)
      {
        int[] stats = regionStat(tso[i].start_pos, tso[i].end_pos);
        treeSetData[4] = "        " + stats[0];
        // stats[1] is a 0-based index, so adding 1 gives the marker's 1-based number; when no
        // marker falls in the region it is -1 and the cell reads snp0.
        treeSetData[5] = "     snp" + (stats[1]+1);
        // stats[2] is the 0-based index of the first marker past the region, which read as a
        // 1-based number names the marker just before it; with map {10,20,30,40} and region
        // [15,35], stats is {2,1,3} and the cells read snp2 and snp3.
        treeSetData[6] = "     snp" + stats[2];
      }

      treeSetArray[i] = treeSetData;
    }
    return treeSetArray;
  }

  /**
   * Helper method to find number of markers in the event region.
   */
  private int[] regionStat(int start, int end)
  {
    // map_index stays -1 until the first in-region marker; rightmost stays map.length until the
    // first marker beyond end, so a region reaching past every marker names the last one.
    int map_index = -1;
    int rightmost = map.length;
    int stats[] = new int[3];
    int count = 0;

    for (int i=0; i < map.length; i++)
    {
      // Positions are truncated to int before the inclusive test, so 35.9 counts as 35 and lies
      // within a region ending at 35.
      int map_pos = (int)map[i];
      if (map_pos >= start && map_pos <= end)
      {
        count ++;
        if (map_index == -1)
          map_index = i;
      }
      if (map_pos > end && rightmost == map.length)
        rightmost = i;
    }

    stats[0] = count;
    stats[1] = map_index;
    stats[2] = rightmost;

    return stats;
  }
}
