/*
 * Pull-to-refresh list of badges whose rows are built by AvailableBadgesAdapter. Pull gestures and
 * row taps go out through ViewListener. The shared AvailableBadgesModel signals
 * "listRefreshComplete", which stops the refresh indicator and shows a custom empty layout when
 * the adapter has no rows. setViewListener has to be called before the user can pull or tap, and
 * destroy drops the model subscription.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
import edu.gallavan.passport.viewmodels.AvailableBadgesModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

public class AvailableBadgesView extends PullToRefreshListView {
    // Refs
    private AvailableBadgesModel mModel;
    
    // Properties
    private LinearLayout mEmptyLayout;
    private ViewListener mViewListener;
    
    // region Listeners
    
    private final EventListener refreshListener = new EventListener() {
        // Fired by the model after a reload. It ends the refresh animation and shows mEmptyLayout
        // only while the adapter is empty, clearing it otherwise. The null check covers a refresh
        // that finishes before any adapter is attached.
        @Override
        public void onEvent(Event event) {
            onRefreshComplete();
            if (getRefreshableView().getAdapter() != null) {
                setEmptyView(getRefreshableView().getAdapter().isEmpty() ? mEmptyLayout : null);
            }
        }
    };
    
    // endregion Listeners
    
    // region Listener Interface
    
    public interface ViewListener {
        void onListViewRefresh();
        void onBadgeItemClick(Badge badge);
    }
    
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }
    
    // endregion Listener Interface
    
    public AvailableBadgesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The model is a process-wide singleton, so every instance of this view shares its
        // listeners.
        mModel = AvailableBadgesModel.getInstance();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Initialize Listener
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The view does not reload anything itself. The listener's owner must reload, and
                // the model must dispatch listRefreshComplete for the indicator to stop.
                mViewListener.onListViewRefresh();
            }
        });
        
        // Initialize List View
        setMode(Mode.BOTH);
        // Together with Mode.BOTH, pulling from either end of the list triggers onRefresh, and the
        // edge indicator arrows are hidden.
        setShowIndicator(false);
        
        // Subscribe to events
        if (!mModel.hasListeners("listRefreshComplete")) {
            // The hasListeners guard keeps repeated inflations from stacking listeners. Because
            // the model is shared, a second instance of this view will not subscribe while an
            // earlier one is still registered.
            mModel.addListener(
                    "listRefreshComplete", refreshListener);
        }
        
        // Custom empty view
        mEmptyLayout = (LinearLayout) View.inflate(getContext(), R.layout.empty, null);
        // The empty layout is inflated without a parent so it can be handed to setEmptyView later.
        // Its text view uses the platform's empty id.
        TextView emptyWarning = (TextView) mEmptyLayout.findViewById(android.R.id.empty);
        emptyWarning.setText(getResources().getString(R.string.noBadgesLabel));
    }
    
    public void destroy() {
        // Removes every listRefreshComplete listener on the shared model, not only this view's.
        mModel.removeListeners("listRefreshComplete");
    }
    
    public class AvailableBadgesAdapter extends ArrayAdapter<Badge> {
        
        public AvailableBadgesAdapter(Context context) {
            super(context, 0);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("devtag", "This is the start");
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.single_badge_list_item_layout, parent, false);
            }
            
            final Badge badge = getItem(position);
            
            // load the badge image
            NetworkImageView imageView =
                    (NetworkImageView) convertView.findViewById(R.id.imageView);
            
            imageView.setDefaultImageResId(R.drawable.ic_default_badge);
            if (PassportVolley.isImageLoaderInitialized()) {
                // For a badge with id 7 this builds DOMAIN_ROOT + "/BadgeImage/?id=7&size=60". The
                // request is skipped until the image loader has been initialized.
                imageView.setImageUrl(
                        PassportApplication.DOMAIN_ROOT + "/BadgeImage/?id=" +
                                badge.getId() + "&size=60",
                        PassportVolley.getImageLoader());
            }
            
            // load the badge name
            TextView badgeName =
                    (TextView) convertView.findViewById(R.id.nameText);
            badgeName.setText(badge.getName());
            badgeName.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
            
            // hide the badge group
            TextView badgeGroup =
                    (TextView) convertView.findViewById(R.id.groupDateText);
            // The row layout also carries group/date and completion fields, and this list hides
            // both.
            badgeGroup.setVisibility(View.GONE);
            
            // hide the completion value
            TextView badgeCompletion =
                    (TextView) convertView.findViewById(R.id.completionText);
            badgeCompletion.setVisibility(View.GONE);
            
            // add onClick listener
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new click listener is attached on every bind, so a recycled row reports
                    // the badge it currently shows.
                    mViewListener.onBadgeItemClick(badge);
                }
            });
    
            Log.d("devtag", "This is the end");
            
            return convertView;
        }
        
    }
}
