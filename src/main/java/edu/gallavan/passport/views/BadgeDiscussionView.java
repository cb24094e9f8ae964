/*
 * Discussion dialog for a badge, with a header showing the badge image and name, a pull-to-refresh
 * list of BadgePost rows built by BadgeDiscussionAdapter, and a text box with a button for writing
 * a new post. User actions (close, post, pull) go out through ViewListener. The shared
 * BadgeDiscussionModel reports back through three events: "badgeSet" fills the header,
 * "listRefreshComplete" ends the refresh and picks the empty view, and "createPostComplete" clears
 * the text box. The listeners are added in onFinishInflate and removed by event name in destroy.
 */
package edu.gallavan.passport.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.BadgePost;
import edu.gallavan.passport.viewmodels.BadgeDiscussionModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase.Mode;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

/**
 * View responsible for listing and creating the {@link BadgePost}s of a badge discussion.
 */
public class BadgeDiscussionView extends LinearLayout {
    // Properties
    private NetworkImageView mImageView;
    private TextView mBadgeText;
    private PullToRefreshListView mListView;
    private LinearLayout mEmptyLayout;
    
    // ViewModel
    private BadgeDiscussionModel mModel;
    
    // Listeners
    private final EventListener createPostListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // The text box is cleared only here, so typed text stays until the model reports that
            // the post was created.
            TextView postTextView = (TextView) findViewById(R.id.createPostText);
            postTextView.setText("");
        }
    };
    
    // Listeners
    private final EventListener refreshListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // An adapter must be set on the list before the model dispatches listRefreshComplete,
            // because isEmpty is called on it directly. The "no comments" layout is shown only
            // when the adapter has no rows.
            mListView.onRefreshComplete();
            
            if (((ListView) mListView.getRefreshableView()).getAdapter().isEmpty()) {
                mListView.setEmptyView(mEmptyLayout);
            }
            else {
                mListView.setEmptyView(null);
            }
        }
    };
    
    private final EventListener badgeSetListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // get the current badge
            Badge theBadge = mModel.getBadge();
            
            // A null badge leaves the header as it was.
            if (theBadge != null) {
                // load the badge image
                if (PassportVolley.isImageLoaderInitialized()) {
                    // Uses a different loader from the list rows and a size of 100. For id 7 the
                    // URL is DOMAIN_ROOT + "/BadgeImage/?id=7&size=100".
                    mImageView.setImageUrl(
                            PassportApplication.DOMAIN_ROOT + "/BadgeImage/?id=" +
                                    theBadge.getId() + "&size=100",
                            PassportVolley.getImageLoaderNoMemCache());
                }
                
                mBadgeText.setText(theBadge.getName());
                mBadgeText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
            }
        }
    };
    // region Constructor Methods
    
    /* Constructor for the badge discussion view */
    public BadgeDiscussionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The model is a singleton shared across instances, so listener registrations outlive this
        // view until destroy is called.
        mModel = BadgeDiscussionModel.getInstance();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // ------------------- Find the views -------------------
        
        // for the badge in this discussion
        mImageView = (NetworkImageView) findViewById(R.id.imageView);
        mBadgeText = (TextView) findViewById(R.id.badgeText);
        
        // close dialog button
        final ImageView closeDialogImage = (ImageView) findViewById(R.id.closeImage);
        // The close tap is only forwarded; dismissing the dialog is up to the listener's owner.
        closeDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // tell any listeners that the close button has been pressed
                mViewListener.onDialogClosed();
            }
            
        });
        
        
        // create post button
        Button createPostButton = (Button) findViewById(R.id.createPostButton);
        createPostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doCreatePost();
            }
        });
        
        // listview of comments
        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        mListView.setShowIndicator(false);
        
        // Pulling from either end (Mode.BOTH below) only notifies the listener. The model's
        // listRefreshComplete event is what stops the indicator.
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // tell the listeners that the list view has been refreshed
                mViewListener.onListViewRefresh();
            }
        });
        
        mListView.setMode(Mode.BOTH);
        
        // Each subscription is skipped when the shared model already has a listener for that name.
        // In that case only the first registered view instance receives the event until destroy
        // clears the name.
        if (!mModel.hasListeners("listRefreshComplete")) {
            mModel.addListener("listRefreshComplete",
                    refreshListener);
        }
        
        // clear the post text once a post has been created
        if (!mModel.hasListeners(
                "createPostComplete")) {
            mModel.addListener(
                    "createPostComplete", createPostListener);
        }
        
        if (!mModel.hasListeners("badgeSet")) {
            mModel.addListener(
                    "badgeSet", badgeSetListener);
        }
        
        // empty view layout
        mEmptyLayout = (LinearLayout) View.inflate(getContext(), R.layout.empty, null);
        // The empty layout is inflated without a parent and is attached only through setEmptyView
        // in refreshListener.
        TextView emptyWarning = (TextView) mEmptyLayout.findViewById(android.R.id.empty);
        emptyWarning.setText(getResources().getString(R.string.noCommentsLabel));
        emptyWarning.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
    }
    
    public void destroy() {
        // Removes all listeners for these three names on the shared model, including any
        // registered by another instance.
        mModel.removeListeners("listRefreshComplete");
        mModel.removeListeners("createPostComplete");
        mModel.removeListeners("badgeSet");
    }
    
    // endregion Constructor
    
    // region Actions
    
    // stuff to do post comment
    private void doCreatePost() {
        TextView postTextView = (TextView) findViewById(R.id.createPostText);
        String postContent = postTextView.getText().toString();

        // Sends the raw text, possibly empty, to the listener. The box is cleared later by
        // createPostListener.
        mViewListener.onCreatePost(postContent);
    }
    
    // endregion Actions
    
    // region Getters and Setters
    
    // get the ListView
    public PullToRefreshListView getListView() {
        return mListView;
    }
    
    // endregion Getters and Setters
    
    // region View Listener
    public interface ViewListener {
        void onDialogClosed();
        void onCreatePost(String postContent);
        void onListViewRefresh();
    }
    
    /**
     * Read by the click and refresh handlers, so it must be set before the user interacts with the
     * view.
     */
    private ViewListener mViewListener;
    
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }
    
    // endregion View Listener
    
    public class BadgeDiscussionAdapter extends ArrayAdapter<BadgePost> {
        
        /**
         * Resource id 0 is passed because getView inflates badgedicussion_item_layout itself.
         */
        public BadgeDiscussionAdapter(Context context) {
            super(context, 0);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.badgedicussion_item_layout, parent, false);
            }
            
            BadgePost post = this.getItem(position);
            
            // set the image
            if (PassportVolley.isImageLoaderInitialized()) {
                NetworkImageView imageView =
                        (NetworkImageView) convertView.findViewById(R.id.imageView);
                // Builds the profile image URL from the post's user id; user 12 gives DOMAIN_ROOT
                // + "/User/ProfileImage/?id=12&size=60". The request is skipped until the loader
                // has been initialized.
                imageView.setImageUrl(
                        PassportApplication.DOMAIN_ROOT + "/User/ProfileImage/" +
                                "?id=" + post.getUserId() + "&size=60",
                        PassportVolley.getImageLoader());
            }
            
            // set the name text
            TextView badgeName =
                    (TextView) convertView.findViewById(R.id.nameText);
            // Requires each post to carry a non-null user.
            badgeName.setText(post.getUser().getFullNameDisplay());
            badgeName.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
            
            // set the text box
            TextView postText =
                    (TextView) convertView.findViewById(R.id.postText);
            postText.setText(post.getText());
            postText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
            
            TextView postDateText =
                    (TextView) convertView.findViewById(R.id.dateText);
            
            // A new formatter is created for each row and uses the device's default locale. It
            // renders the full month name, an unpadded day, a four-digit year and a 12-hour time
            // with an AM/PM marker.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                    new SimpleDateFormat("MMMM d yyyy h:mm a");
            String dateDisplay = dateFormat.format(post.getCreatedDate());
            
            postDateText.setText(dateDisplay);
            postDateText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
            
            return convertView;
        }
        
    }
}
