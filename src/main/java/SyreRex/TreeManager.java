/*
 * Scans a directory for files whose names start with "tree." and reads each name's second
 * dot-separated field as a position. On a thread, it groups the files by position and builds the
 * SnapShot strip, then hands the strip to the main frame. The sorted filenameList and posArray
 * share indices, and run must finish before highlightsTree can act. It also answers position-based
 * action events by plotting that position's MCMC log.
 */
package SyreRex;

import Gui.MainFrame;
import Gui.McmcPlot;

import Util.McmcLogReader;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class TreeManager extends Thread implements ActionListener {
 
    String fileDir;
    int[] posArray;
    String[] filenameList;
    SnapShot ss;
    MainFrame mainframe;

    JScrollPane snapPane;

    Vector stVec;
    STree hst;
 
    public TreeManager(String dir,MainFrame mainframe) {
	this.mainframe=mainframe;
	mainframe.setTreeManager(this);

	File tdir=new File(dir);
	fileDir=tdir.getAbsolutePath();
	File[] list=tdir.listFiles();
	Vector flist=new Vector();
	
        for(int i=0;i<list.length;i++) {
	    String filename=list[i].getName();
            // Only the bare file name is kept here. run prefixes fileDir when building the paths.
            if(filename.startsWith("tree.")) flist.add(filename);
        }

	filenameList=new String[flist.size()];
	for(int i=0;i<flist.size();i++) 
	    filenameList[i]=(String) flist.elementAt(i);
        Arrays.sort(filenameList,new FileNameSorter());
        
	posArray=new int[filenameList.length];
	for(int i=0;i<filenameList.length;i++) {
	    // "tree.250.x" yields 250. A missing or non-numeric second field leaves the entry at 0.
	    StringTokenizer st=new StringTokenizer(filenameList[i],".");
	    st.nextToken();
	    try {
		posArray[i]=Integer.parseInt(st.nextToken());
	    }catch(Exception e) {}
	}

    }
    
    public void run() {
	// Selection stays disabled until the snapshot has been handed to the main frame below.
	mainframe.setTreeSelection(false);//Temporally disable tree panel selection button when loading is not finished

	Vector fileGroups=new Vector();
	Vector positions=new Vector();
 	// group trees at the same position
	int prePos=-1;
	Vector group=null;
	for(int i=0;i<posArray.length;i++) {
	    // Only adjacent equal positions share a group. posArray [100, 100, 250] gives groups [[a,
	    // b], [c]] with positions ["100", "250"].
	    if(prePos!=posArray[i]) {
		if(prePos!=-1) fileGroups.add(group);
		group=new Vector();
		positions.add(new String(posArray[i]+""));
		prePos=posArray[i];
	    }

	    group.add(new String(fileDir+"/"+filenameList[i]));
		
	}
	// The loop adds a group only when the next position starts, so the last group is added here.
	if(group!=null) fileGroups.add(group);

        File fdir=new File(fileDir);

	if(fileGroups.size()!=0) setLoadMonitor(fileGroups.size());
	Runtime.getRuntime().gc();
        // This must exist before SnapShot is built, because SnapShot's constructor appends every
        // STree to it.
        stVec=new Vector();

	Dimension screenSize=mainframe.getToolkit().getScreenSize();
	
	ss=new SnapShot(fileGroups,positions,this,screenSize);
	
	snapPane=ss.getSnapPane();
	
	mainframe.loadTreeSummary(fdir.getName(),snapPane);

	mainframe.setTreeSelection(true);//Enable tree panel selection button after loading
    }
    
    public void setLoadMonitor(int size) {
	File fdir=new File(fileDir);
	mainframe.setLoadMonitor(fdir.getName(),size);
    }

    public void updateProgress(int i) {
	mainframe.updateLoadProgress(i);
    }
    
    public JScrollPane getSnap() {
	return snapPane;
    }

    public void updateCursor(int pos) {
	mainframe.updateCursor(pos);
    }

    public void unhighlightsAll() {
	if(hst!=null) {
	    hst.setHighlighted(false);
	    hst=null;
	}
    }

    public void highlightsTree(int pos) {

	// Both stay null until run has built the snapshot. An empty directory leaves snapPane null,
	// which also keeps posArray[0] from being read on an empty array.
	if(snapPane==null || stVec==null) {
	    return;
	}
	
	JScrollBar bar=snapPane.getHorizontalScrollBar();
	
	//find index
	int index=-1;
	// Index is the number of distinct positions before pos. For posArray [100, 100, 250, 400] and
	// pos 400, count reaches 1 at 250 and 2 at 400, so index = 2.
	if(pos==posArray[0]) index=0;
	else {
	    int preP=posArray[0];
	    int count=0;
	    for(int i=1;i<posArray.length;i++) {
		if(posArray[i]!=preP) {
		    count++;
		    preP=posArray[i];
		    if(posArray[i]==pos) {
			index=count;
			break;
		    }
		}
	    }
	}
	// An unknown position leaves the current highlight untouched.
	if(index==-1) return;
	
	if(hst!=null) hst.setHighlighted(false);
	
	int uInc=120;
	// Scrolls at a fixed 120 pixels per column, so the third column (index 2) puts the bar at 240.
	bar.setValue(index*uInc);
	STree st=(STree) stVec.elementAt(index);
	st.setHighlighted(true);
	
	snapPane.updateUI();

	hst=st;
    }

    public void	actionPerformed(ActionEvent ee) {

	String pos=ee.getActionCommand();
	
	// The action command is the position string. For position 250 the file read is mcmc_log.250 in
	// the tree directory.
	File logfile=new File(fileDir,"mcmc_log."+pos);
	// With no log for that position, no dialog is shown.
	if(logfile==null || !logfile.exists())
	    return;

	McmcLogReader rd=new McmcLogReader(logfile,pos);
	double[] data=rd.parseLog();

        //show time series graph in a dialog
        McmcPlot mplot=new McmcPlot(data," MCMC time-series at tree position "+pos);
        mplot.showPlotDlg(mainframe);

    }

}
