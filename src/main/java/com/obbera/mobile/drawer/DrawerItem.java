/*
 * Plain data holder for one drawer row: a title string and a boolean notify flag, set through the
 * constructor or setters and read back through getters.
 */
package com.obbera.mobile.drawer;

/**
 * Title and notification flag of one row in the Drawer.
 */

public class DrawerItem {
    private boolean notify;
    private String title;

    public DrawerItem() {}

    public DrawerItem(boolean notify, String title) {
        this.notify = notify;
        this.title = title;
    }

    public boolean getNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
