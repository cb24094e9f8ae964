/*
 * Shows a group's badges in a PullToRefreshListView, which is a child of this LinearLayout found
 * by id after inflation. A pull from either end calls the host's ViewListener. The shared
 * GroupModel singleton's "listRefreshComplete" event ends the refresh and shows a no-badges layout
 * when the list is empty. GroupAdapter fills the badge row layout from Badge objects, hiding the
 * date line and showing each badge's completion status, and a tap reports the badge. destroy
 * unregisters the model event.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.graphics.Color;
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
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.viewmodels.GroupModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

/**
 * The view that holds the list of badges a group
 * has.
 */
public class GroupView extends LinearLayout
{
    /**
     * Process-wide instance from getInstance, shared with every other GroupView.
     */
    private GroupModel mModel;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Inflated without a parent and attached to the child list only when a refresh ends with no
     * rows.
     */
    private LinearLayout mEmptyLayout;
    /**
     * Called without a null check from the refresh and click handlers, so it must be set before
     * the user interacts.
     */
    private ViewListener mViewListener;

    public interface ViewListener
    {
        /**
         * Called when the list view is refreshed.
         */
        void onListViewRefresh();

        /**
         * Called when a badge is clicked.
         */
        void onBadgeItemClick(final Badge badge);
    }

    public GroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mModel = GroupModel.getInstance();
    }

    public void setViewListener(final ViewListener listener)
    {
        mViewListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The child list comes from this view's inflated XML, so the layout must contain this id
        // or the setup calls below fail.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        // Setup PullToRefreshListView
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView)
            {
                mViewListener.onListViewRefresh();
            }
        });
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setShowIndicator(false);

        // Only registers when no listener exists yet for this event, so the first GroupView to
        // inflate owns the event until destroy clears it.
        if(!mModel.hasListeners("listRefreshComplete"))
        {
            mModel.addListener("listRefreshComplete", refreshListener);
        }

        // Preinflate the empty view that is used
        mEmptyLayout = (LinearLayout)View.inflate(getContext(), R.layout.empty, null);
        final TextView emptyText = (TextView) mEmptyLayout.findViewById(android.R.id.empty);
        emptyText.setText(getResources().getString(R.string.noBadgesLabel));
        emptyText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        // Clears any background, so what shows behind the list comes from the parent.
        setBackgroundColor(Color.TRANSPARENT);
    }

    private final EventListener refreshListener = new EventListener()
    {
        @Override
        public void onEvent(final Event e)
        {
            // Stops the indicator started by the pull, then attaches the empty layout only when
            // the list's adapter reports no items.
            mPullToRefreshListView.onRefreshComplete();

            // Update empty view
            mPullToRefreshListView.setEmptyView((((ListView) mPullToRefreshListView.getRefreshableView()).getAdapter().isEmpty()) ? mEmptyLayout : null);
        }
    };

    public void destroy()
    {
        // Asks the model to drop the listeners under the event name, so the next inflated view can
        // register again.
        mModel.removeListeners("listRefreshComplete");
    }

    /**
     * Inner class, so its click handlers reach the enclosing view's mViewListener; super gets 0
     * because getView inflates rows itself.
     */
    public class GroupAdapter extends ArrayAdapter<Badge>
    {
        public GroupAdapter(final Context context)
        {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_badge_list_item_layout, parent, false);
            }

            // Badge
            final Badge badge = getItem(position);

            // Setup image
            final NetworkImageView imageView = (NetworkImageView)convertView.findViewById(R.id.imageView);
            imageView.setDefaultImageResId(R.drawable.ic_default_badge);
            // If the image loader is not ready, the row shows only the default badge drawable;
            // otherwise it requests this badge's image by id at size 60.
            if (PassportVolley.isImageLoaderInitialized())
            {
                imageView.setImageUrl(PassportApplication.DOMAIN_ROOT + "/BadgeImage/?id=" + badge.getId() + "&size=60", PassportVolley.getImageLoader());
            }

            //Setup title
            final TextView titleText = (TextView)convertView.findViewById(R.id.nameText);
            titleText.setText(badge.getName());
            titleText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

            //Date text, hidden
            final TextView dateText = (TextView)convertView.findViewById(R.id.groupDateText);
            // The date line from the shared row layout is hidden. This adapter never sets a row
            // background or text colors, so those come from the layout.
            dateText.setVisibility(GONE);

            //Setup completion status
            final TextView groupDateText = (TextView)convertView.findViewById(R.id.completionText);
            groupDateText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
            // The completion status line is whatever string the Badge builds for itself.
            groupDateText.setText(badge.getCompletionStatusString());

            //Setup Click Listener
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v) {
                    // Every row is tappable and reports the same Badge it displays, with no state
                    // check.
                    mViewListener.onBadgeItemClick(badge);
                }
            });

            return convertView;
        }
    }
}
