/*
 * Shows one group's photos as grid thumbnails and opens the full viewer when one is tapped.
 * getView loads each PhotoItem's smallUrl into a rounded image and tags it with its position.
 * onClick turns the whole photo list into PictureInfo objects and starts MyImageActivity with that
 * list and the tapped position. GroupPhotoListAdapter creates one of these adapters for each date
 * group.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 群图片适配器
 */
public class GroupPhotoGridAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<GroupPhotoListAdapter.PhotoItem> photos;
	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig displayConfig;

	public GroupPhotoGridAdapter(Context context, List<GroupPhotoListAdapter.PhotoItem> photos) {
		super();
		this.context = context;
		this.photos = photos;
		bitmapLoader = FinalBitmap.create(context);
		displayConfig = bitmapLoader.loadDefautConfig();
		// Thumbnails use 6-pixel corners and show the avater drawable while loading and on
		// failure.
		displayConfig.setCornerPx(6);
		displayConfig.setLoadfailBitmapRes(R.drawable.avater);
		displayConfig.setLoadingBitmapRes(R.drawable.avater);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupPhotoGridViewHolder photoViewHolder;
		if (convertView == null) {
			photoViewHolder = new GroupPhotoGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.group_photo_gridview_item, null);
			photoViewHolder.image = (CircleImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(photoViewHolder);
		} else {
			photoViewHolder = (GroupPhotoGridViewHolder) convertView.getTag();
		}
		bitmapLoader.displayThumbnail(photoViewHolder.image, photos.get(position).smallUrl, displayConfig);
		// Tag and listener are set on each bind, not only at inflation, so a recycled cell reports
		// its current position.
		photoViewHolder.image.setTag(position);
		photoViewHolder.image.setOnClickListener(this);
		return convertView;
	}

	class GroupPhotoGridViewHolder {
		CircleImageView image;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		
		// Every photo goes into the list, not just the tapped one, so the viewer can start at the
		// tapped index. For example, tapping the third cell passes position 2 along with all
		// photos. Each photo's full url becomes the service url and its smallUrl the picture url.
		ArrayList<PictureInfo> pictureList = new ArrayList<PictureInfo>();
		for(GroupPhotoListAdapter.PhotoItem photo:photos){
			PictureInfo picInfo = new PictureInfo();
			picInfo.setPicServiceUrl(photo.url);
			picInfo.setPicUrl(photo.smallUrl);
			pictureList.add(picInfo);
		}
		
		Intent intent = new Intent(context, MyImageActivity.class);
		intent.putExtra("object", pictureList);
		intent.putExtra("position", position);
		context.startActivity(intent);		
	}
}
