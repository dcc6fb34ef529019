/*
 * Reads marker positions, separated by whitespace, from a text file and returns them as floats. It
 * also records the smallest gap between consecutive positions in minDist. The constructor stores
 * the file only when it exists, so readMap returns null for a null or missing file, and also on a
 * read error. Each nonblank line replaces the array, so the result comes from the last nonblank
 * line.
 */
package Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.StringTokenizer;

public class MapReader {
	private File mapFile;
	/**
	 * Holds the token count of the last nonblank line parsed.
	 */
	private int marker_num = -1;	//-1 marks errorneous markers file
	/**
	 * Example: positions 1.0 3.5 4.0 give gaps of 2.5 and 0.5, leaving 0.5 here.
	 */
	float minDist;
	
	public MapReader(File f) {
		//checks whether the file is ok
		if(f == null) return;
		if(f.exists()) mapFile = f;
	}
	
	/**
	 * @return an array of floats, corresponding to physical locations of
	 * markers along chromosome
	 */
	public float[] readMap() {
		//checks whether the file is ok
		if(mapFile == null) return null;
		
		StringBuffer sb = new StringBuffer();
		int ch;
		String s = "";
		try (FileInputStream fis = new FileInputStream(mapFile)) {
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
		
		float[] posArr = null;
		
		//parses all markers
		while(st.hasMoreTokens()) {
			aux = st.nextToken();
			
			StringTokenizer stt = new StringTokenizer(aux);
			
			// Blank lines are skipped so that they don't replace posArr with an empty array.
			if(stt.countTokens()==0) continue;
	
			marker_num = stt.countTokens();
			posArr = new float[marker_num];
			
			int markerIndex = 0;
			while(stt.hasMoreTokens()) {
				String pos = stt.nextToken();
				try {
					posArr[markerIndex++] = Float.parseFloat(pos);
					// The second value seeds minDist, so the first gap is then compared against
					// itself.
					if(markerIndex==2) minDist = posArr[markerIndex-1] - posArr[markerIndex-2];
					if(markerIndex>=2) {
						float dist = posArr[markerIndex-1] - posArr[markerIndex-2];
						if(dist < minDist) minDist = dist;
					}
				} catch(NumberFormatException nfe) {
					continue;
				}
			}
		}
		return posArr;
	}
}
