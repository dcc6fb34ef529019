/*
 * Generates tree-building scripts for one tree set, as Windows batch files or shell scripts, split
 * into sub-jobs that each cover a contiguous range of tree positions. getInput or getInput_ex
 * stores the tree set and the dialog's choices in fields. createScript or createExScript then
 * reads the set's treeset.cfg, derives evenly spaced positions, and calls writeScript or
 * writeExScript once per sub-job. Because the create and write methods read style, subjob, outFile
 * and treeSet from the fields, a getInput call must come first.
 */
package Controller;

import Gui.BatchJobDlg;

import Obj.TreeSetObj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 Call BatchJob dialog box to generate the batch treat build background
 script
 
 @param String treeSet[]  all tree set list
 @param File   projDir    current project directory 
 
 */
public class BTSgen {
 /**
  * Tree set names offered in getInput; must be non-empty there, since list[0] is the preselected
  * choice.
  */
 String[] list;
 String treeSet;
 /**
  * 0 means Windows batch (.bat) and 1 means shell script (.sh); the write methods emit headers and
  * guards only for these two values.
  */
 int style;
 int subjob;
 /**
  * Directory the scripts are written into, taken from the dialog's saveDir.
  */
 File outFile;
 File projDir;
 int sample_size;
 JFrame frame;
 
  public BTSgen( String[] treeSet, File projDir,   
                 int sample_size, JFrame frame ) { 
   this.sample_size = sample_size; 
 	 this.list = treeSet;
   this.projDir= projDir;
   this.frame= frame;
  }  

  /**
   * Asks for a tree set and then for batch options; returns without writing anything if no tree
   * sets exist, if the selection is cancelled (null), or if showDialog does not return 1.
   */
  public void getInput( ) {
   if ( list == null ) {
    JOptionPane.showMessageDialog( null, 
    "No tree set has been created", "Error", JOptionPane.ERROR_MESSAGE );
    return;
   }
 	 treeSet = (String)JOptionPane.showInputDialog( null, 	
	 "\n                Select tree set             \n", 
	  "Generate tree building script", JOptionPane.PLAIN_MESSAGE, 
	  null,list, list[0]); 
	 if ( treeSet == null ) return;  
	 BatchJobDlg dlg = new BatchJobDlg( frame ); 
   if( dlg.showDialog() == 1 ) {
	   subjob  = dlg.subjob;
	   style   = dlg.style;
	   outFile = dlg.saveDir;
	   createScript();
    return;
   }; 
  }  
  
  
  /**
   * Same flow as getInput for extending an existing build, but the caller supplies the tree set;
   * reps and burnin are forwarded to the generated commands.
   */
  public void getInput_ex( String newTreeSet,
                           int reps, int burnin, int id ) {
   
	 treeSet = newTreeSet;

	 BatchJobDlg dlg = new BatchJobDlg( frame ); 
   if( dlg.showDialog() == 1 ) {
	   subjob  = dlg.subjob;
	   style   = dlg.style;
	   outFile = dlg.saveDir;
	   createExScript( reps, burnin, id );
    return;
   }; 
  }  


  /**
   * Mirrors createScript, but names jobs with "_extb_" and writes extension scripts using the
   * caller's reps and burnin.
   */
  private void createExScript( int reps, int burnin, int id ) {
    String str = 
     "The following script(s) generated in directory "+
     outFile.getAbsolutePath()+" \n\n"; 
    File dir = new File ( projDir, "TreeSets" );  
    File file = new File( dir, treeSet );
    TreeSetObj treeObj = TreeSetObj.readObjFile( new File( file, "treeset.cfg") ); 
    // Spacing makes positions run from start_pos to end_pos inclusive; with a single tree it stays
    // 0 and the only position is start_pos. Example: start_pos 100, end_pos 1000 and treenum 10
    // give spacing 100 and positions 100, 200, ..., 1000.
    float spacing = 0;
    if ( treeObj.treenum > 1 ) {
      spacing = ( float )( treeObj.end_pos - treeObj.start_pos )/  
                  ( treeObj.treenum - 1 );
    }
    int start;
    int end;
    String jobName = "";
    // trees are split evenly over the sub jobs, the last one takes the remainder
    int sub = treeObj.treenum/subjob;
    // With treenum 10 and subjob 3, sub is 3 and the sub-jobs cover indices 0-2, 3-5 and 6-9; the
    // names use 1-based numbers, so the last is <name>_extb_7_10.
    for ( int i = 1; i <= subjob; i++ ) {
      start = (i-1)*sub;
      end = i*sub -1;
      if ( i == subjob ) end = treeObj.treenum - 1;
      jobName = treeObj.name + "_extb_"+(start+1)+"_"+(end+1);
      String sname;
      // Only style 0 gets .bat; the suffix has to match the body that the write method builds for
      // the same style.
      if ( style == 0 ) {
        sname = jobName + ".bat";
      } else {
        sname = jobName + ".sh";
      }
      writeExScript( sname, start, end, spacing, treeObj, 
                    reps, burnin, id );
      str += "       "+ sname+"\n"; 
    }

    JOptionPane.showMessageDialog( frame,
     str, "Create batch job", JOptionPane.INFORMATION_MESSAGE);
   return;

  } 
  private void createScript() {
 	  String str = 
     "The following script(s) generated in directory "+
     outFile.getAbsolutePath()+" \n\n"; 
    File dir = new File ( projDir, "TreeSets" );  
    File file = new File( dir, treeSet );
    TreeSetObj treeObj = TreeSetObj.readObjFile( new File( file, "treeset.cfg") ); 
    float spacing = 0;
    if ( treeObj.treenum > 1 ) {
      spacing = ( float )( treeObj.end_pos - treeObj.start_pos )/  
                  ( treeObj.treenum - 1 );
    }
    int start;
    int end;
    String jobName = "";
    // trees are split evenly over the sub jobs, the last one takes the remainder
    int sub = treeObj.treenum/subjob;
    // Uses the same index split as createExScript, with "_tb_" names such as <name>_tb_1_3 for the
    // first of three jobs over 10 trees.
    for ( int i = 1; i <= subjob; i++ ) {
      start = (i-1)*sub;
      end = i*sub -1;
      if ( i == subjob ) end = treeObj.treenum - 1;
      jobName = treeObj.name + "_tb_"+(start+1)+"_"+(end+1);
      String sname;
      if ( style == 0 ) {
        sname = jobName + ".bat";
      } else {
        sname = jobName + ".sh";
      }
      writeScript( sname, start, end, spacing, treeObj ); 
      str += "       "+ sname+"\n"; 
    }

    JOptionPane.showMessageDialog( frame,
     str, "Create batch job", JOptionPane.INFORMATION_MESSAGE);
   return;
  }

  /**
   * Builds the whole script in memory from three parts. A style-specific header checks for the
   * executable and data.txt. One command follows per index from start to end inclusive. Batch
   * output then gets a trailer with the labels that the header jumps to.
   */
  private void writeScript( String fileName, int start, int end, 
                            float spacing, TreeSetObj treeObj ) {

    int    pos;
    String curline;
    String msg= "";

    // The shell header appends the current directory to PATH and splits PATH on ':' through IFS.
    // It keeps the first directory holding an executable mcmc_tree.exe in texe, and exits with
    // status 1 if none is found or data.txt is missing.
    if( style == 1) {
     msg += 
"##################################################################################\n";
     msg += 
"#                                                                                #\n";
     msg += 
"#                 Tree building shell script                                     #\n";
     msg += 
"#                                                                                #\n";
     msg += 
"#                 Usage: sh script_name                                          #\n";
     msg += 
"#                 Make sure:  data file with name data.txt is                    #\n";
     msg += 
"#                             put in current working directory                   #\n";
     msg += 
"#                                                                                #\n";
     msg += 
"#                                                                                #\n";
     msg += 
"##################################################################################\n\n";         
     msg += "#!/bin/sh\n";
     msg += "PATH=${PATH}:.\n";
     msg += "IFS=:\n";
     msg += "for d in $PATH \n";
     msg += "do             \n";
     msg += "   if [ -x $d/mcmc_tree.exe ] \n";
     msg += "   then                           \n";
     msg += "       texe=$d/mcmc_tree.exe  \n";
     msg += "       break                      \n";
     msg += "   fi                             \n";
     msg += "done                              \n";
     msg += "if [ -z \"$texe\" ]               \n";
     msg += "then                              \n";
     msg += "    echo \"Cannot locate binary executable mcmc_tree.exe \" \n";
     msg += "    exit 1 \n";
     msg += "fi\n";
     msg += "if [ ! -f data.txt ]\n";
     msg += "then\n";
     msg += "    echo \"Cannot find data.txt in current working directory\" \n";
     msg += "    exit 1 \n";
     msg += "fi\n";
    }
    if ( style == 0 ){
    msg += "@echo off\n";
    msg += "rem  Tree building windows batach script \n";
    msg += "rem  Make sure: executable mcmc_tree.exe is in the search path\n";
    msg += "rem             and data file data.txt is in the current working\n";
    msg += "rem             directory           \n";
    // %%~$PATH:i expands to the full path of mcmc_tree.exe when it is found on PATH and to nothing
    // otherwise; in that case control jumps to the :exe label appended after the commands.
    msg += "for %%i in (mcmc_tree.exe)  DO if not exist  %%~$PATH:i  goto exe\n"; 
    msg += "if not exist data.txt goto data \n";
    }
    String bn;
    for ( int i = start; i <= end; i++ ) {
     // The float result is truncated toward zero, so a spacing of 33.33 from start_pos 100 gives
     // positions 100, 133 and 166.
     pos = (int)( treeObj.start_pos + i*spacing );
     curline = "";
     if ( style == 0 ) curline += "mcmc_tree.exe ";
     if ( style == 1 ) curline += "$texe ";
     curline += "-idata.txt -s"+sample_size+"   -Ttree  -p"+pos+"  ";
     // The first index of each sub-job starts fresh with first_burnin. Later indices pass -t with
     // the tree file of the previous position, whose name uses the same truncation as pos and the
     // configured reps.
     if ( treeObj.model == 1 ) {
      bn = ""; 
      if ( i == start ) {
       bn = " -b" + treeObj.first_burnin + "  ";
      } else {
       // continue from the tree built at the previous position
       float spc = treeObj.start_pos+ (i-1)*spacing;
       bn = " -b"+treeObj.burnin+"  -t"+"tree."+(int)(spc)+"."+treeObj.reps+"   ";
      }
     curline += bn+" -n"+treeObj.reps+"   -f"+treeObj.estcon+"  -S"+
       treeObj.rseed+"  -l"+"mcmc_log."+pos+"  -e"+"tbuilding_err.log\n";
     }
     msg += curline;
    }
    if ( style == 0 ) {
      msg += "\ngoto done\n";
      msg += "\n\n:exe\n";
      msg += "echo Cannot find executable file mcmc_tree.exe in current directory\n";
      msg += "goto done\n\n";
      msg += ":data\n";
      msg += "echo Cannot find data file data.txt in search path\n";
      msg += "goto done\n\n";
      msg += ":done\npause\n";
    }
    // A null stream means the file could not be opened; the reason has already gone to standard
    // error, and this script is not written.
    PrintStream pstream = OpenOutputFile( new File( outFile, fileName) );  
    if ( pstream == null ) return;
    pstream.print( msg ); 
    pstream.close(); 
  }

  /**
   * Like writeScript, but each position extends the tree already built at that same position. It
   * reads tree.<pos>.<treeObj.reps>, runs with the caller's burnin and reps, and adds -o1.
   */
  private void writeExScript( String fileName, int start, int end, 
                             float spacing, TreeSetObj treeObj,
                             int reps, int burnin, int id ) {

    int    pos;
    String curline;
    String msg= "";

    if( style == 1) {
     msg += 
"##################################################################################\n";
     msg += 
"#                                                                                #\n";
     msg += 
"#                 Extend tree building shell script                              #\n";
     msg += 
"#                                                                                #\n";
     msg += 
"#                 Usage: sh script_name                                          #\n";
     msg += 
"#                 Make sure:  data file with name data.txt and tree              #\n";
     msg += 
"#                             files from previous tree builing are               #\n";
     msg += 
"#                             put in current working directory                   #\n";
     msg += 
"#                                                                                #\n";
     msg += 
"#                                                                                #\n";
     msg += 
"##################################################################################\n\n";         
     msg += "#!/bin/sh\n";
     msg += "PATH=${PATH}:.\n";
     msg += "IFS=:\n";
     msg += "for d in $PATH \n";
     msg += "do             \n";
     msg += "   if [ -x $d/mcmc_tree.exe ] \n";
     msg += "   then                           \n";
     msg += "       texe=$d/mcmc_tree.exe  \n";
     msg += "       break                      \n";
     msg += "   fi                             \n";
     msg += "done                              \n";
     msg += "if [ -z \"$texe\" ]               \n";
     msg += "then                              \n";
     msg += "    echo \"Cannot locate binary executable mcmc_tree.exe \" \n";
     msg += "    exit 1 \n";
     msg += "fi\n";
     msg += "if [ ! -f data.txt ]\n";
     msg += "then\n";
     msg += "    echo \"Cannot find data.txt in current working directory\" \n";
     msg += "    exit 1 \n";
     msg += "fi\n";
    }
    if ( style == 0 ){
    msg += "@echo off\n";
    msg += "rem  Tree building windows batach script \n";
    msg += "rem  Make sure: executable mcmc_tree.exe and data file data.txt\n";
    msg += "rem             are in the current working directory           \n";
    // Unlike writeScript, the batch header here looks for mcmc_tree.exe only in the current
    // directory.
    msg += "if not exist mcmc_tree.exe goto exe \n";
    msg += "if not exist data.txt goto data \n";
    }
    for ( int i = start; i <= end; i++ ) {
     pos = (int)( treeObj.start_pos + i*spacing );
     curline = "";
     // The name uses the tree set's configured reps, which identify the run being extended, while
     // the new run length comes from the reps argument.
     String treefile = "tree."+pos+"."+treeObj.reps;
     // run the extension only if the tree file to continue from exists
     if ( style == 0 ) {
       // In the batch guard, flag 0 means the tree file exists; the block opened here is closed by
       // the ")" appended after the command.
       msg += "\nset flag=0";
       msg += "\nif not exist "+ treefile+" ( \n"; 
       msg += "   set flag=1\n"; 
       msg += "   echo Cannot find tree file "+treefile+" \n";  
       msg += ")\n"; 
       msg += "if %flag% EQU 0 (\n"; 
     }
     if ( style == 1 ) {
       // The shell guard uses the opposite sense, with flag 1 meaning the file exists, and is
       // closed by "fi" after the command. A missing tree file skips only that position, not the
       // whole script.
       msg += "\nflag=1";
       msg += "\nif [ ! -f \""+ treefile +"\" ]\n";
       msg += "then \n"; 
       msg += "   echo \"Cannot find tree file "+treefile+
       " in current working directory  \"\n";
       msg += "   flag=0\n";
       msg += "fi\n";
       msg += "if [ \"$flag\" -eq \"1\" ]\n";
       msg += "then \n"; 
     }
     if ( style == 0 ) curline += "   mcmc_tree.exe ";
     if ( style == 1 ) curline += "   $texe ";
     curline += "-idata.txt -s"+sample_size+"   -Ttree  -p"+pos+"  ";
     if ( treeObj.model == 1 ) {
     curline += " -b"+burnin+"  -t"+treefile+"  -o1   ";    
     curline += " -n"+reps+"   -f"+treeObj.estcon+"  -S"+treeObj.rseed
              + "  -l"+"mcmc_log."+pos+"  -e"+"tbuilding_err.log\n";
     }
     msg += curline;
     if ( style == 0 ) msg += ")\n\n"; 
     if ( style == 1 ) msg += "fi\n\n"; 
    }
    if ( style == 0 ) {
      msg += "\ngoto done\n";
      msg += "\n\n:exe\n";
      msg += "echo Cannot find executable file mcmc_tree.exe in current directory\n";
      msg += "goto done\n\n";
      msg += ":data\n";
      msg += "echo Cannot find data file data.txt in current directory\n";
      msg += "goto done\n\n";
      msg += ":done\npause\n";
    }
    PrintStream pstream = OpenOutputFile( new File( outFile, fileName) );  
    if ( pstream == null ) return;
    pstream.print( msg ); 
    pstream.close(); 
  }  


  /**
   * Opens the file for writing, creating or truncating it. Any failure prints a message to
   * standard error and returns null instead of throwing, so callers must check for null.
   */
  private static PrintStream OpenOutputFile( File outFile ) {
    PrintStream pstream;          
    try { 
      pstream = new PrintStream(new FileOutputStream(outFile));
    }
    catch( FileNotFoundException exc ) {
      System.err.println ("**Error: unable to open output file.");
      pstream = null;
    }
    catch( SecurityException exc ) {
      System.err.println ("**Error: no permission to write output file.");
      pstream = null;
    } 
    catch( IOException exc ) {
    	System.err.println ("**Error: unknown error opening output file.");
      pstream = null;
    }
    
    return pstream;
  }
    
}
