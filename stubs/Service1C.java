// Заглушка (stand-in) HTTP-сервиса 1С:Предприятие склада, которого здесь нет:
// отвечает на POST /sm.ut/hs/stock/<метод> по данным stubs/data.json,
// собранное количество хранит в памяти. Запуск: Service1C <порт>.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service1C {
    public static final String BASE = "/sm.ut/hs/stock/";
    private final JSONObject data;

    public Service1C(JSONObject data) {
        this.data = data;
    }

    public static HttpServer start(int port) throws IOException, JSONException {
        Service1C service = new Service1C(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            int code = 200;
            try {
                answer = service.answer(exchange.getRequestURI().getPath().substring(BASE.length()), body);
                if (answer == null) {
                    code = 404;
                    answer = "Метод не найден";
                }
            } catch (JSONException e) {
                code = 400;
                answer = e.getMessage();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("Заглушка 1С: http://127.0.0.1:" + args[0] + BASE);
    }

    synchronized String answer(String method, String body) throws JSONException {
        JSONObject request;
        switch (method) {
            case "getWHlist":
                JSONArray names = new JSONArray();
                for (JSONObject wh : list(data, "warehouses")) {
                    names.put(wh.getString("name"));
                }
                return names.toString();
            case "getRooms":
                request = new JSONObject(body);
                JSONArray rooms = new JSONArray();
                for (JSONObject wh : list(data, "warehouses")) {
                    if (wh.getString("name").equals(request.getString("WHname"))) {
                        for (JSONObject room : list(wh, "rooms")) {
                            rooms.put(new JSONObject().put("id", room.get("id")).put("name", room.get("name")).put("guid", room.get("guid")));
                        }
                    }
                }
                return rooms.toString();
            case "getOrderList":
                List<String> checked = strings(new JSONArray(body));
                JSONArray orders = new JSONArray();
                for (JSONObject order : list(data, "orders")) {
                    orders.put(new JSONObject().put("ordGuid", order.get("guid")).put("ordDate", order.get("date"))
                            .put("ordNumber", order.get("number")).put("ordComment", order.get("comment"))
                            .put("checked", checked.contains(order.getString("guid"))));
                }
                return orders.toString();
            case "autorize":
                for (JSONObject user : list(data, "users")) {
                    if (user.getString("badge").equals(body)) {
                        return new JSONObject().put("Error", false).put("ErrorDes", "")
                                .put("userGuid", user.get("guid")).put("userName", user.get("name")).toString();
                    }
                }
                return error("Пользователь не найден");
            case "getRoomMap":
                request = new JSONObject(body);
                JSONObject room = room(request.getString("room"));
                if (room == null) {
                    return html("Помещение не найдено");
                }
                String racks = row("Линия", "Стеллаж", "Штрихкод", "Осталось");
                for (JSONObject rack : list(room, "racks")) {
                    int left = 0;
                    for (JSONObject cell : list(rack, "cells")) {
                        left += left(cell, request);
                    }
                    racks += row(rack.getString("line"), rack.getString("rack"), rack.getString("barcode"), "" + left);
                }
                return html(room.getString("name") + "<table>" + racks + "</table>");
            case "getRack":
                request = new JSONObject(body);
                for (JSONObject rack : racks(request)) {
                    String cells = row("Ячейка", "Штрихкод", "Осталось");
                    boolean found = rack.getString("barcode").equals(request.getString("barcode"));
                    for (JSONObject cell : list(rack, "cells")) {
                        found |= cell.getString("barcode").equals(request.getString("barcode"));
                        cells += row(cell.getString("name"), cell.getString("barcode"), "" + left(cell, request));
                    }
                    if (found) {
                        return new JSONObject().put("Error", false).put("line", rack.get("line")).put("rack", rack.get("rack"))
                                .put("htmlString", html("<table>" + cells + "</table>")).toString();
                    }
                }
                return error("Стеллаж не найден");
            case "getCellTask":
                request = new JSONObject(body);
                for (JSONObject rack : racks(request)) {
                    if (!rack.getString("line").equals(request.getString("line")) || !rack.getString("rack").equals(request.getString("rack"))) {
                        continue;
                    }
                    for (JSONObject cell : list(rack, "cells")) {
                        if (!cell.getString("barcode").equals(request.getString("barcode"))) {
                            continue;
                        }
                        JSONArray arr = new JSONArray();
                        for (JSONObject line : openLines(cell, request)) {
                            JSONObject good = good(line.getString("good"));
                            arr.put(new JSONObject().put("iGuid", line.get("guid")).put("iBarcode", good.get("barcode"))
                                    .put("iCellGuid", cell.get("guid")).put("iQuan", line.get("quan")).put("iQDone", line.get("done"))
                                    .put("goodName", good.get("name")).put("hname", good.get("hname"))
                                    .put("goodCode", good.get("code")).put("lastBarcode", cell.get("barcode")));
                        }
                        return new JSONObject().put("Error", false).put("cell", cell.get("name")).put("arr", arr).toString();
                    }
                }
                return error("Ячейка не найдена");
            case "postGoodBarcode":
                JSONObject line = line(new JSONObject(body).getString("guid"));
                if (line == null || line.getInt("done") >= line.getInt("quan")) {
                    return error("Строка задания не найдена или уже собрана");
                }
                line.put("done", line.getInt("done") + 1);
                return new JSONObject().put("Error", false).put("ErrorDes", "").toString();
            case "getCardInfo":
                line = line(body);
                if (line == null) {
                    return html("Товар не найден");
                }
                JSONObject good = good(line.getString("good"));
                return html("<h3>" + good.getString("name") + "</h3><table>" + row("Характеристика", good.getString("hname"))
                        + row("Код", good.getString("code")) + row("Штрихкод", good.getString("barcode"))
                        + row("Собрано", line.getInt("done") + " из " + line.getInt("quan")) + "</table>");
        }
        return null;
    }

    //открытые строки задания ячейки по отмеченным заказам (ни одного - все заказы)
    private List<JSONObject> openLines(JSONObject cell, JSONObject request) throws JSONException {
        List<String> orders = strings(request.getJSONArray("mass"));
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject line : list(data, "tasks")) {
            if (line.getString("cell").equals(cell.getString("guid")) && line.getInt("done") < line.getInt("quan")
                    && (orders.isEmpty() || orders.contains(line.getString("order")))) {
                lines.add(line);
            }
        }
        return lines;
    }

    private int left(JSONObject cell, JSONObject request) throws JSONException {
        int left = 0;
        for (JSONObject line : openLines(cell, request)) {
            left += line.getInt("quan") - line.getInt("done");
        }
        return left;
    }

    //имя комнаты без учёта регистра: web view пишет хост ссылки строчными
    private JSONObject room(String name) throws JSONException {
        for (JSONObject wh : list(data, "warehouses")) {
            for (JSONObject room : list(wh, "rooms")) {
                if (room.getString("name").equalsIgnoreCase(name)) {
                    return room;
                }
            }
        }
        return null;
    }

    //стеллажи комнаты запроса, у неизвестной комнаты - ни одного
    private List<JSONObject> racks(JSONObject request) throws JSONException {
        JSONObject room = room(request.getString("room"));
        return room == null ? new ArrayList<JSONObject>() : list(room, "racks");
    }

    private JSONObject line(String guid) throws JSONException {
        for (JSONObject line : list(data, "tasks")) {
            if (line.getString("guid").equalsIgnoreCase(guid)) {
                return line;
            }
        }
        return null;
    }

    private JSONObject good(String code) throws JSONException {
        for (JSONObject good : list(data, "goods")) {
            if (good.getString("code").equals(code)) {
                return good;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONObject object, String key) throws JSONException {
        JSONArray array = object.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static String error(String text) throws JSONException {
        return new JSONObject().put("Error", true).put("ErrorDes", text).toString();
    }

    private static String row(String... cells) {
        return "<tr><td>" + String.join("</td><td>", cells) + "</td></tr>";
    }

    private static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset='UTF-8'></head><body>" + body + "</body></html>";
    }
}
