/*
 * Shows an assessment question as HTML in a WebView and its answer options as checkable rows.
 * onFinishInflate creates the WebView inside the question holder. A QuestionAdapter created
 * afterwards loads the question text into that WebView and supplies one CheckedTextView per
 * AssessmentOption.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.AssessmentOption;
import edu.gallavan.passport.models.bll.AssessmentQuestion;
import edu.gallavan.passport.util.PassportHelper;
import edu.gallavan.studiokit.util.webkit.StudioKitWebView;

public class AssessmentSubmissionView extends LinearLayout {
    // Properties
    private LinearLayout mQuestionViewHolder;
    private StudioKitWebView mWebView;
    
    public AssessmentSubmissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Runs after the XML children exist, so the holder lookup succeeds here. The WebView is added
     * in code and fills the holder in both directions.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Grab instance of layout
        mQuestionViewHolder = (LinearLayout) findViewById(R.id.assessmentQuestionHolder);
        
        // Create the question WebView programmatically
        mWebView = new StudioKitWebView(this.getContext());
        LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mQuestionViewHolder.addView(mWebView, webLayoutParams);
    }
    
    /**
     * An inner class tied to the enclosing view. It must be constructed after onFinishInflate has
     * set mWebView, because the constructor uses that field directly.
     */
    public class QuestionAdapter extends ArrayAdapter<AssessmentOption> {
        
        public QuestionAdapter(
                Context context, AssessmentQuestion question) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
    
            // Set the background color of the WebView.
            mWebView.setBackgroundColor(getResources().getColor(R.color.IosMediumDarkGrey));
            
            // The question HTML is wrapped between the shared prepend and append strings before it
            // is loaded as UTF-8 HTML.
            mWebView.loadDataWithBaseURL(null,
                    PassportApplication.sAssessmentPrependWebView + question.getText() +
                            PassportApplication.sAppendWebView, "text/html", "UTF-8", null);
        }
        
        /**
         * Row ids come from each option's Integer id, unboxed to long, which lets hasStableIds
         * report true.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).getIdInteger();
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.assessment_option_item, parent, false);
            }
            
            AssessmentOption answerOption = getItem(position);
            // This cast requires the root of the row layout to be a CheckedTextView.
            CheckedTextView answerView = (CheckedTextView) convertView;
            Spanned html = Html.fromHtml(answerOption.getText());
            answerView.setText(PassportHelper.trimWhitespace(html));
            answerView.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
            if (html != null) {
                // The spoken description uses a 1-based number, so the option at position 0 is
                // announced as option 1 along with its plain text.
                answerView.setContentDescription(
                        getContext().getString(
                                R.string.assessmentOptionDescription, position + 1, html.toString()
                        ));
            }
            
            return convertView;
        }
    }
}
