/*
 * Runs each engine job through App the way the GUI starts it: tree building, extended building,
 * peeling, killing a job, and handing a computed interval to the peeling dialog. Every test talks
 * to the one server socket returned by Engine.listen. Each test gets a new App with project "proj"
 * set to that socket's port, and its frame is disposed afterwards. Jobs run on threads that App
 * starts, so tests call Fixtures.waitJobs before they check files, treeset.cfg or the messages
 * collected by Fixtures.
 */
package Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Controller.App;
import Controller.Fixtures;

import Native.Engine;

import Obj.TreeSetObj;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the engine through App, as the GUI sends it, with the engine stand-in on a loopback port.
 */
public class EngineJobsTest
{
    /**
     * Opened once for the class, so every App built in open() connects to the same port.
     */
    static ServerSocket engine;
    App app;
    MainFrame frame;

    @BeforeClass
    public static void startEngine() throws Exception
    {
        engine = Engine.listen();
    }

    @Before
    public void open() throws Exception
    {
        app = Fixtures.newProject(engine.getLocalPort());
        frame = Fixtures.frame(app);
    }

    @After
    public void close()
    {
        frame.dispose();
    }

    /**
     * Creates the tree set, shows it and starts its build on the event thread, then returns
     * without waiting. The returned folder is projDir/TreeSets/<ts>, where the job writes its tree
     * and log files.
     */
    private File startBuild(String ts, int treenum, int reps) throws Exception
    {
        Fixtures.edt(() -> {
            app.createTreesetSpace(ts, new TreeSetObj(1, 1000, 8500, treenum, 5, 10, reps, 3, 0));
            app.loadTrees(ts);
            app.runTreeBuilding(ts);
        });
        return new File(app.getCurrProj().projDir, "TreeSets/" + ts);
    }

    private File build(String ts) throws Exception
    {
        File tsDir = startBuild(ts, 3, 4);
        Fixtures.waitJobs(app);
        return tsDir;
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * The limit of -1 keeps trailing empty pieces, so a match at the very end is still counted.
     * For example, "xax" split on "x" gives "", "a", "" and a count of 2. part is read as a
     * regular expression.
     */
    private static int count(String text, String part)
    {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void builtTreeSetHasItsTreesAndLogsAndIsFinished() throws Exception
    {
        File tsDir = build("ts1");
        // Three trees from 1000 to 8500 are expected at evenly spaced positions, (8500 - 1000) / 2
        // = 3750 apart, which gives 1000, 4750 and 8500.
        int[] positions = {1000, 4750, 8500};
        for (int i = 0; i < positions.length; i++)
        {
            for (int rep = 1; rep <= 4; rep++)
                assertTrue(new File(tsDir, "tree." + positions[i] + "." + rep).exists());
            // With 4 replicates there are tree files .1 to .4 and no .5, and each position's MCMC
            // log has one "loglik Step" entry per replicate.
            assertFalse(new File(tsDir, "tree." + positions[i] + ".5").exists());
            assertEquals(4, count(read(new File(tsDir, "mcmc_log." + positions[i])), "loglik Step"));
        }
        // A finished build is marked "F" in treeset.cfg, enables the peeling menu item, and shows
        // a completion box that Fixtures closes and records.
        assertEquals("F", TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg")).status);
        assertTrue(frame.peelItem.isEnabled());
        assertTrue(Fixtures.messages.contains("Job is completed"));
    }

    @Test
    public void extensionDiscardingOneTreeRenumbersAndMerges() throws Exception
    {
        File tsDir = build("ts1");
        // The old second replicate is saved so it can be compared after the extension. With one
        // tree discarded, it is expected to move to replicate 1. Replicates 1 to 7 should then
        // exist, with no .8 and no leftover ".ex" files. The log keeps the first build's 4 entries
        // and gains 4 more, and treeset.cfg records 7.
        byte[] second = Files.readAllBytes(new File(tsDir, "tree.4750.2").toPath());
        Fixtures.edt(() -> app.runExTreeBuilding("ts1", 3, 3, 1));
        Fixtures.waitJobs(app);

        assertTrue(java.util.Arrays.equals(second, Files.readAllBytes(new File(tsDir, "tree.4750.1").toPath())));
        for (int rep = 1; rep <= 7; rep++)
            assertTrue(new File(tsDir, "tree.4750." + rep).exists());
        assertFalse(new File(tsDir, "tree.4750.8").exists());
        String[] left = tsDir.list();
        for (int i = 0; i < left.length; i++)
            assertFalse(left[i], left[i].endsWith(".ex"));
        String log = read(new File(tsDir, "mcmc_log.4750"));
        assertTrue(log.contains("Extended tree building"));
        assertEquals(8, count(log, "loglik Step"));
        assertEquals(7, TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg")).reps);
    }

    @Test
    public void jobsOfATreeSetThatIsNotViewedStillFinishIt() throws Exception
    {
        // ts1 is built without loadTrees, and later extended while ts2 is the one shown. This
        // checks that jobs for a tree set that is not being viewed still update its config to 8
        // replicates and clean up its ".ex" logs.
        File tsDir = new File(app.getCurrProj().projDir, "TreeSets/ts1");
        Fixtures.edt(() -> {
            app.createTreesetSpace("ts1", new TreeSetObj(1, 1000, 8500, 3, 5, 10, 4, 3, 0));
            app.runTreeBuilding("ts1");
        });
        Fixtures.waitJobs(app);
        assertEquals("F", TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg")).status);

        Fixtures.edt(() -> {
            app.createTreesetSpace("ts2", new TreeSetObj(1, 1000, 8500, 3, 5, 10, 4, 3, 0));
            app.loadTrees("ts2");
            app.runExTreeBuilding("ts1", 3, 3, 0);
        });
        Fixtures.waitJobs(app);
        assertEquals(8, TreeSetObj.readObjFile(new File(tsDir, "treeset.cfg")).reps);
        assertTrue(new File(tsDir, "tree.4750.8").exists());
        assertFalse(new File(tsDir, "mcmc_log.4750.ex").exists());
    }

    @Test
    public void closingTheConfirmationWithoutAnAnswerKeepsTheBuildAndProject() throws Exception
    {
        // 2000 trees with 20 replicates keep the build running while closeProj asks for
        // confirmation. Fixtures closes that box without an answer, so -1 is expected, and the
        // project and running tree set stay as they were. The job is then killed and joined, so it
        // does not outlive the test.
        File tsDir = startBuild("big", 2000, 20);
        int[] answer = new int[1];
        Fixtures.edt(() -> answer[0] = app.closeProj(false));
        assertEquals(-1, answer[0]);
        assertEquals(tsDir.getParentFile().getParentFile(), app.getCurrProj().projDir);
        assertEquals("big", app.getRunningTs());

        Fixtures.edt(() -> app.killJob());
        Fixtures.waitJobs(app);
    }

    @Test
    public void peelingFillsTheConsoleWithOneRowATreeAndPValues() throws Exception
    {
        build("ts1");
        // Started with invokeLater so this thread is free to poll. It waits up to 30 s (600 × 50
        // ms) until the output dialog exists and its OK button is enabled.
        SwingUtilities.invokeLater(() -> app.runTreePeeling("ts1", 1000, 8500, 5, 0.1f, 20, 1));
        for (int i = 0; i < 600 && (frame.testOutDlg == null || !frame.testOutDlg.okButton.isEnabled()); i++)
            Thread.sleep(50);
        String text = frame.testOutDlg.console.getText();
        Fixtures.edt(() -> frame.testOutDlg.setVisible(false));

        // Counts rows of three tokens that begin with a tree position. 3 positions × 4 replicates
        // give 12 rows, and each row's third token, the likelihood, must be positive.
        int rows = 0;
        StringTokenizer lines = new StringTokenizer(text, "\n");
        while (lines.hasMoreTokens())
        {
            StringTokenizer row = new StringTokenizer(lines.nextToken());
            if (row.countTokens() == 3 && row.nextToken().matches("1000|4750|8500"))
            {
                row.nextToken();
                assertTrue(Double.parseDouble(row.nextToken()) > 0);
                rows++;
            }
        }
        assertEquals(12, rows);
        assertTrue(text, text.contains("Likelihood ratio test p-value:  "));
        assertTrue(text, text.contains("Permutation test p-value:  "));
    }

    @Test
    public void killedBuildStopsAndLeavesNoTreeFiles() throws Exception
    {
        File tsDir = startBuild("big", 2000, 20);
        // Waits up to about 6 s for at least one finished task, so the kill lands on a running
        // build. Afterwards fewer than all 2000 tasks are done and no tree or log files remain.
        for (int i = 0; i < 600 && Fixtures.taskDone(app) < 1; i++)
            Thread.sleep(10);
        Fixtures.edt(() -> app.killJob());
        Fixtures.waitJobs(app);

        assertTrue(Fixtures.taskDone(app) < 2000);
        assertTrue(Fixtures.messages.contains("Job is cancelled"));
        String[] left = tsDir.list();
        for (int i = 0; i < left.length; i++)
            assertFalse(left[i], left[i].startsWith("tree.") || left[i].startsWith("mcmc_log."));
    }

    @Test
    public void computedIntervalIsHandedToThePeelingDialog() throws Exception
    {
        // The dialog is built directly so computeCI has a dialog to report to. Its percentile
        // stays -1 until a result arrives, which the loop below polls for. At 0.9 the expected
        // interval is 2500 to 4000: their likelihoods, 5e-18 + 4e-18 = 9e-18, make up about 98% of
        // the roughly 9.14e-18 total, while 2500 alone covers only about 55%.
        frame.testOutDlg = new TestOutDlg(frame, 0, 5, 0.1f, "proj", "ts1", 4);
        File out = Fixtures.write(new File(Fixtures.tempDir(), "peeling_out"),
            "            Project:  proj        TreeSet:  ts1\n"
            + "         Tree position                           Tree number                              Likelihood\n"
            + "      1000     1     1.0E-20\n      1000     2     3.0E-20\n"
            + "      2500     1     5.0E-18\n      4000     1     4.0E-18\n      5500     1     1.0E-19\n"
            + "                                Likelihood ratio test p-value:  0.0100\n");
        Fixtures.edt(() -> frame.computeCI(0.9f, out.getAbsolutePath()));
        for (int i = 0; i < 400 && frame.testOutDlg.percentile == -1f; i++)
            Thread.sleep(50);
        assertEquals(0.9f, frame.testOutDlg.percentile, 0);
        assertEquals(2500, frame.testOutDlg.ci_start);
        assertEquals(4000, frame.testOutDlg.ci_end);
    }
}
