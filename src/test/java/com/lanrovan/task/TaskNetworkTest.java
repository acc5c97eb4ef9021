/*
 * Runs task chains that SyncManager builds inside a TaskManager against a local AppServer. An
 * HttpServer sits between the app and the server: it decodes each request body, records its XML
 * and forwards the original bytes unchanged. The tests compare the recorded requests with
 * XmlCommands output and check that an unknown user stops the chain with its tasks kept. They also
 * check that a task that throws still reports failure and that abort returns without waiting. The
 * TaskManager callback stores the final ParseResult and releases the latch that run waits on.
 */
package com.lanrovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.lanreVex.SyncManager;
import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.data.TradeTarget;
import com.lanrovan.util.TextCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Task chains built by SyncManager, run against the stand-in server through the app's UploadTask. */
@RunWith(RobolectricTestRunner.class)
public class TaskNetworkTest {
    private AppServer server;
    private HttpServer front;
    /** The request XML as the server side decodes it, in the order received. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch finished = new CountDownLatch(1);
    /**
     * Written by the callback before the latch is counted down, so run reads it after await
     * returns.
     */
    private ParseResult outcome;
    private final TaskManager tm = new TaskManager(new ParseCallback() {
        public void onResult(ParseResult r) { outcome = r; finished.countDown(); }
        public void onError(String message) { }
        public void onProgress(int total, int current) { }
    });

    @Before
    public void setUp() throws Exception {
        AppContext.release();
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        server = AppServer.start(0);
        // Records each body on its way to the server: XOR with the caller's token, then the zip entry.
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", this::forward);
        front.start();
        // Every request the app sends now goes through forward before it reaches the AppServer.
        AppContext.serverUrl = "http://127.0.0.1:" + front.getAddress().getPort();
    }

    @After
    public void tearDown() {
        front.stop(0);
        server.stop();
    }

    private void forward(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String user = ex.getRequestHeaders().getFirst("Username");
        // A missing Username header means the name "anonymous". Otherwise the first three
        // characters are skipped and the rest is Base64-decoded.
        byte[] name = user == null ? "anonymous".getBytes(StandardCharsets.UTF_8) : Base64.getDecoder().decode(user.substring(3));
        // The token is the key XORed with the name bytes, over the name's length.
        byte[] token = TextCodec.xorBytes(TextCodec.getKey(), 0, name.length, name);
        byte[] zip = body.clone();
        // The body is XORed in 4096-byte blocks, with the token starting again at the start of
        // each block; only the copy is decoded.
        for (int i = 0; i < zip.length; i += 4096) {
            TextCodec.xorBytes(zip, i, 4096, token);
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // Only the first zip entry is read and recorded.
        in.getNextEntry();
        received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));

        // The original encoded body and the first value of each header are passed to /transfer, so
        // the server decodes it as it would without the front.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/transfer").openConnection();
        c.setDoOutput(true);
        ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
        c.getOutputStream().write(body);
        byte[] reply = c.getInputStream().readAllBytes();
        // The server's status and reply bytes are passed back as they are.
        ex.sendResponseHeaders(c.getResponseCode(), reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private ParseResult run() throws InterruptedException {
        assertTrue(tm.start());
        // Waits up to 60 s; the message names the case where the chain never called onResult.
        assertTrue("chain did not finish", finished.await(60, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void syncChainUploadsNewTargetAndDownloadsMonths() throws Exception {
        // With no user name or password the chain runs as the anonymous user.
        UserSession.getInstance().setUserName(null);
        UserSession.getInstance().setPassword(null);
        TradeTarget target = new TradeTarget();
        target.setName("Hotel Zhongshan");
        target.save();

        // What XmlCommands builds before the chain runs: the target without uuid, the base data
        // request and the four month downloads.
        StringBuffer noUuid = new StringBuffer();
        XmlCommands.appendTradeTargetCommand(noUuid, true);
        String base = XmlCommands.buildSyncTimeRequest();
        List<String> months = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        // The day is set to the 1st before months are added, so a day such as the 31st cannot roll
        // into the next month. The loop covers two months back up to next month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -2);
        for (int i = 0; i < 4; i++, c.add(Calendar.MONTH, 1)) {
            months.add(XmlCommands.buildMonthDataRequest(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
        }

        SyncManager.createSyncTask(tm);
        ParseResult result = run();

        assertTrue(result.remark, result.enabled);
        assertEquals(0, result.count);
        // targets without uuid, uuid count, targets with their new uuid, base data, news, prefer, 4 months
        assertEquals(10, received.size());
        assertEquals(noUuid.toString(), received.get(0));
        assertEquals(XmlCommands.buildCountRequest(1), received.get(1));
        // Index 2 is the targets sent again with their new uuids, and 4 and 5 are the news and
        // prefer requests in between.
        assertEquals(base, received.get(3));
        assertEquals(months, received.subList(6, 10));

        Cursor cur = AppContext.getInstance().getDatabase().rawQuery(
                "select uuid, updatestatus from TBL_TRADETARGET where name = ?", new String[] { "Hotel Zhongshan" });
        assertTrue(cur.moveToFirst());
        String uuid = cur.getString(0);
        // After the upload the target has updatestatus 1 and still only one row.
        assertEquals(1, cur.getInt(1));
        assertFalse(cur.moveToNext());
        cur.close();
        assertTrue(received.get(2).contains("<g><r>" + uuid + "</r>"));
    }

    /** Until the runner has stopped and cleaned up. */
    private void waitIdle() throws InterruptedException {
        // Polls at most 500 times at 10 ms, until the runner has stopped and taskIndex is back
        // below 0.
        for (int i = 0; i < 500 && (tm.isRunning() || tm.taskIndex >= 0); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void unknownUserStopsChainAndKeepsTasksForRelogin() throws Exception {
        // A statistics row makes the chain include statistics upload tasks.
        AppContext.getInstance().getDatabase().execSQL("insert into TBL_USESTATISTIC (ymd, usecount) values (20200101, 3)");
        UserSession.getInstance().setUserName("nobody");
        UserSession.getInstance().setPassword("secret");
        SyncManager.createSyncTask(tm);
        ParseResult result = run();

        assertFalse(result.enabled);
        assertEquals(50, result.count);
        assertEquals("用户不存在", result.remark);
        // The chain stopped after the first request, when the server rejected the user.
        assertEquals(1, received.size());
        assertFalse(tm.tasks.isEmpty());

        // Restarted as after a new log-in: the statistics tasks are not queued a second time.
        waitIdle();
        int kept = tm.tasks.size();
        assertTrue(tm.start());
        waitIdle();
        // The same task count after a second start shows the kept tasks are reused and the
        // statistics tasks are not queued again.
        assertEquals(kept, tm.tasks.size());
    }

    @Test
    public void aTaskThatThrowsIsReportedAsFailed() {
        final List<Object> told = new ArrayList<Object>();
        Task task = new Task() {
            protected boolean execute() { throw new IllegalStateException("boom"); }
            protected Object getPayload() { return "file"; }
            public void onTaskResult(Object o) { }
        };
        task.setListener(new TaskCallback() {
            public void onResult(Object o) { told.add(o); }
            public void onError(String message) { }
        });
        // The completion handler records the result's enabled flag.
        task.setCompletionHandler((t, r) -> told.add(r.enabled));
        try {
            // start lets the task's exception through, after the failure has been reported.
            task.start();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The order shows the completion handler saw false before the listener was given null.
        assertEquals(Arrays.asList(false, null), told);
    }

    @Test
    public void abortDoesNotWaitForARunningTask() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        tm.addTask(new Task() {
            protected boolean execute() {
                running.countDown();
                try {
                    // Blocks the worker until release is counted down, or for 5 s at most.
                    return release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            public void onTaskResult(Object o) { }
        });
        assertTrue(tm.start());
        assertTrue(running.await(5, TimeUnit.SECONDS));
        long begin = System.currentTimeMillis();
        // Only the time spent inside abort is measured; release comes after, so the task can end
        // and the runner can clean up.
        tm.abort();
        long took = System.currentTimeMillis() - begin;
        release.countDown();
        waitIdle();
        assertTrue("abort took " + took + " ms", took < 2000);
    }
}
