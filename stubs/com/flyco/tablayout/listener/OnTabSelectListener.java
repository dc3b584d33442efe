// Stand-in for FlycoTabLayout's OnTabSelectListener (not served by any registry here): own code written from this app's callers.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tap selected another tab. */
    void onTabSelect(int position);

    /** A tap hit the tab that was already selected. */
    void onTabReselect(int position);
}
