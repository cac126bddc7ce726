/*
 * Stand-in for the SPS ad server, the remote ad service that com.dorrovio.sps.Util.RequestData
 * talks to. It is not the real service: a plain HTTP server on a free localhost port that answers
 * the library's three form-encoded POST requests with the JSON that AdsMagnament and the ad views
 * read:
 *   <url>version  -> {"borrarHistorial":"no"}; the checks are counted for getVersionChecks()
 *   <url>anuncio  -> one image banner (ad_tipoid 3) with a plain placeholder image and a click URL,
 *                    or {"existeAds":"no", ...} once a test has called setHasAds(false)
 *   <url>accion   -> {"resultado":"ok"}; the reported actions are kept for getReportedActions()
 * The start and the tests run it and point the library at it:
 *   System.setProperty(RequestData.SERVER_PROPERTY, server.start());
 */
package com.dorrovio.sps.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpsAdServer {

    /** Plain 320x50 orange PNG, the banner's placeholder image */
    private static final String BANNER_PNG = "iVBORw0KGgoAAAANSUhEUgAAAUAAAAAyCAIAAACib5WDAAAAhUlEQVR42u3TAQkAAAzDsPlXcLefjR8CUVBodgI8JQEYGDAwYGAwMGBgwMCAgcHAgIEBA4OBAQMDBgYMDAYGDAwYGDAwGBgwMGBgMDBgYMDAgIHBwICBAQMDBgYDAwYGDAwGBgwMGBgwMBgYMDBgYDCwCmBgwMCAgcHAgIEBAwMGBgMDJxRIT2NOfwrwUQAAAABJRU5ErkJggg==";
    /** Where a tap on the banner leads; SPSBUNDLEID is replaced by the app's package */
    public static final String CLICK_URL = "http://advertiser.example/?app=SPSBUNDLEID";

    private HttpServer server;
    private volatile boolean hasAds = true;
    private final List<String> reportedActions = new ArrayList<String>();
    private volatile int versionChecks = 0;

    /**
     * Starts on a free port of this machine and returns the address to give the library
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version", new Answer() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                versionChecks++;
                return new JSONObject().put("borrarHistorial", "no");
            }
        });
        server.createContext("/anuncio", new Answer() {
            @Override
            JSONObject answer(Map<String, String> form) throws Exception {
                return hasAds ? adAnswer() : new JSONObject().put("existeAds", "no")
                        .put("erroresAds", new JSONObject().put("codigo", "1").put("mensaje", "No ads for this app"));
            }
        });
        server.createContext("/accion", new Answer() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                synchronized (reportedActions) {
                    reportedActions.add(form.get("accion"));
                }
                return new JSONObject().put("resultado", "ok");
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Only a test's own call makes the server answer that it has no ads */
    public void setHasAds(boolean hasAds) {
        this.hasAds = hasAds;
    }

    /** How many version checks were asked */
    public int getVersionChecks() {
        return versionChecks;
    }

    /** The "accion" values reported so far, in order */
    public List<String> getReportedActions() {
        synchronized (reportedActions) {
            return new ArrayList<String>(reportedActions);
        }
    }

    private static JSONObject adAnswer() throws Exception {
        JSONObject ad = new JSONObject()
                .put("ad_id", "1").put("id_appid", "1")
                .put("ad_tipoid", "3").put("anc_subtipo", "2")
                .put("existeImagen", "si").put("anc_img", BANNER_PNG)
                .put("existeBordeImagen", "no").put("existeColorFondo", "no").put("anc_background", "FFFFFF").put("anc_colorlineas", "000000")
                .put("existeTextoAnuncio", "no").put("existeTextoAnuncioPosicion", "no").put("anc_textoposicion", "abajo")
                .put("existeUrlAnuncio", "no").put("anc_url", "").put("anc_texto", "").put("anc_colortxtanuncio", "000000").put("anc_html", "no")
                .put("existeUrlImagen", "si").put("anc_urldestino", URLEncoder.encode(CLICK_URL, "UTF-8"))
                .put("existeCampos", "no").put("campos", new JSONArray())
                .put("existeImagenCerrado", "no").put("imgc_imagen", "").put("anc_imgclosetiempo", 0).put("anc_imgclosetamano", 0)
                .put("ad_infobranding", "no")
                .put("existeShortcut", "no").put("shortcutTipo", "").put("shortcutImagen", "").put("shortcutUrl", "").put("shortcutTitulo", "")
                .put("reemplazoBody", "no").put("anc_linknuevaventana", "no")
                .put("existeVideo", "no").put("anc_urlvideo", "");
        return new JSONObject().put("existeAds", "si")
                .put("ipAddress", "").put("sesion", UUID.randomUUID().toString())
                .put("checksum", UUID.randomUUID().toString()).put("unicheck", UUID.randomUUID().toString())
                .put("anuncios", new JSONArray().put(ad));
    }

    /** Reads the form of a POST and writes the JSON answer */
    private abstract static class Answer implements HttpHandler {
        abstract JSONObject answer(Map<String, String> form) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body;
            int status = 200;
            try {
                if (!exchange.getRequestMethod().equals("POST")) {
                    throw new IllegalArgumentException("POST expected");
                }
                body = answer(readForm(exchange.getRequestBody())).toString().getBytes("UTF-8");
            } catch (Exception e) {
                status = 400;
                body = String.valueOf(e).getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }

        private static Map<String, String> readForm(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : bytes.toString("UTF-8").split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            return form;
        }
    }
}
