// Stand-in for the BBS web API server, which can't be had here: a small working replacement on
// 127.0.0.1 that logs in the users of users.json, stores the observations the app sends (with
// their risks and photos) in memory, and answers with the envelope the app reads
// (Status, Message, Data). Start it with the README's command.
package bbsapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvirel.bbs.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BbsApiServer {

  private static final String AT_RISK = "AT RISK";

  private final String mBaseUrl;
  private final JsonArray mUsers;
  private final Map<Integer, JsonObject> mInspections = new LinkedHashMap<>();
  private final Map<Integer, LocalDateTime> mChanged = new HashMap<>();
  private final Map<String, byte[]> mImages = new HashMap<>();
  private int mNextInspectionId = 1;
  private int mNextRiskId = 1;
  private HttpServer mServer;

  /** baseUrl is the app's SERVER_URL, e.g. http://127.0.0.1:8089/bbs/api/ */
  public BbsApiServer(String baseUrl) throws IOException {
    mBaseUrl = baseUrl;
    try (InputStream in = BbsApiServer.class.getResourceAsStream("users.json")) {
      mUsers = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
    }
  }

  public static void main(String[] args) throws IOException {
    BbsApiServer server = new BbsApiServer(args.length > 0 ? args[0] : BuildConfig.SERVER_URL);
    server.start();
    System.out.println("BBS API replacement answering on " + server.mBaseUrl);
  }

  public void start() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(mBaseUrl).getPort()), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  public void stop() {
    mServer.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
      if (path.contains("/images/")) {
        byte[] image = image(path.substring(path.lastIndexOf('/') + 1));
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        return;
      }
      JsonObject reply;
      if (path.endsWith("/UserDetails/AuthenticateUser")) {
        reply = authenticate(body(exchange));
      } else if (path.endsWith("/Inspection/AddInspection")) {
        JsonObject data = new JsonObject();
        data.addProperty("InspectionID", addInspection(body(exchange)));
        reply = envelope(200, "success", data);
      } else if (path.endsWith("/Inspection/GetInspection")) {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject data = new JsonObject();
        data.addProperty("ModifiedDate", LocalDateTime.now().toString());
        data.add("listObservation", observations(Integer.parseInt(query.get("ObserverId")), query.get("ModifiedDate")));
        reply = envelope(200, "success", data);
      } else if (path.endsWith("/Inspection/UpdateRisk")) {
        reply = updateRisk(body(exchange)) ? envelope(200, "success", null) : envelope(404, "failure", null);
      } else {
        reply = envelope(404, "Unknown request " + path, null);
      }
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      send(exchange, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      send(exchange, 200, new Gson().toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
    } finally {
      exchange.close();
    }
  }

  private JsonObject authenticate(JsonObject credentials) {
    for (JsonElement element : mUsers) {
      JsonObject user = element.getAsJsonObject();
      if (user.get("MobileNo").equals(credentials.get("MobileNo"))
          && user.get("Password").equals(credentials.get("Password"))) {
        JsonObject authData = user.deepCopy();
        authData.remove("MobileNo");
        authData.remove("Password");
        return envelope(200, "success", authData);
      }
    }
    return envelope(401, "Invalid mobile number or password.", null);
  }

  /**
   * Stores a BBS for its observer and returns its InspectionID: a new one, or the one it carries
   * when that is known. Its AT RISK criteria get RiskIDs and their photos URLs on this server.
   */
  public synchronized int addInspection(JsonObject bbs) {
    JsonObject observation = bbs.getAsJsonObject("Observation");
    int id = mNextInspectionId;
    JsonElement given = observation.get("InspectionID");
    if (given != null && given.isJsonPrimitive() && !given.getAsString().isEmpty()
        && mInspections.containsKey((int) Double.parseDouble(given.getAsString()))) {
      id = (int) Double.parseDouble(given.getAsString());
    } else {
      mNextInspectionId++;
    }
    observation.addProperty("InspectionID", String.valueOf(id));
    for (JsonObject risk : risks(bbs)) {
      if (!risk.has("RiskID") || risk.get("RiskID").getAsInt() == 0) {
        risk.addProperty("RiskID", mNextRiskId++);
      }
      saveImage(risk, "riskImg");
      saveImage(risk, "correctionImg");
    }
    mInspections.put(id, bbs);
    mChanged.put(id, LocalDateTime.now());
    return id;
  }

  /** The observations of that observer changed since modifiedDate (yyyy-MM-dd or ISO date-time). */
  public synchronized JsonArray observations(int observerId, String modifiedDate) {
    LocalDateTime since = modifiedDate.length() <= 10
        ? LocalDate.parse(modifiedDate).atStartOfDay() : LocalDateTime.parse(modifiedDate);
    JsonArray list = new JsonArray();
    for (Map.Entry<Integer, JsonObject> entry : mInspections.entrySet()) {
      JsonObject bbs = entry.getValue();
      if (bbs.getAsJsonObject("Observation").get("ObserverId").getAsInt() == observerId
          && !mChanged.get(entry.getKey()).isBefore(since)) {
        list.add(bbs.deepCopy());
      }
    }
    return list;
  }

  /** Applies a correction (or a new expected date) to the stored risk; false if it is unknown. */
  private synchronized boolean updateRisk(JsonObject update) {
    int riskId = update.get("RiskID").getAsInt();
    for (Map.Entry<Integer, JsonObject> entry : mInspections.entrySet()) {
      for (JsonObject risk : risks(entry.getValue())) {
        if (risk.get("RiskID").getAsInt() == riskId) {
          saveImage(update, "correctionImg");
          for (String key : new String[] {"isOpen", "correctionComment", "completionExpected", "correctionImg"}) {
            if (update.has(key)) {
              risk.add(key, update.get(key));
            }
          }
          mChanged.put(entry.getKey(), LocalDateTime.now());
          return true;
        }
      }
    }
    return false;
  }

  private synchronized byte[] image(String name) {
    return mImages.get(name);
  }

  private static List<JsonObject> risks(JsonObject bbs) {
    List<JsonObject> risks = new ArrayList<>();
    for (JsonElement category : bbs.getAsJsonArray("ListCategory")) {
      for (JsonElement element : category.getAsJsonObject().getAsJsonArray("listCriteria")) {
        JsonObject criteria = element.getAsJsonObject();
        if (criteria.has("CriteriaStatus") && AT_RISK.equals(criteria.get("CriteriaStatus").getAsString())
            && criteria.has("riskDetails") && criteria.get("riskDetails").isJsonObject()) {
          risks.add(criteria.getAsJsonObject("riskDetails"));
        }
      }
    }
    return risks;
  }

  /** Keeps a Base64 JPEG the app sent and puts the URL that serves it back in its place. */
  private void saveImage(JsonObject risk, String key) {
    String value = risk.has(key) && !risk.get(key).isJsonNull() ? risk.get(key).getAsString() : "";
    if (!value.isEmpty() && !value.startsWith("http")) {
      String name = (mImages.size() + 1) + ".jpg";
      mImages.put(name, Base64.getDecoder().decode(value));
      risk.addProperty(key, mBaseUrl + "images/" + name);
    }
  }

  private static JsonObject envelope(int status, String message, JsonObject data) {
    JsonObject envelope = new JsonObject();
    envelope.addProperty("Status", status);
    envelope.addProperty("Message", message);
    envelope.add("Data", data);
    return envelope;
  }

  private static JsonObject body(HttpExchange exchange) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    InputStream in = exchange.getRequestBody();
    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
      out.write(buffer, 0, n);
    }
    return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
  }

  private static Map<String, String> query(String rawQuery) throws IOException {
    Map<String, String> query = new HashMap<>();
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return query;
  }

  private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
