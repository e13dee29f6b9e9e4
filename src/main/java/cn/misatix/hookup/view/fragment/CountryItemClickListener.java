/*
 * Holds a country adapter, three radio buttons, two lists and the state and city adapters, all
 * captured when the listener is built. On each country row click it hands them, together with the
 * click arguments, to the static RegisterFragment2StepDialogBinder.onCountryItemClick. It keeps no
 * logic of its own, so that method alone decides what the click changes.
 */
package cn.misatix.hookup.view.fragment;

import android.view.View;
import android.widget.RadioButton;

import cn.misatix.hookup.view.adapter.CityAdapter;
import cn.misatix.hookup.view.adapter.CountryAdapter;
import cn.misatix.hookup.view.adapter.StateAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

// Forwards the country item click together with the captured adapters, buttons and lists.
public final class CountryItemClickListener implements OnItemClickListener {
    /**
     * The fields are final and set once in the constructor. Each click passes the same references,
     * so the binder sees the lists as they stand at click time, not as they were at construction.
     */
    public final CountryAdapter countryAdapter;
    public final RadioButton radioButton;
    public final RadioButton radioButton2;
    public final RadioButton radioButton3;
    public final List list;
    public final StateAdapter stateAdapter;
    public final List list2;
    public final CityAdapter cityAdapter;

    public CountryItemClickListener(CountryAdapter countryAdapter, RadioButton radioButton, RadioButton radioButton2, RadioButton radioButton3, List list, StateAdapter stateAdapter, List list2, CityAdapter cityAdapter) {
        this.countryAdapter = countryAdapter;
        this.radioButton = radioButton;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
        this.list = list;
        this.stateAdapter = stateAdapter;
        this.list2 = list2;
        this.cityAdapter = cityAdapter;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The argument order must match the binder's parameter list: the captured values come
        // first, then the adapter, view and position from the click.
        RegisterFragment2StepDialogBinder.onCountryItemClick(this.countryAdapter, this.radioButton, this.radioButton2, this.radioButton3, this.list, this.stateAdapter, this.list2, this.cityAdapter, baseQuickAdapter, view, i);
    }
}
