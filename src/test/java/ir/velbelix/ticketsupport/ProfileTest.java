/*
 * Robolectric tests run the profile screens against the harness server. A profile shows server
 * data and a picture, edits are saved and read back, and a picture goes through the gallery pick,
 * the upload screen and the delete dialog. Native graphics mode makes Glide's decoded bitmaps and
 * CircleImageView's drawing hold real pixels, which centre() and the circle test read. Server
 * state is set up and checked directly over HTTP by upload() and serverPicture(), beside the app's
 * own requests. Each test uses its own account name.
 */
package ir.velbelix.ticketsupport;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import javax.imageio.ImageIO;

import ir.velbelix.ticketsupport.Activity.EditPrivateInfoActivity;
import ir.velbelix.ticketsupport.Activity.ProfileActivity;
import ir.velbelix.ticketsupport.Activity.ProfilePictureActivity;
import ir.velbelix.ticketsupport.Activity.UploadActivity;
import ir.velbelix.ticketsupport.BottomSheet.ChoosePictureBottomSheet;
import ir.velbelix.ticketsupport.Utility.CircleImageView;

import static ir.velbelix.ticketsupport.AppHarness.fragment;
import static ir.velbelix.ticketsupport.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, its editing, and the profile picture (upload and delete). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * The profile comes from the server; Glide puts the ic_profile placeholder into the CircleImageView
     * before any upload, and the server's picture after one.
     */
    @Test
    public void profile() throws Exception {
        AppHarness.customer("profiletest_p");
        AppHarness.signIn("profiletest_p", "user");
        ProfileActivity before = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Any nonzero centre shows that Glide has set a bitmap into the view; the placeholder's
        // exact colour is not checked.
        AppHarness.waitUntil("the placeholder", () -> centre(before.findViewById(R.id.imageViewActivityProfile)) != 0);
        // The picture is uploaded straight to the server. A new screen is then built, so it
        // fetches the picture afresh instead of reusing the first screen's state.
        upload("profiletest_p", Color.BLUE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        CircleImageView image = profile.findViewById(R.id.imageViewActivityProfile);
        AppHarness.waitUntil("the server's picture", () -> centre(image) == Color.BLUE);
        assertEquals("مشتری test", text(profile, R.id.textViewNameActivityProfile));
        assertEquals("profiletest_p", text(profile, R.id.textViewIdActivityProfile));
        assertEquals("مرد", text(profile, R.id.textViewSexActivityProfile));
        assertEquals("profiletest_p@mail.example", text(profile, R.id.textEmailActivityProfile));
        assertEquals("09121234567", text(profile, R.id.textViewPhoneNumberActivityProfile));
    }

    /** The edit screen saves the changed fields; a new profile screen shows them from the server. */
    @Test
    public void editProfile() throws Exception {
        AppHarness.customer("profiletest_e");
        AppHarness.signIn("profiletest_e", "user");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.rl_editPrivacyActivityProfile).performClick();
        EditPrivateInfoActivity edit = AppHarness.next(profile);
        // Typing waits until the form has been filled from the server, so the values entered come
        // after that load.
        loaded(edit);
        type(edit, R.id.editeTextFnameEditeProActivity, "سارا");
        type(edit, R.id.editeTextLnameEditeProActivity, "رضایی");
        type(edit, R.id.editeTextEmailEditeProActivity, "sara@mail.example");
        type(edit, R.id.editeTextMobileEditeProActivity, "09350001122");
        type(edit, R.id.editeTextAddressEditeProActivity, "خیابان زند 12");
        type(edit, R.id.editeTextPostalCodeEditeProActivity, "7134567890");
        edit.findViewById(R.id.rb_femaleActivityPrivateInfo).performClick();
        edit.findViewById(R.id.rl_registerActivityProfileInfo).performClick();
        AppHarness.waitUntil("the save", edit::isFinishing);
        assertEquals("پروفایل شما ویرایش شد", ShadowToast.getTextOfLatestToast());

        // A fresh screen fetches from the server, so seeing the new values proves the save reached
        // the server, not only the local views.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AppHarness.waitUntil("the profile", () -> text(again, R.id.textViewNameActivityProfile).equals("سارا رضایی"));
        assertEquals("زن", text(again, R.id.textViewSexActivityProfile));
        assertEquals("sara@mail.example", text(again, R.id.textEmailActivityProfile));
        assertEquals("09350001122", text(again, R.id.textViewPhoneNumberActivityProfile));
        // Address and postal code are checked on a new edit form, because the profile screen's
        // asserted fields do not include them.
        EditPrivateInfoActivity form = Robolectric.buildActivity(EditPrivateInfoActivity.class).setup().get();
        loaded(form);
        assertEquals("خیابان زند 12", text(form, R.id.editeTextAddressEditeProActivity));
        assertEquals("7134567890", text(form, R.id.editeTextPostalCodeEditeProActivity));
    }

    /** EditPrivateInfoActivity: each required field left empty is named in a toast, and nothing is saved. */
    @Test
    public void editProfileNeedsRequiredFields() throws Exception {
        AppHarness.customer("profiletest_v");
        AppHarness.signIn("profiletest_v", "user");
        EditPrivateInfoActivity edit = Robolectric.buildActivity(EditPrivateInfoActivity.class).setup().get();
        loaded(edit);
        int[] fields = {R.id.editeTextEmailEditeProActivity, R.id.editeTextMobileEditeProActivity,
                R.id.editeTextFnameEditeProActivity, R.id.editeTextLnameEditeProActivity};
        String[] toasts = {"لطفا ایمیل خود را وارد نمایید", "لطفا شماره تلفن خود را وارد نمایید",
                "لطفا نام خود را وارد نمایید", "لطفا نام خانوادگی را وارد نمایید"};
        // Only one field is blank at a time. Each field is set to a single space, which must count
        // as empty, and then put back, so each toast names just that field. The two arrays must
        // therefore stay in the same order.
        for (int i = 0; i < fields.length; i++) {
            String kept = text(edit, fields[i]);
            type(edit, fields[i], " ");
            edit.findViewById(R.id.rl_registerActivityProfileInfo).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(edit, fields[i], kept);
        }
        // The wait's condition is the screen finishing; after it the screen must still be open, so
        // none of the four clicks saved.
        AppHarness.waitUntil("a save that should not come", 1000, edit::isFinishing, true);
        assertFalse(edit.isFinishing());
    }

    /** Pick a picture from the gallery, upload it, see it from the server, then delete it via the confirm dialog. */
    @Test
    public void uploadAndDeletePicture() throws Exception {
        AppHarness.customer("profiletest_u");
        AppHarness.signIn("profiletest_u", "user");
        Application app = RuntimeEnvironment.getApplication();
        // Without the camera feature ProfilePictureActivity closes at once, and without the
        // storage grants no sheet opens, as pictureRules shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditPrivateInfoActivity edit = Robolectric.buildActivity(EditPrivateInfoActivity.class).setup().get();
        loaded(edit);
        edit.findViewById(R.id.imageViewUserActivityPrivateInfo).performClick();
        ProfilePictureActivity picture = AppHarness.next(edit);
        picture.findViewById(R.id.addPictureEditeProfileActivity).performClick();
        // The sheet is added as a fragment after the click, so the test waits for it before
        // pressing its gallery item.
        AppHarness.waitUntil("the picture sheet", () -> fragment(picture, ChoosePictureBottomSheet.class) != null);
        fragment(picture, ChoosePictureBottomSheet.class).getView().findViewById(R.id.rl_ItemGallery).performClick();
        // The pick intent is kept so that receiveResult can answer that same request.
        Intent pick = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // This builds a fake gallery: a red PNG on disk and a one-row cursor whose DATA column
        // holds its path. The cursor is registered for the URI the result will carry, so the app's
        // query on that URI finds the file.
        File file = new File(app.getFilesDir(), "picked.png");
        Files.write(file.toPath(), png(Color.RED));
        Uri uri = Uri.parse("content://profiletest.pictures/31");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        cursor.setResults(new Object[][]{{file.getAbsolutePath()}});
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
        shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        UploadActivity upload = AppHarness.next(picture);
        // The preview is drawn from the picked file, so red at its centre shows that the path from
        // the cursor was used.
        AppHarness.waitUntil("the gallery preview", () -> centre(upload.findViewById(R.id.ivImagePreviewUploadActivity)) == Color.RED);
        upload.findViewById(R.id.rl_Upload).performClick();
        AppHarness.waitUntil("the upload", upload::isFinishing);
        assertEquals("عکس شما با موفقیت آپلود شد", ShadowToast.getTextOfLatestToast());
        assertEquals("100%", text(upload, R.id.tvPercentProgressUploadActivity));

        // AppHarness.next(upload) must yield an edit form, and its picture must turn red from the
        // server.
        EditPrivateInfoActivity back = AppHarness.next(upload);
        CircleImageView image = back.findViewById(R.id.imageViewUserActivityPrivateInfo);
        AppHarness.waitUntil("the uploaded picture", () -> centre(image) == Color.RED);
        image.performClick();
        ProfilePictureActivity delete = AppHarness.next(back);
        // While a picture is present the add button is hidden; after the delete it must show
        // again.
        assertEquals(View.GONE, delete.findViewById(R.id.addPictureEditeProfileActivity).getVisibility());
        delete.findViewById(R.id.fl_DeleteToolbarActivityPrivateInfo).performClick();
        // The delete button opens a confirm dialog. Its OK button sends the delete, and the dialog
        // closing marks the answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOkDialogBoxDeleteConfirm).performClick();
        AppHarness.waitUntil("the delete", () -> !dialog.isShowing());
        assertEquals("عکس شما با موفقیت حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, delete.findViewById(R.id.addPictureEditeProfileActivity).getVisibility());
        // An empty Picture field on the server means no picture is left.
        assertEquals("", serverPicture("profiletest_u"));
    }

    /**
     * ProfilePictureActivity and UploadActivity error paths: no camera closes the screen; without the storage
     * grant no sheet opens; nothing to delete; "no" in the dialog keeps the picture; a refused upload says so.
     */
    @Test
    public void pictureRules() throws Exception {
        AppHarness.customer("profiletest_r");
        // The picture is uploaded over HTTP before the sign-in, so a real file name exists for the
        // delete check below.
        upload("profiletest_r", Color.GREEN);
        AppHarness.signIn("profiletest_r", "user");
        // No camera feature has been set in this test, so the screen shows the toast and closes.
        ProfilePictureActivity noCamera = picture("");
        assertEquals("Sorry! Your device doesn't support camera", ShadowToast.getTextOfLatestToast());
        assertTrue(noCamera.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The camera is present now, but no storage permission is granted in this test, so the
        // click must open no sheet; the 300 ms wait gives one the chance to appear.
        ProfilePictureActivity empty = picture("");
        empty.findViewById(R.id.addPictureEditeProfileActivity).performClick();
        AppHarness.waitUntil("no sheet", 300, () -> false, true);
        assertNull(fragment(empty, ChoosePictureBottomSheet.class));
        // With an empty PictureUrl the delete button only toasts.
        empty.findViewById(R.id.fl_DeleteToolbarActivityPrivateInfo).performClick();
        assertEquals("عکسی برای حذف وجود ندارد", ShadowToast.getTextOfLatestToast());

        String name = serverPicture("profiletest_r");
        // The URL ends in the server's real file name, so this screen has a picture to delete.
        ProfilePictureActivity full = picture("http://support.ticketdesk.example/userimages/TicketProfile/" + name);
        full.findViewById(R.id.fl_DeleteToolbarActivityPrivateInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog; after a second with no delete, the server must still name the same
        // picture.
        dialog.findViewById(R.id.buttonNoDialogBoxDeleteConfirm).performClick();
        AppHarness.waitUntil("a delete that should not come", 1000, () -> false, true);
        assertFalse(dialog.isShowing());
        assertEquals(name, serverPicture("profiletest_r"));

        // No test here passes this name to AppHarness.customer, and the upload below is expected
        // to be refused for it.
        AppHarness.signIn("profiletest_nobody", "user");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "refused.png");
        Files.write(file.toPath(), png(Color.RED));
        // The screen is built directly with the filePath and type extras, skipping the gallery.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent()
                .putExtra("filePath", file.getAbsolutePath()).putExtra("type", "Gallery")).setup().get();
        upload.findViewById(R.id.rl_Upload).performClick();
        AppHarness.waitUntil("the refusal", () -> "خطا در آپلود عکس".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upload.isFinishing());
    }

    /**
     * A gallery pick without a cursor or without a path says "try later" and opens no upload; an upload that
     * fails before any answer (its file is gone) says the upload failed.
     */
    @Test
    public void pictureFailuresAreShown() throws Exception {
        AppHarness.customer("profiletest_f");
        AppHarness.signIn("profiletest_f", "user");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cursor for /40 holds a null DATA value, and /41 gets no cursor at all. The loop
        // tries the no-cursor case first and the no-path case second.
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        noPath.setResults(new Object[][]{{null}});
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://profiletest.pictures/40"), noPath);
        for (String uri : new String[]{"content://profiletest.pictures/41", "content://profiletest.pictures/40"}) {
            ProfilePictureActivity picture = picture("");
            picture.findViewById(R.id.addPictureEditeProfileActivity).performClick();
            AppHarness.waitUntil("the picture sheet", () -> fragment(picture, ChoosePictureBottomSheet.class) != null);
            fragment(picture, ChoosePictureBottomSheet.class).getView().findViewById(R.id.rl_ItemGallery).performClick();
            // The toasts are cleared so the one read below can only come from this result, not
            // from an earlier round.
            ShadowToast.reset();
            // This answers the pick request just started by the gallery item, with this round's
            // URI.
            shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
            assertEquals("لطفا بعدا امتحان کنید", ShadowToast.getTextOfLatestToast());
            // the screen closes only as it opens the upload
            assertFalse(picture.isFinishing());
        }

        // gone.png is never written, so the upload fails before any server answer and the screen
        // must stay open.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent()
                .putExtra("filePath", new File(app.getFilesDir(), "gone.png").getAbsolutePath()).putExtra("type", "Gallery")).setup().get();
        upload.findViewById(R.id.rl_Upload).performClick();
        AppHarness.waitUntil("the failure", () -> "خطا در آپلود عکس".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upload.isFinishing());
    }

    /** CircleImageView: the drawable shows inside the circle only; the corners stay transparent. */
    @Test
    public void circleImageViewClipsToCircle() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        // In a 40 by 40 view the circle has radius 20 about (20, 20).
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (20, 20) is the centre, and (20, 1) lies 19 px above it, inside radius 20. Each corner
        // point, such as (1, 1), lies about 26.9 px away, outside it.
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        assertEquals(Color.RED, bitmap.getPixel(20, 1));
        for (int[] corner : new int[][]{{1, 1}, {38, 1}, {1, 38}, {38, 38}}) {
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(corner[0], corner[1]));
        }
    }

    /** An address with an ampersand and an e-mail with a plus reach the server whole. */
    @Test
    public void editProfileSendsAmpersandAndPlus() throws Exception {
        AppHarness.customer("profiletest_amp");
        AppHarness.signIn("profiletest_amp", "user");
        EditPrivateInfoActivity edit = Robolectric.buildActivity(EditPrivateInfoActivity.class).setup().get();
        loaded(edit);
        type(edit, R.id.editeTextEmailEditeProActivity, "sara+shop@mail.example");
        type(edit, R.id.editeTextAddressEditeProActivity, "کوچه 5 & 7");
        // Only email and address are changed; the rest of the form keeps what the server loaded.
        edit.findViewById(R.id.rl_registerActivityProfileInfo).performClick();
        AppHarness.waitUntil("the save", edit::isFinishing);
        // The profile is fetched straight from the server, so the check compares what was stored,
        // not the form.
        JSONObject info = new JSONObject(AppHarness.request(AppHarness.SERVICES
                + "ticket_profile.ashx?k=YOUR_API_KEY&a=andr&usr=profiletest_amp", null, null)).getJSONObject("UserInfo");
        // In form or query encoding a raw + reads as a space and a raw & splits the field, so
        // whole values show that both were encoded.
        assertEquals("sara+shop@mail.example", info.getString("Email"));
        // The stored address has hyphens where the typed one had spaces; what matters here is that
        // the & came through.
        assertEquals("کوچه-5-&-7", info.getString("Address"));
    }

    private static ProfilePictureActivity picture(String url) {
        // The tests pass an empty url for a user with no picture and a full picture URL otherwise.
        return Robolectric.buildActivity(ProfilePictureActivity.class, new Intent().putExtra("PictureUrl", url)).setup().get();
    }

    private static void loaded(EditPrivateInfoActivity edit) throws Exception {
        // An empty email field means the profile answer has not filled the form yet.
        AppHarness.waitUntil("the profile form", () -> text(edit, R.id.editeTextEmailEditeProActivity).length() > 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The centre colour of the bitmap Glide put into the view, or 0 before it did. */
    private static int centre(ImageView view) {
        // Glide's crossfade wraps the image in a TransitionDrawable whose layer 1 is the new
        // image; getCurrent() then unwraps state-based drawables.
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        d = d == null ? null : d.getCurrent();
        // Until Glide has set a bitmap, or when the view holds another kind of drawable, the
        // result is 0.
        if (!(d instanceof GlideBitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((GlideBitmapDrawable) d).getBitmap();
        // The pixel is read from the decoded bitmap, not the view, so the view's size and circular
        // clipping do not change the colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static byte[] png(int colour) throws Exception {
        // The image is an opaque 8 by 8 grid: i % 8 is the column and i / 8 the row, so i = 10
        // fills (2, 1).
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String serverPicture(String user) throws Exception {
        // Picture is read from the UserInfo object; after a delete it is the empty string.
        String answer = AppHarness.request(AppHarness.SERVICES + "ticket_profile.ashx?k=YOUR_API_KEY&a=andr&usr=" + user, null, null);
        return new JSONObject(answer).getJSONObject("UserInfo").getString("Picture");
    }

    /** Sets the user's picture on the server as the app's multipart upload does. */
    private static void upload(String user, int colour) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.SERVICES
                + "ticket_picture_upload.ashx?k=YOUR_API_KEY&a=andr&usr=" + user).openConnection();
        // setDoOutput lets the connection send a body, and writing to its output stream turns the
        // request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0");
        try (OutputStream out = c.getOutputStream()) {
            // The body has one part named image with a file name, a blank line that ends its
            // headers, the PNG bytes, and then the closing --B0-- that matches the boundary in the
            // header.
            out.write("--B0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(png(colour));
            out.write("\r\n--B0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole answer as one token, and that answer must report
            // State 0.
            assertTrue(in.useDelimiter("\\A").next().contains("\"State\":0"));
        }
    }
}
