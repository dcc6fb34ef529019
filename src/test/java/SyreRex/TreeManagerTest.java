/*
 * Drives the tree browser over a small tree set. Before each test a project with tree set ts1 is
 * made and shown in a frame, and three tree files are written: two at position 2500 that differ in
 * one value, and one at 5500. The frame is disposed after each test. The tests load the set with a
 * TreeManager thread and check four things: one tree view is made per position, highlighting
 * follows the chosen position, the label pane cycles through the trees at its position, and a tree
 * dialog fills its info view and shows its scale buttons.
 */
package SyreRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Controller.App;
import Controller.Fixtures;

import Gui.MainFrame;

import Obj.TreeSetObj;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TreeManagerTest
{
    MainFrame frame;
    File tsDir;

    @Before
    public void makeTreeSet() throws Exception
    {
        App app = Fixtures.newProject(0);
        frame = Fixtures.frame(app);
        Fixtures.edt(() -> app.createTreesetSpace("ts1", new TreeSetObj(1, 2500, 5500, 2, 5, 5, 2, 1, 0)));
        tsDir = new File(app.getCurrProj().projDir, "TreeSets/ts1");
        Fixtures.writeTree(new File(tsDir, "tree.2500.1"), Fixtures.TREE);
        // This second tree at 2500 differs from the first only in the replaced text, which the
        // label pane test reads back as a root timeL of 3.0 instead of 2.0.
        Fixtures.writeTree(new File(tsDir, "tree.2500.2"), Fixtures.TREE.replace("2.0 3 2", "3.0 3 2"));
        // The replace moves the copy to 5500 in its text as well as in its file name.
        Fixtures.writeTree(new File(tsDir, "tree.5500.1"), Fixtures.TREE.replace("2500", "5500"));
    }

    @After
    public void close()
    {
        frame.dispose();
    }

    /**
     * Runs the loader as a thread and waits for it with join, so stVec is complete before any
     * assertion reads it.
     */
    private TreeManager load() throws Exception
    {
        TreeManager tm = new TreeManager(tsDir.getAbsolutePath(), frame);
        tm.start();
        tm.join();
        return tm;
    }

    @Test
    public void oneSnapshotAPositionAndTheChosenOneHighlighted() throws Exception
    {
        TreeManager tm = load();
        // Two entries from three files: the two trees at 2500 are expected to share one view.
        assertEquals(2, tm.stVec.size());
        STree first = (STree) tm.stVec.elementAt(0);
        STree second = (STree) tm.stVec.elementAt(1);
        assertEquals("2500", first.position);
        assertEquals("5500", second.position);

        // highlightsTree takes a position, and the test expects only the view at that position to
        // be marked, with the earlier mark cleared.
        Fixtures.edt(() -> tm.highlightsTree(5500));
        assertTrue(second.highlighted);
        assertFalse(first.highlighted);
        Fixtures.edt(() -> tm.highlightsTree(2500));
        assertTrue(first.highlighted);
        assertFalse(second.highlighted);
    }

    @Test
    public void labelPaneStepsThroughTheTreesAtItsPosition() throws Exception
    {
        STree tree = (STree) load().stVec.elementAt(0);
        LabelPane pane = tree.controller;
        assertEquals(2.0f, tree.root.timeL, 0);

        // The first "next" moves to tree 2 of 2 at 2500, and the label is expected to show the
        // position followed by the index and the count.
        Fixtures.edt(() -> pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "next")));
        assertEquals(new File(tsDir, "tree.2500.2"), new File(tree.filename));
        assertEquals(3.0f, tree.root.timeL, 0);
        assertEquals("2500bp (2/2)", pane.label.getText());

        // A second "next" is expected to wrap from the last tree back to the first, and "prev"
        // from the first to wrap to the last, so the label reads 2/2 again.
        Fixtures.edt(() -> pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "next")));
        assertEquals(new File(tsDir, "tree.2500.1"), new File(tree.filename));
        Fixtures.edt(() -> pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "prev")));
        assertEquals("2500bp (2/2)", pane.label.getText());
    }

    @Test
    public void selectedNodeFillsTheInfoView() throws Exception
    {
        // The dialog is built straight from one tree file, with no TreeManager involved.
        TreeViewDlg dlg = new TreeViewDlg(new File(tsDir, "tree.2500.1").getPath());
        dlg.treePane.markSelected("1", 1);
        assertEquals("1", dlg.iview.idLabel.getText());
        assertEquals("122222", dlg.iview.seqLabel.getText());
        // The expected texts include the info view's formatting: the status is padded with leading
        // spaces, and the bounds -1 and 6 are joined by two spaces.
        assertEquals("  1.0", dlg.iview.statusLabel.getText());
        assertEquals("-1  6", dlg.iview.posLabel.getText());
        dlg.iview.clearAll();
        // After clearAll each label is expected to hold a single space, not an empty string.
        assertEquals(" ", dlg.iview.idLabel.getText());
    }

    @Test
    public void treeViewShowsTheScaleXButtons() throws Exception
    {
        TreeViewDlg dlg = new TreeViewDlg(new File(tsDir, "tree.2500.1").getPath());
        // isDescendingFrom checks that the buttons are actually placed in the dialog's content
        // pane, not only created.
        assertTrue(SwingUtilities.isDescendingFrom(dlg.xup, dlg.getContentPane()));
        assertTrue(SwingUtilities.isDescendingFrom(dlg.xdown, dlg.getContentPane()));
    }
}
