/*
 * A chat input bar that inflates the view_chat layout into itself and keeps references to its
 * text-input, voice, emoji and add icons and its audio button. Every constructor runs the same
 * lookup, and the class attaches no listeners or behaviour of its own to these controls.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteno.auction.R;

public class ChatView extends LinearLayout {
    private ImageView view_chat_input_image;
    private ImageView view_chat_voice_image;
    private ImageView view_chat_emoji_image;
    private ImageView view_chat_add_image;
    private Button view_chat_audio_btn;
    private EditText view_chat_edit;

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Whether to intercept is left to the default ViewGroup handling, so touches go on to the
     * child controls as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();

        return super.onInterceptTouchEvent(ev);


    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search among them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_chat, this);

        this.view_chat_input_image = (ImageView) view.findViewById(R.id.view_chat_input_image);
        this.view_chat_voice_image = (ImageView) view.findViewById(R.id.view_chat_voice_image);
        this.view_chat_emoji_image = (ImageView) view.findViewById(R.id.view_chat_emoji_image);
        this.view_chat_add_image = (ImageView) view.findViewById(R.id.view_chat_add_image);
        this.view_chat_audio_btn = (Button) view.findViewById(R.id.view_chat_audio_btn);

    }
}
