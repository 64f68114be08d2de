/*
 * Lists the cities where the quick loan is available. onCreate asks LoanAuthController for the
 * province and city data, and onHandBack receives it for request 12024. initData then flattens it
 * through getCityList into one list for CityListAdapter. Error messages from a failed request are
 * shown as a toast.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.auth.FastBorrowAccreditCity;
import com.raldefen.onlinefinance.bean_cg.auth.FastBorrowAccreditCity.City;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.adapter.CityListAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.ScrollViewListView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速借款已开通城市列表
 */
@ELayout(Layout = R.layout.bid_rapid_guide_city_layout)
public class BidRapidGuideCityActivity extends BelvoRiaBaseActivity {

    @EWidget(id = R.id.listView)
    private ScrollViewListView listView;

    private LoanAuthController controller;
    /**
     * Filled only by the reply to request 12024, and null until then.
     */
    private List<FastBorrowAccreditCity> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LoanAuthController(mediatorName);
        showProgress(null);
        controller.requestFastBorrowAccreditCity();
    }

    @Override
    public void onHandBack(Object data, int id) {
        super.onHandBack(data, id);
        dismissProgress();

        if (id == 12024) {
            ResponseInfo info = (ResponseInfo) data;
            cities = (List<FastBorrowAccreditCity>) info.getData();
            initData();
        }
    }

    private void initData() {
        // With a null or empty reply, the content layout is never made visible.
        if (cities != null && cities.size() != 0) {
            findViewById(R.id.layContent).setVisibility(View.VISIBLE);
            CityListAdapter adapter = new CityListAdapter(this, getCityList());
            listView.setAdapter(adapter);
            listView.setSelection(0);
        }
    }

    public List<City> getCityList() {
        // Flattens the provinces into one list: each province becomes a header row marked
        // isProvince and named after it, followed by its cities. Provinces A with two cities and B
        // with one give five rows: A, its two cities, B, its city. Requires cities to be non-null,
        // which initData checks first.
        List<City> list = new ArrayList<City>();
        for (int i = 0; i < cities.size(); i++) {
            FastBorrowAccreditCity fastBorrowAccreditCity = cities.get(i);
            City city = new City();
            city.isProvince = true;
            city.city = fastBorrowAccreditCity.provinceName;
            list.add(city);
            for (City city2 : fastBorrowAccreditCity.citys) {
                list.add(city2);
            }
        }
        return list;
    }

    @Override
    public void onException(int id, int status, String errorCode,
                            String errorMsg, String errorDisplay) {
        super.onException(id, status, errorCode, errorMsg, errorDisplay);
        if (!StringUtil.isEmpty(errorMsg)) {
            showToast(errorMsg);
        }
    }

}
