/*
 * Activity that only inflates the activity_first_camera layout and holds no further state or
 * behavior.
 */
package com.cyletra.First;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyletra.R;

public class first_camera extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_camera);
    }
}
