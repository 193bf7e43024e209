/*
 * Lets the user pick a location by dragging a single marker on a Google map, and returns it to the
 * caller as the "posicion" extra with RESULT_OK. The starting position comes from the launching
 * Intent, and saved instance state overrides it after a configuration change. The map loads
 * asynchronously, so onMapReady creates the marker, and the button handlers do nothing until mMap
 * is set. Dragging updates posicion, reset restores posicionInicial, and the third button switches
 * between normal and satellite map types while recolouring the controls to match.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FMapaPosicion extends Activity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    /**
     * Assigned only in onMapReady, so it stays null until the asynchronous map load finishes.
     */
    private GoogleMap mMap;
    private Marker Marcador;
    /**
     * The position that bSavePos returns; it changes on drag end, on reset and when state is
     * saved.
     */
    private LatLng posicion;
    /**
     * The target of the reset button: the received position, or the origin (0, 0) when none was
     * received or restored.
     */
    private LatLng posicionInicial;


    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fmapaposicion);

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        posicion = null;
        posicionInicial = null;

        // Mirar si se ha recibido por el Intent
        if (getIntent() != null){
            // The caller nests the position in a Bundle stored under the "bundle" key rather than
            // putting the LatLng directly on the Intent.
            Bundle extras = getIntent().getParcelableExtra("bundle");
            posicion = extras.getParcelable("posicion");
            posicionInicial = posicion;
        }

        // Mirar si hay por si se ha convertido el aparato
        if (savedInstanceState != null){
            // Saved values replace the Intent ones only when present, so after a rotation a
            // dragged marker keeps its place instead of snapping back.
            LatLng posicionGuardada = savedInstanceState.getParcelable("posicion");
            LatLng posicionGuardadaInicial = savedInstanceState.getParcelable("posicionInicial");
            if (posicionGuardada != null) {
                posicion = posicionGuardada;
            }
            if (posicionGuardadaInicial != null){
                posicionInicial = posicionGuardadaInicial;
            }
        }

        final Button bReset = (Button) findViewById(R.id.bReset);
        final Button bSavePos = (Button) findViewById(R.id.bSavePos);
        final Button bMapSat = (Button) findViewById(R.id.bMapSat);
        final TextView tvMapaTextoUso = (TextView) findViewById(R.id.tvMapaTextoUso);

        bReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mMap == null) return;
                // The old marker is removed before a new one is added at posicionInicial, so the
                // map always shows just one draggable marker.
                Marcador.remove();
                Marcador = mMap.addMarker(new MarkerOptions().position(posicionInicial).draggable(true));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(posicionInicial.latitude, posicionInicial.longitude), 17));
                posicion = posicionInicial;
            }
        });

        bSavePos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent result = new Intent();
                // If the map never became ready and no position was received, this extra is null.
                result.putExtra("posicion", posicion);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        bMapSat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mMap == null) return;
                // onMapReady starts the map as normal, so each press alternates between normal and
                // satellite and sets the button backgrounds and text colours for that map type.
                if(mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL){
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    bReset.setBackgroundResource(R.drawable.btn_opciones_mapasatelite);
                    bSavePos.setBackgroundResource(R.drawable.btn_opciones_mapasatelite);
                    bMapSat.setBackgroundResource(R.drawable.btn_opciones_mapasatelite);
                    bReset.setTextColor(Color.WHITE);
                    bSavePos.setTextColor(Color.WHITE);
                    bMapSat.setTextColor(Color.WHITE);
                    tvMapaTextoUso.setTextColor(Color.WHITE);
                }
                else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    bReset.setBackgroundResource(R.drawable.btn_opciones_mapa);
                    bSavePos.setBackgroundResource(R.drawable.btn_opciones_mapa);
                    bMapSat.setBackgroundResource(R.drawable.btn_opciones_mapa);
                    bReset.setTextColor(Color.BLACK);
                    bSavePos.setTextColor(Color.BLACK);
                    bMapSat.setTextColor(Color.BLACK);
                    tvMapaTextoUso.setTextColor(Color.BLACK);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;
        mMap.setOnMarkerDragListener(this);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // With no received or restored position, the current and initial positions both become (0,
        // 0), so reset returns there.
        LatLng origen = new LatLng(0, 0);
        if (posicion == null) {
            Marcador = mMap.addMarker(new MarkerOptions().position(origen).title("My Office").draggable(true));
            posicion = origen;
            posicionInicial = origen;
        }
        else {
            Marcador = mMap.addMarker(new MarkerOptions().position(posicion).title("Seleccionado").draggable(true));
        }

        // Zoom level 17 is used here, on reset and on drag end.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(posicion.latitude, posicion.longitude), 17));
    }

    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        Bundle toSave = new Bundle();
        // Reads the live marker position so the saved state matches what is on screen.
        if (Marcador != null) posicion = Marcador.getPosition();
        toSave.putParcelable("posicion", posicion);
        toSave.putParcelable("posicionInicial", posicionInicial);
        // onCreate reads these back under the same keys when the activity is recreated.
        outState.putAll(toSave);
    }

    /**
     * Drag start and in-progress events are ignored, because only the drop updates the selected
     * position.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker){
        // Keeps the dropped marker as the one reset removes, then centres the camera on the new
        // position.
        Marcador = marker;
        posicion = marker.getPosition();
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(posicion.latitude, posicion.longitude), 17));
    }
}
