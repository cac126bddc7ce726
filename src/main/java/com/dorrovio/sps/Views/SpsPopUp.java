/*
 * Builds a pop-up ad as an Android view tree from the ad JSON held in variableGlobal, and turns
 * taps and broadcasts into reports through enviarDatos. setContext must run first, because it
 * stores the context and registers two local broadcast receivers. getView must run before any tap
 * or "spsSendData" broadcast, because it loads jsonAnuncio, which enviarDatos reads. Every click
 * handler calls the listeners in variableGlobal and then enviarDatos. enviarDatos validates the
 * form fields, may ask for confirmation, closes the ad, creates shortcuts or opens URLs, and then
 * passes the collected name/value pairs to envioComprobacionesCorrectas.
 */
package com.dorrovio.sps.Views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrovio.sps.Util.Functions;
import com.dorrovio.sps.Util.SelectValue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * contexto, variableGlobal and helpers such as closeAd, createFields, getImageSize, brandingInfo,
 * crearTextoHtml, reemplazoVariables and envioComprobacionesCorrectas are inherited from
 * SpsViewsCommons and shared by every method here.
 */
public class SpsPopUp extends SpsViewsCommons {
    /**
     * Ad description loaded by getView. Its flags are the strings "si"/"no", and most text values
     * are URL-encoded and passed through URLDecoder.decode before use.
     */
    private JSONObject jsonAnuncio = null;
    /**
     * Root view returned by getView. hideSoftKeyboard takes its window token, so the keyboard can
     * only be hidden once this view is attached to a window.
     */
    private RelativeLayout relativePrincipal;
    /**
     * Lets other code trigger a send by broadcast. The session id travels in "extra2" and the send
     * type in "extra1".
     */
    private BroadcastReceiver broadcastSendData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // extra1 is passed unchanged as tipoEnvio, so a broadcast of "botonAceptar" runs the
            // same validation and confirmation path as tapping the accept button.
            if (intent.getStringExtra("extra2").equals(variableGlobal.getSessionMd()))//Comprobación que se pueda utilizar mas de una instancia de lib y no entrar en conflicto por el uso de Broadcast
                enviarDatos(intent.getStringExtra("extra1"));
        }
    };
    /**
     * Unlike the send-data receiver, this one reads the session id from "extra1".
     */
    private BroadcastReceiver broadcastCloseLib = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("extra1").equals(variableGlobal.getSessionMd())) {//Comprobación que se pueda utilizar mas de una instancia de lib y no entrar en conflicto por el uso de Broadcast
                // Removing all callbacks drops the pending runnable that would otherwise make the
                // close image visible after the ad has been shut.
                if (variableGlobal.handlerBotonCerrado != null) {
                    variableGlobal.handlerBotonCerrado.removeCallbacksAndMessages(null);
                    variableGlobal.handlerBotonCerrado = null;
                }
                // Both receivers are released, including this one, so no further broadcasts reach
                // this instance until setContext registers them again.
                LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
                LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
            }
        }
    };

    /**
     * Registers no receivers and leaves contexto unset, so setContext must be called before
     * getView or any broadcast can work.
     */
    public SpsPopUp() {
    }

    public SpsPopUp(Context cont) {
        setContext(cont);
    }

    /**
     * Each call registers both receivers again on the given context. They are only released by a
     * matching "spsCloseLib" broadcast or by removeBoadcats.
     */
    public void setContext(Context cont) {
        contexto = cont;
        // The filters match by action only, so each instance hears every "spsSendData" and
        // "spsCloseLib" sent through this process's LocalBroadcastManager; the session id checks
        // in the receivers tell them apart.
        LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastSendData, new IntentFilter("spsSendData"));
        LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastCloseLib, new IntentFilter("spsCloseLib"));
    }


    /**
     * Rebuilds the whole hierarchy on each call. Any exception, such as a missing JSON key, a bad
     * colour string or undecodable image data, stops building at that point and is printed. The
     * partly built relativePrincipal is still returned, with keyboard hiding wired up.
     */
    public RelativeLayout getView() {

        jsonAnuncio = variableGlobal.getJsonAd();

        relativePrincipal = new RelativeLayout(contexto);

        // Stays 0 unless the close image is built below.
        int tamanoImgCerrado = 0;
        try {
            // Screen size and a 10 dp image border are stored in variableGlobal before
            // getImageSize is called, so they are in place for it.
            DisplayMetrics displayM = contexto.getResources().getDisplayMetrics();
            variableGlobal.setViewWidth(displayM.widthPixels);
            variableGlobal.setViewHeight(displayM.heightPixels);

            variableGlobal.setImageBorder(Functions.convertirDipEnPixels(10, contexto));

            // getImageSize runs only when the ad has an image; the image step below reads
            // getImageWidth/getImageHeight for the scaled bitmap.
            if (jsonAnuncio.getString("existeImagen").equals("si")) {
                getImageSize(contexto);
            }

            //Empezando a definir contenido
            LinearLayout layoutDentroDeScroll;

            relativePrincipal = new RelativeLayout(contexto);
            LinearLayout.LayoutParams LLParams;
            relativePrincipal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativePrincipal.setBackgroundColor(Color.TRANSPARENT);

            LinearLayout layaoutPrincipal = new LinearLayout(contexto);
            layaoutPrincipal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layaoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layaoutPrincipal.setGravity(Gravity.CENTER);
            // Colours are stored as hex digits without "#"; for example, a decoded "FF0000"
            // becomes "#FF0000". Color.parseColor throws on a malformed value, and that exception
            // ends getView's building at the outer catch.
            if (jsonAnuncio.getString("existeColorFondo").equals("si")) {
                layaoutPrincipal.setBackgroundColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_background"), "UTF-8")));
            } else {
                layaoutPrincipal.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView spsTextoCabecera = new TextView(contexto);
            LinearLayout barraseparacion1 = new LinearLayout(contexto);
            // The header and its separator appear only for ad types "1" or "2" that have a header
            // and are not HTML ads.
            if ((jsonAnuncio.getString("ad_tipoid").equals("1") || jsonAnuncio.getString("ad_tipoid").equals("2")) && jsonAnuncio.getString("existeCabecera").equals("si") && jsonAnuncio.getString("anc_html").equals("no")) {
                // The header is a fixed 35 dp tall, and the separator below it is 1 dp, drawn in
                // the ad's line colour.
                spsTextoCabecera.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Functions.convertirDipEnPixels(35, contexto)));
                spsTextoCabecera.setText(URLDecoder.decode(jsonAnuncio.getString("anc_txtcabecera"), "UTF-8"));
                spsTextoCabecera.setTextColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_colortxtcabecera"), "UTF-8")));
                spsTextoCabecera.setTextSize(12.0f);
                spsTextoCabecera.setTypeface(spsTextoCabecera.getTypeface(), Typeface.BOLD);
                spsTextoCabecera.setGravity(Gravity.CENTER);
                layaoutPrincipal.addView(spsTextoCabecera);

                barraseparacion1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Functions.convertirDipEnPixels(1, contexto)));
                barraseparacion1.setOrientation(LinearLayout.HORIZONTAL);

                barraseparacion1.setBackgroundColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_colorlineas"), "UTF-8")));
                layaoutPrincipal.addView(barraseparacion1);
            } else {
                // In this branch neither view is added to any layout, so they never show.
                spsTextoCabecera.setVisibility(View.INVISIBLE);
                spsTextoCabecera.setVisibility(View.GONE);
                barraseparacion1.setVisibility(View.INVISIBLE);
                barraseparacion1.setVisibility(View.GONE);
            }

            // Zero height with weight 1 makes the scroll area take all vertical space left between
            // the header and the button row inside the vertical layout.
            ScrollView scrolllayout = new ScrollView(contexto);
            LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
            LLParams.weight = 1;
            scrolllayout.setLayoutParams(LLParams);


            layoutDentroDeScroll = new LinearLayout(contexto);
            layoutDentroDeScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutDentroDeScroll.setOrientation(LinearLayout.VERTICAL);
            // The 4 dp inner padding applies only to plain-text ads: text present, no URL, and ad
            // type neither "2" nor "3".
            if (jsonAnuncio.getString("existeTextoAnuncio").equals("si") && !jsonAnuncio.getString("existeUrlAnuncio").equals("si") && !jsonAnuncio.getString("ad_tipoid").equals("3") && !jsonAnuncio.getString("ad_tipoid").equals("2"))
                layoutDentroDeScroll.setPadding(Functions.convertirDipEnPixels(4, contexto), Functions.convertirDipEnPixels(4, contexto), Functions.convertirDipEnPixels(4, contexto), Functions.convertirDipEnPixels(4, contexto));

            if (jsonAnuncio.getString("existeImagen").equals("si")) {
                // The image arrives as Base64 in the JSON and is decoded to a bitmap, then scaled
                // to the width and height stored in variableGlobal without filtering.
                byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("anc_img"), Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                ImageView imagensps = new ImageView(contexto);
                // Types "2" and "3" get no 3 dp padding around the image.
                if (!jsonAnuncio.getString("ad_tipoid").equals("3") && !jsonAnuncio.getString("ad_tipoid").equals("2"))
                    imagensps.setPadding(Functions.convertirDipEnPixels(3, contexto), Functions.convertirDipEnPixels(3, contexto), Functions.convertirDipEnPixels(3, contexto), Functions.convertirDipEnPixels(3, contexto));
                android.widget.LinearLayout.LayoutParams parmsImagenescalada = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                imagensps.setLayoutParams(parmsImagenescalada);
                imagensps.setAdjustViewBounds(true);
                imagensps.setImageBitmap(Bitmap.createScaledBitmap(decodedBitmap, variableGlobal.getImageWidth(), variableGlobal.getImageHeight(), false));
                // The image is clickable only when the ad defines an image URL.
                if (jsonAnuncio.getString("existeUrlImagen").equals("si")) {
                    imagensps.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // The destination is decoded and its variables replaced before
                                // being stored. If decoding throws, the URL to open keeps whatever
                                // value it had before.
                                variableGlobal.setUrlToOpen(reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("anc_urldestino"), "UTF-8"), contexto, variableGlobal));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Both listeners are told first. enviarDatos("abrirURL") then closes
                            // the ad, reports the click and launches the URL.
                            if (variableGlobal.getListener() != null)
                                variableGlobal.getListener().onActionUrlOpen(variableGlobal.getUrlToOpen());
                            if (variableGlobal.getInternalListener() != null)
                                variableGlobal.getInternalListener().onActionUrlOpen(variableGlobal.getUrlToOpen());
                            enviarDatos("abrirURL");
                        }
                    });
                }
                // These params replace those set above, so the image spans the full width, and
                // adjustViewBounds keeps its aspect ratio.
                imagensps.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutDentroDeScroll.addView(imagensps);
            }

            // enviarDatos later looks up each field's widget in variableGlobal.camposDeEdicion by
            // its decoded field_nombre_var, so those names must match the fields built here.
            if (jsonAnuncio.getString("existeCampos").equals("si")) {
                layoutDentroDeScroll.addView(createFields(contexto));
            }

            // Ad text goes below the image when it has no position or its position is "abajo". A
            // URL ad always gets this WebView, whatever the text flags say.
            if ((jsonAnuncio.getString("existeTextoAnuncio").equals("si") && jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("no")) ||
                    (jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("si") && jsonAnuncio.getString("anc_textoposicion").equals("abajo")) ||
                    jsonAnuncio.getString("existeUrlAnuncio").equals("si")) {

                WebView spsTextoAnuncio = new WebView(contexto);
                String textoHtml;
                // When a URL exists it takes priority, and the WebView shows the decoded anc_url
                // instead of anc_texto.
                if (jsonAnuncio.getString("existeUrlAnuncio").equals("si"))
                    textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_url"), "UTF-8");
                else
                    textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_texto"), "UTF-8");
                crearTextoHtml(spsTextoAnuncio, URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"), "UTF-8"),
                        textoHtml, jsonAnuncio.getString("anc_html"), jsonAnuncio.getString("existeUrlAnuncio"), contexto);

                // Plain text wraps its content and, from API 11, the WebView, its container and
                // the scroll view are drawn in software layers. HTML and URL ads instead fill
                // their parent.
                if (!jsonAnuncio.getString("existeUrlAnuncio").equals("si") && !jsonAnuncio.getString("anc_html").equals("si")) {
                    spsTextoAnuncio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        spsTextoAnuncio.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        layoutDentroDeScroll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        scrolllayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                } else
                    spsTextoAnuncio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutDentroDeScroll.addView(spsTextoAnuncio);
            }

            // Terms-and-conditions link, only for non-HTML ads.
            if (jsonAnuncio.getString("existeTYC").equals("si") && jsonAnuncio.getString("anc_html").equals("no")) {
                TextView spsTextoTyc = new TextView(contexto);
                spsTextoTyc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The decoded URL and label are wrapped in an anchor tag, and LinkMovementMethod
                // makes the link respond to taps.
                spsTextoTyc.setText(Html.fromHtml("<a href='" + URLDecoder.decode(jsonAnuncio.getString("anc_urltyc"), "UTF-8") + "'>" + URLDecoder.decode(jsonAnuncio.getString("anc_textourltyc"), "UTF-8") + "</a>"));
                spsTextoTyc.setTextColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"), "UTF-8")));
                spsTextoTyc.setMovementMethod(LinkMovementMethod.getInstance());
                spsTextoTyc.setTextSize(15);
                layoutDentroDeScroll.addView(spsTextoTyc);
            }
            // Only plain content is put inside the ScrollView. HTML and URL ads add their
            // container directly so the WebView can fill the space.
            if (!jsonAnuncio.getString("existeUrlAnuncio").equals("si") && !jsonAnuncio.getString("anc_html").equals("si")) {
                scrolllayout.addView(layoutDentroDeScroll);
                layaoutPrincipal.addView(scrolllayout);
            } else
                layaoutPrincipal.addView(layoutDentroDeScroll);


            LinearLayout barraseparacion2;
            // The button row, with a 1 dp separator above it, exists only for non-HTML ads with
            // buttons.
            if (jsonAnuncio.getString("existeBotones").equals("si") && jsonAnuncio.getString("anc_html").equals("no")) {
                barraseparacion2 = new LinearLayout(contexto);
                barraseparacion2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Functions.convertirDipEnPixels(1, contexto)));
                barraseparacion2.setOrientation(LinearLayout.HORIZONTAL);
                barraseparacion2.setBackgroundColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_colorlineas"), "UTF-8")));
                layaoutPrincipal.addView(barraseparacion2);

                RelativeLayout layoutRelativo = new RelativeLayout(contexto);
                RelativeLayout.LayoutParams head_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                head_params.setMargins(0, Functions.convertirDipEnPixels(10, contexto), 0, 0);
                layoutRelativo.setLayoutParams(head_params);
                // A single button is 120 dp wide and centred, and it reports "botonAceptar" just
                // as the accept button of a pair does.
                if (jsonAnuncio.getString("anc_solo1boton").equals("si")) {
                    Button botonUnico = new Button(contexto);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Functions.convertirDipEnPixels(120, contexto), LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.setMargins(0, Functions.convertirDipEnPixels(5, contexto), 0, 0);
                    botonUnico.setLayoutParams(params);
                    botonUnico.setText(URLDecoder.decode(jsonAnuncio.getString("anc_botontxtunico"), "UTF-8"));
                    botonUnico.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (variableGlobal.getListener() != null)
                                variableGlobal.getListener().onActionAcceptButton();
                            if (variableGlobal.getInternalListener() != null)
                                variableGlobal.getInternalListener().onActionAcceptButton();
                            enviarDatos("botonAceptar");
                        }
                    });

                    layoutRelativo.addView(botonUnico);
                } else {
                    Button botonAceptar = new Button(contexto);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Functions.convertirDipEnPixels(120, contexto), LinearLayout.LayoutParams.WRAP_CONTENT);
                    // "izq" puts accept on the left and decline on the right; any other value
                    // swaps them.
                    if (jsonAnuncio.getString("anc_botonaceptaralign").equals("izq"))
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    else
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    params.setMargins(Functions.convertirDipEnPixels(5, contexto), Functions.convertirDipEnPixels(5, contexto), Functions.convertirDipEnPixels(5, contexto), 0);
                    botonAceptar.setLayoutParams(params);
                    botonAceptar.setText(URLDecoder.decode(jsonAnuncio.getString("anc_botontxtaceptar"), "UTF-8"));
                    botonAceptar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            if (variableGlobal.getListener() != null)
                                variableGlobal.getListener().onActionAcceptButton();
                            if (variableGlobal.getInternalListener() != null)
                                variableGlobal.getInternalListener().onActionAcceptButton();
                            enviarDatos("botonAceptar");
                        }
                    });


                    Button botonDeclinar = new Button(contexto);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Functions.convertirDipEnPixels(120, contexto), LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (jsonAnuncio.getString("anc_botonaceptaralign").equals("izq"))
                        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    else
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    params2.setMargins(Functions.convertirDipEnPixels(5, contexto), Functions.convertirDipEnPixels(5, contexto), Functions.convertirDipEnPixels(5, contexto), 0);

                    botonDeclinar.setLayoutParams(params2);
                    botonDeclinar.setText(URLDecoder.decode(jsonAnuncio.getString("anc_botontxtdeclinar"), "UTF-8"));
                    // Decline skips all field validation, because enviarDatos checks required
                    // fields only for "botonAceptar".
                    botonDeclinar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (variableGlobal.getListener() != null)
                                variableGlobal.getListener().onActionCancelButton();
                            if (variableGlobal.getInternalListener() != null)
                                variableGlobal.getInternalListener().onActionCancelButton();
                            enviarDatos("botonDeclinar");
                        }
                    });
                    layoutRelativo.addView(botonAceptar);
                    layoutRelativo.addView(botonDeclinar);
                }
                layaoutPrincipal.addView(layoutRelativo);
            }
            relativePrincipal.addView(layaoutPrincipal);
            ImageButton imagencerrado;
            // The close image is added over the content and stays hidden until a delay expires.
            if (jsonAnuncio.getString("existeImagenCerrado").equals("si")) {
                // The delay is in seconds and is multiplied by 1000 for postDelayed; for example,
                // 5 gives 5000 ms.
                final int tiempoBotonCerrado = jsonAnuncio.getInt("anc_imgclosetiempo");

                // Once this flag is set, later getView calls sharing the same variableGlobal skip
                // building the close image. Nothing in this class sets the flag back to false.
                if (!variableGlobal.handlerBotonCerradoActivo) {
                    variableGlobal.handlerBotonCerradoActivo = true;
                    byte[] byteImagenCerrar = Base64.decode(jsonAnuncio.getString("imgc_imagen"), Base64.DEFAULT);
                    Bitmap imagen_temporal = BitmapFactory.decodeByteArray(byteImagenCerrar, 0, byteImagenCerrar.length);

                    // The size is given in dp and converted to pixels, and the image is scaled to
                    // that square with filtering.
                    tamanoImgCerrado = Functions.convertirDipEnPixels(jsonAnuncio.getInt("anc_imgclosetamano"), contexto);

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(imagen_temporal, tamanoImgCerrado, tamanoImgCerrado, true);

                    imagencerrado = new ImageButton(contexto);
                    RelativeLayout.LayoutParams paramsImagenBoton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsImagenBoton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imagencerrado.setLayoutParams(paramsImagenBoton);//Situacion boton cerrado

                    // Removing the button background leaves only the bitmap visible, with 2 dp of
                    // padding at the top and right.
                    imagencerrado.setPadding(0, Functions.convertirDipEnPixels(2, contexto), Functions.convertirDipEnPixels(2, contexto), 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        imagencerrado.setBackground(null);
                    else
                        imagencerrado.setBackgroundDrawable(null);


                    imagencerrado.setMaxWidth(tamanoImgCerrado);
                    imagencerrado.setMaxHeight(tamanoImgCerrado);

                    imagencerrado.setImageBitmap(scaledBitmap);
                    // The close tap tells both listeners, closes the ad, then reports
                    // "botonCerrado" through enviarDatos.
                    imagencerrado.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (variableGlobal.getListener() != null)
                                variableGlobal.getListener().onActionCloseButton();
                            if (variableGlobal.getInternalListener() != null)
                                variableGlobal.getInternalListener().onActionCloseButton();
                            closeAd();
                            enviarDatos("botonCerrado");
                        }
                    });
                    // Added after layaoutPrincipal, it sits above it at the top right of the
                    // RelativeLayout. GONE keeps it out of layout until the delayed runnable shows
                    // it.
                    relativePrincipal.addView(imagencerrado);
                    imagencerrado.setVisibility(View.INVISIBLE);
                    imagencerrado.setVisibility(View.GONE);

                    // new Handler() binds to the calling thread's Looper, so getView must run on a
                    // thread with one, normally the UI thread. The handler is kept in
                    // variableGlobal so the close receiver can cancel it.
                    variableGlobal.handlerBotonCerrado = new Handler();

                    variableGlobal.handlerBotonCerrado.postDelayed(new Runnable() {
                        public void run() {
                            imagencerrado.setVisibility(View.VISIBLE);
                        }
                    }, tiempoBotonCerrado * 1000);
                }

            }

            //Calculamos color de fondo por si hay que crear el border
            int colorFondo;
            // Ad type "1" with subtype "6" draws its own rounded rectangle. This replaces the
            // plain background colour set on layaoutPrincipal earlier.
            if (jsonAnuncio.getString("ad_tipoid").equals("1") && jsonAnuncio.getString("anc_subtipo").equals("6")) {//Cuando hacemos el rounded-rectangle desde el App
                if (jsonAnuncio.getString("existeColorFondo").equals("si"))
                    colorFondo = Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_background"), "UTF-8"));
                else
                    colorFondo = Color.TRANSPARENT;


                // Using the same colour at both gradient ends gives a solid fill, with 10 dp
                // rounded corners and a 2 dp black border.
                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorFondo, colorFondo});
                shape.setCornerRadius(Functions.convertirDipEnPixels(10, contexto));
                shape.setStroke(Functions.convertirDipEnPixels(2, contexto), Color.BLACK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layaoutPrincipal.setBackground(shape);
                } else {
                    layaoutPrincipal.setBackgroundDrawable(shape);
                }
            }

            //Añadimos el texto de información del anuncio
            if (jsonAnuncio.getString("ad_infobranding").equals("si")) {
                // Added last to relativePrincipal, so the branding is drawn above the ad content.
                relativePrincipal.addView(brandingInfo(contexto));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the tree is complete so every child view gets the keyboard-hiding touch
        // listener.
        setupUI(relativePrincipal);//Para cuando salta el teclado se cierre
        return relativePrincipal;
    }//Fin del getView

    @SuppressLint({"InlinedApi", "NewApi"})
    private void enviarDatos(final String tipoEnvio) {
        // Final because the confirmation dialog's buttons append "dobleOptin" to this same list
        // before sending it.
        final List<NameValuePair> parametros = new ArrayList<NameValuePair>();
        boolean error = false;
        String texto_error = "";
        try {
            if (jsonAnuncio.getString("existeCampos").equals("si")) {
                JSONArray jsonArrayCampos = jsonAnuncio.getJSONArray("campos");

                // The loop breaks at the first failing field, so texto_error names only that one
                // field.
                for (int i = 0; i < jsonArrayCampos.length(); i++) {
                    JSONObject jsonCampos = jsonArrayCampos.getJSONObject(i);
                    String nombreCampo = URLDecoder.decode(jsonCampos.getString("field_nombre_var"), "UTF-8");
                    String campoSring = "";
                    if (jsonCampos.getString("field_tipo").equals("txt") || jsonCampos.getString("field_tipo").equals("selectFecha")) {
                        // Text and date fields are both EditText widgets and share this path.
                        EditText campoEdicion = (EditText) variableGlobal.camposDeEdicion.get(nombreCampo);
                        if (campoEdicion.getText() != null)
                            campoSring = "" + campoEdicion.getText();
                        //comprobamos predefinido
                        if (jsonCampos.getString("field_obligatorio").equals("si") && tipoEnvio.equals("botonAceptar")) {
                            if (campoSring.equals("")) {
                                error = true;
                                // The message is the field label in upper case followed by its
                                // error text; for example, label "email" and error "invalid" give
                                // "EMAIL: invalid".
                                texto_error = URLDecoder.decode(jsonCampos.getString("field_texto"), "UTF-8").toUpperCase() + ": " + URLDecoder.decode(jsonCampos.getString("field_caderror"), "UTF-8");
                                campoEdicion.requestFocus();
                                break;
                            } else {
                                // Predefined type "2" is checked as an email address, and only
                                // when the field is required, filled and the send is an accept.
                                if (jsonCampos.getString("field_predef").equals("2")) {
                                    if (!Functions.esEmailValido(campoSring)) {
                                        error = true;
                                        texto_error = URLDecoder.decode(jsonCampos.getString("field_texto"), "UTF-8").toUpperCase() + ": " + URLDecoder.decode(jsonCampos.getString("field_caderror"), "UTF-8");
                                        campoEdicion.requestFocus();
                                        break;
                                    }
                                }
                            }
                        }

                        // Dates typed as dd/MM/yyyy are sent as Unix seconds, parsed in the
                        // device's default time zone. For example, "02/01/1970" in UTC gives
                        // 86400. A ParseException leaves the loop and is caught below.
                        if (jsonCampos.getString("field_tipo").equals("selectFecha") && !campoSring.equals("")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date fechaDate = sdf.parse(campoSring);
                            campoSring = "" + fechaDate.getTime() / 1000;
                        }
                    }
                    // A checkbox is sent as "S" when checked and "N" when not. A required one must
                    // be checked on accept.
                    if (jsonCampos.getString("field_tipo").equals("checkbox")) {
                        CheckBox campoEdicion = (CheckBox) variableGlobal.camposDeEdicion.get(nombreCampo);
                        if (jsonCampos.getString("field_obligatorio").equals("si") && tipoEnvio.equals("botonAceptar") && !campoEdicion.isChecked()) {
                            error = true;
                            texto_error = URLDecoder.decode(jsonCampos.getString("field_texto"), "UTF-8").toUpperCase() + ": " + URLDecoder.decode(jsonCampos.getString("field_caderror"), "UTF-8");
                            campoEdicion.requestFocus();
                            campoEdicion.setFocusableInTouchMode(true);
                            break;
                        }
                        if (campoEdicion.isChecked()) {
                            campoSring = "S";
                        } else {
                            campoSring = "N";
                        }
                    }
                    // A spinner item with an empty value counts as no selection for a required
                    // field; otherwise the item's value is sent.
                    if (jsonCampos.getString("field_tipo").equals("select")) {
                        Spinner campoEdicion = (Spinner) variableGlobal.camposDeEdicion.get(nombreCampo);
                        SelectValue svTemp = (SelectValue) campoEdicion.getSelectedItem();
                        if (jsonCampos.getString("field_obligatorio").equals("si") && tipoEnvio.equals("botonAceptar") && svTemp.getValue().equals("")) {
                            error = true;
                            texto_error = URLDecoder.decode(jsonCampos.getString("field_texto"), "UTF-8").toUpperCase() + ": " + URLDecoder.decode(jsonCampos.getString("field_caderror"), "UTF-8");
                            campoEdicion.requestFocus();
                            campoEdicion.setFocusableInTouchMode(true);
                            break;
                        }
                        campoSring = svTemp.getValue();
                    }
                    // Every field that passes is added, including optional and empty ones.
                    parametros.add(new BasicNameValuePair(nombreCampo, campoSring));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Becomes false when a confirmation dialog takes over, so closing and sending happen only
        // from the dialog buttons.
        boolean enviarDatos = true;
        if (!error) {// si no hay error
            if (tipoEnvio.equals("botonAceptar")) try {
                // "no" means no confirmation; any other value is URL-encoded confirmation text
                // shown in a dialog.
                if (!jsonAnuncio.getString("anc_textoconfirmacion").equals("no")) {
                    enviarDatos = false;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(contexto);

                    alertDialog.setMessage(URLDecoder.decode(jsonAnuncio.getString("anc_textoconfirmacion"), "UTF-8"));
                    // Confirming closes the ad, sends the fields with dobleOptin "S", tells both
                    // listeners and creates the "aceptar" shortcut if one is configured.
                    alertDialog.setPositiveButton(URLDecoder.decode(jsonAnuncio.getString("anc_botontxtaceptar"), "UTF-8"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            closeAd();
                            parametros.add(new BasicNameValuePair("dobleOptin", "S"));
                            envioComprobacionesCorrectas(tipoEnvio, parametros, contexto);
                            if (variableGlobal.getListener() != null)
                                variableGlobal.getListener().onActionAcceptAllOkButton();
                            if (variableGlobal.getInternalListener() != null)
                                variableGlobal.getInternalListener().onActionAcceptAllOkButton();
                            try {
                                if (jsonAnuncio.getString("existeShortcut").equals("si") && jsonAnuncio.getString("shortcutTipo").equals("aceptar")) {

                                    byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"), contexto, variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), decodedBitmap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The negative label is a literal "NO" for single-button ads and the decline
                    // text otherwise. Both variants send dobleOptin "N" and still call
                    // onActionAcceptAllOkButton.
                    if (jsonAnuncio.getString("anc_solo1boton").equals("si")) {
                        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                closeAd();
                                parametros.add(new BasicNameValuePair("dobleOptin", "N"));
                                envioComprobacionesCorrectas(tipoEnvio, parametros, contexto);
                                if (variableGlobal.getListener() != null)
                                    variableGlobal.getListener().onActionAcceptAllOkButton();
                                if (variableGlobal.getInternalListener() != null)
                                    variableGlobal.getInternalListener().onActionAcceptAllOkButton();
                            }
                        });
                    } else {
                        alertDialog.setNegativeButton(URLDecoder.decode(jsonAnuncio.getString("anc_botontxtdeclinar"), "UTF-8"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                closeAd();
                                parametros.add(new BasicNameValuePair("dobleOptin", "N"));
                                envioComprobacionesCorrectas(tipoEnvio, parametros, contexto);
                                if (variableGlobal.getListener() != null)
                                    variableGlobal.getListener().onActionAcceptAllOkButton();
                                if (variableGlobal.getInternalListener() != null)
                                    variableGlobal.getInternalListener().onActionAcceptAllOkButton();
                            }
                        });
                    }
                    alertDialog.show();
                } else {
                    // With no confirmation, the listeners and the optional shortcut run
                    // immediately, and the fields are sent further down.
                    if (variableGlobal.getListener() != null)
                        variableGlobal.getListener().onActionAcceptAllOkButton();
                    if (variableGlobal.getInternalListener() != null)
                        variableGlobal.getInternalListener().onActionAcceptAllOkButton();
                    if (jsonAnuncio.getString("existeShortcut").equals("si") && jsonAnuncio.getString("shortcutTipo").equals("aceptar")) {
                        byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
                        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"), contexto, variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), decodedBitmap);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Every send type except "visualizado" and "landingVer" closes the ad, unless a
            // confirmation dialog is pending.
            if (!tipoEnvio.equals("visualizado") && !tipoEnvio.equals("landingVer")) {
                if (enviarDatos) {
                    closeAd();
                }
            }
            if (tipoEnvio.equals("visualizado")) {
                try {
                    // A shortcut of type "visualizar" is created when the ad is reported as shown.
                    if (jsonAnuncio.getString("existeShortcut").equals("si") && jsonAnuncio.getString("shortcutTipo").equals("visualizar")) {
                        byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
                        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                        Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"), contexto, variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), decodedBitmap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tipoEnvio.equals("abrirURL") && variableGlobal.getUrlToOpen() != null) {
                if (!variableGlobal.getUrlToOpen().startsWith("http://") && !variableGlobal.getUrlToOpen().startsWith("https://") && !variableGlobal.getUrlToOpen().startsWith("market://") && !variableGlobal.getUrlToOpen().startsWith("tel:"))
                    variableGlobal.setUrlToOpen("http://" + variableGlobal.getUrlToOpen());
                if (variableGlobal.getUrlToOpen().startsWith("tel:")) {
                    Intent intentTelefono = new Intent(Intent.ACTION_DIAL, Uri.parse(variableGlobal.getUrlToOpen()));
                    contexto.startActivity(intentTelefono);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(variableGlobal.getUrlToOpen()));
                    contexto.startActivity(browserIntent);
                }
            }
            // Skipped when a confirmation dialog is pending, because its buttons send the data
            // themselves.
            if (enviarDatos)
                envioComprobacionesCorrectas(tipoEnvio, parametros, contexto);
        } else {
            // On a validation error only an OK dialog appears, and the ad stays open so the user
            // can correct the field that requestFocus highlighted.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(contexto);
            alertDialog.setMessage(texto_error);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * After the inherited handling, the view is reported as "visualizado", which sends the current
     * field values without closing the ad.
     */
    public void adIsShown(Context contextoFuncion) {
        super.adIsShown(contextoFuncion);
        enviarDatos("visualizado");

    }

    public void closeLib(Context contextoFuncion) {
        super.closeLib(contextoFuncion);
    }

    /**
     * Both receivers are released, the send-data and the close one.
     */
    public void removeBoadcats() {
        LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
        LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
    }

    /**
     * The cast requires contexto to be an Activity. The keyboard is hidden only while that
     * Activity is not finishing and is the root of its task.
     */
    private void hideSoftKeyboard() {
        Activity activity = (Activity) contexto;
        if (activity != null && !activity.isFinishing() && activity.isTaskRoot()) {
            InputMethodManager inputMethodManager = (InputMethodManager) contexto.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(relativePrincipal.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree depth first and gives every view except EditText a listener that hides
     * the keyboard, so tapping outside a text box dismisses it.
     */
    private void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so clicks and scrolling still work. Any
            // touch listener a view already had is replaced.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion covers nested containers such as the scroll view and the button row.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


}
