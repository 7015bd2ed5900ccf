package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.PhoneUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片. Shows the picture of the extra "uri" under a frame of the aspect outputX:outputY
 * (free when they are missing) that the user moves and resizes. "Confirm" writes the framed part,
 * scaled to outputX×outputY, to the path in MediaStore.EXTRA_OUTPUT (a String; compressed with
 * "quality", PNG for a ".png" path, else JPEG) and returns RESULT_OK with that path.
 */
public class CropperActivity extends BaseActivity {

	/** Longest side the picture is decoded at. */
	private static final int MAX_SIDE = 1280;

	protected HeaderView headerView;
	protected CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_cropper);
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.crop_title);
		cropView = (CropView) findViewById(R.id.cropper_view);

		Uri uri = getIntent().getParcelableExtra("uri");
		Bitmap picture = loadPicture(uri);
		if (picture == null) {
			FoxToast.showException(this, R.string.crop_read_failed, Toast.LENGTH_SHORT);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int[] size = outputSize();
		cropView.setImage(picture, size[0] > 0 && size[1] > 0 ? size[0] / (float) size[1] : 0);

		TextView tvConfirm = headerView.getOperateTextView();
		tvConfirm.setVisibility(View.VISIBLE);
		tvConfirm.setText(R.string.confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] size = outputSize();
				Bitmap cropped = cropView.crop(size[0], size[1]);
				if (cropped != null) {
					onCropped(cropped);
				}
			}
		});
	}

	/** Width and height of the result (0 = as framed): the extras "outputX" and "outputY". */
	protected int[] outputSize() {
		return new int[] { getIntent().getIntExtra("outputX", 0), getIntent().getIntExtra("outputY", 0) };
	}

	/** Saves the cropped picture to EXTRA_OUTPUT and returns it to the caller. */
	protected void onCropped(Bitmap cropped) {
		String path = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
		if (path == null || !save(cropped, path, getIntent().getIntExtra("quality", 90))) {
			FoxToast.showException(this, R.string.crop_save_failed, Toast.LENGTH_SHORT);
			return;
		}
		Intent data = new Intent();
		data.putExtra(MediaStore.EXTRA_OUTPUT, path);
		data.setData(Uri.fromFile(new File(path)));
		setResult(RESULT_OK, data);
		finish();
	}

	/** Writes bitmap to path: PNG for a ".png" name, else JPEG at quality. */
	protected boolean save(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The picture at uri, at most MAX_SIDE on its longer side, turned upright; null if unreadable. */
	private Bitmap loadPicture(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(uri, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = BitmapUtils.unOomOpts();
			opts.inSampleSize = sample;
			Bitmap bitmap = decode(uri, opts);
			String path = FileUtils.getAbsolutePathFromUri(this, uri);
			int degree = path == null ? 0 : PhoneUtils.readPictureDegree(path);
			if (bitmap != null && degree != 0) {
				bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/**
	 * The picture, fitted into the view, with a crop frame over it. Dragging inside the frame
	 * moves it; dragging one of its corners resizes it about the opposite corner, keeping the
	 * aspect when one is set. The frame stays inside the picture.
	 */
	public static class CropView extends View {

		private final Paint shade = new Paint();
		private final Paint border = new Paint();
		private final RectF image = new RectF();
		private final RectF frame = new RectF();
		private final float touchSlop;
		private Bitmap bitmap;
		private float aspect;
		private float scale;
		/** -1 none, 0 move, 1..4 the corner held (left-top, right-top, right-bottom, left-bottom). */
		private int mode = -1;
		private float lastX, lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			float density = context.getResources().getDisplayMetrics().density;
			touchSlop = 24 * density;
			shade.setColor(0x99000000);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(2 * density);
		}

		/** Shows bitmap; aspect is the frame's width/height, 0 for a free frame. */
		public void setImage(Bitmap bitmap, float aspect) {
			this.bitmap = bitmap;
			this.aspect = aspect;
			layoutImage(getWidth(), getHeight());
			invalidate();
		}

		/** The framed part of the picture, scaled to outW×outH when both are positive. */
		public Bitmap crop(int outW, int outH) {
			if (bitmap == null || scale <= 0) {
				return null;
			}
			int x = clamp(Math.round((frame.left - image.left) / scale), 0, bitmap.getWidth() - 1);
			int y = clamp(Math.round((frame.top - image.top) / scale), 0, bitmap.getHeight() - 1);
			int w = clamp(Math.round(frame.width() / scale), 1, bitmap.getWidth() - x);
			int h = clamp(Math.round(frame.height() / scale), 1, bitmap.getHeight() - y);
			Bitmap part = Bitmap.createBitmap(bitmap, x, y, w, h);
			if (outW > 0 && outH > 0 && (outW != w || outH != h)) {
				part = Bitmap.createScaledBitmap(part, outW, outH, true);
			}
			return part;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutImage(w, h);
		}

		private void layoutImage(int w, int h) {
			if (bitmap == null || w <= 0 || h <= 0) {
				return;
			}
			scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
			float iw = bitmap.getWidth() * scale;
			float ih = bitmap.getHeight() * scale;
			image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			float fw = iw * 0.8f;
			float fh = ih * 0.8f;
			if (aspect > 0) {
				if (fw / fh > aspect) {
					fw = fh * aspect;
				} else {
					fh = fw / aspect;
				}
			}
			frame.set(image.centerX() - fw / 2, image.centerY() - fh / 2, image.centerX() + fw / 2,
					image.centerY() + fh / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			canvas.drawBitmap(bitmap, null, image, null);
			canvas.drawRect(image.left, image.top, image.right, frame.top, shade);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shade);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shade);
			canvas.drawRect(frame, border);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mode = corner(x, y);
				if (mode < 0 && frame.contains(x, y)) {
					mode = 0;
				}
				lastX = x;
				lastY = y;
				return mode >= 0;
			case MotionEvent.ACTION_MOVE:
				if (mode == 0) {
					move(x - lastX, y - lastY);
				} else if (mode > 0) {
					resize(x, y);
				}
				lastX = x;
				lastY = y;
				invalidate();
				return true;
			default:
				mode = -1;
				return true;
			}
		}

		private int corner(float x, float y) {
			float[][] corners = { { frame.left, frame.top }, { frame.right, frame.top },
					{ frame.right, frame.bottom }, { frame.left, frame.bottom } };
			for (int i = 0; i < corners.length; i++) {
				if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
					return i + 1;
				}
			}
			return -1;
		}

		private void move(float dx, float dy) {
			dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
			dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
			frame.offset(dx, dy);
		}

		/** Moves the held corner to (x, y); the opposite corner stays. */
		private void resize(float x, float y) {
			boolean left = mode == 1 || mode == 4;
			boolean top = mode == 1 || mode == 2;
			float ax = left ? frame.right : frame.left;
			float ay = top ? frame.bottom : frame.top;
			float maxW = left ? ax - image.left : image.right - ax;
			float maxH = top ? ay - image.top : image.bottom - ay;
			float min = touchSlop * 2;
			float w = Math.max(min, Math.min(maxW, Math.abs(x - ax)));
			float h = Math.max(min, Math.min(maxH, Math.abs(y - ay)));
			if (aspect > 0) {
				h = w / aspect;
				if (h > maxH) {
					h = maxH;
					w = h * aspect;
				}
			}
			frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
		}

		private static int clamp(int v, int min, int max) {
			return Math.max(min, Math.min(max, v));
		}
	}
}
