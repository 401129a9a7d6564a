// Stands in for RxFFmpeg's RxFFmpegInvoke: runs the system's `ffmpeg -y <args>` as a process on an
// io thread and delivers progress, finish and failure on the main thread.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Emits {percent, processed ms} while ffmpeg runs; completes on exit code 0, else fails with
     * ffmpeg's last output line. Cancelling kills the process.
     */
    public Flowable<long[]> runCommandRxJava(String[] args) {
        return Flowable.<long[]>create(emitter -> {
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
            cmd.addAll(Arrays.asList(args));
            try {
                Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                emitter.setCancellable(process::destroy);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line, last = "";
                long total = 0;
                while ((line = reader.readLine()) != null) {
                    last = line.isEmpty() ? last : line;
                    Matcher m = TIME.matcher(line);
                    if (m.find()) {
                        long ms = Long.parseLong(m.group(2)) * 3600000 + Long.parseLong(m.group(3)) * 60000
                                + (long) (Double.parseDouble(m.group(4)) * 1000);
                        if (m.group(1).startsWith("D")) {
                            total = total == 0 ? ms : total;
                        } else {
                            emitter.onNext(new long[]{total > 0 ? Math.min(100, ms * 100 / total) : 0, ms});
                        }
                    }
                }
                if (process.waitFor() == 0) {
                    emitter.onComplete();
                } else {
                    emitter.tryOnError(new Exception(last));
                }
            } catch (Exception e) {
                // A cancelled run ends here too (process killed), where nobody listens any more.
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
