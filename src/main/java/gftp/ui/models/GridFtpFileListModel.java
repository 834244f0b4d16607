package gftp.ui.models;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import org.globus.ftp.MlsxEntry;

/**
 * Rows list all directories first, then all files, each sorted by File ordering. The model also
 * serves as the cell renderer for its table.
 */
public class GridFtpFileListModel extends AbstractFileTableModel
   implements TableCellRenderer {
    
    /*
     * data
     */
    
    private List<File> mFiles, mDirectories; // sorted lists of remote files and directories
    /**
     * Keyed by bare file name, so a later entry with the same name replaces the earlier size.
     */
    private Hashtable<String, Long> mSizes; // filesize hash
    
    private JTextField mRenderer;
    
   /**
    * public constructor
    */
   public GridFtpFileListModel() {
       mFiles = new LinkedList<File>();
       mDirectories = new LinkedList<File>();
       mSizes = new Hashtable<String, Long>();
       mRenderer = new JTextField();
       mRenderer.setBorder(BorderFactory.createEmptyBorder());
   }    
   
   /**
    * Fresh collections replace the old ones, so sizes are dropped along with the names.
    */
   public void removeAll() {
       mFiles = new LinkedList<File>();
       mDirectories = new LinkedList<File>();
       mSizes = new Hashtable<String, Long>();
   }
   
   /**
    * get the number of rows that this model contains
    * @return
    */
   public int getRowCount() {
       
       return (mFiles.size() + mDirectories.size());
   }

   /**
    * get the current value at the cell identified by the given coordinates
    * @param rowIndex
    * @param columnIndex
    * @return
    */
   public Object getValueAt(int rowIndex, int columnIndex) {
     
       List<File> activeList = mDirectories;
       int cleanRow = rowIndex;
       String type = "dir";
       // Rows past the directory block map into mFiles. With 3 directories and 2 files, row 4
       // becomes mFiles index 1.
       if (rowIndex >= mDirectories.size()) {
          activeList = mFiles;
          cleanRow = rowIndex - mDirectories.size();
          type = "file";
       }
       
       String filename = activeList.get(cleanRow).getName();
       switch(columnIndex) {
          case ID_NAME_COL: // file name
              return activeList.get(cleanRow).getName();
          case ID_SIZE_COL: // file size
              // A row whose entry had no numeric size shows an empty size.
              Long size = mSizes.get(filename);
              return size == null ? "" : size.toString();
          case ID_TYPE_COL:
              return type;
          default: return null;
      }
   }
   
   /**
    * add the next row (remote file information)
    * @param row
    */
   public void addRow(Object row) {
       if (row instanceof MlsxEntry) {
          MlsxEntry file = (MlsxEntry)row;
          // Any type containing "file", in any case, counts as a file. Everything else is listed
          // as a directory.
          if (file.get("type").toLowerCase().indexOf("file") >= 0) {
             mFiles.add(new File(file.getFileName()));
             // Re-sorting after each add keeps the rows in name order however entries arrive.
             Collections.sort(mFiles);
          } else {
             mDirectories.add(new File(file.getFileName()));
             Collections.sort(mDirectories);
          }
          // The "size" fact is optional (servers may leave it out for directories); only a
          // numeric one is stored.
          String size = file.get("size");
          if (size != null && size.matches("[0-9]+"))
             mSizes.put(file.getFileName(), Long.parseLong(size));
       }
   }

    /**
     * One shared JTextField serves every cell, so colours and text are set again on each call.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
       // configure renderer
       mRenderer.setForeground(Color.BLUE);
       // Directory rows draw blue and file rows dark gray. Selection colours override both.
       if (row >= mDirectories.size()) {
          mRenderer.setForeground(Color.DARK_GRAY);
       }
       
       // check for selection
       if (isSelected) {
          mRenderer.setBackground(table.getSelectionBackground());
          mRenderer.setForeground(table.getSelectionForeground());
       } else {
          mRenderer.setBackground(Color.WHITE);
       }
       
       // set text
       mRenderer.setText((String)value);  
      
       return mRenderer;
    }

   /**
    * 
    * (non-Javadoc)
    * @see gftp.ui.models.AbstractFileTableModel#getModelType()
    */
   @Override
   public int getModelType() {
      return GRIDFTP_FILE_MODEL;
   }

   /**
    * 
    * (non-Javadoc)
    * @see gftp.ui.models.AbstractFileTableModel#getFileType(java.lang.String)
    */
   @Override
   public int getFileType(String fileName) {
      // Compares File objects, so fileName must equal the stored entry name exactly.
      if (mDirectories.contains(new File(fileName))) return TYPE_DIR;
      if (mFiles.contains(new File(fileName))) return TYPE_FILE;
      return TYPE_UNKNOWN;
   }
}
