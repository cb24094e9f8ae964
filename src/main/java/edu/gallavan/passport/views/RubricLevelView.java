/*
 * Renders one column of a rubric as a card: a header above a list with one cell per rubric level,
 * each cell showing points, an optional descriptor and the cell's description text. The two
 * setRubric overloads switch the card between two modes. Ungraded mode lists every level of a
 * single criterion and highlights the selected cell. Graded mode lists one criterion–level pair
 * per row and shows the total points received in the header. Both fill shared fields, then attach
 * a new levelAdapter, which reads those fields each time a row is drawn. setLoading and showError
 * toggle the spinner and error panel, and the retry button hands control back through
 * RubricRetryListener.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.client.repackaged.com.google.common.base.Strings;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.RubricCriteria;
import edu.gallavan.passport.models.bll.RubricCriteriaLevel;
import edu.gallavan.passport.models.bll.RubricLevel;
import edu.gallavan.passport.util.HtmlTagHandler;

import java.text.DecimalFormat;
import java.util.List;

public class RubricLevelView extends CardView {

    private View headerContainer;
    private ProgressBar progressSpinner;
    private TextView headerLevel;
    private TextView headerScore;

    private TextView headerScoreText;
    /**
     * Formats scores with at most four decimal places and no trailing zeros, so 2.0 prints as 2
     * and 2.5 as 2.5.
     */
    DecimalFormat mScoreFormat = new DecimalFormat("#.####");

    private RubricRetryListener mRetryListener;
    private ListView criteriaList;
    private View errorView;
    private RubricCriteria mCriteria;
    private List<RubricLevel> mLevels;
    private List<RubricCriteriaLevel> mCriteriaLevels;
    /**
     * Graded-mode rows: each pair holds a criterion and the level awarded for it, read by list
     * position in the adapter.
     */
    private List<Pair<RubricCriteria, RubricLevel>> mGradedCellPairs;
    /**
     * Number of levels per criterion, used as the row width when indexing the flat mCriteriaLevels
     * list.
     */
    private int mLevelCount;
    /**
     * Chooses which data the adapter reads: mGradedCellPairs when true, mCriteria and mLevels when
     * false.
     */
    private boolean isGradedView;
    /**
     * Highest score a single level can carry in graded mode; multiplied by each criterion's weight
     * to give that cell's maximum.
     */
    private Float maxLevelScore;


    public RubricLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        criteriaList = (ListView) findViewById(R.id.levelList);
        headerContainer = findViewById(R.id.rubricHeader);
        headerLevel = (TextView) findViewById(R.id.rubricHeaderText);
        headerScoreText = (TextView) findViewById(R.id.rubricHeaderScoreText);
        headerScore = (TextView) findViewById(R.id.rubricHeaderScore);
        progressSpinner = (ProgressBar) findViewById(R.id.rubricLoading);
        errorView = findViewById(R.id.loadingError);

        Button retry = (Button) findViewById(R.id.retryButton);
        // Shows the spinner and hides the error panel before asking the listener to download
        // again; setListener must have been called first.
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressSpinner.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                mRetryListener.retryDownload();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the tint that setLoading and showError put on the spinner's drawable.
        progressSpinner.getIndeterminateDrawable().clearColorFilter();
    }

    /**
     * Shows the tinted spinner. In graded mode it also shows the graded subheader early, before
     * setRubric fills in the score. It does not hide the error panel.
     */
    public void setLoading(boolean isGraded){
        // pull up progress spinner
        progressSpinner.setVisibility(View.VISIBLE);
        progressSpinner.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.PPBadgeHeader), PorterDuff.Mode.SRC_IN);

        if(isGraded){
            headerScoreText.setText(getResources().getString(R.string.rubricSubHeaderGraded));
            headerScoreText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the spinner for the error panel that holds the retry button.
     */
    public void showError() {
        progressSpinner.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.PPBadgeHeader), PorterDuff.Mode.SRC_IN);
        errorView.setVisibility(View.VISIBLE);
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Ungraded mode: lists the levels of one criterion. criteria must not be null, since its name
     * is read at once. headerBackgroundHighlight only sets the grey background; passing false
     * leaves the current background as it is.
     */
    public void setRubric(RubricCriteria criteria, List<RubricLevel> levels, List<RubricCriteriaLevel> criteriaLevels, boolean headerBackgroundHighlight) {
        mCriteria = criteria;
        mLevels = levels;
        mLevelCount = mLevels == null ? 0 : mLevels.size();
        mCriteriaLevels = criteriaLevels;
        isGradedView = false;

        // The criterion name is HTML. Converting it can leave trailing whitespace, which is
        // trimmed so the measurement below reflects only visible text.
        CharSequence headerText = trimTrailingSpace(Html.fromHtml(mCriteria.getName()));

        headerLevel.setText(headerText);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        Paint paint = new Paint();
        paint.setTextSize(headerLevel.getTextSize());
        // Rough available width: the display width minus the column margin on both sides, compared
        // against the header text measured with a Paint at the header's text size.
        float screenWidthEstimate = size.x - getContext().getResources().getDimension(R.dimen.rubricColumnMargin) * 2;
        float measuredTextWidth = paint.measureText(headerText.toString());

        // When the name fits on one line and has no line break, a newline is appended so the
        // header still spans two lines; longer names wrap on their own. For example, a name
        // measuring 300px on a 1080px-wide display with 40px margins (1000px available) gets the
        // extra line.
        if(measuredTextWidth < screenWidthEstimate && !headerText.toString().contains("\n")){
            SpannableString sb = new SpannableString("\n");
            headerLevel.setText(TextUtils.concat(headerText, sb));
        }
        if (headerBackgroundHighlight) {
            headerContainer.setBackgroundColor(getResources().getColor(R.color.IosMediumGrey));
        }
        // The score lines belong to graded mode only, so they are hidden here.
        headerScoreText.setVisibility(View.GONE);
        headerScore.setVisibility(View.GONE);

        progressSpinner.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        levelAdapter adapter = new levelAdapter();
        criteriaList.setAdapter(adapter);

    }

    /**
     * Graded mode: one row per criterion–level pair. levelCount must match the row width of
     * criteriaLevels. maxLevelScore is kept so the adapter can show the per-cell maximum.
     */
    public void setRubric(List<Pair<RubricCriteria, RubricLevel>> levels, List<RubricCriteriaLevel> criteriaLevels, int levelCount, float overallMaxScore, float maxLevelScore, boolean shouldComputeOverallScore) {
        mGradedCellPairs = levels;
        mCriteriaLevels = criteriaLevels;
        isGradedView = true;

        mLevelCount = levelCount;

        this.maxLevelScore = maxLevelScore;

        float totalGradeReceived = 0;
        // The total is the sum of weight times awarded score over all pairs: weights 2 and 1 with
        // scores 3 and 4 give 2*3 + 1*4 = 10. When shouldComputeOverallScore is false or the list
        // is null, the header shows 0 received.
        if (shouldComputeOverallScore && mGradedCellPairs != null) {
            for (Pair<RubricCriteria, RubricLevel> pair : mGradedCellPairs) {
                RubricCriteria criteria = pair.first;
                RubricLevel level = pair.second;

                totalGradeReceived += criteria.getWeight() * level.getScore();
            }
        }

        // A lone newline keeps the header two lines tall, matching the padding added by the
        // ungraded setRubric.
        headerLevel.setText("\n");

        headerScoreText.setText(getResources().getString(R.string.rubricSubHeaderGraded));
        headerScore.setText(getResources().getString(R.string.rubricPointsAwardedTotal, mScoreFormat.format(totalGradeReceived), mScoreFormat.format(overallMaxScore)));
        headerScore.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        headerScoreText.setVisibility(View.VISIBLE);
        headerScore.setVisibility(View.VISIBLE);

        progressSpinner.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        levelAdapter adapter = new levelAdapter();
        criteriaList.setAdapter(adapter);

    }

    /**
     * Walks back from the end past whitespace and returns the prefix up to the last other
     * character. A name followed by a space and a newline comes back without both, an
     * all-whitespace input yields an empty sequence, and null yields an empty string.
     */
    private CharSequence trimTrailingSpace(CharSequence source) {
        if (source == null) {
            return "";
        }

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    /**
     * Rounds to the nearest multiple of precision, with halves going up; half the precision is
     * taken by integer division. With precision 2, 3.5 gives floor(4.5 / 2) * 2 = 4, and 0.5 gives
     * floor(1.5 / 2) * 2 = 0.
     */
    private int round (double value, int precision){
        return (int) Math.floor((value + (precision / 2)) / precision) * precision;
    }

    public void setListener(RubricRetryListener listener) {
        mRetryListener = listener;
    }

    public interface RubricRetryListener {
        void retryDownload();
    }

    /**
     * Builds one row per level or per graded pair, reusing recycled rows through a ViewHolder
     * stored as the row's tag. getItem and getItemId return fixed placeholders, so only getCount
     * and getView carry data.
     */
    private class levelAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            if (isGradedView) {
                return mGradedCellPairs.size();
            } else {
                return mLevels.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row is inflated only when ListView has none to recycle. The holder caches the
            // child lookups so that reused rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rubric_cell, parent, false);

                holder = new ViewHolder();
                holder.gradedTriangle = convertView.findViewById(R.id.rubricCellTriangle);
                holder.criteriaText = (TextView) convertView.findViewById(R.id.criteriaText);
                holder.levelText = (TextView) convertView.findViewById(R.id.levelText);
                holder.cellText = (TextView) convertView.findViewById(R.id.cellInfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.levelText.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

            // apply headerText and score from the levels
            if (isGradedView) {
                // Graded row: the header reads awarded points over possible points, both scaled by
                // the criterion weight; score 3, weight 2 and maxLevelScore 4 give 6/8.
                Float levelWeight = mGradedCellPairs.get(position).first.getWeight();
                holder.criteriaText.setText(trimTrailingSpace(Html.fromHtml(
                        mGradedCellPairs.get(position).first.getName(),
                        null, new HtmlTagHandler())));

                String cellHeader = mScoreFormat.format(mGradedCellPairs.get(position).second.getScore() *
                        levelWeight) + "/" + mScoreFormat.format(maxLevelScore * levelWeight);
                holder.levelText.setText(cellHeader);
            } else {
                Float levelWeight = mCriteria.getWeight();
                // The descriptor line is hidden when it is null or empty, so a recycled row does
                // not keep an older descriptor.
                if (!Strings.isNullOrEmpty(mLevels.get(position).getDescriptor())) {
                    holder.criteriaText.setVisibility(View.VISIBLE);
                    holder.criteriaText.setText(mLevels.get(position).getDescriptor());

                } else {
                    holder.criteriaText.setVisibility(View.GONE);
                }

                float pointsReceivedForLevel = mLevels.get(position).getScore() * levelWeight;
                String headerText;
                // The plural quantity is 1 only for exactly one point. Otherwise it is the points
                // rounded to a multiple of 2, so 1.5 points select quantity 2 and 0.5 select 0,
                // while the shown number keeps its decimals.
                if (pointsReceivedForLevel == 1) {
                    headerText = getResources().getQuantityString(R.plurals.points, 1, mScoreFormat.format(pointsReceivedForLevel));
                } else {
                    headerText = getResources().getQuantityString(R.plurals.points, round(pointsReceivedForLevel, 2), mScoreFormat.format(pointsReceivedForLevel));
                }
                holder.levelText.setText(headerText);
            }

            // fetch the cellText and apply
            RubricCriteriaLevel rubricCriteriaLevel;

            if(!isGradedView){
                // mCriteriaLevels is read as a flat grid with mLevelCount entries per criterion:
                // criterion ordinal times mLevelCount plus level ordinal. Criterion ordinal 2 and
                // level ordinal 1, with four levels, give index 9.
                rubricCriteriaLevel = mCriteriaLevels.get(mCriteria.getOrdinal() * mLevelCount + mLevels.get(position).getOrdinal());
            }
            else{
                rubricCriteriaLevel = mCriteriaLevels.get(mGradedCellPairs.get(position).first.getOrdinal() * mLevelCount + mGradedCellPairs.get(position).second.getOrdinal());
            }

            holder.cellText.setText(trimTrailingSpace(Html.fromHtml(rubricCriteriaLevel.getDescription(), null, new HtmlTagHandler())));

            // If this time through it's selected and the view isn't GradedView
            if (rubricCriteriaLevel.isSelected() && !isGradedView) {
                convertView.setBackgroundColor(getResources().getColor(R.color.PPRubricCellGraded));
                holder.gradedTriangle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.gradedTriangle.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
                holder.gradedTriangle.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView criteriaText;
            TextView levelText;
            TextView cellText;
            View gradedTriangle;
        }

    }
}
