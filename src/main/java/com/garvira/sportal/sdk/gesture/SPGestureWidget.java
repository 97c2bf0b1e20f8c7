/*
 * Draws and handles a 3x3 pattern-lock grid whose nodes are numbered 1 to 9 row by row. All
 * drawing goes into the offscreen bitmap surface, and GPView.onDraw only copies that bitmap, so
 * every state change calls draw then postInvalidate. Touches add nodes to checkedNodes, also
 * filling in a skipped middle node. On release the codes are joined into a string for GPCallback,
 * and the caller answers with clearWithState to show the result and reset. setParentViewGroup must
 * attach the view, and canvas exists only after the first sizeChanged.
 */
package com.garvira.sportal.sdk.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvira.PLog;
import com.garvira.comm.utils.SPViewUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class SPGestureWidget {
    public SPGestureWidget(Context context, GPCallback callback) {
        mContext = context;
        this.callback = callback;
        //创建并设置GPView
        mView = new GPView(mContext);
        touchEnabled = true;

        touchPoint = new PointF();

        //初始化画笔
        paintLine = new Paint(Paint.DITHER_FLAG);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(20);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setPathEffect(new CornerPathEffect(10));
        setLineColor(COLOR_LINE);

        rect = new RectF();

        nodeImages = new Bitmap[4];

        // Node index i sits at column i % 3 and row i / 3 and has code i + 1.
        matrix = new GPNode[9];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = new GPNode();
            matrix[i].code = i + 1;
        }

        // Each key is the smaller code times 10 plus the larger, for two nodes with a third
        // between them on a line. For example, 1 and 3 give 13, mapping to node 2, and 1 and 9
        // give 19, mapping to centre node 5.
        acrossNodes = new SparseArray<>();
        acrossNodes.put(13, matrix[1]);
        acrossNodes.put(17, matrix[3]);
        acrossNodes.put(39, matrix[5]);
        acrossNodes.put(79, matrix[7]);
        acrossNodes.put(19, matrix[4]);
        acrossNodes.put(37, matrix[4]);
        acrossNodes.put(28, matrix[4]);
        acrossNodes.put(46, matrix[4]);

        checkedNodes = new ArrayList<>();
    }

    public void setParentViewGroup(ViewGroup group) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // MATCH_PARENT lands in the index argument of addView(View, int, LayoutParams); its value
        // of -1 appends the view after existing children.
        group.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, params);

        mView.setFocusable(true);
        mView.setFocusableInTouchMode(true);
    }

    /**
     * STATE_NORMAL or a delay under 1 resets at once and posts the action. Otherwise, for WRONG or
     * CORRECT, the checked nodes and line are recoloured and touch is blocked, and after the delay
     * this method recurses with STATE_NORMAL to reset and run the action. For example, STATE_WRONG
     * with 1000 shows red for one second.
     */
    public void clearWithState(int state, long delay, Runnable action) {
        if (state == STATE_NORMAL || delay < 1) {
            clear();
            if (action != null) {
                mView.post(action);
            }
        } else {
            if (state == STATE_WRONG || state == STATE_CORRECT) {
                touchEnabled = false;
                for (GPNode node : this.checkedNodes) {
                    // The state value doubles as the nodeImages index: 2 selects the wrong image
                    // and 3 the right one.
                    node.state = state;
                }

                setLineColor(state == STATE_WRONG ? COLOR_WRONG : COLOR_RIGHT);
            }

            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearWithState(STATE_NORMAL, 0, action);
                }
            }, delay);
        }

        draw();
        mView.postInvalidate();
    }

    /**
     * Nodes checked as 1, 5, 9 give "159"; no nodes give "".
     */
    private String checkedCodes() {
        StringBuilder builder = new StringBuilder();
        for (GPNode node : checkedNodes) {
            builder.append(node.code);
        }

        return builder.toString();
    }

    private void sizeChanged(float width, float height) {
        // Rebuilds only when the size differs from the current surface, or on the first call.
        if (surface == null || width != surface.getWidth() || height != surface.getHeight()) {
            //自适应尺寸和边框
            float border = 0;
            if (SPViewUtil.isLandscape(mContext)) {
                border = SPViewUtil.dp2px(mContext, 12);
            } else {
                // Portrait border depends on the smallest screen side in dp. For example, 1080 px
                // at density 3 is 360 dp, which is not above 360, so the border is 24 dp.
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = (float) Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
                border = SPViewUtil.dp2px(mContext, dp > 360 ? 36 : 24);
            }

            // The grid is capped at 480 dp, truncated to whole pixels.
            float maxwidth = (float) ((int) SPViewUtil.dp2px(mContext, 480));
            // Side of the square grid: the smaller view dimension minus a border on each side,
            // capped at maxwidth.
            float minwidth = Math.min(Math.min(width - border - border, height - border - border), maxwidth);

            if (surface != null) {
                surface.recycle();
            }

            surface = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setBitmap(surface);

            // Three nodes fill three quarters of the side, leaving the rest as gaps. For example,
            // minwidth 800 gives node 200, centre 40, stroke 38 and corner radius 19.
            nodeWidth = minwidth / 4;
            nodeCenterWidth = nodeWidth / 5;

            paintLine.setStrokeWidth(nodeCenterWidth - 2);
            paintLine.setPathEffect(new CornerPathEffect(nodeCenterWidth / 2 - 1));

            rect.set((width - minwidth) / 2, (height - minwidth) / 2, (width - minwidth) / 2 + minwidth, (height - minwidth) / 2 + minwidth);

            // Offsets for the first, middle and last column or row; with minwidth 800 and node 200
            // they are 0, 300 and 600.
            float[] coords = new float[]{0, (minwidth - nodeWidth) / 2, (minwidth - nodeWidth)};
            for (int i = 0; i < matrix.length; i++) {
                matrix[i].setFrame(rect.left + coords[i % 3], rect.top + coords[i / 3], nodeWidth);
            }

            // Old node bitmaps are recycled before new ones are made at the new size.
            for (int i = 0; i < nodeImages.length; i++) {
                if (nodeImages[i] != null) {
                    nodeImages[i].recycle();
                }
            }

            // radius is half a node; the inner dot is half the centre width plus 4 px.
            float radius = nodeWidth * .5f, radius2 = nodeCenterWidth * .5f + 4;
            nodeImages[0] = makeNodeImage(COLOR_EMPTY, radius, radius2);
            nodeImages[1] = makeNodeImage(COLOR_PRESS, radius, radius2);
            nodeImages[2] = makeNodeImage(COLOR_WRONG, radius, radius2);
            nodeImages[3] = makeNodeImage(COLOR_RIGHT, radius, radius2);

            draw();
        }
    }

    private class GPView extends View {
        public GPView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // While a result is shown, touchEnabled is false and events fall through to the
            // default View handling.
            return SPGestureWidget.this.touchEnabled ? SPGestureWidget.this.processTouchEvent(event) : super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            SPGestureWidget.this.paint(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            PLog.v("onSizeChanged %d,%d <- %d,%d", w, h, oldw, oldh);
            SPGestureWidget.this.sizeChanged(w, h);

            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces a square of the smaller offered size, whatever the measure modes are.
            int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(size, size);
        }
    }

    private boolean processTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each new touch wipes the previous pattern; a pattern only starts when the press
                // lands inside the grid.
                clear();
                if (rect.contains(x, y)) {
                    touchingAt(x, y);
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                touchingAt(x, y);
                break;
            }


            case MotionEvent.ACTION_UP: {
                // A touchPoint x of 0 tells draw not to extend the line to the finger.
                touchPoint.set(0, 0);
                draw();
                mView.postInvalidate();

                if (callback != null) {
                    // Fires on every release, even when no node was touched, in which case the
                    // code is "".
                    callback.OnGestureCode(checkedCodes(), this);
                }

                break;
            }
        }

        // Always consumes the event, so the view keeps receiving MOVE and UP.
        return true;
    }

    private void touchingAt(float x, float y) {
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[i].rect.contains(x, y)) {
                checkNode(matrix[i]);
                break;
            }
        }

        // Stored relative to the grid, so a finger at or left of the grid's left edge gets no
        // trailing line.
        touchPoint.set(x - rect.left, y - rect.top);
        draw();
        mView.postInvalidate();
    }

    private void checkNode(GPNode node) {
        // Nodes already in the pattern are ignored, so each code appears at most once.
        if (!checkedNodes.contains(node)) {
            if (!checkedNodes.isEmpty()) {
                GPNode lastnode = checkedNodes.get(checkedNodes.size() - 1);
                // Before adding a node, any skipped middle node is added first. For example, going
                // from 1 to 3 adds 2, then 3, giving "123".
                GPNode newnode = acrossNodes.get(Math.min(node.code, lastnode.code) * 10 + Math.max(node.code, lastnode.code));
                if (newnode != null && !checkedNodes.contains(newnode)) {
                    newnode.state = STATE_CHECK;
                    checkedNodes.add(newnode);
                }
            }

            node.state = STATE_CHECK;
            checkedNodes.add(node);
        }
    }

    private void setLineColor(int color) {
        // Keeps the RGB part and forces the alpha to 0x80, so the line is half transparent.
        paintLine.setColor(0x80000000 | (color & 0x00FFFFFF));
    }

    private void draw() {
        // Clears the whole surface before redrawing nodes and the path.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (GPNode node : matrix) {
            canvas.drawBitmap(nodeImages[node.state], node.x, node.y, null);
        }

        if (!checkedNodes.isEmpty()) {
            Path path = new Path();
            for (GPNode node : checkedNodes) {
                // A small dot at every checked node, plus a larger circle marking the first node.
                path.addCircle(node.cx, node.cy, nodeCenterWidth * .5f, Path.Direction.CW);
            }
            path.addCircle(checkedNodes.get(0).cx, checkedNodes.get(0).cy, nodeCenterWidth * .8f, Path.Direction.CW);

            path.moveTo(checkedNodes.get(0).cx, checkedNodes.get(0).cy);
            for (int i = 1; i < checkedNodes.size(); i++) {
                path.lineTo(checkedNodes.get(i).cx, checkedNodes.get(i).cy);
            }

            if (touchPoint != null && touchPoint.x > 0) {
                path.lineTo(rect.left + touchPoint.x, rect.top + touchPoint.y);
            }

            canvas.drawPath(path, paintLine);
        }
    }

    private Bitmap makeNodeImage(int color, float radius, float radius2) {
        // The ring is inset by 3 px, half the 6 px stroke, so it fits inside the bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) nodeWidth, (int) nodeWidth, Bitmap.Config.ARGB_8888);
        Canvas canv = new Canvas();
        canv.setBitmap(bitmap);

        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(color);
        canv.drawCircle(radius, radius, radius - 3, paint);

        paint.setStyle(Paint.Style.FILL);
        canv.drawCircle(radius, radius, radius2, paint);

        return bitmap;
    }

    /**
     * Returns false and draws nothing until sizeChanged has made a surface.
     */
    private boolean paint(Canvas canv) {
        if (surface != null) {
            canv.drawBitmap(surface, 0, 0, null);
            return true;
        }

        return false;
    }

    private void clear() {
        // Restores touch, the default line colour and the normal state on every node.
        touchEnabled = true;
        setLineColor(COLOR_LINE);
        checkedNodes.clear();
        for (int i = 0; i < matrix.length; i++) {
            matrix[i].state = STATE_NORMAL;
        }
    }

    /**
     * x and y are the top-left corner, cx and cy the centre, and rect is the hit area used by
     * touchingAt.
     */
    private class GPNode {
        public int code = 0;
        public int state = 0;
        public float x = 0, y = 0;
        public float cx = 0, cy = 0;
        public RectF rect = new RectF();

        public void setFrame(float x, float y, float size) {
            this.x = x;
            this.y = y;
            cx = x + size / 2;
            cy = y + size / 2;

            rect.set(x, y, x + size, y + size);
        }
    }

    private GPView mView;
    private Context mContext;
    private GPCallback callback;

    private Bitmap surface;
    private Canvas canvas;

    private Paint paintLine;

    private PointF touchPoint;
    private boolean touchEnabled;

    private RectF rect;
    private float nodeWidth, nodeCenterWidth;
    private GPNode[] matrix;
    private SparseArray<GPNode> acrossNodes;
    private List<GPNode> checkedNodes;
    private Bitmap[] nodeImages;

    private static int COLOR_EMPTY = 0x80CCCCCC, COLOR_PRESS = 0xFF1597E4, COLOR_LINE = 0x808ACBF1;
    private static int COLOR_WRONG = 0xFFF64949, COLOR_RIGHT = 0xFF4DC244;

    public interface GPCallback {
        void OnGestureCode(final String code, final SPGestureWidget gesture);
    }

    /**
     * These values double as indexes into nodeImages: 0 empty, 1 pressed, 2 wrong and 3 right.
     */
    public static final int STATE_CORRECT = 3;
    public static final int STATE_WRONG = 2;
    private static final int STATE_CHECK = 1;
    private static final int STATE_NORMAL = 0;
}
