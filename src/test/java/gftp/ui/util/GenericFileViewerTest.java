/*
 * Opens the file viewer on an image and on a text file, and checks which panel each one shows. It
 * then presses Close on both and expects both windows to be disposed.
 */
package gftp.ui.util;

import static gftp.ui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericFileViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds and shows the viewer on the event dispatch thread, and returns it for inspection.
     */
    private GenericFileViewer show(final File file) throws Exception {
        return onEdt(new Callable<GenericFileViewer>() {
            public GenericFileViewer call() {
                GenericFileViewer viewer = new GenericFileViewer();
                viewer.show(file);
                return viewer;
            }
        });
    }

    @Test
    public void showsImageOrTextAndCloses() throws Exception {
        File png = tmp.newFile("picture.png");
        // A blank 40 by 30 RGB image written as PNG is enough to get the image panel; the text
        // file gets the text panel, with its content in a JTextArea.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "some notes".getBytes());

        final GenericFileViewer image = show(png);
        assertTrue(image.isVisible());
        assertEquals(1, find(image.getContentPane(), ImageViewerPanel.class).size());
        assertTrue(find(image.getContentPane(), TextViewerPanel.class).isEmpty());

        final GenericFileViewer notes = show(text);
        assertEquals("some notes", find(notes.getContentPane(), JTextArea.class).get(0).getText());
        assertTrue(find(notes.getContentPane(), ImageViewerPanel.class).isEmpty());

        press(image.getContentPane(), "Close");
        press(notes.getContentPane(), "Close");
        // isDisplayable turning false means each window was disposed, not just hidden.
        assertFalse(image.isDisplayable());
        assertFalse(notes.isDisplayable());
    }
}
