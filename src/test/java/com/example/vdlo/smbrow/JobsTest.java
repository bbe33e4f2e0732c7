/*
 * Drives MainActivity under Robolectric against a Service1C HTTP server, covering warehouse
 * choice, badge sign-in, room, rack and cell scans, picking, order selection and back navigation.
 * Before each test, start() launches the server, passes its base URL in the curBaseURL extra and
 * sets up the activity. Helpers imitate user input: clicking a dialog item, a DataWedge scan
 * broadcast, a link tap through the WebViewClient and a back press. Each helper then calls
 * settle(), so background tasks and their UI callbacks finish before assertions read the toast,
 * the action bar title or the last page loaded into the web view.
 */
package com.example.vdlo.smbrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.Service1C;

//Задания приложения, через заглушку 1С из stubs/
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private HttpServer service;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress().getPort()
        // for the URL.
        service = Service1C.start(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("curBaseURL", "http://127.0.0.1:" + service.getAddress().getPort() + Service1C.BASE);
        // setup() runs the activity through create, start and resume. The settle() that follows
        // lets the startup requests finish, which is what produces the warehouse dialog.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
    }

    @After
    public void stop() {
        service.stop(0);
    }

    //ждёт задачи AsyncTask и их onPostExecute
    private void settle() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs queued tasks one at a time in order, so the latch counts down only
        // after earlier queued background work has finished. Idling the main looper afterwards
        // then runs their onPostExecute.
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        // The 10-second limit makes the test fail instead of hanging if a task never completes.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseWarehouse(int i) throws InterruptedException {
        // The index is the item's position in the dialog; 0 is "Центральный" and 1 is "Северный",
        // as startOffersWarehouses checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        settle();
    }

    private void scan(String barcode) throws InterruptedException {
        // The first idle delivers the broadcast to the activity's receiver on the main looper.
        // Only after that can settle() wait for the task the receiver may have started.
        activity.sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION).putExtra("com.symbol.datawedge.data_string", barcode));
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    private void tap(String url) throws InterruptedException {
        // Calls the client directly, as a link tap would, and ignores its return value.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
        settle();
    }

    private void back() throws InterruptedException {
        Thread.sleep(501);//два нажатия за 0,5 с закрывают приложение
        activity.onBackPressed();
        settle();
    }

    private static String link(String page, String text) {
        for (String a : page.split("<a ")) {
            if (a.contains(text)) {
                return a.replaceAll("(?s)^href='([^']*)'.*", "$1");
            }
        }
        throw new AssertionError("нет ссылки " + text);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    //последняя страница веб-вида: кириллица и '#' доходят, только если она отдана как UTF-8
    private String page() {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        assertEquals("UTF-8", load.encoding);
        return load.data;
    }

    private void goToCell() throws InterruptedException {
        // Needs a warehouse already chosen. The steps are sign in with badge U0001, open room Зал,
        // scan rack R0101, then scan cell C010101, which leaves the title "1-1-1".
        scan("U0001");
        tap(link(page(), "Зал"));
        scan("R0101");
        scan("C010101");
    }

    @Test
    public void startOffersWarehouses() {
        assertEquals("Старт", title());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Выбор склада", dialog.getTitle().toString());
        assertArrayEquals(new CharSequence[]{"Центральный", "Северный"}, dialog.getItems());
    }

    @Test
    public void warehouseShowsItsRooms() throws InterruptedException {
        // Index 1 picks Северный, whose room list has Холодильник but not Зал.
        chooseWarehouse(1);
        assertTrue(page().contains("Холодильник"));
        assertFalse(page().contains("Зал"));
    }

    @Test
    public void signInGreetsKnownBadgeOnly() throws InterruptedException {
        chooseWarehouse(0);
        scan("U9999");
        // The toast text equals the ErrorDes that Service1C sends for an unknown badge.
        assertEquals("Пользователь не найден", ShadowToast.getTextOfLatestToast());
        scan("U0002");
        assertEquals("Добрый день Петрова Анна", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomOpensAfterSignIn() throws InterruptedException {
        chooseWarehouse(0);
        String room = link(page(), "Зал");
        // The same URL is tapped twice: it is refused before sign-in and opens the room map after
        // it.
        tap(room);
        assertEquals("Не авторизованный пользователь!!", ShadowToast.getTextOfLatestToast());
        scan("U0001");
        tap(room);
        assertEquals("ЗАЛ", title());
        assertTrue(page().contains("R0102"));
    }

    @Test
    public void rackScanShowsCells() throws InterruptedException {
        chooseWarehouse(0);
        scan("U0001");
        tap(link(page(), "Зал"));
        String map = page();
        // An unknown rack barcode must leave both the title and the page exactly as they were.
        scan("X0000");
        assertEquals("Стеллаж не найден", ShadowToast.getTextOfLatestToast());
        assertEquals("ЗАЛ", title());
        assertEquals(map, page());
        scan("R0101");
        assertEquals("ЗАЛ-1-1", title());
        assertTrue(page().contains("C010102"));
    }

    @Test
    public void cellScanShowsGoods() throws InterruptedException {
        chooseWarehouse(0);
        goToCell();
        assertEquals("1-1-1", title());
        assertTrue(page().contains("Гвозди 100 мм") && page().contains("Шурупы 50 мм"));
    }

    @Test
    public void pickCountsUnitsUntilLineIsDone() throws InterruptedException {
        chooseWarehouse(0);
        goToCell();
        // A barcode not among the cell's open lines is refused. The first Гвозди scan then counts
        // 1 of 2, and the second completes the line, so it drops out of the list while Шурупы
        // stays.
        scan("4600000000031");
        assertEquals("Товар не требуется", ShadowToast.getTextOfLatestToast());
        scan("4600000000017");
        assertTrue(page().contains("Собрано 1 из 2"));
        scan("4600000000017");
        assertFalse(page().contains("Гвозди"));
        assertTrue(page().contains("Шурупы"));
    }

    @Test
    public void goodCardAndBackToGoods() throws InterruptedException {
        chooseWarehouse(0);
        goToCell();
        String goods = page();
        // Opening the card and pressing back must restore the goods page string unchanged.
        tap(link(goods, "Шурупы"));
        assertEquals("DETAILS", title());
        assertTrue(page().contains("коробка 200 шт"));
        back();
        assertEquals("1-1-1", title());
        assertEquals(goods, page());
    }

    @Test
    public void checkedOrderLimitsThePick() throws InterruptedException {
        chooseWarehouse(0);
        // In the order list a badge scan gives a joke toast instead of signing in. The test
        // expects tapping order 45310493 to select it, so that the cell's goods are limited to
        // that order's lines.
        shadowOf(activity).clickMenuItem(R.id.orderListMenu);
        settle();
        String orders = page();
        assertTrue(orders.contains("№ 45310492") && orders.contains("№ 45310493"));
        scan("U0001");
        assertEquals("и шо ты собрался сканировать-заказы?", ShadowToast.getTextOfLatestToast());
        tap(link(orders, "№ 45310493"));
        back();
        goToCell();
        assertTrue(page().contains("Шурупы"));
        assertFalse(page().contains("Гвозди"));
    }

    @Test
    public void backClimbsToRooms() throws InterruptedException {
        chooseWarehouse(0);
        goToCell();
        // Each back press climbs one level: cell to rack, rack to room, then room to the room
        // list, where Антресоль appears.
        back();
        assertEquals("ЗАЛ-1-1", title());
        back();
        assertEquals("ЗАЛ", title());
        back();
        assertTrue(page().contains("Антресоль"));
    }
}
