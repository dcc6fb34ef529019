/*
 * Checks that a merge which cannot read the extension log leaves the main log's text unchanged and
 * the extension path still in place.
 */
package Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Controller.Fixtures;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MergeFileTest
{
    // a folder where the extension's log should be: reading it fails
    @Test
    public void unreadableExtensionLogLeavesBothFilesAsTheyWere() throws Exception
    {
        File dir = Fixtures.tempDir();
        File log = Fixtures.write(new File(dir, "mcmc_log.1000"), "loglik Step : 1 -10.5\n");
        File ex = new File(dir, "mcmc_log.1000.ex");
        ex.mkdir();
        MergeFile.mergeFile(log, ex);
        assertEquals("loglik Step : 1 -10.5\n", new String(Files.readAllBytes(log.toPath())));
        // The extension path must still exist, so a failed merge is expected not to delete it.
        assertTrue(ex.exists());
    }
}
