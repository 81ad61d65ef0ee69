/*
 * Builds an insertion-ordered map, with the primary external directory first. It then reads the
 * kernel mount table line by line and adds each vold block-device mount point in file order. An
 * I/O error ends the scan and returns whatever was collected up to that point.
 */
package com.mad.tihh.mixtapes.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the storage roots: "sdCard" is the primary external storage, and each other volume
 * mounted by vold that exists and is readable is "externalSdCard", then "externalSdCard2", ...
 */
public final class StorageLocations {
    private StorageLocations() {}

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new LinkedHashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            locations.put("sdCard", primary);
        }
        BufferedReader reader = null;
        try {
            // Each /proc/mounts line reads "device mountpoint type options ...", so the second
            // space-separated field is the mount point.
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            int count = 0;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("/dev/block/vold/")) {
                    continue;
                }
                String[] parts = line.split(" ");
                if (parts.length < 2) {
                    continue;
                }
                File root = new File(parts[1]);
                // Skipping the primary directory keeps it from being listed twice. The count rises
                // only for kept roots, so the names have no gaps.
                if (root.equals(primary) || !root.isDirectory() || !root.canRead()) {
                    continue;
                }
                count++;
                // The first extra root is "externalSdCard", the second "externalSdCard2" and the
                // third "externalSdCard3".
                locations.put(count == 1 ? "externalSdCard" : "externalSdCard" + count, root);
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {}
            }
        }
        return locations;
    }
}
