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
 * Implementación de la librería para los anuncios de popUp imagen 
 */
public class SpsPopUpImage extends SpsViewsCommons
{   
	private JSONObject jsonAnuncio = null;
	
	public SpsPopUpImage()
	{
		super();
	}
	
	/**
	 * Constructor. Inyecta el contexto de la app a la librería
	 * @param cont Es el contexto de la app
	 */
	public SpsPopUpImage(Context cont)
	{		
		super();
		setContext(cont);
	}
	
	/**
	 * Inyecta el contexto y registra los broadcasts de envío de datos y de cierre
	 * @param cont Es el contexto de la app
	 */
	public void setContext(Context cont)
	{
		contexto = cont;
		LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastSendData,
		          new IntentFilter("spsSendData"));
		LocalBroadcastManager.getInstance(contexto).registerReceiver(broadcastCloseLib,
		          new IntentFilter("spsCloseLib"));
	}
	
	/**
	 * Retorna el view personalizado para popUp Imagen
	 * @return View Personalizado para ser agregado.
	 */
	public RelativeLayout getView()
	{	
		int margenTotal = 0;
		
		jsonAnuncio = variableGlobal.getJsonAd();
		
		RelativeLayout relativePrincipal = new RelativeLayout(contexto);
		
		try {
			//Obtenemos la resolución de la pantalla.
       	    DisplayMetrics displayM = contexto.getResources().getDisplayMetrics();
       	    variableGlobal.setViewWidth(displayM.widthPixels);
       	    variableGlobal.setViewHeight(displayM.heightPixels);
       	       
			// The border width is stored only when a border exists, so the image size computed
			// next can account for it.
			if(jsonAnuncio.getString("existeBordeImagen").equals("si"))
			{
				margenTotal = Functions.convertirDipEnPixels(10, contexto);
				variableGlobal.setImageBorder(margenTotal);
			}
			
			if(jsonAnuncio.getString("existeImagen").equals("si"))
			{
				getImageSize(contexto);
			}

			relativePrincipal = new RelativeLayout(contexto);
			relativePrincipal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			if(jsonAnuncio.getString("existeBordeImagen").equals("si"))
       	   {
				GradientDrawable gd = new GradientDrawable();
        		// Type 3 takes the ad background colour inside the border and square corners;
        		// other types use a transparent fill with 10dp rounded corners.
        		if(jsonAnuncio.getString("ad_tipoid").equals("3"))
        		{
        			if(jsonAnuncio.getString("existeColorFondo").equals("si"))
        			{
        				// Colours arrive URL-encoded without the '#', so "FF0000" becomes
        				// "#FF0000" before parsing; a malformed value throws and the rest of the
        				// view is skipped.
        				gd.setColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_background"), "UTF-8")));
        			}
        			else
        			{
        				gd.setColor(Color.TRANSPARENT);
        			}
        			
        			if(jsonAnuncio.getString("existeTextoAnuncio").equals("si"))
        			{
        				relativePrincipal.setPadding(Functions.convertirDipEnPixels(2, contexto), 0, Functions.convertirDipEnPixels(2, contexto), 0);
        			}
        		}
        		else
        		{
        			gd.setColor(Color.TRANSPARENT); 
        			gd.setCornerRadius(Functions.convertirDipEnPixels(10, contexto));
        		}
        		
        		gd.setStroke(Functions.convertirDipEnPixels(2, contexto), Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_colorlineas"), "UTF-8")));
        		
        		// setBackground exists from API 16; older devices need the deprecated call.
        		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        		{
        			relativePrincipal.setBackground(gd);
        		}
        		else
        		{
        			relativePrincipal.setBackgroundDrawable(gd);
        		}
       	   }
       	   else
       	   {
       		   relativePrincipal.setBackgroundColor(Color.TRANSPARENT); 
       	   }
			
			LinearLayout layaoutPrincipal = new LinearLayout(contexto);
			layaoutPrincipal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			layaoutPrincipal.setOrientation(LinearLayout.VERTICAL);
			layaoutPrincipal.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams paramsLayoutPrincipal = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsLayoutPrincipal.addRule(RelativeLayout.CENTER_IN_PARENT);
			layaoutPrincipal.setLayoutParams(paramsLayoutPrincipal);
			
			if(jsonAnuncio.getString("existeColorFondo").equals("si"))
       	   {
				layaoutPrincipal.setBackgroundColor(Color.parseColor("#" + URLDecoder.decode(jsonAnuncio.getString("anc_background"), "UTF-8")));
       	   }
       	   else
       	   {
       		layaoutPrincipal.setBackgroundColor(Color.TRANSPARENT); 
       	   }
			
			//Creamos un Scrollview y lo agregamos al layout principal
            ScrollView scrolllayout = new ScrollView(contexto);
            // Height 0 with weight 1 lets the scroll area take the remaining vertical space of the
            // centred layout.
            scrolllayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
            //Layout que ira dentro del scrollView
            LinearLayout layoutDentroDeScroll = new LinearLayout(contexto);
            layoutDentroDeScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutDentroDeScroll.setOrientation(LinearLayout.VERTICAL);
            
			if(jsonAnuncio.getString("existeImagen").equals("si"))
	       	{			
				byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("anc_img"), Base64.DEFAULT);
				Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					
				//Agregamos la imagen
				final ImageView imagensps = new ImageView(contexto);
				// Ad types 2 and 3 get no padding around the image; all others get 3dp on each
				// side.
				if(!jsonAnuncio.getString("ad_tipoid").equals("3") && !jsonAnuncio.getString("ad_tipoid").equals("2"))
				{
					imagensps.setPadding(Functions.convertirDipEnPixels(3, contexto),Functions.convertirDipEnPixels(3, contexto),Functions.convertirDipEnPixels(3, contexto),Functions.convertirDipEnPixels(3, contexto));
				}
				LinearLayout.LayoutParams parmsImagenescalada = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);              

				imagensps.setLayoutParams(parmsImagenescalada);
				                        
            	imagensps.setAdjustViewBounds(true);
            	                   
            	// The image is scaled to the size computed by getImageSize, which runs earlier
            	// only when an image exists; that call must stay before this one.
            	imagensps.setImageBitmap(Bitmap.createScaledBitmap(decodedBitmap, variableGlobal.getImageWidth(), variableGlobal.getImageHeight(), false));
            
				if(jsonAnuncio.getString("existeUrlImagen").equals("si"))
				{
					//Acciones a realizar cuando se hace clic a la imagen.
					imagensps.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							try 
							{
								// If decoding fails the previous URL to open stays in place and is
								// still passed to the listener and opened.
								variableGlobal.setUrlToOpen(reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("anc_urldestino"), "UTF-8"), contexto, variableGlobal));
							} catch (UnsupportedEncodingException e) 
							{
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if(variableGlobal.getListener() != null)
					       	{
								variableGlobal.getListener().onActionUrlOpen(variableGlobal.getUrlToOpen());
					       	}
							
							enviarDatos("abrirURL");
						}
					});
				}
			
				// This replaces the WRAP_CONTENT params set above, so the image is added with full
				// width.
				imagensps.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
				//Agregamos la imagen al layout interno.
				layoutDentroDeScroll.addView(imagensps);
			}
			
			if(jsonAnuncio.getString("existeCampos").equals("si"))
			{
				layoutDentroDeScroll.addView(createFields(contexto));
			}
			
			// The text block is shown when text exists without a set position, when its position
			// is "abajo", or whenever a URL is to be loaded; the URL wins over the text below.
			if((jsonAnuncio.getString("existeTextoAnuncio").equals("si") && jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("no")) || (jsonAnuncio.getString("existeTextoAnuncioPosicion").equals("si") && jsonAnuncio.getString("anc_textoposicion").equals("abajo")) || jsonAnuncio.getString("existeUrlAnuncio").equals("si"))
			{
				final WebView spsTextoAnuncio = new WebView(contexto);
				String textoHtml;
				if(jsonAnuncio.getString("existeUrlAnuncio").equals("si"))
				{
					textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_url"), "UTF-8");
				}
				else
				{
					textoHtml = URLDecoder.decode(jsonAnuncio.getString("anc_texto"), "UTF-8");
				}

				crearTextoHtml(spsTextoAnuncio, URLDecoder.decode(jsonAnuncio.getString("anc_colortxtanuncio"), "UTF-8"), textoHtml, jsonAnuncio.getString("anc_html"), jsonAnuncio.getString("existeUrlAnuncio"), contexto);

				
				if(jsonAnuncio.getString("existeUrlAnuncio").equals("si") || jsonAnuncio.getString("anc_html").equals("si"))
				{
					spsTextoAnuncio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				}
				else
				{
					spsTextoAnuncio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				}	
				
				layoutDentroDeScroll.addView(spsTextoAnuncio);
				
			}
			
			// HTML or URL content goes straight into the main layout, because a WebView filling
			// MATCH_PARENT inside a ScrollView would not size correctly; plain text is wrapped in
			// the ScrollView instead.
			if(jsonAnuncio.getString("existeUrlAnuncio").equals("si") || jsonAnuncio.getString("anc_html").equals("si"))
			{
				//Agregamos el layout interno al layout principal
				layaoutPrincipal.addView(layoutDentroDeScroll);
			}
			else
			{
				//Agregamos el layout interno al scrollView.
				scrolllayout.addView(layoutDentroDeScroll);
				//Agregamos el scroll al layout principal
				layaoutPrincipal.addView(scrolllayout);
			}

            //Agregamos el layout principal
            relativePrincipal.addView(layaoutPrincipal);
			
			//Creacion del boton cerrado    
       	   if(jsonAnuncio.getString("existeImagenCerrado").equals("si"))
       	   {
       		final int tiempoBotonCerrado = jsonAnuncio.getInt("anc_imgclosetiempo");
       
      		   // handlerBotonCerradoActivo is set here and never cleared in this class, so once
      		   // one close button has been built, later calls to getView skip building it
      		   // entirely.
      		   if(!variableGlobal.handlerBotonCerradoActivo)
       		   {
      			variableGlobal.handlerBotonCerradoActivo = true;
      			
      			byte[] byteImagenCerrar = Base64.decode(jsonAnuncio.getString("imgc_imagen"), Base64.DEFAULT);
      			Bitmap imagen_temporal = BitmapFactory.decodeByteArray(byteImagenCerrar, 0, byteImagenCerrar.length);
      			// Escalamos la imagen de cerrado al tamaño indicado en dp.
      			int tamanoImgCerrado = Functions.convertirDipEnPixels(jsonAnuncio.getInt("anc_imgclosetamano"), contexto);
      			Bitmap scaledBitmap = Bitmap.createScaledBitmap(imagen_temporal, tamanoImgCerrado, tamanoImgCerrado, true);
   			
      			final ImageButton imagencerradosps = new ImageButton(contexto);
       			RelativeLayout.LayoutParams paramsImagenBoton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       			paramsImagenBoton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       			imagencerradosps.setLayoutParams(paramsImagenBoton);
			
       			//Agregamos un padding de 2dp para que se vea centrada la imagen con el borde del layout.
       			imagencerradosps.setPadding(0, Functions.convertirDipEnPixels(2, contexto), Functions.convertirDipEnPixels(2, contexto), 0);
			
       			//Eliminando el background del boton.
        		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        		{
        			imagencerradosps.setBackground(null);
        		}
        		else
        		{
        			imagencerradosps.setBackgroundDrawable(null);
        		}
       			
			
        		//Limitamos el ancho y el alto maximos al tamaño de la imagen.
       			imagencerradosps.setMaxWidth(tamanoImgCerrado);
       			imagencerradosps.setMaxHeight(tamanoImgCerrado);
			
       			imagencerradosps.setImageBitmap(scaledBitmap);
			
       			imagencerradosps.setOnClickListener(new View.OnClickListener() 
       			{
					@Override
					public void onClick(View v) 
					{
						if(variableGlobal.getListener() != null)
				       	{
							variableGlobal.getListener().onActionCloseButton();
				       	}
						
						closeAd();
						enviarDatos("botonCerrado");
					}
       			});
       			
       			relativePrincipal.addView(imagencerradosps);
			
       			//Hacemos invisible nuestro boton de cerrado
       			imagencerradosps.setVisibility(View.INVISIBLE);
       			// The button is hidden until the delayed task below runs; GONE also keeps it out
       			// of layout until then, so the INVISIBLE call before it has no lasting effect.
       			imagencerradosps.setVisibility(View.GONE);
			
       			variableGlobal.handlerBotonCerrado = new Handler();

       			variableGlobal.handlerBotonCerrado.postDelayed( new Runnable() 
       			{
					@Override
					public void run() 
					{
						imagencerradosps.setVisibility(View.VISIBLE);
					}
				}, tiempoBotonCerrado * 1000);
		
       		 }
      
       	   }
       	   
       	   if(jsonAnuncio.getString("ad_infobranding").equals("si"))
           {
        	   relativePrincipal.addView(brandingInfo(contexto));
           }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return relativePrincipal;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void enviarDatos(String tipoEnvio)
	{
		List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		try 
		{
			if(jsonAnuncio.getString("existeCampos").equals("si"))
			{
				JSONArray jsonArrayCampos = jsonAnuncio.getJSONArray("campos");
				
				for(int i=0;i<jsonArrayCampos.length();i++)
				{
					JSONObject jsonCampos = jsonArrayCampos.getJSONObject(i);
				
					String nombreCampo = URLDecoder.decode(jsonCampos.getString("field_nombre_var"), "UTF-8");
					// Checkboxes report "S" or "N"; text fields report their text, or an empty
					// string.
					String campoSring = "";
					
					if(jsonCampos.getString("field_tipo").equals("txt"))
					{
						// The field view is looked up by its decoded variable name, so it must
						// match the key used when createFields stored it; a missing entry makes
						// this cast null and the loop stops in the catch.
						EditText campoEdicion = (EditText) variableGlobal.camposDeEdicion.get(nombreCampo);
						
						if(campoEdicion.getText() != null)
						{
							campoSring = "" + campoEdicion.getText();
						}
					}
					
					if(jsonCampos.getString("field_tipo").equals("checkbox"))
					{
						CheckBox campoEdicion = (CheckBox) variableGlobal.camposDeEdicion.get(nombreCampo);
						
						if(campoEdicion.isChecked())
						{
							campoSring = "S";
						}
						else
						{
							campoSring = "N";
						}
					}
					
					// Fields of any other type are still sent, with an empty value.
					parametros.add(new BasicNameValuePair(nombreCampo, campoSring));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// Any send type other than "visualizado" or "landingVer" closes the ad before the data is
		// reported, so a click or close removes the popup first.
		if(!tipoEnvio.equals("visualizado") && !tipoEnvio.equals("landingVer"))
		{
			closeAd();
		}
		
		//Si el tipo de envio es visualizado se valida si se debe generar un shortcut
		if(tipoEnvio.equals("visualizado"))
		{
			try {
				if(jsonAnuncio.getString("existeShortcut").equals("si") && jsonAnuncio.getString("shortcutTipo").equals("visualizar"))
				{
					byte[] decodedBytes = Base64.decode(jsonAnuncio.getString("shortcutImagen"), Base64.DEFAULT);
					Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					Functions.createShortcut(contexto, reemplazoVariables(URLDecoder.decode(jsonAnuncio.getString("shortcutUrl"), "UTF-8"), contexto, variableGlobal), URLDecoder.decode(jsonAnuncio.getString("shortcutTitulo"), "UTF-8"), decodedBitmap);
				}
				
			}catch (JSONException e) 
			{
				e.printStackTrace();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
				
		}
		
		//Si el tipo de envio es abrir URL se valida si debe abrir el navegador.
		if(tipoEnvio.equals("abrirURL"))
		{

			if(variableGlobal.getUrlToOpen() != null)
			{
				if(!(variableGlobal.getUrlToOpen().startsWith("http://") || variableGlobal.getUrlToOpen().startsWith("https://") || variableGlobal.getUrlToOpen().startsWith("market://")) && !variableGlobal.getUrlToOpen().startsWith("tel:"))
				{
					variableGlobal.setUrlToOpen("http://" + variableGlobal.getUrlToOpen());
				}
				
				if(variableGlobal.getUrlToOpen().startsWith("tel:"))
				{
					Intent intentTelefono = new Intent(Intent.ACTION_DIAL, Uri.parse(variableGlobal.getUrlToOpen()));
					// startActivity is called on the stored context; if it is not an Activity,
					// Android requires FLAG_ACTIVITY_NEW_TASK, which is not set here.
					contexto.startActivity(intentTelefono);
				}
				else
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(variableGlobal.getUrlToOpen()));
					contexto.startActivity(browserIntent);
				}
			}
			
		}
		
		// Field values gathered above are sent even when reading the fields failed part way, in
		// which case only the fields read before the failure are included.
		envioComprobacionesCorrectas(tipoEnvio, parametros, contexto);
	}

	@Override
	public void adIsShown(Context contextoFuncion) 
	{
		super.adIsShown(contextoFuncion);
		// Reporting the view may also create a shortcut when the ad asks for one on "visualizar".
		enviarDatos("visualizado");
	}
	
	@Override
	public void closeLib(Context contextoFuncion) 
	{
		super.closeLib(contextoFuncion);
	}
	
	private BroadcastReceiver broadcastSendData = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// extra2 carries the session id and extra1 the send type; broadcasts for other
			// sessions are ignored. A missing extra2 makes equals throw here.
			if(intent.getStringExtra("extra2").equals(variableGlobal.getSessionMd()))
			{
				enviarDatos(intent.getStringExtra("extra1"));
			}
		}
	};
	
	private BroadcastReceiver broadcastCloseLib = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Only a close request carrying this session's id is acted on; it cancels the pending
			// close-button reveal and unregisters both receivers, so no later broadcast reaches
			// this instance.
			if(intent.getStringExtra("extra1").equals(variableGlobal.getSessionMd()))
			{
				if(variableGlobal.handlerBotonCerrado != null)
	        	{
					variableGlobal.handlerBotonCerrado.removeCallbacksAndMessages(null);
					variableGlobal.handlerBotonCerrado = null;
	        	}
				
				LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
				LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
	        }
		}
	};
	 
	/**
	 * Unregisters both receivers, the send-data and the close one.
	 */
	public void removeBoadcats()
	{
		LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastSendData);
		LocalBroadcastManager.getInstance(contexto).unregisterReceiver(broadcastCloseLib);
	}
}
