/*
 * Shows an available app version passed in the Intent and, on request, downloads its APK and hands
 * it to the system installer. The update button starts DownloadApkTask, which shows a progress
 * dialog and writes the download into the download folder. While writing, it reports the
 * percentage through onProgressUpdate, and it returns the file path only when hasSameSigner
 * confirms the archive carries the installed app's signatures. A timer posted in onPreExecute
 * cancels the task if onPostExecute has not set its complete flag within two minutes. Cancelling a
 * forced update, or handing a verified APK to the installer, ends the app's process.
 */
package com.calveria.bypos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.R;
import com.calveria.bypos.entity.AppVersion;
import com.calveria.bypos.util.FileUtils;
import com.calveria.bypos.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新
 */
public class NewVersionUI extends BaseUI {

    //版本信息
    TextView versionNameTv, descriptTv;
    //取消、更新
    Button cannelBtn, updateBtn;
    /**
     * 2 * 60 * 1000 = 120000 ms. This limit is counted from onPreExecute for the whole download,
     * separately from the per-connection HTTP timeouts.
     */
    final int DOWN_LOAD_TIMEOUT = 2 * 60 * 1000;
    AppVersion version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_new_version);
        //初始化参数
        initParams();
        //初始化ui
        initViews();
        //绑定事件
        initEvents();
        //填充内容
        fillContent();
    }

    /**
     * 初始化参数
     */
    public void initParams() {
        Intent intent = getIntent();
        version = (AppVersion) intent.getSerializableExtra("version");
    }

    /**
     * 初始化ui
     */
    public void initViews() {
        versionNameTv = (TextView) findViewById(R.id.versionname_tv);
        descriptTv = (TextView) findViewById(R.id.version_tv);
        cannelBtn = (Button) findViewById(R.id.cancel_btn);
        updateBtn = (Button) findViewById(R.id.update_btn);
    }

    /**
     * 绑定事件
     */
    public void initEvents() {
        cannelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Only a forcerenew value of 1 ends the process; null or any other value just
                // closes this screen.
                if (version != null && version.forcerenew != null && version.forcerenew == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(JSONObject.toJSONString(version));
                // A missing version or a blank download address makes the button do nothing.
                if (version != null && StringUtils.isNotBlank(version.downloadaddress)) {
                    showToastMsg("开始下载!");
                    downloadUrl(version.downloadaddress);
                }
            }
        });

    }

    /**
     * 填充内容
     */
    public void fillContent() {

        if (version != null) {
            versionNameTv.setText(version.versionname);
        }

        //设置按钮焦点
        updateBtn.setFocusable(true);
        // Defers the focus request by 10 ms through the button's message queue instead of
        // requesting it at once.
        updateBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBtn.requestFocus();
            }
        }, 10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置更新的button获得焦点
        updateBtn.requestFocus(0);
        updateBtn.setFocusable(true);
        updateBtn.postDelayed(new Runnable() { // handler延时执行
            @Override
            public void run() {
                updateBtn.requestFocus();
            }
        }, 500);
    }

    /**
     * 下载新的版本
     *
     * @param url
     */
    public void downloadUrl(String url) {
        new DownloadApkTask(url).execute();
    }

    /**
     * 校验安装包签名与当前应用一致
     */
    private boolean hasSameSigner(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Fails when the archive cannot be parsed, has no signatures, or the installed package
            // reports none.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            // Compares signatures as sets, so order and duplicates do not matter. For example,
            // archive {A} and installed {A} match, while archive {A, B} and installed {A} do not.
            // Any exception while reading either package also yields false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 下载apk
     */
    class DownloadApkTask extends AsyncTask<Void, String, String> {

        String versionUrl;
        ProgressDialog pBar;
        /**
         * Written on the background thread for each buffer and read by onProgressUpdate on the UI
         * thread.
         */
        int percent = 0;
        boolean complete = false;
        /**
         * Created when the task is constructed in downloadUrl on the UI thread, so the timeout
         * Runnable also runs on the UI thread.
         */
        Handler handler = new Handler();

        public DownloadApkTask(String versionUrl) {
            this.versionUrl = versionUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar = new ProgressDialog(NewVersionUI.this);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍候...");
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setMax(100);
            // The dialog cannot be dismissed by the user, so it stays until the task finishes or
            // the timeout removes it.
            pBar.setCancelable(false);
            pBar.show();
            //超时没有连接
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // complete is set in onPostExecute. Once it is set, this timeout does nothing
                    // even if it fires later. Otherwise the download is cancelled, so a late
                    // finish installs nothing.
                    if (!complete) {
                        cancel(true);
                        //如果进度窗口已经干掉,就取消
                        if (pBar == null || !pBar.isShowing() || isFinishing()) {
                            Toast.makeText(NewVersionUI.this, "下载失败,网络超时!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            pBar.dismiss();
                            pBar = null;
                            AlertDialog dialog = new AlertDialog.Builder(NewVersionUI.this)
                                    .setCancelable(true).setTitle("下载失败")
                                    .setMessage("网络异常，请稍后再试!")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                        }
                    }
                }
            }, DOWN_LOAD_TIMEOUT);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pBar != null && pBar.isShowing()) {
                pBar.dismiss();
                pBar = null;
            }
            // Marks the task done, so a timeout that fires later takes no action.
            complete = true;
            if (StringUtils.isNotEmpty(result)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(result);
                Uri photoURI = null;
                // From Android N on, the installer is given a FileProvider content URI with a read
                // grant. The authority string must match the provider declared for the app. Older
                // versions use a plain file URI and start the installer in a new task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    photoURI = FileProvider.getUriForFile(NewVersionUI.this, "com.calveria.bypos.fileprovider", file);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    photoURI = Uri.fromFile(file);
                }
                intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
                startActivity(intent);
                finish();
                // After starting the installer, this screen and the login screen are closed and
                // the process is ended.
                LoginUI.instance.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                // A null result, caused by a network error, a missing stream or a signature
                // mismatch, shows a failure dialog that must be confirmed.
                AlertDialog dialog = new AlertDialog.Builder(NewVersionUI.this)
                        .setCancelable(false).setTitle("下载失败").setMessage("网络异常，请稍后再试!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String path = null;
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(versionUrl);
            try {
                //设置超时
                client.getParams().setParameter("http.socket.timeout", 20000);
                client.getParams().setParameter("http.connection.timeout", 18000);
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                // The declared content length is the denominator of the percentage below.
                long len = entity.getContentLength(); // 获取文件大小
                // 获取下载文件流
                InputStream is = entity.getContent();
                int ch = 0;
                if (is != null) {
                    //创建目录
                    String DOWMLOAD_PATH = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD);
                    FileUtils.createDirFile(DOWMLOAD_PATH);
                    // The file name is fixed, so each download overwrites the previous file.
                    String fileName = DOWMLOAD_PATH + "ott_new.apk";
                    File file = new File(fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);//从输入流写入到输出流
                        count += ch;
                        // Uses long arithmetic (100L), so count * 100 cannot overflow int on large
                        // files. For example, 51200 bytes of 102400 gives 5120000 / 102400 = 50
                        // percent.
                        percent = (int) (count * 100L / len);  // 下载百分比进度
                        publishProgress();
                    }
                    // The stream is closed before the signature check so the archive on disk is
                    // complete when it is parsed.
                    fos.close();
                    //返回文件名称，接着安装
                    if (hasSameSigner(fileName)) {
                        path = fileName;
                    } else {
                        // A mismatched archive is deleted and path stays null, so nothing is
                        // installed.
                        file.delete();
                    }
                }
            } catch (Exception e) {
                // Any failure while downloading or writing gives a null path and the failure
                // dialog.
                path = null;
            }
            return path;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (pBar != null) {
                pBar.setProgress(percent);
            }
        }
    }
}
