/*
 * Coordinates the Swing frame with background tree-building, tree-testing and confidence-interval
 * jobs for one open project at a time. A project directory holds data.txt and a TreeSets folder
 * with one subdirectory per tree set, each described by treeset.cfg. Jobs run as TreeBuilder,
 * TreeTester or CiComputer threads, the first two given '&'-separated parameter strings, and they
 * call back into the update and completion methods here. Killing or closing runs bin/signal.exe
 * with the parent process id and then removes partial files. jobID and exitTrigger carry job state
 * from the start methods to killJob and completingJob.
 */
package Controller;

import Gui.MainFrame;
import Gui.ProjTree;

import Obj.ProjObj;
import Obj.TreeSetObj;

import Socket.CiComputer;
import Socket.TreeBuilder;
import Socket.TreeTester;

import SyreRex.TreeManager;

import Util.MergeFile;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class App
{
    MainFrame mainframe;
    ProjObj currProj;
    /**
     * Name of the tree set chosen in loadTrees; getCurrTSO and getCurrTsDir build their paths from
     * it.
     */
    String currTS;
    TreeBuilder tbuilder;
    TreeTester ttester;
    CiComputer ci_computer;
    /**
     * Given at start-up and handed to the TreeBuilder and TreeTester threads; ppid is also the
     * first argument of every bin/signal.exe call.
     */
    int ppid, port;
    boolean showtip = true;
    /**
     * Set when a project is closed while a build runs, so that completingJob ignores the finishing
     * build; cleared again when a project is opened or created.
     */
    boolean exitTrigger = false;
    Recorder recorder;
    /**
     * Kind of the last started job: 1 new build, 2 peeling test, 3 extension build. completingJob
     * resets it to 0, and killJob and completingJob pick their file handling by it.
     */
    int jobID;
    /**
     * Number of leading trees per position that an extension build drops; set by runExTreeBuilding
     * and reset to 0 after a completed merge.
     */
    int discardTreeNum;

    public App(int ppid, int port)
    {
        this.ppid = ppid;
        this.port = port;

        mainframe = new MainFrame(this);
        recorder = new Recorder(this);
        mainframe.buildFrame();

    }

    public void exitGui()
    {
        // The GUI stays open when closeProj returns -1, which happens when the user declines to
        // stop a running build.
        if (closeProj(true) == -1)
            return;

        //acknowledge the exiting signal
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String cmd = "bin/signal.exe " + ppid + "  " + 2;
                try
                {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec(cmd);
                } catch (Exception e)
                {
                    System.err.println("sending quit signal failed\n" + e);
                }
            }
        });
        thread.start();
        try {
            thread.join();
        }catch(Exception e){}

        System.exit(0);
    }

    /**
     * Returns 0 both when the project opens and when the user cancels closing the previous one,
     * and 2 when the directory has no data.txt. In that case the previous project is already
     * closed and currProj is left null.
     */
    public int openProj(File pdir)
    {
        if (currProj != null)
        {
            if (closeProj(false) == -1)
                return 0;
        }

        currProj = ProjObj.loadProjObj(pdir);
        File dataFile = new File(currProj.projDir, "data.txt");
        if (!dataFile.exists())
        {
            currProj = null;
            return 2;
        } else
        {
            // Clears any exit flag left over from closing a project during a build.
            exitTrigger = false;
            mainframe.loadProject(currProj.projDir, dataFile, currProj.getTsList());
            mainframe.setMenuFlag(true);
        }

        return 0;
    }
    /**
     *requesting closing current project
     * CASE 1: no project is opened;
     * CASE 2: project is opened with no running TB; destroy current project instantly
     * CASE 3: project is opened with a running TB; ASK decision
     * @param exiting identifying if it is from exiting call
     * @return -1 means the request is cancelled;
     *         0 means the project is closed
     * 
     */
    public int closeProj(boolean exiting)
    {
        if (currProj == null)//CASE 1
        {
            return 0;
        }

        String msg;
        String tsName = null;

        if (tbuilder != null && tbuilder.isAlive())//CASE 3
        {
            String title = null;
            if (exiting)
            {
                title = "Exit";
                msg = "Tree building is in progress, are you sure to exit?";
            } else
            {
                title = "exit";
                msg = "Tree building is in progress, are you sure to close current project?";
            }
            if (JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return -1;

            // The set name is read before signalling so that its partial files can be found
            // afterwards. currTS is cleared and exitTrigger set so that the builder's completion
            // callback is ignored.
            tsName = tbuilder.getTsName();
            currTS = null;
            exitTrigger = true;

            //acknowledge the exiting signal
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Same command and code 1 that killJob sends.
                    String cmd = "bin/signal.exe " + ppid + "  " + 1;
                    try
                    {
                        Runtime rt = Runtime.getRuntime();
                        rt.exec(cmd);
                    } catch (Exception e)
                    {
                        System.err.println("sending quit signal failed\n" + e);
                    }
                }
            });
            thread.start();


            try {
                thread.join();
            }catch(Exception e){}

            //delete whole redundant tree files
            
            if (tsName != null)
            {
                try {
                    // Waits for the builder thread to end before deleting. Only files whose names
                    // start with "tree." are removed; treeset.cfg and the logs stay.
                    tbuilder.join();
                }catch(Exception e){}
                File tsDir = new File(currProj.projDir, "TreeSets");
                tsDir = new File(tsDir, tsName);
                File[] ll = tsDir.listFiles();
                for (int i = 0; i < ll.length; i++)
                {
                    if (ll[i].getName().startsWith("tree."))
                        ll[i].delete();
                }
            }
        }

        // Reached in every case except a declined dialog: the config file and history entry are
        // saved, then the frame is emptied by loading nulls.
        currProj.writeConfigFile();
        recorder.updateHistory(currProj.projDir.getAbsolutePath(), true);

        currProj = null;
        mainframe.loadProject(null, null, null);
        return 0;
    }

    public int createProj(String name, String rootDir, String data, boolean newproj)
    {
        if (currProj != null)
        {
            if (closeProj(false) == -1)
                return 0;
        }
        // When newproj is false, the ProjObj still becomes current, but nothing is loaded into the
        // frame. The method returns 0 on every path, including a cancelled close.
        currProj = new ProjObj(name, rootDir, data);
        if (newproj)
        {
            mainframe.loadProject(currProj.projDir, new File(currProj.projDir, "data.txt"), null);
            mainframe.setMenuFlag(true);
        }
        exitTrigger = false;

        return 0;
    }

    public JMenu getHistoryMenu()
    {
        return recorder.getHistoryMenu();
    }

    /**
     * remove a set of tree collection
     * @param ol
     */
    public void removeTs(Object[] ol)
    {
        if (ol == null)
            return;

        ProjTree ptree = mainframe.getProjTree();

        // Each element must be a String set name. It is removed from the project, with checkTsName
        // applied to it first, and then from the project tree in the frame.
        for (int i = 0; i < ol.length; i++)
        {
            currProj.removeTs(currProj.checkTsName((String) ol[i]), true);
            ptree.removeTsNode((String) ol[i]);
        }
    }

    /**
     * @param tsName
     * @param tso
     */
    public int createTreesetSpace(String tsName, TreeSetObj tso)
    {
        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tsName);

        // The directory and parameter file are written before the name is registered and the
        // project config saved. The method always returns 1.
        tsDir.mkdirs();
        tso.writeParamFile(tsDir);
        currProj.addTs(tsName);//complete creation
        currProj.writeConfigFile();

        showTsBrief(tsName);

        return 1;
    }

    public void showTsBrief(String tname)
    {
        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tname);
        File configFile = new File(tsDir, "treeset.cfg");

        if (!configFile.exists())
        {
            mainframe.setInfoString(tname + " information cannot be located");
        } else
        {
            TreeSetObj tso = TreeSetObj.readObjFile(configFile);
            // For example, set ts1 with model 1, region 100 to 400 and 4 trees shows "ts1 :
            // model-MCMC  region-[100 , 400]  tree number-4". Any other model adds no model text.
            String tmp = tname + " :    ";
            if (tso.model == 1)
                tmp += "model-MCMC  ";
            tmp += "region-[" + tso.start_pos + " , " + tso.end_pos + "]  ";
            tmp += "tree number-" + tso.treenum;

            mainframe.setInfoString(tmp);
            mainframe.setHighlightTreeRegion(tso.start_pos, tso.end_pos);
        }
    }

    public void genSummary()
    {
        if (currProj == null)
            return;

        mainframe.loadProjSummary();
    }

    /**
     * get the num of tree that can be evaluated currently
     */
    public int getTreeNum()
    {
        TreeSetObj tso = getCurrTSO();

        // Falls back to 1 when getCurrTSO yields null.
        if (tso != null)
        {
            return tso.treenum;
        }
        return 1;
    }

    /**
     * get current TreeSet Object
     */
    public TreeSetObj getCurrTSO()
    {
        // Requires currTS to be non-null, as set by loadTrees; the File constructor throws
        // NullPointerException for a null child name, and closeProj clears currTS.
        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, currTS);
        return TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg"));
    }

    public String getCurrTsDir()
    {
        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, currTS);
        return tsDir.getAbsolutePath();
    }

    public String getCurrTsName()
    {
        return currTS;
    }

    public String getRunningTs()
    {
        // Returns null when there is no builder or its thread has ended.
        if(tbuilder != null && tbuilder.isAlive())
            return tbuilder.getTsName();

        return null;
    }

    /**
     * select a tree set to load
     * @param tname
     */
    public void loadTrees(String tname)
    {
        currTS = tname;

        // If this set is the one being built, the frame shows live build progress instead of
        // loading files. Otherwise a TreeManager thread loads the set without this call waiting
        // for it.
        if (tbuilder != null && tbuilder.isAlive() && currTS.equals(tbuilder.getTsName()))
        {
            mainframe.setBuildMonitor(currTS, tbuilder.getTreeNum(), tbuilder.getTaskDone());
        } else
        {
            File tsDir = new File(currProj.projDir, "TreeSets");
            tsDir = new File(tsDir, tname);

           TreeManager tmanager = new TreeManager(tsDir.getAbsolutePath(), mainframe);
           tmanager.start();
        }
    }

    public String getCurrMarkerFile()
    {
        // The path is returned whether or not marker.txt exists, so callers must check for the
        // file themselves.
        File dataFile = new File(currProj.projDir, "marker.txt");

        if (dataFile == null)
            return null;

        return dataFile.getAbsolutePath();
    }

    public String getCurrMapFile()
    {
        File mapFile = new File(currProj.projDir, "map.txt");

        if (mapFile == null)
            return null;

        return mapFile.getAbsolutePath();
    }

    public ProjObj getCurrProj()
    {
        return currProj;
    }

    public String getCurrProjName()
    {
        return currProj.projDir.getName();
    }

    /**
     * starting a job to build a treeset
     */
    public void runTreeBuilding(String tsName)
    {
        // Only one build runs at a time; a request made while the builder thread is alive is
        // dropped without notice.
        if (tbuilder != null && tbuilder.isAlive())
        {
            return;
        }

        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tsName);
        File configFile = new File(tsDir, "treeset.cfg");
        // Path prefix sent to the job; the tree.* files that killJob and closeProj delete sit
        // beside it.
        File startFile = new File(tsDir, "tree");
        int sampleSize = currProj.getSampleSize();
        TreeSetObj obj = TreeSetObj.readObjFile(configFile);

        File dataFile = new File(currProj.projDir, "data.txt");
        File debugFile = new File(tsDir, "tbuilding_err.log");
        //treebuilding
        String para = "1&" + dataFile.getAbsolutePath() + "&" + debugFile.getAbsolutePath() + "&" + sampleSize + "&" + startFile.getAbsolutePath() + "&" + obj.start_pos + "&" + obj.end_pos + "&" + obj.treenum + "&" + obj.model;
        // Model 1 appends the MCMC log path plus the first_burnin, burnin, reps, rseed and estcon
        // values stored in treeset.cfg.
        if (obj.model == 1)
        {
            File logFile = new File(tsDir, "mcmc_log");
            para += "&" + logFile.getAbsolutePath() + "&" + obj.first_burnin + "&" + obj.burnin + "&" + obj.reps + "&" + obj.rseed + "&" + obj.estcon;
        }

        tbuilder = new TreeBuilder(this, ppid, port, para, tsName, obj.treenum);
        // jobID 1 makes killJob delete every tree.* and mcmc_log.* file and makes completingJob
        // mark the set finished. Testing stays disabled until completingJob runs.
        jobID = 1;
        mainframe.enableTesting = false;
        tbuilder.start();
        mainframe.setBuildMonitor(tsName, obj.treenum, 0);
    }

    /**
     * starting a job to extend the tree building of an existing treeset
     * @param tsName
     */
    public void runExTreeBuilding(String tsName, int burnin, int first_burnin, int discardNum)
    {
        if (tbuilder != null && tbuilder.isAlive())
        {
            return;
        }

        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tsName);
        File configFile = new File(tsDir, "treeset.cfg");
        File startFile = new File(tsDir, "tree");
        int sampleSize = currProj.getSampleSize();
        TreeSetObj obj = TreeSetObj.readObjFile(configFile);

        File dataFile = new File(currProj.projDir, "data.txt");
        File debugFile = new File(tsDir, "tbuilding_err.log");
        //treebuilding
        String para = "3&" + dataFile.getAbsolutePath() + "&" + debugFile.getAbsolutePath() + "&" + sampleSize + "&" + startFile.getAbsolutePath() + "&" + obj.start_pos + "&" + obj.end_pos + "&" + obj.treenum + "&" + obj.model;
        if (obj.model == 1)
        {
            File logFile = new File(tsDir, "mcmc_log");
            para += "&" + logFile.getAbsolutePath() + "&" + first_burnin + "&" + burnin + "&" + obj.reps + "&" + obj.rseed + "&" + obj.estcon;
        }

        tbuilder = new TreeBuilder(this, ppid, port, para, tsName, obj.treenum);
        jobID = 3;
        // Kept for completingJob, which drops this many existing trees per position before
        // appending the new ones.
        discardTreeNum = discardNum;
        mainframe.enableTesting = false;
        tbuilder.start();
        mainframe.setBuildMonitor(tsName, obj.treenum, 0);
    }

    public void runTreePeeling(String tsName, int lower, int upper, int jump_size, float acc_rate, int perm_num, int start_num)
    {
        // Only a live tester blocks a new test; a running builder does not.
        if (ttester != null && ttester.isAlive())
        {
            return;
        }

        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tsName);
        File debugFile = new File(tsDir, "peeling_err.log");
        int sampleSize = currProj.getSampleSize();

        File dataFile = new File(currProj.projDir, "data.txt");
        // Job code 2, then data file, set directory, error log, sample size and the caller's
        // lower, upper, jump_size, acc_rate, perm_num and start_num.
        String para = "2&" + dataFile.getAbsolutePath() + "&" + tsDir.getAbsolutePath() + "&" + debugFile.getAbsolutePath() + "&" + sampleSize + "&" + lower + "&" + upper + "&" + jump_size + "&" + acc_rate + "&" + perm_num + "&" + start_num;

        jobID = 2;
        ttester = new TreeTester(this, ppid, port, para, tsName);

        // A bin/aperm.exe command is attached only when perm_num is positive.
        if(perm_num > 0){
            String perm = "bin/aperm.exe " + tsDir.getAbsolutePath() + "  " + lower + "   " + upper + "   " + perm_num;
            ttester.setPermStr(perm);
        }
        ttester.start();
        mainframe.showTestOutDlg(ppid, jump_size, acc_rate, currProj.projDir.getName(), tsName, getTreeNum());
    }

    public void computeCI(float cf, String tsName)
    {
        // Each call replaces the reference, so killComputeCI can reach only the latest CiComputer.
        ci_computer = new CiComputer(this, cf, tsName);
        ci_computer.start();
    }

    public void killComputeCI()
    {
        if(ci_computer != null && ci_computer.isAlive()){
            ci_computer.killProc();
        }
    }

    public void doneComputeCI(String ci)
    {
        mainframe.doneComputeCI(ci);
    }

    public void updateTestOut(String info)
    {
        mainframe.updateTOD(info);
    }

    public void evalLogRatio(double svpd, double lnl)
    {
        mainframe.evalLogRatio(svpd, lnl);
    }

    public void doneTreeTesting(String tsName)
    {
        //delete tmp files
        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tsName);

        if(tsDir.exists()){
            File[] ll = tsDir.listFiles();
            for(int i = 0; i < ll.length; i++){
                if(ll[i].getName().startsWith("peeling_ll.")){
                    // peeling_ll.* files are only marked for deletion when the JVM exits, so they
                    // stay on disk for the rest of the session.
                    ll[i].deleteOnExit();
                }
            }
        }

        mainframe.doneTreeTesting();
    }

    public void setTBinput(boolean flag)
    {
        mainframe.setTBinput(flag);
    }

    public void updateBuildProgress(int val)
    {
        mainframe.updateBuildProgress(val);
    }

    public void updateNull()
    {
        mainframe.setInfoString("");
        mainframe.setHighlightTreeRegion(-1, -1);
    }

    /**
     * 1.kill the running job
     * 2.delete all tree files associated with running job
     */
    public void killJob()
    {
        // Only a live build can be killed here; tester and CI jobs are not touched.
        if (tbuilder == null || !tbuilder.isAlive())
            return;

        // Sends code 1 through bin/signal.exe and waits only for the launching thread, not for the
        // builder to stop, before deleting files.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String cmd = "bin/signal.exe " + ppid + "  " + 1;
                try
                {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec(cmd);
                } catch (Exception e)
                {
                    System.err.println("killing job failed\n" + e);
                }
            }
        });
        thread.start();
        try {
            thread.join();
        }catch(Exception e){}

        File tsDir = new File(currProj.projDir, "TreeSets");
        tsDir = new File(tsDir, tbuilder.getTsName());
        File[] ll = tsDir.listFiles();
        for (int i = 0; i < ll.length; i++)
        {
            String tmp = ll[i].getName();
            // A new build (jobID 1) loses all its tree.* and mcmc_log.* files. An extension (jobID
            // 3) loses only names ending in .ex, which leaves the trees from the earlier build.
            if (jobID == 1)
            {
                if (tmp.startsWith("tree.") || tmp.startsWith("mcmc_log."))
                    ll[i].delete();
            }
            if (jobID == 3)
            {
                if ((tmp.startsWith("tree.") || tmp.startsWith("mcmc_log.")) && tmp.endsWith(".ex"))
                {
                    ll[i].delete();
                }
            }
        }
    }

    public void completingJob(String tsName, int done, int tb_tasknum)
    {
        // done below tb_tasknum means the job was cancelled. Both outcomes are suppressed after
        // closeProj has stopped a build.
        if (exitTrigger)
            return;

        mainframe.enableTesting = true;
        if (done < tb_tasknum)
        {
            JOptionPane.showMessageDialog(null, "Job is cancelled", tsName, JOptionPane.INFORMATION_MESSAGE);

            //update summary
            if(jobID == 1)
                mainframe.loadTreeSummary(tsName, null);

            if (jobID == 3)
            {
                File dir = new File(currProj.projDir, "TreeSets");
                dir = new File(dir, tsName);
                TreeManager tm = new TreeManager(dir.getAbsolutePath(), mainframe);
                tm.start();
                try {
                    tm.join();
                }catch(Exception e){}
            }
        } else
        {
            File tsDir = new File(currProj.projDir, "TreeSets");
            tsDir = new File(tsDir, tsName);
            TreeSetObj tso = TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg"));

            // A completed extension is merged into the set. At each position the old and .ex MCMC
            // logs are merged, the first discardTreeNum trees are dropped, the rest are renumbered
            // from 1, and the .ex trees are appended after them.
            if (jobID == 3)
            {
                //merge mcmc file
                int newRep = 0;

                float jump = 0;
                if (tso.treenum > 1)
                {
                    // Positions spread evenly over the region and are truncated to int. Start 100,
                    // end 400 and 4 trees give jump 100 and positions 100, 200, 300, 400; a single
                    // tree uses only start_pos.
                    jump = (float) (tso.end_pos - tso.start_pos) / (tso.treenum - 1);
                }
                for (int i = 0; i < tso.treenum; i++)
                {
                    int pos = (int) (tso.start_pos + jump * i);
                    String name1 = "mcmc_log." + pos;
                    String name2 = "mcmc_log." + pos + ".ex";
                    File oldMcmcLog = new File(tsDir, name1);
                    File newMcmcLog = new File(tsDir, name2);

                    // A position lacking either log is skipped entirely, so its trees are neither
                    // dropped nor renumbered.
                    if(!oldMcmcLog.exists() || !newMcmcLog.exists())
                        continue;

                    MergeFile.mergeFile(oldMcmcLog, newMcmcLog);

                    //delete tree files
                    if(discardTreeNum > 0){
                            // With reps 10 and discardTreeNum 3, tree.<pos>.1 to .3 are deleted
                            // and .4 to .10 are renamed to .1 to .7. The rename runs in ascending
                            // order, so each target name is already free.
                            for (int j = 1; j <= discardTreeNum; j++)
                            {
                                name1 = "tree." + pos + "." + j;
                                File file = new File(tsDir, name1);

                                if(file.exists())
                                    file.delete();
                            }

                            for(int j = discardTreeNum+1; j <= tso.reps; j++){
                                name1 = "tree." + pos + "." + j;
                                name2 = "tree."+pos+"."+(j-discardTreeNum);
                                File file1 = new File(tsDir, name1);
                                File file2 = new File(tsDir, name2);

                                if(file1.exists())
                                    file1.renameTo(file2);
                            }
                    }


                    // append the extended trees after the kept ones
                    for (int j = 0; ; j++)
                    {
                        name1 = "tree." + pos + "." + (j + 1) + ".ex";
                        name2 = "tree." + pos + "." + (j + 1 + tso.reps - discardTreeNum);
                        File file1 = new File(tsDir, name1);
                        File file2 = new File(tsDir, name2);
                        if(!file1.exists()){
                            // newRep keeps the .ex count of the first position with both logs;
                            // later positions do not change it.
                            if(newRep == 0)
                                newRep = j;
                            break;
                        }
                        file1.renameTo(file2);
                    }
                }

                //update reps count
                tso.reps += newRep-discardTreeNum;
                tso.writeParamFile(tsDir);
                discardTreeNum = 0;
            }

            if (jobID == 1)
            {
                // A completed new build is marked with status F in treeset.cfg.
                tso.status = "F";
                tso.writeParamFile(tsDir);
            }

            // Trees are reloaded only when the finished set is the one on display, and the load is
            // awaited before the completion message appears.
            if (tsName.equals(currTS))
            {
                //update
                TreeManager tm = new TreeManager(tsDir.getAbsolutePath(), mainframe);
                tm.start();
                try {
                    tm.join();
                } catch(Exception e){}
            }
            JOptionPane.showMessageDialog(null, "Job is completed", tsName, JOptionPane.INFORMATION_MESSAGE);
        }

        // Reset on both the cancelled and the completed path.
        jobID = 0;
    }
}
