/*
 * lrTest is expected to print chi-square p-values with one degree of freedom for the given
 * likelihood ratio. The Bonferroni value, 0.0975, equals 1 - 0.95², the correction of 0.05 for two
 * tests.
 */
package Gui;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class TestOutDlgTest
{
    // 2 ln(maxp/nullp) = l; chi-square(1): P(X > 2.706) = 0.10 (series), P(X > 3.841) = 0.05 (continued fraction)
    @Test
    public void lrTestGivesChiSquarePValues()
    {
        TestOutDlg dlg = new TestOutDlg(new JFrame(), 0, 5, 0.1f, "proj", "ts", 2);
        dlg.lrTest(Math.exp(3.841 / 2), 1);
        String text = dlg.console.getText();
        assertTrue(text, text.contains("Likelihood ratio test p-value:  " + String.format("%.4f", 0.05)));
        assertTrue(text, text.contains("Bonferroni corrected  p-value:  " + String.format("%.4f", 0.0975)));

        dlg.lrTest(Math.exp(2.706 / 2), 1);
        assertTrue(dlg.console.getText().contains("p-value:  " + String.format("%.4f", 0.1)));
    }
}
