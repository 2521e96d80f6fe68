/*
 * QR scanner screen with a gate that decides whether it may open. canOpenScanner checks login
 * groups and account state. Once the screen is open, onResume starts the camera when the camera
 * permission is held and registers this fragment as the result handler. handleResult routes each
 * decoded text to a QR login, a web page or a toast, and onPause stops the camera, so every resume
 * restarts it.
 */
package com.teldevia.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teldevia.Cons;
import com.teldevia.android.api.QrCodeLoginApi;
import com.teldevia.android.api.entity.LoginEntity;
import com.teldevia.android.tools.SPman;
import com.teldevia.android.tools.Tools;
import com.teldevia.base.BaseFragment;
import com.teldevia.base.MLogKt;
import com.teldevia.base.SettingsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    final String tag = ScannerFragment.class.getSimpleName();
    public static final int REQUEST_CAMERA = 16;
    ZXingScannerView scannerView;
    Activity activity;
    /**
     * Created on the thread that builds the fragment, so delayed runs go to that thread's looper.
     */
    Handler handler = new Handler();

    /**
     * The activity is needed for permission requests, opening URLs and closing the screen after
     * login; this factory sets it, and initView does for a fragment the system rebuilt.
     */
    public static ScannerFragment getInstance(Activity activity) {
        ScannerFragment fragment = new ScannerFragment();
        fragment.activity = activity;
        return fragment;
    }

    //region dependency
    @SuppressLint("SimpleDateFormat")
	public static boolean canOpenScanner(Context context) {
        // When the login flag is off and the build is debuggable, access is granted at once.
        // Otherwise any group whose endtime, read as yyyy/MM/dd, lies after today's midnight
        // grants it: an endtime of tomorrow passes, while one of today equals todayMillis and
        // fails. Empty or unparseable endtimes are skipped.
        if (SettingsKt.getSCANNER_QR_NEED_LOGIN() || !Cons.isDebuggable) {
            List<LoginEntity.Group> groups = SPman.getLoginGroups();
            if (groups != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long todayMillis = calendar.getTimeInMillis();
                for (LoginEntity.Group group : groups) {
                    if (!TextUtils.isEmpty(group.endtime)) {
                        try {
                            Date date = sdf.parse(group.endtime);
                            if (todayMillis < date.getTime()) {
                                return true;
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            return true;
        }
        // Without a valid group, the account checks decide, and each refusal shows the login_first
        // toast.
        if (SPman.isHami()) {
            return true;
        }
        String user = SPman.getLogin().getAsString("account");
        // Empty, default or demo-style accounts are refused before the isQrcode check is reached.
        if (TextUtils.isEmpty(user) || user.equals("user") || user.contains("demo") || user.equals("single")) {
            Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (SPman.isQrcode()) {
            return true;
        }
        Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
        return false;
    }
    //endregion


    //region QRcodeScanner by zxing
    @Override
    public void handleResult(Result result) {
        if (result == null) {
            return;
        }
        String ct = result.getText();
        MLogKt.logi(tag, "scanner get QR code scanner: " + ct);
        // The scanner stops its preview after each result; the reset button resumes it.
        getView().findViewById(R.id.btnReset).setVisibility(View.VISIBLE);
        // Texts of ten characters or fewer are ignored.
        if (!TextUtils.isEmpty(ct) && ct.length() > 10) {
            if (ct.startsWith(SettingsKt.getFORE_OTT_KEY())) {
                // The part after the FORE_OTT_KEY prefix is the login code, which is sent with the
                // stored account and the isHami flag.
                String code = ct.substring(SettingsKt.getFORE_OTT_KEY().length());
                MLogKt.logd(tag, "scanner: \n" + code);
                String user = SPman.getLogin().getAsString("account");
                boolean isHami = SPman.isHami();
                QrCodeLoginApi qrCodeLoginApi = new QrCodeLoginApi(getContext()) {
                    @Override
                    protected void onLoggedIn() {
                        // Once logged in, the scanner closes itself with a back press 100 ms
                        // later.
                        ScannerFragment.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	ScannerFragment.this.activity.onBackPressed();
                            }
						}, 100);
                    }
                };
                qrCodeLoginApi.exec(user, code, isHami);
            } else if (ct.startsWith("http")) {
                Tools.openUrlPage(activity, ct);

            } else {
                Toast.makeText(activity, "請掃瞄機上盒範例電視登入", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion

    //region implement

    @Override
    public void initView(View root) {
        if (activity == null) activity = getActivity();
        scannerView = root.findViewById(R.id.qrCodeScanner);
        // Only QR codes are decoded.
        List<BarcodeFormat> barcodeFormats = new ArrayList<>();
        barcodeFormats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(barcodeFormats);
        scannerView.setAutoFocus(true);
        scannerView.setLaserColor(root.getResources().getColor(R.color.colorAccent));
        scannerView.setMaskColor(root.getResources().getColor(R.color.colorAccent));
        // For this one manufacturer, the preview aspect tolerance is widened to 0.5.
        if (Build.MANUFACTURER.toUpperCase().equals("HUAWEI")) {
            scannerView.setAspectTolerance(0.5f);
        }
        Button btnReset = root.findViewById(R.id.btnReset);
        // Reset resumes the preview with this fragment as the handler and then hides itself again;
        // the button starts hidden.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerView.resumeCameraPreview(ScannerFragment.this);
                Button btnReset = getView().findViewById(R.id.btnReset);
                btnReset.setVisibility(View.GONE);
            }
        });
        btnReset.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_scanner;
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up without the camera permission, the request is made with code 16 and
            // the camera stays off until a later onResume finds it granted.
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                return;
            }
        }
        scannerView.startCamera();
        scannerView.setResultHandler(this);
    }
    //endregion

}
