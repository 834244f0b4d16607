package org.pelbevel.grid.util.clients;

import edu.kit.tools.url.URLCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.URL;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.globus.common.CoGProperties;
import org.globus.ftp.DataSink;
import org.globus.ftp.DataSinkStream;
import org.globus.ftp.DataSource;
import org.globus.ftp.FileRandomIO;
import org.globus.ftp.GridFTPClient;
import org.globus.ftp.GridFTPSession;
import org.globus.ftp.HostPortList;
import org.globus.ftp.MlsxEntry;
import org.globus.ftp.RetrieveOptions;
import org.globus.ftp.exception.ClientException;
import org.globus.ftp.exception.ServerException;
import org.gridforum.jgss.ExtendedGSSCredential;
import org.gridforum.jgss.ExtendedGSSManager;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * Tool for handling files on grid servers.
 */
public class GridFTPTool
{
	private static Logger logger = Logger.getLogger(GridFTPTool.class);
	private final String sServer;
	private final int iPort;
	private GridFTPClient mGridFTPClient;
	private boolean bConnected = false;
	
	/**
	 * Constructor.
	 * @param pServer
	 * @param pPort
	 */
	public GridFTPTool(String pServer, int pPort)
	{
		this.sServer = pServer;
		this.iPort = pPort;
	}
	
	/**
	 * Connects to the server.
	 * @throws IOException
	 * @throws ServerException
	 * @throws GSSException
	 */
	public void connect() throws IOException, ServerException, GSSException
	{
		// Every other method uses mGridFTPClient, so connect must succeed before any of them are
		// called.
		this.mGridFTPClient = new GridFTPClient(this.sServer, this.iPort);
		
		// Load proxy.
		logger.debug("Loading proxy credentials");
		ExtendedGSSManager manager = (ExtendedGSSManager) ExtendedGSSManager.getInstance();
		// Names the proxy credential file from the CoG defaults for the mechanism-specific
		// credential import below.
		String handle = "X509_USER_PROXY=" + CoGProperties.getDefault().getProxyFile();
		GSSCredential credential = manager.createCredential(handle.getBytes(), ExtendedGSSCredential.IMPEXP_MECH_SPECIFIC, GSSCredential.DEFAULT_LIFETIME, null, GSSCredential.INITIATE_AND_ACCEPT);
		
		logger.debug("Authenticating on server");
		// Authentication has to come before setType, since the server accepts transfer settings
		// only on an authenticated session.
		this.mGridFTPClient.authenticate(credential);
		this.mGridFTPClient.setType(GridFTPSession.TYPE_IMAGE);
		// The flag is set only after every step has succeeded. If any step throws, the flag keeps
		// its previous value.
		this.setConnected(true);
	}
	
	/**
	 * Make a directory on the server.
	 * @param pDirName Name of the directory.
	 * @throws IOException
	 * @throws ServerException
	 */
	public void makeDir(String pDirName) throws IOException, ServerException
	{
		logger.debug("Make directory: " + pDirName);
		this.mGridFTPClient.makeDir(pDirName);
	}
	
	/**
	 * Creates pDirName and any missing parents, top-down: it recurses to the parent first, so each
	 * makeDir runs only after its parent exists. The recursion stops at the first ancestor that
	 * already exists.
	 */
	public void makeDirs(URL pDirName) throws IOException, ServerException, ClientException
	{
		String pseudoDirectory = URLCreator.urlToPseudoUrl(pDirName);
		
		logger.debug("Make directories: "+pseudoDirectory);
		
		URL actDir = URLCreator.getParentDir(pDirName);
		
		if(!this.exists(URLCreator.urlToPseudoUrl(actDir)))
		{
			this.makeDirs(actDir);
		}
		
		this.makeDir(pseudoDirectory);
	}
	
	/**
	 * Checks if a file exists on the server.
	 * @param pFileName Name of the file.
	 * @return TRUE if the file exists otherwise FALSE.
	 * @throws IOException
	 * @throws ServerException
	 */
	public boolean exists(String pFileName) throws IOException, ServerException
	{
		return this.mGridFTPClient.exists(pFileName);
	}
	
	public void downloadFile(String pServerFile, File pLocalFile, boolean pBinary) throws IOException, ServerException, org.globus.ftp.exception.ClientException
	{
		// Type and mode are left set on the shared client, so they also apply to later calls that
		// do not set their own.
		if(pBinary)
		{
			logger.debug("Setting client to stream mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_IMAGE);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_EBLOCK);
		}
		else
		{
			logger.debug("Setting ASCII mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_ASCII);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_STREAM);
		}
		
		logger.debug("Downloading " + pServerFile + " to " + pLocalFile);
		this.mGridFTPClient.setPassiveMode(false);
		this.mGridFTPClient.get(pServerFile, pLocalFile);
	}
	
	public void downloadFiles(String[] pServerFiles, File[] pLocalFiles, boolean pBinary) throws IOException, ServerException, ClientException
	{
		if(pServerFiles != null && pLocalFiles != null)
		{
			// The lengths are compared before anything is transferred, so a mismatch downloads
			// nothing. A failure partway through the loop leaves the files already fetched in
			// place.
			if(pServerFiles.length != pLocalFiles.length)
			{
				throw new IOException("Size of pServerFiles[] must be eqal size of pLocalFiles[] (" + pServerFiles.length + "!=" + pLocalFiles.length + ")");
			}
			else
			{
				for(int i = 0; i<pServerFiles.length; i++)
				{
					if(logger.isDebugEnabled())
					{
						logger.debug("Downloading " + pServerFiles[i] + " to " + pLocalFiles[i]);
					}
					
					this.downloadFile(pServerFiles[i], pLocalFiles[i], pBinary);
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Neither pServerFiles nor pLocalFiles should be 'null'");
		}
	}

	/**
	 * Uses striped transfer with pParallelConn parallel streams. The client opens a local
	 * listening socket and the server is told to connect to it.
	 */
	public void downloadFileParallelStrippedMode(String pServerFile, File pLocalFile, boolean pBinary, int pParallelConn) throws IOException, ServerException, ClientException{
	
		HostPortList hpl = null;
		DataSink sink = null;
		int transferMode = 0;
		
		if(pBinary)
		{
			logger.debug("Setting client to stream mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_IMAGE);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_EBLOCK);
			transferMode = GridFTPSession.MODE_EBLOCK;
		}
		else
		{
			logger.debug("Setting ASCII mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_ASCII);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_STREAM);
			transferMode = GridFTPSession.MODE_EBLOCK;
		}
		
		logger.debug("Downloading " + pServerFile + " to " + pLocalFile);

		// Make client use parallelism.
		this.mGridFTPClient.setOptions(new RetrieveOptions(pParallelConn));

		// Set passive mode, get a listening socket.
		hpl = this.mGridFTPClient.setLocalStripedPassive();
		// Set server to connect to the listening socket.
		this.mGridFTPClient.setStripedActive(hpl);

		try {

			if (transferMode == GridFTPSession.MODE_EBLOCK){
				sink = new FileRandomIO(new RandomAccessFile(pLocalFile, "rw"));
			} else {
				sink = new DataSinkStream(new FileOutputStream(pLocalFile));
			}					
			
			// A null marker parameter means no restart or performance markers are handled.
			this.mGridFTPClient.get(pServerFile, sink, null);
		
			logger.info("Removing parallelism from client connection.");
			this.mGridFTPClient.setOptions(new RetrieveOptions(1));

		} finally {
			if (sink != null) sink.close();
		}
	} 


	/**
	 * Downloads a folder from the grid server.
	 * @param pServerFolder Folder on the server.
	 * @param localFolder Folder on the local machine.
	 * @param pBinary Flag if the data is binary.
	 * @throws IOException
	 * @throws ServerException
	 * @throws org.globus.ftp.exception.ClientException
	 */
	public void downloadFolder(String pServerFolder, File localFolder, boolean pBinary) throws IOException, ServerException, ClientException
	{
		logger.debug("Start downloading of " + pServerFolder + " to " + localFolder);
		
		Vector<MlsxEntry> remDir = this.list(pServerFolder);
		
		// Loop the content of the folder.
		for(MlsxEntry entry: remDir)
		{
			// Entries of any other type, such as MLSD "cdir" and "pdir" for the current and parent
			// directory, are skipped, which keeps the recursion from looping on itself.
			if(entry.get("type").equalsIgnoreCase("dir"))
			{
				File tmpLocal = this.createLocalFile(localFolder, entry.getFileName());
				// The local directory is created before recursing so the files below it have a
				// folder to be written into.
				tmpLocal.mkdirs();
				
				String tmpServer = this.createPath(pServerFolder, entry.getFileName());
				this.downloadFolder(tmpServer, tmpLocal, pBinary);
			}
			else if(entry.get("type").equalsIgnoreCase("file"))
			{
				File tmpLocal = this.createLocalFile(localFolder, entry.getFileName());
				String tmpServer = this.createPath(pServerFolder, entry.getFileName());
				this.downloadFile(tmpServer, tmpLocal, pBinary);
			}
		}
	}
	 

	public void downloadFolderParallelStrippedMode(String pServerFolder, File localFolder, boolean pBinary, int pParallelConn) throws IOException, ServerException, ClientException
	{
		logger.debug("Start downloading of " + pServerFolder + " to " + localFolder);
		
		Vector<MlsxEntry> remDir = this.list(pServerFolder);
		
		// Loop the content of the folder.
		for(MlsxEntry entry: remDir)
		{
			if(entry.get("type").equalsIgnoreCase("dir"))
			{
				File tmpLocal = this.createLocalFile(localFolder, entry.getFileName());
				tmpLocal.mkdirs();
				
				String tmpServer = this.createPath(pServerFolder, entry.getFileName());
				this.downloadFolderParallelStrippedMode(tmpServer, tmpLocal, pBinary, pParallelConn);
			}
			else if(entry.get("type").equalsIgnoreCase("file"))
			{
				File tmpLocal = this.createLocalFile(localFolder, entry.getFileName());
				String tmpServer = this.createPath(pServerFolder, entry.getFileName());
				
				this.downloadFileParallelStrippedMode(tmpServer, tmpLocal, pBinary, pParallelConn);
			}
		}
	}	
    
    public void deleteFile(String pFile) throws IOException, ServerException
	{
    	logger.debug("Deleting file " + pFile);
    	this.mGridFTPClient.deleteFile(pFile);
	}
    
    public void deleteDir(String pDir) throws IOException, ServerException, ClientException
	{
    	logger.debug("Deleting directory " + pDir);
    	this.mGridFTPClient.deleteDir(pDir);
	}
    
	/**
	 * Children are removed before the directory itself, because a directory must be empty before
	 * it can be deleted. Only "dir" and "file" entries are visited.
	 */
	public void deleteDirRecursive(String pDir) throws IOException, ServerException, ClientException
	{
    	Vector<MlsxEntry> remDir = this.list(pDir);
		
		// Loop the content of the folder.
		for(MlsxEntry entry: remDir)
		{
			if(entry.get("type").equalsIgnoreCase("dir"))
			{				
				String tmp = this.createPath(pDir, entry.getFileName());
				this.deleteDirRecursive(tmp);
			}
			else if(entry.get("type").equalsIgnoreCase("file"))
			{				
				String tmp = this.createPath(pDir, entry.getFileName());
				this.deleteFile(tmp);
			}
		}
		
		logger.debug("Deleting directory " + pDir);
		this.mGridFTPClient.deleteDir(pDir);
	}

	/**
	 * Upload a file.
	 * @param pUploadFile File to upload.
	 * @param pServerFile Destination file on the server
	 * @param pAppend Append data or overwrite
	 * @param pBinary Type of transfer
	 * @throws IOException
	 * @throws ServerException
	 * @throws org.globus.ftp.exception.ClientException
	 */
	public void uploadFile(File pUploadFile, String pServerFile, boolean pAppend, boolean pBinary) throws IOException, ServerException, org.globus.ftp.exception.ClientException
	{
		if(pBinary)
		{
			logger.debug("Setting binary mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_IMAGE);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_EBLOCK);
		}
		else
		{
			logger.debug("Setting ascii mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_ASCII);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_STREAM);
		}
		
		// Set passive mode
		this.mGridFTPClient.setPassiveMode(true);
		
		logger.debug("Upload " + pUploadFile + " to " + pServerFile);
		
		try 
		{
			this.mGridFTPClient.put(pUploadFile, pServerFile, pAppend);	
		}
		finally 
		{
			// Set back to active mode in any case.
			try 
			{
				// A failure here is ignored, so any exception thrown by put is the one that
				// reaches the caller.
				this.mGridFTPClient.setPassiveMode(false);	
			}
			catch (Exception e) 
			{}
		}		
	}
	
	/**
	 * Uploads a set of files.
	 * @param pUploadFile Files to upload
	 * @param pServerFile Files to create/write on the server.
	 * @param pAppend Append data
	 * @param pBinary Type of transfer.
	 * @throws IOException
	 * @throws ServerException
	 * @throws org.globus.ftp.exception.ClientException
	 */
	public void uploadFiles(File[] pUploadFile, String[] pServerFile, boolean pAppend, boolean pBinary) throws IOException, ServerException, org.globus.ftp.exception.ClientException
	{
		if(pUploadFile != null && pServerFile != null)
		{
			// As with downloads, a length mismatch is rejected before any upload starts.
			if(pUploadFile.length != pServerFile.length)
			{
				throw new IOException("Size of pUploadFile[] must be eqal size of pServerFile[] (" + pUploadFile.length + "!=" + pServerFile.length + ")");
			}
			else
			{
				for(int i = 0; i<pUploadFile.length; i++)
				{
					if(logger.isDebugEnabled())
					{
						logger.debug("Uploading " + pUploadFile[i] + " to " + pServerFile[i]);
					}
					
					this.uploadFile(pUploadFile[i], pServerFile[i], pAppend, pBinary);
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Neither pUploadFile nor pServerFile should be 'null'");
		}
	}
	
	/**
	 * In this direction the server listens and the client connects. The finally block restores the
	 * local-listening, server-connecting setup that the striped download uses.
	 */
	public void uploadFileParallelStrippedMode(File pUploadFile, String pServerFile, boolean pAppend, boolean pBinary, int pParallelConn) throws IOException, ServerException, ClientException
	{
	
		DataSource source = null;

		 // The protection buffer size is given in bytes: 16384 is 16 KiB.
		 this.mGridFTPClient.setProtectionBufferSize(16384);
	
		if(pBinary)
		{
			logger.debug("Setting binary mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_IMAGE);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_EBLOCK);
		}
		else
		{
			logger.debug("Setting ascii mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_ASCII);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_STREAM);
		}
		
		logger.info("Adding parallelism to client connection.");
		// RetrieveOptions also sets the parallelism used for a put.
		this.mGridFTPClient.setOptions(new RetrieveOptions(pParallelConn));
	
		HostPortList list = this.mGridFTPClient.setStripedPassive();
		this.mGridFTPClient.setLocalStripedActive();
 				
		try 
		{
			logger.debug("Upload " + pUploadFile + " to " + pServerFile);
		
			source = new FileRandomIO(new RandomAccessFile(pUploadFile, "r"));
			this.mGridFTPClient.put(pServerFile, source, null, pAppend);
		
			logger.info("Removing parallelism from client connection.");
			this.mGridFTPClient.setOptions(new RetrieveOptions(1));	
					
		}
		finally 
		{
			if (source != null) source.close();
			// Restore local passive / server active in any case.
			list = this.mGridFTPClient.setLocalStripedPassive();
			this.mGridFTPClient.setStripedActive(list);
		}		
		
	}

	/**
	 * Same setup as uploadFileParallelStrippedMode, but it uses extendedPut and has no append
	 * option.
	 */
	public void uploadFileParallelStrippedModeExtended(File pUploadFile, String pServerFile, boolean pBinary, int pParallelConn) throws IOException, ServerException, ClientException
	{
	
		DataSource source = null;

		 this.mGridFTPClient.setProtectionBufferSize(16384);
	
		if(pBinary)
		{
			logger.debug("Setting binary mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_IMAGE);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_EBLOCK);
		}
		else
		{
			logger.debug("Setting ascii mode");
			this.mGridFTPClient.setType(GridFTPSession.TYPE_ASCII);
			this.mGridFTPClient.setMode(GridFTPSession.MODE_STREAM);
		}
	
		logger.info("Adding parallelism to client connection.");
		this.mGridFTPClient.setOptions(new RetrieveOptions(pParallelConn));
	
		HostPortList list = this.mGridFTPClient.setStripedPassive();
		this.mGridFTPClient.setLocalStripedActive();
 				
		try 
		{
			logger.debug("Upload " + pUploadFile + " to " + pServerFile);
		
			source = new FileRandomIO(new RandomAccessFile(pUploadFile, "r"));
			this.mGridFTPClient.extendedPut(pServerFile, source, null);
		
			logger.info("Removing parallelism from client connection.");
			this.mGridFTPClient.setOptions(new RetrieveOptions(1));	
		}
		finally 
		{
			if (source != null) source.close();
			// Restore local passive / server active in any case.
			list = this.mGridFTPClient.setLocalStripedPassive();
			this.mGridFTPClient.setStripedActive(list);
		}		
	}

	/**
	 * Uploads a folder
	 * @param pUploadFolder Folder to upload.
	 * @param pServerFolder Destination folder on the server.
	 * @param pAppend Append data
	 * @param pBinary Type of transfer.
	 * @throws IOException
	 * @throws ServerException
	 * @throws org.globus.ftp.exception.ClientException
	 */
	public void uploadFolder(File pUploadFolder, String pServerFolder, boolean pAppend, boolean pBinary) throws IOException, ServerException, org.globus.ftp.exception.ClientException
	{
		// listFiles returns null when pUploadFolder is not a readable directory, and the loop then
		// throws a NullPointerException.
		File[] files = pUploadFolder.listFiles();
		
		logger.debug("Uploading " + pUploadFolder + " to " + pServerFolder);
		
		// Loop the content of the folder.
		for(int i = 0; i<files.length; i++)
		{
			if(files[i].isDirectory())
			{
				String serverFolder = this.createPath(pServerFolder, files[i].getName());
				
				// Check if the current folder doesn't already exists on the server.
				logger.debug("Checking if " + serverFolder + " exists on server.");
				// The existence check means an upload into a folder tree that already exists does
				// not fail on makeDir.
				boolean exists = this.mGridFTPClient.exists(serverFolder);
					
				// If doesn't exists, make a new one.
				if(!exists)
				{
					this.makeDir(serverFolder);
				}
				
				this.uploadFolder(files[i], serverFolder, pAppend, pBinary);
				
			}
			else
			{				
				String uploadFile = this.createPath(pServerFolder, files[i].getName());				
				this.uploadFile(files[i], uploadFile, pAppend, pBinary);
			}
		}
	}
	
	public void uploadFolderParallelStrippedMode(File pUploadFolder, String pServerFolder, boolean pAppend, boolean pBinary, int pParallelConn) throws IOException, ServerException, ClientException
	{
		File[] files = pUploadFolder.listFiles();
		
		logger.debug("Uploading " + pUploadFolder + " to " + pServerFolder);
		
		// Loop the content of the folder.
		for(int i = 0; i<files.length; i++)
		{
			if(files[i].isDirectory())
			{
				String serverFolder = this.createPath(pServerFolder, files[i].getName());
				
				// Check if the current folder doesn't already exists on the server.
				logger.debug("Checking if " + serverFolder + " exists on server.");
				boolean exists = this.mGridFTPClient.exists(serverFolder);
					
				// If doesn't exists, make a new one.
				if(!exists)
				{
					this.makeDir(serverFolder);
				}
				
				this.uploadFolderParallelStrippedMode(files[i], serverFolder, pAppend, pBinary, pParallelConn);
				
			}
			else
			{				
				String uploadFile = this.createPath(pServerFolder, files[i].getName());								
				this.uploadFileParallelStrippedMode(files[i], uploadFile, pAppend, pBinary, pParallelConn);		
			}
		}
	}

	/**
	 * Joins paths without normalising them: "a/" and "b" give "a//b".
	 */
	private String createPath(String pParent, String pChildren)
	{
		return pParent + "/" + pChildren;
	}
	
	/**
	 * Resolves a name from a server listing under pParent and rejects it if its canonical path
	 * leaves pParent, so a name such as "../x" cannot write outside the local target folder.
	 */
	private File createLocalFile(File pParent, String pName) throws IOException
	{
		File child = new File(pParent, pName);
		String base = pParent.getCanonicalPath();
		// The trailing separator stops a sibling folder with the same prefix from passing the
		// check: for a base of "/data/a", the path "/data/ab/f" must not be accepted.
		if(!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		if(!child.getCanonicalPath().startsWith(base))
		{
			throw new IOException("Invalid file name in listing: " + pName);
		}
		return child;
	}
	
    /**
     * Closes the connection of the Client.
     * @throws IOException
     * @throws ServerException
     */
    public void close() throws IOException, ServerException
	{
		// The connected flag is cleared only if close returns normally.
		this.mGridFTPClient.close();
		this.setConnected(false);
	}

	public boolean isConnected()
	{
		return bConnected;
	}

	public void setConnected(boolean pConnected)
	{
		bConnected = pConnected;
	}
	
	/**
	 * List the content of an directory. If the list(dir) is called by a file, an empty vector will be returned.
	 * 
	 * @param pDir Directory to list.
	 * @return List of files or an empty vector.
	 * 
	 * @throws IOException
	 * @throws ServerException
	 * @throws org.globus.ftp.exception.ClientException
	 */
	public Vector<MlsxEntry> list(String pDir) throws IOException, ServerException, ClientException{	    
		// check whether the pDir is a directory
		if(!this.getMlsxEntry(pDir).get("type").equals("dir")){
			return new Vector<MlsxEntry>();
		}
		
		// mlsd opens a data channel, so the channel direction is set first. This is the same
		// setting the plain downloads use.
		this.mGridFTPClient.setPassiveMode(false);
		return this.mGridFTPClient.mlsd(pDir);
	}

	public MlsxEntry getMlsxEntry(URL pFile) throws IOException, ServerException, ClientException{
		return getMlsxEntry(URLCreator.urlToPseudoUrl(pFile));	
	}
	
	public MlsxEntry getMlsxEntry(String pFilePath) throws IOException, ServerException, ClientException{
		return this.mGridFTPClient.mlst(pFilePath);
	}

	/**
	 * Exposes the shared client. Type, mode and passive settings changed through it persist into
	 * this tool's later calls.
	 */
	public GridFTPClient getClient() {
		return this.mGridFTPClient;
	}

	/**
	 * The type comparison is case-sensitive.
	 */
	public boolean isDirectory(String pFilePath) throws IOException, ServerException, ClientException{
		return getMlsxEntry(pFilePath).get("type").equals("dir");
		
	}

	public boolean isDirectory(URL pFileUrl) throws IOException, ServerException, ClientException {
		return getMlsxEntry(pFileUrl).get("type").equals("dir");
		
	}
	
	private void printList(Vector<MlsxEntry> pList)
	{
		for(MlsxEntry tmp: pList){
			System.out.println("file name " + tmp.getFileName());
		}
	}
	
	
	/**
	 * Demo: connects with the default proxy and lists one server directory.
	 */
	public static void main(String[] args) throws Exception
	{
		Logger.getRootLogger().setLevel(Level.DEBUG);
		
		GridFTPTool client = new GridFTPTool("gridftp.storage.example",2811);

		try{					
			client.connect();
			System.out.println("OK");
			try{
				System.out.println(client.list("/gpfs/dama"));
			}
			catch(Exception e)
			{
				System.out.println("<<<LISTING FAILED>>>");
				e.printStackTrace();
				System.out.println("====================");
			}
			client.close();
		}
		catch(GSSException ge) {
			ge.printStackTrace();
		}
		catch(ServerException se) {
			System.out.println("SEEE");
			se.printStackTrace();
		}
		catch (ConnectException ioe) {
			System.out.println("CONE");
		}
		catch (FileNotFoundException fnfe) {		
			System.out.println("FNFE");
			client.close();
		}
	}
}
