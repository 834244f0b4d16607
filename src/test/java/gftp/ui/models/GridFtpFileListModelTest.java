/*
 * Checks that the file list model fills its size column from an MLSx entry's size fact, and leaves
 * the cell empty when the entry has no size fact.
 */
package gftp.ui.models;

import static org.junit.Assert.*;

import org.globus.ftp.MlsxEntry;
import org.junit.Test;

public class GridFtpFileListModelTest {
    @Test
    public void entryWithoutSizeIsListedWithEmptySize() throws Exception {
        GridFtpFileListModel model = new GridFtpFileListModel();
        model.addRow(new MlsxEntry("type=dir;modify=20261218001639; sub"));
        model.addRow(new MlsxEntry("type=file;size=3; f"));
        assertEquals("sub", model.getValueAt(0, AbstractFileTableModel.ID_NAME_COL));
        // The directory entry carries only type and modify facts, so its size cell is expected to
        // be the empty string rather than null.
        assertEquals("", model.getValueAt(0, AbstractFileTableModel.ID_SIZE_COL));
        assertEquals("3", model.getValueAt(1, AbstractFileTableModel.ID_SIZE_COL));
    }
}
