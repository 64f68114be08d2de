/*
 * Wraps a styled dialog that shows one of three inner layouts (plain text, editable text or a
 * list) and routes button taps to a DialogCallback. A factory method builds each instance, and the
 * constructor picks the inner layout from the CDialogType. Chained setters only store values,
 * which initView and showWithText or showWithList read later, so they must be called before
 * showing. The showWith methods are the only path that displays the dialog, because the plain show
 * override does nothing. A static field holds the dialog most recently built by a factory, and the
 * dismiss listener clears it.
 */
package com.belvoria.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.listener.ItemClickCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.base.IDialog;

/**
 * The static instance tracks the dialog most recently created through the factory methods.
 * Dismissing that dialog resets it to null.
 */
public class CommonDialog extends IDialog implements View.OnClickListener {
   /**
    * Marks title and content gravity as unset, so an explicit gravity of any real value, including
    * 0, still replaces the default.
    */
   private static final int GRAVITY_UNSET = -100;
   private static CommonDialog instance;
   private boolean btnContainerVisible;
   /**
    * -1 means unset for this and the other resource, colour and selector fields that compare
    * against -1.
    */
   private int cancelBackgroundRes = -1;
   private int contentGravity = GRAVITY_UNSET;
   private EditText contentEdit;
   private int dividerColor = -986896;
   private View divider;
   /**
    * Applied to the list divider only when the ListView already has a nonzero divider height.
    */
   private int dividerHeight = 2;
   private CDialogType dialogType;
   private LinearLayout btnContainer;
   private DialogCallback listener;
   private int okBackgroundRes = -1;
   private Button okButton;
   private int layoutRes;
   private ListView listView;
   private Button mCancelBtn;
   private TextView mContentTv;
   private TextView mTitleView;
   private int titleGravity = GRAVITY_UNSET;
   private int innerBackgroundColor = -1;
   private int listSelector = -1;
   private int titleBackgroundRes;
   private int titleColor = -1;
   private boolean titleNoBottom = false;
   private int titleTextSize = 18;

   /**
    * Installed through super in both constructors, so the no-op setOnDismissListener override
    * below cannot replace it.
    */
   private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
         if(CommonDialog.this.listener != null) {
            CommonDialog.this.listener.dismissed(CommonDialog.this);
         }

         CommonDialog.this.clearCacheView();
         // Only clears the shared reference when it still points here, so dismissing an older
         // dialog after a newer one was created leaves the newer one reachable.
         if(CommonDialog.instance == CommonDialog.this) {
            CommonDialog.instance = null;
         }
      }
   };

   /**
    * Picks the inner layout from the type while the layout field is still 0, so text-type dialogs
    * get the default text layout.
    */
   private CommonDialog(Context context, CDialogType type) {
      super(context, R.style.mydialog);
      this.dialogType = CDialogType.C_TYPE_TEXT;
      this.titleBackgroundRes = R.drawable.dialog_shape_title_bg_common;
      this.dialogType = type;
      this.initInnerView();
      super.setOnDismissListener(this.dismissListener);
   }

   private CommonDialog(Context context, CDialogType type, int layoutRes) {
      super(context, R.style.mydialog);
      this.dialogType = CDialogType.C_TYPE_TEXT;
      this.titleBackgroundRes = R.drawable.dialog_shape_title_bg_common;
      this.dialogType = type;
      // Must be set before initInnerView, which reads it to choose the text-type layout.
      this.layoutRes = layoutRes;
      this.initInnerView();
      super.setOnDismissListener(this.dismissListener);
   }

   public static CommonDialog getInstance() {
      return instance;
   }

   public static void setInstance(CommonDialog dialog) {
      instance = dialog;
   }

   @Override
   protected void clearCacheView() {
      super.clearCacheView();
      this.listener = null;
   }

   /**
    * Keeps any dialog already showing open and makes the new one the shared instance.
    */
   public static CommonDialog create(Activity activity, CDialogType type) {
      return createReplacing(activity, type, false);
   }

   public static CommonDialog createReplacing(Activity activity, CDialogType type, boolean dismissCurrent) {
      // Only a dialog that is currently showing is dismissed; an IllegalArgumentException from
      // dismiss is swallowed, so the new dialog is still built.
      if(dismissCurrent && instance != null && instance.isShowing()) {
         try {
            instance.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }

      instance = new CommonDialog(activity, type);
      return instance;
   }

   /**
    * Dismisses the given dialog rather than the shared one; any exception is printed and ignored
    * before the replacement is created.
    */
   public static CommonDialog createAfterDismissing(Activity activity, CDialogType type, CommonDialog previous) {
      if(previous != null && previous.isShowing()) {
         try {
            previous.dismiss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Its dismissal runs the listener above, which leaves this new reference in place because it
      // is no longer the same object.
      instance = new CommonDialog(activity, type);
      return instance;
   }

   public static CommonDialog createWithLayout(Activity activity, CDialogType type, int layoutRes) {
      return createWithLayoutReplacing(activity, type, false, layoutRes);
   }

   /**
    * Same as createReplacing, but the chosen layout replaces the default text layout for non-list,
    * non-edit types.
    */
   public static CommonDialog createWithLayoutReplacing(Activity activity, CDialogType type, boolean dismissCurrent, int layoutRes) {
      if(dismissCurrent && instance != null && instance.isShowing()) {
         try {
            instance.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }

      instance = new CommonDialog(activity, type, layoutRes);
      return instance;
   }

   private void initInnerView() {
      // List and edit types always use their fixed layouts, so a custom layoutRes only affects the
      // remaining types.
      if(this.dialogType.getValue() == CDialogType.C_TYPE_LIST.getValue()) {
         this.setInnerView(R.layout.c_dialog_list);
      } else if(this.dialogType.getValue() == CDialogType.C_TYPE_EDIT.getValue()) {
         this.setInnerView(R.layout.c_dialog_edit);
      } else if(this.layoutRes == 0) {
         this.setInnerView(R.layout.c_dialog_text);
      } else {
         this.setInnerView(this.layoutRes);
      }

   }

   /**
    * Binds the views of the inflated inner layout and applies the stored styling; showWithText
    * dereferences mTitleView right after super.show(), so these fields must be bound by then.
    */
   @Override
   public void initView(View view) {
      // Colours the first child of the inner root, leaving the root itself untouched.
      if(this.innerBackgroundColor != -1 && ((ViewGroup)view).getChildCount() > 0) {
         ((ViewGroup)view).getChildAt(0).setBackgroundColor(this.innerBackgroundColor);
      }

      this.mTitleView = (TextView)view.findViewById(R.id.titleView);
      this.mTitleView.setBackgroundResource(this.titleBackgroundRes);
      this.mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleTextSize);
      this.btnContainer = (LinearLayout)view.findViewById(R.id.btnContainer);
      // Only ever makes the container visible; false leaves whatever visibility the layout
      // declares.
      if(this.btnContainerVisible) {
         this.btnContainer.setVisibility(View.VISIBLE);
      }

      // List titles override titleBackgroundRes with titleColor or the fixed list title shape.
      if(this.dialogType.getValue() == CDialogType.C_TYPE_LIST.getValue()) {
         int paddingLeft = this.mTitleView.getPaddingLeft();
         if(this.titleColor != -1) {
            this.mTitleView.setBackgroundColor(this.titleColor);
         } else {
            this.mTitleView.setBackgroundResource(R.drawable.dialog_shape_list_title_bg);
         }

         // Keeps the left padding and zeroes the top, right and bottom padding.
         this.mTitleView.setPadding(paddingLeft, 0, 0, 0);
         this.listView = (ListView)view.findViewById(R.id.list);
         this.listView.setDivider(new ColorDrawable(this.dividerColor));
         if(this.listView.getDividerHeight() != 0 && this.dividerHeight != this.listView.getDividerHeight()) {
            this.listView.setDividerHeight(this.dividerHeight);
         }

         if(this.listSelector != -1) {
            this.listView.setSelector(this.listSelector);
         }

         // The buttons are bound but get no click listener here, so onClick receives no taps from
         // list dialogs.
         this.mCancelBtn = (Button)view.findViewById(R.id.cancelBtn);
         this.okButton = (Button)view.findViewById(R.id.okBtn);
      } else if(this.dialogType.getValue() == CDialogType.C_TYPE_EDIT.getValue()) {
         // Edit and text dialogs wire both buttons to onClick; titleColor, when set, replaces the
         // background applied above.
         this.contentEdit = (EditText)view.findViewById(R.id.contentEv);
         this.mCancelBtn = (Button)view.findViewById(R.id.cancelBtn);
         this.okButton = (Button)view.findViewById(R.id.okBtn);
         this.divider = view.findViewById(R.id.dividerV);
         this.okButton.setOnClickListener(this);
         this.mCancelBtn.setOnClickListener(this);
         if(this.titleColor != -1) {
            this.mTitleView.setBackgroundColor(this.titleColor);
         }
      } else {
         this.mContentTv = (TextView)view.findViewById(R.id.contentTv);
         this.mCancelBtn = (Button)view.findViewById(R.id.cancelBtn);
         this.okButton = (Button)view.findViewById(R.id.okBtn);
         this.divider = view.findViewById(R.id.dividerV);
         this.okButton.setOnClickListener(this);
         this.mCancelBtn.setOnClickListener(this);
         if(this.titleColor != -1) {
            this.mTitleView.setBackgroundColor(this.titleColor);
         }
      }

   }

   public CommonDialog setTitleBackgroundRes(int resId) {
      this.titleBackgroundRes = resId;
      return this;
   }

   /**
    * Rounds to the nearest pixel for positive sizes, e.g. 60dp at density 1.5 gives 90.5, cast to
    * 90, and at density 2.0 gives 120.
    */
   public static int dip2px(Context context, float dp) {
      float density = context.getResources().getDisplayMetrics().density;
      return (int)(dp * density + 0.5F);
   }

   /**
    * Shows the dialog, then fills in title, content and buttons; an empty title hides the title
    * bar and gives the content a 60dp minimum height.
    */
   public CommonDialog showWithText(String title, CharSequence content, String okText, String cancelText) {
      super.show();
      if(!TextUtils.isEmpty(title)) {
         this.mTitleView.setText(title);
         // A title without a bottom edge defaults to bottom-centre gravity, and a normal title
         // defaults to centre.
         if(this.titleNoBottom) {
            this.mTitleView.setBackgroundResource(R.drawable.dialog_shape_title_bg_common_nobottom);
            if(this.titleGravity != GRAVITY_UNSET) {
               this.mTitleView.setGravity(this.titleGravity);
            } else {
               this.mTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
         } else if(this.titleGravity != GRAVITY_UNSET) {
            this.mTitleView.setGravity(this.titleGravity);
         } else {
            this.mTitleView.setGravity(Gravity.CENTER);
         }

         if(this.mContentTv != null) {
            if(this.contentGravity != GRAVITY_UNSET) {
               this.mContentTv.setGravity(this.contentGravity);
            } else {
               this.mContentTv.setGravity(Gravity.CENTER);
            }
         }
      } else {
         this.mTitleView.setVisibility(View.GONE);
         if(this.mContentTv != null) {
            this.mContentTv.setMinHeight(dip2px(this.mContext, 60.0F));
            if(this.contentGravity != GRAVITY_UNSET) {
               this.mContentTv.setGravity(this.contentGravity);
            } else {
               this.mContentTv.setGravity(Gravity.CENTER);
            }
         }
      }

      // List dialogs skip the content and button setup; showWithList styles them instead.
      if(this.dialogType.getValue() != CDialogType.C_TYPE_LIST.getValue()) {
         // Content goes to the TextView for text types and the EditText for edit types; null
         // content leaves either unchanged.
         if(content != null && this.dialogType.getValue() == CDialogType.C_TYPE_TEXT.getValue() && this.mContentTv != null) {
            this.mContentTv.setText(content);
         } else if(content != null && this.dialogType.getValue() == CDialogType.C_TYPE_EDIT.getValue() && this.contentEdit != null) {
            this.contentEdit.setText(content);
         }

         // Handles the OK button first, because the cancel branch checks OK's visibility to pick
         // its background.
         if(!TextUtils.isEmpty(okText)) {
            this.okButton.setVisibility(View.VISIBLE);
            this.okButton.setText(okText);
            if(this.okBackgroundRes != -1) {
               this.okButton.setBackgroundResource(this.okBackgroundRes);
            } else {
               this.okButton.setBackgroundResource(R.drawable.dialog_selector_dialog_right_button);
            }
         } else {
            // With no OK text, cancel is the lone button and takes the single-button shape.
            this.okButton.setVisibility(View.GONE);
            this.mCancelBtn.setBackgroundResource(R.drawable.dialog_selector_dialog_single_button);
            if(this.divider != null) {
               this.divider.setVisibility(View.GONE);
            }
         }

         if(!TextUtils.isEmpty(cancelText)) {
            this.mCancelBtn.setVisibility(View.VISIBLE);
            this.mCancelBtn.setText(cancelText);
            // A custom cancel background wins; otherwise cancel gets the left shape only when OK
            // is also shown, and keeps the single shape from the OK branch when it is not.
            if(this.cancelBackgroundRes != -1) {
               this.mCancelBtn.setBackgroundResource(this.cancelBackgroundRes);
            } else if(this.okButton.getVisibility() == View.VISIBLE) {
               this.mCancelBtn.setBackgroundResource(R.drawable.dialog_selector_dialog_left_button);
            }
         } else {
            // For example, okText "OK" with an empty cancelText first gives OK the right shape,
            // then replaces it with the single shape here, overriding any custom OK background.
            this.mCancelBtn.setVisibility(View.GONE);
            this.okButton.setBackgroundResource(R.drawable.dialog_selector_dialog_single_button);
            if(this.divider != null) {
               this.divider.setVisibility(View.GONE);
            }
         }

         // dividerV is shown, where the layout has one, when both button texts are given.
         if(!TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(okText) && this.divider != null) {
            this.divider.setVisibility(View.VISIBLE);
         }
      }

      return this;
   }

   /**
    * Returns trimmed text from the content TextView or EditText, depending on the type, and an
    * empty string for list dialogs or when that view is not bound.
    */
   public String getContent() {
      return this.dialogType.getValue() == CDialogType.C_TYPE_TEXT.getValue() && this.mContentTv != null?this.mContentTv.getText().toString().trim():(this.dialogType.getValue() == CDialogType.C_TYPE_EDIT.getValue() && this.contentEdit != null?this.contentEdit.getText().toString().trim():"");
   }

   /**
    * Only a list-type dialog with a bound ListView and a non-null adapter receives the adapter and
    * item-click forwarding.
    */
   public CommonDialog showWithList(String title, BaseAdapter adapter, ItemClickCallback callback) {
      super.show();
      if(this.dialogType.getValue() == CDialogType.C_TYPE_LIST.getValue() && this.listView != null && adapter != null) {
         this.listView.setAdapter(adapter);
         this.listView.setOnItemClickListener(new CommonDialog.ItemClickForwarder(callback));
      }

      // Both buttons always get the left and right shapes unless custom backgrounds were set.
      if(this.mCancelBtn != null) {
         if(this.cancelBackgroundRes != -1) {
            this.mCancelBtn.setBackgroundResource(this.cancelBackgroundRes);
         } else {
            this.mCancelBtn.setBackgroundResource(R.drawable.dialog_selector_dialog_left_button);
         }
      }

      if(this.okButton != null) {
         if(this.okBackgroundRes != -1) {
            this.okButton.setBackgroundResource(this.okBackgroundRes);
         } else {
            this.okButton.setBackgroundResource(R.drawable.dialog_selector_dialog_right_button);
         }
      }

      // The title defaults to bottom-centre gravity, and an empty title hides it.
      if(!TextUtils.isEmpty(title)) {
         this.mTitleView.setText(title);
         if(this.titleGravity != GRAVITY_UNSET) {
            this.mTitleView.setGravity(this.titleGravity);
         } else {
            this.mTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
         }
      } else {
         this.mTitleView.setVisibility(View.GONE);
      }

      return this;
   }

   /**
    * Intentionally does nothing, so the dialog can only be displayed through showWithText or
    * showWithList.
    */
   @Override
   @Deprecated
   public void show() {
   }

   /**
    * Cancel dismisses when no callback is set, or when the callback returns true; OK dismisses
    * only when a callback exists and returns true.
    */
   @Override
   public void onClick(View view) {
      if(view.getId() == R.id.cancelBtn) {
         if(this.listener != null) {
            if(this.listener.cancelBtnClick(this)) {
               this.dismiss();
            }
         } else {
            this.dismiss();
         }
      } else if(view.getId() == R.id.okBtn && this.listener != null && this.listener.okBtnClick(this)) {
         this.dismiss();
      }

   }

   /**
    * Cleared again by clearCacheView when the dialog is dismissed, so it must be set again for
    * each new display.
    */
   public CommonDialog setListener(DialogCallback callback) {
      this.listener = callback;
      return this;
   }

   /**
    * Goes straight to the base setter, because the public setWidth override below does nothing.
    */
   public CommonDialog setDialogWidth(int width) {
      super.setWidth(width);
      return this;
   }

   public CommonDialog setTitleNoBottom(boolean titleNoBottom) {
      this.titleNoBottom = titleNoBottom;
      return this;
   }

   public CommonDialog setDividerHeight(int dividerHeight) {
      this.dividerHeight = dividerHeight;
      return this;
   }

   public CommonDialog setContentGravity(int gravity) {
      this.contentGravity = gravity;
      return this;
   }

   public CommonDialog setTitleGravity(int gravity) {
      this.titleGravity = gravity;
      return this;
   }

   public CommonDialog setDividerColor(int color) {
      this.dividerColor = color;
      return this;
   }

   /**
    * The chainable way to control outside-touch cancelling, since setCancelable is a no-op.
    */
   public CommonDialog setTouchOutsideCancelable(boolean cancelable) {
      super.setCanceledOnTouchOutside(cancelable);
      return this;
   }

   /**
    * This and the following deprecated overrides ignore their arguments, so base behaviour for
    * cancelability, size, width, animation and dismiss listener cannot be changed through them.
    */
   @Override
   @Deprecated
   public void setCancelable(boolean cancelable) {
   }

   @Override
   @Deprecated
   public void setSize(int width, int height) {
   }

   @Override
   @Deprecated
   public void setWidth(int width) {
   }

   @Override
   @Deprecated
   public void setAnimation(int animation) {
   }

   @Override
   @Deprecated
   public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
   }

   /**
    * Read in initView, so it only takes effect if set before the dialog is shown.
    */
   public CommonDialog setBtnContainerVisible(boolean visible) {
      this.btnContainerVisible = visible;
      return this;
   }

   /**
    * Adapts ListView item clicks to ItemClickCallback, passing this dialog in place of the
    * AdapterView.
    */
   private class ItemClickForwarder implements AdapterView.OnItemClickListener {
      private ItemClickCallback callback;

      ItemClickForwarder(ItemClickCallback callback) {
         this.callback = callback;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // Forwards the clicked row view and position; the AdapterView and row id are dropped.
         this.callback.onItemClick(CommonDialog.this, view, position);
      }
   }
}
