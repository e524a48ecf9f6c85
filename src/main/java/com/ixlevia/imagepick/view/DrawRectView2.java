/*
 * A button that draws an orange 3 px outlined rectangle at the position and size last passed to
 * drawLine, and draws nothing while either size is zero.
 */
package com.ixlevia.imagepick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawRectView2 extends Button
{
	/**
	 * Top-left corner and size in view pixels; 0 until drawLine is called, so nothing is drawn at
	 * first.
	 */
	private int left = 0;
	private int top = 0;
	private int width = 0;
	private int height = 0;

	
	public DrawRectView2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DrawRectView2(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawRectView2(Context context)
	{
		this(context, null);
	}

	@Override 
	protected void onDraw (Canvas canvas)
	{
		if (canvas == null)
		{
			return;
		}
		
		canvas.drawColor(0);
		
		// Example: drawLine(10, 10, 0, 50) stores a zero width, so this returns before any
		// drawing.
		if (width == 0 || height == 0)
		{
			return;
		}
		
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.rgb(228, 127, 77));
		p.setStrokeWidth(3);
		
		// Right and bottom are derived: (10, 20, 100, 50) gives Rect(10, 20, 110, 70).
		canvas.drawRect(new Rect(this.left, this.top, this.left + this.width, this.top + this.height), p);
	}

	
	// left,top,width,height为左上角坐标和宽高
	public void drawLine(int left, int top, int width, int height)
	{
		// All four values are stored before the redraw request so onDraw sees a complete
		// rectangle.
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		
		// postInvalidate可在非UI线程中请求重绘
		postInvalidate();
	}
	
	public void drawMulLine(int left, int top, int width, int height,int space)
	{
	}
	
}
