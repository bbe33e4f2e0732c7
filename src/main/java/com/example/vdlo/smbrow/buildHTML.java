package com.example.vdlo.smbrow;

import java.net.IDN;
import java.util.ArrayList;

public class buildHTML {
    //стиль и скрипт списка заказов, общие с образцом MainActivity.LoadPage
    static final String ORDER_LIST_HEAD = "<style>\n" +
                "    .container {\n" +
                "        width: 100%;\n" +
                "        text-align: center;\n" +
                "        padding: 10px;\n" +
                "    }\n" +
                "    .order-wrap {\n" +
                "        display: flex;\n" +
                "        font-family: sans-serif;\n" +
                "        font-size: 34px;\n" +
                "        line-height: 1.7;\n" +
                "        color: black;\n" +
                "        border: 3px solid #0b2e13;\n" +
                "        text-decoration: none;\n" +
                "        margin-bottom: 20px;\n" +
                "    }\n" +
                "    .order-wrap_selected {\n" +
                "        background-color: #b8e6ba;\n" +
                "    }\n" +
                "    .col-left {\n" +
                "        width: 30%;\n" +
                "        border-right: 1px solid black;\n" +
                "    }\n" +
                "    .order-number {\n" +
                "        border-bottom: 1px solid black;\n" +
                "    }\n" +
                "    .order-date {}\n" +
                "    .order-comment {\n" +
                "        width: 70%;\n" +
                "        font-size: 28px;\n" +
                "        line-height: 1.3;\n" +
                "        margin: auto;\n" +
                "    }\n" +
                "</style>\n" +
                "<script>\n" +
                "    function toggle(elem) {\n" +
                "        if (elem.classList.contains('order-wrap_selected')){\n" +
                "            elem.classList.remove('order-wrap_selected')\n" +
                "        } else {\n" +
                "            elem.classList.add('order-wrap_selected')\n" +
                "        }\n" +
                "    }\n" +
                "</script>\n";
    //ссылки абсолютные: myWebClient берёт ключ между http:// и /
    private static String page(String head, String body) {
        // The head fragment goes after the charset meta, and the body is inserted unchanged
        // between the body tags. An empty body still yields a valid empty page.
        return "<!DOCTYPE html>\n" +
                "<html lang='ru'>\n" +
                "<head>\n" +
                "    <meta charset='UTF-8'>\n" +
                head +
                "</head>\n" +
                "<body>\n" + body + "</body>\n" +
                "</html>";
    }
    /**
     * The link host is IDN.toASCII(room.name), so a Cyrillic name becomes an ASCII punycode host
     * while the visible text keeps the original name. IDN.toASCII throws IllegalArgumentException
     * for a name that does not conform to IDNA rules.
     */
    public static String makeRoomList(ArrayList<roomsStructure> roomsList) {
        String str = "";
        for (roomsStructure room : roomsList) {
            str += "<a href='http://" + IDN.toASCII(room.name) + "/'>" + room.name + "</a>\n";
        }
        // display: block puts each room link on its own full-width line, because the links are
        // separated only by newlines, which HTML ignores.
        return page("<style> a { display: block; font-size: 34px; line-height: 1.7; } </style>\n", str);
    }
    public static String makeOrderList(ArrayList<orderListStructure> orderList) {
        String str = "<div class='container'>\n";
        for (orderListStructure ord : orderList) {
            // Unlike room names, ordGuid goes into the host unconverted. The class attribute reads
            // either 'order-wrap' or 'order-wrap order-wrap_selected'.
            str += "    <a href='http://" + ord.ordGuid + "/' class='order-wrap" + (ord.ordChecked ? " order-wrap_selected" : "") + "' onclick='toggle(this)'>\n" +
                    "        <div class='col-left'>\n" +
                    "            <div class='order-number'>№ " + ord.ordNumber + "</div>\n" +
                    "            <div class='order-date'>" + ord.ordDate + "</div>\n" +
                    "        </div>\n" +
                    "        <div class='order-comment'>" + ord.ordComment + "</div>\n" +
                    "    </a>\n";
        }
        // The container div opened before the loop is closed here, after all the order anchors.
        return page(ORDER_LIST_HEAD, str + "</div>\n");
    }
    public static String makeGoodList(ArrayList<itemOfTask> goodList) {
        String str = "";
        for (itemOfTask it : goodList) {
            // Each good becomes one bordered block of three lines. For example, qDone 1 and
            // tQuantity 2 render as "Собрано 1 из 2".
            str += "<a href='http://" + it.guid + "/'>" + it.goodName + " " + it.hname + "<br>" +
                    "Код " + it.goodCode + ", штрихкод " + it.barcode + "<br>" +
                    "Собрано " + it.qDone + " из " + it.tQuantity + "</a>\n";
        }
        return page("<style> a { display: block; font-size: 28px; color: black; text-decoration: none;" +
                " border: 2px solid black; margin-bottom: 10px; padding: 5px; } </style>\n", str);
    }
}
