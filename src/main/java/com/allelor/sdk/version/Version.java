/*
 * Checks a remote XML version list against the installed app's version code and drives the
 * resulting dialogs and APK download. The constructor fetches the list with Volley; the response
 * handler fills versions and versionMap, sorts them, and calls versionParse. versionParse then
 * picks one outcome: up to date, optional update, forced update, or unknown version. The update
 * dialogs call updateApk, which shows a progress dialog and starts downLoadApk on a worker thread.
 * downloadToDir reports size and progress back through handler, and on success the installer is
 * launched. The context must be an Activity, because several paths cast it to one and finish it.
 */
package com.allelor.sdk.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.net.request.XMLRequest;
import com.allelor.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Version
{
    /**
     * Starts the check right away: the request is queued here, and every result arrives later
     * through the listener or a dialog.
     */
    public Version(Context context, final BackLisener lisener) // 监听回掉方法
    {
        // A null or empty URL returns before context, listener or queue are set, so no request is
        // sent and no callback ever fires.
        if(BaseSysConfig.ApkURL == null || (!(BaseSysConfig.ApkURL.length() > 0)))
        {
            Log.e("","请设置版本更新URL");
            return;
        }

        this.context = context;
        // The listener stays null when none is given, so every later callback site checks it
        // before use.
        if(lisener != null)
        {
            this.lisener = lisener;
        }
        // Each Version creates its own queue, and the request handlers stop it and null it after
        // the single response, so one instance runs only one check.
        queue = Volley.newRequestQueue(context);
        XMLRequest request = new XMLRequest(BaseSysConfig.ApkURL,
                                            new Response.Listener<XmlPullParser>(){
                                                                            @SuppressLint("UseValueOf")
                                                                            @Override
                                                                            public void onResponse(XmlPullParser resp) {
                                                                                try {
                                                                                    int eventType = resp.getEventType();// 产生第一个事件
                                                                                    // Clearing before parsing keeps entries from an
                                                                                    // earlier parse out of the list, but versionMap is
                                                                                    // not cleared here.
                                                                                    versions.clear();// 清空
                                                                                    while (eventType != XmlPullParser.END_DOCUMENT)
                                                                                    {
                                                                                        switch (eventType) {
                                                                                            // 进入文档时间
                                                                                            case XmlPullParser.START_DOCUMENT:
                                                                                                break;
                                                                                            // 开始元素事件
                                                                                            case XmlPullParser.START_TAG:
                                                                                                // Only elements named "v" (any case) are read, so
                                                                                                // other tags and nesting levels are skipped over.
                                                                                                if (resp.getName().equalsIgnoreCase("v")) {
                                                                                                    Entity e = new Entity();
                                                                                                    // A missing or non-numeric vCode makes the Long
                                                                                                    // constructor throw NumberFormatException, which
                                                                                                    // ends the whole parse in the catch below with
                                                                                                    // CHECK_FAILED.
                                                                                                    e.setVersionCode(new Long(resp.getAttributeValue(null, "vCode")));// 不应该赋值0
                                                                                                    e.setVersionName(resp.getAttributeValue(null, "vName"));
                                                                                                    e.setUrl(resp.getAttributeValue(null, "url"));
                                                                                                    e.setMust(resp.getAttributeValue(null, "isMust"));
                                                                                                    e.setContent(resp.getAttributeValue(null, "content"));
                                                                                                    // Entries with code 0 are left out of both the list
                                                                                                    // and the map; this break only leaves the switch, so
                                                                                                    // the loop still advances.
                                                                                                    if(e.getVersionCode() == 0)// 排除xml中错误版本号
                                                                                                        break;
                                                                                                    versions.add(e);
                                                                                                    // Two entries with the same code both stay in the
                                                                                                    // list, but the map keeps only the later one.
                                                                                                    versionMap.put(e.getVersionCode(), e);
                                                                                                }
                                                                                                break;
                                                                                        }
                                                                                        eventType = resp.next();// 手动取下一步的事件
                                                                                    }

                                                                                    // Ascending order by code makes the last element the
                                                                                    // newest version, which versionParse, showUpdate and
                                                                                    // downLoadApk all depend on.
                                                                                    Collections.sort(versions, new Comparator<Entity>() {
                                                                                        @Override
                                                                                        public int compare(Entity lhs, Entity rhs) {
                                                                                            return Long.compare(lhs.getVersionCode(), rhs.getVersionCode());
                                                                                        }
                                                                                    });// 排序
                                                                                    versionParse();// 后续处理
                                                                                } catch (Exception e) {
                                                                                    Log.e("", "版本信息解析失败");
                                                                                    if(lisener != null)
                                                                                    {
                                                                                        lisener.onFailed(VersionType.CHECK_FAILED);
                                                                                    }
                                                                                } finally {
                                                                                    // Runs on both success and failure, so the queue is
                                                                                    // released after the single response either way.
                                                                                    queue.stop();
                                                                                    queue = null;
                                                                                }
                                                                             }
                                                },
                                            new Response.ErrorListener(){
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    // Network or HTTP errors release the queue the same
                                                                    // way the success path does, then report
                                                                    // CHECK_FAILED.
                                                                    queue.stop();
                                                                    queue = null;
                                                                    Log.e("", "版本信息获取失败");
                                                                    if(lisener != null)
                                                                    {
                                                                        lisener.onFailed(VersionType.CHECK_FAILED);
                                                                    }
                                                                }
                                                               });
        queue.add(request);
    }

    private RequestQueue queue;

    /**
     * Used for both the connect and read timeouts of the APK download, in milliseconds (60 s).
     */
    private static final int TIME_OUT = 60000 ;// 超时

    // 版本信息容器
    private List<Entity> versions = new ArrayList<Entity>();
    /**
     * Keyed by version code, so versionParse can test in one lookup whether the installed code
     * appears in the list.
     */
    private Map<Long, Entity> versionMap = new HashMap<Long, Entity>();

    private BackLisener lisener;

    // Context
    private Context context;

    @SuppressLint("UseValueOf")
    private void versionParse()
    {
        // The installed version code, read through Utils and boxed to match the map key type.
        Long vCode = new Long(Utils.getAppInfo(context, Utils.AppInfoType.versionCode));
        // An installed code that is not in the list (for example a build newer than or unknown to
        // the server) goes to the blocking unknown-version dialog.
        if(versionMap.containsKey(vCode))// 包含当前版本
        {
            Entity e;
            // Walks from newest to oldest, so a newer entry marked must is always found before the
            // walk reaches the installed version.
            int length = versions.size() - 1;
            for(int i = length; i >= 0; --i)
            {
                e = versions.get(i);
                // Only the newest entry can signal "up to date". Example: codes [100, 200, 300]
                // with 300 installed stops here at i = 2 and calls onSuccess.
                if(i == length && (e.getVersionCode() == vCode.longValue()))// 最新版本
                {
                    Log.e("", "已是最新版本");
                    if(lisener != null)
                    {
                        lisener.onSuccess();
                    }
                    return;
                }
                // Newer entries that are not must are passed over. Example: [100, 200(must), 300]
                // with 100 installed skips 300 and then forces the update at 200.
                if(e.getVersionCode() > vCode)
                {
                    // Both branches report the newest code and name, not the entry that set off
                    // the branch.
                    if(e.isMust())// 强制更新
                    {
                        Log.e("", "强制更新");
                        if(lisener != null)
                        {
                            lisener.onVersion(versions.get(versions.size()-1).getVersionCode(), versions.get(versions.size()-1).getVersionName());
                        }
                        showUpdate(true);
                        return;
                    }
                }
                else
                {
                    // Reached at the first entry not newer than the installed code, meaning no
                    // newer entry was must. Example: [100, 200, 300] with 200 installed skips 300
                    // and then offers an optional update at 200.
                    Log.e("", "可以更新");
                    if(lisener != null)
                    {
                        lisener.onVersion(versions.get(versions.size()-1).getVersionCode(), versions.get(versions.size()-1).getVersionName());
                    }
                    showUpdate(false);// 可以更新
                    return;
                }
            }
        }
        else
        {
            // No listener callback fires at this point; the listener hears about it only if the
            // user picks exit in the dialog.
            Log.e("", "未知版本号");
            showUnknowVersion();
        }
    }

    /**
     * Non-cancelable dialog that leaves only two choices: download the newest APK or finish the
     * activity.
     */
    private void showUnknowVersion()
    {
        // 当前版本不可用，请下载最新版本，或更新
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("当前版本不可用，请下载最新版本");
        builder.setTitle("版本更新");
        // 当点确定按钮时从服务器上下载新的apk 然后安装
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The progress dialog opens before this dialog is dismissed, and the download
                // continues on its own thread.
                updateApk();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Exit is reported as ILLEGALITY_CANCEL, the same type used when a forced update
                // is refused.
                if (lisener != null)
                {
                    lisener.onFailed(VersionType.ILLEGALITY_CANCEL);
                }
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        //点对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        //创建对话框
        builder.show();
    }

    /**
     * Always describes the newest entry, and its must flag decides the negative button's label and
     * action.
     */
    private void showUpdate(boolean isMush)
    {
        final Entity e = versions.get(versions.size()-1);
        String outName = "取消";
        // A forced update shows an exit button instead of cancel, and pressing it finishes the
        // activity.
        if(e.isMust())
            outName = "退出";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The content attribute uses "##" as a line separator. Example: "Fix A##Fix B" becomes
        // "Fix A\nFix B\n", and the trailing newline is then cut off.
        String[] ss = e.getContent().split("##");
        String content = "";
        for(String s:ss)
        {
            content += s+"\n";
        }
        // 去掉末尾的换行符
        if(content.length() > 0)
            content = content.substring(0, content.length()-1);
        // The message shown is the content after the "##" separators are turned into line breaks
        // and the trailing newline is removed.
        builder.setMessage(content);
        builder.setTitle("版本更新");
        // 当点确定按钮时从服务器上下载新的apk 然后安装
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                updateApk();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(outName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // For a forced update the negative button reports ILLEGALITY_CANCEL and closes the
                // activity; otherwise it only reports onCancel and the app keeps running.
                if(e.isMust())
                {
                    if(lisener != null)
                    {
                        lisener.onFailed(VersionType.ILLEGALITY_CANCEL);
                    }
                    ((Activity)context).finish();
                }
                else
                {
                    if(lisener != null)
                    {
                        lisener.onCancel();
                    }
                }
                dialog.dismiss();
            }
        });
        //点对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        //创建对话框
        builder.show();
    }

    /**
     * Shared between the UI-thread handler, which updates progress, and the download thread, which
     * dismisses it on failure.
     */
    private ProgressDialog downDialog;// 下载对话框

    /**
     * The progress bar counts kilobytes, because handler divides both the length and the progress
     * by 1024.
     */
    private void updateApk()
    {
        downDialog=new ProgressDialog(context);
        downDialog.setMessage("版本更新");
        downDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downDialog.setCancelable(false);
        downDialog.setCanceledOnTouchOutside(false);
        downDialog.show();
        // The dialog is shown first, so progress messages from the worker thread always have a
        // dialog to update.
        downLoadApk();
    }

    /**
     * begin receiving file info
     */
    private static final int DOWNLOAD_APK_START = 1;
    /**
     * file length
     */
    private static final int DOWNLOAD_LENGTH = 2;
    /**
     * downloaded bytes
     */
    private static final int DOWNLOAD_PROGRESS = 3;

    /**
     * Reused as a field by both the start message in downLoadApk and each message in
     * downloadToDir; a new Message is built for every send.
     */
    private Message message = null;

    /**
     * Created when Version is constructed, so it posts to that thread's Looper; the download
     * thread sends all progress here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_LENGTH:// 文件长度
                    // Messages are acted on only when they carry the "downloadApk" key that
                    // downLoadApk passes to downloadToDir.
                    if(msg.obj.equals("downloadApk"))
                    {
                        if(downDialog != null)
                        {
                            // Example: a 2,500,000-byte file gives a maximum of 2441. If the
                            // server sends no length, getContentLength returns -1, and -1 / 1024
                            // gives a maximum of 0.
                            downDialog.setMax(msg.arg1 / 1024);// max
                        }
                    }
                    break;
                case DOWNLOAD_PROGRESS:
                    if(msg.obj.equals("downloadApk"))
                    {
                        if(downDialog != null)
                        {
                            downDialog.setProgress(msg.arg1 / 1024);// progress
                        }
                    }
                    break;
                // The start message carries no data and changes nothing in the dialog.
                case DOWNLOAD_APK_START:
                    break;
            }
        }
    };

    /**
     * Network and file work run on a new thread, and success ends by starting the package
     * installer and finishing the activity.
     */
    private void downLoadApk()
    {
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                // Always downloads the newest entry's url, whichever entry set off the update.
                Entity e = versions.get(versions.size() - 1);
                String apkDir = getUesrfilePath();
                // A fixed file name, so each download replaces the previous install.apk in the
                // same directory.
                String apkPath = apkDir + "/install.apk";
                // mkDirectory creates only the last path element, so the parent directory has to
                // exist already.
                if(!FileUtil.dirExists(apkDir))
                {
                    FileUtil.mkDirectory(apkDir);
                }
                message = new Message();
                message.what = DOWNLOAD_APK_START;
                handler.sendMessage(message);
                // Installs only if the copy loop finished and the file is present; on failure
                // downloadToDir has already dismissed the dialog and reported DOWN_FAILED.
                if (downloadToDir(e.getUrl(), apkPath, "downloadApk") && FileUtil.fileExists(apkPath))
                {
                    Intent intent = new Intent();
                    // Needed because startActivity is called from a Context on a non-UI thread,
                    // outside the normal task flow.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)),"application/vnd.android.package-archive");
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }
            }
        }).start();
    }

    /**
     * Copies url to filename, posting the content length and then the running byte total to
     * handler, both tagged with key; returns true only when the stream reaches end of data.
     */
    private boolean downloadToDir(String url, String filename, String key)
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            File file = new File(filename);//新建文件
            // Removes any earlier file first, so a failed download never leaves the old APK
            // looking current.
            if (file.exists()) {//判断文件是否存在
                file.delete();//删除
            }
            URLConnection con = new URL(url).openConnection();//打开连接
            con.setConnectTimeout(TIME_OUT);// 设置超时
            con.setReadTimeout(TIME_OUT);// 设置延时
            // Sent before any data is read so that the dialog's maximum is set before the first
            // progress update.
            int length = con.getContentLength();
            message = new Message();
            message.what = DOWNLOAD_LENGTH;
            message.obj = key;
            message.arg1 = length;
            handler.sendMessage(message);
            inputStream = con.getInputStream();//打开流
            outputStream = new FileOutputStream(file);//求写入器
            byte[] buffer = new byte[1024];// 缓冲区
            int len, l = 0;
            // One progress message per read of up to 1024 bytes. l is the running total in bytes;
            // the handler turns it into kilobytes.
            while ((len = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);//写入文件
                l += len;
                message = new Message();
                message.what = DOWNLOAD_PROGRESS;
                message.obj = key;
                message.arg1 = l;
                handler.sendMessage(message);
            }
            // The finally block still closes both streams before this value is returned.
            return true;
        } catch (Exception e)
        {
            // Failure handling runs on the download thread, including the dialog dismiss and the
            // DOWN_FAILED callback.
            Log.e("", String.valueOf(e.getMessage()));
            downDialog.dismiss();
            if(lisener != null)
            {
                lisener.onFailed(VersionType.DOWN_FAILED);
            }
        } finally {
            // Closing errors are only printed and do not change the result already chosen.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Picks the app's private files area, on external storage when it is mounted and in internal
     * storage otherwise.
     */
    private String getUesrfilePath()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return context.getExternalFilesDir("").toString();// 获取外部存储的 私有文件区
        else
            return context.getFilesDir().toString();// 获取内部存储应用的私有文件区
    }

    /**
     * <p>
     * 文件操作
     * </p>
     *
     */
    public static class FileUtil
    {
        /**
         * @return true操作成功；false失败
         */
        public static boolean createFile(String filename) throws IOException
        {
            // Returns true for a file that already exists; otherwise returns the result of
            // createNewFile.
            File file = new File(filename);
            if(file.exists())
                return true;
            return file.createNewFile();
        }

        public static boolean fileExists(String filename)
        {
            File file = new File(filename);
            return file.exists();
        }

        public static boolean mkDirectory(String dirname)
        {
            File file = new File(dirname);
            // Returns false when the path already exists, so false does not always mean an error.
            if(!file.exists())
                return file.mkdir();
            return false;
        }

        /**
         * True only for an existing directory; a plain file at that path returns false.
         */
        private static boolean dirExists(String dirname)
        {
            File file = new File(dirname);
            return file.isDirectory() && file.exists();
        }

        @SuppressWarnings("unused")
        private static boolean clearDir(String dirname)
        {
            // The result is whatever mkDirectory returns after the delete attempt.
            File file = new File(dirname);
            if(file.isDirectory() && file.exists())
                file.delete();
            return mkDirectory(dirname);
        }
    }

    public enum VersionType
    {
        /**
         * Reported when the version list cannot be fetched, parsed or evaluated.
         */
        CHECK_FAILED,
        /**
         * Reported when the user exits a forced-update or unknown-version dialog instead of
         * downloading.
         */
        ILLEGALITY_CANCEL,
        /**
         * Reported from the download thread when downloading the APK throws.
         */
        DOWN_FAILED
    }
}
