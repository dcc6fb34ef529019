/*
 * Action listener that hides its dialog on every action event it receives; the dialog and board
 * themselves are kept.
 */
package Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class PlotBoardClosure implements ActionListener {
   private final PlotBoard board;
   private final JDialog dialog;

   PlotBoardClosure(PlotBoard board, JDialog dialog) {
     this.board=board;
     this.dialog = dialog;
   }
   public void actionPerformed(ActionEvent e) {
     dialog.setVisible(false);
   }
}
