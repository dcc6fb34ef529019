/*
 * Keeps the file only if it exists; chi2Test always returns null.
 */
package Util;

import java.io.File;

public class DataReader {

	private File dataFile;
	
	public DataReader(File dataFile){
		if(dataFile == null || !dataFile.exists())
			return;
		this.dataFile = dataFile;
	}
	
	public float[] chi2Test(){
		return null;
	}
	
}
