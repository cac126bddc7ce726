package com.dorrovio.sps.Views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrovio.sps.Util.Functions;
import com.dorrovio.sps.Util.RequestData;
import com.dorrovio.sps.Util.SelectValue;
import com.dorrovio.sps.Util.SpsGlobalVariables;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ad views (SpsBanner, SpsPopUp, SpsPopUpImage, SpsVideo): sizes, texts, form fields,
 * closing and the reports sent to the ad server. AdsMagnament reaches closeAd, adIsShown and
 * cancelTimerDeslizante by reflection, so they stay public.
 */
public class SpsViewsCommons {

    /**
     * Contexto de la aplicacion, una Activity
     */
    protected Context contexto;
    /**
     * Variables globales del anuncio
     */
    protected SpsGlobalVariables variableGlobal;

    /**
     * Every method reads variableGlobal, so setGlobalVariables must run first. closeAd and the
     * WebView reports also send through contexto, so contexto must be set before they run.
     */
    public SpsViewsCommons() {
    }

    public void setGlobalVariables(SpsGlobalVariables globalVariables) {
        variableGlobal = globalVariables;
    }

    /**
     * Stores the size the ad image is shown at: the image scaled, keeping its proportions, to fit
     * the view less the image border on each side
     */
    public void getImageSize(Context contextoFuncion) {
        try {
            byte[] imagen = Base64.decode(variableGlobal.getJsonAd().getString("anc_img"), Base64.DEFAULT);
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            // This reads only the size into outWidth and outHeight. No bitmap is allocated, so
            // decodeByteArray returns null here.
            opciones.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imagen, 0, imagen.length, opciones);
            int anchoMaximo = variableGlobal.getViewWidth() - 2 * variableGlobal.getImageBorder();
            int altoMaximo = variableGlobal.getViewHeight() - 2 * variableGlobal.getImageBorder();
            // The smaller ratio is used so that both sides fit. Example: a 320x100 view with a 5
            // px border leaves 310x90. A 600x300 image gives ratios 0.52 and 0.3, so 0.3 wins and
            // the image is shown at 180x90.
            float escala = Math.min((float) anchoMaximo / opciones.outWidth, (float) altoMaximo / opciones.outHeight);
            // The image is kept at least 1 px on each side when the scale rounds down to 0.
            variableGlobal.setImageWidth(Math.max(1, Math.round(opciones.outWidth * escala)));
            variableGlobal.setImageHeight(Math.max(1, Math.round(opciones.outHeight * escala)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the WebView with the ad's URL (existeUrlAnuncio "si") or its text, as HTML when
     * anc_html is "si", in the colour given. Links and the landing mark are reported through the
     * "spsSendData" broadcast that the view of this session receives.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void crearTextoHtml(WebView webView, String colorTexto, String texto, String esHtml, String existeUrlAnuncio, Context contextoFuncion) {
        // The page's scripts need JavaScript to call the HTMLReplace object added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        SpsWebClient clienteWeb = new SpsWebClient(contextoFuncion);
        clienteWeb.setGlobalVariables(variableGlobal);
        clienteWeb.setSPSWebClientListener(new SpsWebClient.SPSWebClientListener() {
            @Override
            public void onActionUrlOpen(String url) {
                // Both the app's listener and the internal one get the URL, and either may be
                // null.
                if (variableGlobal.getListener() != null)
                    variableGlobal.getListener().onActionUrlOpen(url);
                if (variableGlobal.getInternalListener() != null)
                    variableGlobal.getInternalListener().onActionUrlOpen(url);
            }

            @Override
            public void sendData(String tipoEnvio) {
                enviarBroadcastDatos(tipoEnvio);
            }
        });
        webView.setWebViewClient(clienteWeb);

        SpsHtmlReplace reemplazoHtml = new SpsHtmlReplace();
        reemplazoHtml.setGlobalVariables(variableGlobal);
        reemplazoHtml.setSPSHtmlReplaceListener(new SpsHtmlReplace.SPSHtmlReplaceListener() {
            @Override
            public void sendData(String tipoEnvio) {
                enviarBroadcastDatos(tipoEnvio);
            }
        });
        // The object is added before the page is loaded, because an interface only becomes visible
        // to the page's scripts on the next load.
        webView.addJavascriptInterface(reemplazoHtml, "HTMLReplace");

        // When the ad has a URL, texto is that address and colorTexto is not used.
        if ("si".equals(existeUrlAnuncio)) {
            webView.loadUrl(texto);
        } else {
            // Plain text is HTML-escaped so that characters such as < and & show as typed.
            // colorTexto is hex without the '#', for example "FFFFFF".
            String cuerpo = "si".equals(esHtml) ? texto : TextUtils.htmlEncode(texto);
            webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0;color:#" + colorTexto + ";\">" + cuerpo + "</body></html>", "text/html", "UTF-8", null);
        }
    }

    /**
     * The action goes in extra1 and this session's id in extra2. The broadcast is sent through
     * contexto, not through the WebView's context.
     */
    private void enviarBroadcastDatos(String tipoEnvio) {
        Intent intentDatos = new Intent("spsSendData");
        intentDatos.putExtra("extra1", tipoEnvio);
        intentDatos.putExtra("extra2", variableGlobal.getSessionMd());
        LocalBroadcastManager.getInstance(contexto).sendBroadcast(intentDatos);
    }

    /**
     * Replaces the SPS placeholders of the text with the values of this user, device and ad; values
     * not known become empty text
     */
    public static String reemplazoVariables(String texto, Context contextoFuncion, SpsGlobalVariables globales) {
        SharedPreferences ajustesSPS = contextoFuncion.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        String androidId = Settings.Secure.getString(contextoFuncion.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each replace changes every occurrence, in array order. A new name that contains an
        // earlier name must go before it, or the earlier replace would split it. A value that
        // contains a later name is also replaced. SPSTIMESTAMP is in Unix seconds.
        String[][] reemplazos = {
                {"SPSNOMBRE", globales.getUserName()},
                {"SPSEMAIL", globales.getUserEmail()},
                {"SPSTELEFONO", globales.getPhoneNumber()},
                {"SPSAPELLIDOS", null},
                {"SPSFECHNAC", null},
                {"SPSCP", ajustesSPS.getString("localizacionCP", null)},
                {"SPSDIRECCIONPOSTAL", ajustesSPS.getString("localizacionDireccion", null)},
                {"SPSPROVINCIA", ajustesSPS.getString("localizacionProvincia", null)},
                {"SPSMAC", globales.getMacAddress()},
                {"SPSANDROIDAID", null},
                {"SPSANDROIDDEVIDEID", androidId},
                {"SPSANDROIDID", androidId},
                {"SPSIPADDRESS", globales.getIpAddress()},
                {"SPSADID", globales.getAdId()},
                {"SPSAPPID", globales.getAppId()},
                {"SPSLATITUD", ajustesSPS.getString("localizacionLatitud", null)},
                {"SPSLONGITUD", ajustesSPS.getString("localizacionLongitud", null)},
                {"SPSSESSIONMD", globales.getSessionMd()},
                {"SPSCODECARRIER", globales.getOperatorCode()},
                {"SPSCARRIER", globales.getOperatorName()},
                {"SPSADTRACKING", null},
                {"SPSLANDINGVER", null},
                {"SPSDEVICETYPE", "android"},
                {"SPSBUNDLEID", contextoFuncion.getPackageName()},
                {"SPSIDFA", null},
                {"SPSTIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000)},
        };
        String resultado = texto;
        for (String[] reemplazo : reemplazos) {
            // A value that is not known (null) becomes empty text, so its placeholder is still
            // removed.
            resultado = resultado.replace(reemplazo[0], reemplazo[1] == null ? "" : reemplazo[1]);
        }
        return resultado;
    }

    /**
     * Closes the ad: dismisses its window, stops its timers and tells the library with the
     * "spsCloseLib" broadcast of this session. Calling it again does no harm.
     */
    public void closeAd() {
        Dialog ventana = variableGlobal.getPopWindow();
        // The window is dismissed only while it is showing, so a repeated call does not dismiss it
        // twice.
        if (ventana != null && ventana.isShowing()) {
            ventana.dismiss();
        }
        if (variableGlobal.video != null) {
            variableGlobal.video.stopPlayback();
        }
        cancelTimerDeslizante();
        // The handlers are set to null after they are cleared, so a repeated call skips them.
        // brandingInfo then creates a new handler on the next tap.
        if (variableGlobal.handlerBranding != null) {
            variableGlobal.handlerBranding.removeCallbacksAndMessages(null);
            variableGlobal.handlerBranding = null;
        }
        // This broadcast is sent on every call, repeated calls included.
        Intent intentCierre = new Intent("spsCloseLib");
        intentCierre.putExtra("extra1", variableGlobal.getSessionMd());
        LocalBroadcastManager.getInstance(contexto).sendBroadcast(intentCierre);
    }

    /**
     * Stops moving the sliding banner
     */
    public void cancelTimerDeslizante() {
        if (variableGlobal.handlerMovimiento != null) {
            variableGlobal.handlerMovimiento.removeCallbacksAndMessages(null);
            variableGlobal.handlerMovimiento = null;
        }
    }

    /**
     * Builds the ad's form from the "campos" array (field_tipo txt, checkbox, select, selectFecha)
     * and keeps each input in camposDeEdicion under its field_nombre_var
     */
    public View createFields(Context contextoFuncion) {
        LinearLayout layoutCampos = new LinearLayout(contextoFuncion);
        layoutCampos.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutCampos.setOrientation(LinearLayout.VERTICAL);
        int relleno = Functions.convertirDipEnPixels(5, contextoFuncion);
        layoutCampos.setPadding(relleno, relleno, relleno, relleno);
        // The map is replaced on each call, so the inputs of an earlier form are dropped from it.
        variableGlobal.camposDeEdicion = new HashMap<String, View>();
        try {
            JSONObject jsonAnuncio = variableGlobal.getJsonAd();
            int colorTexto = Color.BLACK;
            if (jsonAnuncio.has("anc_colortxtanuncio")) {
                // The colour arrives URL-encoded as hex without the '#'. When it is absent, the
                // text stays black.
                colorTexto = Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"), "UTF-8"));
            }
            JSONArray jsonArrayCampos = jsonAnuncio.getJSONArray("campos");
            for (int i = 0; i < jsonArrayCampos.length(); i++) {
                JSONObject jsonCampo = jsonArrayCampos.getJSONObject(i);
                String tipo = jsonCampo.getString("field_tipo");
                // If two fields share a field_nombre_var, the later input replaces the earlier one
                // in the map, but both stay in the layout.
                String nombreCampo = URLDecoder.decode(jsonCampo.getString("field_nombre_var"), "UTF-8");
                String textoCampo = URLDecoder.decode(jsonCampo.getString("field_texto"), "UTF-8");
                View campo = null;
                // A checkbox carries its own text. Every other type gets a label above its input.
                if (tipo.equals("checkbox")) {
                    CheckBox casilla = new CheckBox(contextoFuncion);
                    casilla.setText(textoCampo);
                    casilla.setTextColor(colorTexto);
                    campo = casilla;
                } else {
                    TextView etiqueta = new TextView(contextoFuncion);
                    etiqueta.setText(textoCampo);
                    etiqueta.setTextColor(colorTexto);
                    layoutCampos.addView(etiqueta);
                    if (tipo.equals("select")) {
                        campo = crearSelect(contextoFuncion, jsonCampo, textoCampo);
                    } else if (tipo.equals("selectFecha")) {
                        campo = crearSelectFecha(contextoFuncion);
                    } else {
                        EditText texto = new EditText(contextoFuncion);
                        texto.setSingleLine(true);
                        // optString returns "" when field_predef is absent, so only "2" gives the
                        // e-mail keyboard.
                        if (jsonCampo.optString("field_predef").equals("2")) {
                            texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        campo = texto;
                    }
                }
                campo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutCampos.addView(campo);
                variableGlobal.camposDeEdicion.put(nombreCampo, campo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layoutCampos;
    }

    /**
     * Spinner whose first option, with an empty value, shows the field's text; the options come
     * from "field_opciones" ({texto, valor} pairs, URL-encoded)
     */
    private Spinner crearSelect(Context contextoFuncion, JSONObject jsonCampo, String textoCampo) throws Exception {
        ArrayAdapter<SelectValue> opciones = new ArrayAdapter<SelectValue>(contextoFuncion, android.R.layout.simple_spinner_item);
        opciones.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This placeholder option comes first, so it is the one selected at the start.
        opciones.add(new SelectValue(textoCampo, ""));
        JSONArray jsonOpciones = jsonCampo.optJSONArray("field_opciones");
        if (jsonOpciones != null) {
            for (int i = 0; i < jsonOpciones.length(); i++) {
                JSONObject jsonOpcion = jsonOpciones.getJSONObject(i);
                opciones.add(new SelectValue(URLDecoder.decode(jsonOpcion.getString("texto"), "UTF-8"), URLDecoder.decode(jsonOpcion.getString("valor"), "UTF-8")));
            }
        }
        Spinner select = new Spinner(contextoFuncion);
        select.setAdapter(opciones);
        return select;
    }

    /**
     * Text field filled as dd/MM/yyyy from a date picker
     */
    private EditText crearSelectFecha(final Context contextoFuncion) {
        final EditText fecha = new EditText(contextoFuncion);
        // The field cannot take focus, so a tap opens the picker instead of the keyboard.
        fecha.setFocusable(false);
        fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar hoy = Calendar.getInstance();
                new DatePickerDialog(contextoFuncion, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1. Locale.US keeps the digits
                        // ASCII. Example: dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by
                        // the four-digit year.
                        fecha.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year));
                    }
                }, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return fecha;
    }

    /**
     * Small "i" mark in the bottom left corner; a tap shows "Ad" for a few seconds
     */
    public View brandingInfo(Context contextoFuncion) {
        final TextView info = new TextView(contextoFuncion);
        RelativeLayout.LayoutParams paramsInfo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsInfo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        info.setLayoutParams(paramsInfo);
        int relleno = Functions.convertirDipEnPixels(2, contextoFuncion);
        info.setPadding(relleno * 2, relleno, relleno * 2, relleno);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        info.setTextColor(Color.WHITE);
        // This is black at alpha 0x99, about 60 % opaque.
        info.setBackgroundColor(0x99000000);
        info.setText("i");
        final Runnable cerrarInfo = new Runnable() {
            @Override
            public void run() {
                info.setText("i");
                variableGlobal.setBrandingOpened(false);
            }
        };
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while "Ad" is showing closes it at once.
                if (variableGlobal.getBrandingOpened()) {
                    cerrarInfo.run();
                } else {
                    info.setText("Ad");
                    variableGlobal.setBrandingOpened(true);
                    // The handler is kept in variableGlobal so that closeAd can cancel a pending
                    // close.
                    if (variableGlobal.handlerBranding == null) {
                        variableGlobal.handlerBranding = new Handler();
                    }
                    // An earlier pending close is dropped, so the 3 s always count from the latest
                    // tap.
                    variableGlobal.handlerBranding.removeCallbacksAndMessages(null);
                    variableGlobal.handlerBranding.postDelayed(cerrarInfo, 3000);
                }
            }
        });
        return info;
    }

    /**
     * Reports the action to the ad server once per session: a second report of the same action
     * in the same session is not sent
     */
    public void envioComprobacionesCorrectas(String tipoEnvio, List<NameValuePair> parametros, Context contextoFuncion) {
        SharedPreferences ajustesSPS = contextoFuncion.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        // The key is per action and per session, so the same action is reported again in a new
        // session.
        String claveAccion = "accion" + tipoEnvio + "-" + variableGlobal.getSessionMd();
        if (ajustesSPS.getString(claveAccion, "no").equals("si")) {
            return;
        }
        SharedPreferences.Editor editorSPS = ajustesSPS.edit();
        // The flag is written before the request, so a failed request is not retried in this
        // session.
        editorSPS.putString(claveAccion, "si");
        if (tipoEnvio.equals("botonAceptar")) {
            // The accepted mark is kept per ad id, across sessions.
            editorSPS.putString("anuncioAceptado-" + variableGlobal.getAdId(), "si");
        }
        editorSPS.apply();

        RequestData envioDatos = new RequestData();
        envioDatos.setContext(contextoFuncion);
        envioDatos.setGlobalVariables(variableGlobal);
        envioDatos.setRequestDataListener(new RequestData.RequestDataListener() {
            @Override
            public void onError(String error) {
                if (variableGlobal.getListener() != null)
                    variableGlobal.getListener().onError(error);
                if (variableGlobal.getInternalListener() != null)
                    variableGlobal.getInternalListener().onError(error);
            }
        });
        // Errors go to both listeners, and either may be null.
        envioDatos.sendAction(tipoEnvio, parametros);
    }

    /**
     * The ad is on screen: counts the times this ad was shown and keeps when
     */
    public void adIsShown(Context contextoFuncion) {
        SharedPreferences ajustesSPS = contextoFuncion.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        String adId = variableGlobal.getAdId();
        // The counter starts at 0 for an ad not seen before. The time is in epoch milliseconds.
        // apply writes asynchronously.
        ajustesSPS.edit()
                .putInt("anunciosContador-" + adId, ajustesSPS.getInt("anunciosContador-" + adId, 0) + 1)
                .putLong("anunciosFechaVisualizado-" + adId, System.currentTimeMillis())
                .apply();
    }

    /**
     * Closes the library: the ad and, through the "spsCloseLib" broadcast, its receivers and requests
     */
    public void closeLib(Context contextoFuncion) {
        // closeAd already sends the "spsCloseLib" broadcast.
        closeAd();
    }

    /**
     * Size and place of the ad's window. Banners (type 3) span the width at the image's height:
     * subtype 1 slides around (moved by AdsMagnament), 3 sits on top, 4 in the centre, others at
     * the bottom. Videos (type 4) fill the screen; popups (types 1 and 2) are centred.
     */
    public static WindowManager.LayoutParams crearMedidas(Context contextoFuncion, WindowManager.LayoutParams lp, SpsGlobalVariables globales) {
        // If a key is missing, the exception leaves lp with whatever was set before the failure.
        try {
            JSONObject jsonAnuncio = globales.getJsonAd();
            String tipo = jsonAnuncio.getString("ad_tipoid");
            String subtipo = jsonAnuncio.getString("anc_subtipo");
            if (tipo.equals("3")) {
                // The border is counted on both sides of the image.
                int borde = 2 * globales.getImageBorder();
                // An image height of 0 counts as no image.
                boolean conImagen = jsonAnuncio.getString("existeImagen").equals("si") && globales.getImageHeight() > 0;
                boolean soloImagen = conImagen && !jsonAnuncio.getString("existeTextoAnuncio").equals("si")
                        && !jsonAnuncio.getString("existeCampos").equals("si") && !jsonAnuncio.getString("existeUrlAnuncio").equals("si");
                if (soloImagen) {
                    lp.height = globales.getImageHeight() + borde;
                } else if (conImagen) {
                    // 50 dp is added for the text, fields or URL. Example: an image 90 px high
                    // with a 5 px border gives 100 px plus 50 dp.
                    lp.height = globales.getImageHeight() + borde + Functions.convertirDipEnPixels(50, contextoFuncion);
                } else {
                    lp.height = Functions.convertirDipEnPixels(50, contextoFuncion);
                }
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Only subtype 1 narrows the width, so that the window can move across the screen.
                if (subtipo.equals("1")) {
                    lp.width = conImagen ? globales.getImageWidth() + borde : WindowManager.LayoutParams.WRAP_CONTENT;
                    // With LEFT|TOP, lp.x and lp.y are offsets from the top-left corner.
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                } else if (subtipo.equals("3")) {
                    lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                } else if (subtipo.equals("4")) {
                    lp.gravity = Gravity.CENTER;
                } else {
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
            } else if (tipo.equals("4")) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lp;
    }
}
