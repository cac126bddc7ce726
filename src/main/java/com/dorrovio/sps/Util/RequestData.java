package com.dorrovio.sps.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garsalin.diets.view.R;
import com.telsafen.common.network.HttpTransaction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ad server: each request is a form-encoded POST answered with JSON. "version" checks
 * the library version, "anuncio" asks for an ad and "accion" reports what the user did with it.
 * Answers and errors reach the listener on the main thread.
 */
public class RequestData {

    /**
     * System property that, when set, replaces the server address of the string resource
     * sps_server. The start and the tests point it at the stand-in ad server on this machine.
     */
    public static final String SERVER_PROPERTY = "sps.server";

    /**
     * Listener of the answers. Every method is empty, so callers override only what they need.
     */
    public static class RequestDataListener {
        public void onError(String error) {
        }

        public void versionChanged(JSONObject jsonRespuesta) {
        }

        public void requestAdFinished(JSONObject jsonRespuesta) {
        }
    }

    private static final int PETICION_VERSION = 0;
    private static final int PETICION_ANUNCIO = 1;
    private static final int PETICION_ACCION = 2;

    private Context contexto;
    private SpsGlobalVariables variableGlobal;
    private RequestDataListener listener = new RequestDataListener();
    private HttpTransaction transaccion = null;
    private volatile boolean cancelada = false;
    private Handler handlerPrincipal = new Handler(Looper.getMainLooper());

    public void setContext(Context cont) {
        contexto = cont;
    }

    public void setGlobalVariables(SpsGlobalVariables globalVariables) {
        variableGlobal = globalVariables;
    }

    public void setRequestDataListener(RequestDataListener listenerTemp) {
        listener = listenerTemp;
    }

    /**
     * Tells the server the app and library versions. Once answered, the versions are stored so the
     * check is not repeated until one of them changes.
     */
    public void checkVersion() {
        enviarPeticion(PETICION_VERSION, "version", parametrosComunes());
    }

    /**
     * Asks the server for an ad of the given type and subtype
     */
    public void requestAd(String adType, String adSubType) {
        SharedPreferences ajustesSPS = contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        List<String[]> parametros = parametrosComunes();
        agregar(parametros, "ad_tipoid", adType);
        agregar(parametros, "anc_subtipo", adSubType);
        if (variableGlobal.getAdIdSent() != 0) {
            agregar(parametros, "ad_idsent", String.valueOf(variableGlobal.getAdIdSent()));
        }
        agregar(parametros, "espacio", variableGlobal.getAppSpace());
        if (variableGlobal.getAppSpace() != null) {
            agregar(parametros, "espacio_contador", String.valueOf(ajustesSPS.getInt("espacioContador-" + variableGlobal.getAppSpace(), 0)));
        }
        agregar(parametros, "nombre", variableGlobal.getUserName());
        agregar(parametros, "email", variableGlobal.getUserEmail());
        agregar(parametros, "telefono", variableGlobal.getPhoneNumber());
        // Ads already seen, as "<ad id>:<times shown>" separated by commas
        StringBuilder vistos = new StringBuilder();
        for (Map.Entry<String, ?> entrada : ajustesSPS.getAll().entrySet()) {
            if (entrada.getKey().startsWith("anunciosContador-")) {
                if (vistos.length() > 0) {
                    vistos.append(',');
                }
                vistos.append(entrada.getKey().substring("anunciosContador-".length())).append(':').append(entrada.getValue());
            }
        }
        agregar(parametros, "anuncios_vistos", vistos.toString());
        enviarPeticion(PETICION_ANUNCIO, "anuncio", parametros);
    }

    /**
     * Reports an action on the current ad (tipoEnvio: visualizado, abrirURL, botonCerrado,
     * botonAceptar, botonDeclinar, landingVer) with the ad's form fields
     */
    public void sendAction(String tipoEnvio, List<NameValuePair> campos) {
        List<String[]> parametros = parametrosComunes();
        agregar(parametros, "accion", tipoEnvio);
        agregar(parametros, "sesion", variableGlobal.getSessionMd());
        agregar(parametros, "checksum", variableGlobal.getChecksum());
        agregar(parametros, "unicheck", variableGlobal.getUniCheck());
        agregar(parametros, "ad_id", variableGlobal.getAdId());
        agregar(parametros, "id_appid", variableGlobal.getAppId());
        if (campos != null) {
            for (NameValuePair campo : campos) {
                agregar(parametros, campo.getName(), campo.getValue());
            }
        }
        enviarPeticion(PETICION_ACCION, "accion", parametros);
    }

    /**
     * Drops the pending request: its answer is not delivered
     */
    public void cancel() {
        cancelada = true;
        if (transaccion != null) {
            transaccion.cancel();
        }
    }

    private String direccionServidor() {
        String direccion = System.getProperty(SERVER_PROPERTY, contexto.getString(R.string.sps_server));
        return direccion.endsWith("/") ? direccion : direccion + "/";
    }

    private int versionApp() {
        try {
            return contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private List<String[]> parametrosComunes() {
        SharedPreferences ajustesSPS = contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        List<String[]> parametros = new ArrayList<String[]>();
        agregar(parametros, "sps_version", variableGlobal.getSpsVersion());
        agregar(parametros, "sps_tipo", variableGlobal.getSpsType());
        agregar(parametros, "app_nombre", variableGlobal.getAppIdName());
        agregar(parametros, "app_paquete", contexto.getPackageName());
        agregar(parametros, "app_version", String.valueOf(versionApp()));
        agregar(parametros, "so_version", String.valueOf(Build.VERSION.SDK_INT));
        agregar(parametros, "idioma", Locale.getDefault().getLanguage());
        agregar(parametros, "pais", Locale.getDefault().getCountry());
        agregar(parametros, "operador", variableGlobal.getOperatorName());
        agregar(parametros, "operador_codigo", variableGlobal.getOperatorCode());
        agregar(parametros, "latitud", ajustesSPS.getString("localizacionLatitud", null));
        agregar(parametros, "longitud", ajustesSPS.getString("localizacionLongitud", null));
        return parametros;
    }

    private static void agregar(List<String[]> parametros, String nombre, String valor) {
        if (valor != null) {
            parametros.add(new String[] {nombre, valor});
        }
    }

    private void enviarPeticion(final int tipoPeticion, String ruta, List<String[]> parametros) {
        transaccion = new HttpTransaction(contexto, false) {
            private String cuerpo = "";

            @Override
            protected void transactionResponse(InputStream inputStream) throws Exception {
                ByteArrayOutputStream salida = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int leidos;
                while ((leidos = inputStream.read(buffer)) != -1) {
                    salida.write(buffer, 0, leidos);
                }
                cuerpo = salida.toString("UTF-8");
            }

            @Override
            protected void transactionCompleted(int httpResponseCode) {
                if (httpResponseCode != HttpURLConnection.HTTP_OK) {
                    avisarError("The ad server answered HTTP " + httpResponseCode);
                    return;
                }
                try {
                    final JSONObject jsonRespuesta = new JSONObject(cuerpo);
                    handlerPrincipal.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelada) {
                                entregarRespuesta(tipoPeticion, jsonRespuesta);
                            }
                        }
                    });
                } catch (JSONException e) {
                    avisarError("The ad server's answer is not JSON: " + e.getMessage());
                }
            }

            @Override
            protected void transactionError(Exception e) {
                avisarError("The ad server could not be reached: " + e);
            }
        };
        transaccion.setUrl(direccionServidor() + ruta);
        transaccion.setPostData(parametros);
        transaccion.setUsingHttpPost(true);
        transaccion.start();
    }

    private void entregarRespuesta(int tipoPeticion, JSONObject jsonRespuesta) {
        if (tipoPeticion == PETICION_VERSION) {
            contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE).edit()
                    .putInt("checkAppVersionCode", versionApp())
                    .putString("checkSpsversion", variableGlobal.getSpsVersion())
                    .apply();
            listener.versionChanged(jsonRespuesta);
        } else if (tipoPeticion == PETICION_ANUNCIO) {
            listener.requestAdFinished(jsonRespuesta);
        }
    }

    private void avisarError(final String error) {
        handlerPrincipal.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelada) {
                    listener.onError(error);
                }
            }
        });
    }
}
