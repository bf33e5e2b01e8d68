/*
 * Shows a paged, pull-to-refresh list of rows fetched from a start URL given in the fragment
 * arguments, drawing each row with a layout picked by the row's view type (app, discovery, tag
 * strip, list, user, download record). onCreate sorts the start URL into modes that switch on the
 * favourite button and the long-press delete dialog, and loading starts either in onCreateView
 * (quick run) or the first time the page becomes visible. loadPage fetches and parses one page
 * into a next-page URL and a row list kept in tempList, then posts an outcome tagged with this
 * fragment's hash code. onEventMainThread takes that outcome on the main thread and builds the
 * adapter, appends, replaces on refresh, or shows a prompt. The items list is shared by that
 * handler, the click and long-press listeners and the adapter, so each of them reads whatever list
 * the last event installed.
 */
package cn.com.zennerio.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennerio.cache.AppManager;
import cn.com.zennerio.domian.AdvancedRecyclerView;
import cn.com.zennerio.domian.AllHandler;
import cn.com.zennerio.domian.AppField;
import cn.com.zennerio.domian.EB;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.RecyclerViewDecoration;
import cn.com.zennerio.domian.SJLYURLS;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.LoginActivity;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;
import cn.com.zennerio.utils.DownLoadUtils;
import cn.com.zennerio.utils.JUtils;
import cn.com.zennerio.utils.SkinManager;
import cn.com.zennerio.utils.StringUtil;
import cn.com.zennerio.utils.Tools;
import cn.com.zennerio.utils.UploadResult;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melnykov.fab.FloatingActionButton;
import com.rohit.recycleritemclicksupport.RecyclerItemClickSupport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class AppsRecyclerviewFragment extends BaseFragment
{

	/**
	 * View-type codes returned by getItemViewType and used by both the adapter and the row click
	 * listener; 0 (app) is also what any unknown or missing view type string falls back to.
	 */
	private final int app = 0;
	private final int faxian = 1;
	private final int tag = 2;
	private final int list = 3;
	private final int user = 4;
	private final int down=5;
	
	/**
	 * Mode flags set from the start URL in onCreate: the first three turn on the long-press delete
	 * dialog and pick which delete URL it builds, while isSpecialList shows the favourite button.
	 */
	private boolean isMyAppCollection;
	private boolean isMySpecialCollection;
	private boolean isDownloadRecord;
	private boolean isSpecialList;
	/**
	 * mIsQuickRun loads in onCreateView instead of on first visibility, mIsInitData makes start()
	 * run its first load at most once, and isDanymicSkin makes the list repaint on skin events.
	 */
	private boolean mIsQuickRun;
	private boolean mIsInitData;
	private boolean isDanymicSkin;

	/**
	 * Id taken from the membership query response; the favourite button only toggles once this is
	 * non-null.
	 */
	private String specailListID;

	/**
	 * Start page, reloaded by pull-to-refresh, retry and onResume, and matched against
	 * collection-state events.
	 */
	private String firstURL = "";

	private AdvancedRecyclerView mRootView;
	private RecycleAdapter appAdapter;
	private RecyclerView recyclerView;
	private FloatingActionButton collectionButton;
	private int mlastItem;
	/**
	 * Set once the bottom is reached with no further page to fetch.
	 */
	private boolean isShowOver;

	/**
	 * Next page link taken from each parsed page; null or two characters or fewer means there are
	 * no more pages.
	 */
	private String nextPageUrl;
	/**
	 * Next-page URLs already requested, so repeated bottom-scroll callbacks do not fetch the same
	 * page twice; a failed URL is removed again and a refresh clears the whole record.
	 */
	private ArrayList<String> downloadedURLs = new ArrayList<String>();
	/**
	 * Most recently parsed page, read by the event handler when it installs or appends rows.
	 */
	private ArrayList<Item> tempList = new ArrayList<Item>();
	/**
	 * Rows the adapter draws; replaced, appended to or cleared by the event handler and the delete
	 * callbacks.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * Whether the shown special list is in the user's collection; decides whether a button tap
	 * adds or deletes it.
	 */
	private boolean isSpecailCollectioned;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Takes the host off the stack once it is closing; a live host stays on it.
		if (getActivity().isFinishing())
			AppManager.getAppManager().finishActivity(getActivity());
		if (downloadedURLs != null)
		{
			downloadedURLs.clear();
		}
		downloadedURLs = null;
		if (tempList != null)
		{
			tempList.clear();
		}
		tempList = null;
		if (items != null)
		{
			items.clear();
		}
		items = null;

		if (appAdapter != null)
		{
			appAdapter = null;
		}
		appAdapter = null;

		if (AllHandler.getInstance().getNewAppHandler() != null)
		{
			AllHandler.getInstance().setNewAppHandler(null);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{

				}
				return false;
			}
		});
		// The flag is cleared before reloading so one change causes one reload; the spinner is set
		// here because loadPage only shows it itself when rows are already present.
		if (isMyAppCollection && AppField.isCollectionAppChange && mRootView!=null)
		{
			AppField.isCollectionAppChange=false;
			mRootView.getSwipeRefreshLayout().setRefreshing(true);
			loadPage(firstURL, true);
		}
		if (isMySpecialCollection && AppField.isCollectionSpecailChange&& mRootView!=null)
		{
			AppField.isCollectionSpecailChange=false;
			mRootView.getSwipeRefreshLayout().setRefreshing(true);
			loadPage(firstURL, true);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(getActivity());
		if (getArguments() != null)
		{
			firstURL = getArguments().getString("url");
			mIsQuickRun = getArguments().getBoolean("quickrun");
			isDanymicSkin= getArguments().getBoolean("dynamicskin");
			
			if (!TextUtils.isEmpty(firstURL))
			{
				if (firstURL.contains(SJLYURLS.getInstance().getMyCollectionApp()))
				{
					isMyAppCollection = true;
				} else if (firstURL.contains(SJLYURLS.getInstance().getMyCollectionSpecial()))
				{
					isMySpecialCollection = true;
				}
				else if (firstURL.contains(SJLYURLS.getInstance().getDownloadRecord()))
				{
					isDownloadRecord = true;
				}
			}
			
			// A special list needs a numeric id: "special_list_xml.jsp?id=12" sets the flag,
			// "special_list_xml.jsp?id=-3" does not. This check is separate from the ones above,
			// so it can hold alongside a collection mode.
			if (!TextUtils.isEmpty(firstURL) && firstURL.contains("special_list_xml.jsp?id=") && !firstURL.contains("special_list_xml.jsp?id=-"))
			{
				isSpecialList = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = (AdvancedRecyclerView) inflater.inflate(R.layout.advanced_recyclerview, container, false);
		findView();
		if (mIsQuickRun)
			start();
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// recyclerView is null until onCreateView has run, so a visibility change that comes
		// earlier does not start a load.
		if (isVisibleToUser && !mIsQuickRun && !mIsInitData && recyclerView != null)
		{
			Tools.print("here");
			start();
		}
	}

	
	
	public void start()
	{
		if (!mIsInitData)
		{
			mIsInitData = true;
			if ( mRootView != null)
			{
				mRootView.setOnRetry(new AdvancedRecyclerView.OnRetry() {
					@Override
					public void retry()
					{
						loadPage(firstURL, false);
					}
				});
			}
			loadPage(firstURL, false);
		}
	}

	@Override
	public void scrollToTop()
	{
		if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE)
			recyclerView.scrollToPosition(0);
	}

	@Override
	public void setSwipeToRefreshEnabled(Boolean value)
	{
		if (mRootView != null)
			mRootView.setSwipeToRefreshEnabled(value);
	}
	
	

	private void findView()
	{
		recyclerView = mRootView.getRecyclerView();
		if (isSpecialList)
		{
			collectionButton = (FloatingActionButton) mRootView.findViewById(R.id.collection);
			collectionButton.setVisibility(View.VISIBLE);
			collectionButton.attachToRecyclerView(recyclerView);
			collectionButton.setColorNormal(SkinManager.getManager().getColor());

			// Ripple colour is only set on Lollipop and newer; pressed colour is set everywhere,
			// both one shade darker than the skin colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				collectionButton.setColorRipple(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
			}
			collectionButton.setColorPressed(CircleView.shiftColorDown(SkinManager.getManager().getColor()));
			collectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Logged-in taps toggle the collection once the list id is known, otherwise a
					// toast asks the user to wait. Logged-out taps open LoginActivity with the
					// start URL as compareurl.
					if (SjlyUserInfo.getInstance().isLogined())
					{
						if (specailListID != null)
						{
							if (!isSpecailCollectioned)
								addSpecialCollection(specailListID);
							else
								delSpecialCollection(specailListID);
						} else
						{
							JUtils.Toast("少年稍等几秒才能点击哦");
						}
					} else
					{
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("comefrom", EventItem.APP_OBJECT);
						intent.putExtra("compareurl", firstURL);
						startActivity(intent);
					}
				}
			});
			// Fetches the current collection state so the button starts with the right icon and
			// gets the list id.
			if (SjlyUserInfo.getInstance().isLogined())
				getResultOfCollectionSpecail();
		}

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(0.8f), Gravity.TOP));

		mRootView.setOnScrollToBottom(new AdvancedRecyclerView.OnScrollToBottom() {
			@Override
			public void scrollToBottom()
			{
				// No usable next link marks the end of the list. Otherwise each URL is recorded
				// before loading, so a second bottom callback for the same page returns early.
				if (nextPageUrl == null || nextPageUrl.length() <= 2)
				{
					if (!isShowOver)
					{
						isShowOver = true;
					}
				}
				else
				{
					synchronized (this)
					{
						if (downloadedURLs.contains(nextPageUrl))
						{
							return;
						}
					}
					downloadedURLs.add(nextPageUrl);
					loadPage(nextPageUrl, false);
				}
			}
		});

		mRootView.setOnRefresh(new AdvancedRecyclerView.OnRefresh() {
			@Override
			public void refresh()
			{
				// Loads the first page with the refresh flag, so a non-empty result replaces the
				// list instead of being appended to it.
				loadPage(firstURL, true);
			}
		});
	}

	private void getResultOfCollectionSpecail()
	{
		OkHttpUtils.get().url("http://wap.market.example/app/findSpeMemberInfo.jsp").addParams("uri", URLEncoder.encode(firstURL)).addParams("jsessionid", SjlyUserInfo.getInstance().getJsessionID()).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e)
			{
				Tools.print("getResultOfCollectionSpecail  onError=" + e.getMessage());
			}

			@Override
			public void onResponse(String response)
			{
				Tools.print("response =" + response);
				if (!TextUtils.isEmpty(response))
				{
					UploadResult result = new UploadResult();
					result.parseResult(response);
					if (result.isResult())
					{
						isSpecailCollectioned = true;
						specailListID = result.getText();
						collectionButton.setImageResource(R.mipmap.action_favorited);
					} else
					{
						isSpecailCollectioned = false;
						specailListID = result.getText();
						collectionButton.setImageResource(R.mipmap.action_favorite);
					}
				}
			}
		});
	}

	private synchronized void loadPage(final String url, final boolean isFromRefresh)
	{

		// The spinner is only shown over a list that already has rows.
		if (mRootView != null && items != null && items.size() > 0)
		{
			mRootView.getSwipeRefreshLayout().setRefreshing(true);
		}
		Tools.print("apprecyclerfragment loadweb1 url =" + url);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e)
			{
				mRootView.getSwipeRefreshLayout().setRefreshing(false);
				EB.getInstance().send(getClassHashCode(), EventItem.FAIL, url);
				Tools.print("ee =" + e.getMessage());
			}

			@Override
			public String parseNetworkResponse(Response response) throws IOException
			{
				return super.parseNetworkResponse(response);
			}

			@Override
			public void inProgress(float progress)
			{
				super.inProgress(progress);
			}

			@Override
			public void onResponse(final String response)
			{
				mRootView.getSwipeRefreshLayout().setRefreshing(false);

				try
				{
					// The parsed list holds the next-page URL at index 0 and the rows at index 1,
					// as the casts below show. tempList is overwritten here, before the event is
					// handled, which is why the handler reads the field rather than receiving the
					// page.
					ArrayList<Object> list = Tools.getList(response);
					if (list == null)
					{
						EB.getInstance().send(getClassHashCode(), EventItem.FAIL, url);
					} else
					{
						nextPageUrl = (String) list.get(0);
						tempList = (ArrayList<Item>) list.get(1);
						if (tempList != null && tempList.size() != 0)
						{
							if (!isFromRefresh)
								EB.getInstance().send(getClassHashCode(), EventItem.SUCCESS);
							else
								EB.getInstance().send(getClassHashCode(), 18);
						} else
						{
							// An empty page after existing rows ends paging by clearing the next
							// link. For example, if a refresh returns no rows while 20 are shown,
							// the 20 rows stay on screen and no further page is requested.
							if (items != null && items.size() > 0)
							{
								nextPageUrl = null;
							} else
							{
								EB.getInstance().send(getClassHashCode(), EventItem.ZERO);
							}
						}
					}

				} catch (Exception e)
				{
					Tools.print("E =" + e.getMessage());
					EB.getInstance().send(getClassHashCode(), EventItem.FAIL, url);
				}
			}
		});
	}

	private int getClassHashCode()
	{
		return this.hashCode();
	}

	
	public void onEventMainThread(EventItem item)
	{
		if (item.getReceiveObject() == getClassHashCode())
		{
			switch (item.getMessageType())
			{
				case EventItem.FAIL:
					Tools.print("FAIL");
					// Forgetting the failed URL lets the next bottom scroll request it again; the
					// first URL is never recorded, so a failed first page has nothing to remove.
					if (downloadedURLs != null)
					{
						String url = (String) item.getOb();
						downloadedURLs.remove(url);
					}

					// With no rows the whole view switches to an error prompt, and its retry hook
					// reloads the first page; with rows on screen only a short snackbar appears.
					if (items == null || items.size() == 0)
					{
						mRootView.showPrompt(getResources().getString(R.string.load_error));
						Tools.print("显示初次加载出错");
					} else
						Snackbar.make(mRootView, "加载出错,下拉重试", Snackbar.LENGTH_SHORT).show();
					break;
				case EventItem.SUCCESS:
					// The first success takes over the page list itself as items, creates the
					// adapter and attaches the click listeners once. Later successes go to the
					// else branch.
					if (appAdapter == null)
					{
						items = tempList;

						appAdapter = new RecycleAdapter();
						recyclerView.setAdapter(appAdapter);

						RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
							@Override
							public void onItemClicked(RecyclerView recyclerView, final int position, View v)
							{
								Intent intent= null;
								// Dispatches on the tapped row's view type: app and download rows
								// open the detail page, tag rows do nothing here because their
								// inner strip handles taps, discovery and list rows open
								// WrapContentActivity with their first WrapInfo, and user rows
								// open the member view.
								switch (appAdapter.getItemViewType(position))
								{
									case app:
									case down:
										Tools.jumpDetail(getActivity(), items.get(position));
										break;
									case tag:
										break;
									case faxian:
									case list:
										 intent = new Intent(getActivity(), WrapContentActivity.class);
										Bundle bundle = new Bundle();
										// Without WrapInfos the activity still starts, only with
										// no data extra.
										if (items.get(position).getWrapInfos() != null)
										{
											bundle.putSerializable("data", items.get(position).getWrapInfos().get(0));
											intent.putExtras(bundle);
										}
										break;
									case user:
										Tools.watchMember(getActivity(), null, items.get(position).getID(), null);
										break;

								}
								if (intent != null)
								{
									startActivity(intent);
								}
							}
						});

						// The delete dialog exists only in the collection and download-record
						// modes. It offers one delete entry, plus delete-all for download records,
						// which maps to choice 1.
						if (isMyAppCollection || isMySpecialCollection || isDownloadRecord)
						{
							RecyclerItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new RecyclerItemClickSupport.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClicked(RecyclerView recyclerView, final int position, View v)
								{
									MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(getActivity());
									adapter.add(new MaterialSimpleListItem.Builder(getActivity())
											.content("删除")
											.icon(R.mipmap.delete)
											.backgroundColor(Color.WHITE)
											.build());
									if (isDownloadRecord)
									{
										adapter.add(new MaterialSimpleListItem.Builder(getActivity())
												.content("删除全部")
												.icon(R.mipmap.delete)
												.backgroundColor(Color.WHITE)
												.build());
									}
									new MaterialDialog.Builder(getActivity())
											.adapter(adapter, new MaterialDialog.ListCallback() {
												@Override
												public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
												{
													switch (which)
													{
														case 0:
															String url;
															// Each mode deletes by a different key: special
															// collections by the row id, app collections by the
															// row id plus its app type, and download records by
															// the download id.
															if (isMySpecialCollection)
															{
																url = SJLYURLS.getInstance().getDelCollectionSpecail() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + items.get(position).getID();
															} else if (isMyAppCollection)
															{
																url = SJLYURLS.getInstance().getDelFavAsUser() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + items.get(position).getID() + "&apptype=" + items.get(position).getAppType();
															} else
															{
																url = SJLYURLS.getInstance().getDelDownloadRecord() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + items.get(position).getDownloadID();
															}
															OkHttpUtils.get().url(url).build().execute(new StringCallback() {
																@Override
																public void onError(Call call, Exception e)
																{
																	Tools.print("del fav Exception =" + e.getMessage());
																}

																@Override
																public void onResponse(String response)
																{
																	Tools.print("del fav response =" + response);
																	if (!TextUtils.isEmpty(response))
																	{
																		UploadResult result = new UploadResult();
																		result.parseResult(response);
																		if (result.isResult())
																		{
																			if (items != null && items.size() > 0)
																			{
																				// Removes the row found at the pressed position when
																				// the dialog opened, then redraws the whole list.
																				items.remove(items.get(position));
																				if (appAdapter != null)
																					appAdapter.notifyDataSetChanged();
																			}
																		} else
																		{
																			JUtils.Toast(result.getText());
																		}
																	}
																}
															});
															break;
														case 1:
															new MaterialDialog.Builder(getActivity())
																	.title("全部删除")
																	.content("删除全部的下载记录吗?")
																	.positiveText("确认")
																	.negativeText("取消")
																	.onPositive(new MaterialDialog.SingleButtonCallback() {
																		@Override
																		public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
																		{
																			String url = SJLYURLS.getInstance().getDelAllDownloadRecord() + SjlyUserInfo.getInstance().getJsessionID();
																			OkHttpUtils.get().url(url).build().execute(new StringCallback() {
																				@Override
																				public void onError(Call call, Exception e)
																				{
																					Tools.print("del fav Exception =" + e.getMessage());
																				}

																				@Override
																				public void onResponse(String response)
																				{
																					Tools.print("del fav response =" + response);
																					if (!TextUtils.isEmpty(response))
																					{
																						UploadResult result = new UploadResult();
																						result.parseResult(response);
																						if (result.isResult())
																						{
																							if (items != null && items.size() > 0)
																							{
																								// Clearing the next link after delete-all stops the
																								// bottom scroll from pulling old pages back in.
																								nextPageUrl=null;
																								items.clear();
																								if (appAdapter != null)
																									appAdapter.notifyDataSetChanged();
																							}
																						} else
																						{
																							JUtils.Toast(result.getText());
																						}
																					}
																				}
																			});
																			dialog.dismiss();
																		}
																	})
																	.onNegative(new MaterialDialog.SingleButtonCallback() {
																		@Override
																		public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
																		{
																			dialog.dismiss();
																		}
																	})
																	.theme(Theme.LIGHT)
																	.show();
															break;
													}
													// Closes the choice dialog after either entry; the
													// delete-all confirmation opens as a separate
													// dialog.
													dialog.dismiss();
												}
											})
											.theme(Theme.LIGHT)
											.show();
									return false;
								}
							});
						}
						firstSuccess();
					} else
					{
						// A list emptied earlier (for example by delete-all) is replaced with the
						// new page and the list view is shown again; otherwise the page is
						// appended.
						if (items.size() == 0)
						{
							items = tempList;
							firstSuccess();
						} else
						{
							items.addAll(tempList);
						}

						appAdapter.notifyDataSetChanged();
					}
					break;
				case EventItem.ZERO:
					Tools.print("ZERO");
					if (mRootView != null)
					{
						mRootView.showPrompt(getResources().getString(R.string.zero_app));
					}
					break;
				// Refresh result: the requested-page record is cleared so paging can start over,
				// and the new page replaces the old rows.
				case 18:
					Tools.print("REFRESH");
					if (downloadedURLs != null)
					{
						downloadedURLs.clear();
					}

					if (items != null)
					{
						items.clear();
					}

					items = tempList;
					if (appAdapter != null)
					{
						appAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
		else if(EventItem.APP_OBJECT==item.getReceiveObject())
		{
			switch (item.getMessageType())
			{
				case EventItem.SKIN:
					// Only skin-following pages repaint. Rebinding picks up the new skin colour
					// used for buttons and tags, and the progress bar gets the new tint.
					if(isDanymicSkin)
					{
						if (appAdapter!=null)
						{
							appAdapter.notifyDataSetChanged();
						}
						if(mRootView!=null&&mRootView.getBar()!=null)
							mRootView.getBar().setProgressTintList(SkinManager.getManager().getPressStateList());
					}
					break;
				case EventItem.SNACKBAR:
					// Only the page the user can see shows the network dialog, so hidden pages in
					// the same pager do not each open one.
					if (getUserVisibleHint())
					{
						new MaterialDialog.Builder(getActivity())
								.title("提示")
								.content("网络不可用,设置中开启")
								.positiveText("设置")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
									{
										startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
									}
								})
								.show();
					}
					// falls through to the collection check
				case EventItem.COLLECTION_STATE:
					String compareUrl = (String) item.getOb();
					// endsWith lets an event that carries a full URL match this page. For example,
					// an event ending in "special_list_xml.jsp?id=12" refreshes the button of the
					// fragment opened on that list.
					if(compareUrl!=null&&compareUrl.endsWith(firstURL))
					{
						getResultOfCollectionSpecail();	
					}
					break;
			}
		}
	}

	private void firstSuccess()
	{
		if (mRootView != null)
			mRootView.showRecyclerView();
	}

	private void addSpecialCollection(String specailID)
	{
		if (SjlyUserInfo.getInstance().isLogined())
		{
			OkHttpUtils.get().url(SJLYURLS.getInstance().getAddCollectionSpecail() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + specailID).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e)
				{
					JUtils.Toast("服务器出错");
				}

				@Override
				public void onResponse(String response)
				{
					Tools.print("add response =" + response);
					UploadResult uploadResult = new UploadResult();
					uploadResult.parseResult(response);
					if (uploadResult.isResult())
					{
						isSpecailCollectioned = true;
						AppField.isCollectionSpecailChange=true;
						collectionButton.setImageResource(R.mipmap.action_favorited);
					} else
					{
						isSpecailCollectioned = false;
						collectionButton.setImageResource(R.mipmap.action_favorite);
					}
				}
			});
		} else
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	private void delSpecialCollection(String specailID)
	{
		if (SjlyUserInfo.getInstance().isLogined())
		{
			OkHttpUtils.get().url(SJLYURLS.getInstance().getDelCollectionSpecail() + SjlyUserInfo.getInstance().getJsessionID() + "&id=" + specailID).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e)
				{
					JUtils.Toast("服务器出错");
				}

				@Override
				public void onResponse(String response)
				{
					Tools.print("add response =" + response);
					UploadResult uploadResult = new UploadResult();
					uploadResult.parseResult(response);
					if (uploadResult.isResult())
					{
						AppField.isCollectionSpecailChange=true;
						isSpecailCollectioned = false;
						collectionButton.setImageResource(R.mipmap.action_favorite);
					}
					else
					{
						isSpecailCollectioned = true;
						collectionButton.setImageResource(R.mipmap.action_favorited);
					}
				}
			});
		} else
			getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * Adapter over the fragment's items list, choosing a holder layout from getItemViewType; app,
	 * list and user rows share one layout.
	 */
	public class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder holer = null;
			View v;
			switch (viewType)
			{
				case app:
				case list:
				case user:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false);
					holer = new OneViewHolder(v);
					break;
				case faxian:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_faxian, parent, false);
					holer = new FourViewHolder(v);
					break;
				case tag:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_recyclerview, parent, false);
					holer = new FiveViewHolder(v);
					break;
				case down:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_record_item, parent, false);
					holer = new DownLoadHolder(v);
					break;
			}
			return holer;
		}



		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			final Item item = items.get(position);
			Uri uri;
			switch (getItemViewType(position))
			{
				case app:
				case list:
				case user:

					final OneViewHolder oneViewHolder = (OneViewHolder) holder;
					if (item.isShowRedColorTime())
					{
						oneViewHolder.middle.setTextColor(getResources().getColor(R.color.red));
					} else
					{
						oneViewHolder.middle.setTextColor(getResources().getColor(R.color.gray_second));
					}
					// The icon depends on a user setting; when it is off, the view is removed from
					// the layout rather than left blank.
					if (SettingItem.getInstance().isShowIcon())
					{
						uri = Uri.parse(item.getIcon());
						oneViewHolder.icon.setImageURI(uri);
						oneViewHolder.icon.setVisibility(View.VISIBLE);
					} else
					{
						oneViewHolder.icon.setVisibility(View.GONE);
					}

					String apptype = item.getAppType();
					// A null app type hides the label and makes the button invisible, so it keeps
					// its space. Games and software get an action button: installed and updatable
					// shows upgrade, installed shows open, not installed shows download.
					if (apptype == null)
					{
						oneViewHolder.lable.setVisibility(View.GONE);
						oneViewHolder.rightButton.setVisibility(View.INVISIBLE);
					} else if (apptype.equals("game") || apptype.equals("soft"))
					{
						oneViewHolder.lable.setVisibility(View.GONE);
						final String packageName = item.getPackageName();

						oneViewHolder.rightButton.setVisibility(View.VISIBLE);
						oneViewHolder.rightButton.setTextColor(SkinManager.getManager().getColor());
						if (Tools.checkInstalled(packageName))
						{
							if (Tools.checkCanUpdate(getActivity(), packageName))
							{
								oneViewHolder.rightButton.setText("升级");
								oneViewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v)
									{
										// Downloads go through DownLoadUtils unless the user chose
										// the phone's browser, in which case the package page is
										// opened with ACTION_VIEW.
										if (!SettingItem.getInstance().isUsePhoneWebDownload())
											DownLoadUtils.getInstance(getActivity()).prepareDownload(StringUtil.getUserDownPath(SJLYURLS.getInstance().getPackageUrl() + packageName), v);
										else
										{
											Uri pageUri = Uri.parse(SJLYURLS.getInstance().getPackageExplorUrl() + packageName);
											Intent intent = new Intent(Intent.ACTION_VIEW, pageUri);
											startActivity(intent);
										}
									}
								});
							} else
							{
								oneViewHolder.rightButton.setText("打开");
								oneViewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v)
									{
										Tools.openApp(getActivity(), packageName);
									}
								});
							}
						} else
						{
							oneViewHolder.rightButton.setText("下载");
							oneViewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v)
								{
									Tools.print("下载 click");
									if (!SettingItem.getInstance().isUsePhoneWebDownload())
										DownLoadUtils.getInstance(getActivity()).prepareDownload(StringUtil.getUserDownPath(SJLYURLS.getInstance().getPackageUrl() + packageName), v);
									else
									{
										Uri pageUri = Uri.parse(SJLYURLS.getInstance().getPackageExplorUrl() + packageName);
										Intent intent = new Intent(Intent.ACTION_VIEW, pageUri);
										startActivity(intent);
									}
								}
							});
						}

					} else if (apptype.equals("list"))
					{
						oneViewHolder.lable.setVisibility(View.VISIBLE);
						oneViewHolder.lable.setSupportBackgroundTintList(SkinManager.getManager().getPressStateList());
						oneViewHolder.lable.setText("专题");
						oneViewHolder.rightButton.setVisibility(View.GONE);
					} else
					{
						oneViewHolder.lable.setVisibility(View.GONE);
						oneViewHolder.rightButton.setVisibility(View.GONE);
					}
					oneViewHolder.name.setText(item.getTitle());
					// When the middle text is present it goes into the left view and the middle
					// view is padded on its right. Otherwise the left view is hidden and the
					// middle view gets a 16dp left padding to keep its position.
					if (!TextUtils.isEmpty(item.getMiddle()))
					{
						oneViewHolder.left.setText(item.getMiddle());
						oneViewHolder.left.setVisibility(View.VISIBLE);
						oneViewHolder.middle.setPadding(0, 0, JUtils.dip2px(12), JUtils.dip2px(4));
					} else
					{
						oneViewHolder.left.setVisibility(View.GONE);
						oneViewHolder.middle.setPadding(JUtils.dip2px(16), 0, 0, JUtils.dip2px(4));
					}
					oneViewHolder.middle.setText(item.getRight());
					oneViewHolder.introduce.setText(item.getComment());

					break;
				case faxian:
					final FourViewHolder fourViewHolder = (FourViewHolder) holder;
					// The icon needs more than two characters of URL as well as the setting; a row
					// without a title shows its comment centred instead of below a name.
					if (SettingItem.getInstance().isShowIcon() && item.getIcon() != null && item.getIcon().length() > 2)
					{
						uri = Uri.parse(item.getIcon());
						fourViewHolder.icon.setImageURI(uri);
						fourViewHolder.icon.setVisibility(View.VISIBLE);
					} else
					{
						fourViewHolder.icon.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(item.getTitle()))
					{
						fourViewHolder.name.setVisibility(View.VISIBLE);
						fourViewHolder.introduce.setVisibility(View.VISIBLE);
						fourViewHolder.introduceCenter.setVisibility(View.GONE);
						fourViewHolder.name.setText(item.getTitle());
						fourViewHolder.introduce.setText(item.getComment());

					} else
					{
						fourViewHolder.name.setVisibility(View.GONE);
						fourViewHolder.introduce.setVisibility(View.GONE);
						fourViewHolder.introduceCenter.setVisibility(View.VISIBLE);
						fourViewHolder.introduceCenter.setText(item.getComment());
					}
					break;
				case down:
					DownLoadHolder downLoadHolder= (DownLoadHolder) holder;
					downLoadHolder.name.setText(item.getTitle());
					downLoadHolder.left.setText(item.getRight());
					break;
				case tag:
					FiveViewHolder fiveViewHolder = (FiveViewHolder) holder;
					TagAdapter adapter = (TagAdapter) fiveViewHolder.recyclerView.getAdapter();
					// The inner horizontal strip is built once per holder, with its layout,
					// spacing, adapter and tap handler; a holder that already has an adapter is
					// only redrawn.
					if (adapter == null)
					{
						LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
						mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
						fiveViewHolder.recyclerView.setLayoutManager(mLayoutManager);
						fiveViewHolder.recyclerView.addItemDecoration(new RecyclerViewDecoration(JUtils.dip2px(8), Gravity.LEFT));

						adapter = new TagAdapter(items.get(position).getWrapInfos());
						fiveViewHolder.recyclerView.setAdapter(adapter);
						fiveViewHolder.recyclerView.setNestedScrollingEnabled(false);

						RecyclerItemClickSupport.addTo(fiveViewHolder.recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
							@Override
							public void onItemClicked(RecyclerView recyclerView, int innerPosition, View v)
							{
								Bundle bundle = new Bundle();
								Intent intent;
								// autoInflate decides the target: WrapContentActivity with the
								// tapped WrapInfo, or LoginActivity when a tag needs a session and
								// the user is logged out.
								if (autoInflate(items.get(position).getWrapInfos().get(innerPosition)))
								{
									intent = new Intent(getActivity(), WrapContentActivity.class);
									bundle.putSerializable("data", items.get(position).getWrapInfos().get(innerPosition));
									intent.putExtras(bundle);
								} else
									intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
							}
						});

					} else
					{
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}

		/**
		 * Draws one skin-tinted chip per WrapInfo name for a tag row's strip.
		 */
		public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		{

			private ArrayList<WrapInfo> wrapInfos;

			public TagAdapter(ArrayList<WrapInfo> wrapInfos)
			{
				this.wrapInfos = wrapInfos;
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag, parent, false);
				return new InnerOneViewHolder(v);
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
			{
				InnerOneViewHolder innerOneViewHolder = (InnerOneViewHolder) holder;
				innerOneViewHolder.tag.setText(wrapInfos.get(position).getName());
				innerOneViewHolder.tag.setSupportBackgroundTintList(SkinManager.getManager().getPressStateList());
			}

			@Override
			public int getItemCount()
			{
				return wrapInfos.size();
			}

			public class InnerOneViewHolder extends RecyclerView.ViewHolder
			{

				AppCompatTextView tag;

				public InnerOneViewHolder(View view)
				{
					super(view);
					tag = (AppCompatTextView) view.findViewById(R.id.tag);
				}

			}


		}

		private boolean autoInflate(WrapInfo wrapInfo)
		{
			Tag tag;
			for (int i = 0; i < wrapInfo.getTags().size(); i++)
			{
				tag = wrapInfo.getTags().get(i);
				if (tag.getUrl().contains("action=login"))
				{
					if (!SjlyUserInfo.getInstance().isLogined())
					{
						return false;
					} else
					{
						tag.setUrl(tag.getUrl().replace("action=login", "jsessionid=" + SjlyUserInfo.getInstance().getJsessionID()));
					}
				} else
				{
					return true;
				}
			}
			return true;
		}

		@Override
		public int getItemCount()
		{
			if (items.size() > 50)
			{
				recyclerView.setVerticalScrollBarEnabled(true);
			} else
			{
				recyclerView.setVerticalScrollBarEnabled(false);
			}
			return items.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			int value = 0;

			String viewType = items.get(position).getViewType();
			if (viewType != null)
			{
				if (viewType.equals("tag"))
				{
					value = tag;
				} else if (viewType.equals("app"))
				{
					value = app;
				} else if (viewType.equals("faxian"))
				{
					value = faxian;
				} else if (viewType.equals("list"))
				{
					value = list;
				} else if (viewType.equals("user"))
				{
					value = user;
				}
				else if (viewType.equals("down"))
				{
					value = down;
				}
			}
			return value;
		}

		/**
		 * Caches the views of the shared app, list and user layout so binding avoids repeated
		 * lookups.
		 */
		public class OneViewHolder extends RecyclerView.ViewHolder
		{

			ViewGroup rootView;
			SimpleDraweeView icon;
			TextView rightButton;
			TextView left;
			TextView middle;
			TextView name;
			AppCompatTextView lable;
			ImageView line;
			TextView introduce;

			public OneViewHolder(View view)
			{
				super(view);
				rootView = (ViewGroup) view.findViewById(R.id.relative);
				icon = (SimpleDraweeView) view.findViewById(R.id.icon);
				rightButton = (TextView) view.findViewById(R.id.button);
				name = (TextView) view.findViewById(R.id.name);
				lable = (AppCompatTextView) view.findViewById(R.id.lable);
				left = (TextView) view.findViewById(R.id.left);
				middle = (TextView) view.findViewById(R.id.middle);
				line = (ImageView) view.findViewById(R.id.line);
				introduce = (TextView) view.findViewById(R.id.introduce);
			}
		}

		/**
		 * Holds the discovery layout; name and introduce show titled rows, introduceCenter shows
		 * untitled ones.
		 */
		public class FourViewHolder extends RecyclerView.ViewHolder
		{

			ImageView icon;
			TextView introduce;
			TextView introduceCenter;
			TextView name;

			public FourViewHolder(View view)
			{
				super(view);
				icon = (SimpleDraweeView) view.findViewById(R.id.icon);
				introduce = (TextView) view.findViewById(R.id.content1);
				introduceCenter = (TextView) view.findViewById(R.id.content2);
				name = (TextView) view.findViewById(R.id.name);
			}
		}

		/**
		 * Holds the nested horizontal list of a tag row, which keeps its adapter across binds.
		 */
		public class FiveViewHolder extends RecyclerView.ViewHolder
		{

			RecyclerView recyclerView;

			public FiveViewHolder(View view)
			{
				super(view);
				recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
			}
		}

		/**
		 * Holds the download-record layout: title and the row's right text.
		 */
		public class DownLoadHolder extends RecyclerView.ViewHolder
		{

			TextView name;
			TextView left;

			public DownLoadHolder(View view)
			{
				super(view);
				name = (TextView) view.findViewById(R.id.name);
				left=(TextView)view.findViewById(R.id.left);
			}
		}

	}

}
