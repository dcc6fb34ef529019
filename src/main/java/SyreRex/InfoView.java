/*
 * Shows a node's ID, sequence, status and position as title and value labels stacked in one
 * column. addRow adds each title with its value label right after it, so each value sits under its
 * title. clearAll blanks the values with spaces so the rows keep their height.
 */
package SyreRex;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoView extends JPanel
{
	JLabel idLabel;
	JLabel seqLabel;
	JLabel statusLabel;
	JLabel posLabel;

	public InfoView()
	{
		setLayout(new GridLayout(0, 1));
		idLabel = addRow("Node ID");
		seqLabel = addRow("Sequence");
		statusLabel = addRow("Status");
		posLabel = addRow("Position");
	}

	private JLabel addRow(String title)
	{
		JLabel titleLabel = new JLabel(title + ":");
		titleLabel.setForeground(Color.black);
		add(titleLabel);
		JLabel valueLabel = new JLabel(" ");
		add(valueLabel);
		return valueLabel;
	}

	public void updateView(String id, String sequence, String status, String position)
	{
		idLabel.setText(id);
		seqLabel.setText(sequence);
		statusLabel.setText(status);
		posLabel.setText(position);
	}

	public void clearAll()
	{
		updateView(" ", " ", " ", " ");
	}
}
