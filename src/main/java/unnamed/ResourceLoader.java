/*
 * Loads the resource index from /resources.dat at startup and then serves resources by id from
 * record stores or from the jar. load reads the sections in a fixed order, handing the shared
 * stream to Canvas2, SoundManager and StringTable in turn, and fills the name, type/path and
 * id/flag/alias tables kept in static fields. open tries a sequence of sources for an id: a record
 * store first for writable ids, then a jar file suffixed with the selected type, then the same
 * file in a directory named after the type, then the bare name. Reads, existence checks, writes
 * and deletes all build names through the same helpers, so a record written by writeResource is
 * the one open finds later.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import vallevel.Framework;

public final class ResourceLoader
{

	/**
	 * Reads a string stored as one unsigned length byte followed by that many bytes, decoded with
	 * the platform default charset, so a name holds at most 255 bytes.
	 */
	private static String readString(DataInputStream dis) throws IOException
	{
		GameCanvas2.enableFeedback();
		byte temp[] = new byte[dis.readUnsignedByte()];
		dis.readFully(temp);
		GameCanvas2.disableFeedback();
		return new String(temp);
	}

	private static void pauseBriefly()
	{
		try
		{
			Thread.sleep(20);
		}
		catch(Exception exception)
		{
		}
	}



	/**
	 * Sections must be read strictly in file order because each loader consumes its own part of
	 * the same stream. Between sections a frame is painted and the thread sleeps 20 ms so the
	 * loading screen keeps updating. Any read failure is swallowed and leaves the later tables
	 * unfilled; the stream is closed either way.
	 */
	public static void load(MIDlet midlet)
	{
		GameCanvas2.enableFeedback();
		Framework.renderFrame(Framework.getCanvasGraphics());
		InputStream is = getResource("/resources.dat");
		Framework.renderFrame(Framework.getCanvasGraphics());
		pauseBriefly();
		DataInputStream dis = new DataInputStream(is);
		int i = 0;
		try
		{
			try
			{
				// three header bytes are skipped
				dis.readUnsignedByte();
				dis.readUnsignedByte();
				dis.readUnsignedByte();
                resourceNames = new String[dis.readUnsignedShort()];
				for(i = 0; i < resourceNames.length; i++)
				{
					// Names 0, 30, 60 and so on also trigger a frame paint, so a long name table
					// does not freeze the display.
					if(i % 30 == 0)
					{
						Framework.renderFrame(Framework.getCanvasGraphics());
						pauseBriefly();
					}

                    resourceNames[i] = readString(dis);

				}
				Framework.renderFrame(Framework.getCanvasGraphics());
				pauseBriefly();
				Canvas2.load(dis);
				Framework.renderFrame(Framework.getCanvasGraphics());
				pauseBriefly();
				SoundManager.load(dis);
				Framework.renderFrame(Framework.getCanvasGraphics());
				pauseBriefly();
				StringTable.load(dis);
				Framework.renderFrame(Framework.getCanvasGraphics());
				// An unsigned short is consumed and discarded before the type table.
				dis.readUnsignedShort();
                resourceTypes = new String[dis.readUnsignedByte()];
                resourcePaths = new String[resourceTypes.length];
				for(i = 0; i < resourceTypes.length; i++)
				{
					resourceTypes[i] = readString(dis);
                    // Each type is paired with a path read as modified UTF-8 through readUTF,
                    // unlike the byte-length names.
                    resourcePaths[i] = dis.readUTF();
				}

				Framework.renderFrame(Framework.getCanvasGraphics());
				pauseBriefly();
				// The id/flag table is optional. When no bytes remain, resourceCount is 0,
				// indexOfId finds nothing, and no id counts as writable.
				if(dis.available() <= 0)
				{
					resourceCount = 0;
				}
				else
				{
					// The count is read as a signed short. A zero or negative count leaves the
					// arrays unallocated, and indexOfId's loop never runs.
					resourceCount = dis.readShort();
					if(resourceCount > 0)
					{
                        resourceIds = new short[resourceCount];
                        resourceFlags = new short[resourceCount];
                        resourceAliases = new String[resourceCount];
						for(i = 0; i < resourceCount; i++)
						{
                            resourceIds[i] = dis.readShort();
                            resourceFlags[i] = dis.readShort();
                            // Bit 0x8000 marks an entry that is followed by an alias string. For
                            // example, flags 0x8001 carries an alias and, through bit 0, is also
                            // writable.
                            if((resourceFlags[i] & 0x8000) != 0)
							{
                                resourceAliases[i] = readString(dis);
							}
						}

					}
				}
			}
			finally
			{
				closeQuietly(dis);
			}
		}
		catch(Exception ex)
		{
		}

		// Selects the type whose name matches the AppConfig locale property, defaulting to
		// "multi". If nothing matches, selectedType keeps its previous value, which is 0 at start.
		selectByName(AppConfig.getProperty("Glu-Locale", "multi"));
		GameCanvas2.disableFeedback();
	}

	/**
	 * Searches resourceIds linearly for the given id and returns its position in the parallel flag
	 * and alias arrays, or -1.
	 */
	private static int indexOfId(int index)
	{
		for(int i = 0; i < resourceCount; i++)
		{
            if(resourceIds[i] == index)
			{
				return i;
			}
		}

		return -1;
	}

    /**
     * True only when the id is in the table and either of the two low flag bits is set. For
     * example, flags 2 gives true and 0x8000 gives false.
     */
    public static boolean isWritable(int id)
	{
		int i = indexOfId(id);
		if(i < 0)
		{
			return false;
		}
        if((resourceFlags[i] & 3) != 0)
		{
			return true;
		} else
		{
			return false;
		}
	}

	private static String currentName()
	{
        return resourceTypes[selectedType];
	}

	public static boolean selectByName(String name)
	{
		int i = indexOfName(name);
		if(i >= 0)
		{
            selectedType = i;
			return true;
		}
		return false;
	}

	/**
	 * Opens the resource through the same lookup chain as reads and closes it at once; the result
	 * only reports whether any source answered.
	 */
	public static boolean exists(int id)
	{
		Object obj = open(id, null);
		boolean flag = obj != null;
		closeObject(obj);
		return flag;
	}

	public static final void closeQuietly(InputStream in)
	{
		try
		{
			in.close();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Indexes the name table by position, as openById and buildRecordName do, not through
	 * resourceIds.
	 */
	public static String getName(int id)
	{
		return resourceNames[id];
	}

	public static boolean supportsWrite()
	{
		return false;
	}

	private static Object openRecord(int id, String name)
	{
		String s = buildRecordName(id, name == null ? currentName() : name);

		GameCanvas2.enableFeedback();
		s = buildRecordName(id, name);

		// The store is opened without creation, so a missing store yields null and open falls
		// through to the jar lookup.
		RecordStore rs = openRecordStore(s);
		GameCanvas2.disableFeedback();
		return rs;
	}

	private static Object openById(int id, String variant)
	{
		return openNamed(resourceNames[id], variant);
	}

	/**
	 * Tries the type-suffixed name first, then the same file inside a directory named after the
	 * type. Returns null when neither exists in the jar.
	 */
	private static Object openNamed(String resourceName, String variant)
	{
		String variantPath = buildVariantName(resourceName, variant);
		Object obj = getResource(variantPath);
		if(obj == null)
		{
			String fallbackPath = buildFallbackPath(resourceName, variant);
			obj = getResource(fallbackPath);
		}
		return obj;
	}

	private static Object openByIndex(int id)
	{
		return openStream(resourceNames[id]);
	}

	private static Object openStream(String path)
	{

		InputStream is = getResource(path);

		return is;
	}

	/**
	 * Sources are tried in order: a record store (only for writable ids), then the variant name
	 * and fallback path, then the bare name, but only when no variant was given. Each return path
	 * calls disableFeedback to pair with the enableFeedback at entry.
	 */
	private static Object open(int id, String variant)
	{
		GameCanvas2.enableFeedback();
		Object resource = null;
		if(isWritable(id))
		{
			resource = openRecord(id, variant);
			if(resource != null)
			{
				GameCanvas2.disableFeedback();
				return resource;
			}
		}
		resource = openById(id, variant);
		if(resource != null)
		{
			GameCanvas2.disableFeedback();
			return resource;
		}
		if(variant == null)
		{
			resource = openByIndex(id);
		}
		GameCanvas2.disableFeedback();
		return resource;
	}

	/**
	 * Does nothing for null or any other type; close errors are ignored.
	 */
	private static void closeObject(Object resource)
	{
		try
		{
			if(resource instanceof RecordStore)
			{
				((RecordStore) resource).closeRecordStore();
			}
			else if(resource instanceof InputStream)
			{
				((InputStream) resource).close();
			}
		}
		catch(Exception exception1)
		{
		}
	}

	/**
	 * Whatever source open finds is read whole and closed; null when nothing is found.
	 */
	public static byte[] readBytes(int id)
	{
		return readAll(open(id, null), id >= resourceNames.length);
	}

	private static byte[] readAll(Object resource, boolean beyondTable)
	{
		if(resource != null)
		{
			if(resource instanceof InputStream)
			{
				return readStream((InputStream) resource);
			}
			if(resource instanceof RecordStore)
			{
				return readRecord((RecordStore) resource);
			}
		}
		return null;
	}

	public static InputStream openStreamById(int id)
	{
		Object obj = open(id, null);
		if(obj != null)
		{
			if(obj instanceof InputStream)
			{
				return (InputStream) obj;
			}
			if(obj instanceof RecordStore)
			{
				GameCanvas2.enableFeedback();
				// readRecord has already closed the store, so the caller gets only an in-memory
				// copy of record 1.
				ByteArrayInputStream bais = new ByteArrayInputStream(readRecord((RecordStore) obj));
				GameCanvas2.disableFeedback();
				return bais;
			}
		}
		return null;
	}

	private static String buildRecordName(int id, String variant)
	{
		return buildName(resourceNames[id], "", variant);
	}

	// Record store names are limited to 31 characters, so the prefix is cut to fit
	private static String buildName(String prefix, String specifier, String part)
	{
		// Leading slashes are stripped. For example, "/data/save.bin" with part "fr" gives a limit
		// of 31 - 2 - 0 = 29, so nothing is cut and the result is "data/save.binfr".
		while(prefix.charAt(0) == '/')
		{
			prefix = prefix.substring(1);
		}

		if(part == null)
		{
			part = "";
		}
		int i = 31 - part.length() - specifier.length();

		if(prefix.length() > i)
		{
			prefix = prefix.substring(0, i);
		}

		prefix += specifier;

		prefix += part;
		return prefix;
	}

	private static RecordStore openRecordStore(String name)
	{
		GameCanvas2.enableFeedback();
		RecordStore rs = null;
		try
		{
			// With the second argument false, a missing store throws; the exception is caught and
			// reported as null.
			rs = RecordStore.openRecordStore(name, false);
		}
		catch(Exception exception1)
		{
		}
		GameCanvas2.disableFeedback();
		return rs;
	}

	private static byte[] readRecord(RecordStore rs)

	{
		GameCanvas2.enableFeedback();

		byte buffer[] = null;
		try
		{
			// Only record 1 is read, matching writeRecord, which keeps each store to a single
			// record. An empty store gives null.
			if(rs.getSize() > 0)
			{
				buffer = rs.getRecord(1);
			}
		}
		catch(Exception exception1)
		{

		}
		finally
		{
			closeObject(rs);
		}
		GameCanvas2.disableFeedback();
		return buffer;
	}

	private static byte[] readStream(InputStream is)
	{
		GameCanvas2.enableFeedback();

		byte[] data = null;
		DataInputStream dis = new DataInputStream(is);
		// Reads in chunks of up to 1000 bytes, each time allocating a new array that is longer by
		// the chunk and copying into it. For example, reads of 1000, 1000 and 500 bytes grow the
		// array 1000 → 2000 → 2500.
		byte buffer[] = new byte[1000];
		try
		{
			try
			{
				int bytesRead = dis.read(buffer);
				data = new byte[bytesRead];
				System.arraycopy(buffer, 0, data, 0, data.length);
				while((bytesRead = dis.read(buffer)) != -1)
				{
					byte newBuffer[] = new byte[data.length + bytesRead];
					System.arraycopy(data, 0, newBuffer, 0, data.length);
					System.arraycopy(buffer, 0, newBuffer, data.length, bytesRead);
					data = newBuffer;
				}
			}
			finally
			{
				closeQuietly(dis);
			}
		}
		catch(Exception ex)
		{
			// Any read failure yields null rather than a partial array.
			data = null;
		}
		GameCanvas2.disableFeedback();
		return data;
	}

	/**
	 * Stores the bytes under the same record name that open looks for with variant s. Ids without
	 * a writable flag are rejected with IllegalArgumentException before anything is written.
	 */
	public static boolean writeResource(int i, byte buffer[], String s)
	{
		if(!isWritable(i))
		{
			throw new IllegalArgumentException("Attempt to overwrite a read only resource " + i);
		}
		s = buildRecordName(i, s);
		return writeRecord(s, buffer);
	}

	private static boolean writeRecord(String name, byte data[])
	{
		GameCanvas2.enableFeedback();
		// When idleThreshold is set, processEvent(true) and processEvent(false) bracket the store
		// access, and both run whether or not the write succeeds.
		if(AppConfig.idleThreshold > 0)
		{
			GameScreen.processEvent(true);
		}
		boolean result = true;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			// Record 1 is overwritten when present and added otherwise, so this method never grows
			// a store past one record.
			if(rs.getNumRecords() > 0)
			{

				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
		}
		catch(Throwable throwable)
		{
			// Throwable is caught, so errors such as running out of storage also return false.
			result = false;
		}
		finally
		{
			closeObject(rs);
		}
		GameCanvas2.disableFeedback();
		if(AppConfig.idleThreshold > 0)
		{
			GameScreen.processEvent(false);
		}
		return result;
	}

	public static boolean deleteResource(int i, String s)
	{


		s = buildRecordName(i, s);
		return deleteStore(s);
	}

	/**
	 * Uses the same processEvent bracketing as writeRecord, with the closing call repeated on the
	 * failure path so it runs exactly once either way.
	 */
	private static boolean deleteStore(String s)
	{
		if(AppConfig.idleThreshold > 0)
		{
			GameScreen.processEvent(true);
		}
		try
		{
			RecordStore.deleteRecordStore(s);
		}
		catch(Exception exception1)
		{
			if(AppConfig.idleThreshold > 0)
			{
				GameScreen.processEvent(false);
			}
			return false;
		}
		if(AppConfig.idleThreshold > 0)
		{
			GameScreen.processEvent(false);
		}
		return true;
	}

	private static InputStream getResource(String s)
	{
		// The path is resolved by Class.getResourceAsStream against Framework's class, where a
		// leading '/' makes it absolute in the jar; null when absent.
		InputStream inputstream = Framework.instance.getClass().getResourceAsStream(s);
		return inputstream;
	}

	private static int indexOfName(String name)
	{
        for(int i = 0; i < resourceTypes.length; i++)
        {
            if(resourceTypes[i].equals(name))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * For example, "img/a.png" with variant "en" has its slash at 3 and becomes "img/" + "en" +
	 * "/a.png" = "img/en/a.png". Without a slash, "a.png" becomes "en/a.png". A null variant means
	 * the selected type.
	 */
	private static String buildFallbackPath(String name, String variant)
	{
		if(variant == null)
		{
			variant = currentName();
		}
		int i = name.lastIndexOf('/');
		if(i != -1)
		{
			
			return new StringBuffer().append(name.substring(0, i +1 )).append(variant).append(name.substring(i)).toString();
		}else
			return new StringBuffer().append(variant).append("/").append(name).toString();

	
	}

	/**
	 * For example, "img/a.png" with "en" becomes "img/a_en.png", and a name without a dot just
	 * gets "_en" appended.
	 */
	private static String buildVariantName(String baseName, String variant)
	{
		if(variant == null)
		{
			variant = currentName();
		}
		int i = baseName.lastIndexOf('.');
		if(i != -1)
		{
			return new StringBuffer().append(baseName.substring(0, i)).append("_").append(variant).append(baseName.substring(i)).toString();
		}else
			return new StringBuffer().append(baseName).append("_").append(variant).toString();


	}

	/**
	 * Names indexed by resource id, filled from the first table of resources.dat.
	 */
	private static String[] resourceNames;

    /**
     * Parallel arrays: a type name and its path share an index, and selectedType points into them.
     */
    public static String[] resourceTypes;
    public static String[] resourcePaths;

	private static int resourceCount;

    /**
     * Parallel arrays of length resourceCount holding id, flags (low two bits mean writable,
     * 0x8000 means an alias is present) and the alias or null.
     */
    private static short[] resourceIds;

    private static short[] resourceFlags;

    private static String[] resourceAliases;

	/**
	 * Index into resourceTypes; currentName reads it whenever no variant is passed.
	 */
	private static int selectedType;
}
