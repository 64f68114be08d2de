package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.Notification;
import com.raldefen.onlinefinance.util.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Lists notifications with a day-relative time, grey non-navigating links, an unread dot and an
 * optional checkbox whose state is written back to the Notification.
 */
public class NotificationAdapter extends BaseAdapter implements View.OnClickListener {
	private List<Notification> notifications;

	private LayoutInflater mInflater;

	private ViewGroup container;
	private String today;
	private String yesterday;
	private boolean checkable;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public NotificationAdapter(Context context, List<Notification> notifys,
			ViewGroup container) {
		this.container = container;

		mInflater = LayoutInflater.from(context);
		this.notifications = notifys;
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		// today and yesterday are computed once here; formatTime compares against these strings,
		// not against the date at bind time. Yesterday is now minus 86,400,000 ms (24 h).
		today = fmt.format(System.currentTimeMillis());
		yesterday = fmt.format(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
	}

	public void setCheckable(boolean checkable) {
		// Checkable mode uses 5dp left and 0dp right padding; normal mode uses 15dp on both sides.
		container.setPadding(Tools.dip2px(checkable ? 5 : 15), 0, Tools.dip2px(checkable ? 0 : 15), 0);
		this.checkable = checkable;
		notifyDataSetChanged();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return notifications.size();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getNotification(position);
	}

	public Notification getNotification(int position) {
		return notifications.get(position);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder =null;
		if (convertView != null) {
			try{
				Object tag = convertView.getTag();
				holder=(NotificationViewHolder)tag;
			}catch (Exception e) {
				holder =new NotificationViewHolder();
			}
		}
		
		// prepareView inflates only when convertView is null, and it always stores the holder in
		// the view's tag, which is read back on the next line.
		View View = prepareView(holder, convertView, parent);
		holder = (NotificationViewHolder) View.getTag();
		if (holder != null) {
			Notification notify = getNotification(position);

			holder.contentView.setAutoLinkMask(Linkify.WEB_URLS);

			formatTime(holder.timeView, notify.getTimeMillis());
			holder.titleView.setText(notify.getTitle());
		     holder.contentView.setText(Html.fromHtml(notify.getContent()), TextView.BufferType.SPANNABLE);       
		     
		     CharSequence text = holder.contentView.getText();  
		        // The URL spans come from a second parse of the same HTML, so their start and end
		        // offsets line up with the displayed text.
		        SpannableStringBuilder textSpannable = new SpannableStringBuilder(Html.fromHtml(notify.getContent()));  
		        if(text instanceof Spannable){  
		           
		        URLSpan[] spans = textSpannable.getSpans(0, text.length(), URLSpan.class);  
		          
		         SpannableStringBuilder ssb = new SpannableStringBuilder(text);     
		      
		      // Removing every span drops the links along with any HTML styling; LinkSpan is then
		      // applied over the same URL ranges.
		      ssb.clearSpans();    
		      
		      // replace the URL spans with non-navigating, colored spans
		      for(URLSpan span : spans){      
		              LinkSpan itspan = new LinkSpan();     
		              ssb.setSpan(itspan, textSpannable.getSpanStart(span), textSpannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
		    } 
		      
		      holder.contentView.setText(ssb);  
		        } 
			holder.redDot.setVisibility(!notify.isRead() ? View.VISIBLE
					: View.GONE);
			holder.checkBox.setChecked(notify.isChecked());

			// The checkbox carries its Notification as tag so that onClick can write the checked
			// state back to it.
			holder.checkBox.setOnClickListener(this);
			holder.checkBox.setTag(notify);
			holder.checkBox.setVisibility(checkable?View.VISIBLE:View.GONE);
		}
		return View;
	}
	
	/**
	 * Keeps link text styled as clickable but grey and without underline. onClick is empty, so
	 * tapping a link does nothing.
	 */
	class LinkSpan extends ClickableSpan{

        @Override    
        public void updateDrawState(TextPaint ds) {    
             super.updateDrawState(ds);    
          ds.setColor(0xff787878);    
          ds.setUnderlineText(false);            
        }

		@Override
		public void onClick(View widget) {
		}    
        
 } 

	class NotificationViewHolder {
		TextView timeView, titleView, contentView;
		CheckBox checkBox;
		ImageView redDot;
	}

	public View prepareView(NotificationViewHolder holder, View View,
			ViewGroup parent) {

		if (View == null) {
			View = mInflater.inflate(R.layout.message_notification_listitmnew,
					parent, false);
			holder = new NotificationViewHolder();

			holder.timeView = (TextView) View.findViewById(R.id.tvShowTime);
			holder.titleView = (TextView) View.findViewById(R.id.txtTitle);
			holder.contentView = (TextView) View.findViewById(R.id.txtContent);
			holder.checkBox = (CheckBox) View.findViewById(R.id.cbChecked);
			holder.redDot = (ImageView) View.findViewById(R.id.ivRed);
		}
		View.setTag(holder);
		return View;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the checkbox is handled; its checked state is copied into the tagged Notification.
		case R.id.cbChecked:
			((Notification) v.getTag())
					.setIsChecked(((CheckBox) v).isChecked());
			break;
		}
	}
	
	/**
	 * The date part is 今天 or 昨天 when it matches the stored day strings; otherwise substring(5)
	 * drops the "yyyy-" prefix and leaves MM-dd. A space and HH:mm follow, e.g. "昨天 09:30".
	 */
	private void formatTime(TextView v, long currentTime) {

		String now = dateFormat.format(currentTime);
		
		StringBuilder sb = new StringBuilder();

		if (today.equals(now)) {
			sb.append("今天");
		} else if (yesterday.equals(now)) {
			sb.append("昨天");
		} else {
			sb.append(now.substring(5));
		}

		sb.append(" ");
		sb.append(timeFormat.format(currentTime));
		v.setText(sb.toString());
	}
}
