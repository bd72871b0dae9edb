/*
 * Runnable that writes a status-log line saying the last upload request was processed, then has
 * the service's callback, cast to JobCompletionCallback, finish the job with its parameters and
 * false.
 */
package app.main;

import android.app.job.JobParameters;

import java.util.Objects;

public final class JobFinishRunnable implements Runnable {

    public final JobService service;
    public final AppMeasurementHost host;
    public final JobParameters jobParams;

    @Override
    public final void run() {
        final JobService service = this.service;
        final AppMeasurementHost host = this.host;
        final JobParameters jobParams = this.jobParams;
        // The null check on the service runs before the log line, so a null service writes nothing
        // to the status log.
        Objects.requireNonNull(service);
        host.statusLog.log("AppMeasurementJobService processed last upload request.");
        ((JobCompletionCallback) service.callback).finishJob(jobParams, false);
    }

    public JobFinishRunnable(final JobService service, final AppMeasurementHost host, final JobParameters jobParams) {
        super();
        this.service = service;
        this.host = host;
        this.jobParams = jobParams;
    }
}
