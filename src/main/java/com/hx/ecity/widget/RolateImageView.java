/*
 * Image view that tilts in 3D while pressed and reports a click when released inside its bounds.
 * On a press, onTouchEvent sets rotateX and rotateY from the touch point and record.getDegrees. A
 * release or cancel clears them, and a redraw is requested each time. onDraw builds a Camera
 * rotation matrix about the view's centre and draws the image through it.
 */
package com.hx.ecity.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 磁贴：按下时按触点倾斜（角度取自Record），在其内松开时回调OnViewClick
 */
public class RolateImageView extends ImageView {

	public interface OnViewClick {
		void onClick();
	}

	private OnViewClick onViewClick;
	private Record record = new Record();
	private Camera camera = new Camera();
	private Matrix matrix = new Matrix();
	private int rotateX = 0;
	private int rotateY = 0;

	public RolateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickIntent(OnViewClick onViewClick) {
		this.onViewClick = onViewClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下的一侧向里倾
			rotateY = record.getDegrees(x, getWidth()) * (x < getWidth() / 2f ? -1 : 1);
			rotateX = record.getDegrees(y, getHeight()) * (y < getHeight() / 2f ? 1 : -1);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			rotateX = rotateY = 0;
			invalidate();
			// Counts as a click only when the finger lifts inside the view; an up at x = -20 fires
			// nothing.
			if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight() && onViewClick != null) {
				onViewClick.onClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			rotateX = rotateY = 0;
			invalidate();
			break;
		}
		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		camera.save();
		camera.rotateX(rotateX);
		camera.rotateY(rotateY);
		camera.getMatrix(matrix);
		// Restoring the camera keeps rotations from adding up across draws.
		camera.restore();
		// Moves the centre to the origin before rotating and back afterwards, so the tilt pivots
		// on the centre instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		canvas.save();
		canvas.concat(matrix);
		super.onDraw(canvas);
		canvas.restore();
	}
}
