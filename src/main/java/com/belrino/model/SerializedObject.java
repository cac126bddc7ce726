package com.belrino.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SerializedObject implements Serializable
{
	private static final long serialVersionUID = 81966941371614879L;

	/**
	 * Saves this instance to a stream and closes the stream. Use the static "read"
	 * method to load the instance back again.
	 * 
	 * @param stream The stream to write to.
	 */
	public synchronized void write(OutputStream stream) throws IOException
	{
		// Closing the ObjectOutputStream also closes the wrapped stream, so the caller must not
		// reuse it.
		ObjectOutputStream oos = new ObjectOutputStream(stream);
		oos.writeObject(this);
		oos.flush();
		oos.close();
	}

	/**
	 * Reads a stream to create an instance, then closes the stream.
	 * 
	 * @param stream The stream to read from.
	 * @return The deserialized object.
	 */
	public synchronized static SerializedObject read(InputStream stream)
			throws StreamCorruptedException, IOException, ClassNotFoundException
	{
		// Both the object stream and the given stream are closed before returning, so one stream
		// holds exactly one saved object.
		ObjectInputStream ois = new ObjectInputStream(stream);
		SerializedObject object = (SerializedObject) ois.readObject();
		ois.close();
		stream.close();
		return object;
	}
}
