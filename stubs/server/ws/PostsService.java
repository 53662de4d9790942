// Replacement of the posts service at MyProperties.BASE_URL, and stand-in for AdManager's ad server,
// for the launcher and the tests: a JDK HTTP server on 127.0.0.1 at a free port that keeps a few
// publications and their comments in memory, serves their cover images, keeps the last push token
// and answers ad requests. Form-encoded POSTs, JSON object replies.
package ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsService
{
    private static PostsService shared;

    private final HttpServer server;
    private final String url;
    private final List<JSONObject> publicaciones = new ArrayList<>();
    private final Map<Integer, List<JSONObject>> comentarios = new HashMap<>();

    /** The last token that actualizaToken.php got. */
    public volatile String token;
    /** The fields of the last ad request, and how many there were. */
    public volatile Map<String, String> lastAdRequest;
    public volatile int adRequests;
    /** Set by a test: requestAd.php answers {} (no fill). */
    public volatile boolean noFill;
    /** Set by a test: the posts service answers with this status, or 200 with this body. */
    public volatile int status = 200;
    public volatile String body;

    /**
     * Starts the one service of this process and points the app (system properties ws.url and
     * ads.url) at it, before MyProperties and AdManager read them.
     */
    public static synchronized PostsService shared() throws IOException
    {
        if (shared == null)
        {
            shared = new PostsService();
            System.setProperty("ws.url", shared.url + "ws/");
            System.setProperty("ads.url", shared.url + "tracking/requestAd.php");
        }
        return shared;
    }

    private PostsService() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        publica(1, "Bienvenidos", "<p>Este es el <b>primer</b> contenido del sitio, con un texto largo que pasa de los ochenta caracteres visibles.</p>", url + "img/1.png");
        publica(2, "Sin portada", "Un aviso corto.", "sin imagen");
        publica(3, "Fotos del evento", "Visita https://example.org para ver más.", url + "img/3.png");
        comenta(1, "Ana", "Muy bueno, ver https://example.org/nota");
        comenta(1, "Luis", "Gracias");
        server.createContext("/", this::handle);
        server.start();
    }

    private void publica(int id, String titulo, String texto, String imagen)
    {
        publicaciones.add(new JSONObject(Map.of("id", id, "titulo", titulo, "fecha", "2026-12-0" + id,
                "texto", texto, "urlImagenPortada", imagen)));
        comentarios.put(id, new ArrayList<>());
    }

    private void comenta(int id, String nombre, String texto)
    {
        comentarios.get(id).add(new JSONObject(Map.of("nombreUsuario", nombre, "fecha",
                LocalDate.now().toString(), "texto", texto)));
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if (pair.contains("="))
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));

        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject();
        try
        {
            if (path.startsWith("/img/"))
            {
                send(exchange, 200, "image/png", imagen(path));
                return;
            }
            if (path.startsWith("/ws/") && (status != 200 || body != null))
            {
                send(exchange, status, "text/plain", (body == null ? "error" : body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (path)
            {
                case "/ws/getContenidos.php":
                    JSONArray contenidos = new JSONArray();
                    for (JSONObject p : publicaciones)
                        contenidos.put(new JSONObject(p.toString())
                                .put("numeroComentarios", comentarios.get(p.getInt("id")).size()));
                    reply.put("contenidos", contenidos);
                    break;
                case "/ws/getComentarios.php":
                    reply.put("comentarios", new JSONArray(comentarios.get(Integer.valueOf(form.get("id")))));
                    break;
                case "/ws/saveComentario.php":
                    comenta(Integer.parseInt(form.get("id")), form.get("nombre"), form.get("texto"));
                    reply.put("ok", true);
                    break;
                case "/ws/actualizaToken.php":
                    token = form.get("token");
                    reply.put("ok", true);
                    break;
                case "/tracking/requestAd.php":
                    lastAdRequest = form;
                    adRequests++;
                    if (!noFill)
                        reply.put("url", url + "ad.html?zone_id=" + form.get("zone_id"));
                    break;
                default:
                    throw new IllegalArgumentException(path);
            }
        }catch (RuntimeException | JSONException e)
        {
            // an unknown path, or a comment on an unknown publication
            send(exchange, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A solid cover image whose colour tells the publications apart. */
    private static byte[] imagen(String path) throws IOException
    {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(path.hashCode() % 360 / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(body);
        }
    }
}
