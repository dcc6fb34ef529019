/*
 * Appends the content of one text file to another with a banner line between them, then deletes
 * the appended file. Both files are read fully into strings before the old file is reopened for
 * writing, because opening it truncates it. A missing file, a read failure or an open failure ends
 * the merge before anything is written or deleted.
 */
package Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;

public class MergeFile {

	public static void mergeFile(File oldFile, File newFile) {
		if(!oldFile.exists()) return;
		if(!newFile.exists()) return;
		
		String oldContent = getFileContent(oldFile);
		String newContent = getFileContent(newFile);
		if(oldContent == null || newContent == null) return;
		
		PrintStream out = OpenOutputFile(oldFile);
		if(out == null) return;
		out.println(oldContent);
		out.println("\n=================Extended tree building =============================\n");
		out.println(newContent);
		out.close();
		
		// Deletion happens only after the merged text has been written and the stream closed.
		newFile.delete();
	}

	private static String getFileContent(File f) {
		StringBuffer sb = new StringBuffer();
		int ch;
		String s = "";
		try {
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis,"UTF8");
			Reader in = new BufferedReader(isr);
			
			while ((ch = in.read()) > -1) {
				sb.append((char)ch);
			}
			in.close();
			s = sb.toString();
		} catch(IOException e){
			// Null makes mergeFile stop before the old file is overwritten.
			return null;
		}
		
		return s;
	}

	/**
	 * On failure, prints a message to standard error and returns null.
	 */
	private static PrintStream OpenOutputFile(File dataOut) {
		//This creates and opens the output file
		PrintStream res;
		try { res=new PrintStream(new FileOutputStream(dataOut));}
		catch (FileNotFoundException e) {
			System.err.println("**Error: unable to open output file.");
			res=null;
		}
		catch (SecurityException e) {
			System.err.println("**Error: no permission to write output file.");
			res=null;
		}
		catch  (IOException e) {
			System.err.println("**Error: unknown error opening output file.");
			res=null;
		}
		return res;
	}
}
