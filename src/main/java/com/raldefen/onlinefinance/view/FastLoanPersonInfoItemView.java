/*
 * Builds one form row in code: a left title, a single-line centre text field, a right arrow image
 * and a bottom divider inside a RelativeLayout. Every constructor calls init, which turns the dp
 * and sp defaults into pixels, lets XML attributes override them, recycles the attribute array and
 * then has initView create and add the four children. The field is laid out between the title and
 * the arrow through the fixed ids 1 and 2. A row that is not editable blocks focus for all its
 * children and disables the field. The public setters and getters act on the children created once
 * in init.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.auth.view.MyEditTextView;

/**
 * 闪电标 填写借款信息时，用于显示一行文字的view
 * 
 */
public class FastLoanPersonInfoItemView extends RelativeLayout{
	
	/**
	 * Divider colour, taken from fpiLineColor or else parsed from defaultLineColor.
	 */
	private int lineColor;

	/**
	 * Divider height in pixels; the 0.5 dp default is cast to int, so a density of 2.0 gives 1 px
	 * and a density of 3.0 gives 1.5, which truncates to 1 px.
	 */
	private int lineHeight;

	/**
	 * Centre text size already in pixels, so it is applied with COMPLEX_UNIT_PX and not scaled a
	 * second time.
	 */
	private int centerTextSize;

	private Context mContext;
	//左边标题
	private String leftTitle;
	//左边字体颜色
	private int leftTextColor;
	//左边字体大小
	private int leftTextSize;
	//中间字体颜色
	private int centerTextColor;
	//中间文字
	private String centerText;
	//提示文字
	private String centerHint;
	//箭头图片
	private ImageView arrowImage;
	//提示文字颜色
	private int hintTextColor;
	/**
	 * Bottom divider, added as the last child.
	 */
	private View lineView;
	/**
	 * Raw int from fpiArrowVisibility, passed straight to setVisibility, so it must hold one of
	 * the View visibility constants.
	 */
	private int arrowVisibility;
	private int arrowResId;
	/**
	 * Stays false unless fpiEditable is true; it decides the focus handling in createEditText.
	 */
	private boolean editable;
	/**
	 * Field and arrow margins, all in pixels after init.
	 */
	private int editLeftMargin;
	private int editRightMargin;
	private int arrowRightMargin;
	/**
	 * Centre input field; getEditText exposes it to callers.
	 */
	private MyEditTextView editText;
	/**
	 * 默认标题字体大小、输入框左右边距
	 */
	private final int defaultLeftTextSize = 15, defaultEditLeftMargin = 5, defaultEditRightMargin = 5;

	/**
	 * 默认内容字体大小
	 */
	private final int defaultCenterTextSize = 15;
	/**
	 * 默认标题字体颜色
	 */
	private final String defaultLeftTextColor = "#828282";
	/**
	 * 默认中间字体颜色
	 */
	private final String defaultCenterTextColor = "#404040";
	/**
	 * 默认提示字体颜色
	 */
	private final String defaultHintTextColor = "#dcdcdc";

	/**
	 * Title view; setLeftTitle writes to it after construction.
	 */
	private TextView leftTitleView;

	//线的左边距
	private int lineLeftMargin;
	//线的右边距
	private int lineRightMargin;


	//线的默认左边距
	private final int defaultLineLeftMargin = 0;
	//线的默认右边距
	private final int defaultLineRightMargin = 0;
	//线的默认高度
	private final float defaultLineHeight = 0.5F;
	//线的默认颜色
	private final String defaultLineColor = "#E9E9E9";

	//左边标题是否显示，默认显示
	private boolean leftVisible = true;
	//是否显示下划线
	private boolean lineVisible = true;

	/**
	 * This constructor has no attributes to read, so every value falls back to its default
	 * before the child views are created.
	 */
	public FastLoanPersonInfoItemView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Used when the row is inflated from XML, so attrs carries the fpi attributes read in init.
	 */
	public FastLoanPersonInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * defStyle goes only to the superclass; init reads the attributes without it.
	 */
	public FastLoanPersonInfoItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Hand-set child ids that the RelativeLayout rules refer to; they only need to be distinct
	 * within this row.
	 */
	public static final int ID_LEFT_TITLE = 1;
	public static final int ID_RIGHT_ARROW = 2;
	public static final int ID_CENTER_EDIT = 5;

	/**
	 * Creates the children, so it must finish before any public setter runs, and those setters
	 * dereference the children.
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		// With null attrs every lookup below returns the default it is given, which is how the
		// one-argument constructor gets defaults.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FastLoanPersonInfoItemView);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Defaults are computed in pixels first so they can be the fallbacks for
		// getDimensionPixelSize below; for example, 5 dp at density 2.0 gives 10 px.
		editLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultEditLeftMargin, dm);
		editRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultEditRightMargin, dm);
		// Text sizes use COMPLEX_UNIT_SP, so the user's font scale is applied to the 15 sp
		// defaults.
		leftTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultLeftTextSize, dm);
		centerTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultCenterTextSize, dm);
		//为下面的线设置默认边距和高度
		lineLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultLineLeftMargin, dm);
		lineRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultLineRightMargin, dm);
		lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultLineHeight, dm);
		//左边标题
		leftTitle = typedArray.getString(R.styleable.FastLoanPersonInfoItemView_fpiLeftTitle);
		//左边标题文字的默认颜色
		leftTextColor = typedArray.getColor(R.styleable.FastLoanPersonInfoItemView_fpiLeftTextColor, Color.parseColor(defaultLeftTextColor));
		//左边标题文字的默认大小
		leftTextSize = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiLeftTextSize, leftTextSize);
		//是否显示左边标题
		leftVisible = typedArray.getBoolean(R.styleable.FastLoanPersonInfoItemView_fpiLeftVisible, leftVisible);
		//输入框左右边距
		editLeftMargin = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiEditLeftMargin, editLeftMargin);
		// An XML margin replaces the 5 dp default entirely rather than adding to it.
		editRightMargin = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiEditRightMargin, editRightMargin);

		//中间显示的文字
		centerText = typedArray.getString(R.styleable.FastLoanPersonInfoItemView_fpiCenterText);
		//中间显示的文字的颜色
		centerTextColor = typedArray.getColor(R.styleable.FastLoanPersonInfoItemView_fpiCenterTextColor, Color.parseColor(defaultCenterTextColor));
		//中间显示的文字的大小
		centerTextSize = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiCenterTextSize, centerTextSize);
		// May be null when fpiCenterHint is absent; the field then shows no hint.
		centerHint = typedArray.getString(R.styleable.FastLoanPersonInfoItemView_fpiCenterHint);
		//提示文字颜色
		hintTextColor = typedArray.getColor(R.styleable.FastLoanPersonInfoItemView_fpiHintTextColor, Color.parseColor(defaultHintTextColor));
		//是否可以编辑
		editable = typedArray.getBoolean(R.styleable.FastLoanPersonInfoItemView_fpiEditable, editable);

		//右边箭头的图片
		arrowResId = typedArray.getResourceId(R.styleable.FastLoanPersonInfoItemView_fpiArrow, R.drawable.arrow_right_gray);
		//箭头距离右边的距离
		arrowRightMargin = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiArrowRightMargin, 0);
		//箭头是否显示
		arrowVisibility = typedArray.getInt(R.styleable.FastLoanPersonInfoItemView_fpiArrowVisibility, View.VISIBLE);

		//是否显示底下的线
		lineVisible = typedArray.getBoolean(R.styleable.FastLoanPersonInfoItemView_fpiLineVisible, lineVisible);
		//底下线离左边的距离
		lineLeftMargin = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiLineLeftMargin, lineLeftMargin);
		//底下线离右边的距离
		lineRightMargin = typedArray.getDimensionPixelSize(R.styleable.FastLoanPersonInfoItemView_fpiLineRightMargin, lineRightMargin);
		//底下线的高度
		lineHeight = typedArray.getDimensionPixelOffset(R.styleable.FastLoanPersonInfoItemView_fpiLineHeight, lineHeight);
		//底下线的颜色
		lineColor = typedArray.getColor(R.styleable.FastLoanPersonInfoItemView_fpiLineColor, Color.parseColor(defaultLineColor));

		// Recycled only after every attribute read, since the array must not be used afterwards.
		typedArray.recycle();

		// Runs last because the create methods read every field set above.
		initView();
	}

	private void initView() {

		//标题
		createLeftTitleView();
		//箭头
		createArrowImage();
		//输入文字的地方
		createEditText();

		//底下线
		createLineView();

		// Adding in this order puts the divider last, so it draws above the other children where
		// they overlap at the bottom.
		addView(leftTitleView);
		addView(editText);
		addView(arrowImage);
		addView(lineView);

	}

	/**
	 * 左边标题的view
	 */
	private void createLeftTitleView() {
		//左边标题
		leftTitleView = new TextView(mContext);
		//left 和 vertical_center
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		// Id 1 is the anchor for the field's RIGHT_OF rule.
		leftTitleView.setId(ID_LEFT_TITLE);
		leftTitleView.setLayoutParams(params);
		leftTitleView.setSingleLine(true);
		// leftTextSize is already in pixels, so the unit is PX.
		leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
		leftTitleView.setTextColor(leftTextColor);
		leftTitleView.setText(leftTitle);
		// GONE rather than INVISIBLE, so a hidden title takes no width.
		leftTitleView.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 输入文字的view
	 */
	private void createEditText() {
		editText = new MyEditTextView(mContext);

		// MATCH_PARENT is narrowed by the LEFT_OF and RIGHT_OF rules to the space between the
		// title and the arrow.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		//to_left 和right
		params.addRule(LEFT_OF, ID_RIGHT_ARROW);
		params.addRule(RIGHT_OF, ID_LEFT_TITLE);
		params.leftMargin = editLeftMargin;
		params.rightMargin = editRightMargin;
		editText.setId(ID_CENTER_EDIT);
		editText.setLayoutParams(params);
		editText.setSingleLine(true);
		// Long text is cut with an ellipsis at the end, on a single line.
		editText.setEllipsize(TextUtils.TruncateAt.END);// 标签末尾处显示省略号
		// Text sits at the right of the field, next to the arrow.
		editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
		editText.setTextColor(centerTextColor);
		editText.setText(centerText);
		editText.setHint(centerHint);
		editText.setHintTextColor(hintTextColor);
		// editText特殊处理
		if (editable) {
			// Only focusability is set here; the field otherwise keeps its default enabled state.
			editText.setFocusable(true);
		} else {
			// Blocking descendant focus on the row keeps every child from taking focus, and
			// disabling the field also stops it from accepting input.
			setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			editText.setFocusable(false);
			editText.setEnabled(false);
		}

	}

	/**
	 * 箭头
	 */
	private void createArrowImage() {
		arrowImage = new ImageView(mContext);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge; id 2 below is the anchor for the field's LEFT_OF rule.
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		//右边距
		params.rightMargin = arrowRightMargin;
		arrowImage.setLayoutParams(params);
		arrowImage.setId(ID_RIGHT_ARROW);
		arrowImage.setImageResource(arrowResId);
		arrowImage.setVisibility(arrowVisibility);
	}

	/**
	 * 底下的线
	 */
	private void createLineView() {
		lineView = new View(mContext);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Pinned to the bottom; its height is replaced by lineHeight two lines down, so
		// WRAP_CONTENT has no effect.
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.leftMargin = lineLeftMargin;
		params.rightMargin = lineRightMargin;
		params.height = lineHeight;
		lineView.setLayoutParams(params);
		lineView.setBackgroundColor(lineColor);
		// Must run after lineView is created above, because setLineVisible dereferences it.
		setLineVisible(lineVisible);
	}

	/**
	 * 设置线是否可见
	 *
	 */
	public void setLineVisible(boolean visibility) {
		// GONE removes the divider from layout rather than only hiding it.
		lineView.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	/**
	 * 设置右边箭头是否可见
	 *
	 */
	public void setRightVisibility(int visibility){
		// Takes View.VISIBLE, INVISIBLE or GONE directly.
		arrowImage.setVisibility(visibility);
	}

	/**
	 * 设置中间的title
	 */
	public void setCenterTitle(String title) {
		// Replaces the field text; with null or empty text the hint shows again.
		this.editText.setText(title);
	}

	/**
	 * 设置左边的title
	 *
	 */
	public void setLeftTitle(String title) {
		this.leftTitleView.setText(title);
	}

	public String getCenterTitle() {
		// Trimmed copy of the field text; for example, "  abc " becomes "abc", and text made only
		// of spaces becomes "".
		return this.editText.getText().toString().trim();
	}

	/**
	 * Returns the live field, so any change a caller makes to it changes this row.
	 */
	public MyEditTextView getEditText() {
		return editText;
	}
}
