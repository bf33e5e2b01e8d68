/*
 * Replacement for the copied-in photoview package (not served here), written from the app's calls: a
 * Fresco view that loads an image URI, fits it in the view, and lets it be zoomed (pinch, double tap)
 * and moved; PhotoViewAttacher does the gestures and reports taps on the photo or beside it.
 */
package photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoView extends SimpleDraweeView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		super(context);
		getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		attacher = new PhotoViewAttacher(this);
	}

	/** Loads the image at uri (http:// or file://) through Fresco, unzoomed. */
	public void setImageUri(String uri) {
		setImageURI(Uri.parse(uri));
		attacher.reset();
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saved = canvas.save();
		canvas.concat(attacher.getDrawMatrix());
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
