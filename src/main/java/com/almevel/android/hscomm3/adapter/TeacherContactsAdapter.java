/*
 * Shows the teacher contact list and filters it by typed text. mList is the list on screen, while
 * copyUserList is a snapshot of the full list. The snapshot is refreshed on every
 * notifyDataSetChanged except the one the filter raises itself, so filtering never overwrites it.
 * updateData replaces the contents and so refreshes the snapshot. The filter searches the snapshot
 * off the UI thread, publishes its matches into mList, and then notifies the listener passed to
 * the constructor.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.easemob.util.EMLog;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.fragment.ContactsFragment;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.UserUtils;
import com.almevel.android.hscomm3.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TeacherContactsAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "TeacherContactsAdapter";

	private List<User> mList = new ArrayList<User>();
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Holds the full unfiltered list, which the filter reads for every query.
	 */
	private List<User> copyUserList;
	private MyFilter myFilter;
	/**
	 * Set only around the notify in publishResults, so that refresh does not copy the filtered
	 * rows into copyUserList.
	 */
	private boolean notiyfyByFilter;
	private ContactsFragment.OnFilterResultListener mListener;

	public TeacherContactsAdapter(Context context, ContactsFragment.OnFilterResultListener listener) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.copyUserList = new ArrayList<User>();
        this.mListener = listener;
	}

	public void updateData(List<User> datas) {
		mList.clear();
		mList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public User getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_teacher_contact, null);
			holder.icon = (CircularImage) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.role = (TextView) convertView.findViewById(R.id.role);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User vo = getItem(position);
		UserUtils.setUserAvatar(mContext, vo.getUsername(), holder.icon);
		holder.name.setText(vo.getNick());
		// Inserts the subject name into a formatted string resource rather than showing it bare.
		holder.subject.setText(mContext.getString(R.string.contacts_teacher, vo.getSubjectName()));
		String role = Util.getRoleString(mContext, vo.getRole());
		// A row whose role maps to no text hides the role label, which also clears a label left on
		// a recycled row.
		if (!TextUtils.isEmpty(role)) {
			holder.role.setText(role);
			holder.role.setVisibility(View.VISIBLE);
		} else {
			holder.role.setVisibility(View.GONE);
		}

		return convertView;
	}
	@Override
	public Filter getFilter() {

		if (myFilter == null) {

			myFilter = new MyFilter();

		}

		return myFilter;
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Without this check, a filtered result would replace the full snapshot, and later queries
		// could only narrow it further.
		if (!notiyfyByFilter) {

			copyUserList.clear();
			copyUserList.addAll(mList);
		}

	}

	class ViewHolder {
		CircularImage icon;
		TextView name;
		TextView subject;
		TextView role;
	}

	private class MyFilter extends Filter {

		/**
		 * Filled when getFilter first creates the filter, and refreshed from the full snapshot
		 * before each non-empty query, so data set later through updateData is searched too.
		 */
		List<User> mOriginalList = null;

		public MyFilter() {

			if (mOriginalList == null) {

				mOriginalList = new ArrayList<User>();
				if (mList != null) {
                    mOriginalList.addAll(mList);
                }
			}

		}

		@Override
		protected synchronized Filter.FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

            EMLog.d(TAG, "contacts original size: " + mOriginalList.size());
            EMLog.d(TAG, "contacts copy size: " + copyUserList.size());

			if (prefix == null || prefix.length() == 0) {

				// A null or empty query returns the whole snapshot, which restores every contact.
				results.values = copyUserList;

				results.count = copyUserList.size();

			} else {

				String prefixString = prefix.toString();

				// Rebuilt from the snapshot on each query, so a search always starts from the full
				// list and not from earlier matches.
				mOriginalList = new ArrayList<User>(copyUserList);

				final int count = mOriginalList.size();


                ArrayList<User> newValues = new ArrayList<User>();

				for (int i = 0; i < count; i++) {

					User user = mOriginalList.get(i);

                    // Matches by a case-sensitive substring test on the nick or the subject name,
                    // not by prefix; for example, "数" matches a contact whose subject is "数学". A
                    // null field simply does not match.
                    if (((user.getNick() != null) && user.getNick().contains(prefixString))
						|| ((user.getSubjectName() != null) && user.getSubjectName().contains(prefixString))) {

						newValues.add(user);
					}

				}

				results.values = newValues;

				results.count = newValues.size();

			}

            EMLog.d(TAG, "contacts filter results size: " + results.count);

			return results;

		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {

			mList.clear();
			mList.addAll((List<User>) results.values);

            EMLog.d(TAG, "publish contacts filter results size: " + results.count);

			// With no matches, the list is invalidated instead. That call does not pass through
			// the overridden notifyDataSetChanged, so the snapshot is kept in both branches.
			if (results.count > 0) {

				notiyfyByFilter = true;

				notifyDataSetChanged();

				notiyfyByFilter = false;

			} else {

				notifyDataSetInvalidated();

			}

			// Called after every published result, including empty ones.
			if (mListener != null) {

				mListener.onFilterFinish();

			}

		}

	}

}
