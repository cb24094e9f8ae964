/*
 * Builds the fixed list of five sliding-menu entries, each with a label, a drawable resource id
 * looked up by name, and an action string. The singleton keeps the context from its first
 * getInstance call, but the Resources come from whichever context was passed most recently.
 */
package edu.gallavan.passport.models.dal;

import android.content.Context;
import android.content.res.Resources;

import edu.gallavan.passport.models.bll.SlidingMenuItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Singleton Data Access Object for sliding menus
 */
public class SlidingMenuItemDao {
    private static SlidingMenuItemDao instance;
    /**
     * Both fields are static: mContext is set only when the instance is first created, while res
     * is replaced on every getInstance call.
     */
    private static Context mContext;
    private static Resources res;

    private SlidingMenuItemDao(Context context) {
        SlidingMenuItemDao.mContext = context;
    }

    public static SlidingMenuItemDao getInstance(Context context) {
        if(instance == null) {
            instance = new SlidingMenuItemDao(context);
        }
        // Runs even when the instance already exists, so getInstance must be called before
        // getAllSlidingMenuItems or res is still null.
        res = context.getResources();
        return instance;
    }

    public Collection<SlidingMenuItem> getAllSlidingMenuItems() {
        // Only the length of this array is read, giving a capacity of 6 for the five entries. The
        // labels are repeated as literals in each add below, so they must be kept in step by hand.
        String menuItems[] = { "Groups",  "Available Badges", "Badges In Progress", "Earned Badges",
                "Settings"};
        Collection<SlidingMenuItem> items = new ArrayList<SlidingMenuItem>(menuItems.length + 1);
        // getIdentifier returns 0 when no drawable with that name exists in the first context's
        // package.
        items.add( new SlidingMenuItem("Groups",
                res.getIdentifier("ic_groups", "drawable", mContext.getPackageName()),
                 "edu.gallavan.passport.GROUPS"));
        items.add(new SlidingMenuItem("Available Badges",
                res.getIdentifier("ic_available", "drawable", mContext.getPackageName()),
                "edu.gallavan.passport.AVAILABLE_BADGES"));
        items.add(new SlidingMenuItem("Badges In Progress",
                res.getIdentifier("ic_inprogress", "drawable", mContext.getPackageName()),
               "edu.gallavan.passport.UNFINISHED_BADGES"));
        items.add(new SlidingMenuItem("Earned Badges",
                res.getIdentifier("ic_earned", "drawable", mContext.getPackageName()),
               "edu.gallavan.passport.MYBADGES"));
        items.add(new SlidingMenuItem("Settings",
                res.getIdentifier("ic_settings", "drawable", mContext.getPackageName()),
                "edu.gallavan.passport.SETTINGS"));
        // The ArrayList keeps insertion order, so the menu order is the order of the adds above.
        return items;
    }
}
