package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.Constant;
import com.fenbetor.youjiaxing.util.Utils;

import java.io.File;

/**
 * Slide-up menu for getting a picture: from the camera (request 0, written to getCameraFile())
 * or from the album (request 9162). The host's onActivityResult may then pass the picture to
 * beginCrop, which opens the system crop screen (request 6709), and read the square result with
 * handleCrop.
 */
public class ImageMenuPopupView extends BasePopupView {

    /**
     * The host's onActivityResult must test for these codes, and none may clash with its own
     * request codes.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;

    /**
     * The crop comes out as a 300 × 300 px square.
     */
    private static final int CROP_SIZE = 300;

    private Activity mActivity;
    private File mCameraFile;
    private Uri mCropUri;

    public ImageMenuPopupView(Activity activity, String header) {
        super(activity);
        mActivity = activity;

        View view = LayoutInflater.from(activity).inflate(R.layout.popup_view_image_menu, null);
        ((TextView) view.findViewById(R.id.tv_image_menu_header)).setText(header);
        view.findViewById(R.id.tv_image_menu_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_image_menu_album).setOnClickListener(this);
        view.findViewById(R.id.tv_image_menu_cancel).setOnClickListener(this);
        addChildView(view);
    }

    /**
     * The file the camera writes its photo to; set when the camera is opened.
     */
    public File getCameraFile() {
        return mCameraFile;
    }

    private void openCamera() {
        // Creates the picture directory if it is missing. The return value is not checked.
        Constant.SelectPic.FULL_PIC_DIR.mkdirs();
        // Stored before the camera starts so getCameraFile() returns it when the result arrives.
        // It is replaced on every opening.
        mCameraFile = new File(Constant.SelectPic.FULL_PIC_DIR, Utils.getPicFileName(Constant.SelectPic.DATA_CAMERA_HEADER));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this file, so the result intent may carry no picture data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Opens the crop screen for a square part of source; the result goes to a file in the app's
     * cache.
     */
    public void beginCrop(Uri source) {
        // Every crop reuses this one cache file, overwriting the previous result.
        mCropUri = Uri.fromFile(new File(mActivity.getCacheDir(), Constant.SelectPic.TEMP_CROPED_PIC_NAME));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // The picture goes to EXTRA_OUTPUT instead of coming back inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        // Lets the crop app read the source Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Returns the cropped picture's Uri, or null when cropping was cancelled or failed.
     */
    public Uri handleCrop(int resultCode, Intent result) {
        // The result intent is not read. The Uri is the one set by the last beginCrop, or null if
        // beginCrop was never called.
        return resultCode == Activity.RESULT_OK ? mCropUri : null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_image_menu_camera) {
            openCamera();
            // The menu hides only after the picker has been launched.
            slideHideMenu();
        } else if (v.getId() == R.id.tv_image_menu_album) {
            openAlbum();
            slideHideMenu();
        } else if (v.getId() == R.id.tv_image_menu_cancel) {
            slideHideMenu();
        } else {
            // Clicks on other views go to BasePopupView.
            super.onClick(v);
        }
    }
}
