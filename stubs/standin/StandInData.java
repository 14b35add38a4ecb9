// Stand-in data and endpoint logic for StandInServer: what the app's backend, the geocoders, the
// weather, Foursquare and flight-search services answer, each computed from the request and the
// small data set below (three regions, a few addresses, venues, products, pages, coupons, flights) and the
// regions' street extracts in maps/ (hand-written .osm and the mapsforge .map that osmosis made from each).
package standin;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.StandInServer.Posted;
import standin.StandInServer.Reply;

import static standin.StandInServer.route;

/**
 * Answers the app's HTTP requests in place of its backend and of the geocoding, weather, venue and
 * flight-search services it calls. register hands each URL pattern and its handler to
 * StandInServer.route; each handler gets the parsed request and the regex match, and returns a
 * JSON object or array, raw bytes, or a Reply that carries a status. Handlers that take a post set
 * its accepted flag, and later reads (ratings, gallery photos, uploaded routes, order and contact
 * counts) rebuild their state from StandInServer.posted() through accepted, so they reflect only
 * accepted posts made before them. A flight search is stored in SEARCHES under a random id that
 * flightResults looks up. Each region's offline map zip is built on its first request under a lock
 * and reused while the file exists.
 */
@SuppressWarnings("unchecked")
final class StandInData {

    static final String BASE = "http://app-server.example";
    static final Map<String, JSONObject> SEARCHES = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

    static final class Region {
        final String id, en, ru, code, iata, phone, language, mapPaid;
        final double west, south, east, north, lat, lon;
        final int[] color, max, min;
        final int currentC;

        Region(String id, String en, String ru, String code, String iata, String phone, String language, String mapPaid,
               double[] box, int[] color, int currentC, int[] max, int[] min) {
            this.id = id; this.en = en; this.ru = ru; this.code = code; this.iata = iata; this.phone = phone;
            this.language = language; this.mapPaid = mapPaid;
            west = box[0]; south = box[1]; east = box[2]; north = box[3]; lat = box[4]; lon = box[5];
            this.color = color; this.currentC = currentC; this.max = max; this.min = min;
        }
    }

    /** Each region's own default language, and whether its offline map is paid ("1") for other languages. */
    static final Region[] REGIONS = {
        new Region("1585", "Saint Petersburg", "Санкт-Петербург", "spb", "LED", "+78120000000", "ru", "1",
                new double[]{29.4, 59.6, 31.2, 60.2, 59.9386, 30.3141}, new int[]{33, 150, 243}, 12,
                new int[]{14, 15, 13, 16, 17, 15, 12}, new int[]{6, 7, 6, 8, 9, 7, 5}),
        new Region("1586", "Moscow", "Москва", "msk", "MOW", "+74950000000", "ru", "0",
                new double[]{37.3, 55.5, 37.9, 56.0, 55.7558, 37.6173}, new int[]{229, 57, 53}, 15,
                new int[]{17, 18, 16, 19, 20, 18, 15}, new int[]{8, 9, 8, 10, 11, 9, 7}),
        new Region("1587", "Kazan", "Казань", "kzn", "KZN", "+78430000000", "ru", "0",
                new double[]{48.8, 55.6, 49.4, 56.0, 55.7963, 49.1088}, new int[]{67, 160, 71}, 13,
                new int[]{16, 16, 15, 18, 19, 17, 14}, new int[]{7, 8, 6, 9, 10, 8, 6}),
    };

    /** Addresses for the geocoders: id, English, Russian, latitude, longitude. Venues add a category and a phone. */
    static final Object[][] ADDRESSES = {
        {"a1", "Nevsky Prospekt, 28, Saint Petersburg", "Невский проспект, 28, Санкт-Петербург", 59.9358, 30.3259},
        {"a2", "Palace Square, 2, Saint Petersburg", "Дворцовая площадь, 2, Санкт-Петербург", 59.9390, 30.3158},
        {"a3", "Moskovsky Prospekt, 100, Saint Petersburg", "Московский проспект, 100, Санкт-Петербург", 59.8803, 30.3190},
        {"a4", "Red Square, 1, Moscow", "Красная площадь, 1, Москва", 55.7539, 37.6208},
        {"a5", "Tverskaya Street, 7, Moscow", "Тверская улица, 7, Москва", 55.7577, 37.6110},
        {"a6", "Bauman Street, 1, Kazan", "улица Баумана, 1, Казань", 55.7890, 49.1210},
    };
    static final Object[][] VENUES = {
        {"4b0587f3f964a520d5a922e3", "Gostiny Dvor", "Гостиный двор", 59.9341, 30.3338, "4bf58dd8d48988d1fd941735", "+7 812 630-54-08"},
        {"4c0e41b6b1b676b0ac86a0c9", "Galeria", "Галерея", 59.9271, 30.3604, "4bf58dd8d48988d1fd941735", "+7 812 643-31-72"},
        {"4b0587f2f964a520bda922e3", "State Hermitage Museum", "Эрмитаж", 59.9398, 30.3146, "4bf58dd8d48988d181941735", "+7 812 710-90-79"},
        {"4b4d8e1ef964a52064d426e3", "GUM", "ГУМ", 55.7547, 37.6215, "4bf58dd8d48988d1fd941735", "+7 495 788-43-43"},
        {"4e1c3b2fd4c07d0e8c2c4f26", "Koltso", "Кольцо", 55.7870, 49.1228, "4bf58dd8d48988d1fd941735", ""},
    };
    /** id, category, English, Russian, price, special price (0 none), English text, Russian text, parameter. */
    static final Object[][] PRODUCTS = {
        {"101", "1", "Matryoshka", "Матрёшка", 1200, 990, "Five wooden dolls, painted by hand.", "Пять деревянных кукол, расписанных вручную.", "15 cm"},
        {"102", "1", "Fridge magnet", "Магнит на холодильник", 250, 0, "A drawbridge at night.", "Разведённый мост ночью.", "5 cm"},
        {"103", "1", "City map poster", "Плакат с картой города", 700, 0, "The old town in 1850.", "Старый город в 1850 году.", "60 cm"},
        {"201", "2", "Boat tour of the canals", "Прогулка по каналам", 1500, 1300, "One hour on the rivers and canals.", "Час по рекам и каналам.", "60 min"},
        {"202", "2", "Walking tour of the centre", "Пешая экскурсия по центру", 900, 0, "Two hours with a guide.", "Два часа с гидом.", "120 min"},
    };
    static final String[][] PAGES = {
        {"1", "About the city", "О городе", "The city stands on the delta of the river, on more than forty islands.", "Город стоит в дельте реки, на более чем сорока островах."},
        {"2", "How to get there", "Как добраться", "By train from the main station or by plane to the airport.", "Поездом до главного вокзала или самолётом до аэропорта."},
    };
    /** coupon_id, app id, type, name, English text, Russian text, code, server_id, map_id, latitude, longitude. */
    static final String[][] COUPONS = {
        {"17", "1585", "food", "Cafe Neva", "-20% on lunch", "-20% на обед", "LUNCH20", "101", "1", "59.9358", "30.3259"},
        {"18", "1585", "events", "Jazz Club", "Second ticket free", "Второй билет бесплатно", "JAZZ2", "102", "1", "59.9310", "30.3450"},
        {"19", "1585", "tourism", "Canal Boats", "-15% on boat tours", "-15% на прогулки по каналам", "BOAT15", "103", "1", "59.9390", "30.3280"},
        {"20", "1586", "beauty", "Salon Arbat", "-10% on haircuts", "-10% на стрижки", "HAIR10", "201", "5", "55.7520", "37.5930"},
    };
    /** app id, English title, Russian title, English description, Russian description, days (";") of point server ids (","). */
    static final String[][] ROUTES = {
        {"1585", "Two days in the centre", "Два дня в центре", "Palace Square, the Hermitage, Nevsky Prospekt", "Дворцовая площадь, Эрмитаж, Невский проспект", "101,102,103;104,105"},
        {"1585", "Islands", "Острова", "Vasilievsky and Petrogradsky islands", "Васильевский и Петроградский острова", "106,107"},
        {"1586", "The Kremlin walk", "Прогулка по Кремлю", "Red Square and the Kremlin", "Красная площадь и Кремль", "201,202"},
    };
    /** carrier, from, to, departure time, minutes, fare. */
    static final String[][] FLIGHTS = {
        {"SU", "LED", "MOW", "07:55", "85", "4200"}, {"S7", "LED", "MOW", "13:10", "90", "3600"},
        {"SU", "MOW", "LED", "09:30", "85", "4300"}, {"S7", "MOW", "LED", "18:40", "90", "3500"},
        {"SU", "MOW", "KZN", "10:20", "95", "3900"}, {"UT", "KZN", "MOW", "12:15", "100", "3700"},
        {"SU", "LED", "KZN", "11:00", "150", "6100"}, {"SU", "KZN", "LED", "15:30", "155", "6000"},
        {"S7", "MOW", "AER", "08:40", "170", "5200"}, {"S7", "AER", "MOW", "14:00", "170", "5100"},
    };
    /** Point server_id, ratings up and down, then file, author and licence of each picture of its gallery. */
    static final String[][] POINTS = {
        {"101", "5", "1", "hermitage.jpg", "Hermitage archive", "CC BY-SA 4.0", "palace_square.jpg", "I. Petrov", "CC BY 4.0"},
        {"102", "2", "0"}, {"103", "0", "0", "kunstkamera.jpg", "City guide team", "CC BY-SA 4.0"}, {"201", "1", "0"}, {"202", "0", "0"},
    };
    static final String[][] PLACES = {
        {"LED", "Saint Petersburg", "Санкт-Петербург"}, {"MOW", "Moscow", "Москва"}, {"KZN", "Kazan", "Казань"},
        {"AER", "Sochi", "Сочи"}, {"SU", "Aeroflot", "Аэрофлот"}, {"S7", "S7 Airlines", "S7 Airlines"}, {"UT", "UTair", "ЮТэйр"},
    };

    private StandInData() {
    }

    static void register() {
        route("api\\.(app-server|service)\\.example/api\\.php", StandInData::startData);
        route("app-server\\.example/api/getLeftMenu/lang/([^/]+)/appId/(\\w+)/?", StandInData::leftMenu);
        route("(service|mt\\.catalog|app-server)\\.example/appsRelations/api/getList/module/(\\d+)/v/(\\d+)/?", StandInData::appsRelations);
        route("[\\w.-]+\\.example/map/api/saveDataFromApp/?", StandInData::saveData);
        route("maps-backend\\.example/map/api/getMoreInfo/id/(\\d+)/?", StandInData::moreInfo);
        route("maps-backend\\.example/map/api/photo/(\\d+)/?", StandInData::photo);
        route("app-server\\.example/api/getContacts/map/(\\d+)/?", (r, m) -> obj("map_url", m.group(1)));
        route("mt\\.mapservice\\.example/contactUs/api/contactSender/?", StandInData::contactSender);
        route("guides\\.example/gid/api/getList/lang/([^/]+)/appId/(\\w+)/?", StandInData::routes);
        route("routes\\.example/gid/api/saveNewRouter/lang/([^/]+)/appId/(\\w+)/?", StandInData::uploadRoute);
        route("delivery-server\\.example/api/json\\.php", StandInData::deliveryTypes);
        route("app-server\\.example/api/getProducts/category/(\\w+)(?:/lang/([^/]+))?/?", StandInData::products);
        route("app-server\\.example/api/getProduct/id/(\\w+)(?:/lang/([^/]+))?/?", StandInData::product);
        route("app-server\\.example/api/getPage/id/(\\w+)(?:/lang/([^/]+))?/?", StandInData::page);
        route("app-server\\.example/api/getCoupons/lang/([^/]+)/appId/(\\w+)/?", StandInData::coupons);
        route("app-server\\.example/files/coupon_(\\d+)(\\.jpg|_crop\\.jpg|_icon\\.png)", StandInData::couponPicture);
        route("geocode-maps\\.yandex\\.ru/1\\.x/?", StandInData::yandex);
        route("dev\\.virtualearth\\.net/REST/v1/Locations/?", StandInData::bing);
        route("api\\.worldweatheronline\\.com/free/v2/weather\\.ashx", StandInData::weather);
        route("api\\.foursquare\\.com/v2/venues/search/?", StandInData::foursquare);
        route("api\\.travelpayouts\\.com/whereami/?", StandInData::whereami);
        route("api\\.travelpayouts\\.com/v1/flight_search/?", StandInData::flightSearch);
        route("api\\.travelpayouts\\.com/v1/flight_search_results/?", StandInData::flightResults);
    }

    // ----- the app's backend

    static Object startData(Posted r, Matcher m) throws Exception {
        if (!"getMainMenu".equals(r.query.get("action"))) return new Reply(400, error("unknown action"));
        Region region = region(r.query.get("appId"));
        if (region == null) return new Reply(404, error("unknown appId"));
        String lang = r.query.getOrDefault("lang", "en");
        JSONObject o = obj("latitude_center", String.valueOf(region.lat), "longitude_center", String.valueOf(region.lon),
                "map_border_left", String.valueOf(region.west), "map_border_right", String.valueOf(region.east),
                "map_border_bottom", String.valueOf(region.south), "map_border_top", String.valueOf(region.north),
                "titleColor", arr(region.color[0], region.color[1], region.color[2]), "telephone", region.phone,
                "showCart", 1, "is_show_ads", "0", "start_default_language", region.language, "map_setting_type_server", 2,
                "top_banner_url", BASE + "/files/banner_" + region.code + ".jpg",
                "banner_author", t(lang, "Photo: ", "Фото: ") + name(region, lang) + t(lang, " city archive", ", городской архив"));
        File db = new File(StandInServer.filesDir(), "main" + region.id + ".sqlite");
        if (!db.isFile()) db = new File(StandInServer.filesDir(), "main.sqlite");
        if (db.isFile()) {
            o.put("sqlite_url", BASE + "/files/" + db.getName());
            o.put("sqlite_hash", md5(db));
            o.put("sqlite_size", db.length());
        }
        // The app downloads offline_map_url with ".zip" read as "-v2.zip", and reads the sizes in bytes.
        o.put("offline_map_name", region.code + ".zip");
        o.put("offline_map_url", BASE + "/files/" + region.code + ".zip");
        o.put("offline_map_file_size_v2", String.valueOf(offlineMap(region).length()));
        o.put("is_offline_map_paid", region.mapPaid);
        // A newer build of the app, published as files/appid<id>-v<version>.apk, is announced.
        for (String name : StandInServer.filesDir().list()) {
            if (!name.matches("appid" + region.id + "-v\\d+\\.apk")) continue;
            int version = Integer.parseInt(name.substring(name.lastIndexOf('v') + 1, name.length() - 4));
            if (version > ((Number) o.getOrDefault("account_version", 0)).intValue()) {
                o.put("account_version", version);
                o.put("update_url", "market://details?id=com.beldario.appid" + region.id);
            }
        }
        return o;
    }

    /**
     * The region's offline map package, files/<code>-v2.zip, made once from maps/<code>.osm: <code>-gh/<code>.map
     * and the walking graph GraphHopper builds from the same streets in <code>-gh/<code>/.
     */
    static synchronized File offlineMap(Region region) throws Exception {
        File zip = new File(StandInServer.filesDir(), region.code + "-v2.zip");
        if (zip.isFile()) {
            return zip;
        }
        Path work = Files.createTempDirectory("standin-map");
        Path osm = work.resolve(region.code + ".osm");
        Files.write(osm, StandInServer.readAll(StandInData.class.getResourceAsStream("/standin/maps/" + region.code + ".osm")));
        File graph = work.resolve(region.code).toFile();
        GraphHopper hopper = new GraphHopper().setInMemory().setEncodingManager(new EncodingManager("foot"))
                .setCHWeighting("fastest").setGraphHopperLocation(graph.getPath()).setOSMFile(osm.toString());
        hopper.setMinNetworkSize(0, 0);
        hopper.importOrLoad();
        hopper.close();
        File part = new File(zip.getPath() + ".part");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(part))) {
            String folder = region.code + "-gh/";
            out.putNextEntry(new ZipEntry(folder + region.code + ".map"));
            out.write(StandInServer.readAll(StandInData.class.getResourceAsStream("/standin/maps/" + region.code + ".map")));
            for (File f : graph.listFiles()) {
                out.putNextEntry(new ZipEntry(folder + region.code + "/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        for (File f : graph.listFiles()) f.delete();
        graph.delete();
        Files.delete(osm);
        Files.delete(work);
        Files.move(part.toPath(), zip.toPath());
        return zip;
    }

    static Object leftMenu(Posted r, Matcher m) {
        String lang = m.group(1);
        if (region(m.group(2)) == null) return new Reply(404, error("unknown appId"));
        return arr(obj("item_name", t(lang, "About the city", "О городе"), "item_type", "static", "item_url", BASE + "/api/getPage/id/1/lang/" + lang, "button_id", "1"),
                obj("item_name", t(lang, "Souvenirs", "Сувениры"), "item_type", "product", "item_url", BASE + "/api/getProducts/category/1/lang/" + lang, "button_id", "2"),
                obj("item_name", t(lang, "Other cities", "Другие города"), "item_type", "apps_relations",
                        "item_url", BASE + "/appsRelations/api/getList/module/35561/v/1/?lang=" + lang, "button_id", "3"),
                obj("item_name", t(lang, "Flights", "Авиабилеты"), "item_type", "flights", "item_url", "", "button_id", "4"));
    }

    /** Regions (RegionBindActivity) and the related apps (NewBindActivity) share one list. */
    static Object appsRelations(Posted r, Matcher m) {
        JSONArray list = new JSONArray();
        if (!m.group(2).equals("35561")) return list;
        String lang = r.query.getOrDefault("lang", "en");
        for (Region g : REGIONS) {
            list.add(obj("id", g.id, "name", name(g, lang), "package", "com.beldario.appid" + g.id,
                    "coordinate_1", String.valueOf(g.west), "coordinate_2", String.valueOf(g.south),
                    "coordinate_3", String.valueOf(g.east), "coordinate_4", String.valueOf(g.north)));
        }
        return list;
    }

    static Object deliveryTypes(Posted r, Matcher m) {
        if (!"get_delivery_condition".equals(r.query.get("option"))) return new Reply(400, error("unknown option"));
        Region region = region(r.query.get("app_id"));
        if (region == null) return obj("delivery_types", new JSONArray());
        String lang = r.query.getOrDefault("lang", "en");
        return obj("delivery_types", arr(
                obj("name", t(lang, "Courier", "Курьер"), "type", "courier", "description", t(lang, "Within ", "По городу ") + name(region, lang) + t(lang, ", next day", ", на следующий день")),
                obj("name", t(lang, "Pickup", "Самовывоз"), "type", "pickup", "description", t(lang, "Call ", "Звоните ") + region.phone),
                obj("name", t(lang, "Post", "Почта"), "type", "post", "description", "")));
    }

    /** Ratings, reviews, photos, orders and new objects; all answer {status, message, type}. */
    static Object saveData(Posted r, Matcher m) {
        if (!"POST".equals(r.method)) return new Reply(405, error("POST only"));
        String type = r.get("type");
        if (type == null) type = "send_offer".equals(r.get("action")) ? "cart" : r.get("factName") != null ? "object" : "";
        String serverId = r.get("server_id");
        String message = null;
        if (type.equals("rating") && !empty(serverId) && Arrays.asList("1", "-1", "0").contains(r.get("add"))) {
            r.accepted = true;
            int rating = 0;
            for (Posted p : accepted("saveDataFromApp", type, serverId)) rating += Integer.parseInt(p.get("add"));
            message = "rating of " + serverId + ": " + rating;
        } else if (type.equals("review") && !empty(serverId) && !empty(r.get("review"))) {
            r.accepted = true;
            message = "review " + accepted("saveDataFromApp", type, serverId).size() + " of " + serverId;
        } else if (type.equals("photo") && !empty(serverId) && r.files.get("image") != null && r.files.get("image").length > 0) {
            r.accepted = true;
            message = "photo " + accepted("saveDataFromApp", type, serverId).size() + " of " + serverId + ", " + r.files.get("image").length + " bytes";
        } else if (type.equals("cart")) {
            message = order(r);
        } else if (type.equals("object") && !empty(r.get("factName")) && number(r.get("latitude")) && number(r.get("longitude"))) {
            r.accepted = true;
            message = "object " + r.get("factName") + " at " + r.get("latitude") + "," + r.get("longitude");
        }
        return obj("status", r.accepted ? "success" : "error", "message", r.accepted ? message : "missing or wrong fields", "type", type);
    }

    private static String order(Posted r) {
        List<String> known = Arrays.asList("delivery_type", "index", "city", "street", "house", "flat", "name", "telephone", "email", "app_id", "action");
        int items = 0;
        long total = 0;
        for (String[] f : r.fields) {
            if (known.contains(f[0])) continue;
            Object[] product = find(PRODUCTS, f[0]);
            if (product == null || !f[1].matches("[1-9]\\d{0,5}")) return null;
            int amount = Integer.parseInt(f[1]);
            items += amount;
            total += (long) amount * ((Integer) product[5] > 0 ? (Integer) product[5] : (Integer) product[4]);
        }
        if (items == 0 || empty(r.get("name")) || empty(r.get("telephone")) || region(r.get("app_id")) == null) return null;
        r.accepted = true;
        return "order " + accepted("saveDataFromApp", null, null).stream().filter(p -> "send_offer".equals(p.get("action"))).count()
                + ": " + items + " items, " + total;
    }

    /** A point's "more info": its ratings with the votes posted so far, and its gallery with the photos posted. */
    static Object moreInfo(Posted r, Matcher m) {
        String[] point = null;
        for (String[] p : POINTS) if (p[0].equals(m.group(1))) point = p;
        if (point == null) return new Reply(404, error("unknown point " + m.group(1)));
        int plus = Integer.parseInt(point[1]), minus = Integer.parseInt(point[2]);
        for (Posted p : accepted("saveDataFromApp", "rating", point[0])) {
            plus += "1".equals(p.get("add")) ? 1 : 0;
            minus += "-1".equals(p.get("add")) ? 1 : 0;
        }
        JSONArray gallery = new JSONArray();
        for (int i = 3; i + 2 < point.length; i += 3) {
            gallery.add(obj("picture_url", BASE + "/files/" + point[i], "author", point[i + 1], "pictureLicense", point[i + 2],
                    "authorLink", point[i + 1], "picLink", point[i]));
        }
        List<Posted> all = StandInServer.posted();
        for (Posted p : accepted("saveDataFromApp", "photo", point[0])) {
            String url = "http://maps-backend.example/map/api/photo/" + all.indexOf(p);
            gallery.add(obj("picture_url", url, "author", "", "pictureLicense", "", "authorLink", "", "picLink", url));
        }
        return obj("id", point[0], "rating_plus", plus, "rating_minus", minus, "gallery", gallery);
    }

    /** A photo posted to saveDataFromApp, by its place among the posted requests. */
    static Object photo(Posted r, Matcher m) {
        List<Posted> all = StandInServer.posted();
        int i = Integer.parseInt(m.group(1));
        return i < all.size() && all.get(i).files.get("image") != null ? all.get(i).files.get("image") : new Reply(404, error("no photo " + i));
    }

    static Object contactSender(Posted r, Matcher m) {
        if (!"POST".equals(r.method)) return new Reply(405, error("POST only"));
        r.accepted = !empty(r.get("name")) && r.get("email") != null && r.get("email").matches("[^@\\s]+@[^@\\s]+");
        JSONObject o = obj("status", r.accepted ? "success" : "error", "type", "contact",
                "message", r.accepted ? "request " + accepted("contactSender", null, null).size() + " from " + r.get("name") : "name and e-mail required");
        return r.accepted ? o : new Reply(400, o);
    }

    static Object routes(Posted r, Matcher m) throws Exception {
        String lang = m.group(1);
        JSONArray list = new JSONArray();
        for (String[] route : ROUTES) {
            if (!route[0].equals(m.group(2))) continue;
            JSONArray days = new JSONArray();
            for (String day : route[5].split(";")) days.add(arr((Object[]) day.split(",")));
            list.add(obj("title", t(lang, route[1], route[2]), "description", t(lang, route[3], route[4]), "points", days));
        }
        for (Posted p : accepted("saveNewRouter", null, null)) {
            if (p.path.matches(".*/appId/" + m.group(2) + "/?")) list.add(new JSONParser().parse(p.get("json")));
        }
        return list;
    }

    static Object uploadRoute(Posted r, Matcher m) {
        if (!"POST".equals(r.method)) return new Reply(405, error("POST only"));
        Object route = null;
        try {
            route = new JSONParser().parse(String.valueOf(r.get("json")));
        } catch (Exception e) {
            // stays null
        }
        if (route instanceof Map && !empty((String) ((Map) route).get("title")) && ((Map) route).get("points") instanceof List
                && !((List) ((Map) route).get("points")).isEmpty() && ((List<Object>) ((Map) route).get("points")).stream().allMatch(d -> d instanceof List)) {
            r.accepted = true;
            return obj("status", "success", "type", "route", "message", "route " + accepted("saveNewRouter", null, null).size() + " saved");
        }
        return new Reply(400, obj("status", "error", "type", "route", "message", "title and points required"));
    }

    static Object products(Posted r, Matcher m) {
        String lang = lang(r, m, 2);
        JSONArray items = new JSONArray();
        for (Object[] p : PRODUCTS) {
            if (!p[1].equals(m.group(1))) continue;
            items.add(obj("title", t(lang, (String) p[2], (String) p[3]), "price", price(lang, p[4]),
                    "special_price", (Integer) p[5] > 0 ? price(lang, p[5]) : "", "pic_url", BASE + "/files/product_" + p[0] + ".png",
                    "item_url", BASE + "/api/getProduct/id/" + p[0] + "/lang/" + lang));
        }
        return obj("items", items);
    }

    static Object product(Posted r, Matcher m) {
        String lang = lang(r, m, 2);
        Object[] p = find(PRODUCTS, m.group(1));
        if (p == null) return new Reply(404, error("unknown product"));
        return obj("product_id", p[0], "product_name", t(lang, (String) p[2], (String) p[3]), "product_price", price(lang, p[4]),
                "product_special_price", (Integer) p[5] > 0 ? price(lang, p[5]) : "", "product_pic", BASE + "/files/product_" + p[0] + ".png",
                "product_text", t(lang, (String) p[6], (String) p[7]),
                "product_parameters", arr(obj("title", t(lang, "Size: ", "Размер: ") + p[8])),
                "product_buttons", arr(obj("name", t(lang, "Details", "Характеристики"), "icon", "", "type", "product_info"),
                        obj("name", t(lang, "Description", "Описание"), "icon", "", "type", "product_description"),
                        obj("name", t(lang, "Call", "Позвонить"), "icon", "", "type", "make_call"),
                        obj("name", t(lang, "To cart", "В корзину"), "icon", "", "type", "busket")));
    }

    static Object page(Posted r, Matcher m) {
        String lang = lang(r, m, 2);
        for (String[] p : PAGES) {
            if (p[0].equals(m.group(1))) {
                return obj("title", t(lang, p[1], p[2]), "text", t(lang, p[3], p[4]), "pic_url", BASE + "/files/page_" + p[0] + ".jpg");
            }
        }
        return new Reply(404, error("unknown page"));
    }

    static Object coupons(Posted r, Matcher m) {
        String lang = m.group(1);
        List<String> categories = Arrays.asList(r.query.getOrDefault("categories", "").split(","));
        JSONArray list = new JSONArray();
        for (String[] c : COUPONS) {
            if (!c[1].equals(m.group(2)) || !categories.contains(c[2])) continue;
            list.add(obj("coupon_id", c[0], "type", c[2], "name", c[3], "text", t(lang, c[4], c[5]), "code", c[6],
                    "site", "http://coupon" + c[0] + ".example", "phone", region(c[1]).phone, "server_id", c[7], "map_id", c[8],
                    "latitude", c[9], "longitude", c[10], "pic_url", BASE + "/files/coupon_" + c[0] + ".jpg",
                    "pic_url_crop", BASE + "/files/coupon_" + c[0] + "_crop.jpg", "icon_url", BASE + "/files/coupon_" + c[0] + "_icon.png"));
        }
        return obj("coupons", list);
    }

    /** A coupon's picture, its square crop or its icon: a plain placeholder in the colour of the coupon's type. */
    static Object couponPicture(Posted r, Matcher m) throws Exception {
        String[] c = find(COUPONS, m.group(1));
        if (c == null) return new Reply(404, error("no coupon " + m.group(1)));
        int size = m.group(2).equals(".jpg") ? 480 : m.group(2).startsWith("_crop") ? 240 : 64;
        BufferedImage picture = new BufferedImage(size, m.group(2).equals(".jpg") ? 240 : size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(Map.of("food", 0xFF9800, "events", 0x9C27B0, "tourism", 0x2196F3, "beauty", 0xE91E63).getOrDefault(c[2], 0x9E9E9E)));
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, m.group(2).endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // ----- geocoders, weather, Foursquare

    static Object yandex(Posted r, Matcher m) {
        String query = r.query.getOrDefault("geocode", "");
        double[] ll = pair(r.query.get("ll"));
        String lang = r.query.getOrDefault("lang", "ru_RU");
        // Only the six fixed addresses can match, with each query word tested as a substring, and
        // every hit is reported as kind "house"; the real Yandex geocoder searches its whole map
        // data and reports each object's own kind. The ll pair arrives as longitude,latitude and
        // is swapped because findAddresses sorts by latitude,longitude.
        List<Object[]> found = findAddresses(query, ll == null ? null : new double[]{ll[1], ll[0]});
        int results = Math.min(found.size(), number(r.query.get("results")) ? Integer.parseInt(r.query.get("results")) : 10);
        JSONArray members = new JSONArray();
        for (Object[] a : found.subList(0, results)) {
            members.add(obj("GeoObject", obj("metaDataProperty", obj("GeocoderMetaData", obj("kind", "house", "text", t(lang, (String) a[1], (String) a[2]))),
                    "name", t(lang, (String) a[1], (String) a[2]).split(", ")[0], "Point", obj("pos", a[4] + " " + a[3]))));
        }
        return obj("response", obj("GeoObjectCollection", obj("metaDataProperty", obj("GeocoderResponseMetaData",
                obj("request", query, "found", String.valueOf(found.size()), "results", String.valueOf(results))), "featureMember", members)));
    }

    static Object bing(Posted r, Matcher m) {
        if (empty(r.query.get("key"))) {
            return new Reply(401, obj("statusCode", 401, "errorDetails", arr("Access was denied. You may have entered your credentials incorrectly.")));
        }
        String lang = r.query.getOrDefault("culture", "en");
        List<Object[]> found = findAddresses(r.query.getOrDefault("query", ""), pair(r.query.get("userLocation")));
        int max = Math.min(found.size(), number(r.query.get("maxResults")) ? Integer.parseInt(r.query.get("maxResults")) : 5);
        JSONArray resources = new JSONArray();
        // Each resource here carries only a name and a point built from the fixed addresses,
        // without the address, bbox and confidence fields that the real Bing Locations API
        // returns.
        for (Object[] a : found.subList(0, max)) {
            resources.add(obj("name", t(lang, (String) a[1], (String) a[2]), "point", obj("type", "Point", "coordinates", arr(a[3], a[4]))));
        }
        return obj("statusCode", 200, "resourceSets", arr(obj("estimatedTotal", found.size(), "resources", resources)));
    }

    static Object weather(Posted r, Matcher m) {
        double[] q = pair(r.query.get("q"));
        if (empty(r.query.get("key"))) return obj("data", obj("error", arr(obj("msg", "There is no key"))));
        Region near = null;
        // Only the three region centres can be chosen, and the nearest one within 200 km wins. A
        // point farther from all of them gets the no-location error, where the real weather
        // service answers for any coordinates. For example, q=59.95,30.3 is about 1 km from Saint
        // Petersburg and picks it.
        for (Region g : REGIONS) {
            if (q != null && distance(g.lat, g.lon, q[0], q[1]) < 200000 && (near == null || distance(g.lat, g.lon, q[0], q[1]) < distance(near.lat, near.lon, q[0], q[1]))) near = g;
        }
        if (near == null) return obj("data", obj("error", arr(obj("msg", "Unable to find any matching weather location to the query submitted!"))));
        int days = Math.max(1, Math.min(7, number(r.query.get("num_of_days")) ? Integer.parseInt(r.query.get("num_of_days")) : 1));
        JSONArray weather = new JSONArray();
        // Temperatures come from the region's fixed seven-value arrays, indexed by day offset, so
        // day i always shows the same numbers whatever the date; the real service returns an
        // actual forecast.
        for (int i = 0; i < days; i++) {
            weather.add(obj("date", LocalDate.now().plusDays(i).toString(), "maxtempC", String.valueOf(near.max[i]), "maxtempF", fahrenheit(near.max[i]),
                    "mintempC", String.valueOf(near.min[i]), "mintempF", fahrenheit(near.min[i])));
        }
        return obj("data", obj("request", arr(obj("type", "LatLon", "query", "Lat " + q[0] + " and Lon " + q[1])),
                "current_condition", arr(obj("temp_C", String.valueOf(near.currentC), "temp_F", fahrenheit(near.currentC))), "weather", weather));
    }

    static Object foursquare(Posted r, Matcher m) {
        if (empty(r.query.get("client_id")) || empty(r.query.get("client_secret"))) {
            return new Reply(400, obj("meta", obj("code", 400, "errorType", "invalid_auth")));
        }
        double[] ll = pair(r.query.get("ll"));
        if (ll == null) return new Reply(400, obj("meta", obj("code", 400, "errorType", "param_error", "errorDetail", "Must provide ll")));
        List<String> categories = r.query.containsKey("categoryId") ? Arrays.asList(r.query.get("categoryId").split(",")) : null;
        double radius = number(r.query.get("radius")) ? Double.parseDouble(r.query.get("radius")) : 50000;
        List<Object[]> venues = new ArrayList<Object[]>();
        // Only the five fixed venues can be found, filtered by category and radius and then sorted
        // nearest first. The URL and contact fields are made up from the table and do not come
        // from real venue data.
        for (Object[] v : VENUES) {
            if ((categories == null || categories.contains(v[5])) && distance(ll[0], ll[1], (Double) v[3], (Double) v[4]) <= radius) venues.add(v);
        }
        venues.sort(Comparator.comparingDouble(v -> distance(ll[0], ll[1], (Double) v[3], (Double) v[4])));
        JSONArray list = new JSONArray();
        for (Object[] v : venues) {
            Region region = regionAt((Double) v[3], (Double) v[4]);
            list.add(obj("id", v[0], "name", v[1], "url", "http://venue-" + v[0].toString().substring(0, 6) + ".example",
                    "contact", empty((String) v[6]) ? new JSONObject() : obj("formattedPhone", v[6]),
                    "location", obj("lat", v[3], "lng", v[4], "distance", Math.round(distance(ll[0], ll[1], (Double) v[3], (Double) v[4])),
                            "city", region == null ? "" : region.en, "country", "Russia"),
                    "categories", arr(obj("id", v[5]))));
        }
        return obj("meta", obj("code", 200), "response", obj("venues", list));
    }

    // ----- flight search

    static Object whereami(Posted r, Matcher m) {
        String locale = r.query.getOrDefault("locale", "en");
        // Always answers with the first region's airport, whatever the caller's address; the real
        // whereami endpoint looks up the location from the caller's IP.
        return obj("ip", r.remoteIp, "iata", REGIONS[0].iata, "name", place(REGIONS[0].iata, locale), "country_name", t(locale, "Russia", "Россия"));
    }

    static Object flightSearch(Posted r, Matcher m) throws Exception {
        if (!"POST".equals(r.method)) return new Reply(405, error("POST only"));
        Object body = new JSONParser().parse(r.body);
        if (!(body instanceof JSONObject)) return new Reply(400, error("JSON object expected"));
        JSONObject search = (JSONObject) body;
        Object segments = search.get("segments"), passengers = search.get("passengers");
        // Only the presence of signature, marker and user_ip is checked. The real flight_search
        // endpoint also verifies the signature against the request and the partner's token, so a
        // request accepted here can still be refused there.
        boolean valid = segments instanceof List && !((List) segments).isEmpty() && passengers instanceof Map
                && count(((Map) passengers).get("adults")) > 0 && !empty((String) search.get("signature"))
                && !empty((String) search.get("marker")) && !empty((String) search.get("user_ip"));
        for (Object s : valid ? (List) segments : new ArrayList<Object>()) {
            valid &= s instanceof Map && ((Map) s).get("origin") != null && ((Map) s).get("destination") != null
                    && String.valueOf(((Map) s).get("date")).matches("\\d{4}-\\d{2}-\\d{2}");
        }
        if (!valid) return new Reply(400, error("segments, passengers, marker, user_ip and signature required"));
        String id = UUID.randomUUID().toString();
        SEARCHES.put(id, search);
        r.accepted = true;
        return obj("search_id", id, "locale", search.get("locale"), "segments", segments, "passengers", passengers);
    }

    /** Everything found for the search in one chunk, then a chunk without proposals: the search is over. */
    static Object flightResults(Posted r, Matcher m) {
        String id = r.query.getOrDefault("uuid", "");
        JSONObject search = SEARCHES.get(id);
        if (search == null) return new Reply(404, error("unknown search"));
        String locale = String.valueOf(search.get("locale"));
        List<Map> segments = (List<Map>) search.get("segments");
        Map passengers = (Map) search.get("passengers");
        int seats = count(passengers.get("adults")) + count(passengers.get("children"));
        double factor = "C".equals(search.get("trip_class")) ? 3 : 1;
        List<List<String[]>> trips = new ArrayList<List<String[]>>();
        trips.add(new ArrayList<String[]>());
        for (Map segment : segments) {
            List<List<String[]>> next = new ArrayList<List<String[]>>();
            for (List<String[]> trip : trips) {
                for (String[] f : FLIGHTS) {
                    if (f[1].equalsIgnoreCase(String.valueOf(segment.get("origin"))) && f[2].equalsIgnoreCase(String.valueOf(segment.get("destination")))) {
                        List<String[]> longer = new ArrayList<String[]>(trip);
                        longer.add(f);
                        next.add(longer);
                    }
                }
            }
            trips = next;
        }
        JSONArray proposals = new JSONArray();
        JSONObject airports = new JSONObject(), airlines = new JSONObject();
        for (List<String[]> trip : trips) {
            double fare = 0;
            JSONArray legs = new JSONArray();
            for (int i = 0; i < trip.size(); i++) {
                String[] f = trip.get(i);
                fare += Integer.parseInt(f[5]);
                legs.add(obj("operating_carrier", f[0], "departure", f[1], "arrival", f[2], "departure_date", segments.get(i).get("date"),
                        "departure_time", f[3], "arrival_time", LocalTime.parse(f[3]).plusMinutes(Integer.parseInt(f[4])).toString(),
                        "duration", Integer.parseInt(f[4])));
                airlines.put(f[0], place(f[0], locale));
                airports.put(f[1], place(f[1], locale));
                airports.put(f[2], place(f[2], locale));
            }
            proposals.add(obj("price", Math.round(fare * factor * seats + fare * 0.1 * count(passengers.get("infants"))), "currency", "rub", "flights", legs));
        }
        return arr(obj("search_id", id, "meta", obj("airports", airports, "airlines", airlines), "proposals", proposals), obj("search_id", id));
    }

    // ----- helpers

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        Collections.addAll(a, items);
        return a;
    }

    static JSONObject error(String message) {
        return obj("error", message);
    }

    static String t(String lang, String en, String ru) {
        return lang != null && lang.toLowerCase().startsWith("ru") ? ru : en;
    }

    static String lang(Posted r, Matcher m, int group) {
        return m.group(group) != null ? m.group(group) : r.query.getOrDefault("lang", "en");
    }

    static String name(Region region, String lang) {
        return t(lang, region.en, region.ru);
    }

    static String place(String code, String lang) {
        String[] p = find(PLACES, code);
        return p == null ? code : t(lang, p[1], p[2]);
    }

    static String price(String lang, Object amount) {
        return amount + t(lang, " RUB", " руб.");
    }

    static String fahrenheit(int celsius) {
        return String.valueOf(Math.round(celsius * 1.8 + 32));
    }

    static Region region(String id) {
        for (Region g : REGIONS) {
            if (g.id.equals(id)) return g;
        }
        return null;
    }

    static Region regionAt(double lat, double lon) {
        for (Region g : REGIONS) {
            if (g.west < lon && lon < g.east && g.south < lat && lat < g.north) return g;
        }
        return null;
    }

    static <T> T find(T[] rows, String id) {
        for (T row : rows) {
            if (((Object[]) row)[0].equals(id)) return row;
        }
        return null;
    }

    /** Accepted posts to a path with the given "type" field and server_id (null matches any). */
    static List<Posted> accepted(String path, String type, String serverId) {
        List<Posted> list = new ArrayList<Posted>();
        for (Posted p : StandInServer.posted()) {
            if (p.accepted && p.path.contains(path) && (type == null || type.equals(p.get("type")))
                    && (serverId == null || serverId.equals(p.get("server_id")))) list.add(p);
        }
        return list;
    }

    /** Addresses whose English or Russian text holds every word of the query, nearest first. */
    static List<Object[]> findAddresses(String query, double[] near) {
        List<Object[]> found = new ArrayList<Object[]>();
        String[] words = query.toLowerCase().split("[^\\p{L}\\p{N}]+");
        for (Object[] a : ADDRESSES) {
            String text = (a[1] + " " + a[2]).toLowerCase();
            boolean all = words.length > 0;
            int used = 0;
            for (String w : words) {
                if (w.isEmpty()) continue;
                used++;
                all &= text.contains(w);
            }
            if (all && used > 0) found.add(a);
        }
        if (near != null) found.sort(Comparator.comparingDouble(a -> distance(near[0], near[1], (Double) a[3], (Double) a[4])));
        return found;
    }

    static double[] pair(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        return parts.length == 2 && number(parts[0].trim()) && number(parts[1].trim())
                ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean number(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    static int count(Object value) {
        return value != null && String.valueOf(value).matches("\\d{1,2}") ? Integer.parseInt(String.valueOf(value)) : 0;
    }

    static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(StandInServer.readAll(new FileInputStream(file)));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
