/*
 * Fetches an ad from a server through RequestData, keeps the last ad of the response, and shows it
 * in one of four view classes chosen by the ad's "ad_tipoid", either in a translucent
 * non-cancelable Dialog or as a layout the caller embeds. Callers set the context and the global
 * variables first, then call getAds. The request callback runs procesarRespuestaAnuncio, which
 * marks the ad ready and either calls showAd itself or leaves showAd or showAdOnView to the
 * caller. The ad JSON, the active view, the popup and the sliding-banner handler are shared
 * through fields and SpsGlobalVariables, and ejecutarFuncion forwards named calls to the active
 * view by reflection. A local "spsCloseLib" broadcast carrying the session id stops location,
 * clears per-session flags and cancels the pending request.
 */
package com.dorrovio.sps.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorrovio.sps.Util.Functions;
import com.dorrovio.sps.Util.LocationGPS;
import com.dorrovio.sps.Util.RequestData;
import com.dorrovio.sps.Util.SpsGlobalVariables;
import com.dorrovio.sps.Views.SpsBanner;
import com.dorrovio.sps.Views.SpsPopUp;
import com.dorrovio.sps.Views.SpsPopUpImage;
import com.dorrovio.sps.Views.SpsVideo;
import com.dorrovio.sps.Views.SpsViewsCommons;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsMagnament {

    /**
     * Must be set before getAds; crearPopUp, taskDeslizante and the back-key handler cast it to
     * Activity.
     */
    private Context contexto;
    /**
     * Kept as a field so the close broadcast can cancel the ad request still in flight.
     */
    private RequestData recogidaDatosCogerAd = null;
    /**
     * Holds the last element of the response's "anuncios" array and stays null until a response
     * with ads arrives; showAd, crearPopUp and ejecutarFuncion all branch on its "ad_tipoid".
     */
    private JSONObject jsonAnuncio = null;
    private LocationGPS localizacionGPS = null;
    /**
     * Becomes true only in procesarRespuestaAnuncio after at least one ad was parsed; showAd
     * reports an error to the listeners while it is false.
     */
    private boolean estaPreparado = false;

    /**
     * Only the view whose ad_tipoid matches jsonAnuncio is created, and ejecutarFuncion only
     * reaches that one; each showAd call replaces it with a new instance.
     */
    private SpsPopUp spsPopUp = null;
    private SpsPopUpImage spsPopUpImage = null;
    private SpsBanner spsBanner = null;
    private SpsVideo spsVideo = null;

    /**
     * Shared state between this class, the request, the views and the listeners; nearly every
     * method dereferences it, so setGlobalVariables must come before getAds.
     */
    private SpsGlobalVariables variableGlobal;

    public void setContext(Context cont) {
        this.contexto = cont;
    }

    public void setGlobalVariables(SpsGlobalVariables globalVariables) {
        this.variableGlobal = globalVariables;
    }

    public SpsGlobalVariables getGlobalVariables() {
        return this.variableGlobal;
    }

    /**
     * Registers the close receiver, runs a version check only when stored values differ from the
     * current ones, bumps the per-space counter, then starts the ad request whose answer arrives
     * in procesarRespuestaAnuncio.
     */
    public void getAds() {
        LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastCloseLib, new IntentFilter("spsCloseLib"));
        
        final SharedPreferences ajustesSPS = contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        // If the package lookup fails the code stays 0, which equals the stored default, so a
        // missing stored value alone does not trigger the check.
        int appVersionCode = 0;
        try
        {
            appVersionCode = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // For example, a stored code of 3 against an installed versionCode of 4 starts the check,
        // and so does any mismatch between the stored "checkSpsversion" string and getSpsVersion,
        // even when the codes agree.
        if (ajustesSPS.getInt("checkAppVersionCode", 0) != appVersionCode || !ajustesSPS.getString("checkSpsversion", "").equals(variableGlobal.getSpsVersion())) {
            RequestData comprobarVersionRequest = new RequestData();
            comprobarVersionRequest.setContext(contexto);
            comprobarVersionRequest.setGlobalVariables(variableGlobal);
            comprobarVersionRequest.setRequestDataListener(new RequestData.RequestDataListener() {
                @Override
                public void onError(String error) {
                    if(variableGlobal.getListener() != null)
                    {
                        variableGlobal.getListener().onError(error);
                    }
                    if(variableGlobal.getInternalListener() != null)
                    {
                        variableGlobal.getInternalListener().onError(error);
                    }
                }

                @Override
                public void versionChanged(JSONObject jsonRespuesta) {
                    try {
                        // getString throws when "borrarHistorial" is absent; the catch then skips
                        // clearing, so history is wiped only on an explicit "si".
                        if (jsonRespuesta.getString("borrarHistorial").trim().equals("si")) {
                            borrarHistorial();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            comprobarVersionRequest.checkVersion();
        }

        if (variableGlobal.getAppSpace() != null) {
            //----------------------------------------------------------------------------
            //Seteo la cantidad de veces que se ha chequeado el anuncio del espacio
            //----------------------------------------------------------------------------
            SharedPreferences.Editor editorSPS = ajustesSPS.edit();
            // The counter is keyed per space id and starts from 0. For example, a space whose
            // stored count is 2 becomes 3, and a space never counted before becomes 1.
            editorSPS.putInt("espacioContador-"+variableGlobal.getAppSpace(), ajustesSPS.getInt("espacioContador-"+variableGlobal.getAppSpace(), 0) + 1);
            // apply writes to disk asynchronously and exists only from Gingerbread, so older
            // systems fall back to the blocking commit.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
            {
                editorSPS.apply();
            }
            else
            {
                editorSPS.commit();
            }
        }

        recogidaDatosCogerAd = new RequestData();
        recogidaDatosCogerAd.setContext(contexto);
        recogidaDatosCogerAd.setGlobalVariables(variableGlobal);
        recogidaDatosCogerAd.setRequestDataListener(new RequestData.RequestDataListener() {
            @Override
            public void onError(String error) {
                if(variableGlobal.getListener() != null)
                {
                    variableGlobal.getListener().onError(error);
                }
                if(variableGlobal.getInternalListener() != null)
                {
                    variableGlobal.getInternalListener().onError(error);
                }
            }

            @Override
            public void requestAdFinished(JSONObject jsonRespuesta) {
                procesarRespuestaAnuncio(jsonRespuesta);
            }
        });
        // Type and subtype are sent as decimal strings of the integers currently in the global
        // variables.
        recogidaDatosCogerAd.requestAd(String.valueOf(variableGlobal.getAdType()), String.valueOf(variableGlobal.getAdSubType()));
    }

    /**
     * Parses the ad response, fills the session, checksum and ad ids in the global variables,
     * notifies both listeners, and starts the display only when at least one ad was found.
     */
    private void procesarRespuestaAnuncio(JSONObject jsonRespuesta) {
        boolean mostrarAnuncio = false;

        try {
            // A missing "existeAds" key throws JSONException, which ends in the catch below and
            // reports the ad as not shown.
            if (jsonRespuesta.getString("existeAds").trim().equals("si")) {
                variableGlobal.setIpAddress(jsonRespuesta.getString("ipAddress").trim());
                variableGlobal.setSessionMd(jsonRespuesta.getString("sesion").trim());
                variableGlobal.setChecksum(jsonRespuesta.getString("checksum").trim());
                variableGlobal.setUniCheck(jsonRespuesta.getString("unicheck").trim());

                JSONArray jsonArrayAnuncios = jsonRespuesta.getJSONArray("anuncios");
                // Each pass overwrites jsonAnuncio and the global ad fields, so only the last
                // array element survives. An empty array leaves mostrarAnuncio false, and neither
                // listener is called in that case.
                for (int i=0; i < jsonArrayAnuncios.length(); ++i) {
                    mostrarAnuncio = true;
                    jsonAnuncio = jsonArrayAnuncios.getJSONObject(i);
                    variableGlobal.setJsonAd(jsonAnuncio);
                    variableGlobal.setAdId(jsonAnuncio.getString("ad_id").trim());
                    variableGlobal.setAppId(jsonAnuncio.getString("id_appid").trim());
                }
            } else {
                mostrarAnuncio = false;
                if((variableGlobal.getListener() != null))
                {
                    // optJSONObject yields null when "erroresAds" is missing or not an object, so
                    // the detailed callback is skipped, while the plain onAdNotShow still fires.
                    if (jsonRespuesta.optJSONObject("erroresAds") != null) {
                        variableGlobal.getListener().onAdNotShow(jsonRespuesta.getJSONObject("erroresAds"));
                    }
                    variableGlobal.getListener().onAdNotShow();
                    variableGlobal.getListener().onIsGoingToShowAd(false);
                }
                if((variableGlobal.getInternalListener() != null))
                {
                    if (jsonRespuesta.optJSONObject("erroresAds") != null) {
                        variableGlobal.getInternalListener().onAdNotShow(jsonRespuesta.getJSONObject("erroresAds"));
                    }
                    variableGlobal.getInternalListener().onAdNotShow();
                    variableGlobal.getInternalListener().onIsGoingToShowAd(false);
                }
            }

            if (mostrarAnuncio) {

                // The location is requested once with extra data, and its errors go to both
                // listeners. estaPreparado is set as soon as the request starts, not when a fix
                // arrives.
                localizacionGPS = new LocationGPS(contexto);
                localizacionGPS.setLocationGPSListener(new LocationGPS.LocationGPSListener() {
                    @Override
                    public void onError(String error) {
                        if(variableGlobal.getListener() != null)
                        {
                            variableGlobal.getListener().onError(error);
                        }
                        if(variableGlobal.getInternalListener() != null)
                        {
                            variableGlobal.getInternalListener().onError(error);
                        }
                    }
                });
                localizacionGPS.setGetMoreLocationData(true);
                localizacionGPS.getLocationOnce();
                estaPreparado = true;

                // The listener values are remapped. tipoAd copies ad_tipoid "1" to "4" and is 0
                // otherwise. For type 1, subtype "6" becomes 1 and "5" becomes 2. For type 3,
                // subtypes "1" to "4" stay 1 to 4. Other cases keep 0. For example, "1"/"5" gives
                // (1, 2).
                int tipoAd = 0;
                int subTipoAd = 0;

                if(jsonAnuncio.getString("ad_tipoid").equals("1")){tipoAd = 1;
                    if(jsonAnuncio.getString("anc_subtipo").equals("6")){subTipoAd = 1;}
                    if(jsonAnuncio.getString("anc_subtipo").equals("5")){subTipoAd = 2;}}
                if(jsonAnuncio.getString("ad_tipoid").equals("2")){tipoAd = 2;}
                if(jsonAnuncio.getString("ad_tipoid").equals("3")){tipoAd = 3;
                    if(jsonAnuncio.getString("anc_subtipo").equals("1")){subTipoAd = 1;}
                    if(jsonAnuncio.getString("anc_subtipo").equals("2")){subTipoAd = 2;}
                    if(jsonAnuncio.getString("anc_subtipo").equals("3")){subTipoAd = 3;}
                    if(jsonAnuncio.getString("anc_subtipo").equals("4")){subTipoAd = 4;}}
                if(jsonAnuncio.getString("ad_tipoid").equals("4")){tipoAd = 4;}

                // The global variables get the raw server numbers instead of the remapped ones.
                // For the "1"/"5" example, the listener sees subtype 2 but getAdSubType returns 5.
                variableGlobal.setAdType(Integer.parseInt(jsonAnuncio.getString("ad_tipoid")));
                variableGlobal.setAdSubType(Integer.parseInt(jsonAnuncio.getString("anc_subtipo")));

                // Each listener gets, in order, onAdShow, onIsGoingToShowAd(true) and
                // onAdReadyToShow; the public listener is notified before the internal one.
                if((variableGlobal.getListener() != null)){variableGlobal.getListener().onAdShow();
                    variableGlobal.getListener().onIsGoingToShowAd(true);
                    if((variableGlobal.getListener() != null)){variableGlobal.getListener().onAdReadyToShow(tipoAd, subTipoAd);}}
                if((variableGlobal.getInternalListener() != null)){variableGlobal.getInternalListener().onAdShow();
                    variableGlobal.getInternalListener().onIsGoingToShowAd(true);
                    if((variableGlobal.getInternalListener() != null)){variableGlobal.getInternalListener().onAdReadyToShow(tipoAd, subTipoAd);}}

                // Auto-display happens only when show-after-load is on and the ad is not meant for
                // a layout; otherwise the caller must call showAd or showAdOnView after
                // onAdReadyToShow.
                if (variableGlobal.getShowAdAfterLoad() && !variableGlobal.getFromLayout()) {
                    showAd();
                }
            }
        } catch (JSONException e) {
            // Any missing or mistyped field in the response lands here and is reported to both
            // listeners as an ad that will not be shown.
            e.printStackTrace();
            if((variableGlobal.getListener() != null)){variableGlobal.getListener().onAdNotShow();
                variableGlobal.getListener().onIsGoingToShowAd(false);}
            if((variableGlobal.getInternalListener() != null)){variableGlobal.getInternalListener().onAdNotShow();
                variableGlobal.getInternalListener().onIsGoingToShowAd(false);}
        }
    }//procesarRespuestaAnuncio

    /**
     * Builds an embeddable layout only for banners (ad_tipoid "3") and returns null for every
     * other type. A null jsonAnuncio throws inside the try and is caught, so it also returns null.
     * Unlike showAd, it does not check estaPreparado and creates no popup.
     */
    public RelativeLayout showAdOnView(){
        RelativeLayout retornoRelativo = null;
        try {
            if (jsonAnuncio.getString("ad_tipoid").equals("3")) {
                spsBanner = new SpsBanner();
                spsBanner.setContext(this.contexto);
                spsBanner.setGlobalVariables(variableGlobal);
                retornoRelativo = spsBanner.getView();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retornoRelativo;
    }

    /**
     * Creates the view for the ad's type and hands its layout to crearPopUp. If no type from "1"
     * to "4" matches, crearPopUp receives a null layout.
     */
    public void showAd(){
        if (estaPreparado) {
            RelativeLayout relativePrincipal = null;
            try {
                if (jsonAnuncio.getString("ad_tipoid").equals("1")) {
                    spsPopUp = new SpsPopUp();
                    spsPopUp.setContext(this.contexto);
                    spsPopUp.setGlobalVariables(variableGlobal);
                    relativePrincipal = spsPopUp.getView();
                }
                if (jsonAnuncio.getString("ad_tipoid").equals("2")) {
                    spsPopUpImage = new SpsPopUpImage();
                    spsPopUpImage.setContext(this.contexto);
                    spsPopUpImage.setGlobalVariables(variableGlobal);
                    relativePrincipal = spsPopUpImage.getView();
                }
                if (jsonAnuncio.getString("ad_tipoid").equals("3")) {
                    spsBanner = new SpsBanner();
                    spsBanner.setContext(this.contexto);
                    spsBanner.setGlobalVariables(variableGlobal);
                    relativePrincipal = spsBanner.getView();
                }
                if (jsonAnuncio.getString("ad_tipoid").equals("4")) {
                    spsVideo = new SpsVideo();
                    spsVideo.setContext(this.contexto);
                    spsVideo.setGlobalVariables(variableGlobal);
                    relativePrincipal = spsVideo.getView();
                }
                crearPopUp(relativePrincipal);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
        } else {
            // The same message goes to both listeners, and nothing is built.
            if((variableGlobal.getListener() != null)){variableGlobal.getListener().onError("The ad is not ready, please call first to getReady function and wait until listener onAdReadyToShow");}
            if((variableGlobal.getInternalListener() != null)){variableGlobal.getInternalListener().onError("The ad is not ready, please call first to getReady function and wait until listener onAdReadyToShow");}
        }
    }//showAd

    /**
     * Wraps the layout in a full-window translucent Dialog stored in the global variables, sizes
     * and flags its window, shows it if the Activity is still alive, starts the sliding-banner
     * timer when needed, and installs the back-key handling.
     */
    private void crearPopUp(RelativeLayout relativePrincipal) {
        //*********************************************************************************************************
        //Creo el Popup que será la ventana flotante
        //*********************************************************************************************************
        try {
            // A popup of an earlier ad still showing is cancelled before it is replaced.
            if (variableGlobal.getPopWindow() != null && variableGlobal.getPopWindow().isShowing()) {variableGlobal.getPopWindow().cancel();}
            // Returning true consumes touches that no view handled, so Dialog's default
            // outside-touch cancel in onTouchEvent never runs.
            variableGlobal.setPopWindow(new Dialog(contexto, android.R.style.Theme_Translucent_NoTitleBar) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return true;
                }
            });
            variableGlobal.getPopWindow().requestWindowFeature(Window.FEATURE_NO_TITLE);
            variableGlobal.getPopWindow().setContentView(relativePrincipal);
            // With cancelable off, the back key does not dismiss the dialog by itself; the
            // OnKeyListener below decides what happens.
            variableGlobal.getPopWindow().setCancelable(false);

            //----------------------------------------------------------------------------
            //Seteo le medida y la posición del layout en la pantalla
            //----------------------------------------------------------------------------
            Rect rectgle = new Rect();
            Window window = variableGlobal.getPopWindow().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

            //----------------------------------------------------------------------------
            //Evito que aparezca el teclado
            //----------------------------------------------------------------------------
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(variableGlobal.getPopWindow().getWindow().getAttributes());
            
            // The window attributes are copied first so crearMedidas starts from the dialog's
            // current values, and its result is applied below with setAttributes.
            lp = SpsViewsCommons.crearMedidas(contexto, lp, variableGlobal);
            // Only pop-ups of subtype 6 get 10 dp of padding on each side, converted to pixels for
            // this context.
            if (jsonAnuncio.getString("ad_tipoid").equals("1") && jsonAnuncio.getString("anc_subtipo").equals("6")) {
                relativePrincipal.setPadding(Functions.convertirDipEnPixels(10, contexto), Functions.convertirDipEnPixels(10, contexto), Functions.convertirDipEnPixels(10, contexto), Functions.convertirDipEnPixels(10, contexto));
            }
            variableGlobal.getPopWindow().getWindow().setAttributes(lp);
            // NOT_TOUCH_MODAL lets touches outside the popup reach the activity behind it,
            // clearing DIM_BEHIND removes the darkening, and WATCH_OUTSIDE_TOUCH still delivers
            // ACTION_OUTSIDE events to the dialog.
            variableGlobal.getPopWindow().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            variableGlobal.getPopWindow().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            variableGlobal.getPopWindow().getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            
            //En banners e imágenes, el popup no toma el foco hasta Android 4.4
            if ( (jsonAnuncio.getString("ad_tipoid").equals("3") || jsonAnuncio.getString("ad_tipoid").equals("2")) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                // A not-focusable window receives no key events, so on these versions the back-key
                // listener installed below does not fire for image and banner ads.
                variableGlobal.getPopWindow().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            
            //----------------------------------------------------------------------------
            //Muestro el popup
            //----------------------------------------------------------------------------
            // The context must be an Activity. Any other Context throws ClassCastException, which
            // the outer catch swallows, so no popup appears.
            Activity activity = (Activity) contexto;
            // The dialog is shown only while the Activity is not finishing; otherwise it is
            // dismissed before display and the view's slide timer is cancelled.
            if (activity != null && !activity.isFinishing()) {
                variableGlobal.getPopWindow().show();
                // The view's adIsShown(Context) is called by reflection, so the view class must
                // declare it public with a single Context parameter.
                ejecutarFuncion("adIsShown", contexto);
            } else {
                variableGlobal.getPopWindow().dismiss();
                ejecutarFuncion("cancelTimerDeslizante", null);
            }
            //----------------------------------------------------------------------------
            //Banner deslizante: arranco el movimiento periódico del popup
            //----------------------------------------------------------------------------
            if (jsonAnuncio.getString("ad_tipoid").equals("3") && jsonAnuncio.getString("anc_subtipo").equals("1")) {
                // Applies only to sliding banners (type 3, subtype 1). An existing handler's timer
                // is cancelled through the view before the handler is replaced. new Handler()
                // binds to the calling thread's Looper, and the delay of 0 makes the first move
                // run as soon as that loop is free.
                variableGlobal.movimientoTask = new taskDeslizante();
                if (variableGlobal.handlerMovimiento != null) {
                    ejecutarFuncion("cancelTimerDeslizante", null);
                }
                variableGlobal.handlerMovimiento = new Handler();
                variableGlobal.handlerMovimiento.postDelayed(variableGlobal.movimientoTask, 0);
            }
            
            variableGlobal.getPopWindow().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;

                    // Only ACTION_DOWN is acted on, so one back press does not close the ad twice
                    // on its ACTION_UP.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            //----------------------------------------------------------------------------
                            //Paro el vídeo si lo hay
                            //----------------------------------------------------------------------------
                            if (jsonAnuncio.getString("ad_tipoid").equals("4") && jsonAnuncio.getString("existeVideo").equals("si")) {
                                // The video is stopped only for video ads whose JSON says a video
                                // exists, before the view's closeAd runs.
                                variableGlobal.video.stopPlayback();
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();    
                        }
                        
                        // Order matters: the view closes first, then both listeners receive
                        // onLibClose, then the Activity may be finished.
                        ejecutarFuncion("closeAd", null);
                        
                        if((variableGlobal.getListener() != null)){variableGlobal.getListener().onLibClose();}
                        if((variableGlobal.getInternalListener() != null)){variableGlobal.getInternalListener().onLibClose();}
                        
                        try {
                            // For pop-up, image and video ads the host Activity finishes only when
                            // close-app-on-close is set; any other type, such as a banner, always
                            // finishes it.
                            if(jsonAnuncio.getString("ad_tipoid").equals("1") || jsonAnuncio.getString("ad_tipoid").equals("2") || jsonAnuncio.getString("ad_tipoid").equals("4")){
                                 if(variableGlobal.getCloseAppWhenClosePopUp()){
                                    ((Activity) contexto).finish();
                                 }
                            }else {
                                ((Activity) contexto).finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        // Returning true marks the back press as consumed, so the dialog does no
                        // default handling for it.
                        handled = true;
                    }
                    return handled;
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//crearPopUp

    /**
     * Calls the public method named funcionNombre on the view matching the ad's type. A null
     * context selects the no-argument overload; otherwise a single Context parameter is looked up.
     * The parameter shadows the field. A missing method or a failure inside it is printed and
     * swallowed, and nothing happens before an ad has been parsed.
     */
    public void ejecutarFuncion(String funcionNombre, Context contexto) {
        try {
            if(jsonAnuncio != null){
                if (jsonAnuncio.getString("ad_tipoid").equals("1") && spsPopUp != null) {
                    if (contexto ==null) {
                        spsPopUp.getClass().getMethod(funcionNombre).invoke(spsPopUp);
                    } else {
                        spsPopUp.getClass().getMethod(funcionNombre, Context.class).invoke(spsPopUp, contexto);
                    }
                }
                if (jsonAnuncio.getString("ad_tipoid").equals("2") && spsPopUpImage != null) {
                    if (contexto ==null) {
                        spsPopUpImage.getClass().getMethod(funcionNombre).invoke(spsPopUpImage);
                    } else {
                        spsPopUpImage.getClass().getMethod(funcionNombre, Context.class).invoke(spsPopUpImage, contexto);
                    }
                }
                if (jsonAnuncio.getString("ad_tipoid").equals("3") && spsBanner != null) {
                    if (contexto ==null) {
                        spsBanner.getClass().getMethod(funcionNombre).invoke(spsBanner);
                    } else {
                        spsBanner.getClass().getMethod(funcionNombre, Context.class).invoke(spsBanner, contexto);
                    }
                }
                if (jsonAnuncio.getString("ad_tipoid").equals("4") && spsVideo != null) {
                    if (contexto ==null) {
                        spsVideo.getClass().getMethod(funcionNombre).invoke(spsVideo);
                    } else {
                        spsVideo.getClass().getMethod(funcionNombre, Context.class).invoke(spsVideo, contexto);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }//ejecutarFuncion

    /**
     * Moves the sliding banner to a random spot and reposts itself every 4000 ms while the popup
     * shows. The chain ends when the Activity finishes, stops being its task's root, or the popup
     * is gone.
     */
    private class taskDeslizante implements Runnable {
        /**
         * Runs on the Looper of the handler it was posted to, which is the thread that ran
         * crearPopUp.
         */
        public void run() {

            Activity activity = (Activity) contexto;
            if (activity == null || activity.isFinishing() || !activity.isTaskRoot()) {
                variableGlobal.getPopWindow().dismiss();
                ejecutarFuncion("cancelTimerDeslizante", null);
            } else {
                if (variableGlobal.getPopWindow() != null && variableGlobal.getPopWindow().isShowing()) {
                    
                    WindowManager.LayoutParams layoutParams = variableGlobal.getPopWindow().getWindow().getAttributes();
                    
                    // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner
                    // instead of from the centre.
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                    // nextInt needs a positive view width and height. The random point is the
                    // popup's top-left corner, clamped so the whole popup stays inside the view on
                    // the right and bottom. For example, with width 1000 and popup width 300, x is
                    // at most 700. With height 800 and popup height 200, y falls between 100 and
                    // 600. The left edge needs no clamp.
                    double x = (new Random()).nextInt(variableGlobal.getViewWidth());
                    // A new Random is created per axis on each tick; bound values of zero or less
                    // make nextInt throw.
                    double y = (new Random()).nextInt(variableGlobal.getViewHeight());

                    int popupTamX = variableGlobal.getPopWindow().getWindow().getDecorView().getWidth();
                    int popupTamY = variableGlobal.getPopWindow().getWindow().getDecorView().getHeight();

                    // The clamp applies only when the popup fits in the view; a popup wider or
                    // taller than the view keeps its raw random coordinate on that axis.
                    if (popupTamX <= variableGlobal.getViewWidth()) {
                        if (variableGlobal.getViewWidth() - popupTamX < x) {
                            x = variableGlobal.getViewWidth() - popupTamX;
                        }
                    }

                    if (popupTamY <= variableGlobal.getViewHeight()) {
                        if ( (popupTamY / 2) > y) {
                            y = (popupTamY / 2);
                        }
                        if (variableGlobal.getViewHeight() - popupTamY < y) {
                            y = variableGlobal.getViewHeight() - popupTamY;
                        }
                    }

                    layoutParams.x = (int) Math.round(x);
                    layoutParams.y = (int) Math.round(y);

                    variableGlobal.getPopWindow().getWindow().setAttributes(layoutParams);

                    // The next move is scheduled only while a handler is stored, so clearing
                    // handlerMovimiento stops the chain after the current tick.
                    if (variableGlobal.handlerMovimiento != null){
                        variableGlobal.handlerMovimiento.postDelayed(this, 4000);
                    }
                } else {
                    if (variableGlobal.getPopWindow() != null) {variableGlobal.getPopWindow().dismiss();}
                    ejecutarFuncion("cancelTimerDeslizante", null);
                }
            }
        }
    }//taskDeslizante

    /**
     * Clears this session's stored user-action flags (decline, close, accept, viewed, open URL)
     * after the close broadcast.
     */
    private void borrarVariblesDefault() {
        //----------------------------------------------------------------------------
        //Borro las variables de la ultima acción
        //----------------------------------------------------------------------------
        SharedPreferences ajustesSPS = contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        // A flag is removed only when it reads "si"; an absent key reads as the "no" default and
        // is left alone. The session id comes from the last ad response.
        SharedPreferences.Editor editorSPS = ajustesSPS.edit();

        if (ajustesSPS.getString("accionbotonDeclinar-" + variableGlobal.getSessionMd(), "no").equals("si")) {
            editorSPS.remove("accionbotonDeclinar-" + variableGlobal.getSessionMd());
        }
        if (ajustesSPS.getString("accionbotonCerrado-" + variableGlobal.getSessionMd(), "no").equals("si")) {
            editorSPS.remove("accionbotonCerrado-" + variableGlobal.getSessionMd());
        }
        if (ajustesSPS.getString("accionbotonAceptar-" + variableGlobal.getSessionMd(), "no").equals("si")) {
            editorSPS.remove("accionbotonAceptar-" + variableGlobal.getSessionMd());
        }
        if (ajustesSPS.getString("accionvisualizado-" + variableGlobal.getSessionMd(), "no").equals("si")) {
            editorSPS.remove("accionvisualizado-" + variableGlobal.getSessionMd());
        }
        if (ajustesSPS.getString("accionabrirURL-" + variableGlobal.getSessionMd(), "no").equals("si")) {
            editorSPS.remove("accionabrirURL-" + variableGlobal.getSessionMd());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editorSPS.apply();
        }else {
            editorSPS.commit();
        }
    }//borrarVariblesDefault

    /**
     * Wipes stored ad history, acceptance, shown, counter, view-date and per-space counter entries
     * across all spaces when the server asks for it.
     */
    private void borrarHistorial() {
        final SharedPreferences ajustesSPS = contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorSPS = ajustesSPS.edit();

        // The removals go through the editor and take effect only at apply or commit, so the map
        // being iterated does not change during the loop.
        Map<String, ?> map = ajustesSPS.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();

            // Matching uses contains, so any key with one of these fragments anywhere in it is
            // removed, not just keys that start with it.
            if (key.contains("anuncioHistorial")) {editorSPS.remove(key);}
            if (key.contains("anuncioAceptado")) {editorSPS.remove(key);}
            if (key.contains("anuncioMostrado")) {editorSPS.remove(key);}
            if (key.contains("anunciosContador-")) {editorSPS.remove(key);}
            if (key.contains("anunciosFechaVisualizado-")) {editorSPS.remove(key);}
            if (key.contains("espacioContador-")) {editorSPS.remove(key);}
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editorSPS.apply();
        }else {
            editorSPS.commit();
        }
    }

    /**
     * Unregisters this object's close receiver; the view's own receivers are removed separately
     * through cleanAds.
     */
    public void removeBoadcats(){
        LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
    }

    /**
     * The ad is closed before the receivers are removed. The view's own removeBoadcats is called
     * through reflection.
     */
    public void cleanAds(){
        // closeAd is reflected with no context, and so is the view's removeBoadcats, which must
        // therefore be a public no-argument method.
        ejecutarFuncion("closeAd", null);
        removeBoadcats();
        ejecutarFuncion("removeBoadcats", null);
    }

    //*********************************************************************************************************
    //Broadcast para recibir intent para cerrar la libreria
    //*********************************************************************************************************
    private BroadcastReceiver broadcastCloseLib = new BroadcastReceiver() {
        // Reacts only to close requests for the current session: it stops location, clears the
        // session flags, cancels the pending ad request, then unregisters itself.
        @Override
        public void onReceive(Context context, Intent intent) {
            //----------------------------------------------------------------------------
            //Cojo el extra y comparo la sesión
            //----------------------------------------------------------------------------
            if (intent.getStringExtra("extra1").equals(variableGlobal.getSessionMd()))
            {
                //----------------------------------------------------------------------------
                //Paro la localización
                //----------------------------------------------------------------------------
                if (localizacionGPS != null) {localizacionGPS.locationStop();
                    // The reference is dropped after stopping so a later broadcast does not stop
                    // it again.
                    localizacionGPS = null;}

                //----------------------------------------------------------------------------
                //Borro las variables y cancelo la petición del anuncio
                //----------------------------------------------------------------------------
                borrarVariblesDefault();
                // Cancelling the request prevents procesarRespuestaAnuncio from being reached for
                // a response that arrives after the close.
                if (recogidaDatosCogerAd != null) {recogidaDatosCogerAd.cancel();}

                LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
            }

            // When no ad id has been set yet, the receiver is removed even if the session did not
            // match, since there is no ad for it to close.
            if (variableGlobal.getAdId() == null) {LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);}
        }
    };//broadcastCloseLib
}
