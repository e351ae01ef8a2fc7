/*
 * Feeds a list view with the users who viewed an item, backed by the viewedList of one
 * FeedViewsListModel that the adapter holds and grows in place. getView fills each row with the
 * viewer's photo, name and status text. When a row is tapped, it hands that viewer's userId to the
 * UserAdapter.UserTapListener, if one was given. addFeedViews appends to the same list and asks
 * the view to redraw, so counts and positions always come from the current viewedList.
 */
package com.garrelix.aashiqui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrelix.aashiqui.R;
import com.garrelix.aashiqui.models.FeedViewsListModel;

public class FeedViewsAdapter extends AppBaseAdapter {
	private final UserAdapter.UserTapListener userTapListener;
	private final FeedViewsListener feedViewsListener;
	private final FeedViewsListModel feedViewsList;

	public FeedViewsAdapter(Context applicationContext, FeedViewsListModel feedViews, FeedViewsListener addFeedViews, UserAdapter.UserTapListener userTap) {
		mContext = applicationContext;
		feedViewsList = feedViews;
		feedViewsListener = addFeedViews;
		userTapListener = userTap;
		init();
	}

	@Override
	public int getCount() {
		return feedViewsList.viewedList.size();
	}

	public String getUserId(int index) {
		return feedViewsList.viewedList.get(index).userId;
	}

	@Override
	public Object getItem(int position) {
		return feedViewsList.viewedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Nullable
	@Override
	public View getView(final int position, @Nullable View mView, ViewGroup parent) {
		ViewHolder mHolder;
		if (mView == null) {
			mView = inflater.inflate(R.layout.item_views_adapter, null);
			mHolder = new ViewHolder();
			mHolder.tvName = (TextView) mView.findViewById(R.id.item_view_tv_user_name);
			mHolder.userPhoto = (ImageView) mView.findViewById(R.id.item_view_iv_profile_pic);
			mHolder.tvStatus = (TextView) mView.findViewById(R.id.item_view_tv_user_status);
			mView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mView.getTag();
		}

		mImageLoader.displayImage(feedViewsList.viewedList.get(position).profilePic, mHolder.userPhoto, mOptions);

		mHolder.tvName.setText(feedViewsList.viewedList.get(position).userName);
		mHolder.tvStatus.setText(feedViewsList.viewedList.get(position).statusText);

		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userTapListener != null) {
					// Appending in addFeedViews leaves existing indices unchanged, so a tap on an
					// earlier row still reaches the same viewer.
					userTapListener.user(feedViewsList.viewedList.get(position).userId);
				}
			}
		});
		return mView;
	}

	public void addFeedViews(@NonNull FeedViewsListModel newFeedViewsList){
		// Entries are appended without a duplicate check, so the same viewer sent twice is listed
		// twice.
		feedViewsList.viewedList.addAll(newFeedViewsList.viewedList);
		notifyDataSetChanged();
	}

	public interface FeedViewsListener {
		void addFeedViews(FeedViewsListModel viewsListModel);
	}

	private class ViewHolder {
		TextView tvName;
		ImageView userPhoto;
		TextView tvStatus;
	}
}
