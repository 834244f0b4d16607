package org.pelbevel.tools;

import java.io.File;

/**
 * Deletes a directory together with everything below it.
 */
public class DeleteDirectoryRecursively
{
    /**
     * @return true if the directory is gone afterwards.
     */
    public static boolean deleteDirectory(File dir)
    {
        File[] children = dir.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                // Links are removed, not followed.
                if (child.isDirectory() && !java.nio.file.Files.isSymbolicLink(child.toPath()))
                    deleteDirectory(child);
                else
                    child.delete();
            }
        }
        return dir.delete();
    }
}
