package Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * A text file opened for reading line by line; readLine() gives null at the end.
 */
public class InFile extends BufferedReader {

	public InFile(String path) throws FileNotFoundException {
		super(new FileReader(path));
	}
}
