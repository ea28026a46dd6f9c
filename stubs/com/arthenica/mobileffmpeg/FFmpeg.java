/* Stand-in for mobile-ffmpeg's FFmpeg: hands the same arguments on to the ffmpeg program. */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;

public class FFmpeg {
    private static final AtomicLong nextId = new AtomicLong(1);
    private static final List<FFmpegExecution> executions = new CopyOnWriteArrayList<FFmpegExecution>();

    /**
     * Unlike mobile-ffmpeg, which runs its own ffmpeg library inside the app, this starts an
     * external ffmpeg program on a new thread. It reads only the time from the program's error
     * output for the statistics callback.
     */
    public static long executeAsync(String[] arguments, final ExecuteCallback callback) {
        final List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        final FFmpegExecution execution = new FFmpegExecution(nextId.getAndIncrement());
        executions.add(execution);
        new Thread(new Runnable() {
            public void run() {
                int code;
                try {
                    Process process = new ProcessBuilder(command)
                            .redirectInput(new File("/dev/null"))
                            .redirectOutput(new File("/dev/null"))
                            .start();
                    synchronized (execution) {
                        execution.process = process;
                        if (execution.cancelled) {
                            process.destroy();
                        }
                    }
                    BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    StringBuilder line = new StringBuilder();
                    for (int c = err.read(); ; c = err.read()) {
                        if (c == -1 || c == '\r' || c == '\n') {
                            Matcher m = Statistics.TIME.matcher(line);
                            final StatisticsCallback cb = Config.statisticsCallback;
                            if (cb != null && m.find()) {
                                final Statistics statistics = new Statistics(m);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        cb.apply(statistics);
                                    }
                                });
                            }
                            line.setLength(0);
                            if (c == -1) {
                                break;
                            }
                        } else {
                            line.append((char) c);
                        }
                    }
                    err.close();
                    code = process.waitFor();
                } catch (Exception e) {
                    // Any exception while starting, reading or waiting gives return code 1 here
                    // instead of ffmpeg's own code.
                    code = 1;
                }
                synchronized (execution) {
                    if (execution.cancelled) {
                        code = Config.RETURN_CODE_CANCEL;
                    }
                }
                executions.remove(execution);
                final int returnCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        callback.apply(execution.id, returnCode);
                    }
                });
            }
        }).start();
        return execution.id;
    }

    public static void cancel() {
        for (FFmpegExecution execution : executions) {
            synchronized (execution) {
                execution.cancelled = true;
                if (execution.process != null) {
                    execution.process.destroy();
                }
            }
        }
    }

    public static List<FFmpegExecution> listExecutions() {
        return new ArrayList<FFmpegExecution>(executions);
    }
}
