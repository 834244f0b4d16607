package org.pelbevel.grid.util.clients;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;
import org.globus.common.CoGProperties;
import org.globus.ftp.DataChannelAuthentication;
import org.globus.ftp.GridFTPClient;
import org.globus.ftp.GridFTPSession;
import org.globus.ftp.Marker;
import org.globus.ftp.MarkerListener;
import org.globus.ftp.MlsxEntry;
import org.globus.ftp.exception.ServerException;
import org.globus.io.urlcopy.UrlCopy;
import org.globus.io.urlcopy.UrlCopyListener;
import org.globus.util.GlobusURL;
import org.gridforum.jgss.ExtendedGSSCredential;
import org.gridforum.jgss.ExtendedGSSManager;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

import uk.ac.soton.escience.hicog.GridFTPManager;

/**
 * This is a generic class for accessing a gridftp server.
 *
 */
public class GridFtpClient implements MarkerListener, UrlCopyListener {

    /**
     * Only ever TYPE_IMAGE (binary) or TYPE_ASCII, because setTransferMode maps every other value
     * to TYPE_IMAGE.
     */
    private int iTransferMode;
    private int iPort;
    private String sHost;
    /**
     * Null until connect() runs; getCurrentDir, list, changeDir and close all go through it.
     */
    private GridFTPClient mFtpClient = null;
    /**
     * Shared by all instances; every message below goes to this log4j category.
     */
    static Category cat = Category.getInstance(GridFtpClient.class.getName());
    /**
     * Receives the UrlCopy progress events this class gets in getFile, upload and the server
     * transfers; connect and list report nothing here.
     */
    List<UrlCopyListener> mUrlCopyListeners;

    /**
     * Generates a GridFtpClient to localhost at port 2811
     */
    public GridFtpClient() {
        this("localhost", 2811);
    }

    /**
     * Generates a GridFtpClient to the defined host at port 2811
     */
    public GridFtpClient(String host) {
        this(host, 2811);
    }

    /**
     * Generates a GridFtpClient for the defined host at the defined port
     */
    public GridFtpClient(String host, int port) {
        sHost = host;
        iPort = port;
        setTransferMode(GridFTPSession.TYPE_IMAGE);
        // Calls go out in registration order. A listener must not add or remove listeners from
        // inside a callback, since the LinkedList is being iterated then.
        mUrlCopyListeners = new LinkedList<UrlCopyListener>();
        cat.debug("Instanciated at "+sHost+":"+iPort+" with binary transfermode.");
    }

    public void addUrlCopyListener(UrlCopyListener listener) {
        mUrlCopyListeners.add(listener);
    }

    public void removeUrlCopyListener(UrlCopyListener listener) {
        mUrlCopyListeners.remove(listener);
    }

    public void removeAllUrlCopyListener() {
        // Swaps in a fresh list rather than clearing the old one.
        mUrlCopyListeners = new LinkedList<UrlCopyListener>();
    }

    /**
     * removes a file from the server
     *
     * @param filename The filename to delete
     * @return true on success
     */
    public boolean removeFile(String filename) {
        try {
            // Opens its own GridFTPManager session, independent of mFtpClient, so this works
            // without connect().
            GridFTPManager manager = new GridFTPManager(sHost, iPort, null);
            manager.remFile(filename);
            return true;
        } catch (Exception e) {
            cat.error("Can't remove file. Checking if removeDirectory works...");
            // Any failure falls back to a directory delete, so a directory name passed here is
            // removed too. The result is removeDir's.
            return removeDir(filename);
        }

    }

    /**
     *
     * removes a directory from the server
     *
     * @param dirname The directory to delete
     * @return true on success
     */
    public boolean removeDir(String dirname) {
        try {
            GridFTPManager manager = new GridFTPManager(sHost, iPort, null);
            manager.remDir(dirname);
            return true;
        } catch (Exception e) {
            cat.error("Can't remove directory.", e);
            return false;
        }

    }

    public void createDir(String dirname) throws ServerException {
        try {
            GridFTPManager manager = new GridFTPManager(sHost, iPort, null);
            manager.makeDir(dirname);
        } catch (Throwable t) {
            cat.error("Can't create directory.", t);
            // Every Throwable, including Errors, reaches the caller as ServerException code -1
            // with only the message kept.
            throw new ServerException(-1, t.getMessage());
        }

    }

    /**
     * downloads a file from the server
     * 
     * @param sourceFile The filename to get from the server
     * @param targetFile The local filename to store the file
     */
    public void getFile(String sourceFile, String targetFile) throws IOException {
        try {

            // make sure that there are no Windows backslashes
            String cleanSource = sourceFile.replaceAll("\\\\","/");
            // The regex "\\\\" matches one backslash, so "a\b\c" becomes "a/b/c".
            String cleanTarget = targetFile.replaceAll("\\\\","/");

            // building the target file the right way: "file:///" then the path, so an absolute
            // path gives "file:////" and keeps its leading slash
            String target = "file:///" + cleanTarget;

            // building the source file the right way
            String source = "gsiftp://"+getHost()+":"+getPort()+"/"+"/"+cleanSource;

            cat.debug("Transferring "+source+" to "+target);

            // creating a gridurl copy instance.
            GlobusURL sourceURL = new GlobusURL(source);
            GlobusURL targetURL = new GlobusURL(target);

            UrlCopy copy = new UrlCopy();
            copy.addUrlCopyListener(this);

            copy.setSourceUrl(sourceURL);
            copy.setDestinationUrl(targetURL);
            copy.setUseThirdPartyCopy(false);
            // 4 * 1024 * 1024 = 4 MiB copy buffer.
            copy.setBufferSize(4*1024*1024);
            copy.setDCAU(true);
            copy.setSourceAuthorization(null);
            copy.setDestinationAuthorization(null);

            // transfering
            copy.copy();
        } catch (Exception e) {
            cat.error("Failed to get file from server!", e);
            throw new IOException("Failed to get file from server!");
        }

    }

    public void setHost(String host) {
        sHost = host;
        cat.info("Changed Hostname to " + sHost);
    }

    public String getHost() {
        return sHost;
    }

    public void setPort(int port) {
        iPort = port;
        cat.info("Changed Port to " + iPort);
    }

    public int getPort() {
        return iPort;
    }

    /**
     * @param value GridFTPSession.TYPE_ASCII (2) for ASCII mode, anything else for binary mode
     */
    public void setTransferMode(int value) {
        // Any value except TYPE_ASCII, such as 0 or 3, selects binary. The mode only reaches the
        // server at the next connect().
        switch (value) {
            case GridFTPSession.TYPE_ASCII:
                iTransferMode = GridFTPSession.TYPE_ASCII;
                cat.debug("Switch to ASCII-Mode");
                break;
            default:
                iTransferMode = GridFTPSession.TYPE_IMAGE;
                cat.debug("Switch to BINARY-Mode");
                break;
        }

    }

    /**
     * Connects the client to the ftp server.
     *
     * @param useProxy switches the use of the users' proxy on or off
     */
    public boolean connect(boolean useProxy) throws IOException {
        try {
            cat.info("Try to connect at " + sHost + ":" + iPort);
            // Each call builds a new GridFTPClient and replaces whatever mFtpClient held before,
            // after closing that one.
            if (mFtpClient != null)
                close();
            mFtpClient = new GridFTPClient(sHost, iPort);


            if (useProxy) {
                ExtendedGSSManager manager = (ExtendedGSSManager) ExtendedGSSManager.getInstance();
                // The credential is loaded by handing the proxy file path, as
                // "X509_USER_PROXY=<path>", to the mechanism-specific import format.
                String handle = "X509_USER_PROXY=" + CoGProperties.getDefault().getProxyFile();

                GSSCredential credential = manager.createCredential(handle.getBytes(),
                        ExtendedGSSCredential.IMPEXP_MECH_SPECIFIC,
                        GSSCredential.DEFAULT_LIFETIME, null,
                        GSSCredential.INITIATE_AND_ACCEPT);

                cat.info("authenticate with userproxy");
                mFtpClient.authenticate(credential);
            } else {
                cat.info("disable authentication");
                mFtpClient.authenticate(null);
            }

            cat.info("disable datachannel authentication");
            mFtpClient.setDataChannelAuthentication(DataChannelAuthentication.NONE);
            cat.info("disable passive mode");
            // Connections start in active mode. list() switches to passive for its own data
            // channel.
            mFtpClient.setPassiveMode(false);
            mFtpClient.setProtectionBufferSize(16384); // 16k

            switch (iTransferMode) {
                case GridFTPSession.TYPE_ASCII:
                    cat.info("change type to ASCII");
                    break;
                default:
                    cat.info("change type to BINARY");
                    break;
            }
            mFtpClient.setType(iTransferMode);
            cat.info("connected");
            return true;
        } catch (IOException ioe) {
            cat.error("IOException while authenticating.");
            close();
            throw new IOException("Connection to " + sHost + ":" + iPort + " failed! IOException while authenticating. " + ioe.getMessage());
        } catch (ServerException se) {
            cat.error("Unexpected response from server.");
            close();
            throw new IOException("Connection to " + sHost + ":" + iPort + " failed! Server: " + se.getCode() + ":" + se.getMessage());
        } catch (GSSException gsse) {
            cat.error("Couldn't create credential.");
            close();
            throw new IOException("Connection to " + sHost + ":" + iPort + " failed! Couldn't create credential. " + gsse.getMessage());
        } catch (Exception se) {
            cat.error("Connection to " + sHost + ":" + iPort + " failed!", se);
            close();
            throw new IOException("Connection to " + sHost + ":" + iPort + " failed!");
        }

    }

    public boolean connect() throws IOException {
        return connect(true);
    }

    /**
     * @return Returns the current dir
     */
    public String getCurrentDir() {
        try {
            return mFtpClient.getCurrentDir();
        } catch (Exception e) {
            cat.error("Can't get current dir.");
            // Any failure, including a call before connect(), gives "" rather than an exception.
            return "";
        }

    }

    /**
     * Returns the USER_HOME directory found on the server.
     *
     * @return The user home dir, or null if it can't be determined
     */
    public String getUserHomeDir() {
        try {
            GridFTPManager manager = new GridFTPManager(sHost, iPort, null);
            // Null when the manager could not determine the home directory; the catch also yields
            // null.
            return manager.userHomeDir;
        } catch (Exception e) {
            cat.error("Can't get USER_HOME");
            return null;
        }

    }

    /**
     * Returns the directory listing from the server
     *
     * @param remoteDir The remote directory for the listing
     */
    public Vector<MlsxEntry> list(String remoteDir) throws ServerException {
        try {

            // remove windows backslashes
            String cleanRemoteDir = remoteDir.replaceAll("\\\\", "/");

            cat.info("setting authentication");
            mFtpClient.setDataChannelAuthentication(DataChannelAuthentication.NONE);
            cat.info("setting passive mode");
            mFtpClient.setPassiveMode(true);

            cat.info("getting current remote dir");
            // Only logged; the working directory is not restored afterwards.
            String root = mFtpClient.getCurrentDir();
            cat.info("current dir: " + root);

            Vector v = null;

            cat.info("change type to ASCII");
            // Forces ASCII for the listing and leaves it set, so the mode chosen by
            // setTransferMode is not in effect after list().
            mFtpClient.setType(GridFTPSession.TYPE_ASCII);

            cat.info("change dir to " + cleanRemoteDir);
            // The change persists, so later relative paths on this connection resolve from
            // cleanRemoteDir.
            mFtpClient.changeDir(cleanRemoteDir);

            cat.info("try to read filelist");
            v = mFtpClient.mlsd();
            // Leaves the server passive and the client locally active for the next data-channel
            // command.
            mFtpClient.setPassive();
            mFtpClient.setLocalActive();
            cat.info("got filelist");

            Vector<MlsxEntry> vReturn = new Vector<MlsxEntry>();
            if (v != null) {
                // Drains v and keeps only non-null entries with a file name. A null or empty
                // listing gives an empty vector, never null.
                while (!v.isEmpty()) {
                    Object o = v.remove(0);
                    if (o != null) {
                        MlsxEntry f = (MlsxEntry) o;
                        if (f.getFileName() != null) {
                            vReturn.add(f);
                        }
                    }
                }
            }
            cat.info("Got listing of " + vReturn.size() + " files");
            return vReturn;
        } catch (ServerException e) {
            cat.error("Can't get filelist!", e);
            // Server errors keep their original code. Anything else becomes code -1.
            throw e;
        } catch (Exception e) {
            throw new ServerException(-1, e.getMessage());
        }
    }

    /**
     * CHANGES THE CURRENT REMOTE DIR TO...
     *
     * @param remoteDir change to dir
     */
    public void changeDir(String remoteDir) throws ServerException {
        try {
            // remove windows backslashes
            String cleanRemoteDir = remoteDir.replaceAll("\\\\", "/");

            cat.info("change dir to " + cleanRemoteDir);
            mFtpClient.changeDir(cleanRemoteDir);
        } catch (ServerException e) {
            // Rebuilt with the same code and message, but the original cause is not attached.
            throw new ServerException(e.getCode(), e.getMessage());
        } catch (Exception e) {
            throw new ServerException(-1, e.getMessage());
        }
    }

    /**
     * @return the underlying GridFTPClient
     */
    public GridFTPClient getFtpClient() {
        return mFtpClient;
    }

    /**
     * Transfers a file from a external server
     *
     * @param targetFile the filaneme on the remote server
     * @param sourceClient The client to connect to the other ftp server
     * @param sourceFile The filename on the other ftp server
     */
    private void doThirdPartyTransfer(String targetFile, GridFtpClient sourceClient, String sourceFile, boolean third) throws IOException {
   // third true sends data server to server; false routes it through this process. Neither path is
   // backslash-cleaned here.
   try {
            // building the target file the right way
            String target = "gsiftp://"+getHost()+":"+getPort()+"/"+targetFile;

            // building the source file the right way
            String source = "gsiftp://"+sourceClient.getHost()+":"+sourceClient.getPort()+"/"+sourceFile;

            cat.debug("Transferring "+source+" to "+target);

            // creating a gridurl copy instance.
            GlobusURL sourceURL = new GlobusURL(source);
            GlobusURL targetURL = new GlobusURL(target);

            UrlCopy copy = new UrlCopy();
            copy.addUrlCopyListener(this);

            copy.setSourceUrl(sourceURL);
            copy.setDestinationUrl(targetURL);

            // true when third party copy
            copy.setUseThirdPartyCopy(third);

            copy.setBufferSize(4*1024*1024);
            copy.setDCAU(true);
            copy.setSourceAuthorization(null);
            copy.setDestinationAuthorization(null);

            // transfering
            copy.copy();
        } catch (Exception e) {
            cat.error("Can't upload file!");
            // Only the message survives; the cause is dropped.
            throw new IOException(e.getMessage());
        }

    }

    public void transferDirect(String targetFile, GridFtpClient sourceClient, String sourceFile) throws IOException {
        doThirdPartyTransfer(targetFile, sourceClient, sourceFile, true);
    }

    public void transferInDirect(String targetFile, GridFtpClient sourceClient, String sourceFile) throws IOException {
        doThirdPartyTransfer(targetFile, sourceClient, sourceFile, false);
    }

    /**
     * Upload a file to the server
     *
     * @param sourceFile The local filename
     * @param targetFile The filename on the server
     * @param append currently not used
     */
    public void upload(String sourceFile, String targetFile, boolean append) throws IOException {
        // check that the sourcefile is readable
        File src = new File(sourceFile);
        try {
            // canRead is false both for a missing file and for an unreadable one.
            if (!src.canRead()) {
                cat.error("Can't read sourcefile for upload");
                throw new IOException("Can't read " + sourceFile);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        try {
            // make sure that there are no Windows backslashes
            String cleanSource = sourceFile.replaceAll("\\\\","/");
            String cleanTarget = targetFile.replaceAll("\\\\","/");

            // building the source file the right way
            String source = "file:///" + cleanSource;

            // building the target file the right way
            String target = "gsiftp://"+getHost()+":"+getPort()+"/"+cleanTarget;

            cat.debug("Transferring "+source+" to "+target);

            // creating a gridurl copy instance.
            GlobusURL sourceURL = new GlobusURL(source);
            GlobusURL targetURL = new GlobusURL(target);

            UrlCopy copy = new UrlCopy();
            copy.addUrlCopyListener(this);

            copy.setSourceUrl(sourceURL);
            copy.setDestinationUrl(targetURL);
            copy.setUseThirdPartyCopy(false);
            copy.setBufferSize(4*1024*1024);
            copy.setDCAU(true);
            copy.setSourceAuthorization(null);
            copy.setDestinationAuthorization(null);

            // transfering
            copy.copy();
        } catch (Exception e) {
            cat.error("Can't upload file!");
            throw new IOException(e.getMessage());
        }
    }

    /**
     *
     * Close the client
     */
    public void close() {
        try {
            // Abort comes before close so a running transfer is stopped first. All failures are
            // ignored, including calling this before connect(); a failed abort still closes.
            cat.info("Abort all running tasks...");
            try {
                mFtpClient.abort();
            } catch (Exception e) {
            }
            cat.info("Closing connection");
            mFtpClient.close();
        } catch (Exception e) {
        }


    }

    public static void main(String[] args) {


        GridFtpClient client = null;
        try {
            client = new GridFtpClient("gridftp.example", 2811);
            client.setTransferMode(GridFTPSession.TYPE_IMAGE);
            // Unauthenticated smoke test: 5000 listings with 50 ms pauses take at least 250 s.
            if (client.connect(false)) {

                for (int i = 0; i < 5000; i++) {
                    System.out.println("I: " + i);
                    client.list(".");
                    try {
                        Thread.sleep(50);
                    } catch (Exception ei) {
                        ei.printStackTrace();
                    }
                }

            }
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (client != null) {
                client.close();
            }
        }

    }

    /* (non-Javadoc)
     * @see org.globus.ftp.MarkerListener#markerArrived(org.globus.ftp.Marker)
     */
    public void markerArrived(Marker marker) {
        cat.debug("Marker arrived event");

    }

    /* (non-Javadoc)
     * @see org.globus.io.urlcopy.UrlCopyListener#transfer(long, long)
     */
    @Override
    public void transfer(long bytesProcessed, long totalBytes) {
        // An exception from one listener stops delivery to the listeners after it.
        for(UrlCopyListener listener : mUrlCopyListeners) {
            listener.transfer(bytesProcessed, totalBytes);
        }
        
        
    }
    
    /* (non-Javadoc)
     * @see org.globus.io.urlcopy.UrlCopyListener#transferError(java.lang.Exception)
     */
    @Override
    public void transferError(Exception e) {
        for(UrlCopyListener listener : mUrlCopyListeners) {
            listener.transferError(e);
        }
        
        
    }
    
    /* (non-Javadoc)
     * @see org.globus.io.urlcopy.UrlCopyListener#transferCompleted()
     */
    @Override
    public void transferCompleted() {
        for(UrlCopyListener listener : mUrlCopyListeners) {
            listener.transferCompleted();
        }
    }
}
