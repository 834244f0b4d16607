/*
 * Test helpers that run UI actions on the event dispatch thread and wait for their effects. onEdt
 * runs a task with invokeAndWait and returns its result or rethrows its exception. later is used
 * instead for actions that may open a modal dialog, which would otherwise keep invokeAndWait from
 * returning. Lookups walk the component tree, and waitFor polls a condition every 50 ms for up to
 * 30 s, then lets the event queue run what is still pending.
 */
package gftp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Helpers for driving the panes on the event dispatch thread, as a user's events would. */
public class SwingTestSupport {
    /**
     * The list and array carry the result and any Exception out of the Runnable to the calling
     * thread; must not be called on the event thread, where invokeAndWait refuses to run.
     */
    public static <T> T onEdt(final Callable<T> call) throws Exception {
        final List<T> result = new ArrayList<T>();
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.add(call.call());
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null)
            throw failure[0];
        // After a normal run result holds exactly one value, which may be null.
        return result.get(0);
    }

    /**
     * Depth-first in component order; a match is searched too, so nested matches follow their
     * parent.
     */
    public static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    /**
     * Matches by button text; no match fails the test with an AssertionError.
     */
    public static JButton button(Container root, String text) {
        for (JButton b : find(root, JButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Clicks the button with this text on the event dispatch thread. */
    public static void press(final Container root, final String text) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                button(root, text).doClick();
                return null;
            }
        });
    }

    /** Types a host into the pane's host field and presses Enter. */
    public static void enterHost(GridFileBrowser pane, String host) throws Exception {
        enter(pane, 0, host);
    }

    /** Types a directory into the pane's directory field and presses Enter. */
    public static void enterDirectory(GridFileBrowser pane, String dir) throws Exception {
        enter(pane, 1, dir);
    }

    private static void enter(final GridFileBrowser pane, final int field, final String text) throws Exception {
        later(new Runnable() {
            public void run() {
                // The field is picked by its place in find's order, 0 for host and 1 for
                // directory; postActionEvent fires the listeners as Enter would.
                JTextField textField = find(pane, JTextField.class).get(field);
                textField.setText(text);
                textField.postActionEvent();
            }
        });
    }

    /** Runs an action that may open a modal message, and waits until it ran or the message is up. */
    public static void later(Runnable action) throws Exception {
        // invokeLater returns at once; the empty onEdt task then runs only after the action has
        // finished, or after it opened a modal dialog whose nested event loop runs it.
        EventQueue.invokeLater(action);
        onEdt(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
    }

    /** Closes the message dialog that is shown and returns its text. */
    public static String dismissMessage() throws Exception {
        // Polls every 50 ms for up to 30 s, since the message may come from a worker callback.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String message = onEdt(new Callable<String>() {
                public String call() {
                    for (Window w : Window.getWindows()) {
                        // Only visible dialogs holding a JOptionPane count; disposing the dialog
                        // ends its modal loop.
                        List<JOptionPane> panes = w.isVisible() && w instanceof JDialog
                                ? find(((JDialog) w).getContentPane(), JOptionPane.class) : new ArrayList<JOptionPane>();
                        if (!panes.isEmpty()) {
                            w.dispose();
                            // String.valueOf also covers a message that is not a String.
                            return String.valueOf(panes.get(0).getMessage());
                        }
                    }
                    return null;
                }
            });
            if (message != null)
                return message;
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    public static List<String> names(final GridFileBrowser pane) throws Exception {
        return onEdt(new Callable<List<String>>() {
            public List<String> call() {
                List<String> names = new ArrayList<String>();
                JTable table = pane.getFileTable();
                for (int row = 0; row < table.getRowCount(); row++)
                    names.add((String) table.getValueAt(row, 0));
                return names;
            }
        });
    }

    public static void select(final GridFileBrowser pane, final String... names) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                JTable table = pane.getFileTable();
                // Replaces the selection; names not in the table are skipped.
                table.clearSelection();
                for (int row = 0; row < table.getRowCount(); row++)
                    for (String name : names)
                        if (name.equals(table.getValueAt(row, 0)))
                            table.addRowSelectionInterval(row, row);
                return null;
            }
        });
    }

    public static void click(final Component target, final int x, final int y, final int count) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // A MOUSE_CLICKED event is dispatched directly without press or release, so
                // listeners see one click event carrying count clicks.
                target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1));
                return null;
            }
        });
    }

    /** Waits until the pane's worker has finished and the pane has listed its directory again. */
    public static void waitForWorker(final GridFileBrowser pane) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onEdt(new Callable<Boolean>() {
                    public Boolean call() {
                        // The dialog is hidden by fireTransferFinishedEvent; call this only after
                        // the job has shown it, or the wait ends at once.
                        return !pane.getProgressDialog().isVisible();
                    }
                });
            }
        });
    }

    /** Waits until the condition holds, then lets the event queue run what the worker posted. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
        // The pause and the empty event-thread task let work still queued on the event thread
        // finish before the test reads the table.
        Thread.sleep(200);
        onEdt(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
    }
}
