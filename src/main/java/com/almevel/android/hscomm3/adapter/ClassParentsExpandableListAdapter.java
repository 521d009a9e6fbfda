/*
 * Feeds an expandable list with teaching classes as groups and each class's parent contacts as
 * children, looked up in a SparseArray by group position. In normal mode every class is its own
 * group with its own children. In search mode the adapter reports at most one group, hides its
 * header, and serves every child from the filter's mFilterList. getFilter lazily builds the
 * filter, which copies all children at that moment and publishes matches into mFilterList before
 * notifying the list and the listener. relaseFilter drops that copy, so the next getFilter
 * rebuilds it from the current children.
 */
package com.almevel.android.hscomm3.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.EMLog;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.fragment.ContactsFragment;
import com.almevel.android.hscomm3.comm.view.CircularImage;
import com.almevel.android.hscomm3.pojo.TeachClassesVO;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassParentsExpandableListAdapter extends BaseExpandableListAdapter implements
        Filterable {

    /**
     * Tag for the EMLog debug lines written by the filter.
     */
    private static final String TAG = ClassParentsExpandableListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Read on every count, item and view call; switching it changes which source all of them use.
     */
    private boolean isSearch = false;

    private Context context;

    private List<TeachClassesVO> classlists;
    /**
     * Keyed by group position: the list at key i holds the children of classlists.get(i).
     */
    private SparseArray<List<User>> childs;

    /**
     * Null until getFilter is first called and null again after relase; search-mode child lookups
     * read its mFilterList, so getFilter must have run before search mode is used.
     */
    private MyFilter myFilter;

    /**
     * Called once at the end of each published filter pass.
     */
    private ContactsFragment.OnFilterResultListener mListener;

    public ClassParentsExpandableListAdapter(Context context, ContactsFragment.OnFilterResultListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mListener = listener;
    }

    /**
     * Only flips the flag and does not notify, so the list keeps its old layout until something
     * refreshes it, such as a filter pass publishing.
     */
    public void setSearchMode(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setGroupList(List<TeachClassesVO> classes) {
        this.classlists = classes;
        notifyDataSetChanged();
    }

    /**
     * Keys must match group positions in the current group list, or classes show the wrong or no
     * children.
     */
    public void setChildList(SparseArray<List<User>> childs) {
        this.childs = childs;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Example: with five classes, search mode gives 1 and normal mode gives 5; a null or empty
        // group list gives 0 in both.
        if (isSearch) {
            return (classlists == null || classlists.size() == 0) ? 0 : 1;
        } else {
            return classlists == null ? 0 : classlists.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (isSearch) {
            // In search mode every match sits under the single group, so groupPosition is ignored.
            return myFilter.mFilterList.size();
        } else {
            // A position with no entry in childs is treated as an empty group rather than an
            // error.
            return (childs != null && childs.get(groupPosition) != null) ? childs
                    .get(groupPosition).size() : 0;
        }
    }

    @Override
    public TeachClassesVO getGroup(int groupPosition) {
        return classlists.get(groupPosition);
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        if (isSearch) {
            return myFilter.mFilterList.get(childPosition);
        } else {
            return childs.get(groupPosition).get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; hasStableIds returning false tells the list not to rely on them
        // across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Storing the holder in the view tag lets recycled group rows skip the view lookups.
     */
    private GroupViewHolder createGroupViewHolder(View convertView) {
        GroupViewHolder holder = new GroupViewHolder();
        holder.className = (TextView) convertView.findViewById(R.id.class_name);
        holder.icon = (ImageView) convertView.findViewById(R.id.expand_icon);
        convertView.setTag(holder);
        return holder;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (isSearch) {
            // A fresh view_line row is inflated each time and hidden, so the one placeholder group
            // takes no space and only the matches show.
            convertView = inflater.inflate(R.layout.view_line, null);
            convertView.setVisibility(View.GONE);
        } else {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_contact_class_group, null);
                holder = createGroupViewHolder(convertView);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
                // A recycled view can be the hidden view_line row from search mode, which has no
                // holder tag; it is replaced by a newly inflated group row instead of being
                // reused.
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.item_contact_class_group, null);
                    holder = createGroupViewHolder(convertView);
                }
            }
            TeachClassesVO vo = getGroup(groupPosition);
            holder.className.setText(vo.getClassName());

            // The arrow follows the expansion state and is set both ways because group rows are
            // recycled.
            if (isExpanded) {
                holder.icon.setImageResource(R.drawable.dir_up);
            } else {
                holder.icon.setImageResource(R.drawable.dir_down);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_teacher_contact, null);
            holder.icon = (CircularImage) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            convertView.setTag(holder);
        } else {
            // Every child row is inflated from item_teacher_contact with a holder attached, so any
            // recycled child view can be cast here.
            holder = (ChildViewHolder) convertView.getTag();
        }
        User vo = getChild(groupPosition, childPosition);
        UserUtils.setUserAvatar(context, vo.getUsername(), holder.icon);
        holder.name.setText(vo.getNick());
        // The second line is the contacts_parent string formatted with the student's name.
        holder.subject.setText(context.getString(R.string.contacts_parent, vo.getStudentName()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        // The filter's copy of all children is taken here on the first call, so children set later
        // are not searched until relaseFilter and a new getFilter.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    class GroupViewHolder {
        TextView className;
        ImageView icon;
    }

    static class ChildViewHolder {
        CircularImage icon;
        TextView name, subject;
    }

    /**
     * Empties both filter lists and clears myFilter, which forces a fresh copy of the children on
     * the next getFilter.
     */
    public void relaseFilter() {
        if (myFilter != null) {
            myFilter.relase();
        }
    }

    private class MyFilter extends Filter {

        /**
         * Flattened copy of every child list in ascending key order; for example {0:[A,B], 2:[C]}
         * becomes [A,B,C].
         */
        List<User> mOriginalList = null;
        /**
         * Kept as the same list object for the filter's lifetime; publishResults refills it in
         * place.
         */
        List<User> mFilterList;

        public MyFilter() {
            if (mOriginalList == null) {
                mOriginalList = new ArrayList<User>();
                if (childs != null) {
                    int size = childs.size();
                    for (int i = 0; i < size; i++) {
                        mOriginalList.addAll(childs.get(childs.keyAt(i)));
                    }
                }
            }
            if (mFilterList == null) {
                mFilterList = new ArrayList<User>();
            }
        }

        public void relase() {
            if (mOriginalList != null) {
                mOriginalList.clear();
                mOriginalList = null;
            }
            if (mFilterList != null) {
                mFilterList.clear();
                mFilterList = null;
            }
            myFilter = null;
        }

        @Override
        protected synchronized Filter.FilterResults performFiltering(CharSequence prefix) {
            Filter.FilterResults results = new Filter.FilterResults();
            EMLog.d(TAG, "contacts original size: " + mOriginalList.size());

            if (prefix == null || prefix.length() == 0) {
                // An empty or null query returns the copied list object itself, so every contact
                // is shown.
                results.values = mOriginalList;
                results.count = mOriginalList.size();

            } else {
                // contains is case-sensitive and matches anywhere in the text; for example "bc"
                // matches "abcd" but "BC" does not.
                String prefixString = prefix.toString();

                final int count = mOriginalList.size();
                final ArrayList<User> newValues = new ArrayList<User>();

                for (int i = 0; i < count; i++) {
                    final User user = mOriginalList.get(i);
                    // Match by parent nickname or student name
                    if ((user.getNick() != null && user.getNick().contains(prefixString))
                            || (user.getStudentName() != null && user.getStudentName().contains(
                                    prefixString))) {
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
        protected synchronized void publishResults(CharSequence constraint,
                Filter.FilterResults results) {
            // Runs on the UI thread; refilling in place keeps the list that getChildrenCount and
            // getChild read.
            mFilterList.clear();
            mFilterList.addAll((List<User>) results.values);
            EMLog.d(TAG, "publish contacts filter results size: " + results.count);

            // Any match notifies a change; zero matches invalidate the data set instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

            // Fires after the adapter has already been updated, so the listener sees the new
            // results.
            if (mListener != null) {
                mListener.onFilterFinish();
            }
        }

    }

}
