package Controller;

import Gui.MainFrame;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the tests share: data and tree files, an App as Start makes it, and a closer of message boxes.
 */
public class Fixtures
{
    /**
     * Six positions on the P line, one per digit in each of the six genotype rows.
     */
    public static final String DATA = "# 6 markers, 3 controls, 3 cases\n"
        + "P 1000 2500 4000 5500 7000 8500\n"
        + "0 3\n121121\n112211\n221121\n"
        + "1 3\n122222\n212222\n122212\n";

    // tips 0, 1, 2 under internal nodes 3 (0 and 1) and 4, the root
    public static final String TREE = "tree at position 2500\n"
        + "4 2.0 3 2 0 0 -1 6 0.6667\n"
        + "3 1.0 0 1 0 0 -1 6 0.5\n"
        + "0 0 0 0 -1 6 0 121121\n"
        + "1 0 0 0 -1 6 1 122222\n"
        + "2 0 0 0 -1 6 1 212222\n";

    /** the texts of the message boxes closed so far */
    public static final Vector messages = new Vector();

    /**
     * One daemon poller per JVM closes every shown JOptionPane dialog, so modal message boxes
     * never block a test, and records each message for the tests to check.
     */
    static
    {
        Thread closer = new Thread(new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++)
                    {
                        final Window w = windows[i];
                        if (w.isShowing() && w instanceof JDialog
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                        {
                            messages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                            // Disposed on the event thread. If that thread is busy through another
                            // 50 ms pass, the same message can be added twice; tests only use
                            // contains.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    w.dispose();
                                }
                            });
                        }
                    }
                    try
                    {
                        Thread.sleep(50);
                    } catch (InterruptedException e)
                    {
                        // An interrupt ends the poller.
                        return;
                    }
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
    }

    public static File tempDir() throws IOException
    {
        return Files.createTempDirectory("finemap").toFile();
    }

    public static File write(File file, String text) throws IOException
    {
        PrintStream out = new PrintStream(new FileOutputStream(file));
        out.print(text);
        out.close();
        return file;
    }

    public static File writeTree(File file, String text) throws IOException
    {
        // Tree files are written zlib-deflated, in the form TreeManagerTest reads back.
        PrintStream out = new PrintStream(new DeflaterOutputStream(new FileOutputStream(file)));
        out.print(text);
        out.close();
        return file;
    }

    /** an App as Start makes it, with its history file in a folder of its own */
    public static App newApp(int port) throws IOException
    {
        // A fresh home folder per App, so its history file starts empty and no earlier test's
        // recent projects show.
        System.setProperty("user.home", tempDir().getAbsolutePath());
        return new App((int) ProcessHandle.current().pid(), port);
    }

    /** a new App with a project "proj" made from DATA */
    public static App newProject(int port) throws Exception
    {
        final App app = newApp(port);
        File dir = tempDir();
        final String data = write(new File(dir, "data.in"), DATA).getAbsolutePath();
        edt(() -> app.createProj("proj", dir.getAbsolutePath(), data, true));
        return app;
    }

    /** runs what a menu or a button would run, on the event thread */
    public static void edt(Runnable action) throws Exception
    {
        SwingUtilities.invokeAndWait(action);
    }

    public static MainFrame frame(App app)
    {
        return app.mainframe;
    }

    /** waits for the running tree building and peeling to end */
    public static void waitJobs(App app) throws InterruptedException
    {
        // Each join waits at most 60 s; a job still running after that is not reported here. Null
        // means that job never started.
        if (app.tbuilder != null)
            app.tbuilder.join(60000);
        if (app.ttester != null)
            app.ttester.join(60000);
    }

    public static int taskDone(App app)
    {
        // Throws NullPointerException if no build was started.
        return app.tbuilder.getTaskDone();
    }
}
