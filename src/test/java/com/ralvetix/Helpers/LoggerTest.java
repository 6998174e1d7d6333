/*
 * Robolectric test that Logger stores a log document in the local Firestore folder only while a
 * Firebase user is signed in. The Firestore directory property points at a temporary folder, so
 * the test reads each written document as a JSON file under user_logs. signOut runs after the test
 * so the signed-in user does not carry over into other tests.
 */
package com.ralvetix.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Rule
    public TemporaryFolder firestore = new TemporaryFolder();

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void logIsWrittenForSignedInUserAndDroppedForNone() throws Exception {
        // Set before anything is logged, so documents land in the temporary folder the assertions
        // read.
        System.setProperty("firebase.firestore.dir", firestore.getRoot().getPath());
        // The device's part: every device has an Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Logger logger = Logger.getLogger(RuntimeEnvironment.getApplication(), "Uploader");

        logger.log("nobody");
        // list() returns null when the folder does not exist, which shows the signed-out call
        // wrote nothing at all.
        assertNull(new File(firestore.getRoot(), "user_logs").list());

        FirebaseAuth.getInstance().signInWithCustomToken("user-7");
        logger.log("hello");

        File[] documents = new File(firestore.getRoot(), "user_logs").listFiles();
        // Exactly one document: the earlier signed-out call left nothing behind, and the signed-in
        // call wrote the message, module name, user uid and device id.
        assertEquals(1, documents.length);
        JSONObject document = new JSONObject(new String(Files.readAllBytes(documents[0].toPath())));
        assertEquals("hello", document.getString("log"));
        assertEquals("Uploader", document.getString("module"));
        assertEquals("user-7", document.getJSONObject("user").getString("firebaseUid"));
        assertEquals("device-1", document.getString("device"));
    }
}
