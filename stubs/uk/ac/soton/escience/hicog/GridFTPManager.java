/*
 * Stand-in: the library this class comes from is served by no package registry. This is a small
 * replacement, written from GridFtpClient's calls, that does the work on jglobus's GridFTPClient.
 * Every call opens its own authenticated connection and closes it before returning.
 */
package uk.ac.soton.escience.hicog;

import java.io.IOException;

import org.globus.ftp.GridFTPClient;
import org.globus.ftp.exception.ServerException;
import org.ietf.jgss.GSSCredential;

public class GridFTPManager
{
    /** The directory the server session starts in. */
    public String userHomeDir;

    private final String host;
    private final int port;
    private final GSSCredential credential;

    /**
     * Connects and authenticates once, and reads the starting directory.
     * @param credential the credential to use; null means the user's default proxy
     */
    public GridFTPManager(String host, int port, GSSCredential credential) throws IOException, ServerException
    {
        this.host = host;
        this.port = port;
        this.credential = credential;
        GridFTPClient client = open();
        try
        {
            userHomeDir = client.getCurrentDir();
        }
        finally
        {
            client.close();
        }
    }

    public void remFile(String path) throws IOException, ServerException
    {
        GridFTPClient client = open();
        try
        {
            client.deleteFile(path);
        }
        finally
        {
            client.close();
        }
    }

    public void remDir(String path) throws IOException, ServerException
    {
        GridFTPClient client = open();
        try
        {
            client.deleteDir(path);
        }
        finally
        {
            client.close();
        }
    }

    public void makeDir(String path) throws IOException, ServerException
    {
        GridFTPClient client = open();
        try
        {
            client.makeDir(path);
        }
        finally
        {
            client.close();
        }
    }

    private GridFTPClient open() throws IOException, ServerException
    {
        GridFTPClient client = new GridFTPClient(host, port);
        try
        {
            client.authenticate(credential);
            return client;
        }
        catch (IOException | ServerException e)
        {
            client.close(true);
            throw e;
        }
    }
}
