package com.valnerio.helpdesk.stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ticket-property paths of the helpdesk server stand-in: one ticket, its custom fields, every
 * property update, status changes, merge and delete, creating a ticket, and the lists the property
 * pickers show (customers, service desks, engineers, workflows, ticket types and templates, the
 * service catalogue, tags), plus the automation and licence answers. Tickets are stored as the app
 * reads them, with their requester, engineer, desk, type, catalogue and tags embedded; each update
 * rewrites the stored ticket. Seed data: seed-properties.json.
 */
class PropertyRoutes {

	static void register(ApiServlet api, ServerState state) {
		api.route("GET", "/api/ticket/(\\d+)\\.json", c -> ticket(state, c, c.path.group(1)));
		api.route("DELETE", "/api/ticket/(\\d+)\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.path.group(1), "ticket_delete");
			ticket.put("status", "deleted");
			return touch(ticket);
		});
		api.route("POST", "/api/ticket\\.json", c -> {
			Map<String, Object> sent = api.json(c.param("Ticket"));
			allow(state, c, "ticket_create");
			if (sent.get("subject") == null || String.valueOf(sent.get("subject")).trim().isEmpty()) {
				throw new ApiServlet.ApiError("1000", "缺少参数 subject");
			}
			Map<String, Object> ticket = ApiServlet.map("providerId", provider(state, c));
			int no = 0;
			for (Map<String, Object> other : company(state, "tickets", c)) {
				if (ServerState.text(other.get("no")).matches("\\d+")) {
					no = Math.max(no, Integer.parseInt(ServerState.text(other.get("no"))));
				}
			}
			ticket.put("no", String.valueOf(no + 1));
			ticket.put("subject", sent.get("subject"));
			ticket.put("status", sent.get("status") == null ? "new" : sent.get("status"));
			ticket.put("priority", sent.get("priority"));
			ticket.put("createdAt", now());
			ticket.put("requester", state.publicUser(item(state, c, "users", id(sent.get("requester")))));
			if (sent.get("ccs") != null) {
				ticket.put("ccs", users(state, c, (List<?>) sent.get("ccs")));
			}
			if (sent.get("workflowTemplate") != null) {
				startWorkflow(state, c, ticket, id(sent.get("workflowTemplate")));
			} else if (sent.get("engineer") != null) {
				Map<String, Object> engineer = engineer(state, c, id(sent.get("engineer")));
				ticket.put("engineer", engineer);
				ticket.put("serviceDesk", sent.get("serviceDesk") == null ? engineer.get("defaultServiceDesk")
						: named(item(state, c, "serviceDesks", id(sent.get("serviceDesk")))));
			} else if (sent.get("serviceDesk") != null) {
				ticket.put("serviceDesk", named(item(state, c, "serviceDesks", id(sent.get("serviceDesk")))));
			}
			if (sent.get("ticketType") != null) {
				ticket.put("ticketType", named(item(state, c, "ticketTypes", id(sent.get("ticketType")))));
			}
			if (sent.get("serviceCatalog") != null) {
				ticket.put("serviceCatalog", named(item(state, c, "serviceCatalogs", id(sent.get("serviceCatalog")))));
			}
			if (sent.get("tags") != null) {
				ticket.put("tags", tags(state, c, (List<?>) sent.get("tags")));
			}
			state.add("tickets", ticket);
			Map<String, Object> result = ApiServlet.map("id", ticket.get("id"));
			result.put("no", ticket.get("no"));
			return result;
		});

		// Custom fields: the company's fields, and one ticket's fields with its values.
		api.route("GET", "/api/custom_field/ticket\\.json",
				c -> ApiServlet.page(company(state, "customFields", c), c, "position:0"));
		api.route("GET", "/api/list_ticket_custom_field\\.json", c -> {
			Object ticketId = ticket(state, c, c.param("ticketId")).get("id");
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> field : ApiServlet.page(company(state, "customFields", c), c, "position:0")) {
				Map<String, Object> shown = new LinkedHashMap<String, Object>(field);
				Map<String, Object> value = customValue(state, ticketId, field.get("id"));
				shown.put("value", value == null ? null : value.get("value"));
				fields.add(shown);
			}
			return fields;
		});
		api.route("POST", "/api/batch_update_ticket_custom_field\\.json", c -> {
			List<Map<String, Object>> values = state.gson.fromJson(c.param("customField"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			for (Map<String, Object> sent : values) {
				Map<String, Object> ticket = editable(state, c, id(sent.get("ticket")), "ticket_update");
				Object fieldId = item(state, c, "customFields", id(sent.get("customField"))).get("id");
				Map<String, Object> value = customValue(state, ticket.get("id"), fieldId);
				if (value == null) {
					value = ApiServlet.map("ticketId", ticket.get("id"));
					value.put("customFieldId", fieldId);
					state.all("customFieldValues").add(value);
				}
				value.put("value", sent.get("value"));
				touch(ticket);
			}
			return ApiServlet.map("count", values.size());
		});

		// The property updates.
		api.route("POST", "/api/ticket/(\\d+)/update_subject\\.json", c -> {
			String subject = c.param("subject").trim();
			if (subject.isEmpty()) {
				throw new ApiServlet.ApiError("1000", "缺少参数 subject");
			}
			return set(editable(state, c, c.path.group(1), "ticket_update"), "subject", subject);
		});
		api.route("POST", "/api/update_ticket_requester\\.json", c -> set(editable(state, c, c.param("id"), "ticket_update"),
				"requester", state.publicUser(item(state, c, "users", c.param("requester_id")))));
		api.route("PUT", "/api/ticket/(\\d+)/update_ccs\\.json", c -> set(editable(state, c, c.path.group(1), "ticket_update"),
				"ccs", users(state, c, state.gson.fromJson(c.param("ccs"), List.class))));
		api.route("POST", "/api/update_ticket_engineer\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.param("id"), "ticket_update");
			Map<String, Object> engineer = engineer(state, c, c.param("engineer_id"));
			Map<String, Object> desk = item(state, c, "serviceDesks", c.param("service_desk_id"));
			if (!((List<?>) item(state, c, "engineers", c.param("engineer_id")).get("serviceDeskIds"))
					.contains(((Number) desk.get("id")).longValue())) {
				throw new ApiServlet.ApiError("1000", "客服不在该客服组");
			}
			ticket.remove("workflowTemplate");
			ticket.put("serviceDesk", named(desk));
			AccountRoutes.assigned(state, set(ticket, "engineer", engineer), c.userId);
			return assign(ticket);
		});
		api.route("POST", "/api/update_ticket_service_desk\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.param("id"), "ticket_update");
			ticket.remove("workflowTemplate");
			ticket.remove("engineer");
			return assign(set(ticket, "serviceDesk", named(item(state, c, "serviceDesks", c.param("service_desk_id")))));
		});
		api.route("POST", "/api/update_ticket_workflow\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.param("id"), "ticket_update");
			startWorkflow(state, c, ticket, c.param("workflowTemplateId"));
			return assign(touch(ticket));
		});
		api.route("POST", "/api/update_ticket_type\\.json", c -> set(editable(state, c, c.param("id"), "ticket_update"),
				"ticketType", named(item(state, c, "ticketTypes", c.param("ticket_type_id")))));
		api.route("POST", "/api/update_ticket_service_catalog\\.json", c -> set(editable(state, c, c.param("id"), "ticket_update"),
				// "null" clears an optional catalogue.
				"serviceCatalog", "null".equals(c.param("service_catalog_id")) ? null
						: named(item(state, c, "serviceCatalogs", c.param("service_catalog_id")))));
		api.route("POST", "/api/update_ticket_priority\\.json", c -> {
			if (!c.param("priority").matches("P[1-5]")) {
				throw new ApiServlet.ApiError("1000", "优先级无效");
			}
			return set(editable(state, c, c.param("id"), "ticket_update"), "priority", c.param("priority"));
		});
		api.route("POST", "/api/ticket/(\\d+)/update_tags\\.json", c -> set(editable(state, c, c.path.group(1), "ticket_update"),
				"tags", tags(state, c, state.gson.fromJson(c.param("requestBody"), List.class))));

		// Status changes. Solving a ticket on a workflow hands it to the next node; at the last
		// node (or without a workflow) the ticket is solved.
		api.route("POST", "/api/ticket_solved/(\\d+)\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.path.group(1), "ticket_update");
			List<Map<String, Object>> nodes = ticket.get("workflowTemplate") == null ? new ArrayList<Map<String, Object>>()
					: nodes(item(state, c, "workflowTemplates", id(ticket.get("workflowTemplate"))));
			int at = -1;
			for (int i = 0; i < nodes.size(); i++) {
				if (ServerState.text(nodes.get(i).get("engineerId")).equals(ServerState.text(id(ticket.get("engineer"))))
						&& ServerState.text(nodes.get(i).get("serviceDeskId")).equals(ServerState.text(id(ticket.get("serviceDesk"))))) {
					at = i;
				}
			}
			if (at >= 0 && at < nodes.size() - 1) {
				ticket.put("engineer", engineer(state, c, nodes.get(at + 1).get("engineerId")));
				ticket.put("serviceDesk", named(item(state, c, "serviceDesks", nodes.get(at + 1).get("serviceDeskId"))));
				return set(ticket, "status", "open");
			}
			Map<String, Object> metric = ticket.get("ticketMetric") == null ? new LinkedHashMap<String, Object>()
					: new LinkedHashMap<String, Object>((Map<String, Object>) ticket.get("ticketMetric"));
			metric.put("solvedAt", now());
			ticket.put("ticketMetric", metric);
			return set(ticket, "status", "solved");
		});
		api.route("POST", "/api/ticket_pending/(\\d+)\\.json",
				c -> set(editable(state, c, c.path.group(1), "ticket_update"), "status", "pending"));
		api.route("POST", "/api/ticket_open/(\\d+)\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.path.group(1), "ticket_update");
			ticket.remove("deleteType");
			return set(ticket, "status", "open");
		});
		api.route("POST", "/api/merge_ticket\\.json", c -> {
			Map<String, Object> ticket = editable(state, c, c.param("ticket_id"), "ticket_update");
			Map<String, Object> into = null;
			for (Map<String, Object> other : company(state, "tickets", c)) {
				if (ServerState.text(other.get("no")).equals(c.param("to_ticket_no").trim()) && other != ticket
						&& !"deleted".equals(other.get("status"))) {
					into = other;
				}
			}
			if (into == null) {
				throw new ApiServlet.ApiError("404", "目标工单不存在");
			}
			ticket.put("deleteType", "merger");
			return set(ticket, "status", "deleted");
		});
		api.route("GET", "/api/automation/type/ticket\\.json", c -> {
			for (Map<String, Object> automation : company(state, "automations", c)) {
				if ("ticket".equals(automation.get("type"))) {
					return ApiServlet.map("tempValue", automation.get("tempValue"));
				}
			}
			throw new ApiServlet.ApiError("404", "没有工单自动化设置");
		});

		// The lists the pickers show.
		api.route("GET", "/api/user\\.json", c -> {
			List<Map<String, Object>> customers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : company(state, "users", c)) {
				if (user.get("engineerId") == null && matches(c, user.get("name"), user.get("email"))) {
					customers.add(state.publicUser(user));
				}
			}
			return ApiServlet.map("users", ApiServlet.page(WorkRoutes.filter(state, customers, c.params.get("_filter")), c, "id:0"));
		});
		api.route("GET", "/api/service_desk\\.json",
				c -> ApiServlet.map("serviceDesks", ApiServlet.page(company(state, "serviceDesks", c), c, "id:0")));
		api.route("GET", "/api/engineer\\.json", c -> {
			List<Map<String, Object>> engineers = new ArrayList<Map<String, Object>>();
			// The other versions name the desk in a conditions object instead.
			String deskId = c.params.get("serviceDeskId") != null ? c.params.get("serviceDeskId")
					: TicketRoutes.conditionDesk(state, c.params.get("conditions"));
			for (Map<String, Object> stored : company(state, "engineers", c)) {
				Map<String, Object> engineer = engineer(state, c, stored.get("id"));
				if (matches(c, engineer.get("nickname"), ((Map<?, ?>) engineer.get("user")).get("name"))
						&& (deskId == null || ((List<?>) stored.get("serviceDeskIds")).contains(Long.valueOf(deskId)))) {
					engineers.add(engineer);
				}
			}
			engineers = WorkRoutes.filter(state, engineers, c.params.get("_filter"));
			Map<String, Object> result = ApiServlet.map("engineers", ApiServlet.page(engineers, c, "id:0"));
			result.put("_total", engineers.size());
			return result;
		});
		api.route("GET", "/api/workflow_template\\.json", c -> {
			List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> template : WorkRoutes.filter(state, company(state, "workflowTemplates", c), c.params.get("_filter"))) {
				shown.add(workflow(state, c, template));
			}
			return ApiServlet.map("workflowTemplates", ApiServlet.page(shown, c, "id:0"));
		});
		api.route("GET", "/api/workflow_template/(\\d+)\\.json",
				c -> workflow(state, c, item(state, c, "workflowTemplates", c.path.group(1))));
		api.route("GET", "/api/ticket_type\\.json",
				c -> ApiServlet.map("ticketTypes", ApiServlet.page(company(state, "ticketTypes", c), c, "id:0")));
		api.route("GET", "/api/ticket_template\\.json", c -> ApiServlet.map("ticketTemplates", ApiServlet.page(
				WorkRoutes.filter(state, company(state, "ticketTemplates", c), c.params.get("_filter")), c, "id:0")));
		api.route("GET", "/api/service_catalog/children/(\\d+)\\.json", c -> {
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> catalog : company(state, "serviceCatalogs", c)) {
				if (ServerState.text(catalog.get("parentId")).equals(c.path.group(1))) {
					children.add(catalog);
				}
			}
			return ApiServlet.map("serviceCatalogs", ApiServlet.page(children, c, "id:0"));
		});
		api.route("GET", "/api/tag_search\\.json", c -> {
			List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> tag : company(state, "tags", c)) {
				if (matches(c, tag.get("name"))) {
					tags.add(tag);
				}
			}
			return ApiServlet.map("tags", ApiServlet.page(tags, c, "id:0"));
		});
		// The company's licence; its overdue flag is what the app checks before creating a ticket.
		api.route("GET", "/api/provider_license\\.json", c -> {
			for (Map<String, Object> license : company(state, "providerLicenses", c)) {
				return license;
			}
			throw new ApiServlet.ApiError("404", "没有授权信息");
		});
	}

	/** The caller's company id. */
	private static Object provider(ServerState state, ApiServlet.Call c) {
		return state.find("users", "id", c.userId).get("providerId");
	}

	/** The items of a kind that belong to the caller's company. */
	private static List<Map<String, Object>> company(ServerState state, String kind, ApiServlet.Call c) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : state.all(kind)) {
			if (ServerState.text(item.get("providerId")).equals(ServerState.text(provider(state, c)))) {
				items.add(item);
			}
		}
		return items;
	}

	/** One item of the caller's company by id; 404 when there is none. */
	private static Map<String, Object> item(ServerState state, ApiServlet.Call c, String kind, Object id)
			throws ApiServlet.ApiError {
		for (Map<String, Object> item : company(state, kind, c)) {
			if (ServerState.text(item.get("id")).equals(ServerState.text(id))) {
				return item;
			}
		}
		throw new ApiServlet.ApiError("404", "找不到 " + kind + " " + id);
	}

	private static Map<String, Object> ticket(ServerState state, ApiServlet.Call c, Object id) throws ApiServlet.ApiError {
		return item(state, c, "tickets", id);
	}

	/** A ticket the caller may change: the caller needs the permission. */
	private static Map<String, Object> editable(ServerState state, ApiServlet.Call c, Object id, String permission)
			throws ApiServlet.ApiError {
		allow(state, c, permission);
		return ticket(state, c, id);
	}

	private static void allow(ServerState state, ApiServlet.Call c, String permission) throws ApiServlet.ApiError {
		Object permissions = state.find("users", "id", c.userId).get("permissions");
		if (!(permissions instanceof List) || !((List<?>) permissions).contains(permission)) {
			throw new ApiServlet.ApiError("403", "没有权限");
		}
	}

	/** The id of an object the app sends as {id:...}, as text; null when absent. */
	private static Object id(Object object) {
		return object instanceof Map ? ((Map<?, ?>) object).get("id") : null;
	}

	private static Map<String, Object> named(Map<String, Object> item) {
		Map<String, Object> shown = ApiServlet.map("id", item.get("id"));
		shown.put("name", item.get("name"));
		return shown;
	}

	/** An engineer as the app reads it: nickname, the user, and the first desk as the default. */
	private static Map<String, Object> engineer(ServerState state, ApiServlet.Call c, Object id) throws ApiServlet.ApiError {
		Map<String, Object> stored = item(state, c, "engineers", id);
		Map<String, Object> user = state.publicUser(item(state, c, "users", stored.get("userId")));
		user.remove("permissions");
		// A user counts as valid until disabled.
		user.putIfAbsent("valid", true);
		Map<String, Object> engineer = ApiServlet.map("id", stored.get("id"));
		engineer.put("nickname", stored.get("nickname"));
		engineer.put("user", user);
		List<?> desks = (List<?>) stored.get("serviceDeskIds");
		if (!desks.isEmpty()) {
			engineer.put("defaultServiceDesk", named(item(state, c, "serviceDesks", desks.get(0))));
		}
		return engineer;
	}

	/** Users sent as [{id:...}], looked up in the caller's company. */
	private static List<Map<String, Object>> users(ServerState state, ApiServlet.Call c, List<?> sent) throws ApiServlet.ApiError {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Object user : sent) {
			users.add(state.publicUser(item(state, c, "users", id(user))));
		}
		return users;
	}

	/** Tags sent as [{id}] or [{name}]: a name that no tag has yet makes a new tag. */
	private static List<Map<String, Object>> tags(ServerState state, ApiServlet.Call c, List<?> sent) throws ApiServlet.ApiError {
		List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
		for (Object tag : sent) {
			Map<String, Object> found = null;
			if (id(tag) != null) {
				found = item(state, c, "tags", id(tag));
			} else {
				String name = String.valueOf(((Map<?, ?>) tag).get("name")).trim();
				for (Map<String, Object> known : company(state, "tags", c)) {
					if (known.get("name").equals(name)) {
						found = known;
					}
				}
				if (found == null) {
					found = ApiServlet.map("providerId", provider(state, c));
					found.put("name", name);
					state.add("tags", found);
				}
			}
			tags.add(named(found));
		}
		return tags;
	}

	/** A workflow's nodes in order of position. */
	private static List<Map<String, Object>> nodes(Map<String, Object> template) {
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) template.get("templateNodes"));
		Collections.sort(nodes, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(((Number) a.get("position")).longValue(), ((Number) b.get("position")).longValue());
			}
		});
		return nodes;
	}

	/** A workflow as the app reads it: each node, by position, with its engineer and desk. */
	private static Map<String, Object> workflow(ServerState state, ApiServlet.Call c, Map<String, Object> template)
			throws ApiServlet.ApiError {
		Map<String, Object> shown = named(template);
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> node : nodes(template)) {
			Map<String, Object> shownNode = ApiServlet.map("position", node.get("position"));
			shownNode.put("engineer", engineer(state, c, node.get("engineerId")));
			shownNode.put("servicedesk", named(item(state, c, "serviceDesks", node.get("serviceDeskId"))));
			nodes.add(shownNode);
		}
		shown.put("templateNodes", nodes);
		return shown;
	}

	/** Puts a ticket on an active workflow: it goes to the engineer and desk of the first node. */
	private static void startWorkflow(ServerState state, ApiServlet.Call c, Map<String, Object> ticket, Object templateId)
			throws ApiServlet.ApiError {
		Map<String, Object> template = item(state, c, "workflowTemplates", templateId);
		if (!Boolean.TRUE.equals(template.get("active"))) {
			throw new ApiServlet.ApiError("1000", "工作流未启用");
		}
		Map<String, Object> first = nodes(template).get(0);
		ticket.put("workflowTemplate", named(template));
		ticket.put("engineer", engineer(state, c, first.get("engineerId")));
		ticket.put("serviceDesk", named(item(state, c, "serviceDesks", first.get("serviceDeskId"))));
	}

	/** A new ticket that gets a handler is opened. */
	private static Map<String, Object> assign(Map<String, Object> ticket) {
		if ("new".equals(ticket.get("status"))) {
			ticket.put("status", "open");
		}
		return ticket;
	}

	private static Map<String, Object> customValue(ServerState state, Object ticketId, Object fieldId) {
		for (Map<String, Object> value : state.all("customFieldValues")) {
			if (ServerState.text(value.get("ticketId")).equals(ServerState.text(ticketId))
					&& ServerState.text(value.get("customFieldId")).equals(ServerState.text(fieldId))) {
				return value;
			}
		}
		return null;
	}

	/** True when there is no search key or one of the texts contains it. */
	private static boolean matches(ApiServlet.Call c, Object... texts) {
		String key = c.params.get("key");
		if (key == null || key.trim().isEmpty()) {
			return true;
		}
		for (Object text : texts) {
			if (text != null && String.valueOf(text).contains(key.trim())) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> set(Map<String, Object> ticket, String field, Object value) {
		ticket.put(field, value);
		return touch(ticket);
	}

	private static Map<String, Object> touch(Map<String, Object> ticket) {
		ticket.put("updatedAt", now());
		return ticket;
	}

	private static String now() {
		return String.format("%tF %<tT", System.currentTimeMillis());
	}
}
