/*
 * Holds the settings for file logging and optional upload, and tracks which calendar day the
 * current log file belongs to. Instances come from Builder.build(), which copies the builder's
 * values and checks them. Each constructor then records the start of today in mCurrentDay. Callers
 * use isDay() to see whether the clock is still inside that day, and reNewFileName() or
 * checkFileName() to move a date-named file to today's date, which also resets the day start. One
 * SimpleDateFormat with pattern yyyy_MM_dd in the default locale is kept in format, and it both
 * builds names and finds the day start.
 */
package cn.priratra.rtc.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TSLogConfig {
    /**
     * Milliseconds at local midnight of the day the file name was last set for; initDayTime writes
     * it and isDay reads it.
     */
    private long mCurrentDay;
    private static final int MINUTE = 1 * 60 * 1000;  // 一分钟
    /**
     * 24 * 60 * 60,000 = 86,400,000 ms, which still fits in int arithmetic before it is widened to
     * long.
     */
    private static final long DAY = 24 * 60 * MINUTE; // 一天
    private SimpleDateFormat format  = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    public int bufferSize; // 单位是byte, 默认5KB
    public int maxSingleFileSize; // 单位是byte, 默认10,485,760 = 10MB
    public int maxFileCount;
    public int maxFileSaveTime;
    public int uploadInterval; // 单位是毫秒，默认1分钟
    public String filePath; // 文件存储的路径
    public String fileName;   // 文件名字
    public boolean shouldUpload;
    public String logServerUrl;

    /**
     * Unlike the Builder path, this constructor rejects an empty URL as well as a null one.
     */
    private TSLogConfig(int bufferSize, int maxSingleFileSize, int maxFileCount, int maxFileSaveTime, int uploadInterval,
                        boolean shouldUpload, String filePath, String fileName, String logServerUrl){
        this.bufferSize = bufferSize;
        this.maxSingleFileSize = maxSingleFileSize;
        this.maxFileCount = maxFileCount;
        this.maxFileSaveTime = maxFileSaveTime;
        this.filePath = filePath;
        this.fileName = fileName;
        this.uploadInterval = uploadInterval;
        this.logServerUrl = logServerUrl;
        this.shouldUpload = shouldUpload;

        if(this.shouldUpload && (logServerUrl == null || "".equals(this.logServerUrl))) {
            throw  new NullPointerException("TSLogConfig.logServerUrl can`t null when you set shouldUpload is true,please check!!!");
        }
        initDayTime();
    }

    @Override
    public String toString() {
        return "TSLogConfig{" +
                "bufferSize=" + bufferSize +
                ", maxSingleFileSize=" + maxSingleFileSize +
                ", maxFileCount=" + maxFileCount +
                ", maxFileSaveTime=" + maxFileSaveTime +
                ", uploadInterval=" + uploadInterval +
                ", shouldUpload=" + shouldUpload +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", logServerUrl='" + logServerUrl + '\'' +
                '}';
    }

    /**
     * DateFormat.parse(String) only needs a date at the start of the string, not the whole string,
     * so a name with text after a valid date still gives true; a null or unparsable string is
     * caught, printed and gives false.
     */
    private boolean isDate(SimpleDateFormat format, String dateStr){
        try {
            format.parse(dateStr);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 只有当字符串是标准的日期yyyy_MM_dd 才重置文件名，不然不变。
     */
    public void checkFileName(){
        if(isDate(format,fileName)){
            reNewFileName();
        }
    }

    /**
     * 重置文件名，当日期变化时以当天日期作为新的文件名
     */
    public void reNewFileName() {
        // Today's name in the same pattern. When it already equals fileName nothing changes, so
        // repeated calls within one day keep mCurrentDay as it is.
        String nowTime = format.format(new Date());
        if(!nowTime.equals(fileName)) {
            fileName = nowTime;
            // The day start has to move with the name, or isDay would keep comparing against the
            // previous day.
            initDayTime();
        }
    }

    public void initDayTime() {
        try {
            // Formatting now and parsing it back drops the time of day, giving local midnight in
            // milliseconds. If parsing fails, mCurrentDay keeps its old value: 0 on first use,
            // which makes isDay false.
            mCurrentDay = format.parse(format.format(new Date(System.currentTimeMillis()))).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bounds are strict, so exactly midnight counts as outside.
     */
    public boolean isDay(){
        long currentTime = System.currentTimeMillis();
        // Example: ten hours after mCurrentDay the difference is 36,000,000 ms, below 86,400,000,
        // so the result is true; from the next midnight on it is false until initDayTime runs
        // again.
        return (mCurrentDay < currentTime && (mCurrentDay + DAY) > currentTime);
    }

    /**
     * Defaults are a 5 * 1024 = 5120 byte buffer, 4 files, save time 2, a 60,000 ms upload
     * interval and upload off. Setters only store values; the null checks run when build() calls
     * the constructor.
     */
    public static class Builder {
        private int bufferSize = 5 * 1024;
        private int maxSingleFileSize = 10 * 1024 * 1024;
        private int maxFileCount = 4;
        private int maxFileSaveTime = 2;
        private String filePath;
        /**
         * Taken when the Builder is created, with the same pattern as format, so the default name
         * passes checkFileName's date test.
         */
        private String fileName = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
        private int uploadInterval = MINUTE;
        private String logServerUrl;
        private boolean shouldUpload = false;

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setMaxSingleFileSize(int maxSingleFileSize) {
            this.maxSingleFileSize = maxSingleFileSize;
            return this;
        }

        public Builder setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
            return this;
        }

        public Builder setMaxFileSaveTime(int maxFileSaveTime) {
            this.maxFileSaveTime = maxFileSaveTime;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setLogServerUrl(String logServerUrl) {
            this.logServerUrl = logServerUrl;
            return this;
        }

        public Builder setUploadInterval(int uploadInterval) {
            this.uploadInterval = uploadInterval;
            return this;
        }

        public Builder setShouldUpload(boolean shouldUpload) {
            this.shouldUpload = shouldUpload;
            return this;
        }

        public TSLogConfig build() {
            return new TSLogConfig(this);
        }
    }

    /**
     * filePath is always required. logServerUrl is required only when shouldUpload is true, and an
     * empty string passes here. The day start is set as in the other constructor.
     */
    private TSLogConfig(Builder builder){
        bufferSize = builder.bufferSize;
        maxSingleFileSize = builder.maxSingleFileSize;
        maxFileCount = builder.maxFileCount;
        maxFileSaveTime = builder.maxFileSaveTime;
        filePath = builder.filePath;
        fileName = builder.fileName;
        uploadInterval = builder.uploadInterval;
        logServerUrl = builder.logServerUrl;
        shouldUpload = builder.shouldUpload;

        if(filePath == null) {
            throw  new NullPointerException("TSLogConfig.filePath can`t null,please check!!!");
        }

        if(this.shouldUpload && logServerUrl == null) {
            throw  new NullPointerException("TSLogConfig.logServerUrl can`t null when you set shouldUpload is true,please check!!!");
        }
        initDayTime();
    }
}
