/*
 * Adapts the adapter library's item-click callback for a country list. The listener captures a
 * country adapter, three radio buttons, a state list with its adapter and a city list with its
 * adapter. On each click it passes all of them, followed by the clicked adapter, view and
 * position, to the static method EditProfileActivity$12._lambda$onBind$0.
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

public final class EditProfileCountryClickListener implements OnItemClickListener {
    public final CountryAdapter countryAdapter;
    public final RadioButton firstRadioButton;
    public final RadioButton secondRadioButton;
    public final RadioButton thirdRadioButton;
    public final List stateList;
    public final StateAdapter stateAdapter;
    public final List cityList;
    public final CityAdapter cityAdapter;

    /**
     * Stores each argument unchanged in the matching final field with no copying or checks, so the
     * lists and adapters stay shared with the caller.
     */
    public EditProfileCountryClickListener(CountryAdapter countryAdapter, RadioButton radioButton, RadioButton radioButton2, RadioButton radioButton3, List list, StateAdapter stateAdapter, List list2, CityAdapter cityAdapter) {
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
        // Argument order matters: the captured values come first in field order, then the three
        // values supplied by the click.
        EditProfileActivity$12._lambda$onBind$0(this.countryAdapter, this.firstRadioButton, this.secondRadioButton, this.thirdRadioButton, this.stateList, this.stateAdapter, this.cityList, this.cityAdapter, baseQuickAdapter, view, i);
    }
}
