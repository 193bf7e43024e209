/*
 * Plain mutable holder of three identifiers, a title and an extra-values string; its getters and
 * setters store and return the values unchanged.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

// *** Opciones principales
public class CLista
{
	private String  Id;
	private String  IdPadre;
	private String  IdAbuelo;	
	private String  titulo;
	private String  valoresExtra;	

	//	# Método Constructor
	public CLista(String p_Id, String p_IdPadre, String p_IdAbuelo, String p_Titulo, String p_ValoresExtra)
    {
		// Values are stored exactly as passed, with no null or empty checks, so any getter can
		// return null.
		Id=p_Id;
		IdPadre=p_IdPadre;
		IdAbuelo=p_IdAbuelo;		
        titulo=p_Titulo;
        valoresExtra = p_ValoresExtra;
    }

	//	# Estos son nuestros getters
	public String getId(){
		return Id;
	}		
	
	public String getIdPadre(){
		return IdPadre;
	}	
	
	public String getIdAbuelo(){
		return IdAbuelo;
	}
	
	public String getcaption(){
		return titulo;
	}

	public String getExtra(){
		return valoresExtra;
	}
	
	//	# Este es el método toString propio
	@Override
	public String toString()
    {
        // Returns only the title, so any code that renders the object through toString, such as a
        // default ArrayAdapter, shows just the title and none of the identifiers.
        return titulo;
    }	

	//	# Nuestros setters
	public void setId(String p_Id){
		Id = p_Id;
	}

	public void setIdPadre(String p_IdPadre){
		IdPadre = p_IdPadre;
	}
	
	public void setIdAbuelo(String p_IdAbuelo){
		IdAbuelo = p_IdAbuelo;
	}
	
	public void setcaption(String p_Titulo){
		titulo = p_Titulo;
	}

	public void setExtra(String p_ValoresExtra){
		valoresExtra = p_ValoresExtra;
	}

}
