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
        run(client -> userHomeDir = client.getCurrentDir());
    }

    public void remFile(String path) throws IOException, ServerException
    {
        run(client -> client.deleteFile(path));
    }

    public void remDir(String path) throws IOException, ServerException
    {
        run(client -> client.deleteDir(path));
    }

    public void makeDir(String path) throws IOException, ServerException
    {
        run(client -> client.makeDir(path));
    }

    private interface Call
    {
        void on(GridFTPClient client) throws IOException, ServerException;
    }

    /** Runs one call on a new authenticated connection, then closes it. */
    private void run(Call call) throws IOException, ServerException
    {
        GridFTPClient client = new GridFTPClient(host, port);
        try
        {
            client.authenticate(credential);
            call.on(client);
        }
        finally
        {
            client.close(true);
        }
    }
}
