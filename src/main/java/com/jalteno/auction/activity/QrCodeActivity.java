/*
 * Scans a QR code, from the camera or from a picked image, and acts on its text. The camera is
 * opened only once the preview surface exists: onResume either opens it right away or waits for
 * surfaceCreated. onPause stops the decode handler and closes the driver, so the next resume
 * starts fresh. A decoded text reaches handleDecode, which beeps and vibrates, and then
 * dealQrResult routes the text by its content to a user lookup, a group join, a web login or a
 * plain text screen.
 */
package com.jalteno.auction.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.zxing.camera.CameraManager;
import com.jalteno.zxing.decoding.CaptureActivityHandler;
import com.jalteno.zxing.decoding.DecodeBitmapManager;
import com.jalteno.zxing.decoding.InactivityTimer;
import com.jalteno.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeActivity extends TActivity implements SurfaceHolder.Callback{

    private ViewfinderView viewfinderView;
    private CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on every resume and passed as they are to each new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed on each resume from the ringer mode; vibrate is set true on each
     * resume, and nothing here clears it.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Applied to both the left and right channels; the 200L below is the vibration length in
     * milliseconds, as Vibrator.vibrate expects.
     */
    private static final float BEEP_VOLUME = 0.1f;
    private static final long VIBRATE_DURATION = 200L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_qrcode);

        // CameraManager must be initialised here, before initCamera and onPause call
        // CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.qrcode_viewfinder);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        initTitle();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("二维码");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitle.setRightText("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoUtil.getInstance().getPhotoFromGallery(QrCodeActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is only a warning; scanning still starts, and handleDecode checks the network again
        // before acting.
        if(!NetworkUtils.getInstance().isNetworkAvailable()){
            ToastUtil.showToast(this, "网络连接失败，请有网时再扫描");
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrcode_surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // On a first resume the surface does not exist yet, so the camera is opened later from
        // surfaceCreated. After a pause that kept the surface, the camera is opened here directly.
        if (hasSurface) {
            initCamera(surfaceHolder);
        }
        else {
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is the type camera previews needed on older Android
            // versions; newer versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is dropped so that initCamera builds a new one on the next resume;
            // getHandler returns null in between.
            handler.quitSynchronously();
            handler = null;
        }
        // Closed on every pause, so the camera is released while this screen is in the background.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // The screen closes right after a scan, so a progress shown for it is dismissed here,
        // while its window still exists.
        ActivityProgressUtils.hideProgress(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Called with each decoded result. An empty text only shows a toast. Otherwise the screen
     * finishes right after dealQrResult starts its work, and without a network it stays open.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        if (resultString.equals("")) {
            ToastUtil.showToast(this, "Scan failed!");
        }
        else {
            if(NetworkUtils.getInstance().isNetworkAvailable()){
                dealQrResult(resultString);
                finish();
            }else{
                ToastUtil.showToast(this, "网络连接失败，请有网时再扫描");
            }
        }
    }

    /**
     * If opening the driver throws, the method returns before a handler exists, so no decoding
     * happens until a later resume or surface creation succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        }
        catch (IOException ioe) {
            return;
        }
        catch (RuntimeException e) {
            return;
        }

        // Reuses a live handler; onPause is what clears it.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated callback for an existing surface from opening the camera a
        // second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause, not here.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        // Null before the camera has opened and after onPause.
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // While mediaPlayer is non-null it is reused, so the player is built at most once across
        // resumes unless setup fails.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            }
            catch (IOException e) {
                // With the player set to null, playBeepSoundAndVibrate skips the sound but still
                // vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start beeps from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void dealQrResult(String resultString){
        LogUtil.v("Kite", "QrCodeActivity resultString is " + resultString);
        // The user and group callbacks hide this progress, login_to_web shows its own as well, and
        // the plain-text branch leaves it to onDestroy.
        ActivityProgressUtils.showProgress(this);
        // Two forms are accepted for users and groups: a share link whose id follows the last '=',
        // and an app string whose id follows the last '/'. For example,
        // "com.jalteno.auction:uid/12345" gives "12345".
        if(resultString.contains("share/toApp.html?friend_accid=") || resultString.contains("com.jalteno.auction:uid/")){
            String uid;
            // The test here omits the trailing '/', so a string holding both forms is parsed by
            // the app form.
            if(resultString.contains("com.jalteno.auction:uid")){
                uid = resultString.substring(resultString.lastIndexOf("/") + 1);
            }else {
                // For example, a link ending in "share/toApp.html?friend_accid=abc" gives "abc".
                uid = resultString.substring(resultString.lastIndexOf('=') + 1);
            }
            JSONObject param = new JSONObject();
            try {
                param.put("accid", uid);
            }catch(JSONException e){
                e.printStackTrace();
            }
            // The lookup only has to succeed; its response body is not read, and the scanned uid
            // is what gets passed on.
            NetworkUtils.getInstance().newPostRequest(this, "user/user_info", param, new NetworkUtils.AuctionJSONObjectHandler(this) {

                @Override
                public void onResponse(JSONObject response) {
                    ActivityProgressUtils.hideProgress(QrCodeActivity.this);
                    Launcher.startPersonalInfoActivity(QrCodeActivity.this, uid);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtil.showToast(QrCodeActivity.this, "扫描失败，请检查网络情况");
                    ActivityProgressUtils.hideProgress(QrCodeActivity.this);
                }
            });
        }else if(resultString.contains("share/toApp.html?group_id=") || resultString.contains("com.jalteno.auction:tid/")){
            String tid;
            // The group id is cut the same two ways as the user id above.
            if(resultString.contains("com.jalteno.auction:tid")){
                tid = resultString.substring(resultString.lastIndexOf("/") + 1);
            }else {
                tid = resultString.substring(resultString.lastIndexOf('=') + 1);
            }
            // joinGroup shows no progress of its own; its callbacks hide the one shown at the top
            // of this method.
            joinGroup(tid);
        }else if(resultString.contains("com.jalteno.auction:web_login_uuid/")){
            String uuid;
            // Everything after the last '/' is the uuid; for example,
            // "com.jalteno.auction:web_login_uuid/ab12" gives "ab12".
            uuid = resultString.substring(resultString.lastIndexOf("/")+1,resultString.length());
            login_to_web(uuid);
        }else {
            // 跳转到二维码扫描结果页面
            Intent intent = new Intent(this,QrCodeResultTextActivity.class);
            // The extra key must match the one QrCodeResultTextActivity reads.
            intent.putExtra("qrResultString",resultString);
            startActivity(intent);

        }
    }

    private void login_to_web(final String uuid){
        ActivityProgressUtils.showProgress(this);
        JSONObject parms = new JSONObject();

        // The stored login flag becomes isWechatUser, 1 when set and 0 otherwise.
        boolean isWxLogin = UserModel.getLoginFlage(this);

        try{
            parms.put("qr_code_id",uuid);
            if (isWxLogin){
                parms.put("isWechatUser", 1);
            }
            else{
                parms.put("isWechatUser", 0);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        NetworkUtils.getInstance().newPostRequest("weblogin","login/qr_code", parms, new NetworkUtils.AuctionJSONObjectHandler(this) {

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                ActivityProgressUtils.hideProgress(QrCodeActivity.this);
                ToastUtil.showToast(QrCodeActivity.this,"wed端登录成功");
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ActivityProgressUtils.hideProgress(QrCodeActivity.this);
                ToastUtil.showToast(QrCodeActivity.this, "wed端登录失败");
            }
        });
    }

    private void joinGroup(String tid){
        try {
            JSONObject joinGroupParam = new JSONObject();
            joinGroupParam.put("tid", tid);
            // The null first argument is cast to BaseFragment, which selects one newPostRequest
            // overload.
            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "group/join.action", joinGroupParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject response) {
                    ActivityProgressUtils.hideProgress(QrCodeActivity.this);
                    ToastUtil.showToast(QrCodeActivity.this, getString(R.string.auto_request_join_group));
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ActivityProgressUtils.hideProgress(QrCodeActivity.this);
                    // The codes 476 and 435 each get their own message; any other failure code
                    // gets the generic network hint.
                    if (errorCode == 476) {
                        ToastUtil.showToast(QrCodeActivity.this, "此群已满");
                    }else if(errorCode == 435){
                        ToastUtil.showToast(QrCodeActivity.this, "您已在该群中");
                    } else {
                        ToastUtil.showToast(QrCodeActivity.this, "加群失败，请检查网络");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1002: // gallery pick request
                if(resultCode == Activity.RESULT_OK){
                    // The picked image is decoded in memory, and a null result means no QR code
                    // was found in it.
                    Uri imageUri =  data.getData();
                    Bitmap bitmap = PhotoUtil.getInstance().getBitmap(this, imageUri);
                    Result result = DecodeBitmapManager.getInstance().getQrResultFromBitmap(bitmap);
                    if(result != null){
                        dealQrResult(result.getText());
                        // As with camera scans, the screen finishes right after dealQrResult
                        // starts its work.
                        finish();
                    }else{
                        ToastUtil.showToast(this, "无法识别有效信息");
                    }
                }
                break;
        }
    }
}
