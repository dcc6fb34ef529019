/*
 * Checks that checkFile returns an empty string for the fixture data, and, for a file where one
 * haplotype is cut to five markers, a message naming both counts and the line.
 */
package Util;

import static org.junit.Assert.assertEquals;

import Controller.Fixtures;

import java.io.File;

import org.junit.Test;

public class DataHandlerTest
{
    @Test
    public void checkFileAcceptsGoodDataAndNamesAHaplotypeOfWrongLength() throws Exception
    {
        File dir = Fixtures.tempDir();
        assertEquals("", DataHandler.checkFile(Fixtures.write(new File(dir, "good.txt"), Fixtures.DATA)));

        File bad = Fixtures.write(new File(dir, "bad.txt"), Fixtures.DATA.replace("112211", "11221"));
        assertEquals("Number of markers (5) does not match the map (6) in line 5", DataHandler.checkFile(bad));
    }
}
