/*
 * Retries chain.proceed after an IOException, with a fixed sleep in between. Other exceptions pass
 * straight through, and so does any returned response, whatever its status.
 */
package cn.priratra.rtc.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Executes a call again when it fails with an IOException, waiting retryInterval ms between
 * executions, up to executionCount executions in all. The last failure goes to the caller.
 */
public class OkhttpRetryInterceptor implements Interceptor {

    private final int executionCount;
    private final long retryInterval;

    private OkhttpRetryInterceptor(Builder builder) {
        this.executionCount = builder.executionCount;
        this.retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Counts failed executions. With executionCount 3 and retryInterval 500, a call fails,
        // waits 500, fails, waits 500, and the third failure is thrown.
        int executions = 0;
        while (true) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                executions++;
                // An executionCount of 0 or below acts like 1: the first failure is thrown with no
                // retry.
                if (executions >= executionCount) {
                    throw e;
                }
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public static class Builder {
        /**
         * The defaults give a single execution, so no retry and no wait.
         */
        private int executionCount = 1;
        private long retryInterval;

        public Builder executionCount(int executionCount) {
            this.executionCount = executionCount;
            return this;
        }

        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public OkhttpRetryInterceptor build() {
            return new OkhttpRetryInterceptor(this);
        }
    }
}
