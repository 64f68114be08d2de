/*
 * Builds a label row from the view_item_label layout: an optional left view, a title, a note text,
 * an optional right image and two dividers. The two-argument constructor inflates the layout and
 * applies the ItemLabelView styleable attributes. Callers then change texts, colors, sizes and the
 * right image through the setters. The one-argument constructor skips init and leaves the children
 * null, which the null-checked setters tolerate.
 */
package com.raldefen.onlinefinance.ui.activity.investigate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class ItemLabelView extends LinearLayout {
    private TextView tvTitle;  // 主标题
    public TextView getTvNote() {
		return tvNote;
	}

	/**
	 * Only replaces the field. The new TextView is not added to the layout, yet later note setters
	 * act on it instead of the inflated note view.
	 */
	public void setTvNote(TextView tvNote) {
		this.tvNote = tvNote;
	}

	private TextView tvNote;   // 副标题
    private View leftImg;     // 左边的图片
    private ImageView rightImg;    // 右边的图片
    private View rightDivideLine;

    public ImageView getRigthImg() {
        return rightImg;
    }

    /**
     * Only replaces the field. The inflated image stays in the layout, while the right-image
     * setters now act on the new view.
     */
    public void setRigthImg(ImageView rigthImg) {
        this.rightImg = rigthImg;
    }

    private View divideLine;  // 分割线

    public ItemLabelView(Context context) {
        super(context);
    }

    public ItemLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_item_label, this, true);
        leftImg = (View) v.findViewById(R.id.leftImg);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvNote = (TextView) v.findViewById(R.id.tvNote);
        divideLine = (View) v.findViewById(R.id.divide);
        rightImg = (ImageView) v.findViewById(R.id.rightImg);
        rightDivideLine = (View) v.findViewById(R.id.rigthDivide);

        // The indices below are positions in the ItemLabelView styleable array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLabelView);
        String strTitle = typedArray.getString(R.styleable.ItemLabelView_ilvTitle);
        String strNote = typedArray.getString(R.styleable.ItemLabelView_ilvNote);
        // Title and note colors fall back to fixed defaults. The padding defaults to 0 and goes on
        // the note's left edge only, with the other three paddings set to 0.
        int titleColor = typedArray.getColor(R.styleable.ItemLabelView_ilvTitleColor, Color.parseColor("#2AC887"));
        int noteColor = typedArray.getColor(R.styleable.ItemLabelView_ilvNoteColor, Color.parseColor("#fc5b14"));
        int notePadding = typedArray.getDimensionPixelSize(R.styleable.ItemLabelView_ilvNotePadding, 0);
        boolean showDivide = typedArray.getBoolean(R.styleable.ItemLabelView_ilvShowDivide, false);
        boolean rightDivide = typedArray.getBoolean(R.styleable.ItemLabelView_ilvRightDivide, false);
        boolean showLeftImg = typedArray.getBoolean(R.styleable.ItemLabelView_ilvShowLeftImg, true);
        // -1 marks a missing ilvRightImg. It hides the right image and skips setting a resource.
        int rightResId = typedArray.getResourceId(R.styleable.ItemLabelView_ilvRightImg, -1);
        // Only null is checked here, so an empty string attribute would still replace the layout
        // text.
        if (strTitle != null) {
            tvTitle.setText(strTitle);
        }
        if (strNote != null) {
            tvNote.setText(strNote);
        }
        setRigthImgVisible(rightResId!=-1);
        tvTitle.setTextColor(titleColor);
        tvNote.setTextColor(noteColor);
        tvNote.setPadding(notePadding, 0, 0, 0);
        divideLine.setVisibility(showDivide ? View.VISIBLE : View.GONE);
        rightDivideLine.setVisibility(rightDivide ? View.VISIBLE : View.GONE);
        leftImg.setVisibility(showLeftImg ? View.VISIBLE : View.GONE);
        if(rightResId!=-1){
        	rightImg.setImageResource(rightResId);
        }
        typedArray.recycle();
    }

    public void setContentText(String text) {
        if (tvNote != null) {
            tvNote.setText(text);
        }
    }

    public void setTitleText(String text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
    }

    public void setTitleAndContent(String title, String content) {
        setTitleText(title);
        setContentText(content);
    }

    public void setTitleColor(int color) {
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    public void setContentColor(int color) {
        if (tvNote != null) {
            tvNote.setTextColor(color);
        }
    }

    public void setTitleSize(int size) {
        if (tvTitle != null) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setContentSize(int size) {
        if (tvNote != null) {
            tvNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Hiding uses GONE, so the title gives up its space in the row.
     */
    public void setTitleVisibile(boolean flag) {
        if (tvTitle != null) {
            tvTitle.setVisibility(flag ? VISIBLE : GONE);
        }
    }
    
    public void setRigthImgVisible(boolean flag) {
        if (rightImg != null) {
            rightImg.setVisibility(flag ? VISIBLE : GONE);
        }
    }
    
    /**
     * Sets the image's background rather than its source and leaves its visibility unchanged, so a
     * hidden image stays hidden.
     */
    public void setRigthDrawable(int resId){
    	if(rightImg!=null){
    		rightImg.setBackgroundResource(resId);
    	}
    }

	
}
