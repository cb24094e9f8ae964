package edu.gallavan.studiokit.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a scrolling view and calls its OnRefreshListener when the user pulls it past its start
 * (or, in BOTH, its end) and lets go. A "Loading…" bar shows until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The loading bar, whose background may be set. */
    public class LoadingLayoutProxy {
        public void setLoadingBackgroundDrawable(Drawable drawable) {
            mLoadingView.setBackground(drawable);
        }
    }

    private final T mRefreshableView;
    private final TextView mLoadingView;
    private final FrameLayout mWrapper;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingView = new TextView(context);
        mLoadingView.setText("Loading…");
        mLoadingView.setGravity(Gravity.CENTER);
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWrapper = new FrameLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first content at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last content at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mWrapper;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setShowIndicator(boolean showIndicator) {
        // The pull direction has no arrow indicator; only the loading bar shows.
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !mRefreshing && mOnRefreshListener != null) {
            float pulled = event.getY() - mDownY;
            boolean fromStart = pulled > mTouchSlop * 4 && isReadyForPullStart()
                    && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH);
            boolean fromEnd = -pulled > mTouchSlop * 4 && isReadyForPullEnd()
                    && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH);
            if (fromStart || fromEnd) {
                mRefreshing = true;
                mLoadingView.setVisibility(VISIBLE);
                mOnRefreshListener.onRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
