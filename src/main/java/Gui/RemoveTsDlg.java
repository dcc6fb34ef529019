/*
 * Modal dialog in which the user moves tree-set names from a left list of current sets into a
 * right list of sets to remove, and back again. The constructor fills the left model from the
 * given names and leaves the right one empty. Arrow presses in actionPerformed move the selected
 * entries between the two models. showDialog blocks until OK or Cancel hides the dialog and
 * returns which one was pressed. After that, getSelectedList reads whatever remains in the
 * right-hand list.
 */
package Gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RemoveTsDlg extends JDialog implements ActionListener 
{
  /**
   * Set to JOptionPane.OK_OPTION or CANCEL_OPTION by the OK and Cancel handlers and returned by
   * showDialog.
   */
  private int buttonHit;
  private JList all;
  private JList select;
  private JButton leftButton;
  private JButton rightButton;
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Backing models for the two lists; entries move by editing these models, not the JLists
   * themselves.
   */
  private DefaultListModel allModel;
  private DefaultListModel selectModel;
  private JFrame frame;

  public RemoveTsDlg(JFrame frame, String[] names) 
  {
    setTitle("Remove tree set(s)");
    this.frame = frame;

    allModel = new DefaultListModel();
    for (int i=0; i < names.length; i++)
      allModel.addElement(names[i]);

    all = new JList(allModel);
    JScrollPane allPane = new JScrollPane(all);
    allPane.setPreferredSize(new Dimension(180, 250));
    
    selectModel = new DefaultListModel();
    
    select = new JList(selectModel);
    JScrollPane selectPane = new JScrollPane(select);
    selectPane.setPreferredSize(new Dimension(180, 250));

    leftButton = new JButton(new ImageIcon("images/left.gif"));
    rightButton = new JButton(new ImageIcon("images/right.gif"));

    leftButton.setActionCommand("left");
    JPanel leftButtonPanel = new JPanel();
    leftButtonPanel.add(leftButton);
    rightButton.setActionCommand("right");
    leftButton.addActionListener(this);
    rightButton.addActionListener(this);

    JPanel rightButtonPanel = new JPanel();
    rightButtonPanel.add(rightButton);

    JPanel arrowPanel = new JPanel();
    arrowPanel.setLayout(new GridLayout(0, 1));
    arrowPanel.add(leftButtonPanel);
    arrowPanel.add(rightButtonPanel);

    JPanel arrowHolder = new JPanel();
    arrowHolder.add("Center", arrowPanel);
    arrowHolder.setPreferredSize(new Dimension(40, 250));

    JPanel listPanel = new JPanel();
    listPanel.add(allPane);
    listPanel.add(arrowPanel);
    listPanel.add(selectPane);

    okButton = new JButton("   OK  ");
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);

    cancelButton = new JButton("Cancel ");
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
  
    JLabel titleLabel = new JLabel(" Current tree set                                 Tree set to be removed ");
    JPanel titlePanel = new JPanel();
    titlePanel.add(titleLabel);
  
    getContentPane().add("North", titlePanel);
    getContentPane().add("Center", listPanel);
    getContentPane().add("South", buttonPanel);
  }
    
  public void actionPerformed(ActionEvent event)
  {
    String actionCommand = event.getActionCommand();

    // Copies the selected left-hand entries to the end of the right-hand list, in ascending index
    // order.
    if (actionCommand.equals("right"))
    {
      int[] selectedIndices = all.getSelectedIndices();
      for (int i=0; i < selectedIndices.length; i++)
        selectModel.addElement(allModel.elementAt(selectedIndices[i]));
      // Removal runs from the highest selected index down so earlier removals don't shift the
      // pending ones; with selections 1 and 3, removing 1 first would move the entry at 3 to index
      // 2 and the wrong one would go.
      for (int i=selectedIndices.length-1; i>= 0; i--)
        allModel.remove(selectedIndices[i]);
    }

    if (actionCommand.equals("left"))
    {
      int[] selectedIndices = select.getSelectedIndices();
      for (int i=0; i < selectedIndices.length; i++)
        allModel.addElement(selectModel.elementAt(selectedIndices[i]));
      for (int i=selectedIndices.length-1; i>= 0; i--)
        selectModel.remove(selectedIndices[i]);
    }

    if (actionCommand.equals("ok"))
    {
      buttonHit = JOptionPane.OK_OPTION;
      // Hiding the modal dialog releases the show call in showDialog, which then returns
      // buttonHit.
      setVisible(false);
    }

    if (actionCommand.equals("cancel"))
    {
      buttonHit = JOptionPane.CANCEL_OPTION;
      setVisible(false);
    }
  }

  public int showDialog()
  {
    // Modality has to be set before showing so that show blocks until OK or Cancel.
    setModal(true);
    Dimension dlgSize = new Dimension(400, 250);
    Dimension frmSize = frame.getSize();
    Dimension screenSize = getToolkit().getScreenSize();

    Point loc = frame.getLocation();
    // Centres a fixed 400x250 box over the owner frame, not the packed size.
    loc.translate((frmSize.width-dlgSize.width)/2,
                  (frmSize.height-dlgSize.height)/2);

    // Clamps the corner so that box stays on screen; a frame at x 10 and width 300 gives 10 +
    // (300-400)/2 = -40, raised to 0.
    loc.x = Math.max(0, Math.min(loc.x, screenSize.width-dlgSize.width));
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height-dlgSize.height));
    setLocation(loc.x, loc.y);

    pack();
    super.show();

    return buttonHit;
  }

  /**
   * Returns every entry in the right-hand list, whether highlighted or not.
   */
  public Object[] getSelectedList()
  {
    return selectModel.toArray();
  }
}
