/*
 * Shows a bottom-anchored dialog where the user writes a comment, a reply, a private message or a
 * circle post, with emoji pages, attached local images, tags and, in publish mode, an apk
 * attachment. onCreateView reads the "item" argument into the reply and app fields, then builds
 * the window, views, emoji pager, indicator dots and listeners. Picker activities report back
 * through onActivityResult by request code and update the images, tags, apk or text. The send
 * button calls runUpload, which checks login and tags and can ask the server whether the apk bytes
 * are needed, then send posts a multipart form to a URL picked by getUrl. Drafts live in static
 * AppField slots: they are restored on creation, saved when the view is destroyed unsent, and
 * cleared after a successful post.
 */
package cn.com.zennerio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EmojiAdapter;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.market.ChoseApk;
import cn.com.zennerio.market.ChoseTag;
import cn.com.zennerio.market.LocalPictrue;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.MaxImageViewpager;
import cn.com.zennerio.market.MyConcernList;
import cn.com.zennerio.market.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.xizzhu.simpletooltip.ToolTip;
import com.github.xizzhu.simpletooltip.ToolTipView;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import facedemo.ChatEmoji;
import facedemo.FaceConversionUtil;
import facedemo.ViewPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the click listener for the toolbar buttons, the input and the root view, and as the
 * item-click listener for every emoji GridView page.
 */
public class ReviewDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText input;
    private TagView tagViews;
    private ImageView emoji, tag, addFile, localImage, send, webApk;
    private Item apkItem;
    private SimpleDraweeView apkIcon;
    private SimpleDraweeView icon;
    private TextView apkName;
    private ViewGroup apkArea;
    /**
     * Index into faceAdapters of the emoji page on screen. It is always the ViewPager position
     * minus one, because pager page 0 is a blank spacer.
     */
    private int current = 0;
    /**
     * Stays null unless onCreateView builds a reply or comment hint; switchHint falls back to the
     * default hint when it is null.
     */
    private String hintContent;
    private LinearLayout indicator;
    private View viewpagerContain;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;//用来装载gridview的界面
    private ArrayList<ImageView> pointViews;//小白点
    private List<List<ChatEmoji>> emojis;//装载表情图片数据的list
    private List<EmojiAdapter> faceAdapters;
    private View rootView;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning picker apart
     * only by these values, so they must stay distinct.
     */
    private final int request_myconcern = 10;
    private final int request_local_image = 99;
    private final int request_chose_tag = 100;
    private final int request_chose_apk = 103;
    private final int request_chose_web_apk = 104;
    private final int request_edit_pictrue = 102;
    /**
     * repyId is sent as "replyid" and becomes "0" when the post is not a reply. memberID is sent
     * as "mmid" for private messages.
     */
    private String appType, appId, contentType, repyId, memberID;
    /**
     * Set only after the server confirms the post. onDestroyView checks it to decide whether the
     * draft is saved back into AppField.
     */
    private boolean isSuccess;
    private Dialog mDialog;
    private ArrayList<Item> tags = new ArrayList<Item>();
    private String compareUrl;
    private String appPackageName;
    /**
     * Byte limit for images. An unrotated file of at most this size is uploaded unchanged, and
     * zipImage lowers JPEG quality until its output fits within it.
     */
    private final int imageMaxSize = 84280;
    /**
     * Can be the same list object as AppField.tempLocalImages or tempPublicLocalImages, since it
     * is assigned by reference, so removing or reordering images here also changes the stored
     * draft.
     */
    private ArrayList<String> localImageArrayList;
    private ImageRecycleViewAdapter imageRecycleViewAdapter;
    private RecyclerView imageRecyclerview;
    private LayoutInflater inflater;
    private MaterialProgressBar progressBar;
    private String replyName;
    private ToolTipView toolTipView;
    /**
     * Name of the attached apk. The upload callback copies it for the progress notification title.
     */
    private String uploadApkName;
    private int newSize;
    private String infoName;
    /**
     * Taken from the item. It switches on the tag requirement, the apk attachment, the separate
     * draft slots and the community endpoint.
     */
    private boolean isPublish;     //是否为圈子发表信息


    public ReviewDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so ImageRecycleViewAdapter can inflate thumbnail rows later.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.submit_review, container);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Item item = (Item) bundle.getSerializable("item");
            if (item != null) {
                isPublish = item.isPublish();
                contentType = item.getContentType();
                repyId = item.getID();
                // When the signed-in user wrote the item, the post goes to the item's parent as a
                // plain comment. Otherwise it replies to the item and the hint names its author.
                if (SjlyUserInfo.getInstance().getId() != null
                        && SjlyUserInfo.getInstance().getId().equals(item.getMemberID())) {
                    repyId = item.getParent();
                    hintContent = "发表评论";
                } else {
                    replyName = item.getNickName();
                    if (replyName != null) {
                        hintContent = "回复 " + replyName;
                    }
                }

                appType = item.getOutterAppType();
                appId = item.getOutterAppID();
                compareUrl = item.getCompareUrl();
                appPackageName = item.getPackageName();
                memberID = item.getMemberID();
            } else {
                JUtils.Toast("服务器出错,暂时不能提交评论");
            }
        } else {
            JUtils.Toast("服务器出错,暂时不能提交评论");
        }

        // A reply id equal to the app id (replying to the app itself) and a missing id both turn
        // into "0", meaning no reply target.
        if (repyId != null && repyId.equals(appId)) {
            repyId = "0";
        } else if (repyId == null) {
            repyId = "0";
        }

        Tools.print("contentType =" + contentType);
        Tools.print("repyId =" + repyId);
        Tools.print("appType =" + appType);
        Tools.print("appId =" + appId);
        Tools.print("replyName =" + replyName);
        Tools.print("compareUrl =" + compareUrl);
        Tools.print("packagename =" + appPackageName);

        // Order matters: initPoint needs the pageViews from initEmoji and the indicator from
        // findView, and initData needs both lists. findView also restores the draft, which needs
        // the inflater saved above.
        initWindow();
        findView(view);
        initEmoji();
        initPoint();
        initData();
        initEvent();
        return view;
    }

    /**
     * Locks every input while a request is in flight and shows the progress bar in place of the
     * send button. enableState undoes this in both callbacks of the final post.
     */
    private void disenableState() {
        send.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emoji.setEnabled(false);
        localImage.setEnabled(false);
        tag.setEnabled(false);
        webApk.setEnabled(false);
        addFile.setEnabled(false);
        apkArea.setEnabled(false);
        tagViews.setEnabled(false);
        imageRecyclerview.setEnabled(false);
        input.setEnabled(false);
    }

    private void enableState() {
        send.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emoji.setEnabled(true);
        localImage.setEnabled(true);
        tag.setEnabled(true);
        webApk.setEnabled(true);
        addFile.setEnabled(true);
        apkArea.setEnabled(true);
        tagViews.setEnabled(true);
        imageRecyclerview.setEnabled(true);
        input.setEnabled(true);
    }

    private void initWindow() {
        // Stretches the dialog to the full screen width and docks it at the bottom.
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = JUtils.getScreenWidth();
        getDialog().getWindow().setAttributes(p);     //设置生效
        getDialog().getWindow().setGravity(Gravity.BOTTOM);     //设置位置
    }


    private void initEvent() {
        switchHint();
        // Send starts disabled. Only the text watcher below turns it on, once the text is not
        // empty.
        send.setEnabled(false);
        localImage.setOnClickListener(this);
        emoji.setOnClickListener(this);
        send.setOnClickListener(this);
        tag.setOnClickListener(this);
        addFile.setOnClickListener(this);
        apkArea.setOnClickListener(this);
        webApk.setOnClickListener(this);
        input.setOnClickListener(this);
        rootView.setOnClickListener(this);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input hides the emoji panel, except when the host activity's soft
                // input mode is unspecified.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    viewpagerContain.setVisibility(View.GONE);
                }
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            // onTextChanged stores where the last edit started and how many characters it
            // inserted; afterTextChanged reads them. Typing "@" at index 5 gives mStart 5 and
            // newAddCount 1, so the check below opens the followed-users list. Pasting "a@"
            // inserts 2 characters and does not open it.
            int newAddCount = 0, mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start;
                newAddCount = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newAddCount == 1) {
                    if (s.charAt(mStart) == '@') {
                        if (SjlyUserInfo.getInstance().isLogined()) {
                            Intent intent = new Intent(getActivity(), MyConcernList.class);
                            // The followed-users URL gets the session id appended; the nickname
                            // picked there comes back under request_myconcern.
                            intent.putExtra("url", SJLYURLS.getInstance().getMyConcern() + SjlyUserInfo.getInstance().getJsessionID());
                            startActivityForResult(intent, request_myconcern);
                        }
                    }
                }
                // Clearing the text disables send, puts the hint back and hides the cursor.
                if (s.toString().length() != 0) {
                    send.setEnabled(true);
                    input.setCursorVisible(true);
                } else {
                    send.setEnabled(false);
                    switchHint();
                    input.setCursorVisible(false);
                }
            }
        });
    }

    private void switchHint() {
        if (hintContent == null) {
            input.setHint("我来说两句...");
        } else {
            input.setHint(hintContent);
        }
    }

    /**
     * The parameter shadows the rootView field. The field is set to the R.id.root child, which
     * later dismisses the dialog when tapped, and the last three views are looked up inside it.
     */
    private void findView(View rootView) {
        input = (EditText) rootView.findViewById(R.id.input);
        emoji = (ImageView) rootView.findViewById(R.id.emoji);
        tag = (ImageView) rootView.findViewById(R.id.tag);
        tagViews = (TagView) rootView.findViewById(R.id.tagview);
        addFile = (ImageView) rootView.findViewById(R.id.additional);
        localImage = (ImageView) rootView.findViewById(R.id.image);
        send = (ImageView) rootView.findViewById(R.id.send);
        viewpagerContain = rootView.findViewById(R.id.viewpager_contain);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        apkArea = (ViewGroup) rootView.findViewById(R.id.apk_area);
        apkIcon = (SimpleDraweeView) rootView.findViewById(R.id.apk_icon);
        apkName = (TextView) rootView.findViewById(R.id.apk_name);
        indicator = (LinearLayout) rootView.findViewById(R.id.indicator);
        View view = rootView.findViewById(R.id.root);
        this.rootView = view;
        webApk = (ImageView) view.findViewById(R.id.web_apk);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.progreebar);
        imageRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_image);
        // Publish mode shows the tag and attachment buttons; in other modes they keep the
        // visibility given by the layout.
        if (isPublish) {       //圈子发表信息只能发带apk的,需要修改一些界面
            tag.setVisibility(View.VISIBLE);
            addFile.setVisibility(View.VISIBLE);
        }
        // The draft is restored here, after every view has been found, because restoring fills the
        // input, the tag view, the apk area and the image list.
        inflaterTempInfo();
        progressBar.setProgressTintList(SkinManager.getManager().getPressStateList());
    }

    /**
     * 恢复之前保存的图片、文字、标签和附件
     */
    private void inflaterTempInfo() {
        autoResumeTempLocalImages();
        autoResumeTempText();
        autoResumeTempTags();
        autoResumeTempUploadApk();
    }

    /**
     * Only publish mode restores an apk. The cached icon for that file URI is evicted first, so a
     * replaced icon file at the same path is reloaded.
     */
    private void autoResumeTempUploadApk() {
        if (isPublish && AppField.tempApk != null) {
            apkItem = AppField.tempApk;
            Tools.clearCacheFromFresco("file://" + apkItem.getIcon());
            apkIcon.setImageURI(Uri.parse("file://" + apkItem.getIcon()));
            apkName.setText("附件:" + apkItem.getName() + "(" + apkItem.getSize() + ")");
            apkArea.setVisibility(View.VISIBLE);
            uploadApkName = apkItem.getName();
        }
    }


    /**
     * Assigns the stored list itself, so later chip removals also edit AppField.tempTags.
     */
    private void autoResumeTempTags() {
        if (isPublish && AppField.tempTags != null && AppField.tempTags.size() > 0) {
            tags = AppField.tempTags;
            setTag();
            setTagListener();
            tagViews.setVisibility(View.VISIBLE);
        }
    }

    private void autoResumeTempText() {
        if (isPublish) {
            input.setText(AppField.tempPublicText);
        } else {
            input.setText(AppField.tempText);
        }
        // Puts the cursor after the restored text.
        input.setSelection(input.getText().length());
    }

    /**
     * Drops stored paths whose files no longer exist, in two passes. Removing during the for-each
     * over the same list would throw ConcurrentModificationException. For example, if the stored
     * list is [a, b] and b was deleted, it becomes [a], and localImageArrayList then points at
     * that list.
     */
    public void autoResumeTempLocalImages() {
        ArrayList<String> panddingDelArraylist = null;
        if (isPublish) {  //appFiled添加提交评论的图片列表

            if (AppField.tempPublicLocalImages != null && AppField.tempPublicLocalImages.size() > 0) {
                for (String path : AppField.tempPublicLocalImages) {       //存放评论的图片路径
                    File localImageFile = new File(path);
                    if (!localImageFile.exists()) {
                        if (panddingDelArraylist == null) {
                            panddingDelArraylist = new ArrayList<>();
                        }
                        panddingDelArraylist.add(path);
                    }
                }
                if (panddingDelArraylist != null && panddingDelArraylist.size() > 0) {
                    for (String pendingDelPath : panddingDelArraylist) {
                        AppField.tempPublicLocalImages.remove(pendingDelPath);
                    }
                }
                localImageArrayList = AppField.tempPublicLocalImages;

            }
        } else {

            if (AppField.tempLocalImages != null && AppField.tempLocalImages.size() > 0) {
                for (String path : AppField.tempLocalImages) {       //存放评论的图片路径
                    File localImageFile = new File(path);
                    if (!localImageFile.exists()) {
                        if (panddingDelArraylist == null) {
                            panddingDelArraylist = new ArrayList<>();
                        }
                        panddingDelArraylist.add(path);
                    }
                }
                if (panddingDelArraylist != null && panddingDelArraylist.size() > 0) {
                    for (String pendingDelPath : panddingDelArraylist) {
                        AppField.tempLocalImages.remove(pendingDelPath);
                    }
                }
                localImageArrayList = AppField.tempLocalImages;
            }

        }

        // The thumbnail strip is only set up when at least one image survived the check.
        if (localImageArrayList != null && localImageArrayList.size() > 0) {
            setLocalImageAdapter();
        }
    }


    /**
     * Builds one blank page, one GridView per emoji group, and a second blank page, so n groups
     * give n + 2 pager pages. Each grid has 7 columns and sends taps to onItemClick.
     */
    private void initEmoji() {
        emojis = FaceConversionUtil.getInstace().emojiLists;
        pageViews = new ArrayList<View>();
        // 左侧添加空页
        View leftBlankPage = new View(getActivity());
        leftBlankPage.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(leftBlankPage);
        // 中间添加表情页
        faceAdapters = new ArrayList<EmojiAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(getActivity());
            EmojiAdapter adapter = new EmojiAdapter(getActivity(), emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(Color.TRANSPARENT);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        // 右侧添加空页面
        View rightBlankPage = new View(getActivity());
        rightBlankPage.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(rightBlankPage);
    }


    /**
     * Adds one 8-pixel dot per pager page. The dots for the two blank pages are GONE, and dot 1
     * starts focused to match initData's setCurrentItem(1).
     */
    private void initPoint() {
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.drawable.dot_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            indicator.addView(imageView, layoutParams);

            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.dot_focused);
            }
            pointViews.add(imageView);
        }
    }

    /**
     * Rebuilds every chip from tags, all deletable, so chip positions line up with list indexes.
     * setTagListener depends on that.
     */
    private void setTag() {
        tagViews.removeAllTags();
        for (Item item : tags) {
            Tag tag = new Tag(item.getName());
            tag.isDeletable = true;
            tagViews.addTag(tag);
        }
    }

    /**
     * Each branch acts only on RESULT_OK for its request code; any other result leaves the state
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == request_local_image && resultCode == Activity.RESULT_OK) {
            // A null selection keeps the previous image list.
            ArrayList<String> selected = (ArrayList<String>) data.getSerializableExtra("selected");
            if (selected != null) {
                localImageArrayList = selected;
            }
            setLocalImageAdapter();
        } else if (requestCode == request_chose_tag && resultCode == Activity.RESULT_OK) {
            ArrayList<Item> tempTags = (ArrayList<Item>) data.getExtras().getSerializable("list");

            // A null list from the tag picker means nothing was chosen, so tags and any visible
            // chips are cleared.
            if (tempTags == null) {
                tags.clear();
                if (tagViews.getVisibility() == View.VISIBLE && tagViews.getTags().size() > 0) {
                    tagViews.removeAllTags();
                    tagViews.setVisibility(View.GONE);
                }
            } else {
                tags = tempTags;
                setTag();
                setTagListener();
                tagViews.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == request_chose_apk && resultCode == Activity.RESULT_OK) {
            // The returned apk replaces the current one and the attachment area is shown. A null
            // item leaves the area unchanged.
            apkItem = (Item) data.getSerializableExtra("item");

            if (apkItem != null) {
                Tools.clearCacheFromFresco("file://" + apkItem.getIcon());
                apkIcon.setImageURI(Uri.parse("file://" + apkItem.getIcon()));
                apkName.setText("附件:" + apkItem.getName() + "(" + apkItem.getSize() + ")");
                apkArea.setVisibility(View.VISIBLE);

                uploadApkName = apkItem.getName();
            } else {
                Tools.print("item null");
            }

        } else if (requestCode == request_edit_pictrue && resultCode == Activity.RESULT_OK) {
            // The image viewer in edit mode returns the list after the user's removals.
            ArrayList<String> selected = (ArrayList<String>) data.getSerializableExtra("selected");
            if (selected != null) {
                localImageArrayList = selected;
            }

            if (localImageArrayList != null && localImageArrayList.size() > 0) {
                imageRecyclerview.setVisibility(View.VISIBLE);
            } else {
                imageRecyclerview.setVisibility(View.GONE);
            }

            if (imageRecycleViewAdapter != null) {
                imageRecycleViewAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == request_myconcern && resultCode == Activity.RESULT_OK) {
            String nickName = (String) data.getSerializableExtra("nickname");
            // Inserts the picked nickname plus a space at the cursor, after the "@" already typed.
            // For example, "hi @" with the cursor at 4 and nickname "Amy" becomes "hi @Amy ".
            input.getEditableText().insert(input.getSelectionStart(), nickName + " ");
        } else if (requestCode == request_chose_web_apk && resultCode == Activity.RESULT_OK) {
            // Package names and app names are parallel lists; insetAppWeb reads them index by
            // index.
            ArrayList<String> packaNames = data.getStringArrayListExtra("packanames");
            ArrayList<String> appNames = data.getStringArrayListExtra("appnames");
            if (packaNames != null && packaNames.size() > 0) {
                insetAppWeb(appNames, packaNames);
            } else {
                Tools.print("packaNames is null");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The first call creates the adapter with a horizontal layout, spacing and tap handling. Later
     * calls only notify. The adapter reads localImageArrayList when it binds, so a new list
     * assigned to the field shows up after the notify.
     */
    private void setLocalImageAdapter() {
        if (localImageArrayList != null && localImageArrayList.size() > 0) {
            imageRecyclerview.setVisibility(View.VISIBLE);
        } else {
            imageRecyclerview.setVisibility(View.GONE);
        }
        if (imageRecycleViewAdapter == null) {
            imageRecycleViewAdapter = new ImageRecycleViewAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageRecyclerview.setLayoutManager(linearLayoutManager);
            imageRecyclerview.addItemDecoration(new RecyclerViewDecoration(10, 3));
            imageRecyclerview.setAdapter(imageRecycleViewAdapter);
            // Tapping a thumbnail opens the viewer at that index in edit mode; its result returns
            // as request_edit_pictrue.
            RecyclerItemClickSupport.addTo(imageRecyclerview).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    Intent intent = new Intent(getActivity(), MaxImageViewpager.class);
                    intent.putStringArrayListExtra("pic", localImageArrayList);
                    intent.putExtra("index", position);
                    intent.putExtra("editblemode", true);
                    startActivityForResult(intent, request_edit_pictrue);
                }
            });
        } else {
            imageRecycleViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps tags in step with the chips by position. Tapping a chip removes both the chip and its
     * item, and the delete button removes the item after the view drops its chip.
     */
    private void setTagListener() {
        tagViews.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                tagViews.remove(position);
                tags.remove(position);
            }
        });

        tagViews.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                tags.remove(position);
            }
        });
    }

    /**
     * The tapped emoji comes from the adapter of the visible page, chosen through current.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        // The delete-icon entry works as backspace at the cursor.
        if (emoji.getId() == R.drawable.face_del_icon) {
            int selection = input.getSelectionStart();
            String text = input.getText().toString();
            if (selection > 0) {
                // substring(selection - 1) takes everything from one before the cursor to the end.
                // It equals "]" only when the cursor sits at the end of the text right after "]".
                // Then, when a "[" comes before it, everything from the last "[" to the cursor is
                // deleted as one emoji token.
                String tail = text.substring(selection - 1);
                if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    input.getText().delete(start, end);
                    return;
                }
                // Otherwise only the single character before the cursor is removed.
                input.getText().delete(selection - 1, selection);
            }
        }
        // Only entries that carry a character insert text.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {
            SpannableString spannableString = FaceConversionUtil.getInstace().addEmoji(getActivity(), emoji.getId(),
                    emoji.getCharacter());
            int selection = input.getSelectionStart();
            String text = input.getText().toString();
            // With the cursor inside the text, the tail is cut off, the emoji is appended, the
            // tail is appended again, and the cursor goes after the emoji. For example, "abcd"
            // with the cursor at 2 and a 5-character emoji span becomes "ab", the emoji, then
            // "cd", with the selection at 7.
            if (text.length() > selection) {
                CharSequence last = input.getText().subSequence(selection, text.length());
                input.getText().delete(selection, text.length());
                input.append(spannableString);
                input.append(last);
                input.setSelection(spannableString.length() + selection);
            } else {
                input.append(spannableString);
            }
        }
        Tools.print("position =" + position);
    }

    /**
     * Starts on page 1, the first emoji page, so current 0 points at the first adapter.
     */
    private void initData() {
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.setCurrentItem(1);
        current = 0;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Maps the pager page to the adapter index. Page 3 uses faceAdapters index 2.
                current = position - 1;
                drawPoint(position);

                // 滑到首尾的空白页时退回到相邻的表情页
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        viewPager.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        viewPager.setCurrentItem(position - 1);
                        pointViews.get(position - 1).setBackgroundResource(R.drawable.dot_focused);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 绘制小白点
     *
     * @param index
     */
    public void drawPoint(int index) {
        // Starts at 1, so dot 0 is never restyled; it and the last dot belong to the hidden spacer
        // pages.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }


    /**
     * Shows localImageArrayList as thumbnails. The first one is marked as the cover, and each row
     * has a menu to delete the image or make it the cover.
     */
    public class ImageRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.editble_imageview, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Fresco needs a file URI for a local path.
            viewHolder.icon.setImageURI(Uri.parse("file://" + localImageArrayList.get(position)));
            // Index 0 is the cover image, so only that row shows the label.
            if (position == 0) {
                viewHolder.label.setVisibility(View.VISIBLE);
            } else {
                viewHolder.label.setVisibility(View.GONE);
            }

            viewHolder.del.setVisibility(View.VISIBLE);
            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound; notifyDataSetChanged after each
                    // change rebinds the rows, so every menu works on current indexes.
                    PopupMenu pop = new PopupMenu(getActivity(), v);
                    pop.getMenuInflater().inflate(R.menu.image_popmenu, pop.getMenu());
                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.del:
                                    if (localImageArrayList != null && localImageArrayList.size() > 0) {
                                        // Removes by value, so the first entry equal to that path
                                        // goes. When the list becomes empty the strip is hidden.
                                        localImageArrayList.remove(localImageArrayList.get(position));
                                        notifyDataSetChanged();
                                        if (localImageArrayList.size() == 0) {
                                            imageRecyclerview.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                case R.id.cover:
                                    String url = localImageArrayList.get(position);
                                    if (localImageArrayList != null && localImageArrayList.size() > 0) {
                                        // Moves the chosen path to index 0 so it becomes the
                                        // cover. For example, [a, b, c] with c chosen becomes [c,
                                        // a, b].
                                        localImageArrayList.remove(url);
                                        localImageArrayList.add(0, url);
                                        notifyDataSetChanged();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    pop.show();
                }
            });
        }

        /**
         * label is the view with id R.id.cover, and del is the view with id R.id.more that opens
         * the popup menu.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView icon;
            TextView label;
            ImageView del;

            public ViewHolder(View view) {
                super(view);
                icon = (SimpleDraweeView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.cover);
                del = (ImageView) view.findViewById(R.id.more);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the outer list directly and expects it to be non-null while the adapter is
            // attached.
            return localImageArrayList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the root area outside the form closes the dialog, which keeps the draft
            // because isSuccess is false.
            case R.id.root:
            case R.id.inner:
                dismiss();
                break;
            case R.id.input:
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    viewpagerContain.setVisibility(View.GONE);
                }
                break;
            case R.id.emoji:
                // Toggles the emoji panel. The keyboard is hidden before the panel is shown so the
                // two do not appear at the same time.
                if (viewpagerContain.getVisibility() == View.GONE) {
                    hideSoftKeyBoard();
                    viewpagerContain.setVisibility(View.VISIBLE);
                } else {
                    viewpagerContain.setVisibility(View.GONE);
                }
                break;
            case R.id.image:
                Intent intent = new Intent(getActivity(), LocalPictrue.class);
                // The current selection is passed on so the picker starts from it.
                intent.putStringArrayListExtra("selected", localImageArrayList);
                startActivityForResult(intent, request_local_image);
                break;

            case R.id.send:         //触发包括含有附件信息的上传过程
                runUpload();
                break;

            case R.id.additional:
                Intent selectApk = new Intent(getActivity(), ChoseApk.class);
                startActivityForResult(selectApk, request_chose_apk);
                break;
            case R.id.web_apk:
                Intent selectWebApk = new Intent(getActivity(), ChoseApk.class);
                selectWebApk.putExtra("is_web", true);
                startActivityForResult(selectWebApk, request_chose_web_apk);
                break;

            // Hiding the area removes the apk from the post even though apkItem stays set, because
            // send, isUploadApk and saveTempInfo all check the area's visibility.
            case R.id.apk_area:
                apkArea.setVisibility(View.GONE);
                break;

            case R.id.tag:
                Intent tagIntent = new Intent(getActivity(), ChoseTag.class);
                Bundle bundle = new Bundle();
                // The current tags are passed to the picker so it can show what is already chosen.
                bundle.putSerializable("list", tags);
                tagIntent.putExtras(bundle);
                startActivityForResult(tagIntent, request_chose_tag);

                // Opening the tag picker also removes the "tag required" tooltip.
                if (toolTipView != null && toolTipView.isShown()) {
                    toolTipView.remove();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; if nothing has focus it
     * does nothing.
     */
    private void hideSoftKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Circle "discuss" content (and circle posts), private messages and app detail content use
     * separate endpoints, each with its own variant that accepts multipart files.
     */
    public String getUrl(boolean isWithFile) {

        // Private messages are checked first, so they use the chat endpoints even when isPublish
        // is true. The caller appends the session id.
        if ("private".equals(contentType)) {
            return isWithFile ? SJLYURLS.getInstance().getFriendChatWithImage() : SJLYURLS.getInstance().getFriendChat();
        } else if (isPublish || "discuss".equals(contentType)) {
            if (isWithFile) {

                Tools.print("getSendContentWithFiletoCommunity");
                return SJLYURLS.getInstance().getSendContentWithFiletoCommunity();
            } else {
                Tools.print("getSendContenttoCommunity");
                return SJLYURLS.getInstance().getSendContenttoCommunity();
            }
        } else {
            if (isWithFile) {
                Tools.print("getSendContentWithFiletoDetail");
                return SJLYURLS.getInstance().getSendContentWithFiletoDetail();
            } else {
                Tools.print("getSendContenttoDetail");
                return SJLYURLS.getInstance().getSendContenttoDetail();
            }
        }
    }

    /**
     * True only in publish mode while the attachment area is actually on screen.
     */
    private boolean isUploadApk() {
        boolean value = false;
        if (isPublish) {       //圈子发表信息需要验证是否附带apk
            if (apkArea.isShown()) {
                value = true;
            }
        }
        return value;
    }

    /**
     * Returns true only in publish mode when no tag has been chosen.
     */
    private boolean isMissTag() {       //条件满足真
        boolean value = false;
        if (isPublish) {       //验证是否已经填入了标签
            if (tags == null || tags.size() == 0) {
                value = true;
            }
        }
        return value;
    }

    /**
     * Runs the checks in order: not logged in opens login and keeps the dialog; a missing tag
     * shows the tooltip and sends nothing; an attached apk triggers an MD5 check first; otherwise
     * the text and images are sent at once.
     */
    private void runUpload() {
        if (!SjlyUserInfo.getInstance().isLogined()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        } else if (isMissTag()) {   //圈子发表信息没有添加标签
            tagAnimator();
        } else if (isUploadApk()) {         //核实是否需要上传apk
            disenableState();
            // Sends the MD5 of the apk source file to the server. A positive result means the
            // server wants the file, so the apk bytes are added; a negative result or a failed
            // request sends only the metadata.
            OkHttpUtils.get().url(SJLYURLS.getInstance().getUploadApkMd5() + SjlyUserInfo.getInstance().getJsessionID()
                    + "&md5=" + MD5Util.getMD5(apkItem.getSource())).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    send(false);
                }

                @Override
                public void onResponse(String response) {

                    UploadResult result = new UploadResult();
                    result.parseResult(response);
                    if (result.isResult()) {
                        Tools.print("需要上传apk");
                        send(true);
                    } else {
                        Tools.print("不需要上传apk");
                        send(false);
                    }
                }
            });
        } else {
            disenableState();
            send(false);
        }
    }


    /**
     * 圈子发表信息执行提示框动画
     */
    private void tagAnimator() {
        if (toolTipView == null || !toolTipView.isShown()) {
            ToolTip toolTip = new ToolTip.Builder()
                    .withText("发布信息到发现频道,至少需要一个标签")
                    .withTextColor(getResources().getColor(R.color.white))
                    .withBackgroundColor(getResources().getColor(R.color.md_grey_800))
                    .withPadding
                            (JUtils.dip2px(7), JUtils.dip2px(7), JUtils.dip2px(7), JUtils.dip2px(7))
                    .withTextSize(JUtils.dip2px(12))
                    .withCornerRadius(JUtils.dip2px(3))
                    .build();
            toolTipView = new ToolTipView.Builder(getActivity())
                    .withAnchor(tag)
                    .withToolTip(toolTip)
                    .withGravity(Gravity.TOP)
                    .build();
            toolTipView.setOnToolTipClickedListener(new ToolTipView.OnToolTipClickedListener() {
                @Override
                public void onToolTipClicked(ToolTipView toolTipView) {
                    tag.performClick();
                }
            });
            toolTipView.show();
        }
    }


    /**
     * Builds the multipart form from the reply fields, tags, apk metadata, text and images, then
     * posts it. isAddApkFile decides whether the apk bytes are attached and whether progress is
     * shown as a notification.
     */
    private void send(final boolean isAddApkFile) {
        boolean isWithFile = false;
        String deviceInfo = "";
        // Only for this one hard-coded appId, the phone model, OS release and app version are
        // appended to the content.
        if (appId != null && appId.equals("21220")) {
            deviceInfo = " (手机:" + Build.MODEL + ";系统:" + Build.VERSION.RELEASE + ";版本:" + AppConfig.getInstance().getSoftVersion() + ")";
        }
        Tools.print("content =" + input.getText().toString());
        Tools.print("jsessionid set =" + !TextUtils.isEmpty(SjlyUserInfo.getInstance().getJsessionID()));
        Tools.print("sn =" + StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getphoneSn()));
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        // getEmptyStringIfNull sends an empty value instead of null for missing fields.
        postFormBuilder.addParams("sn", StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getphoneSn()));
        postFormBuilder.addParams("phone", StringUtil.getEmptyStringIfNull(Build.MODEL));
        postFormBuilder.addParams("replyid", repyId);
        Tools.print("contentType =" + contentType);
        // Reviews carry the app's type, id and package. Private messages carry the recipient in
        // "mmid".
        if ("review".equals(contentType)) {
            postFormBuilder.addParams("apptype", StringUtil.getEmptyStringIfNull(appType));
            postFormBuilder.addParams("appid", StringUtil.getEmptyStringIfNull(appId));
            postFormBuilder.addParams("package", StringUtil.getEmptyStringIfNull(appPackageName));
            Tools.print("add appType =" + appType);
            Tools.print("add appId =" + appId);
            Tools.print("add package =" + appPackageName);
        } else if ("private".equals(contentType)) {
            postFormBuilder.addParams("mmid", memberID);
        }
        // Joins tag values with commas and drops the trailing one. Values 3 and 7 build "3,7," and
        // send "3,7".
        if (tags != null && tags.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Item item : tags) {
                builder.append(item.getValue() + ",");
            }
            String tag = builder.subSequence(0, builder.length() - 1).toString();
            Tools.print("tag =" + tag);
            postFormBuilder.addParams("tag", tag);
        }
        // An apk is included only while its area is visible. Its metadata and icon are always
        // sent, the MD5 only when there is a source path and the area is on screen, and the apk
        // file itself only when the server asked for it.
        if (apkArea.getVisibility() == View.VISIBLE && apkItem != null) {         //包括附件
            isWithFile = true;
            Tools.print("webApk");
            postFormBuilder.addParams("appname", StringUtil.getEmptyStringIfNull(apkItem.getName()));
            // For reviews, "package" was already added from the item and is kept.
            if (!"review".equals(contentType)) postFormBuilder.addParams("package", StringUtil.getEmptyStringIfNull(apkItem.getPackageName()));
            postFormBuilder.addParams("version", StringUtil.getEmptyStringIfNull(apkItem.getVersionName()));
            postFormBuilder.addParams("versioncode", StringUtil.getEmptyStringIfNull(apkItem.getVersionCode() + ""));
            postFormBuilder.addParams("permission", StringUtil.getEmptyStringIfNull(apkItem.getPermission()));
            postFormBuilder.addParams("signature", StringUtil.getEmptyStringIfNull(apkItem.getSignature()));
            // The text is trimmed and filtered before the optional device info is added.
            postFormBuilder.addParams("content", filterImeEmoticon(input.getText().toString()) + deviceInfo);
            postFormBuilder.addFile("icon", "icon.png", new File(apkItem.getIcon()));
            Tools.print("apkItem.getIcon() =" + apkItem.getIcon());
            if (apkItem.getSource() != null && apkArea.isShown()) {
                postFormBuilder.addParams("md5", MD5Util.getMD5(apkItem.getSource()));
                if (isAddApkFile) {
                    postFormBuilder.addFile("apkfile", "webApk", new File(apkItem.getSource()));
                }
            }
        } else {
            postFormBuilder.addParams("content", filterImeEmoticon(input.getText().toString()) + deviceInfo);
        }
        // Each image becomes a part named image_i with a .png filename, in list order, so the
        // cover at index 0 goes first.
        if (localImageArrayList != null && localImageArrayList.size() > 0) {           //包括图片上传
            isWithFile = true;
            Tools.print("image");
            for (int i = 0; i < localImageArrayList.size(); i++) {
                File readFile = new File(localImageArrayList.get(i));
                // The temporary file is named after the path's hashCode plus the original
                // extension, so the same source path always maps to the same temporary file and
                // overwrites it.
                String toFilePath = LocalDir.getInstance().getDownTempDir() + File.separator + localImageArrayList.get(i).hashCode() + "." + FileUtil.getFileExtendName(localImageArrayList.get(i));
                int degree = getBitmapDegree(localImageArrayList.get(i));
                // An image with no EXIF rotation and at most imageMaxSize bytes is sent as is.
                // Anything else goes through zipImage, and the original is sent if no output file
                // appears. A 50000-byte upright image is sent untouched, while a 200000-byte or
                // 90-degree-rotated one is recompressed.
                if (degree <= 0 && readFile.length() <= imageMaxSize) {
                    toFilePath = localImageArrayList.get(i);
                    Tools.print("无需压缩旋转 =" + toFilePath);
                } else {
                    zipImage(localImageArrayList.get(i), toFilePath, degree, readFile.length());
                    if (!FileUtil.CheckIsFile(toFilePath)) {
                        toFilePath = localImageArrayList.get(i);
                        Tools.print("旋转压缩失败 =" + toFilePath);
                    } else {
                        Tools.print("旋转压缩完成 =" + toFilePath);
                    }
                }
                postFormBuilder.addFile("image_" + i, "image_" + i + ".png", new File(toFilePath));
            }
        }
        // The file-accepting endpoint is used when any image or apk part is present; the session
        // id is appended to the URL.
        postFormBuilder.url(getUrl(isWithFile || isAddApkFile) + SjlyUserInfo.getInstance().getJsessionID())
                .build().execute(new StringCallback() {

            // Copied when the request starts, so the notification title stays the same even if the
            // field changes later.
            final String tempApkName = uploadApkName;
            NotifyUtil notifyUtil = null;
            long startTime = 0;

            @Override
            public String parseNetworkResponse(Response response) throws IOException {
                return super.parseNetworkResponse(response);
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure the form is unlocked and the dialog stays open with its content.
                Tools.print("onError Thread name =" + Thread.currentThread().getName());
                Tools.print("onError??????? =" + e.getMessage());
                enableState();
            }

            @Override
            public void onResponse(String response) {
                Tools.print("response Thread name =" + Thread.currentThread().getName());
                Tools.print("submitReview response=" + response);
                enableState();
                // An empty response only unlocks the form.
                if (!TextUtils.isEmpty(response)) {
                    UploadResult uploadResult = new UploadResult();
                    uploadResult.parseResult(response);
                    // On success an event with compareUrl is posted. isSuccess is set before
                    // dismiss, so onDestroyView does not save the draft that clearTempInfo has
                    // just cleared.
                    if (uploadResult.isResult()) {     //提交成功
                        EB.getInstance().send(EventItem.COMMUNITY_OBJECT, 18, compareUrl);
                        Tools.print("compareUrl =" + compareUrl);
                        isSuccess = true;
                        clearTempInfo();
                        dismiss();

                    } else {
                        // On rejection the server's message is shown and the dialog stays open for
                        // another try.
                        JUtils.Toast(uploadResult.getText());
                        Tools.print("promptText =" + uploadResult.getText());
                    }
                }
            }

            @Override
            public void inProgress(float progress) {
                // Only apk uploads report progress. The first callback creates a notification
                // scaled to 1000 and closes the dialog, so later progress appears only in the
                // notification. Updates are limited to one per second; for example, 0.42 shows as
                // 420 of 1000. Progress of 1 or more calls update(0, 0).
                super.inProgress(progress);
                Tools.print("progress =" + progress);
                Tools.print("inProgress Thread name =" + Thread.currentThread().getName());
                if (isAddApkFile) {            //包括apk文件
                    if (notifyUtil == null) {

                        // The notification reopens the host activity class in single-top mode
                        // through an immutable PendingIntent.
                        Intent intent = new Intent(getActivity(), getActivity().getClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // Each upload takes a new id from the AppField counter, so parallel
                        // uploads keep separate notifications.
                        int notifyID = AppField.getIncreaseNotifyID();
                        notifyUtil = new NotifyUtil(getActivity(), notifyID);
                        notifyUtil.notify_progress(pendingIntent, R.mipmap.notify_upload, "apk文件上传中...", tempApkName, "正在上传中", 1000, (int) (progress * 1000));
                        startTime = System.currentTimeMillis();

                        dismiss();
                    } else {
                        long currentTime = System.currentTimeMillis();
                        if (progress >= 1) {
                            notifyUtil.update(0, 0);
                        } else if (currentTime >= startTime + 1000) {
                            startTime = currentTime;
                            notifyUtil.update(1000, (int) (progress * 1000));
                        }
                    }
                }
            }
        });
    }


    /**
     * Turns the EXIF orientation into 0, 90, 180 or 270 degrees. Other orientations, such as
     * flipped ones, and read errors give 0.
     */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * @param srcPath  源地址
     * @param savePath 放入本地的路径
     * @param degree   旋转的角度
     * @param length   图片大小
     */
    private void zipImage(String srcPath, String savePath, int degree, long length) {

        // Does the work only for rotated images or files at or above imageMaxSize, the same rule
        // the caller uses.
        if (degree != 0 || length >= imageMaxSize) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns no bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 800f;// 这里设置高度为800f
            float ww = 480f;// 这里设置宽度为480f
            // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;// be=1表示不缩放
            // The sample size comes from the long side against 480x800, truncated to an int. For
            // example, a 1920x1080 landscape image gives 1920/480 = 4. A 1000x900 image gives
            // 2.08, truncated to 2. A square image is taken by its width.
            if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / hh);
            }
            // A value of 0 or less would mean no subsampling, so it is raised to 1.
            if (be <= 0)
                be = 1;
            // BitmapFactory rounds inSampleSize down to a power of two, so a computed 3 decodes at
            // half size.
            newOpts.inSampleSize = be;// 设置缩放比例
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            // 压缩好比例大小后再进行质量压缩
            if (degree > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // Rotates the decoded bitmap by the EXIF angle, with filtering.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first pass writes quality 100. The loop then writes quality 100, 90 and so on
            // down to 0 until the output fits within imageMaxSize. After quality 0, options
            // becomes -10 and the loop stops even if the output is still too large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法
            int options = 100;
            // 循环判断如果压缩后图片是否大于预期值,大于继续压缩,质量降到0为止
            while (baos.toByteArray().length > imageMaxSize && options >= 0) {
                baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
                options -= 10;  //压缩比例
            }
            try {
                // Write errors are only logged and may leave no file; the caller detects that with
                // CheckIsFile and falls back to the original path.
                FileOutputStream fos = new FileOutputStream(savePath);   //将压缩后的图片保存到本地
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                MyLog.log("UploadUtil.ZipImage.err=" + e.getMessage());
                e.printStackTrace();
            }
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Trims the text and strips any characters EmojiUtil reports as emoji before the text is
     * posted.
     */
    private String filterImeEmoticon(String content) {
        String temp = content.trim();
        if (EmojiUtil.containsEmoji(temp)) {
            temp = EmojiUtil.filterEmoji(temp);
        }
        return temp;
    }


    /**
     * Builds one line per app: the name, then the auto-insert URL with the package appended, then
     * a space and a newline. appNames must have at least as many entries as packaNames. The block
     * is inserted at the cursor the same way an emoji is.
     */
    private void insetAppWeb(ArrayList<String> appNames, ArrayList<String> packaNames) {

        StringBuilder links = new StringBuilder();
        for (int i = 0; i < packaNames.size(); i++) {
            links.append(appNames.get(i) + " " + SJLYURLS.getInstance().getInputAutoInsetUrl() + packaNames.get(i) + " \n");
        }

        int selection = input.getSelectionStart();
        String text = input.getText().toString();
        String content = links.toString();
        if (text.length() > selection) {
            CharSequence last = input.getText().subSequence(selection, text.length());
            input.getText().delete(selection, text.length());
            input.append(content);
            input.append(last);
            input.setSelection(content.length() + selection);
        } else {
            input.append(content);
        }
    }


    /**
     * Closing the dialog unsent keeps the draft; a post that went through empties its slot (also
     * when the dialog was already closed for an apk upload).
     */
    @Override
    public void onDestroyView() {
        // saveTempInfo reads the input and the apk area, so it runs before super.onDestroyView.
        if (!isSuccess) {
            saveTempInfo();
        }
        super.onDestroyView();
    }

    /**
     * Clears only the slot of the current mode: the text becomes empty and the lists and apk
     * become null.
     */
    private void clearTempInfo() {
        if (isPublish) {
            AppField.tempPublicText = "";
            AppField.tempTags = null;
            AppField.tempPublicLocalImages = null;
            AppField.tempApk = null;
        } else {
            AppField.tempText = "";
            AppField.tempLocalImages = null;
        }
    }

    /**
     * Stores references rather than copies, so the saved lists stay shared with this dialog. The
     * apk is kept only while its area is visible.
     */
    private void saveTempInfo() {
        if (isPublish) {
            AppField.tempPublicText = input.getText().toString();
            AppField.tempTags = tags;
            AppField.tempPublicLocalImages = localImageArrayList;

            if (apkArea.getVisibility() == View.VISIBLE) {         //临时包括apk地址保存类内
                AppField.tempApk = apkItem;
            } else {
                AppField.tempApk = null;
            }
        } else {
            AppField.tempText = input.getText().toString();
            AppField.tempLocalImages = localImageArrayList;
        }
    }

}
