/*
 * Holds a photo's file and description; Clone copies both references into a new instance.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public class Foto
{
	public String Fichero;
	public String Descripcion;
	
	public Foto Clone()
	{
		Foto foto = new Foto();
		
		foto.Fichero 		= this.Fichero;
		foto.Descripcion 	= this.Descripcion;
		
		return foto;
	}
}
