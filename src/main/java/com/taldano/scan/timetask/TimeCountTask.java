/*
 * Counts from start to end in steps of interval, sleeping interval milliseconds after each step
 * and reporting progress through the use-case callback. This blocks the calling thread.
 * RequestValues carries the range, the step size and whether to report each step, and
 * ResponseValue carries the range, the current value and a percentage from 0 to 100. Nothing is
 * reported when start equals end. Otherwise one final response follows the loop.
 */
package com.taldano.scan.timetask;

import android.os.SystemClock;

public class TimeCountTask extends UseCase<TimeCountTask.RequestValues, TimeCountTask.ResponseValue> {
    /**
     * The upper limit for the percentage, and the exact value that isComplete tests for.
     */
    private static final int MAX_PERCENTAGE = 100;

    @Override
    protected void executeUseCase(TimeCountTask.RequestValues requestValues) {
        long start = requestValues.getStart();
        long end = requestValues.getEnd();
        // The sign of the interval is dropped, and the direction comes from flag instead.
        long interval = Math.abs(requestValues.getInterval());
        long longSpan = end - start;
        long absLongSpan = Math.abs(longSpan);
        if (absLongSpan == 0) return;
        // For example, start 10 and end 0 give longSpan -10 and flag -1, so now counts down.
        int flag = longSpan < 0 ? -1 : 1;

        //开始值
        long now = start;
        //初始进度
        int percentage = 0;

        // With updates on, the first report has now equal to start and percentage 0, and each
        // report shows the state before the next step.
        while (percentage < MAX_PERCENTAGE) {
            if (requestValues.isUpdateProgress()) {
                ResponseValue responseValue = new ResponseValue(start, end, now, percentage);
                getUseCaseCallback().onSuccess(responseValue);
            }

            now += flag * interval;

            //计算百分比
            percentage = (int) (Math.abs(now - start)
                    * 1.0 / absLongSpan
                    * 100);
            if (percentage > MAX_PERCENTAGE) percentage = MAX_PERCENTAGE;
            // The sleep comes after the step, so the final report arrives one interval after the
            // last step.
            SystemClock.sleep(interval);
        }

        // Sent even when isUpdateProgress is false, so callers still get the completion value.
        ResponseValue responseValue = new ResponseValue(start, end, now, percentage);
        getUseCaseCallback().onSuccess(responseValue);
    }

    /**
     * executeUseCase reads start, end and interval once at the start of a run, but reads
     * isUpdateProgress on every pass of the loop.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private long start;
        private long end;
        private long interval;
        private boolean isUpdateProgress;

        public RequestValues(long start, long end, long interval, boolean isUpdateProgress) {
            this.start = start;
            this.end = end;
            this.interval = interval;
            this.isUpdateProgress = isUpdateProgress;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public boolean isUpdateProgress() {
            return isUpdateProgress;
        }

        public void setUpdateProgress(boolean updateProgress) {
            isUpdateProgress = updateProgress;
        }

        @Override
        public String toString() {
            return "{" +
                    "start=" + start +
                    ", end=" + end +
                    ", interval=" + interval +
                    ", isUpdateProgress=" + isUpdateProgress +
                    '}';
        }
    }

    /**
     * A new instance is built for each report, so a listener can keep earlier reports.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private long start;
        private long end;
        private long now;
        private int percentage;

        public ResponseValue(long start, long end, long now, int percentage) {
            this.start = start;
            this.end = end;
            this.now = now;
            this.percentage = percentage;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getNow() {
            return now;
        }

        public void setNow(long now) {
            this.now = now;
        }

        public int getPercentage() {
            return percentage;
        }

        /**
         * For values built by executeUseCase, this is true only for the final report, because
         * intermediate reports are sent while the percentage is below 100.
         */
        public boolean isComplete() {
            return percentage == MAX_PERCENTAGE;
        }

        public void setPercentage(int percentage) {
            this.percentage = percentage;
        }

        @Override
        public String toString() {
            return "{" +
                    "start=" + start +
                    ", end=" + end +
                    ", now=" + now +
                    ", percentage=" + percentage +
                    '}';
        }
    }
}
