/*
 * Puts a scrolling view made by the subclass in a vertical LinearLayout and turns vertical drags
 * at its ends into pull-to-refresh. onInterceptTouchEvent watches moves and takes over the gesture
 * once startDragIfPulled sees a pull past the touch slop at an allowed end. onTouchEvent then
 * calls pullEvent, which sets the header or footer LoadingLayout to the pulled height. On release,
 * a refresh starts only if that row reached full height. mRefreshing then blocks new pulls until
 * onRefreshComplete clears it and hides both rows.
 */
package com.seldelio.forum.view.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldelio.forum.R;

/**
 * Wraps a scrolling view T. Pulling down while T is at its top starts a refresh from the start,
 * pulling up while T shows its end starts one from the end (when the mode allows it). The
 * subclass places the two loading rows (header and footer) inside T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls start a refresh.
     */
    public enum Mode {
        /**
         * No pull starts a refresh.
         */
        DISABLED,
        /**
         * Only a pull down at the top.
         */
        PULL_FROM_START,
        /**
         * A pull down at the top and a pull up at the end.
         */
        BOTH;

        /**
         * PULL_FROM_START and BOTH allow a pull at the top; only BOTH allows one at the end.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    /**
     * Told when a refresh starts. A pull down at the top calls onPullDownToRefresh and a pull up
     * at the end calls onPullUpToRefresh, once per released pull, with mRefreshing already true.
     */
    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // The finger moves twice as far as the loading row grows.
    private static final float FRICTION = 2.0f;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    /**
     * True from a released pull or setRefreshing until onRefreshComplete. While it is true no pull
     * is detected.
     */
    private boolean mRefreshing = false;

    /**
     * Set once a move passes the touch slop at an allowed edge. From then on this layout, not the
     * wrapped view, handles the gesture.
     */
    private boolean mIsBeingDragged = false;
    /**
     * Which row the current drag grows: true for the header, false for the footer.
     */
    private boolean mPullFromStart = true;
    /**
     * Y at which the drag began; pullEvent measures the pull distance from it.
     */
    private float mInitialY;
    /**
     * Before a drag this stays at the down position, because intercepted moves do not update it.
     * The slop test therefore measures the whole move since the finger went down.
     */
    private float mLastY;
    /**
     * Platform minimum movement in pixels before a motion counts as a drag.
     */
    private int mTouchSlop;


    protected T mRefreshableView;
    protected LoadingLayout mHeaderLayout;
    protected LoadingLayout mFooterLayout;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both rows must exist before createRefreshableView runs, because the subclass places them
        // inside the view it creates.
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the wrapped view and places mHeaderLayout and mFooterLayout in it.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the wrapped view shows its first row from the top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the wrapped view shows its last row completely.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Called once a refresh from the end has started, so the footer can be brought into view.
     */
    protected void onFooterRefreshing() {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        // During a refresh the rows stay as they are, so the refresh remains visible. Otherwise
        // both rows return to hidden.
        mMode = mode;
        if (!mRefreshing) {
            mHeaderLayout.reset();
            mFooterLayout.reset();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the header as refreshing. Does nothing while a refresh is running; onRefreshComplete ends it.
     */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // Drops any drag in progress so the rest of that gesture does not also start a pull.
        mIsBeingDragged = false;
        // Only shows the refreshing row: every caller loads the page itself right after.
        if (mMode.permitsPullFromStart()) {
            // If the mode allows no pull from the top, mRefreshing still becomes true and blocks
            // pulls, but no row shows.
            mHeaderLayout.refreshing();
        }
    }

    /**
     * Ends the running refresh and hides both loading rows.
     */
    public final void onRefreshComplete() {
        // Clearing mRefreshing lets isPullToRefreshEnabled accept the next pull.
        mRefreshing = false;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    /**
     * Returns a proxy that sets labels on the header (includeStart) and/or footer (includeEnd).
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // Each call returns a new proxy. It holds no state of its own and forwards every setter to
        // the chosen rows when called.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setLastUpdatedLabel(label);
                if (includeEnd) mFooterLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) mHeaderLayout.setLoadingDrawable(drawable);
                if (includeEnd) mFooterLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) mHeaderLayout.setPullLabel(pullLabel);
                if (includeEnd) mFooterLayout.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(refreshingLabel);
                if (includeEnd) mFooterLayout.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) mHeaderLayout.setReleaseLabel(releaseLabel);
                if (includeEnd) mFooterLayout.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                if (includeStart) mHeaderLayout.setTextTypeface(tf);
                if (includeEnd) mFooterLayout.setTextTypeface(tf);
            }
        };
    }

    private void callRefreshListener(boolean fromStart) {
        // With no listener, a released pull still shows the refreshing row and sets mRefreshing;
        // only onRefreshComplete clears it.
        if (mOnRefreshListener == null) {
            return;
        }
        if (fromStart) {
            mOnRefreshListener.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener.onPullUpToRefresh(this);
        }
    }

    private boolean isPullToRefreshEnabled() {
        // Also false during a refresh, so both touch handlers leave every event to the wrapped
        // view.
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            mIsBeingDragged = false;
            return false;
        }
        int action = event.getActionMasked();
        // Up or cancel ends drag tracking and leaves the gesture with the child.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later move is intercepted. The child then gets
        // ACTION_CANCEL and onTouchEvent receives the rest.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event.getY());
                break;
        }
        // Returning true takes the gesture away from the wrapped view from this event on.
        return mIsBeingDragged;
    }

    private void startDragIfPulled(float y) {
        // A positive diff means the finger moved down the screen.
        float diff = y - mLastY;
        // Moves within the slop start nothing. With a slop of 24, a 20 px move stays with the
        // list.
        if (Math.abs(diff) <= mTouchSlop) {
            return;
        }
        // A downward move counts only at the top, and an upward move only at the end under BOTH. A
        // move the other way leaves mIsBeingDragged false, and the next move is tested again.
        if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullFromStart = true;
            mIsBeingDragged = true;
        } else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullFromStart = false;
            mIsBeingDragged = true;
        }
        if (mIsBeingDragged) {
            // Moving both to the current Y makes the row start from zero height instead of jumping
            // by the distance already moved.
            mInitialY = mLastY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the wrapped view does not take the touch (e.g. an empty list).
                mLastY = event.getY();
                mIsBeingDragged = false;
                // Returning true sends the later moves of this gesture here, so a pull can still
                // start.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Covers gestures that began here rather than ones taken over by
                    // onInterceptTouchEvent.
                    startDragIfPulled(event.getY());
                }
                if (mIsBeingDragged) {
                    // pullEvent reads mLastY, so it must be updated first.
                    mLastY = event.getY();
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
                    // A cancel never refreshes, even past the threshold. Only lifting the finger
                    // while the row is fully pulled starts a refresh.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && layout.isReleaseReady()) {
                        mRefreshing = true;
                        layout.refreshing();
                        // For a refresh from the end the list scrolls to its last item, so the
                        // full-height footer is visible.
                        if (!mPullFromStart) {
                            onFooterRefreshing();
                        }
                        callRefreshListener(mPullFromStart);
                    } else {
                        // Released short of full height, the row is hidden again.
                        layout.reset();
                    }
                }
                return true;
        }
        return false;
    }

    private void pullEvent() {
        // The distance is positive in the pull's direction and divided by FRICTION. Pulling down
        // 240 px from mInitialY makes a 120 px header. Moving back past the start gives a negative
        // value, which is clamped to 0 below.
        int distance = Math.round((mPullFromStart ? mLastY - mInitialY : mInitialY - mLastY) / FRICTION);
        LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
        layout.pull(Math.max(distance, 0));
        // While the footer grows, the list keeps scrolling to its last item so the footer stays in
        // view.
        if (!mPullFromStart) {
            onFooterRefreshing();
        }
    }

    /**
     * One loading row: indicator, progress and labels. Hidden (zero height) while idle, as tall as
     * the pull while pulling, full height while refreshing.
     */
    protected static class LoadingLayout extends FrameLayout implements ILoadingLayout {

        /**
         * States in the order a pull passes through them: hidden, pulled short of full height,
         * pulled far enough to release, and refreshing.
         */
        private static final int STATE_RESET = 0;
        private static final int STATE_PULL = 1;
        private static final int STATE_RELEASE = 2;
        private static final int STATE_REFRESHING = 3;

        /**
         * Holds the indicator, progress and texts. Its layout height is the full height that a
         * pull must reach.
         */
        private final View mContent;
        private final ImageView mIndicator;
        private final ProgressBar mProgress;
        private final TextView mText;
        private final TextView mSubText;
        private CharSequence mPullLabel;
        private CharSequence mRefreshingLabel = "正在载入...";
        private CharSequence mReleaseLabel = "放开刷新...";
        private boolean mShowIndicator = true;
        /**
         * Every row starts hidden; the constructor's reset applies this to the views.
         */
        private int mState = STATE_RESET;

        LoadingLayout(Context context, boolean isHeader) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_pull_to_refresh_loading, this);
            mContent = findViewById(R.id.ptr_content);
            mIndicator = (ImageView) findViewById(R.id.ptr_indicator);
            mProgress = (ProgressBar) findViewById(R.id.ptr_progress);
            mText = (TextView) findViewById(R.id.ptr_text);
            mSubText = (TextView) findViewById(R.id.ptr_sub_text);
            mPullLabel = isHeader ? "下拉刷新..." : "上拉刷新...";
            // The header keeps its labels at the bottom of the revealed part, the footer at the top.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
            lp.gravity = isHeader ? Gravity.BOTTOM : Gravity.TOP;
            mContent.setLayoutParams(lp);
            // These are AbsListView params because PullToRefreshListView adds the rows to a list.
            // WRAP_CONTENT lets the content set the height when not pulling.
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            reset();
        }

        boolean isReleaseReady() {
            return mState == STATE_RELEASE;
        }

        void setShowIndicator(boolean show) {
            mShowIndicator = show;
            update();
        }

        void pull(int distance) {
            // A pull becomes ready to release once the row is as tall as mContent's layout height.
            // If that height is 150 px, a 150 px pull shows the release label. mContent needs a
            // fixed pixel height for this comparison.
            mState = distance >= mContent.getLayoutParams().height ? STATE_RELEASE : STATE_PULL;
            update();
            // A height of 0 would let the list measure the row unbounded, so at least 1 pixel.
            setHeight(Math.max(distance, 1));
        }

        void refreshing() {
            mState = STATE_REFRESHING;
            update();
            // With the content visible, WRAP_CONTENT gives the row its full height.
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        void reset() {
            mState = STATE_RESET;
            update();
            // With the content gone, WRAP_CONTENT gives the row zero height.
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private void update() {
            // With the content gone the row measures zero height.
            mContent.setVisibility(mState == STATE_RESET ? View.GONE : View.VISIBLE);
            mProgress.setVisibility(mState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
            // The indicator hides during a refresh, when the progress bar shows instead.
            mIndicator.setVisibility(mShowIndicator && mState != STATE_REFRESHING ? View.VISIBLE : View.GONE);
            if (mState == STATE_REFRESHING) {
                mText.setText(mRefreshingLabel);
            } else if (mState == STATE_RELEASE) {
                mText.setText(mReleaseLabel);
            } else {
                mText.setText(mPullLabel);
            }
        }

        private void setHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Skips setLayoutParams when the height is unchanged, so moves that keep the same
            // height cause no new layout. It also does nothing before params exist.
            if (lp != null && lp.height != height) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubText.setText(label);
            // An empty or null label hides the second line entirely.
            mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mIndicator.setImageDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            update();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            update();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            update();
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mText.setTypeface(tf);
            mSubText.setTypeface(tf);
        }
    }
}
