/*
 * Runs the GridFTP client against two local servers, on ports 2811 and 2812, that serve this
 * machine's own paths, so results are checked on local disk. A client connected with connect(true)
 * to port 2811 is opened before every test and closed after it. Tests that need the second server
 * build their own client for it. Covered are listing, changing directory, upload and download,
 * server-to-server transfers both direct and indirect, creating and removing files and
 * directories, and the error reported for a closed port.
 */
package org.pelbevel.grid.util.clients;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.globus.ftp.MlsxEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs against the GridFTP servers started by grid/servers.sh on 127.0.0.1:2811 and :2812. */
public class GridFtpClientTest {
    static final String HOST = "127.0.0.1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GridFtpClient client;

    @Before
    public void connect() throws IOException {
        client = new GridFtpClient(HOST, 2811);
        assertTrue(client.connect(true));
    }

    @After
    public void close() {
        client.close();
    }

    @Test
    public void connectsWithDefaultCredentialAndListsDirectory() throws Exception {
        GridFtpClient plain = new GridFtpClient(HOST, 2812);
        assertTrue(plain.connect(false));
        File dir = tmp.newFolder("listed");
        Files.write(new File(dir, "a.txt").toPath(), new byte[123]);
        new File(dir, "sub").mkdir();

        Map<String, MlsxEntry> entries = new HashMap<String, MlsxEntry>();
        // Keying the entries by file name makes the checks independent of listing order.
        for (MlsxEntry e : plain.list(dir.getPath()))
            entries.put(e.getFileName(), e);
        plain.close();

        assertEquals("file", entries.get("a.txt").get("type"));
        // The size fact is the decimal byte count, here 123 for the zero-filled file.
        assertEquals("123", entries.get("a.txt").get("size"));
        assertEquals("dir", entries.get("sub").get("type"));
    }

    @Test
    public void changesDirectoryAndFindsHome() throws Exception {
        // Right after connecting, the current directory is the home directory.
        assertEquals(client.getCurrentDir(), client.getUserHomeDir());
        File dir = tmp.newFolder("cd");
        client.changeDir(dir.getPath());
        assertEquals(dir.getPath(), client.getCurrentDir());
    }

    @Test
    public void uploadThenDownloadToAbsolutePath() throws Exception {
        File src = tmp.newFile("src.bin");
        byte[] data = "grid bytes".getBytes();
        Files.write(src.toPath(), data);
        File remote = new File(tmp.newFolder("remote"), "up.bin");
        File back = new File(tmp.getRoot(), "back.bin");

        // The file must arrive byte for byte at the absolute remote path, and getFile must then
        // fetch it back to a second local path.
        client.upload(src.getPath(), remote.getPath(), false);
        client.getFile(remote.getPath(), back.getPath());

        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void transfersBetweenServersDirectAndIndirect() throws Exception {
        GridFtpClient source = new GridFtpClient(HOST, 2812);
        File src = tmp.newFile("third.txt");
        Files.write(src.toPath(), "third party".getBytes());
        File direct = new File(tmp.getRoot(), "direct.txt");
        File indirect = new File(tmp.getRoot(), "indirect.txt");

        // connect is never called on source; both transfers copy its file from the 2812 server
        // onto this client's server, and the result is checked on the shared disk.
        client.transferDirect(direct.getPath(), source, src.getPath());
        client.transferInDirect(indirect.getPath(), source, src.getPath());

        assertEquals("third party", new String(Files.readAllBytes(direct.toPath())));
        assertEquals("third party", new String(Files.readAllBytes(indirect.toPath())));
    }

    @Test
    public void createsAndRemovesFilesAndDirectories() throws Exception {
        File made = new File(tmp.getRoot(), "made");
        client.createDir(made.getPath());
        assertTrue(made.isDirectory());
        File file = new File(made, "f.txt");
        Files.write(file.toPath(), new byte[1]);

        assertTrue(client.removeFile(file.getPath()));
        assertFalse(file.exists());
        // A directory given to removeFile is removed through removeDir.
        assertTrue(client.removeFile(made.getPath()));
        assertFalse(made.exists());
        // Removing the directory a second time, now that it is gone, reports false rather than
        // throwing.
        assertFalse(client.removeDir(made.getPath()));
    }

    @Test
    public void connectToClosedPortNamesHostAndPort() {
        try {
            new GridFtpClient(HOST, 2899).connect(true);
            fail("connected to a closed port");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(HOST + ":2899"));
        }
    }
}
