package cn.priratra.rtc.log;

import android.content.Context;
import android.util.Log;

import cn.priratra.rtc.utils.FileUtil;
import cn.priratra.rtc.utils.UploadLogHttpUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * Uploads log files keyed by file name. A name stays in both upFileList and timeOutMap from the
 * send until success, failure, timeout cancel or clearQueen.
 */
public class UploadLog {
    static final int TIME_OUT = 60 * 1000;

    static CopyOnWriteArrayList<String> upFileList = new CopyOnWriteArrayList<>();
    static Map<String, Long> timeOutMap = new ConcurrentHashMap<>();
    static Context context;

    /**
     * 上传log文件接口
     * @param url 上传地址
     * @param logDirFile 要上传的文件
     */
    public static void updateLocalLogFile(String url, final File logDirFile) {
        if (logDirFile != null && logDirFile.exists()) {
            // A second request for a name that is still pending is ignored, so the same file is
            // never posted twice at once.
            if (!upFileList.addIfAbsent(logDirFile.getName())) {
                Log.e("UploadLog", "upFileList.contains " + logDirFile.getName());
                return;
            }

            timeOutMap.put(logDirFile.getName(), System.currentTimeMillis());

            // checkCancelRequest finds this upload by matching the request tag's string against
            // the file name key.
            UploadLogHttpUtils.getInstance().postFile(url, logDirFile, logDirFile.getName(), new UploadLogHttpUtils.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // The file is deleted before its name is freed. A call racing in returns early
                    // while the name is still listed, and it fails exists() once the name is
                    // removed.
                    deleteLogFile(logDirFile);
                    upFileList.remove(logDirFile.getName());
                    timeOutMap.remove(logDirFile.getName());
                }

                @Override
                public void onFail(Exception e) {
                    upFileList.remove(logDirFile.getName());
                    timeOutMap.remove(logDirFile.getName());
                }
            });
        }
    }

    /**
     * 检测上传文件时间是否超过1分钟，如果超过了就取消正在跑的流程
     */
    public static void checkCancelRequest() {
        // Cancels running and queued calls older than TIME_OUT (60,000 ms) and frees their names,
        // so the file can be sent again.
        Long timeNow = System.currentTimeMillis();
        for (Call runningCall : UploadLogHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            String timeTag = runningCall.request().tag().toString();
            if(timeOutMap.containsKey(timeTag)) {
                long upTime = timeOutMap.get(timeTag);
                if (timeNow - upTime > TIME_OUT) {
                    runningCall.cancel();
                    timeOutMap.remove(timeTag);
                    upFileList.remove(timeTag);
                }
            }
        }

        for (Call runningCall : UploadLogHttpUtils.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
            String timeTag = runningCall.request().tag().toString();
            if(timeOutMap.containsKey(timeTag)) {
                long upTime = timeOutMap.get(timeTag);
                if (timeNow - upTime > TIME_OUT) {
                    runningCall.cancel();
                    timeOutMap.remove(timeTag);
                    upFileList.remove(timeTag);
                }
            }
        }
    }

    /**
     * Forgets pending names without cancelling any calls. A later callback's removals then find
     * nothing.
     */
    public static void clearQueen() {
        timeOutMap.clear();
        upFileList.clear();
    }

    /**
     * 删除已上传成功的log
     */
    private static void deleteLogFile(File file) {
        if (file == null)
            return;
        if (file.isDirectory()) {
            return;
        } else {
            FileUtil.deleteFile(file.getAbsolutePath());
        }
    }
}
