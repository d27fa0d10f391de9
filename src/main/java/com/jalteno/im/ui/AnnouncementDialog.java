/*
 * Shows team announcements in a transparent dialog. onCreate inflates the layout and hands its
 * ViewPager and indicator strip to an AnnouncementView. Each show() then has that view reread the
 * caller's list and go back to the first page. Tapping the placeholder view dismisses the dialog.
 */
package com.jalteno.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteno.auction.R;
import com.jalteno.im.team.model.Announcement;

import java.util.List;

/**
 * 群公告查看dialog
 *
 */
public class AnnouncementDialog extends Dialog {
    private Context context;
    private List<Announcement> data;
    private int maxPageCount;
    private AnnouncementView.AnnouncementOnClickListener listener;
    private AnnouncementView announcementView;
    private View placeHolder;
    private ViewPager vp;
    private LinearLayout indicator;

    public AnnouncementDialog(Context context, List<Announcement> data, int maxPageCount, AnnouncementView.AnnouncementOnClickListener listener) {
        super(context, R.style.transparent_dialog_style);
        this.context = context;
        this.data = data;
        this.maxPageCount = maxPageCount;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_message_announce_dialog);
        init();
    }

    private void init() {
        placeHolder = findViewById(R.id.announce_placeholder);
        vp = (ViewPager) findViewById(R.id.annourcement_vp);
        indicator = (LinearLayout) findViewById(R.id.annourcement_indicator);
        // Built once per dialog, so later shows reuse the same adapter and read the same list
        // object, which the caller may change between shows.
        if (announcementView == null) {
            announcementView = new AnnouncementView(context, vp, indicator, data, listener, maxPageCount);
        }
        placeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first show, so super.show must come first, or
        // announcementView would still be null here.
        super.show();
        announcementView.showAnnouncement();
    }
}
