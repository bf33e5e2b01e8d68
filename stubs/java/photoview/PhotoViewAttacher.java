/*
 * Replacement for the copied-in photoview package (not served here), written from the app's calls:
 * the zoom and move gestures of a PhotoView, kept as a matrix the view draws with (scale 1 to 3, the
 * picture always covering the view when zoomed), and its tap listeners: a tap on the picture gives the
 * point as fractions of the picture's width and height, a tap beside it the point in the view.
 */
package photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final PhotoView view;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(PhotoView photoView) {
		view = photoView;
		view.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				keepInView();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				if (scale > 1.01f)
					zoom(1f / scale, e.getX(), e.getY());
				else
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public Matrix getDrawMatrix() {
		return matrix;
	}

	/** Back to the whole picture, unzoomed. */
	public void reset() {
		matrix.reset();
		view.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewParent parent = v.getParent();
		int action = event.getActionMasked();
		// A pager keeps its swipe while the picture is not zoomed and no pinch has begun.
		if (parent != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN))
			parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		matrix.postScale(target / scale, target / scale, focusX, focusY);
		keepInView();
	}

	/** Moves the zoomed picture back so that it covers the whole view. */
	private void keepInView() {
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float w = view.getWidth(), h = view.getHeight();
		values[Matrix.MTRANS_X] = Math.min(0, Math.max(w - w * scale, values[Matrix.MTRANS_X]));
		values[Matrix.MTRANS_Y] = Math.min(0, Math.max(h - h * scale, values[Matrix.MTRANS_Y]));
		matrix.setValues(values);
		view.invalidate();
	}

	private void tap(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		RectF bounds = new RectF();
		view.getHierarchy().getActualImageBounds(bounds);
		if (bounds.width() > 0 && bounds.height() > 0 && bounds.contains(point[0], point[1])) {
			if (photoTapListener != null)
				photoTapListener.onPhotoTap(view, (point[0] - bounds.left) / bounds.width(),
						(point[1] - bounds.top) / bounds.height());
		} else if (viewTapListener != null) {
			viewTapListener.onViewTap(view, x, y);
		}
	}
}
