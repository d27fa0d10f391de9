/*
 * Collects item texts and their listeners in two parallel lists through addItem, then builds the
 * content in onCreate: a vertical layout with an optional padded title TextView above a ListView
 * backed by the texts. A tap on row n closes the dialog and then runs listener n. The title is
 * read only in onCreate, so setTitle must come before the dialog is first shown.
 */
package com.jalteno.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalteno.im.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices with an optional title. Tapping a choice closes the dialog and runs its
 * listener.
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    /**
     * Kept the same length as itemListeners by addItem, so one row position indexes both lists.
     */
    private final List<String> itemTexts = new ArrayList<String>();

    private final List<onSeparateItemClickListener> itemListeners = new ArrayList<onSeparateItemClickListener>();

    private CharSequence title;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored rather than passed to Dialog, because onCreate turns off the window title and
        // draws this text as its own TextView.
        this.title = title;
    }

    public void addItem(String itemText, onSeparateItemClickListener listener) {
        itemTexts.add(itemText);
        itemListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            int padding = ScreenUtil.dip2px(16);
            TextView titleView = new TextView(getContext());
            // All sides get ScreenUtil.dip2px(16) except the bottom, which gets half, keeping the
            // list close to the title.
            titleView.setPadding(padding, padding, padding, padding / 2);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setText(title);
            layout.addView(titleView);
        }
        ListView listView = new ListView(getContext());
        // The adapter shows itemTexts in add order, so a row position matches the same index in
        // itemListeners.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, itemTexts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs only after the dialog is closed, so it may open another dialog
                // in its place.
                dismiss();
                itemListeners.get(position).onClick();
            }
        });
        layout.addView(listView);
        setContentView(layout);
    }
}
