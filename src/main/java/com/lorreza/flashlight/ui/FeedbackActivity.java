/*
 * Checks that feedback text was typed, then builds a mail with it and the optional contact and
 * hands it to an app that answers a mailto address. The screen closes only once such an app has
 * started; otherwise it stays open with the text kept.
 */
package com.lorreza.flashlight.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreza.flashlight.BaseActivity;
import com.lorreza.flashlight.R;
import com.lorreza.flashlight.util.UiUtil;

/**
 * Feedback text and an optional contact, handed to the phone's mail app.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedback_text, feedback_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.str_feedback);
        feedback_text = findViewById(R.id.feedback_text);
        feedback_contact = findViewById(R.id.feedback_contact);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = feedback_text.getText().toString();
        // Text made only of spaces or line breaks counts as empty, so no mail is built.
        if (UiUtil.isStringNull(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // SENDTO with a mailto uri leaves the choice to mail apps only.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_feedback));
        // An empty contact field still adds the label line, followed by nothing.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + getString(R.string.feedback_contact_hint) + "：" + feedback_contact.getText());
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            // With no mail app installed the screen stays open, so the typed text is not lost.
            Toast.makeText(this, R.string.feedback_no_mail, Toast.LENGTH_SHORT).show();
        }
    }
}
