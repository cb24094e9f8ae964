/*
 * Holds a Dropbox folder listing sorted by name plus the list of selected paths, and broadcasts
 * when a listing refresh starts or finishes. setList must run before setSelection or isSelected,
 * because it is what creates the selection list. Each new listing also discards the previous
 * selection. The lists themselves change without any event.
 */
package edu.gallavan.passport.viewmodels;

import com.dropbox.core.v2.files.Metadata;

import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * A view model to handle the functionality of browsing files in a dropbox account
 */
public class DropboxBrowserModel extends EventDispatcher {

	private static DropboxBrowserModel mInstance;

	private List<Metadata> mList;
	private List<String> mSelection;

	public static DropboxBrowserModel getInstance() {
		if (mInstance == null)
			mInstance = new DropboxBrowserModel();
		return mInstance;
	}

	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}

	/* Getter/Setters */

	public void setSelection(String path) {
		// Toggles the path: a selected one is removed and any other is appended. Because of this
		// check a path is never stored twice, and two calls with "/a" leave it unselected.
		if (isSelected(path)) {
			mSelection.remove(path);
		} else {
			mSelection.add(path);
		}
	}

	public boolean isSelected(String path) {
		return (mSelection.contains(path));
	}

	public void setRefreshComplete() {
		notifyChange(ChangeEvent.LIST_REFRESH_COMPLETE);
	}

	public void setRefreshStarted() {
		notifyChange(ChangeEvent.LIST_REFRESH_STARTED);
	}

	public Collection<Metadata> getList() {
		return mList;
	}

	public void setList(List<Metadata> list) {
		// Sorts the caller's list in place with String.compareTo, which is case-sensitive:
		// uppercase sorts first, so "Zed" comes before "apple".
		Collections.sort(list, new Comparator<Metadata>() {
			@Override
			public int compare(Metadata lhs, Metadata rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		mList = list;
		// A new listing starts with no selection; 5 is only the initial capacity.
		mSelection = new ArrayList<String>(5);
	}

	public static class ChangeEvent extends BaseEvent {
		public static final String LIST_REFRESH_COMPLETE = "listRefreshComplete";
		public static final String LIST_REFRESH_STARTED = "listRefreshStarted";

		public ChangeEvent(String name) {
			super(name);
		}
	}
}
