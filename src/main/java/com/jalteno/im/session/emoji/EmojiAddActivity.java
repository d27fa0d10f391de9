/*
 * Shows the user's saved emoji images in a grid, lets the user pick a new image to add, and
 * toggles a mode for selecting images to delete. The state lives in the shared GifEmojiParserUtil
 * structures: pathList gives the image paths in grid order, and pathDelMapList marks each path as
 * selected or not. Every path in pathList therefore needs a map entry before it is tapped in edit
 * mode. The isEdit flag, the edit menu title, the delete bar's visibility and the adapter's
 * editable flag are switched together: from the menu, from the adapter's cancel callback, and
 * after an image is added.
 */
package com.jalteno.im.session.emoji;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.GifUtils;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.im.session.adapter.EmojiAddAdapter;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EmojiAddActivity extends ActionBarActivity {

  private GridView gridView;
  private EmojiAddAdapter emojiAddAdapter;
  /** ActionBar的ActionMenu **/
  private Menu emojiMenu;
  /** Edit状态 **/
  private boolean isEdit = false;

  /**
   * Bar shown only while in edit mode.
   */
  private LinearLayout emojiAddDelLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_emoji_add);
    initActionBar();

    emojiAddDelLayout = (LinearLayout) findViewById(R.id.activity_emoji_add_del_layout);

    gridView = (GridView) findViewById(R.id.activity_emoji_add_gridview);
    emojiAddAdapter = new EmojiAddAdapter(EmojiAddActivity.this, gridView,
        (TextView) findViewById(R.id.activity_emoji_add_del_amount),
        (TextView) findViewById(R.id.activity_emoji_add_del_btn));
    // The grid starts outside edit mode; the menu item switches it later.
    emojiAddAdapter.setEditable(false);
    // The adapter calls back here to leave edit mode. emojiMenu stays null until
    // onCreateOptionsMenu has run, so the title is reset only once the menu exists.
    emojiAddAdapter.setEmojiAddSetCancelLisener(new EmojiAddAdapter.EmojiAddSetCancelLisener() {
      @Override public void setMenuCancel() {
        if (emojiMenu != null) {
          emojiMenu.findItem(R.id.menu_emoji_add_title_edit).setTitle("编辑");
        }
        isEdit = false;
        emojiAddDelLayout.setVisibility(View.GONE);
      }
    });

    gridView.setAdapter(emojiAddAdapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEdit) {
          // In edit mode a tap flips the selection flag of the path at that grid position and
          // mirrors it on the item's checkbox view. The position indexes pathList directly, so
          // grid order must match pathList.
          if (GifEmojiParserUtil.pathDelMapList.get(GifEmojiParserUtil.pathList.get(position))) {
            view.findViewById(R.id.activity_emoji_add_image_item_checkbox).setSelected(false);
            GifEmojiParserUtil.pathDelMapList.put(GifEmojiParserUtil.pathList.get(position), false);
          } else {
            view.findViewById(R.id.activity_emoji_add_image_item_checkbox).setSelected(true);
            GifEmojiParserUtil.pathDelMapList.put(GifEmojiParserUtil.pathList.get(position), true);
          }
        } else {
          // Outside edit mode only the last grid position reacts, starting PhotoUtil's gallery
          // pick, whose result arrives in onActivityResult.
          if (position == (emojiAddAdapter.getCount() - 1)) {
            PhotoUtil.getInstance().getPhotoFromGallery(EmojiAddActivity.this);
          }
        }
      }
    });
  }

  protected void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("我收藏的表情");
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_emoji_add, menu);
    // Kept so the adapter's cancel callback can retitle the edit item.
    emojiMenu = menu;
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // -1 is Activity.RESULT_OK, so leaving by the Up button reports success with no data.
      setResult(-1, null);
      finish();
    } else if (id == R.id.menu_emoji_add_title_edit) {
      // Entering edit mode shows the delete bar. Leaving it also clears every selection through
      // resetDelPath before editing is turned off.
      if (!isEdit) {
        item.setTitle("取消");
        isEdit = true;
        emojiAddDelLayout.setVisibility(View.VISIBLE);
        emojiAddAdapter.setEditable(true);
      } else {
        item.setTitle("编辑");
        isEdit = false;
        resetDelPath();
        emojiAddAdapter.setEditable(false);
        emojiAddDelLayout.setVisibility(View.GONE);
      }
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Only results with request code 1002 and a non-null intent are processed; anything else is
      // ignored.
      if (requestCode == 1002) {
        if (data != null) {
          Uri uri = data.getData();
          String filePath = PhotoUtil.getInstance().getRealPathFromURI(this, uri);
          LogUtil.i("emoji", filePath);
          // The extension is whatever follows the last dot, so "a.b.gif" gives "gif". The later
          // check is case-sensitive, so "GIF" is saved as a plain jpg.
          String[] fileType = filePath.split("\\.");
          LogUtil.i("emoji", fileType[fileType.length - 1]);
          try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
              bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
              // Closed before scaling, since the decoded bitmap no longer needs the stream.
              if (inputStream != null) {
                inputStream.close();
              }
            }
            if (bitmap != null) {
              int width = bitmap.getWidth();
              int height = bitmap.getHeight();
              // Both target sides are a third of the screen width, so the image is stretched to a
              // square: on a 1080-wide screen a 720x480 image scales by 0.5 and 0.75 to 360x360.
              int newWidth = ScreenUtil.screenWidth / 3;
              int newHeight = ScreenUtil.screenWidth / 3;
              float scaleWidth = ((float) newWidth) / width;
              float scaleHeight = ((float) newHeight) / height;
              Matrix matrix = new Matrix();
              matrix.postScale(scaleWidth, scaleHeight);
              Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
              String rootPath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE);
              // Images are kept in a per-account folder under the file storage root, created on
              // first use.
              File fileDir = new File((rootPath + Account.INSTANCE.getUid()) + "/emoji/");
              if (!fileDir.exists()) {
                fileDir.mkdirs();
              }

              GifUtils.getInstance()
                  .setNoScan((rootPath + Account.INSTANCE.getUid()) + "/emoji/");
              Calendar c = Calendar.getInstance();
              // The file name comes from the current local date and time, down to the second.
              SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
              String dateStr = dateFormat.format(c.getTime());
              String suffix;

              // For a gif, GifUtils.changGifToFile gets the source path and the same timestamp,
              // while the still copy gets a ".gif.jpg" name; other types get only ".jpg".
              if (fileType[fileType.length - 1].equals("gif")) {
                suffix = dateStr + ".gif.jpg";
                String gifPath = GifUtils.getInstance().changGifToFile(filePath, dateStr);
                LogUtil.i("emoji", "表情添加，gif动画文件,静态名称= " + suffix + " gifFilePath = " + gifPath);
              } else {
                suffix = dateStr + ".jpg";
              }
              File file = new File(fileDir, suffix);
              if (!file.exists()) {
                file.createNewFile();
              }
              // If the file could not be created, nothing is written and the grid is left
              // unchanged.
              if (file.exists()) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                // The scaled bitmap is always stored as JPEG at full quality, whatever the source
                // format.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                bos.flush();
                // Adding the new path to both shared structures keeps the rule that each listed
                // path has a selection entry, starting unselected. Adding an image also leaves
                // edit mode.
                GifEmojiParserUtil.pathList.add(file.getAbsolutePath());
                GifEmojiParserUtil.pathDelMapList.put(file.getAbsolutePath(), false);
                isEdit = false;
                emojiAddDelLayout.setVisibility(View.GONE);
                emojiAddAdapter.setEditable(false);
                newBitmap.recycle();
                bos.close();
              }
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    // Back behaves like Up: it reports RESULT_OK, finishes and consumes the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(-1, null);
      finish();
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /**
   * Rebuilds the selection map from pathList with every path unselected; clearing first drops
   * entries for paths that are no longer listed.
   */
  private void resetDelPath() {
    GifEmojiParserUtil.pathDelMapList.clear();
    for (String key : GifEmojiParserUtil.pathList) {
      GifEmojiParserUtil.pathDelMapList.put(key, false);
    }
  }
}
