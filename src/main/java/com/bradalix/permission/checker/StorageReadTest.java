/*
 * Tests read access by touching the external storage root itself.
 */
package com.bradalix.permission.checker;

import android.os.Environment;

import java.io.File;

/**
 * <p>Storage Permission test.</p>
 */
class StorageReadTest implements PermissionTest {

    StorageReadTest() {
    }

    @Override
    public boolean test() {
        File file = Environment.getExternalStorageDirectory();
        if (file.exists() && file.canRead()) {
            long modifyTime = file.lastModified();
            String[] files = file.list();
            // list() gives null when reading fails, so a zero timestamp or a failed listing counts
            // as no access.
            return modifyTime > 0 && files != null;
        }
        return false;
    }
}
