/*
 * Handles broadcasts from notification actions, choosing the action by the int extra from. The
 * app-update case turns off the update-count display and the notify setting, then cancels the
 * notification whose id equals that same from value. Pause, restart and cancel pass the path extra
 * to the matching DownLoadUtils call, skipping it when the path is missing or empty.
 */
package cn.com.zennerio.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.Tools;

public class NotifyBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra reads as 0, and any value that is not positive is ignored.
            int from = intent.getIntExtra("from", 0);
            if (from > 0) {
                switch (from) {
                    case EventItem.NOTIFY_APP_UPDATE:
                        SettingItem.getInstance().setShowCanUpdateCount(false);
                        SettingUtil.getInstance(context).setShowNotify(false);
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification id is the event constant itself, so the update
                        // notification must have been posted with that id.
                        notificationManager.cancel(from);
                        break;
                    case EventItem.NOTIFY_PAUSE:
                        Tools.print("pause =" + intent.getStringExtra("path"));
                        if (!TextUtils.isEmpty(intent.getStringExtra("path")))
                            DownLoadUtils.getInstance(context).Pause(intent.getStringExtra("path"));
                        break;
                    case EventItem.NOTIFY_RESTART:
                        Tools.print("restart =" + intent.getStringExtra("path"));
                        if (!TextUtils.isEmpty(intent.getStringExtra("path")))
                            DownLoadUtils.getInstance(context).prepareDownload(intent.getStringExtra("path"), null);
                        break;

                    case EventItem.NOTIFY_CANCEL:
                        Tools.print("cancel =" + intent.getStringExtra("path"));
                        if (!TextUtils.isEmpty(intent.getStringExtra("path")))
                            DownLoadUtils.getInstance(context).cancelDownload(intent.getStringExtra("path"));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
