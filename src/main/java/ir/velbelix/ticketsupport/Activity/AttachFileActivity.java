/*
 * Lets the user pick any content and then runs UploadTask. In the background the content is copied
 * to a cache file and posted as a multipart body to the attach-file URL, while progress goes to
 * the bar and the percent text. Back on the UI thread the reply decides which toast is shown, and
 * the screen then finishes. contentLength is shared between the size computation and the listener
 * that reports bytes written, so it has to be filled before the request executes.
 */
package ir.velbelix.ticketsupport.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.velbelix.ticketsupport.Network.UrlManager;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.AndroidMultiPartEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers to attach one file to the ticket in "ticket_code", or, when "replay" is "1", to the reply
 * in "replay_code". The picked file is copied into the cache and uploaded like UploadActivity
 * uploads a picture; after the upload, or on skip, the screen closes.
 */
public class AttachFileActivity extends AppCompatActivity {

    private static final int PICK_FILE_REQUEST = 1;

    private Button chooseFileButton, skipButton;
    private ProgressBar progressBar;
    private TextView percentText;
    private String ticketCode;
    /**
     * Total multipart size in bytes, set in upload(); the progress listener divides by it.
     */
    long contentLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_file);

        ticketCode = getIntent().getStringExtra("ticket_code");
        progressBar = (ProgressBar) findViewById(R.id.progressBarActivityAttachFile);
        percentText = (TextView) findViewById(R.id.tvPercentProgressActivityAttachFile);

        chooseFileButton = (Button) findViewById(R.id.buttonChooseFileActivityAttachFile);
        chooseFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, PICK_FILE_REQUEST);
            }
        });

        skipButton = (Button) findViewById(R.id.buttonSkipActivityAttachFile);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result with no URI leaves the screen as it
        // is, so the user can pick again or skip.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Disabled before the task starts so that a second pick cannot launch a parallel
            // upload. It is never enabled again here, because the screen finishes after the task.
            chooseFileButton.setEnabled(false);
            new UploadTask().execute(data.getData());
        }
    }

    /**
     * Copies the picked content into the cache under its display name (the last path segment when
     * the provider gives none), so it can be sent as a FileBody.
     */
    private File copyToCache(Uri uri) throws IOException {
        String name = null;
        // Only the display-name column is requested. A null cursor, or one with no rows, leaves
        // name null.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // A cache file with the same name is overwritten, since FileOutputStream truncates an
        // existing file.
        File file = new File(getCacheDir(), name);
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            // Copies in 8192-byte chunks. read returns -1 at the end of the stream, and only the
            // bytes actually read in each pass are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private class UploadTask extends AsyncTask<Uri, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The bar stays hidden until the first
            // progress update makes it visible.
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress[0]);
            percentText.setText(String.valueOf(progress[0]) + "%");
        }

        @Override
        protected String doInBackground(Uri... uris) {
            return upload(uris[0]);
        }

        @SuppressWarnings("deprecation")
        private String upload(Uri uri) {
            String responseString;
            // The ticket code goes in the tc query parameter. For a reply, rc carries replay_code,
            // read as an int that is 0 when the extra is absent.
            String url = UrlManager.getUrl(AttachFileActivity.this, R.string.uploadAttachFile) + "&tc=" + ticketCode;
            if ("1".equals(getIntent().getStringExtra("replay"))) {
                url = url + "&rc=" + getIntent().getIntExtra("replay_code", 0);
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Percent of bytes written: for example, 512 of 2048 bytes gives
                                // 0.25 * 100 = 25, and the cast drops any fraction.
                                publishProgress((int) ((num / (float) contentLength) * 100));
                            }
                        });
                // The copy happens here, on the background thread. An IOException from it skips
                // the request and becomes the result string.
                entity.addPart("image", new FileBody(copyToCache(uri)));
                // Must be set before execute, because transferred() reads it while the body is
                // being written.
                contentLength = entity.getContentLength();
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                // Only status 200 returns the body. Any other status produces a plain-text
                // message, which onPostExecute cannot parse as JSON and so treats as a failure.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(response.getEntity());
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Runs after success, an HTTP error or an IOException alike, releasing the
                // client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success needs JSON with an integer "State" of 0; anything else counts as a failure.
            int state = -1;
            try {
                // A result such as "java.io.IOException: ..." from a failed copy is not JSON, so
                // it throws here, state stays -1 and the error toast is shown.
                state = new JSONObject(result).getInt("State");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (state == 0) {
                Toast.makeText(AttachFileActivity.this, "فایل شما با موفقیت آپلود شد", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AttachFileActivity.this, "خطا در آپلود فایل", Toast.LENGTH_LONG).show();
            }
            // The screen closes after either toast, so a failed upload returns to the caller
            // rather than offering a retry here.
            finish();
            super.onPostExecute(result);
        }
    }
}
