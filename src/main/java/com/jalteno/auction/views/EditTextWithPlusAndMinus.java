/*
 * A numeric field with plus and minus buttons that step the value through a caller-given array of
 * allowed values. checkStatus() enables or disables the buttons from the current text, the array
 * and a minimum. It runs after every text change, step, setDataSource and setValue. Changes, typed
 * or stepped, are reported to a ValueChangeListener. The child views are looked up in
 * onFinishInflate, so the other methods need that to have run first.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalteno.auction.R;

import java.util.Locale;

public class EditTextWithPlusAndMinus extends LinearLayout {
    private View plus;
    private View minus;
    private EditText editText;
    /**
     * Lower bound given with setValue; the minus button stays disabled at or below it.
     */
    private double minValue = 0;
    /**
     * Allowed values, which the step methods expect in ascending order; null or empty disables
     * both buttons.
     */
    private int[] dataSource;
    private ValueChangeListener listener;

    public EditTextWithPlusAndMinus(Context context) {
        super(context);
        init(context);
    }

    public EditTextWithPlusAndMinus(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextWithPlusAndMinus(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EditTextWithPlusAndMinus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.edittext_with_plus_minus, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        plus = findViewById(R.id.plus);
        minus = findViewById(R.id.minus);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The buttons are updated first, so they match the new text even when that text
                // does not parse.
                checkStatus();

                try {
                    double value = Double.parseDouble(s.toString());
                    if (EditTextWithPlusAndMinus.this.listener != null) {
                        EditTextWithPlusAndMinus.this.listener.onValueChanged(value);
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a number, including an empty field, disables both buttons
                    // and reports nothing to the listener.
                    e.printStackTrace();
                    minus.setEnabled(false);
                    plus.setEnabled(false);
                }
            }
        });

        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plus();
            }
        });

        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                minus();
            }
        });

        checkStatus();

    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    private void checkStatus() {
        if (dataSource == null || dataSource.length == 0) {
            minus.setEnabled(false);
            plus.setEnabled(false);
            return;
        }

        try {
            double currentValue = Double.parseDouble(editText.getText().toString());
            // With values {5, 10, 20}, minValue 8 and text 10, minus is on (10 > 5 and 10 > 8) and
            // plus is on (10 < 20); at 20, plus turns off.
            if (currentValue > dataSource[0] && currentValue > minValue) {
                minus.setEnabled(true);
            } else {
                minus.setEnabled(false);
            }
            if (currentValue < dataSource[dataSource.length - 1]) {
                plus.setEnabled(true);
            } else {
                plus.setEnabled(false);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            minus.setEnabled(false);
            plus.setEnabled(false);
        }
    }

    /**
     * Moves to the largest allowed value below the current one, scanning upward until an entry is
     * not smaller. From 12 with {5, 10, 20} the result is 10. From 5 nothing lies below, so
     * newValue stays -1 and the text is unchanged.
     */
    private void minus() {
        try {
            double currentValue = Double.parseDouble(editText.getText().toString());
            double newValue = -1;
            for (int i = 0; i < dataSource.length; i++) {
                if (dataSource[i] < currentValue) {
                    newValue = dataSource[i];
                } else {
                    break;
                }
            }
            // Only a positive result is applied, so a zero or negative entry is never stepped to.
            // setText also runs the TextWatcher, which reports the parsed value before the
            // listener call here; the text is written with two decimals, as in 10.00.
            if (newValue > 0) {
                editText.setText(String.format(Locale.US, "%.2f", newValue));
                if (this.listener != null) {
                    this.listener.onValueChanged(newValue);
                }
            }
            checkStatus();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            minus.setEnabled(false);
            plus.setEnabled(false);
        }
    }

    /**
     * Mirror of minus(): scans down from the end to find the smallest allowed value above the
     * current one. From 12 with {5, 10, 20} it moves to 20.00; from 20 or more nothing changes.
     */
    private void plus() {
        try {
            double currentValue = Double.parseDouble(editText.getText().toString());
            double newValue = -1;
            for (int i = dataSource.length - 1; i >= 0; i--) {
                if (dataSource[i] > currentValue) {
                    newValue = dataSource[i];
                } else {
                    break;
                }
            }
            if (newValue > 0) {
                editText.setText(String.format(Locale.US, "%.2f", newValue));
                if (this.listener != null) {
                    this.listener.onValueChanged(newValue);
                }
            }
            checkStatus();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            minus.setEnabled(false);
            plus.setEnabled(false);
        }
    }

    public void setDataSource(int[] dataSource) {


        this.dataSource = dataSource;
        checkStatus();
    }

    /**
     * The text is set before minValue changes, so the watcher's check still uses the old minimum;
     * the final checkStatus call applies the new one.
     */
    public void setValue(String value, double minValue) {
        editText.setText(value);
        this.minValue = minValue;
        checkStatus();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public interface ValueChangeListener {
        void onValueChanged(double newValue);
    }
}
