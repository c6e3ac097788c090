/*
 * Checks ResourceUtils. A bundled resource reads back as exactly the file's bytes, and a missing
 * one throws IOException. A saved record loads back and a later save replaces it whole, and
 * loading a name never saved throws RecordStoreException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

public class ResourceUtilsTest {

    @Test
    public void readsAResourceWholeAndAMissingOneThrows() throws Exception {
        // readResource as the game calls it, from the emulator's MIDlet class loader
        Method readResource = Emulator.game().getClass().getClassLoader().loadClass("unnamed.ResourceUtils")
                .getMethod("readResource", String.class);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/music.wav")),
                (byte[]) readResource.invoke(null, "/music.wav"));
        try {
            readResource.invoke(null, "/missing.wav");
            fail();
        } catch (InvocationTargetException e) {
            // Reflection wraps the thrown exception, so the test checks its cause.
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void savedRecordLoadsAndASecondSaveReplacesIt() throws Exception {
        // The record store needs the running emulator.
        Emulator.game();
        ResourceUtils.saveRecord("test", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, ResourceUtils.loadRecord("test"));
        ResourceUtils.saveRecord("test", new byte[] {4});
        // The shorter save leaves only {4}, not {4, 2, 3}.
        assertArrayEquals(new byte[] {4}, ResourceUtils.loadRecord("test"));
    }

    @Test(expected = RecordStoreException.class)
    public void loadingARecordNeverSavedThrows() throws Exception {
        Emulator.game();
        ResourceUtils.loadRecord("never saved");
    }
}
