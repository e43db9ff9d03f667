/*
 * First-launch gate: shows a privacy-policy screen until the user ticks the checkbox and taps Get
 * Started. It then stores acceptance in SharedPreferences under Constants.TERMS and moves to
 * HomeActivity. On later launches the stored flag sends the user straight on without showing this
 * layout. Part of the policy text is a tappable link that opens PrivacyPolicyActivity.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

public class StartUpActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
        // Once the policy is accepted, later launches go straight on to HomeActivity.
        if (sharedPreferences.getBoolean(Constants.TERMS, false)) {
            startActivity(new Intent(StartUpActivity.this, HomeActivity.class));
            finish();
            // Without this return the code below would set up a layout and listeners on an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_start_up);
        CheckBox checkBox = findViewById(R.id.checkbox);
        TextView getStartedButton = findViewById(R.id.btnGetStarted);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    // apply writes the flag asynchronously; the next launch reads it from the same
                    // preferences file, named Constants.APP_NAME.
                    sharedPreferences.edit().putBoolean(Constants.TERMS,true).apply();
                    startActivity(new Intent(StartUpActivity.this, HomeActivity.class));
                    finish();
                } else {
                    Utility.ToastMassage(getApplicationContext(), "Accept first privacy policy !!!");
                }
            }
        });



        SpannableString title = new SpannableString(getResources().getString(R.string.privacy_detail_view));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartUpActivity.this,PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTextSize(getResources().getDimension(R.dimen._12sdp));
                ds.setColor(getResources().getColor(R.color.blue));
            }
        };
        // Characters 29 to 42 of the privacy_detail_view text become the link, since end index 43
        // is exclusive. The string must be at least 43 characters long or setSpan throws, and the
        // indices must move if the wording changes.
        title.setSpan(clickableSpan, 29, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView privacyTextView = findViewById(R.id.privacy_tv);
        privacyTextView.setText(title);
        // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight hides
        // the default tap highlight on the linked text.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setHighlightColor(Color.TRANSPARENT);

    }
}
