/*
 * Shows a full-screen popup with a translucent dark background and two text sections, one on the
 * crowd-guarantee model and one on the security system, each with a bold key phrase. The
 * constructor builds the view and wires dismissal, and callers then use setZhongbaoVisible to hide
 * or show the crowd-guarantee section and showAt to toggle the popup on and off.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class BelvoriaQuePop extends PopupWindow {

    private View touchBlankView;
    private TextView zhongbaoDescView;
    private TextView baozhangDescView;
    private Button baozhangButton;
    private View rootView;

    public BelvoriaQuePop(Context context) {
        super(context);

        // 初始化
        rootView = LayoutInflater.from(context).inflate(
                R.layout.pop_niwo_que, null);
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // MATCH_PARENT width and height set on the popup decide its size instead.
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events such as Back, and outside touches can dismiss
        // it; on older platform versions outside-touch dismissal also needs the non-null
        // background set below.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // An alpha of 70 out of 255 gives black at about 27% opacity, which dims the screen behind
        // the content.
        ColorDrawable dw = new ColorDrawable(Color.argb(70, 0, 0, 0));
        this.setBackgroundDrawable(dw);

        touchBlankView = rootView.findViewById(R.id.touch_blank);
        // Tapping the view with id touch_blank closes the popup.
        touchBlankView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BelvoriaQuePop.this != null && BelvoriaQuePop.this.isShowing()) {
                    BelvoriaQuePop.this.dismiss();
                }
            }
        });

        zhongbaoDescView = (TextView) rootView.findViewById(R.id.zhongbao_desc);
        String str = "示例公司平台独创的<strong>众人担保模式</strong>，由平台上经严格审核及综合授信的具备担保资质的担保人共同担保，当借款人违约时，多个担保人各自按担保比例垫付逾期本金，分散风险。";
        // Html.fromHtml turns the strong tags into bold spans, so only the key phrase is bold.
        zhongbaoDescView.setText(Html.fromHtml(str));

        baozhangDescView = (TextView) rootView.findViewById(R.id.baozhang_desc);
        String baozhang ="示例公司安全保障体系是指示例公司为了更好的维护平台投资人和担保人的权益和资金安全而建立的一套<strong>多维度风控及保障体系</strong>。";
        baozhangDescView.setText(Html.fromHtml(baozhang));

        baozhangButton = (Button) rootView.findViewById(R.id.baozhang_button);
        baozhangButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BelvoriaQuePop.this != null && BelvoriaQuePop.this.isShowing()) {
                    BelvoriaQuePop.this.dismiss();
                }
            }
        });
    }

    /**
     * True hides the crowd-guarantee section and false shows it; the same four views are switched
     * each time.
     */
    public void setZhongbaoVisible(boolean gone) {
        if (gone) {
            rootView.findViewById(R.id.zhongbao1).setVisibility(View.GONE);
            rootView.findViewById(R.id.zhongbao2).setVisibility(View.GONE);
            rootView.findViewById(R.id.zhongbao3).setVisibility(View.GONE);
            rootView.findViewById(R.id.zhongbao_desc).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.zhongbao1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.zhongbao2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.zhongbao3).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.zhongbao_desc).setVisibility(View.VISIBLE);
        }
    }

    public void showAt(View anchor) {
        // Each call shows the popup if it is hidden or closes it if it is showing. When it is
        // shown, it appears at the top of the anchor's window with zero offsets.
        if (this != null && !this.isShowing()) {
            showAtLocation(anchor, Gravity.TOP, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
