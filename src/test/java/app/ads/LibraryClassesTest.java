/*
 * Robolectric tests that call library-side classes directly: a parcel creator fed hand-built
 * parcels, an event forwarder, a lite ads object, a service locator, two suppressed-exception
 * helpers and a coroutine exception handler. writeField and readBack build and rewind the parcels
 * for the creator test, while the other tests build their own objects and check them through
 * assertions or collected lists. The coroutine test swaps the current thread's uncaught handler
 * and restores it in a finally block, so later tests keep the runner's handler.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.BadParcelableException;
import android.os.Parcel;

import app.crash.ThreadExceptionWorkaround;
import app.exceptions.ThrowableExtensions;
import callback.AdEventCallback;
import compat.throwable.ThrowableCompat;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Each library class called as its library's caller calls it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {

    /** Writes a header with a 0xFFFF size, then the field, then patches in the field's size. */
    private static void writeField(Parcel parcel, int id, Runnable body) {
        // The header int holds the field id in its low 16 bits and 0xFFFF in the high bits; the
        // size slot gets a placeholder 0 and is patched once the body's length is known.
        parcel.writeInt(0xFFFF0000 | id);
        // Remembers where the size slot sits so it can be overwritten after the body has run.
        int sizeAt = parcel.dataPosition();
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        body.run();
        int end = parcel.dataPosition();
        // Jumping back, writing end - start, then restoring end leaves the cursor after the body,
        // so nested calls keep appending; e.g. a body that moves the position from 8 to 32 patches
        // 24 into the slot.
        parcel.setDataPosition(sizeAt);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static Object readBack(Parcel parcel) {
        // Rewinds to 0 because writing left the position at the end of the data, where the creator
        // would find nothing to read.
        parcel.setDataPosition(0);
        return new TwoStringCreator().createFromParcel(parcel);
    }

    @Test
    public void twoStringCreatorReadsBothStringsSkipsUnknownFieldsAndRefusesOverrun() {
        Parcel parcel = Parcel.obtain();
        // Fields are written out of id order and include id 9, which neither string uses, so the
        // creator has to match fields by id and step over the one it does not know.
        writeField(parcel, 20293, () -> {
            writeField(parcel, 2, () -> parcel.writeString("blue"));
            writeField(parcel, 9, () -> parcel.writeLong(42L));
            writeField(parcel, 1, () -> parcel.writeString("color"));
        });
        NoteRepository read = (NoteRepository) readBack(parcel);
        assertEquals("color", read.nome);
        assertEquals("blue", read.valor);

        // An object carrying only field 1 must leave valor null rather than an empty string.
        Parcel onlyName = Parcel.obtain();
        writeField(onlyName, 20293, () -> writeField(onlyName, 1, () -> onlyName.writeString("x")));
        assertNull(((NoteRepository) readBack(onlyName)).valor);

        // The object claims 8 bytes, but its one field runs past them.
        Parcel overrun = Parcel.obtain();
        // The header is written by hand rather than through writeField, so the size slot is never
        // patched to the real length that follows.
        overrun.writeInt(0xFFFF0000 | 20293);
        overrun.writeInt(8);
        writeField(overrun, 1, () -> overrun.writeString("too long for the object"));
        try {
            readBack(overrun);
            fail("overrun accepted");
        } catch (BadParcelableException expected) {
        }
    }

    @Test
    public void forwarderPassesEachEventAndDropsThemWithoutCallback() {
        List<String> got = new ArrayList<>();
        // Each callback records a tag, so one list assertion checks both which callbacks ran and
        // in what order.
        AdEventForwarder forwarder = new AdEventForwarder(new AdEventCallback() {
            @Override public void onResultReceived(p1.b_2 error) { got.add("error " + error.getCode() + " " + error.getMessage()); }
            @Override public void onStarted() { got.add("start"); }
            @Override public void onPaused() { got.add("pause"); }
            @Override public void onStopped() { got.add("stop"); }
            @Override public void onFinished() { got.add("finish"); }
        });
        forwarder.onStart();
        forwarder.onPause();
        forwarder.onStop();
        forwarder.onFinish();
        // The error must reach onResultReceived with the same code and message it was built with,
        // giving "error 3 no fill".
        forwarder.onResult(new AdErrorParcel(3, "no fill"));
        assertEquals(List.of("start", "pause", "stop", "finish", "error 3 no fill"), got);

        // With a null callback, every forwarded event, including a null result, must return
        // without throwing; the test passes by reaching its end.
        AdEventForwarder silent = new AdEventForwarder(null);
        silent.onStart();
        silent.onFinish();
        silent.onResult(null);
    }

    @Test
    public void liteStubAnswersEmptyAndPostsUpdateRequiredFailures() {
        LiteAdsStub stub = new LiteAdsStub();
        assertTrue(stub.b().isEmpty());
        assertEquals("", stub.d());
        assertFalse(stub.o());
        assertNull(stub.i());
        assertNull(stub.c());

        List<String> failures = new ArrayList<>();
        // The test expects no failure before the main looper idles, and two afterwards, one per
        // request.
        stub.O0(new AdRequestParcel(), error -> failures.add(error.toAdError().getMessage()));
        stub.C1(new AdRequestParcel(), error -> failures.add(error.toAdError().getMessage()));
        assertTrue(failures.isEmpty());
        // Nothing is reported until this idle, so the failures are posted to the main looper
        // rather than delivered inside the calls.
        ShadowLooper.idleMainLooper();
        assertEquals(2, failures.size());
        assertTrue(failures.get(0).contains("Google Play services"));
    }

    @Test
    public void serviceLocatorHandsEveryCallerTheSameManagers() {
        // assertSame checks identity, so each getter must hand back one instance across calls.
        assertSame(ServiceLocator.getFirstManager(), ServiceLocator.getFirstManager());
        assertSame(ServiceLocator.getSecondManager(), ServiceLocator.getSecondManager());
        assertSame(ServiceLocator.getThirdManager(), ServiceLocator.getThirdManager());
    }

    @Test
    public void suppressedExceptionIsAddedToItsCauseAndNullsAreRefused() {
        // ThrowableCompat goes in an array of ThrowableExtensions, so both run the same checks
        // through the same method.
        for (ThrowableExtensions extensions : new ThrowableExtensions[] {new ThrowableExtensions(), new ThrowableCompat()}) {
            Exception cause = new Exception("cause");
            Exception later = new Exception("later");
            extensions.addSuppressedException(cause, later);
            // The later exception must be the only one suppressed on the cause.
            assertArrayEquals(new Throwable[] {later}, cause.getSuppressed());
            try {
                extensions.addSuppressedException(null, later);
                fail("null cause accepted");
            } catch (NullPointerException expected) {
            }
        }
    }

    @Test
    public void coroutineExceptionsReachTheWorkaroundNotTheThreadOnNewerApis() {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        // Recording what reaches this thread's handler shows whether the coroutine exception
        // escaped to the thread.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ThreadExceptionWorkaround workaround = new ThreadExceptionWorkaround();
            // The workaround is passed as the coroutine context; the test expects it to take the
            // exception, leaving the thread's handler with nothing.
            CoroutineExceptionHandlerKt.handleCoroutineException(workaround, new IllegalStateException());
            assertTrue(uncaught.isEmpty());
        } finally {
            // Restored in finally so a failed assertion does not leave the recording handler on
            // the runner's thread.
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
    }
}
