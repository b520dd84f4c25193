/*
 * Robolectric tests that hand data messages to MyFirebaseMessagingService by starting it with the
 * message fields as intent extras, then check the notification it posts and the activity a tap on
 * it would open. deliver fills in title, message, image and key, adds any extra pairs, runs the
 * service once and reads back notification id 0 from the shadow NotificationManager. tapTarget
 * unwraps that notification's PendingIntent. The tests cover the pdf, doubts and general keys and
 * one unknown key.
 */
package com.privelio.tenthapp.utils.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.doubts.answer_lists.AnswersList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Delivers a data message as the host does (the service started with the data as extras); returns what it posted. */
    public static Notification deliver(String key, String... more) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "fcm-sender")
                .putExtra("title", "Title " + key).putExtra("message", "Text " + key).putExtra("image", "none")
                .putExtra("key", key);
        // more is read as key/value pairs, so deliver("doubts", "question_id", "7") adds the extra
        // question_id=7.
        for (int i = 0; i < more.length; i += 2) message.putExtra(more[i], more[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification posted under id 0 with no tag is returned, so a second delivery is
        // seen here only if it reuses that id, as the doubts test expects.
        return shadowOf(manager).getNotification(0);
    }

    public static Intent tapTarget(Notification notification) {
        // Robolectric keeps the Intent that a PendingIntent wraps, so the target class and its
        // extras can be checked without starting the activity.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pdfMessageIsShownAndOpensHomeOnPdfs() {
        Notification n = deliver("pdf");
        assertEquals("Title pdf", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text pdf", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent target = tapTarget(n);
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());
        // The pdf flag is "1" for key pdf and "0" for any other key that opens home, and from is
        // "fcm", not the message's sender "fcm-sender".
        assertEquals("1", target.getStringExtra("pdf"));
        assertEquals("fcm", target.getStringExtra("from"));
    }

    @Test
    public void doubtsMessagesInARowEachOpenTheirOwnQuestion() {
        Intent target = tapTarget(deliver("doubts", "question_id", "7"));
        assertEquals(AnswersList.class.getName(), target.getComponent().getClassName());
        assertEquals("7", target.getStringExtra("question_id"));
        assertEquals("8", tapTarget(deliver("doubts", "question_id", "8")).getStringExtra("question_id"));
    }

    @Test
    public void generalMessageHasNoTapTarget() {
        Notification n = deliver("general");
        assertEquals("Title general", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(n.contentIntent);
    }

    @Test
    public void otherMessageOpensHome() {
        Intent target = tapTarget(deliver("announcement"));
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("0", target.getStringExtra("pdf"));
    }
}
