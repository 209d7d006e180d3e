package com.valnerio.helpdesk.stubserver;

import static com.valnerio.helpdesk.stubserver.ApiServlet.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The community paths of the helpdesk server stand-in: topics and their questions (a topic of type
 * "articles" holds articles), search, answers and their comments, posting an answer, following
 * questions and topics, and the caller's own lists. Questions are stored with topicId and authorId,
 * answers with questionId, comments with answerId; each is shown with its author, topic and counts
 * and whether the caller follows it. Seed data: seed-community.json.
 */
class CommunityRoutes {

	static void register(final ApiServlet api, final ServerState state) {
		api.route("GET", "/api/question\\.json", c -> map("questions", page(questions(state, c, null), c)));
		api.route("GET", "/api/topic/(\\d+)/question\\.json",
				c -> map("questions", page(questions(state, c, topic(state, c.path.group(1)).get("id")), c)));
		api.route("GET", "/api/question_search\\.json", c -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> question : questions(state, c, null)) {
				if (contains(question.get("title"), c) || contains(question.get("articleBody"), c)) {
					found.add(question);
				}
			}
			return map("questions", page(found, c));
		});
		api.route("GET", "/api/topic\\.json", c -> map("topics", page(topics(state, c, false), c)));
		api.route("GET", "/api/topic_search\\.json", c -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> topic : topics(state, c, false)) {
				if (contains(topic.get("name"), c)) {
					found.add(topic);
				}
			}
			return map("topics", page(found, c));
		});
		api.route("GET", "/api/question/(\\d+)/answer\\.json", c -> {
			question(state, c.path.group(1));
			return map("answers", page(answers(state, c, "questionId", c.path.group(1)), c));
		});
		// The comments of an answer come under "answers", as the answer-comment screen reads them.
		api.route("GET", "/api/answer/(\\d+)/comment\\.json", c -> {
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> comment : state.all("answerComments")) {
				if (ServerState.text(comment.get("answerId")).equals(c.path.group(1))) {
					Map<String, Object> shown = map("id", comment.get("id"));
					shown.put("author", author(state, comment.get("authorId")));
					shown.put("body", comment.get("body"));
					shown.put("createdAt", comment.get("createdAt"));
					comments.add(shown);
				}
			}
			return map("answers", page(comments, c));
		});
		api.route("POST", "/api/answer\\.json", c -> {
			Map<String, Object> posted = api.json(c.param("answer"));
			Object question = posted.get("question") instanceof Map ? ((Map<?, ?>) posted.get("question")).get("id") : null;
			question(state, ServerState.text(question));
			if (posted.get("body") == null || String.valueOf(posted.get("body")).trim().isEmpty()) {
				throw new ApiServlet.ApiError("1000", "回答不能为空");
			}
			Map<String, Object> answer = map("questionId", question);
			answer.put("authorId", c.userId);
			answer.put("body", posted.get("body"));
			answer.put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			answer.put("voteCount", 0);
			return map("id", state.add("answers", answer).get("id"));
		});
		api.route("POST", "/api/(question|topic)/(\\d+)/(un)?subscribe\\.json", c -> {
			Map<String, Object> item = c.path.group(1).equals("topic") ? topic(state, c.path.group(2))
					: question(state, c.path.group(2));
			List<String> subscribers = subscribers(item);
			subscribers.remove(ServerState.text(c.userId));
			if (c.path.group(3) == null) {
				subscribers.add(ServerState.text(c.userId));
			}
			return map("id", item.get("id"));
		});
		api.route("GET", "/api/my_answer\\.json", c -> map("answers", page(answers(state, c, "authorId", c.userId), c)));
		api.route("GET", "/api/my_topic\\.json", c -> map("topics", page(topics(state, c, true), c)));
		api.route("GET", "/api/subscription\\.json", c -> {
			List<Map<String, Object>> followed = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> question : questions(state, c, null)) {
				if (Boolean.TRUE.equals(question.get("subscribed"))) {
					followed.add(question);
				}
			}
			return map("subscriptions", page(followed, c));
		});
		// The caller's articles are those in topics of type "articles"; the caller's questions, the rest.
		api.route("GET", "/api/my_(question|article)\\.json", c -> {
			boolean articles = c.path.group(1).equals("article");
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> question : questions(state, c, null)) {
				if (ServerState.text(((Map<?, ?>) question.get("author")).get("id")).equals(ServerState.text(c.userId))
						&& articles == "articles".equals(((Map<?, ?>) question.get("topic")).get("type"))) {
					mine.add(question);
				}
			}
			return map(articles ? "articles" : "questions", page(mine, c));
		});
	}

	/** The community questions of the caller's company (of one topic when topicId is given), as shown. */
	private static List<Map<String, Object>> questions(ServerState state, ApiServlet.Call c, Object topicId) {
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> question : state.all("questions")) {
			Map<String, Object> topic = state.find("topics", "id", question.get("topicId"));
			if (topic != null && (topicId == null || ServerState.text(topicId).equals(ServerState.text(topic.get("id"))))
					&& ServerState.text(topic.get("providerId")).equals(provider(state, c))) {
				shown.add(question(state, c, question, topic));
			}
		}
		return shown;
	}

	private static Map<String, Object> question(ServerState state, ApiServlet.Call c, Map<String, Object> question,
			Map<String, Object> topic) {
		Map<String, Object> shown = map("id", question.get("id"));
		shown.put("title", question.get("title"));
		shown.put("articleBody", question.get("articleBody"));
		shown.put("author", author(state, question.get("authorId")));
		Map<String, Object> topicShown = map("id", topic.get("id"));
		topicShown.put("name", topic.get("name"));
		topicShown.put("type", topic.get("type"));
		shown.put("topic", topicShown);
		shown.put("createdAt", question.get("createdAt"));
		shown.put("voteCount", question.get("voteCount"));
		int answers = 0;
		for (Map<String, Object> answer : state.all("answers")) {
			if (ServerState.text(answer.get("questionId")).equals(ServerState.text(question.get("id")))) {
				answers++;
			}
		}
		shown.put("answerCount", answers);
		shown.put("commentCount", answers);
		shown.put("subscriptionCount", subscribers(question).size());
		shown.put("subscribed", subscribers(question).contains(ServerState.text(c.userId)));
		return shown;
	}

	/** The company's topics (only those the caller follows, when asked), as shown. */
	private static List<Map<String, Object>> topics(ServerState state, ApiServlet.Call c, boolean followedOnly) {
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> topic : state.all("topics")) {
			boolean followed = subscribers(topic).contains(ServerState.text(c.userId));
			if (ServerState.text(topic.get("providerId")).equals(provider(state, c)) && (followed || !followedOnly)) {
				Map<String, Object> item = map("id", topic.get("id"));
				item.put("name", topic.get("name"));
				item.put("type", topic.get("type"));
				item.put("questionCount", questions(state, c, topic.get("id")).size());
				item.put("subscriptionCount", subscribers(topic).size());
				item.put("subscribed", followed);
				shown.add(item);
			}
		}
		return shown;
	}

	/** The answers whose field equals the value, as shown: with author, question and comment count. */
	private static List<Map<String, Object>> answers(ServerState state, ApiServlet.Call c, String field, Object value) {
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> answer : state.all("answers")) {
			Map<String, Object> question = state.find("questions", "id", answer.get("questionId"));
			if (ServerState.text(answer.get(field)).equals(ServerState.text(value)) && question != null) {
				Map<String, Object> item = map("id", answer.get("id"));
				item.put("body", answer.get("body"));
				item.put("author", author(state, answer.get("authorId")));
				item.put("question", question(state, c, question, state.find("topics", "id", question.get("topicId"))));
				item.put("createdAt", answer.get("createdAt"));
				item.put("voteCount", answer.get("voteCount"));
				int comments = 0;
				for (Map<String, Object> comment : state.all("answerComments")) {
					if (ServerState.text(comment.get("answerId")).equals(ServerState.text(answer.get("id")))) {
						comments++;
					}
				}
				item.put("commentCount", comments);
				shown.add(item);
			}
		}
		return shown;
	}

	private static Map<String, Object> author(ServerState state, Object userId) {
		Map<String, Object> user = state.find("users", "id", userId);
		Map<String, Object> shown = map("id", userId);
		shown.put("name", user == null ? "" : user.get("name"));
		if (user != null && user.get("photo") != null) {
			shown.put("photo", user.get("photo"));
		}
		return shown;
	}

	/** The ids, as text, of the users who follow the question or topic. */
	@SuppressWarnings("unchecked")
	private static List<String> subscribers(Map<String, Object> item) {
		if (!(item.get("subscriberIds") instanceof List)) {
			item.put("subscriberIds", new ArrayList<String>());
		}
		return (List<String>) item.get("subscriberIds");
	}

	private static Map<String, Object> topic(ServerState state, String id) throws ApiServlet.ApiError {
		Map<String, Object> topic = state.find("topics", "id", id);
		if (topic == null) {
			throw new ApiServlet.ApiError("404", "话题不存在");
		}
		return topic;
	}

	private static Map<String, Object> question(ServerState state, String id) throws ApiServlet.ApiError {
		Map<String, Object> question = state.find("questions", "id", id);
		if (question == null || question.get("topicId") == null) {
			throw new ApiServlet.ApiError("404", "问题不存在");
		}
		return question;
	}

	private static String provider(ServerState state, ApiServlet.Call c) {
		return ServerState.text(state.find("users", "id", c.userId).get("providerId"));
	}

	private static boolean contains(Object text, ApiServlet.Call c) {
		String key = c.params.get("key");
		return key == null || key.trim().isEmpty() || (text != null && String.valueOf(text).contains(key.trim()));
	}

	/** Newest first, unless _sort says otherwise. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> items, ApiServlet.Call c) {
		return ApiServlet.page(items, c, "id:1");
	}
}
