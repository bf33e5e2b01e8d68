/*
 * Full-screen image viewer screen that pages through image URLs or local file paths passed in the
 * launching Intent. onCreate reads the extras and picks the large-image list when it is non-empty,
 * else the small one. It hands that list to the inner pager adapter, which builds one zoomable
 * view per page; tapping a page closes the screen. The floating buttons act on the page being
 * shown: in editable mode they reorder or delete entries and return the edited list as the result,
 * otherwise they save or share a network image by copying its file out of the image pipeline's
 * main disk cache. The urls list is shared by the adapter, the page listener and the click
 * handler, so every edit to it must be followed by notifyDataSetChanged.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.HackyViewPager;
import cn.com.zennerio.domian.LocalDir;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SettingUtil;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import photoview.PhotoView;
import photoview.PhotoViewAttacher;

import qiu.niorgai.StatusBarCompat;

/**
 * The activity is its own click listener for the four buttons and its own folder-chooser callback,
 * so onFolderSelection reads the currentPosition recorded by the onClick that opened the chooser.
 */
public class MaxImageViewpager extends BaseAppcompact implements View.OnClickListener,FolderChooserDialog.FolderCallback{
	private ViewPager viewPager;
	private int index;
	private TextView textView;
	private ArrayList<String> smallURLs;
	private ArrayList<String> bigURLs;
	private SamplePagerAdapter adapter;
	/**
	 * Set only by a delete; onBackPressed checks it to decide whether to return the edited list.
	 */
	private boolean isChanged;
	private FloatingActionMenu fabMenu;
    private FloatingActionButton fabCover;
    private FloatingActionButton fabDelete;
    private FloatingActionButton fabSave;
    private FloatingActionButton fabShare;
	/**
	 * Holds the same list object as bigURLs when that is non-empty, otherwise smallURLs, so
	 * removals and reorders change that list too.
	 */
	private ArrayList<String> urls;
	/**
	 * Page index captured at each button click and read later by the save-name dialog callback,
	 * even if the pager has moved since.
	 */
	private int currentPosition;
	/**
	 * When true, entries are local file paths, and the cover and delete buttons are shown instead
	 * of save.
	 */
	private boolean isEditbleMode;
	
	
	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#21272B"));//设置状态栏颜色为黑色#21272B
		fabMenu.setMenuButtonColorNormal(SkinManager.getManager().getColor());
        fabMenu.setMenuButtonColorPressed(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        fabMenu.setMenuButtonColorRipple(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        fabCover.setColorNormal(SkinManager.getManager().getColor());
        fabCover.setColorPressed(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        fabDelete.setColorNormal(SkinManager.getManager().getColor());
        fabDelete.setColorPressed(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        fabShare.setColorNormal(SkinManager.getManager().getColor());
        fabShare.setColorPressed(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
        fabSave.setColorNormal(SkinManager.getManager().getColor());
        fabSave.setColorPressed(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the pager and drops the pager and adapter references once the activity is
		// destroyed.
		if(viewPager!=null){
			viewPager.setVisibility(View.GONE);
		}
		viewPager = null;
		adapter = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.max_image_viewpager);
		 findView();
		 // Extras read are "editblemode", "index", "smallpic" and "pic".
		 isEditbleMode = getIntent().getBooleanExtra("editblemode", false);
		 index = getIntent().getIntExtra("index", 0);
		 smallURLs = getIntent().getStringArrayListExtra("smallpic");
		 bigURLs = getIntent().getStringArrayListExtra("pic");
		 // Edit mode hides save; view mode hides cover and delete; share stays visible in both.
		 if(isEditbleMode){
			 fabSave.setVisibility(View.GONE);
		 }else{
			 fabCover.setVisibility(View.GONE);
			 fabDelete.setVisibility(View.GONE);
		 }
		 if(bigURLs!=null && bigURLs.size()>0)
			 urls = bigURLs;
		 else
			 urls = smallURLs;
		 adapter = new SamplePagerAdapter();
		 viewPager.setAdapter(adapter);
		 viewPager.setOnPageChangeListener(new MyPageChangeListener());
		 // Example: index 2 with five URLs selects the third page and sets the label to "3/5".
		 viewPager.setCurrentItem(index);
		 textView.setText((index + 1) + "/" + urls.size());
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume so the system bars are dimmed again after returning to the
		// screen.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
	private void findView() {
		textView =(TextView)findViewById(R.id.tv);
		viewPager =(ViewPager) findViewById(R.id.viewpager);
		fabMenu =(FloatingActionMenu)findViewById(R.id.fabmenu);
		fabCover =(FloatingActionButton)findViewById(R.id.fab_cover);
		fabDelete =(FloatingActionButton)findViewById(R.id.fab_del);
		fabShare =(FloatingActionButton)findViewById(R.id.fab_share);
		fabSave =(FloatingActionButton)findViewById(R.id.fab_save);
		fabCover.setOnClickListener(this);
		fabDelete.setOnClickListener(this);
		fabShare.setOnClickListener(this);
		fabSave.setOnClickListener(this);
		setSkin();
	}

	class SamplePagerAdapter extends PagerAdapter {  
        
         @Override  
         public int getCount() {  
             // Refreshes the "n/total" label whenever the pager asks for the count, such as after
             // notifyDataSetChanged, so the label follows deletions.
             Tools.print("getcount urls size ="+urls.size());
             showPositionLabel(viewPager.getCurrentItem());
             return urls.size();
         }  
   
	     @Override
	     public View instantiateItem(ViewGroup container, int position) {
	         PhotoView photoView = new PhotoView(container.getContext());
	         String url;
	         if(isEditbleMode)
	        	 url = "file://"+urls.get(position);
	         else
	        	 url = urls.get(position);
	         photoView.setImageUri(url);
	         // A tap on the photo or on the empty area around it ends the activity.
	         photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
	         photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
	         container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	         return photoView;
	     }
	
	     @Override  
	     public void destroyItem(ViewGroup container, int position, Object object) {   
	         container.removeView((View) object);  
	     }  
	     
	     @Override  
	     public boolean isViewFromObject(View view, Object object) {  
	         // Each page's key object is its view itself, as returned by instantiateItem.
	         return view == object;  
	     }  
	     
	     @Override
	     public int getItemPosition(Object object) {
	             // Reporting every page as gone makes the pager rebuild all pages on
	             // notifyDataSetChanged, so a view is not kept at an index whose entry has shifted
	             // after a delete.
	             return POSITION_NONE;
	     }
	} 
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
        @Override  
        public void onPageSelected(int position) {
        	textView.setText((position + 1) + "/" + urls.size());
        }  
   
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        }  
   
        @Override  
        public void onPageScrollStateChanged(int state) {  
        }
    } 
	
	@Override
	public void onClick(View v) {
		currentPosition = viewPager.getCurrentItem();
		fabMenu.close(true);
		switch (v.getId()) {
		// Moves the current entry to the front: with [a, b, c] at position 2 the list becomes [c,
		// a, b]. That list is returned under "selected" and the screen closes.
		case R.id.fab_cover://设为封面
			String url = urls.get(currentPosition);
			urls.remove(currentPosition);
			urls.add(0, url);
			Intent coverIntent =new Intent();
			coverIntent.putStringArrayListExtra("selected", urls);
			setResult(RESULT_OK, coverIntent);
			finish();
			break;
		case R.id.fab_del:
			isChanged = true;
			// After the removal, the adapter refresh rebuilds the pages; once the last entry is
			// gone, onBackPressed returns the empty list.
			urls.remove(currentPosition);
			Tools.print("del currentPosition ="+currentPosition);
			Tools.print("urls size ="+urls.size());
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			if(urls.size() == 0){ //如果全部删除了
				onBackPressed();
			}
			break;
		case R.id.fab_share:
			File copyOverImage = null;
			// A network image is shared only when the disk cache holds it. Its cached file is
			// copied to a fixed temp name, replacing any earlier copy, and only when that file
			// name ends in ".cnt". A local path is shared directly.
			if(urls.get(currentPosition).startsWith("http")){
				 if(isDownloaded(urls.get(currentPosition))){
					 ImageRequest imageRequest = ImageRequest.fromUri(urls.get(currentPosition));
					 CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
					 BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
			         File file = ((FileBinaryResource) resource).getFile();
			         File localImage = new File(LocalDir.getInstance().getDownTempDir()+File.separator+"temp_share_image.png");//临时分享的图片名
			         if(localImage.exists())
			        	 localImage.delete();
			         if(file.getAbsoluteFile().toString().endsWith(".cnt")){
			        	 fileChannelCopy(file, localImage);
			        	 copyOverImage = localImage;
			         }
				 }
			}else{
				copyOverImage = new File(urls.get(currentPosition));
			}
			// When there is no existing file to share, the case only logs.
			if(copyOverImage!=null && copyOverImage.exists()){
				Tools.print("copyOverImage1 ="+copyOverImage.getAbsoluteFile().toString());
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copyOverImage));
				// The type is declared as JPEG whatever the file holds.
				shareIntent.setType("image/jpeg");
				startActivity(Intent.createChooser(shareIntent, "分享"));
			}else{
				Tools.print("copyOverImage2 ="+(copyOverImage == null ? null : copyOverImage.getAbsoluteFile().toString()));
			}
			break;
		case R.id.fab_save:
			// Saving is offered only for cached images; the chooser opens at the configured save
			// folder, and its result arrives in onFolderSelection.
			if(isDownloaded(urls.get(currentPosition))){
				   new FolderChooserDialog.Builder(this).chooseButton(R.string.choose)
		                    .initialPath(AppConfig.getInstance().getImageSaveDir())
		                    .show();
			}else{
				Toast.makeText(getBaseContext(), "图片未完成显示,不能保存", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the same encoded cache key the image pipeline uses for this URL and asks the main
	 * disk cache whether it holds that key; nothing is fetched.
	 */
	private boolean isDownloaded(String url){
		boolean isHave;
		Uri loadUri = Uri.parse(url);
		if(loadUri == null){
			isHave = false;
		}else{
			ImageRequest imageRequest = ImageRequest.fromUri(loadUri);
			CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
			isHave = ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(cacheKey);
		}
		return isHave;
	}
	
	@Override
	public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull final File file) {
		final String dir = file.getAbsolutePath();
		// A path must be longer than one character, so the root "/" is refused with a toast.
		if(dir!=null && dir.length()>1){
			long now =System.currentTimeMillis();
			// The default name is "sjly" followed by twelve digits, from the two-digit year
			// through the seconds.
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
			Date date = new Date(now);
			String name = "sjly"+formatter.format(date);
			new MaterialDialog.Builder(this)
	        .title("图片名")
	        .input("保存图片的名称", name, new MaterialDialog.InputCallback() {
				@Override
				public void onInput(MaterialDialog dialog, CharSequence input) {
					Tools.print("input =" + input);
					// Uses the typed name and the position captured at click time; saveImage
					// appends ".png".
					saveImage(dir,urls.get(currentPosition),input.toString());
				}
	        }).show();
		}else{
			JUtils.Toast("储存目录错误");
		}
     }
	
	/**
	 * Only a HackyViewPager has a lock state, which onSaveInstanceState stores under "isLocked".
	 */
	private boolean isViewPagerActive() {
        return (viewPager != null && viewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive())
            outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
        super.onSaveInstanceState(outState);
    }
	
	private void showPositionLabel(int position){
		textView.setText((position + 1) + "/" + urls.size());
	}
	
	@Override
	public void onBackPressed() {
		// When entries were deleted, the edited list is set as the result before the default back
		// handling runs.
		if(isChanged){
			Intent intent =new Intent();
			intent.putStringArrayListExtra("selected", urls);
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onBackPressed();
	}
	
	/**
	 * 保存图片
	 */
	private boolean saveImage(String dir,String url,String name){
		boolean isSuccess = false;
		ImageRequest imageRequest = ImageRequest.fromUri(url);
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
		BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
        File file = ((FileBinaryResource) resource).getFile();
        File localImage = new File(dir+File.separator+name+".png");
        Tools.print(localImage.getAbsolutePath());
        if(fileChannelCopy(file, localImage)){
        	Toast.makeText(getBaseContext(), "保存成功", Toast.LENGTH_SHORT).show();
        	Tools.print("dir ="+dir);
        	SettingUtil.getInstance(getBaseContext()).setImageSaveDir(dir);
        	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
        	Uri contentUri = Uri.fromFile(localImage);
        	mediaScanIntent.setData(contentUri);
        	sendBroadcast(mediaScanIntent); 
        	isSuccess = true;
        }else{
        	Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();
        }
        return isSuccess;
	}
	
	/**
	 * Copies the whole source into the target, creating or truncating it, with one transferTo
	 * call. Returns false if opening, copying or closing throws.
	 */
	private boolean fileChannelCopy(File source, File target) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(source);
            fo = new FileOutputStream(target);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
        	// Closes whatever was opened; a failure while closing also returns false, overriding a
        	// copy that had succeeded.
        	try {
				if(fi != null)
					fi.close();
				if(in != null)
					in.close();
				if(fo != null)
					fo.close();
				if(out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        }
        return true;
    }
}
