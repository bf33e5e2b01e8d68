/*
 * Turns text plus a list of click areas into a clickable TextView and sends each tap to an in-app
 * screen or a browser. setText puts a ClickSpan on each area, and an emoji area also gets an
 * ImageSpan from FaceConversionUtil. It then installs MyLinkMovementMethod so taps reach the
 * spans. ClickSpan.onClick branches on the area type: app areas open a detail page by package
 * name, user areas open a member page, and tag areas go through jumpToFaxian. Web areas are
 * matched against known market URL patterns to pull out a package name or numeric id, and fall
 * back to openUrl.
 */
package cn.com.zennerio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.ClickArea;
import cn.com.zennerio.domian.EventItem;
import cn.com.zennerio.domian.Item;
import cn.com.zennerio.domian.MyLinkMovementMethod;
import cn.com.zennerio.domian.SjlyUserInfo;
import cn.com.zennerio.domian.Tag;
import cn.com.zennerio.domian.WrapInfo;
import cn.com.zennerio.market.Detail_Web;
import cn.com.zennerio.market.R;
import cn.com.zennerio.market.WrapContentActivity;

import facedemo.FaceConversionUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class SpannableUtils {

	/**
	 * Created lazily and shared; the object holds no other state, but an outer instance is needed
	 * because ClickSpan is an inner class that calls openUrl.
	 */
	private static SpannableUtils spannableUtils;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SpannableUtils getSpannableUtils() {
		if (spannableUtils == null) {
			spannableUtils = new SpannableUtils();
		}
		return spannableUtils;
	}

	/**
	 * Each area's start and end are character offsets into content and go straight to setSpan, so
	 * they must satisfy 0 <= start <= end <= content.length() or setSpan throws; area types other
	 * than the five listed add no span.
	 */
	public void setText(Activity activity, TextView textView, String content,
			ArrayList<ClickArea> arraylist) {
		// With a null or empty list the plain string is set and no movement method is installed.
		if (arraylist != null && arraylist.size() != 0) {
			SpannableString spannableString = new SpannableString(content);
			Iterator<ClickArea> iterator = arraylist.iterator();
			while (iterator.hasNext()) {
				ClickArea clickArea = iterator.next();
				switch (clickArea.getType()) {
				case EventItem.WEBPAGE:
				case EventItem.USER:
				case EventItem.APP:
				case EventItem.TAG:
					// EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the area is
					// not covered by the span.
					spannableString.setSpan(new ClickSpan(activity, clickArea),
							clickArea.getStart(), clickArea.getEnd(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					break;
				case EventItem.EMOJIICON:
					ImageSpan imageSpan = FaceConversionUtil.getInstace().getImageSpan(
							activity, clickArea.getSubContent());
					// When no image matches the emoji text, the raw text stays visible but is
					// still made clickable below.
					if (imageSpan != null) {
						spannableString.setSpan(imageSpan,
								clickArea.getStart(), clickArea.getEnd(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// 表情区域同样挂上点击区域
					spannableString.setSpan(new ClickSpan(activity, clickArea),
							clickArea.getStart(), clickArea.getEnd(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					break;

				default:
					break;
				}
			}
			// Without a link-style movement method, ClickableSpan.onClick is never called for
			// taps.
			textView.setMovementMethod(MyLinkMovementMethod.getInstance());
			textView.setText(spannableString);
		} else {
			textView.setText(content);
		}
	}

	/**
	 * Builds a WrapInfo holding one "community" tag whose URL carries the URL-encoded tag name and
	 * the current session id, then opens WrapContentActivity with it under the extra key "data".
	 */
	public static void jumpToFaxian(Activity activity, String tagName) {
		Intent intent = new Intent(activity, WrapContentActivity.class);
		WrapInfo wrapInfo = new WrapInfo();
		ArrayList<Tag> tags = new ArrayList<Tag>();
		Tag tag = new Tag();
		tag.setName(tagName);
		tag.setType("community");
		// The single-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+', so a tag name "a b" is sent as "a+b".
		tag.setUrl("http://wap.appmarket.example/app/faxian.jsp?tagname="
				+ URLEncoder.encode(tagName) + "&jsessionid="
				+ SjlyUserInfo.getInstance().getJsessionID());
		tags.add(tag);
		wrapInfo.setTags(tags);
		wrapInfo.setName(tagName);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", wrapInfo);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public void openUrl(Activity activity, String url) {

		Intent intent = null;
		if (!url.contains("appmarket.example")) {
			url = "http://wap.appmarket.example/app/t.jsp?url="
					+ URLEncoder.encode(url);
		}
		// The AppConfig setting picks the target: when it is off the link opens in the in-app
		// Detail_Web screen with from=down.
		if (!AppConfig.getInstance().isWebByExplor()) {
			intent = new Intent(activity, Detail_Web.class);
			intent.putExtra("url", url);
			intent.putExtra("from", "down");
			activity.startActivity(intent);
		} else {
			try {
				// getExplorPath removes "/cmwap" and appends from=explor, but only when the path
				// does not end in an apk extension.
				Uri uri = Uri.parse(StringUtil.getExplorPath(url));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(activity, Detail_Web.class);
				intent.putExtra("url", url);
				intent.putExtra("from", "down");
				activity.startActivity(intent);
			} catch (Exception ex) {
				intent = new Intent(activity, Detail_Web.class);
				intent.putExtra("url", url);
				intent.putExtra("from", "down");
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Reads type, subContent and package name from the ClickArea once, at construction. It is not
	 * static because onClick calls the outer openUrl.
	 */
	public class ClickSpan extends ClickableSpan {
		private Activity activity;
		private int type;
		/**
		 * Set only through setPressed and read only by updateDrawState.
		 */
		private boolean isPressed;
		private String subContent;
		private String packageName;

		public ClickSpan(Activity activity, ClickArea clickArea) {
			this.activity = activity;
			this.type = clickArea.getType();
			this.subContent = clickArea.getSubContent();
			this.packageName = clickArea.getPackageName();
		}

		@Override
		public void onClick(View widget) {
			// A null subContent only logs, for every type, including APP, which itself uses
			// packageName; the selection is still cleared afterwards.
			if (subContent != null) {
				switch (type) {
				case EventItem.APP:
					Item item = new Item();
					item.setPackageName(packageName);
					Tools.jumpDetail(activity, item);

					break;

				// The web-link patterns are tried in order and the first match wins, so a link
				// with caction=explor always goes to openUrl even if it also fits a later pattern.
				case EventItem.WEBPAGE:
					if (subContent.contains("caction=explor")) {
						openUrl(activity, subContent);
					} else if (subContent
							.contains("http://wap.appmarket.example/apk/")
							|| subContent.contains("package=")) {

						// For the /apk/ form the package is everything after that prefix, e.g.
						// ".../apk/com.foo.bar" gives "com.foo.bar".
						String subContent_packageId = "";
						if (subContent
								.contains("http://wap.appmarket.example/apk/")) {
							subContent_packageId = subContent
									.substring(subContent
											.indexOf("http://wap.appmarket.example/apk/")
											+ "http://wap.appmarket.example/apk/"
													.length(),
											subContent.length());
						} else {
							// A trailing "&" lets CutStringDoSomething find an end marker when
							// package= is the last parameter: "x?package=com.a" gives "com.a". The
							// change is stored in the field, so openUrl below also receives the
							// added "&".
							subContent = subContent + "&";
							subContent_packageId = StringUtil
									.CutStringDoSomething(subContent,
											"package=", "&");
						}
						// The extracted value is treated as a package only if it is non-empty,
						// contains a dot and is under 50 characters; otherwise the whole link
						// opens as a page.
						if (TextUtils.isEmpty(subContent_packageId)
								|| !subContent_packageId.contains(".")
								|| subContent_packageId.length() >= 50) {

							openUrl(activity, subContent);
						} else {
							Item tempItem = new Item();
							tempItem.setPackageName(subContent_packageId);
							Tools.jumpDetail(activity, tempItem);
						}

					} else if (subContent
							.contains("http://wap.appmarket.example/mobile/softshow.jsp?id=")
							|| subContent
									.contains("http://soft.appmarket.example/down/")) {
						// The softshow form reads the id from after "id=" to the end, and the
						// down/ form reads it up to ".html", e.g. ".../down/123.html" gives 123.
						// Non-digits or a missing ".html" throw, the exception is swallowed, and
						// id stays 0.
						int id = 0;
						try {
							if (subContent
									.contains("http://wap.appmarket.example/mobile/softshow.jsp?id=")) {
								id = Integer
										.parseInt(subContent
												.substring(
														subContent
																.indexOf("http://wap.appmarket.example/mobile/softshow.jsp?id=")
																+ "http://wap.appmarket.example/mobile/softshow.jsp?id="
																		.length(),
														subContent.length()));
							} else {
								id = Integer
										.parseInt(subContent
												.substring(
														subContent
																.indexOf("http://soft.appmarket.example/down/")
																+ "http://soft.appmarket.example/down/"
																		.length(),
														subContent
																.indexOf(".html")));
							}
						} catch (Exception e) {
						}
						// Only a positive parsed id opens the soft detail page; zero, whether from
						// a failed parse or a literal 0, opens the link instead.
						if (id > 0) {
							Item tempItem = new Item();
							tempItem.setAppType("soft");
							tempItem.setID(String.valueOf(id));
							Tools.jumpDetail(activity, tempItem);
						} else {
							openUrl(activity, subContent);
						}
					} else if (subContent
							.contains("http://wap.appmarket.example/mobile/gameshow.jsp?id=")
							|| subContent
									.contains("http://game.appmarket.example/game/")) {
						// Same extraction as the soft branch, for the two game URL forms, with app
						// type "game".
						int id = 0;
						try {
							if (subContent
									.contains("http://wap.appmarket.example/mobile/gameshow.jsp?id=")) {
								id = Integer
										.parseInt(subContent
												.substring(
														subContent
																.indexOf("http://wap.appmarket.example/mobile/gameshow.jsp?id=")
																+ "http://wap.appmarket.example/mobile/gameshow.jsp?id="
																		.length(),
														subContent.length()));
							} else {
								id = Integer
										.parseInt(subContent
												.substring(
														subContent
																.indexOf("http://game.appmarket.example/game/")
																+ "http://game.appmarket.example/game/"
																		.length(),
														subContent
																.indexOf(".html")));
							}
						} catch (Exception e) {
						}
						if (id > 0) {
							Item tempItem = new Item();
							tempItem.setAppType("game");
							tempItem.setID(String.valueOf(id));
							Tools.jumpDetail(activity, tempItem);
						} else {
							openUrl(activity, subContent);
						}
					} else if (subContent
							.contains("http://wap.appmarket.example/mobile/appshow.jsp?id=")) {
						// The whole tail after "id=" must be digits, so "id=5&x=1" fails to parse
						// and the link is opened as a page.
						int id = 0;
						try {
							id = Integer
									.parseInt(subContent
											.substring(
													subContent
															.indexOf("http://wap.appmarket.example/mobile/appshow.jsp?id=")
															+ "http://wap.appmarket.example/mobile/appshow.jsp?id="
																	.length(),
													subContent.length()));
						} catch (Exception e) {
						}
						if (id > 0) {
							Item tempItem = new Item();
							tempItem.setAppType("app");
							tempItem.setID(String.valueOf(id));
							Tools.jumpDetail(activity, tempItem);
						} else {
							openUrl(activity, subContent);
						}
					} else if (subContent.contains("faxian")) {
						// Discovery links are sent through jump_v2.jsp with the app's version
						// code. The original link, with t=discuss and an empty jsessionid
						// appended, goes URL-encoded into the uri parameter, and the result opens
						// as an unnamed community tag.
						String url = "http://wap.appmarket.example/app/jump_v2.jsp?"
								+ "versioncode="
								+ AppConfig.getInstance().getVersionCode()
								+ "&uri="
								+ URLEncoder.encode(subContent
										+ "&t=discuss"
										+ "&jsessionid="
										+ StringUtil.getEmptyStringIfNull(""));
						Intent intent = new Intent(activity,
								WrapContentActivity.class);
						WrapInfo wrapInfo = new WrapInfo();
						ArrayList<Tag> tags = new ArrayList<Tag>();
						Tag tag = new Tag();
						tag.setName("");
						tag.setType("community");
						tag.setUrl(url);
						tags.add(tag);
						wrapInfo.setTags(tags);
						wrapInfo.setName("");
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", wrapInfo);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					} else if (subContent.contains("_list")
							|| subContent.contains("search.jsp")) {
						// List and search links use the same jump page without t=discuss and open
						// as an "app" tag.
						String url = "http://wap.appmarket.example/app/jump_v2.jsp?"
								+ "versioncode="
								+ AppConfig.getInstance().getVersionCode()
								+ "&uri="
								+ URLEncoder.encode(subContent
										+ "&jsessionid="
										+ StringUtil.getEmptyStringIfNull(""));
						Intent intent = new Intent(activity,
								WrapContentActivity.class);
						WrapInfo wrapInfo = new WrapInfo();
						ArrayList<Tag> tags = new ArrayList<Tag>();
						Tag tag = new Tag();
						tag.setName("");
						tag.setType("app");
						tag.setUrl(url);
						tags.add(tag);
						wrapInfo.setTags(tags);
						wrapInfo.setName("");
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", wrapInfo);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					} else {
						openUrl(activity, subContent);
					}
					break;

				case EventItem.USER:
					String watchName = "";
					int start = 0;
					// Strips at most one leading "@", so "@bob" and "bob" both give "bob".
					if (subContent.startsWith("@")) {
						start = 1;
					}
					watchName = subContent.substring(start, subContent.length());
					Tools.watchMember(activity, watchName);
					break;

				case EventItem.TAG:
					// Drops the first and last character, e.g. "#abc#" gives "abc"; a
					// one-character subContent throws here.
					String tagName = subContent.subSequence(1,
							subContent.length() - 1).toString();
					SpannableUtils.jumpToFaxian(activity, tagName);
					break;

				}
			} else {
				Tools.print("subContent = null");
			}

			// Clearing the selection keeps the tapped span from staying highlighted; the casts
			// rely on widget being a TextView whose text is spannable, as setText leaves it.
			TextView tv = (TextView) widget;
			Spannable spann = (Spannable) tv.getText();
			Selection.removeSelection(spann);
		}

		public void setPressed(boolean isSelected) {
			isPressed = isSelected;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Both pressed states use the blue_qq colour, and the default link underline is turned
			// off.
			ds.setColor(isPressed ? activity.getResources().getColor(
					R.color.blue_qq) : activity.getResources().getColor(
					R.color.blue_qq));
			ds.setUnderlineText(false);
		}
	}
}
