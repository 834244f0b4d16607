/*
 * Callback contract for drops: either a list of remote path strings, a list of local Files, or
 * path strings together with the GridFTP client they came from.
 */
package gftp.ui.util;

import java.io.File;
import java.util.List;

import org.pelbevel.grid.util.clients.GridFtpClient;

public interface FileDropListener {
   
   public void fireInternalFileDroppedEvent(List<String> remoteFilePaths);
   public void fireExternalFileDroppedEvent(List<File> localFilePaths);
   public void fireFileDroppedEvent(GridFtpClient srcClient, List<String> files);
}
