/*
 * Round-trips project and tree-set settings through their files. A project is created in a
 * temporary folder from a data file and given tree sets, then written out and reloaded from its
 * .tpj file. A tree-set object is written to treeset.cfg in a folder and read back. Each reloaded
 * object is compared with its original on the values the tests name.
 */
package Obj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Controller.Fixtures;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ProjObjTest
{
    @Test
    public void createdProjectReopensWithItsTreeSets() throws Exception
    {
        File dir = Fixtures.tempDir();
        File data = Fixtures.write(new File(dir, "source.txt"), Fixtures.DATA);
        // The constructor is expected to copy the data file into a new folder p1 under dir as
        // data.txt, and to take the sample size of 6 from it.
        ProjObj proj = new ProjObj("p1", dir.getAbsolutePath(), data.getAbsolutePath());
        assertEquals(Fixtures.DATA, new String(Files.readAllBytes(new File(dir, "p1/data.txt").toPath())));
        assertEquals(6, proj.getSampleSize());

        new File(proj.projDir, "TreeSets/ts1").mkdirs();
        proj.addTs("ts1");
        proj.addTs("gone");   // no folder: not read back
        proj.writeConfigFile();

        File tpj = new File(dir, "p1/p1.tpj");
        // The config file is expected to begin with the sample size, written as a Key==value line.
        assertTrue(new String(Files.readAllBytes(tpj.toPath())).startsWith("SampleSize==6\n"));
        ProjObj back = ProjObj.loadProjObj(tpj);
        assertEquals(6, back.getSampleSize());
        assertArrayEquals(new String[] {"ts1"}, back.getTsList());
        assertEquals(proj.projDir, back.projDir);
    }

    @Test
    public void treeSetObjReadsBackWhatItWrote() throws Exception
    {
        File dir = Fixtures.tempDir();
        TreeSetObj tso = new TreeSetObj(1, 1000, 8500, 4, 100, 300, 200, 7, 1);
        tso.status = "F";
        tso.writeParamFile(dir);

        TreeSetObj back = TreeSetObj.readObjFile(new File(dir, "treeset.cfg"));
        assertEquals(tso.getConfig(), back.getConfig());
        // The name read back is expected to equal the folder the file was written to, since the
        // constructor was given no name.
        assertEquals(dir.getName(), back.name);
        // 300 is the sixth constructor argument above, so this checks that a single parameter
        // survives the write and the read.
        assertEquals(300, back.first_burnin);
    }
}
