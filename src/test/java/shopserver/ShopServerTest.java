/*
 * Each test drives the app's own service classes against the shop server and turns their callback
 * replies into plain values through an AtomicReference that await polls. The last test swaps the
 * shop server for a local recording HttpServer, points a WebConfigs at it and sends one getNotices
 * call through each of three helper classes. It then checks, pair by pair, what each request
 * carried.
 */
package shopserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evralin.bean.AccountBean;
import com.evralin.bean.ProductList;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.global.WebConfigs;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.DefaultWebserviceHelper;
import com.evralin.webservice.WsResult;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.zennomex.AppRunner;
import com.zennomex.AppTest;
import com.zennomex.web.PythonService;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The shop server through the app's own service code: sign-in, a paged search by word, and how a
 * signed-in call names its account.
 */
@Config(application = Application.class)
public class ShopServerTest extends AppTest {
	/**
	 * Fails the test when AppRunner.waitFor reports that the callback never stored a reply;
	 * otherwise the stored WsResult is returned.
	 */
	private static WsResult<?> await(AtomicReference<WsResult<?>> reply) {
		assertTrue(AppRunner.waitFor(() -> reply.get() != null));
		return reply.get();
	}

	private static WsResult<?> login(String password) {
		AtomicReference<WsResult<?>> reply = new AtomicReference<WsResult<?>>();
		// reply::set is the callback that hands the WsResult back to this thread; the other
		// arguments are left as false or null.
		new AccountService().loginEx("13912345678", password, false, null, null, reply::set);
		return await(reply);
	}

	@Test
	public void signInChecksThePassword() {
		WsResult<?> right = login("demo123");
		assertTrue(right.isSuccess());
		assertEquals("13912345678", ((AccountBean) right.getResult()).getUsername());

		WsResult<?> wrong = login("demo124");
		assertFalse(wrong.isSuccess());
		assertNotNull(wrong.getMsg());
	}

	private static ProductList search(String word, int page) {
		AtomicReference<WsResult<?>> reply = new AtomicReference<WsResult<?>>();
		// The page size asked for is 3, as the first page's three items show.
		new PythonService().searchProducts(-1, word, page, "PRICE", true, 3, null, reply::set);
		WsResult<?> result = await(reply);
		assertTrue(result.isSuccess());
		return (ProductList) result.getResult();
	}

	@Test
	public void searchFiltersByWordSortsAndPages() {
		ProductList first = search("克", 1);
		assertEquals(8, first.getTotal());
		assertEquals(3, first.getList().size());
		for (int i = 0; i < 3; i++) {
			assertTrue(first.getList().get(i).getName().contains("克"));
		}
		// Only the first and third items are compared, which checks ascending price at the page's
		// ends.
		assertTrue(first.getList().get(0).getPrice() <= first.getList().get(2).getPrice());
		// With 8 matches in pages of 3, pages 1 and 2 hold 3 each and page 3 holds the remaining
		// 2.
		assertEquals(2, search("克", 3).getList().size());
	}

	/** The three web helpers' requests as a recording server sees them: the query and the apiKey header. */
	@Test
	public void signedInCallsCarryTheAccountInAHeaderNotInTheUrl() throws Exception {
		AccountManager accounts = ManagerCenter.getManagerCenter().getAccountManager();
		// The account signed in here is the one whose password and username are expected in the
		// apiKey header further down.
		accounts.login("13912345678", "demo123", null);
		assertTrue(AppRunner.waitFor(accounts::isLogin));
		List<String> seen = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back below to point the configs
		// at this server.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", ex -> {
			seen.add(ex.getRequestURI().getRawQuery());
			seen.add(ex.getRequestHeaders().getFirst("apiKey"));
			// The length 2 is the byte count of the "[]" body written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("[]".getBytes());
			ex.close();
		});
		recorder.start();
		WebConfigs configs = new WebConfigs();
		configs.setWebService("127.0.0.1");
		configs.setPort(String.valueOf(recorder.getAddress().getPort()));
		configs.setService("fkl");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", 1);
		// The same configs and params go through each helper, so differences in the recorded
		// requests come from the helpers alone.
		for (String helper : new String[] { "com.evralin.webservice.DefaultWebserviceHelper",
				"com.zennomex.web.CustomWebServiceHelper", "com.lanletia.web.CustomWebServiceHelper" }) {
			Constructor<?> made = Class.forName(helper).getDeclaredConstructor();
			// Needed so a non-public no-argument constructor can still be called.
			made.setAccessible(true);
			((DefaultWebserviceHelper) made.newInstance()).invokeWsMethod(configs, "getNotices", params,
					new TypeToken<WsResult<String>>() {
					});
		}
		recorder.stop(0);
		// Each request adds two entries, its raw query and then its apiKey header, so three
		// helpers give 6.
		assertEquals(6, seen.size());
		for (int i = 0; i < 6; i += 2) {
			assertFalse(seen.get(i), seen.get(i).contains("demo123"));
			// Even indices hold queries and odd ones hold headers; %7C is the URL encoding of '|',
			// so the header joins password and username.
			assertEquals("demo123%7C13912345678", seen.get(i + 1));
		}
	}
}
