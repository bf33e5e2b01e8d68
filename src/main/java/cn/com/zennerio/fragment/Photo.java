/*
 * Lets the user replace their head icon by picking an image from the gallery or taking a camera
 * photo. The image is cropped to a 150x150 square, shown in the drawee view, and uploaded. A tap,
 * after a permission check on Android 6.0 and later, or an EventBus event starts the gallery
 * picker or the camera. Their results land in onActivityResult, which starts the cropper, and the
 * crop result starts the upload. The upload runs on the shared executor, and its outcome returns
 * to the UI thread. mFileTemp is the one working file that the gallery copy, the cropper's input
 * and the upload all use, and parentActivity must be set in onAttach before any of this runs.
 */
package cn.com.zennerio.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.market.R;
import cn.com.zennerio.utils.InternalStorageContentProvider;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadInfo;
import cn.com.zennerio.utils.UploadResult;
import cn.com.zennerio.utils.UploadUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import simplecropimage.CropImage;

public class Photo extends Fragment {

    /**
     * Request code for the gallery pick. It differs from the crop (3) and camera (4) codes, so
     * onActivityResult can tell which result it got.
     */
    private static final int LOCAL_PHOTO = 1;
    /**
     * Set in onAttach and used for the content resolver, permission checks and runOnUiThread, so
     * those calls need the fragment to be attached.
     */
    private Activity parentActivity;

    private Button localPhoto, photo;
    private ProgressBar bar;
    private TextView noti;
    /**
     * Shared working file: the gallery image is copied here, the camera writes here when external
     * storage is mounted, the cropper reads this path, and the upload sends this file. It is built
     * at field initialisation, so LocalDir must be usable when the fragment is constructed.
     */
    private File mFileTemp = new File(LocalDir.getInstance().getIconFile() + File.separator + "sjly_user_headicon.png");
    private Bitmap bitmap;
    private SimpleDraweeView headIcon;

    public static String TEMP_PHOTO_FILE_NAME;

    /**
     * Request codes for the crop and camera results, checked in onActivityResult next to
     * LOCAL_PHOTO.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3,REQUEST_CODE_TAKE_PICTURE = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive camera and gallery requests; it is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is dropped here, including a cancelled crop, so nothing
        // is uploaded and super is not called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == LOCAL_PHOTO) {
            try {
                // data.getData() is the content URI of the picked image. If data is null, the
                // exception is caught below and only logged.
                InputStream inputStream = parentActivity.getContentResolver().openInputStream(data.getData());
                try {
                    // createNewFile returns false and does nothing if the file already exists;
                    // writing the picked content is left to Tools.writeFile.
                    mFileTemp.createNewFile();
                    Tools.writeFile(inputStream, mFileTemp);
                } finally {
                    // Closes the picker's stream in finally, so it is released even when the copy
                    // throws.
                    inputStream.close();
                }
                // Cropping starts only after the copy succeeded; any exception above skips it.
                startCropImage();
            } catch (Exception e) {
                MyLog.log("Photo.onActivityResult","photo Error while creating temp file ="+e.getMessage());
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // The camera app was given the output URI in openCamera, so the cropper is started at
            // once with no data read from the result intent.
            startCropImage();
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            // The cropper reports its output file under "image-path". A missing path ends the flow
            // without showing or uploading anything.
            String path = data.getStringExtra("image-path");
            if (path == null) {
                return;
            }
            Tools.print("path ="+path);
            final ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final Uri uri = Uri.parse("file://"+path);
            // All Fresco caches for this file URI are evicted first; otherwise an entry cached for
            // the same URI from an earlier edit could be shown instead of the new crop.
            imagePipeline.evictFromMemoryCache(uri);
            imagePipeline.evictFromDiskCache(uri);
            imagePipeline.evictFromCache(uri);
            headIcon.setImageURI(uri);
            // The upload starts only after the new image is set on the view.
            editHeadIcon();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean verifyStoragePermissions(int requstCode) {
        boolean hasPermission = false;
        // Check if we have write permission
        String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE" };

        // Only the write permission is checked; the read permission is just requested along with
        // it.
        int permission = parentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            parentActivity.requestPermissions(
                    PERMISSIONS_STORAGE,
                    requstCode
            );
        }else{
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only logs the request code; granting a permission does not start any action here.
        Tools.print("requestCode ="+requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks the cropper for a 1:1 crop of mFileTemp, scaled to 150x150. Its result comes back as
     * REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(parentActivity, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // The fragment's startActivityForResult is used, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        headIcon=(SimpleDraweeView) view.findViewById(R.id.icon);
        localPhoto=(Button)view.findViewById(R.id.local_photo);
        photo=(Button) view.findViewById(R.id.photo);
        bar=(ProgressBar)view.findViewById(R.id.progressbar);
        noti=(TextView) view.findViewById(R.id.noti);
        // Listeners are attached only after all the views above are found, because setListener
        // uses them.
        setListener();
        Tools.print("初始化头像地址 ="+SjlyUserInfo.getInstance().getHeadIcon());
        // Shows the current head icon, if there is one, so the screen opens with the existing
        // picture.
        if(SjlyUserInfo.getInstance()!=null && SjlyUserInfo.getInstance().getHeadIcon()!=null){
            headIcon.setImageURI(Uri.parse(SjlyUserInfo.getInstance().getHeadIcon()));
        }

    }

    /**
     * One listener instance serves all three views and dispatches on the view id.
     */
    private void setListener() {
        Mylistener mylistener=new Mylistener();
        localPhoto.setOnClickListener(mylistener);
        photo.setOnClickListener(mylistener);
        noti.setOnClickListener(mylistener);
    }


    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            // With external storage mounted, the camera writes straight into mFileTemp; otherwise
            // it is given the internal content provider URI.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);

            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // The result comes back as REQUEST_CODE_TAKE_PICTURE, which goes straight to cropping.
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the failure is only logged and the user sees nothing.
            MyLog.log("takePictrue cannot take picture ="+e.getMessage());
            
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        parentActivity=(Activity)context;
    }

    private void getLocalGallery() {
        // Any image type may be picked, and the result returns as LOCAL_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, LOCAL_PHOTO);
    }

    private void editHeadIcon() {
        // Both buttons stay disabled until the upload finishes, which blocks a second pick while
        // one is in flight.
        localPhoto.setEnabled(false);
        photo.setEnabled(false);
        AppConfig.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                UploadResult upload = null;
                // If the file is missing, upload stays null, and the UI step below re-enables the
                // buttons without reporting success.
                if(mFileTemp!=null && mFileTemp.exists()){
                    UploadInfo fileinfo=new UploadInfo();
                    fileinfo.setFile(mFileTemp);
                    fileinfo.setImage(true);
                    fileinfo.setFileTextName("PictureFile");
                    HashMap<String, String> postparams = new HashMap<String, String>();
                    // The session id travels as a query parameter; postparams stays empty, so only
                    // the image part is sent, under the field name "PictureFile".
                    String path="http://wap.market.example/app/user_upload_avatar.jsp?jsessionid="+SjlyUserInfo.getInstance().getJsessionID();
                    upload = UploadUtil.getInstance().post(path, postparams, fileinfo);
                }
                // The buttons come back whether or not there was a file to send or an answer.
                final UploadResult result = upload;
                // Views may only be touched on the main thread, so the result handling is posted
                // back to it.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a non-null result whose isResult is true. The returned
                        // text is then sent to the main screen as the new head icon through EB.
                        if (result != null && result.isResult()) {
                            JUtils.Toast("修改头像成功");
                            EB.getInstance().send(EventItem.MAIN_OBJECT,EventItem.HEAD,result.getText());
                        }
                        if (localPhoto != null)
                            localPhoto.setEnabled(true);
                        if (photo != null)
                            photo.setEnabled(true);
                        if (bar != null)
                            bar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    /**
     * Called by EventBus on the main thread. Only events for PHOTO_OBJECT are handled; they open
     * the camera or the gallery without the permission check a tap goes through.
     */
    public void onEventMainThread(EventItem item){
        if(item.getReceiveObject()==EventItem.PHOTO_OBJECT){
            switch (item.getMessageType()){
                case EventItem.REQUEST_OPEN_CAMERA:
                    openCamera(); 
                    break;
                case EventItem.LOCAL_PHOTO:
                    getLocalGallery();
                    break;
            }
        }
    }

    class Mylistener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.local_photo:
                    Tools.print("start ="+Build.VERSION.SDK_INT);
                    // Runtime permissions exist only from API 23; below it, the gallery opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (verifyStoragePermissions(EventItem.REQUEST_LOCAL_GALLERY))
                            getLocalGallery();
                    } else {
                        getLocalGallery();
                    }
                    break;
                case R.id.photo:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (verifyStoragePermissions(EventItem.REQUEST_OPEN_CAMERA))
                            openCamera();
                    } else {
                        openCamera();
                    }
                    break;
                case R.id.noti:
                    // The noti text opens the rule page at the configured address in whatever app
                    // handles ACTION_VIEW.
                    String iconRule= StringUtil.getExplorPath(SJLYURLS.getInstance().getWebNameRule());
                    Uri pageUri =Uri.parse(iconRule);
                    Intent intent=new Intent(Intent.ACTION_VIEW,pageUri);
                    startActivity(intent);
                    break;
            }

        }
    }

}
