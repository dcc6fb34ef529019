/*
 * Holds the parameters of one tree set and stores them in the set's folder as treeset.cfg, one
 * "key=value" line each. writeParamFile writes the text getConfig formats, and readObjFile parses
 * such a file back into a new object. The parameters besides model and status are written only
 * when model is 1. A set's name is not stored in the file; readObjFile takes it from the folder
 * holding the file.
 */
package Obj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

public class TreeSetObj {

    public String name;
    public int model;
    public int start_pos;
    public int end_pos;
    public int treenum;
    public int burnin;
    public int reps;
    public int rseed;
    public int estcon;
    public int first_burnin;
    /**
     * Both constructors set "U"; readObjFile keeps it unless the file has a status line.
     */
    public String status;   //U: unfinished

    public TreeSetObj() {
    	status = "U";
    }
	
    /**
     * Leaves name null; note that first_burnin comes before reps in the argument order.
     */
    public TreeSetObj(int model,
      	              int start_pos, int end_pos,
		      int treenum, int burnin, int first_burnin, int reps,
		      int rseed, int estcon) {
	this.model = model;	
	this.start_pos = start_pos;
	this.end_pos = end_pos;
	this.treenum = treenum;
	this.burnin = burnin;
	this.reps = reps;
	this.rseed = rseed;	
	this.estcon = estcon;
	this.first_burnin = first_burnin;
	status = "U";
    }

    public void writeParamFile(File tsDir) {
	
        // Any earlier treeset.cfg in the folder is overwritten.
        File paramFile = new File(tsDir, "treeset.cfg");

	//formating parameters as strings
	String outstring = getConfig();

        //writing results to paramFile
        PrintStream outs = OpenOutputFile(paramFile);
        if (outs == null) return;
        // For model 1 println adds a second newline after the one getConfig ends with, giving an
        // empty last line that the reader skips.
        outs.println(outstring);
        outs.close();
    }

    public String getConfig() {
        String outstring = "";
        outstring += "model="+model;
	outstring += "\nstatus="+status;
        // For any other model only model and status are written, so on reading back the remaining
        // numbers stay 0.
        if (model==1) {
	    outstring += "\nstart_pos="+start_pos;
            outstring += "\nend_pos="+end_pos;
	    outstring += "\ntreenum="+treenum;
	    // first_burnin is stored under the key "fburnin".
	    outstring += "\nfburnin="+first_burnin;
            outstring += "\nburnin="+burnin;
	    outstring += "\nreps="+reps;
            outstring += "\nrseed="+rseed;
            outstring += "\nestcon="+estcon;
	    outstring += "\n";
        }	
	return outstring;
    }	

    /*** This is a static method 
    *      load the tree object config file
    *      return a TreeSetObj object when succeeded
    *      return null when fail
    ***/
    public static TreeSetObj readObjFile(File treesetCfg) {
    	if (!treesetCfg.exists())  return null;
	// Fields with no line in the file keep their defaults: 0 for numbers and "U" for status.
	TreeSetObj tsobj = new TreeSetObj();

	//read the config file
	StringBuffer sb = new StringBuffer();
	String line = "";
	String all="";
	try {
  	    FileInputStream reader=new FileInputStream(treesetCfg);
	    InputStreamReader in=new InputStreamReader(reader,"UTF8");
	    BufferedReader buff = new BufferedReader(in);
	    int ch;
	    while((ch=buff.read())>-1) {
		sb.append((char)ch);
	    }
	    buff.close();
	    all = sb.toString();
	} catch (IOException e) {
	    return null;
	}

	//parse all
	line = new String();
        StringTokenizer tokens = new StringTokenizer(all,"\n");
        while (tokens.hasMoreTokens()) {
            line = tokens.nextToken();
	    // Splits on every '='; lines with an empty value, or with '=' inside the value, do not
	    // give two tokens and are skipped.
	    StringTokenizer tkz = new StringTokenizer(line,"=");
	    if (tkz.countTokens()!=2)   continue;

	    String item = tkz.nextToken();
	    String value = tkz.nextToken();
	
	    // Any numeric value that fails to parse makes the whole load return null.
	    if (item.equals("model")) {
		try{ 
		    tsobj.model = Integer.parseInt(value);	
		}	
		catch (Exception e) {
		    return null;
		}
	    }
	    // Status is taken as the raw text after '='.
	    if (item.equals("status")) {
		tsobj.status = value;
	    }
	    if (item.equals("burnin")) {
		try { 
		    tsobj.burnin = Integer.parseInt(value);
		}
		catch (Exception e) {
		    return null;
		}
	    }		
	    if (item.equals("fburnin")) {
		try { tsobj.first_burnin = Integer.parseInt(value);}
		catch (Exception e) {
		    return null;
		}
	    }		
	    if (item.equals("reps")) {
		try { tsobj.reps = Integer.parseInt(value);}
                catch (Exception e) {
                    return null;
                }
	    }		
	    if (item.equals("treenum")) {
		try { tsobj.treenum = Integer.parseInt(value);}
                catch (Exception e) {
                    return null;
                }
	    }		
	    if (item.equals("start_pos")) {
		try { tsobj.start_pos = Integer.parseInt(value);}
                catch (Exception e) {
                    return null;
                }
	    }		
	    if (item.equals("end_pos")) {
		try {tsobj.end_pos = Integer.parseInt(value);}
                catch (Exception e) {
                    return null;
                }
	    }		
	    if (item.equals("rseed")) {
		try {tsobj.rseed = Integer.parseInt(value);}
                catch (Exception e) {
                    return null;
                }
	    }		
	    if (item.equals("estcon")) {
		try {tsobj.estcon = Integer.parseInt(value);}
		catch (Exception e) {
            	    return null;
        	}
            }
        }	
	// A missing or zero fburnin falls back to burnin: "burnin=100" with no fburnin line gives
	// first_burnin 100.
	if (tsobj.first_burnin == 0)
	    tsobj.first_burnin = tsobj.burnin;
	// The name is the folder holding the file: TreeSets/run1/treeset.cfg gives "run1".
	tsobj.name = treesetCfg.getParentFile().getName();
	return tsobj;
    }

    /**
     * Returns null after printing a message, and writeParamFile then writes nothing.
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
