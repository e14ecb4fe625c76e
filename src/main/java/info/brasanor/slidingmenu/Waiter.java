/*
 * Logs the user out after a period with no activity. run stamps the start time, then wakes every
 * two seconds and compares the time since the last touch with period, both in milliseconds. When
 * period is passed, it logs out through DatabaseHandler, sets the stop flag and opens the sign-in
 * screen. Callers call touch on user activity to restart the clock. stopThread or closeThread end
 * the loop after the current pass.
 */
package info.brasanor.slidingmenu;

import android.content.Context;
import android.content.Intent;

public class Waiter extends Thread{
    private static final String TAG = Waiter.class.getName();

    private volatile long lastUsed;
    private volatile long period;
    private volatile boolean stop=false;
    private Context mContext;
    DatabaseHandler db;

    public Waiter(Context context,long period) {

        this.period = period;
        this.stop=false;
        this.mContext=context;

        db = new DatabaseHandler(mContext);

    }

    @Override
    public void run() {
        touch();



        while (true) {
            try {
                // An interrupt from forceInterrupt only cuts this sleep short so the check runs
                // sooner; the exception is swallowed and the loop goes on.
                Thread.sleep(2000);
            } catch (InterruptedException consumed) {
            }
            // With period 300000 and a last touch 301000 ms ago, the check passes, so logout
            // happens at most about two seconds after the limit.
            long duration = System.currentTimeMillis() - lastUsed;
            // Idle longer than the allowed period: log out and return to sign-in
            if (!stop && duration > period ) {

                db.LogoutApp();

                // The stop flag is set before the sign-in screen opens, so the break below ends
                // the loop in this same pass and logout runs once.
                stopThread();
                Intent i = new Intent(mContext.getApplicationContext(), ActivitySignin.class);
                // NEW_TASK is required because the start comes from the application context, not
                // an Activity; CLEAR_TASK drops the existing activity stack.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                mContext.getApplicationContext().startActivity(i);
            }

            if(stop){
                break;
            }

        }
    }

    public synchronized void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized void forceInterrupt() {
        this.interrupt();
    }

    public synchronized void setPeriod(long period) {
        this.period = period;
    }

    public synchronized void stopThread(){
        stop=true;
    }

    public synchronized void startThread(){
        stop=false;
    }

    public synchronized void closeThread(){
        stopThread();
    }
}
