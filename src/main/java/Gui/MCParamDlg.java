/*
 * Modal dialog that collects a tree set name, a start and end position and a tree count, plus
 * sampling settings through a secondary dialog, then checks them against map limits and the
 * project's existing tree sets. The caller sets the limits with setRegionLimit, may prefill the
 * fields with setRegion, then calls showDialog, which blocks until OK passes validation or the
 * dialog is cancelled. On OK the parsed values stay in the package-visible fields. If the user
 * agrees to overwrite a tree set with the same name, validation removes that set from the project
 * and clears appendtree.
 */
package Gui;

import Obj.ProjObj;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class MCParamDlg extends JDialog implements ActionListener
{
	
	JTextField startPosField;
	JTextField endPosField;
	JTextField treeNumField;
	JTextField repField;
	JTextField burninField;
	JTextField nameField;


	JButton okb, cancelb;
	JComboBox methodb;
	String tsname;
	int start_pos;
	int end_pos;
	int treenum;
	/**
	 * Sampling settings that are changed only through the advanced dialog; the constructor gives
	 * them their first values.
	 */
	int reps, burnin, b1, rseed, estcon;
	/**
	 * Inclusive bounds the region must fit. Both stay 0 until setRegionLimit is called, so until
	 * then any end position above 0 is rejected.
	 */
	int leftmost, rightmost;
	
	/**
	 * Result returned by showDialog: 1 after a validated OK, otherwise -1. Since -1 is also its
	 * starting value, closing the window from its title bar reports -1 as well.
	 */
	int buttonHit=-1;
	JFrame frame;
	JButton advButton;
	ProjObj proj;
	/**
	 * Starts true and becomes false only when the user agrees to overwrite an existing tree set of
	 * the same name.
	 */
	boolean appendtree=true;
    boolean vb_flag=true;



	public MCParamDlg(JFrame frame, ProjObj proj)
	{
		this.frame = frame;
		this.proj = proj;
		setTitle("Tree set parameters");
		

		Border etchedBorder = BorderFactory.createRaisedBevelBorder();
		JPanel inputPanel = new JPanel();

		JLabel nameLabel = new JLabel("   Tree set name    ");
		nameField = new JTextField(10);

		inputPanel.setPreferredSize(new Dimension(420, 40));
		inputPanel.add(nameLabel);
		inputPanel.add(nameField);


		JPanel inputPanel1 = new JPanel();
		JPanel inputSPanel = new JPanel();
		JPanel inputEPanel = new JPanel();
		JPanel inputTPanel = new JPanel();
		JLabel startlbl = new JLabel(" Starting position ");
		JLabel endlbl = new JLabel("  Ending position ");
		JLabel treeNumlbl = new JLabel("  Number of trees ");


		startPosField = new JTextField(10);
		endPosField = new JTextField(10);
		treeNumField = new JTextField(10);

	

		inputSPanel.add(startlbl);
		inputSPanel.add(startPosField);
		
		inputEPanel.add(endlbl);
		inputEPanel.add(endPosField);
		
		inputTPanel.add(treeNumlbl);
		inputTPanel.add(treeNumField);

		

		TitledBorder tBorder = BorderFactory.createTitledBorder(
						null, "Region information");

		tBorder.setTitleJustification(TitledBorder.CENTER);
		inputPanel1.setLayout(new GridLayout(0, 1));
		inputPanel1.setPreferredSize(new Dimension(350, 120));
		inputPanel1.add(inputSPanel);
		inputPanel1.add(inputEPanel);
		inputPanel1.add(inputTPanel);



	

		
		inputPanel1.setBorder(tBorder);
		JPanel inputPanel0 = new JPanel();
		inputPanel0.add(inputPanel1);


		advButton = new JButton("  More options ...");
		advButton.setPreferredSize(new Dimension(210, 20));
		advButton.setActionCommand("adv");
		advButton.addActionListener(this);
		JPanel advPanel = new JPanel();
		advPanel.add(advButton);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add("North", advPanel);

		
		
		// Only one method is offered, and this class never reads the combo's selection.
		String method_ll[]={"   MCMC"};
	
		methodb=new JComboBox(method_ll);
		methodb.setPreferredSize(new Dimension(150, 20));
		JPanel methodPanel = new JPanel();
			
		methodPanel.add(new JLabel("Method  "));
		methodPanel.add(methodb);
		methodPanel.setPreferredSize(new Dimension(420, 25));
		
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BorderLayout());
		optionsPanel.add("North", inputPanel0);
		optionsPanel.add("Center", methodPanel);
		optionsPanel.add("South", centerPanel);

		JPanel inputPanel2 = new JPanel();
		inputPanel2.setLayout(new BorderLayout());
		inputPanel2.add("North", inputPanel);
		inputPanel2.add("Center", optionsPanel);
		inputPanel2.setPreferredSize(new Dimension(420, 240));
		inputPanel2.setBorder(etchedBorder);

		okb = new JButton("   OK   ");
		cancelb = new JButton(" Cancel ");

		okb.setActionCommand("ok");
		okb.addActionListener(this);

		cancelb.setActionCommand("cancel");
		cancelb.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okb);
		buttonPanel.add(cancelb);

		
		buttonPanel.setPreferredSize(new Dimension(420, 40));


		//Place Main panel
		getContentPane().add("North", new JLabel("  "));
		getContentPane().add("Center", inputPanel2);
		getContentPane().add("South", buttonPanel);
	
		// These defaults go to the advanced dialog the first time it opens; later openings get
		// whatever it last returned on OK.
		b1 = 300;
		reps= 200;
		burnin=100;
		rseed=1;
		estcon=0;
		
		 
	}

	public void setRegionLimit(int left, int right)
	{
		leftmost = left;
		rightmost = right;

	}

	public void setRegion(int start, int end)
	{
		startPosField.setText(""+start);
		endPosField.setText(""+end);
	}

	public int showDialog()
	{

		Dimension dlgsize = getPreferredSize();
		Dimension frmsize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		// Centre the dialog over the frame, then clamp it so it stays on screen. A frame at (100,
		// 100) sized 800x600 with a 420x300 dialog gives (290, 250).
		Point loc = frame.getLocation();
		loc.translate((frmsize.width - dlgsize.width) / 2,
			(frmsize.height - dlgsize.height) / 2);

		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - dlgsize.width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - dlgsize.height));

		setLocation(loc.x, loc.y);
		// Because the dialog is modal, show blocks until actionPerformed hides it, so buttonHit is
		// final when it is read.
		setModal(true);
		pack();
		show();
		

		return buttonHit;
	}

	private int checkInteger(String src, String tag)
	{
		// -1 is the failure value, so callers treat a result of -1 as a rejected field.
		int r = -1;
		try
		{
			r = Integer.parseInt(src);
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "Input in \"" + tag + "\" is not a valid integer", "Error", JOptionPane.ERROR_MESSAGE);
			
		}

		return r;
	}

	private boolean checkTsName()
	{
		if (tsname==null) return false;

		int r;
		// A non-negative result is used as the index of the same-named set to remove.
		if ((r=proj.checkTsName(tsname))>=0)
		{
			if (JOptionPane.showConfirmDialog(this, "Treeset \""+tsname+"\" exists, overwrite it?",
							"Duplicated tree set name",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{	
				// The old set is removed right away. Answering No instead rejects the input and
				// keeps the dialog open.
				proj.removeTs(r, false);
				appendtree=false;
			}
			else
				return false;
		}
		return true;
	}

	private boolean checkInput()
	{
		tsname = nameField.getText();


		String errmsg = null;
		if (tsname == null) errmsg = "Tree set name cannot be empty\n";
		else
		{
			// Counting whitespace-separated tokens rejects names that are blank or only spaces; "
			// " gives zero tokens.
			StringTokenizer stoke = new StringTokenizer(tsname);
			if (stoke.countTokens() == 0) errmsg = "Tree set name cannot be empty\n";
		}


		if (errmsg != null)
		{
			JOptionPane.showMessageDialog(this, errmsg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}



		// Fields are parsed in turn, and the first invalid one stops validation after its error
		// message.
		if ((start_pos = checkInteger(startPosField.getText(), "starting position")) == -1) return false;
		if ((end_pos = checkInteger(endPosField.getText(), "ending position")) == -1) return false;

		// The region must lie within [leftmost, rightmost]. With limits 0 and 5000, a start of 100
		// passes but an end of 6000 fails.
		if (start_pos < leftmost || end_pos > rightmost)
		{
			JOptionPane.showMessageDialog(this, "Invalid region according to map", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if ((treenum= checkInteger(treeNumField.getText(), "Tree number")) == -1) return false;

		// The name clash is checked last, so an overwrite, which removes the existing set, happens
		// only once every other field has passed.
		if (!checkTsName()) return false;


		return true;
	}


	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if (cmd.equals("cancel")) // Cancel
		{
			buttonHit = -1;
			setVisible(false);
		}

		else if (cmd.equals("ok"))
		{
			// A failed check leaves the dialog open with buttonHit unchanged.
			if (checkInput())
			{
				buttonHit = 1;
				setVisible(false);

			}

		}

		else if (cmd.equals("adv"))
		{
			// The advanced dialog receives the current settings, and they are copied back only if
			// it returns 1, so cancelling it keeps the previous values.
			AdvMcDlg dlg=new AdvMcDlg(this, reps, burnin, b1, rseed, estcon, vb_flag);

			if (dlg.showDialog() == 1)
			{

				reps = dlg.reps;
				burnin = dlg.burnin;
				b1 = dlg.b1;
				rseed=dlg.rseed;
				estcon=dlg.estcon;
				vb_flag=dlg.vb_flag;
				

				
			}


		}


	}

	
}
