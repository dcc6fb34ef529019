/*
 * Builds and drives the main window: a project tree on the left, and on the right a marker plot, a
 * tree-set pane and a plot board with its legend, above a status bar. Each menu item carries a
 * command string that actionPerformed turns into a dialog or a call on the App controller. The
 * controller calls back the public methods to load projects and tree sets, report progress and
 * feed the peeling output dialog. The constructor only stores the controller, and buildFrame must
 * run before any other method because it creates every component they use. The marker map and the
 * output dialog live in fields shared by the menu handlers and the callbacks.
 */
package Gui;

import Controller.App;
import Controller.BTSgen;
import Controller.TPSgen;

import Obj.ProjObj;
import Obj.TreeSetObj;

import SyreRex.TreeManager;

import Util.DataHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainFrame extends JFrame implements ActionListener
{
    App controller;
    PlotBoard plotboard;
    /**
     * Checked by the peel command; while it is false, tree peeling is refused with an error
     * message.
     */
    public boolean enableTesting = true;

    ProjTree ptree;
    MarkerPlot markerPlot;
    TreeManager treeManager;
    TestOutDlg testOutDlg;
    /**
     * Marker positions read from the project's data file; the first and last entries bound the
     * region offered for a new tree set, and it is null while no project is loaded.
     */
    float[] map;

    JPanel tsPane;
    JPanel plotPane;
    JPanel legendPane;
    JLabel infoLabel;
    JProgressBar progressBar;

    /**
     * Kept in fields so that setMenuFlag, setTsMenus and setTBinput can switch them as the project
     * and building state change.
     */
    JMenuItem closeItem, buildItem, extendItem, stopItem, scriptItem, removeItem;
    JMenuItem peelItem, loadItem, chi2Item, saveItem;

    public MainFrame(App controller)
    {
        super("Fine mapping by tree peeling");
        this.controller = controller;
    }

    /**
     * Creates the menus, panes and status bar, then shows the frame at nine tenths of the screen
     * size. The close box does nothing by itself, so closing is left to MainFrameClosure. Every
     * item that needs a project starts disabled.
     */
    public void buildFrame()
    {
        JMenu projMenu = new JMenu("Project");
        projMenu.add(menuItem("New project ...", "new"));
        projMenu.add(menuItem("Open project ...", "open"));
        projMenu.add(controller.getHistoryMenu());
        closeItem = projMenu.add(menuItem("Close project", "close"));
        projMenu.addSeparator();
        projMenu.add(menuItem("Exit", "exit"));

        JMenu tsMenu = new JMenu("Tree set");
        buildItem = tsMenu.add(menuItem("Build tree set ...", "build"));
        extendItem = tsMenu.add(menuItem("Extend tree building ...", "extend"));
        stopItem = tsMenu.add(menuItem("Stop tree building", "stop"));
        scriptItem = tsMenu.add(menuItem("Generate tree building script ...", "script"));
        removeItem = tsMenu.add(menuItem("Remove tree sets ...", "remove"));

        JMenu testMenu = new JMenu("Analysis");
        peelItem = testMenu.add(menuItem("Tree peeling ...", "peel"));
        loadItem = testMenu.add(menuItem("Load peeling result ...", "load"));
        chi2Item = testMenu.add(menuItem("Chi-square plot", "chi2"));
        saveItem = testMenu.add(menuItem("Save plot image ...", "save"));

        JMenuBar bar = new JMenuBar();
        bar.add(projMenu);
        bar.add(tsMenu);
        bar.add(testMenu);
        setJMenuBar(bar);

        ptree = new ProjTree(controller);
        ptree.initProjTree();
        JScrollPane treeScroll = new JScrollPane(ptree.getTree());

        markerPlot = new MarkerPlot(this);
        tsPane = new JPanel(new BorderLayout());
        legendPane = new JPanel(new GridLayout(0, 1));
        plotPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The legend is the first child, and setPlotBoard inserts each board at index 0, so in the
        // left-aligned flow the board comes before its legend.
        plotPane.add(legendPane);

        JPanel right = new JPanel(new BorderLayout());
        // The marker plot sits on top, the tree-set pane takes the remaining height, and the plot
        // pane sits at the bottom.
        right.add("North", new JScrollPane(markerPlot));
        right.add("Center", tsPane);
        right.add("South", plotPane);

        infoLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setString("");
        JPanel status = new JPanel(new BorderLayout());
        status.add("Center", infoLabel);
        status.add("East", progressBar);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, right);
        split.setDividerLocation(200);
        getContentPane().add("Center", split);
        getContentPane().add("South", status);

        // No project is open yet, so only New, Open, the history menu and Exit stay usable.
        setMenuFlag(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new MainFrameClosure(this));
        Dimension screen = getToolkit().getScreenSize();
        setSize(screen.width * 9 / 10, screen.height * 9 / 10);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private JMenuItem menuItem(String text, String command)
    {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    private File dataFile()
    {
        // Each project keeps its data in data.txt directly inside its directory, so a current
        // project must exist when this is called.
        return new File(controller.getCurrProj().projDir, "data.txt");
    }

    /**
     * Dispatches on the command string set by menuItem. proj is null while no project is open; the
     * commands that use it are disabled until one is loaded.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        ProjObj proj = controller.getCurrProj();

        if (cmd.equals("new"))
        {
            BuildProjDlg dlg = new BuildProjDlg(this);
            if (dlg.showDialog() == 1)
                controller.createProj(dlg.getProjName(), dlg.getProjDir(), dlg.getDataName(), true);
        } else if (cmd.equals("open"))
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(new FileNameExtensionFilter("Project (*.tpj)", "tpj"));
            // Because of the &&, openProj runs only after the user approves a file; a result of 2
            // is reported as a missing data.txt.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION
                && controller.openProj(chooser.getSelectedFile()) == 2)
                JOptionPane.showMessageDialog(this, "Data file data.txt is missing from the project", "Open project", JOptionPane.ERROR_MESSAGE);
        } else if (cmd.equals("close"))
        {
            controller.closeProj(false);
        } else if (cmd.equals("exit"))
        {
            controller.exitGui();
        } else if (cmd.equals("build"))
        {
            // The whole marker range, from the first to the last map entry, is offered as the
            // initial region.
            getMCInput((int) map[0], (int) map[map.length - 1]);
        } else if (cmd.equals("extend"))
        {
            TreeSetObj tso = controller.getCurrTSO();
            EtbDlg dlg = new EtbDlg(this, tso.reps);
            int hit = dlg.showDialog();
            // A result of 1 runs the extension in the application, 2 writes a script for it
            // through BTSgen, and anything else cancels.
            if (hit == 1)
                controller.runExTreeBuilding(tso.name, dlg.burnin, dlg.burnin, dlg.discardTreeNum);
            else if (hit == 2)
                new BTSgen(proj.getTsList(), proj.projDir, proj.getSampleSize(), this).getInput_ex(tso.name, dlg.reps, dlg.burnin, 3);
        } else if (cmd.equals("stop"))
        {
            controller.killJob();
        } else if (cmd.equals("script"))
        {
            new BTSgen(proj.getTsList(), proj.projDir, proj.getSampleSize(), this).getInput();
        } else if (cmd.equals("remove"))
        {
            if (proj.getTsList() == null)
            {
                JOptionPane.showMessageDialog(this, "No tree set has been created", "Remove tree sets", JOptionPane.ERROR_MESSAGE);
                return;
            }
            RemoveTsDlg dlg = new RemoveTsDlg(this, proj.getTsList());
            if (dlg.showDialog() == JOptionPane.OK_OPTION)
            {
                Object[] removed = dlg.getSelectedList();
                controller.removeTs(removed);
                // If the tree set on display was among those removed, its views are closed as
                // well.
                if (Arrays.asList(removed).contains(controller.getCurrTsName()))
                    closeCurrTs();
            }
        } else if (cmd.equals("peel"))
        {
            if (!enableTesting)
            {
                JOptionPane.showMessageDialog(this, "Tree peeling is not available while trees are being built", "Tree peeling", JOptionPane.ERROR_MESSAGE);
                return;
            }
            TreeSetObj tso = controller.getCurrTSO();
            TreeTestDlg dlg = new TreeTestDlg(new DataHandler(dataFile()), tso, this);
            int hit = dlg.showDialog();
            // A permutation count of 0 means no permutation test is run.
            int perm = dlg.run_perm ? dlg.perm_num : 0;
            // As with extending, 1 runs peeling in the application and 2 writes a script for it
            // with TPSgen.
            if (hit == 1)
                controller.runTreePeeling(tso.name, dlg.start_tree, dlg.end_tree, dlg.grid_point, dlg.d_rate, perm, dlg.rseed);
            else if (hit == 2)
                new TPSgen(proj.getSampleSize(), dlg.start_tree, dlg.end_tree, dlg.grid_point, dlg.d_rate, perm,
                           controller.getCurrTsDir(), controller.getCurrProjName(), tso.name, this).getInput();
        } else if (cmd.equals("load"))
        {
            // This replaces testOutDlg, so later output and confidence-interval callbacks go to
            // this dialog.
            testOutDlg = new TestOutDlg(this, controller.getCurrProjName(), controller.getCurrTsName(), controller.getTreeNum());
            testOutDlg.importResult();
        } else if (cmd.equals("chi2"))
        {
            JDialog dlg = new Chi2Plot(new DataHandler(dataFile())).showDialog(this);
            dlg.setSize(920, 500);
            dlg.setVisible(true);
        } else if (cmd.equals("save"))
        {
            JFileChooser chooser = new JFileChooser();
            // Writes the current plot board as an image to the chosen path.
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                plotboard.saveImage(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * show a project, or with all null, empty every part
     */
    public void loadProject(File projDir, File dataFile, String[] tsList)
    {
        // Both paths first drop the tree manager and the tree-set pane, so no view of an earlier
        // tree set survives.
        treeManager = null;
        showTsPane(null);
        if (projDir == null)
        {
            ptree.emptyProjTree();
            markerPlot.cleanData();
            map = null;
            setPlotBoard(null);
            setInfoString(" ");
            progressBar.setValue(0);
            progressBar.setString("");
            setMenuFlag(false);
            return;
        }
        ptree.loadProjTree(projDir.getName(), tsList);
        // The map is read first because the marker plot is built from it; the new plot board
        // starts without a tree set.
        map = new DataHandler(dataFile).readMap();
        markerPlot.loadData(map);
        setPlotBoard(new PlotBoard(new DataHandler(dataFile), null, this));
    }

    private void setPlotBoard(PlotBoard board)
    {
        // The old board is removed and the legend is cleared together, since the legend describes
        // that board's results.
        if (plotboard != null)
            plotPane.remove(plotboard);
        legendPane.removeAll();
        plotboard = board;
        if (board != null)
            plotPane.add(board, 0);
        // The children change after the frame is shown, so layout has to be redone and the pane
        // repainted.
        plotPane.revalidate();
        plotPane.repaint();
    }

    private void showTsPane(JComponent comp)
    {
        tsPane.removeAll();
        if (comp != null)
            tsPane.add("Center", comp);
        tsPane.revalidate();
        tsPane.repaint();
    }

    /**
     * Enables or disables the project-level items together. Stop is always turned off here, and so
     * are the tree-set items (extend, peel, load), because no tree set is selected after this
     * call.
     */
    public void setMenuFlag(boolean flag)
    {
        closeItem.setEnabled(flag);
        buildItem.setEnabled(flag);
        scriptItem.setEnabled(flag);
        removeItem.setEnabled(flag);
        chi2Item.setEnabled(flag);
        saveItem.setEnabled(flag);
        stopItem.setEnabled(false);
        setTsMenus(false);
    }

    private void setTsMenus(boolean flag)
    {
        // Extending needs a selected tree set and no running build; buildItem is disabled while
        // trees are being built.
        extendItem.setEnabled(flag && buildItem.isEnabled());
        peelItem.setEnabled(flag);
        loadItem.setEnabled(flag);
    }

    /**
     * flag is false while trees are being built: Build and Extend go off and Stop comes on. When
     * flag is true, Extend returns only if Peel is enabled, that is, when a tree set is selected.
     */
    public void setTBinput(boolean flag)
    {
        buildItem.setEnabled(flag);
        extendItem.setEnabled(flag && peelItem.isEnabled());
        stopItem.setEnabled(!flag);
    }

    public ProjTree getProjTree()
    {
        return ptree;
    }

    public void setInfoString(String info)
    {
        infoLabel.setText(info);
    }

    public void setHighlightTreeRegion(int start, int end)
    {
        markerPlot.setTreeRegion(start, end);
    }

    public void loadProjSummary()
    {
        ProjObj proj = controller.getCurrProj();
        // Stores the marker count in the project object before the summary shows it; this needs
        // the map set by loadProject.
        proj.marker_num = map.length;
        showTsPane(new SummaryPane(proj, controller.getRunningTs(), map));
        setTsMenus(false);
    }

    /**
     * For example, a treenum of 500 and a done of 120 show the bar at 24 percent, labelled
     * "Building" and the tree set name.
     */
    public void setBuildMonitor(String ts, int treenum, int done)
    {
        progressBar.setMaximum(treenum);
        progressBar.setValue(done);
        progressBar.setString("Building " + ts);
    }

    public void updateBuildProgress(int done)
    {
        progressBar.setValue(done);
    }

    /**
     * Loading starts at 0 with size as the maximum, and updateLoadProgress then moves the value.
     */
    public void setLoadMonitor(String ts, int size)
    {
        progressBar.setMaximum(size);
        progressBar.setValue(0);
        progressBar.setString("Loading " + ts);
    }

    public void updateLoadProgress(int done)
    {
        progressBar.setValue(done);
    }

    public void setTreeManager(TreeManager tm)
    {
        treeManager = tm;
    }

    public void setTreeSelection(boolean flag)
    {
        ptree.setEnabled(flag);
    }

    /**
     * show the snapshots of a tree set (none when snapPane is null) and a plot board of it
     */
    public void loadTreeSummary(String ts, JScrollPane snapPane)
    {
        showTsPane(snapPane);
        // The tree set's settings are read from TreeSets/<ts>/treeset.cfg under the project
        // directory.
        File tsDir = new File(new File(controller.getCurrProj().projDir, "TreeSets"), ts);
        setPlotBoard(new PlotBoard(new DataHandler(dataFile()), TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg")), this));
        setTsMenus(true);
    }

    public void updateCursor(int pos)
    {
        markerPlot.cursorPos = pos;
        markerPlot.repaint();
    }

    public void setSelMarker(int marker)
    {
        markerPlot.selMarker = marker;
        markerPlot.repaint();
    }

    public void setSelTree(Integer pos)
    {
        // Ignored until setTreeManager has supplied a manager; loadProject resets the manager to
        // null.
        if (treeManager != null)
            treeManager.highlightsTree(pos.intValue());
    }

    public void closeCurrTs()
    {
        ptree.clearSelection();
        markerPlot.clearRegion();
        showTsPane(null);
        setTsMenus(false);
        // The board is replaced by a project-level board only if one exists, that is, while a
        // project is loaded.
        if (plotboard != null)
            setPlotBoard(new PlotBoard(new DataHandler(dataFile()), null, this));
    }

    /**
     * ask the parameters of a new tree set over [start, end], create it and start building it
     */
    public void getMCInput(int start, int end)
    {
        // Returns at once while building is disabled, so calls made during a build or with no
        // project do nothing.
        if (!buildItem.isEnabled())
            return;
        MCParamDlg dlg = new MCParamDlg(this, controller.getCurrProj());
        // The dialog's limits always span the whole map, while start and end only set its initial
        // region.
        dlg.setRegionLimit((int) map[0], (int) map[map.length - 1]);
        dlg.setRegion(start, end);
        if (dlg.showDialog() != 1)
            return;

        TreeSetObj tso = new TreeSetObj(1, dlg.start_pos, dlg.end_pos, dlg.treenum, dlg.burnin, dlg.b1, dlg.reps, dlg.rseed, dlg.estcon);
        // The tree set's space is created first, then it is optionally added to the project tree,
        // then its trees are loaded, and only then does building start.
        controller.createTreesetSpace(dlg.tsname, tso);
        if (dlg.appendtree)
            ptree.appendProjTree(dlg.tsname);
        controller.loadTrees(dlg.tsname);
        controller.runTreeBuilding(dlg.tsname);
    }

    public void showTestOutDlg(int ppid, int gridpoint, float drate, String projName, String tsName, int treeNum)
    {
        // Replacing the dialog here routes the callbacks below to this run.
        testOutDlg = new TestOutDlg(this, ppid, gridpoint, drate, projName, tsName, treeNum);
        testOutDlg.setTitle("Tree peeling: " + tsName);
        testOutDlg.showDialog();
    }

    /*
     * the peeling thread may report before showTestOutDlg has made the dialog:
     * its reports wait on the event thread, which makes the dialog first
     */
    public void updateTOD(final String line)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                testOutDlg.updateConsole(line);
            }
        });
    }

    public void evalLogRatio(final double maxp, final double nullp)
    {
        // Like updateTOD, this hands the likelihood-ratio evaluation to the event thread, so the
        // dialog is touched only there.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                testOutDlg.lrTest(maxp, nullp);
            }
        });
    }

    public void doneTreeTesting()
    {
        // Once peeling ends, the dialog's buttons are re-enabled on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                testOutDlg.saveButton.setEnabled(true);
                testOutDlg.plotButton.setEnabled(true);
                testOutDlg.ciButton.setEnabled(true);
                testOutDlg.okButton.setEnabled(true);
            }
        });
    }

    public void computeCI(float percentile, String file)
    {
        controller.computeCI(percentile, file);
    }

    public void killComputeCI()
    {
        controller.killComputeCI();
    }

    /**
     * the result of compute_ci, null when it was killed
     */
    public void doneComputeCI(String ci)
    {
        // A null or blank result is reported as no interval.
        if (ci == null || ci.trim().length() == 0)
            testOutDlg.updateConsole("\n    No confidence interval was computed");
        else
        {
            // parseCIString fills in ci_start and ci_end, which the console line then prints along
            // with the percentile.
            testOutDlg.parseCIString(ci);
            testOutDlg.updateConsole("\n    Confidence interval at " + testOutDlg.percentile + ":  [ "
                                     + testOutDlg.ci_start + " , " + testOutDlg.ci_end + " ]");
        }
        // The cursors are restored and the OK and CI buttons re-enabled in both outcomes.
        testOutDlg.setCursor(Cursor.getDefaultCursor());
        testOutDlg.console.setCursor(Cursor.getDefaultCursor());
        testOutDlg.okButton.setEnabled(true);
        testOutDlg.ciButton.setEnabled(true);
    }

    public void updateLegendPane(int gridpoint, float drate, float percentile, int ci_start, int ci_end)
    {
        legendPane.removeAll();
        legendPane.add(new JLabel("  Grid points:  " + gridpoint + "  "));
        legendPane.add(new JLabel("  Disease rate:  " + drate + "  "));
        // A percentile of -1 means no interval, and then only grid points and disease rate are
        // listed.
        if (percentile != -1)
            legendPane.add(new JLabel("  Confidence interval at " + percentile + ":  [ " + ci_start + " , " + ci_end + " ]  "));
        legendPane.revalidate();
        legendPane.repaint();
    }
}
