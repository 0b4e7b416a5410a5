/*
 * Draws a bar image stretched to fill the view and an arrow that slides to a height chosen from
 * blood pressure readings. setBpValue stores the systolic and diastolic values, marks the view for
 * recalculation and requests a redraw. The next onDraw scales both bitmaps to the view size,
 * grades each reading from 0 to 4, turns the higher grade into a y position and starts a
 * two-second animation toward it. The animator drives the inner ArrowBitmap, whose setter writes
 * the arrow position back into this view and redraws, while endLocation keeps the last drawn
 * position as the start of the next slide.
 */
package com.hc.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.hc.sleepmgr.R;
import com.hc.util.FileUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 血压测试仪
 */
public class HamnatodynamometerStateView extends View {

	private Paint paint;
	private int width, height;
	private Bitmap stateBitmap;
	private Bitmap arrowBitmap;
	/**
	 * The defaults of 100 and 70 both grade as 1, so before any setBpValue the arrow targets the
	 * second band from the bottom.
	 */
	private int systolic = 100;
	private int diastolic = 70;
	private int realLocation;
	/**
	 * While true, the next onDraw rescales the bitmaps from the current view size and recomputes
	 * the arrow target; calculationRealY clears it.
	 */
	private boolean isFrist = true;
	/**
	 * Arrow y as of the last draw, used as the start value of the next animation.
	 */
	private int endLocation = 0;

	/**
	 * Creates a new instance of HamnatodynamometerStateView.
	 */
	public HamnatodynamometerStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * init:(初始化数据).
	 */
	public void init() {
		InputStream arrowStream = getResources().openRawResource(R.drawable.hamnatodynamometer_arrow);
		arrowBitmap = BitmapFactory.decodeStream(arrowStream);
		FileUtils.closeQuietly(arrowStream);
		InputStream pillarStream = getResources().openRawResource(R.drawable.hamnatodynamometer_pillar6);
		stateBitmap = BitmapFactory.decodeStream(pillarStream);
		FileUtils.closeQuietly(pillarStream);
		paint = new Paint();

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs on the first draw and after each setBpValue, because calculationRealY clears
		// isFrist. The view size is read here since it is only known after layout.
		if (isFrist) {
			height = this.getHeight();
			width = this.getWidth();
			Bitmap scaledState = zoomImage(stateBitmap, height, width);
			WeakReference<Bitmap> stateB = new WeakReference<Bitmap>(scaledState);
			stateBitmap = stateB.get();
			// The arrow keeps its own height and is only stretched to the view width.
			Bitmap scaledArrow = zoomImage(arrowBitmap, arrowBitmap.getHeight(), width);
			WeakReference<Bitmap> arrowB = new WeakReference<Bitmap>(scaledArrow);
			arrowBitmap = arrowB.get();
			realLocation = calculationRealY();
			this.startAnimation();
		}
		if (stateBitmap != null)
			canvas.drawBitmap(stateBitmap, calculationRealX(stateBitmap), 0, paint);
		if (arrowBitmap != null)
			canvas.drawBitmap(arrowBitmap, calculationRealX(stateBitmap), realLocation, paint);
		endLocation = realLocation;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startAnimation() {
		// ObjectAnimator locates setY on the ArrowBitmap target from the property name Y and calls
		// it with values eased from endLocation to realLocation over 2000 ms.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(new ArrowBitmap(), "Y", new float[] { endLocation, realLocation }).setDuration(2000);
		objectAnimator.setInterpolator(new DecelerateInterpolator());
		objectAnimator.start();
	}

	/**
	 * getSystolicEvaluation:(获取收缩压等级).
	 */
	public int getSystolicEvaluation(int systolic) {
		// Readings below 40 match no range and keep the default grade of 1. For example, 135 falls
		// in 120 to 139 and gives 2.
		int evaluation = 1;
		if (systolic >= 40 && systolic < 90) {
			evaluation = 0;
		} else if (systolic >= 90 && systolic < 120) {
			evaluation = 1;
		} else if (systolic >= 120 && systolic < 140) {
			evaluation = 2;
		} else if (systolic >= 140 && systolic < 160) {
			evaluation = 3;
		} else if (systolic >= 160) {
			evaluation = 4;
		}
		return evaluation;
	}

	/**
	 * getDiastolicEvaluation:(获取舒张压等级).
	 */
	public int getDiastolicEvaluation(int diastolic) {
		// Diastolic bands are 40-59, 60-79, 80-89, 90-99 and 100 or more, and values below 40 stay
		// at 1. For example, 85 gives 2.
		int evaluation = 1;
		if (diastolic >= 40 && diastolic < 60) {
			evaluation = 0;
		} else if (diastolic >= 60 && diastolic < 80) {
			evaluation = 1;
		} else if (diastolic >= 80 && diastolic < 90) {
			evaluation = 2;
		} else if (diastolic >= 90 && diastolic < 100) {
			evaluation = 3;
		} else if (diastolic >= 100) {
			evaluation = 4;
		}
		return evaluation;
	}

	/**
	 * calculationRealX:(计算实际在X轴坐标).
	 */
	private int calculationRealX(Bitmap bitmap) {
		// Left edge that centers the bitmap horizontally; for example, a 400 px view and a 200 px
		// bitmap give 100.
		return (width / 2) - (bitmap.getWidth() / 2);
	}

	/**
	 * calculationRealY:(计算实际在Y轴坐标).
	 */
	private int calculationRealY() {
		// The view height is split into five equal bands, one per grade, counted from the bottom,
		// and the higher of the two grades picks the band. The result is the arrow's top edge,
		// placed at the middle of that band. For example, height 500 with systolic 130 (grade 2)
		// and diastolic 85 (grade 2) gives 500 - (100*2 + 50) = 250. Clearing isFrist stops onDraw
		// from rescaling again until the next setBpValue.
		int effitveHeight = height / 5, sys = 0, dia = 0, max = 0;
		int location = 0;
		// A zero value returns 0, placing the arrow at the top.
		isFrist = false;
		if (diastolic == 0 || systolic == 0)
			return location;
		dia = getDiastolicEvaluation(diastolic);
		sys = getSystolicEvaluation(systolic);
		max = dia >= sys ? dia : sys;
		location = (int) (height - (effitveHeight * max + (effitveHeight / 2.0f)));
		return location;
	}

	/**
	 * setBpValue:(设置血压值).
	 */
	public void setBpValue(int sys, int dia) {
		this.diastolic = dia;
		this.systolic = sys;
		isFrist = true;
		// postInvalidate allows this to be called from a non-UI thread; the redraw that follows
		// runs the recalculation in onDraw.
		this.postInvalidate();
	}

	/**
	 * zoomImage:(根据指定宽高缩放).
	 */
	public Bitmap zoomImage(final Bitmap bgimage, final double newHeight, final double newWidth) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The scale factors are target size over source size; for example, a 50 px wide bitmap
		// stretched to 400 px gets a factor of 8. The filter flag smooths the scaled pixels.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}

	/**
	 * Target object for the animator: each animated value lands in setY, which moves the arrow by
	 * overwriting realLocation and requesting a redraw.
	 */
	public class ArrowBitmap {
		private float Y;

		/**
		 * getY:(获取Y轴坐标).
		 */
		public float getY() {
			return Y;
		}

		/**
		 * setY:(设置箭头的Y轴坐标并重绘).
		 */
		public void setY(float Y) {
			realLocation = (int) Y;
			postInvalidate();
		}
	}
}
