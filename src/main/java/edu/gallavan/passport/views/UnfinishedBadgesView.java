/*
 * Shows the user's unfinished badges in a pull-to-refresh list backed by the shared
 * UnfinishedBadgesModel. A pull from either end is forwarded to the ViewListener. When the model
 * later raises "listRefreshComplete", the refresh state is ended, and an empty-state message is
 * shown if the adapter holds no badges. The inner adapter renders each badge's image, name and
 * completion status and forwards row clicks to the same listener, so setViewListener must be
 * called before the user can pull or tap.
 */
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
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.viewmodels.UnfinishedBadgesModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

public class UnfinishedBadgesView extends PullToRefreshListView
{
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static interface ViewListener
    {
        /**
         * Called on each pull; completion comes back through the model's "listRefreshComplete"
         * event and not through this interface.
         */
        public abstract void onListViewRefresh();

        public abstract void onBadgeItemClick(Badge b);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // reference to the model
    private UnfinishedBadgesModel mModel;

    /**
     * Built once in onFinishInflate and set as the list's empty view only after a refresh leaves
     * the adapter empty.
     */
    private LinearLayout mEmptyLayout;

    // reference to the activity that uses this view
    private ViewListener mViewListener;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public UnfinishedBadgesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mModel = UnfinishedBadgesModel.getInstance();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void setViewListener(ViewListener viewListener)
    {
        this.mViewListener = viewListener;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        this.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)

            {
                // update listener
                mViewListener.onListViewRefresh();
            }
        });

        // BOTH allows a refresh by pulling down at the top or up at the bottom of the list; the
        // indicator is hidden.
        this.setMode(PullToRefreshBase.Mode.BOTH);
        this.setShowIndicator(false);

        // The model is shared, so this guard keeps the listener from being added twice; if some
        // other listener is already registered under this name, this view's listener is not added
        // at all.
        if(!mModel.hasListeners("listRefreshComplete"))
            mModel.addListener("listRefreshComplete", refreshListener);

        // Inflated once without a parent and kept, so each refresh can reuse it.
        mEmptyLayout = (LinearLayout)View.inflate(getContext(), R.layout.empty, null);
        TextView empty = (TextView) mEmptyLayout.findViewById(android.R.id.empty);
        empty.setText(getResources().getString(R.string.noBadgesLabel));
    }

    public void destroy()
    {
        // Removes listeners by event name, including the one registered in onFinishInflate.
        mModel.removeListeners("listRefreshComplete");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private final EventListener refreshListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Ends the refresh state first, then chooses the empty view from the adapter's current
            // contents: zero badges shows the noBadgesLabel text, and one or more badges clears
            // the empty view.
            onRefreshComplete();

            setEmptyView(getRefreshableView().getAdapter().isEmpty() ? mEmptyLayout : null);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Helper Classes
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // A custom adapter used for the main ListView
    public class UnfinishedBadgesAdapter extends ArrayAdapter<Badge>
    {
        ////////////////////////////////////////////////////////////////////////////////////////////

        public UnfinishedBadgesAdapter(Context context)
        {
            // Layout id 0 is unused because getView inflates its own row layout.
            super(context, 0);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Inflating against the parent without attaching gives the row the list's layout
                // parameters; recycled rows skip this step, and every field is rewritten below.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_badge_list_item_layout, parent, false);
            }

            final Badge badge = getItem(position);

            // image
            NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
            // The default badge image shows while the network image has not loaded and whenever
            // the image loader is not initialized.
            imageView.setDefaultImageResId(R.drawable.ic_default_badge);

            if (PassportVolley.isImageLoaderInitialized())
            {
                // For example, badge id 7 requests DOMAIN_ROOT + "/BadgeImage/?id=7&size=60".
                imageView.setImageUrl(PassportApplication.DOMAIN_ROOT + "/BadgeImage/?id="
                        + badge.getId() + "&size=" + 60, PassportVolley.getImageLoader());
            }

            // name
            TextView name = (TextView) convertView.findViewById(R.id.nameText);
            name.setText(badge.getName());
            name.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

            TextView groupDate = (TextView) convertView.findViewById(R.id.groupDateText);
            // The row layout has a group date line that this list does not use, so it is hidden
            // each time a row is bound.
            groupDate.setVisibility(GONE);

            TextView completionText = (TextView) convertView.findViewById(R.id.completionText);
            completionText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
            completionText.setText(badge.getCompletionStatusString());

            // get listener for click
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // update listener
                    mViewListener.onBadgeItemClick(badge);
                }
            });

            return convertView;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

}
