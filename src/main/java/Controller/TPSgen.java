/*
 * Generates scripts, Windows batch or sh, that run the external tree_peeling.exe over the tree
 * files of a tree set and optionally aperm.exe afterward. The constructor scans the tree directory
 * once and groups files named tree.<pos>.<n> by position into parallel lists of tree base names,
 * output names and per-position file counts. getInput then asks the user through BatchJobDlg for
 * the number of subjobs, the script style and the output directory. createScript splits the
 * positions into that many consecutive ranges and calls writeScript to write one script per range,
 * then reports the script names in a dialog.
 */
package Controller;

import Gui.BatchJobDlg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TPSgen {

    /**
     * 0 selects Windows batch output and 1 sh output, as read by writeScript.
     */
    int style;
    File outFile;
    int subjob; //number of subjobs
    File projDir;
    /**
     * Positions outside start_pos..end_pos are left out; gridpoint, drate, sample_size and perm
     * become command-line arguments of the generated scripts.
     */
    int sample_size, start_pos,end_pos,gridpoint,perm;
    float drate;
    /**
     * treeList, outList and treecount are parallel: entry k holds the tree base name tree.<pos>,
     * the likelihood output name peeling_ll.<pos>, and how many tree.<pos>.* files were found.
     */
    Vector treeList;
    Vector outList ;
    /**
     * Sized to the number of tree files, but only the first treeList.size() entries are used.
     */
    int[] treecount;
    String projname, tsname;
    JFrame frame;

    public TPSgen(int ss, int s, int e, int g, float d, int p, String treedir, String proj, String ts, JFrame f)
    {
        frame = f;
        sample_size= ss;
        start_pos=s;
        end_pos=e;
        gridpoint=g;
        drate=d;
        perm=p;
        projname=proj;
        tsname=ts;
        File pdir = new File(treedir);
        File[] p1 = pdir.listFiles();
	    Vector fvec = new Vector();
        for(int i =0; i<p1.length;i++){
            String filename = p1[i].getName();
            if(filename.startsWith("tree."))  fvec.add(filename);
        }
        String[] filearray = new String[fvec.size()];
        for(int i=0;i<fvec.size();i++){
            filearray[i]=(String)(fvec.elementAt(i));
        }
        // The grouping below counts runs of equal positions, so files of one position must come
        // out of this sort next to each other.
        Arrays.sort(filearray,new FileNameSorter());
        this.treeList = new Vector();
        this.outList = new Vector();
        this.treecount=new int[filearray.length];
        int pre=-1;
        for(int i =0;i<filearray.length;i++)
        {
            // Example: with tree.5.1, tree.5.2 and tree.6.1 in range, treeList becomes tree.5,
            // tree.6, outList peeling_ll.5, peeling_ll.6, and treecount 2, 1.
            StringTokenizer tempStr = new StringTokenizer(filearray[i],".");
            tempStr.nextToken(); //tree.
            try{
                // A name whose second dot-separated part is not an integer is skipped.
                int pos = Integer.parseInt(tempStr.nextToken());
                if(pos>end_pos||pos<start_pos) continue;
                if(pre!=pos)
                {
                    treeList.add(new String("tree."+pos));
                    outList.add(new String("peeling_ll."+pos));
                    pre=pos;
                }
                // Runs for every file of the current position, the first included.
                treecount[treeList.size()-1]++;
            }catch(Exception ex){continue;}

        }
    }

    /**
     * Does nothing unless the dialog returns 1; its multiBox option is disabled before showing.
     */
    public void getInput()
    {
        BatchJobDlg bjd = new BatchJobDlg(frame);
        bjd.multiBox.setEnabled(false);
        int rl = bjd.showDialog();
        if(rl !=1) return;
        subjob=bjd.subjob;
        style=bjd.style;
        outFile=bjd.saveDir;
        createScript();
    }


    private void createScript(){
        String str = "The following script(s) generated in directory "+outFile.getAbsolutePath()+" \n\n";
        int numtree = treeList.size();
        // Each subjob takes interval positions and the last one also takes the remainder: 10
        // positions in 3 subjobs give indices 0-2, 3-5 and 6-9.
        int interval = numtree/subjob;
        for(int i=1;i<=subjob;i++){
            int start_i = (i-1)*interval;
            int end_i = (i)*interval-1;
            if(i==subjob) end_i = numtree-1;
            // Names use 1-based indices, so the last range above gives tsname_tp_7_10.sh.
            String scriptname = tsname+"_tp_"+(start_i+1)+"_"+(end_i+1);
            if(style==0) scriptname+=".bat";
            else scriptname+=".sh";
            writeScript(scriptname,start_i,end_i);
            str+=("       "+scriptname+"\n");
        }
        JOptionPane.showMessageDialog(frame,
				          str,
				      "Create batch job",
				      JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Builds the whole script in one string: a header that finds tree_peeling.exe on PATH with the
     * current directory appended, one block per position from start_i to end_i inclusive that
     * checks the tree files and runs the program, and a tail that collects the results.
     */
    private void writeScript(String scriptname, int start_i, int end_i ){
        String str="";
        if(style ==1){
            str+="##################################################################################\n";
            str+="#                                                                                #\n";
            str+="#                 Tree peeling shell script                                      #\n";
            str+="#                                                                                #\n";
            str+="#                 Usage: sh script_name                                          #\n";
            str+="#                 Make sure:  All required tree files and data.txt are put in    #\n";
            str+="#                             current working directory                          #\n";
            str+="#                                                                                #\n";
            str+="#                                                                                #\n";
            str+="##################################################################################\n\n";

            str+="#!/bin/sh\n";
            str+="PATH=${PATH}:.\n";
            str+="IFS=:\n";
            str+="for d in $PATH \n";
            str+="do             \n";
            str+="   if [ -x $d/tree_peeling.exe ]  \n";
            str+="   then                           \n";
            str+="       texe=$d/tree_peeling.exe   \n";
            str+="       break                      \n";
            str+="   fi                             \n";
            str+="done                              \n";
            // If no directory on PATH holds the executable, $texe stays empty and the script exits
            // with status 1; a missing data.txt ends it the same way.
            str+="if [ -z \"$texe\" ]               \n";
            str+="then                              \n";
            str+="    echo  \"Cannot locate binary executable tree_peeling.exe\"  \n";
            str+="    exit 1 \n";
            str+="fi\n";
            str+="if [ ! -f data.txt ]\n";
            str+="then\n";
            str+="    echo \"Cannot find data.txt in current working directory\" \n";
            str+="    exit 1 \n";
            str+="fi\n";
        }
        if(style ==0) {
            str+="@echo off\n";
            str+="rem  Tree building windows batach script \n";
            str+="rem  Make sure: all required tree files  are in the current working directory \n";
            str+="rem             AND required executables  (tree_peeling.exe and/or aperm.exe) \n";
            str+="rem             are in proper searching path                                  \n";
            str+="set PATH=%PATH%;.\n";

            // The batch header only checks that the executable exists somewhere on PATH and later
            // calls it by name, leaving the lookup to the shell.
            str+="set flag=0\n";
            str+="for %%d in (%PATH%) do ( \n";
            str+="  if exist %%d\\tree_peeling.exe set flag=1 \n";
            str+=")\n";
            str+="if %flag% EQU 0 ( \n";
            str+="   echo Cannot locate binary execuable tree_peeling.exe \n";
            str+="   pause \n";
            str+="   exit  \n";
            str+=")\n\n\n";

        }
        for(int i=start_i;i<=end_i;i++){
            if(style==0){
                // tm counts from 1 in a goto loop and flag becomes 1 if any tree.<pos>.<tm> file
                // is missing; the program runs only if flag stays 0. Labels carry i+1 so each
                // position's loop has its own names within the script.
                str+="set /A tm=1 \n";
                str+="set flag=0 \n";
                str+=":repeat"+(i+1)+"\n";
                str+="set treefile="+treeList.elementAt(i)+".%tm%\n";
                str+="if not exist %treefile% ( \n";
                str+="   set flag=1\n";
                str+="   echo Cannot find tree file %treefile% \n";
                str+=")\n";
                str+="set /A tm=%tm%+1 \n";
                // With treecount 2 the loop checks files .1 and .2 and leaves when tm reaches 3.
                str+="if %tm% EQU "+(treecount[i]+1)+" goto done"+(i+1)+"\n";
                str+="goto repeat"+(i+1)+"\n";
                str+=":done"+(i+1)+"\n";
                str+="if %flag% EQU 0 (\n";
                str+="   tree_peeling.exe ";
            }
            if(style ==1){
                // Here flag has the opposite sense: it starts at 1, a missing file sets it to 0,
                // and the program runs only if it is still 1.
                str+="flag=1\n";
                str+="for tn in ";
                // Lists 1 to treecount[i], e.g. " 1 2 3" for three files.
                for(int j=0;j<treecount[i];j++)
                {
                    str+=" "+(j+1);
                }
                str+="\n";
                str+="do\n";
                str+="    treename="+treeList.elementAt(i)+".$tn\n";
                str+="    if [ ! -f \"$treename\" ]\n";
                str+="    then \n";
                str+="       echo \"Cannot find tree file $treename in current working directory  \"\n";
                str+="       flag=0\n";
                str+="    fi\n";
                str+="done\n";
                str+="if [ \"$flag\" -eq \"1\" ]\n";
                str+="then \n";
                str+="    $texe ";
            }
            {
                // Arguments shared by both styles, finishing the command line begun above.
                str+="-idata.txt ";
                str+=" -g"+gridpoint;
                // The disease rate is passed doubled, so 0.05 is written as about 0.1.
                str+="  -d"+(2.0F*drate);
                str+=" -t"+treeList.elementAt(i);
                str+="  -s"+sample_size;
                str+=" -l"+outList.elementAt(i);
                str+="  -F1";
                str+="  -L"+treecount[i];
                str+=" -epeeling_err.log -rscreen.out";
                // -n is added only for the last position of the whole tree set, so only the script
                // holding the final range gets it.
                if(i==treeList.size()-1) str+=" -n ";
                if(perm>0) str+=" -P"+perm;
                str+="\n";
                // Closes the conditional opened by the tree-file check.
                if(style ==1)  str+="fi\n\n";
                if(style ==0)  str+=")\n\n";

            }
        }

        if(style ==0) {
            // After all positions, screen.out is copied under a header naming project, tree set,
            // gridpoints and disease rate into peeling_out.dat, which the first echo truncates,
            // and is then deleted; without screen.out the script stops there.
            str+="\n\nif exist screen.out ( \n";
            str+="     echo                                  Project:   "+projname+"           Treeset:   "+tsname+"   > peeling_out.dat\n";
            str+="     echo                                  Gridpoints: "+gridpoint+"         Disease rate: "+drate+"   >> peeling_out.dat\n";
            str+="     echo                   Tree position                       Tree number                      Likelihood     >> peeling_out.dat\n";
            str+="     for /F \"usebackq delims==\" %%l in (screen.out) do echo %%l >> peeling_out.dat\n";
            str+="     del screen.out \n";
            str+=") else ( \n";
            str+="     pause\n";
            str+="     exit \n";
            str+=")\n\n";
            // With permutations requested, aperm.exe must also be on PATH; it runs over the full
            // start_pos..end_pos range, not just this script's positions, and appends to
            // peeling_out.dat.
            if(perm>0){
                str+="set flag=0\n";
                str+="for %%d in (%path%) do ( \n";
                str+="  if exist %%d\\aperm.exe set flag=1 \n";
                str+=")\n";
                str+="if %flag% EQU 0 ( \n";
                str+="   echo Cannot locate binary execuable aperm.exe  \n";
                str+="   pause \n";
                str+="   exit  \n";
                str+=")\n\n\n";
                
                str+="aperm.exe  .  "+start_pos+"   "+end_pos+"  "+perm+"  >> peeling_out.dat";
            }

        }
        if(style ==1) {
            str+="\n\nif [ -f screen.out ]\n";
            str+="then\n";
            str+="     echo \"                                 Project:   "+projname+"           Treeset:   "+tsname+"\"   > peeling_out.dat\n";
            str+="  echo \"                                 Gridpoints: "+gridpoint+"         Disease rate: "+drate+"\" >> peeling_out.dat\n";
            str+="  echo \" \"  >> peeling_out.dat\n";
            str+="  echo \"                   Tree position                       Tree number                      Likelihood \" >> peeling_out.dat\n";
            str+="  cat screen.out >> peeling_out.dat \n";
            str+="  rm screen.out \n";
            str+="else \n";
            str+="   exit\n";
            str+="fi\n\n";
            // Same permutation step for sh, locating aperm.exe the way tree_peeling.exe was found.
            if(perm>0){
                str+="IFS=:\n";
                str+="for d in $PATH \n";
                str+="do             \n";
                str+="   if [ -x $d/aperm.exe ]  \n";
                str+="   then                           \n";
                str+="       pexe=$d/aperm.exe   \n";
                str+="       break                      \n";
                str+="   fi                             \n";
                str+="done                              \n";
                str+="if [ -z \"$pexe\" ]               \n";
                str+="then                              \n";
                str+="    echo \"Cannot locate binary executable aperm.exe \" \n";
                str+="    exit 1 \n";
                str+="fi\n";
                str+="$pexe  ./ "+start_pos+"   "+end_pos+"  "+perm+"  >> peeling_out.dat";
            }

        }

        // Written into the chosen directory; if it cannot be opened the script is skipped, yet
        // createScript still lists its name.
        PrintStream out = OpenOutputFile(new File(outFile,scriptname));
        if(out == null) return;
        out.print(str);
        out.close();

    }
    /**
     * Prints a message to standard error and returns null when the file cannot be opened;
     * writeScript checks for it.
     */
    private static PrintStream OpenOutputFile(File name) {
	 PrintStream result;
	 try {
	     result = new PrintStream(new FileOutputStream(name));
	 } catch (FileNotFoundException e) {
	     System.err.println("**Error: unable to open output file.");
		result = null;
	     } catch (SecurityException e) {
		System.err.println("**Error: no permission to write output file.");
		result = null;
		} catch (IOException e) {
		    System.err.println("**Error: unknown error opening output file.");
		    result = null;
		}
	 return(result);
    }

}
