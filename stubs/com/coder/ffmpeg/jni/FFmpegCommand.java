// Stands in for the FFmpegCommand library's FFmpegCommand: runs the system's `ffmpeg -y <args>`
// as a process, synchronously on the calling thread.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegCommand {

    /**
     * onStart, then onComplete on exit code 0, else onError with the exit code and ffmpeg's last
     * output line (code -1 when ffmpeg cannot be started).
     */
    public static void runCmd(String[] args, CommonCallBack callBack) {
        callBack.onStart();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
        cmd.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line, last = "";
            while ((line = reader.readLine()) != null) {
                last = line.isEmpty() ? last : line;
            }
            int code = process.waitFor();
            if (code == 0) {
                callBack.onComplete();
            } else {
                callBack.onError(code, last);
            }
        } catch (Exception e) {
            callBack.onError(-1, e.getMessage());
        }
    }
}
