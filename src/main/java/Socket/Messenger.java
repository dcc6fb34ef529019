package Socket;

import Controller.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

public class Messenger extends Thread {

    App controller;
    String cmdstr;
    String tsName;
    int treenum;    //total tree number
    int taskdone;
    final int ppid;	
    final int port;

    public Messenger(App c, int ppid, int port, String cmstr, 
	String tsn, int tnum) {
	controller = c;
	cmdstr = cmstr;
	tsName = tsn;
	treenum = tnum;
	this.ppid = ppid;
	this.port = port;
    }

    public void run() {
	try{
	    InetAddress addr = InetAddress.getByName("127.0.0.1");
	    Socket socket = new Socket(addr, port);

	    try {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream() )),true);

		controller.setTBinput(false);

		out.println(cmdstr);

		// Spins until the server has sent the first bytes of its reply.
		while(!reader.ready()) { }

		String cmdline=null;
		while (true) {
		    cmdline = reader.readLine();
		    if (cmdline==null)	break;
		    parseStr(cmdline);
		    // The line with "BYE" is still parsed before the loop stops.
		    if (cmdline.indexOf("BYE")>=0)  break;
		}
		System.out.println("communication complete\n");

	    } finally {
		socket.close();
		controller.setTBinput(true);
	    }
	} catch (IOException e) {
	    System.err.println(e);
	}
	// Also runs after a failed connection, then reporting the task count still at 0.
	controller.completingJob(tsName, taskdone, treenum);
    }

    private void parseStr(String cmdline) {
        if (cmdline==null) {
            return;
        }

        // Lines without '#' carry no progress and are ignored.
        if (cmdline.indexOf("#")<0)
            return;

        StringTokenizer tkz = new StringTokenizer(cmdline,"#");
        String tag = tkz.nextToken();
        String val = null;

        // progress lines look like "task#<number>"
        if (tag.indexOf("task")>=0) {
            val = tkz.nextToken();
            try {
                taskdone = Integer.parseInt(val);
                controller.updateBuildProgress(taskdone);
            } catch (NumberFormatException e) {
            	System.err.println(e);
            }   
        }   
    }

    public String getTsName() {
	return tsName;
    }

    public int getTreeNum() {
	return treenum;
    }

    public int getTaskDone() {
	return taskdone;
    }

}
