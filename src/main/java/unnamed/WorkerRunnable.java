/*
 * Runs a SpeechWorker's loop. It loads settings, calls doWork until the status becomes exiting or
 * a stop is requested, and records any failure in lastError as a SpeechException. The finally
 * block marks the worker exited, even after an error.
 */
package unnamed;

import java.io.IOException;

class WorkerRunnable implements Runnable{
    final SpeechWorker worker;

    WorkerRunnable(SpeechWorker worker){
        this.worker = worker;
    }
    
    @Override
    public void run() {
        try {
        	worker.loadSettings();
            while((worker.status != WorkerStatus.exiting) && (!worker.stopRequested))
            	worker.doWork();
        } catch (IOException e) {
            e.printStackTrace();
            worker.lastError = new SpeechException(14, 30000);
        } catch (SpeechException e) {
            e.printStackTrace();
            worker.lastError = e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            worker.lastError = new SpeechException(
                    e);
        } catch (Exception e) {
            e.printStackTrace();
            worker.lastError = new SpeechException(e);
        }
        finally
        {
            if (worker.lastError != null)
                AppLog.log(worker.describe() + " occur Error = "
                        + worker.lastError.toString());
            worker.markExited();
        }
    }
}
