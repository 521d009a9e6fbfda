/*
 * Base fragment for a contact list screen that stays in step with the chat SDK helper's contact
 * sync. onActivityCreated registers a sync listener unless the saved state carries a true
 * isConflict flag, and onDestroy unregisters it. Whenever the fragment becomes visible (resumed
 * while not hidden, or unhidden) or a sync succeeds, refresh posts the subclass's updateContacts
 * to the UI thread. getContactList reads the contacts straight from the helper's contact map.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.easemob.util.EMLog;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.thirdparty.easemob.SDHXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.controller.HXSDKHelper;
import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public abstract class ContactsFragment extends Fragment {
    public static final String TAG = "ContactlistFragment";

    HXContactSyncListener contactSyncListener;


    /**
     * Compares rhs to lhs, so users sort by username descending: "bob" comes before "alice".
     */
    public Comparator<User> contactComparator = new Comparator<User>() {

        @Override
        public int compare(User lhs, User rhs) {
            return rhs.getUsername().compareTo(lhs.getUsername());
        }
    };

    public interface OnFilterResultListener {
        void onFilterFinish();
    }

    public ContactsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //注册一个联系人监听 用于同步数据
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isConflict", false)) {
            contactSyncListener = new HXContactSyncListener();
            HXSDKHelper.getInstance().addSyncContactListener(contactSyncListener);

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    /**
     * If the fragment has no activity, getActivity() returns null and the exception is caught and
     * printed, so that refresh is simply dropped.
     */
    public void refresh() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateContacts();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void updateContacts();

    /**
     * 联系人网络同步监听
     *
     */
    class HXContactSyncListener implements HXSDKHelper.HXSyncListener {

        @Override
        public void onSyncSucess(final boolean success) {
            EMLog.d(TAG, "on contact list sync success:" + success);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                refresh();
                            } else {
                                String s1 = getResources().getString(R.string.get_failed_please_check);
                                Toast.makeText(getActivity(), s1, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Removal happens only when onActivityCreated registered a listener; clearing the field
        // afterwards keeps the fragment from holding the removed listener.
        if (contactSyncListener != null) {
            HXSDKHelper.getInstance().removeSyncContactListener(contactSyncListener);
            contactSyncListener = null;
        }

        super.onDestroy();

    }


    public Collection<User> getContactList() {
        // The cast requires the helper singleton to be an SDHXSDKHelper; values() returns a view
        // backed by the returned map, not a separate list.
        Map<String, User> contacts = ((SDHXSDKHelper) HXSDKHelper.getInstance()).getContactList();

        return contacts.values();
    }

}
