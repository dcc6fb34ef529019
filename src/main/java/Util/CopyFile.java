/*
 * Copies a file, replacing any existing target; an IOException is only printed to standard error,
 * and the method returns normally.
 */
package Util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CopyFile {

	public static void copyFile(String from, String to) {
		try {
			Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
		} catch(IOException e) {
			System.err.println("**Error: unable to copy " + from + " to " + to);
		}
	}
}
