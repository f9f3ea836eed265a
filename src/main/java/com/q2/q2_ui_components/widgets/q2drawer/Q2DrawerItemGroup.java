/*
 * Builds an expandable drawer entry: a parent row inflated into parentLayout, plus a vertical
 * container of child Q2DrawerItem views that slides open or shut when the parent row is tapped.
 * Children go in through addChildItem, which keeps the container and the children list in step.
 * Most colour and badge setters apply one value to the parent row and then to every child in that
 * list. Expanding and collapsing animate the container's layout height at about one dp per
 * millisecond and turn the indicator between 90 and -90 degrees.
 */
package com.q2.q2_ui_components.widgets.q2drawer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.q2.q2_ui_components.R;

import java.util.ArrayList;
import java.util.List;

public class Q2DrawerItemGroup extends LinearLayout {


    RelativeLayout parentLayout;
    RelativeLayout parentItem;
    RelativeLayout groupRootLayout;
    LinearLayout childrenItemLayout;

    /**
     * Holds the items added through addChildItem; the colour setters loop over this list, not over
     * childrenItemLayout, so a view added to the layout any other way gets none of those colours.
     */
    List<Q2DrawerItem> children;

    TextView parentIconImg;
    TextView parentBadge;
    TextView parentTitle;
    TextView parentIndicator;

    OnClickListener parentClickedListener;
    /**
     * Written only by updateChildren; within this class neither field is read.
     */
    boolean hasChildren = false;
    int childCount = 0;

    public Q2DrawerItemGroup(Context context) {
        super(context);
        children = new ArrayList<>();
        init(context, null);
    }

    public Q2DrawerItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        children = new ArrayList<>();
        init(context, attrs);
    }

    public Q2DrawerItemGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        children = new ArrayList<>();
        init(context, attrs);
    }

    public Q2DrawerItemGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        children = new ArrayList<>();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches drawer_item_layout here, so the findViewById
        // calls in initComponents search that tree.
        inflate(context, R.layout.drawer_item_layout, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        childrenItemLayout = (LinearLayout)findViewById(R.id.childrenItemLayout);
        parentLayout = (RelativeLayout)findViewById(R.id.parentLayout);
        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                // Runs after toggle(), so the listener sees the group once the animation has
                // started; it is skipped if setParentOnClickListener was never called.
                if (parentClickedListener != null) {
                    parentClickedListener.onClick(Q2DrawerItemGroup.this);
                }
            }
        });
        groupRootLayout = (RelativeLayout)findViewById(R.id.groupRootLayout);
        // With a root given, inflate returns parentLayout itself, so menuItemLayout is looked up
        // inside parentLayout after drawer_item_content has been attached to it.
        parentItem = (RelativeLayout)inflate(context, R.layout.drawer_item_content, parentLayout).findViewById(R.id.menuItemLayout);

        initParentComponents(parentItem);

        // The inner row shows no press effect of its own and, not being clickable, leaves the tap
        // to parentLayout's listener, which does the toggling.
        parentItem.setForeground(null);
        parentItem.setClickable(false);
    }

    private void initParentComponents(RelativeLayout parent) {
        parentIconImg = (TextView)parent.findViewById(R.id.drawer_item_icon);
        parentBadge = (TextView)parent.findViewById(R.id.drawer_item_badge);
        parentTitle = (TextView)parent.findViewById(R.id.drawer_item_text);
        parentIndicator = (TextView)parent.findViewById(R.id.drawer_item_indicator);
        // The indicator starts at 90 degrees, the same angle collapse() sets; expand() turns it to
        // -90.
        parentIndicator.setVisibility(VISIBLE);
        parentIndicator.setRotation(90);
    }

    private void updateChildren() {
        // Counts views in the container, so this agrees with the children list only while
        // addChildItem is the sole way children are added.
        childCount = childrenItemLayout.getChildCount();
        hasChildren = childCount > 0;
    }

    public void addChildItem(Q2DrawerItem item) {
        // This default child background holds until setBackgroundColor or
        // setChildrenBackgroundColor replaces it.
        item.setBackgroundColor(getResources().getColor(R.color.menu_item_child_background));
        childrenItemLayout.addView(item);
        children.add(item);
        updateChildren();
    }

    public void collapse() {
        collapseView(childrenItemLayout);
        parentIndicator.setRotation(90);
    }

    public void expand() {
        expandView(childrenItemLayout);
        parentIndicator.setRotation(-90);
    }


    private static void expandView(final View v) {
        // Measures the container at exactly the parent's current width with unbounded height,
        // giving the full height its children want; for example, rows totalling 144dp give 288px
        // at density 2.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The container restarts at 1px each time it is made visible, so the first frame grows
        // from almost nothing whatever height the last collapse left behind.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Each frame sets height to targetHeight times the fraction, e.g. 288px at 0.5
                // gives 144; the last frame switches to WRAP_CONTENT so the container follows
                // later changes to its children.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private static void collapseView(final View v) {
        // Uses the last measured height, so the container must have been laid out; at fraction
        // 0.25 a 300px container is set to 300 - 75 = 225.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if(interpolatedTime == 1){
                    // On the final frame the view is hidden instead of set to 0, leaving the
                    // height from the previous frame; expandView resets it to 1 before the next
                    // expansion.
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public List<Q2DrawerItem> getChildren() {
        return children;
    }

    public TextView getParentBadge() {
        return parentBadge;
    }

    public TextView getParentIcon() {
        return parentIconImg;
    }

    public TextView getParentIndicator() {
        return parentIndicator;
    }

    public TextView getParentTitle() {
        return parentTitle;
    }

    /**
     * Colours the parent row and each child, but not this LinearLayout or the container behind the
     * children.
     */
    @Override
    public void setBackgroundColor(int color) {
        parentItem.setBackgroundColor(color);
        for(Q2DrawerItem child : children) {
            child.setBackgroundColor(color);
        }
    }

    public void setBadgeColor(int themeColor) {
        // Applies themeColor as a SRC_OVER colour filter on the badge's background drawable.
        parentBadge.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_OVER);
        for(Q2DrawerItem child : children) {
            child.setBadgeColor(themeColor);
        }
    }

    public void setBadgeTextColor(int themeColor) {
        parentBadge.setTextColor(themeColor);
        for(Q2DrawerItem child : children) {
            child.setBadgeTextColor(themeColor);
        }
    }

    /**
     * Unlike setBackgroundColor, this colours the container and the children but leaves the parent
     * row alone.
     */
    public void setChildrenBackgroundColor(int color) {
        childrenItemLayout.setBackgroundColor(color);
        for(Q2DrawerItem child : children) {
            child.setBackgroundColor(color);
        }
    }

    public void setChildrenDividerColor(int color) {
        for(Q2DrawerItem child : children) {
            child.setDividerColor(color);
        }
    }

    public void setChildrenTextColor(int bodyFontColor) {
        for(Q2DrawerItem child : children) {
            child.setTextColor(bodyFontColor);
        }
    }

    public void setContentDescForTitle(String text){
        parentTitle.setContentDescription("menu-item-" + text);
    }

    public void setIconColor(int themeColor) {
        parentIconImg.setTextColor(themeColor);
        for(Q2DrawerItem child : children) {
            child.setIconColor(themeColor);
        }
    }

    public void setIndicatorColor(int bodyFontColor) {
        parentIndicator.setTextColor(bodyFontColor);
        for(Q2DrawerItem child : children) {
            child.setIndicatorColor(bodyFontColor);
        }
    }

    public void setParentBadge(String txt) {
        // A count of "0" or an empty string hides the badge; txt must not be null, as equals is
        // called on it.
        if(txt.equals("0") || txt.equals("")) {
            parentBadge.setVisibility(GONE);
            return;
        }
        parentBadge.setVisibility(VISIBLE);
        parentBadge.setText(txt);}

    public void setParentIcon(String txt) {
        // An empty string hides the icon; a non-empty one only sets the text.
        if(txt.equals("")) {
            parentIconImg.setVisibility(GONE);
            return;
        }
        parentIconImg.setText(txt);
    }

    public void setParentIndicator(String txt) {
        parentIndicator.setText(txt);
        // Setting the indicator text also puts the rotation back at the collapsed angle of 90
        // degrees.
        parentIndicator.setRotation(90);
    }

    public void setParentOnClickListener(OnClickListener onClickListener) {
        parentClickedListener = onClickListener;
    }

    public void setParentTitle(String txt) {
        parentTitle.setText(txt);
    }

    public void setTextColor(int bodyFontColor) {
        parentTitle.setTextColor(bodyFontColor);
        for(Q2DrawerItem child : children) {
            child.setTextColor(bodyFontColor);
        }
    }

    public void toggle() {
        // Chooses by the container's visibility: VISIBLE collapses, anything else expands.
        if(childrenItemLayout.getVisibility() == VISIBLE) {
            collapse();
        } else {
            expand();
        }
    }
}
