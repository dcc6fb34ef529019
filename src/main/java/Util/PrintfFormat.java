package Util;

/**
 * Formats a number the way a C printf pattern such as "%.4f" does.
 */
public class PrintfFormat {

	private String format;

	public PrintfFormat(String format) {
		this.format = format;
	}

	public String sprintf(double x) {
		return String.format(format, x);
	}
}
