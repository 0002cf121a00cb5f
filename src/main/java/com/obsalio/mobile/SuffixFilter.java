/*
 * Accepts file names ending with a fixed suffix, which DiskCache sets to a dot plus the key.
 */
package com.obsalio.mobile;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter {

    final String suffix;


    SuffixFilter(String suffix1) {
        suffix = suffix1;
    }


    @Override
    public boolean accept(File parent, String filename) {
        return (filename.endsWith(suffix));
    }

}
