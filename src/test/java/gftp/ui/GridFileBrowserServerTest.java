package gftp.ui;

import static gftp.ui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Panes connected to the GridFTP servers started by grid/servers.sh on 127.0.0.1:2811 and :2812. */
public class GridFileBrowserServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A null host keeps the pane local.
     */
    private static GridFileBrowser pane(String host) throws Exception {
        final GridFileBrowser pane = onEdt(new Callable<GridFileBrowser>() {
            public GridFileBrowser call() {
                return new GridFileBrowser();
            }
        });
        if (host != null)
            enterHost(pane, host);
        return pane;
    }

    /**
     * Selects name in from, starts the copy on the event thread as a transfer button would, and
     * waits for the target pane's job.
     */
    private static void transfer(final GridFileBrowser from, final GridFileBrowser to, String name) throws Exception {
        select(from, name);
        onEdt(new Callable<Void>() {
            public Void call() {
                from.fireRemoteTransferEvent(to);
                return null;
            }
        });
        waitForWorker(to);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void connectsAndTransfersEachWay() throws Exception {
        File local = tmp.newFolder("local");
        File one = tmp.newFolder("one");
        File two = tmp.newFolder("two");
        Files.write(new File(local, "l.txt").toPath(), "from local".getBytes());
        Files.write(new File(one, "s.txt").toPath(), "from server".getBytes());
        Files.write(new File(two, "t.txt").toPath(), "third party".getBytes());

        GridFileBrowser localPane = pane(null);
        GridFileBrowser server = pane("127.0.0.1");
        GridFileBrowser other = pane("127.0.0.1:2812");
        waitForWorker(server);
        waitForWorker(other);
        assertNotNull(server.getFTPClient());
        // The first listing after connecting is the server's home directory.
        assertEquals(server.getFTPClient().getUserHomeDir(), server.getCurrentDirectory());
        enterDirectory(localPane, local.getPath());
        enterDirectory(server, one.getPath());
        enterDirectory(other, two.getPath());
        assertTrue(names(server).contains("s.txt"));

        transfer(localPane, server, "l.txt");
        assertEquals("from local", read(new File(one, "l.txt")));
        assertTrue(names(server).contains("l.txt"));

        transfer(server, localPane, "s.txt");
        assertEquals("from server", read(new File(local, "s.txt")));

        // Both panes show servers, so this is a server-to-server copy.
        transfer(other, server, "t.txt");
        assertEquals("third party", read(new File(one, "t.txt")));
    }

    @Test
    public void badPortKeepsConnectionAndDeleteRemovesRemoteFile() throws Exception {
        File dir = tmp.newFolder("remote");
        Files.write(new File(dir, "old.txt").toPath(), new byte[1]);
        final GridFileBrowser server = pane("127.0.0.1:2811");
        waitForWorker(server);
        enterDirectory(server, dir.getPath());

        // An unparsable port is rejected before the open connection is closed, so the client and
        // directory stay.
        enterHost(server, "127.0.0.1:abc");
        assertEquals("Not a port: abc", dismissMessage());
        assertNotNull(server.getFTPClient());
        assertEquals(dir.getPath(), server.getCurrentDirectory());

        select(server, "old.txt");
        press(server, "Delete");
        waitForWorker(server);

        assertFalse(new File(dir, "old.txt").exists());
        assertFalse(names(server).contains("old.txt"));
        // the delete got no transfer callback; its progress repaint thread ends all the same
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if (t instanceof URLCopyListenerThread && t.isAlive())
                        return false;
                return true;
            }
        });
    }

    @Test
    public void wrongHostShowsWorkerMessage() throws Exception {
        // No server listens on port 2899, so connecting fails in the worker.
        GridFileBrowser pane = pane("127.0.0.1:2899");
        assertEquals("Can't connect to the selected host.", dismissMessage());
        waitForWorker(pane);
        // The failed connect cleared the client, so the pane is local again.
        assertNull(pane.getFTPClient());
    }
}
