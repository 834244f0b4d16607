/*
 * Drives drops onto a file browser's glass pane and checks that each dropped file lands in the
 * directory the target browser shows. Browsers are built, and all Swing calls made, on the event
 * dispatch thread through onEdt. A drop calls the glass pane's drop handler directly with an event
 * whose transferable is replaced, then waits for the target's worker before the file is read from
 * disk. One test exports a selection from a second browser through its transfer handler; the other
 * hands over a plain Java file list.
 */
package gftp.ui.util;

import static gftp.ui.SwingTestSupport.*;
import static org.junit.Assert.*;

import gftp.ui.FileDropGlassPane;
import gftp.ui.GridFileBrowser;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A drop on a pane's glass pane, of files dragged from the other pane or from outside. */
public class DragAndDropTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static GridFileBrowser pane() throws Exception {
        return onEdt(new Callable<GridFileBrowser>() {
            public GridFileBrowser call() {
                return new GridFileBrowser();
            }
        });
    }

    /**
     * The anonymous event subclass overrides getTransferable, so the drop carries the given
     * contents without a native drag session; both action arguments ask for a copy.
     */
    private static void drop(final GridFileBrowser target, final Transferable contents) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // Each browser is expected to hold one FileDropGlassPane, and the first one found
                // takes the drop.
                FileDropGlassPane glass = find(target, FileDropGlassPane.class).get(0);
                glass.drop(new DropTargetDropEvent(glass.getDropTarget().getDropTargetContext(), new Point(5, 5),
                        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() {
                        return contents;
                    }
                });
                return null;
            }
        });
        // Waiting for the target's worker lets the assertions read the file only after the work
        // started by the drop has finished.
        waitForWorker(target);
    }

    @Test
    public void dropFromOtherPaneCopiesIntoTargetDirectory() throws Exception {
        File from = tmp.newFolder("from");
        File to = tmp.newFolder("to");
        Files.write(new File(from, "dragged.txt").toPath(), "dragged".getBytes());
        final GridFileBrowser source = pane();
        GridFileBrowser target = pane();
        enterDirectory(source, from.getPath());
        enterDirectory(target, to.getPath());
        select(source, "dragged.txt");

        Transferable contents = onEdt(new Callable<Transferable>() {
            public Transferable call() {
                GridFileTransferHandler handler = (GridFileTransferHandler) source.getTransferHandler();
                // A synthetic MOUSE_DRAGGED event on the file table starts the export with action
                // NONE, before the transferable is built from the selected file.
                handler.exportAsDrag(source, new MouseEvent(source.getFileTable(), MouseEvent.MOUSE_DRAGGED,
                        0, 0, 5, 5, 0, false), TransferHandler.NONE);
                return handler.createTransferable(source);
            }
        });
        drop(target, contents);

        // The copy keeps the file's name and content, so the target directory should now hold
        // dragged.txt with its text.
        assertEquals("dragged", new String(Files.readAllBytes(new File(to, "dragged.txt").toPath())));
    }

    @Test
    public void dropOfJavaFileListCopiesIntoTargetDirectory() throws Exception {
        final File outside = tmp.newFile("outside.txt");
        Files.write(outside.toPath(), "outside".getBytes());
        File to = tmp.newFolder("to");
        GridFileBrowser target = pane();
        enterDirectory(target, to.getPath());

        // A hand-built transferable that offers only javaFileListFlavor and yields the one outside
        // file; any other flavor is refused with UnsupportedFlavorException, as the Transferable
        // contract requires.
        drop(target, new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);
                return Arrays.asList(outside);
            }
        });

        assertEquals("outside", new String(Files.readAllBytes(new File(to, "outside.txt").toPath())));
    }
}
