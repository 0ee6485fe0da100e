package shopserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evralin.bean.AccountBean;
import com.evralin.bean.ProductList;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.WsResult;
import com.zennomex.AppRunner;
import com.zennomex.AppTest;
import com.zennomex.web.PythonService;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The shop server through the app's own service code: sign-in and a paged search by word. */
@Config(application = Application.class)
public class ShopServerTest extends AppTest {
	private static WsResult<?> await(AtomicReference<WsResult<?>> reply) {
		assertTrue(AppRunner.waitFor(() -> reply.get() != null));
		return reply.get();
	}

	private static WsResult<?> login(String password) {
		AtomicReference<WsResult<?>> reply = new AtomicReference<WsResult<?>>();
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
		assertTrue(first.getList().get(0).getPrice() <= first.getList().get(2).getPrice());
		assertEquals(2, search("克", 3).getList().size());
	}
}
