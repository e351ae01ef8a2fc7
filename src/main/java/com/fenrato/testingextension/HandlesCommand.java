package com.fenrato.testingextension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the command a descriptor class records; read at run time by the recorder.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HandlesCommand {
	/**
	 * The command name, the "cmd" of a recorded step.
	 */
	String value();
}
