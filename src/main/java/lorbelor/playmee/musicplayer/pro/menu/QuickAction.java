/*
 * Popup that shows a strip of ActionItems with an arrow pointing at the anchor view. addActionItem
 * builds one view per item in the tracks layout and binds it to its list index and action id.
 * showFromView decides whether the popup fits above the anchor, centers it horizontally, places
 * the arrow under the anchor's center, picks an enter animation and shows it. A click reports the
 * item, marks the dismissal as caused by a click and posts dismiss. onDismiss then calls the
 * dismiss listener only when no item was clicked.
 */
package lorbelor.playmee.musicplayer.pro.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu of ActionItems placed in the tracks view, with an up or down arrow pointing at the
 * anchor. Items appear in the order addActionItem was called.
 */
public class QuickAction extends BasePopupWindow implements PopupWindow.OnDismissListener {
  private ImageView arrowDownView;
  private ImageView arrowUpView;
  private Animation animation;
  private ViewGroup tracksView;
  private LayoutInflater inflater;

  /**
   * Kept in insertion order, so an item's index equals the position captured by its click handler.
   */
  private List<ActionItem> actionItems = new ArrayList<ActionItem>();

  private DismissListener dismissListener;

  private boolean animateTrack;
  /**
   * Selects the case in applyAnimStyle. The constructor sets 4, which chooses the animation from
   * the arrow position.
   */
  private int animStyle;
  /**
   * Reset on every show and set by an item click, so onDismiss can tell a click from an outside
   * dismissal.
   */
  private boolean itemClicked;
  /**
   * Counts added items and gives each new item both its list index and its child slot in
   * tracksView.
   */
  private int itemCount;
  private ItemClickListener itemClickListener;
  public QuickAction(Context context) {
    super(context);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    animation = AnimationUtils.loadAnimation(context, R.anim.rail);
    // Maps t to 1.24 - (1.5t - 1.1)^2. It starts near 0.03, peaks at 1.24 around t = 0.73, and
    // ends at 1.08 when t = 1, so the track overshoots and settles back slightly.
    animation.setInterpolator(new Interpolator() {
      @Override public float getInterpolation(float t) {
        //--this eases the animation a little bit
        t = 1.5F * t - 1.1F;
        return 1.24F - t * t;
      }
    });

    inflateLayout(R.layout.quickaction);
    animStyle = 4;
    animateTrack = true;
    itemCount = 0;
  }

  public ActionItem getActionItem(int index) {
    return actionItems.get(index);
  }

  public void inflateLayout(int resid) {
    // Replaces the content view and looks up the tracks and arrow views again, so a different
    // layout must contain the same ids.
    contentView = inflater.inflate(resid, null);
    tracksView = contentView.findViewById(R.id.tracks);
    arrowDownView = contentView.findViewById(R.id.arrow_down);
    arrowUpView = contentView.findViewById(R.id.arrow_up);
    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setContentView(contentView);
  }
  public void addActionItem(final ActionItem action) {
    actionItems.add(action);
    String title = action.getTitle();
    Drawable icon = action.getIcon();

    View container = inflater.inflate(R.layout.action_item, null);
    ImageView img = container.findViewById(R.id.iv_icon);
    TextView text = container.findViewById(R.id.tv_title);

    if (icon != null) {
      img.setImageDrawable(icon);
      Log.d("quickaction", String.valueOf(icon));
    } else {
      img.setVisibility(View.GONE);
      Log.d("quickaction", "hello"+icon);
    }

    if (title != null) {
      text.setText(title);
    } else {
      text.setVisibility(View.GONE);
    }

    // Copied into finals so each click handler keeps the values of its own item.
    final int position = itemCount;
    final int actionId = action.getActionId();

    container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        if (itemClickListener != null)
          itemClickListener.onItemClick(QuickAction.this, position, actionId);

        // The listener runs first. The popup then closes unless the item reports selected.
        if (!getActionItem(position).isSelected()) {
          itemClicked = true;
          try {
            // Dismiss is posted rather than called directly, so it runs after the click handling
            // finishes.
            v.post(new Runnable() {
              @Override public void run() {
                dismiss();
              }
            });
          } catch (Exception e) {
          }
          }
        }
    });

    container.setFocusable(true);
    container.setClickable(true);

    // Item n goes to child index n + 1 of tracksView. ViewGroup.addView rejects an index above the
    // child count, so the tracks layout must already hold a child before the first item is added.
    tracksView.addView(container, itemCount + 1);

    itemCount++;
  }

  public void setItemClickListener(ItemClickListener listener) {
    itemClickListener = listener;
  }

  public void showFromView(View anchor) {
    preShow();

    int xPos, yPos;

    int[] location = new int[2];
    // Cleared before showing, so a dismissal without a click reaches the dismiss listener.
    itemClicked = false;

    anchor.getLocationOnScreen(location);

    Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
            + anchor.getHeight());

    contentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    int rootWidth = contentView.getMeasuredWidth();
    int rootHeight = contentView.getMeasuredHeight();
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    // Centers the popup horizontally. With a 1080-pixel screen and a 600-pixel popup, xPos is 240.
    xPos = (screenWidth - rootWidth) / 2;
    int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // The popup goes above the anchor when its height fits within the anchor's top offset. For
    // example, a 300-pixel popup and an anchor at 500 give onTop, and yPos is the anchor's screen
    // top minus 300.
    boolean onTop = rootHeight <= anchor.getTop();
    yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

    // A popup above the anchor shows the down arrow, and one below shows the up arrow. Both are
    // aligned to the anchor's horizontal center.
    setArrowPosition(onTop?R.id.arrow_down : R.id.arrow_up, anchorRect.centerX());
    applyAnimStyle(screenWidth, anchorRect.centerX(), onTop);
    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

    // The track animation runs only after the popup has been shown.
    if (animateTrack)
      tracksView.startAnimation(animation);
  }

  // animStyle: 1 grows from left, 2 from right, 3 from center, 4 picks by arrow position
  private void applyAnimStyle(int screenWidth, int anchorXCenter, boolean onTop) {
    final int ANIM_AUTO = 4;

    int style;
    // The arrow's left edge is used to choose the auto animation.
    int arrowPos = anchorXCenter - arrowUpView.getMeasuredWidth() / 2;

    switch (animStyle) {
      case 3:
        style = onTop?R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
        break;

      case 1:
        style = onTop?R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
        break;

      case 2:
        style = onTop?R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
        break;

      // With a 1080-pixel screen the limits are 270 and 810. An arrow at 200 grows from the left,
      // at 500 from the center, and at 900 from the right.
      case ANIM_AUTO:
        if (arrowPos <= screenWidth / 4)
          style = onTop?R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
        else if (arrowPos > screenWidth / 4 && arrowPos < screenWidth / 4 * 3)
          style = onTop?R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
        else
          style = R.style.Animations_PopDownMenu_Right;

        break;

      default:
        // An unknown style returns without changing the popup's animation style.
        return;
    }

    popupWindow.setAnimationStyle(style);
  }

  private void setArrowPosition(int arrowResId, int anchorXCenter) {
    View showerView = arrowResId == R.id.arrow_up?arrowUpView : arrowDownView;
    View hiderView = arrowResId == R.id.arrow_up?arrowDownView : arrowUpView;
    // The up arrow's width is used for both arrows. With a center of 540 and a width of 40, the
    // left margin becomes 520.
    int arrowWidth = arrowUpView.getMeasuredWidth();

    showerView.setVisibility(View.VISIBLE);

    ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showerView.getLayoutParams();
    param.leftMargin = anchorXCenter - arrowWidth / 2;

    // The other arrow is made INVISIBLE rather than GONE.
    hiderView.setVisibility(View.INVISIBLE);
  }

  @Override public void onDismiss() {
    if (!itemClicked && dismissListener != null)
      dismissListener.onDismissed();
  }

  public interface DismissListener {
    public void onDismissed();
  }

  public interface ItemClickListener {
    public void onItemClick(QuickAction quickAction, int pos, int actionId);
  }
}
