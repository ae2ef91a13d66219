/*
 * Checked exception raised by an outbox hook. It records which hook class failed, along with the
 * usual message and an optional cause.
 */
package br.com.ralronex.outbox.hook;

/**
 * Hook exception class.
 * 
 *
 */
public class OutBoxHookException extends Exception {

	private final Class<? extends OutBoxBeforeProcessHook> hook;

	public OutBoxHookException(Class<? extends OutBoxBeforeProcessHook> hook, String message) {
		super(message);
		this.hook = hook;
	}

	public OutBoxHookException(Class<? extends OutBoxBeforeProcessHook> hook, String message, Throwable cause) {
		super(message, cause);
		this.hook = hook;
	}

	/**
	 * The return type is Class<?>, so callers lose the OutBoxBeforeProcessHook bound that both
	 * constructors enforce.
	 */
	public Class<?> getHook() {
		return this.hook;
	}
	

}
