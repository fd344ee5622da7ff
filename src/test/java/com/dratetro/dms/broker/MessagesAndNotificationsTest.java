package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.broker.autopurge.AutoPurgeHandler;
import com.dratetro.dms.broker.autopurge.AutoPurgeIntervalScheduler;
import com.dratetro.dms.broker.autopurge.AutoPurgeScheduler;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Messages, call-backs to providers and UIs, job-state notifications and the auto-purge, through BrokerProxy over RMI.
 */
public class MessagesAndNotificationsTest extends StartedBroker
{
	@Test
	public void callbacksOverRMI() throws Exception
	{
		CountDownLatch notified = new CountDownLatch(1);
		BrokerProxy provider = proxy();
		provider.SetCallBack(reason -> {
			if (reason == 1)
				notified.countDown();
		});
		ConnectionInfo pInfo = new ConnectionInfo();
		pInfo.setType(0);
		pInfo.setService(kService);
		pInfo.setProvider("TestProvider");
		ConnectionID pid = new ConnectionID();
		assertEquals(DMSResult.errNone, provider.Connect(pid, pInfo));

		CountDownLatch listChanged = new CountDownLatch(1);
		BrokerProxy ui = proxy();
		ui.SetUICallBack(new IUIUpdates() {
			public void OnJobInfoUpdate(JobInfo info) { }
			public void OnProviderInfoUpdate(ProviderInfo info) { }
			public void OnServiceInfoUpdate(ServiceInfo info) { }
			public void OnUserInfoUpdate(UserInfo info) { }
			public void OnJobListChanged() { listChanged.countDown(); }
		});
		ConnectionID cid = connectAdmin(ui);

		// A batch for the provider's service tells it of new jobs; a purge changes the job list.
		JobStuffList jobs = new JobStuffList();
		jobs.add(new JobStuff(kService, new JobInfo(), 1, new JobParameterList()));
		ui.SubmitBatch(cid, "batch", jobs, null, new Vector<JobID>(), new JobID("none"));
		assertTrue(notified.await(10, TimeUnit.SECONDS));
		ui.PurgeJobs(cid, "nobody", null, 4);
		assertTrue(listChanged.await(10, TimeUnit.SECONDS));
		ui.Disconnect(cid);
		provider.Disconnect(pid);
	}

	@Test
	public void autoPurge() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		JobID jobID = submit(p, cid);
		List<String> changes = Collections.singletonList("changed");

		AutoPurgeHandler interval = AutoPurgeIntervalScheduler.getInstance();
		AutoPurgeHandler daily = AutoPurgeScheduler.getInstance();
		try {
			// The first run comes one interval after scheduling.
			setProperty(kPurge + "interval.enabled", "true");
			setProperty(kPurge + "interval.time", "3600000");
			setProperty(kPurge + "job.count", "1");
			setProperty(kPurge + "error", "true");
			interval.onConfigurationReady();
			Thread.sleep(500);
			assertTrue(exists(p, cid, jobID));

			// Rescheduled at 100 ms: not purged below the job-count threshold, then purged.
			setProperty(kPurge + "interval.time", "100");
			setProperty(kPurge + "job.count", Integer.toString(Integer.MAX_VALUE));
			interval.onConfigurationChange(changes);
			Thread.sleep(500);
			assertTrue(exists(p, cid, jobID));
			setProperty(kPurge + "job.count", "1");
			for (int i = 0; i < 50 && exists(p, cid, jobID); i++)
				Thread.sleep(100);
			assertFalse(exists(p, cid, jobID));
			interval.onConfigurationShutdown();

			// The daily purge runs at its start time (now), whatever the job count.
			jobID = submit(p, cid);
			setProperty(kPurge + "job.count", Integer.toString(Integer.MAX_VALUE));
			setProperty(kPurge + "enabled", "true");
			setProperty(kPurge + "start.time", Long.toString(System.currentTimeMillis()));
			daily.onConfigurationReady();
			for (int i = 0; i < 50 && exists(p, cid, jobID); i++)
				Thread.sleep(100);
			assertFalse(exists(p, cid, jobID));
		} finally {
			interval.onConfigurationShutdown();
			daily.onConfigurationShutdown();
			p.Disconnect(cid);
		}
	}
}
