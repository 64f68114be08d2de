/*
 * Reads the device address book in the background, turns contacts into PhoneContactInfo entries
 * and posts them to a Handler. doInBackground runs readContacts, removes duplicates and gives the
 * list to an optional ContactsListener, then builds a map of the list plus a comma-joined phone
 * string. onPostExecute wraps that map in a MSG_CONTACTS_LOADED message and sets arg1 to
 * MSG_CONTACTS_PARTIAL when reading failed. firstPhoneOnly chooses between one entry per contact
 * with an email and one entry per valid phone number.
 */
package com.raldefen.onlinefinance.im.controller.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.new_im.util.PinYinUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通信录加载异步任务
 *
 */
public class PhoneContactLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {
    public static final int MSG_CONTACTS_LOADED = 666;
    /**
     * Sent as arg1, not as what, to flag that reading stopped on an error and the list may be
     * incomplete.
     */
    public static final int MSG_CONTACTS_PARTIAL = 777;

    public static final String KEY_PHONE_INFO = "key_phone_info";
    public static final String KEY_PHONE_STR = "key_phone_str";
    public static final PhoneContactInfo DEFAULT_INFO = new PhoneContactInfo();
    /**
     * Public and also settable through setFilterFriends; set it before execute, since readContacts
     * reads it when deciding whether to create myNewFriends.
     */
    public boolean filterFriends = false;

    private Handler handler;
    private Context context;
    private boolean firstPhoneOnly = false;
    private boolean withLetters = false;
    /**
     * Reset to true at the start of each load and cleared only when the outer contact query fails.
     */
    private boolean success = true;
	private ContactsListener listener;

    /**
     * 构造方法
     */
    public PhoneContactLoadTask(Context context, Handler handler, boolean firstPhoneOnly, boolean withLetters) {
        super();
        this.context = context;
        this.handler = handler;
        this.firstPhoneOnly = firstPhoneOnly;
        this.withLetters = withLetters;
    }

	/**
	 * 构造方法
	 * @param listener 联系人读取完成后的回调
     */
	public PhoneContactLoadTask(Context context, Handler handler, boolean firstPhoneOnly, boolean withLetters, ContactsListener listener) {
		super();
		this.context = context;
		this.handler = handler;
		this.firstPhoneOnly = firstPhoneOnly;
		this.withLetters = withLetters;
		this.listener = listener;
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        return loadContacts(params);
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        deliverResult(result);
    }

    protected Map<String, Object> loadContacts(String... params) {
        success = true;
		List<PhoneContactInfo> phoneContactInfos = readContacts(context);
		phoneContactInfos = removeDuplicates(phoneContactInfos);
		// Runs on the background thread with the deduplicated list, which is never null but may be
		// empty.
		if(listener != null){
			listener.onContactsCollected(phoneContactInfos);
		}
		// An empty list yields a null map, so the handler message then carries a null obj.
		if(phoneContactInfos == null || phoneContactInfos.size() == 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
        int size = phoneContactInfos.size();
        // Two entries with phones p1 and p2 produce "p1,p2", with no comma after the last.
        for (int i = 0; i < size; i++) {
            builder.append(phoneContactInfos.get(i).getPhoneNo());
            if (i != size - 1) {
                builder.append(",");
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_PHONE_INFO, phoneContactInfos);
        map.put(KEY_PHONE_STR, builder.toString());
        return map;
    }

    protected void deliverResult(Map<String, Object> params) {
        super.onPostExecute(params);
        // With no handler the result is dropped; any listener has already received the list in the
        // background.
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage();
			obtainMessage.what = MSG_CONTACTS_LOADED;
            obtainMessage.obj = params;
            if (!success) {
                obtainMessage.arg1 = MSG_CONTACTS_PARTIAL;
            }

			obtainMessage.sendToTarget();
        }
    }

    /**
     * 获取手机通信录列表
     *
     * @param context 上下文环境
     * @return  通信列表
     */
    private List<PhoneContactInfo> readContacts(Context context) {
		String phone;
        List<PhoneContactInfo> infos = new ArrayList<PhoneContactInfo>();
        // 排除本人的手机号
        String mobile = OnLineApplication.getUser_2().getMobileNo();
        Cursor cursor = null;
        Cursor phonesCursor = null;
        try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			List<NewFriendsBean> myNewFriends = null;
			// myNewFriends is created only when neither firstPhoneOnly nor filterFriends is set;
			// otherwise isExcluded receives null.
			if (!firstPhoneOnly && !filterFriends){
                myNewFriends = new ArrayList<NewFriendsBean>();
            }
			if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// 判断该联系人是否有添加的电话号码
					int _count = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// Contacts without a phone number are skipped without querying the phone
					// table.
					if (_count > 0) {
						try{
							phonesCursor = null;
							phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId },
									null);
							// First-number mode: one entry per contact, built from the first phone
							// row plus the first email if there is one; a contact with no phone
							// row throws here and the inner catch skips it.
							if (firstPhoneOnly) {
								PhoneContactInfo info = new PhoneContactInfo();
								// 将光标移至头部
								phonesCursor.moveToFirst();
								info.setName(name);
								if (withLetters)
									info.setLetter(String.valueOf(PinYinUtils.getFirstLetter(name)));
								// 处理电话号码，去掉空格、横线和+86前缀
								phone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Strips spaces and dashes, then +86: "+86 12-34" becomes "1234".
								// Unlike the other branch, this number is neither validated nor
								// compared with the user's own.
								phone = phone.replaceAll(" ", "");
								phone = phone.replaceAll("-", "");
								if (phone.startsWith("+86"))
									phone = phone.replaceAll("\\+86", "");

								info.setPhoneNo(phone);
								// 获取该联系人的邮箱
								Cursor emailCursor = cr.query(
										ContactsContract.CommonDataKinds.Email.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
										new String[] { contactId }, null);
								if (emailCursor.moveToFirst())
									info.setEmail(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
								infos.add(info);
								emailCursor.close();
							} else {
								// 遍历所有的电话号码
								while (phonesCursor.moveToNext()) {
									phone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									phone = phone.replaceAll(" ", "");
									phone = phone.replaceAll("-", "");

									if (!isExcluded(phone, myNewFriends)){
										// Checks run in order: empty, then +86 removal, then the
										// user's own number, then phone-format validation; any
										// failure skips only this row.
										if (StringUtil.empty(phone)) {
											continue;
										}
										if (phone.startsWith("+86"))
											phone = phone.replaceAll("\\+86", "");
										if (phone.equals(mobile)){
											continue;
										}
										if(!ValidateUtil.isValidatePhone(phone)){
											continue;
										}
										// 每个号码生成一条联系人记录
										PhoneContactInfo info = new PhoneContactInfo();
										if (withLetters)
											info.setLetter(String.valueOf(PinYinUtils.getFirstLetter(name)));
										info.setName(name);
										info.setPhoneNo(phone);
										info.setAttentionStatus(-1);
										infos.add(info);
									}
								}
							}

						} catch (Exception ex) {
							// A failure on one contact is printed and the loop moves on to the
							// next contact, so success stays true.
							ex.printStackTrace();
						} finally {
							// phonesCursor is set to null at the top of each try, so this closes
							// only the cursor opened for this contact.
							if (phonesCursor != null) {
								try {
									phonesCursor.close();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
            }
        } catch (Exception e) {
            // Only failures outside the per-contact try reach here, such as the Contacts query
            // itself; entries gathered before the failure are still returned.
            success = false;
            System.out.println("--Contact-- 异常");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return infos;
    }

    /**
     * Returns false for every number whatever filterFriends holds, so no number is excluded.
     */
    private boolean isExcluded(String phone, List<NewFriendsBean> myNewFriends)
    {
        if (filterFriends) {
            // 暂不排除任何号码
        }
        return false;
    }

    public void setFilterFriends(boolean filter){
        this.filterFriends = filter;
    }

	/**
	 * 去除重复的联系人，重复项只保留最后出现的一条
	 * @param contactInfos 原始联系人列表
	 * @return 去重后的联系人列表
     */
	private List<PhoneContactInfo> removeDuplicates(List<PhoneContactInfo> contactInfos){
		// Keeps an entry only if no later entry equals it, so A, B, A gives B, A; null entries are
		// always kept.
		List<PhoneContactInfo> filtered = new ArrayList<PhoneContactInfo>();
		if(contactInfos == null || contactInfos.isEmpty()){
			return filtered;
		}
		for(int i=0;i<contactInfos.size();i++){
			PhoneContactInfo contactInfo = contactInfos.get(i);
			boolean duplicated = false;
			for(int j=i+1;j<contactInfos.size();j++){
				PhoneContactInfo otherContactInfo = contactInfos.get(j);
				if(contactInfo != null && contactInfo.equals(otherContactInfo)){
					duplicated = true;
					break;
				}
			}
			if(!duplicated){
				filtered.add(contactInfo);
			}
		}
		return filtered;
	}

	/**
	 * 通信录回调接口
     */
	public interface ContactsListener{
		/**
		 * Receives the deduplicated list on the worker thread, before the Handler message is
		 * posted.
		 */
		void onContactsCollected(List<PhoneContactInfo> phoneContactInfo);
	}
}
