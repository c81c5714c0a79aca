package ru.dorvania.irealtor.tablet.map.drawer;

import android.content.Context;

/**
 * Menu data for map left menu.
 */
class MapMenuItem {

    /**
     * These values are compared in MapMenuAdapter.prepare(); any other value is removed for every
     * user.
     */
    public static final int VISIBLE_ALWAYS = 0;
    public static final int VISIBLE_UNREGISTERED = 1;
    public static final int VISIBLE_REGISTERED = 2;

    public MapMenuItem(Context context, int titleRes, boolean isTitle, int visibility,
                       long itemID, boolean isHasCount) {
        this.isTitle = isTitle;
        this.visibility = visibility;
        this.itemID = itemID;
        // The string resource is read now, so a later locale change is seen only after the items
        // are built again.
        this.itemTitle = context.getResources().getString(titleRes);
        this.isHasCount = isHasCount;
    }

    private final boolean isTitle;

    /**
     * Visibility of menu item: unregistered user, registered user
     * or both (for everyone).
     */
    private final int visibility;

    /**
     * Title for menu item.
     */
    private final CharSequence itemTitle;

    /**
     * Menu item ID to easier identify its place.
     * It can be same for similar items.
     */
    private final long itemID;

    /**
     * Set to {@code true} if item has count to show.
     */
    private final boolean isHasCount;

    /**
     * @return {@code true} if this menu item is a title
     */
    public boolean isTitle() {
        return isTitle;
    }

    /**
     * @return one of VISIBLE_ALWAYS, VISIBLE_UNREGISTERED or VISIBLE_REGISTERED, that
     * shows visibility to user
     */
    public int getItemVisibility() {
        return visibility;
    }

    /**
     * @return title of menu item
     */
    public CharSequence getItemTitle() {
        return itemTitle;
    }

    /**
     * @return menu item ID to identify place of it
     */
    public long getItemID() {
        return itemID;
    }

    /**
     * @return {@code true} if item has count to show
     */
    public boolean isHasCount() {
        return isHasCount;
    }
}
