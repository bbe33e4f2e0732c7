/*
 * Runs one service command in the background, named by url and given param, and updates
 * MainActivity's shared fields from the reply. doInBackground sets Err, ErrDes and title, and
 * onPostExecute reads them. If Err is false, the returned HTML is shown with the title and a
 * sound; if true, ErrDes goes to sayErr. The commands are postGoodBarcode, getCardInfo, autorize,
 * getCellTask, getRack and getRoomMap, and any other name yields an empty page.
 */
package com.example.vdlo.smbrow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class task extends AsyncTask {
    /**
     * When it is empty or null, onPostExecute leaves the toolbar title unchanged.
     */
    String title;
    /**
     * True sends ErrDes to sayErr instead of loading a page. autorize also sets it to show its
     * greeting.
     */
    public boolean Err;
    public String ErrDes;
    /**
     * The weak reference is read and cast to MainActivity in both doInBackground and
     * onPostExecute.
     */
    private WeakReference<Context> contextRef;
    private String url;
    private String param;
    private WebView webView;
    /**
     * url is a command name appended to the base URL, not a full address.
     */
    public task(Context context, String url, String param, WebView webView) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.webView = webView;
        this.param = param;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Returned unchanged, as an empty page, when no command branch matches.
        String htmlCardInfo = "";
        String result;
        Err = false;
        ErrDes = "";
        MainActivity mActivity = (MainActivity) contextRef.get();
        String uri = mActivity.curBaseURL;
        if (url == "postGoodBarcode") {
            title = "";
            uri += url;
            JSONObject jsonObject = new JSONObject();
            try {
                // Body: the good GUID, the user GUID, the cell GUID of the matched good, and the
                // device model.
                jsonObject.put("guid", param);
                jsonObject.put("userGuid", mActivity.currUser);
                jsonObject.put("cellGuid", mActivity.currCellGuid);
                jsonObject.put("devName", Build.MODEL);
                htmlCardInfo = workWith1c.post(uri, jsonObject.toString());
                jsonObject = new JSONObject(htmlCardInfo);
                // The reply must hold Error and ErrorDes. A missing key throws JSONException,
                // which sets Err.
                Err = jsonObject.getBoolean("Error");
                ErrDes = jsonObject.getString("ErrorDes");
                if (Err)
                    return "";
                // Example: for a good with tQuantity 3 and qDone 2, this scan makes qDone 3, and 3
                // >= 3 removes it from the page. The break right after remove stops the for-each
                // iterator from going on over a changed list, which would throw
                // ConcurrentModificationException.
                for (itemOfTask it: mActivity.goodList) {
                    if (it.guid == param) {
                        it.qDone++;
                        if (it.qDone >= it.tQuantity) {
                            mActivity.goodList.remove(it);
                            break;
                        }
                    }
                }
                return buildHTML.makeGoodList(mActivity.goodList);
            } catch (JSONException e) {
                e.printStackTrace();
                Err = true;
                return htmlCardInfo;
            }
        }
        else if (url == "getCardInfo") {
            title = "details";
            uri += url;
            // At level 5, goBack redraws the goods locally instead of sending a request.
            mActivity.currLevel = 5;
            // param is posted as the raw body, and the reply is shown as-is, under the title
            // "details".
            htmlCardInfo = workWith1c.post(uri, param);
        }
        else if (url == "autorize") {
            // param is the scanned badge barcode.
            result = workWith1c.post(uri + url, param);
            htmlCardInfo = "Error";
            try {
                JSONObject jsonObject = new JSONObject(result);
                Err = jsonObject.getBoolean("Error");
                ErrDes = jsonObject.getString("ErrorDes");
                if (Err)
                    return "Error";
                // успешная авторизация показывается приветствием через sayErr
                Err = true;
                // The stored user GUID unlocks room links and is sent with each postGoodBarcode.
                mActivity.currUser = jsonObject.getString("userGuid");
                title = jsonObject.getString("userName");
                ErrDes = "Добрый день " + title;
                htmlCardInfo = title;
            } catch (JSONException e) {
                e.printStackTrace();
                Err = true;
            }
        }
        else if (url == "getCellTask" || url == "getRack") {
            htmlCardInfo = "Error";
            if (url == "getCellTask") {
                // Remembered so that goBack from the goods page can reload the rack.
                mActivity.lastCellBarcode = param;
                uri += url;
            }
            else {
                uri += url;
            }
            ArrayList<String> listOfChecked = new ArrayList<>();//сюда попадут только отмеченные заказы
            for (int i = 0; i < mActivity.orderList.size(); i++) {
                if (mActivity.orderList.get(i).ordChecked) {
                    listOfChecked.add(mActivity.orderList.get(i).ordGuid);
                }
            }
            JSONArray jsArray = new JSONArray(listOfChecked);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("barcode", param);
                jsonObject.put("mass", jsArray);
                jsonObject.put("room", mActivity.currRoom);
                // Only the cell request carries the line and rack saved from the previous getRack
                // reply.
                if (url == "getCellTask") {
                    jsonObject.put("line", mActivity.currLine);
                    jsonObject.put("rack", mActivity.currRack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = workWith1c.post(uri, jsonObject.toString());
            try {
                JSONObject jsonObject2 = new JSONObject(result);
                Err = jsonObject2.getBoolean("Error");
                if (Err) {
                    title = mActivity.toolbar.getTitle().toString();
                    ErrDes = jsonObject2.getString("ErrorDes");
                    return "Error";
                }
                if (url == "getCellTask") {
                    mActivity.currLevel = 4;
                    mActivity.goodList.clear();
                    // Each entry of arr needs all nine keys. One missing key throws, and Err is
                    // set.
                    JSONArray jsonArray = jsonObject2.getJSONArray("arr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        itemOfTask item = new itemOfTask(
                        object.getString("iGuid"),
                        object.getString("iBarcode"),
                        object.getString("iCellGuid"),
                        object.getInt("iQuan"),
                        object.getInt("iQDone"),
                        object.getString("goodName"),
                        object.getString("hname"),
                        object.getString("goodCode"),
                        object.getString("lastBarcode"));
                        mActivity.goodList.add(item);
                    }
                    // The cell name becomes the title and currCell, and a non-empty currCell makes
                    // link clicks open good cards.
                    title = jsonObject2.getString("cell");
                    mActivity.currCell = jsonObject2.getString("cell");
                    htmlCardInfo = buildHTML.makeGoodList(mActivity.goodList);
                    return htmlCardInfo;
                }
                else {
                    mActivity.currLevel = 3;
                    mActivity.currLine = jsonObject2.getString("line");
                    mActivity.currRack = jsonObject2.getString("rack");
                    htmlCardInfo = jsonObject2.getString("htmlString");
                    // Example: room "a", line "2" and rack "5" give "a-2-5", which onPostExecute
                    // shows as "A-2-5".
                    title = mActivity.currRoom + "-" + jsonObject2.getString("line") + "-" + jsonObject2.getString("rack");
                    return htmlCardInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Err = true;
            }
        }
        else if (url == "getRoomMap") {//комнаты
            uri += url;
            // The level and room are set before the request, so goBack at level 3 can reload this
            // room map.
            mActivity.currLevel = 2;
            mActivity.currRoom = param;
            title = param;
            ArrayList<String> listOfChecked = new ArrayList<>();//сюда попадут только отмеченные заказы
            for (int i = 0; i < mActivity.orderList.size(); i++) {
                if (mActivity.orderList.get(i).ordChecked) {
                    listOfChecked.add(mActivity.orderList.get(i).ordGuid);
                }
            }
            JSONArray jsArray = new JSONArray(listOfChecked);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("room", param);
                jsonObject.put("mass", jsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is shown as-is as HTML.
            htmlCardInfo = workWith1c.post(uri, jsonObject.toString());
        }
        return htmlCardInfo;
    }

    @Override
    protected void onPostExecute(Object o) {
        MainActivity mActivity = (MainActivity) contextRef.get();
        if (!Err) {
            if (!TextUtils.isEmpty(title))
                mActivity.getSupportActionBar().setTitle(title.toUpperCase());
            mActivity.fakeUrl += 1;
            String hexStr = Integer.toHexString(mActivity.fakeUrl);
            webView.loadDataWithBaseURL("http://d" + hexStr + ".ru", o.toString(), "text/html", "UTF-8", null);
            // A success sound confirms the step to the operator.
            mActivity.PlayOk();
        } else {
            // The current page stays, and the error text or greeting appears as a notification and
            // a toast.
            mActivity.sayErr(ErrDes);
        }
    }
}
