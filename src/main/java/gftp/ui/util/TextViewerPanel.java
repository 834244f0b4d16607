/*
 * Shows a string in a non-editable text area inside a scroll pane that fills the panel.
 */
package gftp.ui.util;

/**
 * Viewer plugin that shows text read-only in a scrolling text area.
 */
public class TextViewerPanel extends javax.swing.JPanel {

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea;

    public TextViewerPanel(String text) {
        initComponents();
        jTextArea.setText(text);
        // Moves the caret to the start so the view opens on the first line of the text.
        jTextArea.setCaretPosition(0);
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());
        jTextArea.setEditable(false);
        jScrollPane1.setViewportView(jTextArea);
        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }
}
