/*
 * Describes one row of the navigation drawer: a display name, a row type from the TYPE_ constants,
 * a numeric id and an icon value. All four are fixed at construction, since only getters are
 * exposed.
 */
package com.elbetra.sweekandroid.ui.drawer;

public class NavigationItem {

    private String itemName;
    private int itemType;
    private int itemId;
    private int itemIcon;

    /**
     * Row kinds; a divider row carries only its type.
     */
    public static final int TYPE_NORMAL_ITEM = 0;
    public static final int TYPE_TOP_ITEM = 1;
    public static final int TYPE_FOOTER_FIRST_ITEM = 2;
    public static final int TYPE_FOOTER_ITEM = 3;
    public static final int TYPE_DIVIDER_ITEM = 4;

    public NavigationItem() {
    }

    public NavigationItem(String itemName, int itemType, int itemId, int itemIcon) {
        this.itemName = itemName;
        this.itemType = itemType;
        this.itemId = itemId;
        this.itemIcon = itemIcon;

    }

    /**
     * The divider keeps the empty constructor's defaults of a null name, id 0 and icon 0, so code
     * reading an item should check its type first.
     */
    public static NavigationItem createDividerItem() {
        NavigationItem dividerItem = new NavigationItem();
        dividerItem.itemType = TYPE_DIVIDER_ITEM;
        return dividerItem;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemType() {
        return itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}
