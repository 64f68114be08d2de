/*
 * Lets the user draw a new gesture password twice and saves it only when both drawings match. The
 * first completed drawing is kept in firstPassword and the pad is cleared; a second, equal drawing
 * stores the pattern under a key for the user and turns on the gesture flag. The "USAGE" extra
 * then decides whether to open the main screen, return IS_VERIFY_OK to the caller, or simply
 * return RESULT_OK. A mismatch or the reset button clears firstPassword, so drawing starts over.
 * While the user draws, a small grid mirrors which cells are checked, unless track display is
 * turned off.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.lockpattern.LocusPassWordView;
import com.raldefen.onlinefinance.view.lockpattern.PatternCell;

public class MyGesturePasswordDrawActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a screen instance
	 * exists.
	 */
	public static MyGesturePasswordDrawActivity instance = null;

	private Button resetButton;
	private TextView headerText;
	private LocusPassWordView lockPatternView;
	private LinearLayout patternMapLayout;
	/**
	 * Null while waiting for the first drawing; holds that drawing while waiting for the
	 * confirmation.
	 */
	private String firstPassword;
	/**
	 * Read from the "USAGE" extra; it stays null without extras, which leads to the plain
	 * RESULT_OK paths.
	 */
	private String usage;

	private String account;
	private TextView titleText;

	/**
	 * Kept so the result sent back carries the caller's extras plus IS_VERIFY_OK.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.my_gesture_password_set);
		intent = getIntent();
		if (intent.getExtras() != null) {
			usage = getIntent().getExtras().getString("USAGE");
		}

		initViews();
		setListener();
	}

	@Override
	protected boolean canUpdateOperationTimestamp() {
		return false;
	}

	private void initViews() {
		headerText = (TextView) findViewById(R.id.tvGesturePasswordHeader);
		lockPatternView = (LocusPassWordView) findViewById(R.id.lpwGesturePassword);
		patternMapLayout = (LinearLayout) findViewById(R.id.llyGesturePasswordMap);
		resetButton = (Button) findViewById(R.id.btnGesturePasswordReset);
		titleText = (TextView)findViewById(R.id.tvGesturePasswordTitle) ;
		// On screens 640 px wide or less, the pattern view is shrunk to 200 dp square.
		if (Tools.getScreenPixelsWidth(this) <= 640) {
			lockPatternView.getLayoutParams().height = Tools.dip2px(200f);
			lockPatternView.getLayoutParams().width = Tools.dip2px(200f);
		}
		titleText.setText("设置手势密码") ;
		findViewById(R.id.imgClose).setOnClickListener(this);
	}

	private void setListener() {
		resetButton.setOnClickListener(this);

		lockPatternView.setOnCompleteListener(new LocusPassWordView.CompleteListener() {

			@Override
			public void onComplete(String password) {
				// The first drawing is only remembered; the pad is cleared and the title asks for
				// confirmation.
				if (firstPassword == null) {
					firstPassword = password;
					lockPatternView.clearPassword();
					lockPatternView.reset(); // 清空记录手势
					resetButton.setVisibility(View.VISIBLE);//显示
					headerText.setText("");
					titleText.setText("确认手势密码") ;
				} else {
					resetButton.setVisibility(View.GONE);//不显示
					if (firstPassword.equals(password)) {
						AdvancedSP.getInstance().saveStringPref("GESTURE_PSW"+OnLineApplication.getContext().getUserBasicInfo().getUserId(), password);
						// The gesture-on flag is keyed by the stored "lastuserid" value, while the
						// pattern itself is keyed by the user ID from user info.
						String temKey="IS_GESUTRE_ON"+AdvancedSP.getInstance().loadStringPref("lastuserid", "");
						AdvancedSP.getInstance().saveBooleanPref(temKey, true);
						ToastUtil.showToast("手势密码绘制成功");
						if ("JUMP_TO_MAIN".equals(usage)) {
							saveGesturePassword(password);
							Intent i = new Intent(getApplicationContext(),
									MainActivity.class);
							startActivity(i);
						} else if ("NOT_JUMP_BUT_RETURN".equals(usage)) {
							saveGesturePassword(password);
							intent.putExtra("IS_VERIFY_OK", true);
							setResult(RESULT_OK, intent);
						} else {
							setResult(RESULT_OK);
						}
						// Every matching branch ends the screen, including after MainActivity has
						// been started.
						finish();
					} else {
						// On a mismatch, both drawings are discarded and the title goes back to
						// the first-draw prompt.
						headerText.setText("与上一次绘制不一致，请重新绘制");
						firstPassword = null;
						lockPatternView.reset(); // 清空记录手势
						titleText.setText("设置手势密码") ;
					}
				}
			}
		});
		lockPatternView.setOnViewDrawListener(new LocusPassWordView.ViewDrawListener() {

			@Override
			public void onViewDraw(PatternCell[][] cells) {
				// Track display defaults to on when no preference is saved for the current user.
				boolean is_show_trace = AdvancedSP.getInstance().loadBooleanPref("IS_SHOW_TRACK"+OnLineApplication.getCurrentUser().getUserId(), true);
				if (is_show_trace) {

					for (int i = 0; i < cells.length; i++) {
						for (int j = 0; j < cells[i].length; j++) {
							PatternCell pc = cells[i][j];
							// The map layout must hold one LinearLayout per row with one ImageView
							// per cell, in the same [i][j] order as cells.
							ImageView iv = (ImageView) ((LinearLayout) patternMapLayout.getChildAt(i))
									.getChildAt(j);
							if (pc.state == PatternCell.STATE_CHECK) {
								iv.setImageResource(R.drawable.my_small_round_click);
							} else {
								iv.setImageResource(R.drawable.my_small_round_normal);
							}
						}
					}
				}
			}
		});
	}

	private void saveGesturePassword(String password) {
		AdvancedSP.getInstance().saveBooleanPref(account, true);
		AdvancedSP.getInstance().saveStringPref("GESTURE_PSW"+OnLineApplication.getContext().getUserBasicInfo().getUserId(), password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClose:
			finish();
			break;
		case R.id.btnGesturePasswordReset:
			// Discards the first drawing so the next one is again treated as the first.
			firstPassword = null;
			lockPatternView.reset(); // 清空记录手势
			resetButton.setVisibility(View.GONE);//消失
			headerText.setText("");
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back is ignored in JUMP_TO_MAIN mode, so this screen can only be left by finishing the
		// gesture.
		if ("JUMP_TO_MAIN".equals(usage)) {
			return;
		} else if ("NOT_JUMP_BUT_RETURN".equals(usage)) {
			// Reports that no gesture was set, so the caller gets RESULT_OK with IS_VERIFY_OK
			// false.
			intent.putExtra("IS_VERIFY_OK", false);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
