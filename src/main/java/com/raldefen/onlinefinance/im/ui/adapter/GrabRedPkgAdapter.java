/*
 * Fills a ListView with GrabPeopleMdl rows showing a nickname, the time received, the amount with
 * 元 appended, a best-luck marker and a head image loaded through FinalBitmap. The constructor
 * builds one display config that every row shares, with the avater drawable as both the loading
 * image and the failure image. getView inflates item_grabred_list only when no recycled view is
 * passed in. It stores the found child views in a GrabRedPkgViewHolder tag, then rebinds every
 * field from the list entry at that position.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.redpkg.GrabPeopleMdl;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;

public class GrabRedPkgAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<GrabPeopleMdl> grabPeopleList;
	
	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig displayConfig;


	public GrabRedPkgAdapter(Context context,
			ArrayList<GrabPeopleMdl> grabPeopleList) {
		this.grabPeopleList = grabPeopleList;
		// A null list becomes an empty one, so getCount and getItem never dereference null. A
		// non-null list is kept by reference, not copied.
		if (this.grabPeopleList == null) {
			this.grabPeopleList = new ArrayList<GrabPeopleMdl>();
		}

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		bitmapLoader = FinalBitmap.create(context);
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setLoadfailBitmapRes(R.drawable.avater);
		displayConfig.setLoadingBitmapRes(R.drawable.avater);
	}

	@Override
	public int getCount() {
		return grabPeopleList.size();
	}

	@Override
	public Object getItem(int position) {
		return grabPeopleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view,
						ViewGroup parent) {

		if (view == null) {
			view = mInflater.inflate(R.layout.item_grabred_list,null);

			GrabRedPkgViewHolder viewHolder = new GrabRedPkgViewHolder();
			viewHolder.headImage = (CircleImageView) view.findViewById(R.id.header_img);
			viewHolder.nameText = (TextView) view.findViewById(R.id.nameTv);
			viewHolder.timeText = (TextView) view.findViewById(R.id.timeTv);
			viewHolder.moneyText = (TextView) view.findViewById(R.id.moneyIn);
			viewHolder.bestLuckText = (TextView) view.findViewById(R.id.tv_best_luck);
			view.setTag(viewHolder);

		}

		GrabRedPkgViewHolder viewHolder = (GrabRedPkgViewHolder)view.getTag();

		viewHolder.nameText.setText(grabPeopleList.get(position).NickName);
		viewHolder.timeText.setText(grabPeopleList.get(position).ReceivedTime);
		viewHolder.moneyText.setText(grabPeopleList.get(position).ReceivedAmount + "元");
		// Both branches set the visibility because a recycled row may still show the marker from
		// an earlier entry. INVISIBLE rather than GONE keeps the marker's space in the row's
		// layout.
		if (grabPeopleList.get(position).isBest){
			viewHolder.bestLuckText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bestLuckText.setVisibility(View.INVISIBLE);
		}

		bitmapLoader.display(viewHolder.headImage ,grabPeopleList.get(position).HeadImg,displayConfig);

		return view;
	}
	
	class GrabRedPkgViewHolder{
		TextView nameText;
		TextView timeText;
		TextView moneyText;
		TextView bestLuckText;
		CircleImageView headImage;
	}
}
