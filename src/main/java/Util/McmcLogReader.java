/*
 * Pulls log-likelihood values out of a text log and turns them into interleaved x,y pairs for
 * plotting. The constructor stores the file only if it exists. parseLog reads the whole file and
 * hands each line to parseStr, which collects one value string per matching line in loglik_vec.
 * parseLog then converts the collected strings to doubles.
 */
package Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;
import java.util.Vector;

public class McmcLogReader {
	private File logFile;
	private int position;
	private Vector loglik_vec;
	
	public McmcLogReader(File f, String s) {
		//checks whether the file is ok
		if(f == null) return;
		if(!f.exists()) return;
		logFile = f;
		
		try {
			position = Integer.parseInt(s);
		} catch(NumberFormatException nfe) {}
		
		loglik_vec = new Vector();
	}
	
	public double[] parseLog() {
		//checks whether the file is ok
		if(logFile == null) return null;
		
		StringBuffer sb = new StringBuffer();
		int ch;
		String s = "";
		try (FileInputStream fis = new FileInputStream(logFile)) {
			InputStreamReader isr = new InputStreamReader(fis,"UTF8");
			Reader in = new BufferedReader(isr);
			
			while ((ch = in.read()) > -1) {
				sb.append((char)ch);
			}
			in.close();
			s = sb.toString();
		} catch(IOException e){
			return null;
		}
		
		StringTokenizer st = new StringTokenizer(s,"\n");
		String aux = new String();
		
		//parses all log lines
		while(st.hasMoreTokens()) {
			aux = st.nextToken();
			parseStr(aux);
		}
		
		// Example: collected values "-10.5" and "-9.2" give {1, -10.5, 2, -9.2}, where x is the
		// 1-based count of matching lines.
		double[] res = new double[2*loglik_vec.size()];
		for(int i=0; i<loglik_vec.size(); i++) {
			res[2*i] = i+1;						//x
			String logl = (String)loglik_vec.elementAt(i);
			try {
				res[2*i+1] = Double.parseDouble(logl);	//y
			} catch(NumberFormatException nfe) {}
		}
		
		return res;
	}
	
	private void parseStr(String currStr) {
		// Only lines containing both "Step" and "loglik" are used, and the value is the third
		// token after "Step", e.g. "Step : 12 -345.6" yields "-345.6".
		if(currStr.indexOf("Step")>=0 && currStr.indexOf("loglik")>=0) {
			StringTokenizer st = new StringTokenizer(currStr);
			String token = new String();
			while(!token.equals("Step") && st.hasMoreTokens()) { //moves to the 'Step' word
				token = st.nextToken();
			}
			st.nextToken();// : token
			st.nextToken();// i token
			token = st.nextToken();
			loglik_vec.add(token);
		}
	}
}
