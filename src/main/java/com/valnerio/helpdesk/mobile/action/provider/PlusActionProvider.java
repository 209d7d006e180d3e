/*
 * Supplies a three-entry submenu for an action-bar item, with labels taken from the community_sort
 * string array and the same icon on every entry. Each entry gets this provider as its click
 * listener, but the click handler does nothing and returns false, so clicks go on to other
 * handlers.
 */
package com.valnerio.helpdesk.mobile.action.provider;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.valnerio.helpdesk.R;

/**
 * Action provider attach SubMenu
 */
public class PlusActionProvider extends ActionProvider implements
        MenuItem.OnMenuItemClickListener {

    private Context mContext;
    private String[] mMenuItems;

    public PlusActionProvider(Context context) {
        super(context);

        mContext = context;
        mMenuItems = mContext.getResources().getStringArray(
                R.array.community_sort);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    /**
     * Cleared and re-added on every preparation so entries are not added twice when the menu
     * reopens; the string array needs at least three entries or indexing fails.
     */
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        subMenu.add(mMenuItems[0]).setIcon(R.drawable.xin_logo54)
                .setOnMenuItemClickListener(this);
        subMenu.add(mMenuItems[1]).setIcon(R.drawable.xin_logo54)
                .setOnMenuItemClickListener(this);
        subMenu.add(mMenuItems[2]).setIcon(R.drawable.xin_logo54)
                .setOnMenuItemClickListener(this);
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Returning false leaves every click unconsumed.
     */
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

}
