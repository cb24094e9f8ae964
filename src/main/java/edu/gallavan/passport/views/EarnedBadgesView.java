/*
 * Shows the user's earned-badge assertions in a pull-to-refresh list, with one row per assertion
 * styled by its state. A pull from either end asks the host, through ViewListener, to refresh. The
 * shared EarnedBadgesModel singleton later fires "listRefreshComplete", which ends the spinner and
 * shows an empty-state layout when the adapter holds no rows. EarnedBadgesAdapter builds each row
 * from an Assertion and sends a tap to one of three callbacks: accepted, denied or pending.
 * setViewListener must be called before the user can pull or tap, and destroy unregisters the
 * model event.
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

import com.android.volley.toolbox.NetworkImageView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Assertion;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.viewmodels.EarnedBadgesModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

/**
 * A view that contains a list of a user's earned badges.
 */
public class EarnedBadgesView extends PullToRefreshListView
{
    /**
     * Process-wide instance from getInstance, so every view of this type shares the same event
     * registrations.
     */
    private EarnedBadgesModel mModel;
    /**
     * Inflated without a parent in onFinishInflate and attached only through setEmptyView when a
     * refresh finishes with no rows.
     */
    private LinearLayout mEmptyLayout;
    /**
     * The refresh and click handlers call this without a null check, so it must be set before
     * either can fire.
     */
    private ViewListener mViewListener;

    /**
     * A callbacks listener for when interactions occur.
     */
    public interface ViewListener
    {
        /**
         * Fired for a pull from either end of the list, since the mode is BOTH; the pull direction
         * is not passed on.
         */
        void onListViewRefresh();
        void onBadgeItemClick(Badge badge);
        /**
         * Pending and denied taps pass the whole assertion, while an accepted tap passes only its
         * badge.
         */
        void onPendingClick(Assertion assertion);
        void onDeniedClick(Assertion assertion);
    }

    public EarnedBadgesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mModel = EarnedBadgesModel.getInstance();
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
        // Registration is skipped when the singleton model already has a listener for this event.
        // Only the first view to inflate is notified until destroy clears the name.
        if (!mModel.hasListeners("listRefreshComplete"))
        {
            mModel.addListener("listRefreshComplete", refreshListener);
        }

        // Preinflate the empty view that is used
        mEmptyLayout = (LinearLayout) View.inflate(getContext(), R.layout.empty, null);
        TextView tv = (TextView)mEmptyLayout.findViewById(android.R.id.empty);
        tv.setText(getResources().getString(R.string.noBadgesLabel));
        tv.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
    }

    private final EventListener refreshListener = new EventListener()
    {
        @Override
        public void onEvent(Event e)
        {
            // Stops the indicator started by the pull, then shows the preinflated empty layout
            // only when the list's adapter has no items, and clears it otherwise.
            onRefreshComplete();

            // Update empty view
            setEmptyView((getRefreshableView().getAdapter().isEmpty()) ? mEmptyLayout : null);
        }
    };

    public void destroy()
    {
        // Asks the model to drop the listeners registered under the event name, which resets the
        // hasListeners check so a later view can register in onFinishInflate.
        mModel.removeListeners("listRefreshComplete");
    }

    /**
     * Inner class, so each adapter is tied to the enclosing view and its mViewListener. It
     * inflates its own rows, so the resource id passed to super is 0.
     */
    public class EarnedBadgesAdapter extends ArrayAdapter<Assertion>
    {
        public EarnedBadgesAdapter(Context context)
        {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflate view
            if (convertView == null)
            {
                // Rows are recycled, so every property below is set on each call to overwrite the
                // previous assertion's look.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_badge_list_item_layout, parent, false);
            }

            // Assertion
            final Assertion assertion = getItem(position);

            // For accepted items
            final Boolean accepted = !assertion.getPending() && assertion.getAccepted();
            // An assertion counts as accepted only when it is not pending and is accepted; for
            // example, pending true with accepted true still gets the pending style. Other rows
            // lose the selector and get a flat color: dark grey if denied, light grey otherwise.
            if (accepted)
                convertView.setBackgroundResource(R.drawable.list_item_selector);
            else
                convertView.setBackgroundColor(getResources().getColor((assertion.getDenied()) ? R.color.StartupDarkGrey : R.color.light_gray));

            // Setup image
            NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
            imageView.setDefaultImageResId(R.drawable.ic_default_badge);
            // Without an initialized loader the row keeps the default badge drawable; with one,
            // the request asks the server for the badge image by id at size 60.
            if (PassportVolley.isImageLoaderInitialized())
                imageView.setImageUrl(PassportApplication.DOMAIN_ROOT + "/BadgeImage/?id=" + assertion.getBadge().getId() + "&size=60", PassportVolley.getImageLoader());

            // Set text color
            final int textColor = getContext().getResources().getColor((assertion.getDenied()) ? R.color.FadedWhite : R.color.white);

            //Setup title
            TextView titleText = (TextView) convertView.findViewById(R.id.nameText);
            titleText.setText(assertion.getBadge().getName());
            titleText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
            titleText.setTextColor(textColor);

            //Setup status text
            TextView groupDateText = (TextView) convertView.findViewById(R.id.completionText);
            // Accepted rows use the regular face and the accepted label; other rows use bold
            // italic and the denied label when denied, or else the pending label.
            groupDateText.setTypeface((accepted) ? PassportApplication.sUbuntuTypeFaceReg : PassportApplication.sUbuntuTypeFaceBoldItalic);
            groupDateText.setText(getContext().getString((accepted) ? R.string.acceptedLabel : (assertion.getDenied()) ? R.string.deniedLabel : R.string.pendingLabel));
            groupDateText.setTextColor(textColor);

            //Date text
            TextView dateText = (TextView) convertView.findViewById(R.id.groupDateText);
            // The pattern gives an abbreviated month, day and four-digit year, then 12-hour time
            // with an AM/PM marker, in the default locale; a new formatter is built for each row.
            dateText.setText(new SimpleDateFormat("MMM d, yyyy - h:mm a").format(assertion.getDateEarned()));
            dateText.setTextColor(textColor);

            //Status icon
            ImageView moreImageView = (ImageView) convertView.findViewById(R.id.moreImageView);
            // Same three-way choice as the label: the overflow icon when accepted, the rejected
            // icon when denied, the pending icon otherwise.
            moreImageView.setImageResource((accepted) ? android.R.drawable.ic_menu_more : (assertion.getDenied()) ? R.drawable.ic_rejected : R.drawable.ic_pending);

            // Setup Click Listener
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Mirrors the styling split: accepted opens the badge, and denied and pending
                    // go to their own callbacks with the assertion.
                    if (accepted)
                    {
                        mViewListener.onBadgeItemClick(assertion.getBadge());
                    }
                    else
                    {
                        if (assertion.getDenied())
                        {
                            mViewListener.onDeniedClick(assertion);
                        }
                        else
                        {
                            mViewListener.onPendingClick(assertion);
                        }
                    }
                }
            });

            return convertView;
        }
    }
}
