/*
 * Exercises the broker's messaging, call-back and notification paths from clients connected over
 * RMI, plus the two auto-purge schedulers driven in-process. Messages go from the administrator's
 * UI connection to a provider connected for kService, and a reply comes back. The call-back tests
 * register a provider call-back and a recording IUIUpdates before connecting, then wait on a latch
 * or queue for each notification. The mail test points the broker's SMTP properties at a GreenMail
 * server on a free port, and the auto-purge test changes purge properties between scheduler calls.
 * Finally blocks reset the notification time-out, release the blocked UI, stop the mail server and
 * shut down both schedulers.
 */
package com.dratetro.dms.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.broker.autopurge.AutoPurgeHandler;
import com.dratetro.dms.broker.autopurge.AutoPurgeIntervalScheduler;
import com.dratetro.dms.broker.autopurge.AutoPurgeScheduler;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStuff;
import com.dratetro.dms.utils.JobStuffList;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.Recipient;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.UserInfo;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Messages, call-backs to providers and UIs, job-state notifications and the auto-purge, through BrokerProxy over RMI.
 */
public class MessagesAndNotificationsTest extends StartedBroker
{
	/**
	 * Connects a provider for kService under the given name, using StartedBroker.provider for the
	 * connection info, and fails the test unless Connect returns errNone.
	 */
	ConnectionID connectProvider(BrokerProxy p, String name) throws Exception
	{
		ConnectionID pid = new ConnectionID();
		assertEquals(DMSResult.errNone, p.Connect(pid, provider(kService, name)));
		return pid;
	}

	@Test
	public void messagesOverRMI() throws Exception
	{
		BrokerProxy ui = proxy();
		ConnectionID admin = connectAdmin(ui);
		JobID jobID = submit(ui, admin);
		BrokerProxy provider = proxy();
		ConnectionID pid = connectProvider(provider, "MsgProvider");
		// Provider recipients are addressed by service and provider name; the same value later
		// identifies who sent the reply.
		Recipient toProvider = Recipient.createProviderRecipient(kService, "MsgProvider");

		// The broker sets the sender; only the addressee lists, replies to and accepts the message.
		MessageInfo sent = new MessageInfo();
		sent.setBody(jobID.toString());
		// This from value does not survive, because the accepted copy below comes back from the
		// Administrator user recipient.
		sent.setFrom(toProvider);
		assertEquals(DMSResult.errNone, ui.SubmitMessage(admin, toProvider, sent));
		Vector<MessageID> mine = new Vector<MessageID>();
		// The sender has no messages of its own, while the provider, as addressee, has exactly
		// one, whose ID is used throughout.
		assertEquals(DMSResult.errNoMessages, ui.ListMyMessages(admin, mine));
		assertEquals(DMSResult.errNone, provider.ListMyMessages(pid, mine));
		assertEquals(1, mine.size());
		MessageID id = mine.get(0);
		// ListMessages and GetMessageInfo are refused to the provider connection, even for its own
		// message.
		assertEquals(DMSResult.errInsufficientPrivileges, provider.ListMessages(pid, null, new Vector<MessageID>()));
		assertEquals(DMSResult.errInsufficientPrivileges, provider.GetMessageInfo(pid, id, new MessageInfo()));
		MessageInfo reply = new MessageInfo();
		reply.setBody("seen");
		// The administrator is not the addressee, so it cannot reply.
		assertEquals(DMSResult.errInsufficientPrivileges, ui.SubmitReply(admin, id, reply));
		assertEquals(DMSResult.errNone, provider.SubmitReply(pid, id, reply));

		// Accepting removes the message; the refused job its body names stays in error.
		MessageInfo accepted = new MessageInfo();
		// AcceptMessage fills accepted and removes the message, so the sender's later
		// DeleteMessage on the same ID gets errUnknownMessageID.
		assertEquals(DMSResult.errNone, provider.AcceptMessage(pid, id, accepted));
		assertEquals(jobID.toString(), accepted.getBody());
		assertEquals(Recipient.createUserRecipient("Administrator"), accepted.getFrom());
		JobInfo job = new JobInfo();
		assertEquals(DMSResult.errNone, ui.GetJobInfo(admin, jobID, job));
		assertEquals(4, job.getState());
		assertEquals(DMSResult.errUnknownMessageID, ui.DeleteMessage(admin, id));

		// The reply went to the original sender.
		Vector<MessageID> all = new Vector<MessageID>();
		assertEquals(DMSResult.errNone, ui.ListMessages(admin, null, all));
		assertEquals(1, all.size());
		assertEquals(DMSResult.errNone, ui.ListMyMessages(admin, mine = new Vector<MessageID>()));
		// The administrator's own messages are all the messages there are, namely the single
		// reply.
		assertEquals(all, mine);
		MessageInfo got = new MessageInfo();
		assertEquals(DMSResult.errNone, ui.GetMessageInfo(admin, all.get(0), got));
		assertEquals("seen", got.getBody());
		assertEquals(toProvider, got.getFrom());
		// Deleting the reply leaves none, so the final listing returns errNoMessages.
		assertEquals(DMSResult.errNone, ui.DeleteMessage(admin, all.get(0)));
		assertEquals(DMSResult.errNoMessages, ui.ListMessages(admin, null, all));
		ui.Disconnect(admin);
		provider.Disconnect(pid);
	}

	/** A UI call-back that queues what it is told, or blocks on the job-list change while <code>block</code> is held. */
	static IUIUpdates recorder(BlockingQueue<String> events, CountDownLatch block)
	{
		return new IUIUpdates() {
			// Each event is reduced to a short string such as "job <id> 1000", which await matches
			// exactly.
			public void OnJobInfoUpdate(JobInfo info) { events.add("job " + info.getID() + " " + info.getState()); }
			public void OnProviderInfoUpdate(ProviderInfo info) { events.add("provider " + info.getProviderName()); }
			public void OnServiceInfoUpdate(ServiceInfo info) { events.add("service " + info.getName()); }
			public void OnUserInfoUpdate(UserInfo info) { events.add("user " + info.getUserName()); }
			public void OnJobListChanged()
			{
				events.add("list");
				try {
					// Waits at most 10 s; a latch already at zero returns at once, and an
					// interruption is swallowed so the call-back still returns normally.
					block.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		};
	}

	/**
	 * Polls until an event equals the given one and discards any others; each poll waits at most
	 * 10 s, and a null result fails the test with "no <event>".
	 */
	static void await(BlockingQueue<String> events, String event) throws Exception
	{
		for (String e = ""; !e.equals(event); )
		{
			e = events.poll(10, TimeUnit.SECONDS);
			assertTrue("no " + event, e != null);
		}
	}

	@Test
	public void callbacksOverRMI() throws Exception
	{
		CountDownLatch notified = new CountDownLatch(1);
		BrokerProxy provider = proxy();
		// Counts the latch down only for call-back reason 1, which the batch below is expected to
		// produce.
		provider.SetCallBack(reason -> {
			if (reason == 1)
				notified.countDown();
		});
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		BrokerProxy ui = proxy();
		// A latch at zero never blocks, so this UI answers every call-back at once.
		ui.SetUICallBack(recorder(events, new CountDownLatch(0)));
		ConnectionID cid = connectAdmin(ui);

		// UIs hear of providers, services, users and jobs that change.
		ConnectionID pid = connectProvider(provider, "TestProvider");
		// Each await drains the queue up to the named event, so unrelated earlier events do not
		// make it fail.
		await(events, "provider TestProvider");
		JobID jobID = submit(ui, cid);
		await(events, "service " + kService);
		ui.AddUser(cid, "carol", new Password("carolpw"), new UserInfo());
		await(events, "user carol");
		assertEquals(DMSResult.errNone, ui.AcceptResults(cid, jobID, new JobInfo(), new JobParameterList()));
		await(events, "job " + jobID + " 1000");

		// A batch for the provider's service tells it of new jobs; a purge changes the job list.
		JobStuffList jobs = new JobStuffList();
		jobs.add(new JobStuff(kService, new JobInfo(), 1, new JobParameterList()));
		ui.SubmitBatch(cid, "batch", jobs, null, new Vector<JobID>(), new JobID("none"));
		assertTrue(notified.await(10, TimeUnit.SECONDS));
		// A purge for the user "nobody" still raises the job-list change that await waits for.
		ui.PurgeJobs(cid, "nobody", null, 4);
		await(events, "list");
		ui.Disconnect(cid);
		provider.Disconnect(pid);

		// A UI that does not return within the time-out loses its connection at the next event.
		CountDownLatch block = new CountDownLatch(1);
		BrokerProxy slow = proxy();
		slow.SetUICallBack(recorder(events, block));
		ConnectionID sid = connectAdmin(slow);
		// The time-out is lowered to 300 ms so that a UI blocked for up to 10 s overruns it; the
		// finally block puts it back to 5000.
		setProperty("com.dratetro.dms.broker.ClientNotificationTimeout", "300");
		try {
			// The first purge leaves this UI blocked in OnJobListChanged, so the second purge's
			// event reaches a UI that has not returned.
			slow.PurgeJobs(sid, "nobody", null, 4);
			await(events, "list");
			slow.PurgeJobs(sid, "nobody", null, 4);
			// Polls the heartbeat every 100 ms, for about 5 s at most, until it stops answering
			// errNone; the assertion then requires errBadConnectionID.
			for (int i = 0; i < 50 && slow.Heartbeat(sid).equals(DMSResult.errNone); i++)
				Thread.sleep(100);
			assertEquals(DMSResult.errBadConnectionID, slow.Heartbeat(sid));
		} finally {
			// Releasing the latch frees the blocked call-back thread even when an assertion has
			// failed.
			block.countDown();
			setProperty("com.dratetro.dms.broker.ClientNotificationTimeout", "5000");
		}
	}

	@Test
	public void errorMailToTheJobsAddress() throws Exception
	{
		// GreenMail listens on a dynamic port, and the broker is pointed at it through
		// mail.smtp.port and its own server and from-address properties.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		try {
			setProperty("mail.smtp.port", "" + smtp.getSmtp().getPort());
			setProperty("com.dratetro.dms.broker.smtp.server", "localhost");
			setProperty("com.dratetro.dms.broker.from.address", "dms@localhost");
			BrokerProxy p = proxy();
			ConnectionID cid = connectAdmin(p);
			p.AddService(cid, kService, service(kService));
			JobInfo info = new JobInfo();
			info.setName("nightly");
			// Asks for notification to me@localhost; the test shows that mail is sent once the job
			// ends with an error.
			info.setNotify(new NotifyInfo(1, "me@localhost", true, false));
			JobID jobID = new JobID("none");
			assertEquals(DMSResult.errNone, p.SubmitJob(cid, kService, info, new JobParameterList(), jobID));

			// The refused job's results, accepted, move it to 1000 with the not-licensed error.
			assertEquals(DMSResult.errNone, p.AcceptResults(cid, jobID, new JobInfo(), new JobParameterList()));
			// Waits up to 10 s for one message, then checks its subject suffix, recipient, sender
			// and the not-licensed text in the body.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertTrue(mail.getSubject(), mail.getSubject().endsWith(" Notification -- Job Error: nightly"));
			assertEquals("me@localhost", mail.getAllRecipients()[0].toString());
			assertEquals("dms@localhost", mail.getFrom()[0].toString());
			assertTrue(GreenMailUtil.getBody(mail).contains(Broker.PSE_NOT_LICENSED));
			p.Disconnect(cid);
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void autoPurge() throws Exception
	{
		BrokerProxy p = proxy();
		ConnectionID cid = connectAdmin(p);
		JobID jobID = submit(p, cid);
		// Passed to onConfigurationChange to report that the configuration has changed.
		List<String> changes = Collections.singletonList("changed");

		// Both handlers are singletons shared by the whole run, so finally shuts them down
		// whatever the outcome.
		AutoPurgeHandler interval = AutoPurgeIntervalScheduler.getInstance();
		AutoPurgeHandler daily = AutoPurgeScheduler.getInstance();
		try {
			// The first run comes one interval after scheduling.
			setProperty(kPurge + "interval.enabled", "true");
			// 3600000 ms is one hour, so no run falls within the 500 ms wait.
			setProperty(kPurge + "interval.time", "3600000");
			setProperty(kPurge + "job.count", "1");
			setProperty(kPurge + "error", "true");
			interval.onConfigurationReady();
			Thread.sleep(500);
			assertTrue(exists(p, cid, jobID));

			// Rescheduled at 100 ms: not purged below the job-count threshold, then purged.
			setProperty(kPurge + "interval.time", "100");
			// With the threshold at Integer.MAX_VALUE the 100 ms runs leave the job alone;
			// lowering it to 1 lets a later run remove the job within about 5 s.
			setProperty(kPurge + "job.count", Integer.toString(Integer.MAX_VALUE));
			interval.onConfigurationChange(changes);
			Thread.sleep(500);
			assertTrue(exists(p, cid, jobID));
			setProperty(kPurge + "job.count", "1");
			for (int i = 0; i < 50 && exists(p, cid, jobID); i++)
				Thread.sleep(100);
			assertFalse(exists(p, cid, jobID));
			// Stopping the interval scheduler first means the next deletion can only come from the
			// daily purge.
			interval.onConfigurationShutdown();

			// The daily purge runs at its start time (now), whatever the job count.
			jobID = submit(p, cid);
			setProperty(kPurge + "job.count", Integer.toString(Integer.MAX_VALUE));
			setProperty(kPurge + "enabled", "true");
			// The start time is the current time in milliseconds, so the first daily run is due at
			// once.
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
