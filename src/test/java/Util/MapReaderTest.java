/*
 * Checks that readMap keeps a non-numeric map entry as 0 in its place, so the positions after it
 * keep their indexes.
 */
package Util;

import static org.junit.Assert.assertArrayEquals;

import Controller.Fixtures;

import java.io.File;

import org.junit.Test;

public class MapReaderTest
{
    @Test
    public void nonNumericPositionLeavesTheOthersInPlace() throws Exception
    {
        File map = Fixtures.write(new File(Fixtures.tempDir(), "map.txt"), "1000 x 4000 5500\n");
        assertArrayEquals(new float[] {1000, 0, 4000, 5500}, new MapReader(map).readMap(), 0);
    }
}
