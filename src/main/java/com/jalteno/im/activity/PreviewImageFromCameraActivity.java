/*
 * onCreate reads the scaled and original paths and shows the scaled file. Each button sets a
 * result and finishes. Both answer RESULT_OK, so the caller tells them apart by the boolean extra.
 */
package com.jalteno.im.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.im.util.file.AttachmentStore;

/**
 * Shows a photo just taken (its scaled copy, extra "ImageFilePath") before it is sent. "发送"
 * returns RESULT_SEND with both paths; "重拍" drops the copy and returns RESULT_RETAKE.
 */
public class PreviewImageFromCameraActivity extends TActivity {

    /**
     * Scaled copy; it is shown here and deleted on retake.
     */
    private String imageFilePath;

    /**
     * Passed back unchanged; this screen never deletes the original.
     */
    private String origImageFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image_from_camera);
        setTitle(R.string.im_preview_title);
        imageFilePath = getIntent().getStringExtra("ImageFilePath");
        origImageFilePath = getIntent().getStringExtra("OrigImageFilePath");
        ImageView imageView = (ImageView) findViewById(R.id.preview_image);
        // An unreadable file decodes to null and leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFilePath));
        findViewById(R.id.preview_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("RESULT_SEND", true);
                data.putExtra("ImageFilePath", imageFilePath);
                data.putExtra("OrigImageFilePath", origImageFilePath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.preview_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the scaled copy is removed.
                AttachmentStore.delete(imageFilePath);
                Intent data = new Intent();
                data.putExtra("RESULT_RETAKE", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
