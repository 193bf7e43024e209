package elretra.bixpe.dispositivos.android.dynamicsv2;

// Escucha de la selección de un formulario en un listado
public interface OnFormularioListener
{
	void onFormularioselected(int idFormulario);
}
