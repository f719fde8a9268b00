/*
 * Draws a round progress indicator: a filled backdrop oval, then a pie slice from twelve o'clock
 * whose size follows the percentage; setPercentage stores the value and invalidates the view so
 * onDraw repaints with it.
 */
package ru.fenneren.adplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** The ad's progress: a circle filled clockwise up to the percentage played. */
public class PercentView extends View {
	Paint background;
	Paint foreground;
	RectF rect = new RectF();
	int percentage = 0;

	public PercentView(Context context) {
		super(context);
		background = new Paint(Paint.ANTI_ALIAS_FLAG);
		background.setColor(0x80000000);
		foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
		foreground.setColor(Color.WHITE);
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawOval(rect, background);
		// -90 degrees starts the slice at the top, and the sweep is 3.6 degrees per percent, so 25
		// gives 90 degrees, ending at three o'clock.
		canvas.drawArc(rect, -90, 360f * percentage / 100f, true, foreground);
	}
}
