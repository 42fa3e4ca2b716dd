package com.obvefen.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON Object class that abstracts from underlying JSON library.
 */
public class JSONObject {
	
	private final org.json.JSONObject jsonObject;
	
	/**
	 * Instances come only from create() or from wrapping an existing nested object.
	 */
	private JSONObject(final org.json.JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	/**
	 * Creates an empty JSON Object
	 *
	 * @return JSONObject instance
	 */
	public static JSONObject create() {
		return new JSONObject(new org.json.JSONObject());
	}
	
	/**
	 * Returns a JSON object from a string representation of a valid JSON object.
	 * 
	 * A null is returned if the input is null or invalid JSON
	 *
	 * @return JSONObject instance or null
	 */
	public static JSONObject create(final String json) {
		JSONObject jsonObject = null;
		
		if (json != null) {
			try {
				jsonObject = new JSONObject(new org.json.JSONObject(json));
			}
			catch (JSONException e) {
				jsonObject = null;
			}
		}
		
		return jsonObject;
	}
	
	/**
	 * Nested org.json objects are rewrapped so callers asking for JSONObject elements get this
	 * wrapper, not the library type. Any failure gives null, not a partial array, including a null
	 * jsonArray.
	 */
	private <T> T[] toArray(final JSONArray jsonArray, final Class<T> type) {
		T[] array = null;

		try {
			final List<T> list = new ArrayList<T>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				Object object = jsonArray.get(i);
				if (type == JSONObject.class && object instanceof org.json.JSONObject) {
					object = new JSONObject((org.json.JSONObject)object);
				}
				if (type == getClass() && object instanceof org.json.JSONObject) {
					object = new JSONObject((org.json.JSONObject)object);
				}
				@SuppressWarnings("unchecked") final T tObject = (T)object;
				list.add(tObject);
			}
			
			// The zero-length template gives the result array the runtime type of type, so callers
			// can treat it as T[]. An element of another type throws ArrayStoreException here,
			// e.g. "a" with Integer.class, and the method returns null.
			@SuppressWarnings("unchecked") final T[] arrayTemplate = (T[])Array.newInstance(type, 0);

			array = list.toArray(arrayTemplate);
		}
		catch (final Throwable t) {
			// no op
		}
		
		return array;
	}

	/**
	 * Gets an array from a key
	 *
	 * @return an array, null if failure
	 */
	public <T> T[] getArray(final String name, final Class<T> type) {
		T[] array = null;
		
		try {
			array = toArray(jsonObject.getJSONArray(name), type);
		}
		catch (JSONException e) {
			// no op
		}
		
		return array;
	}
	
	/**
	 * Gets a boolean from a key
	 *
	 * @return The boolean or false represented by the value of a key.
	 */
	public boolean getBoolean(final String name) {
		return jsonObject.optBoolean(name);
	}
	
	/**
	 * Gets an integer from a key
	 *
	 * @return The integer value represented by the value of a key.
	 */
	public int getInt(final String name) {
		// A missing key and a value of 0 both give 0; use has() or getInteger to tell them apart.
		return jsonObject.optInt(name);
	}
	
	/**
	 * Gets an integer from a key
	 *
	 * @return The integer value represented by the value of a key, null if failure.
	 */
	public Integer getInteger(final String name) {
		final Object object = jsonObject.opt(name);
		
		// Only an Integer matches. A value stored with put(key, long) or given as a string gives
		// null here, where getInt would convert it.
		return (object instanceof Integer) ? ((Integer)object) : null;
	}
	
	/**
	 * Gets a JSON object from a key.
	 *
	 * @return The JSON object, null if failure.
	 */
	public JSONObject getJSONObject(final String name) {
		JSONObject object = null;
		
		try {
			// Each call makes a new wrapper around the same nested object, so changes through it
			// show in this object.
			object = new JSONObject(jsonObject.getJSONObject(name));
		}
		catch (JSONException e) {
			// no op
		}
		
		return object;
	}
	
	/**
	 * Gets a long from a key
	 *
	 * @return The long value represented by the value of a key.
	 */
	public long getLong(final String name) {
		return jsonObject.optLong(name);
	}
	
	/**
	 * Gets a long from a key
	 *
	 * @return The long value represented by the value of a key, null if failure.
	 */
	public Long getLongObj(final String name) {
		final Object object = jsonObject.opt(name);
		
		// A value stored with put(key, int) is an Integer, so this returns null for it.
		return (object instanceof Long) ? ((Long)object) : null;
	}
	
	/**
	 * Gets an object from a key
	 *
	 * @return The object value represented by the value of a key, null if failure.
	 */
	public Object getObject(final String name) {
		return jsonObject.opt(name);
	}
	
	/**
	 * Gets a string from a key
	 *
	 * @return The string value represented by the value of a key, null if failure.
	 */
	public String getString(final String name) {
		return jsonObject.optString(name, null);
	}
	
	/**
	 * Returns true if key exists, false if does not
	 *
	 * @return true if succeeds, false if not available
	 */
	public boolean has(final String key) {
		return jsonObject.has(key);
	}
	
	/**
	 * Returns true if null
	 */
	public boolean isNull(final String name) {
		return jsonObject.isNull(name);
	}
	
	/**
	 * Returns an array of the keys.
	 *
	 * @return Array of keys or null of failure.
	 */
	public String[] names() {
		return toArray(jsonObject.names(), String.class);
	}
	
	/**
	 * Stores an int in a key
	 *
	 * @param key   Key
	 * @param value Value
	 */
	public void put(final String key, final int value) {
		try {
			jsonObject.put(key, value);
		}
		catch (JSONException e) {
			// no op
		}
	}
	
	/**
	 * Stores a long in a key
	 *
	 * @param key   Key
	 * @param value Value
	 */
	public void put(final String key, final long value) {
		try {
			jsonObject.put(key, value);
		}
		catch (JSONException e) {
			// no op
		}
	}

	/**
	 * Stores an object in a key
	 *
	 * @param key   Key
	 * @param value Value
	 */
	public void put(final String key, final Object value) {
		// Failures such as a non-finite number are ignored and leave the key unchanged.
		try {
			// The wrapped org.json object is stored, not the wrapper, so it serializes as a nested
			// object. The two share state, so later changes through either wrapper appear in both.
			if (value instanceof JSONObject) {
				jsonObject.put(key, ((JSONObject)value).toJSONObject());
			}
			else {
				jsonObject.put(key, value);
			}
		}
		catch (JSONException e) {
			// no op
		}
	}
	
	/**
	 * Stores an string in a key
	 *
	 * @param key   Key
	 * @param value Value
	 */
	public void put(final String key, final String value) {
		try {
			jsonObject.put(key, value);
		}
		catch (JSONException e) {
			// no op
		}
	}

	/**
	 * Stores a boolean in a key
	 *
	 * @param key   Key
	 * @param value Value
	 */
	public void put(final String key, final boolean value) {
		try {
			jsonObject.put(key, value);
		}
		catch (JSONException e) {
			// no op
		}
	}
	
	/**
	 * Stores the contents of a map in this JSON
	 *
	 * @param map   Map of Objects, Integers, Strings, or Booleans.
	 */
	public <T> void put(final Map<String, T> map) {
		// With T unbounded, each value goes through put(String, Object), so wrapped JSONObject
		// values are unwrapped there.
		if (map != null) {
			final Set<Map.Entry<String, T>> set = map.entrySet();
			for (final Map.Entry<String, T> e : set) {
				put(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * Provides access to wrapped Android JSON object
	 *
	 * @return Android JSON object
	 */
	public org.json.JSONObject toJSONObject() {
		return jsonObject;
	}
	
	/**
	 * Returns a string representation
	 *
	 * @return String represenation
	 */
	@Override
	public String toString() {
		return jsonObject.toString();
	}
	
}
