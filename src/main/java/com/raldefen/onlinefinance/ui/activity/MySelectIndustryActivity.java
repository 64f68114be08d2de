/*
 * Lists industries from a string-array resource. When one is tapped, it marks that row selected
 * and opens MyWritePositionActivity with the row's 1-based id and its label. A successful return
 * from that screen closes this one as well, so the choice flows straight back to whoever opened
 * the list.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.ui.adapter.IndustryAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择行业
 *
 */
public class MySelectIndustryActivity extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener {
    private IndustryAdapter industryAdapter;
    private ListView industryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_select_industry_layout);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        industryListView = (ListView) findViewById(R.id.lvIndustry);
        ArrayList<String> industryList = new ArrayList<String>();
        // The order of the resource array defines the ids sent on tap, so reordering it changes
        // which id each industry gets.
        industryList.addAll(Arrays.asList(getResources().getStringArray(R.array.select_industry)));
        industryAdapter = new IndustryAdapter(getApplicationContext(), industryList);
        industryListView.setAdapter(industryAdapter);
        industryListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        industryAdapter.setSelectedPosition(position);
        industryAdapter.notifyDataSetChanged();
        // The industry id is position + 1, so the first row (position 0) sends id 1. The label is
        // read back from the adapter.
        startActivityForResult(new Intent(getApplicationContext(),
                MyWritePositionActivity.class).putExtra("industryTypeId",
                position + 1).putExtra("industry", industryAdapter.getItem(position).toString()), 101);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK finishes. Cancelling the position screen leaves the list
        // open for another choice.
        if (resultCode == RESULT_OK && requestCode == 101) {
            finish();
        }
    }
}
