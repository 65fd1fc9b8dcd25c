// Stand-in for Firebase Storage's StreamDownloadTask (firebase-storage): here only its snapshot,
// which hands out the open stream. StorageReference.getStream() gives the snapshot through a
// finished Task of Google Play services' own Task API.
package com.google.firebase.storage;

import java.io.InputStream;

public class StreamDownloadTask {
    private StreamDownloadTask() {
    }

    public static class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        /** The file's bytes; the reader closes it. */
        public InputStream getStream() {
            return stream;
        }
    }
}
