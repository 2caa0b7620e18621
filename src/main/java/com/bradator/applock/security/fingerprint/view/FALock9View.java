/*
 * Draws a square 3×3 pattern-lock grid whose nine image nodes, numbered 1 to 9 in child order,
 * light up as a touch passes over them. Touch events pick nodes by hit box, can auto-add the node
 * skipped between two picks, and append each to an ordered list shared by drawing and callbacks.
 * The callback hears the full sequence after every added node and once more on ACTION_UP, after
 * which every node is reset. Node images come from styled drawables or from paths loaded with
 * Glide, and connecting lines and highlight animations appear only while drawing connections is
 * allowed.
 */
package com.bradator.applock.security.fingerprint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bradator.applock.security.fingerprint.R;

import java.util.ArrayList;
import java.util.List;

public class FALock9View extends ViewGroup {

    /**
     * Both methods receive a fresh array of node numbers (1 to 9) in the order they were
     * connected.
     */
    public interface GestureCallback {
        void onNodeConnected(int[] orderedCurrentNumbers);

        void onGestureFinished(int[] orderedCurrentNumbers);
    }

    /**
     * When false, onDraw paints no lines and highlighted nodes never start nodeOnAnim.
     */
    public boolean isAllowDrawConnection = false;
    public Drawable nodeSrc;
    public Drawable nodeOnSrc;
    public int nodeOnAnim;
    public boolean enableVibrate;
    public int vibrateTime;
    public Vibrator vibrator;
    /**
     * Non-empty paths take priority over the nodeSrc/nodeOnSrc drawables whenever node images are
     * loaded.
     */
    public String nodeSrcPath;
    public String nodeOnSrcPath;

    /**
     * A positive nodeSize selects fixed-size centred nodes in onLayout; zero selects the
     * padding/spacing layout.
     */
    private float nodeSize;
    /**
     * Pixels added on every side of a node's bounds when deciding whether a touch hits it.
     */
    private float nodeAreaExpand;
    private int lineColor;
    private float lineWidth;

    private float padding, spacing;

    private boolean autoLink;

    /**
     * Last touch position, used as the loose end of the line drawn from the last connected node.
     */
    private float x, y;

    private Paint paint;

    /**
     * Nodes in the order they were connected; it is cleared only when the gesture ends.
     */
    private List<NodeView> nodeList = new ArrayList<>();
    private GestureCallback callback;

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void setDrawConnection(boolean flag) {
        this.isAllowDrawConnection = flag;
    }

    /**
     * A null or empty string falls back to a fixed default colour; any other string goes through
     * Color.parseColor, which throws on an unrecognised format.
     */
    public void setLineColor(String color) {
        if (color != null && color.length() > 0) {
            lineColor = Color.parseColor(color);
        } else {
            lineColor = Color.parseColor("#0070ba");
        }
        paint.setColor(lineColor);
    }

    /**
     * Reloads every node straight away using its current highlight state, so images change even in
     * the middle of a gesture; an empty path falls back to the matching styled drawable.
     */
    public void setImageSrc(String nodeOnSrcPath, String nodeSrcPath) {
        this.nodeOnSrcPath = nodeOnSrcPath;
        this.nodeSrcPath = nodeSrcPath;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof NodeView) {
                NodeView node = (NodeView) v;
                if (node.isHighLighted()) {
                    if (TextUtils.isEmpty(this.nodeOnSrcPath)) {
                        Glide.with(getContext()).load(nodeOnSrc).into(node);
                    } else {
                        Glide.with(getContext()).load(this.nodeOnSrcPath).into(node);
                    }
                } else {
                    if (TextUtils.isEmpty(this.nodeSrcPath)) {
                        Glide.with(getContext()).load(nodeSrc).into(node);
                    } else {
                        Glide.with(getContext()).load(this.nodeSrcPath).into(node);
                    }
                }
                invalidate();
            }
        }
    }

    public FALock9View(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public FALock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public FALock9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public FALock9View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the Lock9View attributes. lineColor defaults to fully transparent and vibrateTime to
     * 20 ms.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Lock9View, defStyleAttr, defStyleRes);
        nodeSrc = array.getDrawable(R.styleable.Lock9View_nodeSrc);
        nodeOnSrc = array.getDrawable(R.styleable.Lock9View_nodeOnSrc);

        nodeSize = array.getDimension(R.styleable.Lock9View_nodeSize, 0);
        nodeAreaExpand = array.getDimension(R.styleable.Lock9View_nodeAreaExpand, 0);

        nodeOnAnim = array.getResourceId(R.styleable.Lock9View_nodeOnAnim, 0);

        lineColor = array.getColor(R.styleable.Lock9View_lineColor, Color.argb(0, 0, 0, 0));
        lineWidth = array.getDimension(R.styleable.Lock9View_lineWidth, 0);

        padding = array.getDimension(R.styleable.Lock9View_padding, 0);
        spacing = array.getDimension(R.styleable.Lock9View_spacing, 0);

        autoLink = array.getBoolean(R.styleable.Lock9View_autoLink, false);
        enableVibrate = array.getBoolean(R.styleable.Lock9View_enableVibrate, false);
        vibrateTime = array.getInt(R.styleable.Lock9View_vibrateTime, 20);
        array.recycle();

        // The Vibrator is fetched only when vibration is enabled, and skipped in the layout
        // editor.
        if (enableVibrate && !isInEditMode()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        paint.setAntiAlias(true);

        // The nine nodes are added here, so children 0..8 hold numbers 1..9; getNodeBetween relies
        // on that index mapping.
        addNodeView();

        // A ViewGroup skips onDraw by default, and the connection lines would never be painted
        // without this.
        setWillNotDraw(false);

    }

    private void addNodeView() {
        for (int i = 0; i < 9; i++) {
            NodeView nodeView = new NodeView(getContext(), i + 1);
            addView(nodeView);
        }
    }

    private StringBuilder passwordBuilder = new StringBuilder();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is used and applied to both sides, so the view is always square. An
        // UNSPECIFIED width yields 0.
        int width = measureSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        }

        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned only when the bounds change.
        if (changed) {
            if (nodeSize > 0) {
                // Fixed-size mode: each node sits centred in a third-of-width cell. With a width
                // of 900 and a nodeSize of 120, cells are 300 wide and offset by 90, so node 5
                // (i=4) lands at left 390, top 390.
                int nodeContainerWidth = (r - l) / 3;
                for (int i = 0; i < 9; i++) {
                    int childLeft = (int) ((i % 3) * nodeContainerWidth + (nodeContainerWidth - nodeSize) / 2);
                    int childTop = (int) (i / 3 * nodeContainerWidth + (nodeContainerWidth - nodeSize) / 2);
                    NodeView child = (NodeView) getChildAt(i);
                    child.layout(childLeft, childTop, (int) (childLeft + nodeSize), (int) (childTop + nodeSize));
                }

            } else {

                // Each node is a third of what is left after two paddings and two spacings. With a
                // width of 900, padding 30 and spacing 60 this gives (900-60-120)/3 = 240, so node
                // 6 (i=5) gets left 2*300+30 = 630 and top 30+300 = 330.
                float childWidth = (r - l - padding * 2 - spacing * 2) / 3;

                for (int i = 0; i < 9; i++) {
                    NodeView child = (NodeView) getChildAt(i);
                    int childLeft = (int) ((i % 3) * (childWidth + spacing) + padding);
                    int childTop = (int) (padding + (i / 3) * (childWidth + spacing));
                    child.layout(childLeft, childTop, (int) (childLeft + childWidth), (int) (childTop + childWidth));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                x = event.getX();
                y = event.getY();

                NodeView node = getNodeAt(x, y);

                // Only nodes not yet highlighted are added, so each number appears at most once
                // per gesture.
                if (node != null && !node.isHighLighted()) {

                    // With autoLink, jumping from 1 to 3 first adds 2 if it is still free. The
                    // skipped node is added before the touched one so the order matches the path,
                    // and it is flagged as auto-linked so it does not vibrate.
                    if (nodeList.size() > 0 && autoLink) {
                        NodeView betweenNode = getNodeBetween(nodeList.get(nodeList.size() - 1), node);
                        if (betweenNode != null && !betweenNode.isHighLighted()) {
                            betweenNode.setHighLighted(true, true);
                            nodeList.add(betweenNode);

                            handleOnNodeConnectedCallback();
                        }
                    }

                    node.setHighLighted(true, false);
                    nodeList.add(node);

                    handleOnNodeConnectedCallback();
                }

                // Redraw on every move once a node is connected, so the trailing line follows the
                // finger.
                if (nodeList.size() > 0) {
                    invalidate();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (nodeList.size() > 0) {

                    // The callback must run before the list is cleared, because the numbers are
                    // built from nodeList. A cancelled gesture is cleared without being reported.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handleOnGestureFinishedCallback();
                    }

                    // All nodes are un-highlighted and the list emptied, ready for the next
                    // gesture.
                    nodeList.clear();
                    for (int i = 0; i < getChildCount(); i++) {
                        NodeView child = (NodeView) getChildAt(i);
                        child.setHighLighted(false, false);
                    }
                    invalidate();
                }

                break;
        }

        // Always consumes the event, so later events of the gesture keep arriving here.
        return true;
    }

    private void handleOnNodeConnectedCallback() {
        if (callback != null) {
            callback.onNodeConnected(generateCurrentNumbers());
        }
    }

    private void handleOnGestureFinishedCallback() {
        if (callback != null) {
            callback.onGestureFinished(generateCurrentNumbers());
        }
    }

    /**
     * Copies the node numbers into a new array, so callers can keep or change it without touching
     * nodeList.
     */
    private int[] generateCurrentNumbers() {

        int[] currentPassword = new int[nodeList.size()];
        for (int i = 0; i < nodeList.size(); i++) {
            currentPassword[i] = nodeList.get(i).getNum();
        }
        return currentPassword;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isAllowDrawConnection) {
            // Joins consecutive connected nodes, then draws a final segment from the last one to
            // the current touch point.
            for (int i = 1; i < nodeList.size(); i++) {
                NodeView nodeA = nodeList.get(i - 1);
                NodeView nodeB = nodeList.get(i);
                canvas.drawLine(nodeA.getCenterX(), nodeA.getCenterY(), nodeB.getCenterX(), nodeB.getCenterY(), paint);
            }

            if (nodeList.size() > 0) {
                NodeView node = nodeList.get(nodeList.size() - 1);
                canvas.drawLine(node.getCenterX(), node.getCenterY(), x, y, paint);
            }
        }
    }

    /**
     * Checks children in order and returns the first whose expanded box holds the point. Left/top
     * edges are inclusive and right/bottom edges exclusive; a point outside every box returns
     * null.
     */
    private NodeView getNodeAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            NodeView nodeView = (NodeView) getChildAt(i);
            if (x >= nodeView.getLeft() - nodeAreaExpand && x < nodeView.getRight() + nodeAreaExpand && y >= nodeView.getTop() - nodeAreaExpand && y < nodeView.getBottom() + nodeAreaExpand) {
                return nodeView;
            }
        }
        return null;
    }

    /**
     * Finds the node lying exactly between two nodes of the grid. The pair is first sorted so that
     * srcNode has the lower number, and a pair with nothing between it returns null.
     */
    private NodeView getNodeBetween(NodeView srcNode, NodeView destNode) {
        if (srcNode.getNum() > destNode.getNum()) {
            NodeView temp = srcNode;
            srcNode = destNode;
            destNode = temp;
        }

        // Same row: the numbers differ by 2 and start a row (1, 4, 7). getChildAt(srcNum) holds
        // srcNum+1, so 4 and 6 give index 4, node 5.
        if (srcNode.getNum() % 3 == 1 && destNode.getNum() - srcNode.getNum() == 2) {
            return (NodeView) getChildAt(srcNode.getNum());

        } else if (srcNode.getNum() <= 3 && (destNode.getNum() - srcNode.getNum() == 6)) {

            // Same column: the numbers differ by 6 and start in the top row. Index srcNum+2 holds
            // srcNum+3, so 2 and 8 give node 5.
            return (NodeView) getChildAt(srcNode.getNum() + 2);

        } else if ((srcNode.getNum() == 1 && destNode.getNum() == 9) || (srcNode.getNum() == 3 && destNode.getNum() == 7)) {
            // Both diagonals pass through the centre, which is index 4 and node 5.
            return (NodeView) getChildAt(4);
        }
        return null;
    }

    private class NodeView extends AppCompatImageView {

        private boolean highLighted = false;

        private int num;

        public NodeView(Context context, int num) {
            super(context);
            this.num = num;
            // During init the path fields are still null, so the styled nodeSrc drawable is used.
            if (TextUtils.isEmpty(nodeSrcPath)) {
                Glide.with(context).load(nodeSrc).into(this);
            } else {
                Glide.with(context).load(nodeSrcPath).into(this);
            }
        }

        public void changeImage() {
            if (TextUtils.isEmpty(nodeSrcPath)) {
                Glide.with(getContext()).load(nodeSrc).into(this);
            } else {
                Glide.with(getContext()).load(nodeSrcPath).into(this);
            }
        }

        public boolean isHighLighted() {
            return highLighted;
        }

        /**
         * Does nothing if the state is unchanged, which prevents repeated vibration or reloading.
         */
        public void setHighLighted(boolean highLighted, boolean isAutoLink) {
            if (this.highLighted != highLighted) {
                this.highLighted = highLighted;

                // Images are swapped only when a nodeOnSrc drawable was styled, even if a path is
                // set.
                if (nodeOnSrc != null) {
                    if (highLighted) {
                        if (TextUtils.isEmpty(nodeOnSrcPath)) {
                            Glide.with(getContext()).load(nodeOnSrc).into(this);
                        } else {
                            Glide.with(getContext()).load(nodeOnSrcPath).into(this);
                        }
                    } else {
                        if (TextUtils.isEmpty(nodeSrcPath)) {
                            Glide.with(getContext()).load(nodeSrc).into(this);
                        } else {
                            Glide.with(getContext()).load(nodeSrcPath).into(this);
                        }
                    }
                }

                if (nodeOnAnim != 0) {
                    if (highLighted && isAllowDrawConnection) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), nodeOnAnim));
                    } else {
                        clearAnimation();
                    }
                }

                // Vibrates only for nodes touched directly and newly highlighted, never for
                // auto-linked ones or on reset.
                if (enableVibrate && !isAutoLink && highLighted) {
                    vibrator.vibrate(vibrateTime);
                }
            }
        }

        /**
         * Centre in parent coordinates, taken from the layout bounds, for drawing lines.
         */
        public int getCenterX() {
            return (getLeft() + getRight()) / 2;
        }

        public int getCenterY() {
            return (getTop() + getBottom()) / 2;
        }

        public int getNum() {
            return num;
        }
    }
}
