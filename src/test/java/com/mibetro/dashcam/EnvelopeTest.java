package com.mibetro.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ble.CommandCallback;
import com.mibetro.dashcam.message.Acks;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Toggles;
import com.mibetro.dashcam.message.proto.AuthMessages;
import com.mibetro.dashcam.message.proto.SystemMessages;

import org.junit.Test;

/** The BLE envelope (message/) on the wire, as the session and the camera exchange it. */
public class EnvelopeTest {

    private static CommandCallback callback(int requestId, int retryCount) {
        return new CommandCallback(requestId, retryCount) {
            @Override
            public void onSuccess(Envelope.Request2 response) {
            }

            @Override
            public void onError(int code, Envelope.Request2 response) {
            }
        };
    }

    @Test
    public void authRequestSurvivesTheRoundTrip() {
        Envelope.Request2 request = new Envelope.Request2();
        request.requestId = 1;
        request.retryCount = 3;
        SystemMessages.SystemInfo system = new SystemMessages.SystemInfo();
        system.osVersion = 35;
        AuthMessages.AuthRequest auth = new AuthMessages.AuthRequest();
        auth.userId = 123456789012L;
        auth.encryptedUserId = new byte[]{1, 2, 3};
        auth.systemInfo = system;
        request.setAck(new Acks.Acknowledgement().setAuthRequest(auth));

        Envelope.Request2 read = callback(1, 3).parse(MessageNano.toByteArray(request));
        assertTrue(read.isAck());
        AuthMessages.AuthRequest readAuth = read.getAck().getAuthRequest();
        assertEquals(123456789012L, readAuth.userId);
        assertArrayEquals(new byte[]{1, 2, 3}, readAuth.encryptedUserId);
        assertEquals(35, readAuth.systemInfo.osVersion);
        assertNull(read.getAck().getChallenge());
    }

    @Test
    public void oneOfHoldsOnlyTheLastMember() {
        Envelope.Request2 request = new Envelope.Request2();
        request.requestId = 4;
        request.retryCount = 1;
        request.setNumber(7);
        request.setToggle(new Toggles.Toggle().setEnabled(false));

        Envelope.Request2 read = callback(4, 1).parse(MessageNano.toByteArray(request));
        assertTrue(read.isToggle());
        assertFalse(read.isNumber());
        assertTrue(read.getToggle().isEnabled());
        assertFalse(read.getToggle().getEnabled());
    }

    @Test
    public void replyOfAnotherRequestOrGarbageIsDropped() {
        Envelope.Request2 reply = new Envelope.Request2();
        reply.requestId = 1;
        reply.retryCount = 2;
        AuthMessages.AuthError error = new AuthMessages.AuthError();
        error.code = 4;
        reply.setAck(new Acks.Acknowledgement().setError(error));
        byte[] bytes = MessageNano.toByteArray(reply);

        assertNull(callback(1, 3).parse(bytes));
        assertEquals(4, callback(1, 2).parse(bytes).getAck().getError().code);
        assertNull(callback(1, 2).parse(new byte[]{(byte) 0xff, (byte) 0xff}));
    }
}
