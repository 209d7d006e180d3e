package com.valnerio.helpdesk.stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The work-order paths of the helpdesk server stand-in: ticket views with live counts, ticket
 * lists filtered by a view's _filter, ticket logs, a ticket's comments (the old chat screen's list)
 * and its star (subscribe), single comments (each comment with its type: 1 text, 2 with attachments),
 * questions and their article pages, chat-session logs, and the form upload of the Qiniu storage service (stubs/hosts leads the
 * SDK's upload hosts here). Seed data: seed-work.json.
 */
class WorkRoutes {

	static void register(ApiServlet api, ServerState state) {
		for (Map<String, Object> file : state.all("files")) {
			state.uploads.put((String) file.get("contentUrl"), new ServerState.Upload((String) file.get("fileName"),
					(String) file.get("contentType"), Base64.getDecoder().decode((String) file.get("data"))));
		}
		api.route("GET", "/api/view/ticket\\.json", c -> {
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> view : provider(state, "views", c)) {
				Map<String, Object> shown = new LinkedHashMap<String, Object>(view);
				shown.put("count", filter(state, provider(state, "tickets", c), (String) view.get("filter")).size());
				views.add(shown);
			}
			return ApiServlet.map("views", ApiServlet.page(views, c, "position:0"));
		});
		api.route("GET", "/api/ticket_list\\.json", c -> {
			List<Map<String, Object>> tickets = filter(state, provider(state, "tickets", c), c.params.get("_filter"));
			String key = c.params.get("key");
			if (key != null && !key.trim().isEmpty()) {
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> ticket : tickets) {
					if (String.valueOf(ticket.get("subject")).contains(key.trim())
							|| ServerState.text(ticket.get("no")).equals(key.trim())
							|| String.valueOf(value(ticket, "requester.name")).contains(key.trim())) {
						found.add(ticket);
					}
				}
				tickets = found;
			}
			return ApiServlet.map("tickets", ApiServlet.page(tickets, c, "createdAt:1"));
		});
		// A ticket's timeline: its comments, each as a log that carries the comment, and its
		// operation logs.
		api.route("GET", "/api/ticket/(\\d+)/log\\.json", c -> {
			ticket(state, c.path.group(1));
			List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> comment : of(state, "ticketComments", "ticketId", c.path.group(1))) {
				Map<String, Object> log = ApiServlet.map("createdAt", comment.get("createdAt"));
				log.put("user", comment.get("user"));
				log.put("ticketComment", comment);
				logs.add(log);
			}
			logs.addAll(of(state, "ticketLogs", "ticketId", c.path.group(1)));
			return ApiServlet.map("ticketLogs", ApiServlet.page(logs, c, "createdAt:1"));
		});
		api.route("GET", "/api/ticket/(\\d+)/comment\\.json", c -> {
			ticket(state, c.path.group(1));
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> comment : of(state, "ticketComments", "ticketId", c.path.group(1))) {
				comments.add(typed(comment));
			}
			return ApiServlet.map("ticketComments", ApiServlet.page(comments, c, "createdAt:1"));
		});
		api.route("POST", "/api/ticket/(\\d+)/(un)?subscribe\\.json", c -> {
			List<String> subscribers = subscribers(ticket(state, c.path.group(1)));
			subscribers.remove(ServerState.text(c.userId));
			if (c.path.group(2) == null) {
				subscribers.add(ServerState.text(c.userId));
			}
			return ApiServlet.map("id", Long.valueOf(c.path.group(1)));
		});
		api.route("GET", "/api/ticket/comment/(\\d+)\\.json", c -> {
			Map<String, Object> comment = state.find("ticketComments", "id", c.path.group(1));
			if (comment == null) {
				throw new ApiServlet.ApiError("404", "回复不存在");
			}
			return typed(comment);
		});
		api.route("GET", "/api/question/(\\d+)\\.json", c -> {
			Map<String, Object> question = question(state, c.path.group(1));
			Map<String, Object> detail = ApiServlet.map("id", question.get("id"));
			detail.put("title", question.get("title"));
			detail.put("summary", question.get("summary"));
			return detail;
		});
		// The article page that an article card links to (host + /question_{id}).
		api.open("GET", "/question_(\\d+)", c -> {
			Map<String, Object> question = question(state, c.path.group(1));
			return new ApiServlet.Raw("text/html;charset=UTF-8", ("<html><body><h1>" + question.get("title") + "</h1>"
					+ question.get("body") + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
		api.route("GET", "/api/chat/(\\d+)/log\\.json",
				c -> ApiServlet.map("chatLogs", ApiServlet.page(of(state, "chatLogs", "chatId", c.path.group(1)), c, "createdAt:1")));
		// The Qiniu form upload: fields token, key and file. Answers as that service does: the key
		// and hash on success, {"error"} with HTTP 401 for a token it did not hand out, and always
		// an X-Reqid header (the SDK takes an answer without one for a foreign server).
		api.open("POST", "/", c -> {
			c.response.setHeader("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
			File file = (File) c.request.getAttribute("file");
			if (c.params.get("token") == null || !state.qiniuTokens.containsKey(c.params.get("token")) || file == null) {
				c.response.setStatus(file == null ? 400 : 401);
				return new ApiServlet.Raw("application/json", state.gson.toJson(ApiServlet.map("error",
						file == null ? "file is empty" : "bad token")).getBytes(StandardCharsets.UTF_8));
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			String key = c.params.containsKey("key") ? c.params.get("key") : UUID.randomUUID().toString().replace("-", "");
			state.uploads.put(key, new ServerState.Upload(c.params.get("file"), null, bytes));
			Map<String, Object> answer = ApiServlet.map("key", key);
			answer.put("hash", Integer.toHexString(Arrays.hashCode(bytes)));
			return new ApiServlet.Raw("application/json", state.gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		});
	}

	/**
	 * An upload token in the form the Qiniu SDK checks before uploading:
	 * accessKey:signature:base64(put policy with scope and deadline).
	 */
	static String qiniuToken(ServerState state, Object userId) {
		Map<String, Object> policy = ApiServlet.map("scope", "helpdesk");
		policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		Base64.Encoder base64 = Base64.getUrlEncoder();
		String token = "helpdesk:" + base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8))
				+ ":" + base64.encodeToString(state.gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
		state.qiniuTokens.put(token, userId);
		return token;
	}

	/** The items of a kind that belong to the caller's company. */
	private static List<Map<String, Object>> provider(ServerState state, String kind, ApiServlet.Call c) {
		Object providerId = state.find("users", "id", c.userId).get("providerId");
		return of(state, kind, "providerId", providerId);
	}

	private static List<Map<String, Object>> of(ServerState state, String kind, String field, Object value) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : state.all(kind)) {
			if (ServerState.text(item.get(field)).equals(ServerState.text(value))) {
				items.add(item);
			}
		}
		return items;
	}

	private static Map<String, Object> ticket(ServerState state, String id) throws ApiServlet.ApiError {
		Map<String, Object> ticket = state.find("tickets", "id", id);
		if (ticket == null) {
			throw new ApiServlet.ApiError("404", "工单不存在");
		}
		return ticket;
	}

	/** A comment with its type, as the chat screens read it: the one it was sent with, else 1 text, 2 with attachments. */
	private static Map<String, Object> typed(Map<String, Object> comment) {
		Map<String, Object> shown = new LinkedHashMap<String, Object>(comment);
		Object attachments = comment.get("attachments");
		shown.putIfAbsent("type", attachments instanceof List && !((List<?>) attachments).isEmpty() ? 2 : 1);
		return shown;
	}

	/** The ids, as text, of the users who starred the ticket. */
	@SuppressWarnings("unchecked")
	static List<String> subscribers(Map<String, Object> ticket) {
		if (!(ticket.get("subscriberIds") instanceof List)) {
			ticket.put("subscriberIds", new ArrayList<String>());
		}
		return (List<String>) ticket.get("subscriberIds");
	}

	private static Map<String, Object> question(ServerState state, String id) throws ApiServlet.ApiError {
		Map<String, Object> question = state.find("questions", "id", id);
		if (question == null) {
			throw new ApiServlet.ApiError("404", "问题不存在");
		}
		return question;
	}

	/**
	 * The items that satisfy a filter in the app's query form, e.g.
	 * {'$and':[{'$eq':{'engineer.id':201}},{'$is_null':'engineer.id'}]}, with the operators $and,
	 * $or, $eq, $ne and $is_null on dotted field paths. No filter keeps every item.
	 */
	static List<Map<String, Object>> filter(ServerState state, List<Map<String, Object>> items, String filter)
			throws ApiServlet.ApiError {
		if (filter == null || filter.trim().isEmpty()) {
			return items;
		}
		Object condition;
		try {
			condition = state.gson.fromJson(filter, Object.class);
		} catch (RuntimeException e) {
			throw new ApiServlet.ApiError("1000", "过滤条件格式错误");
		}
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (matches(item, condition)) {
				kept.add(item);
			}
		}
		return kept;
	}

	private static boolean matches(Map<String, Object> item, Object condition) throws ApiServlet.ApiError {
		if (!(condition instanceof Map) || ((Map<?, ?>) condition).size() != 1) {
			throw new ApiServlet.ApiError("1000", "过滤条件格式错误");
		}
		Map.Entry<?, ?> clause = ((Map<?, ?>) condition).entrySet().iterator().next();
		Object operand = clause.getValue();
		switch (String.valueOf(clause.getKey())) {
		case "$and":
			for (Object part : (List<?>) operand) {
				if (!matches(item, part)) {
					return false;
				}
			}
			return true;
		case "$or":
			for (Object part : (List<?>) operand) {
				if (matches(item, part)) {
					return true;
				}
			}
			return false;
		case "$eq":
		case "$ne":
			Map.Entry<?, ?> field = ((Map<?, ?>) operand).entrySet().iterator().next();
			Object actual = value(item, String.valueOf(field.getKey()));
			boolean equal = actual != null && ServerState.text(actual).equals(ServerState.text(field.getValue()));
			return clause.getKey().equals("$eq") == equal;
		case "$is_null":
			return value(item, String.valueOf(operand)) == null;
		default:
			throw new ApiServlet.ApiError("1000", "不支持的过滤条件 " + clause.getKey());
		}
	}

	/** The value at a dotted path such as engineer.id; null when any step is missing. */
	private static Object value(Map<String, Object> item, String path) {
		Object value = item;
		for (String name : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(name);
		}
		return value;
	}
}
