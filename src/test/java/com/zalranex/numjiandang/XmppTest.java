package com.zalranex.numjiandang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalranex.numjiandang.act.lingshizhibu.ActivityMyQun;
import com.zalranex.numjiandang.act.wodezhibu.ActivityZhiBuRec;
import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.model.XmppTool;
import com.zalranex.numjiandang.service.MessageListenerService;
import com.zalranex.numjiandang.units.FileUtil;
import com.zalranex.numjiandang.units.MyHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Chat jobs: the app against prosody (stubs/xmpp, started by .ci/run), a plain Smack connection playing the other user. */
public abstract class XmppTest extends AppTest {
    /**
     * Every connection made by peer, disconnected after each test.
     */
    private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

    @Before
    public void mounted() {
        // External storage is reported mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void offline() {
        for (XMPPConnection c : peers) {
            c.disconnect();
        }
        XmppTool.closeConnection();
        // These statics keep their values from one test to the next in the same run, so each is
        // put back to the value these tests start from.
        MyHandler.pins = true;
        ActivityZhiBuRec.isLingShi = false;
        ActivityMyQun.isMyZhiBu = true;
        ActivityMyQun.isQunZhu = false;
    }

    /** Logs in through the login screen; the service it starts attaches the chat listeners. */
    protected static ActivityHome online(String user) throws Exception {
        return online(user, "123456");
    }

    protected static ActivityHome online(String user, String pwd) throws Exception {
        ActivityHome home = login(user, pwd);
        // The one-element array lets the lambda keep the intent it polls for.
        final Intent[] service = new Intent[1];
        waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Robolectric records started services without running them. The service is therefore
        // built from the recorded intent, and its start command runs with flags 0 and start id 1.
        Robolectric.buildService(MessageListenerService.class, service[0]).create().startCommand(0, 1);
        // The service attaches listeners on a thread whose class name contains ThreadAddListener,
        // and online returns only after that thread has ended.
        waitFor(() -> !alive("ThreadAddListener"));
        return home;
    }

    /** Whether a thread of the app's class is still running. */
    protected static boolean alive(String cls) {
        // Matches on a substring of the class name, so inner classes such as one ending in $1
        // match too.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().contains(cls));
    }

    protected XMPPConnection peer(String user) throws Exception {
        return peer(user, "peer");
    }

    protected XMPPConnection peer(String user, String resource) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "127.0.0.1");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        // A distinct resource lets two peers log in as the same user.
        c.login(user, "123456", resource);
        peers.add(c);
        return c;
    }

    /**
     * Only chat-type messages reach this collector.
     */
    protected static PacketCollector inbox(XMPPConnection c) {
        return c.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    /** Sends a chat message as the app does: each value in a body tagged with its name. */
    protected static void send(XMPPConnection from, String to, String... bodies) {
        Message m = new Message(to + "@127.0.0.1", Message.Type.chat);
        // bodies alternates name and text, with the name passed as each body's language. For
        // example, "k1", "v1", "k2", "v2" adds two bodies, while an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bodies.length; i += 2) {
            m.addBody(bodies[i], bodies[i + 1]);
        }
        from.sendPacket(m);
    }

    /** The next message the collector gets, running the app's main looper meanwhile. */
    protected static Message receive(final PacketCollector inbox) throws Exception {
        final Message[] m = new Message[1];
        // pollResult returns null at once when nothing is queued, so it is retried inside waitFor.
        waitFor(() -> (m[0] = (Message) inbox.pollResult()) != null);
        return m[0];
    }

    protected static byte[] download(String name) throws IOException {
        // Files are fetched from the backend's Uploads/Download path on its local port.
        try (InputStream in = new URL("http://127.0.0.1:" + backend.port() + "/Uploads/Download/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Holds the voice button down and lifts it at once while the chat file folder is missing. */
    protected static void pressVoiceWithoutFolder(Activity chat) {
        click(chat, R.id.chat_btn_change);
        // The folder is renamed aside rather than deleted, so its files come back in finally. If
        // the rename fails, moved stays false and the assertion below fails.
        File dir = new File(FileUtil.chatFilePath), aside = new File(FileUtil.tempPath + "ChatFile.aside");
        boolean moved = dir.renameTo(aside);
        try {
            assertTrue(!dir.exists());
            View v = chat.findViewById(R.id.chat_btn_vioce);
            long t = SystemClock.uptimeMillis();
            // Down at time t and up 100 ms later, both at (1,1).
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        } finally {
            if (moved) {
                aside.renameTo(dir);
            }
        }
    }

    /** Takes a photo in the chat while the backend is down: the upload's dialog shows, then closes. */
    protected static void photoFailsToUpload(Activity chat) throws Exception {
        failsToLoad(() -> {
            click(chat, R.id.chat_btn_image);
            click(chat, R.id.chat_btn_zhaoxiang);
            // The camera intent is answered with RESULT_OK and an 8×8 bitmap inside the failing
            // action, so the upload it starts is the request that fails.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            return chat;
        });
    }

    /** What a device's recorder does: prepare fails while the output folder is missing; start needs a prepared recorder. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Only the parent folder of the output path is checked; if it is missing, prepare
            // throws as a device would.
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                // raise lets a checked IOException leave prepare, which declares no checked
                // exceptions.
                DeviceRecorder.<RuntimeException>raise(new IOException("open failed: ENOENT"));
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            // Calling start before a successful prepare throws IllegalStateException.
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException();
            }
            super.start();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            throw (E) e;
        }
    }

    /** Uploads as the other user's app does (backend.md E10). */
    protected static void upload(String name, String content) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port()
                + "/777index.php/home/index/uploadfile").openConnection();
        c.setDoOutput(true);
        // The body is hand-built multipart with boundary b and one Filedata part that carries the
        // file name and content, encoded as UTF-8.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + name
                + "\"\r\n\r\n" + content + "\r\n--b--\r\n").getBytes("UTF-8"));
        // The upload counts only if the status is 200 and the same name then downloads non-empty.
        assertTrue(c.getResponseCode() == 200 && download(name).length > 0);
    }
}
