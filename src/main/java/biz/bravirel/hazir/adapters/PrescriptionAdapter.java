package biz.bravirel.hazir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.Prescription;

import java.util.List;

/**
 * The RECETELER tab: one row per prescription.
 */
public final class PrescriptionAdapter extends ArrayAdapter<Prescription> {

    private final LayoutInflater inflater;

    public PrescriptionAdapter(Context context, List<Prescription> prescriptions) {
        super(context, R.layout.row_recete, prescriptions);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_recete, parent, false);
        }
        Prescription prescription = getItem(position);
        ((TextView) row.findViewById(R.id.txtReceteTeshis)).setText(prescription.getDiagnosis());
        ((TextView) row.findViewById(R.id.txtReceteDoktor)).setText(prescription.getDoctor());
        ((TextView) row.findViewById(R.id.txtReceteTarih)).setText(prescription.getDate());
        int drugCount = prescription.getDrugs() != null ? prescription.getDrugs().size() : 0;
        ((TextView) row.findViewById(R.id.txtReceteIlacSayisi)).setText(drugCount + " ilaç");
        return row;
    }
}
