// Stand-in for Firebase Storage's StorageReference (firebase-storage): an immutable path in the
// bucket, read from the local folder set by FirebaseStorage.ROOT_PROPERTY.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class StorageReference {
    /** Path below the root, segments joined by "/", no leading or trailing "/". */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A new reference for pathString below this one; empty segments are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty())
                continue;
            if (joined.length() > 0)
                joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(joined.toString());
    }

    /** The full path from the root, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    /**
     * Opens the file for reading. The task is finished when returned: it fails with a
     * FileNotFoundException when the root is not set or no file lies at this path.
     */
    public Task<StreamDownloadTask.TaskSnapshot> getStream() {
        String root = System.getProperty(FirebaseStorage.ROOT_PROPERTY);
        try {
            if (root == null)
                throw new FileNotFoundException("No storage folder: set " + FirebaseStorage.ROOT_PROPERTY);
            return Tasks.forResult(new StreamDownloadTask.TaskSnapshot(new FileInputStream(new File(root, path))));
        } catch (FileNotFoundException e) {
            return Tasks.forException(e);
        }
    }
}
