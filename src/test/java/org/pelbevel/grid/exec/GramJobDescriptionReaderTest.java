/*
 * Round-trips GRAM job descriptions through their XML text and the reader. A job with every field
 * set is written with toString, checked for key XML fragments, then parsed back from the string
 * and from a file and compared field by field. A multi-job made of two such jobs must come back as
 * a GramMultiJobDescription. Inputs that are no job description must read as null rather than
 * throw.
 */
package org.pelbevel.grid.exec;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GramJobDescriptionReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GramJobDescriptionReader reader = new GramJobDescriptionReader();

    /**
     * Builds one job with a PBS factory endpoint, two arguments, three environment values, stdin
     * and stdout files, a working directory, a queue, resource limits, a count of 4, and one
     * stage-in and one stage-out transfer.
     */
    private static GramJobDescription job(String executable) {
        GramJobDescription job = new GramJobDescription();
        job.setFactoryEndpoint("https://gram.example:8443/wsrf/services/ManagedJobFactoryService",
                GramJobDescription.PBS_JOB);
        job.setExecutable(executable);
        job.addArgument("-v");
        job.addArgument("input.dat");
        job.addEnvironmentValue("LANG", "C");
        job.addEnvironmentValue("DEPTH", "3");
        job.addEnvironmentValue("MODE", "fast");
        job.setStdInFilename("in.txt");
        job.setStdOutFilename("out.txt");
        job.setWorkingDirectory("/work");
        job.setQueueName("short");
        // The three numbers come back as max time 60, min memory 128 and max memory 512, so
        // setResources takes them in that order.
        job.setResources(60, 128, 512);
        job.setCount(4);
        job.addStageInComponent("gsiftp://src.example/in.dat", "file:///work/in.dat");
        job.addStageOutComponent("file:///work/out.dat", "gsiftp://src.example/out.dat");
        return job;
    }

    private static void assertSameJob(GramJobDescription read) {
        assertEquals("/bin/run", read.getExecutable());
        assertEquals("PBS", read.getJobType());
        assertEquals("https://gram.example:8443/wsrf/services/ManagedJobFactoryService", read.getFactoryEndpoint());
        assertEquals("C", read.getEnvironmentValue("LANG"));
        assertEquals("3", read.getEnvironmentValue("DEPTH"));
        assertEquals("fast", read.getEnvironmentValue("MODE"));
        assertEquals("in.txt", read.getStdInFilename());
        assertEquals("out.txt", read.getStdOutFilename());
        // job sets no stderr file, yet the read job names stderr.log under GLOBUS_USER_HOME, so a
        // default is filled in on write or on read.
        assertEquals(GramJobDescription.GLOBUS_USER_HOME + "/stderr.log", read.getStdErrFilename());
        assertEquals("/work", read.getWorkingDirectory());
        assertEquals("short", read.getQueueName());
        assertEquals(60, read.getMaxTime());
        assertEquals(128, read.getMinMemory());
        assertEquals(512, read.getMaxMemory());
        // Arguments are checked through the regenerated XML: -v must come directly before
        // input.dat, each in its own argument element.
        assertTrue(read.toString().contains("<argument>-v</argument>\n<argument>input.dat</argument>"));
    }

    @Test
    public void writesAndReadsSingleJobFromStringAndFile() throws Exception {
        String xml = job("/bin/run").toString();
        assertTrue(xml.contains("<fileStageIn><transfer>\n<sourceUrl>gsiftp://src.example/in.dat</sourceUrl>"));
        assertTrue(xml.contains("<fileStageOut><transfer>\n<sourceUrl>file:///work/out.dat</sourceUrl>"));
        // The written XML lists the stage-in destination again, as a deletion under fileCleanUp.
        assertTrue(xml.contains("<fileCleanUp><deletion>\n<file>file:///work/in.dat</file>"));
        assertTrue(xml.contains("<count>4</count>"));

        assertSameJob(reader.readJobDescription(xml));

        File file = tmp.newFile("job.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        // The same XML is written as UTF-8 to a file, so the File overload is checked against
        // identical input.
        assertSameJob(reader.readJobDescription(file));
    }

    @Test
    public void readsMultiJob() {
        GramMultiJobDescription multi = new GramMultiJobDescription("https://multi.example/factory");
        multi.addJob(job("/bin/run"), "first");
        multi.addJob(job("/bin/run"), "second");

        // The reader must recognise the multi-job form from the text alone and return the
        // subclass.
        GramJobDescription read = reader.readJobDescription(multi.toString());

        assertTrue(read instanceof GramMultiJobDescription);
        GramMultiJobDescription readMulti = (GramMultiJobDescription) read;
        assertEquals("https://multi.example/factory", readMulti.getMultiJobFactoryEndpoint());
        assertEquals(2, readMulti.getJobDescriptions().size());
        assertTrue(readMulti.getJobDescriptions().contains("job1"));
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
        // the number of executable elements: two, one for each sub-job.
        assertEquals(2, readMulti.toString().split("<executable>/bin/run</executable>", -1).length - 1);
    }

    @Test
    public void givesNullForWhatIsNoJobDescription() {
        // Well-formed XML of another kind, text that is not XML, and a file that does not exist
        // all yield null.
        assertNull(reader.readJobDescription("<notAJob/>"));
        assertNull(reader.readJobDescription("no xml at all"));
        assertNull(reader.readJobDescription(new File(tmp.getRoot(), "missing.xml")));
    }
}
