package com.raldefen.onlinefinance.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.Area;
import com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity;
import com.raldefen.onlinefinance.ui.activity.SingleEdittextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The province/city/district picker (local area data) and the single-line text screen. */
@RunWith(RobolectricTestRunner.class)
public class AreaAndTextPickersTest {

    /** Province, city and district tapped in turn come back with their codes and the joined address. */
    @Test
    public void areaIsPickedLevelByLevel() {
        AreaSelectionActivity picker = StartTestSupport.start(AreaSelectionActivity.class, null);
        ListView list = (ListView) StartTestSupport.findById(picker, "lvDistrict");
        tap(list, "上海市");
        tap(list, "上海市");
        tap(list, "黄浦区");

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("310000", result.getStringExtra(AreaSelectionActivity.KEY_PROVINCE_CODE));
        assertEquals("310100", result.getStringExtra(AreaSelectionActivity.KEY_CITY_CODE));
        assertEquals("310101", result.getStringExtra(AreaSelectionActivity.KEY_AREA_CODE));
        assertEquals("上海市上海市黄浦区", result.getStringExtra(AreaSelectionActivity.KEY_ADDRESS_NAME));
    }

    /** Text shorter than the minimum is refused and the screen stays open. */
    @Test
    public void shortTextIsRefused() {
        SingleEdittextActivity edit = StartTestSupport.start(SingleEdittextActivity.class, new Intent()
                .putExtra(SingleEdittextActivity.IntentExtras.TITLE, "公司名称")
                .putExtra(SingleEdittextActivity.IntentExtras.MIN_LENGTH, 4)
                .putExtra(SingleEdittextActivity.IntentExtras.MAX_LENGTH, 20));
        EditText input = (EditText) StartTestSupport.findById(edit, "et_input");
        input.setText(" 公司 ");
        StartTestSupport.click(StartTestSupport.findById(edit, "right_btn"));
        assertFalse(edit.isFinishing());
        assertTrue(StartTestSupport.shownToastTexts().contains("内容不能少于4个字"));

        input.setText("公司名称A");
        StartTestSupport.click(StartTestSupport.findById(edit, "right_btn"));
        assertTrue(edit.isFinishing());
        assertEquals("公司名称A", shadowOf(edit).getResultIntent()
                .getStringExtra(SingleEdittextActivity.ResultExtras.TEXT));
    }

    /** Taps the row with that name as a finger would, then lets the slide to the next level run. */
    private static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Area) adapter.getItem(i)).getAreaName())) {
                position = i;
                break;
            }
        }
        assertTrue(name + " is listed", position >= 0);
        list.setSelection(position);
        StartTestSupport.settle(50);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, adapter.getItemId(position));
        StartTestSupport.idleFor(Duration.ofSeconds(2));
        StartTestSupport.settle(100);
    }
}
