/*
 * Feeds a list of circle blog posts into a ListView, choosing one of four row layouts for each
 * item from its message type and, for shares, from its custom id. getItemViewType picks the type,
 * getView inflates or reuses the matching layout through a create…Holder method, and bindItem
 * fills that layout from the Blog. A row shows a date label only on the first post of each
 * calendar day. markShowDate sets that flag on every Blog during notifyDataSetChanged and bindDate
 * reads it, so the flags are only current after notifyDataSetChanged has run. An optional header
 * row at index 0 is drawn as the fixed date row.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.CircleCommonShareBean;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.im.ui.view.ChatLinkTv;
import com.raldefen.onlinefinance.im.ui.view.ThumbImageGridView;
import com.raldefen.onlinefinance.new_im.util.ExpressionUtil;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示圈子博客的列表：日期、文字、图片+文字和分享
 *
 */
public class CircleBlogAdapter extends BaseAdapter {
	/**
	 * Values 0 to 5 are the view types returned by getItemViewType; getViewTypeCount returns 6 so
	 * that each of them gets its own recycling pool.
	 */
	static final int TYPE_IMAGE = 2;
	static final int TYPE_DATE = 0;
	static final int TYPE_TEXT = 1;
	static final int typeProjectShare = 3;
	static final int typeCommonShare = 4;
    static final int typeProjectShareTag = 5;//标的分享tag类型
    private List<Blog> dataList;
	private FinalBitmap mFinalBitmap;
	/**
	 * Three placeholder configs share one loader: textConfig shows a white image while loading and
	 * on failure, iconConfig shows the app icon, and avatarConfig shows the avatar image.
	 */
	private BitmapDisplayConfig textConfig, iconConfig, avatarConfig;
	
	private ExpressionUtil expressionUtil;
	private Activity mContext;
    private boolean showHeader;

	public CircleBlogAdapter(Context context, List<Blog> data,boolean showHeader) {
		mFinalBitmap = FinalBitmap.create(context);
		textConfig = mFinalBitmap.loadDefautConfig();
		textConfig.setLoadfailBitmapRes(R.drawable.white_pure);
		textConfig.setLoadingBitmapRes(R.drawable.white_pure);

		iconConfig = mFinalBitmap.loadDefautConfig();
		iconConfig.setLoadfailBitmapRes(R.drawable.icon);
		iconConfig.setLoadingBitmapRes(R.drawable.icon);

		avatarConfig = mFinalBitmap.loadDefautConfig();
		avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
		avatarConfig.setLoadingBitmapRes(R.drawable.avater);

		// Today's and yesterday's dates are formatted once, when the adapter is built. setDateText
		// then compares them as strings with DateUtil.formtYMD output for each post.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		todayDate = simpleDateFormat.format(System.currentTimeMillis());
		yesterdayDate = simpleDateFormat.format(System.currentTimeMillis()
				- 24 * 60 * 60 * 1000);
		// The context must be an Activity, or this cast throws.
		mContext = (Activity) context;
        this.showHeader = showHeader;
		expressionUtil = new ExpressionUtil(context);
		setData(data);
	}

	public void setData(List<Blog> data) {
		// The caller's own list is kept, not a copy, so the header inserted below also lands in
		// the caller's list.
		this.dataList = data;
		if (dataList == null) {
			dataList = new ArrayList<Blog>();
		}
        if(showHeader)
        {
            Blog header = new Blog(-1);
            header.setCreateTime(System.currentTimeMillis());
            // An earlier header is removed through Blog's equality before the new one goes in at
            // index 0. The header's create time is the current moment.
            dataList.remove(header);
            dataList.add(0, header);
        }
	}

	@Override
	public void notifyDataSetChanged() {
		// Date flags are recomputed over the whole list before the view refreshes. setData does
		// not do this, so call notifyDataSetChanged after it.
		markShowDate(dataList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return getBlog(position);
	}

	public Blog getBlog(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If the recycled view's tag is not a BlogViewHolder, the cast throws and an empty holder
		// is used. When convertView is null, holder stays null and the create method builds a new
		// one.
		BlogViewHolder holder = null;
		try {
			if (convertView != null) {
				holder = (BlogViewHolder) convertView.getTag();
			}
		} catch (Exception e) {
			holder = new BlogViewHolder();
		}
		switch (getItemViewType(position)) {
		case TYPE_DATE:
			convertView = createDateHolder(holder, convertView, parent);
			break;
		case TYPE_TEXT:
			convertView = createTextHolder(holder, convertView, parent);
			break;
		case TYPE_IMAGE:
			convertView = createImageHolder(holder, convertView, parent);
			break;
		case typeProjectShare:
        case typeProjectShareTag:
		case typeCommonShare:
			convertView = createShareHolder(holder, convertView, parent);
			break;
		// Items whose type is -1, an unmatched message type or share id, get the text layout.
		// bindItem leaves them unfilled.
		default:
			// 缺省TYPE_TEXT
			convertView = createTextHolder(holder, convertView, parent);
			break;
		}
		// The holder is read back from the tag because the create method may have replaced the one
		// passed in.
		BlogViewHolder child = (BlogViewHolder) convertView.getTag();
		bindItem(child, position);
		return convertView;
	}

	private void bindItem(final BlogViewHolder holder, final int position) {
		Blog blog = getBlog(position);
		if (blog != null) {
			switch (getItemViewType(position)) {
			case TYPE_DATE:
				// The header row always reads "today" and does not depend on any post's date.
				holder.dateDay.setText("今天");
				holder.dateMonth.setText("");
				break;
			case TYPE_TEXT: {
				bindDate(holder, blog);
				// Emoticon images are sized to 1.3 times the text size. For example, 20px text
				// gives 26px emoticons.
				SpannableString sps = expressionUtil.getEmoticonsText(blog.getMsgContent().getCustomData(), (int)(holder.content.getTextSize()*1.3));
				holder.content.setText(sps);
				break;
			}
			case TYPE_IMAGE: {
				bindDate(holder, blog);
				SpannableString sps = expressionUtil.getEmoticonsText(blog.getMsgContent().getCustomData(), (int)(holder.content.getTextSize()*1.3));
				holder.content.setText(sps);
				// 已发布的博客显示网络图片，否则显示本地图片
				if (blog.getMsgId() > 0) {
					holder.gridPictures.displayImages(mFinalBitmap, textConfig, blog.getMsgContent().getUrl());
					break;
				}
				holder.gridPictures.displayImages(mFinalBitmap, textConfig, getLocalUrls(blog.getMsgContent().getFiles()));
				break;
			}
			case typeProjectShare:

				bindDate(holder, blog);
				// If the JSON fails to parse, the title and image are cleared for this row.
				try {
					ShareProjectBean share = new ShareProjectBean(new JSONObject(blog.getMsgContent().getCustomData()));
					SpannableString sps = expressionUtil.getEmoticonsText(share.getProjectTitle(), (int)(holder.content.getTextSize()*1.3));
					holder.content.setText(sps);
					mFinalBitmap.display(holder.shareImage, StringUtil.getThumbPicturUrls(share.getHeadImage()),avatarConfig);
				} catch (JSONException e) {
					e.printStackTrace();
					holder.content.setText("");
					mFinalBitmap.display(holder.shareImage, "", avatarConfig);
				}
				// Project shares show the project tag and the avatar placeholder. The tag's
				// visibility is set after the try block, so it also applies when parsing fails.
				holder.projectTag.setVisibility(View.VISIBLE);
				break;

            // Parsed the same way as typeProjectShare, but with the icon placeholder and the
            // project tag hidden.
            case typeProjectShareTag:
                bindDate(holder, blog);
                try {
                    ShareProjectBean share = new ShareProjectBean(new JSONObject(blog.getMsgContent().getCustomData()));
                    SpannableString sps = expressionUtil.getEmoticonsText(share.getProjectTitle(), (int)(holder.content.getTextSize()*1.3));
                    holder.content.setText(sps);
                    mFinalBitmap.display(holder.shareImage, StringUtil.getThumbPicturUrls(share.getHeadImage()),iconConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.content.setText("");
                    mFinalBitmap.display(holder.shareImage, "", iconConfig);
                }
                holder.projectTag.setVisibility(View.GONE);
                break;
			
			// Common shares read shareTitle and imageUrl from CircleCommonShareBean, use the white
			// placeholder, and hide the project tag.
			case typeCommonShare:

				bindDate(holder, blog);
				try {
					CircleCommonShareBean share = new CircleCommonShareBean((new JSONObject(blog.getMsgContent().getCustomData())));
					SpannableString sps = expressionUtil.getEmoticonsText(share.shareTitle, (int)(holder.content.getTextSize()*1.3));
					holder.content.setText(sps);
					mFinalBitmap.display(holder.shareImage, StringUtil.getThumbPicturUrls(share.imageUrl),textConfig);
				} catch (JSONException e) {
					e.printStackTrace();
					holder.content.setText("");
					mFinalBitmap.display(holder.shareImage, "", textConfig);
				}
				holder.projectTag.setVisibility(View.GONE);
				break;

			default:
				break;

			}
		}
	}

	/**
	 * Builds an array of each image's local path, in list order. A null list gives null, and an
	 * empty list gives an empty array.
	 */
	private String[] getLocalUrls(List<CircleImageBean> images) {
		String[] result = null;
		if (images == null) {
			return result;
		}
		result = new String[images.size()];
		for (int i = 0; i < images.size(); i++) {
			result[i] = images.get(i).getLocalUrl();
		}
		return result;
	}

	private void bindDate(BlogViewHolder holder, Blog blog) {
		if (holder == null || blog == null) {
			return;
		}
		// Hidden labels use INVISIBLE rather than GONE, so they still take up space and content
		// keeps its alignment between rows.
		if (blog.isShowDate()) {
			holder.dateDay.setVisibility(View.VISIBLE);
			holder.dateMonth.setVisibility(View.VISIBLE);
			setDateText(holder, blog);
		} else {
			holder.dateDay.setVisibility(View.INVISIBLE);
			holder.dateMonth.setVisibility(View.INVISIBLE);
		}
	}

	private String todayDate;
	private String yesterdayDate;

	/**
	 * Labels today's post "today" and yesterday's post "yesterday" with an empty month label. Any
	 * other post shows its day of month plus the month name from DateUtil.getMonthInChinese.
	 */
	private void setDateText(BlogViewHolder holder, Blog blog) {
		String oldDate = DateUtil.formtYMD(new Date(blog.getCreateTime()));
		if (todayDate.equals(oldDate)) {
			holder.dateDay.setText("今天");
			holder.dateMonth.setText("");
		} else {
			if (yesterdayDate.equals(DateUtil.formtYMD(new Date(blog
					.getCreateTime())))) {
				holder.dateDay.setText("昨天");
				holder.dateMonth.setText("");
			} else {
				holder
						.dateDay.setText(String
								.valueOf(DateUtil.getDayOfMonth(blog
										.getCreateTime())));
				holder
						.dateMonth.setText(DateUtil.getMonthInChinese(blog
								.getCreateTime()));
			}
		}
	}

	/**
	 * 标记每天的第一条博客显示日期
	 * 
	 * @param dataList
	 */
	private void markShowDate(List<Blog> dataList) {
		if (dataList == null) {
			return;
		}
		// The previous item's date starts as an empty string, so the first item shows its date.
		// Create dates on days A, A, B give flags true, false, true. The list is assumed to be
		// ordered by day.
		int count = dataList.size();
		String createDate = "";
		for (int i = 0; i < count; i++) {
			Blog blog = dataList.get(i);
			blog.setShowDate(!createDate.equals(DateUtil.formtYMD(new Date(blog
					.getCreateTime()))));
			createDate = DateUtil.formtYMD(new Date(blog.getCreateTime()));
		}
	}

	private View createTextHolder(BlogViewHolder holder, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(
					R.layout.item_text_personal_info, parent, false);
			holder = new BlogViewHolder();
			holder.dateDay = (TextView) convertView.findViewById(R.id.tvDate);
			holder.dateMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			holder.content = (ChatLinkTv) convertView.findViewById(R.id.tvContent);
		}
		// The holder is re-tagged on both paths. A recycled view keeps the holder passed in from
		// getView.
		convertView.setTag(holder);
		return convertView;
	}

	private View createDateHolder(BlogViewHolder holder, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(
					R.layout.item_first_personal_info, parent, false);
			// The date header layout gets the same three fields as a text row, so bindItem can set
			// dateDay and dateMonth on it.
			holder = new BlogViewHolder();
			holder.dateDay = (TextView) convertView.findViewById(R.id.tvDate);
			holder.dateMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			holder.content = (ChatLinkTv) convertView.findViewById(R.id.tvContent);
		}
		convertView.setTag(holder);
		return convertView;
	}

	private View createImageHolder(BlogViewHolder holder,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater
					.inflate(R.layout.item_circle_information_textandimage,
							parent, false);
			holder = new BlogViewHolder();
			holder.dateDay = (TextView) convertView.findViewById(R.id.tvDate);
			holder.dateMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			// Only the image layout fills gridPictures, which bindItem uses in its TYPE_IMAGE
			// branch.
			holder.gridPictures = (ThumbImageGridView) convertView.findViewById(R.id.gridPicture);
			holder.content = (ChatLinkTv) convertView.findViewById(R.id.tvContent);
			holder.pictureCount = (TextView) convertView.findViewById(R.id.tvPictureNumber);
		}
		convertView.setTag(holder);
		return convertView;
	}

	private View createShareHolder(BlogViewHolder holder,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(
					R.layout.item_project_personal_info, parent, false);
			holder = new BlogViewHolder();
			holder.dateDay = (TextView) convertView.findViewById(R.id.tvDate);
			holder.dateMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			// The share layout is shared by all three share types. shareImage and projectTag are
			// filled only here.
			holder.shareImage = (ImageView) convertView.findViewById(R.id.ivPicture);
			holder.content = (ChatLinkTv) convertView.findViewById(R.id.tvContent);
			holder.pictureCount = (TextView) convertView.findViewById(R.id.tvPictureNumber);
			holder.projectTag = (TextView) convertView.findViewById(R.id.iv_tag_project);
		}
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		int type = -1;
		// Mapping: msgType -1 gives TYPE_DATE, 1 gives TYPE_TEXT, 2 gives TYPE_IMAGE. For msgType
		// 3, customId 3 gives typeProjectShareTag, 4 gives typeProjectShare and 5 gives
		// typeCommonShare. Anything else stays -1.
		switch (getBlog(position).getMsgType()) {
		case -1:
			type = TYPE_DATE;
			break;
		case 1:
			type = TYPE_TEXT;
			break;
		case 2:
			type = TYPE_IMAGE;
			break;
		case 3:
                switch (getBlog(position).getMsgContent().getCustomId()) {
                    case 3:
                        type = typeProjectShareTag;
                        break;
                    case 4:
                        type = typeProjectShare;
                        break;
                    case 5:
                        type = typeCommonShare;
                        break;
                }
            break;
		}
		return type;
	}

	/**
	 * A single holder type serves every layout. Fields a layout does not have stay null, so each
	 * bind branch touches only the fields its own layout fills.
	 */
	class BlogViewHolder {
		TextView dateDay;
		TextView dateMonth;
		ChatLinkTv content;
		ThumbImageGridView gridPictures;
		ImageView shareImage;
		TextView projectTag;
		TextView pictureCount;
	}

}
