/*
 * Hosts the member-info editing screen: a grid of edit options that depends on the current user's
 * flags, a container where the chosen option's editing fragment is swapped in, and a logout
 * button. The nickname, email and url intent extras are read once in onCreate and passed to the
 * matching fragment as arguments. The grid adapter's initializer fills the shared items list, so
 * that list exists only after onCreate builds the adapter. Gallery and camera permission results
 * are relayed over the EB event bus. A successful logout clears the stored session keys, notifies
 * the main screen and closes this activity.
 */
package cn.com.zennerio.market;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.fragment.EditEmail;
import cn.com.zennerio.fragment.EditNickname;
import cn.com.zennerio.fragment.EditPassword;
import cn.com.zennerio.fragment.Photo;
import cn.com.zennerio.utils.SharedPreferencesUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import qiu.niorgai.StatusBarCompat;

/**
 * 修改个人信息
 */
public class EditInfoAc extends BaseAppcompact {
	private Toolbar							toolbar;
	private ArrayList<String>				items;
	private gridAdapter						adapter;
	private GridView						gridview;
	private TextView						currentType;
	private AppCompatTextView				exitLogin;
	private Fragment						photoFragment;
	private Fragment						nicknameFragment;
	private Fragment						passwordFragment;
	private Fragment						emailFragment;
	private String							nickName;
	private String							email;
	private String							url;

	/**
	 * Gives the status bar a darker shade of the skin colour and gives the toolbar and logout
	 * button the skin colour itself. The views must already be bound by findView.
	 */
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this,
		CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		toolbar.setBackgroundColor(SkinManager.getManager().getColor());
		exitLogin.setSupportBackgroundTintList(SkinManager.getManager()
				.getPressStateList());
	}

	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// With adjust-pan the window is shifted rather than resized when the soft keyboard opens,
		// so the focused field in an editing fragment stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.edit_info_layout);
		nickName = getIntent().getStringExtra("nickname");
		email = getIntent().getStringExtra("email");
		url = getIntent().getStringExtra("url");
		// Must run before any use of toolbar, exitLogin, gridview or currentType below.
		findView();
		toolbar.setTitle("修改会员信息");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.navigation_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditInfoAc.this.finish();
			}
		});
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSkin();
		exitLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});
		// Building the adapter is also what creates and fills items, which the click handler
		// reads.
		adapter = new gridAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentType.setText(items.get(position));
				// the grid leaves out cells, so the sub-screen goes by the tapped cell's label
				switch (java.util.Arrays.asList("头像", "昵称", "密码", "邮箱").indexOf(items.get(position))) {
				case 0:
					// Each fragment is created on first use and then kept, so later taps reuse the
					// same instance.
					if (photoFragment == null) {
						photoFragment = new Photo();
					}
					// Skips the transaction when this fragment is already attached. replace
					// removes whatever fragment container_2 held. commitAllowingStateLoss does not
					// throw if state was already saved, but the change may be lost on restore.
					if (!photoFragment.isAdded()) {
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						photoFragment.setArguments(bundle);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container_2, photoFragment)
								.commitAllowingStateLoss();
					}
					break;
				case 1:
					if (nicknameFragment == null) {
						nicknameFragment = new EditNickname();
					}
					if (!nicknameFragment.isAdded()) {
						Bundle bundle = new Bundle();
						bundle.putString("nickname", nickName);
						nicknameFragment.setArguments(bundle);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container_2, nicknameFragment)
								.commitAllowingStateLoss();
					}
					break;
				case 2:
					if (passwordFragment == null) {
						passwordFragment = new EditPassword();
					}
					if (!passwordFragment.isAdded()) {
						// The password fragment is shown without arguments.
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container_2, passwordFragment)
								.commitAllowingStateLoss();
					}
					break;
				case 3:
					if (emailFragment == null) {
						emailFragment = new EditEmail();
					}
					if (!emailFragment.isAdded()) {
						Bundle bundle = new Bundle();
						bundle.putString("email", email);
						emailFragment.setArguments(bundle);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container_2, emailFragment)
								.commitAllowingStateLoss();
					}
					break;
				}
			}
		});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		{
			// The flag is overwritten on each pass, so it ends up holding only the final entry's
			// state. An empty array leaves it false.
			boolean isGranted=false;
			for (Integer grantResult : grantResults) {
				if (grantResult==PackageManager.PERMISSION_GRANTED)
				{
					isGranted=true;
				}else {
					isGranted=false ;
				}
			}
			// Request codes other than these two are ignored. The gallery case sends LOCAL_PHOTO
			// as its payload, while the camera case sends the request code itself.
			if (requestCode==EventItem.REQUEST_LOCAL_GALLERY&&isGranted){
				EB.getInstance().send(EventItem.PHOTO_OBJECT, EventItem.LOCAL_PHOTO);
			}
			else 	if (requestCode==EventItem.REQUEST_OPEN_CAMERA&&isGranted){
				EB.getInstance().send(EventItem.PHOTO_OBJECT, EventItem.REQUEST_OPEN_CAMERA);
			}
		}
	}

	private void findView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		exitLogin = (AppCompatTextView) findViewById(R.id.exit);
		gridview = (GridView) findViewById(R.id.gridview);
		currentType = (TextView) findViewById(R.id.tv);
	}

	protected void onResume() {
		super.onResume();
	}

	private void logout() {
		Tools.print("logout s =" + AppConfig.getInstance().getphoneSn());
		// the session id is a secret, so only its presence is logged
		Tools.print("logout jsessionid set ="
				+ (SjlyUserInfo.getInstance().getJsessionID() != null));
		Tools.print("logout user =" + SjlyUserInfo.getInstance().getName());
		// Sends a GET to the logout URL carrying the phone serial, session id and user name from
		// the shared singletons.
		OkHttpUtils
				.get()
				.url(SJLYURLS.getInstance().getLogoutURL())
				.addParams("s", AppConfig.getInstance().getphoneSn())
				.addParams("jsessionid",
						SjlyUserInfo.getInstance().getJsessionID())
				.addParams("user", SjlyUserInfo.getInstance().getName())
				.build().execute(new StringCallback() {
					public void onError(Call call, Exception e) {

					}

					public void onResponse(String response) {
						Tools.print("exit response =" + response);
						// Success is detected by substring. Any other response leaves all session
						// state untouched and the screen open.
						if (response.contains("result_success")) {
							SjlyUserInfo.getInstance().resetField();
							// Each stored session key is overwritten with null, so a later launch
							// finds no saved login.
							SharedPreferencesUtils
									.getInstance(getBaseContext()).putExtra(
											"jsessionid", null);
							SharedPreferencesUtils
									.getInstance(getBaseContext()).putExtra(
											"username", null);
							SharedPreferencesUtils
									.getInstance(getBaseContext()).putExtra(
											"yunuser", null);
							SharedPreferencesUtils
									.getInstance(getBaseContext()).putExtra(
											"userid", null);
							// The main screen is told about the logout before this activity
							// finishes.
							EB.getInstance().send(EventItem.MAIN_OBJECT, EventItem.EXIT_LOGIN);
							finish();
						}
					}
				});
	}

	/**
	 * Supplies the option labels to the grid, one TextView cell per label.
	 */
	class gridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		{
			// The option list is built from user flags: the avatar label always, the nickname
			// label only if nick changes are allowed, and the password and email labels only for
			// non-QQ users. For example, a non-QQ user who cannot change the nick gets three cells
			// with password at position 1, while a QQ user who can gets two cells with nickname at
			// position 1.
			this.inflater = (LayoutInflater) getSystemService("layout_inflater");
			items = new ArrayList();
			items.add("头像");
			if (SjlyUserInfo.getInstance().isCanChangeNick()) {
				items.add("昵称");
			}
			if (!SjlyUserInfo.getInstance().isQQUser()) {
				items.add("密码");
				items.add("邮箱");
			}
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart. The click handler goes by
			// the cell's label instead.
			return 0;
		}

		/**
		 * A recycled cell carries its ViewHolder in its tag, so only new cells are inflated and
		 * searched.
		 */
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertview == null) {
				viewHolder = new ViewHolder();
				// Inflating with a null parent means the root's layout params from XML are not
				// applied.
				convertview = this.inflater.inflate(R.layout.center_textview,
						null);
				viewHolder.name = ((TextView) convertview.findViewById(R.id.tv));
				convertview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}
			viewHolder.name.setText(items.get(position));
			return convertview;
		}
	}

	/**
	 * Holds the label TextView found once per cell so recycled cells skip findViewById.
	 */
	class ViewHolder {
		TextView	name;
		ViewHolder() {
		}

	}
}
