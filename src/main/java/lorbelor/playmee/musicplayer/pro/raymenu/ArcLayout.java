package lorbelor.playmee.musicplayer.pro.raymenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * Lays its children on an arc above its bottom centre, from fromDegrees to toDegrees (0 is
 * straight up). Folded, the children are hidden.
 */
public class ArcLayout extends ViewGroup {

    private int childSize;
    private float fromDegrees = -60f;
    private float toDegrees = 60f;
    private boolean expanded = true;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Folds an open fan and opens a folded one, fading the items when animate is true.
     */
    public void switchState(boolean animate) {
        expanded = !expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(expanded ? VISIBLE : INVISIBLE);
            if (animate) {
                AlphaAnimation fade = expanded ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
                fade.setDuration(200);
                child.startAnimation(fade);
            }
        }
    }

    public void setArc(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        requestLayout();
    }

    public int getChildSize() {
        return childSize;
    }

    public void setChildSize(int size) {
        childSize = size;
        requestLayout();
    }

    private int radius() {
        return childSize * 2;
    }

    @Override
    public void addView(View child) {
        child.setVisibility(expanded ? VISIBLE : INVISIBLE);
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(2 * radius() + childSize, radius() + childSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int centerX = (r - l) / 2;
        int centerY = (b - t) - childSize / 2;
        float step = count > 1 ? (toDegrees - fromDegrees) / (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(count > 1 ? fromDegrees + step * i : (fromDegrees + toDegrees) / 2);
            int x = centerX + (int) (radius() * Math.sin(angle)) - childSize / 2;
            int y = centerY - (int) (radius() * Math.cos(angle)) - childSize / 2;
            getChildAt(i).layout(x, y, x + childSize, y + childSize);
        }
    }
}
