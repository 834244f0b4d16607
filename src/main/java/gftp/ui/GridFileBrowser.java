/*
 * Provides one browser pane that lists either a local directory or a GridFTP server's directory in
 * a table and starts copy and delete jobs on a background WorkerThread. Whether mClient is null
 * decides the mode: readDirectory, the open and delete handlers and the choice of worker all
 * switch on it. User actions on the event thread call changeDirectory, which reads a new table
 * model and installs it through showDirectory. Long jobs go through startWorker, which shows the
 * progress dialog and then starts the worker. The worker calls back fireUpdateProgressEvent,
 * fireUpdateTransfer and fireTransferFinishedEvent from its own thread, and each of these posts
 * its Swing work with EventQueue.invokeLater; the last one hides the dialog and lists
 * sCurrentDirectory again.
 */
package gftp.ui;

import gftp.ui.models.AbstractFileTableModel;
import gftp.ui.models.GridFtpFileListModel;
import gftp.ui.models.LocalFileListModel;
import gftp.ui.util.FileDropListener;
import gftp.ui.util.GenericFileViewer;
import gftp.ui.util.GridFileTransferHandler;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.TransferHandler;

import org.apache.log4j.Category;
import org.globus.ftp.MlsxEntry;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.pelbevel.grid.util.clients.GridFtpClient;

/**
 * One browser pane. It shows the local file system ("local" in the host field) or the files of a
 * GridFTP server ("host" or "host:port"), and receives files dropped or transferred into its
 * current directory.
 */
public class GridFileBrowser extends JPanel implements FileDropListener {
	/**
	 * Log4j category shared by all panes; listing, connecting and local copy errors are logged
	 * here, and listing and connecting also log before the pane reports failure.
	 */
	static Category cat = Category.getInstance(GridFileBrowser.class.getName());

	/** Port used when the host field names no port. */
	public static final int DEFAULT_PORT = 2811;

	private JButton jConnectButton;
	private JButton jDeleteButton;
	private JTextField jDirField;
	private JTable jFileTable;
	/**
	 * Overlay above the table that takes drops; the constructor registers this pane as its
	 * FileDropListener.
	 */
	private FileDropGlassPane jGlassPane;
	private JTextField jHostField;
	private JLabel jHostLabel;
	/**
	 * Non-modal, ownerless dialog shared by every job of this pane; it is visible from startWorker
	 * until fireTransferFinishedEvent hides it, and the tests poll that visibility to know a job
	 * has ended.
	 */
	private JDialog jProgressDialog;
	private JProgressBar jProgressBar;
	private JLabel jProgressLabel;
	private JScrollPane jScrollPane1;
	private JPanel jTablePanel;
	private JButton jUpButton;

	/** The client of the server shown, or null while local files are shown. */
	private GridFtpClient mClient = null;
	/**
	 * Directory of the last successful listing, set only in showDirectory, so a failed change
	 * keeps the old value; it is the base of selected paths and is listed again after each job.
	 */
	private String sCurrentDirectory;
	/**
	 * Set by the first drag motion that has a selection, so one press exports only one drag; the
	 * next mouse press clears it.
	 */
	private boolean bDragStarted = false;

	/** Creates new form GridFileBrowser, showing the user's home directory. */
	public GridFileBrowser() {
		initComponents();
		setTransferHandler(new GridFileTransferHandler());
		// Drops onto the glass pane come back to this pane through its FileDropListener methods.
		jGlassPane.addFileDropListener(this);
		// mClient is still null here, so the starting listing is local.
		changeDirectory(System.getProperty("user.home"));
	}

	private void initComponents() {
		jHostLabel = new JLabel();
		jHostField = new JTextField();
		jConnectButton = new JButton();
		jUpButton = new JButton();
		jDirField = new JTextField();
		jDeleteButton = new JButton();
		jTablePanel = new JPanel();
		jGlassPane = new FileDropGlassPane();
		jScrollPane1 = new JScrollPane();
		jFileTable = new JTable();
		// Not modal, so setVisible(true) in startWorker returns at once and the worker can be
		// started; a modal dialog would block the event thread there.
		jProgressDialog = new JDialog((java.awt.Frame) null, "Transfer", false);
		jProgressLabel = new JLabel();
		// The bar counts percent, 0 to 100, matching the value fireUpdateTransfer computes.
		jProgressBar = new JProgressBar(0, 100);

		jHostLabel.setText("Host:");
		jHostField.setText("local");
		jHostField.setToolTipText("\"local\", or a GridFTP server as host or host:port");
		// Enter in the host field and the Connect button share this one listener.
		ActionListener connect = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fireConnectEvent();
			}
		};
		jHostField.addActionListener(connect);
		jConnectButton.setText("Connect");
		jConnectButton.addActionListener(connect);
		jUpButton.setText("Up");
		jUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fireUpEvent();
			}
		});
		// Enter in the directory field lists the typed path; on failure changeDirectory writes the
		// current directory back into the field.
		jDirField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeDirectory(jDirField.getText().trim());
			}
		});
		jDeleteButton.setText("Delete");
		jDeleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fireDeleteEvent();
			}
		});

		jFileTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				// Each press allows one new drag export.
				bDragStarted = false;
			}

			public void mouseClicked(MouseEvent evt) {
				// rowAtPoint gives -1 below the last row, which fireOpenEvent ignores.
				if (evt.getClickCount() == 2)
					fireOpenEvent(jFileTable.rowAtPoint(evt.getPoint()));
			}
		});
		// A drag is exported with this pane as its component, so the transfer handler finds it.
		jFileTable.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent evt) {
				if (!bDragStarted && jFileTable.getSelectedRowCount() > 0) {
					bDragStarted = true;
					// COPY is the only action offered; further motion events of the same drag are
					// skipped by bDragStarted.
					getTransferHandler().exportAsDrag(GridFileBrowser.this, evt, TransferHandler.COPY);
				}
			}
		});
		jScrollPane1.setViewportView(jFileTable);

		// The glass pane lies over the table as the drop target; it is added first, so it is on top.
		jTablePanel.setLayout(new OverlayLayout(jTablePanel));
		jTablePanel.add(jGlassPane);
		jTablePanel.add(jScrollPane1);

		jProgressDialog.getContentPane().setLayout(new java.awt.BorderLayout(5, 5));
		jProgressDialog.getContentPane().add(jProgressLabel, java.awt.BorderLayout.NORTH);
		jProgressDialog.getContentPane().add(jProgressBar, java.awt.BorderLayout.CENTER);
		jProgressDialog.setSize(350, 80);

		// The host row and the directory row sit above the table panel, which takes all extra
		// width and height.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
										.add(jHostLabel)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jHostField, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jConnectButton))
								.add(layout.createSequentialGroup()
										.add(jUpButton)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jDirField, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jDeleteButton))
								.add(jTablePanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jHostLabel)
								.add(jHostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jConnectButton))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jUpButton)
								.add(jDirField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jDeleteButton))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jTablePanel, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
						.addContainerGap()));
	}

	public JTable getFileTable() {
		return jFileTable;
	}

	/** @return the client of the server shown, or null while local files are shown */
	public GridFtpClient getFTPClient() {
		return mClient;
	}

	public String getCurrentDirectory() {
		return sCurrentDirectory;
	}

	public JDialog getProgressDialog() {
		return jProgressDialog;
	}

	/** Reads a directory into a new model: the local one, or the server's while a client is set. */
	private AbstractFileTableModel readDirectory(String dir) throws Exception {
		AbstractFileTableModel model;
		// listFiles gives null when dir is not a readable directory; that becomes an IOException
		// so changeDirectory reports it.
		if (mClient == null) {
			File[] files = new File(dir).listFiles();
			if (files == null)
				throw new IOException("Can't list " + dir);
			// File compares by pathname, so rows are added in name order.
			Arrays.sort(files);
			model = new LocalFileListModel();
			for (File file : files)
				model.addRow(file);
		} else {
			model = new GridFtpFileListModel();
			// The client must already be connected; entries are added in the order list returns
			// them, and for a server the listing runs on the calling thread.
			for (MlsxEntry entry : mClient.list(dir))
				model.addRow(entry);
		}
		return model;
	}

	/**
	 * Must run on the event thread. The model is also installed as the String cell renderer, so
	 * every model passed here must implement TableCellRenderer or the cast fails.
	 */
	private void showDirectory(String dir, AbstractFileTableModel model) {
		sCurrentDirectory = dir;
		jDirField.setText(dir);
		jFileTable.setModel(model);
		jFileTable.setDefaultRenderer(String.class, (javax.swing.table.TableCellRenderer) model);
	}

	/** Lists dir; when that fails the message is shown and the current directory stays. */
	private void changeDirectory(String dir) {
		// The directory is read before anything is changed, so a failed read leaves the table and
		// sCurrentDirectory as they were.
		try {
			showDirectory(dir, readDirectory(dir));
		} catch (Exception e) {
			cat.error("Can't list " + dir, e);
			// Undoes the text typed into the directory field.
			jDirField.setText(sCurrentDirectory);
			JOptionPane.showMessageDialog(this, "Can't list the directory " + dir + ".", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void fireUpEvent() {
		// The parent is taken by File path rules, also for server paths; "/home/u/data" gives
		// "/home/u", and at a root getParent is null so nothing happens.
		String parent = new File(sCurrentDirectory).getParent();
		if (parent != null)
			changeDirectory(parent);
	}

	private void fireOpenEvent(int row) {
		if (row < 0)
			return;
		String name = (String) jFileTable.getValueAt(row, AbstractFileTableModel.ID_NAME_COL);
		File file = new File(sCurrentDirectory, name);
		// A row of type "dir" is entered, e.g. zdir in /tmp/b gives /tmp/b/zdir; other rows open
		// in the viewer only for local files, and a server file is left alone.
		if ("dir".equals(jFileTable.getValueAt(row, AbstractFileTableModel.ID_TYPE_COL)))
			changeDirectory(file.getPath());
		else if (mClient == null)
			new GenericFileViewer().show(file);
	}

	/** "local" shows this machine's files; anything else connects to host or host:port. */
	private void fireConnectEvent() {
		String host = jHostField.getText().trim();
		int port = DEFAULT_PORT;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			try {
				port = Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Not a port: " + host.substring(colon + 1), "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			host = host.substring(0, colon);
		}
		// Any earlier connection is closed before switching, also when the new host is local.
		if (mClient != null) {
			mClient.close();
			mClient = null;
		}
		// An empty host counts as local too, and the field is reset to "local".
		if (host.length() == 0 || host.equals("local")) {
			jHostField.setText("local");
			changeDirectory(System.getProperty("user.home"));
			return;
		}
		// The client is only created here; the worker connects it through fireInitGridViewEvent,
		// so the event thread does not wait on the network.
		mClient = new GridFtpClient(host, port);
		jProgressLabel.setText("Connecting to " + host + ":" + port);
		startWorker(new WorkerThread(this, WorkerThread.INIT_GRID_VIEW));
	}

	/**
	 * Called by the worker: connects with the user's proxy and lists the user's home directory on
	 * the server.
	 */
	public boolean fireInitGridViewEvent() {
		// Kept in a local because another connect on the event thread can replace mClient while
		// this runs; only a client still current is cleared on failure.
		final GridFtpClient client = mClient;
		try {
			client.connect();
			String home = client.getUserHomeDir();
			// Falls back to the server's current directory when no home directory is reported.
			if (home == null)
				home = client.getCurrentDir();
			final String dir = home;
			// The listing is read on the worker thread; only the table update is posted to the
			// event thread.
			final AbstractFileTableModel model = readDirectory(dir);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					showDirectory(dir, model);
				}
			});
			// The result tells the worker whether connecting and the first listing both succeeded.
			return true;
		} catch (Exception e) {
			cat.error("Can't connect to " + client.getHost() + ":" + client.getPort(), e);
			// Closed even when mClient has already moved on to a newer client.
			client.close();
			if (mClient == client)
				mClient = null;
			return false;
		}
	}

	/**
	 * Joins each selected name to the current directory with "/", for local and server panes
	 * alike: /tmp/a with one.txt selected gives /tmp/a/one.txt. Empty when nothing is selected.
	 */
	private List<String> getSelectedPaths() {
		List<String> paths = new LinkedList<String>();
		for (int row : jFileTable.getSelectedRows())
			paths.add(sCurrentDirectory + "/" + jFileTable.getValueAt(row, AbstractFileTableModel.ID_NAME_COL));
		return paths;
	}

	private void fireDeleteEvent() {
		// Nothing selected means no job and no dialog.
		if (jFileTable.getSelectedRowCount() == 0)
			return;
		WorkerThread worker;
		// Local deletes get plain paths; for a server the selection is split into files and
		// directories by the model's type of each name, and both lists go to the worker.
		if (mClient == null) {
			worker = new WorkerThread(this, WorkerThread.TYPE_REMOVE_LOCAL);
			worker.setStringList(getSelectedPaths());
		} else {
			AbstractFileTableModel model = (AbstractFileTableModel) jFileTable.getModel();
			List<String> files = new LinkedList<String>();
			List<String> dirs = new LinkedList<String>();
			for (int row : jFileTable.getSelectedRows()) {
				String name = (String) model.getValueAt(row, AbstractFileTableModel.ID_NAME_COL);
				String path = sCurrentDirectory + "/" + name;
				if (model.getFileType(name) == AbstractFileTableModel.TYPE_DIR)
					dirs.add(path);
				else
					files.add(path);
			}
			worker = new WorkerThread(this, mClient, WorkerThread.TYPE_REMOVE_FTP);
			worker.setFileDirLists(files, dirs);
		}
		jProgressLabel.setText("Deleting");
		startWorker(worker);
	}

	/** Hands this pane's selected files to the target pane, which copies them into its directory. */
	public void fireRemoteTransferEvent(GridFileBrowser target) {
		// Runs on the source pane: it sends plain paths when local, or the paths with its own
		// client when showing a server, and the target pane then chooses the worker from its own
		// client.
		List<String> paths = getSelectedPaths();
		// An empty selection starts no job.
		if (paths.isEmpty())
			return;
		if (mClient == null)
			target.fireInternalFileDroppedEvent(paths);
		else
			target.fireFileDroppedEvent(mClient, paths);
	}

	/** Files of this machine, given by path, are copied into this pane's directory. */
	public void fireInternalFileDroppedEvent(List<String> remoteFilePaths) {
		WorkerThread worker = createLocalSourceWorker();
		worker.setStringList(remoteFilePaths);
		startWorker(worker);
	}

	/** Files dropped from outside the program are copied into this pane's directory. */
	public void fireExternalFileDroppedEvent(List<File> localFilePaths) {
		WorkerThread worker = createLocalSourceWorker();
		worker.setFileList(localFilePaths);
		startWorker(worker);
	}

	/**
	 * Worker for files of this machine: a local copy while this pane is local, or an upload
	 * through this pane's client while it shows a server.
	 */
	private WorkerThread createLocalSourceWorker() {
		if (mClient == null)
			return new WorkerThread(this, WorkerThread.TYPE_LOCAL_COPY);
		return new WorkerThread(this, mClient, WorkerThread.TYPE_LOCAL_TO_FTP);
	}

	/** Files of the server srcClient talks to are copied into this pane's directory. */
	public void fireFileDroppedEvent(GridFtpClient srcClient, List<String> files) {
		WorkerThread worker;
		// Server files are downloaded while this pane is local; otherwise a server-to-server job
		// gets this pane's client as target and srcClient as source.
		if (mClient == null)
			worker = new WorkerThread(this, srcClient, WorkerThread.TYPE_FTP_TO_LOCAL);
		else
			worker = new WorkerThread(this, mClient, srcClient, WorkerThread.TYPE_FTP_TO_FTP);
		worker.setStringList(files);
		startWorker(worker);
	}

	private void startWorker(WorkerThread worker) {
		// Resets the bar and centres the dialog on this pane before the job begins.
		jProgressBar.setValue(0);
		jProgressDialog.setLocationRelativeTo(this);
		jProgressDialog.setVisible(true);
		// setVisible above returns because the dialog is not modal, so the worker starts right
		// after the dialog is up.
		worker.start();
	}

	/** Local copy used by the worker. */
	public boolean copy(String source, String target) {
		try {
			// REPLACE_EXISTING overwrites a target of the same name; a failure is logged and
			// reported as false rather than thrown.
			Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException ioe) {
			cat.error("Couldn't copy " + source + " to " + target, ioe);
			return false;
		}
	}

	public void fireUpdateProgressEvent(final String name) {
		// Called from the worker thread, so Swing changes are posted to the event thread; the bar
		// restarts at 0 for each new name.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				jProgressLabel.setText(name);
				jProgressBar.setValue(0);
			}
		});
	}

	public void fireUpdateTransfer(final long done, final long total) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Percent of bytes done, computed in long so done*100 does not overflow for large
				// files: 512 of 2048 gives 25, and a total of 0 or less shows 0.
				jProgressBar.setValue(total > 0 ? (int) (done * 100 / total) : 0);
			}
		});
	}

	/** Called by the worker when its job has ended: hides the progress and lists the directory again. */
	public void fireTransferFinishedEvent(final boolean success, final String statusMessage) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				jProgressDialog.setVisible(false);
				// With no client, e.g. after a failed connect cleared mClient, the host field is
				// reset to "local".
				if (mClient == null)
					jHostField.setText("local");
				if (!success)
					JOptionPane.showMessageDialog(GridFileBrowser.this, statusMessage, "Error",
							JOptionPane.ERROR_MESSAGE);
				// Lists the directory again after every job so the table shows its result; a
				// failed listing shows its own message.
				changeDirectory(sCurrentDirectory);
			}
		});
	}
}
