package app.threading;

import base.ComponentBase;
import threads.ThreadNamer;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a fixed pool of four worker threads, a lock and the lazily
 * created main-thread {@link android.os.Handler}.
 * 
 *
 */
public final class DispatcherState extends ComponentBase {
	public final ExecutorService executor;
	public final Object lock = new Object();
	/**
	 * volatile so the handler created under lock in MainThreadDispatcher is seen fully built by
	 * other threads.
	 */
	public volatile Handler mainHandler;
	
	public DispatcherState() {
		// Four worker threads, named through ThreadNamer, exist for the lifetime of this state.
		this.executor = Executors.newFixedThreadPool(4, new ThreadNamer(1));
	}
}
