/*
 * Draws three concentric progress rings, each swept clockwise from the three o'clock position in
 * proportion to a percentage. Every ring has a dot joined by a line to a framed box that shows the
 * percentage and a two-line caption. onMeasure turns the height into the scale factor mMinSize and
 * keeps the width, then initSize precomputes every ring bound, dot, box and text anchor from those
 * two values. onDraw only reads these fields and the three percentages from setData, so geometry
 * changes belong in initSize. init runs from the constructor and must come before the first
 * measure, because initSize writes into the RectF objects it creates.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class MicroCharimanView extends View {
	public MicroCharimanView(Context context) {
		this(context, null);
	}

	public MicroCharimanView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MicroCharimanView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 显示高度自适应，根据最小尺寸初始化各个属性
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY keeps the offered height and AT_MOST takes the full offered maximum; only
		// UNSPECIFIED falls back to the 270-unit design height.
		if (heightMode == MeasureSpec.EXACTLY) {
			height = height;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(Integer.MAX_VALUE, height);
		} else {
			height = 270;
		}

		// Design unit: the layout is laid out on a 270-unit-tall grid, so a 540px height gives
		// mMinSize 2 and a 36px ring stroke. Under UNSPECIFIED height the 270-unit design height
		// is used, giving a scale of 1.
		mMinSize = height / (float) 270;
		// Width is not scaled but stored raw for initSize, which puts the ring centre 20 units
		// left of mid-width and places boxes 3 and 4 170 units in from the right edge; UNSPECIFIED
		// width yields Integer.MAX_VALUE.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = width;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(Integer.MAX_VALUE, width);
		} else {
			width = Integer.MAX_VALUE;
		}
		mWidth = width;

		// mWidth and mMinSize must both be set before this call, since every position computed
		// there derives from them.
		initSize();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// initSize only stores mStrokeWidth, so the paint picks it up here on every pass; at scale
		// 1 it is 18px.
		mStrokePaint.setStrokeWidth(mStrokeWidth);

		// The full light-grey circles are drawn first so the coloured progress arcs painted
		// afterwards lie on top of them as the track.
		mStrokePaint.setColor(Color.rgb(240, 240, 240));
		canvas.drawArc(mArcRect2, 0, 360, false, mStrokePaint);
		canvas.drawArc(mArcRect3, 0, 360, false, mStrokePaint);
		canvas.drawArc(mArcRect4, 0, 360, false, mStrokePaint);

		mStrokePaint.setColor(Color.rgb(0, 208, 168));
		// Sweep maps a percentage to degrees, so 25 gives 90°, a quarter turn clockwise from three
		// o'clock; dividing by 100.0 widens the int, so 25 becomes 0.25 rather than 0.
		canvas.drawArc(mArcRect2, 0, (float) (percent2 / 100.0 * 360), false, mStrokePaint);
		mStrokePaint.setColor(Color.rgb(0, 213, 223));
		canvas.drawArc(mArcRect3, 0, (float) (percent3 / 100.0 * 360), false, mStrokePaint);
		mStrokePaint.setColor(Color.rgb(0, 168, 223));
		canvas.drawArc(mArcRect4, 0, (float) (percent4 / 100.0 * 360), false, mStrokePaint);

		// Dots are filled circles of radius 3 units sitting on each ring at the points initSize
		// computed.
		mBlackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(x2, y2, 3 * mMinSize, mBlackPaint);
		canvas.drawCircle(x3, y3, 3 * mMinSize, mBlackPaint);
		canvas.drawCircle(x4, y4, 3 * mMinSize, mBlackPaint);

		// Boxes are outlines only, drawn in black with the paint's default stroke width.
		mBlackPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mRect2, mBlackPaint);
		canvas.drawRect(mRect3, mBlackPaint);
		canvas.drawRect(mRect4, mBlackPaint);

		// Text metrics in design units: at scale 1 the text is 20px, shorter figures are pushed
		// 10px right, and the caption's second line sits 2px below the first line plus one text
		// height.
		float textSize = 20 * mMinSize;
		float baseTextX = 0;
		float descentX = 10 * mMinSize;
		int paddingBottom = 2;
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(textSize);

		mTextPaint.setColor(Color.rgb(0, 208, 168)); // 薄荷绿
		// 非 100 的数值右移，"%" 位置固定
		canvas.drawText(String.valueOf(percent2), String.valueOf(percent2).equals("100") ? baseTextX : baseTextX + descentX, textY2 + textSize / 2, mTextPaint);
		// The ring-2 figure is anchored at x 0, left of box 2, which starts at 50 units; its
		// baseline textY2 + textSize / 2 is 73px at scale 1 (63 + 10), and the percent sign starts
		// 34px in.
		canvas.drawText("%", (float) (baseTextX + 1.7 * textSize), textY2 + textSize / 2, mTextPaint);
		canvas.drawText("负责劣V", textX2, textY2, mTextPaint);
		mTextPaint.setColor(Color.rgb(123, 138, 151));
		canvas.drawText("占所", (float) (textX2 + textSize * 3.6), textY2, mTextPaint);
		// Second caption line baseline is textY2 + textSize + 2 units, 85px at scale 1, inside box
		// 2 whose bottom is at 90.
		canvas.drawText("在区域比例", textX2, textY2 + textSize + paddingBottom * mMinSize, mTextPaint);

		mTextPaint.setColor(Color.rgb(0, 213, 223));// 湖蓝
		// For rings 3 and 4 the figure starts at the box's right edge instead of at x 0, so the
		// same flush-or-shift rule applies relative to mRect3.right and mRect4.right.
		canvas.drawText(String.valueOf(percent3), String.valueOf(percent3).equals("100") ? mRect3.right : mRect3.right + descentX, textY3 + textSize / 2, mTextPaint);
		canvas.drawText("%", (float) (mRect3.right + 1.7 * textSize), textY3 + textSize / 2, mTextPaint);
		canvas.drawText("未治理", textX3, textY3, mTextPaint);
		mTextPaint.setColor(Color.rgb(123, 138, 151));
		canvas.drawText("占负", textX3 + 3 * textSize, textY3, mTextPaint);
		canvas.drawText("责劣V比例", textX3, textY3 + textSize + paddingBottom * mMinSize, mTextPaint);

		mTextPaint.setColor(Color.rgb(0, 168, 223));
		canvas.drawText(String.valueOf(percent4), String.valueOf(percent4).equals("100") ? mRect4.right : mRect4.right + descentX, textY4 + textSize / 2, mTextPaint);
		canvas.drawText("%", (float) (mRect4.right + 1.7 * textSize), textY4 + textSize / 2, mTextPaint);
		canvas.drawText("已治理", textX4, textY4, mTextPaint);
		mTextPaint.setColor(Color.rgb(123, 138, 151));
		canvas.drawText("占负", textX4 + 3 * textSize, textY4, mTextPaint);
		canvas.drawText("责劣V比例", textX3, textY4 + textSize + paddingBottom * mMinSize, mTextPaint);

		// Connector lines run at the dot's height: from box 2's right edge across to its dot, and
		// from the left edges of boxes 3 and 4 across to theirs.
		canvas.drawLine(mRect2.right, y2, x2, y2, mBlackPaint);
		canvas.drawLine(mRect3.left, y3, x3, y3, mBlackPaint);
		canvas.drawLine(mRect4.left, y4, x4, y4, mBlackPaint);

	}

	private int mWidth;
	private int percent1 = 0, percent2 = 0, percent3 = 0, percent4 = 0;

	/**
	 * Values are whole percentages and are only stored here; onDraw reads them on the next draw
	 * pass.
	 */
	public void setData(int percent2, int percent3, int percent4) {
		this.percent2 = percent2;
		this.percent3 = percent3;
		this.percent4 = percent4;
	}

	private int mStrokeWidth;
	private SweepGradient mSweepGradient;
	private float mMinSize;
	private RectF mArcRect1, mArcRect2, mArcRect3, mArcRect4;
	private Paint mStrokePaint, mBlackPaint, mRectPaint;
	private Paint mTextPaint;
	private int mArcCenterX, mArcCenterY;
	private RectF mRect1, mRect2, mRect3, mRect4;
	private int x1, y1, x2, y2, x3, y3, x4, y4;
	private int textX1, textY1, textX2, textY2, textX3, textY3, textX4, textY4;

	private void initSize() {
		// Example at scale 1 and width 720: stroke 18, inset step xl 36, centre (340, 130), outer
		// radius 145; insetting each bound by xl gives rings 2, 3 and 4 radii 109, 73 and 37.
		mStrokeWidth = (int) (18 * mMinSize);
		// Insetting by twice the stroke width leaves a clear gap of one stroke between
		// neighbouring rings, since each stroke spreads half its width either side of the path (36
		// − 18 = 18).
		int xl = 2 * mStrokeWidth;
		mArcCenterX = (int) (mWidth / 2 - 20 * mMinSize);
		int radius = (int) (145 * mMinSize);
		mArcCenterY = (int) (130 * mMinSize);
		mArcRect1.left = mArcCenterX - radius;
		mArcRect1.top = mArcCenterY - radius;
		mArcRect1.right = mArcCenterX + radius;
		mArcRect1.bottom = mArcCenterY + radius;

		mArcRect2.left = mArcRect1.left + xl;
		mArcRect2.top = mArcRect1.top + xl;
		mArcRect2.right = mArcRect1.right - xl;
		mArcRect2.bottom = mArcRect1.bottom - xl;

		mArcRect3.left = mArcRect2.left + xl;
		mArcRect3.top = mArcRect2.top + xl;
		mArcRect3.right = mArcRect2.right - xl;
		mArcRect3.bottom = mArcRect2.bottom - xl;

		mArcRect4.left = mArcRect3.left + xl;
		mArcRect4.top = mArcRect3.top + xl;
		mArcRect4.right = mArcRect3.right - xl;
		mArcRect4.bottom = mArcRect3.bottom - xl;

		x1 = (int) (mArcCenterX - radius / Math.sqrt(2));
		y1 = (int) (mArcCenterY + radius / Math.sqrt(2));
		// Dots lie on the 45° diagonals of their ring, using radius/√2 on both axes: ring 2 lands
		// at about (340 − 77, 130 − 77), truncated to (262, 52), upper left, and ring 3 at (391,
		// 78), upper right.
		x2 = (int) (mArcCenterX - (radius - xl) / Math.sqrt(2));
		y2 = (int) (mArcCenterY - (radius - xl) / Math.sqrt(2));
		x3 = (int) (mArcCenterX + (radius - 2 * xl) / Math.sqrt(2));
		y3 = (int) (mArcCenterY - (radius - 2 * xl) / Math.sqrt(2));
		// Ring 4's dot sits straight below the centre at its own radius: 130 + 145 − 108 = 167 at
		// scale 1.
		x4 = mArcCenterX;
		y4 = mArcCenterY + radius - 3 * xl;

		mRect1.left =  50 * mMinSize;
		mRect1.top = 180 * mMinSize;
		mRect1.right = mRect1.left + 108 * mMinSize;
		mRect1.bottom = mRect1.top + 50 * mMinSize;

		// Boxes are 50 units tall; box 2 is placed from the left edge and boxes 3 and 4 from the
		// right, so at width 720 the latter span x 550 to 660.
		mRect2.left = 50 * mMinSize;
		mRect2.top = 40 * mMinSize;
		mRect2.right = mRect2.left + 120 * mMinSize;
		mRect2.bottom = mRect2.top + 50 * mMinSize;

		mRect3.left = mWidth - 170 * mMinSize;
		mRect3.top = 60 * mMinSize;
		mRect3.right = mRect3.left + 110 * mMinSize;
		mRect3.bottom = mRect3.top + 50 * mMinSize;

		mRect4.left = mWidth - 170 * mMinSize;
		mRect4.top = 140 * mMinSize;
		mRect4.right = mRect4.left + 110 * mMinSize;
		mRect4.bottom = mRect4.top + 50 * mMinSize;

		// Every box uses the height of mRect1, which works because all four are 50 units tall; the
		// first caption baseline is 2 units above each box's vertical middle, for example 40 − 2 +
		// 25 = 63 for box 2.
		int rectH = (int) (mRect1.bottom - mRect1.top);

		textX1 = (int) (mRect1.left + 6 * mMinSize);
		textY1 = (int) (mRect1.top - 2 * mMinSize + rectH / 2);
		textX2 = (int) (mRect2.left + 6 * mMinSize);
		textY2 = (int) (mRect2.top - 2 * mMinSize + rectH / 2);
		textX3 = (int) (mRect3.left + 6 * mMinSize);
		textY3 = (int) (mRect3.top - 2 * mMinSize + rectH / 2);
		textX4 = (int) (mRect4.left + 6 * mMinSize);
		textY4 = (int) (mRect4.top - 2 * mMinSize + rectH / 2);
	}

	private void init() {
		mStrokePaint = new Paint();
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setDither(true);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		// Round caps make each progress arc's ends reach half a stroke past the swept angle and
		// appear rounded.
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setPathEffect(new CornerPathEffect(10));
		mArcRect1 = new RectF();
		mArcRect2 = new RectF();
		mArcRect3 = new RectF();
		mArcRect4 = new RectF();

		mBlackPaint = new Paint();
		mBlackPaint.setAntiAlias(true);
		mBlackPaint.setColor(Color.BLACK);

		mRectPaint = new Paint();
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.STROKE);

		mRect1 = new RectF();
		mRect2 = new RectF();
		mRect3 = new RectF();
		mRect4 = new RectF();

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
	}
}
