/*
 * Shows a phone contact list where each entry is either a letter group header or a contact row,
 * chosen by isGroup(). The int passed as fromAct and kept in mType decides how contact rows
 * behave. A value of 1 makes the whole row clickable, and 3 does the same but adds the phone
 * number after the name. Any other value shows a status button styled by setButtonState. The row
 * position is stored in the tag of the clickable view, so the shared click listener can map a
 * click back through getContact. markAttentionStatus and replaceContacts change the list and then
 * call notifyDataSetChanged to redraw.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends BaseAdapter {
	private Context context;

	private View.OnClickListener clickListener;

	private List<PhoneContactInfo> list;

	private int mType;

	public PhoneContactAdapter(Context context, List<PhoneContactInfo> list, View.OnClickListener clickListener,
							   int fromAct ) {
		this.context = context;
		this.list = list;

		this.mType = fromAct;

		// A null list becomes an empty ArrayList, so getCount works and replaceContacts can clear
		// and refill it.
		if (this.list == null) {
			this.list = new ArrayList<PhoneContactInfo>();
		}
		this.clickListener = clickListener;
	}

	/**
	 * Empties and refills the held list in place instead of storing the argument. A list handed to
	 * the constructor is therefore changed too.
	 */
	public void replaceContacts(List<PhoneContactInfo> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Sets status 1 on the entry at that position, which setButtonState shows as a disabled "已关注"
	 * button with grey 14sp text.
	 */
	public void markAttentionStatus(int position) {
		getContact(position).setAttentionStatus(1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public PhoneContactInfo getContact(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return this.getContact(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneContactViewHolder holder;
		if (convertView == null) {
			holder = new PhoneContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_add_phone_contact_list_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.statusButton = (Button) convertView.findViewById(R.id.btnStatus);
			holder.phoneLetterView = convertView.findViewById(R.id.phoneLetter);
			holder.phoneNameView = convertView.findViewById(R.id.phoneName);
			holder.letterText = (TextView) convertView.findViewById(R.id.letter);
			holder.spcView = convertView.findViewById(R.id.spc);
			convertView.setTag(holder);
		} else {
			holder = (PhoneContactViewHolder) convertView.getTag();
		}
		PhoneContactInfo contactInfo = list.get(position);
		// Header and contact rows share one layout, so each branch sets the visibility of both
		// parts and of the spacer. Without that, a recycled view could keep the other kind's
		// state.
		if (contactInfo.isGroup()) {
			holder.phoneLetterView.setVisibility(View.VISIBLE);
			holder.phoneNameView.setVisibility(View.GONE);
			holder.letterText.setText(contactInfo.getLetter());
			holder.phoneLetterView.setEnabled(false);
			holder.spcView.setVisibility(View.GONE);
		} else {
			holder.phoneLetterView.setVisibility(View.GONE);
			holder.phoneNameView.setVisibility(View.VISIBLE);
			holder.spcView.setVisibility(View.VISIBLE);
			holder.nameText.setText(contactInfo.getName());
			if (mType == 1) {
				holder.phoneNameView.setTag(position);
				holder.phoneNameView.setOnClickListener(clickListener);
				holder.statusButton.setVisibility(View.GONE);
			} else if (mType == 3) {
				// For type 3 the name is overwritten with the name, two tabs and the phone number,
				// e.g. a name followed by its number on one line.
				holder.nameText.setText(
						contactInfo.getName() + "\t\t" + contactInfo.getPhoneNo());
				holder.phoneNameView.setTag(position);
				holder.phoneNameView.setOnClickListener(clickListener);
				holder.statusButton.setVisibility(View.GONE);
			} else {
				// The position tag on the button lets the click listener find which contact was
				// tapped.
				setButtonState(holder.statusButton, contactInfo.getAttentionStatus());
				holder.statusButton.setTag(position);
				holder.statusButton.setOnClickListener(clickListener);
			}
		}
		return convertView;
	}

	/**
	 * Statuses 0 and 2 get the same enabled white 16sp style. -1 differs from them only in its
	 * label, and 1 and 3 are disabled grey labels at 14sp and 12sp. A value outside these cases
	 * leaves the button as it already was.
	 */
	private void setButtonState(Button statusButton, int attentionState) {
		switch (attentionState) {
			case 0: // not attention
			case 2:
				statusButton.setText("关注");
				statusButton.setEnabled(true);
				statusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				statusButton.setTextColor(context.getResources().getColor(R.color.white));
				break;
			case 1: // attentioned
				statusButton.setText("已关注");
				statusButton.setEnabled(false);
				statusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				statusButton.setTextColor(context.getResources().getColor(R.color.color_ABABAB));
				break;
			case -1: // invite
				statusButton.setText("邀请");
				statusButton.setEnabled(true);
				statusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				statusButton.setTextColor(context.getResources().getColor(R.color.white));
				break;
			case 3: // already friends
				statusButton.setText("已加好友");
				statusButton.setEnabled(false);
				statusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				statusButton.setTextColor(context.getResources().getColor(R.color.color_ABABAB));
				break;
		}
	}

	class PhoneContactViewHolder {
		TextView nameText;
		Button statusButton;
		TextView letterText;
		View phoneLetterView;
		View phoneNameView;
		View spcView;
	}
}
