package com.valnerio.helpdesk.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's data: collections of JSON objects (providers, users, tickets, ...) seeded
 * from seed.json, plus the sign-in codes, tokens and stored uploads it hands out while it runs.
 */
public class ServerState {

	final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	final HelpdeskServer server;
	final Map<String, List<Map<String, Object>>> data;
	final Map<String, Object> codes = new ConcurrentHashMap<String, Object>();
	final Map<String, Object> tokens = new ConcurrentHashMap<String, Object>();
	final Map<String, Object> qiniuTokens = new ConcurrentHashMap<String, Object>();
	final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	private int nextId = 10000;

	static class Upload {
		final String fileName;
		final String contentType;
		final byte[] bytes;

		Upload(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	ServerState(HelpdeskServer server) {
		this.server = server;
		data = new LinkedHashMap<String, List<Map<String, Object>>>();
		// seed.json holds the company and its accounts; each area of the API may add a file of its own.
		for (String name : new String[] { "/seed.json", "/seed-work.json", "/seed-properties.json", "/seed-account.json",
				"/seed-community.json", "/seed-tickets.json", "/seed-assets.json", "/seed-client.json" }) {
			if (getClass().getResource(name) == null) {
				continue;
			}
			try (Reader in = new InputStreamReader(getClass().getResourceAsStream(name), StandardCharsets.UTF_8)) {
				Map<String, List<Map<String, Object>>> seed = gson.fromJson(in,
						new TypeToken<Map<String, List<Map<String, Object>>>>() {
						}.getType());
				for (Map.Entry<String, List<Map<String, Object>>> kind : seed.entrySet()) {
					all(kind.getKey()).addAll(kind.getValue());
				}
			} catch (Exception e) {
				throw new IllegalStateException(name, e);
			}
		}
	}

	synchronized int newId() {
		return nextId++;
	}

	public synchronized List<Map<String, Object>> all(String kind) {
		List<Map<String, Object>> list = data.get(kind);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			data.put(kind, list);
		}
		return list;
	}

	/** The object of that kind whose field equals the value, compared as text; null when none. */
	synchronized Map<String, Object> find(String kind, String field, Object value) {
		for (Map<String, Object> item : all(kind)) {
			if (item.get(field) != null && text(item.get(field)).equals(text(value))) {
				return item;
			}
		}
		return null;
	}

	synchronized Map<String, Object> add(String kind, Map<String, Object> item) {
		item.put("id", newId());
		all(kind).add(item);
		return item;
	}

	/**
	 * An attachment of a posted comment as the server stores it: the name, type, address and image
	 * size given with it, and the size of the upload it points at.
	 */
	Map<String, Object> storedAttachment(Map<?, ?> given) {
		Map<String, Object> stored = new LinkedHashMap<String, Object>();
		stored.put("id", newId());
		for (String field : new String[] { "fileName", "contentType", "contentUrl", "width", "height" }) {
			if (given.get(field) != null) {
				stored.put(field, given.get(field));
			}
		}
		Upload upload = uploads.get(text(given.get("contentUrl")));
		if (upload != null) {
			stored.put("size", upload.bytes.length);
		}
		return stored;
	}

	String issue(Map<String, Object> holder, Object userId) {
		String key = UUID.randomUUID().toString().replace("-", "");
		holder.put(key, userId);
		return key;
	}

	/** A user as the API shows it: everything but the password. */
	Map<String, Object> publicUser(Map<String, Object> user) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(user);
		copy.remove("password");
		return copy;
	}

	/** Ids arrive as numbers from the seed and as text from the app: compare them as text. */
	static String text(Object value) {
		return String.valueOf(value);
	}
}
