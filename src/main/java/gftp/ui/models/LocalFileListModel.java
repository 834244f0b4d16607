package gftp.ui.models;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Rows list all directories first, then all files, each in the order they were added. Nothing is
 * sorted.
 */
public class LocalFileListModel extends AbstractFileTableModel
   implements TableCellRenderer {

   private List<File> mFiles, mDirectories;
    
    private JTextField mRenderer;
   
   /**
    * public constructor
    */
   public LocalFileListModel() {

       mFiles = new LinkedList<File>(); // lists holding files of different types
       mDirectories = new LinkedList<File>();       
       mRenderer = new JTextField();
       mRenderer.setBorder(BorderFactory.createEmptyBorder());
   }    
   
   /**
    * get the number of rows that this model contains
    * @return
    */
   public int getRowCount() {    
       return mFiles.size() + mDirectories.size();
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
       // With 2 directories, row 5 maps to mFiles index 3.
       if (rowIndex >= mDirectories.size()) {
          activeList = mFiles;
          cleanRow = rowIndex - mDirectories.size();
       }
       
       switch(columnIndex) {
          case ID_NAME_COL: // file name, or the path for roots
             String name = activeList.get(cleanRow).getName();
             // Filesystem roots have an empty name, so their path is shown instead.
             if (name.length() > 0) return name;
             else return activeList.get(cleanRow).getPath();
          case ID_TYPE_COL: // file type, falls back to the size if unknown
             if (activeList.get(cleanRow).isDirectory()) return "dir";
             if (activeList.get(cleanRow).isFile()) return "file";
             // Hidden is checked last, so hidden directories and files still show "dir" or "file".
             if (activeList.get(cleanRow).isHidden()) return "hidden";
          case ID_SIZE_COL: // file size
             // For a path that no longer exists, length() gives 0.
             return Long.toString(activeList.get(cleanRow).length());
          default: return null;
      }
   }
   
   /**
    * add the next row (local file information)
    * @param row
    */
   public void addRow(Object row) {
       if (row instanceof File) {
          File file = (File)row;
          // Anything that is not a regular file, including a missing path, is listed as a
          // directory.
          if (file.isFile()) mFiles.add(file);
          else mDirectories.add(file);
       }
   }

   /**
    * 
    * (non-Javadoc)
    * @see gftp.ui.models.AbstractFileTableModel#removeAll()
    */
   public void removeAll() {
      mFiles = new LinkedList<File>();
      mDirectories = new LinkedList<File>();
   }
   
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
       // configure renderer
       List<File> activeList = mDirectories;
       // Directory rows draw blue and file rows dark gray. Selection colours override both.
       mRenderer.setForeground(Color.BLUE);
       int cleanRow = row;
       if (row >= mDirectories.size()) {
          activeList = mFiles;
          mRenderer.setForeground(Color.DARK_GRAY);
          cleanRow = row - mDirectories.size();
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
      return LOCAL_FILE_MODEL;
   }

   /**
    * 
    * (non-Javadoc)
    * @see gftp.ui.models.AbstractFileTableModel#getFileType(java.lang.String)
    */
   public int getFileType(String fileName) {
      // Compares File objects, so fileName must match the path form used when the file was added.
      if (mDirectories.contains(new File(fileName))) return TYPE_DIR;
      if (mFiles.contains(new File(fileName))) return TYPE_FILE;
      return TYPE_UNKNOWN;
   }
}
