/*
 * Paints a decoded image unscaled at the panel's top-left corner, with a preferred size equal to
 * the image so an enclosing scroll pane can scroll it.
 */
package gftp.ui.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Viewer plugin that paints an image at its own size.
 */
public class ImageViewerPanel extends JPanel {

    private BufferedImage mImage;

    public ImageViewerPanel(BufferedImage image) {
        mImage = image;
        // image must not be null.
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(mImage, 0, 0, this);
    }
}
