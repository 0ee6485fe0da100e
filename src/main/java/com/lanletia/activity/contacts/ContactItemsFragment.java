/*
 * Hosts a contact list whose adapter and item click and long-click handlers come from the
 * enclosing MyContactsActivity, chosen by the contactType field.
 */
package com.lanletia.activity.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanletia.R;

public class ContactItemsFragment extends Fragment
{
    public String contactType;
    private ListView contactList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.my_contacts, container, false);
        contactList = (ListView) view.findViewById(R.id.lv_my_contacts);

        contactList.setOnItemClickListener((MyContactsActivity) getActivity());
        contactList.setOnItemLongClickListener((MyContactsActivity) getActivity());

        putData();

        return view;
    }

    private void putData()
    {
        // contactType must be set before the view is created, since a null value throws here. Only
        // "EXPRESS" gets an adapter; any other type leaves the list empty.
        if (contactType.equals("EXPRESS"))
        {
            contactList.setAdapter(((MyContactsActivity) getActivity()).expressAdapter);
        }
    }
}
