/*
 * Builds a dialog that pairs a scrollable CTree view with an InfoView panel. It adds buttons for
 * zooming, scaling each axis, clearing the selection, subtree data and closing. Every button
 * reports a distinct action command to this dialog. actionPerformed turns each command into one
 * call on the tree pane or the info view.
 */
package SyreRex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TreeViewDlg extends JDialog implements ActionListener {
	
    CTree treePane;
    InfoView iview;
    
    JButton zoomin;
    JButton zoomout;
    JButton clearButton;
    JButton yup;
    JButton ydown;
    JButton xup;
    JButton xdown;
    JScrollPane sp;

    JButton dataButton;
    JButton closeButton;
    
    public TreeViewDlg(String filename) {
        
        // The tree pane is built straight from the file name given to the dialog.
        treePane = new CTree(filename);
        
        zoomin = new JButton("Zoom in ");
        zoomin.setActionCommand("in");
        zoomin.addActionListener(this);
        zoomout=new JButton("Zoom out");
        zoomout.setActionCommand("out");
        zoomout.addActionListener(this);
        clearButton=new JButton(" Clear ");
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(this);
        
        // ">" and "<" map to rescaleY(1) and rescaleY(-1). The x pair below works the same way
        // with rescaleX.
        yup=new JButton(">");
        ydown=new JButton("<");
        yup.setPreferredSize(new Dimension(45,20));
        yup.setActionCommand("up");
        yup.addActionListener(this);
        ydown.setPreferredSize(new Dimension(45,20));
        ydown.setActionCommand("down");
        ydown.addActionListener(this);

        xup=new JButton(">");
        xdown=new JButton("<");
        xup.setPreferredSize(new Dimension(45,20));
        xup.setActionCommand("xup");
        xup.addActionListener(this);
        xdown.setPreferredSize(new Dimension(45,20));
        xdown.setActionCommand("xdown");
        xdown.addActionListener(this);

	JPanel scaleYPanel=new JPanel();
	scaleYPanel.add(ydown);
	JLabel scaleYLabel = new JLabel("Scale Y");
	scaleYLabel.setForeground(Color.black);
	scaleYPanel.add(scaleYLabel);
	scaleYPanel.add(yup);

	JPanel scaleXPanel=new JPanel();
        scaleXPanel.add(xdown);
        JLabel scaleXLabel = new JLabel("Scale X");
        scaleXLabel.setForeground(Color.black);
        scaleXPanel.add(scaleXLabel);
        scaleXPanel.add(xup);

        dataButton=new JButton("Subtree data");
        dataButton.setActionCommand("data");
        dataButton.addActionListener(this);
        // The tree pane keeps a reference to this button. It starts disabled here, so the dialog
        // never enables it itself.
        treePane.dataButton=dataButton;
	dataButton.setEnabled(false);

        closeButton=new JButton("Close");
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);

        JPanel panel1 = new JPanel();
        panel1.add(zoomout);
	panel1.add(zoomin);
	panel1.add(new JLabel("  "));
        panel1.add(scaleYPanel);
        panel1.add(scaleXPanel);
	
	JPanel panel2 = new JPanel();
        panel2.add(dataButton);
        panel2.add(clearButton);
	panel2.add(closeButton);

        iview=new InfoView();
	// Linking the info view before layout lets the tree pane report into the panel on the right.
	treePane.setInfoView(iview);

	JPanel ipanel = new JPanel();
        ipanel.add(iview);
        JScrollPane iscp = new JScrollPane(ipanel);

        // Fixed preferred size so that pack gives the tree view a 560 x 580 area whatever the
        // tree's own size.
        sp = new JScrollPane(treePane);
        sp.setPreferredSize(new Dimension(560,580));

        //tree view + tree panel control
        JPanel tcomp=new JPanel();
        tcomp.setLayout(new BorderLayout());
        tcomp.add("Center",sp);
        tcomp.add("South",panel1);

	JPanel vcomp=new JPanel();
	vcomp.setLayout(new BorderLayout());
	vcomp.add("Center",iscp);
	vcomp.add("South",panel2);
	
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center",tcomp);
	getContentPane().add("East",vcomp);
    }
    
    public int showDialog() {
	pack();

	// No modality is set, so the default JDialog is non-modal and show returns at once. The result
	// is always 1.
	super.show();
	
	return 1;
    }

    public void actionPerformed(ActionEvent ev) {
	String command = ev.getActionCommand();
	if (command.equals("in")) {
            treePane.zoom(true);
            // After zooming in, the viewport scrolls to the rectangle the tree pane reports, so
            // the zoomed region stays in view. Zooming out does not scroll.
            sp.getViewport().scrollRectToVisible(treePane.getView());
	}
	if (command.equals("out")) {
	    treePane.zoom(false);
	}
	
	if (command.equals("clear")) {
	    iview.clearAll();
	    // Clearing drops the tree pane's current selection as well as the info text, then repaints
	    // so the highlight disappears.
	    treePane.currSel=null;
	    treePane.repaint();
	}

	if (command.equals("up")) {
	    treePane.rescaleY(1);
	}
	if (command.equals("down")) {
	    treePane.rescaleY(-1);
	}
	if(command.equals("xup")) {
	    treePane.rescaleX(1);
	}
	if(command.equals("xdown")) {
	    treePane.rescaleX(-1);
	}

	if(command.equals("data")) {
	    treePane.getTipInfo();
	}
	
	if(command.equals("close")) {
	    // Any open data view is disposed first. The dialog itself is only hidden, not disposed, so
	    // it can be shown again.
	    if(treePane.dview!=null) treePane.dview.dispose();
	    setVisible(false);
	}
	
    }
    
}
