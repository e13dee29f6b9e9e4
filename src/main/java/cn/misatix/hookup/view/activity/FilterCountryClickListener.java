/*
 * Forwards item clicks from a country list to the static method FilterActivity$3._lambda$onBind$1,
 * along with the references captured at construction. The object holds only final references: a
 * country adapter, three radio buttons, and state and city lists with their adapters. Each click
 * therefore hands over the same captured objects, and all handling happens in that static method.
 */
package cn.misatix.hookup.view.activity;

import android.view.View;
import android.widget.RadioButton;

import cn.misatix.hookup.view.adapter.CityAdapter;
import cn.misatix.hookup.view.adapter.CountryAdapter;
import cn.misatix.hookup.view.adapter.StateAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

public final class FilterCountryClickListener implements OnItemClickListener {
    public final CountryAdapter countryAdapter;
    public final RadioButton firstRadioButton;
    public final RadioButton secondRadioButton;
    public final RadioButton thirdRadioButton;
    public final List stateList;
    public final StateAdapter stateAdapter;
    public final List cityList;
    public final CityAdapter cityAdapter;

    /**
     * Keeps the given references as they are, so any change made through the caller's lists or
     * adapters is also seen here.
     */
    public FilterCountryClickListener(CountryAdapter countryAdapter, RadioButton radioButton, RadioButton radioButton2, RadioButton radioButton3, List list, StateAdapter stateAdapter, List list2, CityAdapter cityAdapter) {
        this.countryAdapter = countryAdapter;
        this.firstRadioButton = radioButton;
        this.secondRadioButton = radioButton2;
        this.thirdRadioButton = radioButton3;
        this.stateList = list;
        this.stateAdapter = stateAdapter;
        this.cityList = list2;
        this.cityAdapter = cityAdapter;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The eight captured values go first in field order, then the adapter, view and position
        // from the click.
        FilterActivity$3._lambda$onBind$1(this.countryAdapter, this.firstRadioButton, this.secondRadioButton, this.thirdRadioButton, this.stateList, this.stateAdapter, this.cityList, this.cityAdapter, baseQuickAdapter, view, i);
    }
}
