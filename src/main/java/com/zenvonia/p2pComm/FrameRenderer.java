/*
 * Frames arrive in three ways: JPEG or raw ARGB through pushFrame, planar YUV through
 * pushYuvFrame, and still-encoded data through pushEncodedFrame. Each is turned into a Bitmap and
 * passed to show, which swaps in the current frame, sets ready and schedules a redraw. draw and
 * saveSnapshot read that same bitmap. Every public method is synchronized on the renderer, so the
 * device thread's pushes never interleave with the UI thread's draws. setFrameSize must come
 * before raw or YUV frames, because those size their buffers from it.
 */
package com.zenvonia.p2pComm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the frames pushed from the device thread into one current image and draws it for its
 * view, which is redrawn after each new frame.
 */
public class FrameRenderer
{
	/**
	 * Frames for pushFrame are JPEG images when set, otherwise ARGB_8888 pixels of the frame size.
	 */
	public boolean useJpeg = true;

	private final View view;
	private Bitmap frame;
	/**
	 * Set by each shown frame and cleared by release, which keeps the last frame for saveSnapshot.
	 */
	private boolean ready;
	private int frameWidth;
	private int frameHeight;

	/**
	 * Without a view, frames are still kept and can be saved, but nothing is invalidated.
	 */
	public FrameRenderer()
	{
		this(null);
	}

	public FrameRenderer(View view)
	{
		this.view = view;
	}

	public synchronized void setFrameSize(int width, int height)
	{
		frameWidth = width;
		frameHeight = height;
	}

	public synchronized void pushFrame(byte[] data)
	{
		if( useJpeg )
		{
			show(BitmapFactory.decodeByteArray(data, 0, data.length));
			return;
		}
		// While the current bitmap already has the frame size, its pixels are overwritten in
		// place; a size change allocates a new one. data must hold at least width*height*4 bytes,
		// for example 1,228,800 for 640x480, or copyPixelsFromBuffer throws.
		Bitmap image = frame;
		if( image == null || image.getWidth() != frameWidth || image.getHeight() != frameHeight )
		{
			image = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		}
		image.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		show(image);
	}

	/**
	 * Planar YUV 4:2:0: one chroma sample of u and v per 2x2 pixels.
	 */
	public synchronized void pushYuvFrame(byte[] y, byte[] u, byte[] v)
	{
		int[] argb = new int[frameWidth * frameHeight];
		for (int row = 0; row < frameHeight; row++)
		{
			for (int col = 0; col < frameWidth; col++)
			{
				// Index of the shared chroma sample. For a 640-wide frame at row 3, column 5 it is
				// (3/2)*320 + 5/2 = 322, the same as for rows 2-3 and columns 4-5.
				int c = (row / 2) * (frameWidth / 2) + col / 2;
				// The mask turns the signed byte into 0..255; cb and cr are then centred on zero.
				float luma = y[row * frameWidth + col] & 0xff;
				int cb = (u[c] & 0xff) - 128;
				int cr = (v[c] & 0xff) - 128;
				// Full-range BT.601 (JPEG) coefficients. For example, luma 100 with cb 0 and cr 50
				// gives red 100+70.1=170, green 100-35.7=64 and blue 100, packed as opaque ARGB.
				argb[row * frameWidth + col] = 0xff000000 | clamp(luma + 1.402f * cr) << 16
						| clamp(luma - 0.344f * cb - 0.714f * cr) << 8 | clamp(luma + 1.772f * cb);
			}
		}
		show(Bitmap.createBitmap(argb, frameWidth, frameHeight, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Decoder mode 2 hands the frames over still encoded; they are decoded here as images, so the
	 * frame type and the device handle play no part.
	 */
	public synchronized void pushEncodedFrame(byte[] data, int frameType, int handle)
	{
		show(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public synchronized boolean isFrameReady()
	{
		return ready;
	}

	/**
	 * Works after release, since release keeps the bitmap. Returns false when no frame has been
	 * shown yet or the file can't be written; the JPEG quality is 90.
	 */
	public synchronized boolean saveSnapshot(String path)
	{
		if( frame == null )
		{
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(path))
		{
			return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Clears only the ready flag; the bitmap stays for draw and saveSnapshot.
	 */
	public synchronized void release()
	{
		ready = false;
	}

	public synchronized void draw(Canvas canvas, RectF target)
	{
		if( frame != null )
		{
			// The null source rectangle scales the whole bitmap into target, so the frame's aspect
			// ratio follows target's.
			canvas.drawBitmap(frame, null, target, null);
		}
	}

	/**
	 * An image that failed to decode (null) leaves the current one.
	 */
	private void show(Bitmap image)
	{
		if( image == null )
		{
			return;
		}
		frame = image;
		ready = true;
		if( view != null )
		{
			// postInvalidate rather than invalidate, because pushes come from a thread other than
			// the UI thread.
			view.postInvalidate();
		}
	}

	private static int clamp(float value)
	{
		// The cast truncates toward zero before clamping: 300.7 gives 255, and -12.3 gives -12,
		// which becomes 0.
		return Math.max(0, Math.min(255, (int) value));
	}
}
