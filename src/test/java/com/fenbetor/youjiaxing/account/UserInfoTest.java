/*
 * Drives the user's own profile screen after a login and edits the nickname, sex, address and
 * avatar. Each change is checked in three places: the screen, the user that UserManager stores
 * locally, and the server's record fetched with the user's auth code. openProfile sets the code
 * field that onServer reads, so most tests call it first. savedBy confirms an edit by clearing
 * toasts, running the action and waiting for the save-success toast. The avatar tests answer the
 * album, camera and crop requests by hand, write a generated PNG wherever the app asked, then poll
 * the server and the picture storage.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;

import cn.com.renvetra.net.model.User;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ImageMenuPopupView;
import com.fenbetor.youjiaxing.activity.UserInfoActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.UpdateNicknameFragment;

/** Job 6: the own profile and its edits (nickname, sex, address, avatar). */
public class UserInfoTest extends AccountTestCase {

    /**
     * Auth code of the logged-in user, which onServer appends to its query; it stays null until
     * openProfile or a test assigns it.
     */
    private String code;

    /**
     * The login has to come before getAuthCode, because the code only exists once a user is logged
     * in.
     */
    private UserInfoActivity openProfile() {
        loginWithQQ();
        code = UserManager.getInstance().getAuthCode(app);
        return launch(UserInfoActivity.class);
    }

    /**
     * Reads the user's record on the server, so assertions can compare the remote state with the
     * local one after each save.
     */
    private JsonObject onServer() {
        return serverGet("/api/suser?code=" + code);
    }

    @Test
    public void showsTheProfileAndEditsNicknameSexAndAddress() {
        UserInfoActivity info = openProfile();
        User user = UserManager.getInstance().getUser(app);
        assertEquals(app.getString(R.string.title_user_info), text(info, R.id.tv_title_content));
        assertEquals(user.getNickName(), text(info, R.id.tv_nickname));
        // The starting sex and address of the logged-in account; the edits below change both.
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("陕西西安", text(info, R.id.tv_address));
        assertFalse(text(info, R.id.tv_register_date).isEmpty());

        // nickname: an empty one is refused, a new one is saved
        click(info, R.id.layout_update_nickname);
        View editor = nicknameEditor(info);
        EditText edit = (EditText) editor.findViewById(R.id.edit_nick_name);
        assertEquals(user.getNickName(), edit.getText().toString());
        // Whitespace alone counts as an empty nickname: two spaces bring the null-nickname error
        // toast and nothing is saved.
        edit.setText("  ");
        assertEquals(app.getString(R.string.error_nick_name_null), toastOnClick(editor, R.id.btn_commit));
        // The nanoTime suffix lies between 0 and 99999, so the name differs from run to run; with
        // a suffix of 4217 the nickname ends in "4217". A save therefore can't pass just because
        // the server already held the name.
        String nick = "钟楼" + System.nanoTime() % 100000;
        edit.setText(nick);
        savedBy(() -> click(editor, R.id.btn_commit));
        assertEquals(nick, text(info, R.id.tv_nickname));
        // After the commit the nickname row on the profile is visible again.
        assertTrue(info.findViewById(R.id.tv_nickname).isShown());
        assertEquals(nick, UserManager.getInstance().getUser(app).getNickName());
        assertEquals(nick, onServer().get("nickName").getAsString());

        // sex
        click(info, R.id.layout_update_sex);
        View menu = popup();
        assertEquals(app.getString(R.string.desc_sex_selection), text(menu, R.id.tv_header));
        // Item 1 is the second entry of the sex menu; it shows "女" and is stored as "2" both
        // locally and in the server's gender field.
        savedBy(() -> clickMenuItem(menu, 1));
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("2", UserManager.getInstance().getUser(app).getSex());
        assertEquals("2", onServer().get("gender").getAsString());

        // address: Shaanxi's cities from the server
        click(info, R.id.layout_update_address);
        // The city picker only exists once the server's city list has arrived, so the latest popup
        // window is polled for it before it is read.
        waitUntil("the cities", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.numberpicker_city) != null);
        View address = popup();
        NumberPicker cities = (NumberPicker) address.findViewById(R.id.numberpicker_city);
        assertArrayEquals(new String[]{"西安市", "铜川市", "宝鸡市", "咸阳市", "渭南市", "延安市", "汉中市", "榆林市", "安康市", "商洛市"},
                cities.getDisplayedValues());
        // Value 2 picks the third displayed city (counting from 0), and the saved address is the
        // province followed by that city with no separator.
        cities.setValue(2);
        savedBy(() -> click(address, R.id.tv_finish));
        assertEquals("陕西宝鸡市", text(info, R.id.tv_address));
        assertEquals("陕西宝鸡市", UserManager.getInstance().getUser(app).getArea());
        assertEquals("陕西宝鸡市", onServer().get("address").getAsString());
    }

    /**
     * Checks the nickname box's byte limit for typed and code-set text, and that a name the server
     * refuses leaves the old one in place.
     */
    @Test
    public void theNicknameBoxTakes30BytesAndARefusedNicknameIsPutBack() {
        UserInfoActivity info = openProfile();
        String before = text(info, R.id.tv_nickname);
        click(info, R.id.layout_update_nickname);
        View editor = nicknameEditor(info);
        EditText edit = (EditText) editor.findViewById(R.id.edit_nick_name);
        // The phrase has 15 CJK characters of 3 bytes each in UTF-8, and the 30-byte limit keeps
        // 10 of them: 10 × 3 = 30, while an 11th would make 33.
        typeInto(edit, "长安城里的老司机带你去看大雁塔");
        assertEquals("长安城里的老司机带你", edit.getText().toString());      // 10 characters of 3 bytes
        // text set in code leaves the cursor at the start: the excess is cut from the end too
        edit.setText("长安城里的老司机带你去看大雁塔");
        assertEquals("长安城里的老司机带你", edit.getText().toString());

        // 21 one-byte letters fit the 30-byte box but exceed the server's 20-character rule, so
        // any refusal comes from the server and not from the box.
        typeInto(edit, "abcdefghijklmnopqrstu");                            // 21 characters, over the server's 20
        // Cleared so that the wait below sees only the toast this commit brings.
        ShadowToast.reset();
        click(editor, R.id.btn_commit);
        waitUntil("the server's refusal", () -> lastToastOrNothing() != null);
        assertEquals("昵称长度应为1到20个字", lastToast());
        // After the refusal, both the label and the server still hold the nickname from before the
        // editor opened.
        assertEquals(before, text(info, R.id.tv_nickname));
        assertEquals(before, onServer().get("nickName").getAsString());
    }

    /** Types text into an emptied box one key at a time, as the keyboard does. */
    private static void typeInto(EditText edit, String text) {
        edit.setText("");
        for (char c : text.toCharArray()) {
            // Each character goes in at the cursor, which then moves past it, so the box's limit
            // sees the text grow one key at a time. This differs from setText, which leaves the
            // cursor at the start.
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    /**
     * Album path: pick a picture, answer the crop request, then wait for the server to hold a new
     * photo URL whose stored bytes equal what the crop wrote.
     */
    @Test
    public void anAvatarFromTheAlbumIsCroppedUploadedAndSaved() throws IOException {
        UserInfoActivity info = openProfile();
        click(info, R.id.layout_update_avatar);
        View menu = popup();
        assertEquals(app.getString(R.string.desc_avatar_selection),
                text(menu, R.id.tv_image_menu_header));
        click(menu, R.id.tv_image_menu_album);

        // started takes the next result request in the order the screen made it, so the calls must
        // follow the screen's own order.
        Intent album = started(info, ImageMenuPopupView.REQUEST_PICK);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        write(picked);
        // The album result carries the picked file's URI as its data, as a picker returns the item
        // that was chosen.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The bytes the crop step writes, not the picked file, are the ones expected in storage.
        byte[] cropped = crop(info, Uri.fromFile(picked));
        // The upload and save finish asynchronously, and the "/caricon/user_" path marks an
        // uploaded avatar rather than the starting photo.
        waitUntil("the new avatar saved", () -> onServer().get("photo").getAsString().contains("/caricon/user_"));
        String url = onServer().get("photo").getAsString();
        assertTrue(url, url.startsWith("http://203.0.113.1:800/caricon/user_"));
        // The stored file name is the last path segment of the saved URL.
        assertArrayEquals(cropped, stored(url.substring(url.lastIndexOf('/') + 1)));
        // The local profile is updated apart from the server record, so it gets its own wait.
        waitUntil("the local profile", () -> url.equals(UserManager.getInstance().getUser(app).getPhoto()));
        assertEquals(app.getString(R.string.error_save_successed), lastToast());
    }

    /**
     * Checks that an upload which can't reach the picture storage is reported and changes nothing
     * on the server.
     */
    @Test
    public void anAvatarThatCannotBeUploadedIsReported() throws IOException {
        UserInfoActivity info = openProfile();
        click(info, R.id.layout_update_avatar);
        click(popup(), R.id.tv_image_menu_album);
        Intent album = started(info, ImageMenuPopupView.REQUEST_PICK);
        File picked = new File(app.getCacheDir(), "picked.png");
        write(picked);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the picture storage can't be reached
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        crop(info, Uri.fromFile(picked));
        waitUntil("the failure told", () -> app.getString(R.string.error_upload_pic_failed).equals(lastToastOrNothing()));
        assertFalse(onServer().get("photo").getAsString().contains("/caricon/user_"));
    }

    @Test
    public void aCameraPhotoIsCroppedAndACancelledCropUploadsNothing() throws IOException {
        UserInfoActivity info = openProfile();
        // results still reach the profile after the nickname editor was opened and left
        click(info, R.id.layout_update_nickname);
        click(nicknameEditor(info), R.id.iv_title_back);
        click(info, R.id.layout_update_avatar);
        click(popup(), R.id.tv_image_menu_camera);
        Intent camera = started(info, ImageMenuPopupView.REQUEST_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera request names its output file in EXTRA_OUTPUT, so the test writes the picture
        // there itself and returns OK with no data.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(shot.getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = started(info, ImageMenuPopupView.REQUEST_CROP);
        // The crop is asked to work on the very file the camera wrote.
        assertEquals(shot, crop.getData());
        shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // A cancelled crop brings no toast to wait for, so the test runs for a second and then
        // checks that the server photo was not replaced.
        runFor(1000);
        assertFalse(onServer().get("photo").getAsString().contains("/caricon/user_"));
    }

    @Test
    public void aRecreatedScreenStillSavesTheOpenNicknameAndTakesResults() throws IOException {
        loginWithQQ();
        code = UserManager.getInstance().getAuthCode(app);
        // Built through a controller instead of launch so that the activity can be recreated while
        // the editor is open.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        click(controller.get(), R.id.layout_update_nickname);
        // recreate replaces the activity, so the editor is looked up again on the new instance;
        // views taken before the recreation would belong to the old one.
        UserInfoActivity info = controller.recreate().get();

        View editor = nicknameEditor(info);
        String nick = "大雁塔" + System.nanoTime() % 100000;
        ((EditText) editor.findViewById(R.id.edit_nick_name)).setText(nick);
        savedBy(() -> click(editor, R.id.btn_commit));
        assertEquals(nick, text(info, R.id.tv_nickname));

        click(info, R.id.layout_update_avatar);
        click(popup(), R.id.tv_image_menu_camera);
        Intent camera = started(info, ImageMenuPopupView.REQUEST_CAMERA);
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // Only checks that the crop request starts, which shows the camera result reached the
        // recreated screen.
        started(info, ImageMenuPopupView.REQUEST_CROP);
    }

    /** The crop screen writes a square picture of source where the app asked, and returns OK. */
    private byte[] crop(UserInfoActivity info, Uri source) throws IOException {
        Intent crop = started(info, ImageMenuPopupView.REQUEST_CROP);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        // The crop output must land at the URI the app passed, so the picture is written there
        // before OK is returned with an empty intent.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] bytes = write(new File(out.getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return bytes;
    }

    /** The activity the screen started last for a result, checking its request code. */
    private static Intent started(Activity activity, int requestCode) {
        // Each call takes the next recorded request, and null means none is left, which the
        // assertion reports.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Searches the screen's current fragments for the nickname editor and returns its view. It
     * fails with an AssertionError when no editor is attached, for example before the row was
     * tapped.
     */
    private View nicknameEditor(UserInfoActivity info) {
        for (androidx.fragment.app.Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateNicknameFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no nickname editor");
    }

    /**
     * Toasts are cleared first so the wait matches only the success toast this action brings, not
     * one left from an earlier save.
     */
    private void savedBy(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil("saved", () -> app.getString(R.string.error_save_successed).equals(lastToastOrNothing()));
    }

    /**
     * Writes a 300 × 300 single-colour PNG and returns the exact bytes written, so they can be
     * compared byte for byte with what storage holds.
     */
    private static byte[] write(File file) throws IOException {
        // Creates the parent folders because camera and crop output paths may point into folders
        // that don't exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Adds 0 to 199 from nanoTime to the colour, so successive pictures differ in content and
        // in their PNG bytes.
        bitmap.eraseColor(0xff3366cc + (int) (System.nanoTime() % 200));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        return bytes.toByteArray();
    }

    /** What the WebDAV storage holds under /caricon/name. */
    private static byte[] stored(String name) throws IOException {
        // NO_PROXY bypasses the http.proxyPort that the upload-failure test sets, so the storage
        // can still be read directly.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/caricon/" + name)
                .openConnection(Proxy.NO_PROXY);
        // Any status other than 200 means no file is stored under that name.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
