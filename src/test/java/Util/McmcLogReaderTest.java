/*
 * Checks that parseLog reads only the "loglik Step" lines and returns their step numbers and log
 * likelihoods as pairs in one flat array, skipping comment and other lines.
 */
package Util;

import static org.junit.Assert.assertArrayEquals;

import Controller.Fixtures;

import java.io.File;

import org.junit.Test;

public class McmcLogReaderTest
{
    @Test
    public void parseLogPairsStepNumbersWithLogLikelihoods() throws Exception
    {
        File log = Fixtures.write(new File(Fixtures.tempDir(), "mcmc_log.2500"),
            "# MCMC log\nloglik Step : 1 -120.5\nburnin done\nloglik Step : 2 -118.25\n");
        assertArrayEquals(new double[] {1, -120.5, 2, -118.25}, new McmcLogReader(log, "2500").parseLog(), 0);
    }
}
