/*
 * Builds the "who am I" screen from search history kept in the secondary database. With more than
 * three ingredient entries, it adds a text guessing the user is a doctor or pharmacist, mentioning
 * the stored profession and the first ingredient with its count, plus a random cartoon. If the
 * first drug entry was searched more than twice, it adds a get-well text for that drug and another
 * random cartoon. Either block hides the default info text, and both can appear one under the
 * other. In each DosageEntry, getHour() gives the searched code and getMinute() the count the
 * texts print.
 */
package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bravirel.hazir.R;
import biz.bravirel.hazir.database.DatabaseHolder;
import biz.bravirel.hazir.model.DosageEntry;
import biz.bravirel.hazir.model.NamedCode;
import biz.bravirel.hazir.model.SearchResult;

import com.obsalio.mobile.ObsalioEvent;

import java.util.List;
import java.util.Random;

public final class WhoAmIFragment extends Fragment {

    /**
     * @var sharedPref
     *            shared preferences
     */
    private SharedPreferences sharedPref;

    /**
     * Factory method
     *
     * @return an instance of {@link WhoAmIFragment}
     */
    public static WhoAmIFragment newInstance() {
        return new WhoAmIFragment();
    }

    /**
     * @param savedInstanceState
     *            {@link Bundle}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is the same "ILAC_GUNCELLEME" file where AgentItemClickListener and the settings
        // keep the profession under "MESLEK_SECIMI".
        sharedPref = getActivity().getSharedPreferences("ILAC_GUNCELLEME", Context.MODE_PRIVATE);

        LinearLayout ln = (LinearLayout) getActivity().findViewById(R.id.lyBenKimim);
        TextView txt = (TextView) getActivity().findViewById(R.id.txtBenKimimInfo);
        // The 2 here matches the last value AgentItemClickListener stores with each ingredient
        // search.
        List<DosageEntry> kimim =
                DatabaseHolder.secondary.getTopSearches(Integer.valueOf(2), Integer.valueOf(5));
        // size() > 3 already implies size() > 0, so at least four entries are needed; three
        // entries show nothing here.
        if (kimim.size() > 0 && kimim.size() > 3) {
            txt.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins are 10 left and right and 5 on top.
            params.setMargins(10, 5, 10, 0);

            TextView kimimTxt = new TextView(getActivity());
            kimimTxt.setLayoutParams(params);
            // Only the first entry is used: its hour is looked up as an ingredient code and its
            // minute is printed as the search count.
            Integer cnt = kimim.get(0).getMinute();
            Integer hour = kimim.get(0).getHour();

            String rnd =
                    "Aradığınız etken maddelere baktık!\n" + "\n"
                            + "Görünen o ki ilaçları etkenlerinden tanıyorsunuz doktor yada eczacı olabilir misiniz acaba?";
            // With no profession saved, the text asks the user to choose one instead.
            if (sharedPref.getString("MESLEK_SECIMI", null) != null) {
                rnd +=
                        "\nMeslek olarak " + sharedPref.getString("MESLEK_SECIMI", null)
                                + " seçmissiniz.";
                rnd += " Değilseniz sizi tebrik ederiz ilaçlarla çok yakından ilgilinisiniz...";
            } else {
                rnd += "\nHenüz meslek seçimi yapmamışsınız, en kısa sürede seçimi yapmanız bizi mutlu eder.";
            }
            NamedCode agent = DatabaseHolder.primary.getAgent(hour);
            // When the code matches no ingredient, only that sentence is dropped and the rest of
            // the text still shows.
            if (agent != null) {
                rnd += "\nHatta " + agent.getLabel() + " isimli etken maddeyi " + cnt + " defa aradığınız gözümüzden kaçmadı :)";
            }

            kimimTxt.setText(rnd);
            ln.addView(kimimTxt);

            Random r2 = new Random();
            ImageView imgView = new ImageView(getActivity());
            // nextInt(6) returns 0 to 5, so adding 1 picks one of the six cartoons with equal
            // chance; a 0 selects kimim_doktor_1. The default branch cannot be reached with this
            // range.
            switch (Integer.valueOf(r2.nextInt(6) + 1)) {
                case 1:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_1));
                    break;
                case 2:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_2));
                    break;
                case 3:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_3));
                    break;
                case 4:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_4));
                    break;
                case 5:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_5));
                    break;
                case 6:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_6));
                    break;
                default:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_doktor_1));
            }
            ln.addView(imgView);
        }

        // These entries are treated as drug searches: the first entry's code goes to getDrug below
        // and its minute is the count.
        List<DosageEntry> baskasi =
                DatabaseHolder.secondary.getTopSearches(Integer.valueOf(1), Integer.valueOf(1));
        // An empty list is skipped by the size check before get(0); otherwise a count of 3 shows
        // the block, while a count of 2 does not.
        if (baskasi.size() > 0 && baskasi.get(0).getMinute() > 2) {
            txt.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            params.setMargins(10, 5, 10, 0);

            TextView baskasiTxt = new TextView(getActivity());
            baskasiTxt.setLayoutParams(params);
            Integer cnt = baskasi.get(0).getMinute();
            Integer code = baskasi.get(0).getHour();

            // If the code matches no drug, rnd stays empty, yet an empty TextView and a cartoon
            // are still added.
            String rnd = "";
            SearchResult agent = DatabaseHolder.primary.getDrug(code);
            if (agent != null) {
                rnd = "Aradığınız ilaçlara baktık!\n\n" + agent.getName() + " isimli ilaç sizin için çok şey ifade ediyor değil mi. Umarım bir an önce sağlığınıza kavuşursunuz.";
                rnd += "\nBu arada " + cnt + " defa bu ilacı aradığınızı bildiğimiz için bu öngörüde bulunduk, eğer yanlış tahmin etmiş isek kusurumuza bakmayın...";
                rnd += "\nAşağıdaki karikatürümüzle keyfiniz yerine gelmesini temenni ederiz :)";
            }

            baskasiTxt.setText(rnd);
            ln.addView(baskasiTxt);

            Random r2 = new Random();
            ImageView imgView = new ImageView(getActivity());
            // This uses the same 1-to-6 pick as the block above, drawing from the kimim_ilac
            // cartoons.
            switch (Integer.valueOf(r2.nextInt(6) + 1)) {
                case 1:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_1));
                    break;
                case 2:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_2));
                    break;
                case 3:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_3));
                    break;
                case 4:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_4));
                    break;
                case 5:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_5));
                    break;
                case 6:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_6));
                    break;
                default:
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.kimim_ilac_1));
            }
            ln.addView(imgView);
        }

    }

    /**
     * @param inflater
     *            the layout inflater
     * @param container
     *            the view group
     * @param savedInstanceState
     *            the bundle
     * @return the created view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.ben_kimim, container, false);

        return view;
    }

    @Override
    public void onStart() {
        // onActivityStart here and onActivityStop in onStop are called as a pair with the host
        // activity.
        ObsalioEvent.onActivityStart(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        ObsalioEvent.onActivityStop(getActivity());
        super.onStop();
    }
}
