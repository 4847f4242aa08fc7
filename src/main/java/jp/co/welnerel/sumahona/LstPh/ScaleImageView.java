/*
 * Displays an image through a matrix that its handlers change step by step. When the view gets its
 * size, the matrix is reset so the whole drawable is centred in the view. Pinch events multiply
 * the matrix about the fingers' focus point, and one-finger moves shift it. Every gesture builds
 * on the result of the earlier ones.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 処方せん写真の拡大表示。開いたときは写真全体を中央に収め、2本指でつまんで拡大・縮小し、1本指でドラッグして動かす。
 */
public class ScaleImageView extends ImageView {

	/**
	 * The single transform behind all zoom and pan; handlers change it and then pass it to
	 * setImageMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is required; under any other type the view ignores setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so two steps of 1.1 give
				// 1.21 in total.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getDrawable() != null) {
			// setRectToRect replaces the whole matrix, which drops any earlier zoom or pan.
			matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress below is up to date.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 1本指の移動だけをドラッグとする（つまみ中は拡大・縮小のみ）
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// The last position is updated even while pinching, so a drag that follows a pinch
			// starts without a jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 離れなかった指の位置からドラッグを続ける
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			// With two fingers down, lifting index 0 leaves index 1 and lifting any other leaves
			// index 0.
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			break;
		}
		// Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
		// this view.
		return true;
	}
}
