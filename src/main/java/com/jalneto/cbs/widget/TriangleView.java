/*
 * Draws a solid black triangle across the view's full bounds, with its top edge along the top and
 * its point at the bottom centre.
 */
package com.jalneto.cbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制一个顶边在上、尖角朝下的黑色三角形
 */
public class TriangleView extends View{

		//画布的宽度和高度
		private int width;
		private int height;

		public TriangleView(Context context, AttributeSet attrs) {
			// 调用父类的构造方法, 初始化属性
			super(context, attrs);
		}

		// 重写draw()方法, 在上面画一个三角形
		@Override
		public void draw(Canvas canvas) {
			// 获取画布的width和height
			width = this.getWidth();
			// Size is read on every draw, so the triangle follows layout changes without extra
			// code.
			height = this.getHeight();

			Path mPath = new Path();
			Paint mPaint = new Paint();
			//设置画笔颜色为不透明的黑色
			mPaint.setColor(Color.argb(255, 0, 0, 0));

			mPath.reset();// 重置Path
			mPath.moveTo(0, 0); // 移动到(0,0);
			mPath.lineTo(width, 0); // 连线到(width, 0);
			// For a 100×40 view the points are (0,0), (100,0) and (50,40); the default fill style
			// closes the path back to the start.
			mPath.lineTo(width/2, height); // 连线到(width/2,height);

			// 在画布上绘制出已经确定的路径
			canvas.drawPath(mPath, mPaint);
		}

}
