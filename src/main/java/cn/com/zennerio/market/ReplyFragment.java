/*
 * Runs the reply bar of a FriendChat screen: a text field with a paged emoji grid, a strip of
 * attached local images, inserted app links, and a send button that posts everything as one form.
 * onActivityCreated wires it up in a fixed order (findView, initEmoji, initPoint, initData,
 * initEvent), because each step reads views or lists built by the one before it. Image picking,
 * image editing, nickname picking and app choosing run in other activities and come back through
 * onActivityResult, keyed by the request-code fields. Sending locks the controls, builds the form
 * on a shared executor thread, and unlocks them again from the network callbacks. Unsent text and
 * image paths are parked in AppField statics on detach and restored by findView the next time the
 * view is built.
 */
package cn.com.zennerio.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EmojiAdapter;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.EmojiUtil;
import cn.com.zennerio.utils.FileUtil;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.MyLog;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.facebook.drawee.view.SimpleDraweeView;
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

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the click listener for its own buttons and as the item listener for every emoji grid
 * page. The host must be a FriendChat, whose getId and refresh it calls.
 */
public class ReplyFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View rootView;
	private AppCompatEditText input;
	private View viewpagerContain;
	private ViewPager viewPager;
	private ImageView emoji,localImage,send,webApk;
	private LinearLayout indicator;
	private List<EmojiAdapter> faceAdapters;
	private List<List<ChatEmoji>> emojis;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	/**
	 * Set in onAttach by casting the Context, so attaching to any other host throws
	 * ClassCastException. It serves as the Context for views and intents, and supplies the
	 * conversation id that is sent as mmid.
	 */
	private FriendChat  parentActivity;
	private RecyclerView imageRecyclerview;
	/**
	 * Paths of the attached images in display order, with index 0 as the cover. After
	 * autoResumeTempLocalImages or saveTempInfo it is the same list object as
	 * AppField.replyLocalImages, so clearing one clears both.
	 */
	private ArrayList<String> localImageArrayList;
	private ImageRecycleViewAdapter imageRecycleViewAdapter;
	/**
	 * Index into faceAdapters of the emoji page on screen. It is the ViewPager position minus one,
	 * because page 0 is a blank spacer.
	 */
	private int current=0;
	private ProgressBar bar;
	private LayoutInflater inflater;
	/**
	 * Request codes that tell apart the four activities whose results onActivityResult handles.
	 */
	private final int request_myconcern=10;
	private final int request_local_image=99;
	private final int request_chose_web_apk=104;
	private final int request_edit_pictrue=102;
	/**
	 * Byte limit. A file longer than this, or a rotated one, is recompressed before upload, and
	 * zipImage lowers the JPEG quality until its output is no longer above it.
	 */
	private final int imageMaxSize=84280;
	/**
	 * Becomes true only after the server accepts a send. Typing non-empty text or picking images
	 * sets it back to false, and onDetach reads it to choose between saving and wiping the draft.
	 */
	private boolean isSuccess;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		parentActivity=(FriendChat) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A reply that was not sent is kept in AppField and restored by findView next time. After
		// a successful send, with nothing typed or picked since, the stored draft is wiped instead.
		if(!isSuccess){
			saveTempInfo();
		}else{
			AppField.replyText="";
			if(AppField.replyLocalImages!=null){
				AppField.replyLocalImages.clear();
			}
		}
		inflater=null;
	}

	/**
	 * Resets the field and the image strip after a successful send. Setting empty text fires the
	 * TextWatcher, which disables send but leaves isSuccess unchanged.
	 */
	private void clearUiData(){
		input.setText("");
		if(localImageArrayList!=null){
			localImageArrayList.clear();
		}
		if(imageRecycleViewAdapter!=null){
			imageRecycleViewAdapter.notifyDataSetChanged();
			imageRecyclerview.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater=inflater;
		// The inflated layout stays in rootView only until findView narrows it to the R.id.root
		// view.
		rootView=inflater.inflate(R.layout.bottom_reply, container,false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView also restores the draft text, and it runs before initEvent attaches the
		// TextWatcher, so the restored text never triggers the '@' check.
		findView();
		initEmoji();
		initPoint();
		initData();
		initEvent();
	}
	/**
	 * Locks every control and shows the progress bar for the length of a send. runUpload calls it
	 * on the main thread before the work moves to the executor.
	 */
	private void disenableState(){
		send.setEnabled(false);
		bar.setVisibility(View.VISIBLE);
		emoji.setEnabled(false);
		localImage.setEnabled(false);
		webApk.setEnabled(false);
		imageRecyclerview.setEnabled(false);
		input.setEnabled(false);
	}
	/**
	 * Undoes disenableState. The send callbacks may call it more than once per request, and
	 * repeated calls just set the same state again.
	 */
	private void enableState(){
		send.setEnabled(true);
		bar.setVisibility(View.GONE);
		emoji.setEnabled(true);
		localImage.setEnabled(true);
		webApk.setEnabled(true);
		imageRecyclerview.setEnabled(true);
		input.setEnabled(true);
	}
	/**
	 * Returns false before findView has run, because viewpagerContain is still null then.
	 */
	public boolean isShowedEmoji(){
		return (viewpagerContain!=null&&viewpagerContain.getVisibility()==View.VISIBLE);
	}
	/**
	 * Also hides the keyboard. It does nothing before the views exist.
	 */
	public void hideEmoji(){
		if(viewpagerContain!=null){
			viewpagerContain.setVisibility(View.GONE);
			hideSoftKeyBoard();
		}
	}
	private void initEvent(){
		// The send button state is set once here from the restored draft, because the restore
		// happened before the watcher below existed.
		if(input.getText().toString().length()>0){
			send.setEnabled(true);
		}else{
			send.setEnabled(false);
		}
		rootView.setOnClickListener(this);
		localImage.setOnClickListener(this);
		emoji.setOnClickListener(this);
		send.setOnClickListener(this);
		webApk.setOnClickListener(this);
		input.setOnClickListener(this);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			// Any focus change hides the emoji panel unless the window's softInputMode equals
    			// SOFT_INPUT_STATE_UNSPECIFIED, which is 0. The field holds state and adjust flags
    			// together, so any non-zero combination hides the panel.
    			if(getActivity().getWindow().getAttributes().softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
    			viewpagerContain.setVisibility(View.GONE);
    			}
    		}
    	});
		input.addTextChangedListener(new TextWatcher() {
			// Filled by onTextChanged and read in afterTextChanged: where the last change began
			// and how many characters it inserted.
			int newAddCount=0;
			int mStart=0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mStart=start;
				newAddCount=count;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only a single typed '@' opens the followed-users picker. Typing '@' after "hi "
				// gives start 3 and count 1, so s.charAt(3) is '@'. Pasting "@bob" gives count 4
				// and opens nothing, and deletions give count 0. The picked nickname comes back
				// under request_myconcern.
				if(newAddCount==1&&s.charAt(mStart)=='@'&&SjlyUserInfo.getInstance().isLogined()){
    				Intent intent=new Intent(getActivity(),MyConcernList.class);
    				intent.putExtra("url",SJLYURLS.getInstance().getMyConcern()+SjlyUserInfo.getInstance().getJsessionID());
    				startActivityForResult(intent, request_myconcern);
    			}
    		    	 // Non-empty text marks a new draft and enables send; isSuccess becomes false,
    		    	 // so onDetach will save the draft. Empty text disables send whether or not
    		    	 // images are attached.
    		    	 if(s.toString().length()!=0){
    		    	 isSuccess=false;
    		    	 send.setEnabled(true);
    		    	 input.setCursorVisible (true);     		    	 
    		    	 }else{
    		    	 send.setEnabled(false);
    		    	 input.setCursorVisible (false); 
    		     }
			}
		});
	}
	
	private void findView () {
		// From here on every lookup searches inside the R.id.root view. The repeated root lookup
		// further down returns that same view, because findViewById matches a view's own id first.
		rootView=rootView.findViewById(R.id.root);
		input=(AppCompatEditText) rootView.findViewById(R.id.input);
		emoji=(ImageView) rootView.findViewById(R.id.emoji);
		localImage=(ImageView) rootView.findViewById(R.id.image);	
		send=(ImageView) rootView.findViewById(R.id.send);
		viewpagerContain=rootView.findViewById(R.id.viewpager_contain);
		viewPager=(ViewPager) rootView.findViewById(R.id.viewpager);
		indicator=(LinearLayout) rootView.findViewById(R.id.indicator);
		rootView=rootView.findViewById(R.id.root);
		webApk=(ImageView) rootView.findViewById(R.id.web_apk);
		bar=(ProgressBar) rootView.findViewById(R.id.progreebar);
		imageRecyclerview=(RecyclerView) rootView.findViewById(R.id.recyclerview_image);
		inflaterTempInfo();
	}
	private void inflaterTempInfo(){
		autoResumeTempLocalImages();
		autoResumeTempText();
	}
	private void autoResumeTempText(){
		input.setText(AppField.replyText);
		input.setSelection(input.getText().length());
	}
	/**
	 * Restores the saved image paths, dropping any whose file no longer exists, then shows the
	 * strip if anything is left. Example: a saved [a.jpg, b.jpg] where b.jpg was deleted comes
	 * back as [a.jpg].
	 */
	public void autoResumeTempLocalImages(){
		ArrayList<String> panddingDelArraylist=null;
		if(AppField.replyLocalImages!=null&&AppField.replyLocalImages.size()>0){
			for(String path:AppField.replyLocalImages){
				File localImageFile=new File(path);
				if(!localImageFile.exists()){
					if(panddingDelArraylist==null){
						panddingDelArraylist=new ArrayList<>();
					}
					// Missing paths are collected first and removed after the loop. Removing them
					// from the list inside its for-each loop would throw
					// ConcurrentModificationException.
					panddingDelArraylist.add(path);
				}
			}
			if(panddingDelArraylist!=null&&panddingDelArraylist.size()>0){
				for(String pendingDelPath:panddingDelArraylist){
					AppField.replyLocalImages.remove(pendingDelPath);
				}
			}
			// Takes the AppField list object itself, not a copy, so later edits to the strip
			// change the saved draft too.
			localImageArrayList=AppField.replyLocalImages;
		}
		if(localImageArrayList!=null&&localImageArrayList.size()>0){
			setLocalImageAdapter();
		}
	}
	/**
	 * Builds the emoji pager pages: one seven-column GridView per list from FaceConversionUtil,
	 * with a transparent blank page at each end. Page i+1 uses faceAdapters[i]. Example: three
	 * lists give five pages, with pages 0 and 4 as blanks.
	 */
	private void initEmoji () {
		emojis = FaceConversionUtil.getInstace().emojiLists;
		pageViews = new ArrayList<View>();
		View leftBlankPage = new View(parentActivity);
		leftBlankPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(leftBlankPage);
		faceAdapters = new ArrayList<EmojiAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(parentActivity);
			EmojiAdapter adapter = new EmojiAdapter(parentActivity, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			// Every grid reports its clicks to onItemClick, which uses current to find the adapter
			// that was clicked.
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View rightBlankPage = new View(parentActivity);
		rightBlankPage.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(rightBlankPage);
	}

	/**
	 * Adds one 8x8-pixel dot per pager page, blanks included, so pointViews and pageViews share
	 * indexes. The dots of the blank pages are hidden, and dot 1 starts focused to match the first
	 * page that initData selects.
	 */
	private void initPoint () {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(parentActivity);
			imageView.setBackgroundResource(R.drawable.dot_normal);
			LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker result replaces the whole list, and a missing extra keeps the old one.
		// isSuccess is cleared so the picked images are saved if the fragment detaches unsent.
		if(requestCode==request_local_image&&resultCode==Activity.RESULT_OK){
			ArrayList<String> temp=(ArrayList<String>)data.getSerializableExtra("selected");
			if(temp!=null){
				localImageArrayList=temp;
			}
			isSuccess=false;
			setLocalImageAdapter();
		}else if(requestCode==request_edit_pictrue&&resultCode==Activity.RESULT_OK){
			ArrayList<String> temp=(ArrayList<String>)data.getSerializableExtra("selected");
			if(temp!=null){
				localImageArrayList=temp;
			}
			if(localImageArrayList!=null&&localImageArrayList.size()>0){
				imageRecyclerview.setVisibility(View.VISIBLE);
			}else{
				imageRecyclerview.setVisibility(View.GONE);
			}
			if(imageRecycleViewAdapter!=null){
				imageRecycleViewAdapter.notifyDataSetChanged();
			}
		}else if(requestCode==request_myconcern&&resultCode==Activity.RESULT_OK){
    	String nickName=(String)data.getSerializableExtra("nickname");
    		// Inserts the picked nickname plus a space at the cursor. The insertion is never a
    		// lone '@', so the watcher does not reopen the picker.
    		input.getEditableText().insert(input.getSelectionStart(), nickName+" ");
    	}else if(requestCode==request_chose_web_apk&&resultCode==Activity.RESULT_OK){
    		// These are parallel lists. insetAppWeb reads appNames at the same index as
    		// packaNames, so it needs at least as many names as packages.
    		ArrayList<String> packaNames=data.getStringArrayListExtra("packanames");
    		ArrayList<String>appNames=data.getStringArrayListExtra("appnames");
    		if(packaNames!=null&&packaNames.size()>0){
    			insetAppWeb(appNames,packaNames);
    		}else {
    			Tools.print("packaNames is null");
		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shows or hides the strip by list size. On the first call it builds the horizontal layout,
	 * decoration, adapter and tap handler; later calls only notify the existing adapter.
	 */
	private void setLocalImageAdapter(){
		if(localImageArrayList!=null&&localImageArrayList.size()>0){
		imageRecyclerview.setVisibility(View.VISIBLE);
			}else{
		imageRecyclerview.setVisibility(View.GONE);
			}
		if(imageRecycleViewAdapter==null){
			imageRecycleViewAdapter=new ImageRecycleViewAdapter();
			LinearLayoutManager linearLayoutManager=new LinearLayoutManager(parentActivity);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			imageRecyclerview.setLayoutManager(linearLayoutManager);
			imageRecyclerview.addItemDecoration(new RecyclerViewDecoration(10,3));
			imageRecyclerview.setAdapter(imageRecycleViewAdapter);
			RecyclerItemClickSupport.addTo(imageRecyclerview).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
				@Override
				public void onItemClicked(RecyclerView recyclerView, int position, View v) {
					// Tapping a thumbnail opens the full-screen viewer in edit mode at that index,
					// and its result arrives under request_edit_pictrue.
					Intent intent=new Intent(parentActivity,MaxImageViewpager.class);
					intent.putStringArrayListExtra("pic", localImageArrayList);
					intent.putExtra("index", position);
					intent.putExtra("editblemode", true);
					startActivityForResult(intent, request_edit_pictrue);
				}
			});
		}else{
			imageRecycleViewAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position is within the grid that was clicked. Because all pages share this listener,
		// current picks that grid's adapter.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = input.getSelectionStart();
			String text = input.getText().toString();
			// Delete key: if the text before the cursor ends with ']' and has a '[', the whole
			// "[...]" emoji token back to the last '[' is removed in one step. Otherwise one
			// character is removed. Nothing happens at position 0.
			if (selection > 0) {
				// tail is the rest of the text from selection-1 to the end, so it equals "]" only
				// when the cursor is at the very end. Example: "hi[ab]" with the cursor at 6 loses
				// "[ab]" and leaves "hi". "x]y" with the cursor at 2 has tail "]y", so only the
				// ']' is removed.
				String tail = text.substring(selection - 1);
				if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					input.getText().delete(start, end);
					return;
				}
				input.getText().delete(selection - 1, selection);
			}
		}
		if(!TextUtils.isEmpty(emoji.getCharacter())){
		SpannableString spannableString = FaceConversionUtil.getInstace()
		.addEmoji(parentActivity, emoji.getId(),emoji.getCharacter());
		int selection = input.getSelectionStart();
		String text = input.getText().toString();
		// With the cursor before the end, the text after it is cut, the span is appended, the cut
		// text is re-appended, and the cursor is placed just after the span. Example: "abcd" with
		// the cursor at 2 and a span of length 4 becomes "ab"+span+"cd" with the cursor at 6.
		if(text.length()>selection){
			CharSequence last=input.getText().subSequence(selection, text.length());
			input.getText().delete(selection, text.length());
			input.append(spannableString);
			input.append(last);
			input.setSelection(spannableString.length() + selection);
		}else{
		input.append(spannableString);
		}
			}
		Tools.print("position ="+position);
	}
	private void initData(){
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// Opens on page 1, the first real emoji page, whose adapter index is 0.
		viewPager.setCurrentItem(1);
		current = 0;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position - 1;
				drawPoint(position);
				// Landing on a blank end page bounces back to its real neighbour. That
				// setCurrentItem call fires onPageSelected again, which resets current and the
				// dots. Example with five pages: reaching page 4 returns to page 3, so current
				// ends as 2.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.dot_focused);
					} else {
						viewPager.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource(
								R.drawable.dot_focused);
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
	/* 绘制表情列表点 */
	public void drawPoint (int index) {
		// Focuses the dot for index and resets the rest. Dot 0 is skipped because it belongs to
		// the hidden left blank page.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.dot_focused);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Setting a listener makes the root clickable, so taps on its
		// background are consumed here and only logged.
		switch (v.getId()) {
		case R.id.image:
			// Hands over the current selection so the picker can start from it. The result comes
			// back under request_local_image.
			Intent intent=new Intent(parentActivity,LocalPictrue.class);
			intent.putStringArrayListExtra("selected", localImageArrayList);
			startActivityForResult(intent, request_local_image);
			break;
			case R.id.send:
		runUpload();
			break;
			case R.id.root:
			case R.id.inner:
			Tools.print("click root");
			break;
			case R.id.input:
			// Tapping the field follows the same softInputMode rule as the focus listener in
			// initEvent.
			if(parentActivity.getWindow().getAttributes().softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				viewpagerContain.setVisibility(View.GONE);
				}
			break;
			case R.id.emoji:
				// Toggles the emoji panel. When opening it, the keyboard is hidden first.
				if(viewpagerContain.getVisibility()==View.GONE){
					hideSoftKeyBoard();
					viewpagerContain.setVisibility(View.VISIBLE);
				}else{
					viewpagerContain.setVisibility(View.GONE);
				}
				break;
			case R.id.web_apk:
				// Opens the app chooser with is_web set. The chosen names and packages come back
				// under request_chose_web_apk.
				Intent intentChoseWebApk=new Intent(parentActivity,ChoseApk.class);
				intentChoseWebApk.putExtra("is_web", true);
				startActivityForResult(intentChoseWebApk, request_chose_web_apk);
				break;
		default:
			break;
		}
	}
	private void hideSoftKeyBoard(){
		// The keyboard is closed through the window token of the view that has focus. If no view
		// has focus, nothing happens.
		View view=parentActivity.getCurrentFocus();
		if(view!=null){
		InputMethodManager imm=(InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
/**
 * The image endpoint is chosen whenever at least one file was added to the form. The caller
 * appends the session id.
 */
public	String getUrl (boolean isWithFile){
		String url;
				if(isWithFile){
					url=SJLYURLS.getInstance().getFriendChatWithImage();
					Tools.print("getFriendChatWithImage");
				}else{
					url=SJLYURLS.getInstance().getFriendChat();
					Tools.print("getFriendChat");
				}
		return  url;
	}
	/**
	 * Checks before sending. An empty host id shows an error toast, and a logged-out user is sent
	 * to LoginActivity; in both cases the controls stay enabled. Otherwise the controls are locked
	 * and send runs on the shared executor.
	 */
	private void runUpload(){
		if(TextUtils.isEmpty(parentActivity.getId())){
			JUtils.Toast("页面出错,无法发送信息");
			return;
		}
		if(!SjlyUserInfo.getInstance().isLogined()){
			startActivity(new Intent(parentActivity,LoginActivity.class));
			return;
		}
		disenableState();
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
			send();
			}
		});
	}
/**
 * Runs on the executor thread. It builds the form with the host id as mmid and the filtered text
 * as content, adds each image, then posts asynchronously.
 */
private void send(){
	boolean isWithFile=false;
	PostFormBuilder postFormBuilder= OkHttpUtils.post();
				postFormBuilder.addParams("mmid",parentActivity.getId());
	postFormBuilder.addParams("content",filterImeEmoticon(input.getText().toString()));
		if(localImageArrayList!=null&&localImageArrayList.size()>0){
			isWithFile=true;
			Tools.print("image");
				for(int i=0;i<localImageArrayList.size();i++){
					File readFile=new File(localImageArrayList.get(i));
					// Recompressed copies go to the temp download dir, named by the path's
					// hashCode plus its extension. The same source path therefore always maps to,
					// and overwrites, the same temp file.
					String toFilePath=LocalDir.getInstance().getDownTempDir()+File.separator+localImageArrayList.get(i).hashCode()+"."+ FileUtil.getFileExtendName(localImageArrayList.get(i));
					int degree=getBitmapDegree(localImageArrayList.get(i));
					// Only rotated or oversized files are recompressed; all others are sent as
					// they are.
					if(degree>0||readFile.length()>imageMaxSize){
						zipImage(localImageArrayList.get(i),toFilePath,degree,readFile.length());
						// If zipImage wrote nothing, for example because its write threw, the
						// original file is uploaded instead.
						if(!FileUtil.CheckIsFile(toFilePath)){
							toFilePath=localImageArrayList.get(i);
						}
					}else{
						toFilePath=localImageArrayList.get(i);
					}
					Tools.print("toFilePath ="+toFilePath);
					// Parts are named image_0, image_1 and so on in list order, so the cover at
					// index 0 is image_0. Every part gets a .png file name, whatever its content.
					postFormBuilder.addFile("image_"+i,"image_"+i+".png",new File(toFilePath));
				}
		}
	// The session id is appended directly to the URL. execute returns at once, and the callbacks
	// below deliver the outcome.
	postFormBuilder.url(getUrl(isWithFile)+SjlyUserInfo.getInstance().getJsessionID()).build().execute(new StringCallback() {
		@Override
		public String parseNetworkResponse(Response response) throws IOException {
			// Posted through the send view so that enableState runs on the UI thread, whichever
			// thread parses the response.
			send.post(new Runnable() {
				@Override
				public void run() {
					enableState();
				}
			});
			return super.parseNetworkResponse(response);
		}
		@Override
		public void onError(Call call, Exception e) {
			Tools.print("onError Thread name ="+Thread.currentThread().getName());
			Tools.print("onError??????? ="+e.getMessage());
			// A network error only unlocks the controls, and the text stays in the field.
			enableState();
		}

		@Override
		public void onResponse(String response) {
			Tools.print("submitReview response="+response);
			enableState();
			// An empty response body changes nothing beyond unlocking. Otherwise UploadResult
			// decides between success and showing its message as a toast.
			if(!TextUtils.isEmpty(response)){
				UploadResult uploadResult=new UploadResult();
				uploadResult.parseResult(response);
				if(uploadResult.isResult()){
					//下面语句顺序是刷新然后清除内存的标志
					parentActivity.refresh();
					// isSuccess is set before clearUiData. The empty-text branch of the watcher
					// does not touch it, so it stays true and onDetach wipes the stored draft
					// instead of saving an empty one.
					isSuccess=true;
					clearUiData();
				}else{
					JUtils.Toast(uploadResult.getText());
					Tools.print("promptText ="+uploadResult.getText());
				}
			}
		}

		@Override
		public void inProgress(float progress) {
			super.inProgress(progress);
			Tools.print("progress ="+progress);
			Tools.print("inProgress Thread name ="+Thread.currentThread().getName());
			if(bar!=null){
				// Progress arrives as a 0 to 1 fraction and is scaled onto a 0 to 1000 bar; 0.25
				// gives 250.
				bar.setMax(1000);
			bar.setProgress((int)(1000*progress));
			}
		}
	});
}
	/**
	 * Maps the EXIF orientation tag to a rotation of 0, 90, 180 or 270. Any other tag value, such
	 * as a mirrored one, and any read failure give 0.
	 */
	private  int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface=new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree=90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree=180;
				break;
				case ExifInterface.ORIENTATION_ROTATE_270:
				degree=270;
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
	 * Writes a downscaled, rotated and quality-reduced JPEG of srcPath to savePath. When nothing
	 * needs doing it returns without writing, and send detects this by the missing file.
	 */
	private void zipImage(String srcPath,String savePath,int degree,long imageSize){
		if(degree==0&&imageSize<imageMaxSize){
			return;
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// inSampleSize comes from the long side against 480x800, using integer truncation.
		// Example: 3000x2000 gives 3000/480 = 6.25, so 6. A square image is taken by its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)be = 1;
		// BitmapFactory rounds inSampleSize down to a power of two. So the 6 from the example
		// above decodes 3000x2000 at quarter size, giving 750x500.
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if(degree>0){
			Matrix matrix = new Matrix();
		matrix.setRotate(degree);
			// createBitmap with the rotation matrix yields a new, rotated bitmap. For 90 or 270
			// degrees the width and height swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// 压缩好比例大小后再进行质量压缩
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Quality drops by 10 per pass until the output fits under imageMaxSize. The first pass
		// repeats quality 100. At quality 0 it stops, and the smallest result is kept.
		while (baos.toByteArray().length > imageMaxSize && options >= 0) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		try {
			// The stream holds JPEG bytes whatever extension savePath has. A failure is only
			// logged, and send then checks whether the file exists.
			FileOutputStream fos = new FileOutputStream(savePath);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			MyLog.log("UploadUtil.ZipImage.err="+e.getMessage());
			e.printStackTrace();
		}
		try {
			baos.close();
		} catch (Exception e) {
		}
	}
	/**
	 * Trims the text and removes any emoji that EmojiUtil detects. The result may be empty.
	 */
	private String filterImeEmoticon(String content){
		String temp=content.trim();
		if(EmojiUtil.containsEmoji(temp)){
			temp=EmojiUtil.filterEmoji(temp);
		}
		return temp;
	}
	/**
	 * Builds one line per chosen app: its name, a space, the auto-insert URL followed by the
	 * package name, a space and a newline. The lines are inserted at the cursor the same way
	 * onItemClick inserts an emoji. Example: two apps give two lines and leave the cursor after
	 * the second newline.
	 */
	private void insetAppWeb(ArrayList<String> appNames, ArrayList<String>packaNames){
		StringBuilder pengddingString=new StringBuilder();
		for(int i=0;i<packaNames.size();i++){
			pengddingString.append(appNames.get(i)+" "+SJLYURLS.getInstance().getInputAutoInsetUrl()+packaNames.get(i)+" "+"\n");
		}
		int selection = input.getSelectionStart();
		String text = input.getText().toString();
		String content=pengddingString.toString();
		if(text.length()>selection){
			CharSequence last=input.getText().subSequence(selection, text.length());
			input.getText().delete(selection, text.length());
			input.append(content);
			input.append(last);
			input.setSelection(content.length() + selection);
		}else{
			input.append(content);
		}
	}
	/**
	 * Rows read localImageArrayList afresh on each call, so replacing or changing the list only
	 * needs notifyDataSetChanged. setLocalImageAdapter creates this adapter only once.
	 */
	public class ImageRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Uses the inflater saved by onCreateView.
			View view=inflater.inflate(R.layout.editble_imageview,parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder( RecyclerView.ViewHolder holder,final int position) {
ViewHolder viewHolder=(ViewHolder)holder;
			viewHolder.icon.setImageURI(Uri.parse("file://"+localImageArrayList.get(position)));
			// The label view is shown on the first row only, marking index 0 as the cover.
			if(position==0){
		viewHolder.label.setVisibility(View.VISIBLE);
		}else{
		viewHolder.label.setVisibility(View.GONE);
		}
		viewHolder.del.setVisibility(View.VISIBLE);
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row's menu button opens a popup for deleting the image or making it the
					// cover.
					PopupMenu pop=new PopupMenu(parentActivity,v);
					pop.getMenuInflater().inflate(R.menu.image_popmenu,pop.getMenu());
					pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()){
								case R.id.del:
									if(localImageArrayList!=null&&localImageArrayList.size()>0){
										// Removes by value, so with duplicate paths the first
										// equal entry is removed. An emptied list hides the strip.
										localImageArrayList.remove(localImageArrayList.get(position));
										notifyDataSetChanged();
										if(localImageArrayList.size()==0){
											imageRecyclerview.setVisibility(View.GONE);
										}
									}
									break;
								case R.id.cover:
									// Moves the chosen image to the front. Example: [a, b, c] with
									// c chosen becomes [c, a, b].
									String url=localImageArrayList.get(position);
									if(localImageArrayList!=null&&localImageArrayList.size()>0){
										localImageArrayList.remove(url);
										localImageArrayList.add(0, url);
										notifyDataSetChanged();
									}
									break;
								default:
									break;
							}
							return false;
						}
					});
					pop.show();
				}
			});
		}
		@Override
		public int getItemCount() {
			return localImageArrayList.size();
		}
		 class ViewHolder extends RecyclerView.ViewHolder{
			SimpleDraweeView icon;
			TextView label;
			ImageView del;
			public ViewHolder(View view) {
				super(view);
				icon=(SimpleDraweeView)view.findViewById(R.id.icon);
				label=(TextView)view.findViewById(R.id.cover);
				del=(ImageView)view.findViewById(R.id.more);
			}
		}
	}
	/**
	 * Parks the draft in AppField statics: the text as a string and the image list by reference.
	 * It outlives this fragment until the next findView reads it.
	 */
	private void saveTempInfo(){
		AppField.replyText=input.getText().toString();
		AppField.replyLocalImages=localImageArrayList;
	}
}
