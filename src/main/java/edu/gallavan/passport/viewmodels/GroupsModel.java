/*
 * Holds one shared list of groups and lets listeners hear when its refresh starts or finishes.
 * Callers reach the single lazily created instance through getInstance, store the list with
 * setGroups and fire the refresh events separately. Storing or clearing the list dispatches
 * nothing, so listeners rely on LIST_REFRESH_COMPLETE to reread getGroups.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.Group;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.List;

public class GroupsModel extends EventDispatcher {



    public static class ChangeEvent extends BaseEvent {

        public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";

        public static final String LIST_REFRESH_STARTED = "listRefreshStarted";



        public ChangeEvent(String name) {

            super(name);

        }

    }







    private static GroupsModel sInstance;



    public static GroupsModel getInstance() {

        if (sInstance == null)

            sInstance = new GroupsModel();

        return sInstance;

    }



    private List<Group> mGroups;





    private void notifyChange(String eventName) {

        dispatchEvent(new ChangeEvent(eventName));

    }









    /* Getter/Setters */



    public void setRefreshComplete() {

        notifyChange(ChangeEvent.LIST_REFRESH_COMPLETE);

    }



    public void setRefreshStarted() {

        notifyChange(ChangeEvent.LIST_REFRESH_STARTED);

    }



    public void setGroups(List<Group> groups) {

        mGroups = groups;

    }



    public List<Group> getGroups() {

        return mGroups;

    }



    /**
     * Stores null, so getGroups returns null afterwards rather than an empty list.
     */
    public void emptyContents() {

        setGroups(null);

    }



}
