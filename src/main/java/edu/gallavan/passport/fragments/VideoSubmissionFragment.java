/*
 * Fills the shared item-submission list with videos. On each videoCollectionModified event from
 * the VideoSubmissionModel singleton, it copies and sorts the model's videos, reloads the adapter
 * on the UI thread and reports the new count. The listener is held only while the fragment's view
 * exists.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.viewmodels.VideoSubmissionModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSubmissionFragment extends ItemSubmissionFragment{
	private VideoSubmissionModel mModel;
	private EventListener mVideosListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Marks this list as holding videos before the base class builds the view.
		mItemType = ItemType.Videos;
		mModel = VideoSubmissionModel.getInstance();

		// Each view adds its listener, and onDestroyView removes it again.
		mVideosListener = new EventListener() {
			@Override
			public void onEvent(Event evt) {
				updateVideos();
			}
		};
		mModel.addListener("videoCollectionModified", mVideosListener);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		mModel.removeListener("videoCollectionModified", mVideosListener);
		super.onDestroyView();
	}
	
	/*
	 * Update list of videos
	 */
	private void updateVideos() {
		Runnable updateTask = new Runnable() {
			@Override
			public void run() {
				mItemAdapter.clear();

				// Copies the model's collection so that sorting by FileResource's natural order
				// leaves the model's own order untouched.
				List<FileResource> videos = new ArrayList<FileResource>(
						mModel.getVideoCollection());
				Collections.sort(videos);
				for (FileResource video : videos) {
					mItemAdapter.add(video);
				}
				mItemAdapter.notifyDataSetChanged();
				// Reports the count after the reload; for example, three videos lead to
				// onItemCountChange(3).
				mItemSubmissionListener.onItemCountChange(mItemAdapter.getCount());
			}
		};
		// runOnUiThread runs the task at once when already on the UI thread and queues it
		// otherwise, so the adapter is changed only there.
		mActivity.runOnUiThread(updateTask);
		
	}

	/**
	 * Empties the adapter only; it neither notifies the adapter nor reports a count.
	 */
	public void clearAdapter() {
		this.mItemAdapter.clear();
		
	}
	
}
