package com.valnerio.helpdesk.stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The REST paths of the helpdesk server stand-in. Every answer is the envelope the app reads:
 * {"status":"0","result":...} on success, otherwise a status code with result.error_description.
 * All paths but the sign-in ones and the attachment store need a known "_token" header.
 */
public class ApiServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	interface Handler {
		Object handle(Call call) throws Exception;
	}

	static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final String status;

		ApiError(String status, String description) {
			super(description);
			this.status = status;
		}
	}

	/** A body that is sent as it is, not in the envelope. */
	static class Raw {
		final String contentType;
		final byte[] bytes;

		Raw(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	static class Call {
		Matcher path;
		Map<String, String> params = new HashMap<String, String>();
		HttpServletRequest request;
		HttpServletResponse response;
		Object userId;
		/** Work done once the answer has gone out, as a server that publishes after committing does. */
		List<Runnable> after = new ArrayList<Runnable>();

		String param(String name) throws ApiError {
			String value = params.get(name);
			if (value == null) {
				throw new ApiError("1000", "缺少参数 " + name);
			}
			return value;
		}
	}

	private static class Route {
		final String method;
		final Pattern path;
		final boolean open;
		final Handler handler;

		Route(String method, String path, boolean open, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path);
			this.open = open;
			this.handler = handler;
		}
	}

	private final ServerState state;
	private final List<Route> routes = new ArrayList<Route>();

	ApiServlet(ServerState state) {
		this.state = state;
		// The app looks a company up by its domain name, e.g. acme.valnerio.com: the first label is
		// the company's sub-domain.
		open("GET", "/api/provider/domain/([^/.]+)[^/]*\\.json", c -> {
			Map<String, Object> provider = state.find("providers", "subDomain", c.path.group(1));
			if (provider == null) {
				throw new ApiError("1001", "公司不存在");
			}
			return provider;
		});
		open("POST", "/api/login", c -> {
			Map<String, Object> user = state.find("users", "email", c.param("email"));
			if (user == null || !ServerState.text(user.get("providerId")).equals(c.param("provider_id"))
					|| !String.valueOf(user.get("password")).equals(c.param("password"))) {
				throw new ApiError("2001", "用户名或密码错误");
			}
			return map("code", state.issue(state.codes, user.get("id")));
		});
		open("POST", "/api/token", c -> {
			Object userId = state.codes.remove(c.param("code"));
			if (userId == null) {
				throw new ApiError("2002", "授权码无效");
			}
			Map<String, Object> user = state.find("users", "id", userId);
			Map<String, Object> result = map("token", state.issue(state.tokens, userId));
			result.put("user_id", ServerState.text(userId));
			if (user.get("engineerId") != null) {
				result.put("engineer_id", ServerState.text(user.get("engineerId")));
			}
			return result;
		});
		route("GET", "/api/user/(\\d+)\\.json", c -> state.publicUser(user(c.path.group(1))));
		route("PUT", "/api/user/(\\d+)\\.json", c -> {
			Map<String, Object> user = user(c.path.group(1));
			Map<String, Object> changes = json(c.param("user"));
			changes.remove("id");
			changes.remove("password");
			user.putAll(changes);
			return state.publicUser(user);
		});
		// Signing out stops notices to the user's device until it reports itself online again.
		route("POST", "/api/offline.json", c -> {
			user(ServerState.text(c.userId)).put("online", false);
			return map("userId", c.userId);
		});
		route("GET", "/api/qiniu_token\\.json", c -> map("qiniu_token", WorkRoutes.qiniuToken(state, c.userId)));
		route("GET", "/api/permission\\.json", c -> map("permissions", user(ServerState.text(c.userId)).get("permissions")));
		route("GET", "/api/notify_log_count\\.json", c -> map("count", String.valueOf(mine("notifyLogs", c).size())));
		// The update host answers with the bare release object, no envelope.
		open("GET", "/android_app_latest_release", c -> new Raw("application/json",
				state.gson.toJson(state.all("releases").get(state.all("releases").size() - 1)).getBytes("UTF-8")));
		route("POST", "/api/upload.json", c -> {
			File file = (File) c.request.getAttribute("file");
			if (file == null) {
				throw new ApiError("1000", "缺少参数 file");
			}
			String fileName = c.params.get("file");
			String contentUrl = state.newId() + "/" + fileName;
			String type = c.params.get("content_type");
			state.uploads.put(contentUrl, new ServerState.Upload(fileName, type, Files.readAllBytes(file.toPath())));
			Map<String, Object> result = map("id", ServerState.text(state.newId()));
			result.put("contentUrl", contentUrl);
			result.put("fileName", fileName);
			return result;
		});
		open("GET", "/api/attachment/(.+)", c -> {
			ServerState.Upload upload = state.uploads.get(c.path.group(1));
			if (upload == null) {
				throw new ApiError("404", "附件不存在");
			}
			return new Raw(upload.contentType == null ? "application/octet-stream" : upload.contentType, upload.bytes);
		});
		route("GET", "/api/notify_log\\.json", c -> map("notifyLogs", page(mine("notifyLogs", c), c, "createdAt:1")));
		route("DELETE", "/api/notify_log/(\\d+)\\.json", c -> {
			Map<String, Object> log = state.find("notifyLogs", "id", c.path.group(1));
			if (log == null || !ServerState.text(log.get("userId")).equals(ServerState.text(c.userId))) {
				throw new ApiError("404", "通知不存在");
			}
			state.all("notifyLogs").remove(log);
			return map("id", c.path.group(1));
		});
		route("POST", "/api/ticket_comment\\.json", c -> {
			// The server keeps the comment's own fields and the attachments it stored, not the
			// client's local state (send state, the file's path on the phone).
			Map<String, Object> posted = json(c.param("comment"));
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			for (String field : new String[] { "ticket", "open", "content", "type", "questionId", "chat" }) {
				if (posted.get(field) != null) {
					comment.put(field, posted.get(field));
				}
			}
			List<Object> attachments = new ArrayList<Object>();
			for (Object given : posted.get("attachments") == null ? new ArrayList<Object>() : (List<?>) posted.get("attachments")) {
				attachments.add(state.storedAttachment((Map<?, ?>) given));
			}
			comment.put("attachments", attachments);
			Map<String, Object> ticket = state.find("tickets", "id", ((Map<?, ?>) comment.get("ticket")).get("id"));
			if (ticket == null) {
				throw new ApiError("404", "工单不存在");
			}
			// A reply that carries a status (the first reply to a new ticket opens it) moves the ticket to it,
			// and an engineer who answers an unassigned ticket takes it.
			if (((Map<?, ?>) comment.get("ticket")).get("status") != null) {
				ticket.put("status", ((Map<?, ?>) comment.get("ticket")).get("status"));
				Map<String, Object> author = user(ServerState.text(c.userId));
				if (ticket.get("engineer") == null && author.get("engineerId") != null) {
					Map<String, Object> engineer = map("id", author.get("engineerId"));
					engineer.put("nickname", author.get("name"));
					Map<String, Object> engineerUser = map("id", author.get("id"));
					engineerUser.put("name", author.get("name"));
					engineer.put("user", engineerUser);
					ticket.put("engineer", engineer);
				}
			}
			comment.put("createdAt", String.format("%tF %<tT", System.currentTimeMillis()));
			// The author is the caller; a comment is public unless it says otherwise.
			comment.put("user", state.publicUser(user(ServerState.text(c.userId))));
			comment.putIfAbsent("open", true);
			comment.put("ticketId", ticket.get("id"));
			state.add("ticketComments", comment);
			AccountRoutes.commented(state, ticket, comment, c.userId);
			Map<String, Object> message = map("type", "ticket_comment");
			message.put("ticketCommentId", comment.get("id"));
			message.put("userId", ServerState.text(c.userId));
			c.after.add(() -> state.server.publish("/provider/" + ServerState.text(ticket.get("providerId")) + "/ticket/"
					+ ServerState.text(ticket.get("id")), message));
			Map<String, Object> result = map("id", comment.get("id"));
			result.put("createdAt", comment.get("createdAt"));
			return result;
		});
		// Each area of the API registers its paths here.
		WorkRoutes.register(this, state);
		AccountRoutes.register(this, state);
		PropertyRoutes.register(this, state);
		CommunityRoutes.register(this, state);
		TicketRoutes.register(this, state);
		AssetRoutes.register(this, state);
		ClientRoutes.register(this, state);
	}

	void open(String method, String path, Handler handler) {
		routes.add(new Route(method, path, true, handler));
	}

	void route(String method, String path, Handler handler) {
		routes.add(new Route(method, path, false, handler));
	}

	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	Map<String, Object> json(String text) {
		return state.gson.fromJson(text, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	Map<String, Object> user(String id) throws ApiError {
		Map<String, Object> user = state.find("users", "id", id);
		if (user == null) {
			throw new ApiError("404", "用户不存在");
		}
		return user;
	}

	/** The caller's own items of a kind (those whose userId is the caller). */
	List<Map<String, Object>> mine(String kind, Call c) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : state.all(kind)) {
			if (ServerState.text(item.get("userId")).equals(ServerState.text(c.userId))) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Sorts by _sort ("field:1" newest first, "field:0" oldest first) and cuts page _page (from 1)
	 * of _count items.
	 */
	static List<Map<String, Object>> page(List<Map<String, Object>> items, Call c, String defaultSort) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(items);
		String[] sort = (c.params.containsKey("_sort") ? c.params.get("_sort") : defaultSort).split(":");
		final String field = sort[0];
		Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Object x = a.get(field), y = b.get(field);
				if (x instanceof Number && y instanceof Number) {
					return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
				}
				return String.valueOf(x).compareTo(String.valueOf(y));
			}
		};
		Collections.sort(sorted, sort.length > 1 && sort[1].equals("1") ? order.reversed() : order);
		int count = c.params.containsKey("_count") ? Integer.parseInt(c.params.get("_count")) : sorted.size();
		int first = (c.params.containsKey("_page") ? Integer.parseInt(c.params.get("_page")) - 1 : 0) * count;
		return sorted.subList(Math.min(first, sorted.size()), Math.min(first + count, sorted.size()));
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getRequestURI();
		for (Route route : routes) {
			Matcher matcher = route.path.matcher(path);
			if (!route.method.equals(request.getMethod()) || !matcher.matches()) {
				continue;
			}
			Call call = new Call();
			call.path = matcher;
			call.request = request;
			call.response = response;
			for (Object name : request.getParameterMap().keySet()) {
				call.params.put((String) name, request.getParameter((String) name));
			}
			Object result;
			String status = "0";
			try {
				if (!route.open) {
					String token = request.getHeader("_token");
					call.userId = token == null ? null : state.tokens.get(token);
					if (call.userId == null) {
						throw new ApiError("3002", "登录已失效");
					}
				}
				// One request at a time works on the state, as the app sends several at once.
				synchronized (state) {
					result = route.handler.handle(call);
				}
			} catch (ApiError e) {
				status = e.status;
				result = map("error_description", e.getMessage());
			} catch (Exception e) {
				status = "500";
				result = map("error_description", String.valueOf(e));
			}
			if (result instanceof Raw) {
				response.setContentType(((Raw) result).contentType);
				response.getOutputStream().write(((Raw) result).bytes);
				return;
			}
			Map<String, Object> envelope = map("status", status);
			envelope.put("result", result);
			response.setContentType("application/json;charset=UTF-8");
			response.getOutputStream().write(state.gson.toJson(envelope).getBytes("UTF-8"));
			response.flushBuffer();
			for (Runnable work : call.after) {
				work.run();
			}
			return;
		}
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}
}
