package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's template JSON into Plantilla objects in VariablesGlobales and stores the meta
 * tables through VariablesGlobales.DB.
 */
public class ParserPlantillasJSON 
{
	private BixpeService m_BixpeService;
	
	public ParserPlantillasJSON(BixpeService BS)
	{
		m_BixpeService = BS;
	}
	
	/**
	 * Rebuilds the in-memory template list and the meta tables from one JSON document. Returns
	 * true only when every table and template was read and the transaction committed. A false
	 * result leaves PlantillasCargadas false, but templates added before the failure stay in the
	 * vector.
	 */
	public boolean parse(String JSON)
	{
		boolean bResultado;
		
		//Limpiar la ristra de plantillas
		m_BixpeService.VariablesGlobales.Plantillas = new Vector<Plantilla>(); 
		//marcar todas como no cargadas.
		m_BixpeService.VariablesGlobales.PlantillasCargadas = false;

		
		// Tables are written before any template is read, but all inside one transaction. A
		// failure in any later template therefore rolls back the table data too, not just the
		// template. The transaction opens before the JSON is parsed, so even a malformed string
		// reaches AnularTransaccion in the outer catch.
		try
		{
			// Comenzar una trnsaccion.
			m_BixpeService.VariablesGlobales.DB.ComenzarTransaccion();
			
			// Parsear la ristra JSON
			JSONObject jsonRoot = new JSONObject(JSON);
			
			//Extraer las meta tablas
			JSONArray jtablas = jsonRoot.getJSONArray("Tablas");
			if (jtablas != null)
			{
				// Any missing required key makes getJSONArray, getString or getInt throw. That
				// aborts the whole parse, not just this table or template.
				for (int j = 0; j < jtablas.length() ; j++) 
				{	  
					JSONObject jtabla = jtablas.getJSONObject(j);
					Tabla T = new Tabla();
					T.Nombre = jtabla.getString("Tabla");
					
					//extraer las columnas
					JSONArray jcolumnas = jtabla.getJSONArray("Columnas");
					if (jcolumnas != null)
					{
						T.DefinicionColumnas = new Vector<>();
						
						for (int i = 0; i < jcolumnas.length(); i++) 
						{ 
							JSONObject jcolumna = jcolumnas.getJSONObject(i);
							
							//Crear la definicion de la columna
							TablaDefinicionColumna DC = new TablaDefinicionColumna();
							DC.Nombre = jcolumna.getString("Nombre");
							DC.Tipo = jcolumna.getString("Tipo");
							
							//agregarla en la tabla
							T.DefinicionColumnas.add(DC);
						}
					}
					
					//extraer los valores
					JSONArray jvalores = jtabla.getJSONArray("Valores");
					if (jvalores != null)
					{
						T.Filas = new Vector<>();
						
						for (int i = 0; i < jvalores.length(); i++) 
						{ 
							//crear un objeto de fila
							TablaFila F = new TablaFila();
							F.Columnas = new Vector<>();
							
							JSONObject jvalor = jvalores.getJSONObject(i);
							
							//leer las columnas e ir agregandolas
							for (int k = 0; k < T.DefinicionColumnas.size(); k++) 
							{
								TablaColumna C = new TablaColumna();
								
								//leer la definicion de columna según k
								TablaDefinicionColumna DC = T.DefinicionColumnas.get(k);

								//según la definicion de la columna se sabe que tipo de dato debe de haber
								if (DC.Tipo.toUpperCase().equals("STRING"))
									C.AgnadirValor(Utiles.Decode(jvalor.getString(DC.Nombre)));
								else if (DC.Tipo.toUpperCase().equals("INT"))
									C.AgnadirValor(jvalor.getInt(DC.Nombre));
								
								//agregar la columna en la fila
								F.Columnas.add(C);
							}
							
							//Asignarle una fila con los valores y sus tipos
							T.Filas.add(F);
						}
					}
					
					//Grabar la tabla y todos sus datos en la BBDD
					m_BixpeService.VariablesGlobales.DB.GrabarTabla(T);
				}
			}
			
			
		
			
			//extraer plantillas
			JSONArray jplantillas = jsonRoot.getJSONArray("Plantillas");

			// iterar por cada plantilla
			for (int i = 0; i < jplantillas.length(); i++) 
			{ 
				JSONObject jplantilla = jplantillas.getJSONObject(i);
				Plantilla p = new Plantilla();
				p.Id = jplantilla.getString("Id");
				p.Nombre = jplantilla.getString("Nombre");
				p.Icono = jplantilla.getString("Icono");
				// JSON null comes back from getString as the text "null", so this check turns it
				// into an empty explanation. A literal "null" text is emptied the same way.
				p.Explicacion = jplantilla.getString("Explicacion");
				
				//si la explicacion es null, agregar una explicación vacía
				if (p.Explicacion.equalsIgnoreCase("null"))
					p.Explicacion="";
				
				//Por defecto asignarle una cadena vacia.
				p.TablaLinked="";
				
				if (!jplantilla.isNull("TablaLinked"))
				{
					p.TablaLinked = jplantilla.getString("TablaLinked");
				}
				
				p.TablaLinkedCampoListado="";
				if (!jplantilla.isNull("TablaLinkedCampoListado"))
				{					
					p.TablaLinkedCampoListado = jplantilla.getString("TablaLinkedCampoListado");
				}
	
				// isNull is true both when the key is absent and when it is JSON null. In either
				// case EsTarea keeps its default. getBoolean accepts a JSON boolean or the text
				// "true"/"false".
				if (!jplantilla.isNull("EsTarea"))
				{
					p.EsTarea = jplantilla.getBoolean("EsTarea");
				}
				
				// getString also accepts a JSON boolean, so both true and "true" turn the flag on.
				// The comparison is case-sensitive, so "True" reads as false. These four keys are
				// required. The OpcionPosicionGPS key feeds the OpcionGPS field.
				p.OpcionFoto = jplantilla.getString("OpcionFoto").equals("true");
				p.OpcionFotoDescripcion = jplantilla.getString("OpcionFotoDescripcion").equals("true");
				p.OpcionTrazos = jplantilla.getString("OpcionTrazos").equals("true");
				p.OpcionGPS = jplantilla.getString("OpcionPosicionGPS").equals("true");
				
				p.OpcionPosicionGPS_MostrarMapa = false;
				if (!jplantilla.isNull("OpcionPosicionGPS_MostrarMapa"))
				{
					p.OpcionPosicionGPS_MostrarMapa  = jplantilla.getString("OpcionPosicionGPS_MostrarMapa").equals("true");
				}
				
				
				p.SubFormulariosColumna1Tabla = "";
				// The JSON key is singular (SubFormulario...), while the field is plural
				// (SubFormularios...).
				if (!jplantilla.isNull("SubFormularioColumna1Tabla"))
				{
					p.SubFormulariosColumna1Tabla  = jplantilla.getString("SubFormularioColumna1Tabla");
				}

				
				p.SubFormulariosColumna2Tabla = "";
				if (!jplantilla.isNull("SubFormularioColumna2Tabla"))
				{
					p.SubFormulariosColumna2Tabla  = jplantilla.getString("SubFormularioColumna2Tabla");
				}
				
				
				p.VisibleListadoPlantillas = jplantilla.getString("VisibleListadoPlantillas").equals("true");
				
				
			    //Lineas para la lista de campos para nombre de las fotos.
				JSONArray jListaCamposParaNombreFotos=null;
				if (jplantilla.has("ListaCamposParaNombreFotos"))
					jListaCamposParaNombreFotos = jplantilla.getJSONArray("ListaCamposParaNombreFotos");

			    if (jListaCamposParaNombreFotos != null)
				{
					for (int l = 0; l < jListaCamposParaNombreFotos.length(); l++) 
					{
						JSONObject jCampoParaNombreFotos = jListaCamposParaNombreFotos.getJSONObject(l);
						String Nombre = jCampoParaNombreFotos.getString("Nombre");
						p.ListaCamposParaNombreFotos.add(Nombre);
					}
				}
				//fin lineas nombre de las fotos.
			    
				//extraer los controles
				JSONObject jCapaPresentacion = jplantilla.getJSONObject("CapaPresentacion");
				JSONArray  jcontroles = jCapaPresentacion.getJSONArray("Controles");
				if (jcontroles != null)
				{
					p.Controles = new Vector<>();
					
					for (int j = 0; j < jcontroles.length(); j++) 
					{ 
						JSONObject jcontrol = jcontroles.getJSONObject(j);
						
						String Tipo = jcontrol.getString("Tipo");
						String Campo = jcontrol.getString("Campo");
						// Obligatorio is read for every control but applied only to EDIT, FECHA,
						// LISTA, MASTER_DETAIL and DIRECCION_GEOCODING. A control whose Tipo
						// matches no branch is dropped without error.
						boolean Obligatorio = false;
						if (jcontrol.has("Obligatorio"))
							Obligatorio = jcontrol.getString("Obligatorio").equals("true");
						
						//si es un label
						if (Tipo.toUpperCase().equals("LABEL"))
						{
							DynamicsLabel L = new DynamicsLabel(Campo, m_BixpeService);
							L.Texto="";
							L.CampoEnlazado="";
							if (jcontrol.has("Texto"))
							{	if (!jcontrol.isNull("Texto"))
									L.Texto = jcontrol.getString("Texto");
							}
							
							if (!jcontrol.has("CampoEnlazado"))
								L.CampoEnlazado = "";
							else
							{
								if (!jcontrol.isNull("CampoEnlazado"))
									L.CampoEnlazado = jcontrol.getString("CampoEnlazado");
								else
									L.CampoEnlazado="";
							}
							
							//Buscar si tiene nuevo flag de mostrar label y campoenlazado.
							if (jcontrol.has("MostarLabelyCampoEnlazado"))
							{
								if (!jcontrol.isNull("MostarLabelyCampoEnlazado"))
									L.MostarLabelyCampoEnlazado = jcontrol.getBoolean("MostarLabelyCampoEnlazado");
								else
									L.MostarLabelyCampoEnlazado = false;
							}
							else
								L.MostarLabelyCampoEnlazado = false;
							
							
							//agregarlo.
							p.Controles.add(L);
						}							
						else if (Tipo.toUpperCase().equals("EDIT"))
						{
							String Formato = jcontrol.getString("Formato");
							
							//SI existe el flag del oculto.
							boolean Oculto=false;
							
							if (jcontrol.has("Oculto"))
							{	if (!jcontrol.isNull("Oculto"))
									Oculto = jcontrol.getString("Oculto").equalsIgnoreCase("TRUE") ? true : false;
							}

							
							DynamicsEdit E = new DynamicsEdit(Campo, Formato, Oculto);
							E.Texto = jcontrol.getString("Texto");
							E.Obligatorio = Obligatorio;
							
							//agregar el control a la lista.
							p.Controles.add(E);
							
						}							
						else 	if (Tipo.toUpperCase().equals("SUMATORIO"))
						{
							List<String> ListaCamposSumandos = new ArrayList<String>();
							
							//extraer los campos que contienen la lista de campos sumandos
							JSONArray jcampossumandos = jcontrol.getJSONArray("CamposSumatorio");
							if (jcampossumandos != null)
							{
								for (int l = 0; l < jcampossumandos.length(); l++) 
								{
									//extraer 
									JSONObject jcampossumandolista = jcampossumandos.getJSONObject(l);
									
									String strnombrecamposumando = jcampossumandolista.getString("CampoSumatorio");
									
									//agregarlo
									ListaCamposSumandos.add(strnombrecamposumando);
								}
							}
							
							
							// A sum with no operand names is not added. Any layout cell naming it
							// then gets no control.
							if (!ListaCamposSumandos.isEmpty())
							{
								String[] sListaSumandos = new String[ListaCamposSumandos.size()];
								sListaSumandos = ListaCamposSumandos.toArray(sListaSumandos);
								
								DynamicsSumatorio S = new DynamicsSumatorio(Campo, sListaSumandos);
								S.Texto =  jcontrol.getString("Texto");
								
								//agregarlo 
								p.Controles.add(S);
							}
						}							
						else 	if (Tipo.toUpperCase().equals("MULTIPLICACION"))
						{
							List<String> ListaCamposOperandos = new ArrayList<String>();
							
							//extraer los campos que contienen la lista de campos operandos
							JSONArray jcamposoperandos = jcontrol.getJSONArray("CamposOperacion");
							if (jcamposoperandos != null)
							{
								for (int l = 0; l < jcamposoperandos.length(); l++) 
								{
									//extraer 
									JSONObject jcamposoperandolista = jcamposoperandos.getJSONObject(l);
									
									String strnombrecamposumando = jcamposoperandolista.getString("CampoOperacion");
									
									//agregarlo
									ListaCamposOperandos.add(strnombrecamposumando);
								}
							}
							
							
							// As with the sum, an empty operand list means the control is never
							// added.
							if (!ListaCamposOperandos.isEmpty())
							{
								//crear un string [] con la lista
								String[] sListaOperandos = new String[ListaCamposOperandos.size()];
								sListaOperandos = ListaCamposOperandos.toArray(sListaOperandos);
								
								//crear la clase
								DynamicsMultiplicacion M = new DynamicsMultiplicacion(Campo, sListaOperandos);
								M.Texto =  jcontrol.getString("Texto");

								//agregarlo a una lista general !!!
								p.Controles.add(M);
							}
						}
						else 	if (Tipo.toUpperCase().equals("FECHA"))
						{
							String Formato = jcontrol.getString("Formato");
							
							DynamicsFecha F = new DynamicsFecha(Campo, Formato);
							F.Texto = jcontrol.getString("Texto");
							F.Obligatorio = Obligatorio;
							
							p.Controles.add(F);
						}							
						else 	if (Tipo.toUpperCase().equals("LISTA"))
						{
							//extraer la tabla y columana donde obtener la lista.
							String Tabla = jcontrol.getString("Tabla");
							String Columna = jcontrol.getString("Columna");
							// Formato chooses the widget and defaults to COMBO. The comparison
							// below is exact, so a lowercase "combo", or any value other than
							// COMBO or AUTOCOMPLETE, adds no control at all.
							String TipoLista = "COMBO";
							
							//Extraer el tipo de lista.
							if (jcontrol.has("Formato"))
								TipoLista = jcontrol.getString("Formato");
							
							//Ampliar la lista de campos asociados con valores !!!
							ArrayList<CParColumnaCampo> ListaCamposAsociadosValoresTablas = new ArrayList<CParColumnaCampo>();
							
							//preguntar si existen camposasociados !!!
							if (jcontrol.has("CamposAsociadosValoresTablas"))
							{
								//leer todos los camposasociados
								JSONArray jcamposasociados = jcontrol.getJSONArray("CamposAsociadosValoresTablas");
								if (jcamposasociados != null)
								{
									//extrear 
									for (int l = 0; l < jcamposasociados.length(); l++) 
									{
										JSONObject jcampocolumna = jcamposasociados.getJSONObject(l);
										String column = jcampocolumna.getString("Columna");
										String campo = jcampocolumna.getString("Campo");
										
										
										// Pairs with an empty column or an empty field name are
										// dropped.
										if (!column.isEmpty() && !campo.isEmpty())
										{
											//crear la nueva instancia.
											CParColumnaCampo p2 = new CParColumnaCampo(column, campo);
											ListaCamposAsociadosValoresTablas.add(p2);
										}
									}
								}
								
							}
							
							//extraer aqui IdTablaMaestra
							String IdTablaMaestra="";
							if (jcontrol.has("IdTablaMaestra"))
							{
								IdTablaMaestra = jcontrol.getString("IdTablaMaestra");
							}
							
							//extraer aqui TablaMaestra
							String TablaMaestra="";
							if (jcontrol.has("TablaMaestra"))
							{
								TablaMaestra = jcontrol.getString("TablaMaestra");
							}
							
							//extraer aqui CampoTablaMaestra
							String CampoTablaMaestra ="";
							if (jcontrol.has("CampoTablaMaestra"))
							{
								CampoTablaMaestra = jcontrol.getString("CampoTablaMaestra");
							}
							
							//extraer aqui ColumnaMaestra
							String ColumnaMaestra="";
							if (jcontrol.has("ColumnaMaestra"))
							{
								ColumnaMaestra = jcontrol.getString("ColumnaMaestra");
							}
							
							//extraer aqui ColumnaDetalle
							String ColumnaDetalle="";
							if (jcontrol.has("ColumnaDetalle"))
							{
								ColumnaDetalle = jcontrol.getString("ColumnaDetalle");
							}
							
							if (TipoLista.equals("COMBO"))
							{
								DynamicsCombo LP = new DynamicsCombo(Campo,m_BixpeService,Tabla, Columna);
								LP.Texto = jcontrol.getString("Texto");
								LP.Obligatorio = Obligatorio;
								
								//agregar la lista de campos asociados valores de tablas.
								if (!ListaCamposAsociadosValoresTablas.isEmpty())
									LP.ListaControlesAsociados = ListaCamposAsociadosValoresTablas;
								
								// Left null here because the master control may come later in the
								// list. It is resolved in the linking pass after all controls
								// exist.
								LP.ListaMaestra = null;
								LP.CampoTablaMaestra = CampoTablaMaestra;
								LP.ColumnaMaestra = ColumnaMaestra;
								LP.ColumnaDetalle = ColumnaDetalle;
								
								
								//Extraer las propiedades de listas para geoposicionado.
								boolean OrdenPorGeoProximidad=false;
								// Geo-proximity ordering is read only for COMBO, not for
								// AUTOCOMPLETE. The radius defaults to 0 when absent or null.
								if (jcontrol.has("OrdenPorGeoProximidad") && !jcontrol.isNull("OrdenPorGeoProximidad"))
									OrdenPorGeoProximidad = jcontrol.getString("OrdenPorGeoProximidad").equalsIgnoreCase("TRUE") ? true : false;
								
								String ColumnaDetalleLatitud = "";
								if (jcontrol.has("ColumnaDetalleLatitud") && !jcontrol.isNull("ColumnaDetalleLatitud"))
									ColumnaDetalleLatitud = jcontrol.getString("ColumnaDetalleLatitud");
								
								String ColumnaDetalleLongitud = "";
								if (jcontrol.has("ColumnaDetalleLongitud") && !jcontrol.isNull("ColumnaDetalleLongitud"))
									ColumnaDetalleLongitud = jcontrol.getString("ColumnaDetalleLongitud");
								
								int OrdenPorGeoProximidad_RadioMaxEnMetros = 0;
								if (jcontrol.has("OrdenPorGeoProximidad_RadioMaxEnMetros") && !jcontrol.isNull("OrdenPorGeoProximidad_RadioMaxEnMetros"))
									OrdenPorGeoProximidad_RadioMaxEnMetros = jcontrol.getInt("OrdenPorGeoProximidad_RadioMaxEnMetros");
								
								
								LP.OrdenPorGeoProximidad = OrdenPorGeoProximidad;
								LP.ColumnaDetalleLatitud = ColumnaDetalleLatitud;
								LP.ColumnaDetalleLongitud = ColumnaDetalleLongitud;
								LP.OrdenPorGeoProximidad_RadioMaxEnMetros = OrdenPorGeoProximidad_RadioMaxEnMetros;
								
								
								
								
								p.Controles.add(LP);
							}
							else if (TipoLista.equals("AUTOCOMPLETE"))
							{
								DynamicsAutoComplete LP = new DynamicsAutoComplete(Campo,m_BixpeService,Tabla,Columna);
								LP.Texto = jcontrol.getString("Texto");
								LP.Obligatorio = Obligatorio;
								
								//agregar la lista de campos asociados valores de tablas.
								if (!ListaCamposAsociadosValoresTablas.isEmpty())
									LP.ListaControlesAsociados = ListaCamposAsociadosValoresTablas;
								
								LP.ListaMaestra = null;
								LP.CampoTablaMaestra = CampoTablaMaestra;
								LP.ColumnaMaestra = ColumnaMaestra;
								LP.ColumnaDetalle = ColumnaDetalle;
								
								
								//agregarlo a la lista
								p.Controles.add(LP);
							}
						}		
						
						//anadir un nuevo tipo de control master detail combo
						else 	if (Tipo.toUpperCase().equals("MASTER_DETAIL"))
						{
							String TablaMaestra = jcontrol.getString("TablaMaestra");
							String ColumnaMaestra = jcontrol.getString("ColumnaMaestra");
							String TablaDetalle = jcontrol.getString("TablaDetalle");
							String ColumnaDetalle = jcontrol.getString("ColumnaDetalle");
							String ColumnaEnlace = jcontrol.getString("ColumnaEnlace");
							String TextoDetail = jcontrol.getString("TextoDetail");
							
                            // Unlike LISTA, every key of a master-detail control is required.
                            DynamicsMasterDetailCombo LP = new DynamicsMasterDetailCombo(Campo,m_BixpeService,TablaMaestra, ColumnaMaestra,ColumnaEnlace, TablaDetalle, ColumnaDetalle, TextoDetail);
							LP.Texto = jcontrol.getString("Texto");
							LP.Obligatorio = Obligatorio;
							
							//agregarlo a una lista general !!!
							p.Controles.add(LP);
							
							
							
						}
						
						//anadir un checkbox.
						else 	if (Tipo.toUpperCase().equals("CHECK"))
						{
							DynamicsCheck CH = new DynamicsCheck(Campo);
							CH.Texto = jcontrol.getString("Texto");
							
							//agregarlo a una lista general !!!
							p.Controles.add(CH);
						}
						
	
						
						//Si es una direccion geocoding
						else 	if (Tipo.toUpperCase().equals("DIRECCION_GEOCODING"))
						{
							DynamicsDireccion DIR = new DynamicsDireccion(Campo, m_BixpeService);
							DIR.Texto = jcontrol.getString("Texto");
							DIR.Obligatorio = Obligatorio;
							
							//agregarlo a la lista
							p.Controles.add(DIR);
						}
						
						
						
						
						//Anadimos los subformularios.
						else 	if (Tipo.toUpperCase().equals("SUBPLANTILLA"))
						{
							DynamicSubPlantilla SBP = new DynamicSubPlantilla(Campo, m_BixpeService);
							SBP.Texto = jcontrol.getString("Texto");
							SBP.NombreSubplantilla = jcontrol.getString("Nombre");
							
							//Agregarlo a la lista 
							p.Controles.add(SBP);
						}
						
						//Anadimos los codigos de barras.
						else 	if (Tipo.toUpperCase().equals("CODIGOBARRAS"))
						{
							//obtener 
							String strMostrarEnCampo = jcontrol.getString("MostrarEnCampo");
							String strTexto="";
							
							//tratar de extraer el texto, si falla, lo dejamos en blanco
							try
							{
								strTexto = jcontrol.getString("Texto");
							}
							catch (Exception e){}
							
							//anadirlo a la lista
							DynamicsCodigoBarras COD = new DynamicsCodigoBarras(Campo,strMostrarEnCampo, strTexto);
							p.Controles.add(COD);
						}
						
					}
				}
				
				
				
				//extraer los Layouts
				JSONArray jlayouts = jCapaPresentacion.getJSONArray("Layouts");
				if (jlayouts != null)
				{
					p.Layouts = new Vector<>();
					
					for (int j = 0; j < jlayouts.length(); j++) 
					{		  
						JSONObject jlayout = jlayouts.getJSONObject(j);
						
						// NumFilas, NumColumnas, AnchoMin and AnchoMax are required integers. They
						// are copied as given and not checked against the actual number of rows or
						// cells.
						int NumFilas = jlayout.getInt("NumFilas");
						int NumColumnas = jlayout.getInt("NumColumnas");
						
						Grid G = new Grid();
						G.Filas = new Vector<>();
						G.NumFilas = NumFilas;
						G.NumColumnas = NumColumnas;
						
						
						//extraer los datos del controlador
						G.AnchoMin = jlayout.getInt("AnchoMin");
						G.AnchoMax = jlayout.getInt("AnchoMax");
						
						//Extraer las filas
						
						JSONArray jfilas = jlayout.getJSONArray("Filas");
						if (jfilas != null)
						{
							for (int k = 0; k < jfilas.length() ; k++) 
							{
								GridFila Fila = new GridFila();
								Fila.Columnas = new Vector<>();
								JSONObject jfila = jfilas.getJSONObject(k);
								
								JSONArray jcolumnas = jfila.getJSONArray("Columnas");
								if (jcolumnas != null)
								{
									for (int l = 0; l < jcolumnas.length(); l++) 
									{
										GridColumna C = new GridColumna();
										JSONObject jcolumna = jcolumnas.getJSONObject(l);
										
									  //extraer los datos y agregarlo
									  //Extraer el control
									  String control = jcolumna.getString("Control");
									  int ColSpan = jcolumna.getInt("ColSpan");
									  boolean encontrado=false;
									  int m=0;
									  
									  //tratar de buscar el control exacto !!!
									  while (encontrado==false && m <p.Controles.size())
									  {
										  encontrado = p.Controles.get(m).Id.equals(control);
										  if (!encontrado) m++;
									  }
									  
									  if (encontrado)
									  {
										C.Control = p.Controles.get(m);
									  }
									  C.ColSpan = ColSpan;
									  
									  //Agregar el control a la lista de columnas !!!
									  Fila.Columnas.add(C);  
									}
								}
								
								//Agregar la fila
								G.Filas.add(Fila);
							}
						}
						
						//Agregar el layout a la plantilla y seguir !!!
						p.Layouts.add(G);
					}
				} 
				
				
				//ahora se relacionan los campos sumando y operandos.
				
				for (int s = 0; s < p.Controles.size(); s++) 
				{
					//comprobar si es sumatorio !!!
					if (p.Controles.elementAt(s) instanceof DynamicsSumatorio)
					{
						//getlistacamposumando
						DynamicsSumatorio Sumatorio = (DynamicsSumatorio) p.Controles.elementAt(s);
						if (Sumatorio.ListaCamposSumandos != null)
						{
							//buscar todos los campos asociados por el id y salvarlos en la lista listcontrolesasociados
							for (int l = 0; l < Sumatorio.ListaCamposSumandos.length; l++) 
							{
								//buscar el control para asociarlo 
								for (int t = 0; t < p.Controles.size(); t++) 
								{
									if (p.Controles.elementAt(t).Id.equalsIgnoreCase(Sumatorio.ListaCamposSumandos[l]))
									{
										Sumatorio.ListaControlesSumandos.add(p.Controles.elementAt(t));
										break;
									}
								}
							}
						}
					}else 
						
					//comprobar si es multiplicacion !!!
					if (p.Controles.elementAt(s) instanceof DynamicsMultiplicacion)
					{
						DynamicsMultiplicacion Multiplicacion = (DynamicsMultiplicacion) p.Controles.elementAt(s);
						if (Multiplicacion.ListaCamposOperandos != null)
						{
							//buscar todos los campos asociados por el id y salvarlos en la lista listcontrolesasociados
							for (int l = 0; l < Multiplicacion.ListaCamposOperandos.length; l++) 
							{
								//buscar el control para asociarlo 
								for (int t = 0; t < p.Controles.size(); t++) 
								{
									if (p.Controles.elementAt(t).Id.equalsIgnoreCase(Multiplicacion.ListaCamposOperandos[l]))
									{
										Multiplicacion.ListaControlesOperandos.add(p.Controles.elementAt(t));
										break;
									}
								}
							}
						}
					} 
					//comprobar si es codigo de barras !!!
					else 
					if (p.Controles.elementAt(s) instanceof  DynamicsCodigoBarras)
					{
						DynamicsCodigoBarras Cod = (DynamicsCodigoBarras) p.Controles.elementAt(s);
						// With no associated field name, ControlAsociado is not searched for and
						// keeps its prior value.
						if (!Cod.CampoAsociado.isEmpty())
						{
							//buscar el control para asociarlo 
							for (int t = 0; t < p.Controles.size(); t++) 
							{
								if (p.Controles.elementAt(t).Id.equalsIgnoreCase(Cod.CampoAsociado))
								{
									Cod.ControlAsociado = p.Controles.elementAt(t);
									break;
								}
							}
						}
					}
					
					
					// Asociar a cada combo los controles de su lista de campos asociados,
					// buscandolos por su id en la plantilla.
					if (p.Controles.elementAt(s) instanceof DynamicsCombo)
					{
						DynamicsCombo COMBO = (DynamicsCombo) p.Controles.elementAt(s);
						
						// Each CParColumnaCampo gets the control whose Id matches its Campo. A
						// pair with no match keeps its prior ControlAsociado.
						if (!COMBO.ListaControlesAsociados.isEmpty())
						{			
							//buscar todos los campos asociados por el id y salvarlos en la lista listcontrolesasociados
							for (int j = 0; j < COMBO.ListaControlesAsociados.size(); j++) 
							{
								//buscar el control segun el id
								for (int k = 0; k < p.Controles.size(); k++) 
								{
									//obtener el objeto
									CParColumnaCampo campo = COMBO.ListaControlesAsociados.get(j);
									if (p.Controles.elementAt(k).Id.equalsIgnoreCase(campo.Campo))
									{
										//Nos lo agregamos !!!
										campo.ControlAsociado = p.Controles.elementAt(k);
										break;
									}
								}
							}
						}
						
						
						//buscar y asignar la tabla maestra
						if (COMBO.CampoTablaMaestra != null && !COMBO.CampoTablaMaestra.isEmpty())
						{
							//buscar el control segun el id de la tabla maestra segun indica
							for (int k = 0; k < p.Controles.size(); k++) 
							{
								//obtener el objeto
								if (p.Controles.elementAt(k).Id.equalsIgnoreCase(COMBO.CampoTablaMaestra))
								{
									//nos lo agregamos
									COMBO.ListaMaestra = p.Controles.elementAt(k);
									
									//salir !!!
									break;
								}
							}
						}
						
						
						
					}
					else 	if (p.Controles.elementAt(s) instanceof DynamicsAutoComplete)
					{
						DynamicsAutoComplete AUTO = (DynamicsAutoComplete) p.Controles.elementAt(s);
						
						if (!AUTO.ListaControlesAsociados.isEmpty())
						{			
							//buscar todos los campos asociados por el id y salvarlos en la lista listcontrolesasociados
							for (int j = 0; j < AUTO.ListaControlesAsociados.size(); j++) 
							{
								//buscar el control segun el id
								for (int k = 0; k < p.Controles.size(); k++) 
								{
									//obtener el objeto
									CParColumnaCampo campo = AUTO.ListaControlesAsociados.get(j);
									if (p.Controles.elementAt(k).Id.equalsIgnoreCase(campo.Campo))
									{
										//Nos lo agregamos !!!
										campo.ControlAsociado = p.Controles.elementAt(k);
										break;
									}
								}
							}
						}
						
						
						
						
						//buscar y asignar la tabla maestra
						if (AUTO.CampoTablaMaestra != null && !AUTO.CampoTablaMaestra.isEmpty())
						{
							//buscar el control segun el id de la tabla maestra segun indica
							for (int k = 0; k < p.Controles.size(); k++) 
							{
								//obtener el objeto
								if (p.Controles.elementAt(k).Id.equalsIgnoreCase(AUTO.CampoTablaMaestra))
								{
									//nos lo agregamos
									AUTO.ListaMaestra = p.Controles.elementAt(k);
									
									//salir !!!
									break;
								}
							}
						}
						
						
						
					}
				}
				
				
				//grabamos en memoria
				m_BixpeService.VariablesGlobales.Plantillas.add(p);
			}
			
			bResultado = true;
			
			// The commit sits in its own try so that its failure also rolls back and returns
			// false. PlantillasCargadas becomes true only after a successful commit, never on the
			// parsed-but-uncommitted path.
			try
			{
				// Finalizar la transaccion
				m_BixpeService.VariablesGlobales.DB.TerminarTransaccion();
				
				//asignar
				m_BixpeService.VariablesGlobales.PlantillasCargadas = true;
			}
			catch (Exception e)
			{
				bResultado = false;
				//BORRAR LA TRANSACCION.
				m_BixpeService.VariablesGlobales.DB.AnularTransaccion();
				
				Log.i("Excepcion parser:", e.getMessage());
			}
		}
		catch (Exception e)
		{
			//ANULAR LA TRANSACCION
			bResultado =false;
			
			
			//BORRAR LA TRANSACCION.
			m_BixpeService.VariablesGlobales.DB.AnularTransaccion();
			
			Log.i("Excepcion parser:", e.getMessage());
		}
		
		return bResultado;

	}
	
	
}
