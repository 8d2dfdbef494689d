package lorbelor.playmee.musicplayer.pro.raymenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lorbelor.playmee.musicplayer.pro.R;

/**
 * RelativeLayout that hosts an ArcLayout of items plus a control button whose hint icon rotates
 * when touched. The list screens reach the item layout as rayLayout and the hint as hintView.
 */
public class RayMenu extends RelativeLayout {

    public ArcLayout rayLayout;
    public ImageView hintView;

    public RayMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * readAttributes runs after init because it configures the rayLayout that init looks up.
     */
    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        readAttributes(attrs);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_menu, this);

        rayLayout = findViewById(R.id.item_layout);
        ViewGroup controlLayout = findViewById(R.id.control_layout);
        controlLayout.setClickable(true);
        controlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The animation direction comes from the open state before switchState(true)
                    // changes it.
                    hintView.startAnimation(createHintAnimation(rayLayout.isExpanded()));
                    rayLayout.switchState(true);
                }
                // Returning false leaves the touch unconsumed, so the layout's normal click
                // handling still runs.
                return false;
            }
        });
        // Assigned after the listener is created; the listener reads it only on a later touch.
        hintView = findViewById(R.id.control_hint);
    }

    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                    R.styleable.ArcLayout, 0, 0);
            // The arc defaults to -60 to 60.
            float fromArc = typedArray.getFloat(R.styleable.ArcLayout_fromDegrees, -60f);
            float toArc = typedArray.getFloat(R.styleable.ArcLayout_toDegrees, 60f);

            rayLayout.setArc(fromArc, toArc);

            // The default keeps ArcLayout's existing child size.
            int childSize = typedArray.getDimensionPixelSize(R.styleable.ArcLayout_childSize,
                    rayLayout.getChildSize());
            rayLayout.setChildSize(childSize);

            typedArray.recycle();
        }
    }

    /**
     * Opening rotates 45 to 0, otherwise 0 to 45, about the view's centre over 100 ms. fillAfter
     * keeps the final angle.
     */
    public Animation createHintAnimation(boolean isOpening) {
        float fromAngle, toAngle;

        if (isOpening) {
            // start rotate
            fromAngle = 45;
            toAngle = 0;

        } else {
            // reverse rotate
            fromAngle = 0;
            toAngle = 45;
        }

        Animation animation = new RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * Adds an item to the fan; a tap folds the fan and hands the item to the listener.
     */
    public void addItem(final View item, final OnClickListener listener) {
        rayLayout.addView(item);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.startAnimation(createHintAnimation(rayLayout.isExpanded()));
                rayLayout.switchState(true);
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        });
    }
}
