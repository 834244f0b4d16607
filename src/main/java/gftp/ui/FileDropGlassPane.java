package gftp.ui;

import gftp.ui.util.FileDropListener;
import gftp.ui.util.GridFileTransferable;
import gftp.ui.util.GridFtpTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import org.pelbevel.grid.util.clients.GridFtpClient;
import org.jdesktop.layout.GroupLayout;

/**
 * The glass pane implements the drag and drop functionality via a high level
 * DropTarget and forwards dropped files to the registered listeners.
 * 
 */
public class FileDropGlassPane extends JPanel implements DropTargetListener {
	/**
	 * Listeners are notified in the order they were added. A listener added twice is notified
	 * twice, and remove drops only its first occurrence.
	 */
	private List<FileDropListener> mListeners;

	/** Creates new form FileDropGlassPane */
	public FileDropGlassPane() {
		initComponents();

		// Not opaque, so the components under the glass pane stay visible while it receives drops.
		setOpaque(false);
		mListeners = new LinkedList<FileDropListener>();
		// This pane is both the drop component and the listener, so the DropTarget is reached
		// through the pane and needs no field.
		new DropTarget(this, this);
	}

	/** Adds a file listener */
	public void addFileDropListener(final FileDropListener listener) {
		mListeners.add(listener);
	}

	/** Removes a file listener */
	public void removeFileDropListener(final FileDropListener listener) {
		mListeners.remove(listener);
	}

	private void initComponents() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 300, Short.MAX_VALUE));
	}

	private void fireInternalFilesDroppedEvents(final List<String> fileList) {
		for (FileDropListener listener : mListeners) {
			listener.fireInternalFileDroppedEvent(fileList);
		}
	}

	private void fireExternalFilesDroppedEvents(final List<File> fileList) {
		for (FileDropListener listener : mListeners) {
			listener.fireExternalFileDroppedEvent(fileList);
		}
	}

	private void fireFilesDroppedEvents(final GridFtpClient client,
			final List<String> fileList) {
		for (FileDropListener listener : mListeners) {
			listener.fireFileDroppedEvent(client, fileList);
		}
	}

	@Override
	public void dragEnter(
			final java.awt.dnd.DropTargetDragEvent dropTargetDragEvent) {
	}

	@Override
	public void dragOver(
			final java.awt.dnd.DropTargetDragEvent dropTargetDragEvent) {
	}

	@Override
	public void dropActionChanged(
			final java.awt.dnd.DropTargetDragEvent dropTargetDragEvent) {
	}

	@Override
	public void dragExit(final java.awt.dnd.DropTargetEvent dropTargetEvent) {
	}

	/**
	 * The standard file list flavor is tried first. Any failure there, including a missing flavor,
	 * falls through to the grid flavor. The accepted drop is completed as failed only when the grid
	 * flavor also fails.
	 */
	@Override
	public void drop(final DropTargetDropEvent dropTargetDropEvent) {
		String[] fileList = null;
		try {
			Transferable contents = dropTargetDropEvent.getTransferable();

			// The drop is accepted as a copy before getTransferData is called, as the drag and
			// drop API expects.
			dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);

			try {
				List<File> list = (List) contents
						.getTransferData(DataFlavor.javaFileListFlavor);
				fireExternalFilesDroppedEvents(list);

				dropTargetDropEvent.getDropTargetContext().dropComplete(true);
			} catch (Throwable e) {
				System.out.println(GridFileTransferable.gridFtpFlavor);
				GridFtpTransferable transferable = (GridFtpTransferable) contents
						.getTransferData(GridFileTransferable.gridFtpFlavor);
				// A null source client sends the paths to the internal event. Otherwise they are
				// sent together with that client.
				if (transferable.getSourceClient() == null) {
					fireInternalFilesDroppedEvents(transferable.getFileList());
				} else {
					fireFilesDroppedEvents(transferable.getSourceClient(),
							transferable.getFileList());
				}
				dropTargetDropEvent.getDropTargetContext().dropComplete(true);
			}
		} catch (IOException io) {
			dropTargetDropEvent.dropComplete(false);
		} catch (UnsupportedFlavorException ufe) {
			dropTargetDropEvent.dropComplete(false);
		} catch (Throwable t) {
			t.printStackTrace();
			dropTargetDropEvent.dropComplete(false);
		}
	}
}
