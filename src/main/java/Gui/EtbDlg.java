/*
 * Shows a modal dialog that asks for extra burnin steps, extra MCMC repeats, and whether to keep
 * all earlier trees or discard a given number of them. The two checkboxes are kept mutually
 * exclusive by actionPerformed. showDialog blocks and returns buttonHit: 1 to run, 2 to generate a
 * script, 0 on Cancel, or -1 if the window is closed first. After 1 or 2, the parsed values are
 * left in reps, burnin and discardTreeNum for the caller to read.
 */
package Gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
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

public class EtbDlg extends JDialog implements ActionListener {

JTextField burninField, repField, numField;
JCheckBox keepBox, discardBox;
JButton runButton, cancelButton, scriptButton;

/**
 * After validation passes, reps is at least 1 and burnin is at least 0. discardTreeNum lies
 * between 1 and currTreeNum when discarding, and is otherwise 0.
 */
int currTreeNum, discardTreeNum=0,  reps=0, burnin=-1;
JFrame frame;
int buttonHit = -1;


public EtbDlg(JFrame frame, int treeNum) {
   this.frame = frame;
   setTitle("Extend tree building");
   currTreeNum = treeNum;

   repField = new JTextField(5); 
   numField = new JTextField(3);  
   burninField = new JTextField(5);

   JPanel p1 = new JPanel();
   p1.add(new JLabel("  Additional  burnin  steps  "));
   p1.add(burninField);
   p1.add(new JLabel("                "));

   JPanel p0 = new JPanel();
   p0.add(new JLabel("  Additional MCMC repeats "));
   p0.add(repField);
   p0.add(new JLabel("                "));

   keepBox = new JCheckBox("  Keep all previously built trees ");
   keepBox.setActionCommand("keep");
   keepBox.addActionListener(this);
   keepBox.setSelected(true);

   discardBox = new JCheckBox("  Discard  ");
   discardBox.setActionCommand("discard");
   discardBox.addActionListener(this);
   discardBox.setSelected(false);
   // The count field stays disabled until "Discard" is chosen.
   numField.setEnabled(false);

   JPanel p2 = new JPanel();
   p2.add(keepBox);
   p2.add(new JLabel("                 "));

   JPanel p3 = new JPanel();
   p3.add(discardBox);
   p3.add(numField);
   p3.add(new JLabel("  previously saved trees    "));  

   JPanel p = new JPanel();
   // Zero rows with one column stacks each panel as its own full-width row.
   p.setLayout(new GridLayout(0,1));
   p.add(p1);
   p.add(p0);
   p.add(p2);
   p.add(p3);
   p.add(new JLabel("  "));

   p.setBorder(BorderFactory.createRaisedBevelBorder());

   runButton = new JButton(" Start tree building");
   runButton.setActionCommand("run");
   runButton.addActionListener(this);

   scriptButton = new JButton("Generate script only");
   scriptButton.setActionCommand("script");
   scriptButton.addActionListener(this);
   
   cancelButton = new JButton("      Cancel        ");
   cancelButton.setActionCommand("cancel");
   cancelButton.addActionListener(this);

   JPanel pb = new JPanel();
   pb.add(runButton);
   pb.add(scriptButton);
   pb.add(cancelButton);

   JPanel p4 = new JPanel();
   p4.add(new JLabel("                "));

   getContentPane().add(p4, "North");
   getContentPane().add(p, "Center");
   getContentPane().add(pb, "South");
}


public int showDialog() {
  Dimension d = getPreferredSize();
  Dimension frameSize = frame.getSize();

  Toolkit kit = this.getToolkit();
  Dimension screenSize = kit.getScreenSize();

  Point loc = frame.getLocation();
  loc.translate((frameSize.width - d.width)/2, (frameSize.height - d.height)/2);
  loc.x = Math.max(0, Math.min(loc.x, screenSize.width  - d.width));
  loc.y = Math.max(0, Math.min(loc.y, screenSize.height - d.height));
  this.setLocation(loc.x, loc.y);

  // Packing happens after the location was computed from the preferred size. Because the dialog is
  // modal, setVisible blocks until an action hides it.
  pack();
  setModal(true);
  setVisible(true);

  return buttonHit;
}


public void actionPerformed(ActionEvent e) {
   String command = e.getActionCommand();
   // Each handler forces its own box on and the other off. Clicking an already selected box
   // therefore cannot leave both boxes unchecked.
   if(command.equals("discard"))  {
      discardBox.setSelected(true);
      numField.setEnabled(true);
      keepBox.setSelected(false);
   }
   else if(command.equals("keep")) {
      discardBox.setSelected(false);
      numField.setText("");
      numField.setEnabled(false);
      keepBox.setSelected(true);
      discardTreeNum = 0;
   }
   else if(command.equals("cancel")) {
       buttonHit = 0;
       setVisible(false);
   }

   // The && short-circuits, so validateInput and its error box run only for the run and script
   // commands. On failure the dialog stays open.
   if(command.equals("run") && validateInput()) {
      buttonHit = 1;
      setVisible(false);
   }
   if(command.equals("script") && validateInput()) {
      buttonHit = 2;
      setVisible(false);
   }
}


/**
 * Parses every field into the object's fields, even when invalid, and collects all errors into one
 * message. Text that does not parse becomes a failing value. Example: "abc" for reps gives 0 and
 * is rejected, while "0" for burnin is accepted.
 */
private boolean validateInput() {
  String msg = "";

  String x = repField.getText();
  try{ reps = Integer.parseInt(x); }
  catch(NumberFormatException ex) { reps = 0; }
  if(reps < 1) 
     msg += "  Invalid input in number of reps field \n\n";

  String y = burninField.getText();
  try{ burnin = Integer.parseInt(y); }
  catch(NumberFormatException ex) { burnin = -1; }
  if(burnin < 0) 
     msg += "  Invalid input in burnin steps field \n\n";

  if(discardBox.isSelected()) {
     String w = numField.getText();
     try{ discardTreeNum = Integer.parseInt(w); }
     catch(NumberFormatException ex) {
        discardTreeNum = 0;
     }
    // Example: with 50 current trees, "0" and "51" are rejected and "50" is accepted, which
    // discards all of them.
    if(discardTreeNum < 1 || discardTreeNum > currTreeNum ) {
         msg += "  Invalid input in number of trees to be discarded\n"; 
         msg += "  expecting integer between 1 and " + currTreeNum + "\n";           
    }
  }

  if(!msg.equals("")) {
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
  }
  else return true;
}


}
