/*
 * Presents a bottom-sheet dialog for sharing a Share item and carries out the chosen target: QQ, a
 * WeChat chat or timeline, the system share chooser, or copying text to the clipboard. One shared
 * instance serves every caller. getInstance must be called before show, and each call points the
 * instance at the given Activity, while the WeChat API handle and the inflater are created only
 * once, from the first Activity. show stores the item and wires one click listener to all five
 * buttons, and the listener reads the stored item, runs the target and closes the sheet. WeChat
 * sending runs on AppConfig's executor because the icon is downloaded first.
 */
package cn.com.zennerio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.Share;
import cn.com.zennerio.market.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.net.URL;

public class ShareManager {

    private LayoutInflater inflater;
    private static ShareManager instance;
    private String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;
    private Activity activity;
    private BottomSheetDialog dialog;
    private Share share;

    public static ShareManager getInstance(Activity activity) {
        if (instance == null)
            instance = new ShareManager();
        // Created with the first Activity and reused afterwards, even when later calls pass a
        // different Activity.
        if (instance.api == null)
            instance.api = WXAPIFactory.createWXAPI(activity, instance.APP_ID);
        // Reassigned on every call, so show and the click handlers use the Activity from the most
        // recent getInstance call.
        instance.activity = activity;
        if (instance.inflater == null)
            instance.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return instance;
    }

    public synchronized void show(Share share) {
        // Each call overwrites the stored item, so an open sheet's buttons act on whichever item
        // was passed last.
        instance.share = share;
        // A new dialog is made per call, and only the latest one is kept in dialog for
        // closeBottomSheet to dismiss.
        dialog = new BottomSheetDialog(activity);
        final View contentView = inflater.inflate(R.layout.share_popupwindows, null);
        View qq = contentView.findViewById(R.id.qq);
        View wxFriend = contentView.findViewById(R.id.wx);
        View wxTimeline = contentView.findViewById(R.id.friend);
        View more = contentView.findViewById(R.id.more);
        View copy = contentView.findViewById(R.id.copy);
        shareListener listener = new shareListener();
        qq.setOnClickListener(listener);
        wxFriend.setOnClickListener(listener);
        wxTimeline.setOnClickListener(listener);
        more.setOnClickListener(listener);
        copy.setOnClickListener(listener);
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Only errors reach the user, as a toast with QQ's error message, while completion and cancel
     * are ignored.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError error) {
            JUtils.Toast(error.errorMessage);
        }
    }

    class shareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String url = share.getUrl();
            switch (v.getId()) {
                case R.id.copy:
                    // Content and URL are joined with no separator, and the "more" chooser sends
                    // the same text.
                    JUtils.copyToClipboard(share.getContent() + share.getUrl());
                    JUtils.Toast("复制成功");
                    break;
                case R.id.qq:
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", share.getTitle());
                    params.putString("summary", share.getContent());
                    params.putString("targetUrl", url);
                    params.putString("imageUrl", share.getIcon());
                    AppConfig.getInstance().getTencent(activity).shareToQQ(activity, params, new BaseUiListener());
                    break;
                case R.id.wx:
                    share_wx(url, SendMessageToWX.Req.WXSceneSession);
                    break;
                case R.id.friend:
                    share_wx(url, SendMessageToWX.Req.WXSceneTimeline);
                    break;
                case R.id.more:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share.getContent() + share.getUrl());
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(shareIntent, "分享"));
                    break;
            }
            // Runs after every click, so the sheet closes at once, before a WeChat send on the
            // background thread has finished.
            closeBottomSheet();
        }

        private void closeBottomSheet() {
            if (dialog != null)
                dialog.dismiss();
        }

        private void share_wx(final String url, final int type) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            // A chat message carries both title and content, while for the timeline the content
            // becomes the title and the description is left empty.
            if (type == SendMessageToWX.Req.WXSceneSession) {
                msg.title = share.getTitle();
                msg.description = share.getContent();
            } else {
                msg.title = share.getContent();
                msg.description = "";
            }
            AppConfig.getInstance().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // Any failure while fetching or decoding the icon, or while building or
                    // sending the request, is only logged, and then no message is sent.
                    try {
                        // The icon is fetched over the network and scaled to a 100x100 thumbnail,
                        // and without an icon the message is sent with no thumbnail.
                        if (share.getIcon() != null) {
                            URL iconUrl = new URL(share.getIcon());
                            Bitmap bmp = BitmapFactory.decodeStream(iconUrl.openStream());
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = type;
                        // A false result from sendReq shows a toast instead of failing silently.
                        if (!api.sendReq(req))
                            JUtils.Toast("微信分享不可用");
                    } catch (Exception e) {
                        MyLog.log("share wx_friend error =" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds a per-request tag, for example "webpage" followed by the current millisecond count,
     * and a null type gives just the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
