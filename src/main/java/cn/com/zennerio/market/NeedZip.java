/*
 * Dialog-style screen shown before a game data package download, offering the package link and a
 * web page of unzip tools. onCreate closes at once unless AppConfig reports initialisation;
 * otherwise it registers with AppManager, which onDestroy undoes, builds the views and reads the
 * "zipurl" extra. One MyOnclickListener handles the background, data package and tool clicks by
 * view ID.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

public class NeedZip extends BaseAppcompact {

    private TextView content, zipTool, dataZip, title;
    private AppCompatCheckBox checkBox;
    private String dataZipUrl;
    /**
     * Web page listing unzip tools, opened in the browser by the tool link.
     */
    private String zipToolsListWeb = "http://wap.appstore.example/mobile/soft.jsp?min=100&subid=3054&sort=down";

    @Override
    void setSkin() {
        checkBox.setSupportButtonTintList(SkinManager.getManager().getPressStateList());
        checkBox.setTextColor(SkinManager.getManager().getColor());
        zipTool.setTextColor(SkinManager.getManager().getColor());
        dataZip.setTextColor(SkinManager.getManager().getColor());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When not initialised no layout is set, so the screen finishes before any view is looked
        // up or skinned.
        if (!AppConfig.getInstance().getIsInit()) {
            finish();
        } else {
            AppManager.getAppManager().addActivity(this);
            setContentView(R.layout.need_zip);
            Tools.setWindowWidth(this);
            findView();
            dataZipUrl = getIntent().getStringExtra("zipurl");
        }
    }

    private void findView() {
        content = (TextView) findViewById(R.id.content);
        zipTool = (TextView) findViewById(R.id.zip_tool);
        dataZip = (TextView) findViewById(R.id.data_zip);
        checkBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        title = (TextView) findViewById(R.id.title);
        title.setText("下载");
        content.setText("游戏数据包一般需要解压软件解压到某个目录(多为SD卡根目录),没有解压软件请先下载解压软件,数据包使用说明请参考游戏介绍");
        zipTool.setText("点击此处下载解压软件");
        checkBox.setText("下次不再提示");
        zipTool.setText("解压工具");
        dataZip.setText("数据包");
        MyOnclickListener listener = new MyOnclickListener();
        dataZip.setOnClickListener(listener);
        zipTool.setOnClickListener(listener);
        // Tapping the root background closes the dialog; the two links use their own handlers
        // below.
        findViewById(R.id.root).setOnClickListener(listener);
        setSkin();
    }

    class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root:
                    finish();
                    break;
                case R.id.data_zip:
                    if (!TextUtils.isEmpty(dataZipUrl)) {
                        // The "no_zip_prompt" flag is stored only when the box is checked and a
                        // URL exists, and only ever as true here.
                        if (checkBox.isChecked()) {
                            SharedPreferencesUtils.getInstance(getBaseContext()).putExtra("no_zip_prompt", true);
                        }
                        Uri uri = Uri.parse(dataZipUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        Toast.makeText(NeedZip.this, "启动浏览器下载游戏数据包", Toast.LENGTH_SHORT).show();
                    } else {
                        JUtils.Toast("没有数据包下载地址,关闭窗口");
                    }
                    // Closes after either outcome, whether or not a download started.
                    finish();
                    break;
                case R.id.zip_tool:
                    // Unlike the data link, this keeps the dialog open so the user can come back
                    // and still fetch the package.
                    JUtils.Toast("请选安装解压工具");
                    Uri uri = Uri.parse(zipToolsListWeb);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
            }
        }
    }

}
