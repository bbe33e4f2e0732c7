package com.example.vdlo.smbrow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.IDN;
import java.util.ArrayList;

public class myWebClient extends WebViewClient {

    private Context context;
    public myWebClient(Context context) {
        this.context = context;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        MainActivity mActivity = (MainActivity) context;
        ArrayList<orderListStructure> orderList = mActivity.orderList;
        String cmd;
        switch (mActivity.currLevel) {
            case 6://заказы
                cmd = urlNewString.replace("http://", "");
                cmd = cmd.replace("/", "");
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderList.get(i).ordGuid.equals(cmd)) {
                        orderList.get(i).ordChecked=!orderList.get(i).ordChecked;
                    }
                }
                return true;
            case 1://комнаты
                // Rooms open only after a badge scan at level 1 has stored a user GUID.
                if (mActivity.currUser == "") {
                    mActivity.sayErr("Не авторизованный пользователь!!");
                    return true;
                }
                // IDN.toUnicode turns a punycode host back into Unicode text before it is sent as
                // the room name.
                cmd = IDN.toUnicode(urlNewString.replace("http://", "").replace("/", ""));
                task t = new task(mActivity,"getRoomMap", cmd, view);
                t.execute();
                return true;
            default://остальные уровни: при открытой ячейке - детали товара
                // A link is treated as a good card request only while a cell is open. task then
                // sets level 5.
                if (!TextUtils.isEmpty(mActivity.currCell)) {
                    cmd = urlNewString.replace("http://", "").replace("/", "");
                    task t2 = new task(mActivity,"getCardInfo", cmd, view);
                    t2.execute();
                }
                // In this branch the URL is also loaded in the WebView.
                view.loadUrl(urlNewString);
                return true;
        }
    }
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Credentials are given only when the challenge comes from the host of curBaseURL. Any
        // other host is cancelled.
        if (host.equals(Uri.parse(((MainActivity) context).curBaseURL).getHost()))//учётная запись только для сервиса 1С
            handler.proceed("a_smbrow", "PASSWORD_PLACEHOLDER");
        else
            handler.cancel();
    }
}
