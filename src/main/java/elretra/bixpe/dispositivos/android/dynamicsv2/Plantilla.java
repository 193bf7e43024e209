/*
 * Holds a form template's definition, its controls, layouts, linked table and option flags, as
 * public mutable fields, and builds the filename prefix for the form's photos.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Plantilla {
    public String Nombre="";
    public String Icono="";
    public String Explicacion="";
    public Vector<DynamicsBase>  Controles;
    public Vector<Grid>  Layouts;
    public  String Id="";
    public String TablaLinked ="";
    public String TablaLinkedCampoListado ="";
    public String CamposParaNombreFotosFormularioPadre = "";
    public List<String> ListaCamposParaNombreFotos = new ArrayList();
    public boolean EsTarea=false;
    public boolean VisibleListadoPlantillas;
    public boolean OpcionTrazos;
    public boolean OpcionGPS;
    public boolean OpcionFoto;
    public boolean OpcionFotoDescripcion;
    public boolean OpcionPosicionGPS_MostrarMapa;
    public String SubFormulariosColumna1Tabla;
    public String SubFormulariosColumna2Tabla;

    /**
     * Appends each list entry followed by an underscore, e.g. ["A","B"] gives "A_B_".
     */
    public String ObtenerPrefijoFotos(){
        String pathImagenes ="";
        if(!ListaCamposParaNombreFotos.isEmpty()){
            for(int i=0; i<ListaCamposParaNombreFotos.size(); i++) {
                pathImagenes+=ListaCamposParaNombreFotos.get(i)+"_";
            }
        }
        // The parent prefix is added only when the list is non-empty, so an empty list yields ""
        // even if the parent prefix is set; e.g. parent "P_" with ["A"] gives "P_A_".
        if((!ListaCamposParaNombreFotos.isEmpty())&&(!CamposParaNombreFotosFormularioPadre.isEmpty())){
            pathImagenes=CamposParaNombreFotosFormularioPadre+pathImagenes;
        }
        return pathImagenes;
    }
}
