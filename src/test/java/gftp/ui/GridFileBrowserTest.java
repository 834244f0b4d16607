/*
 * UI tests of the main window's two local panes: browsing and opening directories, the transfer
 * buttons between panes, and deleting files and directory trees. The panes are found among the
 * frame's components and ordered by their x position, so left and right match what a user sees.
 * Each test gets a fresh visible frame, disposed afterwards, and works in temporary folders.
 */
package gftp.ui;

import static gftp.ui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window with its two local panes, driven as a user would. */
public class GridFileBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GridFileBrowserFrame frame;
    private GridFileBrowser left, right;

    @Before
    public void openFrame() throws Exception {
        frame = onEdt(new Callable<GridFileBrowserFrame>() {
            public GridFileBrowserFrame call() {
                GridFileBrowserFrame f = new GridFileBrowserFrame();
                f.setVisible(true);
                return f;
            }
        });
        // The window must hold exactly two panes.
        List<GridFileBrowser> panes = find(frame.getContentPane(), GridFileBrowser.class);
        assertEquals(2, panes.size());
        Collections.sort(panes, new Comparator<GridFileBrowser>() {
            public int compare(GridFileBrowser a, GridFileBrowser b) {
                return SwingUtilities.convertPoint(a, 0, 0, frame).x - SwingUtilities.convertPoint(b, 0, 0, frame).x;
            }
        });
        left = panes.get(0);
        right = panes.get(1);
    }

    @After
    public void closeFrame() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                frame.dispose();
                return null;
            }
        });
    }

    /**
     * The exchange and transfer buttons are found by tooltip rather than by text; a missing
     * tooltip fails the test.
     */
    private JButton transferButton(String tip) {
        for (JButton b : find(frame.getContentPane(), JButton.class))
            if (tip.equals(b.getToolTipText()))
                return b;
        throw new AssertionError(tip);
    }

    @Test
    public void browsesLocalDirectories() throws Exception {
        File dir = tmp.newFolder("browse");
        new File(dir, "zdir").mkdir();
        Files.write(new File(dir, "a.txt").toPath(), new byte[3]);
        Files.write(new File(dir, "zdir/inner.txt").toPath(), new byte[1]);
        // A new pane starts in the user's home directory.
        assertEquals(System.getProperty("user.home"), left.getCurrentDirectory());
        assertNotNull(transferButton("Exchange Data").getIcon());

        enterDirectory(left, dir.getPath());
        // zdir is expected before a.txt, so the table lists directories first.
        assertEquals(Arrays.asList("zdir", "a.txt"), names(left));

        JTable table = left.getFileTable();
        Rectangle cell = table.getCellRect(0, 0, true);
        // A double click on the first cell, which is zdir, enters that directory.
        click(table, cell.x + 2, cell.y + 2, 2);
        assertEquals(new File(dir, "zdir").getPath(), left.getCurrentDirectory());
        assertEquals(Arrays.asList("inner.txt"), names(left));

        press(left, "Up");
        assertEquals(dir.getPath(), left.getCurrentDirectory());

        // A missing directory shows an error and leaves the pane where it was.
        enterDirectory(left, new File(dir, "missing").getPath());
        assertEquals("Can't list the directory " + new File(dir, "missing") + ".", dismissMessage());
        assertEquals(dir.getPath(), left.getCurrentDirectory());
    }

    @Test
    public void transferButtonsCopySelectedFiles() throws Exception {
        File a = tmp.newFolder("a");
        File b = tmp.newFolder("b");
        Files.write(new File(a, "one.txt").toPath(), "one".getBytes());
        Files.write(new File(b, "two.txt").toPath(), "two".getBytes());
        enterDirectory(left, a.getPath());
        enterDirectory(right, b.getPath());

        select(left, "one.txt");
        // Left to right copies the selection into the right pane's current directory.
        click(transferButton("Transfer Data from Left to Right Server"), 1, 1, 1);
        waitForWorker(right);
        assertEquals("one", new String(Files.readAllBytes(new File(b, "one.txt").toPath())));
        assertTrue(names(right).contains("one.txt"));

        select(right, "two.txt");
        click(transferButton("Transfer Data from Right to Left Server"), 1, 1, 1);
        waitForWorker(left);
        assertTrue(new File(a, "two.txt").isFile());
    }

    @Test
    public void deleteRemovesFileAndDirectoryTree() throws Exception {
        File dir = tmp.newFolder("del");
        new File(dir, "tree/deep").mkdirs();
        Files.write(new File(dir, "tree/deep/f.txt").toPath(), new byte[1]);
        Files.write(new File(dir, "file.txt").toPath(), new byte[1]);
        Files.write(new File(dir, "keep.txt").toPath(), new byte[1]);
        enterDirectory(left, dir.getPath());

        // A directory tree and a file are deleted in one job, while keep.txt must stay.
        select(left, "tree", "file.txt");
        press(left, "Delete");
        waitForWorker(left);

        assertEquals(Arrays.asList("keep.txt"), Arrays.asList(dir.list()));
        assertEquals(Arrays.asList("keep.txt"), names(left));

        // a file that can't be removed, even by root, fails the job
        enterDirectory(left, "/proc");
        // /proc/version exists on Linux; deleting it must fail and the job must report that in a
        // message.
        select(left, "version");
        press(left, "Delete");
        assertEquals("Error while removing file /proc/version", dismissMessage());
    }
}
