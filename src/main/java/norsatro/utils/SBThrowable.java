/*
 * Throwable that records the current call stack, optionally truncated to its innermost frames.
 */
package norsatro.utils;

import java.util.Arrays;

public class SBThrowable extends Throwable {

	private static final long serialVersionUID = 1L;
	
	public SBThrowable() {
		this(-1);
	}
	
	/**
	 * A positive limit keeps the first frames, capped at the stack length; the no-argument
	 * constructor's -1 keeps the full trace.
	 */
	public SBThrowable(int stackLimit) {
		// Get stack trace of this element
		if (stackLimit > 0) {
			StackTraceElement[] stack = getStackTrace();
			int newStackLimit = Math.min(stackLimit, stack.length);
			
			StackTraceElement[] newStack = Arrays.copyOf(stack, newStackLimit);
			this.setStackTrace(newStack);
		}
	}
}
