/*
 * Shows the user's groups in a pull-to-refresh list and marks groups with an outstanding
 * invitation as pending. A pull from either end goes to the host's ViewListener. The shared
 * GroupsModel singleton's "listRefreshComplete" event stops the refresh and shows a no-groups
 * layout when the list is empty. GroupsAdapter derives the pending flag from each Group and uses
 * it for the row style and for the tap callback. destroy unregisters the model event.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Group;
import edu.gallavan.passport.viewmodels.GroupsModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

/**
 * A view that contains a list of a user's groups.
 */
public class GroupsView extends PullToRefreshListView
{
    /**
     * Singleton from getInstance, so listener registration is shared across GroupsView instances.
     */
    private GroupsModel mModel;
    private LinearLayout mEmptyLayout;
    /**
     * Called without a null check, so it must be set before a pull or tap can happen.
     */
    private ViewListener mViewListener;

    /**
     * A callbacks listener for when interactions occur.
     */
    public interface ViewListener
    {
        void onListViewRefresh();
        /**
         * pending is true when the group holds an invitation for the current user, letting the
         * host tell an invite from a membership.
         */
        void onGroupsItemClick(Group group, Boolean pending);
    }

    public GroupsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mModel = GroupsModel.getInstance();
    }

    public void setViewListener(ViewListener viewListener)
    {
        mViewListener = viewListener;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Setup PullToRefreshListView
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                mViewListener.onListViewRefresh();
            }
        });
        setMode(PullToRefreshBase.Mode.BOTH);
        setShowIndicator(false);
        // Skips registration when a listener already exists, so only the first inflated view
        // handles completion until destroy.
        if (!mModel.hasListeners("listRefreshComplete"))
        {
            mModel.addListener("listRefreshComplete", refreshListener);
        }

        // Preinflate the empty view that is used
        mEmptyLayout = (LinearLayout) View.inflate(getContext(), R.layout.empty, null);
        TextView tv = (TextView)mEmptyLayout.findViewById(android.R.id.empty);
        // Unlike the badge views, the empty state uses the no-groups label.
        tv.setText(getResources().getString(R.string.noGroupsLabel));
        tv.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
    }

    private final EventListener refreshListener = new EventListener()
    {
        @Override
        public void onEvent(Event e)
        {
            // Stops the indicator, then shows the empty layout only if the adapter has no groups.
            onRefreshComplete();

            // Update empty view
            setEmptyView((getRefreshableView().getAdapter().isEmpty()) ? mEmptyLayout : null);
        }
    };

    public void destroy()
    {
        // Asks the model to drop the listeners under the event name, allowing the next view to
        // register.
        mModel.removeListeners("listRefreshComplete");
    }

    /**
     * Inner class, so taps reach the enclosing view's mViewListener; it inflates
     * groups_item_layout itself.
     */
    public class GroupsAdapter extends ArrayAdapter<Group>
    {
        public GroupsAdapter(Context context)
        {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflate view
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.groups_item_layout, parent, false);
            }

            // Group
            final Group group = getItem(position);

            // Group and pending info
            final Boolean pending = (group.getInviteForCurrentUser() != null);
            // Pending means an invitation exists for the current user; every other group counts as
            // accepted.
            final Boolean accepted = !pending;

            //Setup title
            TextView titleText = (TextView)convertView.findViewById(R.id.groupNameText);
            titleText.setText(group.getName());
            titleText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

            //Setup pending text
            TextView pendingText = (TextView)convertView.findViewById(R.id.pendingText);
            pendingText.setTypeface(PassportApplication.sUbuntuTypeFaceBoldItalic);
            // Visibility is set both ways because recycled rows may still carry the previous
            // group's state.
            pendingText.setVisibility((pending) ? VISIBLE : GONE);

            // Setup background
            if (accepted)
                convertView.setBackgroundResource(R.drawable.list_item_selector);
            else
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.Gray));

            //Setup badge count text
            TextView badgeCountText = (TextView)convertView.findViewById(R.id.badgeCountText);
            badgeCountText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
            // A pending row gets a flat gray background instead of the selector, and its badge
            // count is hidden.
            badgeCountText.setText(group.getBadgeCount().toString());
            badgeCountText.setVisibility((pending) ? GONE : VISIBLE);

            //Status icon
            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
            // The pending icon marks an open invitation; joined groups get the overflow icon.
            imageView.setImageResource((pending) ? R.drawable.ic_pending : android.R.drawable.ic_menu_more);

            // Setup Click Listener
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The pending flag captured for this row is passed along, so the host can act
                    // differently on invitations.
                    mViewListener.onGroupsItemClick(group, pending);
                }
            });

            return convertView;
        }
    }
}
