/*
 * Lets the user browse several trees at one position. The prev and next buttons cycle a counter
 * from 1 to count, load tree.<position>.<current> from the shown tree's directory into the STree,
 * and update the caption. The MCMC button sends the position as its command to the tree's
 * TreeManager.
 */
package SyreRex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelPane extends JPanel implements ActionListener
{
	int count; // trees at this position
	int current = 1; // the one shown, 1..count
	STree tree;
	JLabel label;

	public LabelPane(int count, STree tree, JLabel label, Dimension size)
	{
		this.count = count;
		this.tree = tree;
		this.label = label;
		setPreferredSize(size);
		setBackground(Color.white);
		setLayout(new GridLayout(1, 0));
		// With only one tree, both arrow buttons stay disabled.
		addButton("<", "prev", this).setEnabled(count > 1);
		addButton(">", "next", this).setEnabled(count > 1);
		addButton("MCMC", tree.position, tree.tm);
	}

	private JButton addButton(String text, String command, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setFont(button.getFont().deriveFont(9f));
		button.setActionCommand(command);
		button.addActionListener(listener);
		add(button);
		return button;
	}

	public void actionPerformed(ActionEvent ev)
	{
		// The counter wraps both ways. For example, with a count of 3, next from 3 gives 3 % 3 + 1
		// = 1, and prev from 1 gives (1 + 3 - 2) % 3 + 1 = 3. Any command other than next counts
		// as prev.
		if(ev.getActionCommand().equals("next"))
			current = current % count + 1;
		else
			current = (current + count - 2) % count + 1;
		File file = new File(new File(tree.filename).getParentFile(), "tree." + tree.position + "." + current);
		tree.loadTree(file.getPath());
		label.setText(tree.position + "bp (" + current + "/" + count + ")");
	}
}
