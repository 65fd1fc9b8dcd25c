// Stand-in for Firebase Storage's StreamDownloadTask (firebase-storage): a finished download whose
// snapshot hands out the open stream, or its failure.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;

public class StreamDownloadTask extends Task<StreamDownloadTask.TaskSnapshot> {
    private final TaskSnapshot snapshot;
    private final Exception failure;

    StreamDownloadTask(InputStream stream, Exception failure) {
        this.snapshot = stream == null ? null : new TaskSnapshot(stream);
        this.failure = failure;
    }

    @Override
    public boolean isSuccessful() {
        return failure == null;
    }

    @Override
    public TaskSnapshot getResult() {
        if (failure != null)
            throw new IllegalStateException(failure);
        return snapshot;
    }

    @Override
    public Exception getException() {
        return failure;
    }

    public class TaskSnapshot {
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
