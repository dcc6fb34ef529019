/*
 * Drives MainFrame through App, its menus and its dialogs on the event thread, and checks what the
 * project tree, marker map, history file, dialogs and legend pane show. Each test first calls
 * open(), which makes a new project from Fixtures.DATA with port 0 as the engine port; the @After
 * method disposes the frame. Dialogs that an action opens are found by polling the open windows
 * with showing(), while message boxes are closed and recorded by Fixtures.
 */
package Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Controller.App;
import Controller.BTSgen;
import Controller.Fixtures;

import Obj.TreeSetObj;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Test;

public class MainFrameTest
{
    App app;
    MainFrame frame;

    /**
     * Called first in each test; it sets app and frame, which close() relies on.
     */
    private void open() throws Exception
    {
        app = Fixtures.newProject(0);
        frame = Fixtures.frame(app);
    }

    @After
    public void close()
    {
        frame.dispose();
    }

    private DefaultMutableTreeNode root()
    {
        return (DefaultMutableTreeNode) frame.getProjTree().getTree().getModel().getRoot();
    }

    @Test
    public void newProjectShowsInTheProjectTreeAndMarkerMap() throws Exception
    {
        open();
        // DATA has 6 markers, the last at 8500. Building is enabled for a new project, but peeling
        // is not, since no tree set has been built.
        assertEquals("Project - proj", root().getUserObject());
        assertEquals("Project Summary", ((DefaultMutableTreeNode) root().getChildAt(0)).getUserObject());
        assertEquals("Tree sets", ((DefaultMutableTreeNode) root().getChildAt(1)).getUserObject());
        assertEquals(6, frame.markerPlot.markerPos.length);
        assertEquals(8500f, frame.markerPlot.markerPos[5], 0);
        assertNotNull(frame.plotboard);
        assertTrue(frame.buildItem.isEnabled());
        assertFalse(frame.peelItem.isEnabled());
    }

    @Test
    public void closedProjectIsWrittenToHistoryAndReopensFromRecentProjects() throws Exception
    {
        open();
        File projDir = app.getCurrProj().projDir;
        // The selection-listener count is kept so the test can check that reopening the project
        // does not add another listener to the tree.
        int listeners = frame.getProjTree().getTree().getTreeSelectionListeners().length;
        Fixtures.edt(() -> app.closeProj(false));
        assertEquals(0, root().getChildCount());
        assertNull(frame.markerPlot.markerPos);
        assertFalse(frame.closeItem.isEnabled());
        // Fixtures.newApp pointed user.home at a new temp folder, so the history holds only this
        // project: a single "Proj==<absolute dir>" line.
        String history = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".tree_hist").toPath()));
        assertEquals("Proj==" + projDir.getAbsolutePath() + "\n", history);

        // The third entry of the first menu is the recent-projects submenu. Its first item is
        // named after the project and reopens it when clicked.
        JMenu recent = (JMenu) frame.getJMenuBar().getMenu(0).getMenuComponent(2);
        JMenuItem item = recent.getItem(0);
        assertEquals("proj", item.getText());
        Fixtures.edt(() -> item.doClick());
        assertEquals(projDir, app.getCurrProj().projDir);
        assertEquals("Project - proj", root().getUserObject());
        assertEquals(6, frame.markerPlot.markerPos.length);
        assertEquals(listeners, frame.getProjTree().getTree().getTreeSelectionListeners().length);
    }

    @Test
    public void removedTreeSetLosesItsFolderAndNode() throws Exception
    {
        open();
        Fixtures.edt(() -> {
            app.createTreesetSpace("ts1", new TreeSetObj(1, 1000, 8500, 3, 5, 5, 4, 1, 0));
            frame.getProjTree().appendProjTree("ts1");
        });
        // createTreesetSpace makes the TreeSets/ts1 folder, and appendProjTree adds one node under
        // "Tree sets", which is child 1 of the root. After removeTs, both are gone and the
        // project's tree-set list is null rather than empty.
        File tsDir = new File(app.getCurrProj().projDir, "TreeSets/ts1");
        assertTrue(tsDir.exists());
        TreeModel model = frame.getProjTree().getTree().getModel();
        assertEquals(1, model.getChildCount(root().getChildAt(1)));

        Fixtures.edt(() -> app.removeTs(new Object[] {"ts1"}));
        assertFalse(tsDir.exists());
        assertEquals(0, model.getChildCount(root().getChildAt(1)));
        assertNull(app.getCurrProj().getTsList());
    }

    /** the dialog of the given class, or the dialog holding a component of that class, once it shows */
    private static Object showing(Class type) throws InterruptedException
    {
        // Polls up to 400 times, 50 ms apart (about 20 s). It matches either the dialog itself or
        // the first component of its content pane, such as a JFileChooser inside a JDialog. It
        // returns null if nothing matches in time.
        for (int i = 0; i < 400; i++)
        {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j].isShowing() && windows[j] instanceof JDialog)
                {
                    if (type.isInstance(windows[j]))
                        return windows[j];
                    Component content = ((JDialog) windows[j]).getContentPane().getComponent(0);
                    if (type.isInstance(content))
                        return content;
                }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void intervalOfALoadedPeelingResultReachesTheDialogThatLoadedIt() throws Exception
    {
        open();
        Fixtures.edt(() -> {
            app.createTreesetSpace("ts1", new TreeSetObj(1, 1000, 8500, 6, 5, 5, 2, 1, 0));
            app.loadTrees("ts1");
        });
        // Written in the layout of a saved peeling result: a project line, a gridpoints and
        // disease-rate line, a column header, and one row per position. At 0.8 the expected
        // interval is 4000 to 5500: 5e-18 + 4e-18 is about 97% of the roughly 9.22e-18 total,
        // while 4000 alone is about 54%.
        File saved = Fixtures.write(new File(Fixtures.tempDir(), "peeling.txt"),
            "            Project:  proj        TreeSet:  ts1\n"
            + "                                     Gridpoints: 5                Disease rate: 0.1\n\n"
            + "         Tree position                           Tree number                              Likelihood\n"
            + "      1000     1     1.0E-20\n      2500     1     1.0E-19\n      4000     1     5.0E-18\n"
            + "      5500     1     4.0E-18\n      7000     1     1.0E-19\n      8500     1     1.0E-20\n");
        // The file chooser is modal, so opening it inside invokeAndWait would block this thread
        // until it closed. invokeLater lets the test find the chooser and approve the file.
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame, 0, "load")));
        JFileChooser chooser = (JFileChooser) showing(JFileChooser.class);
        Fixtures.edt(() -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        TestOutDlg loaded = (TestOutDlg) showing(TestOutDlg.class);
        assertTrue(loaded.console.getText().contains("4000     1     5.0E-18"));

        Fixtures.edt(() -> frame.computeCI(0.8f, saved.getAbsolutePath()));
        for (int i = 0; i < 400 && !loaded.console.getText().contains("Confidence interval"); i++)
            Thread.sleep(50);
        assertEquals(0.8f, loaded.percentile, 0);
        assertEquals(4000, loaded.ci_start);
        assertEquals(5500, loaded.ci_end);
        assertTrue(loaded.console.getText().contains("Confidence interval at 0.8:  [ 4000 , 5500 ]"));

        // A null result clears the interval: the console reports that there is none, and the
        // interval button can be used again.
        Fixtures.edt(() -> frame.doneComputeCI(null));
        assertTrue(loaded.console.getText().contains("No confidence interval"));
        assertTrue(loaded.ciButton.isEnabled());
        Fixtures.edt(() -> loaded.setVisible(false));
    }

    @Test
    public void windowsExtensionScriptSkipsItsErrorMessagesAfterARun() throws Exception
    {
        open();
        File projDir = app.getCurrProj().projDir;
        Fixtures.edt(() -> app.createTreesetSpace("ts1", new TreeSetObj(1, 1000, 8500, 3, 5, 5, 2, 1, 0)));
        // The batch dialog is found with showing. Style index 0 is expected to write a .bat script
        // named ts1_extb_1_3.bat in the chosen folder. The wait ends once a message box naming the
        // folder has been recorded. The part of the script before the ":exe" label must end with
        // "goto done".
        SwingUtilities.invokeLater(() -> new BTSgen(new String[] {"ts1"}, projDir, 6, frame).getInput_ex("ts1", 2, 5, 3));
        BatchJobDlg dlg = (BatchJobDlg) showing(BatchJobDlg.class);
        Fixtures.edt(() -> {
            dlg.styleBox.setSelectedIndex(0);
            dlg.saveField.setText(projDir.getAbsolutePath());
            dlg.okButton.doClick();
        });
        for (int i = 0; i < 400 && !Fixtures.messages.toString().contains(projDir.getAbsolutePath()); i++)
            Thread.sleep(50);
        String text = new String(Files.readAllBytes(new File(projDir, "ts1_extb_1_3.bat").toPath()));
        assertTrue(text, text.substring(0, text.indexOf(":exe")).trim().endsWith("goto done"));
    }

    @Test
    public void buildWithNoEngineListeningEndsAsCancelled() throws Exception
    {
        open();
        // Cleared so that only this build's messages are checked. With port 0, no engine answers,
        // so the job is expected to end as cancelled with testing enabled again.
        Fixtures.messages.clear();
        Fixtures.edt(() -> {
            app.createTreesetSpace("ts1", new TreeSetObj(1, 1000, 8500, 3, 5, 5, 2, 1, 0));
            app.runTreeBuilding("ts1");
        });
        Fixtures.waitJobs(app);
        assertTrue(frame.enableTesting);
        assertTrue(Fixtures.messages.contains("Job is cancelled"));
    }

    @Test
    public void advancedOptionsKeepTheSeedWithAUniformBurnin() throws Exception
    {
        open();
        // Checks the uniform burn-in option and the seed option together, and expects both values
        // entered to be kept after OK: burnin 7 and rseed 42.
        AdvMcDlg dlg = new AdvMcDlg(new JDialog(frame), 10, 5, 5, 1, 0, true);
        Fixtures.edt(() -> {
            dlg.uniformBox.doClick();
            dlg.uburninField.setText("7");
            dlg.seedBox.doClick();
            dlg.seedField.setText("42");
            dlg.okb.doClick();
        });
        assertEquals(7, dlg.burnin);
        assertEquals(42, dlg.rseed);
    }

    @Test
    public void extensionKeepsEveryTreeWhenKeepIsChosenAfterARefusedDiscard() throws Exception
    {
        open();
        // The first Run, with the burn-in "x", is expected to be refused. Choosing keep and
        // running again must then give buttonHit 1 and a discard count of 0, even though 3 was
        // typed while discard was selected.
        EtbDlg dlg = new EtbDlg(frame, 10);
        Fixtures.edt(() -> {
            dlg.discardBox.doClick();
            dlg.numField.setText("3");
            dlg.repField.setText("5");
            dlg.burninField.setText("x");
            dlg.runButton.doClick();
            dlg.keepBox.doClick();
            dlg.burninField.setText("5");
            dlg.runButton.doClick();
        });
        assertEquals(1, dlg.buttonHit);
        assertEquals(0, dlg.discardTreeNum);
    }

    @Test
    public void legendShowsPeelingParametersAndTheIntervalOnceComputed() throws Exception
    {
        open();
        // A percentile of -1 means there is no interval, so only two labels show. Passing 0.9 with
        // its bounds adds a third label with the interval.
        Fixtures.edt(() -> frame.updateLegendPane(5, 0.1f, -1f, 0, 0));
        assertEquals(2, frame.legendPane.getComponentCount());
        assertEquals("  Disease rate:  0.1  ", ((JLabel) frame.legendPane.getComponent(1)).getText());

        Fixtures.edt(() -> frame.updateLegendPane(5, 0.1f, 0.9f, 2500, 5500));
        assertEquals(3, frame.legendPane.getComponentCount());
        assertEquals("  Confidence interval at 0.9:  [ 2500 , 5500 ]  ", ((JLabel) frame.legendPane.getComponent(2)).getText());
    }
}
