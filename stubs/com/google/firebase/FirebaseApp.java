// Stand-in for Firebase's FirebaseApp (firebase-common). No Firebase project is configured, so,
// like the real call without google_app_id, no app is made and null is returned.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}
