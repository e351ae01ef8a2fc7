// Stand-in for ffmpeg4android's CommandValidationException: thrown by LoadJNI.run when an ffmpeg
// command is not valid or does not complete.
package com.netcompss.ffmpeg4android;

/**
 * An ffmpeg command that could not be run to success.
 */
public class CommandValidationException extends Exception {

    /**
     * @param message what was wrong with the command
     */
    public CommandValidationException(String message) {
        super(message);
    }

    /**
     * @param message what was wrong with the command
     * @param cause   the failure behind it
     */
    public CommandValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
