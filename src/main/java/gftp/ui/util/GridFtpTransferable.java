/*
 * Holds the client a drag came from (null for local files) and the added path strings in insertion
 * order. getFileList returns the live list, not a copy.
 */
package gftp.ui.util;

import java.util.LinkedList;
import java.util.List;

import org.pelbevel.grid.util.clients.GridFtpClient;

public class GridFtpTransferable {
	
	private GridFtpClient mSourceClient;
	private List<String> mSourceFiles;
	
	public GridFtpTransferable(GridFtpClient client) {
		mSourceClient = client;
		mSourceFiles = new LinkedList<String>();
	}
	
	public void addFile(String filename) {
		mSourceFiles.add(filename);
	}
	
	public GridFtpClient getSourceClient() {
		return mSourceClient;
	}
	
	public List<String> getFileList() {
		return mSourceFiles;
	}
}
