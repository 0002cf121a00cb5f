/*
 * Stores string values as UTF-8 files in a subdirectory of the app cache directory and reads them
 * back by key. Each write creates a file named with the current time in milliseconds, a dot and
 * the key, so one key can have several files; reads and deletes find them through SuffixFilter and
 * pick the largest time prefix. After each successful write the directory is trimmed to 1 MB by
 * deleting the least recently modified files, and reading an entry refreshes its modification
 * time, so entries in use survive trimming.
 */
package com.obsalio.mobile;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

public final class DiskCache {

    private static final String CACHE_DIR_NAME = "ObsalioMobileCache";
    private static final int APP_CACHE_SIZE = 1024 * 1024; // 1MB


    /**
     * Parses the part of the file name before the first dot as a number; the prefix-less inbox
     * file gives an empty prefix, which fails to parse and yields 0.
     */
    private static long getLong(File file) {
        String filename = file.getName();
        long res;
        try {
            long s = filename.indexOf('.');
            String t = filename.substring(0, (int) s);
            res = Long.parseLong(t);
        } catch (NumberFormatException nfe) {
            res = 0;
        }
        return res;
    }

    /**
     * Synchronized, so only one caller at a time checks for and creates the directory; throws when
     * init has not set the application context or the directory cannot be made.
     */
    private static synchronized File getCacheDirectory() {
        Context c = SdkBootstrap.getAppContext();
        if (c == null) {
            throw new RuntimeException(
                    "ApplicationContext cannot be null. Initialize it by calling ObsalioClient.init() method.");
        }

        File cacheDir = c.getCacheDir();
        File f = new File(cacheDir, CACHE_DIR_NAME);

        if (!f.isDirectory()) {
            if (!f.mkdir()) {
                throw new RuntimeException("Cannot create Obsalio Mobile cache directory.");
            }
        }

        return f;
    }

    static String getHashedKey(String key) {
        return computeMd5(key);
    }

    static void writeEntry(String key, String value) throws IOException {
        OutputStream out = null;
        File cacheDir = DiskCache.getCacheDirectory();

        try {
            String s = key;
            // The inbox entry is stored without a timestamp prefix
            if (s.equals(computeMd5("RICHPUSH_INBOX"))) {
                // Only one inbox file can exist, since each write reopens the same name and
                // overwrites it; this check expects the key already hashed, in the form
                // getHashedKey returns.
                s = ".".concat(String.valueOf(s));
            } else {
                // Example: a key k written at 1000 and again at 2000 leaves 1000.k and 2000.k; the
                // older file stays until trimming or removeEntries deletes it.
                s = String.valueOf(new Date().getTime()) + "." + key;
            }
            File cacheDir1 = DiskCache.getCacheDirectory();
            File fout = new File(cacheDir1, s);
            out = new BufferedOutputStream(new FileOutputStream(fout));
            out.write(value.getBytes("UTF-8"));
            // Flushed here, so a failed write reaches the caller instead of the close below.
            out.flush();
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Trim the cache to its size limit, oldest files first
        File[] file = cacheDir.listFiles();
        // Example: files of 614400, 307200 and 204800 bytes total 1126400, above the 1048576-byte
        // limit; sorted oldest first, deleting the 614400-byte file leaves 512000 and the loop
        // stops.
        long size = 0;
        for (int i = 0; i < file.length; i++) {
            size += file[i].length();
        }
        if (size > APP_CACHE_SIZE) {
            Arrays.sort(file, new LastModifiedComparator());
            int toRemove = file.length;
            for (int i = 0; i < toRemove; i++) {
                size -= file[i].length();
                file[i].delete();
                if (size <= APP_CACHE_SIZE) {
                    break;
                }
            }
        }
    }

    /**
     * Deletes every file for the key, newest first, by repeating the lookup until none is left.
     */
    static void removeEntries(String key) {
        File cachedFile;
        do {
            cachedFile = findEntryFile(key);
            if (cachedFile != null) {
                cachedFile.delete();
            }
        } while (cachedFile != null);
    }

    static String readEntry(String key) throws IOException {
        String data = null;

        File cachedFile = findEntryFile(key);
        if (cachedFile != null && cachedFile.exists()) {

            // With validTimeStamp at Long.MAX_VALUE, now minus it is negative and Math.max turns
            // it into 0, so this branch deletes a file only when its time prefix parses below 0.
            long fileTimeStamp = getLong(cachedFile);
            long validTimeStamp = Long.MAX_VALUE;
            long now = new Date().getTime();
            long ifModifiedSinceMillis = Math.max(0, now - validTimeStamp);
            if (fileTimeStamp < ifModifiedSinceMillis){
                cachedFile.delete();
                return null;
            }

            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Touching the file moves it to the back of the oldest-first order used when
            // writeEntry trims.
            cachedFile.setLastModified(new Date().getTime());

            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(cachedFile));
                byte[] buffer = new byte[1024];
                int charsRead;
                while ((charsRead = in.read(buffer)) != -1) {
                    result.write(buffer, 0, charsRead);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            data = result.toString("UTF-8");
        }
        return data;
    }

    /**
     * Of several files for the key, returns the newest write (the largest timestamp prefix).
     */
    private static File findEntryFile(String key) {
        File cacheDir = DiskCache.getCacheDirectory();
        String suffix = '.' + key;
        FilenameFilter filter = new SuffixFilter(suffix);
        File[] files = cacheDir.listFiles(filter);
        // An empty listing gives null, which callers treat as no entry for the key.
        File newest = files.length == 0 ? null : files[0];
        for (File file : files) {
            if (getLong(file) > getLong(newest)) {
                newest = file;
            }
        }
        return newest;
    }

    private static String computeMd5(String pre) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            final byte[] bytes = pre.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            byte[] messageDigest = digest.digest();
            // Signum 1 reads the 16 digest bytes as an unsigned number and toString gives its
            // decimal digits, so hashed keys hold no dot or sign and leading zero digits are
            // dropped.
            BigInteger number = new BigInteger(1, messageDigest);
            return number.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex.getMessage());
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

}
