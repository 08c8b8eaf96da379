package mobi.ixtevan.baladiyatibase.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java-serializes objects into strings of the letters 'a' to 'p', two letters per byte.
 */
public class ObjectSerializer {
	/**
	 * Serializes a Java object into a string
	 * @param o the object to serialize
	 * @return the serialized string
	 * @throws IOException when some error occurs
	 */
	public static String serialize(Serializable o) throws IOException {
		// null and "" map to each other, so null survives a round trip.
		if (o == null)
			return "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.close();
			return encodeBytes(baos.toByteArray());
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Deserializes an object from a string
	 * @param s the serialized string
	 * @return the deserialized object.
	 * @throws IOException
	 */
	public static Object deserialize(String s) throws IOException {
		if (s == null || s.length() == 0)
			return null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(decodeBytes(s));
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			// Any failure, including an unknown class on read, becomes an IOException that keeps
			// only the message.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Encode bytes into string
	 * @param bytes Bytes array
	 * @return encoded string
	 */
	public static String encodeBytes(byte[] bytes){
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < bytes.length; ++i){
			// The high nibble comes first. Masking with 0xF drops the sign extension, so byte -1
			// becomes "pp" and 0x3A becomes "dk".
			buffer.append((char)(((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			buffer.append((char)(((bytes[i] >> 0) & 0xF) + ((int) 'a')));
		}

		return buffer.toString();
	}

	/**
	 * decode the bytes from string
	 * @param s the encoded string
	 * @return decoded bytes array
	 */
	public static byte[] decodeBytes(String s){
		// Expects an even-length string as produced by encodeBytes. Byte arithmetic wraps, so "pp"
		// gives -16 plus 15, which is -1.
		byte[] bytes = new byte[s.length() / 2];

		for (int i = 0; i < s.length(); i+=2){
			char c = s.charAt(i);
			bytes[i / 2] =(byte) ((c - 'a') << 4);

			c = s.charAt(i + 1);
			bytes[i / 2] += (byte) (c - 'a');
		}
		return bytes;
	}
}
