/*
 * Filters file names by suffix, accepting only those that end in the configured string.
 */
package org.pelbevel.grid.util.clients;

import java.io.File;
import java.io.FilenameFilter;

class JarFilter implements FilenameFilter {
    private String filter;

    JarFilter(String filter) {
        // A null suffix falls back to ".jar".
        this.filter = ((filter == null) ? ".jar" : filter);
    }

    @Override
    public boolean accept(File dir, String name) {
        // Matching is case-sensitive, so "A.JAR" fails the default filter.
        return name.endsWith(filter);
    }
}
