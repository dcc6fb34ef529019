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

public class TreeTester extends Thread {
	App controller;
	String cmdstr;
	String tsName;
	int taskdone;
        final int ppid;
	final int port;
	String permStr;
	int header_space = -1;
	/**
	 * -1 marks max_prob and null_prob as not yet set; max_prob is replaced only by larger values.
	 */
	double max_prob = -1;
	double null_prob = -1;

	public TreeTester(App ctrlr, int ppid, int port, String cmdstr, String tsName) {
		controller = ctrlr;
		this.cmdstr = cmdstr;
		this.tsName = tsName;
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

				out.println(cmdstr);

				while(!reader.ready()) { }

				String cmdline=null;
				while (true) {
					cmdline = reader.readLine();
					if (cmdline==null)      break;
					parseStr(cmdline);
					if (cmdline.indexOf("BYE")>=0)  break;
				}
			} finally {
				socket.close();
			}
		} catch (IOException e) {}

		this.controller.evalLogRatio(this.max_prob, this.null_prob);
		// The extra command runs only after the socket exchange has ended.
		if (permStr != null){
			try {
				Process proc = Runtime.getRuntime().exec(permStr);
				BufferedReader procResult =
					new BufferedReader(new InputStreamReader(proc.getInputStream()));
				String line = null;
				//loop continuously to read the result of the program
				try {
					while ((line=procResult.readLine())!=null) {
						controller.updateTestOut(line);
					}
				} catch (IOException e2) {
					System.err.println(e2);
				}
			} catch (IOException e) {
				System.err.println(e);
			}
		}

		controller.doneTreeTesting(tsName);
	}

	public void setPermStr(String perm) {
		this.permStr=perm;
	}

	private void parseStr(String cmdline) {
		// Other lines are ignored; the rest split on whitespace into tag, tree position, tree
		// number, likelihood and null value.
		if (cmdline.indexOf("rst")<0) 	
			return;

		StringTokenizer tkz = new StringTokenizer(cmdline);
		String tag = tkz.nextToken();
		String treePos = tkz.nextToken();
		//if tree position is too short, header is messed up
		//add spaces to align it
		int nameLen = treePos.length();
		// Pads by two spaces per character short of 12: "1-500" (5 characters) gets 14 leading
		// spaces, and positions of 12 or more get none.
		int extraLen = 12 - nameLen;
		for (int i=0; i<extraLen*2; i++) {
			treePos = " " + treePos;
		}
		String treeNo = tkz.nextToken();
		String likelihood = tkz.nextToken();
		String rst = treePos;
		rst += "                                     ";
		rst += treeNo;
		rst += "                                     ";
		rst += likelihood;

		try {
			double pb = Double.parseDouble(likelihood);
			if (pb>max_prob)  max_prob = pb;
		} catch (NumberFormatException e) {}

		// The null value is read once, from the first rst line; if it fails to parse it stays -1
		// and the next rst line is tried.
		if (null_prob==-1) {
			String val = tkz.nextToken();
			try {
				null_prob = Double.parseDouble(val);
			} catch (NumberFormatException e) {}
		}

		controller.updateTestOut(rst);
	}
}
