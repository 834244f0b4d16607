/*
 * Adapts a GridFtpTransferable to Swing drag and drop under two flavors. One is a JVM-local object
 * reference, which hands over the wrapped GridFtpTransferable itself, with its client and path
 * list. The other is a plain string built from the paths. addFile forwards to the wrapped holder,
 * so paths added after the drag starts still show up in later requests.
 */
package gftp.ui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.pelbevel.grid.util.clients.GridFtpClient;

public class GridFileTransferable implements Transferable {
	
	private GridFtpTransferable mTransferable;
	
	public static DataFlavor gridFtpFlavor;

    static {
      try {
        // The local-objectref MIME type passes the object by reference within the same JVM,
        // without serialising it.
        String ftpType = "application/x-java-jvm-local-objectref;class=gftp.ui.util.GridFtpTransferable";
        gridFtpFlavor = new DataFlavor(ftpType);
      } catch (Throwable t) {
      }
    }

    private DataFlavor[] flavors = { gridFtpFlavor,DataFlavor.stringFlavor };

	public GridFileTransferable(GridFtpClient client) {
		mTransferable = new GridFtpTransferable(client);
	}

   /**
    * Used for local-file drags, which have no source client.
    */
   public GridFileTransferable() {
      mTransferable = new GridFtpTransferable(null);
   }
	
	public void addFile(String filename) {
		mTransferable.addFile(filename);
	}
	
	/**
	 * 
	 * (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * 
	 * (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor supportedFlavor : flavors) {
	      // Compares by identity, which works for the shared static gridFtpFlavor and
	      // DataFlavor.stringFlavor instances. An equal but separately created DataFlavor is
	      // reported as unsupported.
	      if (flavor == supportedFlavor) return true;
	    }
	    return false;
	}

	/**
	 * 
	 * (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
		      throw new UnsupportedFlavorException(flavor);
		}
	    String result = "";
	    if (flavor.equals(gridFtpFlavor)) {
	    	return mTransferable;
	    } else if (flavor.equals(DataFlavor.stringFlavor)) {
	    	List<String> files = mTransferable.getFileList();
	    	System.out.println(files);
	    	for (String file : files) {
	    		// Each path is followed by a ';', so ["/a", "/b"] becomes "/a;/b;" and an empty
	    		// selection gives "".
	    		result += file + ";";
	    	}
	    	return result;
	    } else return new ByteArrayInputStream(result.getBytes()); 
	}
}
