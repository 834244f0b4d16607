/*
 * Starts drags from a GridFileBrowser's file table. exportAsDrag records the browser, and
 * createTransferable then packages each selected row's name, prefixed with the browser's current
 * directory. For a remote listing the package also carries the browser's FTP client; for a local
 * listing it carries none.
 */
package gftp.ui.util;

import gftp.ui.GridFileBrowser;
import gftp.ui.models.GridFtpFileListModel;
import gftp.ui.models.LocalFileListModel;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class GridFileTransferHandler extends TransferHandler {
   
    /**
     * Set only by exportAsDrag; until a drag has begun from a GridFileBrowser, createTransferable
     * returns null and nothing is dragged.
     */
    private GridFileBrowser gfb = null;
    
    public void exportAsDrag(JComponent com, InputEvent e, int action) {
        if (com instanceof GridFileBrowser) gfb = (GridFileBrowser)com;
        super.exportAsDrag(com, e, action);
    }
         
   protected Transferable createTransferable(JComponent c) {

       if (gfb == null) return null;
       
       JTable jFileTable = null;
       
       try {
         jFileTable = gfb.getFileTable();
         
         Transferable transferable = null;
         if (jFileTable.getModel() instanceof GridFtpFileListModel) {
       	 	transferable = new GridFileTransferable(gfb.getFTPClient());
       	 	for (int i=0; i < jFileTable.getSelectedRows().length; i++) {
       	 		// Column 0 holds the displayed name. Example: directory "C:\data" and row "a.txt"
       	 		// give "C:\data/a.txt", which the replaceAll turns into "C:/data/a.txt".
       	 		String file = gfb.getCurrentDirectory() + "/" + 
       	 						jFileTable.getValueAt(jFileTable.getSelectedRows()[i],0);
       	 		file = file.replaceAll("\\\\", "/");
       	 		((GridFileTransferable)transferable).addFile(file);
       	 	}
         }
         else if (jFileTable.getModel() instanceof LocalFileListModel) {
       	 	transferable = new GridFileTransferable();
       	 	for (int i=0; i < jFileTable.getSelectedRows().length; i++) {
       	 		String file = gfb.getCurrentDirectory() + "/" + 
       	 						jFileTable.getValueAt(jFileTable.getSelectedRows()[i],0);
       	 		file = file.replaceAll("\\\\", "/");
       	 		((GridFileTransferable)transferable).addFile(file);
       	 	}           
         }
         return transferable;
       } catch (InvalidDnDOperationException idoe){
           return null;
       } catch (NullPointerException npe) {
           return null;
       }
   }
   public int getSourceActions(JComponent c) {
       // Both copy and move are offered; the drop side chooses which one to perform.
       return COPY_OR_MOVE;
   }
}
