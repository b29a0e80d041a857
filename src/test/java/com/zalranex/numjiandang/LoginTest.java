/*
 * Checks logging in. A valid account fills the stored preferences and the home menu. A wrong
 * password keeps the login screen open and stores nothing. An incomplete form sends no request at
 * all.
 */
package com.zalranex.numjiandang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zalranex.numjiandang.activity.ActivityHome;
import com.zalranex.numjiandang.activity.ActivityLogin;
import com.zalranex.numjiandang.activity.R;
import com.zalranex.numjiandang.units.SharePreferenceUtil;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void loginStoresTheUserAndShowsHimInTheMenu() throws Exception {
        ActivityHome home = login("dw", "123456");
        SharePreferenceUtil u = new SharePreferenceUtil(home);
        // All seven stored values are compared as one list, so a mismatch shows every field at
        // once.
        assertEquals(Arrays.asList("key1", "1", "101", "dw", "123456", "王书记", "10"), Arrays.asList(u.getKEY(),
                u.getUId(), u.getUid2(), u.getUserName(), u.getUserPWD(), u.getNickName(), u.getKEY_ROLE()));
        assertEquals("王书记", text(home, R.id.ButtonHomeUsername));
        assertEquals("退 出", text(home, R.id.ButtonHomeLogin));
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() throws Exception {
        ActivityLogin login = start(ActivityLogin.class);
        type(login, R.id.EditTextUserId, "dw");
        type(login, R.id.EditTextUserPwd, "654321");
        click(login, R.id.ButtonLogin);
        // The server's error message arrives asynchronously as a toast, so the test waits for it
        // instead of reading it once.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // An empty key means no session was stored.
        assertEquals("", new SharePreferenceUtil(login).getKEY());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        // Port 0 lets the system pick any free port. The server property is then pointed at this
        // socket, which never answers.
        ServerSocket server = new ServerSocket(0);
        System.setProperty("numjiandang.server", "http://127.0.0.1:" + server.getLocalPort());
        ActivityLogin login = start(ActivityLogin.class);
        type(login, R.id.EditTextUserId, "dw");
        click(login, R.id.ButtonLogin);
        assertEquals("请输入用户名和密码", toast());
        // If the app sent any request, accept would return within the 500 ms timeout and the test
        // would fail. Only a timeout lets the test pass.
        server.setSoTimeout(500);
        try {
            server.accept();
            fail("request sent");
        } catch (SocketTimeoutException e) {
        } finally {
            // Whatever the outcome, the socket is closed and startBackend runs again, because the
            // server property was changed above.
            server.close();
            startBackend();
        }
    }
}
