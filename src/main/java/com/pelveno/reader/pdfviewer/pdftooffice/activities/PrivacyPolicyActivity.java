/*
 * Shows the privacy policy layout and does nothing else but close on a tap of its back image; it
 * keeps no state and hands nothing back to the screen that opened it.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelveno.reader.pdfviewer.pdftooffice.R;

/**
 * Shows the app's privacy policy, opened from the link on StartUpActivity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends this activity, so the previous screen in the task shows again.
                finish();
            }
        });
    }
}
