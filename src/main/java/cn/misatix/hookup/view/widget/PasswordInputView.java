/*
 * An EditText limited to numeric input of at most four characters.
 */
package cn.misatix.hookup.view.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input for the 4-digit e-mail verification code.
 */
public class PasswordInputView extends AppCompatEditText {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set in the layout, such as android:maxLength. The
        // LengthFilter drops typed or pasted characters beyond the fourth.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }
}
