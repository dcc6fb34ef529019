/*
 * Checks three things: the reading of a compressed tree file into a node table and the linking of
 * that table into a tree, the segment bounds given to tips, and how a subtree's tip list is
 * painted. Each test first writes the fixture tree, sometimes edited by string replacement, to a
 * temporary file.
 */
package SyreRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Controller.Fixtures;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class TreeNodeTest
{
    @Test
    public void buildHashReadsADeflatedTreeFile() throws Exception
    {
        File file = Fixtures.writeTree(new File(Fixtures.tempDir(), "tree.2500.1"), Fixtures.TREE);
        NodeHash hash = TreeNode.buildHash(file);
        // Five nodes, with root 4 and inner node 3 holding tips, make a tree of three tips and two
        // internal nodes.
        assertEquals(5, hash.size());
        assertEquals(4, hash.root.nodeID);
        assertEquals(2500, hash.root.position);

        TreeNode.buildTree(hash.root, hash);
        // assertSame checks that the root's left child is the very object stored in the table
        // under id 3, not a copy.
        TreeNode inner = hash.root.leftNode;
        assertSame(hash.get(Integer.valueOf(3)), inner);
        assertEquals(1.0f, inner.timeL, 0);
        TreeNode tip = inner.rightNode;
        assertEquals("122222", tip.sequence);
        assertEquals(1.0f, tip.status, 0);
        assertEquals(-1, tip.leftRec);
        assertEquals(6, tip.rightRec);
        // cases and controls below each node, which CTree colours branches by
        assertEquals(2, hash.root.casen);
        assertEquals(1, hash.root.controln);
        assertEquals(1, inner.casen);
    }

    // node 3 is ancestral to markers 3..6 only, outside the root's -1..3: its tips keep no segment, tip 2 keeps -1..3
    @Test
    public void tipBoundsReachTheRightSubtreeWhenTheLeftOneLiesOutside() throws Exception
    {
        String text = Fixtures.TREE.replace("3 2 0 0 -1 6", "3 2 0 0 -1 3").replace("0 1 0 0 -1 6", "0 1 0 0 3 6");
        NodeHash hash = TreeNode.buildHash(Fixtures.writeTree(new File(Fixtures.tempDir(), "tree.2500.1"), text));
        TreeNode root = hash.root;
        TreeNode.buildTree(root, hash);
        // Bounds are cleared before they are set from the root's own range. The tips are then
        // listed as id, status, two bounds and sequence joined by colons, where 0:0 marks a tip
        // with no segment.
        root.clearTipBounds();
        root.setTipBounds(root.leftRec, root.rightRec);
        Vector tips = new Vector();
        root.getTipInfo(tips);
        assertEquals("[0:0.0:0:0:121121, 1:1.0:0:0:122222, 2:1.0:-1:3:212222]", tips.toString());
    }

    @Test
    public void subtreeDataViewKeepsOneClickRegionATip()
    {
        Vector tips = new Vector();
        tips.add("0:0.0:-1:6:121121");
        tips.add("1:1.0:-1:6:122222");
        DataView view = new DataView(tips, null);
        view.setSize(view.getPreferredSize());
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The second paint checks that repainting does not pile up entries: the test still expects
        // one click region and one id for each of the two tips.
        view.paint(image.getGraphics());
        view.paint(image.getGraphics());
        assertEquals(2, view.click_region.size());
        assertEquals(2, view.id_vector.size());
    }
}
