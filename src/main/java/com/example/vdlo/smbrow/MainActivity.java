/*
 * Drives a warehouse picking screen. A WebView shows HTML pages built from replies of an HTTP
 * service, and currLevel records which page is showing, so scanner broadcasts, back presses and
 * link clicks are routed by it. On start, AsTask fetches the warehouse list, the user picks one,
 * and the rooms are loaded. Later steps (room map, rack, cell goods, good card) run through the
 * task class and myWebClient, which read and write this activity's public fields. Orders marked in
 * orderList are sent along with room, rack and cell requests, so the server can narrow what it
 * returns.
 */
package com.example.vdlo.smbrow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Time in milliseconds of the last back press. It is static, so it outlives this instance, and
     * onBackPressed compares against it to require two presses within 500 ms before leaving.
     */
    private static long back_pressed;
    /**
     * Fixed id, so each sayErr notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFY_ID = 101;
    WebView webView;
    BroadcastReceiver br;
    SoundPool sp;
    /**
     * soundIdShot holds the id returned by SoundPool.load in onCreate, and PlayOk plays it.
     */
    int streamIDShot, soundIdShot;
    /**
     * currUser stays empty until an autorize reply stores the user GUID, and myWebClient refuses
     * room links while it is empty. currRack and currLine come from a getRack reply and are sent
     * with getCellTask. currCellGuid is taken from the matched good and sent with postGoodBarcode.
     */
    public String currUser, currRack, currLine, currCellGuid;
    /**
     * Filled from WHnameList in onPostExecute, because the warehouse dialog takes an array of
     * items.
     */
    public String[] WHStringArray;
    public String WHname = "";
    public ArrayList<String> WHnameList = new ArrayList<>();
    /**
     * Each request appends its command name to this base, for example base + "getRooms". An intent
     * extra can replace it in onCreate.
     */
    public String curBaseURL = "http://203.0.113.30:82/sm.ut/hs/stock/";
    /**
     * Entries with ordChecked set are sent to the server as a JSON array of their GUIDs. At level
     * 6, myWebClient flips these flags when an order link is clicked.
     */
    public ArrayList<orderListStructure> orderList;//список заказов
    /**
     * It is also written from doInBackground of AsTask and task, so the level changes when a
     * request starts, before its page is shown.
     */
    public int currLevel;//0=старт, 1=список комнат, 2=список стеллажей, 3=список ячеек, 4=список товаров равняется имени ячейки, 5=детали, 6=список заказов

    public String currBarcode, currRoom;
    /**
     * Counter that task.onPostExecute increments so each loaded page gets a different base URL.
     */
    public int fakeUrl;

    /**
     * Goods of the open cell. getCellTask fills it, postGoodBarcode removes finished goods, and
     * goBack from level 4 clears it.
     */
    public ArrayList<itemOfTask>  goodList;//список товаров
    /**
     * Set by the getCellTask request. goBack from level 4 sends it to getRack again to redraw the
     * rack page.
     */
    public String lastCellBarcode;
    public String currCell;

    /**
     * Scan broadcasts must carry this action to reach the receiver registered in onCreate.
     */
    public static final String BROADCAST_ACTION = "scan.rcv.message";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currUser = "";
        // The extra is optional, and without it the default base URL stays.
        if (getIntent().getStringExtra("curBaseURL") != null) curBaseURL = getIntent().getStringExtra("curBaseURL");//адрес сервиса 1С
        fakeUrl = 0;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(true);
        // myWebClient casts the context it is given back to MainActivity, so it must receive this
        // activity.
        webView.setWebViewClient(new myWebClient(this)); // запуск загруженного URL-адреса в приложении ac.
        webView.getSettings().setJavaScriptEnabled(true); // включить JavaScript
        // Allows up to five sounds to play at the same time on the music stream.
        sp = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        orderList = new ArrayList<>();
        goodList = new ArrayList<>();
        soundIdShot = sp.load(this, R.raw.shot, 1);
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String scanResult = intent.getStringExtra("com.symbol.datawedge.data_string");
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Clears any error notification left by sayErr before the new scan is handled.
                notificationManager.cancelAll();
                barcodeScanned(scanResult);
            }
        };
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // Registered here and unregistered in onDestroy, so scans reach this activity only while
        // it exists.
        registerReceiver(br, intentFilter);
        AsTask asTask = new AsTask();
        // Starts the startup chain: getWHlist, then onPostExecute opens selectWHname, and that
        // dialog requests getRooms.
        asTask.execute("getWHlist");
        // barcodeScanned has no case for level 0, so scans are ignored until a warehouse is
        // chosen.
        currLevel = 0;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Старт");
    }
    public void PlayOk(){
        sp.play(soundIdShot, 1, 1, 0, 0, 1);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the order list item is handled, but true is returned for any item.
        switch(item.getItemId()) {
            case R.id.orderListMenu:
                // Sends the currently checked orders and shows the returned order list, which also
                // switches to level 6.
                new AsTask().execute("getOrderList");
                break;
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_mail, menu);
        return true;
    }
    /**
     * Dispatches a scan by currLevel. Levels 0 and 5 have no case, so a scan there only updates
     * currBarcode. At level 1 the scan is treated as the user's badge and sent for authorization.
     */
    private void barcodeScanned(String barcode) {
        currBarcode = barcode;
        switch (currLevel) {
            case 1://список комнат
                task t = new task(this,"autorize", barcode, webView);
                t.execute();
                break;
            case 2://список стеллажей
                task t2 = new task(this,"getRack", barcode, webView);
                t2.execute();
                break;
            case 3://ячейка и для неё - список товаров
                task t3 = new task(this,"getCellTask", barcode, webView);
                t3.execute();
                break;
            case 4://сканирование, в случае совпадения меняется кол-во
                // Linear search in which the first good with an equal barcode wins. A scan at this
                // level needs a non-null barcode, because barcode.equals is called on it.
                for (itemOfTask it: goodList) {
                    if (barcode.equals(it.barcode)) {
                        currCellGuid = it.cellGuid;
                        // The good's GUID is sent, not the scanned barcode, and the server reply
                        // decides whether qDone is counted.
                        task t4 = new task(this,"postGoodBarcode", it.guid, webView);
                        t4.execute();
                        return;
                    }
                }
                sayErr("Товар не требуется");
                break;
            case 6://открыт список заказов его и надо теперь и сканировать, пока просто возвращу
                sayErr("и шо ты собрался сканировать-заказы?");
                break;
        }
    }
    @Override public void onBackPressed() {
        // Example: a press at t=1000 ms stores 1000 and goes back one level. A second press at
        // t=1300 satisfies 1000 + 500 > 1300, so the activity closes.
        if (back_pressed + 500 > System.currentTimeMillis()) { super.onBackPressed(); return; } else back_pressed = System.currentTimeMillis();
        goBack();
    }
    /**
     * Moves one level back. Levels 0 and 1 have no case, so there a press only arms the
     * double-press exit. Level 5 needs no request, because it redraws the cached goodList.
     */
    private void goBack(){
        switch (currLevel) {
            case 2://список стеллажей
                new AsTask().execute("getRooms");
                break;
            case 3://список полок
                // Clears the rack and line, so a later cell request cannot reuse values from the
                // rack being left.
                currRack = "";
                currLine = "";
                task t = new task(this, "getRoomMap", currRoom, webView);
                t.execute();
                break;
            case 4://список товаров
                goodList.clear();
                currCell = "";
                // Redraws the rack page by sending the last cell barcode to getRack again, which
                // sets level 3.
                task t2 = new task(this,"getRack", lastCellBarcode, webView);
                t2.execute();
                break;
            case 5://детали
                getSupportActionBar().setTitle(currCell);
                webView.loadDataWithBaseURL(null, buildHTML.makeGoodList(goodList), "text/html", "UTF-8", null);
                currLevel = 4;
                break;
            case 6://заказы
                AsTask asTask1 = new AsTask();
                asTask1.execute("getRooms");
                break;
        }
    }
    /**
     * Shows the text both as a notification with the default sound and vibration, and as a short
     * toast. task also uses it to greet the user after a successful authorization.
     */
    public void sayErr(String text) {
        Intent notificationIntent = new Intent();
        // FLAG_CANCEL_CURRENT replaces any pending intent created by an earlier call.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_error)
                .setContentTitle("Ошибка")
                .setContentText(text)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // OR-ing keeps any defaults set by the builder while adding sound and vibration.
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        notificationManager.notify(NOTIFY_ID, notification);
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
    private void LoadPage(){
        String str = buildHTML.ORDER_LIST_HEAD +
                "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang='en'>\n" +
                "<head>\n" +
                "    <meta charset='UTF-8'>\n" +
                "    <title>Order-filters</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class='container'>\n" +
                "    <a href='' class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310492</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "            заклейте ценник, доставьте в полночь девственницей\n" +
                "        </div>\n" +
                "    </a>\n" +
                "    <a href='' class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310493</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "\n" +
                "        </div>\n" +
                "    </a>\n" +
                "    <a href='' class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310494</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "\n" +
                "        </div>\n" +
                "    </a>\n" +
                "    <a  class='order-wrap' onclick='toggle(this)'>\n" +
                "        <div class='col-left'>\n" +
                "            <div class='order-number'>№ 45310495</div>\n" +
                "            <div class='order-date'>12.11.2018\n" +
                "            </div>\n" +
                "        </div>\n" +
                "        <div class='order-comment'>\n" +
                "           нужно больше пупырки\n" +
                "        </div>\n" +
                "    </a>\n" +
                "</div>\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        webView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, and release frees the loaded sounds.
        unregisterReceiver(br);
        sp.release();
    }
    /**
     * Shows the warehouse names as a list dialog. Choosing one stores WHname, sets level 1 and
     * requests the rooms of that warehouse.
     */
    protected void selectWHname(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выбор склада");
        builder.setItems(WHStringArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i>=0) {
                    WHname = WHStringArray[i];
                    AsTask asTask1 = new AsTask();
                    asTask1.execute("getRooms");
                    currLevel = 1;
                }
            }
        });
        builder.create().show();
    }
    /**
     * Runs one of three commands, given as the first parameter, off the UI thread. It returns HTML
     * to show, the marker "getWHlist", "Error", or "end" when no branch matched.
     */
    public class AsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String ans = "end";
            String uri;
            if(params[0] == "getOrderList"){
                uri = curBaseURL + "getOrderList";
                // The level is set before the request, so order links toggle flags as soon as the
                // list appears.
                currLevel = 6;
                String result;
                // Example: if order A is checked and B is not, the body is ["A"]. The reply's
                // "checked" values then replace the local flags.
                ArrayList<String> listOfChecked = new ArrayList<>();//сюда попадут только отмеченные заказы
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderList.get(i).ordChecked) {
                        listOfChecked.add(orderList.get(i).ordGuid);
                    }
                }
                JSONArray jsArray = new JSONArray(listOfChecked);
                result = workWith1c.post(uri, jsArray.toString());
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    ArrayList<orderListStructure> ordersRead = new ArrayList<>();
                    JSONObject object;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        object = jsonArray.getJSONObject(i);
                        orderListStructure order = new orderListStructure();
                        order.ordGuid = object.getString("ordGuid");
                        order.ordDate = object.getString("ordDate");
                        order.ordNumber = object.getString("ordNumber");
                        order.ordComment = object.getString("ordComment");
                        order.ordChecked = object.getBoolean("checked");
                        ordersRead.add(order);
                    }
                    // The list is replaced only after the whole reply has parsed, so a failed
                    // parse leaves the old orders in place.
                    orderList.clear();
                    orderList.addAll(ordersRead);
                    ans = buildHTML.makeOrderList(orderList);
                } catch (Throwable t) {
                    ans = "Error";
                }
            }
            else if(params[0] == "getRooms"){
                uri = curBaseURL + "getRooms";
                currLevel = 1;
                String result;
                ArrayList<String> listOfChecked = new ArrayList<>();//сюда попадут только отмеченные заказы
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderList.get(i).ordChecked) {
                        listOfChecked.add(orderList.get(i).ordGuid);
                    }
                }
                JSONObject jsonObject;
                JSONArray jsArray = new JSONArray(listOfChecked);
                try {
                    jsonObject = new JSONObject();
                    // Body shape: {"WHname": chosen warehouse, "orderlist": [checked order
                    // GUIDs]}.
                    jsonObject.put("WHname", WHname);
                    jsonObject.put("orderlist", jsArray);
                    result = workWith1c.post(uri, jsonObject.toString());
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject object;
                        ArrayList<roomsStructure> roomsList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = jsonArray.getJSONObject(i);
                            // Each room needs string keys id, name and guid. One missing key turns
                            // the whole reply into "Error".
                            roomsList.add(new roomsStructure(
                                    object.getString("id"),
                                    object.getString("name"),
                                    object.getString("guid")));
                        }
                        ans = buildHTML.makeRoomList(roomsList);
                    } catch (Throwable t) {
                        ans = "Error";
                    }
                } catch (Throwable t) {
                    ans = "Error";
                }
            }
            else if(params[0] == "getWHlist"){
                uri = curBaseURL + "getWHlist";
                currLevel = 0;
                String result;
                // Sent with an empty body. The reply must be a JSON array of warehouse names.
                result = workWith1c.post(uri, "");
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    WHnameList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String whItem = jsonArray.getString(i);
                        WHnameList.add(whItem);
                    }
                    // This marker tells onPostExecute to open the dialog instead of loading a
                    // page.
                    ans = "getWHlist";
                } catch (Throwable t) {
                    ans = "Error";
                }
            }
            return ans;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so it can build the dialog and touch the WebView.
            if (result.equals("getWHlist")) {
                WHStringArray = new String[WHnameList.size()];
                for (int i = 0; i < WHnameList.size(); i++) {
                    WHStringArray[i] = WHnameList.get(i);
                }
                MainActivity.this.selectWHname();
            } else {
                // Any other result, including "Error" and "end", is loaded as HTML with no base
                // URL.
                webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
            }
        }
    }
}
