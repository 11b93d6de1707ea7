/*
 * Turns Android touch events into plain touch records and hands them, one batch per event, to
 * native touch handlers on the render thread. onTouchEvent first notifies the static OnTouchEvent
 * listeners. It then copies each pointer's id, position and time in seconds into Touch objects
 * sorted by kind. Finally it queues a QueuedTouches runnable whose run calls the native functions.
 * Each call fills at most one of the four lists.
 */
package com.galvarex;

import android.view.MotionEvent;

import java.util.ArrayList;

public class MabInput {

	/**
	 * Immutable snapshot of one pointer; values are copied out of the MotionEvent because the
	 * framework may recycle that object after dispatch, before the queued batch runs.
	 */
	public class Touch {
		public final int id;
		public final float x;
		public final float y;
		public final double time;
		public Touch(int id, float x, float y, double time) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.time = time;
		}
	}

	// Native functions
	public static native void nativeTouchDown(int id, float x, float y, double time);
	public static native void nativeTouchCancel(int id, float x, float y, double time);
	public static native void nativeTouchMove(int id, float x, float y, double time);
	public static native void nativeTouchUp(int id, float x, float y, double time);

	class QueuedTouches implements Runnable {

		public QueuedTouches(ArrayList<Touch> move, ArrayList<Touch> down, ArrayList<Touch> up, ArrayList<Touch> cancel) {
			super();
			this.move = move;
			this.down = down;
			this.up = up;
			this.cancel = cancel;
		}

		public final ArrayList<Touch> move;
		public final ArrayList<Touch> down;
		public final ArrayList<Touch> up;
		public final ArrayList<Touch> cancel;

		/**
		 * Within each list, touches reach native code in the order they were added, so move
		 * samples arrive oldest first.
		 */
		public void run() {
			// always move first
			for(Touch t : move) {
				nativeTouchMove(t.id,t.x,t.y,t.time);
			}
			// then down
			for(Touch t : down) {
				nativeTouchDown(t.id,t.x,t.y,t.time);
			}
			// then up
			for(Touch t : up) {
				nativeTouchUp(t.id,t.x,t.y,t.time);
			}
			// cancel last
			for(Touch t : cancel) {
				nativeTouchCancel(t.id,t.x,t.y,t.time);
			}
		}

	}

	/**
	 * Shared by every MabInput instance; listeners get the raw MotionEvent before any touch is
	 * copied or queued.
	 */
	public static MabEvent<MotionEvent, Void, Void, Void> OnTouchEvent = new MabEvent<MotionEvent, Void, Void, Void>();
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Pass event onto Java listeners
		OnTouchEvent.trigger(motionEvent);

		// Stash up the touches with all the parameters
		ArrayList<Touch> move = new ArrayList<Touch>();
		ArrayList<Touch> down = new ArrayList<Touch>();
		ArrayList<Touch> up = new ArrayList<Touch>();
		ArrayList<Touch> cancel = new ArrayList<Touch>();
		final int action = motionEvent.getActionMasked();
		final int pointerCount = motionEvent.getPointerCount();
		// Event time is in milliseconds of uptime, scaled to seconds: 12345 ms becomes 12.345.
		final double time = ((double)motionEvent.getEventTime())/1000.0;

		// include historical move samples so we don't miss intermediate positions
		if (action==MotionEvent.ACTION_MOVE) {
			final int histSize = motionEvent.getHistorySize();
			// History is walked oldest sample first, and each sample adds one Touch per pointer;
			// with 2 history samples and 2 pointers, the list gets 4 historical entries, then 2
			// current ones below, 6 in all.
			for(int h=0;h<histSize;++h) {
				final double historyTime = ((double)motionEvent.getHistoricalEventTime(h))/1000.0;
				for(int p=0;p<pointerCount;++p) {
					// Store touch data
					final int id = motionEvent.getPointerId(p);
					final float x = motionEvent.getHistoricalX (p,h);
					float y = motionEvent.getHistoricalY (p,h);
					move.add(new Touch(id,x,y,historyTime));
				}
			}
			for(int p=0;p<pointerCount;++p) {
				// Store touch data
				final int id = motionEvent.getPointerId(p);
				final float x = motionEvent.getX (p);
				float y = motionEvent.getY (p);
				move.add(new Touch(id,x,y,time));
			}
		} else {
			// Only the pointer at the action index is reported, except for ACTION_CANCEL, which
			// cancels every pointer.
			final int actionIndex = motionEvent.getActionIndex ();
			switch(action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					{
						// Store touch down data
						final int id = motionEvent.getPointerId(actionIndex);
						final float x = motionEvent.getX (actionIndex);
						final float y = motionEvent.getY (actionIndex);
						down.add(new Touch(id,x,y,time));
					}
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					{
						// Store touch up data
						final int id = motionEvent.getPointerId(actionIndex);
						final float x = motionEvent.getX (actionIndex);
						final float y = motionEvent.getY (actionIndex);
						up.add(new Touch(id,x,y,time));
					}
				break;
				case MotionEvent.ACTION_CANCEL:
					for(int p=0;p<pointerCount;++p) {
						// Store touch cancel data
						final int id = motionEvent.getPointerId(p);
						final float x = motionEvent.getX (p);
						final float y = motionEvent.getY (p);
						cancel.add(new Touch(id,x,y,time));
					}
				break;
				// Other actions leave all four lists empty, yet an empty batch is still queued and
				// the event still counts as handled.
				default:
				break;
			}
		}
		
		// Queue the events for the renderer thread to process
		MabActivity.getInstance().runOnRenderThread(new QueuedTouches(move,down,up,cancel));
		// Returning true claims the gesture, so the view keeps receiving the move and up events
		// that follow a down.
		return true;
	}	
}
