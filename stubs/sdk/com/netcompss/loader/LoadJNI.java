// Stand-in for ffmpeg4android's LoadJNI: instead of the bundled native ffmpeg, run() hands the
// command on to the system's ffmpeg binary (Debian's /usr/bin/ffmpeg, else "ffmpeg" on the PATH)
// and waits for it to finish.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg commands.
 */
public class LoadJNI {

    private static final String SYSTEM_FFMPEG = "/usr/bin/ffmpeg";

    /** Name of the file in the work folder that receives ffmpeg's output. */
    private static final String LOG_FILE_NAME = "vk.log";

    /**
     * Runs an ffmpeg command and waits for it. args[0] must be "ffmpeg"; the rest are ffmpeg's
     * arguments. ffmpeg's output goes to vk.log in workFolder when that folder exists.
     *
     * @param args       the command, split into its words
     * @param workFolder the folder for the log file, ending with a slash
     * @param ctx        the application context
     * @param isValidate whether the library validates the command first; every run here is
     *                   checked by ffmpeg itself
     * @throws CommandValidationException if the command does not start with "ffmpeg", ffmpeg
     *                                    cannot be started, is interrupted, or exits non-zero
     */
    public void run(String[] args, String workFolder, Context ctx, boolean isValidate)
            throws CommandValidationException {
        if (args == null || args.length == 0 || !"ffmpeg".equals(args[0])) {
            throw new CommandValidationException("Command must start with ffmpeg: "
                    + (args == null ? null : Arrays.toString(args)));
        }
        List<String> command = new ArrayList<>();
        command.add(new File(SYSTEM_FFMPEG).canExecute() ? SYSTEM_FFMPEG : "ffmpeg");
        command.addAll(Arrays.asList(args).subList(1, args.length));

        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        File folder = workFolder == null ? null : new File(workFolder);
        if (folder != null && folder.isDirectory()) {
            builder.redirectOutput(new File(folder, LOG_FILE_NAME));
        } else {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));

        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new CommandValidationException("Could not start ffmpeg", e);
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new CommandValidationException("Interrupted while ffmpeg ran", e);
        }
        if (exitCode != 0) {
            throw new CommandValidationException("ffmpeg exited with code " + exitCode);
        }
    }
}
