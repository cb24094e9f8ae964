/*
 * Builds the app's slide-out navigation menu. A header shows a welcome line, earned and incomplete
 * badge counts and a profile image; below it is a list of menu rows. Both parts are fed by the
 * shared SlidingMenuViewModel instance. onFinishInflate looks up the child views and subscribes to
 * the model's "userSet" and "notificationCountSet" events, and destroy unsubscribes under the same
 * names. The inner MenuAdapter draws each row with a background chosen by position, shows badge
 * counts on rows 2 and 3, and passes row clicks to the ViewListener.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import edu.gallavan.passport.models.bll.SlidingMenuItem;
import edu.gallavan.passport.models.bll.User;
import edu.gallavan.passport.util.ColorHelper;
import edu.gallavan.passport.viewmodels.SlidingMenuViewModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;

public class SlidingMenuView extends LinearLayout
{
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static interface ViewListener
    {
        /**
         * Receives the clicked row's activity target and list position; rows with a negative icon
         * resource never reach it, and no row does while the adapter is disabled.
         */
        public abstract void onMenuItemClick(String activityTarget, Integer position);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Context mContext;
    /**
     * Captured in onFinishInflate together with mContext and used by MenuAdapter to resolve row
     * backgrounds by drawable name, so rows must not be drawn before inflation finishes.
     */
    private Resources mResources;

    private ListView mListView;
    private TextView mWelcomeText, mBadgesEarnedText, mBadgesIncompleteText;
    private NetworkImageView mImageView;

    // reference to view model
    private SlidingMenuViewModel mModel;

    // reference to parent activity
    private ViewListener viewListener;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public SlidingMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The view model is a shared instance, so every menu view reads the same user and counts.
        mModel = SlidingMenuViewModel.getInstance();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void setViewListener(ViewListener viewListener)
    {
        this.viewListener = viewListener;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ListView getListView()
    {
        return mListView;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // listener for when the user is set in the view model
    private final EventListener userSetListener = new EventListener()
    {
        @Override
        public void onEvent(Event e)
        {
            // Runs each time the model's user is set and rewrites all header texts and the image
            // from that user, so repeated events simply refresh the header.
            User user = mModel.getUser();

            mWelcomeText.setText(String.format(
                    SlidingMenuView.this.getContext().getString(R.string.slidingMenuWelcomeString),
                    user.getFirstName()));

            // A null count is shown as zero, and the formatted resource string is parsed as HTML
            // so markup inside it renders; for example, an assertion count of 1 inserts "1 Badge"
            // into the string.
            mBadgesEarnedText.setText(Html.fromHtml(String.format(
                            SlidingMenuView.this.getContext().getString(R.string.badgesEarnedString),
                            pluralizeBadgeStringIfNeeded(user.getAssertionCount() == null ? 0 : user.getAssertionCount())))
            );

            mBadgesIncompleteText.setText(Html.fromHtml(String.format(
                            SlidingMenuView.this.getContext().getString(R.string.incompleteBadgesText),
                            pluralizeBadgeStringIfNeeded(user.getUnfinishedBadgeCount() == null ? 0 : user.getUnfinishedBadgeCount())))
            );

            // Without an initialized image loader no request is made, and the default logo set in
            // onFinishInflate stays visible.
            if (PassportVolley.isImageLoaderInitialized())
            {
                // For example, user id 42 requests DOMAIN_ROOT +
                // "/User/ProfileImage/?id=42&size=100".
                mImageView.setImageUrl(PassportApplication.DOMAIN_ROOT + "/User/ProfileImage/?id="
                        + user.getId() + "&size=" + 100, PassportVolley.getImageLoader());
                invalidate();
            }
        }
    };

    private final EventListener notificationCountSetListener = new EventListener()
    {
        @Override
        public void onEvent(Event e)
        {
            // The rows are rebuilt, so setCount runs again with the new counts.
            mListView.invalidateViews();
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mContext = getContext();
        mResources = getResources();

        mListView = (ListView) findViewById(android.R.id.list);

        // Returning true consumes every touch on the header, so taps and drags there are not
        // passed on to other views.
        findViewById(R.id.headerContainer).setOnTouchListener(
                new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        return true;
                    }
                });

        mWelcomeText = (TextView) findViewById(R.id.welcomeText);
        mWelcomeText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        mBadgesEarnedText = (TextView) findViewById(R.id.badgesEarnedText);
        mBadgesEarnedText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        mBadgesIncompleteText = (TextView) findViewById(R.id.incompleteBadgesText);
        mBadgesIncompleteText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        mImageView = (NetworkImageView) findViewById(R.id.imageView);
        mImageView.setDefaultImageResId(R.drawable.ic_logo);

        // Registered only after the child views are found, because both listeners write to them;
        // destroy must be called to detach them when the view is discarded.
        mModel.addListener("userSet", userSetListener);
        mModel.addListener("notificationCountSet", notificationCountSetListener);
    }

    /**
     * Unsubscribes by event name, mirroring the two addListener calls made in onFinishInflate.
     */
    public void destroy()
    {
        mModel.removeListeners("userSet");
        mModel.removeListeners("notificationCountSet");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // A custom adapter used for the Sliding Menu's ListView
    public class MenuAdapter extends ArrayAdapter<SlidingMenuItem>
    {
        ////////////////////////////////////////////////////////////////////////////////////////////

        private Boolean isDisabled = false;

        ////////////////////////////////////////////////////////////////////////////////////////////

        public MenuAdapter(Context context)
        {
            // The layout id 0 is never used for inflation, since getView inflates
            // sliding_menu_item itself.
            super(context, 0);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        public void setDisabled(Boolean disabled)
        {
            // While disabled, every row reports itself as not enabled, and the click listener also
            // ignores taps.
            isDisabled = disabled;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            if(isDisabled)
                return false;
            else
                return super.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position)
        {
            if(isDisabled)
                return false;
            else
                return super.isEnabled(position);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Row views are recycled, so every field below, including the count's visibility, is
            // set on each call and not only when a row is first created.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sliding_menu_item, null);
            }

            final SlidingMenuItem item = getItem(position);

            ImageView icon = (ImageView)convertView.findViewById(R.id.activity_icon);
            icon.setImageResource(item.getIconResource());

            TextView title = (TextView)convertView.findViewById(R.id.activity_title);
            title.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
            title.setText(item.getTag());

            // The background comes from the row's position, so it follows the row order and not
            // the item.
            convertView.setBackgroundResource(this.getListItemColor(position));

            // The disabled check runs at click time, so calling setDisabled also blocks clicks on
            // rows already drawn.
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // respond to the item's click
                    if (!isDisabled && item.getIconResource() >= 0)
                    {
                        viewListener.onMenuItemClick(item.getActivityTarget(), position);
                    }
                }
            });

            TextView countView = (TextView) convertView.findViewById(R.id.menuItemCountText);

            // Counts come from the user, so until the user is set the count view keeps whatever
            // state the recycled row or the layout default gave it.
            if (mModel.getUser() != null)
            {
                setCount(position, countView);
            }

            return convertView;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////

        private int getListItemColor(Integer pos)
        {
            // Positions 0 to 4 each get their own selector, looked up by name at runtime; any
            // later position, such as 7, gets mi_default_selector. getIdentifier returns 0 for a
            // name that does not exist.
            switch(pos)
            {
                case 0:
                    return mResources.getIdentifier("mi_zero_selector", "drawable", mContext.getPackageName());
                case 1:
                    return mResources.getIdentifier("mi_one_selector", "drawable", mContext.getPackageName());
                case 2:
                    return mResources.getIdentifier("mi_two_selector", "drawable", mContext.getPackageName());
                case 3:
                    return mResources.getIdentifier("mi_three_selector", "drawable", mContext.getPackageName());
                case 4:
                    return mResources.getIdentifier("mi_four_selector", "drawable", mContext.getPackageName());
                default:
                    return mResources.getIdentifier("mi_default_selector", "drawable", mContext.getPackageName());
            }
        }

        private int getTextColor(Integer pos)
        {
            // Colors the count text by the row's position; only rows 2 and 3 ever show a count, so
            // in practice only those two cases are used.
            switch(pos)
            {
                case 0:
                    return ColorHelper.DarkPurple;
                case 1:
                    return ColorHelper.MiddlePurpleWithBrightness(58.0f);
                case 2:
                    return ColorHelper.MiddlePurpleWithBrightness(70.0f);
                case 3:
                    return ColorHelper.PinkWithBrightness(81.0f);
                case 4:
                    return ColorHelper.LightPinkWithBrightness(77.0f);
                default:
                    return ColorHelper.BlueGray;
            }
        }

        private void setCount(Integer pos, TextView t)
        {
            // Only row 2 (unfinished badges) and row 3 (assertions) have counts; any other row
            // leaves count null, and its count view is hidden.
            Integer count = null;

            // get the right count
            if (pos == 2)
            {
                count = mModel.getUser().getUnfinishedBadgeCount();
            }
            else if (pos == 3)
            {
                count = mModel.getUser().getAssertionCount();
            }

            // For example, a count of 5 shows "5" in the row's color, while 0 or null makes the
            // view INVISIBLE, which keeps its space in the row layout.
            if (count != null && count > 0)
            {
                // set the count
                t.setText(String.valueOf(count));
                t.setTextColor(getTextColor(pos));
                t.setVisibility(VISIBLE);
            }
            else { t.setVisibility(INVISIBLE); }
        }

    }



    private String pluralizeBadgeStringIfNeeded(Integer badgeCount)
    {
        // Counts other than 1 get the plural: 0 gives "0 Badges", 1 gives "1 Badge" and 3 gives "3
        // Badges". Callers replace null with 0 first, because the comparison unboxes the value.
        return badgeCount + " Badge" + ((badgeCount != 1) ? "s" : "");
    }

}
