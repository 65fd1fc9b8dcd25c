package com.cyletra.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Lets Glide load a Firebase Storage reference: Glide.with(x).using(new FirebaseImageLoader())
 * .load(ref). The bytes are read through the Firebase API (getStream, then Tasks.await), so the
 * same code serves the real SDK and the local stand-in.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(StorageReference reference, int width, int height) {
        return new StorageFetcher(reference);
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;
        private InputStream stream;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        /** Runs on Glide's background thread; Tasks.await must not run on the main thread. */
        @Override
        public InputStream loadData(Priority priority) throws Exception {
            try {
                stream = Tasks.await(reference.getStream()).getStream();
            } catch (ExecutionException e) {
                // Glide hands this to onLoadFailed, so callers see the download's own failure
                // (a FileNotFoundException for a missing file), not the wrapper.
                Throwable cause = e.getCause();
                throw cause instanceof Exception ? (Exception) cause : e;
            }
            return stream;
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                stream = null;
            }
        }

        /** Glide's cache key: the same path is the same image. */
        @Override
        public String getId() {
            return reference.getPath();
        }

        /** loadData is a single blocking read, so there is nothing to stop; Glide drops the result. */
        @Override
        public void cancel() {
        }
    }
}
