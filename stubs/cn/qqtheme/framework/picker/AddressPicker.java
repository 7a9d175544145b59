// Stand-in for the AndroidPicker library (cn.qqtheme.framework.picker), which can't be had here.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** 省/市/区三列 NumberPicker 的对话框，数据由调用方给出；确定时回调选中的三项。 */
public class AddressPicker {

    public abstract static class Area {
        private String areaName;

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    public static class Province extends Area {
        private List<City> cities = new ArrayList<City>();

        public List<City> getCities() {
            return cities;
        }

        public void setCities(List<City> cities) {
            this.cities = cities;
        }
    }

    public static class City extends Area {
        private List<County> counties = new ArrayList<County>();

        public List<County> getCounties() {
            return counties;
        }

        public void setCounties(List<County> counties) {
            this.counties = counties;
        }
    }

    public static class County extends Area {
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final ArrayList<Province> data;
    private String province, city, county;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> data) {
        this.activity = activity;
        this.data = data;
    }

    public void setSelectedItem(String province, String city, String county) {
        this.province = province;
        this.city = city;
        this.county = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a plain AlertDialog holding three NumberPicker columns; the AndroidPicker library
     * instead shows its own popup window built from WheelView columns.
     */
    public void show() {
        final NumberPicker p = new NumberPicker(activity), c = new NumberPicker(activity), a = new NumberPicker(activity);
        fill(p, data, province);
        fill(c, data.get(p.getValue()).getCities(), city);
        fill(a, data.get(p.getValue()).getCities().get(c.getValue()).getCounties(), county);
        p.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(c, data.get(newVal).getCities(), null);
            fill(a, data.get(newVal).getCities().get(0).getCounties(), null);
        });
        c.setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(a, data.get(p.getValue()).getCities().get(newVal).getCounties(), null));
        LinearLayout layout = new LinearLayout(activity);
        for (NumberPicker n : new NumberPicker[]{p, c, a}) {
            layout.addView(n, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(activity).setView(layout).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener == null) return;
                    Province pv = data.get(p.getValue());
                    City ct = pv.getCities().get(c.getValue());
                    listener.onAddressPicked(pv, ct, ct.getCounties().get(a.getValue()));
                }).show();
    }

    // 换一列的名字；selected 为 null 或找不到时选第一项
    private static void fill(NumberPicker picker, List<? extends Area> list, String selected) {
        String[] names = new String[list.size()];
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getAreaName();
            if (names[i].equals(selected)) index = i;
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
    }
}
