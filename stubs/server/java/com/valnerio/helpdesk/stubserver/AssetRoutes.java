package com.valnerio.helpdesk.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The asset paths of the other versions' asset screens: an asset's detail, the system asset
 * fields and a type's custom form, its attachments (kept in the upload store) with their download
 * address, its maintenance records and its related tickets, which can be unlinked. Neither version
 * names these paths: they are chosen under /api/v1/assets in the style of the other versions'
 * /api/v1 paths. Lists are paged by _page/_count as {recordCount, empty, list}. Seed data:
 * seed-assets.json.
 */
class AssetRoutes {

	static void register(ApiServlet api, ServerState state) {
		api.route("GET", "/api/v1/assets/custom_fields\\.json", c -> ApiServlet.map("list", state.all("assetSystemFields")));
		api.route("GET", "/api/v1/assets/custom_form\\.json", c -> {
			Map<String, Object> form = state.find("assetCustomForms", "type", c.param("type"));
			return form == null ? ApiServlet.map("assetCustomFormFields", new ArrayList<Object>()) : form;
		});
		// The address an attachment of the store is downloaded from, on the host that was asked.
		api.route("GET", "/api/v1/assets/attachments/qiniu_url\\.json", c -> {
			if (!state.uploads.containsKey(c.param("contentUrl"))) {
				throw new ApiServlet.ApiError("404", "附件不存在");
			}
			return "http://" + c.request.getHeader("Host") + "/api/attachment/" + c.param("contentUrl");
		});
		api.route("GET", "/api/v1/assets/([^/]+)\\.json", c -> asset(state, c, "uid", c.path.group(1)));
		api.route("GET", "/api/v1/assets/(\\d+)/attachments\\.json", c -> page(of(state, c, "assetAttachments"), c, "id:0"));
		api.route("GET", "/api/v1/assets/(\\d+)/maintenances\\.json", c -> page(of(state, c, "assetMaintenances"), c, "createdAt:1"));
		api.route("GET", "/api/v1/assets/(\\d+)/tickets\\.json", c -> {
			List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> link : of(state, c, "assetTickets")) {
				tickets.add(state.find("tickets", "id", link.get("ticketId")));
			}
			return page(tickets, c, "createdAt:1");
		});
		api.route("DELETE", "/api/v1/assets/(\\d+)/tickets/(\\d+)\\.json", c -> {
			for (Map<String, Object> link : of(state, c, "assetTickets")) {
				if (ServerState.text(link.get("ticketId")).equals(c.path.group(2))) {
					state.all("assetTickets").remove(link);
					return ApiServlet.map("ticketId", link.get("ticketId"));
				}
			}
			throw new ApiServlet.ApiError("404", "工单未关联该资产");
		});
	}

	private static Map<String, Object> page(List<Map<String, Object>> items, ApiServlet.Call c, String sort) {
		List<Map<String, Object>> page = ApiServlet.page(items, c, sort);
		Map<String, Object> result = ApiServlet.map("recordCount", items.size());
		result.put("empty", page.isEmpty());
		result.put("list", page);
		return result;
	}

	/** The items of a kind that belong to the asset of the path (an asset of the caller's company). */
	private static List<Map<String, Object>> of(ServerState state, ApiServlet.Call c, String kind) throws ApiServlet.ApiError {
		asset(state, c, "id", c.path.group(1));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : state.all(kind)) {
			if (ServerState.text(item.get("assetId")).equals(c.path.group(1))) {
				items.add(item);
			}
		}
		return items;
	}

	private static Map<String, Object> asset(ServerState state, ApiServlet.Call c, String field, String value) throws ApiServlet.ApiError {
		Map<String, Object> asset = state.find("assets", field, value);
		if (asset == null || !ServerState.text(asset.get("providerId"))
				.equals(ServerState.text(state.find("users", "id", c.userId).get("providerId")))) {
			throw new ApiServlet.ApiError("404", "资产不存在");
		}
		return asset;
	}
}
