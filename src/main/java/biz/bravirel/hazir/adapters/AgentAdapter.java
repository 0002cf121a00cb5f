package biz.bravirel.hazir.adapters;

import android.content.Context;

import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.NamedCode;

import java.util.List;

/**
 * Active-ingredient autocomplete of the ETKEN tab, e.g. "sukral" suggests "SUKRALFAT".
 */
public final class AgentAdapter extends CatalogSuggestAdapter<NamedCode> {

    public AgentAdapter(Context context) {
        super(context);
    }

    public NamedCode getAgentAt(int position) {
        return getItem(position);
    }

    @Override
    List<NamedCode> search(String prefix) {
        return DatabaseHolder.primary.searchAgents(prefix);
    }

    @Override
    String labelOf(NamedCode agent) {
        return agent.getLabel();
    }
}
