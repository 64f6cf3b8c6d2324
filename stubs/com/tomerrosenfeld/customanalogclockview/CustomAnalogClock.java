// Stand-in for com.tomerrosenfeld.customanalogclockview.CustomAnalogClock (not served by any
// registry): a plain clock face with the current time, redrawn every second while auto-update is
// on.
package com.tomerrosenfeld.customanalogclockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class CustomAnalogClock extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean autoUpdate;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			invalidate();
			if (autoUpdate)
				postDelayed(this, 1000);
		}
	};

	public CustomAnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
		removeCallbacks(tick);
		if (autoUpdate)
			post(tick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 20);
		canvas.drawCircle(cx, cy, r, paint);
		Calendar now = Calendar.getInstance();
		float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
		hand(canvas, cx, cy, r * 0.5f, (now.get(Calendar.HOUR) + minutes / 60) * 30);
		hand(canvas, cx, cy, r * 0.75f, minutes * 6);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(r / 40);
		hand(canvas, cx, cy, r * 0.85f, now.get(Calendar.SECOND) * 6);
	}

	private void hand(Canvas canvas, float cx, float cy, float length, float degrees) {
		double a = Math.toRadians(degrees);
		canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(a)), cy - (float) (length * Math.cos(a)), paint);
	}
}
