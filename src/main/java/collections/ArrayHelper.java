package collections;

public final class ArrayHelper {

    private ArrayHelper() {
    }

    /**
     * The only element of array, or null when it is empty or holds more than one.
     */
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
