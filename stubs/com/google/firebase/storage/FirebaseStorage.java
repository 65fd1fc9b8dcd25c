// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage). There is no storage server:
// files are served from a local folder named by the system property "cyletra.storage.root"
// (ROOT_PROPERTY), laid out under the same paths the app asks the bucket for
// (e.g. <root>/Stickers/Emotions/emotion.png).
package com.google.firebase.storage;

public class FirebaseStorage {
    /** System property naming the folder that plays the storage bucket. */
    static final String ROOT_PROPERTY = "cyletra.storage.root";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
