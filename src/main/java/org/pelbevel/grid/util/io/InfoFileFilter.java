package org.pelbevel.grid.util.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Matches by name suffix only; must stay in step with INFO_EXTENSION in GridNodeStatusFileHelper.
 */
class InfoFileFilter implements FileFilter {
    /**
     * Verifies if passed File object should be an info file.
     * @return <code>true</code> if file could be an info file, <code>false</code> otherwise
     */
    public boolean accept(File pathname){
        if (pathname.getName().endsWith(".nfo")) return true;
        return false;
    }
}
