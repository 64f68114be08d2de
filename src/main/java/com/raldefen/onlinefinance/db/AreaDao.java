package com.raldefen.onlinefinance.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.Area;
import com.belvoria.util.log.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据。数据源是 assets/area.json（省 → cities → areas，每项 code、name、letter）。
 * The find* methods query a small SQLite table built from that file at first use; the get*
 * methods read the file directly (the screen's fallback when the table is empty).
 */
public class AreaDao {

    private static final String ASSET_FILE = "area.json";
    private static final String DB_NAME = "area.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "area";
    private static final int LEVEL_PROVINCE = 1;
    private static final int LEVEL_CITY = 2;
    private static final int LEVEL_DISTRICT = 3;
    /** 直辖市：绑卡时城市即直辖市本身 */
    private static final String[] MUNICIPALITIES = {"110000", "120000", "310000", "500000"};

    private static AreaDbHelper dbHelper;
    private static JSONArray cachedJson;

    private final Context context;

    public AreaDao() {
        this.context = OnLineApplication.getContext();
    }

    /* ---------------- 数据库查询 ---------------- */

    public List<Area> findAllProvince() {
        return query("level = ?", new String[]{String.valueOf(LEVEL_PROVINCE)});
    }

    public List<Area> findCityByProvince(String provinceCode) {
        return query("level = ? AND parent_code = ?", new String[]{String.valueOf(LEVEL_CITY), provinceCode});
    }

    /**
     * 绑定银行卡用的城市：直辖市只有它自己一项，其余同 findCityByProvince。
     */
    public List<Area> findCityByProvinceSpecial(String provinceCode) {
        if (isMunicipality(provinceCode)) {
            return query("level = ? AND code = ?", new String[]{String.valueOf(LEVEL_PROVINCE), provinceCode});
        }
        return findCityByProvince(provinceCode);
    }

    public List<Area> findDistrictByCity(String cityCode) {
        return query("level = ? AND parent_code = ?", new String[]{String.valueOf(LEVEL_DISTRICT), cityCode});
    }

    private List<Area> query(String selection, String[] args) {
        List<Area> areas = new ArrayList<Area>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper(context).getReadableDatabase();
            cursor = db.query(TABLE, new String[]{"code", "name", "letter"}, selection, args, null, null,
                    "letter ASC, code ASC");
            while (cursor.moveToNext()) {
                areas.add(newArea(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } catch (Exception e) {
            Logs.logE(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return areas;
    }

    /* ---------------- 直接读数据文件 ---------------- */

    public List<Area> getAllProvince(Context context) {
        List<Area> areas = new ArrayList<Area>();
        JSONArray provinces = readJson(context);
        for (int i = 0; i < provinces.length(); i++) {
            areas.add(fromJson(provinces.optJSONObject(i)));
        }
        return areas;
    }

    public List<Area> getPtovinceCity(Context context, String provinceCode) {
        List<Area> areas = new ArrayList<Area>();
        JSONObject province = findByCode(readJson(context), provinceCode);
        JSONArray cities = province == null ? null : province.optJSONArray("cities");
        if (cities != null) {
            for (int i = 0; i < cities.length(); i++) {
                areas.add(fromJson(cities.optJSONObject(i)));
            }
        }
        return areas;
    }

    public List<Area> getCityArea(Context context, String cityCode) {
        List<Area> areas = new ArrayList<Area>();
        JSONArray provinces = readJson(context);
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject city = findByCode(provinces.optJSONObject(i).optJSONArray("cities"), cityCode);
            if (city != null) {
                JSONArray districts = city.optJSONArray("areas");
                for (int j = 0; districts != null && j < districts.length(); j++) {
                    areas.add(fromJson(districts.optJSONObject(j)));
                }
                break;
            }
        }
        return areas;
    }

    private static JSONObject findByCode(JSONArray array, String code) {
        if (array == null || code == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && code.equals(item.optString("code"))) {
                return item;
            }
        }
        return null;
    }

    private static Area fromJson(JSONObject item) {
        return newArea(item.optString("code"), item.optString("name"), item.optString("letter"));
    }

    private static Area newArea(String code, String name, String letter) {
        Area area = new Area();
        area.setAreaCode(code);
        area.setAreaName(name);
        area.setFirstLetter(letter);
        return area;
    }

    private static boolean isMunicipality(String code) {
        for (String municipality : MUNICIPALITIES) {
            if (municipality.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized JSONArray readJson(Context context) {
        if (cachedJson != null) {
            return cachedJson;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            cachedJson = new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            Logs.logE(e);
            return new JSONArray();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return cachedJson;
    }

    private static synchronized AreaDbHelper helper(Context context) {
        if (dbHelper == null) {
            dbHelper = new AreaDbHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    /**
     * Creates the table and fills it from the data file.
     */
    private static class AreaDbHelper extends SQLiteOpenHelper {
        private final Context context;

        AreaDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, name TEXT NOT NULL, letter TEXT, "
                    + "parent_code TEXT, level INTEGER NOT NULL)");
            JSONArray provinces = readJson(context);
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.optJSONObject(i);
                insert(db, province, null, LEVEL_PROVINCE);
                JSONArray cities = province.optJSONArray("cities");
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    JSONObject city = cities.optJSONObject(j);
                    insert(db, city, province.optString("code"), LEVEL_CITY);
                    JSONArray districts = city.optJSONArray("areas");
                    for (int k = 0; districts != null && k < districts.length(); k++) {
                        insert(db, districts.optJSONObject(k), city.optString("code"), LEVEL_DISTRICT);
                    }
                }
            }
        }

        private static void insert(SQLiteDatabase db, JSONObject item, String parentCode, int level) {
            ContentValues values = new ContentValues();
            values.put("code", item.optString("code"));
            values.put("name", item.optString("name"));
            values.put("letter", item.optString("letter"));
            values.put("parent_code", parentCode);
            values.put("level", level);
            db.insert(TABLE, null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
