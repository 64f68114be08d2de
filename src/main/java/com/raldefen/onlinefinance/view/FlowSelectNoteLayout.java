/*
 * Shows a wrapping set of selectable tags, inflating one item view for each map passed in. Each
 * map is stored as its item's tag: KEY_SHOW supplies the label, and an optional Boolean under
 * KEY_DEFAULT_SELECT picks the first style. A click hands the map to the registered
 * NoteClickListener, whose return value alone decides whether the item gets the selected or the
 * normal background and text colour. The layout keeps no selection state of its own.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

import java.util.HashMap;
import java.util.List;

/**
 * 可选择标签流式布局
 */
public class FlowSelectNoteLayout extends FlowLayout implements View.OnClickListener {
    /**
     * Map keys: KEY_SHOW holds the label value, KEY_DEFAULT_SELECT the Boolean for the starting
     * state.
     */
    public final static String KEY_SHOW = "show_key", KEY_DEFAULT_SELECT = "default_select"; // 显示字段,默认选中字段
    /**
     * 选中时的背景
     */
    private int selectedBackgroundRes = R.drawable.icon_note_green_s;
    /**
     * 未选中时的背景
     */
    private int normalBackgroundRes = R.drawable.icon_note_green;
    /**
     * 选中时的字体颜色
     */
    private int selectedTextColor;
    /**
     * 未选中时的字体颜色
     */
    private int normalTextColor;

    // 点击事件监听器
    private NoteClickListener noteClickListener;

    public FlowSelectNoteLayout(Context context) {
        super(context);
        // Both colours start as the same resource, so by default selected and normal items differ
        // only in background.
        selectedTextColor = context.getResources().getColor(R.color.color_29CA88);
        normalTextColor = context.getResources().getColor(R.color.color_29CA88);
    }

    public FlowSelectNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedTextColor = context.getResources().getColor(R.color.color_29CA88);
        normalTextColor = context.getResources().getColor(R.color.color_29CA88);
    }

    /**
     * A null list adds nothing; addNote skips null entries.
     */
    public void addNotes(List<HashMap<String, Object>> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addNote(list.get(i));
            }
        }
    }

    /**
     * 设置每个标签的背景
     *
     */
    public void setBackgroundResources(int normal, int selected) {
        // Only stored; items already added keep their background until they are clicked.
        this.normalBackgroundRes = normal;
        this.selectedBackgroundRes = selected;
    }

    /**
     * 设置标签的字体的颜色
     *
     */
    public void setTextColors(int normal, int selected) {
        this.selectedTextColor = selected;
        this.normalTextColor = normal;
    }

    @SuppressWarnings("deprecation")
    public void addNote(HashMap<String, Object> note) {
        // Null maps add no item.
        if (note == null) {
            return;
        }
        // 加载标签的view
        View addBonusView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_flow_select_note_item, null);
        addBonusView.setOnClickListener(this);
        // The map travels as the view tag so onClick can pass it back to the listener.
        addBonusView.setTag(note);

        TextView tvNote = (TextView) addBonusView.findViewById(R.id.tv_note);
        // String.valueOf shows a missing KEY_SHOW value as the text "null".
        tvNote.setText(String.valueOf(note.get(KEY_SHOW)));
        if (note.containsKey(KEY_DEFAULT_SELECT)) {
            // When present, the value must be a non-null Boolean, or the cast and unboxing throw.
            if ((Boolean) note.get(KEY_DEFAULT_SELECT)) {
                addBonusView.setBackgroundResource(selectedBackgroundRes);
                tvNote.setTextColor(selectedTextColor);
            } else {
                addBonusView.setBackgroundResource(normalBackgroundRes);
                tvNote.setTextColor(normalTextColor);
            }
        } else {
            addBonusView.setBackgroundResource(normalBackgroundRes);
            tvNote.setTextColor(normalTextColor);
        }
        addView(addBonusView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }



    /**
     * 设置监听
     *
     * @param onNoteClickLinstener
     */
    public void setOnNoteClickLinstener(NoteClickListener onNoteClickLinstener) {
        // onClick calls this listener without a null check, so it has to be set before any item
        // can be clicked.
        this.noteClickListener = onNoteClickLinstener;
    }

    @Override
    public void onClick(View view) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> note = (HashMap<String, Object>) view.getTag();
        // The listener's answer is the new state; returning true on every click keeps the item
        // selected.
        boolean selected = this.noteClickListener.onNoteClick(note);
        TextView tvNote = (TextView) view.findViewById(R.id.tv_note);
        if (selected) {
            view.setBackgroundResource(selectedBackgroundRes);
            tvNote.setTextColor(selectedTextColor);
        } else {
            view.setBackgroundResource(normalBackgroundRes);
            tvNote.setTextColor(normalTextColor);
        }
    }

    /**
     * Callback that decides an item's selected state on each click.
     */
    public interface NoteClickListener {
        /**
         * 标签点击事件监听
         *
         * @param note
         *            标签的值
         * @return 标签是否选中
         */
        boolean onNoteClick(HashMap<String, Object> note);
    }
}
