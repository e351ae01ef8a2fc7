/*
 * A ListView that watches its own scrolling so it can request more rows when the user stops at the
 * bottom. onScroll only records the latest positions. onScrollStateChanged then runs
 * isScrollCompleted, which shows the shared footer and calls loadMoreData once the list is idle
 * with its last item visible. isLoadingMore blocks further requests until resetLoadMoreView clears
 * it, and every idle state also calls onScrollEnd.
 */
package com.garrelix.aashiqui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garrelix.aashiqui.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private ListViewListener mLoadDataListener;

    private Context mContext;
    private View loadMoreFooter;
    private int currentScrollState, currentVisibleItemCount, currentFirstVisibleItem;
    private int currentTotalItemCount, currentLastItem;
    private boolean isLoadingMore;

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Registers itself as scroll listener; a later setOnScrollListener call from outside would
        // replace it and stop load-more detection.
        this.setOnScrollListener(this);
        mContext = context;
        initializeLoadMore();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnScrollListener(this);
        mContext = context;
        initializeLoadMore();
    }

    public CustomListView(Context context) {
        super(context);
        this.setOnScrollListener(this);
        mContext = context;
        initializeLoadMore();
    }

    public void setLoadMoreListener(ListViewListener loadData) {
        mLoadDataListener = loadData;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        // Runs before onScrollEnd, so on the idle that reaches the end, loadMoreData is called
        // first.
        isScrollCompleted();
        if (scrollState == SCROLL_STATE_IDLE && mLoadDataListener != null) {
            mLoadDataListener.onScrollEnd();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.currentTotalItemCount = totalItemCount;
    }


    private void isScrollCompleted() {

        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
            // Index one past the last visible row: first 10 with 5 visible gives 15, which
            // triggers when the adapter reports 15 items.
            currentLastItem = currentFirstVisibleItem + currentVisibleItemCount;
            if (currentLastItem == this.currentTotalItemCount) {

                if (!isLoadingMore) {
                    if (mLoadDataListener != null) {
                        // Set before calling the listener, so another idle at the bottom neither
                        // adds the footer twice nor requests the same page again.
                        isLoadingMore = true;

                        addFooterView(loadMoreFooter);
                        loadMoreFooter.setVisibility(VISIBLE);
                        mLoadDataListener.loadMoreData();
                    }
                }
            }
        }
    }

    /**
     * Hides and removes the load-more footer so more data can be requested again.
     */
    public void resetLoadMoreView() {
        isLoadingMore = false;
        loadMoreFooter.setVisibility(View.GONE);
        removeFooterView(loadMoreFooter);
    }

    private void initializeLoadMore() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused for every add and remove.
        loadMoreFooter = inflater.inflate(R.layout.loading_more_, null, false);
        loadMoreFooter.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        ProgressBar progressBar = (ProgressBar) loadMoreFooter.findViewById(R.id.progressBar);
        // SRC_IN tints the spinner's indeterminate drawable with the login_bg color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.login_bg), PorterDuff.Mode.SRC_IN);
    }

    /*interface for tracking scroll....*/
    public interface ListViewListener {
        void loadMoreData();

        void onScrollEnd();
    }
}
