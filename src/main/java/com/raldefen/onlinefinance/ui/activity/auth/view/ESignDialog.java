/*
 * Shows a bottom sheet that asks the user to allow automatic electronic signing and reports the
 * choice through ESignListener. show() puts three DialogItem rows on a ContentDialog: a tips
 * header (id 0), an authorize row (id 1) and a cancel row (id 3). The ContentDialog draws each row
 * through DialogItem.initView and passes taps to the ButtonClickListener along with the row's id.
 * The item id is therefore the shared key between how a row is styled in initView and which action
 * onItemClick takes. The header's info icon opens a second, text-only CommonDialog that holds an
 * explanation string.
 */
package com.raldefen.onlinefinance.ui.activity.auth.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.view.ViewItem;

public class ESignDialog
{
    /**
     * Kept as an Activity rather than a plain Context so that show() can check isFinishing, and so
     * both dialogs are created against it.
     */
    private Activity mContext;
    private ESignListener listener;
    private String tips;

    public interface ESignListener
    {
        void onAuthorize();
        void onDecline();
    }

    public ESignDialog( Activity context, String tips, ESignListener listener)
    {
        this.listener = listener;
        this.tips = tips;
        this.mContext = context;
    }

    /**
     * Supplies the default tips sentence used as the header row's text.
     */
    public ESignDialog( Activity context, ESignListener listener)
    {
        this( context, "在各项协议上加盖电子签章，为您提供法律保障！", listener );
    }

    /**
     * Same parameters in a different order; it delegates so that only one constructor assigns the
     * fields.
     */
    public ESignDialog( Activity context, ESignListener listener, String tips )
    {
        this( context, tips, listener );
    }

    public void show()
    {
        // Returns without building anything when there is no Activity or it is finishing, so no
        // dialog is attached to a window that is closing.
        if( mContext == null || mContext.isFinishing() )
        {
            return;
        }
        ContentDialog dialog = ContentDialog.create( mContext );
        // The first argument is the row id; initView uses it to pick the styling and onItemClick
        // uses it to pick the action.
        DialogItem title = new DialogItem( 0, R.layout.view_item_tips_textview, tips );
        DialogItem authorizeItem = new DialogItem( 1, R.layout.view_item_single_textview, "授权示例平台自动签约" );
        DialogItem cancelItem = new DialogItem( 3, R.layout.view_item_single_textview, "取消" );

        dialog.addItem( title ).addItem( authorizeItem ).addItem( cancelItem )
                .setClickListener( new ButtonClickListener()
                {
                    @Override
                    public void onItemClick(ContentDialog dialog, int itemID)
                    {
                        switch (itemID)
                        {
                            // The listener is told before the dialog is dismissed. A null listener
                            // is tolerated, and the sheet still closes.
                            case 1:
                                if( dialog != null )
                                {
                                    if ( listener!=null )
                                    {
                                        listener.onAuthorize();
                                    }
                                    dialog.dismiss();
                                }
                                break;
                            case 2:
                                if( dialog != null )
                                {
                                    if ( listener!=null )
                                    {
                                        listener.onDecline();
                                    }
                                    dialog.dismiss();
                                }
                                break;
                            // Cancel only closes the sheet; the listener gets no callback.
                            case 3:
                                if( dialog != null )
                                {
                                    dialog.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } ).showFromBottom();
    }

    /**
     * A non-static inner class, so its click handler can reach the outer mContext to build the
     * explanation dialog.
     */
    public class DialogItem extends ViewItem
    {
        public DialogItem( int id, int layoutID, Object value )
        {
            super( id, layoutID, value );
        }

        @Override
        public void initView( View convertView, Object value )
        {
            // Every row gets the selector background first; the header (id 0) then overrides it
            // with plain white so it does not look tappable.
            if ( id != -2 )
            {
                convertView.setBackgroundResource( R.drawable.bg_no_stroke_selector );
            }
            if( id == 0 )
            {
                TextView text = (TextView) convertView.findViewById( R.id.tv_title );
                text.setText( String.valueOf( value ) );
                // Colours are resolved through the application context, not the Activity, so
                // styling does not depend on mContext.
                text.setTextColor( OnLineApplication.getContext().getResources().getColor( R.color.color_CED1D3 ) );
                convertView.setBackgroundResource( R.color.white );

                ImageView tipsIcon = (ImageView) convertView.findViewById( R.id.iv_tips );
                // The header layout may not contain the info icon, so the click handler is
                // attached only when the view is found.
                if( tipsIcon != null )
                {
                    tipsIcon.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String tips =
                                    mContext.getString( R.string.fadada_explanation_tips );
                            CommonDialog commonDialog = CommonDialog.create(mContext,
                                    CDialogType.C_TYPE_TEXT);
                            commonDialog.setContentGravity(Gravity.LEFT);
                            commonDialog.setDialogWidth(mContext.getResources().
                                    getDimensionPixelSize(R.dimen.dip300)).setListener(new DialogCallback
                                    () {
                                @Override
                                public boolean okBtnClick(CommonDialog dialog) {
                                    return true;
                                }
                            }).showWithText("", tips, "知道了", "");
                        }
                    } );
                }
            }
            else if( id == 1 )
            {
                // Rows 1 to 3 cast the whole convertView, so their layout's root view must itself
                // be a TextView or initView throws ClassCastException.
                TextView label = (TextView) convertView;
                label.setText( String.valueOf( value ) );
                label.setTextColor( OnLineApplication.getContext().getResources().getColor(
                        R.color.color_1FBA66 ) );
            }
            else if( id == 2 )
            {
                TextView label = (TextView) convertView;
                label.setText( String.valueOf( value ) );
                label.setTextColor( OnLineApplication.getContext().getResources().getColor(
                        R.color.color_1FBA66 ) );
            }
            else if( id == 3 )
            {
                TextView label = (TextView) convertView;
                label.setText( String.valueOf( value ) );
                label.setTextColor( OnLineApplication.getContext().getResources().getColor(
                        R.color.color_000000 ) );
            }

        }
    }
}
