/*
 * Each test builds a NetWorkHttpClient aimed at the shared server's port, wraps it in a
 * NetWorkSendRequest, sends one or more requests, and waits in await() until the Answer callback
 * marks itself done. Answer also chooses how the response is parsed. Its getAnalyticalParameters
 * passes its policy, target file and download progress callback to the client, and its success or
 * failure method records what came back. signIn and signInAndKeepToken give later tests an
 * authorized client by storing the token as the _token header.
 */
package com.ixrivia.network.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrivia.network.core.callback.NETWorkDownloadFileMessageCallBack;
import com.ixrivia.network.core.callback.NETWorkUploadFileMessageCallBack;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;
import com.valnerio.helpdesk.stubserver.HelpdeskServer;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Drives the real NetWorkHttpClient and NetWorkSendRequest against the server stand-in: each
 * answer comes back through the main looper, which the test idles until it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkSendRequestTest {

	/**
	 * Base address with the shared server's port; put, delete and the download join it to their
	 * paths themselves, while get and post are given relative paths.
	 */
	private String host;
	private NetWorkHttpClient client;
	private NetWorkSendRequest request;

	/** Records the one answer of a request. */
	static class Answer implements NetAsynHttpRequestCallBack {
		/**
		 * JSONPARSING by default, so success data is a JSONObject that envelope() can cast; tests
		 * that need the raw body or a file set another policy first.
		 */
		NetWorkHttpConstant.ResolutionPolicy policy = NetWorkHttpConstant.ResolutionPolicy.JSONPARSING;
		File file;
		NETWorkDownloadFileMessageCallBack progress;
		/**
		 * volatile so the polling loop in await sees the latest value, whichever thread sets it.
		 */
		volatile boolean done;
		boolean failed;
		int statusCode;
		Object data;
		Throwable error;

		@Override
		public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
			// Built fresh on each call from the fields above; file and progress stay null unless a
			// download test set them.
			NetWorkAnalyticalParameters parameters = new NetWorkAnalyticalParameters(policy,
					RuntimeEnvironment.getApplication(), url);
			parameters.setFile(file);
			parameters.setCallBack(progress);
			return parameters;
		}

		@Override
		public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters,
				Header[] headers, Object responseData) {
			this.statusCode = statusCode;
			this.data = responseData;
			done = true;
		}

		@Override
		public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			this.statusCode = statusCode;
			this.error = error;
			failed = true;
			done = true;
		}

		/** The envelope of a JSON answer, after checking the request succeeded. */
		JSONObject envelope() {
			// A failed request stops the test here with the recorded error, instead of later with
			// a null data value.
			assertFalse("request failed: " + error, failed);
			return (JSONObject) data;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Read from the shared server for each test, so every test talks to the same running
		// instance.
		host = "http://acme.helpdesk.example:" + HelpdeskServer.shared().getPort();
		client = new NetWorkHttpClient();
		client.setmNetWorkHttpClientHost(host);
		request = new NetWorkSendRequest(client);
	}

	/** Idles the main looper until the answer has been delivered there. */
	private static Answer await(Answer answer) throws InterruptedException {
		// Polls every 10 ms for up to 20 s; each pass idles the main looper so posted callbacks
		// run.
		long deadline = System.currentTimeMillis() + 20000;
		while (!answer.done && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If the deadline passes with no answer, the test fails here instead of reading empty
		// fields.
		assertTrue("no answer within 20 s", answer.done);
		return answer;
	}

	/** Signs the engineer in (POST form to /api/login, then /api/token) and returns the token answer. */
	private JSONObject signIn() throws Exception {
		Answer login = new Answer();
		// NetWorkRequestParams takes alternating keys and values; here the values mix strings, an
		// Integer and a Boolean.
		request.post("/api/login", new NetWorkRequestParams("app_id", "1", "provider_id", Integer.valueOf(1),
				"display", "json", "engineer_login", Boolean.TRUE, "email", "engineer@acme.example",
				"password", "secret1"), login);
		JSONObject code = await(login).envelope();
		// Status "0" marks success in the server's envelope; the code in result is then exchanged
		// for a token.
		assertEquals("0", code.getString("status"));

		Answer token = new Answer();
		request.post("/api/token", new NetWorkRequestParams("code", code.getJSONObject("result").getString("code")), token);
		return await(token).envelope();
	}

	/** Signs in and adds the token to the client's headers, as the login screen does. */
	private void signInAndKeepToken() throws Exception {
		// From here on, every request through this client carries the header, which the authorized
		// endpoints below rely on.
		client.addHeader("_token", signIn().getJSONObject("result").getString("token"));
	}

	@Test
	public void postFormSignsInAndGetsToken() throws Exception {
		JSONObject envelope = signIn();
		assertEquals("0", envelope.getString("status"));
		assertFalse(envelope.getJSONObject("result").getString("token").isEmpty());
		assertEquals("101", envelope.getJSONObject("result").getString("user_id"));
	}

	@Test
	public void getSendsQueryParamsAndClientTokenHeader() throws Exception {
		Answer without = new Answer();
		request.get("/api/notify_log.json", without);
		// Without the token header, the server answers with envelope status 3002 rather than an
		// HTTP error, so envelope() still succeeds.
		assertEquals("3002", await(without).envelope().getString("status"));

		signInAndKeepToken();
		// Page 2 of one item is the second item of page 1 of two.
		Answer first = new Answer();
		// The paging values go as query parameters; one is an Integer and the other a String, so
		// both kinds are exercised.
		request.get("/api/notify_log.json", new NetWorkRequestParams("_page", Integer.valueOf(1), "_count", "2"), first);
		JSONArray two = await(first).envelope().getJSONObject("result").getJSONArray("notifyLogs");
		Answer page = new Answer();
		request.get("/api/notify_log.json", new NetWorkRequestParams("_page", Integer.valueOf(2), "_count", "1"), page);
		JSONArray logs = await(page).envelope().getJSONObject("result").getJSONArray("notifyLogs");
		assertEquals(2, two.length());
		assertEquals(1, logs.length());
		assertEquals(two.getJSONObject(1).getInt("id"), logs.getJSONObject(0).getInt("id"));
	}

	@Test
	public void relativeUrlGetsClientHost() throws Exception {
		Answer company = new Answer();
		// DEFAULTRESOLUTION hands back the body unparsed, which is why the data is cast to String
		// below.
		company.policy = NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION;
		request.get("/api/provider/domain/acme.json", company);
		await(company);
		assertFalse(company.failed);
		assertEquals("Acme 科技", new JSONObject((String) company.data).getJSONObject("result").getString("name"));

		// Without a host a relative URL has nowhere to go: no server answers (status 0).
		request.changeNetWorkHttpClintHost(null);
		Answer nowhere = new Answer();
		request.get("/api/provider/domain/acme.json", nowhere);
		assertTrue(await(nowhere).failed);
		assertEquals(0, nowhere.statusCode);
	}

	@Test
	public void postSendsAlreadyJsonValueAsFormField() throws Exception {
		signInAndKeepToken();
		NetWorkRequestParams params = new NetWorkRequestParams("comment",
				new JSONObject().put("ticket", new JSONObject().put("id", 301)).put("content", "已重启打印机").toString());
		// The comment value is already JSON text; with this flag set, the server is expected to
		// accept it as a ticket comment.
		params.setUseExistingJsonStreamer(true);
		Answer answer = new Answer();
		request.post("/api/ticket_comment.json", params, answer);
		JSONObject envelope = await(answer).envelope();
		assertEquals("0", envelope.getString("status"));
		assertTrue(envelope.getJSONObject("result").getLong("id") > 0);
		// createdAt is checked only against the yyyy-MM-dd HH:mm:ss shape, since the time itself
		// varies.
		assertTrue(envelope.getJSONObject("result").getString("createdAt").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void putSendsJsonUser() throws Exception {
		signInAndKeepToken();
		NetWorkRequestParams params = new NetWorkRequestParams("user",
				new JSONObject().put("id", 101).put("signature", "随时为您服务").toString());
		params.setUseExistingJsonStreamer(true);
		Answer answer = new Answer();
		// put and delete are given full URLs built from host, unlike the relative paths used with
		// get and post.
		request.put(host + "/api/user/101.json", params, answer);
		JSONObject user = await(answer).envelope().getJSONObject("result");
		assertEquals("随时为您服务", user.getString("signature"));
		assertEquals("engineer@acme.example", user.getString("email"));
		// The returned user must not include the password field.
		assertFalse(user.has("password"));
	}

	@Test
	public void deleteRemovesNotification() throws Exception {
		signInAndKeepToken();
		Answer first = new Answer();
		request.delete(host + "/api/notify_log/501.json", first);
		JSONObject envelope = await(first).envelope();
		assertEquals("0", envelope.getString("status"));
		assertEquals("501", envelope.getJSONObject("result").getString("id"));

		Answer again = new Answer();
		// Repeating the same delete gets envelope status 404 rather than an HTTP failure, so
		// envelope() is still used.
		request.delete(host + "/api/notify_log/501.json", again);
		assertEquals("404", await(again).envelope().getString("status"));
	}

	@Test
	public void uploadReportsProgressAndDownloadLandsInFile() throws Exception {
		signInAndKeepToken();
		// 100 KiB of a repeating pattern, each byte being the low 8 bits of i * 31 (i = 9 gives
		// 279, stored as 23), so a truncated or reordered download fails the array comparison.
		byte[] bytes = new byte[100 * 1024];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31);
		}
		File source = File.createTempFile("upload", ".bin");
		FileOutputStream out = new FileOutputStream(source);
		out.write(bytes);
		out.close();

		// Two slots the anonymous callback can write: [0] holds the last current size reported and
		// [1] the total.
		final int[] uploaded = new int[2];
		NetWorkRequestParams params = new NetWorkRequestParams("content_type", "application/octet-stream");
		params.put("file", source);
		params.setUploadFileProgressCallBack(new NETWorkUploadFileMessageCallBack() {
			@Override
			public void sendProgressMessage(int currentFileSize, int totalFileSize) {
				uploaded[0] = currentFileSize;
				uploaded[1] = totalFileSize;
			}
		});
		Answer upload = new Answer();
		request.post("/api/upload.json", params, upload);
		JSONObject result = await(upload).envelope().getJSONObject("result");
		assertEquals(source.getName(), result.getString("fileName"));
		// The reported total must exceed the file's own size, and the last report must reach that
		// total.
		assertTrue(uploaded[1] > bytes.length);
		assertEquals(uploaded[1], uploaded[0]);

		final int[] downloaded = new int[1];
		Answer download = new Answer();
		// FILEPARSING writes the response body into download.file, and the success data is that
		// same File, as checked below.
		download.policy = NetWorkHttpConstant.ResolutionPolicy.FILEPARSING;
		download.file = File.createTempFile("download", ".bin");
		download.progress = new NETWorkDownloadFileMessageCallBack() {
			@Override
			public void sendProgressMessage(int currentFileSize, int totalFileSize) {
				downloaded[0] = currentFileSize;
			}
		};
		request.get(host + "/api/attachment/" + result.getString("contentUrl"), download);
		await(download);
		assertFalse(download.failed);
		assertEquals(download.file, download.data);
		assertArrayEquals(bytes, Files.readAllBytes(download.file.toPath()));
		// The last download progress report must equal the full 102400 bytes.
		assertEquals(bytes.length, downloaded[0]);
	}

	@Test
	public void httpErrorReachesFailure() throws Exception {
		Answer answer = new Answer();
		answer.policy = NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION;
		request.get("/api/no_such_path.json", answer);
		await(answer);
		assertTrue(answer.failed);
		// An unknown path arrives through sendFailureMessage with HTTP 404 and an
		// HttpResponseException carrying the same code, unlike the envelope statuses above, which
		// come with HTTP success.
		assertEquals(404, answer.statusCode);
		assertNotNull(answer.error);
		assertEquals(404, ((HttpResponseException) answer.error).getStatusCode());
	}
}
