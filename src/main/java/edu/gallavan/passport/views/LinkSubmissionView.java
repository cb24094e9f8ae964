package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.studiokit.util.validator.SimpleValidator;

/**
 * Provide UI elements for attaching hyperlinks
 */

public class LinkSubmissionView extends RelativeLayout {

    private EditText mLinkEntry;
    private Button mAddButton;
    private ListView mListView;

    private ViewListener mViewListener;

    public interface ViewListener {
        /**
         * Occurs when item is pressed to open it in a web browser.
         * @param link The link that was tapped.
         */
        public void onLinkPress(String link);

        /**
         * Occurs when item is pressed to remove it from the list.
         * @param position The position of the link.
         */
        public void onLinkCloseClick(Integer position);

        /**
         * Occurs when an alert needs to be shown to the user to notify them
         * of something important.
         * @param message The message that's to be displayed to the user.
         */
        public void showDialogAlert(CharSequence message);

        /**
         * Occurs when a valid link has been added to the list.
         * @param link The link that was added to the list of links.
         */
        public void onLinkAdd(String link);
    }

    public class LinkAdapter extends ArrayAdapter<String> {

        /**
         * Constructor for LinkAdapter
         * @param context The context to extract from for easy access
         *                to system services.
         */
        public LinkAdapter(Context context) {
            // A layout id of 0 is passed because getView inflates link_item itself.
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Use cached version if available.
            View view = convertView;

            // Inflate the view if it hasn't been already.
            if (view == null) {
                // The row is recycled, so the text and both listeners are set again on every bind.
                view = LayoutInflater.from(getContext()).inflate(R.layout.link_item, parent, false);
            }

            // Set all labels.
            final String link = getItem(position);
            ((TextView)view.findViewById(R.id.linkView)).setText(link);

            TextView closeButton = (TextView)view.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button reports the position captured at this bind, not the link
                    // text.
                    mViewListener.onLinkCloseClick(position);
                }
            });

            // Set the click listener for the whole item.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewListener.onLinkPress(link);
                }
            });

            return view;
        }
    }

    public LinkSubmissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup User Interface widgets.
        TextView emptyView = (TextView)findViewById(android.R.id.empty);
        emptyView.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        // The empty-state text and icon are fixed here because this view only ever lists links.
        emptyView.setText(getContext().getString(R.string.attachLinksLabel));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_links, 0, 0);

        mLinkEntry = (EditText)findViewById(R.id.linkEntry);
        mLinkEntry.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        mAddButton = (Button)findViewById(R.id.addButton);
        mAddButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate link before adding to list.
                if (SimpleValidator.isWebUrlFormat(mLinkEntry.getText())) {
                    String link =
                            (SimpleValidator.isSchemePresentInUrl(mLinkEntry.getText()) ? ""
                                    : "http://") + mLinkEntry.getText().toString();
                    // This view never adds to the list itself. The listener is expected to update
                    // the adapter, and the entry field is cleared afterward.
                    mViewListener.onLinkAdd(link);
                    mLinkEntry.setText("");
                } else {
                    // On an invalid entry the text is left in the field so the user can correct
                    // it.
                    mViewListener.showDialogAlert(getContext().getString(
                            R.string.incorrectLinkFormatLabel));
                }
            }
        });

        mListView = (ListView)findViewById(android.R.id.list);
        mListView.setEmptyView(emptyView);
    }

    /**
     * Sets the listener that will react to events from this view.
     * @param viewListener The listener that will react to events from this view.
     */
    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }
}
