/*
 * Dialog-style screen shown when an APK to be installed has a different signature from the
 * installed app with the same package. The extras "new", "old", "package" and "installdir" fill
 * the message and the targets; the uninstall button starts the system uninstall. onResume, which
 * runs again when the user returns, checks whether the package signature lookup now yields an
 * empty string and then launches the installer for installDir. firstRun makes that launch happen
 * once; the resume after it closes the screen.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.cache.LocalFileCache;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import java.io.File;

public class PromptSingatrue extends BaseAppcompact {

    private String penddingInstallString;
    private TextView prompt, cancel, uninstall, forceInstall;
    private String old;
    /**
     * Set when onResume first sees the package as removed; from then on the next resume finishes
     * the screen.
     */
    private boolean firstRun;
    private String packageName;
    private String installDir;

    @Override
    void setSkin() {
        cancel.setTextColor(SkinManager.getManager().getColor());
        uninstall.setTextColor(SkinManager.getManager().getColor());
        forceInstall.setTextColor(SkinManager.getManager().getColor());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Assumes the intent carries extras; each value is passed through
        // StringUtil.getEmptyStringIfNull before use.
        penddingInstallString = StringUtil.getEmptyStringIfNull(bundle.getString("new"));
        old = StringUtil.getEmptyStringIfNull(bundle.getString("old"));
        packageName = StringUtil.getEmptyStringIfNull(bundle.getString("package"));
        installDir = StringUtil.getEmptyStringIfNull(bundle.getString("installdir"));
        setContentView(R.layout.prompt_singatrue);
        Tools.setWindowWidth(this);
        findView();
        setListener();
    }

    private void findView() {
        prompt = (TextView) findViewById(R.id.prompt);
        cancel = (TextView) findViewById(R.id.cancel);
        uninstall = (TextView) findViewById(R.id.uninstall);
        forceInstall = (TextView) findViewById(R.id.force);
        prompt.setText("应用助手检测到您当前安装的应用" + penddingInstallString + "与此应用已安装的版本[" + old + "]签名不一致，" +
                "请先卸载此应用，再尝试安装。");
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background behaves like pressing back.
                onBackPressed();
            }
        });
        setSkin();
    }

    private void setListener() {
        MyListenter mylistener = new MyListenter();
        cancel.setOnClickListener(mylistener);
        uninstall.setOnClickListener(mylistener);
        forceInstall.setOnClickListener(mylistener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so if the package is already absent then,
        // installing starts immediately; otherwise the check repeats each time the user returns,
        // for example from the uninstall dialog.
        if (LocalFileCache.getInstance().getAppSignature(this, packageName).equals("") && !firstRun) {
            firstRun = true;
            prompt.setText("已经卸载完毕,可以开始安装");
            // Relabelling the button makes a later tap install rather than uninstall, because
            // MyListenter picks its branch from this text.
            uninstall.setText("安装");
            Toast.makeText(this, "卸载完毕,点击确定安装当前版本", Toast.LENGTH_SHORT).show();
            installApk(installDir);
        } else if (firstRun) {
            finish();
        }
    }

    private void installApk(String path) {
        if (path != null) {
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the system installer on a file URI with the APK MIME type, in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    class MyListenter implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.uninstall) {
                TextView tv = (TextView) v;
                // The branch follows the current label: the uninstall label starts the system
                // uninstall for packageName, and any other label, such as the one set in onResume,
                // installs the APK.
                if (tv.getText().toString().equals("卸载")) {
                    Uri packageURI = Uri.parse("package:" + packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(intent);
                } else {
                    installApk(installDir);
                }
            } else if (id == R.id.force) {
                // Installs without waiting for the old version to be removed.
                installApk(installDir);
            } else {
                // Any other clicked view, here cancel, closes the screen.
                finish();
            }
        }

    }
}
