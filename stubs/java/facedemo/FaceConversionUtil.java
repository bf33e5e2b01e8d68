/*
 * Replacement for the copied-in facedemo package (not served here), written from the app's calls: the
 * emoji set, read from the data file facedemo/emoji.txt (drawable name, then "[name]") on the Java
 * resource path, in pages that each end with the delete key R.drawable.face_del_icon; and the turning
 * of "[name]" text into image spans.
 */
package facedemo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.zennerio.market.R;

public class FaceConversionUtil {

	/** Emoji on one page of the picker, before its delete key. */
	private static final int PAGE_SIZE = 20;
	private static FaceConversionUtil instance;

	/** The picker's pages. */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
	/** "[name]" to drawable resource. */
	private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null)
			instance = new FaceConversionUtil();
		return instance;
	}

	private FaceConversionUtil() {
		List<ChatEmoji> all = new ArrayList<ChatEmoji>();
		try {
			InputStream in = FaceConversionUtil.class.getResourceAsStream("/facedemo/emoji.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] parts = line.split(",", 2);
				int id = R.drawable.class.getField(parts[0]).getInt(null);
				emojiMap.put(parts[1], id);
				all.add(new ChatEmoji(id, parts[1]));
			}
			reader.close();
		} catch (Exception e) {
			throw new IllegalStateException("facedemo/emoji.txt could not be read", e);
		}
		for (int i = 0; i < all.size(); i += PAGE_SIZE) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(all.subList(i, Math.min(i + PAGE_SIZE, all.size())));
			page.add(new ChatEmoji(R.drawable.face_del_icon, ""));
			emojiLists.add(page);
		}
	}

	/** The emoji's text with the emoji's picture over it. */
	public SpannableString addEmoji(Context context, int imgId, String spannableString) {
		SpannableString spannable = new SpannableString(spannableString);
		spannable.setSpan(makeSpan(context, imgId), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** The picture span for an emoji text such as "[微笑]", or null when the set has no such emoji. */
	public ImageSpan getImageSpan(Context context, String character) {
		Integer id = emojiMap.get(character);
		return id == null ? null : makeSpan(context, id);
	}

	private ImageSpan makeSpan(Context context, int imgId) {
		Drawable drawable = context.getResources().getDrawable(imgId);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				context.getResources().getDisplayMetrics());
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
