package SyreRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Controller.Fixtures;

import java.io.File;

import org.junit.Test;

public class TreeNodeTest
{
    @Test
    public void buildHashReadsADeflatedTreeFile() throws Exception
    {
        File file = Fixtures.writeTree(new File(Fixtures.tempDir(), "tree.2500.1"), Fixtures.TREE);
        NodeHash hash = TreeNode.buildHash(file);
        assertEquals(5, hash.size());
        assertEquals(4, hash.root.nodeID);
        assertEquals(2500, hash.root.position);

        TreeNode.buildTree(hash.root, hash);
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
}
