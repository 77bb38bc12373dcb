/*
 * Tries at regular times to bring the launcher to the front while the device is idle.
 * schedulePeriodicJob registers a persisted two-hour job under id 1010, replacing any pending job
 * with that id. onStartJob then starts Launcher with an extra only when the launcher was last
 * opened more than two hours ago, the screen is off and no music plays; otherwise it logs an
 * analytics event. No work is left running, so both callbacks return false.
 */
package com.soltalor.launcher.alive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.RequiresApi;

import com.soltalor.launcher.Launcher;
import com.midelor.util.MobclickAgentEvent;
import com.soltalor.launcher.util.OsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {

    private static final String TAG = AliveJobService.class.getName();

    /**
     * Cancelling first leaves a single job with id 1010 after repeated calls. setPersisted
     * requires the RECEIVE_BOOT_COMPLETED permission, and without it schedule throws; that error
     * is reported, not rethrown.
     */
    public static void schedulePeriodicJob(final Context context) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        final List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        for (final JobInfo info : jobInfos) {
            if (info.getId() == 1010) {
                jobScheduler.cancel(1010);
                break;
            }
        }
        final JobInfo.Builder builder = new JobInfo.Builder(1010,
                new ComponentName(context, AliveJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        builder.setRequiresCharging(false);
        builder.setPeriodic(1000 * 60 * 60 * 2); //2h
        final JobInfo info = builder.build();
        try {
            jobScheduler.schedule(info);
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }
    }


    @Override
    public boolean onStartJob(final JobParameters params) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key gives -1, so the elapsed-time check passes when no launch time was ever
        // recorded.
        final long lastLaunchTime = sp.getLong(Launcher.LAST_LAUNCH_TIME_KEY, -1);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (System.currentTimeMillis() - lastLaunchTime > 1000 * 60 * 60 * 2
                && !OsUtil.isScreenOn(this)
                && audioManager != null
                && !audioManager.isMusicActive()) {
            final Intent intent = new Intent(getApplicationContext(), Launcher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_jbo_start", true);
            try {
                // A failed start is ignored, and the job still ends normally.
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            MobclickAgentEvent.onEvent(this, "job_scheduler_wakeup_no_action");
        }
        // false tells the scheduler the work finished within this call; the next run comes from
        // the periodic schedule.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        return false;
    }
}
