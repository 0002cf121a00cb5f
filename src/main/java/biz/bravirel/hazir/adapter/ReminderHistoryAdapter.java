package biz.bravirel.hazir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.model.ReminderHistoryEntry;

import java.util.List;

/**
 * The dose history of one drug (ReceteIlacDetay). The taken state (ALINDI) is 0 pending, 1 notified, 3 taken,
 * 2 not taken.
 */
public final class ReminderHistoryAdapter extends ArrayAdapter<ReminderHistoryEntry> {

    private final LayoutInflater inflater;

    public ReminderHistoryAdapter(Context context, List<ReminderHistoryEntry> history) {
        super(context, R.layout.row_hatirlatma, history);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.row_hatirlatma, parent, false);
        }
        ReminderHistoryEntry item = getItem(position);
        ((TextView) row.findViewById(R.id.txtHatirlatmaZamani)).setText(item.getReminderTime());
        TextView urgentTime = (TextView) row.findViewById(R.id.txtAcilUyariZamani);
        // Only drugs with the urgent alarm on have an urgent time.
        if (item.getUrgentAlarmTime() != null && item.getUrgentAlarmTime().length() > 0) {
            urgentTime.setText("Acil uyarı: " + item.getUrgentAlarmTime());
            urgentTime.setVisibility(View.VISIBLE);
        } else {
            urgentTime.setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(R.id.txtHatirlatmaDurum)).setText(stateText(item.getTakenState()));
        return row;
    }

    private static String stateText(Integer state) {
        if (state == null) {
            return "Bekliyor";
        }
        switch (state) {
            case 1:
                return "Bildirim gönderildi";
            case 2:
                return "Alınmadı";
            case 3:
                return "Alındı";
            default:
                return "Bekliyor";
        }
    }
}
