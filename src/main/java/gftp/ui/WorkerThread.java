package gftp.ui;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Category;
import org.pelbevel.grid.util.clients.GridFtpClient;
import org.pelbevel.tools.DeleteDirectoryRecursively;

/**
 * Runs one background job per instance, chosen by the type constant. After the job it removes the
 * progress listener and reports success and sStatusMessage to the parent. Any type outside 0 to 5
 * runs initGridView.
 */
class WorkerThread extends Thread{
    //instance of the logger
    static Category cat = Category.getInstance(WorkerThread.class.getName());
    
    /** Constant for identifying that the thread should just copy files local */
    public static final int TYPE_LOCAL_COPY = 0;
    /** Constant for identifying that the thread should transfer files from a GridFTP
     * host to the local client.
     */
    public static final int TYPE_FTP_TO_LOCAL = 1;
    /** Constant for identifying that the thread should transfer files from a GridFTP
     * host to another GridFTP host.
     */
    public static final int TYPE_FTP_TO_FTP = 2;
    /** Constant for identifying that the thread should transfer files from the local
     * client to the selected GridFTP host.
     */
    public static final int TYPE_LOCAL_TO_FTP = 3;
    /** Constant for identifying that the thread should remove files on the remote
     * host.  
     */
    public static final int TYPE_REMOVE_FTP = 4;
    /** Constant for identifying that the thread should remove files on the local
     * host.
     */
    public static final int TYPE_REMOVE_LOCAL = 5;
    /** Constant for identifying that the thread should connect to the selected
     * resource and update the list of shown files.
     */
    public static final int INIT_GRID_VIEW = 6;
    
    /** A reference to the parent file browser. */ 
    private GridFileBrowser mParent;
    /** An integer to identify the type of copy/move operation the thread should perform. */
    private int iType;
    /** A <code>List</code> of <code>File</code> objects to copy. */
    private List<File> mFileList = null;
    /** A <code>List</code> of String objects (paths) to copy. */
    private List<String> mStringList = null;
    /** A <code>List</code> of String objects (paths to directories) to delete */
    private List<String> mStringListDirs = null;
    /** A <code>GridFtpClient</code> object which should be used for doing a left copy
     * operation.
     */
    private GridFtpClient mLocalClient = null;
    /** A <code>GridFtpClient</code> object which should be used for doing a right copy
     * operation.
     */
    private GridFtpClient mRemoteClient = null;
    
    /** A flag defining if the thread should use File objects or Strings for copying */
    private boolean bUseFileList = false;
    
    /** A <code>String</code> holding additional status messages which are sent to the
     * calling filebrowser.
     */
    private String sStatusMessage = null;
    
    /** An instance of a internal thread updating the copy progressbar. */
    private URLCopyListenerThread mCopyListener;
    
    /** Default constructor. Initializes the necessary variables.
     * @param parent A <code>GridFileBrowser</code> reference to the parent file browser.
     * @param type <code>Integer</code> describing which action the thread should perform.
     */
    public WorkerThread(final GridFileBrowser parent, final int type){
        // This constructor leaves both clients and mCopyListener null. Types that call methods on
        // mLocalClient need one of the other constructors.
        mParent = parent;
        iType = type;
    }
    
    /** Constructor for operations that use a single GridFTP client.
     * @param parent A <code>GridFileBrowser</code> reference to the parent file browser.
     * @param localClient A <code>GridFtpClient</code> reference to the left copy host.
     * @param type <code>Integer</code> describing which action the thread should perform.
     * This constructor adds a <code>URLCopyListener</code> for updating the progress bar.
     */
    public WorkerThread(final GridFileBrowser parent, final GridFtpClient localClient, final int type){
        mParent = parent;
        iType = type;
        mLocalClient = localClient;    
        // The repaint thread starts here, before run, and keeps going until the client reports
        // completion or an error, or run has ended the job. As a daemon it does not keep the JVM
        // alive.
        mCopyListener = new URLCopyListenerThread(mParent);
        mCopyListener.setDaemon(true);
        mCopyListener.start();
        // Only mLocalClient gets the listener. In copyFtpToFtp the transfer is also driven through
        // mLocalClient.
        if(mLocalClient != null)
        	mLocalClient.addUrlCopyListener(mCopyListener);
        
    }
    
    /** Constructor with a left and a right GridFtpClient. Typically used when copying between two
     * GridFTP servers.
     * @param parent A <code>GridFileBrowser</code> reference to the parent file browser.
     * @param localClient A <code>GridFtpClient</code> reference to the left copy host.
     * @param remoteClient A <code>GridFtpClient</code> reference to the right copy host.
     * @param type <code>Integer</code> describing which action the thread should perform.
     * This constructor adds a <code>URLCopyListener</code> for updating the progress bar.
     */
    public WorkerThread(final GridFileBrowser parent, final GridFtpClient localClient, final GridFtpClient remoteClient, final int type){
        mParent = parent;
        iType = type;
        mLocalClient = localClient;  
        mCopyListener = new URLCopyListenerThread(mParent);
        mCopyListener.setDaemon(true);
        mCopyListener.start();
        if(mLocalClient != null)
        	mLocalClient.addUrlCopyListener(mCopyListener);
        
        // Used only by copyFtpToFtp.
        mRemoteClient = remoteClient;        
    }
    
    /** Sets the list of files which should be copied.
     * @param files A <code>List</code> of <code>File</code> objects which should be copied.
     */
    public void setFileList(final List<File> files){
        // Only this setter switches to the File list. Once it is called, the copy methods ignore
        // any String list.
        mFileList = files;
        bUseFileList = true;
    }
    
    /** Sets a list of paths which should be copied.
     * @param files A <code>List</code> object of paths (<code>String</code>) which should be copied.
     */
    public void setStringList(final List<String> files){
        mStringList = files;
    }
    
    /** Sets the lists of files and directories (<code>String</code> paths) that should be
     * deleted.
     * @param files A <code>List</code> object of file paths (<code>String</code>) which should be removed.
     * @param dirs A <code>List</code> object of directory paths (<code>String</code>) which should be removed.
     */
    public void setFileDirLists(final List<String> files, final List<String> dirs){
        // Replaces any list set by setStringList, since both use mStringList.
        mStringList = files;
        mStringListDirs = dirs;
    }
    
    /** Main thread method. */
    public void run(){
        boolean bSuccess = false;
        
        sStatusMessage = null;        
        
        /**
         * Pretty big switch, looking at the type of job the Thread should perform and based on
         * that initialize the actions, defined above.
         */ 
        switch(iType){
            case TYPE_LOCAL_COPY:
                bSuccess = copyLocal();
                break;
            case TYPE_FTP_TO_LOCAL:
                bSuccess = copyFtpToLocal();
                break;
            case TYPE_FTP_TO_FTP:
                bSuccess = copyFtpToFtp();
                break;
            case TYPE_LOCAL_TO_FTP:
                bSuccess = copyLocalToFtp();
                break;
            case TYPE_REMOVE_FTP:
                bSuccess = removeFtp();
                break;
            case TYPE_REMOVE_LOCAL:
                bSuccess = removeLocal();
                break;
                
            default:
                bSuccess = initGridView();
        }
        
        // The listener is detached and its repaint thread stopped before the finish event, also
        // for jobs that get no completion or error callback (removals, failures).
        if(mLocalClient != null)
        	mLocalClient.removeUrlCopyListener(mCopyListener);
        if(mCopyListener != null)
        	mCopyListener.transferCompleted();
        // Called on this worker thread, not on the event dispatch thread.
        mParent.fireTransferFinishedEvent(bSuccess, sStatusMessage);
    }
    
    /** Method just calls the <code>fireInitGridViewEvent</code> method of its parent GridFileBrowser
     * and returns if the initialization was successful or not.
     * @return <code>Boolean</code> value, indicating if the initialization was successful (true )
     * or not (false).
     */
    private boolean initGridView(){
        if(!mParent.fireInitGridViewEvent()){
            sStatusMessage = "Can't connect to the selected host.";
            return false;
        }
        return true;
    }
    
    /** Method for doing a local to GridFTP host copy operation.
     * @return <code>Boolean</code> value, indicating if the transfer was successful (true) or not (false).
     */
    private boolean copyLocalToFtp(){
        if(bUseFileList){
            if(mFileList == null){
                sStatusMessage = "No files selected.";
                return false;
            }
            
            // Each file goes into the parent's current directory under its own name. The first
            // failure ends the loop, and files already uploaded stay uploaded.
            for(File file : mFileList){
                try{
                    mParent.fireUpdateProgressEvent(file.getName());
                    // getCanonicalPath resolves "." and ".." and may throw IOException, which is
                    // handled below.
                    mLocalClient.upload(file.getCanonicalPath(), mParent.getCurrentDirectory() + "/" + file.getName(), false);
                }
                catch(IOException ioe){
                    cat.error("Couldn't upload file.", ioe);
                    sStatusMessage = "Couldn't upload file " + file;
                    return false;
                }
                catch(Throwable t){
                	cat.error("Unexpected exception", t);
                	sStatusMessage = "Couldn't upload file " + file;
                	return false;
                }
            }
        }
        else{
            if(mStringList == null){
                sStatusMessage = "No files selected.";
                return false;
            }
            
            for(String file : mStringList){
                try{
                    mParent.fireUpdateProgressEvent(file);
                    // new File(file).getName() keeps only the last path segment. Example:
                    // "/data/run1/out.dat" with current directory "/home/u" becomes
                    // "/home/u/out.dat".
                    mLocalClient.upload(file, mParent.getCurrentDirectory() + "/" + new File(file).getName(), false);
                }
                catch(IOException ioe){
                    cat.error("Couldn't upload file.", ioe);
                    sStatusMessage = "Couldn't upload file " + file;
                    return false;
                }
                catch(Throwable t){
                	cat.error("Unexpected exception", t);
                	sStatusMessage = "Couldn't upload file " + file;
                	return false;
                }
            }
        }
        
        return true;         
    }
    
    /** Method for transferring a file from the remote host to the local client.
     * @return <code>Boolean</code> value, indicating if the transfer was successful (true) or not (false)
     */
    private boolean copyFtpToLocal(){
    	// Same target rule as the uploads: the parent's current directory plus the base name. The
    	// first failure stops the loop.
    	for(String file : mStringList){
    		try{
    			mParent.fireUpdateProgressEvent(file);
                mLocalClient.getFile(file, mParent.getCurrentDirectory() + "/" + new File(file).getName());
    		}
    		catch(IOException ioe){
    			cat.error("Couldn't transfer file " + file, ioe);
    			sStatusMessage = "Couldn't transfer file " + file;
    			return false;
    		}
    		catch(Throwable t){
    			cat.error("Unexpected exception", t);
    			sStatusMessage = "Couldn't transfer file " + file;
    			return false;
    		}
    	}
    	return true;
    }
    
    /** Method for doing a copy operation between two GridFTP hosts.
     * @return <code>Boolean</code> value, indicating the success of the transfer.
     */
    private boolean copyFtpToFtp(){
    	if(mStringList == null){
            sStatusMessage = "No files selected.";
            return false;
        }
    	
    	for(String file : mStringList){
    		try{
    			mParent.fireUpdateProgressEvent(file);
    			// The first argument is built from the parent's current directory and the last is
    			// the path as listed, with mRemoteClient passed between them.
    			mLocalClient.transferDirect(
    					mParent.getCurrentDirectory() + "/" + new File(file).getName(),
    					mRemoteClient,
    					file);
    		}
    		catch(IOException ioe){
    			cat.error("Couldn't transfer file " + file, ioe);
    			sStatusMessage = "Couldn't transfer file " + file;
    			return false;
    		}
    		catch(Throwable t){
    			cat.error("Unexpected exception", t);
    			sStatusMessage = "Couldn't transfer file " + file;
    			return false;
    		}
    	}
    	
        return true;    
    } 
    
    /** Method for doing a local copy operation.
     * @return <code>Boolean</code> value, indicating the success of the transfer.
     */
    private boolean copyLocal(){
        if(bUseFileList){
            if(mFileList == null){
                sStatusMessage = "No files selected.";
                return false;
            }
            
            for(File file : mFileList){
                try{
                    mParent.fireUpdateProgressEvent(file.getName());
                    // A false result from copy ends the job with its own message, separate from
                    // the exception branches.
                    if(!mParent.copy(file.getCanonicalPath(), mParent.getCurrentDirectory() + "/" + file.getName())){
                        sStatusMessage = "Couldn't copy " + file.getName();
                        return false;
                    }                    
                }
                catch(IOException ioe){
                    cat.error("Couldn't copy file " + file.getName(), ioe);
                    sStatusMessage = "Couldn't copy file " + file.getName();
                    return false;
                }
                catch(Throwable t){
                	cat.error("Unexpected exception", t);
                	sStatusMessage = "Couldn't transfer file " + file.getName();
                	return false;
                }
            }
        }
        else{
            if(mStringList == null){
                sStatusMessage = "No files selected.";
                return false;
            }
            
            for(String file : mStringList){
                mParent.fireUpdateProgressEvent(file);
                if(!mParent.copy(file, mParent.getCurrentDirectory() + "/" + new File(file).getName())){
                    sStatusMessage = "Couldn't copy " + file;
                    return false;
                }
            }
        }
       
        return true;        
    }
    
    /** Method for removing files from the remote host.
     * @return <code>Boolean</code> value, indicating the success of the removal.
     */
    private boolean removeFtp(){
    	// File removal stops at the first failure, before any directory is touched. Directory
    	// failures do not stop the loop: every directory is tried and false is returned at the
    	// end.
    	boolean retValue = true;
    	
        // Fails only when both lists are null. An empty list counts as nothing to do and returns
        // true.
        if(mStringList == null && mStringListDirs == null){
            sStatusMessage = "No files selected.";
            return false;
        }
        
        if(mStringList != null){
	        for(String file : mStringList){
	            try{            
	                mLocalClient.removeFile(file);
	            }
	            catch(Throwable t){
	            	cat.error("Error while removing file " + file, t);
	                sStatusMessage = "Couldn't remove file " + file;
	                return false;
	            }
	        }
        }
        
        if(mStringListDirs != null){
	        for(String dir : mStringListDirs){
	            if(!mLocalClient.removeDir(dir)){
	                sStatusMessage = "An internal error occured. Please see log output for further informations.";
	                retValue = false;
	            }                
	        }
        }
        
        return retValue;
    }    
   
    /** Method for removing files and directories from the local host.
     * @return <code>Boolean</code> value, indicating the success of the removal.
     */
    private boolean removeLocal(){
        if(mStringList == null){
            sStatusMessage = "No files selected.";
            return false;
        }
        
        for(String file : mStringList){
            try{
                File toRemove = new File(file);
                boolean bRemoved;
                // Directories are removed with their contents, and anything else goes through
                // File.delete. What is still there afterwards ends the job as a failure.
                if(toRemove.isDirectory()){
                    bRemoved = DeleteDirectoryRecursively.deleteDirectory(toRemove);
                }
                else{
                    bRemoved = toRemove.delete();
                }
                if(!bRemoved){
                    cat.error("Couldn't remove file " + file);
                    sStatusMessage = "Error while removing file " + file;
                    return false;
                }
            }
            catch(SecurityException se){
            	cat.error("Error while removing file " + file);
                sStatusMessage = "Error while removing file " + file;
                return false;
            }
            catch(Throwable t){
            	// This branch returns false without setting sStatusMessage, so the parent receives
            	// a null message.
            	cat.error("Unexpected exception", t);
            	return false;
            }
        }
        
        return true;               
    }    
}
