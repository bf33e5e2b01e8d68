/*
 * Shows a private message thread with one member. Each page is fetched on AppConfig's executor,
 * parsed by Tools.getFriendChat and applied on the main thread through recyclerView.post. The
 * parse result is read as a list whose first element is a page of Items and whose second is the
 * url of the next, older page. The newest page replaces the list and scrolls to the bottom. Pages
 * pulled down later are put in front. The isLoading flag allows one request at a time, and
 * ReplyFragment, added into the reply container, handles sending.
 */
package cn.com.zennerio.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.utils.HttpUtil;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.SpannableUtils;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;

import com.afollestad.materialdialogs.color.CircleView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;

import qiu.niorgai.StatusBarCompat;

/**
 * 与一位会员的私信对话，底部是回复框ReplyFragment
 */
public class FriendChat extends BaseAppcompact {

	private Toolbar mToolbar;
	private SwipeRefreshLayout swipe;
	private RecyclerView recyclerView;
	private TextView prompt;
	private ProgressBar bar;
	private ReplyFragment replyFragment;
	private ChatAdapter adapter;
	private LayoutInflater inflater;
	// 对方会员id，回复时作为mmid发送
	private String id;
	private String nickName;
	// 按时间先后排列，最新的在最后
	private ArrayList<Item> items = new ArrayList<Item>();
	// 更早消息的下一页
	private String nextUrl;
	/**
	 * Set and cleared only on the main thread: set in load, cleared in the posted result.
	 */
	private boolean isLoading;

	@Override
	void setSkin() {
		StatusBarCompat.setStatusBarColor(this, CircleView.shiftColorDown(SkinManager.getManager().getColor()));
		mToolbar.setBackgroundColor(SkinManager.getManager().getColor());
		swipe.setColorSchemeColors(SkinManager.getManager().getColor());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.friend_chat);
		inflater = LayoutInflater.from(this);
		id = getIntent().getStringExtra("id");
		nickName = getIntent().getStringExtra("nickname");
		// Falls back to the "name" extra when "nickname" is missing or empty.
		if (TextUtils.isEmpty(nickName))
			nickName = getIntent().getStringExtra("name");
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		prompt = (TextView) findViewById(R.id.prompt);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		mToolbar.setTitle(StringUtil.getEmptyStringIfNull(nickName));
		// The title is a white text colour taken from resources, not from the skin.
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.mipmap.navigation_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ChatAdapter();
		recyclerView.setAdapter(adapter);
		// 下拉加载更早的消息
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no older page left, the spinner is stopped at once, or it would keep
				// turning.
				if (TextUtils.isEmpty(nextUrl)) {
					swipe.setRefreshing(false);
					JUtils.Toast("没有更早的消息了");
				} else {
					load(nextUrl, false);
				}
			}
		});
		prompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		replyFragment = new ReplyFragment();
		// The fragment goes into the reply container while the activity is being created. Its
		// emoji panel is closed first in onBackPressed.
		getSupportFragmentManager().beginTransaction().add(R.id.reply, replyFragment).commit();
		setSkin();
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Back closes the emoji panel first and leaves the screen only when no panel is open.
		if (replyFragment != null && replyFragment.isShowedEmoji()) {
			replyFragment.hideEmoji();
			return;
		}
		super.onBackPressed();
	}

	public String getId() {
		return id;
	}

	/**
	 * 重新读取最新一页（发送成功后由ReplyFragment调用）
	 */
	public void refresh() {
		// Without a member id no request is made, and the error prompt shows instead.
		if (TextUtils.isEmpty(id)) {
			prompt.setText("页面出错,无法读取信息");
			prompt.setVisibility(View.VISIBLE);
			return;
		}
		// The url is the member-message base, then the session id (empty if null), then "&mmid="
		// and the member id.
		load(SJLYURLS.getInstance().getMemberMessage() + StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getJsessionID())
				+ "&mmid=" + id, true);
	}

	private void load(final String url, final boolean isFirstPage) {
		// A call made while another is in flight is dropped. A dropped pull-down's spinner is
		// still cleared when the in-flight result reaches showResult.
		if (isLoading)
			return;
		isLoading = true;
		// The full-screen progress bar shows only when the first page loads into an empty list.
		// Pulling down uses the swipe spinner instead.
		if (isFirstPage && items.size() == 0) {
			bar.setVisibility(View.VISIBLE);
			prompt.setVisibility(View.GONE);
		}
		AppConfig.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> result = null;
				try {
					// Any network or parse exception becomes a null result, which showResult
					// treats as a failed load.
					result = Tools.getFriendChat(HttpUtil.getInputStream(url));
				} catch (Exception e) {
					result = null;
				}
				final ArrayList<Object> list = result;
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared before the finishing check, so it never stays set
						// when the result is thrown away.
						isLoading = false;
						if (isFinishing())
							return;
						showResult(list, isFirstPage);
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void showResult(ArrayList<Object> result, boolean isFirstPage) {
		bar.setVisibility(View.GONE);
		swipe.setRefreshing(false);
		// A null result, or one without both page and next url, counts as a failure. The shown
		// messages stay as they are, with a prompt if there are none or a toast otherwise.
		if (result == null || result.size() < 2) {
			if (items.size() == 0) {
				prompt.setText(getResources().getString(R.string.load_error));
				prompt.setVisibility(View.VISIBLE);
			} else {
				JUtils.Toast("读取失败");
			}
			return;
		}
		// Reverses a copy, so the parser's own list is left in its original order.
		ArrayList<Item> page = new ArrayList<Item>((ArrayList<Item>) result.get(0));
		// 服务器按时间倒序返回，显示时最新的在最下面
		Collections.reverse(page);
		if (isFirstPage) {
			items = page;
			nextUrl = (String) result.get(1);
			adapter.notifyDataSetChanged();
			if (items.size() > 0)
				recyclerView.scrollToPosition(items.size() - 1);
		} else {
			// Older messages go in front. With 20 shown and a page of 10, the new ones take
			// positions 0 to 9, and position 9, the newest of them, is scrolled into view.
			items.addAll(0, page);
			nextUrl = (String) result.get(1);
			adapter.notifyDataSetChanged();
			recyclerView.scrollToPosition(page.size() > 0 ? page.size() - 1 : 0);
		}
		// A successful but empty thread shows an invite to write instead of an error.
		if (items.size() == 0) {
			prompt.setText("还没有私信，说点什么吧");
			prompt.setVisibility(View.VISIBLE);
		} else {
			prompt.setVisibility(View.GONE);
		}
	}

	static class HoldView extends RecyclerView.ViewHolder {
		LinearLayout root;
		SimpleDraweeView icon;
		TextView name, time, content;
		LinearLayout pics;

		HoldView(View view) {
			super(view);
			root = (LinearLayout) view.findViewById(R.id.root);
			icon = (SimpleDraweeView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			content = (TextView) view.findViewById(R.id.content);
			pics = (LinearLayout) view.findViewById(R.id.pics);
		}
	}

	class ChatAdapter extends RecyclerView.Adapter<HoldView> {

		@Override
		public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
			return new HoldView(inflater.inflate(R.layout.friend_chat_item, parent, false));
		}

		@Override
		public void onBindViewHolder(HoldView holder, int position) {
			final Item item = items.get(position);
			// A message counts as the user's own only when its name is non-empty and equals the
			// signed-in user's name.
			boolean isMine = !TextUtils.isEmpty(item.getName()) && item.getName().equals(SjlyUserInfo.getInstance().getName());
			// 自己发的消息靠右
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				holder.root.setLayoutDirection(isMine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
			// One fixed background colour marks the user's own messages and another marks the
			// other member's.
			holder.content.setBackgroundColor(isMine ? 0xFFDCEDC8 : 0xFFEEEEEE);
			if (!TextUtils.isEmpty(item.getIcon()))
				holder.icon.setImageURI(Uri.parse(item.getIcon()));
			String name = TextUtils.isEmpty(item.getNickName()) ? item.getName() : item.getNickName();
			holder.name.setText(StringUtil.getEmptyStringIfNull(name));
			holder.time.setText(StringUtil.getEmptyStringIfNull(item.getTime()));
			SpannableUtils.getSpannableUtils().setText(FriendChat.this, holder.content,
					StringUtil.getEmptyStringIfNull(item.getContent()), item.getClickAreas());
			// Holders are recycled, so pictures from the previous binding are cleared before this
			// message's pictures are added.
			holder.pics.removeAllViews();
			final ArrayList<String> pics = item.getPics();
			if (pics != null && pics.size() > 0) {
				holder.pics.setVisibility(View.VISIBLE);
				// Each picture is an 80dp square with 4px margins on every side.
				int size = JUtils.dip2px(80);
				for (int i = 0; i < pics.size(); i++) {
					SimpleDraweeView pic = new SimpleDraweeView(FriendChat.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					params.setMargins(4, 4, 4, 4);
					pic.setLayoutParams(params);
					pic.setImageURI(Uri.parse(pics.get(i)));
					final int index = i;
					pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FriendChat.this, MaxImageViewpager.class);
							// Passes the message's whole picture list plus the tapped index, so
							// the viewer opens on that picture.
							intent.putStringArrayListExtra("pic", pics);
							intent.putExtra("index", index);
							startActivity(intent);
						}
					});
					holder.pics.addView(pic);
				}
			} else {
				holder.pics.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
