/*
 * Runs the launch screen for a game. It shows a health advice notice, waits one second, makes sure
 * storage access is granted, then swaps in a progress view while the subclass extracts game files,
 * and finally hands off to the subclass to start the game. Subclasses supply three hooks:
 * needCheckPermission decides whether storage access is needed, doUnzip does the extraction and
 * may block, and doStartGame launches the game. Both permission callbacks lead back into
 * checkPermission, so the check runs again until access is held, unless no settings screen for
 * all-files access can be started. After extraction a saved flag lets later launches skip the
 * extraction prompt, and an optional tip dialog can sit between extraction and game start.
 */
package com.dalmeria.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

abstract public class BaseActivity extends  Activity{

    /**
     * Centered health advice text, hidden once unzip begins.
     */
    private TextView mTipTV;
    /**
     * Holds the message and an indeterminate spinner. It stays gone until unzip() shows it in
     * place of mTipTV.
     */
    private LinearLayout mUnzipLayout;
    /**
     * Set in onUnZip from whether the asset "abctip" exists. It is read back on the UI thread to
     * decide whether TipDialog appears before the game starts.
     */
    private boolean mHasTip;

    public abstract boolean needCheckPermission();
    public abstract void doStartGame();
    public abstract void doUnzip();

    private void checkPermission() {
        if(needCheckPermission())
        {
            // API 30 and above use all-files access, granted on a settings screen whose result
            // comes back through onActivityResult with code 1577. Older versions use the runtime
            // dialog with code 1199.
            if(Build.VERSION.SDK_INT>=30) {
                if (!Environment.isExternalStorageManager()) {
                    requestExternalStorageManager(this);
                    return;
                }
            }
            else
            {
                if (!doCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1199);
                    return;
                }
            }
        }
        // Reached directly when no check is needed or access is already held. Apart from a
        // settings screen that can't be started, this is the only path into unzip.
        unzip();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only the settings screens (all-files access, or the app's page after a lasting denial)
        // use 1577. The result code is ignored, and access is checked again through checkPermission.
        if(requestCode==1577)
        {
            checkPermission();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout rootView=new RelativeLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        setContentView(rootView);

        TextView tipTV=new TextView(this);
        tipTV.setText("健康游戏忠告\n\n抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。");
        tipTV.setTextColor(Color.WHITE);
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tipTV.setGravity(Gravity.CENTER);
        tipTV.setLineSpacing(0,1.2F);
        RelativeLayout.LayoutParams tipParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tipTV.setLayoutParams(tipParams);
        rootView.addView(tipTV);
        mTipTV=tipTV;

        LinearLayout unzipLayout=new LinearLayout(this);
        unzipLayout.setOrientation(LinearLayout.VERTICAL);
        unzipLayout.setGravity(Gravity.CENTER);
        unzipLayout.setVisibility(View.GONE);
        TextView unzipTipTV=new TextView(this);
        unzipTipTV.setText("正在释放游戏文件，请耐心等待...");
        unzipTipTV.setTextColor(Color.WHITE);
        unzipTipTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unzipTipTV.setGravity(Gravity.CENTER);
        unzipLayout.addView(unzipTipTV);
        ProgressBar pb=new ProgressBar(this);
        pb.setIndeterminate(true);
        pb.setPadding(0,20,0,20);
        unzipLayout.addView(pb);
        RelativeLayout.LayoutParams unzipLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        unzipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        unzipLayout.setLayoutParams(unzipLayoutParams);
        rootView.addView(unzipLayout);
        mUnzipLayout=unzipLayout;

        // The one-second delay keeps the health advice on screen before the permission flow can
        // replace it with the progress view.
        rootView.postDelayed(new Runnable() {
            public void run() {
                checkPermission();
            }
        },1000);
    }

    private boolean doCheckPermission(String pName){
        // Checks against this process's own pid and uid, which amounts to asking whether the app
        // itself holds pName.
        return checkPermission(pName,Process.myPid(),Process.myUid())==PackageManager.PERMISSION_GRANTED;
    }

    private void requestExternalStorageManager(Activity activity){
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package: URI opens the settings page for this app only. Where that page can't be
            // started no result would ever come back, so the launch goes on to unzip without access.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1577);
        }
        catch (Exception e)
        {
            unzip();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Re-runs the whole check instead of reading grantResults, so a denial leads to another
        // request and a grant falls through to unzip. Once the request is turned off for good it
        // is denied without a dialog, so the app's settings page opens instead; its return (1577)
        // checks again.
        if (requestCode == 1199) {
            if (!doCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), 1577);
                return;
            }
            checkPermission();
        }
    }

    // Returns true when the extraction dialog was shown and takes over starting the unzip.
    private boolean checkZipSDK()
    {
        // The prompt is skipped only when both the saved extraction flag and the DialogUtils check
        // hold. False here sends unzip() straight to a background thread.
        if(DataUtils.isGameResourcesExtracted(this)&&DialogUtils.isAppInstalled(this))
        {
            return false;
        }
        // When the asset "abcetsd" exists, the dialog owns the next step. Exit ends the process,
        // and extract calls onUnZip from the dialog callback instead of from a new thread.
        boolean hasPrompt= DataUtils.isAssetFileExists(this,"abcetsd");
        if(hasPrompt)
        {
            DialogUtils.showAppDialog(this, new DialogUtils.OnExitListener() {
                @Override
                public void onExit() {
                    finish();
                    System.exit(0);
                }
            }, new DialogUtils.OnExtractListener() {
                @Override
                public void onExtract() {
                    onUnZip();
                }
            });
        }
        return hasPrompt;
    }

    private void onUnZip()
    {
        // Computed before doUnzip so the UI step below sees the value. onUnZip runs either on the
        // worker thread from unzip() or in the dialog callback from checkZipSDK.
        mHasTip= DataUtils.isAssetFileExists(this.getBaseContext(),"abctip");
        // Returns only when the subclass finishes. The flag is saved only after this returns, so
        // an exception here leaves extraction marked as not done.
        doUnzip();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before either branch starts the game, so the next launch sees extraction
                // as done.
                DataUtils.setGameResourcesExtracted(BaseActivity.this);
                // With a tip, the game starts only when the dialog's left button is pressed;
                // without one it starts at once.
                if(mHasTip)
                {
                    TipDialog tipDialog=new TipDialog(BaseActivity.this);
                    tipDialog.setCancelListener(new TipDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            startGame();
                        }
                    });
                    tipDialog.show();
                }
                else {
                    startGame();
                }
            }
        });
    }

    private void unzip()
    {
        // Swaps the health notice for the progress view before any prompt, so the spinner shows
        // even behind the extraction dialog.
        mTipTV.setVisibility(View.GONE);
        mUnzipLayout.setVisibility(View.VISIBLE);
        // True means the extraction dialog was shown and will call onUnZip itself, so no thread
        // is started.
        if(checkZipSDK()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                onUnZip();
            }
        }).start();
    }

    private void startGame(){
        // finish() closes this launcher right after doStartGame returns, so doStartGame must
        // already have handed off to the game.
        doStartGame();
        finish();
    }
}
