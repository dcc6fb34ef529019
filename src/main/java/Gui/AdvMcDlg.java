/*
 * Modal dialog that edits MCMC run settings: chain length, burnin (either one uniform length or
 * separate lengths for the first and remaining trees), an optional random seed, and whether marker
 * frequencies come from control only. The constructor fills the widgets from the caller's values.
 * actionPerformed keeps the paired radio buttons and the seed field consistent, and OK runs
 * checkInput, which parses the text back into the public fields reps, burnin, b1, rseed and
 * estcon, along with vb_flag. The caller invokes showDialog, which blocks until the dialog is
 * hidden, and reads those fields when it returns 1.
 */
package Gui;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//Dialog for changing advanced MCMC options
public class AdvMcDlg extends JDialog implements ActionListener {
    JTextField repField;
    JTextField burninField;
    JTextField b1Field;
    JTextField seedField;
    JCheckBox  seedBox;
    JRadioButton uniformBox;
    JRadioButton varBox;
    JCheckBox estButton;
    JTextField nameField;
    JTextField uburninField;
    JButton okb, cancelb;
    /**
     * True means varied burnin, with b1 for the first tree and burnin for the rest; false means
     * uniform, where checkInput copies burnin into b1.
     */
    boolean vb_flag=true;
    public int reps,burnin,b1,rseed,estcon;
    /**
     * Becomes 1 only after an OK whose input validates; it starts at -1, so Cancel and closing the
     * window both leave -1.
     */
    private int buttonHit=-1;
    JDialog frame;

    public AdvMcDlg(JDialog frame,int reps, int burnin,int b1,int rseed,int estcon,boolean vb_flag) {
        // Passing true makes the dialog modal with the caller's dialog as owner, so showing it
        // blocks the caller.
        super(frame,true);
        this.frame=frame;
        JPanel optionPanel=new JPanel();
        // put all the advanced options in here
        JPanel   repsP=new JPanel();  //mcmc chain length
        JPanel radiopanel=new JPanel();
          //MC seed (if user wants to use a specific one)
        JPanel   seedP=new JPanel();
        // estimate marker frequencies from control only
        JPanel   estP=new JPanel();

        // burnin length (for varied, first tree and rest of trees; for uniform
        // a single length)
        JPanel   b1tp=new JPanel();
        JPanel   atp=new JPanel();
        //for radio choice
        JLabel rbT=new JLabel("        MCMC reps  " );
        JPanel rbtp=new JPanel();
        // The two burnin radio buttons are not in a ButtonGroup, so actionPerformed keeps exactly
        // one selected by hand.
        varBox=new JRadioButton(" Use varied  burnin length ");
        varBox.setActionCommand("vb");
        varBox.addActionListener(this);
        rbtp.add(varBox);
        rbtp.add(new JLabel("                             "));
        JPanel ubtp=new JPanel();
        uniformBox=new JRadioButton(" Use uniform burnin length  ");
        uniformBox.setActionCommand("ub");
        uniformBox.addActionListener(this);
        uburninField=new JTextField(5);
        ubtp.add(uniformBox);
        ubtp.add(uburninField);
        ubtp.add(new JLabel("          "));

        JLabel b1T=new JLabel("     For first tree           "  ) ;
        JLabel aT=new JLabel("     For rest of tree(s)   " );

     // checkbox
        estButton=new JCheckBox("Estimate marker frequencies from control only");
        seedBox=new JCheckBox("Specify random seed ");
        seedBox.setActionCommand("seed");
        seedBox.addActionListener(this);
        seedBox.setSelected(false);
        // variable contents


        repField=new JTextField(5);
        burninField=new JTextField(5);
        b1Field=new JTextField(5);
        seedField=new JTextField(5);

  
        repsP.add(rbT);
        repsP.add(repField);
        repsP.add(new JLabel("                          "));

        seedP.add(seedBox);
        seedP.add(seedField);
        seedP.add(new JLabel("                      "));

        estP.add (estButton);
  
       
         b1tp.add(b1T);
         b1tp.add(b1Field);
         b1tp.add(new JLabel("                    "));
 

         atp.add(aT);
         atp.add(burninField);
         atp.add(new JLabel("                    "));
 


        optionPanel.setLayout(new GridLayout(0,1));

        optionPanel.add(repsP);
        optionPanel.add(ubtp);
        optionPanel.add(rbtp);
        optionPanel.add(b1tp);
        optionPanel.add(atp);
        optionPanel.add(estP);


        optionPanel.add(seedP);


        optionPanel.setPreferredSize(new Dimension(400,220));

      
        okb= new JButton ("   OK   ");
        cancelb= new JButton (" Cancel ");
        okb.setActionCommand("ok");
        cancelb.setActionCommand("cancel");
        okb.addActionListener(this);
        cancelb.addActionListener(this);
    // put ok and cancel button in a panel
        JPanel  bpanel=new JPanel();
        bpanel.add(okb);
        bpanel.add(cancelb);
    // now put these in border panels
        optionPanel.setBorder(BorderFactory.createRaisedBevelBorder());
 // make a prettier top panel
        JPanel tp2=new JPanel();
        JLabel opt=new JLabel("Advanced Options");
        opt.setForeground(Color.black);
        tp2.add(opt);
        tp2.setPreferredSize(new Dimension(400,25));
        this.getContentPane().add("North",tp2);
        this.getContentPane().add("Center",optionPanel);
        this.getContentPane().add("South",bpanel);

        this.reps=reps;
        this.burnin=burnin;
        this.b1=b1;
        repField.setText(""+reps);
        this.vb_flag=vb_flag;
        // In varied mode the uniform field starts disabled and blank. In uniform mode the passed
        // burnin goes into the uniform field, and the two varied fields stay blank and disabled.
        if(vb_flag) {
          uniformBox.setSelected(false);
          uburninField.setEnabled(false);
          varBox.setSelected(true);
          b1Field.setEnabled(true);
          burninField.setEnabled(true);
          burninField.setText(""+burnin);
          b1Field.setText(""+b1);
        }
        else {
          uniformBox.setSelected(true);
          uburninField.setEnabled(true);
          varBox.setSelected(false);
          b1Field.setEnabled(false);
          burninField.setEnabled(false);
          uburninField.setText(""+burnin);
         }
        // rseed keeps the passed value; the seed field starts blank and disabled, so checkInput
        // leaves rseed untouched unless the seed box gets ticked.
        this.rseed=rseed;
        // seed is not set
        seedField.setText("");
        seedField.setEnabled(false);

        this.estcon=estcon;
        // Any estcon other than 1 leaves the box unticked.
        if(estcon==1)
            estButton.setSelected(true);
        else
            estButton.setSelected(false);
    }
 
   
    /**
     * Parses the enabled fields in order and writes each result straight into the public fields,
     * stopping at the first failure. Values parsed before a failure stay written. Returns true
     * only when every needed field parses.
     */
    private boolean checkInput() {
        // use a subroutine to test validity of input
        if((reps=checkInteger(repField.getText(),"MCMC reps"))==-1)
            return false;
        //check flags now
        if(varBox.isSelected())  {
            if((burnin=checkInteger(burninField.getText(),"Burnin length for rest of tree(s)"))==-1)
                return false;
            if((b1=checkInteger(b1Field.getText(),"Burnin length for first tree"))==-1)
                return false;
            vb_flag=true;
        }
        else {
            if((burnin=checkInteger(uburninField.getText(),"Uniform burnin length "))==-1)
                return false;
            // In uniform mode both lengths take the one value; a uniform entry of 500 gives
            // burnin=500 and b1=500.
            b1=burnin;
            vb_flag=false;
        } 
        // The seed is read only while its field is enabled, that is, while the seed box is ticked.
        if(seedField.isEnabled())  {
            if((rseed=checkInteger(seedField.getText(),"Random seed"))==-1){
                return false;
            }
        }

        if(estButton.isSelected())
            this.estcon=1;
        else
            this.estcon=0;
    
        return true;
    }

    /**
     * Returns the parsed int, or -1 after an error box naming the field. Because -1 is also the
     * failure marker, a typed -1 makes the caller stop too, but with no message. Zero and other
     * negatives pass.
     */
    private int  checkInteger(String tbc,String owner)  {
        int c=-1;
        // get the value from text box, make sure it is an integer
      
        try {
            c=Integer.parseInt(tbc);
        }
        catch (NumberFormatException e){
            JOptionPane.showMessageDialog(this,"Input in \""+owner+"\" is not a valid integer","Error",JOptionPane.ERROR_MESSAGE);
            c=-1;
        }
    
        finally {
            return c;
        }

    }
    public int showDialog()
    {
        // center the dialog over its owner, kept on screen
        Dimension d = getPreferredSize();
        Dimension d1 = frame.getSize();
        Dimension d2 = getToolkit().getScreenSize();
        Point point = frame.getLocation();
        // Centers on the owner. For example, an 800x600 owner at (100,50) with a 400x300 dialog
        // shifts by (200,150) to (300,200).
        point.translate((d1.width - d.width) / 2, (d1.height - d.height) / 2);
        // Clamps so the dialog's top-left never goes below 0 and the dialog fits on screen when it
        // is smaller than the screen.
        point.x = Math.max(0, Math.min(point.x, d2.width  - d.width));
        point.y = Math.max(0, Math.min(point.y, d2.height - d.height));
        setLocation(point.x, point.y);
    
        setModal(true);
        pack();
        // As the dialog is modal, this returns only after actionPerformed hides it, so buttonHit
        // already holds the outcome.
        super.show();
        return buttonHit;
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // perform depending on source of command
        if (command.equals("cancel")) {
            buttonHit=-1;
            setVisible(false);
            return;
        }
      
        if (command.equals("ok")) {
           // On invalid input the dialog stays open so the user can correct the field named in the
           // error box.
           if(checkInput()){
             buttonHit=1;
             setVisible(false);
         }


    
        return;
        }
        if (command.equals("vb"))  {
          // Switching to varied clears and disables the uniform field, so its stale value is never
          // parsed.
          if(uniformBox.isSelected())  {
            // switch it
            uniformBox.setSelected(false);
            uniformBox.updateUI();
            uburninField.setText("");
            uburninField.setEnabled(false);
            varBox.setSelected(true);
            b1Field.setEnabled(true);
            burninField.setEnabled(true);
            varBox.updateUI();
          }
        else   {
            // keep it selected
          varBox.setSelected(true);
          varBox.updateUI();
        }
      }
      if(command.equals("seed") )   {
          // Unticking clears the seed text so checkInput skips it; ticking enables the field for a
          // new value.
          if( seedField.isEnabled())  {
            seedField.setText("");
            seedField.setEnabled(false);
          }
          else {
            // turn it on
            seedField.setEnabled(true);
          }

      }
      if (command.equals("ub"))   {
        if(varBox.isSelected())  {
          // switch it
          uniformBox.setSelected(true);
          uburninField.setEnabled(true);
          varBox.setSelected(false);
          // Switching to uniform blanks both varied fields, so their earlier values are gone if
          // the user switches back.
          b1Field.setText("");
          b1Field.setEnabled(false);
          burninField.setText("");
          burninField.setEnabled(false);
          varBox.updateUI();
          uniformBox.updateUI();
        }
        else  {
          uniformBox.setSelected(true);
          uniformBox.updateUI();
        }

      }

    }
  
}
