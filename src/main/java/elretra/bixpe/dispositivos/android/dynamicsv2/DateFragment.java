package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DateFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private OnCompleteListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendario para obtener la fecha actual
        final Calendar c = Calendar.getInstance();

        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            mListener.onComplete(String.format("%02d/%02d/%04d", dayOfMonth, month + 1, year));
    }

    public interface OnCompleteListener {
        void onComplete(String fecha);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtiene la etiqueta del control
        String idcontrol=getTag();

        if (context instanceof FFormulario) {
            Object escuchanteControl=((FFormulario)context).ControlPorId(idcontrol);

            if(escuchanteControl!=null)
                mListener = (OnCompleteListener) escuchanteControl;
        }
    }
}
