/*
 * Base for speech engines: it holds the parameters, the application context and the current
 * worker, and runs construction and destroy under a shared lock. Construction initializes
 * ConfigStore and merges the library parameters into the defaults. When a context is given, it
 * also starts an InitThread. onInit and onDestroy are hooks for subclasses.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * Owns one worker; isIdle tells whether a new session may begin, and destroy releases the engine once it is idle.
 */
public abstract class SpeechEngine {
	protected Object lock;
	protected SpeechParams settings;
	protected Context context;
	protected volatile SpeechWorker worker;
	
	
	/**
	 * Without a context, the engine keeps a null context and no init thread is started.
	 */
	protected SpeechEngine(Context context,String lib){
        this.settings = new SpeechParams();
        this.context = null;
        this.lock = new Object();
        this.worker = null;
        synchronized (lock) {
            ConfigStore.init(context);
            settings.add(lib, ConfigSection.DEFAULT);
            if (context != null) {
                this.context = context.getApplicationContext();
                startInitThread();
            } else
                this.context = null;
        }
    }
	
	/**
	 * A missing worker counts as idle, as does a worker whose status is idle or exited.
	 */
	public boolean isIdle() {
        return ( (worker == null) || (worker.getStatus() == WorkerStatus.idle) 
        		|| (worker.getStatus() == WorkerStatus.exited) );
    }
	
	public SpeechParams getSettings() {
        return settings;
    }
	
	public void stop() {
        if (worker != null)
            worker.stop();
    }
	
    protected void onInit()
            throws UnsupportedEncodingException, SpeechException {
    }

    protected boolean onDestroy() {
        return true;
    }
   
    private synchronized void startInitThread() {
		InitThread iThread = new InitThread(this);
		iThread.start();
    }


    protected void addParams(String params) {
        this.settings.add(params, ConfigSection.DEFAULT);
    }
    
    protected String describe() {
        return getClass().toString();
    }
    
    /**
     * While the worker is busy, destroy asks it to stop and returns false, so callers must call
     * again once the worker has exited; only then does onDestroy decide the result.
     */
    public boolean destroy() {
        synchronized (this.lock) {
            boolean destroyed;
            if (!isIdle()) {
                this.worker.stop();
                destroyed = false;
            } else {
                destroyed = onDestroy();
            }
            return destroyed;
        }
    }

    @Override
    protected void finalize()
            throws Throwable {
        AppLog.log(describe() + " finalize called");
        super.finalize();
    }
}
