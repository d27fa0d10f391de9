/*
 * Receives expression text or "/DEL", and GIF cell indexes.
 */
package com.jalteno.im.session.emoji;

/**
 * 
 * 说明：接口加表情
 */
public interface IEmojiSelectedListener{
    public void onExpressionEmojiSelected(String emojiName);
    public void onGifEmojiSelected(int index);
}
