/*
 * A screen that only inflates activity_about_us, so everything it shows comes from that layout.
 */
package com.calviria.rockmusicsongs.virgiapper.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calviria.rockmusicsongs.virgiapper.R;

/** Shows the app's name and its about text. */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
