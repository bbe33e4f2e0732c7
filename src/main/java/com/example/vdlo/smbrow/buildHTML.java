package com.example.vdlo.smbrow;

import java.net.IDN;
import java.util.ArrayList;

public class buildHTML {
    //ссылки абсолютные: myWebClient берёт ключ между http:// и /
    private static String page(String style, String body) {
        return "<!DOCTYPE html>\n" +
                "<html lang='ru'>\n" +
                "<head>\n" +
                "    <meta charset='UTF-8'>\n" +
                "    <style>" + style + "</style>\n" +
                "</head>\n" +
                "<body>\n" + body + "</body>\n" +
                "</html>";
    }
    public static String makeRoomList(ArrayList<roomsStructure> roomsList) {
        String str = "";
        for (roomsStructure room : roomsList) {
            str += "<a href='http://" + IDN.toASCII(room.name) + "/'>" + room.name + "</a>\n";
        }
        return page(" a { display: block; font-size: 34px; line-height: 1.7; } ", str);
    }
    public static String makeOrderList(ArrayList<orderListStructure> orderList) {
        String str = "<script>\n" +
                "    function toggle(elem) {\n" +
                "        if (elem.classList.contains('order-wrap_selected')){\n" +
                "            elem.classList.remove('order-wrap_selected')\n" +
                "        } else {\n" +
                "            elem.classList.add('order-wrap_selected')\n" +
                "        }\n" +
                "    }\n" +
                "</script>\n" +
                "<div class='container'>\n";
        for (orderListStructure ord : orderList) {
            str += "    <a href='http://" + ord.ordGuid + "/' class='order-wrap" + (ord.ordChecked ? " order-wrap_selected" : "") + "' onclick='toggle(this)'>\n" +
                    "        <div class='col-left'>\n" +
                    "            <div class='order-number'>№ " + ord.ordNumber + "</div>\n" +
                    "            <div class='order-date'>" + ord.ordDate + "</div>\n" +
                    "        </div>\n" +
                    "        <div class='order-comment'>" + ord.ordComment + "</div>\n" +
                    "    </a>\n";
        }
        return page(" .container { text-align: center; padding: 10px; }" +
                " .order-wrap { display: flex; font-family: sans-serif; font-size: 34px; line-height: 1.7; color: black;" +
                " border: 3px solid rgb(11, 46, 19); text-decoration: none; margin-bottom: 20px; }" +
                " .order-wrap_selected { background-color: rgb(184, 230, 186); }" +
                " .col-left { width: 30vw; border-right: 1px solid black; }" +
                " .order-number { border-bottom: 1px solid black; }" +
                " .order-comment { width: 70vw; font-size: 28px; line-height: 1.3; margin: auto; } ", str + "</div>\n");
    }
    public static String makeGoodList(ArrayList<itemOfTask> goodList) {
        String str = "";
        for (itemOfTask it : goodList) {
            str += "<a href='http://" + it.guid + "/'>" + it.goodName + " " + it.hname + "<br>" +
                    "Код " + it.goodCode + ", штрихкод " + it.barcode + "<br>" +
                    "Собрано " + it.qDone + " из " + it.tQuantity + "</a>\n";
        }
        return page(" a { display: block; font-size: 28px; color: black; text-decoration: none;" +
                " border: 2px solid black; margin-bottom: 10px; padding: 5px; } ", str);
    }
}
