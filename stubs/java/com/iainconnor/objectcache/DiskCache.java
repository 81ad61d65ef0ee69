// Stand-in for ObjectCache's DiskCache (com.iainconnor.objectcache), which no registry serves: one file
// per key under the cache directory; the least recently used files go once the total passes maxSize.
package com.iainconnor.objectcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File directory;
    private final long maxSize;

    public DiskCache(File directory, long maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;
        open();
    }

    private void open() throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
    }

    private File fileFor(String key) throws UnsupportedEncodingException {
        return new File(directory, URLEncoder.encode(key, "UTF-8"));
    }

    public synchronized String getValue(String key) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        file.setLastModified(System.currentTimeMillis());
        return new String(bytes, UTF_8);
    }

    public synchronized void setKeyValue(String key, String value) throws IOException {
        open();
        File file = fileFor(key);
        File temp = new File(directory, file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(value.getBytes(UTF_8));
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot write cache entry " + file);
            }
        }
        trimToSize();
    }

    public synchronized void remove(String key) throws IOException {
        fileFor(key).delete();
    }

    public synchronized void clearCache() throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        open();
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
