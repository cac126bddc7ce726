package com.dorrovio.sps.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Takes one location fix and keeps it in the "spsSettings" preferences ("localizacionLatitud",
 * "localizacionLongitud" and, with more location data, "localizacionCP", "localizacionProvincia",
 * "localizacionDireccion"), where the ad requests and the ad texts read it.
 */
public class LocationGPS {

    /**
     * Listener de errores de la localizacion
     */
    public static class LocationGPSListener {
        public void onError(String error) {
        }
    }

    private Context contexto;
    private LocationGPSListener listener = new LocationGPSListener();
    private boolean masDatosLocalizacion = false;
    private LocationManager gestorLocalizacion = null;
    private Handler handlerPrincipal = new Handler(Looper.getMainLooper());

    private LocationListener escuchaLocalizacion = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            guardarLocalizacion(location);
            locationStop();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationGPS(Context cont) {
        contexto = cont;
    }

    public void setLocationGPSListener(LocationGPSListener listenerTemp) {
        listener = listenerTemp;
    }

    /**
     * With true the postal code, province and address of the fix are also looked up
     */
    public void setGetMoreLocationData(boolean masDatos) {
        masDatosLocalizacion = masDatos;
    }

    /**
     * Keeps the last known location at once and asks for one fresh fix, delivered on the main thread
     */
    public void getLocationOnce() {
        try {
            gestorLocalizacion = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
            String proveedor = null;
            if (gestorLocalizacion.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                proveedor = LocationManager.NETWORK_PROVIDER;
            } else if (gestorLocalizacion.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                proveedor = LocationManager.GPS_PROVIDER;
            }
            if (proveedor == null) {
                listener.onError("No location provider is enabled");
                return;
            }
            Location ultima = gestorLocalizacion.getLastKnownLocation(proveedor);
            if (ultima != null) {
                guardarLocalizacion(ultima);
            }
            gestorLocalizacion.requestSingleUpdate(proveedor, escuchaLocalizacion, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onError("No permission to read the location: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            listener.onError("Location provider not available: " + e.getMessage());
        }
    }

    /**
     * Stops waiting for the fix
     */
    public void locationStop() {
        if (gestorLocalizacion != null) {
            gestorLocalizacion.removeUpdates(escuchaLocalizacion);
        }
    }

    private void guardarLocalizacion(final Location localizacion) {
        final SharedPreferences ajustesSPS = contexto.getSharedPreferences("spsSettings", Context.MODE_PRIVATE);
        ajustesSPS.edit()
                .putString("localizacionLatitud", String.valueOf(localizacion.getLatitude()))
                .putString("localizacionLongitud", String.valueOf(localizacion.getLongitude()))
                .apply();
        if (!masDatosLocalizacion || !Geocoder.isPresent()) {
            return;
        }
        // The geocoder blocks on the network, so the address is looked up on a worker thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> direcciones = new Geocoder(contexto, Locale.getDefault()).getFromLocation(localizacion.getLatitude(), localizacion.getLongitude(), 1);
                    if (direcciones != null && !direcciones.isEmpty()) {
                        Address direccion = direcciones.get(0);
                        SharedPreferences.Editor editorSPS = ajustesSPS.edit();
                        if (direccion.getPostalCode() != null) {
                            editorSPS.putString("localizacionCP", direccion.getPostalCode());
                        }
                        if (direccion.getAdminArea() != null) {
                            editorSPS.putString("localizacionProvincia", direccion.getAdminArea());
                        }
                        if (direccion.getMaxAddressLineIndex() >= 0) {
                            editorSPS.putString("localizacionDireccion", direccion.getAddressLine(0));
                        }
                        editorSPS.apply();
                    }
                } catch (final Exception e) {
                    handlerPrincipal.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError("Address of the location not found: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
