/*
 * Fills one row per MyContact, reusing recycled row views, and sets the check box from the
 * selected list on every bind. isSelected decides selection by id through a linear scan of
 * selectedContacts for each row.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MyContact;

import java.util.ArrayList;

/**
 * The people an event is for (EventDetailActivity): name and role; where selectable, a check box that
 * holds whether the contact is among the selected ones.
 */
public class RecipientsAdapter extends ArrayAdapter<MyContact> {

	private int resource;
	private ArrayList<MyContact> contacts;
	private ArrayList<MyContact> selectedContacts;
	private boolean selectable;

	public RecipientsAdapter(Context context, int resource, ArrayList<MyContact> contacts, ArrayList<MyContact> selectedContacts, boolean selectable) {
		super(context, resource, contacts);
		this.resource = resource;
		this.contacts = contacts;
		this.selectedContacts = selectedContacts;
		this.selectable = selectable;
	}

	private boolean isSelected(MyContact contact) {
		for (MyContact selected : selectedContacts) {
			// Contacts are matched by id rather than by object, so a selected entry built
			// separately from the row's contact still counts.
			if (selected.getId() == contact.getId())
				return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		MyContact contact = contacts.get(position);
		// Either name part may be null; for example, no first name and last name "Lee" gives "
		// Lee", which is trimmed to "Lee".
		String name = contact.getFirstName() != null ? contact.getFirstName() : "";
		if (contact.getLastName() != null)
			name = name + " " + contact.getLastName();
		((TextView) convertView.findViewById(R.id.contactName)).setText(name.trim());
		((TextView) convertView.findViewById(R.id.contactRole)).setText(contact.getRole());
		CheckBox checkBox = convertView.findViewById(R.id.checkBox);
		// Visibility and checked state are set on every bind because recycled views keep what the
		// previous row set; the checked state is written even when the box is hidden.
		checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		checkBox.setChecked(isSelected(contact));
		return convertView;
	}
}
