package com.valnerio.helpdesk.stubserver;

import static com.valnerio.helpdesk.stubserver.ApiServlet.map;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The account paths of the helpdesk server stand-in: notifications (batch delete, and the ones a
 * ticket's engineer gets when someone else comments on the ticket or assigns it), notice and
 * mobile-notify settings, feedback, password and photo changes, the push id of a signed-in device,
 * answering a video call (accepted with the answerer's P2P address and session, or rejected),
 * QQ/Weibo sign-on, and the update host's downloads and front page. Seed data: seed-account.json
 * (engineer 103 with a page and more of notifications, and the accounts bound to QQ/Weibo tokens).
 */
class AccountRoutes {

	/** The notice flags a user may switch, as UserNoticeConfig names them; all on until changed. */
	private static final List<String> NOTICE_FLAGS = Arrays.asList("ticketReplyNotcie", "ticketReplyEmail",
			"helpCenterNotice", "helpCenterEmail", "accountNotice", "accountEmail", "monthlyEmail");

	static void register(final ApiServlet api, final ServerState state) {
		api.route("DELETE", "/api/notify_log_delete\\.json", c -> {
			List<String> ids = Arrays.asList(c.param("ids").split(","));
			List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> log : api.mine("notifyLogs", c)) {
				if (ids.contains(ServerState.text(log.get("id")))) {
					gone.add(log);
				}
			}
			if (gone.isEmpty()) {
				throw new ApiServlet.ApiError("404", "通知不存在");
			}
			state.all("notifyLogs").removeAll(gone);
			return map("count", String.valueOf(gone.size()));
		});
		api.route("GET", "/api/user_notice_config\\.json", c -> noticeConfig(state, c.userId));
		api.route("PUT", "/api/user_notice_config\\.json", c -> {
			Map<String, Object> config = noticeConfig(state, c.userId);
			Map<String, Object> changes = api.json(c.param("config"));
			for (String flag : NOTICE_FLAGS) {
				if (changes.get(flag) instanceof Boolean) {
					config.put(flag, changes.get(flag));
				}
			}
			config.put("updatedAt", now());
			return config;
		});
		api.route("PUT", "/api/user_mobile_notify_config\\.json", c -> {
			Map<String, Object> config = api.json(c.param("config"));
			List<Map<String, Object>> configs = state.all("mobileNotifyConfigs");
			for (Map<String, Object> old : api.mine("mobileNotifyConfigs", c)) {
				if (ServerState.text(old.get("os")).equals(ServerState.text(config.get("os")))) {
					configs.remove(old);
				}
			}
			config.put("userId", c.userId);
			return state.add("mobileNotifyConfigs", config);
		});
		api.route("PUT", "/api/feedback\\.json", c -> {
			Map<String, Object> feedback = api.json(c.param("feedback"));
			if (isEmpty(feedback.get("title")) || isEmpty(feedback.get("content"))) {
				throw new ApiServlet.ApiError("1000", "请填写反馈的标题和内容");
			}
			feedback.put("userId", c.userId);
			feedback.put("createdAt", now());
			return map("id", state.add("feedbacks", feedback).get("id"));
		});
		api.route("POST", "/api/update_password\\.json", c -> {
			Map<String, Object> user = api.user(ServerState.text(c.userId));
			if (!String.valueOf(user.get("password")).equals(c.param("password_old"))) {
				throw new ApiServlet.ApiError("2003", "原密码错误");
			}
			if (isEmpty(c.param("password_new"))) {
				throw new ApiServlet.ApiError("1000", "新密码不能为空");
			}
			user.put("password", c.param("password_new"));
			return map("id", user.get("id"));
		});
		// The photo is an upload the app made first (contentUrl is its key in the store).
		api.route("PUT", "/api/update_photo\\.json", c -> {
			Map<String, Object> change = api.json(c.param("user"));
			if (!ServerState.text(change.get("id")).equals(ServerState.text(c.userId))) {
				throw new ApiServlet.ApiError("403", "只能修改自己的头像");
			}
			Object photo = change.get("photo");
			if (!(photo instanceof Map) || !state.uploads.containsKey(ServerState.text(((Map<?, ?>) photo).get("contentUrl")))) {
				throw new ApiServlet.ApiError("404", "头像文件不存在");
			}
			Map<String, Object> user = api.user(ServerState.text(c.userId));
			user.put("photo", photo);
			return state.publicUser(user);
		});
		// The push id a signed-in device got from the push service: notices go to it again.
		api.route("POST", "/api/online\\.json", c -> {
			Map<String, Object> user = api.user(ServerState.text(c.userId));
			user.put("baiduPushId", c.param("baidu_push_id"));
			user.put("online", true);
			return map("userId", c.userId);
		});
		// A video call the caller was rung for: address is JSON naming the requester (userId) and, to
		// accept, the P2P address and session the requester connects to. Kept in videoCalls.
		api.route("POST", "/api/(accept|reject)_video_call\\.json", c -> {
			Map<String, Object> address = api.json(c.param("address"));
			api.user(ServerState.text(address.get("userId")));
			Map<String, Object> call = map("requesterId", address.get("userId"));
			call.put("userId", c.userId);
			call.put("status", c.path.group(1) + "ed");
			if (c.path.group(1).equals("accept")) {
				if (isEmpty(address.get("p2p_address")) || isEmpty(address.get("session"))) {
					throw new ApiServlet.ApiError("1000", "缺少 P2P 地址或会话");
				}
				call.put("p2pAddress", address.get("p2p_address"));
				call.put("session", address.get("session"));
			}
			call.put("createdAt", now());
			return map("id", state.add("videoCalls", call).get("id"));
		});
		// QQ and Weibo sign-on: the access token the platform handed to the app names an account
		// bound to it; the answer is a sign-in code, as /api/login gives.
		api.open("POST", "/api/(qq|weibo)_signon", c -> {
			String platform = c.path.group(1);
			String accessToken = c.param("access_token");
			for (Map<String, Object> signon : state.all("signons")) {
				if (platform.equals(signon.get("platform")) && accessToken.equals(signon.get("accessToken"))) {
					return map("code", state.issue(state.codes, signon.get("userId")));
				}
			}
			throw new ApiServlet.ApiError("2004", "该帐号未绑定");
		});
		// The update host: the package of a release (an archive with its release record) at the url
		// the release names, and the product's front page.
		api.open("GET", "/download/[^/]+", c -> {
			for (Map<String, Object> release : state.all("releases")) {
				if (ServerState.text(release.get("url")).endsWith(c.request.getRequestURI())) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
						zip.putNextEntry(new ZipEntry("release.json"));
						zip.write(state.gson.toJson(release).getBytes("UTF-8"));
					}
					return new ApiServlet.Raw("application/vnd.android.package-archive", bytes.toByteArray());
				}
			}
			throw new ApiServlet.ApiError("404", "文件不存在");
		});
		api.open("GET", "/", c -> new ApiServlet.Raw("text/html;charset=UTF-8",
				"<html><body><h1>Helpdesk</h1><p>注册公司，得到公司的服务器地址后在应用里填写。</p></body></html>"
						.getBytes("UTF-8")));
	}

	/** The user's notice settings, made with every flag on at the first ask. */
	private static Map<String, Object> noticeConfig(ServerState state, Object userId) {
		Map<String, Object> config = state.find("noticeConfigs", "userId", userId);
		if (config == null) {
			config = map("userId", userId);
			for (String flag : NOTICE_FLAGS) {
				config.put(flag, Boolean.TRUE);
			}
			config.put("createdAt", now());
			state.add("noticeConfigs", config);
		}
		return config;
	}

	/** A comment on a ticket: its engineer is told, unless the engineer wrote it. */
	static void commented(ServerState state, Map<String, Object> ticket, Map<String, Object> comment, Object byUserId) {
		Map<String, Object> message = map("type", "add_ticket_comment");
		message.put("open", !Boolean.FALSE.equals(comment.get("open")));
		message.put("content", comment.get("content"));
		notifyEngineer(state, ticket, byUserId, message);
	}

	/** A ticket assigned to an engineer: the engineer is told, unless the engineer did it. */
	static void assigned(ServerState state, Map<String, Object> ticket, Object byUserId) {
		Map<String, Object> message = map("type", "assign_ticket");
		Object desk = ticket.get("serviceDesk");
		message.put("serviceDeskName", desk instanceof Map ? ((Map<?, ?>) desk).get("name") : "");
		notifyEngineer(state, ticket, byUserId, message);
	}

	/**
	 * Adds a notification of type "ticket" for the user who is the ticket's engineer; its message is
	 * the JSON the app shows (who did it, the ticket's number and subject, plus the given fields).
	 */
	private static void notifyEngineer(ServerState state, Map<String, Object> ticket, Object byUserId,
			Map<String, Object> message) {
		Object engineer = ticket.get("engineer");
		Map<String, Object> user = engineer instanceof Map
				? state.find("users", "engineerId", ((Map<?, ?>) engineer).get("id")) : null;
		if (user == null || ServerState.text(user.get("id")).equals(ServerState.text(byUserId))) {
			return;
		}
		Map<String, Object> by = state.find("users", "id", byUserId);
		message.put("userName", by == null ? "" : by.get("name"));
		message.put("ticketNo", ServerState.text(ticket.get("no")));
		message.put("subject", ticket.get("subject"));
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("userId", user.get("id"));
		log.put("type", "ticket");
		log.put("targetId", ticket.get("id"));
		log.put("message", state.gson.toJson(message));
		log.put("createdAt", now());
		state.add("notifyLogs", log);
	}

	private static boolean isEmpty(Object value) {
		return value == null || String.valueOf(value).trim().isEmpty();
	}

	/** Times as the app's entities hold them. */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
