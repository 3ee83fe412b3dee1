/*
 * Lets the user view, add or delete a profile picture. onCreate reads the "PictureUrl" extra into
 * url, where an empty string means there is no picture, and loads a nonempty url into
 * userPictureView with Glide. Tapping the add view opens a bottom sheet: gallery starts a pick
 * with request code 2, camera starts a capture with request code 1. onActivityResult turns either
 * result into a file path and passes it to UploadActivity together with a "type" extra. Deleting
 * asks for confirmation, calls WebApiClient, and on status "0" clears url and swaps the two image
 * views, which onResume and the delete click then read.
 */
package ir.velbelix.ticketsupport.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ir.velbelix.ticketsupport.BottomSheet.ChoosePictureBottomSheet;
import ir.velbelix.ticketsupport.Network.WebApiClient;
import ir.velbelix.ticketsupport.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfilePictureActivity extends AppCompatActivity {

    /**
     * addPictureView and userPictureView are shown in turn: the add view when there is no picture,
     * the picture view when url holds one.
     */
    ImageView addPictureView, userPictureView;
    Context appContext;
    private SharedPreferences userPrefs;
    RelativeLayout backLayout, deleteLayout;

    /**
     * Set by the gallery branch of onActivityResult, and reset to null before each resolve.
     */
    public String filePath;
    /**
     * Empty string means no picture. It comes from the launching intent and is cleared after a
     * successful delete.
     */
    public String url;
    private Uri selectedImageUri;

    /**
     * Asks the package manager whether the device reports FEATURE_CAMERA.
     */
    private boolean hasCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else
            return false;
    }


    /**
     * Builds an untitled dialog with a transparent background that can be dismissed by touching
     * outside it. OK sends the delete request for the user name stored in the "user" preferences.
     * Only status "0" changes the views and closes the dialog; any other status leaves the dialog
     * open and shows no message.
     */
    private void showDeleteConfirmDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_box_delete_confirm);
        dialog.setCanceledOnTouchOutside(true);

        Button btnOk = (Button) dialog.findViewById(R.id.buttonOkDialogBoxDeleteConfirm);
        Button btnNo = (Button) dialog.findViewById(R.id.buttonNoDialogBoxDeleteConfirm);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preferences are read when OK is tapped, so the user name in effect at that
                // moment is the one sent.
                userPrefs = ProfilePictureActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
                new WebApiClient(getApplicationContext()).deleteProfilePicture(userPrefs.getString("user_name", null), new WebApiClient.ResultDeletePicture() {
                    @Override
                    public void onStatusReceived_(String status) {

                        if (status.equals("0")) {

                            userPictureView.setVisibility(View.GONE);
                            addPictureView.setVisibility(View.VISIBLE);
                            // With url cleared, a later delete tap shows the no-picture toast
                            // instead of this dialog, and onResume keeps the add view visible.
                            url = "";
                            dialog.dismiss();
                            Toast.makeText(ProfilePictureActivity.this, "عکس شما با موفقیت حذف شد", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * The capture starts only if some app resolves ACTION_IMAGE_CAPTURE; otherwise the tap does
     * nothing. Request code 1 is matched in onActivityResult.
     */
    public void captureImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Opens a picker over external images with request code 2. If starting it throws, the
     * try-later toast shows instead.
     */
    public void choosePhotoFromGallary() {
        try {
            Intent pictureActionIntent = null;
            pictureActionIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            pictureActionIntent.setType("image/*");
            startActivityForResult(pictureActionIntent, 2);
        } catch (Exception e) {
            Toast.makeText(appContext, "لطفا بعدا امتحان کنید", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * On API 23 and above, checks READ_EXTERNAL_STORAGE. If it is missing, the method requests it
     * with code 1 and returns false, so the caller stops and the user has to tap again after
     * granting. Below API 23 it returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(ProfilePictureActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returns only a thumbnail bitmap in the "data" extra. It is compressed as JPEG
        // at quality 90 and written to temp.jpg in the external storage root, so each capture
        // overwrites the previous file. A write failure shows the try-later toast and opens no
        // upload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The write permission is requested here, but nothing waits for the answer: the file
            // write below runs straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            Bundle extras = data.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            File destination = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            try (FileOutputStream fo = new FileOutputStream(destination)) {
                fo.write(bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(appContext, "لطفا بعدا امتحان کنید", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(ProfilePictureActivity.this, UploadActivity.class);
            // The whole extras bundle, which holds the thumbnail bitmap, goes along under
            // "imagebitmap" together with the written file's path.
            intent.putExtra("imagebitmap", extras);
            intent.putExtra("filePath", destination.getAbsolutePath());
            intent.putExtra("type", "Camera");
            startActivity(intent);

        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            // Resolves the content Uri to a file path through the DATA column of the first row.
            // Without a cursor, a row or a path the try-later toast shows and no upload opens.
            selectedImageUri = data.getData();
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = appContext.getContentResolver().query(selectedImageUri, projection, null, null, null);
            // Clearing filePath first means a failed lookup cannot reuse the path from an earlier
            // pick.
            filePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0)
                    filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
            }
            if (filePath == null) {
                Toast.makeText(appContext, "لطفا بعدا امتحان کنید", Toast.LENGTH_SHORT).show();
                return;
            }

            // The gallery branch finishes this screen before opening the upload screen, so
            // returning from the upload does not land here. The camera branch does not finish, so
            // onResume runs again when the user comes back.
            finish();
            Intent intent = new Intent(ProfilePictureActivity.this, UploadActivity.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("type", "Gallery");
            startActivity(intent);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout's ids are shared by both image views, the delete and back toolbar areas.
        setContentView(R.layout.activity_profile_picture);

        addPictureView = (ImageView) findViewById(R.id.addPictureEditeProfileActivity);
        userPictureView = (ImageView) findViewById(R.id.addUserPictureEditeProfileActivity);
        deleteLayout = (RelativeLayout) findViewById(R.id.fl_DeleteToolbarActivityPrivateInfo);
        backLayout = (RelativeLayout) findViewById(R.id.fl_BackToolbarActivityPrivateInfo);

        appContext = this.getApplicationContext();

        backLayout = (RelativeLayout) findViewById(R.id.fl_BackToolbarActivityPrivateInfo);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfilePictureActivity.this.finish();
            }
        });

        // With no camera, the screen shows a toast and finishes. finish() does not stop the rest
        // of onCreate, so the remaining setup still runs.
        if (!hasCamera()) {
            Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
            finish();
        }

        // A nonempty url hides the add view and loads the picture. An empty url leaves the views
        // for onResume to set.
        url = getIntent().getStringExtra("PictureUrl");
        if (!url.equals("")) {
            addPictureView.setVisibility(View.GONE);
            Glide.with(ProfilePictureActivity.this).load(url).into(userPictureView);
        }

        // The delete button checks url at tap time, so a picture deleted in this session counts as
        // absent.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ProfilePictureActivity.this.url.equals(""))
                    Toast.makeText(ProfilePictureActivity.this, "عکسی برای حذف وجود ندارد", Toast.LENGTH_SHORT).show();
                else
                    showDeleteConfirmDialog();
            }
        });

        addPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read permission is checked before the sheet opens. On API 23 and above, write
                // permission is then requested without waiting. Key 1 (gallery) checks read
                // permission again; key 2 (camera) goes straight to capture.
                if (isStoragePermissionGranted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    ChoosePictureBottomSheet choosePictureBottomSheet = new ChoosePictureBottomSheet(new ChoosePictureBottomSheet.ResultBottomSheetClick() {
                        @Override
                        public void onClickBottomSheetItem(int key) {
                            if (key == 1) {
                                if (isStoragePermissionGranted())
                                    choosePhotoFromGallary();
                            } else if (key == 2) {
                                captureImageFromCamera();
                            }
                        }
                    });
                    choosePictureBottomSheet.show(getSupportFragmentManager(), choosePictureBottomSheet.getTag());
                }
            }
        });
    }

    /**
     * Runs after onCreate and on each return to this screen. With an empty url it forces the add
     * view on and the picture view off.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (url.equals("")) {
            addPictureView.setVisibility(View.VISIBLE);
            userPictureView.setVisibility(View.GONE);
        }
    }

}
