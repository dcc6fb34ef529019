package SyreRex;

import java.util.Hashtable;

/**
 * The nodes of one tree, keyed by Integer node id; root is the first node read.
 */
public class NodeHash extends Hashtable {

    /**
     * Kept outside the table, so size() and keys() count only the id entries.
     */
    TreeNode root;
}
