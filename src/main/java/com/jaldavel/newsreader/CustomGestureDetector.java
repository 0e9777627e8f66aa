/*
 * Turns a single-finger vertical fling of more than 20 pixels into a call on the listener: an
 * upward fling passes false to shouldShowActionBar and a downward fling passes true. Every path
 * returns false, so the fling is never marked as consumed.
 */
package com.jaldavel.newsreader;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomGestureDetector
	extends
		GestureDetector.SimpleOnGestureListener
{
	private CustomGestureDetectorListener listener;
	
	public CustomGestureDetector(CustomGestureDetectorListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{			
		// Either event can be null; this check must come before any getY or getPointerCount call.
		if (e1 == null || e2 == null) 
			return false;
		if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) 
			return false;
		else 
		{
			try
			{
				// Screen Y grows downward, so e1 above e2 by more than 20 means the finger moved
				// up. For example, 300 to 250 gives 50, which passes false to the listener.
				if(e1.getY() - e2.getY() > 20)
				{
					listener.shouldShowActionBar(false);
					return false;
				} 
				else if(e2.getY() - e1.getY() > 20)
				{
					listener.shouldShowActionBar(true);
					return false;
				}
			}
			catch (Exception e)
			{
			}
			return false;
		} 
	}
}
