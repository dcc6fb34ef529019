package Gui;

import Obj.TreeSetObj;

import Util.DataHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class TreeTestDlg extends JDialog implements ActionListener {

    TreeSelPlot tsp;
    JTextField gridField, drateField;
    JTextField rField;
    JCheckBox permButton;
    JTextField permField;
    JButton startButton, cancelButton, scriptButton;
    JButton advButton;
    JFrame frame;
    int buttonHit = -1;
    
    public float d_rate;
    public int grid_point, start_tree, end_tree;
    public boolean run_perm;
    public int perm_num;
    public int rseed;

    public TreeTestDlg(DataHandler dh, TreeSetObj set, JFrame frame) {
	setTitle("Tree peeling parameters");
	tsp = new TreeSelPlot(dh, set);	

	tsp.setBorder(BorderFactory.createLineBorder(Color.black, 4));

	this.frame = frame;

	gridField = new JTextField(8);
	drateField = new JTextField(8);
		
	JLabel label1 = new JLabel(" Grid points");
	JLabel label2 = new JLabel("Disease rate");

	JPanel p1 = new JPanel();
	p1.add(label1);
	p1.add(gridField);

	JPanel p2 = new JPanel();
	p2.add(label2);
	p2.add(drateField);

	permButton = new JCheckBox(" Run permutation");
	permButton.setActionCommand("perm");
	permButton.addActionListener(this);
	JLabel permLabel = new JLabel("  time(s)");
	permField = new JTextField(4);
	
	JPanel p3 = new JPanel();
	p3.add(new JLabel("        "));
	p3.add(permButton);
	p3.add(permField);
	p3.add(permLabel);
	permField.setEnabled(false);
	run_perm = false;

	JLabel label3 = new JLabel("  Random seed      ");
	rField = new JTextField(4);
	rField.setEnabled(false);

	JPanel p4 = new JPanel();
	p4.add(label3);
	p4.add(rField);

	
	JPanel p5 = new JPanel();
	p5.setLayout(new GridLayout(0, 1));
	p5.add(p1);
	p5.add(p2);
	p5.add(p3);
	p5.add(p4);
	
	p5.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	p5.setPreferredSize(new Dimension(600, 150));
	
	scriptButton = new JButton(" generate script only ");
	scriptButton.setActionCommand("script");
	scriptButton.addActionListener(this);

	startButton = new JButton("  start tree peeling  ");
	startButton.setActionCommand("ok");
	startButton.addActionListener(this);

	cancelButton = new JButton("        cancel        ");
	cancelButton.setActionCommand("cancel");
	cancelButton.addActionListener(this);

	JPanel p6 = new JPanel();
	p6.add(scriptButton);
	p6.add(startButton);
	p6.add(cancelButton);
	
	getContentPane().add("North", tsp);
	getContentPane().add("Center", p5);
	getContentPane().add("South", p6);	
    }
    
    /**
     * centers the dialog over the frame, shows it modally and returns the hit button code
     */
    public int showDialog() {
        Dimension dlgSize = getPreferredSize();
        Dimension frmSize = frame.getSize();
        Dimension winSize = this.getToolkit().getScreenSize();
        Point loc = frame.getLocation();
        loc.translate((frmSize.width - dlgSize.width) / 2,
                      (frmSize.height - dlgSize.height) / 2);
        loc.x = Math.max(0, Math.min(loc.x, winSize.width -
                                     dlgSize.width));
        loc.y = Math.max(0, Math.min(loc.y, winSize.height -
                                     dlgSize.height));

        setLocation(loc.x, loc.y);
        setModal(true);
        pack();
        super.show();
        return buttonHit;
    }
    
    private int checkInteger(String str, String fld) {
	int value = -1;
	try { value = Integer.parseInt(str); } 
	catch(NumberFormatException ex) {
	    JOptionPane.showMessageDialog(this,
			      "Input in \"" + fld + "\" is not a valid integer",
			      "Error", JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	return value;
    }

    private float checkFloat(String str, String fld) {
	float value = -1;
	try { value = Float.parseFloat(str); } 
	catch(NumberFormatException ex) {
	    JOptionPane.showMessageDialog(this, 
			      "Input in \"" + fld + "\" is not a valid floating number",
			      "Error", JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	return value;
    }

    private boolean checkInput() {
	start_tree = tsp.getFirstTree();
	end_tree = tsp.getLastTree();

	if(start_tree == -1 || end_tree == -1) {
	    JOptionPane.showMessageDialog(this, "No tree has been selected",
				  "Error", 
				  JOptionPane.ERROR_MESSAGE);
	    return false;		
	}

	if((grid_point = checkInteger(gridField.getText(), "grid point")) == -1)
	    return false;

	if((d_rate = checkFloat(drateField.getText(), "disease rate")) == -1)
	    return false;

	if(run_perm) {
	    if((perm_num = checkInteger(permField.getText(), 
					"permutation number")) == -1)
		return false;
	    
	    try { rseed = Integer.parseInt(rField.getText()); } 
	    catch(NumberFormatException ex) {
		JOptionPane.showMessageDialog(this, "Input in random seed field " +
					      "is not a valid integer",
					      "Error", 
					      JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	}
	
	return true;	
    }


    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	if(cmd.equals("cancel")) {
	    buttonHit = -1;
	    setVisible(false);
	} else if(cmd.equals("ok")) {
	    if(checkInput()) {
		buttonHit = 1;
		setVisible(false);
	    }
	} else if(cmd.equals("script")) { 
	    if(checkInput()) {
		buttonHit = 2;
		setVisible(false);
	    }
	} else if(cmd.equals("perm")) {
	    if(run_perm) {
		run_perm = false;
		permField.setText("");
		permField.setEnabled(false);
		rField.setEnabled(false);
		rField.setText("");
	    } else {
		run_perm = true;
		permField.setEnabled(true);
		rField.setEnabled(true);
		rField.setText("1");
	    }
	} else if(cmd.equals("adv")) {
	    
	}
    }


}
