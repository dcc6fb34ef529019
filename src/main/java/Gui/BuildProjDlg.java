/*
 * Shows a modal dialog that collects a project name, a target directory, a map file path and a
 * data file path. The constructor nests the fields and Browse buttons in FlowLayout rows inside a
 * GridBagLayout. Every button sends its action command to actionPerformed. showDialog centres the
 * dialog over the owner frame, blocks until the dialog is hidden, and returns buttonHit. The
 * caller then reads the four getters. checkInput validates the name, the directory and the data
 * file, but it never validates the map file.
 */
package Gui;

import Util.DataHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BuildProjDlg extends JDialog implements ActionListener {

/**
 * Starts at -1. It is set to 1 only when OK passes checkInput, and to -1 on Cancel. Closing the
 * window leaves it unchanged.
 */
private int buttonHit;
private JTextField name, location, dataFile, mapFile;
/**
 * Remembers a start folder for the file choosers. fc_dir1 serves the directory chooser, and
 * fc_dir2 is shared by the map and data choosers. While null, JFileChooser opens in the user's
 * default directory.
 */
private File fc_dir1, fc_dir2;
private JFrame frame;

public BuildProjDlg(JFrame frame) {
  super(frame, "Create new project", true);
  this.frame = frame;
  // Closing the window only hides it, so the blocked showDialog call returns and the caller
  // receives the current buttonHit.
  setDefaultCloseOperation(HIDE_ON_CLOSE);
  buttonHit = -1;

  GridBagLayout gb = new GridBagLayout();
  GridBagConstraints gbc = new GridBagConstraints();

  //  Add empty spacer panel at the top
  JPanel p0 = new JPanel();
  p0.setLayout(new BorderLayout());
  p0.setPreferredSize(new Dimension(500, 25));

  JLabel l1 = new JLabel("   Project name " );
  name = new JTextField(10);

  JPanel p1 = new JPanel();
  p1.add(name);

  JPanel p = new JPanel();
  p.setLayout(new FlowLayout());
  p.add(l1);
  p.add(p1);


  JLabel l2 = new JLabel("Save project at");
  location = new JTextField(10);
  JPanel p2 = new JPanel();
  p2.setLayout(new FlowLayout());

  JButton button = new JButton("Browse ..."); 
  // The action commands "dir", "map", "data", "ok" and "cancel" are the keys that actionPerformed
  // dispatches on.
  button.setActionCommand("dir");
  button.addActionListener(this);
  JPanel psb = new JPanel();
  psb.add(button);

  JPanel ps = new JPanel();

  JPanel ps1 = new JPanel();
  ps1.add(location);
  ps.add(ps1);
  ps.add(psb);

  p2.add(l2);
  p2.add(ps);


  
  JLabel l3 = new JLabel("         Map file" );
  mapFile = new JTextField(10);

  JPanel p31 = new JPanel();
  p31.add(mapFile);

  JButton c2 = new JButton("Browse ... "); 
  c2.setActionCommand("map");
  c2.addActionListener(this);
  JPanel p232 = new JPanel();
  p232.add(c2);

  JPanel p33 = new JPanel();
  p33.add(p31);
  p33.add(p232);

  JPanel p3 = new JPanel();
  p3.setLayout(new FlowLayout());
  p3.add(l3);
  p3.add(p33);

  
  JLabel l4 = new JLabel("        Data file " );
  dataFile = new JTextField(10);

  JPanel p4 = new JPanel();
  p4.add(dataFile);

  JButton bc = new JButton("Browse ... "); 
  bc.setActionCommand("data");
  bc.addActionListener(this);
  JPanel pc = new JPanel();
  pc.add(bc);

  JPanel pc4 = new JPanel();
  pc4.add(p4);
  pc4.add(pc);

  JPanel p5 = new JPanel();
  p5.setLayout(new FlowLayout());
  p5.add(l4);
  p5.add(pc4);

  JPanel p3a = new JPanel();
  p3a.setLayout(gb);
  gbc.gridx = 0;  gbc.gridy = 0;
  gbc.gridwidth = 1;
  // One gbc is reused for every row. GridBagLayout.setConstraints stores a copy, so changing gbc
  // afterwards does not move rows that were already added.
  gbc.insets = new Insets(10,10,5,10);
  gb.setConstraints(p, gbc);
  p3a.add(p);	

  gbc.gridx = 0;  gbc.gridy = 1;
  // Rows 1 and 2 span two columns and row 0 spans one. All three start in column 0.
  gbc.gridwidth = 2;
  gbc.insets = new Insets(0,10,5,10);

  gb.setConstraints(p2, gbc);
  p3a.add(p2);

  gbc.gridx = 0;  gbc.gridy = 2;
  gbc.gridwidth = 2;
  gb.setConstraints(p5, gbc);
  p3a.add(p5);

  p3a.setPreferredSize(new Dimension(500, 250));


  //  Add panel for OK and Cancel-buttons
  JButton b = new JButton("  OK  "); 
  b.setActionCommand("ok");
  b.addActionListener(this);

  JButton b2 = new JButton("Cancel "); 
  b2.setActionCommand("cancel");
  b2.addActionListener(this);

  JPanel pb = new JPanel();
  pb.setLayout(new GridLayout(1, 2));
  pb.add(b);
  pb.add(b2);

  JPanel panel = new JPanel();
  panel.add("East", pb);
  panel.setPreferredSize(new Dimension(500, 75));

  getContentPane().setLayout(gb);
  // gridwidth is still 2 from the rows above, so the spacer, the form and the button panel each
  // span two columns of the content pane.
  gbc.insets = new Insets(0,0,0,0);
  gbc.gridx = 0;  gbc.gridy = 0;
  gb.setConstraints(p0,gbc);
  getContentPane().add(p0);	

  gbc.gridy = 1;
  gb.setConstraints(p3a,gbc);
  getContentPane().add(p3a);

  gbc.gridy = 2;
  gb.setConstraints(panel,gbc);
  getContentPane().add(panel);
}


public int showDialog() {

  // Centres the preferred size over the frame, then clamps it onto the screen. Example: a 500x350
  // dialog over an 800x600 frame at (100,100) lands at (250,225). A negative result is raised to
  // 0.
  Dimension d = getPreferredSize();
  Dimension frameSize = frame.getSize();

  Toolkit kit = this.getToolkit();
  Dimension screenSize = kit.getScreenSize();

  Point loc = frame.getLocation();
  loc.translate((frameSize.width - d.width)/2, (frameSize.height - d.height)/2);
  loc.x = Math.max(0, Math.min(loc.x, screenSize.width  - d.width));
  loc.y = Math.max(0, Math.min(loc.y, screenSize.height - d.height));
  this.setLocation(loc.x, loc.y);

  this.setModal(true);
  pack();
  // Because the dialog is modal, show blocks here until actionPerformed or the close button hides
  // it. Only after that does buttonHit hold the user's choice.
  super.show();

  return buttonHit;
}


/**
 * The getters return the raw field text, untrimmed. They are meaningful after showDialog returns
 * 1.
 */
public String getProjName() { return name.getText(); }

public String getProjDir() { return location.getText(); }

public String getMapName() { return mapFile.getText(); }

public String getDataName() { return dataFile.getText(); }


/**
 * Gathers every problem into one message and shows a single error box. A field counts as empty
 * when StringTokenizer finds no tokens, so "   " fails just like "". Only when no message was
 * produced is the data file passed to DataHandler.checkFile. A non-empty result from that call is
 * reported as a separate error.
 */
public boolean checkInput() {
  String message = "";

  File f = null;
  StringTokenizer st;

  String s = name.getText();
  if(s == null) 
    message += "Project name cannot be empty\n";
  else {
    st = new StringTokenizer(s);
    if(st.countTokens() == 0)
      message += "Project name cannot be empty\n";
  }

  s = location.getText();
  if(s == null) 
    message += "Directory name cannot be empty\n";
  else {
    st = new StringTokenizer(s);
    if(st.countTokens() == 0)
      message += "Directory name cannot be empty\n";
    else {
       File df = new File(s);  // target directory
       // fg stops the chain at the first failure, so the directory gets at most one message:
       // missing, then not a directory, then not writable, then the project already exists.
       boolean fg = true;
       if(!df.exists()) {
	   message += "Directory " +df.getName()+ " does not exist\n";
	   fg = false;
       }
       if(fg) {
         if(!df.isDirectory()) { 
           message +=  df.getName() + " is not a direcoty";
           fg = false;
         }
       }
       if(fg && !df.canWrite()) {
            message +=  "Directory "+df.getName()+" is not writable\n";
            fg = false;
       }
       if(fg) {
         // The project name is joined onto the directory untrimmed. Any existing file or folder of
         // that name blocks creation.
         File f2 = new File(df, name.getText());
         if(f2.exists()) {
	   message +=  f2.getName()+" already exists, please rename the project\n";
         }
       }
    }
  }


  s = dataFile.getText();
  if(s == null) 
    message += "Data file is not specified\n";
  else {
    st = new StringTokenizer(s);
    if(st.countTokens() == 0)
      message += "Data file is not specified\n";
     else {
        File df = new File(s);  
	if(!df.exists()) {
	    message += "Data file " +df.getName()+ " does not exist\n";
	}
	else {
	  if(!df.canRead()) 
	      message += "Data file " +df.getName()+ " is not readable\n";
	}
     }
  }
  
  if(message.equals("")) {
     // s still holds the data file text from the last assignment above. This branch is reached
     // only when that file exists and is readable.
     String msg = DataHandler.checkFile(new File(s));
     if(!msg.equals("")) {
       JOptionPane.showMessageDialog(this, msg, "Error in data file", JOptionPane.ERROR_MESSAGE);
       return false;
     }
    else return true;
  }
  else {
    JOptionPane.showMessageDialog(this, message, "Error in creating new project", JOptionPane.ERROR_MESSAGE);
    return false;
  }
}


    public void actionPerformed(ActionEvent e) {
	// A fresh chooser is built on every event. Only fc_dir1 and fc_dir2 carry the last folder
	// between clicks.
	JFileChooser fc = new JFileChooser();
        fc.setApproveButtonText("Select");
	if((e.getActionCommand()).equals("dir")) {
	     fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	     fc.setCurrentDirectory(fc_dir1);
	     int rv = fc.showOpenDialog(this); 
	     if(rv == JFileChooser.APPROVE_OPTION) {
		 File dir = fc.getSelectedFile();
		 File f0 = dir.getParentFile();
		 // A root directory has no parent, so fc_dir1 keeps its previous value in that case.
		 if(f0 != null) fc_dir1 = f0;
		 location.setText(dir.getAbsolutePath());
	     }
	}
	else if((e.getActionCommand()).equals("map")) {
	     fc.setCurrentDirectory(fc_dir2);
	     int rv = fc.showOpenDialog(this); 
	     if(rv == JFileChooser.APPROVE_OPTION) {
		 File dir = fc.getSelectedFile();
		 // If the parent is null here, the next chooser falls back to the default directory.
		 fc_dir2 = dir.getParentFile();
		 mapFile.setText(dir.getAbsolutePath());
	     }
         }
	else if((e.getActionCommand()).equals("data")) {
	     fc.setCurrentDirectory(fc_dir2);
	     int rv = fc.showOpenDialog(this); 
	     if(rv == JFileChooser.APPROVE_OPTION) {
		 File dir = fc.getSelectedFile();
		 fc_dir2 = dir.getParentFile();
		 dataFile.setText(dir.getAbsolutePath());
	     }
         }
	else  if((e.getActionCommand()).equals("ok")) {
	     // On failure the dialog stays open so the user can correct the fields. checkInput has
	     // already shown the reason.
	     if(checkInput()){
                buttonHit = 1;
	        setVisible(false);
             }
	 }
        else if((e.getActionCommand()).equals("cancel")) {
                buttonHit = -1;        
	        setVisible(false);
	}
    }

}
