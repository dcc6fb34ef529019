package Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Controller.App;
import Controller.Fixtures;

import Obj.TreeSetObj;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Test;

public class MainFrameTest
{
    App app;
    MainFrame frame;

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
        int listeners = frame.getProjTree().getTree().getTreeSelectionListeners().length;
        Fixtures.edt(() -> app.closeProj(false));
        assertEquals(0, root().getChildCount());
        assertNull(frame.markerPlot.markerPos);
        assertFalse(frame.closeItem.isEnabled());
        String history = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".tree_hist").toPath()));
        assertEquals("Proj==" + projDir.getAbsolutePath() + "\n", history);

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
        File tsDir = new File(app.getCurrProj().projDir, "TreeSets/ts1");
        assertTrue(tsDir.exists());
        TreeModel model = frame.getProjTree().getTree().getModel();
        assertEquals(1, model.getChildCount(root().getChildAt(1)));

        Fixtures.edt(() -> app.removeTs(new Object[] {"ts1"}));
        assertFalse(tsDir.exists());
        assertEquals(0, model.getChildCount(root().getChildAt(1)));
        assertNull(app.getCurrProj().getTsList());
    }

    @Test
    public void confidenceIntervalIsHandedToThePeelingDialog() throws Exception
    {
        open();
        frame.testOutDlg = new TestOutDlg(frame, 0, 5, 0.1f, "proj", "ts1", 3);
        Fixtures.edt(() -> frame.doneComputeCI(null));
        assertEquals(-1f, frame.testOutDlg.percentile, 0);
        assertTrue(frame.testOutDlg.console.getText().contains("No confidence interval"));

        frame.testOutDlg.ciButton.setEnabled(false);
        Fixtures.edt(() -> frame.doneComputeCI("0.9 2500 5500"));
        assertEquals(0.9f, frame.testOutDlg.percentile, 0);
        assertEquals(2500, frame.testOutDlg.ci_start);
        assertEquals(5500, frame.testOutDlg.ci_end);
        assertTrue(frame.testOutDlg.console.getText().contains("Confidence interval at 0.9:  [ 2500 , 5500 ]"));
        assertTrue(frame.testOutDlg.ciButton.isEnabled());
        assertTrue(frame.testOutDlg.okButton.isEnabled());
    }

    @Test
    public void legendShowsPeelingParametersAndTheIntervalOnceComputed() throws Exception
    {
        open();
        Fixtures.edt(() -> frame.updateLegendPane(5, 0.1f, -1f, 0, 0));
        assertEquals(2, frame.legendPane.getComponentCount());
        assertEquals("  Disease rate:  0.1  ", ((JLabel) frame.legendPane.getComponent(1)).getText());

        Fixtures.edt(() -> frame.updateLegendPane(5, 0.1f, 0.9f, 2500, 5500));
        assertEquals(3, frame.legendPane.getComponentCount());
        assertEquals("  Confidence interval at 0.9:  [ 2500 , 5500 ]  ", ((JLabel) frame.legendPane.getComponent(2)).getText());
    }
}
