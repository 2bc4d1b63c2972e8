/*
 * serialize and deserialize are inverses: bytes from serialize read back through deserialize as a
 * new object of the same class, which the caller casts. Both methods turn checked failures into
 * IllegalArgumentException.
 */
package utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from bytes, so an object can travel as a byte array extra.
 */
public abstract class SerializationUtils {

    public static byte[] serialize(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered data, so the bytes are complete before
            // toByteArray reads them.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // A non-serializable object anywhere in the graph fails here, as a wrapped
            // NotSerializableException.
            throw new IllegalArgumentException(e);
        }
    }

    public static Object deserialize(byte[] bytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // ClassNotFoundException comes when the bytes name a class that the app does not
            // contain.
            throw new IllegalArgumentException(e);
        }
    }
}
