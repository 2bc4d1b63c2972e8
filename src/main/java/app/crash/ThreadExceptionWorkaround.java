/*
 * Coroutine exception handler that, on the API levels checked below, passes each exception to the
 * Thread pre-handler it finds by reflection. The method lookup runs once and its result is cached.
 */
package app.crash;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ThreadExceptionWorkaround extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    /**
     * Registering under CoroutineExceptionHandler.Key lets a coroutine context lookup for that key
     * return this element.
     */
    public ThreadExceptionWorkaround() {
        super(CoroutineExceptionHandler.Key);
    }

    // Holds "this" until the lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    /**
     * Using this as the unset marker keeps null free to mean the lookup ran and found nothing, so
     * a failed lookup is never retried.
     */
    private Method findPreHandler() {
        final Object preHandler = _preHandler;
        if (preHandler != this) return (Method)preHandler;

        Method foundMethod = null;
        try {
            Method findMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // invoke(null) below needs a static method, so a non-static or non-public match is
            // treated as absent.
            if (Modifier.isPublic(findMethod.getModifiers()) && Modifier.isStatic(findMethod.getModifiers()))
                foundMethod = findMethod;
        } catch (Throwable ignored) {}
        _preHandler = foundMethod;
        return foundMethod;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // Only forwards to the pre-handler on API 26 and 27
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)) return;
        final Method preHandler = findPreHandler();
        final Object obtained;
        try {
            obtained = preHandler != null ? preHandler.invoke(null) : null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        // instanceof also rejects null, which covers both a missing method and a null return.
        final Thread.UncaughtExceptionHandler ueh = (obtained instanceof Thread.UncaughtExceptionHandler)
                ? (Thread.UncaughtExceptionHandler)obtained : null;
        if (ueh != null) ueh.uncaughtException(Thread.currentThread(), exception);
    }

}
