/*
 * Builds a window with two GridFileBrowser panes side by side in a split pane and a row of three
 * buttons below them that start transfers between the panes. The constructor runs initComponents
 * to create the panels, buttons and layout, then initPanels to put one browser into each side
 * panel. Each button click calls fireRemoteTransferEvent on one browser with the other browser as
 * argument. The both-ways button does this for left and then right. Every window resize moves the
 * split divider back to half the frame width.
 */
package gftp.ui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class GridFileBrowserFrame extends javax.swing.JFrame {
	/**
	 * The transfer handlers can reach the two browsers only through these fields, and each handler
	 * passes one browser to the other.
	 */
	private GridFileBrowser mLeftBrowser;
	private GridFileBrowser mRightBrowser;
	private JButton jLeftToRightButton;
	private JButton jRightToLeftButton;
	private JPanel jLeftPanel;
	private JPanel jRightPanel;
	private JPanel jPanel3;
	private JSplitPane jSplitPane1;
	private JButton jTransferButton;

	/** Creates new form GridFileBrowserFrame */
	public GridFileBrowserFrame() {		
		// initComponents must run first, because initPanels adds the browsers into jLeftPanel and
		// jRightPanel, which are created there.
		initComponents();
		initPanels();
		pack();
	}
	
	private void initPanels() {
		mLeftBrowser = new GridFileBrowser();
		mRightBrowser = new GridFileBrowser();
	
		// Each browser is laid out along the line axis that initComponents set on its side panel.
		jLeftPanel.add(mLeftBrowser);
		jRightPanel.add(mRightBrowser);
		
		// This pack runs after both browsers are added, so the frame size accounts for their
		// preferred sizes. The constructor then packs once more.
		pack();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jSplitPane1 = new JSplitPane();
		jLeftPanel = new JPanel();
		jRightPanel = new JPanel();
		jPanel3 = new JPanel();
		jLeftToRightButton = new JButton();
		jTransferButton = new JButton();
		jRightToLeftButton = new JButton();

		// Closing disposes only this frame and does not exit the JVM.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Grid Filebrowser");
		// The listener fires on every resize. A divider the user has dragged therefore jumps back
		// to the middle on the next resize.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				fireResizedEvent(evt);
			}
		});

		jSplitPane1.setDoubleBuffered(true);
		jLeftPanel.setLayout(new BoxLayout(jLeftPanel,
				javax.swing.BoxLayout.LINE_AXIS));

		jSplitPane1.setLeftComponent(jLeftPanel);

		jRightPanel.setLayout(new BoxLayout(jRightPanel,
				javax.swing.BoxLayout.LINE_AXIS));

		jSplitPane1.setRightComponent(jRightPanel);

		jPanel3.setLayout(new BoxLayout(jPanel3,
				javax.swing.BoxLayout.LINE_AXIS));

		// The icon is loaded from the classpath under /Resources/Images, and the image must be
		// there for the frame to be built.
		jLeftToRightButton.setIcon(new ImageIcon(getClass().getResource("/Resources/Images/arrow_right.png")));
		jLeftToRightButton.setToolTipText("Transfer Data from Left to Right Server");
		// The GroupLayout below sets the horizontal size itself: 130 pixels for this button, 137
		// for the right-to-left button, and a stretchable width from 218 for the middle button.
		jLeftToRightButton.setMaximumSize(new Dimension(100, 25));
		jLeftToRightButton.setMinimumSize(new Dimension(100, 25));
		jLeftToRightButton.setPreferredSize(new Dimension(100, 25));
		// Only mouse clicks start a transfer. A MouseListener is not called when the button is
		// activated from the keyboard.
		jLeftToRightButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				fireTransferLeftToRightEvent(evt);
			}
		});

		jTransferButton.setIcon(new ImageIcon(getClass().getResource("/Resources/Images/arrow_both.png")));
		jTransferButton.setToolTipText("Exchange Data");
		jTransferButton.setMaximumSize(new Dimension(100, 25));
		jTransferButton.setMinimumSize(new Dimension(100, 25));
		jTransferButton.setPreferredSize(new Dimension(100, 25));
		jTransferButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				fireTransferEvent(evt);
			}
		});

		jRightToLeftButton.setIcon(new ImageIcon(getClass().getResource("/Resources/Images/arrow_left.png")));
		jRightToLeftButton.setToolTipText("Transfer Data from Right to Left Server");
		jRightToLeftButton.setMaximumSize(new Dimension(100, 25));
		jRightToLeftButton.setMinimumSize(new Dimension(100, 25));
		jRightToLeftButton.setPreferredSize(new Dimension(100, 25));
		jRightToLeftButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				fireTransferRightToLeftEvent(evt);
			}
		});

		// This GroupLayout comes from the org.jdesktop.layout library, not javax.swing, and covers
		// the whole content pane.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, jPanel3 is indented 10 pixels. The split pane and the button row share the
		// container gaps and can widen beyond 497 pixels.
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup().add(
								layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.LEADING)
										.add(
												layout
														.createSequentialGroup()
														.add(10, 10, 10)
														.add(
																jPanel3,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																497, Short.MAX_VALUE))
										.add(
												layout
														.createSequentialGroup()
														.addContainerGap()
														.add(
																layout
																		.createParallelGroup(
																				org.jdesktop.layout.GroupLayout.LEADING)
																		.add(
																				jSplitPane1,
																				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																				497,
																				Short.MAX_VALUE)
																		.add(
																				layout
																						.createSequentialGroup()
																						.add(
																								jLeftToRightButton,
																								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																								130,
																								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(
																								org.jdesktop.layout.LayoutStyle.RELATED)
																						.add(
																								jTransferButton,
																								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																								218,
																								Short.MAX_VALUE)
																						.addPreferredGap(
																								org.jdesktop.layout.LayoutStyle.RELATED)
																						.add(
																								jRightToLeftButton,
																								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																								137,
																								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))).addContainerGap()));
		// Vertically, the split pane is fixed at 353 pixels and jPanel3 at its preferred height.
		// Only the button row can stretch, so a taller frame makes the buttons taller, not the
		// browsers.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.add(
												jSplitPane1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												353,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.UNRELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																jLeftToRightButton,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.add(
																jTransferButton,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.add(
																jRightToLeftButton,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																25,
																Short.MAX_VALUE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												jPanel3,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
		// This first pack happens before the browsers are added. The later packs in initPanels and
		// the constructor then resize the frame to include them.
		pack();
	}

	/**
	 * The right browser is the source and receives the left browser as the other side of the
	 * transfer.
	 */
	private void fireTransferRightToLeftEvent(MouseEvent evt) {
		mRightBrowser.fireRemoteTransferEvent(mLeftBrowser);
	}

	private void fireTransferLeftToRightEvent(MouseEvent evt) {
		mLeftBrowser.fireRemoteTransferEvent(mRightBrowser);
	}

	private void fireResizedEvent(ComponentEvent evt) {
		// The value is taken from the frame's full width, which includes its borders and the
		// container gaps. For an 800-pixel frame, the divider is set at 400 within a split pane
		// that is narrower than 800.
		jSplitPane1.setDividerLocation(getWidth() / 2);
	}

	/**
	 * The left-to-right transfer is started first, then right-to-left. Each call uses its own
	 * browser as the source.
	 */
	private void fireTransferEvent(MouseEvent evt) {
		mLeftBrowser.fireRemoteTransferEvent(mRightBrowser);
		mRightBrowser.fireRemoteTransferEvent(mLeftBrowser);
	}

	/**
	 * Main method. Opens the frame.
	 * 
	 */
	public static void main(String args[]) {
		// The frame is built and shown on the event dispatch thread, not on the main thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new GridFileBrowserFrame().setVisible(true);
			}
		});
	}

}
