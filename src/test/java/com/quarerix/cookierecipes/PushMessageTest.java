/*
 * Feeds hand-built RemoteMessage objects straight into MyFirebaseMessagingService and checks two
 * results: the recipe value the service keeps from the data payload, and the lines it logs under
 * the MyFirebaseMsgService tag, read back through Robolectric's ShadowLog. One message carries
 * data and a notification body, and the other carries neither.
 */
package com.quarerix.cookierecipes;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Push: MyFirebaseMessagingService reads the "recipe" value and logs the message. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Collects only the text of entries logged under the service's tag, in logging order, so each
     * assertion compares a whole ordered list and fails on any extra or missing line.
     */
    static List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void messageRecipeIsReadAndLogged() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("recipe", "500003"), "New cookies"));
        assertEquals("500003", service.recipe);
        assertEquals(Arrays.asList("From: sender", "Message data payload: {recipe=500003}",
                "Message Notification Body: New cookies"), logs());
    }

    @Test
    public void messageWithoutDataOrNotificationLogsOnlySender() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", null, null));
        assertNull(service.recipe);
        assertEquals(Arrays.asList("From: sender"), logs());
    }
}
