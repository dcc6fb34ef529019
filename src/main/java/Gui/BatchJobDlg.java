/*
 * Modal dialog that collects options for writing batch job scripts: the script style, whether to
 * split the work into sub jobs, and the directory to save into. The style defaults from the
 * os.name system property. The single and multi checkboxes act as an exclusive pair in
 * actionPerformed, and Browse fills the path field from a directory chooser. On OK, validateInput
 * writes style, subjob and saveDir into public fields, and showDialog returns 1 so the caller can
 * read them; Cancel returns -2.
 */
package Gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//batch job setting dialog.
//display some setting options for generating bash file for batch processing .
public class BatchJobDlg extends JDialog implements ActionListener {
    JTextField numField;

    JComboBox styleBox;
    JTextField saveField;
    JButton browseButton;
    JButton okButton;
    JButton cancelButton;
    JCheckBox singleBox;
    public JCheckBox multiBox;
    /**
     * Stays -1 until a button hides the dialog, so closing through the window frame returns -1,
     * which differs from Cancel's -2.
     */
    int buttonHit=-1;

    private JFrame frame;
    /**
     * style is the combo index, 0 for the Windows batch file and 1 for the Unix script. subjob is
     * the parsed count, or 1 when a single script is chosen.
     */
    public int style, subjob; 
    public File saveDir;

    /**
     * The frame is not passed to JDialog, so the dialog has no owner; the frame only serves to
     * center it in showDialog.
     */
    public BatchJobDlg (JFrame frame) {
        this.frame=frame;

        numField=new JTextField(3);
        String[] tmp={"Windows batch file", "Unix/linux bash script"};
        styleBox=new JComboBox(tmp);
        // Any os.name containing "Win" selects the Windows style; everything else gets the Unix
        // script.
        if(System.getProperty("os.name").indexOf("Win")>=0)//if on windows ..
            styleBox.setSelectedIndex(0);
        else
            styleBox.setSelectedIndex(1);
        // browse button

        browseButton=new JButton ("Browse...");
        browseButton.setActionCommand("browse");
        browseButton.addActionListener(this);

        //          all buttons
        okButton=new JButton ("   OK   ");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);   

        cancelButton=new JButton (" Cancel ");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);



        // put things together
        JPanel p1=new JPanel();
        JLabel l1,l2;
        l1=new JLabel("        Script syntax style   ");

        p1.add(l1);
        p1.add(styleBox);

        JPanel p3,p2;
        p3=new JPanel();
        l2=new JLabel("     Parallel processing option                                " );
        p3.add(l2);

        p2=new JPanel();
        JLabel l3=new JLabel("               ");
        p2.add(l3);

        // Single starts ticked and multi unticked; actionPerformed keeps exactly one of the two
        // ticked.
        singleBox=new JCheckBox("  Generate a single job script     ");
        singleBox.setActionCommand("single");
        singleBox.addActionListener(this);
        singleBox.setSelected(true);
        p2.add(singleBox);
        JPanel p4=new JPanel();
        l3=new JLabel("              ");
        p4.add(l3);
       
        multiBox=new JCheckBox("  Split job into ");
        multiBox.setActionCommand("multi");
        multiBox.setSelected(false);
        multiBox.addActionListener(this);
        
        // The count field is enabled only while multi is ticked.
        numField.setEnabled(false);
        p4.add(multiBox);
        p4.add(numField);
        p4.add(new JLabel(" sub jobs"));


        JPanel p5=new JPanel();
        JLabel l5=new JLabel("          Save job(s) at    ");
        p5.add(l5);
        saveField=new JTextField(10);
        p5.add(saveField);

        p5.add(browseButton);
        JPanel dp1=new JPanel();
        dp1.setLayout(new GridLayout(0,1));
        dp1.add(new JLabel("  "));
        dp1.add(p1);
        dp1.add(p3);
        dp1.add(p2);
        dp1.add(p4);
        dp1.add(p5);
        dp1.add(new JLabel("  "));
        dp1.setPreferredSize(new Dimension(500,280));
        dp1.setBorder(BorderFactory.createRaisedBevelBorder());
    
        JPanel bpanel=new JPanel();
        bpanel.add(cancelButton);
        bpanel.add(okButton);
            
        JPanel lpanel=new JPanel();
        lpanel.add(new JLabel("            "));
            //add everything
        this.getContentPane().add(lpanel,"North");
        this.getContentPane().add(dp1,"Center");
        this.getContentPane().add(bpanel,"South");
        this.setTitle("Batch job settings ");

    }
    public int showDialog()  {
        

        Dimension dim1=this.getPreferredSize();
        Dimension dim2=frame.getSize();
        Dimension dim3=this.getToolkit().getScreenSize();
        Point p=frame.getLocation();
        // Centers on the frame as in the other dialog's showDialog, then clamps to the screen.
        p.translate((dim2.width-dim1.width)/2,(dim2.height-dim1.height)/2);
        p.x=Math.max(0,Math.min(p.x,dim3.width-dim1.width));
        p.y=Math.max(0,Math.min(p.y,dim3.height-dim1.height));
        this.setLocation(p.x,p.y);

 
        pack();
        // Making the dialog modal before showing it makes setVisible block until OK or Cancel
        // hides it.
        this.setModal(true);
        this.setVisible(true);
        return buttonHit;
    }
    public void actionPerformed(ActionEvent event) {
        String command=event.getActionCommand();


        // Re-ticking single, even when it was clicked while already ticked, keeps the pair from
        // ending with neither ticked; the stale count is cleared.
        if(command.equals("single")) {
            multiBox.setSelected(false);
            numField.setText("");
            numField.setEnabled(false);
            singleBox.setSelected(true);
            return;
        }

        if(command.equals("multi")) {
            multiBox.setSelected(true);
            numField.setEnabled(true);
            singleBox.setSelected(false);
            return;
        }
        if(command.equals("browse"))  {
            JFileChooser chooser=new JFileChooser();
            chooser.setApproveButtonText("Select");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  
            // Only an approved choice fills the path; cancelling the chooser leaves the typed
            // text.
            if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)  {
                File selectedFile=chooser.getSelectedFile();
                saveField.setText(selectedFile.getAbsolutePath());
                }
            return;
        }
        if(command.equals("ok"))   {
        // validate the inputs
            if(validateInput())   {
                buttonHit=1;
                setVisible(false);
            }
            return; 
        }
        
        if(command.equals("cancel"))
            {
                buttonHit=-2;
                setVisible(false);
                return;
            }

    }
    /**
     * Gathers every problem into one message instead of stopping at the first, so all show in a
     * single error box. Fields are still assigned as their checks pass: saveDir when the path is
     * writable, subjob once it parses.
     */
    private boolean validateInput() {
        String path=saveField.getText();
        // check to make sure the input directory is writable
        File f=new File(path);
        
        String errMessage="";
        
        // When the path is not writable, saveDir keeps whatever value it held before.
        if(!f.canWrite()) 
            errMessage+="  Cannot save file at specified directory\n";
        else
            
            saveDir=f;
        
        //now check numbers of sub jobs
        if(multiBox.isSelected())  {
            String text=numField.getText();
            try {
          
          // check if it is a valid integer
                subjob=Integer.parseInt(text);
                // Counts below 2 are reported; 2 is accepted and 1 is not.
                if(subjob<2)
                    errMessage+="  Number of sub jobs must be greater than 2\n";
            }
            catch (NumberFormatException e) {
                errMessage+="  Input for number of sub jobs is not a valid integer\n";
            }
        } else
            subjob=1;
        
        //now the style
        style=styleBox.getSelectedIndex();
        
        // see if any error messages piled up

  
        if(!errMessage.equals("")) {
            JOptionPane.showMessageDialog(this,errMessage,"Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
  
  
  
        
}
