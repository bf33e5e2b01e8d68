/*
 * Replacement for the copied-in simplecropimage package (not served here), written from the app's
 * call: an Activity that shows the image file at extra "image-path" with a crop frame of the asked
 * aspect ("aspectX":"aspectY"), moved by dragging and sized by pinching; 保存 writes the framed part,
 * scaled to "outputX"×"outputY" when given, over that file and returns its path as "image-path";
 * 取消 or Back returns no path. Manifest: <activity android:name="simplecropimage.CropImage" />.
 */
package simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	private static final int MAX_SIDE = 1280;
	private String path;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back or 取消 returns an Intent without "image-path".
		setResult(RESULT_CANCELED, new Intent());
		Intent intent = getIntent();
		path = intent.getStringExtra("image-path");
		Bitmap bitmap = path == null ? null : load(path);
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int aspectX = intent.getIntExtra("aspectX", 0), aspectY = intent.getIntExtra("aspectY", 0);
		// Without aspectX and aspectY the frame is still locked to the picture's own proportions;
		// simplecropimage's CropImage lets the frame be resized freely in that case.
		float aspect = aspectX > 0 && aspectY > 0 ? aspectX / (float) aspectY : bitmap.getWidth() / (float) bitmap.getHeight();
		cropView = new CropView(this, bitmap, aspect);

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.parseColor("#212121"));
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Decodes the file, shrunk by a power of two until its longer side is at most MAX_SIDE. */
	private static Bitmap load(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		Intent intent = getIntent();
		Bitmap cropped = cropView.crop();
		// Only image-path, aspectX, aspectY, outputX and outputY are read here; simplecropimage's
		// CropImage also honours extras such as return-data, which hands the cropped bitmap back
		// in "data", and this stub ignores them.
		int outputX = intent.getIntExtra("outputX", 0), outputY = intent.getIntExtra("outputY", 0);
		if (outputX > 0 && outputY > 0)
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean png = path.toLowerCase().endsWith(".png");
			cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		finish();
	}

	/** Shows the bitmap fitted in the view with the crop frame over it. */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final float aspect;
		private final RectF imageRect = new RectF();
		private final RectF frame = new RectF();
		private final Paint shade = new Paint();
		private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ScaleGestureDetector scaleDetector;
		private float lastX, lastY;

		CropView(Context context, Bitmap bitmap, float aspect) {
			super(context);
			this.bitmap = bitmap;
			this.aspect = aspect;
			shade.setColor(0x99000000);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(3);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					setFrame(frame.centerX(), frame.centerY(), frame.width() * detector.getScaleFactor());
					return true;
				}
			});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
			float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
			imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
			setFrame(imageRect.centerX(), imageRect.centerY(), imageRect.width() * 0.8f);
		}

		/** Puts a frame of the crop aspect around the centre, as wide as asked but inside the picture. */
		private void setFrame(float cx, float cy, float width) {
			width = Math.min(width, Math.min(imageRect.width(), imageRect.height() * aspect));
			width = Math.max(width, Math.min(48, imageRect.width()));
			float height = width / aspect;
			float left = Math.max(imageRect.left, Math.min(imageRect.right - width, cx - width / 2));
			float top = Math.max(imageRect.top, Math.min(imageRect.bottom - height, cy - height / 2));
			frame.set(left, top, left + width, top + height);
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
					setFrame(frame.centerX() + event.getX() - lastX, frame.centerY() + event.getY() - lastY, frame.width());
				lastX = event.getX();
				lastY = event.getY();
				break;
			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, null);
			canvas.drawRect(0, 0, getWidth(), frame.top, shade);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
			canvas.drawRect(frame, border);
		}

		/** The part of the bitmap inside the frame. */
		Bitmap crop() {
			float scale = bitmap.getWidth() / imageRect.width();
			Rect r = new Rect(Math.round((frame.left - imageRect.left) * scale), Math.round((frame.top - imageRect.top) * scale),
					Math.round((frame.right - imageRect.left) * scale), Math.round((frame.bottom - imageRect.top) * scale));
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		}
	}
}
