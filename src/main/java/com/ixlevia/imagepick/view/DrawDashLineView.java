/*
 * A button that draws one dashed orange line between the endpoints last passed to drawDashLine,
 * redrawn after each call.
 */
package com.ixlevia.imagepick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawDashLineView extends Button
{
	/**
	 * Endpoints in view pixels, all 0 until drawDashLine is called, which makes the path a single
	 * point.
	 */
	private int startX = 0;
	private int startY = 0;
	private int endX = 0;
	private int endY = 0;
	private int width = 0;
	private int height = 0;

	
	public DrawDashLineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DrawDashLineView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawDashLineView(Context context)
	{
		this(context, null);
	}

	@Override 
	protected void onDraw (Canvas canvas)
	{
		// super.onDraw is never called, so the button's own text is not drawn.
		if (canvas == null)
		{
			return;
		}
		
		canvas.drawColor(0);
		
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.rgb(228, 127, 77));
		p.setStrokeWidth(3);
		
		Path path = new Path();
		path.moveTo(this.startX, this.startY);
		path.lineTo(this.endX, this.endY);
		
		// Dashes are 2 px drawn and 4 px skipped, starting at phase 0, with a 3 px orange stroke.
		PathEffect pts = new DashPathEffect(new float[]{2, 4}, 0);		
		p.setPathEffect(pts);
		
		canvas.drawPath(path, p);
	}

	
	// startX,startY,endX,endY为虚线起点和终点坐标
	public void drawDashLine(int startX, int startY, int endX, int endY)
	{
        // 記錄座標
        this.startX = startX;
        // All four endpoints are stored before the redraw request so the next onDraw sees a
        // complete line.
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
	    
		// postInvalidate可在非UI线程中请求重绘
		postInvalidate();
	}
	
}
