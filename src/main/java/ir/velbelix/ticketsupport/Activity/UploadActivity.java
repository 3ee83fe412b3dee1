/*
 * Previews an image and uploads it as the user's profile picture. onCreate reads filePath, type
 * and a bitmap bundle from the intent: "Gallery" loads the file with Glide, and "Camera" shows the
 * bundle's "data" bitmap. In both cases the upload itself reads filePath. Tapping the upload area
 * starts UploadTask, which posts the file as a multipart "image" part to the upload URL with the
 * stored user name appended. It reports written bytes as a percentage on the bar and label. On a
 * JSON reply whose State is 0 it opens EditPrivateInfoActivity and finishes.
 */
package ir.velbelix.ticketsupport.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ir.velbelix.ticketsupport.Network.UrlManager;
import ir.velbelix.ticketsupport.R;
import ir.velbelix.ticketsupport.Utility.AndroidMultiPartEntity;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends Activity {
    private ImageView imagePreview;
    private RelativeLayout uploadLayout;
    private ProgressBar progressBar;
    private TextView percentText;
    /**
     * Shared between upload() and its progress listener; it holds the full multipart size that
     * each percentage is measured against.
     */
    long contentLength = 0;
    private SharedPreferences preferences;
    private String filePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload);


        percentText = (TextView) findViewById(R.id.tvPercentProgressUploadActivity);

        uploadLayout = findViewById(R.id.rl_Upload);
        progressBar = (ProgressBar) findViewById(R.id.progressBarUploadActivity);
        imagePreview = (ImageView) findViewById(R.id.ivImagePreviewUploadActivity);
        Intent intent = getIntent();

        filePath = intent.getStringExtra("filePath");
        Bundle extras = intent.getBundleExtra("imagebitmap");
        String type = intent.getStringExtra("type");
        // type must be present; a value other than the two checked leaves the preview empty while
        // upload still stays available.
        if (type.equals("Gallery")) {
            Glide.with(this).load(filePath).into(imagePreview);
        } else if (type.equals("Camera")) {
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imagePreview.setImageBitmap(imageBitmap);
        }
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and runs a new task.
                new UploadTask().execute();
            }
        });
    }





    private class UploadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            progressBar.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making progress bar visible
            progressBar.setVisibility(View.VISIBLE);

            // updating progress bar value
            progressBar.setProgress(progress[0]);

            // updating percentage value
            percentText.setText(String.valueOf(progress[0]) + "%");
        }

        @Override
        protected String doInBackground(Void... params) {
            return upload();
        }

        @SuppressWarnings("deprecation")
        private String upload() {
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            preferences = getSharedPreferences("user", MODE_PRIVATE);
            // The user name is read from the "user" preferences under "user_name" and appended as
            // usr; if the key is absent, string concatenation appends "null".
            HttpPost httppost = new HttpPost(UrlManager.getUrl(UploadActivity.this, R.string.uploadProfilePicture) + "&usr=" + preferences.getString("user_name",null));

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Example: with contentLength 2000 and 500 bytes written, 500 /
                                // 2000f * 100 = 25 is published.
                                publishProgress((int) ((num / (float) contentLength) * 100));
                            }
                        });

                File sourceFile = new File(filePath);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Set after the file part is added and before execute, because the listener
                // divides by it while the body is being written.
                contentLength = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    // This text is not JSON, so onPostExecute shows the upload error toast.
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Runs whether the request succeeded or threw, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any reply that is not a JSON object throws JSONException and reaches the error
                // toast. This includes exception text, the status message and a reply without
                // "State".
                JSONObject jObj = new JSONObject(result);
                int state = jObj.getInt("State");
                if (state == 0) {
                    Toast.makeText(UploadActivity.this, "عکس شما با موفقیت آپلود شد", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(UploadActivity.this, EditPrivateInfoActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(UploadActivity.this, "خطا در آپلود عکس", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(UploadActivity.this, "خطا در آپلود عکس", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }

    }

}
