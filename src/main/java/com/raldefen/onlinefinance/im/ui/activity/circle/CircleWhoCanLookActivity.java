/*
 * Screen for choosing who can see a circle post: everyone, or a partial audience of either friends
 * or fans. The current choice arrives as a label in the intent and sets up the radios and the
 * collapsible sub-group. Tapping the rows switches and expands the choices. "Done" broadcasts a
 * command through Facede whose id and data depend on the checked radio, then closes, while cancel
 * closes without sending.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.activity_circle_who_can_look)
public class CircleWhoCanLookActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Intent extra with the current visibility label. Its values are compared with the same labels
     * that are sent back.
     */
    public static final String KEY_SELECTED_TYPE = "selected_type";
    @EWidget(id = R.id.radio_group_selection)
    RadioGroup selectionGroup;
    @EWidget(id = R.id.rl_open)
    RelativeLayout openLayout;
    @EWidget(id = R.id.rl_part)
    RelativeLayout partLayout;
    @EWidget(id = R.id.iv_arrow)
    ImageView arrowImage;
    @EWidget(id = R.id.iv_divider)
    ImageView dividerImage;
    @EWidget(id = R.id.radio_button_open)
    RadioButton openRadio;
    @EWidget(id = R.id.radio_button_part)
    RadioButton partRadio;
    @EWidget(id = R.id.radio_button_fans)
    RadioButton fansRadio;
    @EWidget(id = R.id.radio_button_friends)
    RadioButton friendsRadio;
    @EWidget(id = R.id.btnSecond)
    Button secondButton;//取消按钮
    @EWidget(id = R.id.right_btn)
    Button rightButton;

    /**
     * Null when the extra is missing, in which case init leaves every radio unchecked.
     */
    private String selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The standard back button is hidden, and the second title button acts as cancel instead.
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        secondButton.setText("取消");
        rightButton.setText("完成");
        if (getIntent() != null)
            selectedType = getIntent().getStringExtra(KEY_SELECTED_TYPE);
        init();
    }

    private void init() {
        if (selectedType != null) {
            // The public label checks the open radio and collapses the sub-group. Any other
            // non-null label checks the partial radio and expands it.
            if (selectedType.equals("公开")) {
                openRadio.setChecked(true);
                arrowImage.setImageResource(R.drawable.arrow_upper_gray);
                dividerImage.setVisibility(View.GONE);
                selectionGroup.setVisibility(View.GONE);
            } else {
                partRadio.setChecked(true);
                arrowImage.setImageResource(R.drawable.arrow_down_gray);
                dividerImage.setVisibility(View.VISIBLE);
                selectionGroup.setVisibility(View.VISIBLE);
                // A label that matches neither sub-option leaves both friends and fans unchecked.
                if (selectedType.equals("我的好友")) {
                    friendsRadio.setChecked(true);
                } else if (selectedType.equals("我的粉丝")) {
                    fansRadio.setChecked(true);
                }
            }
        }
        secondButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        openLayout.setOnClickListener(this);// 公开
        partLayout.setOnClickListener(this);//部分可视
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_open://公开
                // Choosing public always collapses the sub-group.
                openRadio.setChecked(true);
                arrowImage.setImageResource(R.drawable.arrow_upper_gray);
                dividerImage.setVisibility(View.GONE);
                selectionGroup.setVisibility(View.GONE);
                break;
            case R.id.rl_part:// 部分可视
                // The partial row stays checked while repeated taps expand and collapse its
                // sub-group.
                partRadio.setChecked(true);
                if (selectionGroup.getVisibility() == View.GONE) {
                    arrowImage.setImageResource(R.drawable.arrow_down_gray);
                    dividerImage.setVisibility(View.VISIBLE);
                    selectionGroup.setVisibility(View.VISIBLE);
                } else {
                    arrowImage.setImageResource(R.drawable.arrow_upper_gray);
                    dividerImage.setVisibility(View.GONE);
                    selectionGroup.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSecond://取消
                finish();
                break;
            case R.id.right_btn:
                // Each choice has its own command id and sends its label as data, which matches
                // the labels init reads. If partial is checked but neither friends nor fans is,
                // nothing is sent and the screen just closes.
                if (openRadio.isChecked()) {
                    ICommand command = new ICommand(666005);
                    command.setData("公开");
                    Facede.getInstance().sendCommand(command);
                } else if (friendsRadio.isChecked()) {
                    ICommand command = new ICommand(666006);
                    command.setData("我的好友");
                    Facede.getInstance().sendCommand(command);
                } else if (fansRadio.isChecked()) {
                    ICommand command = new ICommand(666007);
                    command.setData("我的粉丝");
                    Facede.getInstance().sendCommand(command);
                }
                finish();
                break;
        }
    }
}
