/*
 * Makes proxied calls that arrive off the GDX thread run on it: the call is wrapped as a Runnable,
 * queued on the game's task manager, an update is forced, and the caller waits until the task
 * signals or the timeout passes. Each calling thread reuses one Invocation from a ThreadLocal and
 * resets it after every call. Calls already on the GDX thread go straight to DefaultProxy.
 */
package lorvario.common.gdx.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lorvario.common.gdx.GdxHelper;
import lorvario.util.lang.pool.Poolable;
import lorvario.util.reflect.DefaultProxy;
import lorvario.util.time.TimeLog;

public class GdxThreadProxy<T> extends DefaultProxy<T> {

	/**
	 * Counts calls that finished waiting, whether they succeeded, failed or timed out.
	 */
	public int scheduledExecutions;

	/**
	 * Zero makes Object.wait wait with no time limit.
	 */
	public long timeout = 0;

	/**
	 * When positive, the caller sleeps this long before queuing, while holding the invocation's
	 * monitor.
	 */
	public long scheduledExecutionDelay = 0;

	class Invocation implements Runnable, Poolable {

		Object result;

		Throwable error;

		boolean done;

		Object target;

		Method method;

		Object[] args;

		public Invocation(Object target, Method method, Object[] args) {
			this.target = target;
			this.method = method;
			this.args = args;
		}

		@Override
		public void run() {
			try {
				try {
					// target is the proxy object itself, so this call re-enters invoke on the GDX
					// thread and takes the DefaultProxy path.
					result = method.invoke(target, args);
					done = true;
				} catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper so the caller sees the method's own
					// exception.
					error = e.getTargetException();
				} catch (Exception e) {
					error = e;
				}
			} finally {
				// Notifies in finally so the waiting caller wakes on failure as well as success.
				synchronized (this) {
					notify();
				}
			}
		}

		@Override
		public void reset() {
			result = null;
			error = null;
			done = false;
			args = null;
			method = null;
			target = null;
		}

	}

	final ThreadLocal<Invocation> invocationThreadLocal = new ThreadLocal<GdxThreadProxy<T>.Invocation>() {
		@Override
		protected Invocation initialValue() {
			return createInvocation();
		};

		protected Invocation createInvocation() {
			return new Invocation(null, null, null);
		};
	};

	@Override
	public Object invoke(Object proxy, Method m, Object[] args)
			throws Exception {
		return GdxHelper.isGdxThread() ?
				super.invoke(proxy, m, args) :
				invokeOnGdxThread(proxy, m, args);
	}

	protected Object invokeOnGdxThread(Object proxy, Method m, Object[] args)
			throws Exception {
		if(log.isDebugEnabled()) {
			log.debug("Scheduling gdx task: " + m + ", " + args);
		}
		if (TimeLog.enabled()) {
			TimeLog.begin("GdxThreadProxy:" + m.getName());
		}

		Invocation invocation = invocationThreadLocal.get();
		try {
			invocation.target = proxy;
			invocation.method = m;
			invocation.args = args;
			// The caller holds this monitor from queuing until wait releases it, so the task's
			// notify cannot fire before the caller is waiting.
			synchronized (invocation) {
				if (scheduledExecutionDelay > 0) {
					Thread.sleep(scheduledExecutionDelay);
				}
				GdxHelper.game.taskManager().add(invocation);
				GdxHelper.game.forceUpdate();
				invocation.wait(timeout);
				scheduledExecutions++;

				if (TimeLog.enabled()) {
					TimeLog.end();
				}

				if (invocation.error != null) {
					throw (Exception) invocation.error;
				}
				// Neither done nor an error after wait means the task had not finished within the
				// timeout.
				if (invocation.done) {
					return invocation.result;
				}

				// The timed-out task may still be queued, so this thread takes a fresh Invocation
				// next time.
				invocationThreadLocal.remove();
				throw new RuntimeException("Timeout invoking method " + m);
			}
		} finally {
			// Clears target, method and args so the reused invocation does not keep them alive.
			invocation.reset();
		}
	}
}
