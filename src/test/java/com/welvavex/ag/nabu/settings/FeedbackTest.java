/*
 * Types feedback text, fires the send menu item, and inspects the chooser intent that follows. The
 * email inside it must carry the typed text, the supportEmail address as the only recipient, and
 * exactly one attached stream. The attachment must be a different file from the app's database
 * with identical bytes, so a copy is sent rather than the live file.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuFeedbackActivity;
import com.welvavex.ag.nabu.wrapper.DataStoreHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Side menu -> Send feedback: the text and a copy of the database go out in the email. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void feedbackTextAndDatabaseCopyGoOutInTheEmail() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        Menu.open(driver, "Send feedback");
        NabuFeedbackActivity feedback = driver.stepTo(NabuFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.txt_feedback_content)).setText("The map is slow");
        // clickMenuItem delivers the options item as if the user picked send from the menu.
        shadowOf(feedback).clickMenuItem(R.id.send);

        Intent chooser = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The map is slow", email.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {NabuFeedbackActivity.supportEmail}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        // The URI's path is used directly as a file path.
        File copy = new File(attached.get(0).getPath());
        File database = DataStoreHelper.useExternalPath ? new File(DataStoreHelper.databasePath)
                : AppDriver.app().getDatabasePath(DataStoreHelper.DATABASE_NAME);
        // Both parts must hold: the path differs from the database path, and the bytes match in
        // full.
        assertTrue(copy + " is a copy of " + database, !copy.equals(database)
                && java.util.Arrays.equals(Files.readAllBytes(database.toPath()), Files.readAllBytes(copy.toPath())));
    }
}
