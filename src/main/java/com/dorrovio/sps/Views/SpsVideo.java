/*
 * Builds the full-screen view of a video ad from the ad JSON held in variableGlobal, and reports
 * what the user does with it. getView stacks optional form fields, a VideoView for ad type "4", a
 * close button shown after a delay and branding info. A tap on the video, the close button,
 * adIsShown and the "spsSendData" broadcast all go through enviarDatos. enviarDatos reads the form
 * fields, stops the video and closes the ad where the event calls for it, opens URLs and then
 * hands everything to envioComprobacionesCorrectas. setContext must run before getView, because it
 * sets contexto and registers the two receivers that the "spsCloseLib" broadcast or removeBoadcats
 * later unregister.
 */
package com.dorrovio.sps.Views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorrovio.sps.Util.Functions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpsVideo extends SpsViewsCommons{

    /**
     * Ad description assigned only in getView and read later by enviarDatos and the touch
     * listener, so getView has to run before any event is reported.
     */
    private JSONObject jsonAnuncio=null;

    /**
     * Constructor vacio
     */
    public SpsVideo() {
        // empty
    }

    /**
     * Constructor con parametro Context
     */
    public SpsVideo(Context cont){
        setContext(cont);
    }

    /**
     * Asigna el contexto y registra los receptores de broadcast
     */
    public void setContext(Context cont){
        contexto = cont;
        // Both receivers act only when the session extra in the intent equals
        // variableGlobal.getSessionMd(), so broadcasts for other ad sessions are ignored.
        LocalBroadcastManager.getInstance(contexto).registerReceiver(mBroadcastSendData, new IntentFilter("spsSendData"));
        LocalBroadcastManager.getInstance(contexto).registerReceiver(mBroadcastCloseLib, new IntentFilter("spsCloseLib"));
    }

    /**
     * Devuelve todos el contenido del anuncio de video ya parseados y preparados para ser agregado a un layout
     */
    public RelativeLayout getView(){

        // Every flag below is a string compared with "si", so any other value, including "no",
        // counts as false.
        jsonAnuncio = variableGlobal.getJsonAd();

        RelativeLayout relativePrincipal = new RelativeLayout(contexto);
        try{

            relativePrincipal.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout layaoutPrincipal = new LinearLayout(contexto);
            layaoutPrincipal.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layaoutPrincipal.setOrientation(LinearLayout.VERTICAL);
            layaoutPrincipal.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams paramsLayoutPrincipal = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLayoutPrincipal.addRule(RelativeLayout.CENTER_IN_PARENT);

            layaoutPrincipal.setLayoutParams(paramsLayoutPrincipal);

            if(jsonAnuncio.getString("existeCampos").equals("si")){
                layaoutPrincipal.addView(createFields(contexto));
            }

            // Only ad type "4" gets a VideoView; other types show just the fields, the close
            // button and the branding.
            if(jsonAnuncio.getString("ad_tipoid").equals("4")){

                if(jsonAnuncio.getString("existeVideo").equals("si")){
                    // The video URL is stored URL-encoded and must be decoded before Uri.parse, or
                    // escaped characters such as %2F stay in the path.
                    Uri uri=Uri.parse(URLDecoder.decode(jsonAnuncio.getString("anc_urlvideo"), "UTF-8"));
                    variableGlobal.video = new VideoView(contexto);
                    variableGlobal.video.setVideoURI(uri);
                    relativePrincipal.setBackgroundColor(Color.BLACK);

                    layaoutPrincipal.addView(variableGlobal.video);

                    variableGlobal.video.start();

                    if(jsonAnuncio.getString("existeUrlImagen").equals("si")){

                        variableGlobal.video.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A tap is a down and an up event: only the up acts, once.
                                if (event.getAction() != MotionEvent.ACTION_UP) {
                                    return true;
                                }
                                try {
                                    // The destination is decoded and then has its placeholders
                                    // filled by reemplazoVariables; if this throws, urlToOpen
                                    // keeps whatever value it already had.
                                    variableGlobal.setUrlToOpen(reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("anc_urldestino"), "UTF-8"), contexto, variableGlobal));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(variableGlobal.getListener() != null){
                                    variableGlobal.getListener().onActionUrlOpen(variableGlobal.getUrlToOpen());
                                }

                                // Because "abrirURL" is not a view event, enviarDatos also stops
                                // playback and closes the ad before it starts the browser or
                                // dialer.
                                enviarDatos("abrirURL");

                                return true;
                            }
                        });
                    }

                }

            }

            relativePrincipal.addView(layaoutPrincipal);

            if(jsonAnuncio.getString("existeImagenCerrado").equals("si")){

                int tiempoBotonCerrado = jsonAnuncio.getInt("anc_imgclosetiempo");

                // The shared flag lets only the first getView build the close button; nothing in
                // this class sets it back to false, so later calls add none.
                if(!variableGlobal.handlerBotonCerradoActivo){

                    variableGlobal.handlerBotonCerradoActivo = true;

                    byte[] byteImagenCerrar = Base64.decode(jsonAnuncio.getString("imgc_imagen"), Base64.DEFAULT);

                    Bitmap imagen_temporal = BitmapFactory.decodeByteArray(byteImagenCerrar, 0, byteImagenCerrar.length);

                    // The size is given in dp and converted to pixels, and the bitmap is scaled to
                    // a square of that side.
                    int tamanoImgCerrado = Functions.convertirDipEnPixels(jsonAnuncio.getInt("anc_imgclosetamano"), contexto);

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(imagen_temporal, tamanoImgCerrado, tamanoImgCerrado, true);

                    final ImageButton imagencerradosps = new ImageButton(contexto);

                    RelativeLayout.LayoutParams paramsImagenBoton = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsImagenBoton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    imagencerradosps.setLayoutParams(paramsImagenBoton);
                    imagencerradosps.setPadding(0,Functions.convertirDipEnPixels(2, contexto),Functions.convertirDipEnPixels(2, contexto),0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        imagencerradosps.setBackground(null);
                    } else {
                        //noinspection deprecation
                        imagencerradosps.setBackgroundDrawable(null);
                    }
                    imagencerradosps.setMaxWidth(tamanoImgCerrado);
                    imagencerradosps.setMaxHeight(tamanoImgCerrado);
                    imagencerradosps.setImageBitmap(scaledBitmap);
                    imagencerradosps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(variableGlobal.getListener() != null){
                                variableGlobal.getListener().onActionCloseButton();
                            }

                            closeAd();
                            enviarDatos("botonCerrado");

                        }
                    });

                    relativePrincipal.addView(imagencerradosps);
                    imagencerradosps.setVisibility(View.INVISIBLE);
                    // The button starts out GONE, so it takes no space until the delayed task
                    // shows it.
                    imagencerradosps.setVisibility(View.GONE);

                    // The handler is kept in variableGlobal so that the close broadcast can cancel
                    // the pending reveal; a delay of 5 seconds becomes 5000 ms.
                    variableGlobal.handlerBotonCerrado = new Handler();
                    variableGlobal.handlerBotonCerrado.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imagencerradosps.setVisibility(View.VISIBLE);
                        }
                    }, tiempoBotonCerrado*1000);

                }

            }

            if(jsonAnuncio.getString("ad_infobranding").equals("si")){
                relativePrincipal.addView(brandingInfo(contexto));
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return relativePrincipal;
    }

    /**
     * Prepara los datos para ser enviados
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private void enviarDatos(String tipoEnvio){

        // Collects one name/value pair per form field, whatever the event type.
        List<NameValuePair> parametros = new ArrayList<>();

        try {

            if(jsonAnuncio.getString("existeCampos").equals("si")){

                JSONArray jsonArrayCampos = jsonAnuncio.getJSONArray("campos");

                for (int i=0; i<jsonArrayCampos.length(); i++) {
                    JSONObject jsonCampos = jsonArrayCampos.getJSONObject(i);

                    String nombreCampo=URLDecoder.decode(jsonCampos.getString("field_nombre_var"), "UTF-8");
                    String campoSring="";

                    if(jsonCampos.getString("field_tipo").equals("txt")){
                        // The view is looked up by the decoded variable name; a field type other
                        // than "txt" or "checkbox" is sent with an empty value.
                        EditText campoEdicion=(EditText)variableGlobal.camposDeEdicion.get(nombreCampo);
                        if(campoEdicion.getText()!=null)campoSring=campoEdicion.getText()+"";
                    }

                    if(jsonCampos.getString("field_tipo").equals("checkbox")){
                        CheckBox campoEdicion=(CheckBox)variableGlobal.camposDeEdicion.get(nombreCampo);
                        // A checkbox is sent as "S" when checked and "N" when not.
                        if(campoEdicion.isChecked())campoSring="S";
                            else campoSring="N";
                    }

                    parametros.add(new BasicNameValuePair(nombreCampo, campoSring));

                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        // Any event other than "visualizado" and "landingVer" ends the ad: the video stops and the
        // ad closes before the later steps run.
        if(!tipoEnvio.equals("visualizado") && !tipoEnvio.equals("landingVer")){

            try {
                if(jsonAnuncio.getString("ad_tipoid").equals("4")){

                    if(jsonAnuncio.getString("existeVideo").equals("si")){
                        variableGlobal.video.stopPlayback();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }

            closeAd();

        }

        if(tipoEnvio.equals("visualizado")){

            try {

                // The home-screen shortcut is created only on the view event, and only when the ad
                // asks for shortcut type "visualizar".
                if(jsonAnuncio.getString("existeShortcut").equals("si") && jsonAnuncio.getString("shortcutTipo").equals("visualizar")){

                    byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                    Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"), contexto, variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), decodedBitmap);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        if(tipoEnvio.equals("abrirURL") && variableGlobal.getUrlToOpen()!=null){

            if (!variableGlobal.getUrlToOpen().startsWith("http://") && !variableGlobal.getUrlToOpen().startsWith("https://") && !variableGlobal.getUrlToOpen().startsWith("market://") && !variableGlobal.getUrlToOpen().startsWith("tel:")){
                variableGlobal.setUrlToOpen("http://"+variableGlobal.getUrlToOpen());
            }

            if(variableGlobal.getUrlToOpen().startsWith("tel:")){

                // A "tel:" URL opens the dialer with the number filled in; all other URLs go to
                // ACTION_VIEW.
                Intent intentTelefono = new Intent(Intent.ACTION_DIAL, Uri.parse(variableGlobal.getUrlToOpen()));
                contexto.startActivity(intentTelefono);

            }else{

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(variableGlobal.getUrlToOpen()));
                contexto.startActivity(browserIntent);

            }
        }

        // Runs last for every event type, with the collected field values.
        envioComprobacionesCorrectas(tipoEnvio, parametros, contexto);

    }

    @Override
    public void adIsShown(Context contextoFuncion) {
        super.adIsShown(contextoFuncion);
        // Being shown is reported as a "visualizado" event, which keeps the ad open.
        enviarDatos("visualizado");
    }

    @Override
    public void closeLib(Context contextoFuncion) {
        super.closeLib(contextoFuncion);
    }

    public void removeBoadcats(){
        // Both receivers are unregistered here, as the closeLib receiver does on a close broadcast.
        LocalBroadcastManager.getInstance(contexto).unregisterReceiver(mBroadcastSendData);
        LocalBroadcastManager.getInstance(contexto).unregisterReceiver(mBroadcastCloseLib);
    }

    private BroadcastReceiver mBroadcastSendData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // "extra2" carries the session id and "extra1" carries the event type passed to
            // enviarDatos.
            if(intent.getStringExtra("extra2").equals(variableGlobal.getSessionMd())){
                enviarDatos(intent.getStringExtra("extra1"));
            }

        }
    };

    private BroadcastReceiver mBroadcastCloseLib = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Here "extra1" carries the session id. On a match, the pending close-button reveal is
            // cancelled so it cannot run after the ad is gone.
            if(intent.getStringExtra("extra1").equals(variableGlobal.getSessionMd())){

                if(variableGlobal.handlerBotonCerrado!=null){
                    variableGlobal.handlerBotonCerrado.removeCallbacksAndMessages(null);
                    variableGlobal.handlerBotonCerrado=null;
                }

                LocalBroadcastManager.getInstance(contexto).unregisterReceiver(mBroadcastSendData);
                LocalBroadcastManager.getInstance(contexto).unregisterReceiver(mBroadcastCloseLib);

            }

        }
    };

}
