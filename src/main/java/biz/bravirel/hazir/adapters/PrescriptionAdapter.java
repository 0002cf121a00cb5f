package biz.bravirel.hazir.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.MenuSection;

import java.util.List;

/**
 * The RECETELER tab: one row per prescription. A MenuSection holds the diagnosis as title, the
 * doctor as description, the date as image URL and the drugs as children.
 */
public final class PrescriptionAdapter extends ArrayAdapter<MenuSection> {

    private final LayoutInflater inflater;

    public PrescriptionAdapter(Context context, List<MenuSection> prescriptions) {
        super(context, R.layout.row_recete, prescriptions);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_recete, parent, false);
        }
        MenuSection prescription = getItem(position);
        ((TextView) row.findViewById(R.id.txtReceteTeshis)).setText(prescription.getTitle());
        ((TextView) row.findViewById(R.id.txtReceteDoktor)).setText(prescription.getDescription());
        ((TextView) row.findViewById(R.id.txtReceteTarih)).setText(prescription.getImageUrl());
        int drugCount = prescription.getChildren() != null ? prescription.getChildren().size() : 0;
        ((TextView) row.findViewById(R.id.txtReceteIlacSayisi)).setText(drugCount + " ilaç");
        return row;
    }
}
