/*
 * Defines a read-only table layout with three string columns (name, type, size) for file listings.
 * Subclasses fill rows through addRow, clear them with removeAll, report their model kind, and
 * classify a name as file, directory or unknown.
 */
package gftp.ui.models;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractFileTableModel extends AbstractTableModel {
   
	public static final int LOCAL_FILE_MODEL = 0;
	public static final int GRIDFTP_FILE_MODEL = 1;
	
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_DIR  = 0;
	public static final int TYPE_FILE = 1;
	
   /**
    * The order of these names must match the ID_*_COL indices and the class array, because the
    * column getters index all of them by the same number.
    */
   private String[] sColumnNames = {
       "Name",
       "Type",
       "Size"
   };
   
   private Class[] sColumnClasses = {
      String.class,
      String.class,
      String.class
  };
   
   public abstract int getModelType();
   
   public abstract void addRow(Object o);
   
   public abstract void removeAll();
   
   public abstract int getFileType(String fileName);
   
   // indices
   
   public final static int ID_NAME_COL = 0;
   public final static int ID_TYPE_COL = 1;
   public final static int ID_SIZE_COL = 2;
   
   public int getColumnCount() {
      return sColumnNames.length;
   }
   
   public String getColumnName(int col) {
      return sColumnNames[col];
   }
   
   public Class getColumnClass(int col) {
      return sColumnClasses[col];
   }
   
   /**
    * No cell is ever editable, so edits reach the listing only through addRow and removeAll.
    */
   public boolean isCellEditable(int row, int col) {
      return false;
   }
}
