/*
 * A shared single instance turns a Serializable object graph into bytes with ObjectOutputStream
 * and rebuilds it with ObjectInputStream. The two are each other's inverse for the same classes.
 */
package com.allelor.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to bytes and back; null when it fails.
 */
public class SerializeUtil {
    private static SerializeUtil instence = new SerializeUtil();

    public static SerializeUtil getInstence() {
        return instence;
    }

    public byte[] toBateArray(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Every object reachable from object must be Serializable, or the write fails and null
            // is returned.
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public Object toObject(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            // The caller casts the result; a class that is not on this class path gives null.
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            return null;
        }
    }
}
