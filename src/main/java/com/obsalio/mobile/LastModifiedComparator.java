/*
 * Orders File objects by modification time, oldest first, which lets DiskCache trim its oldest
 * entries first.
 */
package com.obsalio.mobile;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        Long l1 = f1.lastModified();
        Long l2 = f2.lastModified();
        return l1.compareTo(l2);
    }

}
