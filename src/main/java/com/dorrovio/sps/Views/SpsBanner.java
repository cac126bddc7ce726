package com.dorrovio.sps.Views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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

/**
 * Builds the banner view from the ad JSON held by the shared globals and reports user actions
 * through local broadcasts. Every flag in that JSON is compared against the literal "si", so any
 * other value, including a missing key, takes the "no" path or throws.
 */
public class SpsBanner extends SpsViewsCommons{
	
	/**
	 * JSON principal, donde estan todos los parametros del anuncio
	 */
	private JSONObject jsonAnuncio = null;
	/**
	 * Indica si el handler del boton de cerrado esta activado
	 */
	private boolean handlerBotonCerradoActivo = false;
	/**
	 * Handler del boton de cerrado
	 */
	private Handler handlerBotonCerrado = null;

	public SpsBanner(){
		super();
	}
	
	public SpsBanner(Context cont){
		super();
		setContext(cont);
	}
	
	/**
	 * Guarda el contexto de la aplicacion y registra el IntentFilter del Broadcast
	 */
	public void setContext(Context cont){
		contexto = cont;
		// Both receivers are registered on every call, so calling this twice registers them twice.
		// Only broadcastCloseLib or removeBoadcats unregisters them.
		LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastSendData, new IntentFilter("spsSendData"));
		LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastCloseLib, new IntentFilter("spsCloseLib"));
	}
	
	/**
	 * Funcion principal, crea la vista del anuncio y la devuelve
	 * @return Layout
	 */
	public RelativeLayout getView(){
		// The JSON is reread on every call, and the click listeners below read jsonAnuncio when
		// they fire, so a later getView changes what earlier listeners see.
		jsonAnuncio = variableGlobal.getJsonAd();
		/**
		 * Layout principal, donde estaran todos los elementos. Para colocar el boton cerrado y el de informacion lo necesitamos
		 */
		RelativeLayout relativePrincipal = new RelativeLayout(contexto);
		// Guardamos las dimensiones del anuncio
		DisplayMetrics displayM = contexto.getResources().getDisplayMetrics();
		variableGlobal.setViewWidth(displayM.widthPixels);
		variableGlobal.setViewHeight(displayM.heightPixels);
		// Any missing key or bad value aborts the rest of the build silently, and the layout is
		// returned with only the parts added so far.
		try{
			// Si existe borde guardamos el tamano del borde y si existe imagen guardamos el tamano de la imagen
			if(jsonAnuncio.getString("existeBordeImagen").equals("si")){
				variableGlobal.setImageBorder(Functions.convertirDipEnPixels(2, contexto));
			}
			if(jsonAnuncio.getString("existeImagen").equals("si")){
				getImageSize(contexto);
			}
			// Colocamos alto y ancho a maximo el layout principal
			relativePrincipal.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Si existe borde de imagen creamos el borde y pintamos el borde y el color de linea y ponemos el fondo
			if(jsonAnuncio.getString("existeBordeImagen").equals("si")){
				GradientDrawable gd = new GradientDrawable();
				if(jsonAnuncio.getString("existeColorFondo").equals("si")){
					gd.setColor(Color.parseColor("#"+URLDecoder.decode(jsonAnuncio.getString("anc_background"),"UTF-8"))); // background color
				}else{
					gd.setColor(Color.TRANSPARENT); // background color
				}
				// Si tiene texto, colocamos un padding para que no lo tape el borde
				if(jsonAnuncio.getString("existeTextoAnuncio").equals("si")){
					// Horizontal padding equal to the 2dp stroke keeps text from sitting under the
					// border.
					relativePrincipal.setPadding(Functions.convertirDipEnPixels(2, contexto), 0, Functions.convertirDipEnPixels(2, contexto), 0);
				}
				// Ponemos el borde de 2dp y con el color de borde seleccionado
				gd.setStroke(Functions.convertirDipEnPixels(2, contexto), Color.parseColor("#"+URLDecoder.decode(jsonAnuncio.getString("anc_colorlineas"),"UTF-8")) );
				// setBackground exists only from API 16; older devices need the deprecated
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					relativePrincipal.setBackground(gd);
				}else{
					relativePrincipal.setBackgroundDrawable(gd);
				}
			}else{
				// Colocamos el color transparente al fondo
				relativePrincipal.setBackgroundColor(Color.TRANSPARENT);
			}
			// Creamos el layout principal y le ponemos las medidas maximas y en vertical.
			LinearLayout layaoutPrincipal = new LinearLayout(contexto);
			layaoutPrincipal.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layaoutPrincipal.setOrientation(LinearLayout.VERTICAL);
			layaoutPrincipal.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams paramsLayoutPrincipal = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsLayoutPrincipal.addRule(RelativeLayout.CENTER_IN_PARENT);
			layaoutPrincipal.setLayoutParams(paramsLayoutPrincipal);
			// Colocamos el color de fondo si lo hay
			if(jsonAnuncio.getString("existeColorFondo").equals("si")){
				layaoutPrincipal.setBackgroundColor(Color.parseColor("#"+URLDecoder.decode(jsonAnuncio.getString("anc_background"),"UTF-8")));
			}else{
				layaoutPrincipal.setBackgroundColor(Color.TRANSPARENT);
			}
			// Creamos un scroll por si no quepe el contenido
			ScrollView scrolllayout = new ScrollView(contexto);
			// Height 0 with weight 1 lets the scroll take the space left inside the vertical
			// parent instead of growing with its content.
			scrolllayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			/**
			 * Creamos un layout que ira dentro del scroll, el scroll solo puede contener dentro 1 elemento.
			 * El scroll contendra el texto (si existe), imagen y campos.
			 */
			LinearLayout layoutDentroDeScroll = new LinearLayout(contexto);
			layoutDentroDeScroll.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutDentroDeScroll.setOrientation(LinearLayout.VERTICAL);
			// Si el texto esta en la posicion de arriba, el tipo de contenido utilizado es el HTML y existe imagen, creamos el texto y lo metemos en el layout
			if(jsonAnuncio.getString("existeTextoAnuncio").equals("si") && jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("si") && jsonAnuncio.getString("anc_textoposicion").equals("arriba") && jsonAnuncio.getString("ad_tipoid").equals("3") && jsonAnuncio.getString("existeImagen").equals("si")){
				WebView spsTextoAnuncio = new WebView(contexto);
				String textoHtml = "";
				if(jsonAnuncio.getString("existeUrlAnuncio").equals("si")){
					textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_url"),"UTF-8");
				}else{
					textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_texto"),"UTF-8");
				}
				crearTextoHtml(spsTextoAnuncio,URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"),"UTF-8"),textoHtml,jsonAnuncio.getString("anc_html"),jsonAnuncio.getString("existeUrlAnuncio"),contexto);
				layoutDentroDeScroll.addView(spsTextoAnuncio);
			}
			// Si existe imagen, la decodificamos y creamos el ImageView
			if(jsonAnuncio.getString("existeImagen").equals("si")){
				byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("anc_img"), Base64.DEFAULT);
				Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				//ImageView que ira dentro del layout
				ImageView imagensps = new ImageView(contexto);
				LinearLayout.LayoutParams parmsImagenescalada = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imagensps.setLayoutParams(parmsImagenescalada);
				imagensps.setAdjustViewBounds(true);
				//Ponemos a la imagen el tamano ya calculado anteriormente
				imagensps.setImageBitmap(Bitmap.createScaledBitmap(decodedBitmap, variableGlobal.getImageWidth(), variableGlobal.getImageHeight(), false));
				// Si tiene URL de destino, le ponemos el OnClick a la imagen
				if(jsonAnuncio.getString("existeUrlImagen").equals("si")){
					imagensps.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
							try {
								// The setUrlToOpen call is skipped if decoding fails, so the
								// listeners and enviarDatos then see the previous URL value.
								variableGlobal.setUrlToOpen(reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("anc_urldestino"), "UTF-8"), contexto, variableGlobal));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(variableGlobal.getListener() != null)
								variableGlobal.getListener().onActionUrlOpen(variableGlobal.getUrlToOpen());

							if(variableGlobal.getInternalListener() != null)
								variableGlobal.getInternalListener().onActionUrlOpen(variableGlobal.getUrlToOpen());

							enviarDatos("abrirURL");
		                }
		            });
				}
				// Si existe el texto y las posiciones estan en la derecha o izquierda y el tipo es HTML, creamos el texto y lo colocamos en el layout junto con la imagen
				if(jsonAnuncio.getString("existeTextoAnuncio").equals("si") && jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("si") && (jsonAnuncio.getString("anc_textoposicion").equals("derecha") || jsonAnuncio.getString("anc_textoposicion").equals("izquierda")) && jsonAnuncio.getString("ad_tipoid").equals("3")){
					// Plain ViewGroup params replace the linear params here, so any weight or
					// margin set earlier is dropped.
					imagensps.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					WebView spsTextoAnuncio = new WebView(contexto);
					String textoHtml = "";
					if(jsonAnuncio.getString("existeUrlAnuncio").equals("si")){
						textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_url"),"UTF-8");
					}else{
						textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_texto"),"UTF-8");
					}
					crearTextoHtml(spsTextoAnuncio,URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"),"UTF-8"),textoHtml,jsonAnuncio.getString("anc_html"),jsonAnuncio.getString("existeUrlAnuncio"),contexto);
					LinearLayout layoutImagenTexto = new LinearLayout(contexto);
					layoutImagenTexto.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					layoutImagenTexto.setOrientation(LinearLayout.HORIZONTAL);
					if(jsonAnuncio.getString("anc_textoposicion").equals("derecha")){
						layoutImagenTexto.addView(imagensps);
						layoutImagenTexto.addView(spsTextoAnuncio);
					}
					if(jsonAnuncio.getString("anc_textoposicion").equals("izquierda")){
						layoutImagenTexto.addView(spsTextoAnuncio);
						layoutImagenTexto.addView(imagensps);
					}
					layoutDentroDeScroll.addView(layoutImagenTexto);
				}else{
					// Si no existe nada de texto, o esta debajo o se encuentra en la posicion superior y coincide con la imagen, colocamos la imagen en el layout.
					imagensps.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					layoutDentroDeScroll.addView(imagensps);
				}
			}
			// Si existen campos, se crean los campos y se colocan en el layout
			if(jsonAnuncio.getString("existeCampos").equals("si")){
				layoutDentroDeScroll.addView(createFields(contexto));
			}
			//Si existe texto y esta debajo o existe la URL, creamos el texto y lo colocamos el layout
			if( (jsonAnuncio.getString("existeTextoAnuncio").equals("si") && jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("no")) ||
				(jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("si") && jsonAnuncio.getString("anc_textoposicion").equals("abajo")) ||
				( jsonAnuncio.getString("existeUrlAnuncio").equals("si"))	){
				WebView spsTextoAnuncio = new WebView(contexto);
				String textoHtml = "";
				if(jsonAnuncio.getString("existeUrlAnuncio").equals("si")){
					textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_url"),"UTF-8");
				}else{
					textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_texto"),"UTF-8");
				}
				crearTextoHtml(spsTextoAnuncio,URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"),"UTF-8"),textoHtml,jsonAnuncio.getString("anc_html"),jsonAnuncio.getString("existeUrlAnuncio"),contexto);
				// Dependiendo de si es URL o no le ponemos el alto y ancho.
				if( jsonAnuncio.getString("existeUrlAnuncio").equals("si") || 	jsonAnuncio.getString("anc_html").equals("si")){
					// URL or HTML content fills its parent; plain text only wraps its content.
					spsTextoAnuncio.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}else{
					spsTextoAnuncio.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				layoutDentroDeScroll.addView(spsTextoAnuncio);
			}
			// Colocamos el layout donde se encuentran los elementos dentro del scroll
			if(jsonAnuncio.getString("existeUrlAnuncio").equals("si")){
				layaoutPrincipal.addView(layoutDentroDeScroll);
			}else{
				scrolllayout.addView(layoutDentroDeScroll);
				layaoutPrincipal.addView(scrolllayout);
			}
			// Colocamos el layout principal dentro del relative general
			relativePrincipal.addView(layaoutPrincipal);
			
			// Si existe imagen de cerrado, creamos el boton y lo colocamos en el relativo general.
			if(jsonAnuncio.getString("existeImagenCerrado").equals("si")){
				final int tiempoBotonCerrado = jsonAnuncio.getInt("anc_imgclosetiempo");
				// Comprobamos si el handler del boton cerrado esta activo.
				if(!handlerBotonCerradoActivo){
					// Activamos el handler
					handlerBotonCerradoActivo = true;
					byte[] byteImagenCerrar = Base64.decode(jsonAnuncio.getString("imgc_imagen"), Base64.DEFAULT);
					Bitmap imagen_temporal = BitmapFactory.decodeByteArray(byteImagenCerrar, 0, byteImagenCerrar.length);
					// Pasamos el tamano de dp a pixeles
					int tamanoImgCerrado = Functions.convertirDipEnPixels(jsonAnuncio.getInt("anc_imgclosetamano"),contexto);
					// The image is scaled to a square of anc_imgclosetamano dp. For example, 24 dp
					// on a density-2.0 screen gives 48x48 px.
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(imagen_temporal, tamanoImgCerrado, tamanoImgCerrado, true);
					final ImageButton imagencerradosps = new ImageButton(contexto);
					// Colocamos el boton a la derecha
					RelativeLayout.LayoutParams paramsImagenBoton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsImagenBoton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					imagencerradosps.setLayoutParams(paramsImagenBoton);
					imagencerradosps.setPadding(0, Functions.convertirDipEnPixels(2, contexto), Functions.convertirDipEnPixels(2, contexto), 0);
					// Colocamos el boton sin background, para que se vea la imagen sin el cuadrado donde se encuentra como visualmente es el botton
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						imagencerradosps.setBackground(null);
					}else{
						imagencerradosps.setBackgroundDrawable(null);
					}
					// Ponemos el maximo del tamano y de la imagen y pintamos la imagen en el boton
					imagencerradosps.setMaxWidth(tamanoImgCerrado);
					imagencerradosps.setMaxHeight(tamanoImgCerrado);
					imagencerradosps.setImageBitmap(scaledBitmap);
					// Ponemos el OnClick para cerrar la libreria
		            imagencerradosps.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
							if(variableGlobal.getListener() != null)
								variableGlobal.getListener().onActionCloseButton();

							if(variableGlobal.getInternalListener() != null)
								variableGlobal.getInternalListener().onActionCloseButton();

							// closeAd is called here and again inside enviarDatos, because
							// "botonCerrado" is not a kept-open type.
							closeAd();
							// Enviamos el dato de cerrado de anuncio
							enviarDatos("botonCerrado");
		                }
		            });
		            // Colocamos el boton en el relativo principal y lo ponemos invisible
		            relativePrincipal.addView(imagencerradosps);
		            // The button ends up GONE, so it takes no space until the timer makes it
		            // VISIBLE.
		            imagencerradosps.setVisibility(View.INVISIBLE);
		            imagencerradosps.setVisibility(View.GONE);
					//Colocamos un handler para el tiempo que se requiere para que salga el boton para cerrar
					handlerBotonCerrado = new Handler();
					handlerBotonCerrado.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Colocamos el boton visible cuando termine el handler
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
	 * Enviamos el tipo de dato que se crea y segun este en el JSON del anuncio, enviara toda la informacion o solo un cambio
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void enviarDatos(String tipoEnvio){
		// Field values are collected for every send type, not only when data is submitted.
		List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		try{
			// Si hay campos recogemos el valor de todos ellos
			if(jsonAnuncio.getString("existeCampos").equals("si")){
				JSONArray jsonArrayCampos = jsonAnuncio.getJSONArray("campos");
				for(int i=0; i<jsonArrayCampos.length(); i++){
					JSONObject jsonCampos = jsonArrayCampos.getJSONObject(i);
					String nombreCampo = URLDecoder.decode(jsonCampos.getString("field_nombre_var"), "UTF-8");
					String campoSring = "";
					// Si el campo es un EditText, cogemos el String que hay introducido
					if(jsonCampos.getString("field_tipo").equals("txt")){
						// The cast assumes the stored view matches field_tipo. A missing entry
						// throws, which drops the remaining fields, though the send still goes
						// out.
						EditText campoEdicion = (EditText)variableGlobal.camposDeEdicion.get(nombreCampo);
						if(campoEdicion.getText() != null)
							campoSring = "" + campoEdicion.getText();
					}
					// Si el campo es un checkbox, comprobamos si esta o no marcado
					if(jsonCampos.getString("field_tipo").equals("checkbox")){
						CheckBox campoEdicion = (CheckBox)variableGlobal.camposDeEdicion.get(nombreCampo);
						if(campoEdicion.isChecked()){
							campoSring = "S";
						}else{
							campoSring = "N";
						}
					}
					// Agregamos el dato en forma del nombre de la variable y el valor
					parametros.add(new BasicNameValuePair(nombreCampo, campoSring));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Si el tipo de dato enviado no es el inicial y el cargado de la landingpage (lanzada como actividad externa), cerramos el anuncio
		if(!tipoEnvio.equals("visualizado") && !tipoEnvio.equals("landingVer")){
			closeAd();
		}
		// Si el tipo de dato que se envia es el inicial(visualizado) y tiene Shortcut de tipo visualizar, crearemos el shortcut
		if(tipoEnvio.equals("visualizado")){
			try {
				if(jsonAnuncio.getString("existeShortcut").equals("si") && jsonAnuncio.getString("shortcutTipo").equals("visualizar")){
					byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
					Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"),contexto,variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), decodedBitmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Si se tiene que abrir la URL y la variable urlToOpen no es nula
		if(tipoEnvio.equals("abrirURL") && variableGlobal.getUrlToOpen() != null){
			// Si no tiene http://, https://, market:// ni tel: le agregamos http://
			if(!variableGlobal.getUrlToOpen().startsWith("http://") && !variableGlobal.getUrlToOpen().startsWith("https://")  && !variableGlobal.getUrlToOpen().startsWith("market://") && !variableGlobal.getUrlToOpen().startsWith("tel:")){
				variableGlobal.setUrlToOpen("http://"+ variableGlobal.getUrlToOpen());
			}
			// Si sale tel, abrimos la aplicacion de llamadas y le agregamos el textro del telefono
			if(variableGlobal.getUrlToOpen().startsWith("tel:")){
				Intent intentTelefono = new Intent(Intent.ACTION_DIAL, Uri.parse(variableGlobal.getUrlToOpen()));
				contexto.startActivity(intentTelefono);
			}else{
				// Si es una URL normal la abrimos.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(variableGlobal.getUrlToOpen()));
				contexto.startActivity(browserIntent);
			}
		}
		// This always runs last, after closing, shortcut creation and any URL launch, with
		// whatever fields were collected.
		envioComprobacionesCorrectas(tipoEnvio, parametros,contexto);
	}
	
	/**
	 * El anuncio ha sido visualizado, enviamos que se ha visualizado
	 */
	@Override
	public void adIsShown(Context contextoFuncion){
		super.adIsShown(contextoFuncion);
		enviarDatos("visualizado");
	}
	
	/**
	 * Se ha cerrado la libreria
	 */
	@Override
	public void closeLib(Context contextoFuncion){
		super.closeLib(contextoFuncion);
	}
	
	/**
	 * Borramos los broadcasts de envio de datos y de cierre de la libreria
	 */
	public void removeBoadcats(){
		LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
		LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
	}

    /**
     * BroadcastReceiver utilizado para enviar los datos del anuncio de esta sesion
     */
    private BroadcastReceiver broadcastSendData = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
        	// extra2 carries the session id and extra1 carries the send type. A missing extra2
        	// throws a NullPointerException here.
        	if(intent.getStringExtra("extra2").equals(variableGlobal.getSessionMd()))
        		enviarDatos(intent.getStringExtra("extra1"));
        }
    };

	/**
	 * BroadcastReceiver utilizado para cerrar el anuncio desde el resto del sistema, removeranto los otros boradcasteers y removiendo las llamadas del handler del boton cerrado
	 */
	private BroadcastReceiver broadcastCloseLib = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// Only a broadcast carrying this ad's session id in extra1 cancels the pending
			// close-button timer and unregisters both receivers.
			if(intent.getStringExtra("extra1").equals(variableGlobal.getSessionMd())){
				if(handlerBotonCerrado != null){
					handlerBotonCerrado.removeCallbacksAndMessages(null);
					handlerBotonCerrado = null;
				}
				LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
				LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
			}
		}
	};
}
