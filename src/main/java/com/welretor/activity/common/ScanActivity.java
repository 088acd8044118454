/*
 * Runs a camera preview that decodes QR codes and routes each result by the integer "type" extra.
 * The camera opens only when the activity is resumed and a surface exists, either from onResume or
 * later from surfaceCreated; onPause quits the CaptureHandler and closes the driver, and
 * handleDecode receives each decoded result. handleDecode extracts the code (the "target" URL
 * parameter or the raw text) and checks it. It then hands the code back to the caller, starts an
 * address or material flow, or confirms that equipment exists locally or on the server before
 * dispatchResult opens the matching screen. Failures show a tip dialog, and cancelling that dialog
 * restarts the preview.
 */
package com.welretor.activity.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welretor.R;
import com.welretor.activity.attendance.AttendancePostActivity;
import com.welretor.activity.checkrecord.CheckRecordDetailPostActivity;
import com.welretor.activity.infoget.AddEquipmentActivity;
import com.welretor.activity.infoget.PreviewQrcodeEquipmentActivity;
import com.welretor.activity.ledger.EquipmentLedgerActivity;
import com.welretor.activity.malfunction.ReportMalfunctionActivity;
import com.welretor.activity.meter.MeterReadingActivity;
import com.welretor.bean.BaseMission;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.callback.EquipmentListCallback;
import com.welretor.error.ResponseException;
import com.welretor.error.UploadException;
import com.welretor.dao.Apartment;
import com.welretor.dao.Equipment;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.scan.camera.CameraManager;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.scan.CaptureHandler;
import com.welretor.scan.InactivityTimer;
import com.welretor.util.DateUtils;
import com.welretor.util.EquipmentHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ViewfinderView;
import com.welretor.view.dialog.PermissionApplyDialog;
import com.welretor.view.dialog.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 二维码扫描条码
 *
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static String TAG = "ScanActivity";
    private static Logger logger = Logger.getLogger(TAG);
    private static String logTag = TAG;
    private final String simpleName = ScanActivity.class.getSimpleName();
    private final String targetKey = "target";

    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can open
     * the camera now or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both stay null; onResume resets them before any CaptureHandler is built, and both are passed
     * to it as they are.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on every resume from the ringer mode; false means no beep even when the player
     * exists.
     */
    private boolean playBeep;
    private boolean vibrate;
    private SurfaceView previewView;
    private TipDialog tipDialog;

    private BaseMission mission;
    private ProgressDialogUtil progressDialog;

    /**
     * Types 3, 5, 7, 11, 12 and 13 also have branches in handleDecode or dispatchResult; any other
     * value, including the default 0, opens the equipment ledger.
     */
    private int type;//扫描的类型，决定扫码后的跳转，考勤用2，扫码寻址用4


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ScanActivity.class.getSimpleName());
        Log.d(TAG, "on resume start,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // If the surface outlived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the holder reports a surface.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // run() is called directly, so this block runs synchronously on the calling thread before
        // onResume returns.
        new Runnable() {
            public void run() {
                // 铃声模式为正常时才播放提示音
                playBeep = true;
                AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    playBeep = false;
                }
                initBeepSound();
                // 震动效果
                vibrate = true;
            }
        }.run();
        Log.d(TAG, "on resume end ,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "on create start,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
        setContentView(R.layout.activity_scan);
        mission = ((BaseMission) getIntent().getSerializableExtra("mission"));
        type = getIntent().getIntExtra("type", 0);

        // CameraManager must be initialised before initCamera and onPause call
        // CameraManager.get().
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        title.setTitleText(R.string.scan);

        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        progressDialog = new ProgressDialogUtil(this);
        Log.d(TAG, "on create end,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is quit before the camera driver closes, and nulled so initCamera
        // builds a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
        MobclickAgent.onPageEnd(ScanActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beep player is released only here, so one instance lasts across pause and resume
        // cycles.
        inactivityTimer.shutdown();
        previewView = null;
        if (beepPlayer != null) {
            beepPlayer.release();
        }
    }

    /**
     * 这个方法就是扫描框里的方法
     *
     * @param result 扫瞄的结果
     * @param bitmap 扫描的图片
     */
    public void handleDecode(Result result, Bitmap bitmap) {
        // Each decode restarts the inactivity timer and gives beep and vibration feedback before
        // the text is examined.
        inactivityTimer.restartTimer();
        playBeepSoundAndVibrate();

        final String source = result.getText();
        String qrCode;
        // Empty decoded text shows a parse-error tip; the preview resumes when that tip is
        // cancelled.
        if (source.equals("")) {
            showTip(getString(R.string.qrcode_parse_error));
        } else {
            String rawData = result.getText();
            try {
                // parseQrcode throws ResponseException for every type 11 scan and for codes that
                // fail the check digit, and UploadException when no code could be extracted.
                qrCode = parseQrcode(source);
            } catch (ResponseException e) {
                e.printStackTrace();
                // For type 11 the raw text, not the extracted code, is checked against the
                // comma-separated material format and returned to the caller unchanged.
                if (type == 11) {
                    //查询库存，如果不是物料二维码调用失败
                    try {
                        checkMaterialQrcode(source);
                        Intent intent = new Intent();
                        intent.putExtra("qrcode", rawData);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e1) {
                        showTip(getString(R.string.not_material_qrcode));
                    }
                } else {
                    showTip(getString(R.string.error_qrCode));
                }
                return;
            } catch (UploadException ex) {
                ex.printStackTrace();
                showTip(getString(R.string.error_qrCode));
                return;
            }

            // Types 4 and 5 skip the equipment check: 4 resolves the code to an apartment, and 5
            // hands the code back through setResult.
            if (type == 4) {//扫码搜地址
                routeByApartment(qrCode);
            } else if (type == 5) {//选取二维码
                Intent intent = new Intent();
                intent.putExtra("qrcode", qrCode);
                setResult(RESULT_OK, intent);
                finish();

            } else {
                // Other types first look in the local store for equipment with this QR code and
                // status 0; the server is queried only when none is found.
                EquipmentQueryCondition condition = new EquipmentQueryCondition();
                condition.setQrcodeId(qrCode);
                condition.setInStatus(new int[]{0});
                List<Equipment> equipments = EquipmentManager.getInstance()
                        .listEquipmentsByCondition(condition);
                if (equipments == null || equipments.size() == 0) {
                    progressDialog.show(R.string.querying);
                    EquipmentHelper.queryEquipmentByQrcode(qrCode, new EquipmentListCallback() {
                        @Override
                        public void onEquipmentsLoaded(List<Equipment> eqps) {
                            progressDialog.dismiss();
                            dispatchResult(qrCode);
                        }

                        @Override
                        public void onError(int code, String message) {
                            progressDialog.dismiss();
                            // 404 and 204 both show the empty-code tip, 400 the permission-denied
                            // tip, and any other code the generic query-failure tip.
                            if (code == 404) {
                                showTip(getString(R.string.empty_qrcode));
                            } else if (code == 400) {
                                showTip(getString(R.string.check_qrcode_permission_denied));
                            } else if (code == 204) {
                                showTip(getString(R.string.empty_qrcode));
                            } else {
                                showTip(getString(R.string.query_qrcode_failed));
                            }
                        }
                    });
                } else {
                    dispatchResult(qrCode);
                }
            }
        }
    }

    /**
     * Maps the scan type to its target screen; e.g. type 3 opens meter reading only when the code
     * has meters, and an unlisted type such as 0 opens the equipment ledger.
     */
    private void dispatchResult(String qrCode) {
        switch (type) {
            case 2: //考勤
                openAttendance(qrCode);
                break;
            case 3: //抄表
                openMeterReading(qrCode);
                break;
            case 4:
                routeByApartment(qrCode);
                break;
            case 7:
                openReportMalfunction(qrCode);
                break;
            case 13://点检
                openExecuteMission(qrCode);
                break;
            case 12://巡检
                openCheckRecord(qrCode);
                break;
            default: //打开台账
                openEquipmentLedger(qrCode);
        }
    }

    /**
     * If an apartment is found for the code, its equipment is previewed; otherwise the
     * add-equipment screen opens with the code.
     */
    private void routeByApartment(String qrCode) {
        Apartment apartment = BuildingManager.getInstance()
                .getApartmentByCode(qrCode);
        if (apartment != null) {
            openPreviewEquipment(qrCode, apartment);
        } else {
            openAddEquipment(qrCode);
        }
    }

    private void openReportMalfunction(String qrCode) {
        Intent intent = new Intent(getApplicationContext(), ReportMalfunctionActivity.class);
        // Only the first equipment with status 0 for this code is passed on, together with the
        // location id found for the code.
        long locationId = EquipmentManager.getInstance()
                .getLocationIdByQrcode(qrCode);
        List<Equipment> equipments = EquipmentManager.getInstance()
                .listByQrcodeStatus(qrCode, 0);
        if (equipments != null && equipments.size() != 0) {
            intent.putExtra("equipment", equipments.get(0));
            intent.putExtra("location_id", locationId);
            intent.putExtra("qrcode_id", qrCode);

            PageNavigator.startActivitySlide(this, intent);
            finish();
        } else {
            showTip(getString(R.string.location_has_no_equipment));
        }
    }


    private void openAddEquipment(String qrCode) {
        Intent intent = new Intent(getApplicationContext(), AddEquipmentActivity.class);
        // Location context comes from the launching intent; absent extras arrive as null for
        // building_id and 0 for the numeric ids.
        String buildingId = getIntent().getStringExtra("building_id");
        long apartmentId = getIntent().getLongExtra("apartment_id", 0);
        long floorId = getIntent().getLongExtra("floor_id", 0);
        long locationId = getIntent().getLongExtra("location_id", 0);
        intent.putExtra("qrcode_id", qrCode);
        intent.putExtra("apartment_id", apartmentId);
        intent.putExtra("building_id", buildingId);
        intent.putExtra("floor_id", floorId);
        intent.putExtra("location_id", locationId);

        PageNavigator.startActivitySlide(this, intent);
        finish();
    }

    private void openPreviewEquipment(String qrCode, Apartment apartment) {
        Intent intent = new Intent(getApplicationContext(), PreviewQrcodeEquipmentActivity.class);

        String buildingId = getIntent().getStringExtra("building_id");
        long apartmentId = getIntent().getLongExtra("apartment_id", 0);
        // The ids come from the apartment when one is given, otherwise from the launching intent's
        // extras.
        if (apartment != null) {
            intent.putExtra("apartment_id", apartment.getApartmentId());
            intent.putExtra("building_id", apartment.getBuildingId());
        } else {
            intent.putExtra("apartment_id", apartmentId);
            intent.putExtra("building_id", buildingId);
        }
        // Floor and location extras are added only when the code resolves to them, so otherwise
        // the receiver finds them absent.
        Floor floor = BuildingManager.getInstance().getFloorByCode(qrCode);
        if (floor != null) {
            intent.putExtra("floor_id", floor.getFloorId());
        }

        Location location = BuildingManager.getInstance().getLocationByCode(
                qrCode);
        if (location != null) {
            intent.putExtra("location_id", location.getLocationId());
        }
        intent.putExtra("qrcode_id", qrCode);
        PageNavigator.startActivitySlide(this, intent);

        finish();
    }

    private void openAttendance(String qrCode) {
        Intent intent = new Intent(getApplicationContext(), AttendancePostActivity.class);
        intent.putExtra("qrcode", qrCode);
        PageNavigator.startActivitySlide(this, intent);
        finish();
    }

    private void openMeterReading(String qrCode) {
        List<Equipment> equipments = EquipmentManager.getInstance()
                .listMetersByQrcode(qrCode);
        // Only codes bound to at least one meter open meter reading, and meter_type is 1 on this
        // path.
        if (equipments != null && equipments.size() != 0) {
            Intent intent = new Intent(getApplicationContext(), MeterReadingActivity.class);
            intent.putExtra("meter_type", 1);
            intent.putExtra("qrcode", qrCode);
            PageNavigator.startActivitySlide(this, intent);
            finish();
        } else {
            showTip(getString(R.string.equipment_not_meter));
        }
    }

    private void openExecuteMission(String qrCode) {
        Intent intent = new Intent(this, ExecuteMissionActivity.class);
        intent.putExtra("qrcode_id", qrCode);
        PageNavigator.startActivitySlide(this, intent);
        finish();
    }

    private void openCheckRecord(String qrCode) {
        // The inspection screen needs a location resolved from the code; without one a tip is
        // shown and the scanner stays open.
        Location location = BuildingManager.getInstance().getLocationByCode(qrCode);
        if (location == null) {
            showTip(getString(R.string.check_record_location_not_exist));
            return;
        }

        Intent intent = new Intent(this, CheckRecordDetailPostActivity.class);
        intent.putExtra("location_id", location.getLocationId());
        PageNavigator.startActivitySlide(this, intent);
        finish();
    }

    private void openEquipmentLedger(String qrCode) {
        Intent intent = new Intent(this, EquipmentLedgerActivity.class);
        intent.putExtra("qrcode_id", qrCode);
        PageNavigator.startActivitySlide(this, intent);
        finish();
    }


    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // An IOException only logs and returns, leaving no handler. A RuntimeException shows
            // the permission dialog, whose settings action finishes this screen.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Log.d(simpleName, "io exception");
            return;
        } catch (RuntimeException e) {
            PermissionApplyDialog permissionApplyDialog = new PermissionApplyDialog(this, R.style.listview_AlertDialog_style, new PermissionApplyDialog.SettingsListener() {
                @Override
                public void onSettings() {
                    finish();
                }
            });

            permissionApplyDialog.setCancelable(true);
            permissionApplyDialog.setCanceledOnTouchOutside(false);
            permissionApplyDialog.show();

            // 相机已经被占用或者相机服务没有启动
            Log.d(simpleName, "runtimeException");

            //上报异常
            MobclickAgent.reportError(getApplicationContext(), e);
            return;
        }

        // The handler is created only after the driver opened, and an existing one is reused.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats,
                    characterSet);
        }
        Log.d(TAG, "on initCamera end,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "on surfaceCreated start,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
        Log.d(TAG, "on surfaceCreated end,time:"
                + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null while paused or before the camera opened, because onPause clears it and initCamera
     * creates it.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    private void initBeepSound() {
        // Built once per activity and only while beeping is allowed; a failed prepare leaves
        // beepPlayer null, so playBeepSoundAndVibrate skips the sound.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Plays at 20% of the stream volume on both channels.
                beepPlayer.setVolume(0.20f, 0.20f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start() replays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepSoundAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // A 200 ms vibration on each decode while vibrate is set.
            vibrator.vibrate(200L);
        }

    }

    /**
     * 重新开始预览扫描
     */
    private void restartPreview() {
        // A handler can be missing here, for example when initCamera returned early, so one is
        // created before the message is sent.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats,
                    characterSet);
        }

        Message startPreview = new Message();
        startPreview.what = R.id.restart_preview;
        captureHandler.sendMessage(startPreview);
    }

    private void showTip(String tip) {
        try {
            // A new dialog is built for each tip; cancelling it with back or an outside tap is
            // what resumes scanning, and exceptions while showing it are only printed.
            tipDialog = new TipDialog(this, R.style.listview_AlertDialog_style);
            tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    restartPreview();
                }
            });
            tipDialog.setContent(tip);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.setCancelable(true);
            tipDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for invalid codes. A valid code has 19 characters, with digits at indices 0-11,
     * 13-16 and 18; indices 12 and 17 are not checked. The check digit must equal (first % 9 + mid
     * % 8) % 10; e.g. first 000000000100 and mid 0013 give 100 % 9 = 1 and 13 % 8 = 5, so only end
     * digit 6 is valid.
     */
    private boolean isInvalidQrcode(String qrcode) {
        try {
            if (StringUtils.isEmpty(qrcode)) {
                return true;
            }

            if (qrcode.length() != 19) {
                return true;
            }

            //1-12
            String first = qrcode.substring(0, 12).trim();
            //14-17
            String mid = qrcode.substring(13, 17).trim();
            //19
            String end = qrcode.substring(18, 19).trim();

            // The pattern also accepts an optional sign and an empty string; an empty part makes
            // the number parsing below throw, and the catch turns that into invalid.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            if (!pattern.matcher(first).matches() ||
                    !pattern.matcher(mid).matches() ||
                    !pattern.matcher(end).matches()) {
                return true;
            }

            // Twelve digits can exceed the int range, so the first part is parsed as a long.
            long fir = Long.valueOf(first);
            int md = Integer.valueOf(mid);
            int ed = Integer.valueOf(end);

            // 校验位
            return (fir % 9 + md % 8) % 10 != ed;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so any parsing failure counts as invalid.
        return true;
    }

    private String parseQrcode(String source) throws ResponseException, UploadException {
        String qrCode;
        if (source.startsWith("http://")) { //网址形式的二维码，取target参数
            Map<?, ?> params = StringUtils.getUrlParams(source);
            qrCode = (String) params.get(targetKey);
        } else {
            qrCode = source;
        }

        // Type 11 always throws here, which sends handleDecode into its material check on the raw
        // text.
        if (type == 11) {
            //查询库存，如果不是物料二维码调用失败
            throw new ResponseException("qrcode for material");
        }

        if (StringUtils.isEmpty(qrCode)) {
            throw new UploadException("qrcode is null");
        }
        if (isInvalidQrcode(qrCode)) {
            throw new ResponseException("invalidate qrcode");
        }
        return qrCode;
    }

    // 不是物料二维码格式时抛出异常
    private void checkMaterialQrcode(String source) throws Exception {
        // Needs at least five comma-separated fields, with fields 1 to 3 parsing as longs. Fewer
        // fields throw ArrayIndexOutOfBoundsException and non-numeric ones NumberFormatException,
        // which handleDecode reports as not a material code.
        String[] ids = source.split(",");
        String name = ids[0];
        String l1 = ids[1];
        String l2 = ids[2];
        String l3 = ids[3];
        String l4 = ids[4];
        long l11 = Long.parseLong(l1);
        long l22 = Long.parseLong(l2);
        long l33 = Long.parseLong(l3);
    }
}
