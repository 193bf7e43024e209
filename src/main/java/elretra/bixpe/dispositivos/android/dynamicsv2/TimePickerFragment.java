/*
 * Time picker dialog that starts at the current time, follows the device's 12/24-hour setting and
 * hands the chosen time to a listener as an "HH:mm" string. The listener is the control that the
 * host FFormulario returns for this fragment's tag, so the tag given when showing the dialog must
 * be that control's id.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener{

    /**
     * Set only in onAttach, when the host is an FFormulario and the tag resolves to a control;
     * that control must implement OnCompleteTimeListener for the cast to succeed.
     */
    private OnCompleteTimeListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendario para obtener la hora actual
        final Calendar c = Calendar.getInstance();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Both parts are zero-padded, so 9 and 5 become "09:05"; hourOfDay is 0 to 23 whatever
            // the display format.
            String hora = String.format("%02d", hourOfDay);
            String minuto = String.format("%02d", minute);

            mListener.onCompleteTime(String.valueOf(hora+":"+minuto));
    }

    public interface OnCompleteTimeListener {
        void onCompleteTime(String hora);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Object escuchanteControl;

        // Obtiene la etiqueta del control
        String idcontrol=getTag();

        if (context instanceof FFormulario) {
            escuchanteControl=((FFormulario)context).ControlPorId(idcontrol);

            if(escuchanteControl!=null)
                mListener = (OnCompleteTimeListener) escuchanteControl;
        }
    }
}
