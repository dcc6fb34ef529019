/*
 * Runs an external program in its own thread, joins its standard output lines without separators,
 * and hands the text to controller.doneComputeCI; killProc ends the thread early and reports null
 * instead.
 */
package Socket;

import Controller.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CiComputer extends Thread {

    App controller;
    private Process proc;
    String cmdStr = "bin/compute_ci.exe ";

    public CiComputer(App c, float level, String arg) {
        controller = c;
        // exec splits on whitespace, so level 0.95 and arg "x" run the program with the two
        // arguments "0.95" and "x".
        cmdStr += " "+level+"    "+arg;
    }

    public void run() {

	String resultStr = "";
        try {   
            proc = Runtime.getRuntime().exec(cmdStr);
            BufferedReader procResult =
                new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;

            //loop continuously to read the result of the program
            try {
                while ((line=procResult.readLine())!=null) {
		    resultStr += line;
		}
            } catch (IOException e2) {
                // A read error reports null, while a failed launch leaves the empty string to be
                // reported.
                resultStr = null;
            }   
        } catch (IOException e) {
            System.err.println(e);
        }   
	controller.doneComputeCI(resultStr);
    }

    public void killProc() {
        if (proc!=null) {
	    proc.destroy();
        }    

        proc=null;
	// Stops this thread, then reports null to the controller.
	super.stop();
	controller.doneComputeCI(null);
    }
}
