/*
 * Backs a list of City rows. getView inflates the item layout only for a new row and stores a
 * CityViewHolder in that row's tag so the row can be reused. bindCity then styles each entry
 * either as a province header or as a plain city. The list is kept by reference, so changes to it
 * appear only after the owner notifies the adapter.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.auth.FastBorrowAccreditCity.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
    private List<City> list;
    private Context context;
    /**
     * The list must not be null, because getCount calls size on it directly.
     */
    public CityListAdapter(Context context,List<City> list){
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating without a parent means the root layout parameters written in the item XML
            // are not applied.
            convertView = inflater.inflate(
                    R.layout.bid_rapid_guide_city_layout_item, null);
            convertView.setTag(holder = new CityViewHolder(convertView));

        } else {
            // A recycled row already carries the holder that was attached when it was first
            // inflated, so the view lookups are not repeated.
            holder = (CityViewHolder) convertView.getTag();
        }
        City city = list.get(position);
        holder.bindCity(city);
        return convertView;
    }

    public class CityViewHolder {
        private TextView cityView;
        private View layoutView;

        public CityViewHolder(View view) {
            layoutView = view.findViewById(R.id.lay);
            cityView = (TextView)view.findViewById(R.id.tvCity);
        }
        public void bindCity(City city){
            cityView.setText(city.city);
            // Both branches set text color, background and padding, so a reused row never keeps
            // the style of the entry it showed before. The padding values are raw pixels, not
            // density-independent units.
            if(city.isProvince){
                cityView.setTextColor(context.getResources().getColor(R.color.color_808080));
                layoutView.setBackgroundColor(context.getResources().getColor(R.color.color_F1F5F7));
                cityView.setPadding(24, 24, 24, 24);
            }else{
                cityView.setTextColor(context.getResources().getColor(R.color.color_000000));
                layoutView.setBackgroundColor(context.getResources().getColor(R.color.white));
                cityView.setPadding(24, 32, 32, 32);
            }
        }
    }
}
