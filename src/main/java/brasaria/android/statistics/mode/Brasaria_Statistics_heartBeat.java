/*
 * Runs a background loop that sends a heartbeat statistics log once per period until stopped.
 * CreateStatisticsHeartBeat sets the run flag and starts a thread if none exists.
 * DestroyStatisticsHeartBeat clears the flag and the thread reference, and the loop checks both,
 * so it exits after its current sleep.
 */
package brasaria.android.statistics.mode;

import brasaria.android.statistics.data.Brasaria_Statistics_Data;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_heartBeat implements Runnable {

	private volatile Thread mThread = null;
	private volatile boolean run = false;

	public Brasaria_Statistics_heartBeat() {
		
	}
	
	public void CreateStatisticsHeartBeat() {  
		run = true;
		
		if (null == mThread) {
			mThread = new Thread(this);
			mThread.start();
			Logs.i("info", "Brasaria_Statistics_heartBeat onCreate... ");
		}
	}

	public void DestroyStatisticsHeartBeat() {
		Logs.i("info", "Brasaria_Statistics_heartBeat onDestroy... ");
		run = false; 
		// Clearing the reference lets a later create start a new thread, and the old thread no
		// longer matches mThread, so it exits.
		mThread = null; 
	}

	@Override
	public void run() { 
		while (run && mThread == Thread.currentThread()) {
			try {
				// The period is in seconds; for example, 60 gives a 60000 ms sleep.
				Thread.sleep(Brasaria_Statistics_Data.getLogPeriod() * 1000);
				new Brasaria_Statistics_Mode().sendHeartBeatLog();//发送心跳
			} catch (InterruptedException e) {
				e.printStackTrace(); 
				Thread.currentThread().interrupt(); 
				Logs.i("info", "Brasaria_Statistics_heartBeat is Interrupte error, e = " + e);
			} catch (Exception e) { 
				Logs.i("info", "Brasaria_Statistics_heartBeat is error, e = " + e);
			} 
		}
	} 
}
