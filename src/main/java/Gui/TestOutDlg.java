/*
 * A Swing dialog that shows per-tree likelihood results, either streamed in through updateConsole
 * or re-read from a saved file by importResult. Each row kept in the console is three
 * whitespace-separated tokens whose third is a likelihood. parseStr tracks the largest of these in
 * max_prob and, on a "Prob of the Null:" line, feeds it with null_prob into lrTest. The console
 * text is the shared state: it is written to disk by saveData and by the CI action, grouped and
 * log-scaled by plotData, and passed to MainFrame when Done is pressed. parseCIString stores the
 * percentile and interval that Done forwards.
 */
package Gui;

import Util.ChiSquareDistribution;
import Util.PrintfFormat;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TestOutDlg extends JDialog implements ActionListener {
  JTextArea console;
  JButton okButton;
  JButton cancelButton;
  JButton saveButton;
  JButton plotButton;
  JButton ciButton;
  JFrame frame;
  int ppid;
  int line_count = 0;
  JScrollPane sp;
  int gridpoint;
  float drate;
  /**
   * Starts at -1, so the first parsed likelihood replaces it; it is never reset, so it holds the
   * maximum over every row parsed by this dialog.
   */
  double max_prob = -1;
  double null_prob = -1;
  String projname;
  String tsname;
  /**
   * Stays at -1, with ci_start and ci_end at 0, until parseCIString runs; Done forwards whatever
   * values are present.
   */
  float percentile = -1f;
  int ci_start;
  int ci_end;
  /**
   * Used as the exponent of the multiple-test correction in lrTest.
   */
  int treenum;

  /**
   * Builds the live-run form of the dialog, with a header that importResult later recognises by
   * "Gridpoints", "Disease rate:" and "Tree position". Save, Plot, CI and Done start disabled, so
   * while only Cancel is active, Cancel signals process ppid.
   */
  public TestOutDlg(JFrame frame, int ppid, int gridpoint, float drate, 
                    String pname, String tname, int maxtree) {
    super(frame);
    this.frame = frame;
    this.ppid = ppid;
    this.gridpoint = gridpoint;
    this.drate = drate;
    projname = pname;
    tsname = tname;
    treenum = maxtree;
    console = new JTextArea(5, 5);
    console.setBackground(Color.black);
    console.setForeground(Color.green);
    console.setEditable(false);
    console.append("                                     Gridpoints: " + gridpoint +
                   "                Disease rate: " + drate + "\n\n");
    console.append("         Tree position                           Tree number                              Likelihood" +
                   "    \n");
    sp = new JScrollPane(console);
    sp.setPreferredSize(new Dimension(550, 350));

    ciButton = new JButton(" Compute CI");
    ciButton.setActionCommand("CI");
    ciButton.addActionListener(this);
    ciButton.setEnabled(false);

    okButton = new JButton("   Done    ");
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    okButton.setEnabled(false);

    saveButton = new JButton(" Save data ");
    plotButton = new JButton(" Plot data ");
    saveButton.setEnabled(false);
    plotButton.setEnabled(false);
    saveButton.setActionCommand("save");
    plotButton.setActionCommand("plot");
    saveButton.addActionListener(this);
    plotButton.addActionListener(this);

    cancelButton = new JButton("  Cancel  ");
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    JPanel p = new JPanel();
    p.add(saveButton);
    p.add(plotButton);
    p.add(ciButton);
    p.add(okButton);
    p.add(cancelButton);
    getContentPane().add("Center", sp);
    getContentPane().add("South", p);
  }

  /**
   * Creates no widgets and sets ppid to 0, so Cancel never signals a process; importResult must
   * run before the dialog is shown or any button is used, since it creates console and every
   * button.
   */
  public TestOutDlg(JFrame frame, String pname, String tname, int maxtree) {
    super(frame);
    this.frame = frame;
    ppid = 0;
    projname = pname;
    tsname = tname;
    treenum = maxtree;
  }

  /**
   * Loads a saved result in two passes over the whole text: the first checks the Project line and
   * reads the gridpoint count and disease rate, the second rebuilds the console, routing table
   * rows through parseStr so max_prob and the p-values are recomputed.
   */
  public void importResult() {
    File fi = null;
    JFileChooser choose = new JFileChooser();
    choose.setApproveButtonText("Load result");
    int retval = choose.showOpenDialog(this);
    if (retval == JFileChooser.APPROVE_OPTION) {
      fi = choose.getSelectedFile();
    }
    else
      return;

    //bring in File
    StringBuffer fb = new StringBuffer();
    String content = "";
    try {
      // Reads the whole file as UTF-8, one char at a time, into fb.
      FileInputStream fis = new FileInputStream(fi);
      InputStreamReader ir = new InputStreamReader(fis, "UTF8");
      BufferedReader r = new BufferedReader(ir);
      while ( (retval = r.read()) > -1) {
        char c = (char) retval;
        fb.append(c);
      }
      r.close();
      content = fb.toString();
    }
    catch (IOException ie) {
      JOptionPane.showMessageDialog(null, "Cannot read file " + fi.getName(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    boolean file_err = true; //error flag
    //check if the file is the one we want
    StringTokenizer st = new StringTokenizer(content, "\n");
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      // Splitting on whitespace gives "Project:", name, "TreeSet:", name, so each name is matched
      // only when it is a single token.
      if (line.indexOf("Project:") >= 0) {
        StringTokenizer ln = new StringTokenizer(line);
        String tmp = ln.nextToken();
        String pname = ln.nextToken();
        tmp = ln.nextToken();
        String tname = ln.nextToken();
        if (!(pname.equals(projname) && tname.equals(tsname))) {
          JOptionPane.showMessageDialog(null, "Project and/or treeset name not match", "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      if (line.indexOf("Gridpoints") >= 0 && line.indexOf("Disease rate:") >= 0) {
        StringTokenizer ln = new StringTokenizer(line);
        while (ln.hasMoreTokens()) {
          String tmp = ln.nextToken();
          if (tmp.equals("Gridpoints:")) {
            try {
              // An unparsable value is ignored and the field keeps its constructor value.
              gridpoint = Integer.parseInt(ln.nextToken());
            }
            catch (Exception exp) {}
          }
          if (tmp.equals("rate:")) {
            try {
              drate = Float.parseFloat(ln.nextToken());
            }
            catch (Exception exp) {}
          }
        }
        file_err = false;
        break;
      }
    }
    if (file_err == true) {
      JOptionPane.showMessageDialog(null, "File " + fi.getName() + " is not in expected format", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    console = new JTextArea(5, 5);
    console.setBackground(Color.black);
    console.setForeground(Color.white);
    console.setEditable(false);

    boolean table = false; //set once the table header has been read
    StringTokenizer ln = new StringTokenizer(content, "\n");
    // Drops the first line, which in a file from saveData is the Project line, so it is not shown
    // again.
    String tmp = ln.nextToken();
    while (ln.hasMoreTokens()) {
      tmp = ln.nextToken();
      if (tmp.indexOf("Gridpoints") >= 0) {
        console.append(tmp + "\n\n");
      }
      else if (tmp.indexOf("ratio test") >= 0) {
        console.append("\n\n" + tmp + "\n");
      }
      else if (tmp.indexOf("Tree position") >= 0) {
        console.append(tmp + "\n");
        table = true;
      }
      else {
        // Lines before the "Tree position" header, other than the gridpoint and p-value lines, are
        // dropped.
        if (table == true) {
          parseStr(tmp);
        }
      }
    }
    sp = new JScrollPane(console);
    sp.setPreferredSize(new Dimension(550, 350));

    okButton = new JButton("   Done    ");
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);

    ciButton = new JButton(" Compute CI");
    ciButton.setActionCommand("CI");
    ciButton.addActionListener(this);
    ciButton.setEnabled(true);

    saveButton = new JButton(" Save data ");
    plotButton = new JButton(" Plot data ");
    saveButton.setActionCommand("save");
    plotButton.setActionCommand("plot");
    saveButton.addActionListener(this);
    plotButton.addActionListener(this);

    cancelButton = new JButton("  Cancel  ");
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    JPanel p = new JPanel();
    p.add(saveButton);
    p.add(plotButton);
    p.add(ciButton);
    p.add(okButton);
    p.add(cancelButton);

    getContentPane().add("Center", sp);
    getContentPane().add("South", p);

    showDialog();
  }

  /**Perform likelihood ratio test and display p values
  **/
  public void lrTest(double maxp, double nullp) {
    // Likelihood ratio statistic; for example maxp 0.02 and nullp 0.005 give ratio 4 and l = 2·ln
    // 4 ≈ 2.773.
    double l = 2 * Math.log(maxp / nullp);
    ChiSquareDistribution chi = new ChiSquareDistribution(1);
    double p = 1 - chi.getCDF(l);
    // For p 0.01 and treenum 10, pc = 1 − 0.99^10 ≈ 0.0956.
    double pc = 1 - Math.pow( (1 - p), treenum);
    String s1 = new PrintfFormat("%.4f").sprintf(p);
    String s2 = new PrintfFormat("%.4f").sprintf(pc);
    console.append("\n\n                                Likelihood ratio test p-value:  " + s1);
    console.append("\n                                Bonferroni corrected  p-value:  " + s2);
  }

  /**Parse record read from result file. Find MLE and prob of null hypothesis
  **/
  private void parseStr(String line) {
    // This line is not itself appended; only the two p-value lines that lrTest writes appear in
    // its place.
    if (line.indexOf("Prob of the Null:") >= 0) {
      StringTokenizer ln = new StringTokenizer(line, ":"); //delimeter is ':', not space
      String temp = ln.nextToken();
      try {
        temp = ln.nextToken();
        null_prob = Double.parseDouble(temp);
      }
      catch (java.lang.NumberFormatException exp) {
        ;
      }
      // Uses max_prob as collected from the rows parsed so far, so rows must come before the null
      // line; a failed parse leaves null_prob at its old value.
      lrTest(max_prob, null_prob);
    }
    else {
      StringTokenizer st = new StringTokenizer(line);
      // Only three-token rows count as data; any other line is echoed unchanged, which is how a
      // saved "Bonferroni corrected" line survives a reload.
      if (st.countTokens() != 3) {
        console.append(line + "\n");
        return;
      }
      String tmp = st.nextToken();
      tmp = st.nextToken();
      String maxlik = st.nextToken();
      double dblMaxlik;
      try {
        dblMaxlik = Double.parseDouble(maxlik);
        // An unparsable third token leaves max_prob unchanged, but the row is still shown.
        if (dblMaxlik > max_prob)
          max_prob = dblMaxlik;
      }
      catch (java.lang.NumberFormatException exp) {;
      }
      console.append(line + "\n");
    }
  }

  /**
   * Centres the dialog on the parent frame, then clamps the position to the screen. For example, a
   * 800x600 frame and a 550x400 dialog give an offset of (125, 100) from the frame's corner.
   */
  public void showDialog() {
    Dimension frameSize = getPreferredSize();
    Dimension frameRect = frame.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    // Get frame's position
    java.awt.Point rootLoc = frame.getLocation();
    rootLoc.translate( (frameRect.width - frameSize.width) / 2,
                      (frameRect.height - frameSize.height) / 2);
    // The clamp keeps the top-left corner at or above 0 and no further right or down than the
    // screen size minus getSize().
    rootLoc.x = Math.max(0, Math.min(rootLoc.x, (screenSize.width -
                                                 getSize().width)));
    rootLoc.y = Math.max(0, Math.min(rootLoc.y, (screenSize.height -
                                                 getSize().height)));
    // Location
    this.setLocation(rootLoc.x, rootLoc.y);
    // Modal, so show() blocks the caller until the dialog is hidden.
    setModal(true);
    pack();
    super.show();
  }

  public void updateConsole(String line) {
    console.append(line + "\n");
    line_count++;
    // Moves the caret to the end so the scroll pane follows the newest line.
    console.setCaretPosition(console.getDocument().getLength());
  }

  /**
   * Writes a Project/TreeSet header followed by the console text, the layout importResult expects
   * to read back.
   */
  private void saveData() {
    File fi;
    JFileChooser choose = new JFileChooser();
    int retval = choose.showDialog(this, "Save");
    if (retval == JFileChooser.APPROVE_OPTION) {
      fi = choose.getSelectedFile();
    }
    else
      return;
    //check if the file already exists
    if (fi.exists() == true) {
      // "No" is the default choice, so the file is kept unless the user picks "Yes".
      Object[] options = {
          "Yes", "No "};
      if (JOptionPane.showOptionDialog(this, "Target file " +
                                       fi.getName() + " already exists, " +
                                       "Overwrite it?",
                                       "Save image",
                                       JOptionPane.YES_NO_OPTION,
                                       JOptionPane.QUESTION_MESSAGE,
                                       null,
                                       options,
                                       options[1])
          == JOptionPane.NO_OPTION) {
//return if choose not to overwrite
        return;
      }
    }
    //check if the file is writable
    if (!fi.getParentFile().canWrite()) {
      JOptionPane.showMessageDialog(this,
                                    "Cannot save data file: permission denied",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    String fname = fi.getAbsolutePath();
    String tmp = null;
    File fl = new File(fname);
    java.io.PrintStream fp = OpenOutputFile(fl);
    if (fp == null) {
      return;
    }

    // The header tokens match what importResult splits on: "Project:", name, "TreeSet:", name.
    fp.println("            Project:  " + projname + "        TreeSet:  " + tsname);
    tmp = console.getText();
    fp.print(tmp);
    fp.close();
  }

  /**Parse the confidence interval result: percentile, start and end
  **/
  public void parseCIString(String str) {
    StringTokenizer st = new StringTokenizer(str);
    float p = -1;
    int i_start = -1;
    int i_end = -1;
    String tmp = null;
    // Skips tokens until one parses as a float, then finds the next two integer tokens; "CI 0.95 :
    // 12 40" gives 0.95, 12 and 40. If tokens run out first, nextToken throws and no field is
    // changed.
    while (p == -1) {
      tmp = st.nextToken();
      try {
        p = Float.parseFloat(tmp);
      }
      catch (java.lang.NumberFormatException exp) {};
    }
    while (i_start == -1) {
      tmp = st.nextToken();
      try {
        i_start = Integer.parseInt(tmp);
      }
      catch (java.lang.NumberFormatException exp) {};
    }
    while (i_end == -1) {
      tmp = st.nextToken();
      try {
        i_end = Integer.parseInt(tmp);
      }
      catch (java.lang.NumberFormatException exp) {};
    }
    // Fields are assigned only after all three values are found.
    percentile = p;
    ci_start = i_start;
    ci_end = i_end;
  }

  /**
   * Groups consecutive table rows by their first token. For rows "1 1 0.5", "1 2 0.25" and "2 1
   * 0.1", x_vec is [1, 2] and y_vec is [[ln 0.5, ln 0.25], [ln 0.1]]. min and max span the logged
   * values.
   */
  private void plotData() {
    String tmp = console.getText();
    StringTokenizer mytok = new StringTokenizer(tmp, "\n");
    double min = 999999;
    double max = -999999;
    Vector x_vec = new Vector();
    Vector y_vec = new Vector();
    String x_str = null;
    Vector data = new Vector();
    while (mytok.hasMoreTokens()) {
      tmp = mytok.nextToken();
      // Skips the column header and every other line containing "Tree".
      if (tmp.indexOf("Tree") >= 0) {
        continue;
      }
      StringTokenizer st = new StringTokenizer(tmp);
      if (st.countTokens() != 3) {
        continue;
      }
      String xval = st.nextToken();
      st.nextToken();
      String yval = st.nextToken();
      double ydbl = 0;
      try {
        ydbl = Double.parseDouble(yval);
      }
      catch (java.lang.NumberFormatException exp) {;
      }
      // A zero or unparsable likelihood stays 0, is left out of min and max, and is still added to
      // the group unlogged.
      if (ydbl != 0) {
        ydbl = Math.log(ydbl);
        if (ydbl < min)
          min = ydbl;
        if (ydbl > max)
          max = ydbl;
      }
      // A change in the first token closes the current group, so rows of one position must be
      // adjacent to form a single group.
      if (!xval.equals(x_str)) {
        if (x_str != null) {
          try {
            Integer i = new Integer(x_str);
            x_vec.add(i);
          }
          catch (java.lang.NumberFormatException exp) {;
          }
          y_vec.add(data);
          data = new Vector();
        }
        x_str = xval;
      }
      try {
        Double dbl = new Double(ydbl);
        data.add(dbl);
      }
      catch (java.lang.NumberFormatException exp) {;
      }
    }
    // Closes the last group; with no data rows x_str is null, and new Integer(null) throws
    // NumberFormatException, which is caught, so no x value is added.
    y_vec.add(data);
    try {
      Integer i = new Integer(x_str);
      x_vec.add(i);
    }
    catch (java.lang.NumberFormatException exp) {;
    }

    TestDataPlot tdp = new TestDataPlot(x_vec, y_vec, min, max);
    tdp.showDialog(this);
  }

  /**
   * Dispatches on the command strings set in the constructors; each command is checked in turn.
   */
  public void actionPerformed(ActionEvent evt) {
    String action = evt.getActionCommand();
    if (action.equals("cancel")) {
      // This button state is the one the CI action leaves (CI disabled, Cancel enabled), so Cancel
      // then stops the interval computation and keeps the dialog open.
      if (plotButton.isEnabled() == true && ciButton.isEnabled() == false) {
        ( (MainFrame) frame).killComputeCI();
        return;
      }
      // ppid 0 means there is no job to signal.
      if (ppid != 0) {
        Thread killThread = new Thread(new Runnable() {
          public void run() {
            String cmd = "bin/signal.exe " + ppid + "  1";
            try {
              Runtime.getRuntime().exec(cmd);
            }
            catch (Exception exp) {
              System.err.println("killing job failed\n" + exp);
            }
          }
        });
        killThread.start();
        try {
          // Waits for the thread, which ends once exec has started the signal command; it does not
          // wait for that command to finish.
          killThread.join();
        }
        catch (Exception exp) {}
      }
      setVisible(false);
    }
    // Hides the dialog, then passes the CI values and console text to the frame's plotboard and
    // legend; with no CI computed, percentile is -1.
    if (action.equals("ok")) {
      setVisible(false);
      ( (MainFrame) frame).plotboard.loadCIData(percentile, ci_start, ci_end);
      ( (MainFrame) frame).plotboard.loadTestData(console.getText(), gridpoint, drate);
      ( (MainFrame) frame).updateLegendPane(gridpoint, drate, percentile, ci_start, ci_end);
    }
    if (action.equals("save")) {
      saveData();
    }

    if (action.equals("plot")) {
      plotData();
    }

    // Prompts until the percentile is strictly between 0 and 1 or the user cancels; an unparsable
    // entry keeps the previous rejected value, so it is rejected as well.
    if (action.equals("CI")) {
      String ret = "";
      String cbTitle = "Compute confidence interval";
      float p = -1f;
      while (true) {
        // string value to store returned input value
        ret = (String) JOptionPane.showInputDialog(this,
            "Input the percentile",
            cbTitle,
            JOptionPane.QUESTION_MESSAGE);
        if (ret == null) {
          return;
        }
        try {
          p = Float.parseFloat(ret);
        }
        catch (java.lang.NumberFormatException exp) {
          ;
        }
        if (p <= 0 || p >= 1) {
          JOptionPane.showMessageDialog(this,
              "Invalid input for percentile",
              "Error", JOptionPane.ERROR_MESSAGE);
          continue;
        }

        // Saves the current results in the same format as saveData to a fixed file in the user's
        // home directory and passes its path to computeCI.
        File fl = new File(System.getProperty("user.home"), ".peeling_out");
        java.io.PrintStream fp = OpenOutputFile(fl);
        if (fp == null) {
          return;
        }
        fp.println("            Project:  " + projname + "        TreeSet:  " + tsname);
        ret = console.getText();
        fp.print(ret);
        fp.close();

        // Sets the state that the Cancel branch checks to stop the computation, and shows the wait
        // cursor.
        cancelButton.setEnabled(true);
        okButton.setEnabled(false);
        ciButton.setEnabled(false);
        Cursor hourglass = new Cursor(Cursor.WAIT_CURSOR);
        setCursor(hourglass);
        console.setCursor(hourglass);
        ( (MainFrame) frame).computeCI(p, fl.getAbsolutePath());
        break;
      }
    }
  }

  /** Opens a new file to write out; returns null if it cannot be opened.
  **/
  private static java.io.PrintStream OpenOutputFile(File fl) {
    // Any failure is reported on stderr and gives null, which each caller treats as a reason to
    // stop.
    java.io.PrintStream print_str;
    try {
      print_str = new java.io.PrintStream(new
                                          java.io.FileOutputStream(fl));
    }
    catch (java.io.FileNotFoundException exp) {
      System.err.println("**Error: unable to open output file.");
      print_str = null;
    }
    catch (java.lang.SecurityException exp) {
      System.err.println("**Error: no permission to write output file.");
      print_str = null;
    }
    catch (java.io.IOException exp) {
      System.err.println("**Error: unknown error opening output file.");
      print_str = null;
    }
    return print_str;
  }
}
