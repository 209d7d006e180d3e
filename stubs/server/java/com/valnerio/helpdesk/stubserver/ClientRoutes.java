package com.valnerio.helpdesk.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The customer paths of the other versions (/api/v1/...): customers by condition (valid, userGroupId)
 * or name, customer groups, a customer's chat history and tickets, a group's tickets, and the ticket
 * fields with the system ones. Customers are the company's users without an engineer account, the
 * same users the main version's /api/user/{id}.json shows. Seed data: seed-client.json.
 */
class ClientRoutes {

	static void register(ApiServlet api, ServerState state) {
		api.route("GET", "/api/v1/customers/multi_condition\\.json", c -> {
			Map<String, Object> conditions = api.json(c.params.containsKey("conditions") ? c.params.get("conditions") : "{}");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : customers(state, c)) {
				boolean valid = !Boolean.FALSE.equals(user.get("valid"));
				if (conditions.containsKey("valid") && !conditions.get("valid").equals(valid)
						|| conditions.containsKey("userGroupId") && !same(group(user), conditions.get("userGroupId"))
						|| !named(user, c)) {
					continue;
				}
				found.add(state.publicUser(user));
			}
			return paged("customers", found, c, "id:0");
		});
		api.route("GET", "/api/v1/user_groups\\.json", c -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> group : of(state, "userGroups", "providerId", provider(state, c))) {
				if (!named(group, c)) {
					continue;
				}
				int count = 0;
				for (Map<String, Object> user : customers(state, c)) {
					count += same(group(user), group.get("id")) ? 1 : 0;
				}
				group.put("countUser", count);
				found.add(group);
			}
			return paged("userGroups", found, c, "id:0");
		});
		api.route("GET", "/api/v1/customers/(\\d+)/chat_logs/history\\.json", c -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> log : state.all("chatLogs")) {
				if (log.get("user") instanceof Map && same(((Map<?, ?>) log.get("user")).get("id"), c.path.group(1))) {
					found.add(log);
				}
			}
			return paged("chat_logs", found, c, "createdAt:1");
		});
		api.route("GET", "/api/v1/customers/(\\d+)/tickets\\.json", c -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> ticket : of(state, "tickets", "providerId", provider(state, c))) {
				if (same(requester(ticket), c.path.group(1))) {
					found.add(ticket);
				}
			}
			return paged("tickets", found, c, "createdAt:1");
		});
		api.route("GET", "/api/v1/tickets/multi_condition\\.json", c -> {
			Object groupId = api.json(c.param("conditions")).get("userGroupId");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> ticket : of(state, "tickets", "providerId", provider(state, c))) {
				Map<String, Object> requester = state.find("users", "id", requester(ticket));
				if (requester != null && same(group(requester), groupId)) {
					found.add(ticket);
				}
			}
			return paged("tickets", found, c, "createdAt:1");
		});
		// The ticket fields: the system ones (priority with its options) and the company's custom ones.
		api.route("GET", "/api/v1/custom_fields\\.json", c -> {
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>(state.all("systemFields"));
			fields.addAll(of(state, "customFields", "providerId", provider(state, c)));
			return paged("customFields", fields, c, "position:0");
		});
	}

	/** {kind: page, _count, _page, _total}; _count=0 means all. */
	static Map<String, Object> paged(String kind, List<Map<String, Object>> items, ApiServlet.Call c, String sort) {
		if ("0".equals(c.params.get("_count"))) {
			c.params.remove("_count");
		}
		Map<String, Object> result = ApiServlet.map(kind, ApiServlet.page(items, c, sort));
		result.put("_count", c.params.containsKey("_count") ? Integer.valueOf(c.params.get("_count")) : items.size());
		result.put("_page", c.params.containsKey("_page") ? Integer.valueOf(c.params.get("_page")) : 1);
		result.put("_total", items.size());
		return result;
	}

	static Object provider(ServerState state, ApiServlet.Call c) {
		return state.find("users", "id", c.userId).get("providerId");
	}

	static List<Map<String, Object>> of(ServerState state, String kind, String field, Object value) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : state.all(kind)) {
			if (same(item.get(field), value)) {
				items.add(item);
			}
		}
		return items;
	}

	private static List<Map<String, Object>> customers(ServerState state, ApiServlet.Call c) {
		List<Map<String, Object>> customers = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : of(state, "users", "providerId", provider(state, c))) {
			if (user.get("engineerId") == null) {
				customers.add(user);
			}
		}
		return customers;
	}

	/** An optional key (param "key") that the name must contain. */
	private static boolean named(Map<String, Object> item, ApiServlet.Call c) {
		String key = c.params.get("key");
		return key == null || key.trim().isEmpty() || String.valueOf(item.get("name")).contains(key.trim());
	}

	private static Object group(Map<String, Object> user) {
		return user.get("userGroup") instanceof Map ? ((Map<?, ?>) user.get("userGroup")).get("id") : null;
	}

	private static Object requester(Map<String, Object> ticket) {
		return ticket.get("requester") instanceof Map ? ((Map<?, ?>) ticket.get("requester")).get("id") : null;
	}

	/** Ids arrive as numbers (whole or not) from JSON and as text from paths: compare as whole numbers or text. */
	static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return false;
		}
		return norm(a).equals(norm(b));
	}

	private static String norm(Object value) {
		return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
	}
}
