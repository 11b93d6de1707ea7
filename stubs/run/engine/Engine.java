/*
 * Stand-in for the native engine (fmodex, fmodevent, Stencil), which is not rebuilt. The Shadow*
 * classes beside this one stand over the project's native methods: each call that reaches the
 * engine is recorded here, in order, with its arguments, and printed.
 */
package engine;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

public class Engine {
	public record Call(String name, Object[] args) {
		@Override
		public String toString() {
			String text = Arrays.deepToString(args);
			for (Object arg : args) {
				if (arg instanceof byte[]) {
					text = text.replace(Arrays.toString((byte[]) arg), ((byte[]) arg).length + " bytes");
				}
			}
			return name + "(" + text.substring(1, text.length() - 1) + ")";
		}
	}

	public static final List<Call> calls = new CopyOnWriteArrayList<Call>();

	static void call(String name, Object... args) {
		Call call = new Call(name, args);
		calls.add(call);
		System.out.println("engine: " + call);
	}

	// The first call of that name, waited for up to five seconds, as the render thread runs apart;
	// the main looper is idled meanwhile, for what is posted back to it
	public static Call await(String name) {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			for (Call call : calls) {
				if (call.name().equals(name)) {
					return call;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("The engine got no " + name + "; it got " + calls);
	}

	// The calls so far, once one of that name has come; the record then starts anew
	public static String callsUntil(String name) {
		await(name);
		String so_far = calls.toString();
		calls.clear();
		return so_far;
	}
}
