/*
 * Stand-in: the library this class comes from is served by no package registry. This is a small
 * replacement with the two calls GridFTPTool makes.
 */
package edu.kit.tools.url;

import java.net.MalformedURLException;
import java.net.URL;

public class URLCreator
{
    /**
     * @return the path on the server that the URL names, "/" for the root
     */
    public static String urlToPseudoUrl(URL url)
    {
        String path = url.getPath();
        return (path.length() == 0 ? "/" : path);
    }

    /**
     * @return the same URL one path segment up; the root stays the root
     */
    public static URL getParentDir(URL url) throws MalformedURLException
    {
        String path = urlToPseudoUrl(url);
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        String parent = path.substring(0, path.lastIndexOf('/') + 1);
        if (parent.length() > 1)
            parent = parent.substring(0, parent.length() - 1);
        return new URL(url, parent);
    }
}
