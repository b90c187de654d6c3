package com.zenrevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on the drawing surface into commands and stroke points. It tracks
 * secondaryPointerId, set on ACTION_DOWN, and activePointerId, which is reset to -1 on release.
 */
class CanvasTouchListener implements View.OnTouchListener {
	final MainActivity activity;
	private final Activity mActivity;
	
	// Last touch position and the time of the last move command sent
	private int lastX;
	private int lastY;
	private long lastMoveTime;
	
	CanvasTouchListener(final MainActivity mainActivity, final Activity activity) {
		this.activity = mainActivity;
		this.mActivity = activity;
		// A value of -1 means no position yet. A lastMoveTime of 0 lets the first move pass both
		// throttles.
		this.lastX = -1;
		this.lastY = -1;
		this.lastMoveTime = 0; 
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(final View v, final MotionEvent ev) {
        // Every touch retries the connection check until the server has answered once.
        if (!UdpConnection.serverResponded) {
        	UdpConnection.checkConnection(this.mActivity);					
		}

		switch (ev.getActionMasked()) {	
			// First pointer pressed
			case MotionEvent.ACTION_DOWN: {
				// A new touch cancels any pending fade, and ACTION_UP schedules it again.
				this.activity.handler.removeCallbacks(this.activity.fadeRunnable);
				// Get the index of the pointer associated with the action.
				final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
				// For ACTION_DOWN the index is always 0, so this stores the first finger's id.
				this.activity.secondaryPointerId = ev.getPointerId(index);
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();			
				// While an action is pending, a new first touch sends cmdScroll and leaves the
				// stroke start alone. Otherwise the touch starts a stroke.
				if (this.activity.pendingAction) {
					this.activity.sendCommand(this.activity.cmdScroll, x, y);
				} else {
					this.activity.lastX = x;
					this.activity.lastY = y;
					this.activity.sendCommand(this.activity.cmdDown, x, y);
				}
									    
			    // With a toggle active the touch is also forwarded and marks an action pending, so
			    // the next ACTION_DOWN takes the scroll branch.
			    if (this.activity.toggleActive) {
					 MainActivity.onPointerEvent(this.activity, index, ev);
					 this.activity.pendingAction = true;
				}
			    break;
			}
			
			// Last pointer released
		    case MotionEvent.ACTION_UP: {
		        // Extract the index of the pointer that left the touch sensor
		        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		    	this.activity.drawing = false;
		        
		        this.activity.activePointerId = -1;	// Released main pointer
		        // ACTION_UP reports index 0, so moveX and moveY read the same finger as lastX and
		        // lastY.
		        final int moveX = (int) ev.getX(pointerIndex);
		        final int moveY = (int) ev.getY(pointerIndex);
		        this.lastX = (int) ev.getX();
		        this.lastY = (int) ev.getY();
		        
		        
		        this.activity.drawingArea.endStroke();
		        this.activity.drawingArea.invalidate();            
		        this.activity.sendCommand(this.activity.cmdUp, moveX, moveY);
		        
		        // The fade is only scheduled when the instructions are hidden and no action is
		        // pending. Removing it first keeps a single fade queued.
		        if (this.activity.instructionsVisible || this.activity.pendingAction) {
		        	break;
		        }
		        this.activity.handler.removeCallbacks(this.activity.fadeRunnable);
		        this.activity.handler.postDelayed(this.activity.fadeRunnable, this.activity.getRemainingFadeTime());
		        break;
		    }
			
		    // Multiple fingers on multitouch
		    case MotionEvent.ACTION_POINTER_DOWN: {
			    // Get the index of the pointer associated with the action.
			    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			    if (this.activity.activePointerId == -1) { // Main pointer isn't pressed
					MainActivity.onPointerEvent(this.activity, pointerIndex, ev);
					break;
				}		       	        	    
		        // The extra finger becomes the stroke's last point and is added to touchPoints.
		        final int pointerX = (int) ev.getX(pointerIndex);
		        final int pointerY = (int) ev.getY(pointerIndex);
		        
		        this.activity.lastX = pointerX;
		        this.activity.lastY = pointerY;
		        this.activity.sendCommand(this.activity.cmdScroll, pointerX, pointerY);
		        
		        this.activity.drawingArea.touchPoints.add(new TouchPoint(pointerX, pointerY));
			    break;
		    }
		    
		    // Pointer released but others still pressed
		    case MotionEvent.ACTION_POINTER_UP: { 
		    	// Extract the index of the pointer that left the touch sensor
			    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			    // Only lifting the active pointer ends the stroke. Lifting any other finger
			    // returns here without cmdUp.
			    if (this.activity.activePointerId != ev.getPointerId(pointerIndex)) {
			    	return true;
			    }    
		        final int fingerX = (int) ev.getX(pointerIndex);
		        final int fingerY = (int) ev.getY(pointerIndex);
		        this.lastX = (int) ev.getX();
		        this.lastY = (int) ev.getY();
		        this.activity.drawingArea.endStroke();
		        this.activity.drawingArea.invalidate();
		        this.activity.sendCommand(this.activity.cmdUp, fingerX, fingerY);
		        break;
		    }
		    
		    // Pointer(s) moved
			case MotionEvent.ACTION_MOVE: {
				final int pointerCount = ev.getPointerCount();		
				for (int index = 0; index < pointerCount; index++) {
					// Get pointer ID and coordinates so we can keep track of how the finger is moving
					final int pointerId = ev.getPointerId(index);
					if (pointerId == this.activity.secondaryPointerId) {  
						final int moveX = (int) ev.getX(index);
					    final int moveY = (int) ev.getY(index);
					    
					    // Ignore positions outside the screen
					    final boolean inScreen = (moveX > 0) && (moveY > 0);
						// The first move while a toggle is active marks the action pending and
						// reports the pointer down once.
						if ((this.activity.toggleActive) && (!this.activity.pendingAction)) {
							this.activity.pendingAction = true;
							MainActivity.onPointerDown(this.activity, this.activity.secondaryPointerId, moveX, moveY);
						}
					    // While not drawing, moves are throttled to more than 1 ms apart. A
					    // position equal to history[1] and history[2] is not sent again.
					    if (!this.activity.drawing && ((System.currentTimeMillis() - this.lastMoveTime) > 1) && inScreen) {
							if (moveX != MainActivity.history[1] || moveY != MainActivity.history[2]) {
								this.activity.sendCommand(this.activity.cmdMove, moveX, moveY);  
							}
							this.lastMoveTime = System.currentTimeMillis();
						}
						if (this.activity.drawing) {
							// A move of more than 5 dp from the listener's last released position
							// goes to onPointerUp, but only with one finger and no active toggle.
							if ((Math.abs(this.lastX - (int) ev.getX(index)) > this.activity.dpToPx(5)) || (Math.abs(this.lastY - (int) ev.getY(index)) > this.activity.dpToPx(5))) {
								if ((pointerCount == 1) && (!this.activity.toggleActive)) {
							    	MainActivity.onPointerUp(this.activity, (int) ev.getX(index), (int) ev.getY(index));
							    }
							}						
						}
					}			
					if (pointerId == this.activity.activePointerId) {		
						final int fingerX = (int) ev.getX(index);
					    final int fingerY = (int) ev.getY(index);
					    
					    // Ignore positions outside the screen
					    final boolean inScreen = (fingerX > 0) && (fingerY > 0);
					    
						// Moves of the active pointer are throttled to more than 10 ms apart. An
						// unchanged position adds no points but still resets the timer.
						if ((System.currentTimeMillis() - this.lastMoveTime) > 10 && inScreen) {
							if (!(fingerX == MainActivity.history[1] && fingerY == MainActivity.history[2])) {							
								// Add the last known position, then the historical points
								this.activity.drawingArea.touchPoints.add(new TouchPoint(this.activity.lastX, this.activity.lastY));
								for (int h = 0; h < ev.getHistorySize(); h++) {
								    final TouchPoint outPoint = new TouchPoint();
								    outPoint.x = ev.getHistoricalX(index, h);
								    outPoint.y = ev.getHistoricalY(index, h);
								    this.activity.drawingArea.touchPoints.add(outPoint);
								}
								// These are stored after the points are added, so the next
								// move starts with this position.
								this.activity.lastX = fingerX;
								this.activity.lastY = fingerY;	
								
								this.activity.drawingArea.invalidate();
								this.activity.sendCommand(this.activity.cmdMove, fingerX, fingerY); 		
							}
							this.lastMoveTime = System.currentTimeMillis();
						} 
					}
				}
				break;
			}
		}
		return true;
	}
}
