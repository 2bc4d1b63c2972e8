/*
 * Adds a suppressed exception to a cause by calling Throwable.addSuppressed through reflection,
 * using a Method looked up once when the nested ThrowableMethods class is first initialized. When
 * no matching method was found the call does nothing. Any failure, including the null checks and
 * exceptions from invoke such as InvocationTargetException, is rethrown unchanged through rethrow.
 * createStrategy returns a new DefaultStrategy.
 */
package app.exceptions;

import checks.NullChecks;

import collections.ArrayHelper;

import java.lang.reflect.Method;

public class ThrowableExtensions {

    public void addSuppressedException(Throwable cause, Throwable exception) {
        try {
            NullChecks.checkParameterNotNull(cause, "cause");
            NullChecks.checkParameterNotNull(exception, "exception");
            // Reading this field triggers the one-time static lookup on first use.
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs; the declared RuntimeException
        // return lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    public strategy.Strategy createStrategy() {
        return new strategy.DefaultStrategy();
    }

    private static final class ThrowableMethods {

        public static final Method addSuppressedMethod;
        public static final ThrowableMethods INSTANCE;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new ThrowableMethods();
            Method[] throwableMethods = Throwable.class.getMethods();
            NullChecks.checkNotNull(throwableMethods, "throwableMethods");
            int length = throwableMethods.length;
            int i = 0;
            Method addSuppressed;
            // Scans the public methods for the first addSuppressed whose single parameter type is
            // Throwable; singleOrNull gives null for zero or several parameters, so other
            // overloads are passed over and the result stays null if none match.
            while (true) {
                if (i >= length) {
                    addSuppressed = null;
                    break;
                }
                Method method = throwableMethods[i];
                String name = method.getName();
                if (NullChecks.areEqual(name, "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    NullChecks.checkNotNull(parameterTypes, "it.parameterTypes");
                    Object singleParameter = ArrayHelper.singleOrNull(parameterTypes);
                    if (NullChecks.areEqual(singleParameter, Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = addSuppressed;
            int j = 0;
            Method getSuppressed;
            // getSuppressed is matched by name alone, taking the first hit; j reaching length
            // leaves it null.
            while (true) {
                if (j < length) {
                    getSuppressed = throwableMethods[j];
                    if (NullChecks.areEqual(getSuppressed.getName(), "getSuppressed")) {
                        break;
                    }
                    j++;
                } else {
                    getSuppressed = null;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
