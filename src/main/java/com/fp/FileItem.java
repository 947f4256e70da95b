/*
 * Wraps one path of the phone's file storage and reaches it through the JSR-75 FileConnection API.
 * Each public method opens a new connection through open(), does one operation and closes it in a
 * finally block through close(), so no connection outlives the call except the one behind
 * openStream. The boolean and size getters and delete all go through query, which maps a selector
 * constant to one FileConnection call and turns a boolean into 1 or 0. Any exception comes back as
 * false, 0 or null instead of being thrown.
 */
package com.fp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or folder of the phone's storage by its absolute path, such as "/a/mobile/"; a folder's
 * path ends in '/'. Each call opens its own FileConnection, and failures give false, 0 or null.
 */
public class FileItem {

    /**
     * Selector codes for query: each picks exactly one case of its switch, so they must stay
     * distinct, and an unknown code falls to the default and gives 0.
     */
    private static final int EXISTS = 0, IS_DIR = 1, FILE_SIZE = 2, CAN_READ = 3, CAN_WRITE = 4,
        IS_HIDDEN = 5, LAST_MODIFIED = 6, TOTAL_SIZE = 7, USED_SIZE = 8, AVAIL_SIZE = 9,
        DIR_SIZE = 10, DIR_SIZE_ALL = 11, DELETE = 12;

    private String path;

    public FileItem(String path) {
        this.path = path;
    }

    /** "/" + each root, such as "/a/". */
    public static String[] getRoots() {
        Vector v = new Vector();
        Enumeration e = FileSystemRegistry.listRoots();
        while (e.hasMoreElements()) {
            // Root names come without a leading slash, so "/" is added to make a path a FileItem
            // can open directly.
            v.addElement("/" + e.nextElement());
        }
        String[] roots = new String[v.size()];
        v.copyInto(roots);
        return roots;
    }

    private FileConnection open() throws IOException {
        return (FileConnection) Connector.open("file://" + path);
    }

    /** The full paths of the folder's entries, folders ending in '/'; null on failure. */
    public String[] list() {
        FileConnection fc = null;
        try {
            fc = open();
            Vector v = new Vector();
            Enumeration e = fc.list();
            while (e.hasMoreElements()) {
                // fc.list gives names relative to the folder, so path must end in '/' for the
                // joined name to be a full path: "/a/" + "b.txt" gives "/a/b.txt", and a subfolder
                // "c/" gives "/a/c/".
                v.addElement(path + e.nextElement());
            }
            String[] entries = new String[v.size()];
            v.copyInto(entries);
            return entries;
        } catch (Exception e) {
            return null;
        } finally {
            close(fc);
        }
    }

    private long query(int what) {
        FileConnection fc = null;
        try {
            fc = open();
            switch (what) {
            // Booleans become 1 or 0 so one long-returning method serves every getter; the boolean
            // wrappers below test the result with != 0.
            case EXISTS: return fc.exists() ? 1 : 0;
            case IS_DIR: return fc.isDirectory() ? 1 : 0;
            case FILE_SIZE: return fc.fileSize();
            case CAN_READ: return fc.canRead() ? 1 : 0;
            case CAN_WRITE: return fc.canWrite() ? 1 : 0;
            case IS_HIDDEN: return fc.isHidden() ? 1 : 0;
            case LAST_MODIFIED: return fc.lastModified();
            case TOTAL_SIZE: return fc.totalSize();
            case USED_SIZE: return fc.usedSize();
            case AVAIL_SIZE: return fc.availableSize();
            case DIR_SIZE: return fc.directorySize(false);
            case DIR_SIZE_ALL: return fc.directorySize(true);
            // Only a delete that returns without throwing gives 1; a failing delete goes to the
            // catch and gives 0.
            case DELETE: fc.delete(); return 1;
            default: return 0;
            }
        } catch (Exception e) {
            // Every failure yields 0, so a 0 from fileSize, lastModified or the size getters looks
            // the same as a real zero.
            return 0;
        } finally {
            close(fc);
        }
    }

    /**
     * fc is null when open() threw before the assignment, so there is nothing to close.
     */
    private static void close(FileConnection fc) {
        try {
            if (fc != null) fc.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public boolean exists() { return query(EXISTS) != 0; }

    public boolean isDir() { return query(IS_DIR) != 0; }

    public long fileSize() { return query(FILE_SIZE); }

    public long dirSize(boolean withSubfolders) { return query(withSubfolders ? DIR_SIZE_ALL : DIR_SIZE); }

    public boolean canRead() { return query(CAN_READ) != 0; }

    public boolean canWrite() { return query(CAN_WRITE) != 0; }

    public boolean isHidden() { return query(IS_HIDDEN) != 0; }

    public long lastModified() { return query(LAST_MODIFIED); }

    public long totalSize() { return query(TOTAL_SIZE); }

    public long usedSize() { return query(USED_SIZE); }

    public long availSize() { return query(AVAIL_SIZE); }

    public boolean delete() { return query(DELETE) != 0; }

    /** The whole file, or null on failure. */
    public byte[] bufferFile() {
        FileConnection fc = null;
        try {
            fc = open();
            // The buffer is sized from fileSize before reading, cast to int, so the whole file is
            // held in memory at once.
            byte[] data = new byte[(int) fc.fileSize()];
            InputStream in = fc.openInputStream();
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // If the stream ends before the buffer is full, the loop stops and the unread tail
                // stays zero; the array is still returned.
                if (r < 0) break;
                n += r;
            }
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            close(fc);
        }
    }

    /** Writes data as this file, creating it or overwriting it. */
    public boolean copyFile(byte[] data) {
        FileConnection fc = null;
        try {
            fc = open();
            // An existing file is truncated to 0 first, so a shorter new content leaves no old
            // bytes behind; a missing file has to be created before openOutputStream can write to
            // it.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                fc.create();
            }
            OutputStream out = fc.openOutputStream();
            out.write(data);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    /** Renames the entry to the name of newPath, which stays in the same folder. */
    public boolean rename(String newPath) {
        FileConnection fc = null;
        try {
            fc = open();
            // FileConnection.rename takes a bare name, so a trailing '/' is dropped and everything
            // up to the last '/' is cut: "/a/new/" gives "/a/new" and then "new".
            String name = newPath.endsWith("/") ? newPath.substring(0, newPath.length() - 1) : newPath;
            fc.rename(name.substring(name.lastIndexOf('/') + 1));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    /** A stream on the file; it stays open until the stream is closed. */
    public InputStream openStream() throws IOException {
        return open().openInputStream();
    }
}
