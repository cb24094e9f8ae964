package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Notification;
import edu.gallavan.passport.util.ColorHelper;
import edu.gallavan.passport.viewmodels.NotificationsModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

/**
 * NotificationsView is a pull-to-refresh list view that represents pulled
 * notifications.
 *
 */
public class NotificationsView extends PullToRefreshListView {

    private LinearLayout mEmptyLayout;

    private ViewListener mViewListener;
    private NotificationsModel mModel;

    /**
     * This runs on the model's "listRefreshComplete" event and stops the pull-to-refresh spinner
     * first. If no adapter has been set on the list, getAdapter() returns null and this throws.
     */
    private final EventListener refreshListener = new EventListener() {

        @Override
        public void onEvent(Event event) {
            onRefreshComplete();

            // Show the empty layout only when there are no notifications.
            boolean isEmpty = getRefreshableView().getAdapter().isEmpty();
            // The empty view is set only when the adapter is empty and removed otherwise. Passing
            // null removes it, so an old empty state does not linger over rows.
            setEmptyView(isEmpty ? mEmptyLayout : null);
        }
    };

    public class NotificationsAdapter extends ArrayAdapter<Notification> {

        /**
         * Constructor for NotificationsAdapter.
         *
         * @param context The context to extract from for easy access
         *                to system services.
         */
        public NotificationsAdapter(Context context) {
            // A layout id of 0 is passed because getView inflates notifications_item_layout
            // itself.
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Use cached version if available.
            View view = convertView;

            // Create the view if it hasn't already been made.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.notifications_item_layout,
                        parent, false);
            }

            view.setBackgroundColor(ColorHelper.DarkPurple);

            // Grab the notification using the selection position.
            final Notification notification = getItem(position);

            // Display image, message, date, and time
            NetworkImageView imageView = (NetworkImageView)view.findViewById(R.id.imageView);
            // The image is only requested once the loader exists. Otherwise a recycled row can
            // keep the image from its previous notification.
            if (PassportVolley.isImageLoaderInitialized()) {
                imageView.setImageUrl(notification.getImageUrl(),
                        PassportVolley.getImageLoaderNoMemCache());
            }

            TextView notificationText = (TextView)view.findViewById(R.id.notificationText);
            notificationText.setText(notification.getText());
            notificationText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

            TextView dateText = (TextView)view.findViewById(R.id.dateText);
            // A new formatter is created for every row because SimpleDateFormat is not
            // thread-safe. Its pattern gives output like "March 5 2014 3:07 PM" in the default
            // locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM d yyyy h:mm a");
            dateText.setText(formatter.format(notification.getCreatedDate()));
            dateText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

            // Show this notification when it is pressed.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewListener.onNotificationsItemClick(notification);
                }
            });

            return view;
        }
    }

    public NotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mModel = NotificationsModel.getInstance();
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set listener for refresh actions
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mViewListener.onListViewRefresh();
            }
        });

        // BOTH enables refreshing from either the top or the bottom. Both directions call the same
        // onListViewRefresh.
        setMode(Mode.BOTH);
        setShowIndicator(false);

        // Add listener for refresh completed
        if (!mModel.hasListeners("listRefreshComplete"))
            mModel.addListener("listRefreshComplete", refreshListener);


        // Setup empty state view
        mEmptyLayout = (LinearLayout)View.inflate(getContext(), R.layout.empty, null);
        TextView emptyTextView = (TextView)mEmptyLayout.findViewById(android.R.id.empty);
        emptyTextView.setText(getResources().getString(R.string.noNotificationsLabel));
        emptyTextView.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
    }

    public void destroy() {
        // Clear listeners
        mModel.removeListeners("listRefreshComplete");
    }

    /**
     * Listener to be used by the parent view or fragment to react
     * to events originating from this view.
     */
    public interface ViewListener {

        public void onListViewRefresh();

        public void onNotificationsItemClick(Notification item);

    }

}
