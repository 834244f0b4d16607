/*
 * Runs the GridFTP tool against a local server that serves this machine's own paths, so each
 * remote path is a path in the temporary folder and results are checked on local disk. Each test
 * gets a fresh connection in connect and closes it in close. Covered are directory creation from
 * an ftp URL, recursive folder upload and download, striped parallel transfers including the
 * extended put, recursive delete, and the check that source and destination arrays have the same
 * length.
 */
package org.pelbevel.grid.util.clients;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;

import org.globus.ftp.FileRandomIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs against the GridFTP server started by grid/servers.sh on 127.0.0.1:2811. */
public class GridFTPToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GridFTPTool tool;

    @Before
    public void connect() throws Exception {
        tool = new GridFTPTool("127.0.0.1", 2811);
        tool.connect();
        assertTrue(tool.isConnected());
    }

    @After
    public void close() throws Exception {
        tool.close();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void makesNestedDirectoriesFromUrl() throws Exception {
        File nested = new File(tmp.getRoot(), "a/b/c");
        // The URL appends the absolute local path to the server address, so its path part names
        // the same directory on the server; all three missing levels a, b and c must be created.
        tool.makeDirs(new URL("ftp://127.0.0.1:2811" + nested.getPath()));

        assertTrue(nested.isDirectory());
        assertTrue(tool.exists(nested.getPath()));
        assertTrue(tool.isDirectory(new URL("ftp://127.0.0.1:2811" + nested.getPath())));
    }

    @Test
    public void uploadsAndDownloadsFolders() throws Exception {
        File local = tmp.newFolder("local");
        new File(local, "sub").mkdir();
        write(new File(local, "top.txt"), "top");
        write(new File(local, "sub/inner.txt"), "inner");
        File remote = tmp.newFolder("remote");
        File back = tmp.newFolder("back");

        // The upload is expected to recreate sub and its file under remote, and the download then
        // copies the whole tree back into back.
        tool.uploadFolder(local, remote.getPath(), false, true);
        tool.downloadFolder(remote.getPath(), back, true);

        assertEquals("inner", read(new File(remote, "sub/inner.txt")));
        assertEquals("top", read(new File(back, "top.txt")));
        assertEquals("inner", read(new File(back, "sub/inner.txt")));
        assertFalse(tool.isDirectory(new File(back, "top.txt").getPath()));
        // A file is no directory to list.
        assertTrue(tool.list(new File(remote, "top.txt").getPath()).isEmpty());
    }

    @Test
    public void parallelStripedTransfersAndExtendedPut() throws Exception {
        File src = tmp.newFile("src.dat");
        write(src, "striped data");
        File remote = new File(tmp.getRoot(), "remote.dat");
        File extended = new File(tmp.getRoot(), "extended.dat");
        File back = new File(tmp.getRoot(), "back.dat");

        tool.uploadFileParallelStrippedMode(src, remote.getPath(), false, true, 2);
        // Each striped put is followed at once by a get on the same client, so a put that leaves
        // the session unusable fails here rather than at the final download.
        assertEquals("striped data", getOnRestoredSetup(remote));
        tool.uploadFileParallelStrippedModeExtended(src, extended.getPath(), true, 2);
        assertEquals("striped data", getOnRestoredSetup(extended));
        tool.downloadFileParallelStrippedMode(remote.getPath(), back, true, 2);

        assertEquals("striped data", read(remote));
        assertEquals("striped data", read(extended));
        assertEquals("striped data", read(back));
    }

    /** A striped get straight on the setup an upload left behind: the server connects to this client. */
    private String getOnRestoredSetup(File remote) throws Exception {
        // The copy goes next to the remote file with a .copy suffix; for example, remote.dat
        // becomes remote.dat.copy.
        File copy = new File(tmp.getRoot(), remote.getName() + ".copy");
        RandomAccessFile file = new RandomAccessFile(copy, "rw");
        // FileRandomIO writes what arrives into the RandomAccessFile; null is passed for the
        // marker listener.
        tool.getClient().get(remote.getPath(), new FileRandomIO(file), null);
        // The file is closed before it is read back, so its handle is released first.
        file.close();
        return read(copy);
    }

    @Test
    public void deletesDirectoryRecursively() throws Exception {
        File dir = tmp.newFolder("gone");
        new File(dir, "x/y").mkdirs();
        write(new File(dir, "x/y/f.txt"), "f");
        write(new File(dir, "g.txt"), "g");

        // The tree holds a file two levels down in x/y and another at the top, so the recursion
        // has to empty each directory before that directory can go.
        tool.deleteDirRecursive(dir.getPath());

        assertFalse(dir.exists());
    }

    @Test
    public void refusesArraysOfDifferentLengths() throws Exception {
        try {
            tool.downloadFiles(new String[] {"a", "b"}, new File[] {tmp.newFile()}, true);
            fail("lengths differ");
        } catch (IOException expected) {
            // The message states both lengths as 2!=1, with the two sources first and the one file
            // second.
            assertTrue(expected.getMessage().contains("2!=1"));
        }
    }
}
