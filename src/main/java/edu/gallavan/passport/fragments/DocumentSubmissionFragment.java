package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.viewmodels.DocumentSubmissionModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Fragment class that handles individual file items in a DocumentSubmission
public class DocumentSubmissionFragment extends ItemSubmissionFragment {

    //model holding the submitted documents
    private DocumentSubmissionModel mModel;

    //listener on the model, kept so it can be removed with the view
    private EventListener mFilesListener;


    //method is called when fragment is created and sets certain attributes of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        // Marks this fragment as the file list before the superclass builds its view, so the
        // shared item view is set up for files.
        mItemType = ItemType.Files;

        //load the document submission model and attach a listener to its modification
        mModel = DocumentSubmissionModel.getInstance();
        // Each view adds its listener, and onDestroyView removes it again.
        mFilesListener = new EventListener() {
                    @Override
                    public void onEvent(Event event) {
                        updateFiles();
                    }
                };
        mModel.addListener("documentCollectionModified", mFilesListener);
    
    //create the item view
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        mModel.removeListener("documentCollectionModified", mFilesListener);
        super.onDestroyView();
    }

    //update the document view, and follow through on changes in the document model
    private void updateFiles() {
        // The model event may fire off the main thread, so the adapter is rebuilt inside a
        // Runnable posted to the UI thread.
        Runnable updateFilesViewThread = new Runnable() {
            @Override
            public void run() {
                mItemAdapter.clear();
                // Sorts a copy, so the model's own collection keeps its order and is not changed
                // while the list is rebuilt.
                List<FileResource> files = new ArrayList<>(mModel.getDocumentCollection());
                Collections.sort(files);

                for (FileResource file : files) {
                    mItemAdapter.add(file);

                }

                mItemAdapter.notifyDataSetChanged();
                // Reports the new count after the list is rebuilt, so the listener sees the size
                // that matches what is shown.
                mItemSubmissionListener.onItemCountChange(mItemAdapter.getCount());

            }
        };
        mActivity.runOnUiThread(updateFilesViewThread);
    }

    //clear the adapter
    public void clearAdapter(){
        mItemAdapter.clear();
    }
}
