/*
 * Handles clicks and styling for links found in chat text, where each span carries a kind: email,
 * web or phone. onClick picks the handler by that kind. An email opens a confirmation dialog and
 * then a send-to intent, and a web address opens the in-app web view activity. A phone number
 * opens a list dialog to dial, save to contacts (through a second list dialog) or copy. The
 * dialogs cast the view's context to Activity, so the clicked TextView must belong to an Activity.
 * MyLinkifyUtil creates these spans with URLs that begin with "mailto:", "tel:" or a web prefix.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.dialog.CDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.OnDialogBtnClickListener;
import com.belvoria.dialog.listener.OnDialogItemClickListener;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：文本中邮箱、网址、电话链接的点击处理
 * 
 */

public class MyLinkSpan extends URLSpan {

    /**
     * onClick matches mType against these values. A span whose type is none of them still draws as
     * a link, but a click only clears the selection.
     */
    public static final int TYPE_EMAIL = 101;
    public static final int TYPE_WEB = 202;
    public static final int TYPE_TEL = 303;

    private int mType;

    public MyLinkSpan(String url, int type) {
        super(url);
        mType = type;
    }

    public MyLinkSpan(Parcel src) {
        super(src);
    }

    /**
     * Keeps the base link styling, then replaces the color with a fixed value and turns the
     * underline off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(0xff13abe8);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        if (mType == TYPE_EMAIL) {
            toEmail(view.getContext(), getURL());
        } else if (mType == TYPE_TEL) {
            callPhone(view.getContext(), getURL());
        } else if (mType == TYPE_WEB) {
            toWeb(view.getContext(), getURL());
        }
        // Clears any selection left on the text by the click. The casts require the clicked view
        // to be a TextView whose text is Spannable.
        Selection.removeSelection((Spannable) ((TextView) view).getText());
    }

    private void callPhone(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> callItem = new HashMap<String, String>();
        callItem.put("value", "呼叫");
        data.add(callItem);
        Map<String, String> addToContactsItem = new HashMap<String, String>();
        addToContactsItem.put("value", "添加到手机通讯录");
        data.add(addToContactsItem);
        Map<String, String> copyItem = new HashMap<String, String>();
        copyItem.put("value", "复制");
        data.add(copyItem);

        // The dialed, saved and copied number is the span URL without "tel:", e.g. "tel:+12345"
        // becomes "+12345". It is read from getURL() rather than the url argument, which holds the
        // same value in onClick's call.
        final String number = getURL().replace("tel:", "");
        SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.dialog_list_item,
                new String[] {
                    "value"
                }, new int[] {
                    R.id.tvValue
                });
        CDialog.create((Activity) context, CDialogType.C_TYPE_LIST).setGravity(Gravity.CENTER_HORIZONTAL)
                .setWidth(context.getResources().getDimensionPixelSize(R.dimen.dip260))
                .setDividerColor(context.getResources().getColor(R.color.color_E6E6E6)).showList("", adapter,
                        new OnDialogItemClickListener() {

                            @Override
                            public void onItemClick(CDialog dialog, View view, int position) {
                                // Positions follow the order in which the maps were added to data:
                                // 0 call, 1 add to contacts, 2 copy. Reordering the items requires
                                // reordering these cases. Every choice dismisses the dialog
                                // afterwards.
                                switch (position) {
                                    case 0:
                                        Tools.dialNumber(context, number);
                                        break;
                                    case 1:
                                        addPhone(context, number);
                                        break;
                                    case 2:
                                        try {
                                            Tools.copeString(number, context);
                                        } catch (Exception e) {
                                            Logs.logE(e);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
    }

    /**
     * Offers two choices, creating a new contact or adding to an existing one. Each launches the
     * system contacts editor with the number prefilled in the "phone" extra.
     */
    private void addPhone(final Context context, final String number) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> newContactItem = new HashMap<String, String>();
        newContactItem.put("value", "创建新的联系人");
        data.add(newContactItem);
        Map<String, String> existingContactItem = new HashMap<String, String>();
        existingContactItem.put("value", "添加到现有联系人");
        data.add(existingContactItem);
        SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.dialog_list_item,
                new String[] {
                    "value"
                }, new int[] {
                    R.id.tvValue
                });

        CDialog.create((Activity) context, CDialogType.C_TYPE_LIST).setGravity(Gravity.CENTER_HORIZONTAL)
                .setWidth(context.getResources().getDimensionPixelSize(R.dimen.dip260))
                .setDividerColor(context.getResources().getColor(R.color.color_E6E6E6)).showList("", adapter,
                        new OnDialogItemClickListener() {

                            @Override
                            public void onItemClick(CDialog dialog, View view, int position) {
                                switch (position) {
                                    case 0: // 创建新的联系人
                                        try {
                                            // Each setType call replaces the previous one, so the
                                            // intent carries only the last type. A failure to
                                            // start, such as no app handling the intent, is logged
                                            // and the dialog still closes.
                                            Intent intent = new Intent(Intent.ACTION_INSERT);
                                            intent.setType("vnd.android.cursor.dir/person");
                                            intent.setType("vnd.android.cursor.dir/contact");
                                            intent.setType("vnd.android.cursor.dir/raw_contact");
                                            intent.putExtra("phone_type", 2);
                                            intent.putExtra("phone", number);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            Logs.logE(e);
                                        }
                                        break;
                                    case 1: // 添加到现有联系人
                                        try {
                                            // Works like the new-contact case but uses item types
                                            // and ACTION_INSERT_OR_EDIT, which lets the user
                                            // choose an existing contact to receive the number.
                                            Intent intent = new Intent(
                                                    Intent.ACTION_INSERT_OR_EDIT);
                                            intent.setType("vnd.android.cursor.item/person");
                                            intent.setType("vnd.android.cursor.item/contact");
                                            intent.setType("vnd.android.cursor.item/raw_contact");
                                            intent.putExtra("phone", number);
                                            intent.putExtra("phone_type", 3);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            Logs.logE(e);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });

    }

    /**
     * Unlike the other handlers this one needs no Activity cast. It starts the in-app web view
     * with the full URL, prefix included, as the "url" extra.
     */
    private void toWeb(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, NWWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);

    }

    /**
     * The dialog shows the address without "mailto:" in the link color. Only the OK button
     * launches mail, with an ACTION_SENDTO intent built from the full mailto URI and an empty
     * subject and body.
     */
    private void toEmail(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CDialog.create((Activity) context, CDialogType.C_TYPE_TEXT)
                .setWidth(context.getResources().getDimensionPixelSize(R.dimen.dip260))
                .setBtnClickListener(new OnDialogBtnClickListener() {

                    @Override
                    public boolean okBtnClick(CDialog dialog) {
                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

                            emailIntent.setData(Uri.parse(url));

                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            context.startActivity(emailIntent);

                        } catch (Exception e) {
                            // Starting the intent fails when no app handles mailto. The error is
                            // logged and the base OK handling still runs.
                            Logs.logE(e);
                        }
                        return super.okBtnClick(dialog);
                    }
                }).showText(
                        "",
                        Html.fromHtml(""
                                + "给"
                                + "<font color='#13ABE8'>"
                                + url.replace("mailto:", "") + "</font>发邮件？"), "确定", "取消");

    }

}
