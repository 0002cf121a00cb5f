package biz.bravirel.hazir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.Reminder;

import java.util.List;

/**
 * The drugs of a prescription (PrescriptionAdd, PrescriptionDescription). A Reminder holds the
 * doses per day as repeat count, the pill count as end hour, the start date as message, the
 * reminder switch as enabled, the urgent alarm as vibrate and its delay in minutes as priority.
 */
public final class DrugListAdapter extends ArrayAdapter<Reminder> {

    private final LayoutInflater inflater;

    public DrugListAdapter(Context context, List<Reminder> drugs) {
        super(context, R.layout.row_recete_ilac, drugs);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_recete_ilac, parent, false);
        }
        Reminder drug = getItem(position);
        ((TextView) row.findViewById(R.id.txtReceteIlacAdi)).setText(drug.getTitle());
        ((TextView) row.findViewById(R.id.txtReceteIlacDoz)).setText("Günde " + drug.getRepeatCount()
                + " kez, toplam " + drug.getEndHour() + " adet");
        ((TextView) row.findViewById(R.id.txtReceteIlacBaslangic)).setText("Başlangıç: " + drug.getMessage());
        String flags;
        if (Boolean.TRUE.equals(drug.getEnabled())) {
            flags = "Hatırlatma açık";
            if (Boolean.TRUE.equals(drug.getVibrate())) {
                flags += ", acil uyarı " + drug.getPriority() + " dk";
            }
        } else {
            flags = "Hatırlatma kapalı";
        }
        ((TextView) row.findViewById(R.id.txtReceteIlacUyari)).setText(flags);
        return row;
    }
}
