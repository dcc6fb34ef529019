/*
 * Keeps a JTree of the project. The root carries the project label, child 0 is "Project Summary"
 * and child 1 is "Tree sets", which holds one node per tree set. Selection changes go to the App
 * controller: the summary node calls genSummary, a tree-set node calls showTsBrief then loadTrees,
 * and anything else calls updateNull. tsList holds the tree-set nodes in the same order as the
 * children of "Tree sets", so an index found by name in tsList is also the child index.
 * initProjTree must run first because it creates projTree. loadProjTree fills an empty root, and
 * appendProjTree and removeTsNode expect child 1 to exist.
 */
package Gui;

import Controller.App;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ProjTree{

    private JTree projTree;
    private DefaultMutableTreeNode selNode;
    private Vector tsList;
    App controller;
    /**
     * Cleared together with the JTree's enabled flag by setEnabled; while false, selection events
     * are ignored.
     */
    boolean treeSelection = true;   // keep track of if tree selection event is enabled


    public ProjTree(App c){
	controller = c;
    }

    public JTree getTree(){
	return projTree;
    }

    /**
     * Always reports itself as a non-leaf, so the root and "Tree sets" show as folders even with
     * no children.
     */
    static class RootNode extends DefaultMutableTreeNode {
	private ProjTree pt;
	public RootNode(ProjTree pm, Object userObject) {
	    super(userObject);
	    pt = pm;
	}

	public boolean isLeaf() {
	    return false;
	}
    }

    class ProjTreeListener implements TreeSelectionListener{

	/**
	 * User objects are cast to String, so every node must hold a String label. With single
	 * selection, the last selected path component is the only selected node.
	 */
	public void valueChanged(TreeSelectionEvent e){
	    
	    // if the tree is disabled, return
	    if (!projTree.isEnabled()) return;

	    if (!treeSelection) return;   // tree selection event is disabled

	    DefaultMutableTreeNode node = 
		(DefaultMutableTreeNode) projTree.getLastSelectedPathComponent();
	    selNode = node;

	    if (node == null) {
		controller.updateNull();   // clean up the display
		return;
	    }

	    String nodeString = (String) node.getUserObject();
	    if (nodeString.equals("Project Summary")) {
		controller.genSummary();
		return;
	    }

	    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
	    // Only the root has no parent, so selecting the project node clears the display.
	    if (parentNode == null) {
		controller.updateNull();
		return;
	    }
	    String parent = (String) parentNode.getUserObject();  // get the parent

	    // The node's label is the tree-set name, and it is used both to show the brief and to load
	    // that set's trees.
	    if (parent.equals("Tree sets")) {
		controller.showTsBrief(nodeString);
		controller.loadTrees(nodeString);  // load the trees
		return;
	    } else {
		controller.updateNull();
		return;
	    }
	}
    }

    // initialize the project tree
    public void initProjTree(){
	// The root starts with the label "Project (empty)" and no children until loadProjTree is
	// called.
	RootNode rnd = new RootNode(this, new String("Project (empty)"));

	projTree = new JTree(rnd);
	DefaultTreeModel dtm = new DefaultTreeModel(rnd);
	// Single selection keeps getLastSelectedPathComponent equal to the one node the listener
	// handles.
	projTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	projTree.putClientProperty("JTree.lineStyle", "Angled");
	projTree.addTreeSelectionListener(new ProjTreeListener());
	dtm.reload();                   // it's empty anyway
	tsList = new Vector();
    }

    // empty the project tree
    public void emptyProjTree(){
	RootNode root = (RootNode) projTree.getModel().getRoot();
	projTree.scrollPathToVisible(new TreePath(root.getPath()));
	root.setUserObject(new String("Project (empty)"));

	DefaultTreeModel dtm = (DefaultTreeModel) projTree.getModel();
	// remove the previous items
	DefaultMutableTreeNode node;
	// Removes child 1 and then child 0, going from high to low so removing one does not shift the
	// index of the other.
	for (int i=1; i>=0; i--) {
	    if (projTree.getModel().getChild(root, i) != null) {
		node = (DefaultMutableTreeNode) projTree.getModel().getChild(root, i);
		dtm.removeNodeFromParent(node);
	    }
	}
	dtm.reload();
	tsList = new Vector();
    }

    // append a tree set to the project tree
    public void appendProjTree(String simname){
	// The new node goes last under "Tree sets" and last in tsList, which keeps both in the same
	// order.
	DefaultMutableTreeNode simNode = createSimNode(simname);
	RootNode root = (RootNode) projTree.getModel().getRoot();
	RootNode internal = (RootNode) projTree.getModel().getChild(root, 1);
	DefaultTreeModel dtm = (DefaultTreeModel) projTree.getModel();
	dtm.insertNodeInto(simNode, internal, internal.getChildCount());
	tsList.add(simNode);
	dtm.reload(internal);
	projTree.scrollPathToVisible(new TreePath(simNode.getPath()));
    }

    // remove one node from the tree
    public void removeTsNode(String simname) {
	// Removes only the first tree set with this name; unknown names leave the tree unchanged.
	for (int i=0; i<tsList.size(); i++) {
	    if (((String)((DefaultMutableTreeNode)tsList.elementAt(i)).getUserObject()).equals(simname)) {
		DefaultTreeModel dtm = (DefaultTreeModel) projTree.getModel();
		RootNode root = (RootNode) projTree.getModel().getRoot();
		RootNode internal = (RootNode) projTree.getModel().getChild(root, 1);
		DefaultMutableTreeNode simNode = (DefaultMutableTreeNode) dtm.getChild(internal, i);
		dtm.removeNodeFromParent(simNode);
		dtm.reload();

		// remove the element in the list
		tsList.remove(i);
		break;
	    }
	}
    }

    // load the whole project tree
    public void loadProjTree(String projName, String[] simNames){
	// The child nodes are built before insertion, so the model reports just two insertions. Names
	// are added to tsList in array order, matching their child order.
	DefaultMutableTreeNode sumNode = new DefaultMutableTreeNode(new String("Project Summary"));
	RootNode internal = new RootNode(this, new String("Tree sets"));

	if (simNames != null) {
	    for (int i=0; i<simNames.length; i++) {
		DefaultMutableTreeNode simNode = createSimNode(simNames[i]);
		internal.add(simNode);
		tsList.add(simNode);
	    }
	}

	RootNode root = (RootNode) projTree.getModel().getRoot();
	DefaultTreeModel dtm = (DefaultTreeModel) projTree.getModel();
	root.setUserObject(new String("Project - "+projName));
	dtm.insertNodeInto(sumNode, root, root.getChildCount());
	dtm.insertNodeInto(internal, root, root.getChildCount());
	dtm.reload();
	projTree.scrollPathToVisible(new TreePath(internal.getPath()));
    }
	
    private DefaultMutableTreeNode createSimNode(String simName) {
	return new DefaultMutableTreeNode(simName);
    }

    /**
     * Clearing a selection fires the listener, which then finds no node and calls updateNull,
     * unless selection events are disabled.
     */
    public void clearSelection(){
	((DefaultTreeSelectionModel)projTree.getSelectionModel()).clearSelection();
    }	

    /**
     * Disabling also turns off selection handling, so programmatic selection changes made while
     * disabled do not reach the controller.
     */
    public void setEnabled(boolean flag) {
	projTree.setEnabled(flag);
	treeSelection = flag;
    }

}
