/*
 * Shows a settings screen for picking one of three languages, stored in pref as codes 0, 1 and 2,
 * and shows the app's version name. On creation it colors a language's label when that language's
 * download flag equals Contants.FILE_CHECK, shows the check mark of the current language, and
 * keeps the drawer locked closed. Tapping a language whose data is present stores its code and
 * starts MainActivity. When the data is not present, a dialog offers to start a DataDownload for
 * that code instead. The last button hands a web address to any app that can view it.
 */
package com.brilator.data.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.download.DataDownload;

public class SettingActivity extends BaseCommonActivity implements View.OnClickListener {

    /**
     * One check image per language; onCreate makes only the current language's image visible.
     */
    private ImageView setting_korea_check;
    private ImageView setting_china_check;
    private ImageView setting_russia_check;

    /**
     * Labels that change color once that language's data has been downloaded.
     */
    private TextView setting_korea_down;
    private TextView setting_china_down;
    private TextView setting_russia_down;

    private RelativeLayout setting_korea_download_button;
    private RelativeLayout setting_china_download_button;
    private RelativeLayout setting_russia_download_button;

    private TextView setting_now_version;
    /**
     * Version name shown on screen; null when the package lookup fails.
     */
    private String version;

    private RelativeLayout setting_dev_info_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.activity_setting);

        setting_korea_check = (ImageView) findViewById(R.id.setting_korea_check);
        setting_china_check = (ImageView) findViewById(R.id.setting_china_check);
        setting_russia_check = (ImageView) findViewById(R.id.setting_russia_check);

        setting_korea_down = (TextView) findViewById(R.id.setting_korea_down);
        setting_china_down = (TextView) findViewById(R.id.setting_china_down);
        setting_russia_down = (TextView) findViewById(R.id.setting_russia_down);

        setting_korea_download_button = (RelativeLayout) findViewById(R.id.setting_korea_download_button);
        setting_china_download_button = (RelativeLayout) findViewById(R.id.setting_china_download_button);
        setting_russia_download_button = (RelativeLayout) findViewById(R.id.setting_russia_download_button);

        setting_now_version = (TextView) findViewById(R.id.setting_now_version);

        setting_dev_info_button = (RelativeLayout) findViewById(R.id.setting_dev_info_button);

        setting_korea_download_button.setOnClickListener(this);
        setting_china_download_button.setOnClickListener(this);
        setting_russia_download_button.setOnClickListener(this);
        setting_dev_info_button.setOnClickListener(this);

        // The drawer stays closed on this screen and cannot be swiped open.
        dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // 데이터 다운로드 여부에 따른 텍스트 색상 변화
        if (Contants.FILE_CHECK.equals(pref.getFile_down_kr())) {
            setting_korea_down.setTextColor(getResources().getColor(R.color.setting_down_complete));
        }

        if (Contants.FILE_CHECK.equals(pref.getFile_down_cn())) {
            setting_china_down.setTextColor(getResources().getColor(R.color.setting_down_complete));
        }

        if (Contants.FILE_CHECK.equals(pref.getFile_down_ru())) {
            setting_russia_down.setTextColor(getResources().getColor(R.color.setting_down_complete));
        }

        // 현재 언어에 따른 이미지 변화
        if (pref.getLANGUAGE() == 1) {
            setting_china_check.setVisibility(View.VISIBLE);
        } else if (pref.getLANGUAGE() == 2) {
            setting_russia_check.setVisibility(View.VISIBLE);
        } else {
            setting_korea_check.setVisibility(View.VISIBLE);
        }

        // A null version from a failed lookup becomes the text "null" through string
        // concatenation.
        version = getVersionName(this);
        setting_now_version.setText(getString(R.string.setting_now_version) + " " + version);

    }

    /*
     * 현재 버전 가져오기
     */
    private String getVersionName(Context context) {

        try {
            // Reads this app's own package info and trims its version name. A
            // NameNotFoundException is ignored, and the method returns null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName.trim();
        } catch (PackageManager.NameNotFoundException e) { }


        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // All three language buttons follow the same pattern and differ only in their download
            // flag, code and label string.
            case R.id.setting_korea_download_button:

                // 데이터 다운로드 여부를 판단
                if (Contants.FILE_CHECK.equals(pref.getFile_down_kr())) {

                    // 데이터 다운로드가 되어 있으면 한국어로 변경
                    if (pref.getLANGUAGE() != 0) {
                        pref.setLANGUAGE(0);
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // 데이터 다운로드가 안되었을 경우 다운로드 유도 팝업
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.datedownload_popup_download_title01));
                    dialog.setMessage(getString(R.string.setting_language_kr) + " " + getString(R.string.datedownload_popup_download_message05));
                    // The dialog cannot be dismissed with back or outside touches, only with its
                    // two buttons. Cancel has no listener and just closes it.
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.setPositiveButton(getString(R.string.down), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Passes code 0, the same code this button stores as the language.
                            new DataDownload(SettingActivity.this, 0);

                        }
                    });
                    dialog.show();
                }

                break;

            case R.id.setting_china_download_button:

                // 데이터 다운로드 여부를 판단
                if (Contants.FILE_CHECK.equals(pref.getFile_down_cn())) {

                    // 데이터 다운로드가 되어 있으면 중국어로 변경
                    if (pref.getLANGUAGE() != 1) {
                        pref.setLANGUAGE(1);
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // 데이터 다운로드가 안되었을 경우 다운로드 유도 팝업
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.datedownload_popup_download_title01));
                    dialog.setMessage(getString(R.string.setting_language_cn) + " " + getString(R.string.datedownload_popup_download_message05));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.setPositiveButton(getString(R.string.down), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Passes code 1, the same code this button stores as the language.
                            new DataDownload(SettingActivity.this, 1);

                        }
                    });
                    dialog.show();
                }

                break;

            case R.id.setting_russia_download_button:

                // 데이터 다운로드 여부를 판단
                if (Contants.FILE_CHECK.equals(pref.getFile_down_ru())) {

                    // 데이터 다운로드가 되어 있으면 러시아어로 변경
                    if (pref.getLANGUAGE() != 2) {
                        pref.setLANGUAGE(2);
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // 데이터 다운로드가 안되었을 경우 다운로드 유도 팝업
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.datedownload_popup_download_title01));
                    dialog.setMessage(getString(R.string.setting_language_ru) + " " + getString(R.string.datedownload_popup_download_message05));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.setPositiveButton(getString(R.string.down), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Passes code 2, the same code this button stores as the language.
                            new DataDownload(SettingActivity.this, 2);

                        }
                    });
                    dialog.show();
                }

                break;

            case R.id.setting_dev_info_button:
                // The address is opened with ACTION_VIEW by whatever app handles it.
                Uri uri = Uri.parse("http://developer-info.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

        }
    }

}
