/*
 * Inflates a contact list, sends item taps and long presses to the hosting MyContactsActivity, and
 * for the express type shows that activity's expressAdapter.
 */
package com.zennomex.activity.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennomex.R;

public class ContactItemsFragment extends Fragment {
    public String contactType;
    private ListView contactList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_contacts, container, false);
        contactList = (ListView)view.findViewById(R.id.lv_my_contacts);
        // Both listeners cast getActivity to MyContactsActivity, so any other host activity fails
        // here.
        contactList.setOnItemClickListener((MyContactsActivity) getActivity());
        contactList.setOnItemLongClickListener((MyContactsActivity) getActivity());
        putData();
        return view;
    }

    private void putData() {
        // contactType must be set before the view is created; any type other than "EXPRESS" leaves
        // the list without an adapter.
        if (contactType.equals("EXPRESS")) {
            contactList.setAdapter(((MyContactsActivity) getActivity()).expressAdapter);
        }
    }

}
