/*
 * Keeps a project directory holding a copy of the source data as data.txt, a TreeSets subfolder
 * with one folder per named tree set, and a config file named after the directory that stores
 * "key==value" lines. The long constructor builds that layout on disk, counts the sample size from
 * the copied data and writes the config. loadProjObj reads a config back, keeping only tree set
 * names whose folder still exists. tsVec is the list that addTs, checkTsName and removeTs edit in
 * memory; the config on disk changes only when writeConfigFile runs again. getTSOList turns each
 * listed folder into a TreeSetObj through its treeset.cfg.
 */
package Obj;

import Util.CopyFile;
import Util.DataHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProjObj {
    /**
     * Holds String names, each a folder name under TreeSets; a name's position in the vector is
     * the index used by checkTsName and removeTs.
     */
    Vector tsVec;		//vector of named treesets, remember: each treeset is a dir
    int sample_size;
    public int marker_num;
    public File projDir;

    public ProjObj(int ss, Vector v, File pd) {
	this.sample_size = ss;
    	this.tsVec = v;
	this.projDir=pd;
    }

    /**
     * Creates projDirPath/projName, then copies the data, creates TreeSets, counts samples and
     * writes the config, with an empty tree set list.
     */
    public ProjObj(String projName, String projDirPath, 
		String sourceDataPath) {
	File newdir = new File(projDirPath, projName);
	newdir.mkdirs();
	this.projDir = newdir;

	// making copy of source data file in the project directory
    File newfile = new File(newdir, "data.txt");
    CopyFile.copyFile(sourceDataPath, newfile.getAbsolutePath());

	File tsDir = new File(newdir, "TreeSets");
	tsDir.mkdirs();

	this.tsVec = new Vector();

	//getting sample size 
	countSampleSize(newfile);

	// Must follow the count, since the config records sample_size.
	writeConfigFile();
    }

    public int getSampleSize() {return sample_size;}

    public void countSampleSize(File dataFile) {
	DataHandler handler = new DataHandler(dataFile);
	sample_size = handler.countSampleSize();
    }

    //write the config file for the project
    public void writeConfigFile() {
	String projName = this.projDir.getName();
        // A project folder named "proj1" gives the config file "proj1.tpj" inside it.
        File paramFile = new File(projDir, projName+".tpj");

        //writing results to paramFile
        PrintStream outs = OpenOutputFile(paramFile);
        // When opening fails, a message has already been printed and nothing is written.
        if (outs == null) return;
        outs.print("SampleSize=="+sample_size+"\n");

	// With sample size 40 and sets "a" and "b" this writes "SampleSize==40", "TS==a", "TS==b", one
	// per line.
	for (int k=0; k<this.tsVec.size(); k++)
            outs.print("TS=="+tsVec.elementAt(k)+"\n");
            // Despite its indentation this runs once, after the loop, closing and flushing the
            // file.
            outs.close();
    }

    //check whether the treeset already exists
    //if yes, return the index of existing TS; 
    //if no, return -1
    public int checkTsName(String tsName) {
	if (this.tsVec==null || this.tsVec.size()==0)    return -1;
	for (int k=0; k<this.tsVec.size(); k++) {
            if (tsName.equals(this.tsVec.elementAt(k))) return k;
        }
	return -1;
    }
	
    //remove this treeset from the project, delete the dir
    public void removeTs(int tsId, boolean removeFromTsVec) {
        // Out-of-range ids are ignored.
        if (tsId<0 || tsId>=tsVec.size())   return;

        File tsDir = new File(this.projDir, "TreeSets");
        File thisDir = new File(tsDir, (String)this.tsVec.elementAt(tsId));
        File[] files = thisDir.listFiles();
        int fnum = files.length;
        // Only the folder's direct entries are deleted; the folder delete below succeeds only once
        // the folder is empty.
        for (int k=0; k<fnum; k++) {
        	files[k].delete();
        }
        thisDir.delete();
	    // Passing false removes the files but keeps the name, so the indexes of the other sets
	    // stay the same.
	    if (removeFromTsVec)
            this.tsVec.removeElementAt(tsId);
    }	

    /**
     * Builds one entry per listed name, in list order; an entry is null when readObjFile fails for
     * that folder's treeset.cfg.
     */
    public TreeSetObj[] getTSOList() {
        TreeSetObj[] tsolist = new TreeSetObj[this.tsVec.size()];
        File tsDir = new File(this.projDir, "TreeSets");
	for (int k=0; k<tsVec.size(); k++) {
	    File toDir = new File(tsDir, (String)tsVec.elementAt(k));
	    File cfgFile = new File(toDir, "treeset.cfg");
            tsolist[k] = TreeSetObj.readObjFile(cfgFile);
	}
	return tsolist;
    }

    public String[] getTsList() {
	// Returns null, not an empty array, when no sets are listed.
	if (this.tsVec==null || this.tsVec.size()==0)	return null;
	String[] tslist = new String[this.tsVec.size()];
	for (int k=0; k<tsVec.size(); k++) {
	    tslist[k] = (String)tsVec.elementAt(k);
	}
	return tslist;
    }

    /**
     * Appends the name only if not already present; neither the disk nor the config file is
     * touched.
     */
    public void addTs(String tsName) {
	boolean exist = false;
	for (int k=0; k<this.tsVec.size(); k++) {
	    if (((String)tsVec.elementAt(k)).equals(tsName)) {
		exist = true; break;
	    }
	}
	if (!exist)  tsVec.addElement(tsName);
    }

    /*** This is a static method 
    *      load the config file from a dir 
    *      return a ProjObj object when succeeded
    *      return null when fail
    ***/
    public static ProjObj loadProjObj(File cfgFile) {
	if (!cfgFile.exists())  return null;

	// The project directory is taken as the folder containing the config file.
	File projDir = cfgFile.getParentFile();
	File tsDir = new File(projDir, "TreeSets");

	//read the config file
	StringBuffer sb = new StringBuffer();
	String line = "";
	String all="";
	try {
  	    FileInputStream reader=new FileInputStream(cfgFile);
	    InputStreamReader in=new InputStreamReader(reader,"UTF8");
	    BufferedReader buff = new BufferedReader(in);
	    int ch;
	    // Reads the whole file as UTF-8, one character at a time.
	    while((ch=buff.read())>-1) {
		sb.append((char)ch);
	    }
	    buff.close();
	    all = sb.toString();
	} catch (IOException e) {
	    return null;
	}

	int sample_size=0;
	Vector v = new Vector();

	//parse all 
	line = new String();
    	StringTokenizer tokens = new StringTokenizer(all,"\n");
    	while (tokens.hasMoreTokens()) {
    	    line = tokens.nextToken();
	    // Every '=' is a delimiter, so "SampleSize==40" yields two tokens; an empty value or a
	    // value containing '=' gives another count and the line is skipped.
	    StringTokenizer tkz = new StringTokenizer(line,"==");
	    if (tkz.countTokens()!=2)   continue;

	    String item = tkz.nextToken();
	    String value = tkz.nextToken();

	    if (item.equals("SampleSize")) {
		try {
		    // An unparsable sample size leaves the earlier value, 0 if none.
		    sample_size = Integer.parseInt(value);
		}
		catch (Exception e) {}
	    }
	    // Names whose folder under TreeSets no longer exists are dropped.
	    if (item.equals("TS")  && (new File(tsDir,value)).exists()) {
                v.addElement(value);
	    }
	}	

	// Uses the short constructor, which does no disk work.
	return new ProjObj(sample_size, v, projDir);
    }

    /**
     * Returns null after printing a message to standard error, so callers must check the result.
     */
    private static PrintStream OpenOutputFile(File file) {

        PrintStream f;
 
	try {     
 		f = new PrintStream(new FileOutputStream(file));
	}
 
	catch (FileNotFoundException e) {
        	System.err.println("**Error: unable to open output file.");
		f = null;
	}
 	catch (SecurityException e) {
		System.err.println("**Error: no permission to write output file.");
		f = null;
	}
 	catch (IOException e) {
        	System.err.println("**Error: unknown error opening output file.");
		f = null;
	}
	return f;
    }

}
