/*
 * A plain View, not an OpenGL one, that shows the renderer's current frame. Each pushed frame
 * invalidates the view, and onDraw scales the frame into a rectangle zoomed about the centre.
 * Touches feed the pinch detector. A touch that ever had a second finger counts as a pinch; any
 * other touch is reported to swipeListener when it ends.
 */
package com.zenvonia.p2pComm.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenvonia.p2pComm.FrameRenderer;

/**
 * Draws the renderer's current frame over the whole view, zoomed about the centre by a pinch
 * (1 to 4 times). A one-finger touch is reported to swipeListener when it ends.
 */
public class GLESMyCamView extends View
{
	/**
	 * Passing this view makes each pushed frame invalidate it.
	 */
	public final FrameRenderer renderer = new FrameRenderer(this);
	public SwipeListener swipeListener;

	private final ScaleGestureDetector scaleDetector;
	private float scaleRate = 1.0f;
	private int downX;
	private int downY;
	private boolean pinched;

	public GLESMyCamView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The zoom is multiplied and kept in 1..4: 3.5 times a factor of 1.5 gives 5.25,
				// which is capped at 4.
				scaleRate = Math.max(1.0f, Math.min(4.0f, scaleRate * detector.getScaleFactor()));
				invalidate();
				return true;
			}
		});
	}

	public void setBackGrdColor(int color)
	{
		setBackgroundColor(color);
	}

	public float getCurrScaleRate()
	{
		return scaleRate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event first, including those the switch below handles.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Each new touch starts as a possible swipe.
			pinched = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Any second finger marks the whole touch as a pinch, so its ACTION_UP reports
			// nothing.
			pinched = true;
			break;
		case MotionEvent.ACTION_UP:
			if( !pinched && swipeListener != null )
			{
				swipeListener.onSwipeGesture(downX, downY, (int) event.getX(), (int) event.getY());
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so the parent never receives these touches.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// A 400x300 view at zoom 2 draws into an 800x600 rectangle at (-200,-150), so the centre
		// stays put and the edges are cut off.
		float width = getWidth() * scaleRate;
		float height = getHeight() * scaleRate;
		float left = (getWidth() - width) / 2;
		float top = (getHeight() - height) / 2;
		renderer.draw(canvas, new RectF(left, top, left + width, top + height));
	}
}
