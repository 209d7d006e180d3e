package com.valnerio.helpdesk.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The paths only the other versions' ticket screens use: the user's view order and the counts of
 * chosen views, a workflow ticket sent back to the previous node, and the /api/v1 comment paths of
 * the ticket detail (list, one comment, saving an attachment, posting a reply). They read and
 * write the same tickets, comments and views as the main version's paths. Seed data:
 * seed-tickets.json.
 */
class TicketRoutes {

	static void register(ApiServlet api, ServerState state) {
		api.route("GET", "/api/view/sequence\\.json", c -> {
			Map<String, Object> sequence = state.find("viewSequences", "userId", c.userId);
			return ApiServlet.map("viewSequence", sequence == null ? null : ApiServlet.map("sequence", sequence.get("sequence")));
		});
		api.route("GET", "/api/view/ticket_count\\.json", c -> {
			List<Map<String, Object>> counts = new ArrayList<Map<String, Object>>();
			for (String id : c.param("viewIds").split(",")) {
				Map<String, Object> view = state.find("views", "id", id.trim());
				if (view == null || !ServerState.text(view.get("providerId")).equals(provider(state, c))) {
					continue;
				}
				Map<String, Object> count = ApiServlet.map("viewId", view.get("id"));
				count.put("ticketCount", WorkRoutes.filter(state, company(state, "tickets", c), (String) view.get("filter")).size());
				counts.add(count);
			}
			return counts;
		});
		// A ticket on a workflow goes back to the engineer and desk of the node before its current one.
		api.route("POST", "/api/ticket/(\\d+)/previous_node\\.json", c -> {
			Map<String, Object> ticket = ticket(state, c, c.path.group(1));
			Map<String, Object> template = ticket.get("workflowTemplate") == null ? null
					: state.find("workflowTemplates", "id", ((Map<?, ?>) ticket.get("workflowTemplate")).get("id"));
			if (template == null) {
				throw new ApiServlet.ApiError("1000", "工单不在工作流上");
			}
			List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) template.get("templateNodes"));
			Collections.sort(nodes, (a, b) -> Long.compare(((Number) a.get("position")).longValue(), ((Number) b.get("position")).longValue()));
			for (int i = 1; i < nodes.size(); i++) {
				if (ServerState.text(nodes.get(i).get("engineerId")).equals(ServerState.text(((Map<?, ?>) ticket.get("engineer")).get("id")))) {
					Map<String, Object> engineer = state.find("engineers", "id", nodes.get(i - 1).get("engineerId"));
					Map<String, Object> user = state.find("users", "id", engineer.get("userId"));
					Map<String, Object> shown = ApiServlet.map("id", engineer.get("id"));
					shown.put("nickname", engineer.get("nickname"));
					shown.put("user", ApiServlet.map("name", user.get("name")));
					ticket.put("engineer", shown);
					Map<String, Object> desk = state.find("serviceDesks", "id", nodes.get(i - 1).get("serviceDeskId"));
					Map<String, Object> shownDesk = ApiServlet.map("id", desk.get("id"));
					shownDesk.put("name", desk.get("name"));
					ticket.put("serviceDesk", shownDesk);
					return ticket;
				}
			}
			throw new ApiServlet.ApiError("1000", "已是第一个节点");
		});

		api.route("GET", "/api/v1/tickets/(\\d+)/ticket_comments\\.json", c -> {
			ticket(state, c, c.path.group(1));
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> comment : state.all("ticketComments")) {
				if (ServerState.text(comment.get("ticketId")).equals(c.path.group(1))) {
					comments.add(comment);
				}
			}
			Map<String, Object> result = ApiServlet.map("ticket_comments", ApiServlet.page(comments, c, "createdAt:1"));
			result.put("_total", comments.size());
			return result;
		});
		api.route("GET", "/api/v1/ticket_comments/(\\d+)\\.json", c -> {
			Map<String, Object> comment = state.find("ticketComments", "id", c.path.group(1));
			if (comment == null) {
				throw new ApiServlet.ApiError("404", "回复不存在");
			}
			ticket(state, c, comment.get("ticketId"));
			return comment;
		});
		// An attachment that is already in the store (uploaded to Qiniu) gets an id.
		api.route("POST", "/api/v1/attachments/save\\.json", c -> {
			Map<String, Object> attachment = api.json(c.param("attachment"));
			if (!state.uploads.containsKey(String.valueOf(attachment.get("contentUrl")))) {
				throw new ApiServlet.ApiError("404", "附件不存在");
			}
			return state.add("attachments", attachment);
		});
		api.route("POST", "/api/v1/tickets/(\\d+)/ticket_comments\\.json", c -> {
			Map<String, Object> ticket = ticket(state, c, c.path.group(1));
			Map<String, Object> comment = api.json(c.param("ticket_comment"));
			Object status = comment.get("ticket") instanceof Map ? ((Map<?, ?>) comment.get("ticket")).get("status") : null;
			if (status != null) {
				ticket.put("status", status);
			}
			comment.put("createdAt", String.format("%tF %<tT", System.currentTimeMillis()));
			comment.put("user", state.publicUser(state.find("users", "id", c.userId)));
			comment.putIfAbsent("open", true);
			comment.put("ticketId", ticket.get("id"));
			comment.remove("ticket");
			state.add("ticketComments", comment);
			Map<String, Object> message = ApiServlet.map("type", "ticket_comment");
			message.put("ticketCommentId", comment.get("id"));
			message.put("userId", ServerState.text(c.userId));
			c.after.add(() -> state.server.publish("/provider/" + ServerState.text(ticket.get("providerId")) + "/ticket/"
					+ ServerState.text(ticket.get("id")), message));
			return comment;
		});
	}

	/** The serviceDesk.id of an engineer search's conditions, e.g. {"status":1, "serviceDesk":{"id":5}}; null when none. */
	static String conditionDesk(ServerState state, String conditions) {
		Object desk = conditions == null ? null : ((Map<?, ?>) state.gson.fromJson(conditions, Map.class)).get("serviceDesk");
		return desk instanceof Map ? ServerState.text(((Map<?, ?>) desk).get("id")) : null;
	}

	private static String provider(ServerState state, ApiServlet.Call c) {
		return ServerState.text(state.find("users", "id", c.userId).get("providerId"));
	}

	private static List<Map<String, Object>> company(ServerState state, String kind, ApiServlet.Call c) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : state.all(kind)) {
			if (ServerState.text(item.get("providerId")).equals(provider(state, c))) {
				items.add(item);
			}
		}
		return items;
	}

	private static Map<String, Object> ticket(ServerState state, ApiServlet.Call c, Object id) throws ApiServlet.ApiError {
		Map<String, Object> ticket = state.find("tickets", "id", id);
		if (ticket == null || !ServerState.text(ticket.get("providerId")).equals(provider(state, c))) {
			throw new ApiServlet.ApiError("404", "工单不存在");
		}
		return ticket;
	}
}
