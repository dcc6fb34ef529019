/*
 * Keeps a most-recent-first list of project directories, stored as lines in the .tree_hist file in
 * the user's home directory, and shows it as a Swing "Recent projects" menu. The constructor loads
 * the file, getHistoryMenu builds the menu, and updateHistory moves a project to the front,
 * refreshes the menu items when asked and rewrites the file. Each menu item carries the path of
 * its project's .tpj file as its action command, which actionPerformed checks and passes to the
 * App to open. The same file also stores the App's showtip setting as a NoTip entry.
 */
package Controller;

import Util.InFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class Recorder implements ActionListener {

    /**
     * Cap used only by updateHistory; entries read from the file are not trimmed to it.
     */
    private int maxRecord = 4;
    /**
     * Project directories as File objects, index 0 being the most recent, in the same order as the
     * Proj lines of the history file.
     */
    private Vector projs;
    /**
     * Set by getHistoryMenu and refilled in place by updateHistory, so getHistoryMenu must run
     * before any updateHistory call with renewmenu true.
     */
    private JMenu listMenu;
    private App app;

    public Recorder(App app) {
        this.app = app;
        File history = new File(System.getProperty("user.home"), ".tree_hist");
        projs = new Vector();
        if(history.exists())
            loadProjVec(history.getAbsolutePath());
    }

    /**
     * Each line is key==value. The key is the text before the first '=', because StringTokenizer
     * treats each '=' as a delimiter, while the value is everything after the first "==", so a
     * path that contains '=' is kept whole. A read error ends the loop just like end of file.
     */
    private void loadProjVec(String historyFile) {
        InFile in = null;
        try{
            in = new InFile(historyFile);
        }catch(FileNotFoundException e){
            return;
        }
        String line =new String();
        while(true){
            try{
                line=in.readLine();
            }catch(Exception e){line = null;}
            if(line ==null) break;
            StringTokenizer st = new StringTokenizer(line,"==");
            String key=st.nextToken();
            String value=line.substring(line.indexOf("==")+2);
            if(key.equals("NoTip")) {
                int nt = 0;
                try{
                    nt = Integer.parseInt(value);
                }catch(Exception e){break;}
                if(nt==1) app.showtip=false;
            }
            if(key.equals("Proj"))
                projs.add(new File(value));
        }
        try{
            in.close();
        }catch(IOException e){}
    }


    /**
     * Creates a new menu on every call and keeps it in listMenu; with no projects it holds one
     * disabled placeholder item.
     */
    public JMenu getHistoryMenu() {
        listMenu = new JMenu("Recent projects");
        if (projs.size() == 0) {
                        JMenuItem m = new JMenuItem(" (Empty) ");
                        m.setEnabled(false);
            listMenu.add(m);
        } else {
                        Vector strings = new Vector();
                        for(int i=0;i<projs.size();i++)
                        {
                            String name = ((File) projs.elementAt(i)).getName();
                            // Counts earlier entries with the same directory name so repeats get a
                            // suffix: three projects all named run appear as run, run(2), run(3).
                            int num=0;
                            for (int j = 0; j < strings.size(); j++) {
                                    if ( ((String) strings.elementAt(j)).equals(name) ){ num ++;}
                            }
                            strings.addElement(name);
                            JMenuItem m = null;
                            if(num ==0) {
                            m = new JMenuItem(name);
                            }else {
                                m = new JMenuItem(name + "(" + (num+1) + ")");
                            }
                            File projf;
                            projf = (File)(projs.elementAt(i));
                            // The project file is expected inside the directory and named after
                            // it, e.g. /data/study1 gives /data/study1/study1.tpj.
                            m.setActionCommand(new File(projf,name + ".tpj").getAbsolutePath());
                            m.addActionListener(this);
                            listMenu.add(m);
                        }
                }
        return listMenu;
    }

    /**
     * name is the directory's absolute path. Matching entries are removed first, then the last
     * entry is dropped if the list is full, so four unrelated projects plus a new one still leave
     * four.
     */
    public void updateHistory(String name, boolean renewmenu) {
        for (int i = 0; i < projs.size(); i++) {
                if (((File) projs.elementAt(i)).getAbsolutePath().equals(name)) {
                        projs.removeElementAt(i);
                }
        }
        if (projs.size() == maxRecord)
            projs.removeElementAt(maxRecord-1);

        projs.insertElementAt(new File(name), 0);
        if(renewmenu)
        {
            // Items are rebuilt with the same suffix and action-command rules as getHistoryMenu.
            listMenu.removeAll();
            Vector strings = new Vector();
            for(int i=0;i<projs.size();i++) {
                            String name1 = ((File) projs.elementAt(i)).getName();
                            int num=0;
                            for (int j = 0; j < strings.size(); j++) {
                                    if ( ((String) strings.elementAt(j)).equals(name1) ){ num ++;}
                            }
                            strings.addElement(name1);
                            JMenuItem m = null;
                            if( num ==0 )
                            {
                                m = new JMenuItem(name1);
                            }else {
                                m = new JMenuItem(name1+ "(" + (num+1) +")");
                            }
                            File projf = (File)projs.elementAt(i);
                            m.setActionCommand(new File(projf,name1+".tpj").getAbsolutePath());
                            m.addActionListener(this);
                            listMenu.add(m);
            }

        }

        // The file is rewritten on every update, whether or not the menu is refreshed.
        writeHistoryFile();

    }

    /**
     * Overwrites .tree_hist in the format loadProjVec reads; if it cannot be opened the history
     * only changes in memory.
     */
    private void writeHistoryFile() {
        PrintStream out = OpenOutputFile(new File(System.getProperty("user.home"), ".tree_hist"));
        if (out == null) return;
        for (int i = 0; i < projs.size(); i++) {
            out.println("Proj==" + ((File) projs.elementAt(i)).getAbsolutePath());
        }
        // A NoTip line is written only while tips are off, so with tips on, the next load leaves
        // showtip at the App's own value.
        if(app.showtip ==false) out.println("NoTip==1");
        out.close();
    }


    public void actionPerformed(ActionEvent e) {
        String name = e.getActionCommand();
        File mypdir=new File(name);
        // A project file that no longer exists gives an error dialog and nothing is opened.
        if(!mypdir.exists()){

           JOptionPane.showMessageDialog(null,
				      "Cannot open project: file " +mypdir.getAbsolutePath() + " does not exist",
				      "Open project",
				      JOptionPane.ERROR_MESSAGE);
            return;
        }
        app.openProj(mypdir);
    }


    /**
     * Prints a message to standard error and returns null when the file cannot be opened, so
     * callers must check for null.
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
