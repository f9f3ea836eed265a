/*
 * A single drawer row made of an icon, a badge, a title, an indicator and a divider, inflated into
 * itself. Click handling and background colour are sent to the inner root layout instead of this
 * view. route, vendorId and automationId are plain values for callers; Q2Drawer, for example,
 * looks items up by route. isChild changes how an empty icon is laid out, so setChild must come
 * before setIconImg.
 */
package com.q2.q2_ui_components.widgets.q2drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.q2.q2_ui_components.R;

public class Q2DrawerItem extends RelativeLayout {

    int automationId;
    TextView badge;
    View divider;
    RelativeLayout iconBadgeLayout;
    TextView iconImg;
    TextView indicator;
    boolean isChild;
    RelativeLayout rootLayout;
    String route;
    TextView title;
    int vendorId;

    public Q2DrawerItem(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * When the item is inflated from XML, the styled attributes fill the four text views. The
     * TypedArray is recycled so it can be reused.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.drawer_item_content, this);
        initComponents();

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Q2DrawerItem);
            iconImg.setText(array.getText(R.styleable.Q2DrawerItem_iconImg));
            badge.setText(array.getText(R.styleable.Q2DrawerItem_badge));
            title.setText(array.getText(R.styleable.Q2DrawerItem_title));
            indicator.setText(array.getText(R.styleable.Q2DrawerItem_indicator));
            array.recycle();
        }
    }

    public Q2DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public Q2DrawerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        init(context, attrs);
    }

    public Q2DrawerItem(Context context, AttributeSet attrs, int defStyleAttr, int defSTyleRes) {
        super(context, attrs, defStyleAttr, defSTyleRes);
        init(context, attrs);
    }

    private void initComponents() {
        rootLayout = findViewById(R.id.menuItemLayout);
        iconBadgeLayout = findViewById(R.id.icon_badge_layout);
        iconImg = findViewById(R.id.drawer_item_icon);
        badge = findViewById(R.id.drawer_item_badge);
        title = findViewById(R.id.drawer_item_text);
        indicator = findViewById(R.id.drawer_item_indicator);
        divider = findViewById(R.id.divider);
    }

    public int getAutomationId() {
        return automationId;
    }

    public TextView getBadge() {
        return badge;
    }

    public TextView getIconImg() {
        return iconImg;
    }

    public TextView getIndicator() {
        return indicator;
    }

    public String getRoute() {
        return route;
    }

    public TextView getTitle() {
        return title;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean isChild() {
        return isChild;
    }

    /**
     * Because setOnClickListener installs listeners on rootLayout, this runs whatever listener was
     * set there last, such as the collapse-then-call wrapper from Q2Drawer.
     */
    public void select() {
        rootLayout.callOnClick();
    }

    public void setAutomationId(int automationId) {
        this.automationId = automationId;
    }

    @Override
    public void setBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setBadge(String badgeText) {
        // Both "0" and "" hide the badge with INVISIBLE, so it keeps its space and keeps its old
        // text. A null argument throws at equals.
        if(badgeText.equals("0") || badgeText.equals("")) {
            badge.setVisibility(INVISIBLE);
        } else {
            badge.setVisibility(VISIBLE);
            badge.setText(badgeText);
        }
    }

    public void setBadgeColor(int color) {
        // SRC_OVER draws the colour over the badge's background drawable, so an opaque colour
        // fully covers it.
        badge.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
    }

    public void setBadgeTextColor(int color) {
        badge.setTextColor(color);
    }

    public void setChild(boolean b) {
        this.isChild = b;
    }

    public void setContentDescForTitle(String title) {
        // For example, the title "Accounts" gets the content description "menu-item-Accounts".
        this.title.setContentDescription("menu-item-" + title);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setIconColor(int color) {
        iconImg.setTextColor(color);
    }

    public void setIconImg(String iconText) {

        // An empty icon on a child keeps the icon area INVISIBLE so the space stays, while on a
        // top-level item the area is GONE and takes no space. A non-empty icon only sets the text
        // and leaves the visibility as it is.
        if(iconText.equals("") && isChild()) {
            iconImg.setText("0");
            iconImg.setVisibility(INVISIBLE);
            iconBadgeLayout.setVisibility(INVISIBLE);
        } else if(iconText.equals("") && !isChild()){
            iconBadgeLayout.setVisibility(GONE);
        } else {
            iconImg.setText(iconText);
        }

    }

    public void setIndicator(String indicatorText) {
        indicator.setText(indicatorText);
    }

    public void setIndicatorColor(int color) {
        indicator.setTextColor(color);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        rootLayout.setOnClickListener(listener);
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
}
