package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.Area;
import com.raldefen.onlinefinance.db.AreaDao;
import com.raldefen.onlinefinance.ui.adapter.AreaAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.LetterIndexView;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-level province/city/area picker. Results go back as intent extras under the KEY_* names.
 * Name extras with the same keys in the launching intent pre-select each level in turn.
 */
public class AreaSelectionActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LetterIndexView.LetterSelectListener {
    public static final String KEY_ADDRESS_NAME = "address_name";
    public static final String KEY_PROVINCE_CODE = "province_code";
    public static final String KEY_CITY_CODE = "city_code";
    public static final String KEY_AREA_CODE = "area_code";
    public static final String KEY_PROVINCE_NAME = "province_name";
    public static final String KEY_CITY_NAME = "city_name";
    public static final String KEY_AREA_NAME = "area_name";
    public static final String KEY_CHOOSE_AREA = "chooseArea";
    public static final String KEY_SHOW_OTHER = "showOther";
    public static final String KEY_BIND_BANK = "bind_bank";
    public static final int LEVEL_PROVINCE = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_AREA = 3;
    /**
     * Left padding of the chosen-level labels: city rows get one step (13dp), area rows get two
     * (26dp).
     */
    public static final int indentWidth = Tools.dip2px(13);

    private ImageView topAnimationView;
    private ImageView bottomAnimationView;
    private int currentLevel = LEVEL_PROVINCE;
    private Area selectedProvince;
    private Area selectedCity;
    private Area selectedArea;
    private LinearLayout selectedItemsLayout;
    private LevelSlideAnimator provinceSlide;
    private LevelSlideAnimator citySlide;
    private LevelSlideAnimator areaSlide;
    private LinearLayout animationLayout;
    private boolean chooseArea;
    private boolean bindBank = false;
    private ListView mListView;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    /**
     * Height of one chosen-level row. The overlay for level N is pushed down (N-1) times this,
     * e.g. 100dp at the area level.
     */
    private final int itemHeight = Tools.dip2px(50);
    private Handler mHandler;
    private AreaDao areaDao;
    private List<Area> provinces;
    private List<Area> cities;
    private List<Area> districts;
    private LetterIndexView letterIndexView;
    /**
     * 是否显示“其他”及港澳台地区
     */
    private boolean showOther;
    /**
     * 数据库中没有省份数据时，使用本地的数据文件
     */
    private boolean usingLocalData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_select_district_layout);
        this.mHandler = new Handler();
        this.initData();
        this.initViews();
        // Must run after initData and initViews because it needs the province list, its adapter
        // and the list view.
        startSelectionChain();
    }

    /**
     * Each level is restored only from the previous level's done callback. The inner arguments
     * read cities/cityAdapter and districts/areaAdapter when the callback runs, so they see what
     * the previous level just created.
     */
    private void startSelectionChain() {
        restoreSelection(KEY_PROVINCE_NAME, provinces, provinceAdapter, new SelectionDoneCallback() {
            @Override
            public void onSelectionDone() {
                restoreSelection(KEY_CITY_NAME, cities, cityAdapter, new SelectionDoneCallback() {
                    @Override
                    public void onSelectionDone() {
                        restoreSelection(KEY_AREA_NAME, districts, areaAdapter, new SelectionDoneCallback() {
                            @Override
                            public void onSelectionDone() {
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * On a name match, the list is hidden and scrolled to the row. The selection is then replayed
     * as a tap once the adapter reports that row's view, since the slide needs the view's bounds.
     * With no match the list is shown again and the chain stops, because the callback never fires.
     */
    private void restoreSelection(String areaNameKey, List<Area> levelAreas, AreaAdapter adapter, final SelectionDoneCallback callback) {
        int targetPosition = findIntentSelectionIndex(areaNameKey, levelAreas);
        if (targetPosition >= 0) {
            mListView.setVisibility(View.INVISIBLE);
            mListView.setSelection(targetPosition);
            adapter.notifyDataSetChanged();
            adapter.setPendingCallback(targetPosition, new AreaAdapter.OnViewReadyListener() {
                @Override
                public void onViewReady(View view, int position) {
                    onLevelItemSelected(view, position, callback);
                }
            });
        } else if (levelAreas != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first index whose name equals the extra exactly, or -1 when the extra is empty
     * or absent or nothing matches. levelAreas is read only when the extra is non-empty.
     */
    private int findIntentSelectionIndex(String areaNameKey, List<Area> levelAreas) {
        String expectedAreaName = getIntent().getStringExtra(areaNameKey);
        if (!StringUtil.isEmpty(expectedAreaName)) {
            for (int i = 0; i < levelAreas.size(); i++) {
                if (levelAreas.get(i).getAreaName().equals(expectedAreaName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void setBackText() {
        Button button = (Button) findViewById(R.id.btnBack);
        if (button != null) {
            button.setText(getString(R.string.common_cancel));
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void initData() {
        this.areaDao = new AreaDao();
        provinces = areaDao.findAllProvince();
        // Only an empty database result switches to the local data file. usingLocalData then
        // routes every later city and district lookup to the local loaders too.
        if (provinces != null && provinces.size() < 1) {
            usingLocalData = true;
            provinces = areaDao.getAllProvince(this);
        }
        showOther = getIntent().getBooleanExtra(KEY_SHOW_OTHER, true);
        bindBank = getIntent().getBooleanExtra(KEY_BIND_BANK, false);
        List<Area> toRemoveData = new ArrayList<>();
        // Drops the entry named exactly "其他" (case ignored) and any name containing the Hong Kong,
        // Macau or Taiwan names. Matches are collected first and removed afterwards.
        if (!showOther) {
            for (int i = provinces.size() - 1; i >= 0; i--) {
                Area area = provinces.get(i);
                if ("其他".equalsIgnoreCase(area.getAreaName()) || area.getAreaName().contains("香港") || area.getAreaName().contains("澳门") || area.getAreaName().contains("台湾")) {
                    toRemoveData.add(area);
                }
            }
            provinces.removeAll(toRemoveData);
        }
        this.provinceAdapter = new AreaAdapter(this.getApplicationContext(), provinces, LEVEL_PROVINCE);
        // When false, picking a city returns at once and the district level is never shown.
        this.chooseArea = this.getIntent().getBooleanExtra(KEY_CHOOSE_AREA, true);
    }

    private void initViews() {
        this.mListView = (ListView) this.findViewById(R.id.lvDistrict);
        this.letterIndexView = (LetterIndexView) this.findViewById(R.id.index);
        this.animationLayout = (LinearLayout) this.findViewById(R.id.linearlayout_animation);
        this.topAnimationView = (ImageView) this.findViewById(R.id.iv_animation_top);
        this.bottomAnimationView = (ImageView) this.findViewById(R.id.iv_animation_bottom);
        this.selectedItemsLayout = (LinearLayout) this.findViewById(R.id.linearlayout_select_item);
        this.mListView.setOnItemClickListener(this);
        this.mListView.setAdapter(this.provinceAdapter);
        letterIndexView.setCallBack(this);
    }

    /**
     * 返回结果
     */
    private void returnResult() {
        // Every level gets both code and name extras, as empty strings when that level was not
        // chosen. The address is the chosen names joined with no separator, e.g. "A" + "B" gives
        // "AB".
        Intent intent = new Intent();
        StringBuilder addressBuilder = new StringBuilder();
        if (this.selectedProvince != null) {
            addressBuilder.append(this.selectedProvince.getAreaName());
            intent.putExtra(KEY_PROVINCE_CODE, this.selectedProvince.getAreaCode());
            intent.putExtra(KEY_PROVINCE_NAME, this.selectedProvince.getAreaName());
        } else {
            intent.putExtra(KEY_PROVINCE_CODE, "");
            intent.putExtra(KEY_PROVINCE_NAME, "");
        }
        if (this.selectedCity != null) {
            addressBuilder.append(this.selectedCity.getAreaName());
            intent.putExtra(KEY_CITY_CODE, this.selectedCity.getAreaCode());
            intent.putExtra(KEY_CITY_NAME, this.selectedCity.getAreaName());
        } else {
            intent.putExtra(KEY_CITY_CODE, "");
            intent.putExtra(KEY_CITY_NAME, "");
        }
        if (this.selectedArea != null) {
            addressBuilder.append(this.selectedArea.getAreaName());
            intent.putExtra(KEY_AREA_CODE, this.selectedArea.getAreaCode());
            intent.putExtra(KEY_AREA_NAME, this.selectedArea.getAreaName());
        } else {
            intent.putExtra(KEY_AREA_CODE, "");
            intent.putExtra(KEY_AREA_NAME, "");
        }
        intent.putExtra(KEY_ADDRESS_NAME, addressBuilder.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Listview条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onLevelItemSelected(view, position, null);
    }

    /**
     * A null callback means a user tap. Non-null means a restore from the intent, and then an
     * empty child list does not finish the activity. Choosing a level clears every selection below
     * it.
     */
    private void onLevelItemSelected(View view, int position, SelectionDoneCallback callback) {
        switch (currentLevel) {
            case LEVEL_PROVINCE: {
                selectedProvince = provinceAdapter.getArea(position);
                selectedCity = null;
                selectedArea = null;
                // Local data uses the same city loader either way; only the database query differs
                // for bank binding.
                if (bindBank) {
                    if (usingLocalData) {
                        cities = areaDao.getPtovinceCity(this, selectedProvince.getAreaCode());
                    } else {
                        cities = areaDao.findCityByProvinceSpecial(selectedProvince.getAreaCode());
                    }
                } else {
                    if (usingLocalData) {
                        cities = areaDao.getPtovinceCity(this, selectedProvince.getAreaCode());
                    } else {
                        cities = areaDao.findCityByProvince(selectedProvince.getAreaCode());
                    }
                }
                // 如果对传入的地区没有下级选取，直接返回结果
                if (cities.isEmpty() && callback == null) {
                    returnResult();
                } else {
                    scrollAndAdvance(selectedProvince, LEVEL_PROVINCE, view, mListView, callback);
                }
                // The letter index is hidden below the province level. Only the province change
                // button shows it again.
                letterIndexView.setVisibility(View.GONE);
                break;
            }
            case LEVEL_CITY: {
                selectedCity = cityAdapter.getArea(position);
                selectedArea = null;
                // isChooseAreaEnabled ignores its argument and returns the chooseArea flag.
                if (!isChooseAreaEnabled(selectedCity)) {
                    if (callback == null) {
                        returnResult();
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                    }
                } else if (!bindBank) {
                    if (usingLocalData) {
                        districts = areaDao.getCityArea(this, selectedCity.getAreaCode());
                    } else {
                        districts = areaDao.findDistrictByCity(selectedCity.getAreaCode());
                    }
                    if (districts.isEmpty() && callback == null) {
                        returnResult();
                    } else {
                        scrollAndAdvance(selectedCity, LEVEL_CITY, view, mListView, callback);
                    }
                } else if (callback == null) {
                    returnResult();
                } else {
                    mListView.setVisibility(View.VISIBLE);
                }
                letterIndexView.setVisibility(View.GONE);
                break;
            }
            case LEVEL_AREA:
                selectedArea = areaAdapter.getArea(position);
                // During a restore the area is collapsed like the other levels instead of
                // returning, so the screen stays open on the restored choice.
                if (callback != null) {
                    scrollAndAdvance(selectedArea, LEVEL_AREA, view, mListView, callback);
                } else {
                    selectedArea = areaAdapter.getArea(position);
                    areaAdapter.notifyDataSetChanged();
                    returnResult();
                }
                letterIndexView.setVisibility(View.GONE);
                break;
        }
    }

    private boolean isChooseAreaEnabled(final Area targetArea) {
        return chooseArea;
    }

    /**
     * If the row's bottom is below the list, the list is scrolled by the overflow and the snapshot
     * is taken 200ms later, once the row is in place. Example: bottom 900, height 800 gives a
     * 100px scroll. The snapshot must precede addLevelItemView, which swaps in the next level's
     * adapter. The callback goes last because the next restore needs that new adapter.
     */
    private void scrollAndAdvance(final Area selectedLevelArea, final int level, final View selectedView, final ListView listView, final SelectionDoneCallback callback) {
        int selectedItemLastYPos = selectedView.getBottom();
        int listviewHeight = listView.getHeight();

        if (selectedItemLastYPos - listviewHeight > 0) {
            listView.smoothScrollBy(selectedItemLastYPos - listviewHeight, 50);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareSlideAnimation(selectedView, listView, level, callback);
                    addLevelItemView(selectedLevelArea, level);
                    if (callback != null) {
                        callback.onSelectionDone();
                    }
                }
            }, 200);
        } else {
            prepareSlideAnimation(selectedView, listView, level, callback);
            addLevelItemView(selectedLevelArea, level);
            if (callback != null) {
                callback.onSelectionDone();
            }
        }
    }

    /**
     * 添加地区级别显示
     *
     * @param selectedLevelArea 需要添加的地区
     * @param level             地区级别
     */
    private void addLevelItemView(final Area selectedLevelArea, final int level) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent; the layout params are supplied at addView.
        View newItemView = layoutInflater.inflate(R.layout.my_select_district_item, null);
        LinearLayout mLinearLayout = (LinearLayout) newItemView.findViewById(R.id.linearlayout_content);
        TextView levelTextView = (TextView) newItemView.findViewById(R.id.itemText);
        Button cgButton = (Button) newItemView.findViewById(R.id.btn_change);
        cgButton.setVisibility(View.VISIBLE);
        levelTextView.setText(selectedLevelArea.getAreaName());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The tag carries the level, which onClick uses to choose the level to reopen.
        cgButton.setTag(level);
        selectedItemsLayout.addView(newItemView, lp);
        cgButton.setOnClickListener(this);

        if (level == LEVEL_PROVINCE) {
            // The adapter is replaced only for a non-null list, but the level advances regardless.
            if (cities != null) {
                cityAdapter = new AreaAdapter(this.getApplicationContext(), cities, LEVEL_CITY);
                mListView.setAdapter(cityAdapter);
            }
            currentLevel = LEVEL_CITY;
        } else if (level == LEVEL_CITY) {
            if (districts != null) {
                mLinearLayout.setPadding(indentWidth, 0, 0, 0);
                areaAdapter = new AreaAdapter(this.getApplicationContext(), districts, LEVEL_AREA);
                mListView.setAdapter(areaAdapter);
            }
            currentLevel = LEVEL_AREA;
        } else {
            mLinearLayout.setPadding(indentWidth * 2, 0, 0, 0);
            // No level follows the area, so the list is hidden.
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 准备地区动态显示的相关数据
     */
    private void prepareSlideAnimation(View selectedView, ListView listView, int level, SelectionDoneCallback callback) {
        // Snapshots the list and cuts it at the bottom of the chosen row. The top part slides up
        // until only its last itemHeight pixels remain, and the bottom part slides down out of
        // view. Example: height 800, row bottom 300 gives a 300px top and a 500px bottom. With the
        // row at the very bottom there is no bottom part. The first visible position and its
        // offset are kept so expanding can restore the scroll.
        int itemIndexBottomPos = selectedView.getBottom();
        Bitmap bitmap = createViewBitmap(listView);
        int topBmpHeight = bitmap.getHeight();
        int topBmpWidth = bitmap.getWidth();
        Bitmap bmpTop;
        Bitmap bmpBottom = null;
        int firstVisiblePostion = listView.getFirstVisiblePosition();
        int top = 0;
        View firstPositionView = listView.getChildAt(0);
        if (firstPositionView != null) {
            top = firstPositionView.getTop();
        }
        if (topBmpHeight > itemIndexBottomPos) {
            bmpBottom = Bitmap.createBitmap(bitmap, 0, itemIndexBottomPos, topBmpWidth, topBmpHeight - itemIndexBottomPos);
            bmpTop = Bitmap.createBitmap(bitmap, 0, 0, topBmpWidth, itemIndexBottomPos);
        } else {
            bmpTop = bitmap;
        }

        LevelSlideAnimator slideAnimator;
        if (level == LEVEL_PROVINCE) {
            // One animator per level. It always exists before that level's change button, because
            // this runs before addLevelItemView. A new pick at the same level replaces it.
            provinceSlide = slideAnimator = new LevelSlideAnimator(bmpBottom, bmpTop, level, firstVisiblePostion, top);
        } else if (level == LEVEL_CITY) {
            citySlide = slideAnimator = new LevelSlideAnimator(bmpBottom, bmpTop, level, firstVisiblePostion, top);
        } else {
            areaSlide = slideAnimator = new LevelSlideAnimator(bmpBottom, bmpTop, level, firstVisiblePostion, top);
        }
        // A restore stores the snapshot for a later expand but plays no collapse.
        if (callback == null) {
            slideAnimator.collapseSlide();
        }
    }

    /**
     * listview的完整截图
     *
     * @param view 需要截图的view
     * @return 完整截图Bitmap
     */
    public Bitmap createViewBitmap(View view) {
        Bitmap returnedBitmap = null;
        if (view == null) {
            return null;
        }
        // The bitmap matches the view's current size; Bitmap.createBitmap throws when the width or
        // height is 0.
        returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;

    }

    /**
     * 动画显示
     */
    private class LevelSlideAnimator implements Animation.AnimationListener {
        private final int animationDuration = 500;
        private Bitmap bottomBitmap;
        private Bitmap topBitmap;
        private int level;
        private int firstVisiblePosition;
        private int firstChildTop;
        private boolean expanding;

        private LevelSlideAnimator(Bitmap bottomBitmap, Bitmap topBitmap, int level, int firstVisiblePosition, int firstChildTop) {
            this.bottomBitmap = bottomBitmap;
            this.topBitmap = topBitmap;
            this.level = level;
            this.firstVisiblePosition = firstVisiblePosition;
            this.firstChildTop = firstChildTop;
        }

        private void collapseSlide() {
            expanding = false;
            animationLayout.setVisibility(View.VISIBLE);
            topAnimationView.clearAnimation();
            bottomAnimationView.clearAnimation();
            // Offsets the overlay below the rows of the levels already chosen above it.
            if (level == LEVEL_PROVINCE) {
                animationLayout.setPadding(0, 0, 0, 0);
            } else if (level == LEVEL_CITY) {
                animationLayout.setPadding(0, itemHeight, 0, 0);
            } else if (level == LEVEL_AREA) {
                animationLayout.setPadding(0, itemHeight * 2, 0, 0);
            }
            topAnimationView.setImageBitmap(topBitmap);
            TranslateAnimation taTop = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -topBitmap.getHeight() + itemHeight);
            taTop.setDuration(animationDuration);
            // Keeps the image at its end position until onAnimationEnd hides the overlay.
            taTop.setFillAfter(true);
            topAnimationView.startAnimation(taTop);

            if (bottomBitmap != null) {
                bottomAnimationView.setImageBitmap(bottomBitmap);
                TranslateAnimation taBottom = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomBitmap.getHeight());
                taBottom.setDuration(animationDuration);
                taBottom.setFillAfter(true);
                bottomAnimationView.startAnimation(taBottom);
            }
            // The listener is attached only to the top animation. Both animations last 500ms, so
            // its end stands for both.
            taTop.setAnimationListener(this);
        }

        private void expandSlide() {
            expanding = true;
            animationLayout.setVisibility(View.VISIBLE);
            topAnimationView.setImageBitmap(topBitmap);
            TranslateAnimation taTop = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -topBitmap.getHeight() + itemHeight,
                    Animation.ABSOLUTE, 0);
            taTop.setDuration(animationDuration);
            taTop.setFillAfter(true);
            topAnimationView.startAnimation(taTop);

            if (bottomBitmap != null) {
                bottomAnimationView.setImageBitmap(bottomBitmap);
                TranslateAnimation taBottom = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomBitmap.getHeight(),
                        Animation.ABSOLUTE, 0);
                taBottom.setDuration(animationDuration);
                taBottom.setFillAfter(true);
                bottomAnimationView.startAnimation(taBottom);
            }
            taTop.setAnimationListener(this);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a collapse this only hides the overlay. After an expand it restores that
            // level's adapter and scroll, and drops the chosen-level rows at and below it.
            animationLayout.setVisibility(View.GONE);
            topAnimationView.clearAnimation();
            bottomAnimationView.clearAnimation();
            if (expanding) {
                mListView.setVisibility(View.VISIBLE);
                if (level == LEVEL_PROVINCE) {
                    selectedItemsLayout.removeAllViews();
                    mListView.setAdapter(provinceAdapter);
                } else if (level == LEVEL_CITY) {
                    if (selectedItemsLayout.getChildCount() >= 3) {
                        // Index 2 is removed before 1 so the area row is not shifted into index 1
                        // first.
                        selectedItemsLayout.removeViewAt(2);
                        selectedItemsLayout.removeViewAt(1);
                    } else if (selectedItemsLayout.getChildCount() == 2) {
                        selectedItemsLayout.removeViewAt(1);
                    }
                    mListView.setAdapter(cityAdapter);
                } else if (level == LEVEL_AREA) {
                    // Relies on the area row at index 2 having been added by addLevelItemView.
                    selectedItemsLayout.removeViewAt(2);
                    mListView.setAdapter(areaAdapter);
                }
                mListView.setSelectionFromTop(firstVisiblePosition, firstChildTop);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_change) {
            // The tag holds a level constant, not a list position.
            int position = (Integer) view.getTag();
            if (position == LEVEL_PROVINCE) {
                // expandSlide does not set the padding itself, so it is set here first.
                animationLayout.setPadding(0, 0, 0, 0);
                provinceSlide.expandSlide();
                currentLevel = LEVEL_PROVINCE;
                letterIndexView.setVisibility(View.VISIBLE);
            } else if (position == LEVEL_CITY) {
                animationLayout.setPadding(0, itemHeight, 0, 0);
                citySlide.expandSlide();
                currentLevel = LEVEL_CITY;
            } else {
                animationLayout.setPadding(0, itemHeight * 2, 0, 0);
                areaSlide.expandSlide();
                currentLevel = LEVEL_AREA;
            }
        }
    }

    /**
     * 字母滚动事件
     */
    @Override
    public void onLetterSelected(String letter) {
        // Jumps to the first province with that first letter. Nothing happens at other levels or
        // when no province matches.
        if (currentLevel == LEVEL_PROVINCE) {
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getFirstLetter().equals(letter)) {
                    mListView.setSelection(i);
                    return;
                }
            }
        }

    }

    @Override
    public void onSelectionReleased() {

    }

    /**
     * Passed only on the restore path; its presence switches off early returns and collapse
     * animations.
     */
    private interface SelectionDoneCallback {
        void onSelectionDone();
    }
}
