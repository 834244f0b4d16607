/*
 * Writes CPU and memory rows into a node status data file, reads them back filtered by a time
 * range, and checks the info file that describes the data file, its host and its meta data. Each
 * helper is built on a status path in the temporary folder, with one meta entry, cpu.count=4.
 */
package org.pelbevel.grid.util.io;

import static org.junit.Assert.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GridNodeStatusFileHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final SimpleDateFormat STAMP =
            new SimpleDateFormat(GridNodeStatusFileHelper.TIMESTAMP_PATTERN);

    private GridNodeStatusFileHelper helper() throws Exception {
        Hashtable<String, String> meta = new Hashtable<String, String>();
        meta.put("cpu.count", "4");
        return new GridNodeStatusFileHelper(new File(tmp.getRoot(), "status").getPath(), meta);
    }

    @Test
    public void rowsComeBackFilteredByDate() throws Exception {
        GridNodeStatusFileHelper helper = helper();
        for (String time : new String[] {"10:00.00-01.02.07", "11:00.00-01.02.07", "12:00.00-01.02.07"})
            helper.addDataRow(Arrays.asList(time, "0.1", "0.2", "0.3", "1024", "512"));

        // Of the rows at 10, 11 and 12 o'clock, only 11:00 comes back for the range 11:00 to
        // 12:00, so the start is inclusive and the end exclusive.
        String content = helper.getDataFileContent(STAMP.parse("11:00.00-01.02.07"), STAMP.parse("12:00.00-01.02.07"));

        assertEquals("Timestamp;CPUUsage(Last Minute);CPUUsage(Last 5 Minutes);CPUUsage(Last 15 Minutes);"
                + "TotalMemory;FreeMemory\r\n11:00.00-01.02.07;0.1;0.2;0.3;1024;512\r\n", content);
        // Without a range all three rows come back below the header, which gives four
        // CRLF-separated lines.
        assertEquals(4, helper.getDataFileContent().split("\r\n").length);
    }

    @Test
    public void infoFileParsesBackAndIsListed() throws Exception {
        GridNodeStatusFileHelper helper = helper();
        // Creating the helper is expected to leave exactly one info file in the status folder.
        String[] infos = helper.listInfoFiles();
        assertEquals(1, infos.length);

        GridNodeStatusFileHelper read = new GridNodeStatusFileHelper(infos[0]);

        assertEquals(helper.getDataFilename(), read.getDataFilename());
        assertEquals(helper.getHostName(), read.getHostName());
        assertEquals("4", read.getMetaData().get("cpu.count"));

        // Here lines are separated by \n\r and the meta entry carries a leading #; its key comes
        // back without the #.
        GridNodeStatusFileHelper text = new GridNodeStatusFileHelper(
                "Data File=/data/GridNodeStatus.csv\n\rHostname=node01.grid.example\n\r#cpu.count=1\n\r");
        assertEquals("/data/GridNodeStatus.csv", text.getDataFilename());
        assertEquals("node01.grid.example", text.getHostName());
        assertEquals("1", text.getMetaData().get("cpu.count"));
    }

    /**
     * A row needs six values; a row with only two fails with ArrayIndexOutOfBoundsException.
     */
    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void refusesRowOfWrongLength() throws Exception {
        helper().addDataRow(Arrays.asList("10:00.00-01.02.07", "0.1"));
    }
}
