package elretra.bixpe.dispositivos.android.dynamicsv2;

////////////////////////////////////////////////////////////////////////
// Par columna de tabla - campo del formulario que se rellena con ella
////////////////////////////////////////////////////////////////////////
public class CParColumnaCampo
{
	public String       Columna;
	public String       Campo;
	public DynamicsBase ControlAsociado;

	public CParColumnaCampo(String p_Columna, String p_Campo)
	{
		Columna = p_Columna;
		Campo = p_Campo;
		ControlAsociado = null;
	}
}
