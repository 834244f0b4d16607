/*
 * A window that shows one local file, either as an image or as text, in a panel above a Close
 * button. show first asks ImageIO to decode the file; if that yields an image, an image panel is
 * added and the window is packed around it. Otherwise, or if decoding throws, the whole file is
 * read as bytes and shown as text. If that also fails, the user gets an error dialog instead.
 * Closing the window disposes it, and main opens an empty viewer on the event thread.
 */
package gftp.ui.util;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

public class GenericFileViewer extends javax.swing.JFrame {
    
    private javax.swing.JButton jCloseButton;
    private javax.swing.JPanel jPluginPanel;
    
    /** Creates new form */
    public GenericFileViewer() {
        initComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPluginPanel = new javax.swing.JPanel();
        jCloseButton = new javax.swing.JButton();

        // Disposing rather than hiding frees the frame's native resources when the window is
        // closed by the title bar, matching what the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jPluginPanel.setLayout(new java.awt.BorderLayout());

        jCloseButton.setText("Close");
        jCloseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCloseButtonActionPerformed(evt);
            }
        });

        // The plugin panel grows with the window in both directions, while the Close button keeps
        // its preferred size at the trailing bottom edge.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPluginPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 455, Short.MAX_VALUE)
                    .add(jCloseButton))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPluginPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jCloseButton)
                .addContainerGap())
        );

        pack();
    }
    
    private void jCloseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    public void show(File fileToView) {
        // check which plugin to use
        try {
            // ImageIO.read returns null when no registered reader recognises the format, which
            // sends non-image files to the text path. An exception thrown here is swallowed, so it
            // also falls through to the text path.
            BufferedImage bi = ImageIO.read(fileToView);
            if (bi != null) {
               jPluginPanel.add(new ImageViewerPanel(bi));
               jPluginPanel.setSize(bi.getWidth(), bi.getHeight());
               pack();
               setVisible(true);
               return;
            }
        } catch (Exception e) { }

        // not an image: show as text
        try (DataInputStream reader = new DataInputStream(new FileInputStream(fileToView))) {
           // The whole file is read into memory at once. If it shrinks before reading completes,
           // readFully throws, and the user is told that the file can't be read.
           byte[] data = new byte[(int)fileToView.length()];
           reader.readFully(data);            
           // The bytes are decoded with the platform default charset.
           jPluginPanel.add(new TextViewerPanel(new String(data)));
           setVisible(true);
        } catch (Exception e) {
           // A null parent places the dialog independently of this viewer, which has not been
           // shown at this point.
           javax.swing.JOptionPane.showMessageDialog(null, "Can't read " + fileToView + ".", "Error",
                   javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        
        
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Built and shown on the event dispatch thread, as Swing components require.
                new GenericFileViewer().setVisible(true);
            }
        });
        
    }
    
}
