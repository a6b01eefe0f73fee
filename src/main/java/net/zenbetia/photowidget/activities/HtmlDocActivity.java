/*
 * Shows one bundled HTML document in a WebView, chosen by the raw resource id that createIntent
 * stores under the "doc.id" extra. onCreate reads that id back, with 0 when the extra is absent,
 * turns the resource into a string with readRawResource and loads it as text/html. updateTitle
 * then sets the screen title from the id and turns on the up arrow, which onOptionsItemSelected
 * handles as back navigation.
 */
package net.zenbetia.photowidget.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.RawRes;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenbetia.photowidget.DebugLog;
import net.zenbetia.photowidget.R;

public class HtmlDocActivity extends AppCompatActivity {

    /**
     * Set from the intent in onCreate before updateTitle reads it, so updateTitle must not run
     * earlier.
     */
    private int docId;

    /*
    * This activity just shows predefined htm documents
    * */
    public static Intent createIntent(Context context, @RawRes int docId)
    {
        final Intent intent = new Intent(context, HtmlDocActivity.class);
        intent.putExtra("doc.id",docId);
        return intent;
    }

    /**
     * Copies the resource one byte at a time until read() returns -1. On an IOException the bytes
     * read so far are still returned, and the conversion uses the platform default charset.
     */
    private String readRawResource(@RawRes int docId)
    {
        InputStream inputStream = getResources().openRawResource(docId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    private void updateTitle()
    {
        String title;
        switch (docId)
        {
            case R.raw.privacy:
                title = getString(R.string.app_pref_privacy_agreement);
                break;

            case R.raw.user:
                title = getString(R.string.app_pref_user_agreement);
                break;

                // Reached for the 0 that onCreate uses when the extra is missing, and for any
                // other id.
                default:
                    title = "Unknown Document";
        }
        setTitle(title);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_doc);

        docId = getIntent().getIntExtra("doc.id",0);
        // openRawResource throws Resources.NotFoundException for an unknown id such as 0, so that
        // case is logged here and leaves the WebView empty.
        try {
            WebView webView = findViewById(R.id.web_view);
            webView.loadData(readRawResource(docId), "text/html", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("failed to load document with ID %s",docId);
        }
        // Runs even when loading failed, so the screen still gets a title and an up arrow.
        updateTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
