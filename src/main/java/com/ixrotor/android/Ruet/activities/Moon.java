/*
 * Draws the Moon as a white disk with a black shadow sized from the phase that MoonPhase computes
 * for the view's calendar. onMeasure keeps the view square. onDraw keeps the canvas and recomputes
 * the phase on every draw. setCalendar replaces the calendar and also stores a phase name taken
 * from MoonPhase's separate index method.
 */
package com.ixrotor.android.Ruet.activities;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Moon extends View {
	/**
	 * Set in onDraw and valid only during that call; drawMoon draws through it.
	 */
	private Canvas canvas;
	private java.util.Calendar calendar = java.util.Calendar.getInstance();
	private String phaseString;
	private MoonPhase mp;

	public Moon(Context context) {
		super(context);
	}

	public Moon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Moon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the view square using the smaller side, e.g. 400 by 300 becomes 300 by 300.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		if(w > h)  {
			w =h;
		}

		this.setMeasuredDimension(w, w);

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		drawMoon();
	}

	/**
	 * Does not invalidate; the new calendar is drawn on the next onDraw.
	 */
	public void setCalendar(java.util.Calendar calendar) {
		this.calendar = calendar;
		mp = new MoonPhase(this.calendar);
		int index = mp.getPhaseIndex();
		phaseString = mp.getPhaseIndexString(index);
	}

	/**
	 * Needs setCalendar first, since phaseString is only set there.
	 */
	public String getPhaseString() {
		return phaseString.toUpperCase();
	}

	private void drawMoon() {
		int width = getWidth(); 
		int height = getHeight();
		mp = new MoonPhase(calendar);
		// Scales the percentage to -1..1; positive in the first half of the cycle and negative in
		// the second.
		double phase = mp.getPhase() / 100.0 ;
		
		Paint moon = new Paint();
		moon.setColor(Color.WHITE);
		BlurMaskFilter blur = new BlurMaskFilter(1, Blur.NORMAL);
		moon.setMaskFilter(blur);

		int j = width / 2;
		int k = height / 2;
		int m = Math.min(j, k);
		// Radius is 95% of half the smaller side: a 300-pixel view gives 142.5.
		float r = (float)(m * 0.95);

		// At exactly zero no white disk is drawn.
		if(phase != 0.0) {
			this.canvas.drawCircle(j, k, r, moon);
		}

		if(phase > 0.0) {
			if(phase <= 0.5) {
				Paint shadow = new Paint();
				shadow.setColor(Color.BLACK);
				blur = new BlurMaskFilter(1, Blur.NORMAL);
				shadow.setMaskFilter(blur);

				// Blackens the left half, 8 pixels past the disk, then an oval of half-width
				// r(1-2p); p=0.25 with r=100 gives an oval from j-50 to j+50.
				this.canvas.drawRect(0.0F, k - r - 8, j, k + r + 8, shadow);

				RectF oval = new RectF();
				double d = 2.0F * r * phase;
				oval.set((float)(j - r + d), k - r - 8, (float)(j + r - d), k + r + 8);
				this.canvas.drawOval(oval, shadow);				
			} else {
				Paint black = new Paint();
				black.setColor(Color.BLACK);
				blur = new BlurMaskFilter(1, Blur.NORMAL);
				black.setMaskFilter(blur);
				
				Paint whitePaint = new Paint();
				whitePaint.setColor(Color.WHITE);
				blur = new BlurMaskFilter(1, Blur.NORMAL);
				whitePaint.setMaskFilter(blur);

				this.canvas.drawRect(0.0F, k - r - 8, j, k + r + 8, black);
				
				RectF oval = new RectF();
				double d = 2.0F * r * phase;
				// Here left is right of right, e.g. p=0.75 with r=100 gives j-50 to j+50, and
				// RectF.set stores them as given.
				oval.set((float)(j + r - d), k - r, (float)(j - r + d), k + r);
				this.canvas.drawOval(oval, whitePaint);	
			}
		} else if(phase < -0.5) {
			
			Paint black = new Paint();
			black.setColor(Color.BLACK);
			blur = new BlurMaskFilter(5, Blur.NORMAL);
			black.setMaskFilter(blur);
			
			Paint whitePaint = new Paint();
			whitePaint.setColor(Color.WHITE);
			blur = new BlurMaskFilter(1, Blur.NORMAL);
			whitePaint.setMaskFilter(blur);
			
			
			// Darkens the right half, using a wider blur on the black paint than the other
			// branches.
			this.canvas.drawRect(j, k - r - 8, width, k + r + 8, black);
			RectF oval = new RectF();
			double d = 2.0F * r;
			d = d * Math.abs(phase);
			oval.set((float)(j + r - d), k - r, (float)(j - r + d), k + r);
			this.canvas.drawOval(oval, whitePaint);	
		} else {
			
			Paint black = new Paint();
			black.setColor(Color.BLACK);
			blur = new BlurMaskFilter(1, Blur.NORMAL);
			black.setMaskFilter(blur);

			// For phases from -0.5 up to just below zero, the right half and an oval of half-width
			// r(1-2|p|) are darkened.
			this.canvas.drawRect(j, k - r - 8, width, k + r + 8, black);
			RectF oval = new RectF();
			double d = 2.0F * r;
			d = d * Math.abs(phase);
			
			oval.set((float)(j - r + d), k - r - 8, (float)(j + r - d), k + r + 8);
			this.canvas.drawOval(oval, black);	
		}
	}
}
