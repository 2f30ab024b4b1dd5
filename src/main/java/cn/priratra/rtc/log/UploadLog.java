/*
 * Sends log files to a URL through UploadLogHttpUtils and keeps the same file name from being sent
 * twice at once. A send records the name with its start time. The HTTP callback deletes the file
 * on success and drops the name on success or failure. checkCancelRequest, when called, cancels
 * running or queued calls whose tag string matches a name recorded more than TIME_OUT ago. All of
 * this state is static, so every caller in the process shares it.
 */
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
 * send until success, failure, timeout cancel or clearQueue.
 */
public class UploadLog {
    /**
     * 60 * 1000 = 60,000 ms; a call is cancelled only once it is strictly more than this past its
     * start.
     */
    static final int TIME_OUT = 60 * 1000;

    static CopyOnWriteArrayList<String> upFileList = new CopyOnWriteArrayList<>();
    static Map<String, Long> timeOutMap = new ConcurrentHashMap<>();
    static Context context;

    /**
     * 上传log文件接口
     * @param url 上传地址
     * @param logFile 要上传的文件
     */
    public static void updateLocalLogFile(String url, final File logFile) {
        if (logFile != null && logFile.exists()) {
            // addIfAbsent checks and adds in one atomic step, so of two concurrent sends of one
            // name only one goes on. The key is the bare name, so same-named files in different
            // directories also block each other.
            if (!upFileList.addIfAbsent(logFile.getName())) {
                Log.e("UploadLog", "upFileList.contains " + logFile.getName());
                return;
            }

            timeOutMap.put(logFile.getName(), System.currentTimeMillis());

            UploadLogHttpUtils.getInstance().postFile(url, logFile, logFile.getName(), new UploadLogHttpUtils.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    deleteLogFile(logFile);
                    upFileList.remove(logFile.getName());
                    timeOutMap.remove(logFile.getName());
                }

                @Override
                public void onFail(Exception e) {
                    upFileList.remove(logFile.getName());
                    timeOutMap.remove(logFile.getName());
                }
            });
        }
    }

    /**
     * 检测上传文件时间是否超过1分钟，如果超过了就取消正在跑的流程
     */
    public static void checkCancelRequest() {
        long timeNow = System.currentTimeMillis();
        for (Call runningCall : UploadLogHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            String fileName = runningCall.request().tag().toString();
            if(timeOutMap.containsKey(fileName)) {
                long upTime = timeOutMap.get(fileName);
                // Example: a name recorded at 1,000 ms and checked at 61,001 ms gives 60,001 >
                // 60,000 and is cancelled, while at 61,000 it is kept. Removing the name lets the
                // same file be sent again.
                if (timeNow - upTime > TIME_OUT) {
                    runningCall.cancel();
                    timeOutMap.remove(fileName);
                    upFileList.remove(fileName);
                }
            }
        }

        // Calls still waiting in the dispatcher queue are checked too, since their age also counts
        // from when the name was recorded.
        for (Call queuedCall : UploadLogHttpUtils.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
            String fileName = queuedCall.request().tag().toString();
            if(timeOutMap.containsKey(fileName)) {
                long upTime = timeOutMap.get(fileName);
                if (timeNow - upTime > TIME_OUT) {
                    queuedCall.cancel();
                    timeOutMap.remove(fileName);
                    upFileList.remove(fileName);
                }
            }
        }
    }

    public static void clearQueue() {
        // Only forgets the names. Calls already in flight keep running, and the removes in their
        // callbacks then find nothing.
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
