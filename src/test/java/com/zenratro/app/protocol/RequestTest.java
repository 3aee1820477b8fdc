/*
 * Runs Request's door-lock, password-change and time-sync commands end to end against the cameras
 * in glnk.stub.Cameras. Each command is started through a Consumer that is given a fresh Outcome.
 * The test thread then polls with waitFor until onSuccessed or onFailed has filled that Outcome.
 * Successful replies are cast to the ResponseBean record for the command and must carry result 1,
 * while failures are checked by their code. A final test checks the byte layout of three
 * RequestBean records directly, without sending them.
 */
package com.zenratro.app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenratro.app.model.DeviceModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.Consumer;

import net.dramenix.xiaoxiao.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import glnk.stub.Cameras;

/** The door-lock commands, sent to the stand-in cameras; CAM0004 has a lock, CAM0002 none. */
public class RequestTest extends AppTest {

    /** What reached the caller: the reply or the failure code. */
    private static final class Outcome implements IResultCallBack {
        /**
         * These fields are written on whatever thread delivers the callback and read by the
         * polling test thread, hence volatile.
         */
        volatile Object reply;
        volatile Integer failed;

        @Override
        public void onSuccessed(Object obj) {
            reply = obj;
        }

        @Override
        public void onFailed(int arg1) {
            failed = arg1;
        }

        /**
         * Either field being set means the command finished; both null means it is still pending.
         */
        boolean done() {
            return reply != null || failed != null;
        }
    }

    /**
     * This runs before every test because the first test changes the lock password to 1357, while
     * the others expect 2580, whatever order JUnit picks.
     */
    @Before
    public void lockPassword() {
        Cameras.find("CAM0004").lockPassword = "2580";
    }

    private static DeviceModel device(String gid, String password) {
        DeviceModel device = new DeviceModel();
        device.setDevno(gid);
        device.setDevuser("admin");
        device.setDevpwd(password);
        return device;
    }

    /**
     * Blocks until the callback fires, or until waitFor's ten-second limit fails the test.
     */
    private static Outcome send(Consumer<IResultCallBack> command) {
        Outcome outcome = new Outcome();
        command.accept(outcome);
        waitFor(outcome::done);
        return outcome;
    }

    private static Request request() {
        return Request.getInstanse(RuntimeEnvironment.getApplication());
    }

    @Test
    public void changesTheLockPasswordUnlocksAndSetsTheClock() {
        DeviceModel door = device("CAM0004", "654321");
        // The old password must match the lock's current 2580; afterwards the Cameras registry
        // must hold 1357.
        Outcome edit = send(callBack -> request().SendEditPwdCommand(door, "2580", "1357", callBack));
        assertEquals(1, ((ResponseBean._TLV_V_EDIT_PWD_Rsp) edit.reply).result);
        assertEquals("1357", Cameras.find("CAM0004").lockPassword);

        // This uses the password just set, so it depends on the edit above having succeeded.
        Outcome unlock = send(callBack -> request().SendUnlockCommand(door, "1357", callBack));
        assertEquals(1, ((ResponseBean._TLV_V_Lock_Rsp) unlock.reply).result);

        Outcome time = send(callBack -> request().SendSyncTimeCommand(door, callBack));
        assertEquals(1, ((ResponseBean._TLV_V_TIMESYNRSP) time.reply).result);
    }

    /** The lock's result, the camera's login and the connection each fail the call with their own code. */
    @Test
    public void failuresReachOnFailed() {
        // The camera login 654321 is right but the lock password 0000 is wrong, so the lock's own
        // result 0 arrives as the failure code.
        Outcome wrongLockPassword = send(callBack -> request().SendUnlockCommand(device("CAM0004", "654321"), "0000", callBack));
        assertNull(wrongLockPassword.reply);
        assertEquals(0, (int) wrongLockPassword.failed);

        // Here the lock password is right but the camera login is not, so the code is the login
        // error rather than the lock's result.
        Outcome wrongLogin = send(callBack -> request().SendUnlockCommand(device("CAM0004", "123456"), "2580", callBack));
        assertEquals(IProtocolResponse.TLV_T_LOGIN_ERR_INFO, (int) wrongLogin.failed);

        // No camera is registered as CAM9999, so the connection itself fails.
        Outcome noSuchCamera = send(callBack -> request().SendSyncTimeCommand(device("CAM9999", "123456"), callBack));
        assertEquals(IProtocolResponse.TLV_T_CONNECT_FAILED, (int) noSuchCamera.failed);
    }

    /** A camera with no lock leaves the request unanswered: the caller hears so after NetRequest's minute. */
    @Test
    public void unansweredRequestTimesOut() throws InterruptedException {
        // The test polls in its own loop rather than with waitFor, whose ten-second limit is
        // shorter than the 60 seconds being measured; the 75-second cap leaves a margin.
        long start = System.currentTimeMillis();
        Outcome outcome = new Outcome();
        request().SendUnlockCommand(device("CAM0002", "123456"), "2580", outcome);
        while (!outcome.done() && System.currentTimeMillis() - start < 75_000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(IProtocolResponse.TLV_T_TIME_OUT, (int) outcome.failed);
        // This proves the failure came from the timeout and not from an early reply.
        assertTrue(System.currentTimeMillis() - start >= 60_000);
    }

    @Test
    public void requestRecordsAreLittleEndianInFieldOrder() {
        RequestBean._TLV_V_Lock_Req lock = new RequestBean._TLV_V_Lock_Req();
        // The value 0x01020304 makes the byte order visible, because little-endian puts 4 first.
        lock.deviceId = 0x01020304;
        lock.lockPwd = Arrays.copyOf("2580".getBytes(), 32);
        lock.delayTime = 5;
        lock.channel = 0xA;
        lock.action = 1;
        byte[] bytes = lock.serialize();
        // The 44 bytes are deviceId (4), lockPwd (32), delayTime (4), channel (1) and action (1),
        // followed by two zero bytes.
        assertEquals(44, bytes.length);
        assertEquals("[4, 3, 2, 1, 50, 53, 56, 48, 0]", Arrays.toString(Arrays.copyOfRange(bytes, 0, 9)));
        // Byte 35 ends the password; bytes 36 to 39 are delayTime 5 in little-endian order, byte
        // 40 is channel 0xA (10), byte 41 is the action, and bytes 42 and 43 are zero.
        assertEquals("[0, 5, 0, 0, 0, 10, 1, 0, 0]", Arrays.toString(Arrays.copyOfRange(bytes, 35, 44)));

        RequestBean._TLV_V_EDIT_PWD_Req edit = new RequestBean._TLV_V_EDIT_PWD_Req();
        edit.oldPwd = Arrays.copyOf("2580".getBytes(), 32);
        edit.newPwd = Arrays.copyOf("1357".getBytes(), 32);
        bytes = edit.serialize();
        // Two 32-byte password fields plus two more bytes make 66.
        assertEquals(66, bytes.length);
        assertEquals("2580", new String(bytes, 0, 4));
        assertEquals("1357", new String(bytes, 32, 4));

        RequestBean._TLV_V_TIMESYNREQ time = new RequestBean._TLV_V_TIMESYNREQ();
        time.istwelve = 1;
        time.timezone = 28800;
        time.dst = 3600;
        time.sec = 1700000000;
        time.usec = 999;
        // Read back through a little-endian buffer so each value is checked at its offset:
        // istwelve at byte 0, then timezone, dst, sec and usec at 4, 8, 12 and 16.
        ByteBuffer buffer = ByteBuffer.wrap(time.serialize()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(40, buffer.capacity());
        assertEquals(1, buffer.get(0));
        assertEquals(28800, buffer.getInt(4));
        assertEquals(3600, buffer.getInt(8));
        assertEquals(1700000000, buffer.getInt(12));
        assertEquals(999, buffer.getInt(16));
    }
}
